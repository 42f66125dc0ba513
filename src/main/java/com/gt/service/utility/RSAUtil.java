package com.gt.service.utility;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Encrypts data with an RSA public key.
 */
public final class RSAUtil
{

    /**
     * private constructor
     */
    private RSAUtil()
    {
        // default private constructor
    }

    /**
     * @param msg        data to be encrypted
     * @param modBytes   X.509 encoded public key bytes
     * @return String Base64 encoded encrypted data
     */
    public static String encrypt(String msg, byte[] modBytes) throws NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException,
            BadPaddingException, InvalidKeySpecException {

        // Uses the platform default charset, so the same message can yield different bytes on
        // different devices.
        byte[] input = msg.getBytes();
        KeyFactory factory;
        PublicKey pub;
        X509EncodedKeySpec spec;
        spec = new X509EncodedKeySpec(modBytes);
        factory = KeyFactory.getInstance("RSA");
        pub = factory.generatePublic(spec);
        // PKCS#1 padding caps the plaintext at the key size in bytes minus 11, e.g. 245 bytes for
        // a 2048-bit key; longer input fails in doFinal.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, pub);

        byte[] cipherText = cipher.doFinal(input);
        // NO_WRAP keeps the result on one line with no trailing newline.
        byte[] bytesEncode = Base64.encode(cipherText, Base64.NO_WRAP);
        return new String(bytesEncode);
    }

    /**
     * convert byte into haxadecimal
     *
     * @param a input byte array
     * @return hexadecimal string
     */
    public static String bytesToHex(byte[] a)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < a.length; i++)
        {
            // Each byte becomes exactly two lowercase hex digits, so negative bytes such as -1
            // give "ff".
            sb.append(String.format("%02x", a[i]));
        }
        return sb.toString();
    }

    /**
     * convert hexadecimal to byte []
     *
     * @param s hexadecimal string
     * @return a encoded byte array
     */
    public static byte[] hexToBytes(String s)
    {
        // An odd-length string silently drops its last character.
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++)
        {
            int index = i * 2;
            // Throws NumberFormatException on any non-hex pair.
            int v = Integer.valueOf(s.substring(index, index + 2), 16);
            b[i] = (byte) v;
        }
        return b;
    }
}
