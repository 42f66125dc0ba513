/*
 * Wraps the Knox Mobile Threat Defense API so callers can read proc files, per-process proc files
 * and a package's process ids through a lazily created singleton. The static helpers call
 * getInstance, which builds the wrapper from ZDetectionInternal's app context. Construction
 * registers a receiver for the package-rules-removed broadcast and, on Knox API level 29 or
 * higher, creates the MobileThreatDefense object and loads package rules. Rules are read from the
 * signed_zips.dat asset and passed to setPackageRules, and policyInitialized records success. Both
 * getInstance and the receiver retry initialization while that flag is false, and most failures
 * are logged and turned into null or false returns.
 */
package com.prinevia.zdetection.knox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;

import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.EnterpriseKnoxManager;
import com.samsung.android.knox.mtd.MobileThreatDefense;
import com.prinevia.zdetection.internal.ZDetectionInternal;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import common.Logger2;
import common.ReflectionHelper;

public class KnoxWrapper {

    private static final String TAG = "ZKNOX";
	private static final String SIGNED_DATA = "signed_zips.dat";
    private static KnoxWrapper knoxWrapperInstance = null;
    /**
     * Starts true and is cleared once isKnoxThreatAPIAvailable finds the API level below 29 or a
     * Knox class missing; after that, that method returns false without calling into Knox again.
     */
    private static boolean knoxMtdSupport = true;
    /**
     * Null when the Knox API level is below 29 or construction failed early; the instance readers
     * then throw a NullPointerException, which their catch blocks turn into a null result.
     */
    private MobileThreatDefense knoxThreatPolicy;
    private EnterpriseKnoxManager enterpriseKnoxManager;
    /**
     * True only after package rules are found already present or are set with result 0; mReceiver
     * clears it when the rules are removed.
     */
    private boolean policyInitialized = false;
    private Context context;

    /**
     * Counters updated by getSignedData; each is reduced modulo 128 when rewritten.
     */
    private static int i = 1;
    private static int j = 0;

    /**
     * Registers the broadcast receiver before touching Knox, so the listener exists even if the
     * Knox lookup then fails. Errors, including a missing Knox class, are caught and logged,
     * leaving unreached fields null, so an instance can exist with no threat policy.
     */
    public KnoxWrapper(Context context) {
        try {
            this.context = context;

            registerKnoxReceiver();
            enterpriseKnoxManager = EnterpriseKnoxManager.getInstance(context);
            // Below Knox API level 29, knoxThreatPolicy stays null, and isKnoxSupportThreatDefense
            // then returns false.
            if (EnterpriseDeviceManager.getAPILevel() >= 29) {
                knoxThreatPolicy = new MobileThreatDefense(context);
                initMobileThreatDefense(context);
                Logger2.info(TAG, "KnoxWrapper::getInstance: Mobile Threat Defense initialized");
            } else {
                knoxThreatPolicy = null;
                Logger2.error(TAG, "KnoxWrapper::getInstance: Mobile Threat Defense not supported");
            }
        } catch (NoSuchMethodError e) {
            Logger2.error(TAG, "getInstance: exception occurred=" + e.getMessage());
        } catch (Exception e) {
            Logger2.error(TAG, "KnoxWrapper: can't get knox manager=" + e.getMessage());
        } catch (NoClassDefFoundError e) {
            Logger2.error(TAG, "KnoxWrapper: can't get the class:=" + e.getMessage());
        }
    }

