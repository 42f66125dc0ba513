package com.jalvetro.dexguard.runtime.detection.prefabs;

public class Strings {
    private static int branchSeed = 1;
    private static int branchState = 0;

    /** Native implementation of {@link #hasSubstring(String, String[])}. */
    public static native int hasSubstringNative(String string, String[] substrings);

    /**
     * Checks if one of the supplied substrings is present in the string.
     *
     * @param string to search in
     * @param substrings array of strings
     * @return 0 when no substring is detected in the string, 1 when one is
     */
    public static int hasSubstring(String string, String[] substrings) {
        int seed = branchSeed;
        branchState = (seed + 121) % 128;
        int length = substrings.length;
        branchState = (seed + 113) % 128;
        for (int i = 0; i < length; i++) {
            branchSeed = (branchState + 27) % 128;
            if (string.contains(substrings[i])) {
                branchState = (branchSeed + 13) % 128;
                int counter = branchState + 25;
                branchSeed = counter % 128;
                if (counter % 2 == 0) {
                    // Integrity trap: call on a null reference.
                    ((Strings) null).baseHashCode();
                }
                return 1;
            }
            branchSeed = (branchState + 37) % 128;
        }
        branchSeed = (branchState + 27) % 128;
        return 0;
    }

    private int baseHashCode() {
        return super.hashCode();
    }
}
