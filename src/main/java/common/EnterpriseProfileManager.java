/*
 * Counts the current user's profiles through UserManager and carries the listener state that
 * ZDetectionInternal manages. The socket and thread fields are only held here; this class never
 * opens or starts them.
 */
package common;

import android.content.Context;
import android.os.UserManager;

import java.net.DatagramSocket;

/**
 * The work profiles of the device, for the activation package. The socket and thread are those of
 * a profile listener; ZDetectionInternal closes them when it replaces the manager.
 */
public class EnterpriseProfileManager {
    public final String packageName;
    /**
     * Volatile, so a change written by one thread is seen by others without locking.
     */
    public volatile boolean running;
    public DatagramSocket socket;
    public Thread thread;

    private final Context context;

    public EnterpriseProfileManager(Context context, String packageName) {
        // Keeps the application context, so an activity passed in is not held for the manager's
        // lifetime.
        this.context = context.getApplicationContext();
        this.packageName = packageName;
    }

    /**
     * The profiles of the user besides the current one.
     */
    public int getWorkProfileCount() {
        UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
        // getUserProfiles includes the calling user, hence minus one: a main user with one work
        // profile gives 2 - 1 = 1. The max keeps an empty list at 0 instead of -1.
        return userManager == null ? 0 : Math.max(0, userManager.getUserProfiles().size() - 1);
    }
}
