/*
 * Wraps an SSLSocketFactory, forwarding every socket creation and cipher-suite query to it, and on
 * each returned SSLSocket sets the enabled protocols to whichever of TLSv1.2 and TLSv1.3 the
 * socket supports. This replaces the enabled list outright, so older versions that were on become
 * off.
 */
package com.gt.common.utility;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Wraps a factory and turns on the modern TLS versions the socket supports. This includes versions the
 * platform leaves disabled by default.
 */
public class TLSSocketFactory extends SSLSocketFactory {

    /**
     * Creates every socket and supplies both cipher-suite lists.
     */
    private SSLSocketFactory delegate;

    public TLSSocketFactory(SSLSocketFactory delegate) {
        this.delegate = delegate;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return this.delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return this.delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose)
            throws IOException {
        // Layers TLS over an existing socket; autoClose is passed through unchanged.
        return this.enableTLSOnSocket(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return this.enableTLSOnSocket(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port,
                               InetAddress localHost,
                               int localPort) throws IOException {
        return this.enableTLSOnSocket(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return this.enableTLSOnSocket(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address,
                               int port, InetAddress localAddress,
                               int localPort) throws IOException {
        return this.enableTLSOnSocket(delegate.createSocket(address, port, localAddress, localPort));
    }

    /**
     * Sockets that are not SSLSocket come back unchanged, and when neither version is supported
     * the socket keeps its existing protocols rather than enabling none.
     */
    public Socket enableTLSOnSocket(Socket socket) {
        if (socket instanceof SSLSocket) {
            SSLSocket sslSocket = ((SSLSocket) socket);
            String[] protocols = modernProtocols(sslSocket.getSupportedProtocols());
            if (protocols.length > 0) {
                // Example: supported {TLSv1, TLSv1.1, TLSv1.2} leaves only TLSv1.2 enabled.
                sslSocket.setEnabledProtocols(protocols);
            }
        }
        return socket;
    }

    /**
     * Matches names exactly and keeps them in the order the socket reports them.
     */
    private static String[] modernProtocols(String[] supported) {
        List<String> enabled = new ArrayList<>();
        for (String protocol : supported) {
            if ("TLSv1.2".equals(protocol) || "TLSv1.3".equals(protocol)) {
                enabled.add(protocol);
            }
        }
        return enabled.toArray(new String[0]);
    }
}
