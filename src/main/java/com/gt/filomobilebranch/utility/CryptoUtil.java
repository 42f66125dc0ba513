/*
 * Encrypts and decrypts strings with AES in GCM mode and makes random keys for it, through one
 * shared instance that holds a SecureRandom. createAESKey returns a Base64 key, which is the key
 * argument that encryptAES and decryptAES both take. encryptAES writes a length-prefixed IV ahead
 * of the ciphertext, and decryptAES reads that same layout back. Any failure in the three methods
 * surfaces as an IllegalArgumentException that wraps the original cause.
 */
package com.gt.filomobilebranch.utility;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.security.spec.KeySpec;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {

    private static final String AES_CONFIG = "AES/GCM/NoPadding";
    /**
     * Serves both as the PBKDF2 key length and as the GCM tag length, in bits: 128 bits gives a
     * 16-byte AES-128 key and a 16-byte tag.
     */
    private static final int KEY_SIZE = 128;
    private final Random rand;

    private static final CryptoUtil INSTANCE = new CryptoUtil();

    private CryptoUtil() {
        this.rand = new SecureRandom();
    }

    public static CryptoUtil getInstance() {
        return INSTANCE;
    }

    public String createAESKey() {
        try {
            byte[] salt = new byte[16];
            rand.nextBytes(salt);
            // The password is fixed, so the fresh random salt alone makes each key differ; the
            // derivation runs 100 iterations.
            KeySpec spec = new PBEKeySpec("PBE_PASSWORD_PLACEHOLDER".toCharArray(), salt, 100, KEY_SIZE);
            SecretKey tmp = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec);
            // Base64.DEFAULT ends the text with a line break, and Base64.decode in the other
            // methods accepts it back.
            return Base64.encodeToString(tmp.getEncoded(), Base64.DEFAULT);
        } catch (Exception e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    public String encryptAES(String data, String keyAsString) {
        try {
            byte[] key = Base64.decode(keyAsString, Base64.DEFAULT);

            byte[] iv = new byte[12];
            // A new random 12-byte IV on every call, so the same text and key give different
            // output each time.
            rand.nextBytes(iv);
            GCMParameterSpec gcmParameterSpec = new GCMParameterSpec(KEY_SIZE, iv);
            SecretKey secretKey = new SecretKeySpec(key, 0, key.length, "AES");

            Cipher cipher = Cipher.getInstance(AES_CONFIG);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, gcmParameterSpec);
            byte[] encryptedData = cipher.doFinal(data.getBytes());

            // The layout is a 4-byte big-endian IV length, then the IV, then the ciphertext with
            // the 16-byte tag at its end. For a 5-byte text that is 4 + 12 + 21 = 37 bytes before
            // Base64.
            ByteBuffer byteBuffer = ByteBuffer.allocate(4 + iv.length + encryptedData.length);
            byteBuffer.putInt(iv.length);
            byteBuffer.put(iv);
            byteBuffer.put(encryptedData);
            return Base64.encodeToString(byteBuffer.array(), Base64.DEFAULT);
        } catch (Exception e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    public String decryptAES(String data, String keyAsString) {
        try {
            byte[] key = Base64.decode(keyAsString, Base64.DEFAULT);
            byte[] encryptedDataWithSalt = Base64.decode(data, Base64.DEFAULT);

            ByteBuffer byteBuffer = ByteBuffer.wrap(encryptedDataWithSalt);

            int saltLength = byteBuffer.getInt();
            // Only IV lengths from 12 to 15 get through this check; encryptAES always writes 12.
            if (saltLength < 12 || saltLength >= 16) {
                throw new IllegalArgumentException("Illegal initialization vector length.");
            } else {
                byte[] iv = new byte[saltLength];
                byteBuffer.get(iv);

                // Everything after the IV is ciphertext plus tag; doFinal checks the tag and
                // throws when the key or the data do not match.
                byte[] encryptedData = new byte[byteBuffer.remaining()];
                byteBuffer.get(encryptedData);

                SecretKey secretKey = new SecretKeySpec(key, 0, key.length, "AES");
                IvParameterSpec ivParameterSpec = new IvParameterSpec(iv, 0, saltLength);
                Cipher cipher = Cipher.getInstance(AES_CONFIG);
                cipher.init(Cipher.DECRYPT_MODE, secretKey, ivParameterSpec);
                byte[] decryptedData = cipher.doFinal(encryptedData);

                return new String(decryptedData, StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }
}
