/*
 * Builds TLS 1.2 socket factories whose trust managers check that the server's leaf certificate is
 * within its validity dates and that the system trust store accepts the chain. The pinned variant
 * also requires the leaf's public key to match one of the keys read from the app's raw certificate
 * resources. getPinnedSSLSocketFactory returns the unpinned factory for build flavors "loc",
 * "dvl", "tst" and "qa"; for any other flavor it reads the raw certificates, wraps their key
 * strings in a trust manager and initialises a context with it. Both methods return the factory as
 * element 0 of a two-element array whose element 1 is null.
 */
package com.gt.common.utility;

import android.content.Context;

import com.gt.common.R;
import com.gt.common.constant.FlavorConstant;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SSLUtils {

    private static final String SSL_PINING = "SSL Pinning";
    private static final String CERTIFICATE_NOT_VALID_OR_TRUSTED = "Certificate not valid or trusted.";
    private static final String CHECK_PUBLIC_KEY_MSG = "Check Public Key";
    /**
     * Protocol name passed to SSLContext.getInstance by both factory methods.
     */
    private static final String SSL_VERSION = "TLSv1.2";

    /**
     * Private so the class is used only through its static methods.
     */
    private SSLUtils() {
    }

    /**
     * The trust manager built here accepts a server chain only when its first certificate is
     * currently valid and the platform trust managers accept the whole chain; no key is compared.
     */
    public static Object[] getSocketFactory() throws NoSuchAlgorithmException, KeyManagementException {
        X509TrustManager x509TrustManager = new X509TrustManager() {
            @Override
            public void checkClientTrusted(final X509Certificate[] chain,
                                           final String authType) throws CertificateException {
                try {
                    // Only the first certificate's validity period is checked, and any failure
                    // becomes a CertificateException with a fixed message.
                    chain[0].checkValidity();
                } catch (Exception e) {
                    throw new CertificateException(CERTIFICATE_NOT_VALID_OR_TRUSTED);
                }
            }

            @Override
            public void checkServerTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
                GFYLogger.info(SSL_PINING, CHECK_PUBLIC_KEY_MSG);

                // A null or empty chain raises IllegalArgumentException rather than
                // CertificateException.
                if(chain == null)
                    throw new IllegalArgumentException("checkServerTrusted: X509Certificate array is null");

                if(!(chain.length > 0))
                    throw new IllegalArgumentException("checkServerTrusted: X509Certificate is empty");

                try {
                    // checkValidity throws when the current time is outside the certificate's
                    // notBefore and notAfter dates.
                    chain[0].checkValidity();
                } catch (Exception e) {
                    throw new CertificateException(CERTIFICATE_NOT_VALID_OR_TRUSTED);
                }

                // verify the chain against the system trust store
                checkTrustManagerFactoryTrusted(chain, authType);
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        };

        SSLContext sslContext;
        sslContext = SSLContext.getInstance(SSL_VERSION);
        // Null key managers mean no client certificate is offered.
        sslContext.init(null, new TrustManager[]{x509TrustManager},
                new SecureRandom());


        return new Object[]{sslContext.getSocketFactory(), null};
    }


    public static Object[] getPinnedSSLSocketFactory(Context context)
            throws KeyManagementException, NoSuchAlgorithmException, CertificateException {

        //Disable SSL Pinning
        if (FlavorConstant.getBuildFlavor().equals("loc") || FlavorConstant.getBuildFlavor().equals("dvl") ||
                FlavorConstant.getBuildFlavor().equals("tst") || FlavorConstant.getBuildFlavor().equals("qa"))
            return getSocketFactory();


        TrustManager[] trustAllCerts;
        // The keys are read once here and captured by the trust manager, so every handshake
        // compares against this fixed array.
        trustAllCerts = getTrustManagerList(getCertificatePublicKey(context));

        SSLContext context2 = SSLContext.getInstance(SSL_VERSION);
        // A null SecureRandom lets the provider use its default source.
        context2.init(null, trustAllCerts, null);
        GFYLogger.info(SSL_PINING, "Trusted");
        return new Object[]{context2.getSocketFactory(), null};
    }

    /**
     * Runs the same checks as getSocketFactory's trust manager and then compares the leaf key, so
     * a chain the system rejects fails before any key is compared.
     */
    private static TrustManager[] getTrustManagerList(
            String[] certificatePublicKeyFinal) {
        TrustManager[] trustAllCerts = new TrustManager[]{
                new X509TrustManager() {
                    @Override
                    public void checkClientTrusted(
                            final X509Certificate[] chain,
                            final String authType) throws CertificateException {
                        try {
                            chain[0].checkValidity();
                        } catch (Exception e) {
                            throw new CertificateException(CERTIFICATE_NOT_VALID_OR_TRUSTED);
                        }
                    }

                    @Override
                    public void checkServerTrusted(
                            final X509Certificate[] chain,
                            final String authType) throws CertificateException {
                        GFYLogger.info(SSL_PINING, CHECK_PUBLIC_KEY_MSG);

                        if(chain == null)
                            throw new IllegalArgumentException("checkServerTrusted: X509Certificate array is null");

                        if(!(chain.length > 0))
                            throw new IllegalArgumentException("checkServerTrusted: X509Certificate is empty");

                        try {
                            chain[0].checkValidity();
                        } catch (Exception e) {
                            throw new CertificateException(CERTIFICATE_NOT_VALID_OR_TRUSTED);
                        }

                        checkTrustManagerFactoryTrusted(chain, authType);
                        // Only chain[0] is pinned; intermediate and root keys are not compared.
                        checkCertificatePublicKey(chain[0], certificatePublicKeyFinal);
                    }

                    @Override
                    public X509Certificate[] getAcceptedIssuers() {
                        return new X509Certificate[0];
                    }
                }
        };
        return trustAllCerts;
    }


    /**
     * Uses the platform default store (null KeyStore) and requires every returned manager to
     * accept the chain; any exception, including a ClassCastException from a non-X509 manager, is
     * wrapped in CertificateException so the handshake fails.
     */
    private static void checkTrustManagerFactoryTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {
        try {
            GFYLogger.info(SSL_PINING, CHECK_PUBLIC_KEY_MSG);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
            tmf.init((KeyStore) null);
            TrustManager[] trustManagers = tmf.getTrustManagers();

            for (TrustManager tm : trustManagers) {
                X509TrustManager tm2 = (X509TrustManager) tm;
                tm2.checkServerTrusted(chain, authType);
            }
        } catch (Exception e) {
            throw new CertificateException(e);
        }
    }

    private static void checkCertificatePublicKey(X509Certificate certificate,
                                                  String[] certificatePublicKey) throws CertificateException {
        // The leaf key must be RSA, or this cast throws ClassCastException.
        RSAPublicKey publicKey =
                (RSAPublicKey) certificate.getPublicKey();
        // Hex of the whole encoded key read as an unsigned number, the same conversion
        // getCertificatePublicKey applies, so the two strings compare directly.
        String encoded =
                new BigInteger(1 /* positive */, publicKey.getEncoded())
                        .toString(16);
        // pin is not case sensitive
        boolean expected = false;
        // Unfilled slots are null, so equalsIgnoreCase throws NullPointerException there; the
        // catch logs it and the loop moves on to the next slot.
        for (int i = 0; i < certificatePublicKey.length; i++) {
            try {
                expected = certificatePublicKey[i].equalsIgnoreCase(encoded);
                if (expected) {
                    break;
                }

            } catch (Exception e) {
                GFYLogger.info("hata", "er");
            }
        }
        GFYLogger.info(SSL_PINING, "Result:" + expected);
        // With no matching slot the handshake fails.
        if (!expected) {
            throw new CertificateException("Not trusted");
        }
    }

    /**
     * Treats every field of R.raw as a resource id, parses each resource as an X.509 certificate
     * and stores the hex of its public key at the same index in a ten-slot array; slots that fail
     * or go unused stay null.
     */
    private static String[] getCertificatePublicKey(Context context)
            throws CertificateException {

        CertificateFactory cerFactory = CertificateFactory.getInstance("X.509");

        Field[] fields = R.raw.class.getFields();
        InputStream[] caInput = new InputStream[10];
        String[] certificatePublicKeyFinal = new String[10];
        for (int count = 0; count < fields.length; count++) {
            try {
                // For a static field getInt ignores its object argument.
                int rid = fields[count].getInt(fields[count]);
                caInput[count] = context.getResources().openRawResource(rid);
                Certificate ca = cerFactory.generateCertificate(caInput[count]);
                certificatePublicKeyFinal[count] =
                        new BigInteger(
                                1 /* positive */, ca.getPublicKey().getEncoded())
                                .toString(16);
                caInput[count].close();
            } catch (Exception exc) {
                // A resource that fails to open or parse is logged and skipped.
                GFYLogger.info("Exception at SSL Cer Reading", exc.getMessage());
            }
        }
        return certificatePublicKeyFinal;
    }
}
