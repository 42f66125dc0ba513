/*
 * Pulls the CN value out of an X.500 name.
 */
package util;

import javax.security.auth.x500.X500Principal;

/**
 * Reads the host name a certificate is issued to.
 */
public final class CertificateHostExtractor {
    private CertificateHostExtractor() {
    }

    /**
     * The common name (CN) of the principal, or null when it has none.
     */
    public static String extractHost(X500Principal principal) {
        // The split happens only at commas not preceded by a backslash. For example, "CN=a\,b,O=x"
        // splits into "CN=a\,b" and "O=x", and the first CN match wins.
        for (String part : principal.getName(X500Principal.RFC2253).split("(?<!\\\\),")) {
            String attribute = part.trim();
            if (attribute.regionMatches(true, 0, "CN=", 0, 3)) {
                // Every backslash is deleted, so "a\,b" becomes "a,b".
                return attribute.substring(3).replace("\\", "");
            }
        }
        return null;
    }
}
