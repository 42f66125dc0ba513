package com.jalvetro.dexguard.runtime.net;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.ExpandableListView;

import com.jalvetro.dexguard.runtime.DebugBlocker;
import com.jalvetro.dexguard.runtime.blockdebugger;

import java.util.LinkedList;
import java.util.List;

import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;

/**
 * A web view client to support SSL certificate public key pinning.
 *
 * The requests it intercepts are checked against the trusted certificate
 * public keys.
 */
public class SSLPinningSystemWebViewClient extends SystemWebViewClient {

    // State of the opaque predicates; some states deliberately fail.
    private static int counter = 0;
    private static int altCounter = 1;

    private SSLPinner                               pinner;
    private final List<WrongSSLCertificateListener> listeners;

    static SSLPinner pinnerOf(SSLPinningSystemWebViewClient client)
    {
        int i = altCounter + 115;
        int i1 = counter = i % 128;
        SSLPinner pinner = client.pinner;
        int i2 = i1 + 13;
        altCounter = i2 % 128;
        if (i2 % 2 == 0) {
            int length = ((Object[]) null).length;
        }
        return pinner;
    }

    static List<WrongSSLCertificateListener> listenersOf(SSLPinningSystemWebViewClient client)
    {
        int current = altCounter;
        counter = (current + 95) % 128;
        List<WrongSSLCertificateListener> listeners = client.listeners;
        counter = (current + 77) % 128;
        return listeners;
    }

    /**
     * Creates a new SSL pinning web view client, using the given list of
     * trusted certificate public key hashes.
     *
     * @param engine     the engine to bind to.
     * @param sha1Hashes the trusted certificate public key hashes.
     */
    public SSLPinningSystemWebViewClient(SystemWebViewEngine engine,
                                         int[] sha1Hashes)
    {
        this(engine, new PublicKeyTrustManager(sha1Hashes));
    }


    /**
     * Creates a new SSL pinning web view client, using the given list of
     * trusted certificate public key hashes.
     *
     * @param engine     the engine to bind to.
     * @param sha1Hashes the trusted certificate public key hashes.
     */
    public SSLPinningSystemWebViewClient(SystemWebViewEngine engine,
                                         String[] sha1Hashes)
    {
        this(engine, new PublicKeyTrustManager(sha1Hashes));
    }


    /**
     * Creates a new SSL pinning web view client, using the given trust
     * manager.
     *
     * @param engine  the engine to bind to.
     * @param tm      the trust manager to encapsulate trusted certificates.
     */
    public SSLPinningSystemWebViewClient(SystemWebViewEngine engine,
                                         PublicKeyTrustManager tm)
    {
        super(engine);

        this.pinner    = new SSLPinner(tm);
        this.listeners = new LinkedList<WrongSSLCertificateListener>();
    }


    /**
     * Adds the given listener to the list of listeners that will be notified
     * about incorrect pinned certificates.
     */
    public void addWrongCertificateListener(WrongSSLCertificateListener listener)
    {
        counter = (altCounter + 115) % 128;
        listeners.add(listener);
        altCounter = (counter + 69) % 128;
    }


    /**
     * Removes the given listener from the list of listeners that will be
     * notified about incorrect pinned certificates.
     */
    public void removeWrongCertificateListener(WrongSSLCertificateListener listener)
    {
        altCounter = (counter + 3) % 128;
        listeners.remove(listener);
        int i = counter + 77;
        altCounter = i % 128;
        if (i % 2 == 0) {
            int length = ((Object[]) null).length;
        }
    }


    /**
     * Loads URLs with the pinned prefix while checking the public key pinning
     * of their SSL certificate, and leaves any other URL to the default
     * loader.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view,
            String url) {
        if (url.startsWith(decrypt(new int[0], TextUtils.lastIndexOf("", '0', 0) + 6))) {
            counter = (altCounter + 23) % 128;
            WebResourceResponse webResourceResponse =
                    com.jalvetro.dexguard.runtime.net.About.values(Uri.parse(url), null, null, pinner, listeners);
            int i = altCounter + 99;
            counter = i % 128;
            if (i % 2 != 0) {
                int i3 = 12 / 0;
            }
            return webResourceResponse;
        }
        return super.shouldInterceptRequest(view, url);
    }


    /**
     * Delegates the request to the default resource loader, while checking the
     * public key pinning ourselves.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view,
                                                      WebResourceRequest request)
    {
        if (Build.VERSION.SDK_INT < 21) {
            return null;
        }
        int i = counter + 61;
        altCounter = i % 128;
        WebResourceResponse resolve = ResponseResolver.resolve(this, request);
        if (i % 2 == 0) {
            int i1 = 12 / 0;
        }
        if (resolve != null) {
            return resolve;
        }
        WebResourceResponse response = super.shouldInterceptRequest(view, request);
        altCounter = (counter + 23) % 128;
        return response;
    }


    /**
     * Creates an appropriate resource response for the given URL.
     */
    static final class ResponseResolver
    {
        private static long                key;
        private static int                 altCounter;
        private static int                 counter;

