/*
 * Static cryptographic helpers. The first path derives an AES-256 key and IV in OpenSSL
 * EVP_BytesToKey style for aes_encrypt/aes_decrypt. The second keys AES-CBC from a SHA-256 of a
 * password in encrypt/decrypt, and its output is base64 text carrying a random IV prefix. A PBE
 * config decryptor, a hand-written base64 codec, and SHA-256/MD5/CRC16 digests of byte arrays and
 * files complete the class. Methods share only the static constants, and each call builds its own
 * MessageDigest or Cipher. Exceptions are caught and logged, and most methods then return an empty
 * array or string instead of throwing.
 */
package com.prinevia.zips;

import android.util.Base64;
import android.util.Log;

import com.prinevia.zdetection.api.v1.enums.ZLogLevel;
import com.prinevia.zdetection.internal.ZDetectionInternal;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import common.Logger2;

public class ZIAPAndroidInterface
{
    public static final String LOG_TAG = ZIAPAndroidInterface.class.getSimpleName();

    /**
     * Chunk size used by getFileHashChars when streaming a file through its digests.
     */
    static final int bufLen = 8192;
    private static final int CC_MD5_BLOCK_BYTES = 64;
    private static final int CC_SHA1_BLOCK_BYTES = 64;

    /**
     * EVP_BytesToKey always hashes exactly this many salt bytes, so any non-null salt passed there
     * must hold at least 8 bytes.
     */
    public static final int ZSALT_LEN = 8;
    /**
     * 32 bytes gives AES-256 keys in aes_encrypt and aes_decrypt.
     */
    private static int EVP_KEY_LENGTH = 32;
    private static int EVP_IV_LENGTH = 16;

    /**
     * Length of the IV prefix written by encrypt and read back by decrypt; also the number of hex
     * characters sha256 keeps as the key.
     */
    private static int IV_LENGTH = 16;
    /**
     * Digest length in bytes; the hex loops emit two characters per byte, so 64 characters.
     */
    private static int SHA256_DIGEST_LENGTH = 256/8;

    public static ZIAPAndroidInterface local;

    /**
     * Standard base64 alphabet; a 6-bit value 0..63 indexes its character, and indexOf maps a
     * character back.
     */
    private static String base64_chars =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz" +
                    "0123456789+/";

    /**
     * Maps each variant to a JCA MessageDigest name; "SHA" is the standard alias for SHA-1, giving
     * 20-byte digests.
     */
    public enum DigestType {
        EVP_MD5("MD5"),
        EVP_SHA("SHA");

        private final String algorithm;

        DigestType(String algorithm) {
            this.algorithm = algorithm;
        }

        final String getAlgorithm() {
            return algorithm;
        }
    }

    /**
     * Both variants return 64, which only sizes the placeholder md array in EVP_BytesToKey; that
     * array is replaced by a real digest before it is ever hashed.
     */
    private static int getMDBlockSize(DigestType md) {
        int mdblock_sz = 0;

        switch (md)
        {
            case EVP_MD5:
            case EVP_SHA:
                mdblock_sz = CC_MD5_BLOCK_BYTES;
                break;
            default:
                Logger2.log(Log.VERBOSE, LOG_TAG, "Unknow type: " + md);
        }
        return mdblock_sz;
    }

