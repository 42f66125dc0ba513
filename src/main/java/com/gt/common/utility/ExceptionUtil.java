/*
 * Static helper that unwraps nested exceptions.
 */
package com.gt.common.utility;

public class ExceptionUtil {

    private ExceptionUtil() {
    }

    /**
     * Follows the cause chain to its last element; a throwable without a cause is its own root.
     */
    public static Throwable getRootCause(Throwable throwable) {
        Throwable root = throwable;
        // Stops at a null cause or at one pointing back to itself; for a ServiceException wrapping
        // an IOException, the IOException is returned.
        while (root.getCause() != null && root.getCause() != root) {
            root = root.getCause();
        }
        return root;
    }
}
