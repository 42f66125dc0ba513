/*
 * Sends HTTP or HTTPS requests for a native caller and returns the outcome as a JniHTTPResponse;
 * errors are reported in the response, never thrown. Pinning through PinnedCertStore applies when
 * requested, and a ZTrustManager records the chain the server presented. If a pinned handshake
 * fails for a host the store does not match, the leaf subject is turned into a host name and
 * downloadCert fetches a PEM bundle for it. That bundle is added to the store and the request runs
 * once more. checkSSLDowngrade separately probes a host, and PinnedSocketFactory limits sockets to
 * TLSv1 through TLSv1.2.
 */
package com.prinevia.zips;

import android.net.TrafficStats;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.prinevia.zdetection.api.v1.enums.ZLogLevel;
import com.prinevia.zdetection.apisecurity.PinnedCertStore;
import com.prinevia.zdetection.internal.ZDetectionInternal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import util.CertificateHostExtractor;
import common.DebugFlags;
import common.Logger2;

public class ZIAPClientConnection {
    public static final String LOG_TAG = ZIAPClientConnection.class.getSimpleName();

    /**
     * Passed to TrafficStats.setThreadStatsTag so socket traffic from the calling thread is
     * counted under this one id.
     */
    private static final int SOCKET_TAG = 0x1234; // unique id for TrafficStats.
    /**
     * Host that downloadCert always contacts over HTTPS on port 443 to fetch PEM bundles.
     */
    private static final String CERT_SERVER = "certs.vendor.example";

    /**
     * Integer codes from the caller select a method by position; the constructor argument is
     * discarded, so only nameForIndex gives the codes meaning.
     */
    public enum HttpMethod {
        GET(0) {
            @Override
            public final String toString() {
                return "GET";
            }
        },
        POST(1) {
            @Override
            public final String toString() {
                return "POST";
            }
        },
        PATCH(2) {
            @Override
            public final String toString() {
                return "PATCH";
            }
        },
        PUT(3) {
            @Override
            public final String toString() {
                return "PUT";
            }
        },
        CONNECT(4) {
            @Override
            public final String toString() {
                return "CONNECT";
            }
        },
        HEAD(5) {
            @Override
            public final String toString() {
                return "HEAD";
            }
        };

        /**
         * Any index outside 1 to 5, including 0 and negatives, falls through to GET; for example 3
         * returns "PUT" and 9 returns "GET".
         */
        public static String nameForIndex(int index) {
            HttpMethod e = GET;
            switch(index) {
                case 1:
                    e = POST;
                    break;
                case 2:
                    e = PATCH;
                    break;
                case 3:
                    e = PUT;
                    break;
                case 4:
                    e = CONNECT;
                    break;
                case 5:
                    e = HEAD;
                    break;
            }
            return e.toString();
        }

        HttpMethod(int value) {}
    }

    /**
     * ziapHTTPSConnection indexes values() with its protocol argument, so 0 selects http and 1
     * https; toString supplies the lowercase scheme that URL expects.
     */
    public enum Scheme {
        HTTP(0) {
            @Override
            public final String toString() {
                return "http";
            }
        },
        HTTPS(1) {
            @Override
            public final String toString() {
                return "https";
            }
        };

        Scheme(int value) {}
    }

    /*
     * Opens a TLS connection to the host and returns the stack trace of a handshake failure
     * that was not caused by a certificate problem; otherwise returns an empty string.
     */
    public static String checkSSLDowngrade(String hostname, int port) {
        // A port of 0 means the default TLS port.
        if (port == 0) {
            port = 443;
        }

        SSLSocket socket = null;
        String stacktrace = "";

        try {
            SSLContext sc;
            sc = SSLContext.getInstance("TLS");
            // Null key managers, trust managers and random source select the platform defaults, so
            // this probe validates against the system trust store, not the pinned store.
            sc.init(null, null, null);
            SSLSocketFactory sf = new PinnedSocketFactory(sc.getSocketFactory());
            // The socket is created unconnected and passes through enableTls before connect, so
            // the protocol limit is in place for the handshake.
            socket = (SSLSocket) sf.createSocket();
            socket.connect(new InetSocketAddress(InetAddress.getByName(hostname), port));
            // Starting the handshake explicitly makes a failure surface here as
            // SSLHandshakeException rather than on the first write.
            socket.startHandshake();
            OutputStream os = socket.getOutputStream();
            os.flush();
            os.close();
        } catch (NoSuchAlgorithmException e) {
            // do nothing.
        } catch (KeyManagementException e) {
            // do nothing.
        } catch (SSLHandshakeException e) {
            // Only a handshake failure with a non-null cause that is not a CertificateException
            // yields a result; success, certificate failures, cause-less failures and other I/O
            // errors all return "".
            if (e.getCause() != null && !(e.getCause() instanceof CertificateException)) {
                StringBuilder sb = new StringBuilder();
                // Only the stack frames are recorded, one per line, without the exception message
                // or cause.
                for(StackTraceElement s: e.getStackTrace()) {
                    sb.append(s.toString()).append('\n');
                }
                stacktrace = sb.toString();
            }
        } catch (IOException e) {
            // do nothing.
        } finally {
            // The socket is closed on every path, including after a failed connect.
            if (socket != null) {
                try { socket.close(); } catch (IOException e) { /* do nothing*/ }
            }
        }

        return stacktrace;

    }

