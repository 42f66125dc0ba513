/*
 * Computes SHA-256 over a stream or a string's UTF-8 bytes and renders bytes as lower-case hex.
 * Every call takes its own MessageDigest, which keeps no state between calls, so the methods may
 * run on several threads at once. sha256hex chains the streaming digest into convertToHex, while
 * sha256 returns the raw 32 bytes for the caller to encode.
 */
package common;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-256 digests and their lower-case hex form.
 */
public final class HexUtils {
    private HexUtils() {
    }

    /**
     * Reads the stream to its end and closes it.
     */
    public static String sha256hex(InputStream in) throws IOException {
        MessageDigest digest = sha256Digest();
        try {
            byte[] buffer = new byte[8192];
            int length;
            // For a non-empty buffer read blocks until it has at least one byte, so the loop stops
            // only at end of stream, where read returns -1.
            while ((length = in.read(buffer)) > 0) {
                digest.update(buffer, 0, length);
            }
        } finally {
            // Closed even when a read throws, so the caller must not use the stream afterwards.
            in.close();
        }
        return convertToHex(digest.digest());
    }

    public static String convertToHex(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // High nibble first, then low; the 0xF mask drops sign extension, so byte -1 gives
            // "ff" and byte 10 gives "0a", always two digits per byte.
            sb.append(Character.forDigit((b >> 4) & 0xF, 16));
            sb.append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }

    /**
     * The digest of the UTF-8 bytes of the text.
     */
    public static byte[] sha256(String text) {
        return sha256Digest().digest(text.getBytes(StandardCharsets.UTF_8));
    }

    private static MessageDigest sha256Digest() {
        try {
            return MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this path is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