    /**
     * Fills key with key_len bytes and iv with iv_len bytes from a chain of digest rounds, each
     * round hashing the previous round's digest, then data, then the salt. Key bytes are taken
     * first and the rest of a round's digest spills into the IV. Example with SHA-1, key 32, IV
     * 16: round 1 yields key[0..19]; round 2 yields key[20..31] plus iv[0..7]; round 3 yields
     * iv[8..15].
     */
    static public int EVP_BytesToKey(final DigestType type,
                                      final int key_len,
                                      final int iv_len,
                                      final byte [] salt,
                                      final byte [] data,
                                      final int datal,
                                      final int count,
                                      final byte [] key,
                                      final byte [] iv) throws NoSuchAlgorithmException {
        int niv = iv_len;
        int nkey = key_len;
        int addmd = 0;
        // write positions in key and iv, kept across digest rounds
        int key_pos = 0;
        int iv_pos = 0;

        /* We assume that md is a full digest for EVP_MD_size() bytes, so
         * md needs to be as large as the largest. */
        byte [] md = new byte[getMDBlockSize(type)];

        // Empty data derives nothing: key and iv stay untouched and key_len is returned.
        if (data.length == 0) {
            return nkey;
        }

        MessageDigest mdc =  MessageDigest.getInstance(type.getAlgorithm());

        for (;;)
        {
            // The first round has no previous digest; later rounds chain on md, which by then
            // holds the prior round's digest and has digest length.
            if (addmd++ > 0) {
                mdc.update(md, 0, md.length);
            }
            // Only the first datal bytes of data are hashed, so datal must not exceed data.length.
            mdc.update(data, 0, datal);

            if (salt != null) {
                mdc.update(salt, 0, ZSALT_LEN);
            }

            // digest() also resets mdc, so each round starts from a fresh state.
            md = mdc.digest();

            int i = 0;
            int mds = mdc.getDigestLength();

            // Each round's digest is re-hashed count-1 more times; with count 5, four extra hashes
            // per round.
            for (i = 1; i < count; i++)
            {
                mdc.reset();
                mdc.update(md, 0, mdc.getDigestLength());
                md = mdc.digest();
                mds = mdc.getDigestLength();
            }

            i = 0;

            // i tracks how many bytes of this round's digest have been consumed, so key bytes come
            // before IV bytes within the same digest.
            if (nkey > 0)
            {
                while (nkey != 0)
                {
                    if (i == mds) {
                        break;
                    }
                    // An empty key array still counts down nkey, so bytes are consumed without
                    // being stored.
                    if (key.length > 0) {
                        key[key_pos++] =  md[i];
                    }
                    nkey--;
                    i++;
                }
            }
            // The IV only draws from digest bytes the key left over; if the key used the whole
            // digest, the IV waits for the next round.
            if ((niv > 0) && (i != mds))
            {
                while (niv != 0)
                {
                    if (i == mds) {
                        break;
                    }
                    if (iv.length > 0) {
                        iv[iv_pos++] = md[i];
                    }
                    niv--;
                    i++;
                }
            }
            if ((nkey == 0) && (niv == 0)) {
                break;
            }
        }

        // Returns the requested key length, not a count of bytes actually written.
        return key_len;
    }

    /**
     * Derives the AES-256 key and IV with five SHA-1 iterations, then CBC/PKCS5-encrypts the first
     * length bytes of value. Returns an empty array on any failure.
     */
    public static byte[] aes_encrypt(byte[] salt, int salt_length, byte[] bytes, byte[] value, int length)
    {
        byte[] encryptedBytes = null;
        byte[] key = new byte[EVP_KEY_LENGTH];
        byte[] iv = new byte[EVP_IV_LENGTH];

        Logger2.debug(LOG_TAG, "aes_encrypt");
        try
        {
            // The first salt_length bytes of salt serve as the hashed data, and the first eight
            // bytes of bytes serve as the salt.
            EVP_BytesToKey(DigestType.EVP_SHA, EVP_KEY_LENGTH , EVP_IV_LENGTH , bytes, salt, salt_length, 5, key, iv);

            final SecretKeySpec secretKey = new SecretKeySpec(key, "AES");
            final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

            cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(iv));
            encryptedBytes = cipher.doFinal(value,0,length);
        } catch (Exception e)
        {
            ZDetectionInternal.log(ZLogLevel.DEBUG, "aes_encrypt Error");
        }
        // Failure yields an empty array, never null, so callers cannot tell an error from empty
        // output by nullness.
        if (encryptedBytes == null) { encryptedBytes = new byte[0]; }

        Logger2.debug(LOG_TAG, "aes_encrypt: encryptedBytes=" + encryptedBytes + ", len=" + ((encryptedBytes != null) ? encryptedBytes.length : 0));