    /**
     * Fetches PEM text for host from CERT_SERVER at "/<host>/public" over a pinned connection
     * built from the current PinnedCertStore. Any exception yields null. A non-null result is also
     * handed to Zcloud.setCert before it is returned.
     */
    public static String downloadCert(String host) {
        ZTrustManager trustManager = new ZTrustManager();
        String result = null;

        try {
            HttpURLConnection urlConnection;
            URL urlObj;
            String path;

            path = "/" + host + "/public";
            urlObj = new URL("https", CERT_SERVER, 443, path);
            urlConnection = (HttpURLConnection)urlObj.openConnection();
            PinnedCertStore keyStore = PinnedCertStore.getInstance();

            ((HttpsURLConnection) urlConnection).setSSLSocketFactory(keyStore.initWithTrustManager(trustManager).getSocketFactory());

            InputStream in = null;

            // Calling getResponseCode sends the request; for status 400 or above the error body is
            // read instead, so that text is returned and stored as well.
            if (urlConnection.getResponseCode() >= 400) {
                Logger2.e(LOG_TAG, "HTTP Error=" + urlConnection.getResponseCode());
                in = urlConnection.getErrorStream();
            } else {
                in = urlConnection.getInputStream();
            }

            if (in != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();

                final byte[] bytes = new byte[8192];
                int i = 0;
                // read returns -1 at end of stream; the loop also stops on a zero-length read.
                while ((i = in.read(bytes)) > 0) {
                    out.write(bytes, 0, i);
                }
                // Bytes are decoded with the platform default charset.
                result = out.toString();
            }
        } catch (Exception ex) {
            ZDetectionInternal.log(ZLogLevel.DEBUG, "Exception occurred: downloadCert");
        }

        if (result != null) {
            Zcloud.setCert(result);
        }

        return result;
    }

    /**
     * Builds one byte string for the whole chain: each certificate becomes "|<issuer>[<index>]|"
     * followed by its Base64 DER between BEGIN and END CERTIFICATE lines. For example, a
     * two-certificate chain gives "|…[0]|-----BEGIN…-----END CERTIFICATE-----|…[1]|…". Null input
     * returns null and an empty chain returns empty bytes. A certificate that fails to encode is
     * skipped without advancing index, so the labels stay consecutive.
     */
    private static byte[] encodeCertificate(X509Certificate[] cert) {
        byte[] ret = null;

        if (cert == null) {
            Logger2.log(Log.WARN, LOG_TAG, "encodeCertificate: cert is null.");
        } else {
            int index = 0;
            StringBuilder sb = new StringBuilder();
            Logger2.d(LOG_TAG, "encodeCertificate: len=" + cert.length);
            for (X509Certificate c : cert) {
                try {
                    byte[] bytes = c.getEncoded();
                    // Flag 0 is Base64.DEFAULT, which breaks lines and ends with a newline, so the
                    // END line starts on its own line.
                    String cert64 = new String(Base64.encode(bytes, 0));
                    Logger2.d(LOG_TAG, "Cert=" + cert64);
                    sb.append('|');
                    // The label is the issuer's distinguished name, not the subject's.
                    String commonName = c.getIssuerX500Principal().toString();
                    String certId = commonName + "[" + index + "]";
                    sb.append(certId);
                    sb.append('|');
                    sb.append("-----BEGIN CERTIFICATE-----\n");
                    sb.append(cert64);
                    sb.append("-----END CERTIFICATE-----");
                    index++;
                } catch (Exception ex) {
                    ZDetectionInternal.log(ZLogLevel.DEBUG, "Encoding cert Error");
                }
            }

            ret = sb.toString().getBytes();
        }

        return ret;
    }

