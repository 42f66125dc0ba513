/*
 * Checks for an attached debugger and reports it through a listener. blockDebugger stores the
 * listener and then takes one of two paths. The first calls a native routine with a time-derived
 * key and a reflective handle to values(), and recovers a status code by XORing the returned value
 * with that key. The second compares a shared detected state against the stored result. values()
 * is the callback: it sets result to 1 and notifies the listener. Both methods lock the class,
 * while decode works under a separate shared lock.
 */
package com.jalvetro.dexguard.runtime.detection;

import com.jalvetro.dexguard.runtime.isDebuggableInternal;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;

public class DebugBlocker extends checkCertificateInternal {
    /**
     * Returned by blockDebugger when the shared detected state differs from result.
     */
    public static final int DEBUGGER_CONNECTED = 16;
    /**
     * Set to 0 before the native call, to 1 when values() runs, and to the decoded code when that
     * code is 15 or more.
     */
    static int result = 0;
    /**
     * Replaced on every blockDebugger call; values() notifies it only when it is non-null.
     */
    private static OnAttackListener attackListener = null;
    // Interleaved counters that only vary the control flow.
    private static int counter = 1;
    private static int otherCounter;
    /**
     * Source table from which decode copies the slice offset to offset+length.
     */
    private static char[] encodedChars = {};

    // Looked up by name in blockDebugger and handed to the native check.
    static synchronized void values() {
        // Both parity branches below act the same way; for example, otherCounter 100 gives step
        // 159, so counter becomes 31 and parity is 1.
        int step = otherCounter + 59;
        counter = step % 128;
        int parity = step % 2;
        if (parity != 0) {
            DebugBlocker.result = 1;
            if (attackListener != null) {
                attackListener.onAttack();
            }
        } else {
            DebugBlocker.result = 1;
            if (attackListener != null) {
                attackListener.onAttack();
            }
        }
        int nextStep = otherCounter + 89;
        counter = nextStep % 128;
        int nextParity = nextStep % 2;
    }

    public static synchronized int blockDebugger(OnAttackListener listener) throws UnsupportedEncodingException {
        // Stored before any check so that a callback made during the native call sees this
        // listener.
        attackListener = listener;
        if (DebugDetector.values(new valueOf.valueOf_2()) != true) {
            DebugBlocker.result = 0;
            // The key mixes the low 32 bits of the wall clock with a fixed constant, and the same
            // key later unmasks the native result.
            int key = (int)System.currentTimeMillis() ^ 0x1476e95c;
            decode("", true, new int[] {});
            checkCertificate.checkCertificate();

            int result;
            try {
                // Looks up the no-argument values() by name; setAccessible is needed because it is
                // package-private.
                Class blockerClass = Class.forName("com.jalvetro.dexguard.runtime.detection.DebugBlocker");
                Method callback = blockerClass.getDeclaredMethod("values", (Class[])null);
                callback.setAccessible(true);
                // The native long is reduced to an int by helper calls before it is unmasked.
                long nativeResult = HookDetector.CertificateChecker(blockdebugger(key, callback));
                int decoded = HookDetector.valueOf(nativeResult);
                // XOR with the key undoes the masking: with key 0x10 and decoded 0x13, code is 3.
                int code = key ^ decoded;
                decode("", false, new int[] {});
                checkCertificate.checkCertificate();
                // Codes below 15 are returned directly; 15 and above are stored in result, and the
                // method then returns 0.
                boolean aboveThreshold = code >= 15;
                if (!aboveThreshold) {
                    return code;
                }

                DebugBlocker.result = code;
            } catch (Exception e) {
                // Any exception from the lookup or the native path returns 10 and leaves the
                // static result unchanged.
                result = 10;
                return result;
            }

            // The local result is reused for counter arithmetic, and its value is discarded before
            // 0 is returned.
            result = otherCounter + 29;
            DebugBlocker.counter = result % 128;
            result %= 2;
            return 0;
        } else {
            int step = counter + 63;
            otherCounter = step % 128;
            int parity = step % 2;

            int detectedState = DebugDetector.About_2;
            int result = DebugBlocker.result;
            // Returns 16 when the states disagree, for example detected state 1 against result 0,
            // and 0 when they match.
            if (detectedState != result) {
                int nextStep = counter + 53;
                otherCounter = nextStep % 128;
                int nextParity = nextStep % 2;

                return 16;
            } else {
                return 0;
            }
        }
    }

