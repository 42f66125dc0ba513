package com.jalvetro.dexguard.runtime.net;

import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.view.ViewConfiguration;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.jalvetro.dexguard.runtime.encryption.AssetInputStreamFactory;
import com.jalvetro.dexguard.runtime.onAttack;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;

/**
 * A web view client to support SSL certificate public key pinning, while
 * loading local pages.
 *
 * Instances of this class load the local resources from the assets under the
 * base URL, through the given {@link AssetInputStreamFactory}. Other requests
 * are checked against the trusted certificate public keys.
 */
public class SSLPinningEncryptedSystemWebViewClient extends SystemWebViewClient {

    private static long xorKey = -8863758089685686327L;

    // State of the opaque predicates; some states deliberately fail.
    private static int altCounter = 1;
    private static int counter;

    private AssetManager assets;
    private String       baseUrl;

    private       AssetInputStreamFactory streamFactory;
    private final List<WrongSSLCertificateListener> listeners;
    private SSLPinner pinner;

    static String baseUrlOf(SSLPinningEncryptedSystemWebViewClient client)
    {
        int i = altCounter + 123;
        counter = i % 128;
        String baseUrl = client.baseUrl;
        if (i % 2 != 0) {
            ((SSLPinningEncryptedSystemWebViewClient) null).superHashCode();
        }
        int i1 = altCounter + 39;
        counter = i1 % 128;
        if (i1 % 2 != 0) {
            int length = ((Object[]) null).length;
        }
        return baseUrl;
    }

    static SSLPinner pinnerOf(SSLPinningEncryptedSystemWebViewClient client)
    {
        int current = altCounter;
        int i = current + 41;
        counter = i % 128;
        SSLPinner pinner = client.pinner;
        int i1 = current + 13;
        counter = i1 % 128;
        if (i1 % 2 != 0) {
            int crash = 94 / 0;
        }
        return pinner;
    }

    static WebResourceResponse createResponseFor(SSLPinningEncryptedSystemWebViewClient client, String url)
    {
        int i = counter + 93;
        altCounter = i % 128;
        WebResourceResponse response = client.createResponse(url);
        if (i % 2 == 0) {
            int crash = 77 / 0;
        }
        return response;
    }

    static List<WrongSSLCertificateListener> listenersOf(SSLPinningEncryptedSystemWebViewClient client)
    {
        int i = counter + 17;
        int i1 = i % 128;
        altCounter = i1;
        List<WrongSSLCertificateListener> listeners = client.listeners;
        if (i % 2 == 0) {
            int crash = 14 / 0;
        }
        i1 += 53;
        counter = i1 % 128;
        if (i1 % 2 != 0) {
            ((SSLPinningEncryptedSystemWebViewClient) null).superHashCode();
        }
        return listeners;
    }

    /**
     * Creates a new SSL pinning web view client, using the passed
     * {@link AssetManager}, the passed path to the assets subfolder containing
     * the resources to load, and the given list of trusted certificate public
     * key hashes.
     *
     * @param engine     the engine to bind to.
     * @param manager    the asset manager to get resources.
     * @param baseUrl    The base URL of the assets resources to load.
     * @param sha1Hashes the trusted certificate public key hashes.
     */
    public SSLPinningEncryptedSystemWebViewClient(SystemWebViewEngine engine,
                                                  AssetManager manager,
                                                  String baseUrl,
                                                  int[] sha1Hashes)
    {
        this(engine,
             manager,
             baseUrl,
             new DefaultAssetInputStreamFactory(),
             new PublicKeyTrustManager(sha1Hashes));
    }

    /**
     * Creates a new SSL pinning web view client, using the passed
     * {@link AssetManager}, the passed path to the assets subfolder containing
     * the resources to load, and the given list of trusted certificate public
     * key hashes.
     *
     * @param engine     the engine to bind to.
     * @param manager    the asset manager to get resources.
     * @param baseUrl    The base URL of the assets resources to load.
     * @param factory    the factory for creating streams to local assets.
     * @param sha1Hashes the trusted certificate public key hashes.
     */
    public SSLPinningEncryptedSystemWebViewClient(SystemWebViewEngine engine,
                                                  AssetManager manager,
                                                  String baseUrl,
                                                  AssetInputStreamFactory factory,
                                                  int[] sha1Hashes)
    {
        this(engine,
             manager,
             baseUrl,
             factory,
             new PublicKeyTrustManager(sha1Hashes));
    }

