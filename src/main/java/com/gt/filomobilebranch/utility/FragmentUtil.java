/*
 * Wraps fragment transactions on an activity's FragmentManager and keeps the base activity's
 * running and previous fragment fields in step with them. openNewFragment replaces a container and
 * pushes a back-stack entry. backFragment pops an entry and re-reads the top fragment from the
 * base activity's container id.
 */
package com.gt.filomobilebranch.utility;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;

public class FragmentUtil {

    private FragmentUtil() {
    }

    public static void openNewFragment(Activity activity, Fragment fragment, int containerId) {
        ActivityUtils.getBaseActivity().setPrevRunningFragment(ActivityUtils.getBaseActivity().getRunningFragment());
        FragmentTransaction fragmentTransaction = activity.getFragmentManager().beginTransaction();
        fragmentTransaction.replace(containerId, fragment);
        fragmentTransaction.addToBackStack("backStack");
        // commit is asynchronous, so the running fragment is recorded before the fragment is
        // actually attached.
        fragmentTransaction.commit();
        ActivityUtils.getBaseActivity().setRunningFragment(fragment);
    }

    public static void backFragment(Activity activity) {
        // The immediate pop runs synchronously, so getTopFragment below already sees the restored
        // fragment.
        activity.getFragmentManager().popBackStackImmediate();
        ActivityUtils.getBaseActivity().setRunningFragment(getTopFragment(activity));
    }

    public static Fragment getTopFragment(Activity activity) {
        return activity.getFragmentManager().findFragmentById(ActivityUtils.getBaseActivity().getContainerFragmentId());
    }

    public static int getStackedFragmentCount(Activity activity) {
        return activity.getFragmentManager().getBackStackEntryCount();
    }

    /**
     * Not added to the back stack, and the running fragment is left unchanged.
     */
    public static void removeFragment(Activity activity, Fragment fragment) {
        FragmentTransaction fragmentTransaction = activity.getFragmentManager().beginTransaction();
        fragmentTransaction.remove(fragment);
        fragmentTransaction.commit();
    }

    public static void refreshFragment(Activity activity, Fragment fragment) {
        FragmentTransaction fragmentTransaction = activity.getFragmentManager().beginTransaction();
        // Detaching and then re-attaching in one transaction rebuilds the fragment's view.
        fragmentTransaction.detach(fragment);
        fragmentTransaction.attach(fragment);
        fragmentTransaction.commit();
    }

}