    /**
     * Each byte becomes two uppercase hex digits, high nibble first; masking with 255 keeps
     * indexes non-negative, so (byte) 0xAB gives "AB" rather than a negative index. An empty array
     * gives "".
     */
    private static String bytesToHex(byte[] bytes) {
        char[] outbytes = new char[bytes.length * 2];
        char[] hexArray = {'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};

        int i;
        for (i = 0; i < bytes.length; ++i) {
            int bin = bytes[i] & 255;
            outbytes[i * 2] = hexArray[bin >>> 4];
            outbytes[i * 2 + 1] = hexArray[bin & 15];
        }

        String valStr = new String(outbytes);
        return valStr;
    }

    /**
     * Returns the SHA-256 of the first (leaf) certificate's DER encoding as 64 uppercase hex
     * characters, or "" for a null or empty chain or when hashing fails.
     */
    private static String generateHexStringFromLeafCert(X509Certificate[] cert) {
        String ret = "";
        if (cert == null || cert.length == 0) {
            Logger2.d(LOG_TAG, "generateHexStringFromLeafCert: cert chain is invalid.");
        } else {
            try {
                MessageDigest digester = null;
                Certificate leafCert = cert[0];
                digester = MessageDigest.getInstance("SHA-256");
                digester.update(leafCert.getEncoded(), 0, leafCert.getEncoded().length);
                ret = bytesToHex(digester.digest());
            } catch (Exception ex) {
                ZDetectionInternal.log(ZLogLevel.DEBUG, "generateHexStringFromLeafCert: can't generate sha.");
            }
        }

        return ret;
    }

    /**
     * The method code selects an HttpMethod, protocol indexes Scheme, and header holds "Name:
     * value" strings. Pinning is used only for HTTPS with enforceCertChecking. At most two
     * attempts are made. Status and headers are filled only when no exception message was
     * recorded.
     */
    public static JniHTTPResponse ziapHTTPSConnection(boolean enforceCertChecking, int protocol, int port, int method, String uri, String host, String[] header, String body) {
        JniHTTPResponse response = new JniHTTPResponse();
        HttpURLConnection urlConnection = null;
        PinnedCertStore keyStore = null;
        ZTrustManager trustManager = new ZTrustManager();
        InputStream in = null;
        OutputStream os = null;
        boolean retry = true;
        int retries = 0; // retry only one time
        // The post-increment check allows two passes: retries goes from 0 to 1, then 1 to 2, and 2
        // <= 1 ends the loop.
        while(retry && retries++ <= 1) {
            try {
                // An out-of-range protocol throws ArrayIndexOutOfBoundsException, which the
                // generic handler records with no retry.
                Scheme proto = Scheme.values()[protocol];
                Logger2.log(Log.WARN, LOG_TAG, "enforce_cert_checking:" + enforceCertChecking);
                Logger2.log(Log.WARN, LOG_TAG, "ziapHTTPSConnection.");
                Logger2.log(Log.WARN, LOG_TAG, "port: " + port);
                Logger2.log(Log.WARN, LOG_TAG, "protocol: " + protocol);
                Logger2.log(Log.WARN, LOG_TAG, "method: " + method);
                Logger2.log(Log.WARN, LOG_TAG, "uri: " + uri);
                Logger2.log(Log.WARN, LOG_TAG, "host: " + host);
                // The body is logged in slices of 3072 characters; a 7000-character body logs
                // 0–3072, 3072–6144 and then 6144–7000 as the final slice.
                if (!DebugFlags.debugEnabled && body != null) {
                    int begin = 0;
                    int end = body.length() > 3072 ? 3072 : body.length();
                    while (end < body.length()) {
                        Logger2.d(LOG_TAG, "begin= " + begin + " end=" + end);
                        Logger2.d(LOG_TAG, "body: " + body.substring(begin, end));
                        begin = end;
                        end += 3072;
                    }
                    Logger2.d(LOG_TAG, "body: " + body.substring(begin, body.length()));
                }
                // setThreadStatsTag exists only from API level 14.
                if (Build.VERSION.SDK_INT >= 14) {
                    TrafficStats.setThreadStatsTag(SOCKET_TAG);
                }
                String m = HttpMethod.nameForIndex(method);
                URL urlObj = new URL(proto.toString(), host, port, uri);
                urlConnection = (HttpURLConnection) urlObj.openConnection();
                // For plain http, or when checking is not enforced, the connection keeps the
                // platform default socket factory.
                if (proto == Scheme.HTTPS && enforceCertChecking) {
                    keyStore = PinnedCertStore.getInstance();
                    // From API 21 the pinned store's factory is used as is; below that it is
                    // wrapped in PinnedSocketFactory, which restricts the enabled protocols.
                    if (Build.VERSION.SDK_INT >= 21) {
                        ((HttpsURLConnection) urlConnection).setSSLSocketFactory(keyStore.initWithTrustManager(trustManager).getSocketFactory());
                    } else {
                        PinnedSocketFactory pinnedFactory = new PinnedSocketFactory(keyStore.initWithTrustManager(trustManager).getSocketFactory());
                        ((HttpsURLConnection) urlConnection).setSSLSocketFactory(pinnedFactory);
                    }
                }
                if (header != null) {
                    for (int i = 0; i < header.length; i++) {
                        Logger2.d(LOG_TAG, "header, " + header[i]);
                        // "Accept: text/html" splits into two parts and is applied; a line without
                        // ": ", or whose value itself contains ": ", yields a different count and
                        // is dropped silently.
                        String keyval[] = header[i].split(": ");
                        if (keyval != null && keyval.length == 2) {
                            urlConnection.setRequestProperty(keyval[0], keyval[1]);
                        }
                    }
                }
                urlConnection.setRequestMethod(m);

                // A non-empty body turns GET into POST; other methods are kept.
                if (body != null && body.length() > 0) {
                    if (m.compareTo(HttpMethod.GET.toString()) == 0) {
                        // a request with a body is sent as POST instead of GET.
                        urlConnection.setRequestMethod(HttpMethod.POST.toString());
                    }
                    byte[] bodyBytes = body.getBytes();
                    // The fixed length is the byte count in the default charset, not the character
                    // count, and it must be set before getOutputStream.
                    urlConnection.setFixedLengthStreamingMode(bodyBytes.length);
                    os = urlConnection.getOutputStream();
                    os.write(bodyBytes);
                } else {
                    // With no body, the requested method is set again if the connection reports a
                    // different one.
                    if (urlConnection.getRequestMethod().compareToIgnoreCase(HttpMethod.nameForIndex(method)) != 0) {
                        urlConnection.setRequestMethod(HttpMethod.nameForIndex(method));
                    }
                }


                // getResponseCode sends the request; either stream fills response.body, and the
                // status is read after the loop.
                if (urlConnection.getResponseCode() >= 400) {
                    Logger2.e(LOG_TAG, "HTTP Error=" + urlConnection.getResponseCode());
                    in = urlConnection.getErrorStream();
                } else {
                    in = urlConnection.getInputStream();
                }

                if (in != null) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();

                    final byte[] bytes = new byte[8192];
                    int i = 0;
                    while ((i = in.read(bytes)) > 0) {
                        out.write(bytes, 0, i);
                    }
                    response.body = out.toByteArray();
                }
                // A completed exchange ends the loop, whatever its status code.
                retry = false;
            } catch (SSLHandshakeException e) {
                // keyStore is non-null only if pinning was set up in this or an earlier pass. When
                // the store matches the host, no branch retries; when the cause is a
                // CertificateException and the captured chain is not among the store's
                // certificates, the chain and its leaf hash are returned.
                if (keyStore != null && keyStore.matchesHost(host)) {
                    // The result of this first call is discarded; the second call's result is
                    // stored.
                    trustManager.HasWhitelistedCert();
                    response.exception = e.getMessage();
                    response.hasWhitelistCert = trustManager.HasWhitelistedCert();
                    if (e.getCause() instanceof CertificateException) {
                        Throwable cause = e.getCause();
                        String strCause = cause != null ? cause.toString() : "unknown";
                        Logger2.e(LOG_TAG, "SSL: " + strCause);
                        if (keyStore != null && !keyStore.matchesCertificates(trustManager.getCertAccepted())) {
                            response.cert = encodeCertificate(trustManager.getCertAccepted());
                            response.hashCert = generateHexStringFromLeafCert(trustManager.getCertAccepted());
                            retry = false;
                        } else {
                            ZDetectionInternal.log(ZLogLevel.DEBUG, "SSL Exception occurred: ziapHTTPSConnection: key store is null");
                            Logger2.e(LOG_TAG, "SSL Exception occurred: ziapHTTPSConnection: key store is null");
                            retry = false;
                        }
                    } else {
                        retry = false;
                    }
                } else {
                    Logger2.w(LOG_TAG, "SSL Exception occurred: host is not present. Try to download cert for " + host);
                    retry = true;
                }
            } catch (Exception e) {
                response.exception = e.getMessage();
                retry = false;
            } finally {
                // Streams are closed after every pass so the second pass starts without them.
                if (in != null) {
                    try { in.close(); } catch (Exception e) {}
                }
                if (os != null) {
                    try { os.close(); } catch (Exception e) {}
                }
            }

            // The retry uses the chain that trustManager captured during the failed handshake. The
            // leaf subject is turned into a host name, its PEM bundle is added to the store, and
            // the store's trustManagerFactory is replaced by one initialised from the updated
            // keyStore.
            if (retry) {
                X509Certificate[] certAccepted = trustManager.getCertAccepted();
                // Without a captured chain there is nothing to look up, so the loop ends without
                // retrying.
                if (certAccepted != null && certAccepted.length > 0) {
                    X509Certificate x509 = certAccepted[0];
                    String hostname = CertificateHostExtractor.extractHost(x509.getSubjectX500Principal());
                    String pemCert = downloadCert(hostname);
                    try {
                        keyStore.addPemCertificates(pemCert);
                        TrustManagerFactory trustManagerFactory = null;
                        trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                        trustManagerFactory.init(keyStore.keyStore);
                        keyStore.trustManagerFactory = trustManagerFactory;
                    } catch (Exception ex) {
                        ZDetectionInternal.log(ZLogLevel.DEBUG, "Error adding cert to pinned cert store");
                    }
                    // retries - 1 is the number of the pass just finished.
                    Logger2.w(LOG_TAG, "ziapHTTPSConnection: retry=" + (retries - 1));
                } else {
                    Logger2.w(LOG_TAG, "ziapHTTPSConnection: do not retry.");
                    retry = false;
                }
            }
        }

        // getResponseCode returns the status already received, and the header map is read from the
        // same connection.
        if (response.getException() == null && urlConnection != null) {
            try {
                response.status = urlConnection.getResponseCode();
                Map<String, List<String>> map = urlConnection.getHeaderFields();
                if (map.size() > 0) {
                    // The array is sized to every entry, but entries with a null key are skipped,
                    // so trailing slots can remain null.
                    String[] header2 = new String[map.entrySet().size()];
                    int pos = 0;
                    for (Map.Entry<String,List<String>> e : map.entrySet()) {
                        if (e.getKey() != null) {
                            StringBuilder sb = new StringBuilder();
                            List<String> l = e.getValue();
                            Iterator<String> i = l.iterator();
                            // Several values for one name are joined with ", "; two values a and b
                            // give "Name: a, b".
                            if (i.hasNext()) {
                                sb.append(i.next());
                                while(i.hasNext()) {
                                    sb.append(", ").append(i.next());
                                }
                            }
                            header2[pos] = e.getKey() + ": " + sb;
                            Logger2.d(LOG_TAG, "response header=" + header2[pos]);
                            pos++;
                        }
                    }
                    response.headers = header2;
                }
            } catch (Exception e) {
                ZDetectionInternal.log(ZLogLevel.DEBUG, "Exception occurred: ziapHTTPSConnection");
                response.exception = e.getMessage();
            }
        }

        return response;
    }

