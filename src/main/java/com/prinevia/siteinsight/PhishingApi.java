/*
 * Checks URLs against native phishing databases by building candidate strings, hashing each with
 * SHA-256 and passing the digest bytes to native lookups. openNativeResources loads the databases
 * from a directory and records whether all of them loaded, and closeNativeResources releases them
 * and clears that flag. Blacklist checks try the exact URL and then the same URL with its trailing
 * slash toggled. Whitelist and safebrowsing checks first derive host suffixes, and safebrowsing
 * also derives path prefixes. Locally stored string sets are consulted before the native lookups.
 */
package com.prinevia.siteinsight;

import android.text.TextUtils;

import com.prinevia.zips.Zcloud;
import com.prinevia.zips.Zips;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import common.DateFormatter;
import common.HexUtils;
import common.Logger2;

public class PhishingApi {
    private static final String TAG = "PhishingApi";
    private long jniPointer = 0;
    /**
     * True only after openResources reports success; closeNativeResources resets it, and it keeps
     * its previous value if the native library cannot be loaded.
     */
    private boolean allDatabasesLoaded;

    static {
        // Referencing Zcloud here runs its class initialisation once, when this class is first
        // initialised and before any instance exists.
        Zcloud.no_op_load();
    }

    private static void info(String s) {
        Logger2.log(4, TAG + ": " + s);
    }

    private native boolean openResources(String phishingDatabasesDirectory);

    private native boolean closeResources();

    public boolean allDatabasesLoaded() {
        return allDatabasesLoaded;
    }

    public boolean checkSafebrowsing(String uri) {
        URI uri1 = URI.create(uri).normalize();

        int suffixLevels = 4;
        int prefixLevels = 4;

        String host = uri1.getHost();
        List<String> hostComponents = Arrays.asList(host.split("\\."));

        List<String> suffixes = new ArrayList<>();

        suffixes.add(TextUtils.join(".", hostComponents));

        // The full host is always the first suffix. Then, starting from the last two labels, the
        // suffix grows one label at a time, up to four extra suffixes, and stops before the full
        // host (i > 0) so it is not added twice.
        for (int i = hostComponents.size() - 2, j = 1; i > 0 && (j <= suffixLevels); i--, j++) {
            suffixes.add(TextUtils.join(".", hostComponents.subList(i, hostComponents.size())));
        }

        List<String> prefixes = new ArrayList<>();
        String path = uri1.getPath();

        // With no path, the only prefix is "/", plus the query form if a query exists; "/" already
        // ends with a slash, so no extra entry is added.
        if (path.equals("") || path.equals("/")) {
            path = "/";
        } else { // uri.getPath() not empty
            List<String> pathComponents = Arrays.asList(path.substring(1).split("/"));

            // This adds directory prefixes of at most three leading components. For example, a
            // path with components [1, 2, p.html] yields /1/ and /1/2/, and the last component is
            // never used here.
            for (int i = 1; i < Math.min(prefixLevels, pathComponents.size()); i++) {
                prefixes.add("/" + TextUtils.join("/", pathComponents.subList(0, i)) + "/");
            }
            prefixes.add("/");
        }
        prefixes.add(path);
        if (!path.endsWith("/")) {
            prefixes.add(path + "/");
        }
        if (uri1.getQuery() != null)
            prefixes.add(path + "?" + uri1.getQuery());

        for (String suffix : suffixes) {
            for (String prefix : prefixes) {
                // The suffix and prefix are joined with no separator, since the prefix already
                // starts with "/".
                if (checkSafebrowsing(HexUtils.sha256(suffix + prefix))) {
                    info("checkSafebrowsing - match for " + uri + " on " + suffix + prefix);
                    return true;
                }
            }
        }
        info("checkSafebrowsing no match for " + uri);
        return false;
    }

    /**
     * If the first native call fails to link, it loads the library once and retries. A second
     * failure is only logged.
     */
    public void openNativeResources(String dbPath) {
        try {
            allDatabasesLoaded = openResources(dbPath);
        } catch (UnsatisfiedLinkError e) {
            info("libzcloud.so load failed, trying to load...");
            try {
                System.loadLibrary("e");
                allDatabasesLoaded = openResources(dbPath);
            } catch (UnsatisfiedLinkError ex) {
                info("Can't manage to load libzcloud.so - giving up");
            }
        }


    }

