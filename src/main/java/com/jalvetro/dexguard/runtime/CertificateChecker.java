/*
 * Runs a Feistel-style transform over two 32-bit words, using caller-supplied subkeys and four
 * substitution tables, and writes the swapped result pair into a caller-supplied array.
 */
package com.jalvetro.dexguard.runtime;

public final class CertificateChecker {
    // Feistel rounds over a two-word block; the subkeys are reversed around the rounds when not running forward.
    public static void checkCertificate(int left, int right, boolean forward, int rounds, int[] subkeys, int[][] sBoxes, int[] output) {
        if (!forward) {
            // The subkeys array is reversed in place and restored after the rounds, so no other
            // code should read it while this runs.
            reverse(subkeys);
        }

        // Round keys come from indices 0 to rounds-1, and the last two entries whiten the output
        // after the loop.
        for(int round = 0; round < rounds; ++round) {
            int mixed = left ^ subkeys[round];
            // Each byte of mixed indexes one table: for mixed 0x01020304 the lookups are
            // sBoxes[0][1], [1][2], [2][3] and [3][4], so each table needs 256 entries.
            int sum = sBoxes[0][mixed >>> 24] + sBoxes[1][mixed >>> 16 & 255];
            int third = sBoxes[2][mixed >>> 8 & 255];
            sum = (sum ^ third) + sBoxes[3][mixed & 255];
            left = right ^ sum;
            right = mixed;
        }

        left ^= subkeys[subkeys.length - 2];
        right ^= subkeys[subkeys.length - 1];
        if (!forward) {
            reverse(subkeys);
        }

        // The words are swapped on output, and output needs room for two ints.
        output[0] = right;
        output[1] = left;
    }

    private static void reverse(int[] array) {
        // An odd-length array keeps its middle element in place.
        for(int i = 0; i < array.length / 2; ++i) {
            int temp = array[i];
            array[i] = array[array.length - i - 1];
            array[array.length - i - 1] = temp;
        }

    }
}
