package com.jalvetro.dexguard.runtime.detection.prefabs;

import com.jalvetro.dexguard.runtime.isDebuggableInternal;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Scanner;

public class FileTokenCheck {

    private static int branchSeed = 1;
    private static int branchState = 0;
    private static char[] encodedChars = {'f', '\u00d9'};

    /**
     * Check whether the token is present in the file.
     *
     * @param path  to the file to check
     * @param token to search for
     * @return whether the token was found
     */
    public static int checkFileToken(String path, String token) {
        File file = new File(path);
        if (file.exists()) {
            branchSeed = (branchState + 5) % 128;
            if (file.isFile()) {
                try {
                    String delimiter = decodeToken(
                            new int[]{},
                            true,
                            "");
                    Scanner scanner = new Scanner(new FileInputStream(file)).useDelimiter(delimiter);
                    String str = "";
                    if (scanner.hasNext()) {
                        str = scanner.next();
                    }
                    scanner.close();
                    if (!str.contains(token)) {
                        return 0;
                    }
                } catch (IOException e) {
                    return 0;
                }
                int counter = branchSeed + 5;
                branchState = counter % 128;
                if (counter % 2 != 0) {
                    return 0;
                }
                return 1;
            }
        }
        return 0;
    }

    private static String decodeToken(int[] params, boolean reverse, String bits) throws UnsupportedEncodingException {
        byte[] bytes = bits != null ? bits.getBytes("ISO-8859-1") : null;
        synchronized (isDebuggableInternal.values) {
            int offset = params[0];
            int length = params[1];
            int shift = params[2];
            int rotation = params[3];
            char[] source = encodedChars;
            char[] chars = new char[length];
            System.arraycopy(source, offset, chars, 0, length);
            if (bytes != null) {
                char[] decoded = new char[length];
                isDebuggableInternal.checkCertificate = 0;
                char previous = '\u0000';
                while (isDebuggableInternal.checkCertificate < length) {
                    if (bytes[isDebuggableInternal.checkCertificate] == 1) {
                        decoded[isDebuggableInternal.checkCertificate] = (char) ((chars[isDebuggableInternal.checkCertificate] * 2) + 1 - previous);
                    } else {
                        decoded[isDebuggableInternal.checkCertificate] = (char) ((chars[isDebuggableInternal.checkCertificate] * 2) - previous);
                    }
                    previous = decoded[isDebuggableInternal.checkCertificate];
                    isDebuggableInternal.checkCertificate++;
                }
                chars = decoded;
            }
            if (rotation > 0) {
                char[] copy = new char[length];
                System.arraycopy(chars, 0, copy, 0, length);
                System.arraycopy(copy, 0, chars, length - rotation, rotation);
                System.arraycopy(copy, rotation, chars, 0, length - rotation);
            }
            if (reverse) {
                char[] reversed = new char[length];
                isDebuggableInternal.checkCertificate = 0;
                while (isDebuggableInternal.checkCertificate < length) {
                    reversed[isDebuggableInternal.checkCertificate] = chars[(length - isDebuggableInternal.checkCertificate) - 1];
                    isDebuggableInternal.checkCertificate++;
                }
                chars = reversed;
            }
            if (shift > 0) {
                isDebuggableInternal.checkCertificate = 0;
                while (isDebuggableInternal.checkCertificate < length) {
                    chars[isDebuggableInternal.checkCertificate] = (char) (chars[isDebuggableInternal.checkCertificate] - params[2]);
                    isDebuggableInternal.checkCertificate++;
                }
            }
            return new String(chars);
        }
    }

    /** Native implementation of {@link #checkFileToken(String, String)}. */
    public static native int checkfiletokennative(String path, String token);
}