    public static KnoxWrapper getInstance() {
        // This retry runs outside the lock: whenever an instance exists but its rules were not
        // loaded, each call reruns initMobileThreatDefense with the current app context before
        // returning.
        if (knoxWrapperInstance != null && knoxWrapperInstance.policyInitialized == false) {
            knoxWrapperInstance.initMobileThreatDefense(ZDetectionInternal.getAppContext());
        }
        synchronized (KnoxWrapper.class) {
            try {
                if (knoxWrapperInstance == null) {
                    // With no app context nothing is created and null is returned, so a later call
                    // tries again.
                    if (ZDetectionInternal.getAppContext() == null) {
                        Logger2.log(2, TAG, "Can't get app context.");
                    } else {
                        knoxWrapperInstance = new KnoxWrapper(ZDetectionInternal.getAppContext());
                    }
                }
            } catch (NoSuchMethodError e) {
                Logger2.error(TAG, "getInstance: exception occurred=" + e.getMessage());
            } catch (Exception e) {
                Logger2.error(TAG, "getInstance: exception occurred=" + e.getMessage());
            }
            return knoxWrapperInstance;
        }
    }

    public boolean isKnoxSupportThreatDefense() {
        // Both Knox objects must exist; a null enterpriseKnoxManager alone also reports no
        // support.
        return enterpriseKnoxManager != null && knoxThreatPolicy != null;
    }

    public String getProcReader(String fileName) {
        String result = null;
        try {
            result = knoxThreatPolicy.procReader(fileName);
        } catch (Exception e) {
            Logger2.error(TAG, "getProcReader: exception occurred=" + e.getMessage());
        }
        return result;
    }

    public List<Integer> processId(String packageName) {
        List<Integer> result = null;
        try {
            result = knoxThreatPolicy.getProcessId(packageName);
        } catch (Exception e) {
            Logger2.error(TAG, "getProcessId: exception occurred=" + e.getMessage());
        }
        return result;
    }

    public String getProcessProcReader(String fileName, int pid) {
        String output = null;
        try {
            output = knoxThreatPolicy.processProcReader(fileName, pid);
        } catch (Exception e) {
            Logger2.error(TAG, "getProcessProcReader: exception occurred=" + e.getMessage());
        }
        return output;
    }

    /**
     * Converts the Knox list to an int array. Null is returned for no instance, a null or empty
     * list, or any exception, so callers never receive an empty array.
     */
    public static int[] getProcessId(String packageName) {
        try {
            KnoxWrapper instance = KnoxWrapper.getInstance();
            if (instance != null) {
                List<Integer> list = instance.processId(packageName);
                if (list != null && list.isEmpty() == false) {
                    int[] res = new int[list.size()];
                    int index = 0;
                    // Example: a list [12, 345] becomes {12, 345}; a null element fails during
                    // unboxing and ends in the catch, giving null.
                    for (int item : list) {
                        res[index] = item;
                        index++;
                    }
                    return res;
                }
            }
        } catch (Exception e) {
            Logger2.error(TAG, "readProcessProc: exception occureed=" + e.getMessage());
        }
        return null;
    }

    public static String readProcessProc(String filename, int pid) {
        String output = null;
        try {
            KnoxWrapper instance = KnoxWrapper.getInstance();
            if (instance != null) {
                // Null comes back when there is no instance, no threat policy or the Knox read
                // fails.
                output = instance.getProcessProcReader(filename, pid);
            }
        } catch (Exception e) {
            Logger2.error(TAG, "readProcessProc: exception occureed=" + e.getMessage());
        }
        return output;
    }

    public static String readProc(String filename) {
        String output = null;
        try {
            KnoxWrapper instance = KnoxWrapper.getInstance();
            if (instance != null) {
                output = instance.getProcReader(filename);
            }
        } catch (Exception e) {
            Logger2.error(TAG, "readProc: exception occurred=" + e.getMessage());
        }
        return output;
    }

