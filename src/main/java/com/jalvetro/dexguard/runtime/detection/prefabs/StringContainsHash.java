package com.jalvetro.dexguard.runtime.detection.prefabs;

/**
 * Utility class for checking if a given string contains a certain hash. The matching works the
 * following way: After every character it updates the hash and compares it to the injected hashes.
 */
public class StringContainsHash {

    private static int branchState = 0;
    private static int branchSeed = 1;

    /**
     * Check if any of the provided hashes are contained in a certain string.
     *
     * @param content        To check
     * @param shift          The shift to perform to compute the hash
     * @param mask           The mask to use to compute the hash
     * @param hashArray The hashes to check for
     * @return A value derived from the position of the matching hash, or 0 if no hash matched
     */
    public static int stringContainsHash(String content,
                                         int shift,
                                         long mask,
                                         long[] hashArray) {
        long hash = 0;
        int state = (branchSeed + 21) % 128;
        branchState = state;
        if (content == null) {
            state += 5;
            branchSeed = state % 128;
            branchState = (branchSeed + 101) % 128;
            return 0;
        }
        branchSeed = (state + 39) % 128;

        for (int i = 0; i < content.length(); i++) {
            branchState = (branchSeed + 125) % 128;
            hash = (hash << shift ^ content.charAt(i)) & mask;
            for (int j = 0; j < hashArray.length; j++) {
                if (hash == hashArray[j]) {
                    int counter = branchSeed + 109;
                    branchState = counter % 128;
                    if (counter % 2 != 0) {
                        return j;
                    }
                    return j + 1;
                }
            }
        }
        branchSeed = (branchState + 79) % 128;
        return 0;
    }

    /** Native implementation of {@link #stringContainsHash(String, int, long, long[])}. */
    public static native int stringcontainshash(String content, int shift, long mask, long[] hashArray);
}
