/*
 * Holds one HTTP result: body, certificate and its hash, headers, status, error text and a flag.
 * There are no setters, so the package-private fields are assigned directly. Getters return the
 * stored arrays.
 */
package com.prinevia.zips;

public class JniHTTPResponse {
    byte[] body = null;
    byte[] cert = null;
    String exception = null;
    String hashCert = null;
    String[] headers = null;
    /**
     * Stays 0 until assigned, so 0 means no status was set.
     */
    int status = 0;
    boolean hasWhitelistCert = false;

    public byte[] getBody() {
        return this.body;
    }

    public byte[] getCert() {
        return this.cert;
    }

    public String getException() {
        return this.exception;
    }

    public String getHashCert() {
        return this.hashCert;
    }

    public String[] getHeaders() {
        return this.headers;
    }

    public int getStatus() {
        return this.status;
    }

    public boolean isHasWhitelistCert() {
        return this.hasWhitelistCert;
    }
}
