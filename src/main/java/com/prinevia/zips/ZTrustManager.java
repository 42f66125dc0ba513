/*
 * Pins TLS server certificates. checkServerTrusted first runs the chain through the trust managers
 * held by PinnedCertStore. It then hashes each certificate's public key and accepts the chain only
 * if a key hash or a chain prefix is pinned in that store. When the store has public key hashes, a
 * chain the default managers reject can still pass pinning, but only certificates linked by
 * signatures from the leaf are considered. Each call also records the chain and whether a custom
 * whitelisted hash was seen, and callers read both afterwards through the getters.
 */
package com.prinevia.zips;

import android.util.Base64;

import com.prinevia.zdetection.apisecurity.PinnedCertStore;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import common.Logger2;

public class ZTrustManager implements X509TrustManager {

    /**
     * Overwritten on every loop pass in checkServerTrusted, so it reflects only the last
     * certificate examined.
     */
    private boolean isWhitelistCertFound = false;

    public boolean HasWhitelistedCert() {
        return isWhitelistCertFound;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] arg0, String arg1) {
    }

    /**
     * Holds the chain from the most recent checkServerTrusted call, and is null until the first
     * call.
     */
    private X509Certificate[] certAccepted;

    /**
     * Checks the chain with the default trust managers, then requires a pinned
     * public key hash or a pinned certificate in the chain.
     *
     * @throws java.security.cert.CertificateException if the chain is not trusted or not pinned
     */
    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        this.certAccepted = chain;
        Logger2.debug("checkServerTrusted: DN=" + chain[0].getIssuerDN());
        TrustManager[] tms = new TrustManager[0];

        // Fetch default trust managers.
        try {
            final PinnedCertStore certStore = PinnedCertStore.getInstance();
            TrustManagerFactory factory = certStore.trustManagerFactory;

            // A null factory makes tms null, which the next block turns into a
            // CertificateException. If an exception is thrown here, tms keeps its empty initial
            // value.
            if (factory == null) {
                tms = null;
            } else {
                tms = factory.getTrustManagers();
            }
        } catch (Exception e) {
            final String error = e.getMessage();
            Logger2.error("checkServerTrusted: " + error);
        }

        boolean hasPublicKeyHashes = false;
        try {
            hasPublicKeyHashes = PinnedCertStore.getInstance().hasPublicKeyHashes;
        } catch (Exception ex) {
            Logger2.error("checkServerTrusted: exception=" + ex);
        }

        // Stays true only when every default trust manager accepted the chain. It then decides
        // whether pinning sees the whole chain or only the signature-linked part.
        boolean defaultTrusted = true;
        try {
            if (tms == null) {
                throw new CertificateException("No trust manager factory.");
            }
            for (TrustManager tm : tms) {
                ((X509TrustManager) tm).checkServerTrusted(chain, authType);
            }
        } catch (CertificateException ex) {
            defaultTrusted = false;
            /**
             * if hasPublicKeyHashes is true, then ignore default cert trust
             * and continue for public key hash validation.
             */
            if (!hasPublicKeyHashes)
                throw ex;
            else
                Logger2.error("checkServerTrusted: has whitelisted cert.");
        }

        try {
            // digest() resets the MessageDigest, so each pass hashes only the current encoded
            // public key. The Base64 text without line breaks is the form compared with the pinned
            // hashes.
            MessageDigest digest = MessageDigest.getInstance("SHA-256");

            boolean isPinnedChain = false;
            boolean pinned = false;
            for (int j = 0; j < certAccepted.length; j++) {
                // Without default trust, a certificate counts only while each one before it is
                // signed by the next, so the chain leads from the leaf proven in the handshake.
                if (!defaultTrusted && j > 0 && !isSignedBy(certAccepted[j - 1], certAccepted[j])) {
                    break;
                }
                byte[] pubkey = certAccepted[j].getPublicKey().getEncoded();
                digest.update(pubkey, 0, pubkey.length);
                String publicHash = Base64.encodeToString(digest.digest(), Base64.NO_WRAP);

                pinned = PinnedCertStore.getInstance().publicKeyHashes.contains(publicHash);

                // Without default trust, only the verified prefix is offered. For example, with
                // three certificates at j = 1, the first two are passed.
                isPinnedChain = PinnedCertStore.getInstance().isPinnedChain(defaultTrusted ? certAccepted : Arrays.copyOf(certAccepted, j + 1));

                /*
                 * Whitelist public key hash comparison.
                 */
                isWhitelistCertFound = PinnedCertStore.getInstance().customPublicKeyHashes.contains(publicHash);
                Logger2.debug("checkServerTrusted, pinned in public key=" + pinned +
                        ", pinned in cert=" + isPinnedChain + ", whitelist=" + isWhitelistCertFound);

                if (pinned || isPinnedChain) {
                    Logger2.debug("checkServerTrusted: cert is pinned.");
                    break;
                }
            }

            // The loop breaks on the first match, so these flags describe the matching certificate
            // or, when nothing matched, the last one examined.
            if (!pinned && !isPinnedChain) {
                Logger2.error("This is not one of pinned cert.");
                throw new CertificateException("No pinned cert found: invalid certificate exception.");
            }
        } catch (NoSuchAlgorithmException e) {
            Logger2.error("Cannot generate hash. ");
            throw new CertificateException("Cannot generate hash.", e);
        } catch (KeyStoreException | KeyManagementException | IOException e) {
            Logger2.error("Cannot generate key store. ");
            throw new CertificateException("Cannot generate key store.", e);
        }
    }

    private static boolean isSignedBy(X509Certificate certificate, X509Certificate issuer) {
        try {
            // Any GeneralSecurityException from verify, such as a bad signature or an unsupported
            // key type, counts as not signed.
            certificate.verify(issuer.getPublicKey());
            return true;
        } catch (GeneralSecurityException e) {
            return false;
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return this.certAccepted;
    }

    public X509Certificate[] getCertAccepted() {
        return this.certAccepted;
    }
}
