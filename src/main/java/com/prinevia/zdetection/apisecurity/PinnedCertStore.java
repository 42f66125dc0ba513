/*
 * Builds one shared pin store on first use. It loads an empty in-memory KeyStore, fills it with
 * the PEM certificates read from Zcloud, copies Zcloud's public key hashes into a set, and points
 * the trust manager factory at the platform default certificate authorities. Callers check a
 * server chain with isPinnedChain (any certificate), matchesCertificates (leaf only) or
 * matchesHost (alias lookup). addPemCertificates adds certificates at run time and keeps their
 * hashes apart from the native ones, and initWithTrustManager wraps a caller-built trust manager
 * in a TLS context.
 */
package com.prinevia.zdetection.apisecurity;

import android.util.Base64;

import com.prinevia.zips.Zcloud;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import util.CertificateHostExtractor;

/**
 * The pins for the engine's HTTPS connections: the public key hashes and certificates the native
 * layer holds, plus certificates fetched later. Each certificate is stored under the host its
 * subject names. A hash is the Base64 of the SHA-256 of the encoded public key.
 */
public final class PinnedCertStore {
    /**
     * Created lazily under the class lock in getInstance; if the constructor throws, it stays null
     * and the next call tries again.
     */
    private static PinnedCertStore instance;

    /**
     * Trust managers for the first, default check of a chain; the system's until a caller
     * replaces it with one built on keyStore.
     */
    public TrustManagerFactory trustManagerFactory;
    public final KeyStore keyStore;
    public final Set<String> publicKeyHashes = new HashSet<String>();
    /**
     * Fixed when the constructor finishes; hashes added to either set afterwards never change it.
     */
    public final boolean hasPublicKeyHashes;
    /**
     * Hashes of the certificates added after start-up.
     */
    public final Set<String> customPublicKeyHashes = new HashSet<String>();

    private PinnedCertStore() throws KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException {
        keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with a null stream creates an empty keystore; without this step,
        // setCertificateEntry and the alias lookups throw KeyStoreException.
        keyStore.load(null, null);

        String[] hashes = Zcloud.readPublicKeyHashes();
        // A null array leaves the set empty, which makes hasPublicKeyHashes false.
        if (hashes != null) {
            publicKeyHashes.addAll(Arrays.asList(hashes));
        }
        hasPublicKeyHashes = !publicKeyHashes.isEmpty();

        String certs = Zcloud.readCerts();
        // With no certificates the keystore stays empty, and all three match methods then return
        // false.
        if (certs != null && !certs.isEmpty()) {
            storeCertificates(certs);
        }

        trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // Initialising with a null KeyStore gives the platform default certificate authorities,
        // not keyStore.
        trustManagerFactory.init((KeyStore) null);
    }

    public static synchronized PinnedCertStore getInstance()
            throws KeyStoreException, KeyManagementException, IOException, NoSuchAlgorithmException, CertificateException {
        if (instance == null) {
            instance = new PinnedCertStore();
        }
        return instance;
    }

    /**
     * True when any certificate of the chain is stored.
     */
    public boolean isPinnedChain(X509Certificate[] chain) throws KeyStoreException {
        // A null chain counts as unpinned. getCertificateAlias finds an entry holding an equal
        // certificate, so a stored intermediate or root also matches. Unlike the two methods
        // below, this one passes a KeyStoreException on to the caller.
        if (chain != null) {
            for (X509Certificate certificate : chain) {
                if (keyStore.getCertificateAlias(certificate) != null) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when the chain's leaf certificate is stored.
     */
    public boolean matchesCertificates(X509Certificate[] chain) {
        try {
            // Only chain[0], the leaf, is compared; a null or empty chain is false, and a keystore
            // error is reported as no match.
            return chain != null && chain.length > 0 && keyStore.getCertificateAlias(chain[0]) != null;
        } catch (KeyStoreException e) {
            return false;
        }
    }

    /**
     * True when a certificate is stored for the host.
     */
    public boolean matchesHost(String host) {
        try {
            return host != null && keyStore.containsAlias(host.toLowerCase(Locale.ROOT));
        } catch (KeyStoreException e) {
            return false;
        }
    }

    /**
     * Adds every certificate of a PEM bundle and pins its public key.
     */
    public void addPemCertificates(String pem) throws CertificateException, KeyStoreException, NoSuchAlgorithmException {
        // Certificates are stored first and hashed after. If storing fails partway, the earlier
        // certificates of the bundle stay in the keystore with no hash recorded. Two certificates
        // naming the same host leave only the last one in the keystore, but both hashes in the
        // set.
        for (X509Certificate certificate : storeCertificates(pem)) {
            customPublicKeyHashes.add(hash(certificate));
        }
    }

    /**
     * An SSL context whose only trust manager is the given one.
     */
    public SSLContext initWithTrustManager(X509TrustManager trustManager) throws NoSuchAlgorithmException, KeyManagementException {
        SSLContext context = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered, and a null SecureRandom uses
        // the default source; keyStore plays no part unless the given trust manager uses it.
        context.init(null, new TrustManager[] { trustManager }, null);
        return context;
    }

    private Set<X509Certificate> storeCertificates(String pem) throws CertificateException, KeyStoreException {
        Set<X509Certificate> stored = new HashSet<X509Certificate>();
        CertificateFactory factory = CertificateFactory.getInstance("X.509");
        // generateCertificates reads every block of the bundle, so a bundle of three PEM blocks
        // yields three entries; US_ASCII is used because PEM text is ASCII.
        for (Certificate certificate : factory.generateCertificates(new ByteArrayInputStream(pem.getBytes(StandardCharsets.US_ASCII)))) {
            X509Certificate x509 = (X509Certificate) certificate;
            String host = CertificateHostExtractor.extractHost(x509.getSubjectX500Principal());
            // setCertificateEntry replaces any entry under the same alias, so the lowercase host
            // is the identity of an entry.
            keyStore.setCertificateEntry(host.toLowerCase(Locale.ROOT), x509);
            stored.add(x509);
        }
        return stored;
    }

    private static String hash(X509Certificate certificate) throws NoSuchAlgorithmException {
        byte[] key = certificate.getPublicKey().getEncoded();
        // SHA-256 yields 32 bytes, which Base64 turns into a 44-character string; NO_WRAP leaves
        // out the trailing newline that would stop it from equalling the other stored hashes.
        return Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(key), Base64.NO_WRAP);
    }
}
