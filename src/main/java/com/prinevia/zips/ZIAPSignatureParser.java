/*
 * Turns encoded X.509 certificate bytes into a ZIAPSignature that holds the raw public key number
 * and the subject name. getPublicKey parses with the default certificate factory, and retries once
 * with the provider named BC. It then rebuilds the key through a KeyFactory, and removeZeros
 * strips leading zero bytes. A failure after parsing yields null rather than an exception.
 */
package com.prinevia.zips;

import com.prinevia.zdetection.api.v1.enums.ZLogLevel;
import com.prinevia.zdetection.internal.ZDetectionInternal;

import java.io.ByteArrayInputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import common.Logger2;

public class ZIAPSignatureParser {
    private static String LOG_TAG = "ZIAPSignatureParser";

    public static ZIAPSignature getPublicKey(byte[] cert) {
        Logger2.taggedDebug(LOG_TAG, "getPublicKey=" + cert.length);

        X509Certificate c = null;
        CertificateFactory cf = null;
        // There are at most two passes. Pass 1 runs only when pass 0 produced no certificate and
        // the default provider is not already BC, so one provider is never tried twice.
        for (int i = 0; i < 2; ++i) {
            try {
                if (i > 0) {
                    Logger2.taggedDebug(LOG_TAG, "getPublicKey: using BC instance.");
                    cf = CertificateFactory.getInstance("X.509", "BC");
                } else {
                    cf = CertificateFactory.getInstance("X.509");
                }
                c = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(cert));
            } catch (Exception e) {
                Logger2.taggedError(LOG_TAG, "getPublicKey: generating cert failed: " + e);
            }
            if (i == 0 && c == null &&
                    !cf.getProvider().getName().equals("BC")) {
                continue;
            }
            break;
        }

        // If neither pass parsed a certificate, c is null here, the resulting exception is caught
        // below, and the method returns null.
        ZIAPSignature signature = null;
        try {
            PublicKey publicKey = c.getPublicKey();
            X509EncodedKeySpec pubKS = new X509EncodedKeySpec(publicKey.getEncoded());

            byte[] keyBytes = null;
            KeyFactory kf = KeyFactory.getInstance(publicKey.getAlgorithm());
            // RSA keys give the modulus and DSA keys give y. Any other algorithm leaves keyBytes
            // null, so publicKey is null while subjectName is still set.
            if (publicKey.getAlgorithm().compareTo("RSA") == 0) {
                keyBytes = ((RSAPublicKey) kf.generatePublic(pubKS)).getModulus().toByteArray();
            } else if (publicKey.getAlgorithm().compareTo("DSA") == 0) {
                keyBytes = ((DSAPublicKey) kf.generatePublic(pubKS)).getY().toByteArray();
            }
            signature = new ZIAPSignature();
            signature.publicKey = removeZeros(keyBytes);
            signature.subjectName = c.getSubjectDN().toString();
        } catch (Exception e) {
            ZDetectionInternal.log(ZLogLevel.DEBUG, "getPublicKey: exception occurred");
        }
        return signature;
    }

    /**
     * BigInteger.toByteArray adds a zero sign byte when the top bit is set, so {0x00, 0xC3, 0x01}
     * becomes {0xC3, 0x01}. An all-zero input becomes an empty array, null is returned as is, and
     * an input without leading zeros is returned without copying.
     */
    public static byte[] removeZeros(byte[] b) {
        if (b == null) return b;
        int i;
        for (i = 0; i < b.length && b[i] == 0; i++) {}
        if (i > 0) {
            b = Arrays.copyOfRange(b, i, b.length);
        }
        return b;
    }
}