    /**
     * The flag is cleared whatever closeResources returns.
     */
    public void closeNativeResources() {
        closeResources();
        allDatabasesLoaded = false;
    }


    /**
     * The native overloads receive SHA-256 digest bytes; the public String overloads do the
     * hashing.
     */
    private native boolean checkBlacklisted(byte[] uri);

    private native boolean checkWhitelisted(byte[] uri);

    private native boolean checkSafebrowsing(byte[] uri);

    public native boolean checkZPhish(String uri, float threshold);

    public boolean checkLocalPhish(String uri) {
        return Zips.runPhishingScan(uri);
    }

    public boolean checkBlacklisted(String uri) {
        if (uri.length() < 2) {
            info("checkBlacklisted too short " + uri);
            return false;
        }
        // The local list is used only when this setting is true (false if unset), and it is
        // matched by exact string without normalisation.
        boolean zprotectOn = DateFormatter.getBooleanStat("STAT_ZPROTECT_CONFIG_ENABLED", false);
        if (zprotectOn) {
            Set<String> localList = DateFormatter.getSetStat("STAT_ZPROTECT_PHISHING_BLACKLIST");
            if (localList != null && localList.contains(uri)) return true;
        }

        // first check the base url - i.e."http://www.google.com"
        if (checkBlacklisted(HexUtils.sha256(uri))) {
            info("checkBlacklisted match for " + uri);
            return true;
        }

        // if base did not return a hit, check the url with the trailing slash
        // added or removed
        String slashUrl;
        if (uri.endsWith("/")) {
            slashUrl = uri.substring(0, uri.length() - 1);
        } else {
            slashUrl = uri + "/";
        }
        if (checkBlacklisted(HexUtils.sha256(slashUrl))) {
            info("checkBlacklisted match for " + slashUrl);
            return true;
        }
        info("checkBlacklisted no match for " + slashUrl);
        return false;
    }

    // http:// urls are first checked whole, then by host suffixes
    public boolean checkWhitelisted(String uri) {
        // Input shorter than two characters is never whitelisted; https URLs skip the whole-URL
        // check and go straight to the host suffixes.
        if (uri.length() < 2) {
            info("checkWhitelisted too short " + uri);
            return false;
        }
        if (uri.startsWith("http://")) {
            boolean match = checkWhitelisted(HexUtils.sha256(uri));
            if (match) {
                info("checkWhitelisted - match for " + uri);
                return true;
            }
        }

        URI uri1 = URI.create(uri).normalize();
        int suffixLevels = 4;
        String host = uri1.getHost();

        List<String> hostComponents = Arrays.asList(host.split("\\."));
        List<String> suffixes = new ArrayList<>();

        suffixes.add(TextUtils.join(".", hostComponents));

        for (int i = hostComponents.size() - 2, j = 1;
             i > 0 && (j <= suffixLevels); i--, j++) {
            suffixes.add(TextUtils.join(".", hostComponents.subList(i, hostComponents.size())));
        }

        // The domain set is checked first, then the config set if enabled, then the native list; a
        // null set is skipped.
        Set<String> localList = DateFormatter.getSetStat("STAT_PHISHING_PRINEVIA_WHITELIST_DOMAINS");
        if (localList != null) {
            for (String suffix : suffixes) {
                if (localList.contains(suffix)) {
                    info("checkWhitelisted - match for examplecorp url");
                    return true;
                }
            }
        }

        boolean zprotectOn = DateFormatter.getBooleanStat("STAT_ZPROTECT_CONFIG_ENABLED", false);
        if (zprotectOn) {
            localList = DateFormatter.getSetStat("STAT_ZPROTECT_PHISHING_WHITELIST");
            if (localList != null) {
                for (String suffix : suffixes) {
                    if (localList.contains(suffix)) {
                        info("checkWhitelisted - match for zprotect config");
                        return true;
                    }
                }
            }
        }

        // Only the bare host suffix is hashed here, with no path.
        for (String suffix : suffixes) {
            if (checkWhitelisted(HexUtils.sha256(suffix))) {
                info("checkWhitelisted - match for " + uri + " on " + suffix);
                return true;
            }
        }
        info("checkWhitelisted no match for " + uri);
        return false;
    }
}