        static {
            counter = 0;
            altCounter = 1;
            keyChars = new char[]{};
            key = 6821808223365323636L;
        }

        /**
         * Creates an appropriate resource response for the given request.
         */
        static WebResourceResponse resolve(SSLPinningSystemWebViewClient client,
                                           WebResourceRequest       request)
        {
            String scheme = request.getUrl().getScheme();
            int indexOf = TextUtils.indexOf("", "", 0, 0);
            int length = 5 - TextUtils.getTrimmedLength("");
            long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
            if (scheme.equals(decrypt(indexOf, length,
                    (char) (62497 - Long.compare(packedPositionForGroup, 0L))))) {
                altCounter = (counter + 15) % 128;
                return com.jalvetro.dexguard.runtime.net.About.values(request.getUrl(), request.getMethod(), request.getRequestHeaders(), pinnerOf(client), listenersOf(client));
            }
            counter = (altCounter + 85) % 128;
            return null;
        }

        /**
         * Decodes an obfuscated string from the given part of the key chars.
         */
        private static String decrypt(int offset, int length, char seed)
        {
            synchronized (DebugBlocker.values) {
                char[] charArray = new char[length];
                DebugBlocker.valueOf = 0;
                while (DebugBlocker.valueOf < length) {
                    charArray[DebugBlocker.valueOf] = (char) (int) (keyChars[DebugBlocker.valueOf + offset]
                            ^ DebugBlocker.valueOf * key ^ seed);
                    DebugBlocker.valueOf++;
                }
                return new String(charArray);
            }
        }

        private static char[] keyChars;
    }

    private static int[] keySchedule = {};

    /**
     * Decodes an obfuscated string from the given cipher blocks.
     */
    private static String decrypt(int[] cipher, int length) {
        synchronized (blockdebugger.valueOf) {
            char[] block = new char[4];
            char[] plain = new char[cipher.length * 2];
            int[] sessionKey = keySchedule.clone();
            blockdebugger.checkCertificate = 0;
            while (blockdebugger.checkCertificate < cipher.length) {
                block[0] = (char) (cipher[blockdebugger.checkCertificate] >> 16);
                block[1] = (char) cipher[blockdebugger.checkCertificate];
                block[2] = (char) (cipher[blockdebugger.checkCertificate + 1] >> 16);
                block[3] = (char) cipher[blockdebugger.checkCertificate + 1];
                blockdebugger.About = (block[0] << 16) + block[1];
                blockdebugger.CertificateChecker = (block[2] << 16) + block[3];
                blockdebugger.About(sessionKey);
                for (int round = 0; round < 16; round++) {
                    blockdebugger.About ^= sessionKey[round];
                    blockdebugger.CertificateChecker = blockdebugger.About(blockdebugger.About)
                            ^ blockdebugger.CertificateChecker;
                    int swap = blockdebugger.About;
                    blockdebugger.About = blockdebugger.CertificateChecker;
                    blockdebugger.CertificateChecker = swap;
                }
                int swap = blockdebugger.About;
                blockdebugger.About = blockdebugger.CertificateChecker;
                blockdebugger.CertificateChecker = swap;
                blockdebugger.CertificateChecker ^= sessionKey[16];
                blockdebugger.About ^= sessionKey[17];
                block[0] = (char) (blockdebugger.About >>> 16);
                block[1] = (char) blockdebugger.About;
                block[2] = (char) (blockdebugger.CertificateChecker >>> 16);
                block[3] = (char) blockdebugger.CertificateChecker;
                blockdebugger.About(sessionKey);
                plain[blockdebugger.checkCertificate * 2] = block[0];
                plain[blockdebugger.checkCertificate * 2 + 1] = block[1];
                plain[blockdebugger.checkCertificate * 2 + 2] = block[2];
                plain[blockdebugger.checkCertificate * 2 + 3] = block[3];
                blockdebugger.checkCertificate += 2;
            }
            return new String(plain, 0, length);
        }
    }
}