    /**
     * Creates a new SSL pinning web view client, using the passed
     * {@link AssetManager}, the passed path to the assets subfolder containing
     * the resources to load, and the given list of trusted certificate public
     * key hashes.
     *
     * @param engine     the engine to bind to.
     * @param manager    the asset manager to get resources.
     * @param baseUrl    The base URL of the assets resources to load.
     * @param sha1Hashes the trusted certificate public key hashes.
     */
    public SSLPinningEncryptedSystemWebViewClient(SystemWebViewEngine engine,
                                                  AssetManager manager,
                                                  String baseUrl,
                                                  String[] sha1Hashes)
    {
        this(engine,
             manager,
             baseUrl,
             new DefaultAssetInputStreamFactory(),
             new PublicKeyTrustManager(sha1Hashes));
    }

    /**
     * Creates a new SSL pinning web view client, using the passed
     * {@link AssetManager}, the passed path to the assets subfolder containing
     * the resources to load, and the given list of trusted certificate public
     * key hashes.
     *
     * @param engine     the engine to bind to.
     * @param manager    the asset manager to get resources.
     * @param baseUrl    The base URL of the assets resources to load.
     * @param factory    the factory for creating streams to local assets.
     * @param sha1Hashes the trusted certificate public key hashes.
     */
    public SSLPinningEncryptedSystemWebViewClient(SystemWebViewEngine engine,
                                                  AssetManager manager,
                                                  String baseUrl,
                                                  AssetInputStreamFactory factory,
                                                  String[] sha1Hashes)
    {
        this(engine,
             manager,
             baseUrl,
             factory,
             new PublicKeyTrustManager(sha1Hashes));
    }

    /**
     * Creates a new SSL pinning web view client, using the passed
     * {@link AssetManager}, the passed path to the assets subfolder containing
     * the resources to load, and the given trust manager.
     *
     * @param engine  the engine to bind to.
     * @param manager the asset manager to get resources.
     * @param baseUrl The base URL of the assets resources to load.
     * @param tm      the trust manager to encapsulate trusted certificates.
     */
    public SSLPinningEncryptedSystemWebViewClient(SystemWebViewEngine engine,
                                                  AssetManager manager,
                                                  String baseUrl,
                                                  PublicKeyTrustManager tm)
    {
        this(engine,
             manager,
             baseUrl,
             new DefaultAssetInputStreamFactory(),
             tm);
    }

    /**
     * Creates a new SSL pinning web view client, using the passed
     * {@link AssetManager}, the passed path to the assets subfolder containing
     * the resources to load, and the given trust manager.
     *
     * @param engine   the engine to bind to.
     * @param manager  the asset manager to get resources.
     * @param baseUrl  The base URL of the assets resources to load.
     * @param factory  the factory for creating streams to local assets.
     * @param tm       the trust manager to encapsulate trusted certificates.
     */
    public SSLPinningEncryptedSystemWebViewClient(SystemWebViewEngine engine,
                                                  AssetManager manager,
                                                  String baseUrl,
                                                  AssetInputStreamFactory factory,
                                                  PublicKeyTrustManager tm)
    {
        super(engine);

        this.assets      = manager;
        this.pinner      = new SSLPinner(tm);
        this.listeners   = new LinkedList<WrongSSLCertificateListener>();
        this.baseUrl     = baseUrl;
        this.streamFactory = factory;
    }

    /**
     * Adds the given listener to the list of listeners that will be notified
     * about incorrect pinned certificates.
     */
    public void addWrongCertificateListener(WrongSSLCertificateListener listener)
    {
        int i = counter + 113;
        altCounter = i % 128;
        listeners.add(listener);
        if (i % 2 == 0) {
            ((SSLPinningEncryptedSystemWebViewClient) null).superHashCode();
        }
        int i1 = altCounter + 57;
        counter = i1 % 128;
        if (i1 % 2 != 0) {
            int length = ((Object[]) null).length;
        }
    }

    /**
     * Removes the given listener from the list of listeners that will be
     * notified about incorrect pinned certificates.
     */
    public void removeWrongCertificateListener(WrongSSLCertificateListener listener)
    {
        int i = altCounter + 109;
        counter = i % 128;
        listeners.remove(listener);
        if (i % 2 != 0) {
            int length = ((Object[]) null).length;
        }
    }