    /**
     * Returns true only when the API level is at least 29, KnoxManager reports MTD activated for
     * the app context, and the singleton has both Knox objects. A missing method is logged without
     * clearing knoxMtdSupport, so the check repeats on the next call, while a missing class
     * disables it for good.
     */
    public static boolean isKnoxThreatAPIAvailable() {
        boolean isAvailable = false;
        if (knoxMtdSupport) {
            try {
                if (EnterpriseDeviceManager.getAPILevel() >= 29) {
                    if (KnoxManager.isMtdActivated(ZDetectionInternal.getAppContext())) {
                        KnoxWrapper instance = KnoxWrapper.getInstance();
                        if (instance != null) {
                            isAvailable = instance.isKnoxSupportThreatDefense();
                        }
                        if ( ! isAvailable ) {
                            Logger2.log(5, TAG, "isKnoxThreatAPIAvailable=" + isAvailable);
                        }
                    }
                } else {
                    knoxMtdSupport = false;
                }
            } catch (NoSuchMethodError e) {
                Logger2.error(TAG, "getInstance: exception occurred=" + e.getMessage());
            } catch (NoClassDefFoundError e) {
                Logger2.error(TAG, "getInstance: exception occurred=" + e.getMessage());
                knoxMtdSupport = false;
            } catch (Exception e) {
              Logger2.error(TAG, "isKnoxThreatAPIAvailable: exception occurred=" + e.getMessage());
            }
        }
        return isAvailable;
    }

    /**
     * Checks only the API level, ignoring activation state and the cached knoxMtdSupport flag.
     */
    public static boolean isKnoxMtdSupported() {
        try {
            if (EnterpriseDeviceManager.getAPILevel() >= 29) {
                return true;
            }
        } catch (NoSuchMethodError e) {
            Logger2.error(TAG, "getInstance: exception occurred=" + e.getMessage());
        } catch (NoClassDefFoundError e) {
            Logger2.error(TAG, "getInstance: exception occurred=" + e.getMessage());
        } catch (Exception e) {
            Logger2.error(TAG, "isKnoxThreatAPIAvailable: exception occurred=" + e.getMessage());
        }
        return false;
    }

    /**
     * Register Knox receiver.
     * This is necessary in order to re-initialize when the package rules are removed.
     */
    private void registerKnoxReceiver() {
        IntentFilter filter = new IntentFilter("com.samsung.android.knox.intent.action.MTDL_PACKAGE_RULES_REMOVED");
        if (context != null) {
            context.registerReceiver(mReceiver, filter);
        } else {
            info("registerKnoxReceiver: can't register knox receiver. Context is null.");
        }
    }

    /**
     * Clearing policyInitialized first is required because initMobileThreatDefense does nothing
     * while it is true; the reload uses the wrapper's stored context, not the one passed to the
     * broadcast.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent i) {
            info("Received: " + i.getAction());

            policyInitialized = false;
            initMobileThreatDefense(KnoxWrapper.this.context);
        }
    };

    /**
     * Prefixes the tag to the message and logs at level 4, passing args through unchanged.
     */
    private static void info(String message, Object... args) {
        Logger2.log(4, TAG + ": " + message, args);
    }

    /**
     * Load signed rules file and initialize Knox Threat Defense.
     */
    private void initMobileThreatDefense(Context context) {
        info("initMobileThreatDefense initialization");

        try {
            boolean isInit = false;
            // Does nothing when rules were already loaded or when no threat policy exists.
            if (policyInitialized == false && knoxThreatPolicy != null) {
                // Rules Knox already holds are reused, and the asset is not read.
                if (knoxThreatPolicy.hasPackageRules() == false) {
                    String signatureData = getSignedData(SIGNED_DATA); // get signature data
                    info("initMobileThreatDefense signed data : " + signatureData);
                    // Example: r = -101 throws, and the catch logs it, leaving policyInitialized
                    // false so a later getInstance or rules-removed broadcast retries; r = 0 sets
                    // isInit; r = 5 falls to default and also leaves initialization pending.
                    int r = knoxThreatPolicy.setPackageRules(signatureData);
                    switch (r) {
                        case -1:
                        case -100:
                        case -101:
                        case -104:
                        case -106:
                        case -107:
                        case -108:
                            throw new RuntimeException("Set package rules failed");
                        case 0: // OK
                            isInit = true;
                            break;
                        default: // other results leave the policy uninitialized
                            break;
                    }
                } else {
                    info("initMobileThreatDefense: already initialized.");
                    isInit = true;
                }
                policyInitialized = isInit;
            }
        } catch (Exception e) {
            Logger2.error(TAG, "initMobileThreatDefense: exception occurred=" + e.getMessage());
        }
    }

