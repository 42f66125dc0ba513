package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the phone that hosts the app: it launches the launcher activity as the home screen
 * would, runs the main thread while the app waits for the network, starts each activity that the app
 * itself asks for, and reads what each screen shows. It takes no step that the app does not take.
 */
public final class Phone {

    private static final long WAIT_MS = 15000;

    private Phone() {
    }

    /** Starts the launcher activity with the intent that the home screen sends. */
    public static Activity launch(Class<? extends Activity> launcher) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClassName(RuntimeEnvironment.getApplication(), launcher.getName());
        return start(intent);
    }

    /** Creates, starts and resumes the activity that an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // The activity on the screen before is left as it was, neither paused nor stopped,
            // whereas Android pauses the current activity before resuming the next. Intent flags
            // and the manifest are not consulted: the class named in the intent is built directly.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            controller.setup();
            run(200);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main thread for a while, so that answers from the network reach the app. */
    public static void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main thread until the app starts another activity or shows a dialog, then starts that
     * activity. Returns the activity on the screen afterwards.
     */
    public static Activity follow(Activity current) {
        long end = System.currentTimeMillis() + WAIT_MS;
        while (System.currentTimeMillis() < end) {
            // After WAIT_MS (15 seconds) with no new activity and no dialog, this gives up and
            // returns the current activity, while a phone would simply keep showing that screen.
            run(50);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                return start(next);
            }
            if (dialog() != null) {
                return current;
            }
        }
        return current;
    }

    /** The dialog on the screen, or null. */
    public static Dialog dialog() {
        // Only the most recently created dialog is checked, so an earlier dialog that is still
        // showing under a later, dismissed one counts as no dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** What a screen shows: the activity, its visible texts and the dialog over it. */
    public static String describe(Activity activity) {
        StringBuilder out = new StringBuilder("== ").append(activity.getClass().getSimpleName()).append('\n');
        for (String text : texts(activity.getWindow().getDecorView())) {
            out.append("   ").append(text).append('\n');
        }
        Dialog dialog = dialog();
        if (dialog != null) {
            out.append("   [dialog]\n");
            for (String text : texts(dialog.getWindow().getDecorView())) {
                out.append("      ").append(text).append('\n');
            }
        }
        return out.toString();
    }

    /** The texts of the visible text views under a view, in screen order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Only each view's own visibility flag is checked, so texts scrolled out of sight, or
        // covered by other views, are still collected, in view-tree order.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
