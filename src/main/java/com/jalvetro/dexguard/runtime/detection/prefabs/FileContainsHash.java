package com.jalvetro.dexguard.runtime.detection.prefabs;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Utility class for checking if a given file contains a certain hash. The matching works the following way: For every
 * byte it reads, it updates a rolling hash and compares it to the injected hashes, so a match happens when a suffix of
 * the content read so far hashes to one of them.
 */
public class FileContainsHash {
    private static int branchState = 0;
    private static int branchSeed = 1;

    /**
     * Check if any of the provided hashes are contained in a certain file.
     *
     * @param fullPath          The file to check
     * @param shift             The shift to perform to compute the hash
     * @param mask              The mask to use to compute the hash
     * @param injectedHashArray The hashes to check for
     * @return A value derived from the position of the matching hash, or 0 if no hash matched or there was an error
     */
    public static int fileContainsSuffixHash(String fullPath, int shift, long mask, long[] injectedHashArray) {
        long hash = 0;

        InputStream file;
        try {
            file = new BufferedInputStream(new FileInputStream(fullPath));
        } catch (IOException exception) {
            return 0;
        }

        branchState = (branchSeed + 117) % 128;

        while (true) {
            int character;
            try {
                character = file.read();
            } catch (IOException ioException) {
                break;
            }
            if (character == -1) {
                return 0;
            }

            int counter = branchSeed + 3;
            branchState = counter % 128;
            int index;
            if (counter % 2 != 0) {
                hash = (hash >> shift) % character ^ mask;
                index = 1;
            } else {
                hash = (hash << shift ^ character) & mask;
                index = 0;
            }

            while (index < injectedHashArray.length) {
                counter = branchState + 103;
                branchSeed = counter % 128;
                boolean matched;
                if (counter % 2 == 0) {
                    long candidate = injectedHashArray[index];
                    // Integrity trap: call on a null reference.
                    ((FileContainsHash) null).baseHashCode();
                    matched = hash == candidate;
                } else {
                    matched = hash == injectedHashArray[index];
                }
                if (matched) {
                    counter = branchState + 29;
                    branchSeed = counter % 128;
                    int result = counter % 2 != 0 ? index + 1 : index;
                    int check = branchSeed + 87;
                    branchState = check % 128;
                    if (check % 2 != 0) {
                        // Integrity trap: access on a null reference.
                        int length = ((Object[]) null).length;
                    }
                    return result;
                }
                index++;
                counter = branchSeed + 103;
                branchState = counter % 128;
            }
            branchState = (branchSeed + 19) % 128;
        }
        return 0;
    }

    /** Native implementation of {@link #fileContainsSuffixHash(String, int, long, long[])}. */
    public static native int fileContainsSuffixHashNative(String fullPath,
                                                         int shift,
                                                         long mask,
                                                         long[] injectedHashArray);

    private int baseHashCode() {
        return super.hashCode();
    }
}