    /**
     * Loads URLs with the pinned prefix while checking the public key pinning
     * of their SSL certificate, loads URLs under the base URL from the local
     * assets, and leaves any other URL to the default loader.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view,
            String url) {
        if (url.startsWith(decrypt("", 58477 - (ViewConfiguration.getTapTimeout() >> 16)))) {
            WebResourceResponse response =
                    com.jalvetro.dexguard.runtime.net.About.values(Uri.parse(url), null, null, pinner, listeners);
            int i = counter + 53;
            altCounter = i % 128;
            return response;
        }
        if (url.startsWith(baseUrl)) {
            int i = counter + 3;
            altCounter = i % 128;
            WebResourceResponse createResponse = createResponse(url);
            if (i % 2 == 0) {
                int length = ((Object[]) null).length;
            }
            return createResponse;
        }
        return super.shouldInterceptRequest(view, url);
    }

    /**
     * Delegates the request to the default resource loader, or to the encrypted
     * file loader as appropriate, while checking the public key pinning
     * ourselves.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view,
                                                      WebResourceRequest request)
    {
        int i = altCounter + 19;
        counter = i % 128;
        boolean unsupported = i % 2 == 0 ?
                Build.VERSION.SDK_INT < 21 :
                Build.VERSION.SDK_INT < 58;
        if (unsupported) {
            int i1 = altCounter + 95;
            counter = i1 % 128;
            if (i1 % 2 != 0) {
                int length = ((Object[]) null).length;
            }
            return null;
        }
        int i1 = counter + 79;
        altCounter = i1 % 128;
        WebResourceResponse resolve = ResponseResolver.resolve(this, request);
        if (resolve == null) {
            int i2 = counter + 77;
            altCounter = i2 % 128;
            return super.shouldInterceptRequest(view, request);
        }
        return resolve;
    }

    /**
     * Creates an appropriate resource response for the given URL.
     */
    static final class ResponseResolver
    {
        private static final long key = 7717579015839677865L;

        private static int altCounter = 1;
        private static int counter;

        /**
         * Creates an appropriate resource response for the given request.
         */
        static WebResourceResponse resolve(SSLPinningEncryptedSystemWebViewClient client,
                                           WebResourceRequest request)
        {
            if (request.getUrl().getScheme().equals(
                    decrypt("", (ViewConfiguration.getMinimumFlingVelocity() >> 16) + 53987))) {
                int i = counter + 107;
                altCounter = i % 128;
                return com.jalvetro.dexguard.runtime.net.About.values(
                        request.getUrl(),
                        request.getMethod(),
                        request.getRequestHeaders(),
                        pinnerOf(client),
                        listenersOf(client));
            }
            if (request.getUrl().toString().startsWith(baseUrlOf(client))) {
                return createResponseFor(client, request.getUrl().toString());
            }
            int i = altCounter + 3;
            counter = i % 128;
            return null;
        }

        /**
         * Decodes an obfuscated string.
         */
        private static String decrypt(String obfuscated, int value) {
            char[] charArray = obfuscated != null ? obfuscated.toCharArray() : null;
            synchronized (onAttack.CertificateChecker) {
                onAttack.values = value;
                char[] array = new char[charArray.length];
                onAttack.About = 0;
                while (onAttack.About < charArray.length) {
                    array[onAttack.About] = (char) (int) (charArray[onAttack.About]
                            ^ onAttack.About * onAttack.values
                            ^ key);
                    onAttack.About++;
                }
                return new String(array);
            }
        }
    }

    static final class DefaultAssetInputStreamFactory
            implements AssetInputStreamFactory
    {
        private static int counter;
        private static int altCounter = 1;

        private DefaultAssetInputStreamFactory() {}

        // Implementations for AssetInputStreamFactory.

        @Override
        public final InputStream createInputStream(AssetManager assetManager,
            String str) throws IOException {
            counter = (altCounter + 63) % 128;
            InputStream open = assetManager.open(str);
            int i = (altCounter | 115) + (altCounter & 115);
            counter = i % 128;
            if (i % 2 == 0) {
                return open;
            }
            int length = ((Object[]) null).length;
            return open;
        }
    }

    private WebResourceResponse createResponse(String url) {
        int i = altCounter + 53;
        counter = i % 128;
        MimeTypeMap singleton = MimeTypeMap.getSingleton();
        String substring = url.substring(baseUrl.length());
        String str = null;
        int marker = i % 2 == 0 ? 46 : 125;
        if (substring.lastIndexOf(marker) >= 0) {
            str = singleton.getMimeTypeFromExtension(
                    substring.substring(substring.lastIndexOf(46) + 1));
        }
        WebResourceResponse response;
        try {
            InputStream createInputStream = streamFactory.createInputStream(assets, substring);
            response = new WebResourceResponse(str,
                    decrypt("", (ViewConfiguration.getDoubleTapTimeout() >> 16) + 12689),
                    createInputStream);
        } catch (IOException e) {
            return null;
        }
        int i1 = altCounter + 23;
        counter = i1 % 128;
        if (i1 % 2 != 0) {
            int length = ((Object[]) null).length;
        }
        return response;
    }

    /**
     * Decodes an obfuscated string.
     */
    private static String decrypt(String encode, int value)
    {
        char[] obfuscated = encode != null ? encode.toCharArray() : null;
        synchronized (onAttack.CertificateChecker) {
            onAttack.values = value;
            char[] array = new char[obfuscated.length];
            onAttack.About = 0;
            while (onAttack.About < obfuscated.length) {
                array[onAttack.About] = (char) (int) (obfuscated[onAttack.About]
                        ^ onAttack.About * onAttack.values
                        ^ xorKey);
                onAttack.About++;
            }
            return new String(array);
        }
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
