package phone;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Method;

/**
 * Runs the app under Robolectric as the phone starts its process: the content providers that the
 * manifest declares (Firebase's init provider, the app's own) are created before the application's
 * onCreate, as Android does. Robolectric leaves this off by default.
 */
public class PhoneRunner extends RobolectricTestRunner {

    private Thread.UncaughtExceptionHandler systemHandler;

    public PhoneRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        Object environment = ((AndroidSandbox) sandbox).getTestEnvironment();
        environment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(environment, true);
        systemHandler = Thread.getDefaultUncaughtExceptionHandler();
        super.beforeTest(sandbox, method, bootstrappedMethod);
        // Retrofit hands its answers to the main thread only on Android's VM, which it knows by name.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, bootstrappedMethod.getDeclaringClass().getClassLoader());
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    /** The app's crash handler ends the process, as on a phone; the next app's process starts without it. */
    @Override
    protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
        Thread.setDefaultUncaughtExceptionHandler(systemHandler);
        super.afterTest(method, bootstrappedMethod);
    }
}