    // Decodes a slice of the packed character table; params hold offset, length, shift and rotation.
    private static String decode(String data, boolean reverse, int[] params) throws UnsupportedEncodingException {
        // ISO-8859-1 maps each char to exactly one byte, so each byte is a per-character flag at
        // the same index and must cover length entries.
        byte[] bytes = data != null ? data.getBytes("ISO-8859-1") : null;
        // The loop index is a shared static in isDebuggableInternal, so this lock serializes every
        // user of that index.
        synchronized (isDebuggableInternal.values) {
            int offset = params[0];
            int length = params[1];
            int shift = params[2];
            int rotation = params[3];
            char[] source = encodedChars;
            char[] chars = new char[length];
            // Requires params to have four entries and offset+length to lie within encodedChars.
            System.arraycopy(source, offset, chars, 0, length);
            if (bytes != null) {
                char[] unpacked = new char[length];
                isDebuggableInternal.checkCertificate = 0;
                char previous = '\0';
                // Each output char is twice the packed value, plus 1 when the flag is 1, minus the
                // previous output; for packed 5, flag 1 and previous 3 the result is 10+1-3 = 8.
                while (isDebuggableInternal.checkCertificate < length) {
                    if (bytes[isDebuggableInternal.checkCertificate] == 1) {
                        unpacked[isDebuggableInternal.checkCertificate] = (char) (chars[isDebuggableInternal.checkCertificate]
                                * 2 + 1 - previous);
                    } else {
                        unpacked[isDebuggableInternal.checkCertificate] = (char) (chars[isDebuggableInternal.checkCertificate]
                                * 2 - previous);
                    }
                    previous = unpacked[isDebuggableInternal.checkCertificate];
                    isDebuggableInternal.checkCertificate++;
                }
                chars = unpacked;
            }
            // Rotates left by the rotation amount, so length 5 and rotation 2 turn abcde into
            // cdeab; rotation must not exceed length.
            if (rotation > 0) {
                char[] copy = new char[length];
                System.arraycopy(chars, 0, copy, 0, length);
                int rest = length - rotation;
                System.arraycopy(copy, 0, chars, rest, rotation);
                System.arraycopy(copy, rotation, chars, 0, rest);
            }
            // Reversal runs after rotation, and swapping the two steps would give different
            // output.
            if (reverse) {
                char[] reversed = new char[length];
                isDebuggableInternal.checkCertificate = 0;
                while (isDebuggableInternal.checkCertificate < length) {
                    reversed[isDebuggableInternal.checkCertificate] = chars[length - isDebuggableInternal.checkCertificate - 1];
                    isDebuggableInternal.checkCertificate++;
                }
                chars = reversed;
            }
            // Subtracts shift from each char, wrapping modulo 65536; for example, 'A' (65) shifted
            // by 1 becomes '@'.
            if (shift > 0) {
                isDebuggableInternal.checkCertificate = 0;
                while (isDebuggableInternal.checkCertificate < length) {
                    chars[isDebuggableInternal.checkCertificate] = (char) (chars[isDebuggableInternal.checkCertificate]
                            - shift);
                    isDebuggableInternal.checkCertificate++;
                }
            }
            return new String(chars);
        }
    }

    /**
     * Receives the key and the values() handle, and returns a long that blockDebugger unmasks with
     * the same key.
     */
    private static native long blockdebugger(int key, Method callback);

    /**
     * Implemented by callers and invoked from values() after result has been set to 1.
     */
    public interface OnAttackListener {
        void onAttack();
    }
}