    /**
     * Delegating factory that forwards every call and passes each created socket through
     * enableTls; cipher suites come from the delegate unchanged.
     */
    final static class PinnedSocketFactory extends SSLSocketFactory {
        private SSLSocketFactory delegate;

        public PinnedSocketFactory(SSLSocketFactory delegate) {
            this.delegate = delegate;
        }

        /**
         * Only SSLSocket instances are changed; null and plain sockets are returned untouched.
         */
        private static Socket enableTls(Socket socket) {
            if (socket != null && (socket instanceof SSLSocket)) {
                ((SSLSocket) socket).setEnabledProtocols(new String[] { "TLSv1", "TLSv1.1", "TLSv1.2" });
            }
            return socket;
        }

        @Override
        public final Socket createSocket() throws IOException {
            return enableTls(delegate.createSocket());
        }

        @Override
        public final String[] getDefaultCipherSuites() {
            return delegate.getDefaultCipherSuites();
        }

        @Override
        public final String[] getSupportedCipherSuites() {
            return delegate.getSupportedCipherSuites();
        }

        @Override
        public final Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
            return enableTls(delegate.createSocket(s, host, port, autoClose));
        }

        @Override
        public final Socket createSocket(String host, int port) throws IOException {
            return enableTls(delegate.createSocket(host, port));
        }

        @Override
        public final Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
            return enableTls(delegate.createSocket(host, port, localHost, localPort));
        }

        @Override
        public final Socket createSocket(InetAddress host, int port) throws IOException {
            return enableTls(delegate.createSocket(host, port));
        }

        @Override
        public final Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
            return enableTls(delegate.createSocket(address, port, localAddress, localPort));
        }
    }
}
