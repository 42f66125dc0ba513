/*
 * Loads sinkhole rules from the sinkhole_settings preferences when constructed, turning them into
 * blocked and allowed domain and address lists plus a default-block flag. createJSONCommands
 * serializes them as a JSON array of commands whose Type field is a CommandType code. It does this
 * by calling appendListCommands for the list commands and then appending one SETTINGS object,
 * built from stored stats and the auth token. Static helpers build standalone clear and shutdown
 * commands and add hosts to a stored phishing whitelist. The lists are filled only during
 * construction, and the getters hand out those same list objects.
 */
package com.prinevia.zdetection.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.prinevia.zdetection.internal.ZDetectionInternal;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import common.CloudSetup;
import common.DateFormatter;
import common.DebugLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ZVpnSettings {
    private List<String> blacklistedDomains = new ArrayList();
    private List<String> whitelistedDomains = new ArrayList();
    private List<AddressRule> blacklistedAddresses = new ArrayList();
    private List<AddressRule> whitelistedAddresses = new ArrayList();
    private boolean defaultBlock = false;
    private long updateTime = 0L;
    private Context context = null;

    private static void log(String message) {
        DebugLog.log(4, "ZVpnSettings: " + message);
    }

    /**
     * Keeps only the URL's host and adds it to the string set stored under
     * STAT_PHISHING_PRINEVIA_WHITELIST_DOMAINS, starting a new set when none is stored. Null or
     * one-character input, a URL with no host, or one that URI.create rejects leaves the set
     * unchanged, because the exception is swallowed.
     */
    public static void addWhitelistedPrineviaUrl(String url) {
        try {
            if(url != null && url.length() >= 2) {
                URI uri = URI.create(url);
                String host = uri.getHost();
                if(host != null) {
                    Set domains = DateFormatter.getSetStat("STAT_PHISHING_PRINEVIA_WHITELIST_DOMAINS");
                    if(domains == null) {
                        domains = new HashSet();
                    }

                    domains.add(host);
                    log("addWhitelistedPrineviaUrl - " + host);
                    DateFormatter.setStat("STAT_PHISHING_PRINEVIA_WHITELIST_DOMAINS", domains);
                }
            }
        } catch (Exception ignored) {
        }

    }

    /**
     * The result holds only Type 9, the CLEAR_LISTS code.
     */
    public static JSONObject createClearJSONCommand() throws JSONException {
        JSONObject clearJO = new JSONObject();
        clearJO.put("Type", ZVpnSettings.CommandType.CLEAR_LISTS.getCode());
        return clearJO;
    }

    /**
     * The result holds only Type 15, the SHUTDOWN code.
     */
    public static JSONObject createShutdownJSONCommand() throws JSONException {
        JSONObject clearJO = new JSONObject();
        clearJO.put("Type", ZVpnSettings.CommandType.SHUTDOWN.getCode());
        return clearJO;
    }

    /**
     * The returned array holds the list commands first, then a single SETTINGS object with Type
     * 16. When the STAT_ZPROTECT_CONFIG_ENABLED stat is set, all three arguments are ignored.
     * Blocking then follows STAT_ZPROTECT_SINKHOLE_ENABLED, phishing follows
     * STAT_ZPROTECT_PHISHING_ENABLED and TunnelUnsecureTraffic is always false. Otherwise the
     * arguments supply those three values.
     */
    public final JSONArray createJSONCommands(boolean zProtectBlock, boolean tunnelUnsecure, boolean enablePhishing) throws JSONException {
        Object commands;
        if(DateFormatter.getBooleanStat("STAT_ZPROTECT_CONFIG_ENABLED", false)) {
            log("Using ZPROTECT CONFIG");
            commands = new JSONArray();
            this.appendListCommands((JSONArray)commands, DateFormatter.getBooleanStat("STAT_ZPROTECT_SINKHOLE_ENABLED", false));
            JSONObject optionJO = new JSONObject();
            optionJO.put("Type", ZVpnSettings.CommandType.SETTINGS.getCode());
            optionJO.put("RemoteInspection", DateFormatter.getBooleanStat("STAT_PHISHING_REMOTE_INSPECTION", false));
            optionJO.put("ActionBlock", DateFormatter.getBooleanStat("STAT_PHISHING_ACTION_BLOCK", false));
            optionJO.put("EnablePhishing", DateFormatter.getBooleanStat("STAT_ZPROTECT_PHISHING_ENABLED", false));
            optionJO.put("ZPhishClassifierEnabled", DateFormatter.getBooleanStat("STAT_PHISHING_CLASSIFIER_ENABLED", false));
            // The classifier threshold falls back to 75.0 when no stat is stored.
            optionJO.put("ZPhishClassifierThreshold", DateFormatter.getFloatStat("STAT_PHISHING_THRESHOLD", 75.0F));
            optionJO.put("TunnelUnsecureTraffic", false);
            String authToken = "";
            CloudSetup.getInstance();
            // The token comes from the zcloud preferences of the app context; with no app context
            // the field is an empty string.
            Context ourContext = ZDetectionInternal.getAppContext();
            if(ourContext != null) {
                authToken = ourContext.getSharedPreferences("zcloud", 0).getString("AUTH_TOKEN", (String)null);
            }

            optionJO.put("AuthToken", "" + authToken);
            ((JSONArray)commands).put(optionJO);
        } else {
            commands = new JSONArray();
            this.appendListCommands((JSONArray)commands, zProtectBlock);
            JSONObject optionJO = new JSONObject();
            optionJO.put("Type", ZVpnSettings.CommandType.SETTINGS.getCode());
            optionJO.put("RemoteInspection", DateFormatter.getBooleanStat("STAT_PHISHING_REMOTE_INSPECTION", false));
            optionJO.put("ActionBlock", DateFormatter.getBooleanStat("STAT_PHISHING_ACTION_BLOCK", false));
            optionJO.put("EnablePhishing", enablePhishing);
            optionJO.put("ZPhishClassifierEnabled", DateFormatter.getBooleanStat("STAT_PHISHING_CLASSIFIER_ENABLED", false));
            optionJO.put("ZPhishClassifierThreshold", DateFormatter.getFloatStat("STAT_PHISHING_THRESHOLD", 75.0F));
            optionJO.put("TunnelUnsecureTraffic", tunnelUnsecure);
            String authToken1 = "";
            CloudSetup.getInstance();
            Context ourContext1 = ZDetectionInternal.getAppContext();
            if(ourContext1 != null) {
                authToken1 = ourContext1.getSharedPreferences("zcloud", 0).getString("AUTH_TOKEN", (String)null);
            }

            optionJO.put("AuthToken", "" + authToken1);
            ((JSONArray)commands).put(optionJO);
        }

        return (JSONArray)commands;
    }

    /**
     * Builds a short display text: up to five blocked domains, then up to five blocked addresses
     * written as [address/mask], or [address] when the mask is empty. Reaching a sixth entry in
     * either list appends an and-more suffix and stops that list, so long lists never print in
     * full.
     */
    public final String getBlackListAsString() {
        int i = 0;
        StringBuilder sb = new StringBuilder();
        int i1 = 0;

        for(String domain : this.blacklistedDomains) {
            if(++i1 > 5) {
                sb.append(" and ").append(this.blacklistedDomains.size() - i1).append(" more");
                break;
            }

            log("\t\t: " + domain);
            if(sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(domain);
        }

        for(ZVpnSettings.AddressRule address : this.blacklistedAddresses) {
            if(++i > 5) {
                sb.append(" and ").append(this.blacklistedAddresses.size() - i).append(" more");
                break;
            }

            log("\t\t: " + address);
            if(sb.length() > 0) {
                sb.append(", ");
            }

            sb.append("[").append(address.address);
            if(!TextUtils.isEmpty(address.mask)) {
                sb.append("/").append(address.mask);
            }
            sb.append("]");
        }

        return sb.toString();
    }

    /**
     * Returns the internal list itself, as the other list getters do, so changes a caller makes
     * show up in later commands and list texts.
     */
    public final List<ZVpnSettings.AddressRule> getBlacklistedAddressess() {
        return this.blacklistedAddresses;
    }

    public final List<String> getBlacklistedDomains() {
        return this.blacklistedDomains;
    }

    public final long getUpdateTime() {
        return this.updateTime;
    }

    /**
     * Same format and five-entry limits as getBlackListAsString, applied to the allowed lists.
     */
    public final String getWhiteListAsString() {
        int i = 0;
        StringBuilder sb = new StringBuilder();
        int i1 = 0;

        for(String domain : this.whitelistedDomains) {
            if(++i1 > 5) {
                sb.append(" and ").append(this.whitelistedDomains.size() - i1).append(" more");
                break;
            }

            log("\t\t: " + domain);
            if(sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(domain);
        }

        for(ZVpnSettings.AddressRule address : this.whitelistedAddresses) {
            if(++i > 5) {
                sb.append(" and ").append(this.whitelistedAddresses.size() - i).append(" more");
                break;
            }

            log("\t\t: " + address);
            if(sb.length() > 0) {
                sb.append(", ");
            }

            sb.append("[").append(address.address);
            if(!TextUtils.isEmpty(address.mask)) {
                sb.append("/").append(address.mask);
            }
            sb.append("]");
        }

        return sb.toString();
    }

    public final List<ZVpnSettings.AddressRule> getWhitelistedAddressess() {
        return this.whitelistedAddresses;
    }

    public final List<String> getWhitelistedDomains() {
        return this.whitelistedDomains;
    }

    /**
     * True when either blocked list has an entry; the default-block flag does not count.
     */
    public final boolean hasBlackList() {
        return this.blacklistedAddresses.size() > 0 || this.blacklistedDomains.size() > 0;
    }

    public final boolean hasWhiteList() {
        return this.whitelistedAddresses.size() > 0 || this.whitelistedDomains.size() > 0;
    }

    public final boolean isDefaultBlock() {
        return this.defaultBlock;
    }

    /**
     * Missing SinkholeSettings leaves every list empty and defaultBlock false. The four arrays are
     * read in this order: included addresses, included domains, excluded addresses, excluded
     * domains. A default entry in an included list sets defaultBlock and one in an excluded list
     * clears it, so an excluded default wins because it is read later. Empty entries are skipped.
     */
    private void initialize() {
        log("initialize()");

        try {
            SharedPreferences json = this.context.getSharedPreferences("sinkhole_settings", 0);
            // update_time is read first, so it is set even when no rules are stored or parsing
            // fails later.
            this.updateTime = json.getLong("update_time", 0L);
            String json1 = json.getString("SinkholeSettings", (String)null);
            if(json1 != null) {
                log("\tjson=" + json1);
                JSONObject settings = new JSONObject(json1);
                JSONArray includeAddresses = settings.getJSONArray("SinkholeIncludedAddresses");

                JSONObject addressJO;
                String address;
                String mask;
                int index;
                JSONArray includeDomains;
                for(index = 0; index < includeAddresses.length(); ++index) {
                    addressJO = includeAddresses.getJSONObject(index);
                    address = addressJO.getString("Address");
                    if(!TextUtils.isEmpty(address)) {
                        if(address.equalsIgnoreCase("default")) {
                            this.defaultBlock = true;
                        } else {
                            // A non-default address must carry a Mask key, since getString throws
                            // without one.
                            mask = addressJO.getString("Mask");
                            log("\tBlacklisting: " + address + "/" + mask);
                            this.blacklistedAddresses.add(new ZVpnSettings.AddressRule(address, mask));
                        }
                    }
                }

                includeDomains = settings.getJSONArray("SinkholeIncludedDomains");

                for(index = 0; index < includeDomains.length(); ++index) {
                    String includeDomain = includeDomains.getString(index);
                    if(!TextUtils.isEmpty(includeDomain)) {
                        if(includeDomain.equalsIgnoreCase("default")) {
                            this.defaultBlock = true;
                        } else {
                            log("\tBlacklisting: " + includeDomain);
                            this.blacklistedDomains.add(includeDomain);
                        }
                    }
                }

                JSONArray excludeAddresses = settings.getJSONArray("SinkholeExcludedAddresses");

                for(index = 0; index < excludeAddresses.length(); ++index) {
                    addressJO = excludeAddresses.getJSONObject(index);
                    address = addressJO.getString("Address");
                    if(!TextUtils.isEmpty(address)) {
                        if(address.equalsIgnoreCase("default")) {
                            this.defaultBlock = false;
                        } else {
                            mask = addressJO.getString("Mask");
                            log("\tWhitelisting: " + address + "/" + mask);
                            this.whitelistedAddresses.add(new ZVpnSettings.AddressRule(address, mask));
                        }
                    }
                }

                JSONArray excludeDomains = settings.getJSONArray("SinkholeExcludedDomains");

                for(index = 0; index < excludeDomains.length(); ++index) {
                    String excludeDomain = excludeDomains.getString(index);
                    if(!TextUtils.isEmpty(excludeDomain)) {
                        if(excludeDomain.equalsIgnoreCase("default")) {
                            this.defaultBlock = false;
                        } else {
                            log("\tWhitelisting: " + excludeDomain);
                            this.whitelistedDomains.add(excludeDomain);
                        }
                    }
                }

                // The SDK's own server hosts are always whitelisted
                String[] internalUrls = new String[]{ZDetectionInternal.getCloudId(this.context), ZDetectionInternal.getThreatPolicy().serverUrl};

                // Empty values are skipped, and each remaining URL contributes only its host.
                for(int urlIndex = 0; urlIndex < 2; ++urlIndex) {
                    String internalUrl = internalUrls[urlIndex];
                    if(!TextUtils.isEmpty(internalUrl)) {
                        URI uri = new URI(internalUrl);
                        log("\twhitelisted Internal domain: " + uri.getHost());
                        this.whitelistedDomains.add(uri.getHost());
                    }
                }
            } else {
                log("\tjson=null");
            }
        } catch (Exception e) {
            log("\tException initializing zVpnSettings: " + e);
        }

    }

    /**
     * With zProtectBlock set, this emits ADD_BLACKLIST and ADD_WHITELIST only for sides that have
     * entries, each with a Domains array and an Ips array of ip and mask pairs. It then emits
     * SET_DEFAULT_BLOCK with the loaded flag. Without zProtectBlock, only SET_DEFAULT_BLOCK with
     * false is sent, and no lists. Example: one blocked domain, no allowed entries and
     * defaultBlock false give a Type 3 object with that domain and an empty Ips array, then Type 6
     * with DefaultBlock false.
     */
    private void appendListCommands(JSONArray commands, boolean zProtectBlock) throws JSONException {
        JSONObject whitelistJO;
        if(zProtectBlock) {
            JSONArray ja;
            if(!this.blacklistedDomains.isEmpty() || !this.blacklistedAddresses.isEmpty()) {
                whitelistJO = new JSONObject();
                whitelistJO.put("Type", ZVpnSettings.CommandType.ADD_BLACKLIST.getCode());
                whitelistJO.put("Domains", new JSONArray(this.blacklistedDomains));
                ja = new JSONArray();

                for(ZVpnSettings.AddressRule address : this.blacklistedAddresses) {
                    JSONObject ipJO = new JSONObject();
                    ipJO.put("ip", address.address);
                    ipJO.put("mask", address.mask);
                    ja.put(ipJO);
                }

                whitelistJO.put("Ips", ja);
                commands.put(whitelistJO);
            }

            if(!this.whitelistedDomains.isEmpty() || !this.whitelistedAddresses.isEmpty()) {
                whitelistJO = new JSONObject();
                whitelistJO.put("Type", ZVpnSettings.CommandType.ADD_WHITELIST.getCode());
                whitelistJO.put("Domains", new JSONArray(this.whitelistedDomains));
                ja = new JSONArray();

                for(ZVpnSettings.AddressRule address : this.whitelistedAddresses) {
                    JSONObject ipJO = new JSONObject();
                    ipJO.put("ip", address.address);
                    ipJO.put("mask", address.mask);
                    ja.put(ipJO);
                }

                whitelistJO.put("Ips", ja);
                commands.put(whitelistJO);
            }

            whitelistJO = new JSONObject();
            whitelistJO.put("Type", ZVpnSettings.CommandType.SET_DEFAULT_BLOCK.getCode());
            whitelistJO.put("DefaultBlock", this.defaultBlock);
            commands.put(whitelistJO);
        } else {
            whitelistJO = new JSONObject();
            whitelistJO.put("Type", ZVpnSettings.CommandType.SET_DEFAULT_BLOCK.getCode());
            whitelistJO.put("DefaultBlock", false);
            commands.put(whitelistJO);
        }

    }

    /**
     * Loading happens only here, so an instance reflects the preferences at creation time, and a
     * new instance is needed to see later changes.
     */
    public ZVpnSettings(Context context) {
        this.context = context;
        this.initialize();
    }

    /**
     * Keeps the two strings it was given. Both must be four dot-separated decimal parts, or
     * construction throws.
     */
    public static final class AddressRule {
        public final String address;
        public final String mask;

        @Override
        public final String toString() {
            return "address=" + this.address + "/" + this.mask;
        }

        private long ipToLong(String ip) {
            String[] ipSegments = ip.split("\\.");
            long result = 0L;

            for(int i = 3; i >= 0; --i) {
                result |= Long.parseLong(ipSegments[3 - i]) << i * 8;
            }

            return result;
        }

        // Parsing both values rejects malformed addresses and masks
        private AddressRule(String address, String mask) {
            this.address = address;
            this.mask = mask;
            this.ipToLong(address);
            this.ipToLong(mask);
        }
    }

    /**
     * Each code is the number written into a command's Type field, so changing one changes the
     * JSON sent. This class itself produces only CLEAR_LISTS, SHUTDOWN, ADD_BLACKLIST,
     * ADD_WHITELIST, SET_DEFAULT_BLOCK and SETTINGS.
     */
    public static enum CommandType {
        PAUSE(1),
        RESUME(2),
        ADD_BLACKLIST(3),
        ADD_WHITELIST(4),
        GET_STATS(5),
        SET_DEFAULT_BLOCK(6),
        COPY_PCAP(7),
        GET_SESSIONS(8),
        CLEAR_LISTS(9),
        BLOCK_COUNTRY(10),
        ALLOW_COUNTRY(11),
        BLOCK_APP(12),
        ALLOW_APP(13),
        PHISHING_CHECK_RESULT(14),
        SHUTDOWN(15),
        SETTINGS(16),
        RELOAD_CONFIG(17),
        ADD_TUNNEL_BYPASS(18),
        WIFI_CHANGE(19);

        private final int code;

        CommandType(int code) {
            this.code = code;
        }

        public final int getCode() {
            return this.code;
        }
    }
}