    /**
     * read signed data rules from the file
     *
     * @param fileName asset file name
     * @return file contents, or null if the file can't be opened
     */
    private String getSignedData(String fileName) {
        AssetManager manager = null;
        InputStream inputStream = null;

        // Both branches open the named asset through a reflectively resolved static method that
        // takes the AssetManager and the file name. Example: with i = 1, next is 28, which is
        // even, so the else branch runs and j becomes 28.
        int next = i + 27;
        j = next % 128;
        if (next % 2 != 0) {
            manager = context.getResources().getAssets();
            try {
                inputStream = (InputStream) ((Class<?>) ReflectionHelper.resolve(0, 4, '\u8508'))
                        .getMethod("\u02ca", AssetManager.class, String.class).invoke(null, manager, fileName);
                // always fails with a NullPointerException
                ((KnoxWrapper) null).superHashCode();
            } catch (Throwable e) {
                // Reflection wraps the callee's exception, so the cause is unwrapped first. Only
                // an IOException is treated as an unreadable file and logged; anything else is
                // rethrown unchecked through sneakyThrow.
                Throwable targetException = e.getCause() != null ? e.getCause() : e;
                if (!(targetException instanceof IOException)) {
                    throw sneakyThrow(targetException);
                }
                info("getSignedData: exception=" + targetException.getMessage());
                inputStream = null;
            }
        } else {
            manager = context.getResources().getAssets();

            try {
                inputStream = (InputStream) ((Class<?>) ReflectionHelper.resolve(0, 4, '\u8508'))
                        .getMethod("\u02ca", AssetManager.class, String.class).invoke(null, manager, fileName);
            } catch (Throwable e) {
                Throwable targetException = e.getCause() != null ? e.getCause() : e;
                if (!(targetException instanceof IOException)) {
                    throw sneakyThrow(targetException);
                }
                info("getSignedData: exception=" + targetException.getMessage());
                inputStream = null;
            }
        }

        // Example: with j = 28, counter is 121, so i becomes 121 and the odd branch logs without
        // extra args. Either way null is returned, and initMobileThreatDefense passes that null on
        // to setPackageRules.
        if (inputStream == null) {
            int counter = j + 93;
            i = counter % 128;
            if (counter % 2 == 0) {
                info("getSignedData: can't open file=" + fileName, new Object[1]);
            } else {
                info("getSignedData: can't open file=" + fileName);
            }
            return null;
        }
        return loadSignedDataRules(inputStream);
    }

    /**
     * Load list of rules that will be used for setting package rules
     * for Knox Threat Defense.
     *
     * @param in stream of the rules file
     * @return the lines of the stream joined together
     */
    private String loadSignedDataRules(InputStream in) {
        // Lines are appended with no separator, so the asset's line breaks are dropped; a read
        // error partway through returns whatever text was collected so far.
        StringBuilder rules = new StringBuilder();

        BufferedReader r = new BufferedReader(new InputStreamReader(in));
        String line;
        try {
            line = r.readLine();
            while (line != null) {
                rules.append(line);
                line = r.readLine();
            }
        } catch (IOException e) {
            info("getSignedData: exception = " + e.getMessage());
        }
        return rules.toString();
    }

    /**
     * Casting to the generic T lets a checked Throwable leave the method without a throws clause;
     * the RuntimeException return type only lets callers write throw sneakyThrow(...).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Calls Object's hashCode through super, giving the identity-based hash.
     */
    private int superHashCode() {
        return super.hashCode();
    }
}
