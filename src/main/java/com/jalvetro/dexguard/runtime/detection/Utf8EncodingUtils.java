/*
 * Decodes a byte array piece by piece, keeping what a charset decoder accepts and formatting every
 * other byte on its own. For each byte that sequenceLength classifies as a lead byte, the lead and
 * its expected trailing bytes are copied and decoded with a charset whose name comes from
 * decryptString. Other bytes go through formatByte. Every helper reads and rewrites the static
 * branchSeed and branchState counters, whose parity selects branches, so the order of calls
 * decides which branch runs. decryptString locks on a shared object because it uses static fields
 * of isDebuggable as its loop index and scratch value.
 */
package com.jalvetro.dexguard.runtime.detection;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ViewConfiguration;

import com.jalvetro.dexguard.runtime.isDebuggable;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;

public class Utf8EncodingUtils {
    /**
     * Shared mutable counters, updated modulo 128 by every method here and tested for parity to
     * pick a branch.
     */
    private static int branchSeed = 1;
    private static int branchState = 0;
    /**
     * Static values XORed into every char that decryptString produces.
     */
    private static long stringKey = -6549647207523149091L;
    private static int stringMask = 0;
    private static char stringCharMask = 0;

    /**
     * Tries to decode bytes as UTF-8 sequences, formatting the bytes that can't be decoded one by one.
     *
     * @param bytes to decode
     * @return decoded string in which bytes that could not be decoded are formatted individually
     */
    public static String partiallyConvertToUtf8(byte[] bytes) {
        StringBuilder stringBuilder = new StringBuilder();

        int skipCount;
        // i advances by skipCount: the copied length after a successful decode, or 1 plus the
        // number of extra bytes formatted after a failure.
        for (int i = 0; i < bytes.length; i += skipCount) {
            skipCount = 1;
            byte currentByte = bytes[i];
            if (isValidSequenceStart(currentByte)) {
                // The length is clipped to the bytes left, so a sequence cut off at the end is
                // still copied; e.g. 0xE2 at i = 8 of 10 bytes needs 3 but copies 2.
                int length = Math.min(sequenceLength(currentByte) + 1, bytes.length - i);
                byte[] sequence = new byte[length];
                System.arraycopy(bytes, i, sequence, 0, length);
                try {
                    char key = (char) (48950 - (ViewConfiguration.getEdgeSlop() >> 16));
                    // The sign of complexToFloat(0), mapped to -1, 0 or 1, is added to the base
                    // constant to form decryptString's stateOffset.
                    float complexToFloat = TypedValue.complexToFloat(0);
                    stringBuilder.append(Charset.forName(decryptString("",
                            "",
                            key,
                            "",
                            (complexToFloat > 0.0F ? 1 : (complexToFloat == 0.0F ? 0 : -1)) + 2045766383)).newDecoder().decode(ByteBuffer.wrap(sequence)));
                    skipCount = length;
                } catch (CharacterCodingException e) {
                    // On a decode failure the lead byte is formatted alone, then the following
                    // copied bytes until one that is itself a lead byte, so the outer loop resumes
                    // at that byte.
                    stringBuilder.append(formatByte(sequence[0]));
                    for (int j = 1; j < length; j++) {
                        int counter = branchSeed + 1;
                        branchState = counter % 128;
                        byte currentContinuationByte = sequence[j];
                        if (counter % 2 != 0) {
                            boolean validStart = isValidSequenceStart(currentContinuationByte);
                            // Integrity trap: always throws.
                            int trap = 41 / 0;
                            if (validStart) {
                                break;
                            }
                        } else if (isValidSequenceStart(currentContinuationByte)) {
                            break;
                        }
                        stringBuilder.append(formatByte(currentContinuationByte));
                        // Counts each formatted continuation byte so the outer loop steps past it.
                        skipCount++;
                    }
                }
            } else {
                // A byte that is no lead, e.g. 0x80 (10xxxxxx), makes sequenceLength return -1 and
                // is formatted alone.
                stringBuilder.append(formatByte(currentByte));
                int counter = branchSeed + 121;
                branchState = counter % 128;
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Checks if a given byte starts a UTF-8 sequence and returns the expected trailing byte count.
     * 1. "0xxxxxxx" gives 0
     * 2. "110xxxxx" gives 1
     * 3. "1110xxxx" gives 2
     * 4. "11110xxx" gives 3
     * Any other byte gives -1.
     */
    private static int sequenceLength(byte sequenceStart) {
        // Bits are tested from the most significant down; e.g. 0x41 has bit 7 clear and gives 0.
        if (bitOf(sequenceStart, 7) == 0) {
            return 0;
        }
        if (bitOf(sequenceStart, 7) == 1) {
            int counter = branchSeed + 39;
            branchState = counter % 128;
            // 110xxxxx, e.g. 0xC3 = 11000011, gives 1.
            if (bitOf(sequenceStart, 6) == 1 && bitOf(sequenceStart, 5) == 0) {
                return 1;
            }
        }
        if (bitOf(sequenceStart, 7) == 1) {
            int counter = branchSeed + 103;
            branchState = counter % 128;
            if (bitOf(sequenceStart, 6) == 1) {
                int selector = branchState + 45;
                branchSeed = selector % 128;
                // The selector picks which of the bit checks is used.
                boolean checkThirdBit = selector % 2 == 0;
                // Both variants also need bit 4 clear; e.g. 0xE2 = 11100010 passes either way and
                // gives 2.
                if ((checkThirdBit ? bitOf(sequenceStart, 3) == 0 : bitOf(sequenceStart, 5) == 1)
                        && bitOf(sequenceStart, 4) == 0) {
                    return 2;
                }
            }
        }
        if (bitOf(sequenceStart, 7) == 1 && bitOf(sequenceStart, 6) == 1 && bitOf(sequenceStart, 5) == 1 && bitOf(sequenceStart, 4) == 1) {
            int counter = branchSeed + 95;
            branchState = counter % 128;
            // 11110xxx, e.g. 0xF0, gives 3; 0xF8 has bit 3 set and falls through to -1.
            if (bitOf(sequenceStart, 3) == 0) {
                return 3;
            }
        }
        return -1;
    }

    /** Checks if a byte is matching any UTF-8 encoding prefixes. */
    private static boolean isValidSequenceStart(byte value) {
        int counter = branchSeed + 9;
        branchState = counter % 128;
        boolean trapped = counter % 2 != 0;
        int length = sequenceLength(value);
        if (trapped) {
            // Integrity trap: call on a null reference.
            ((Utf8EncodingUtils) null).baseHashCode();
        }
        // Any length other than -1, including 0 for single-byte values, counts as a valid start.
        if (length == -1) {
            return false;
        }
        counter = branchSeed + 121;
        branchState = counter % 128;
        return true;
    }

    /** Returns the bit at a given index, counted from the least significant bit. */
    private static int bitOf(byte value, int index) {
        int seed = branchSeed;
        branchState = (seed + 109) % 128;
        // The sign extension of a negative byte does not matter for indexes up to 7; e.g. (byte)
        // 0xC3 is -61, and (-61 >> 7) & 1 is 1.
        int bit = (value >> index) & 1;
        int counter = seed + 97;
        branchState = counter % 128;
        if (counter % 2 != 0) {
            // Integrity trap: call on a null reference.
            ((Utf8EncodingUtils) null).baseHashCode();
        }
        return bit;
    }

    /** Formats a single byte for the output. */
    private static String formatByte(byte b) {
        // A prefix from decryptString is followed by the byte formatted through String.format with
        // a second decrypted format string.
        String sb = new StringBuilder().append(decryptString("",
                "",
                (char) ((ViewConfiguration.getMinimumFlingVelocity() >> 16) + 8812),
                "",
                TextUtils.getOffsetAfter("", 0))).append(String.format(decryptString("",
                "",
                (char) (17893 - TextUtils.indexOf("", "", 0)),
                "",
                TextUtils.indexOf("", "", 0)), Byte.valueOf(b))).toString();
        int counter = branchSeed + 27;
        branchState = counter % 128;
        if (counter % 2 != 0) {
            // Integrity trap: always throws.
            int trap = 10 / 0;
        }
        return sb;
    }

    /**
     * Clones the seed and state chars, XORs seedMask into seed[0] and adds stateOffset to
     * state[2]. It then steps a four-slot recurrence modulo 65535 once per data char and XORs the
     * result with that char and the static masks. seed and state need at least four chars.
     */
    private static String decryptString(String data,
                                        String seed,
                                        char seedMask,
                                        String state,
                                        int stateOffset) {
        char[] stateChars = state != null ? state.toCharArray() : null;
        char[] seedChars = seed != null ? seed.toCharArray() : null;
        char[] dataChars = data != null ? data.toCharArray() : null;
        // Synchronized because the loop index and scratch value live in static fields of
        // isDebuggable that other callers share.
        synchronized (isDebuggable.About) {
            char[] seedCopy = seedChars.clone();
            char[] stateCopy = stateChars.clone();
            seedCopy[0] = (char) (seedMask ^ seedCopy[0]);
            stateCopy[2] += (char) stateOffset;
            int length = dataChars.length;
            char[] result = new char[length];
            isDebuggable.values = 0;
            while (isDebuggable.values < length) {
                // Slots wrap modulo 4; e.g. at position 5 the seed slot is 1, next is 3 and target
                // is 0.
                int next = (isDebuggable.values + 2) % 4;
                int target = (isDebuggable.values + 3) % 4;
                isDebuggable.valueOf = (char) ((seedCopy[isDebuggable.values % 4] * 32718 + stateCopy[next]) % 65535);
                stateCopy[target] = (char) ((seedCopy[target] * 32718 + stateCopy[next]) / 65535);
                seedCopy[target] = isDebuggable.valueOf;
                int position = isDebuggable.values;
                char current = dataChars[isDebuggable.values];
                // XOR with the long stringKey widens the expression to long; the char cast keeps
                // only the low 16 bits.
                result[position] = (char) (int) (seedCopy[target] ^ current ^ stringKey ^ stringMask ^ stringCharMask);
                isDebuggable.values++;
            }
            return new String(result);
        }
    }

    /**
     * Returns Object's identity-based hash code.
     */
    private int baseHashCode() {
        return super.hashCode();
    }
}
