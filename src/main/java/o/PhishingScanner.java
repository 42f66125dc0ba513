/*
 * Scans the fixed URL list given to the constructor and returns the URLs judged to be phishing, in
 * list order, with duplicates kept.
 */
package o;

import com.prinevia.siteinsight.PhishingApi;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Checks URLs against the phishing databases. A whitelisted URL is clean; otherwise it is phishing
 * when it is blacklisted, when the local classifier flags it or, with useCloud, when it is on the
 * Safe Browsing list.
 */
public class PhishingScanner {
    /**
     * This field is public and mutable. Set it to false before calling scan to keep every check
     * local.
     */
    public boolean useCloud = true;

    private final List<String> urls;

    public PhishingScanner(List<String> urls) {
        this.urls = urls;
    }

    /**
     * @return the URLs found to be phishing
     */
    public Collection<String> scan(PhishingApi api) {
        List<String> phishing = new ArrayList<String>();
        for (String url : urls) {
            // A whitelist match skips every other check, so a URL that is both whitelisted and
            // blacklisted is reported clean.
            if (api.checkWhitelisted(url)) {
                continue;
            }
            // The || chain short-circuits, so the cloud lookup runs only when both local checks
            // miss and useCloud is true.
            if (api.checkBlacklisted(url) || api.checkLocalPhish(url) || (useCloud && api.checkSafebrowsing(url))) {
                phishing.add(url);
            }
        }
        return phishing;
    }
}