        return encryptedBytes;
    }

    /**
     * Mirror of aes_encrypt: the same derivation, so the same salt and bytes arguments are needed
     * to recover the plaintext. Failures, such as a padding error from a wrong key, yield an empty
     * array.
     */
    public static byte[] aes_decrypt(byte[] salt, int salt_length, byte[] bytes, byte[] value, int length)
    {
        byte[] decryptedBytes = null;
        byte[] key = new byte[EVP_KEY_LENGTH];
        byte[] iv = new byte[EVP_IV_LENGTH];

        Logger2.debug(LOG_TAG, "aes_decrypt");
        try
        {
            EVP_BytesToKey(DigestType.EVP_SHA, EVP_KEY_LENGTH , EVP_IV_LENGTH , bytes, salt, salt_length, 5, key, iv);

            final SecretKeySpec secretKey = new SecretKeySpec(key, "AES");
            final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

            cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(iv));
            decryptedBytes = cipher.doFinal(value,0,length);
        } catch (Exception e)
        {

            ZDetectionInternal.log(ZLogLevel.DEBUG, "aes_decrypt Error");
        }
        Logger2.debug(LOG_TAG, "aes_decrypt: decryptedBytes=" + decryptedBytes + ", len=" + ((decryptedBytes != null) ? decryptedBytes.length : 0));
        if (decryptedBytes == null) { decryptedBytes = new byte[0]; }

        return decryptedBytes;
    }

    /*
     * Base64 encode byte array to String.
     */
    public static String base64_encode(byte[]value,int value_len) {
        String ret = "";
        byte[] char_array_3 = new byte[3];
        byte[] char_array_4 = new byte[4];
        int i = 0;
        int j = 0;

        // Consumes value_len bytes three at a time; each full group becomes four characters.
        while (value_len-- > 0) {

            char_array_3[i++] = value[j++];
            if (i == 3) {
                // Splits 24 bits into four 6-bit indexes; the masks strip the sign extension of
                // Java's signed bytes.
                char_array_4[0] = (byte)((char_array_3[0] & 0xfc) >> 2);
                char_array_4[1] = (byte)(((char_array_3[0] & 0x03) << 4) + ((char_array_3[1] & 0xf0) >> 4));
                char_array_4[2] = (byte)(((char_array_3[1] & 0x0f) << 2) + ((char_array_3[2] & 0xc0) >> 6));
                char_array_4[3] = (byte)(char_array_3[2] & 0x3f);

                for(i = 0; (i <4) ; i++) {
                    ret += base64_chars.charAt(char_array_4[i]);
                }

                i = 0;
            }
        }

        // A leftover of one or two bytes is zero-filled and emitted as two or three characters
        // plus padding. For example the single byte 0x4D gives indexes 19 and 16, so "TQ==".
        if (i > 0) {
            for(j = i; j < 3; j++)
                char_array_3[j] = 0;


            char_array_4[0] = (byte)((char_array_3[0] & 0xfc) >> 2);
            char_array_4[1] = (byte)(((char_array_3[0] & 0x03) << 4) + ((char_array_3[1] & 0xf0) >> 4));
            char_array_4[2] = (byte)(((char_array_3[1] & 0x0f) << 2) + ((char_array_3[2] & 0xc0) >> 6));
            char_array_4[3] = (byte)(char_array_3[2] & 0x3f);

            // i leftover bytes carry i+1 meaningful characters.
            for (j = 0; (j < i + 1); j++) {
                ret += base64_chars.charAt(char_array_4[j]);
            }

            // Pads the output to a multiple of four: two '=' for one leftover byte, one '=' for
            // two.
            while((i++ < 3)) {
                ret += '=';
            }
        }

        return ret;
    }

    /*
     * convert base64 string to binary byte array
     */
    static byte[] base64_decode(String b64msg) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        byte[] decode_in = new byte[4];
        byte[] decode_out = new byte[3];

        int in_len = b64msg.length();

        int i = 0, j = 0;

        // Decoding stops at the first '=' or non-alphabet character, so anything after it is
        // ignored.
        while (in_len-- > 0 && (b64msg.charAt(j) != '=') && is_base64((byte)b64msg.charAt(j))) {
            decode_in[i++] = (byte) b64msg.charAt(j++);

            if (i == 4) {
                // Converts characters to their 6-bit values in place before recombining them into
                // three bytes.
                for (i = 0; i < 4; i++)
                    decode_in[i] = (byte)base64_chars.indexOf(decode_in[i]);

                decode_out[0] = (byte)((decode_in[0] << 2) + ((decode_in[1] & 0x30) >> 4));
                decode_out[1] = (byte)(((decode_in[1] & 0xf) << 4) + ((decode_in[2] & 0x3c) >> 2));
                decode_out[2] = (byte)(((decode_in[2] & 0x3) << 6) + decode_in[3]);

                for (i = 0; (i < 3); i++)
                    out.write(decode_out[i]);

                i = 0;
            }
        }

        // Two or three trailing characters decode to one or two bytes; for example "TQ" gives
        // (19<<2)+(16>>4) = 77 = 0x4D.
        if (i>0) {
            for (j = i; j<4; j++)
                decode_in[j] = 0;

            for (j = 0; j < 4; j++)
                decode_in[j] = (byte)base64_chars.indexOf(decode_in[j]);

            decode_out[0] = (byte)((decode_in[0] << 2) + ((decode_in[1] & 0x30) >> 4));
            decode_out[1] = (byte)(((decode_in[1] & 0xf) << 4) + ((decode_in[2] & 0x3c) >> 2));
            decode_out[2] = (byte)(((decode_in[2] & 0x3) << 6) + decode_in[3]);

            // Only i-1 bytes are written, so zero-filled positions never reach the output.
            for (j = 0; (j < i - 1); j++) {
                out.write(decode_out[j]);
            }

        }

        out.close();
        return out.toByteArray();
    }

    /*
     * Is byte a valid base 64 chars
     */
    static boolean is_base64(byte c) {
        // Accepts digits, letters, '+' and '/'; the byte is widened to int before the Character
        // checks.
        return (Character.isDigit(c) || Character.isLetter(c) || (c == '+') || (c == '/'));
    }

    /**
     * Encrypt the value ( data ) with AES and prepend the iv
     *
     * @param value_data - data to encrypt
     * @param key_data - password
     * @return base 64 textual encode string
     */
    public static String encrypt(byte[] value_data, String key_data) {

        String encStr = "";

        Logger2.debug(LOG_TAG, "crypt");
        try {

            // The AES key is the 16-byte value from sha256, so this path uses AES-128.
            byte[] sha256 = sha256(key_data);

            final SecretKeySpec secretKey = new SecretKeySpec(sha256,"AES");

            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");

            // A fresh random IV of one cipher block, 16 bytes for AES, is made per call, so the
            // same input encrypts differently each time.
            byte[] iv_bytes = new byte[c.getBlockSize()];
            SecureRandom srandom = new SecureRandom();
            srandom.nextBytes(iv_bytes);

            IvParameterSpec iv = new IvParameterSpec(iv_bytes);

            c.init(Cipher.ENCRYPT_MODE, secretKey, iv);

            byte[] enc_data = c.doFinal(value_data);

            // Output layout is the 16-byte IV followed by the ciphertext; decrypt relies on this
            // order.
            byte[] ret_data = getZBytes(iv.getIV(), enc_data);

            Logger2.debug(LOG_TAG, "crypt: got encrypted bytes");

            // Returns base64 text of IV plus ciphertext, or an empty string if any step failed.
            encStr = base64_encode(ret_data,ret_data.length);

            Logger2.debug(LOG_TAG, "crypt: got base64 bytes");

        } catch (Exception e) {
            ZDetectionInternal.log(ZLogLevel.DEBUG, "encrypt Error");
        }

        return encStr;
    }

    /*
     * Get the composite bytes ( iV + encrypted data )
     */
    private static byte[] getZBytes(byte[] iv_data, byte[] enc_data)
            throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        // Writes exactly IV_LENGTH bytes, so iv_data must hold at least 16.
        out.write(iv_data,0,IV_LENGTH);
        out.write(enc_data,0,enc_data.length);

        return out.toByteArray();
    }

    /**
     * function decrypt: handle decrypting a message.
     *
     * @param value_data
     *            - byte array - base64 encoded iv followed by encrypted data
     * @param key_data
     *            - String - password
     * @return original data
     */
    public static byte[] decrypt(byte[] value_data, String key_data) {
        Logger2.debug(LOG_TAG, "decrypt: data=" + value_data);
        byte[] original = null;

        try {
            // raw bytes (base64 decoded)
            byte[] value_b64dec = base64_decode(new String(value_data,0,value_data.length));
            // Same key derivation as encrypt, so the same password string is required.
            byte[] sha256 = sha256(key_data);

            final SecretKeySpec key = new SecretKeySpec(sha256, "AES");

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

            // The first 16 decoded bytes are the IV written by encrypt.
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(value_b64dec, 0, IV_LENGTH));

            // The ciphertext is everything after the IV. Input shorter than the IV, or a wrong
            // password causing a padding error, lands in the catch.
            original = cipher.doFinal(Arrays.copyOfRange(value_b64dec, IV_LENGTH, value_b64dec.length));
        } catch (Exception e) {
            ZDetectionInternal.log(ZLogLevel.DEBUG, "decrypt Error");
        }

        // Failure returns an empty array instead of null.
        if (original == null) { original = new byte[0]; }
        return original;
    }

    /**
     *
     * function decrypt_config: handle decrypting config data.
     *
     * @param salt_charData
     *            - byte array - base64 encoded data, salt at bytes 8 to 16, encrypted data from byte 16
     * @param key_data
     *            - String - password
     *
     * @return original data
     */
    public static byte[]  decrypt_config(byte[] salt_charData, String key_data) {
        byte[] bytes = null;
        Logger2.debug(LOG_TAG, "decrypt_config: data=" + salt_charData);

        try {
            // Android Base64 with flags 0 (DEFAULT) decodes the input before any slicing.
            byte[] data = Base64.decode(salt_charData, 0);

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding", "BC");

            // Bytes 8 to 15 of the decoded data are the salt; bytes 0 to 7 are skipped and never
            // checked.
            byte[] salt = new byte[8];
            System.arraycopy(data, 8, salt, 0, 8);

            SecretKeyFactory sfk = SecretKeyFactory.getInstance("PBEWITHMD5AND256BITAES-CBC-OPENSSL", "BC");
            // The key comes from the password and salt with 100 iterations, using the BouncyCastle
            // "BC" provider named here.
            PBEKeySpec keySpec = new PBEKeySpec(key_data.toCharArray(), salt, 100);
            SecretKey key = sfk.generateSecret(keySpec);
            cipher.init(Cipher.DECRYPT_MODE, key);
            // Ciphertext starts at byte 16; decoded data shorter than 16 bytes throws and yields
            // an empty result.
            bytes = cipher.doFinal(data, 16, (int) data.length - 16);
        } catch (Exception e) {
            ZDetectionInternal.log(ZLogLevel.DEBUG, "decrypt_config Error");
        }
        if (bytes == null) { bytes = new byte[0]; }

        return bytes;
    }

    /**
     * Returns the raw 32-byte SHA-256 digest of the first msgLen bytes of msgData.
     */
    public static byte[] getSHA256Chars(byte[] msgData, int msgLen) {
        byte[] digest = null;

        try {

            Logger2.log(Log.WARN, LOG_TAG, "getSHA256Chars="+msgLen);

            MessageDigest mdDigest = MessageDigest.getInstance("SHA256");
            mdDigest.update(msgData,0,msgLen);
            digest = mdDigest.digest();

        } catch (Exception e) {
            ZDetectionInternal.log(ZLogLevel.DEBUG, "getSHA256Chars Error");
        }


        // Unlike the other helpers, failure returns null rather than an empty array.
        return digest;
    }

    /**
     *
     * @param msgData -byte array containg message data
     * @param msgLen - length of message data
     * @return string containg SHA256 value
     */
    public static String getSHA256Hash(byte[] msgData, int msgLen) {

        String shaStr = "";

        try {
            String tmp = "";

            Logger2.log(Log.WARN, LOG_TAG, "getSHA256Hash="+msgLen);

            MessageDigest mdDigest = MessageDigest.getInstance("SHA256");
            mdDigest.update(msgData,0,msgLen);
            byte[] digest = mdDigest.digest();

            // Renders the digest as 64 lowercase hex characters; the result is empty on failure.
            for (int i = 0; i < SHA256_DIGEST_LENGTH; i++) {
                tmp += String.format("%02x", digest[i]);
            }
            shaStr = tmp;

        } catch (Exception e) {
            ZDetectionInternal.log(ZLogLevel.DEBUG, "getSHA256Hash Error");
        }

        return shaStr;
    }

    /**
     *
     * @param filePath - file path
     * @return hash
     */
    public static String getFileHash(String filePath)
    {
        String digestHex = "";

        try {
            byte[] digest = null;
            File zfile = new File(filePath);

            // Directories and missing paths yield an empty string, with a warning for the latter.
            if (zfile.exists() && (zfile.isDirectory() != true)) {
                // The file length is cast to int and the buffer is filled by a single read call.
                int file_size = (int)zfile.length();
                InputStream input_3 = new FileInputStream(zfile);
                byte[] msgData = new byte[file_size];
                input_3.read(msgData,0,file_size);
                input_3.close();

                MessageDigest mdDigest = MessageDigest.getInstance("SHA256");
                mdDigest.update(msgData,0,file_size);
                digest = mdDigest.digest();

                // The hex formatting matches getSHA256Hash, so the two agree for the same bytes.
                for (int i = 0; i < SHA256_DIGEST_LENGTH; i++) {
                    digestHex += String.format("%02x", digest[i]);
                }
            } else {
                Logger2.warn(LOG_TAG, "getFileHash: file does not exist." + filePath);
            }
        } catch (Exception e) {
            ZDetectionInternal.log(ZLogLevel.DEBUG, "getFileHash Error " + filePath);
        }


        return digestHex;
    }

    /**
     *
     * @param filePath - file path
     * @return size, SHA256, MD5 and CRC16 of the file
     */
    public static ZIAPFileDigest getFileHashChars(String filePath)
    {
        ZIAPFileDigest digest_chars = new ZIAPFileDigest();

        try {
            byte [] sha256_digest = null;
            File zfile = new File(filePath);
            int crc = 0;

            // A missing file returns the ZIAPFileDigest as constructed, with no fields set here.
            if (zfile.exists()) {
                int file_size = (int)zfile.length();
                InputStream input_3 = new FileInputStream(zfile);
                byte[] msgData = new byte[bufLen];
                int len = 0;

                MessageDigest sha256Digest = MessageDigest.getInstance("SHA256");
                MessageDigest md5Digest = MessageDigest.getInstance("MD5");

                // Streams the file in 8192-byte chunks so large files are not loaded whole; each
                // chunk feeds all three digests in the same order.
                while ((len = input_3.read(msgData,0,bufLen)) > 0)
                {
                    sha256Digest.update(msgData, 0, len);
                    md5Digest.update(msgData, 0, len);
                    // The running CRC starts at 0 and is threaded through each call, so it covers
                    // the whole file.
                    crc = zCRC16.crc16(msgData, len, crc);
                }
                input_3.close();
                sha256_digest = sha256Digest.digest();

                // Fields are set only after the whole file is read, so an exception mid-read
                // leaves them unset.
                digest_chars._size = file_size;
                digest_chars._digest = sha256_digest;
                digest_chars._md5Digest = md5Digest.digest();
                digest_chars._crc16 = crc;

                Logger2.debug(LOG_TAG, "getFileHashChars: fileName=" + filePath + ", crc=" + digest_chars._crc16);
            } else {
                Logger2.warn(LOG_TAG, "getFileHashChars: file doex not exist." + filePath);
            }
        } catch (Exception e) {
            ZDetectionInternal.log(ZLogLevel.DEBUG, "getFileHashChars Error");
        }

        return digest_chars;
    }

    /**
     * Hashes the input's default-charset bytes with SHA-256 and renders 64 lowercase hex
     * characters.
     */
    private static byte[] sha256(String input) throws NoSuchAlgorithmException {
        MessageDigest mDigest = MessageDigest.getInstance("SHA-256");
        String hexStr = "";

        mDigest.update(input.getBytes());
        byte[] result = mDigest.digest();
        for (int i = 0; i < SHA256_DIGEST_LENGTH; i++) {
            hexStr += String.format("%02x", result[i]);
        }

        // Keeps the first 16 hex characters as bytes, so a digest starting 0xAB01 gives a key
        // starting with the bytes of "ab01".
        return Arrays.copyOfRange(hexStr.getBytes(), 0, IV_LENGTH);
    }
}
