/*
 * Provides an in-place int array reversal and a round function that mixes the four bytes of an int
 * through four substitution tables.
 */
package com.jalvetro.dexguard.runtime;

public final class blockdebugger {
    public static int About;
    public static int CertificateChecker;
    public static int checkCertificate;
    public static final Object valueOf = new Object();

    /**
     * Swaps the two ends, moving toward the middle; an empty array is left unchanged.
     */
    public static void About(int[] array) {
        for (int i = 0; i < array.length / 2; i++) {
            int temp = array[i];
            array[i] = array[array.length - i - 1];
            array[array.length - i - 1] = temp;
        }
    }

    // Round function: combines one entry from each of the four substitution tables.
    public static int About(int value) {
        // By Java precedence, the first two lookups add, the third is XORed in, and then the
        // fourth adds, in the same order as the rounds in CertificateChecker.
        return (values.valueOf.values[0][(value >>> 24) & 255]
                + values.valueOf.values[1][(value >>> 16) & 255]
                ^ values.valueOf.values[2][(value >>> 8) & 255])
                + values.valueOf.values[3][value & 255];
    }
}
