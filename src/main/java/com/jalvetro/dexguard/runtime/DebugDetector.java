package com.jalvetro.dexguard.runtime;

public final class DebugDetector {
    public static int checkCertificate;
    public static final Object About = new Object();
    public static int values;

    // Moves up to four characters whose mask bit equals the given bit to the front; the rest fill from index 4 on.
    public static char[] CertificateChecker(long mask, char[] chars, int bit) {
        char[] result = new char[chars.length];
        int front = 0;
        int back = 4;

        for(int i = 0; i < chars.length; ++i) {
            if ((mask >>> i & 1L) == bit && front < 4) {
                result[front] = chars[i];
            } else if (back < result.length) {
                result[back] = chars[i];
                ++back;
                continue;
            } else {
                result[front] = chars[i];
            }

            ++front;
        }

        return result;
    }
}
