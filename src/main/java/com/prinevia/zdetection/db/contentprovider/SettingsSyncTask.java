/*
 * Reads the stored settings rows and the Wi-Fi whitelist from the provider's database and sends
 * them as one command through Zcloud.notifyZipsCommand. run reads the ZConfig table first and
 * copies each recognised key into a zEventSendApplicationSettings builder. It then appends every
 * whitelisted BSSID and wraps the builder, with a timestamp, into a zIPSCommand. It reads through
 * the provider's own dbHelper, so it sees what the provider has just written. ZDetectionProvider
 * starts it on a new thread after a settings or whitelist change.
 */
package com.prinevia.zdetection.db.contentprovider;

import com.prinevia.zdetection.api.v1.enums.ZConfigs;
import com.prinevia.zdetection.db.model.WifiWhitelist;
import com.prinevia.zdetection.db.model.ZConfig;
import com.prinevia.zips.Zcloud;
import com.prinevia.zips.internal.ZipsInternal;
import com.prinevia.zips.zcloud.ZipsZcloud;

import core.DatabaseManager;
import common.DatabaseSession;
import core.CursorResultList;

/**
 * Notify ZIPS with the latest settings written into the content provider.
 */
final class SettingsSyncTask implements Runnable
{
    /**
     * The content provider to sync the settings for.
     */
    private final ZDetectionProvider provider;

    /**
     * Construct a new SettingsSyncTask with the specified content provider to sync the settings of.
     *
     * @param provider The content provider whose settings should be synced.
     */
    SettingsSyncTask(final ZDetectionProvider provider)
    {
        this.provider = provider;
    }

    @Override
    public final void run()
    {
        ZDetectionProvider.log("Sending app settings to native");
        final ZipsZcloud.zEventSendApplicationSettings.Builder eventSendApplicationSettingsBuilder = ZipsZcloud.zEventSendApplicationSettings.newBuilder();

        // Loads every ZConfig row with no selection. Rows whose key matches none of the checks
        // below are skipped, and if a key appears on several rows the builder keeps the value from
        // the last one read.
        CursorResultList<ZConfig> configs = new DatabaseSession.QueryBuilder<>(ZConfig.class, DatabaseManager.getInstance().withDatabase(provider.dbHelper.getReadableDatabase())).query();
        for (final ZConfig config : configs) {
            if (config.key.equals(ZConfigs.DETECTION_ENGINE_STATE.getTextKey())) {
                // The stored int is turned into the matching enum constant by valueOf. The other
                // enum-typed fields below are converted the same way, while the polling interval
                // is passed as the raw int.
                eventSendApplicationSettingsBuilder.setDetectionState(ZipsZcloud.zEventSendApplicationSettings.engine_state.valueOf(config.getValueAsInt()));
            }
            if (config.key.equals(ZConfigs.DETECTION_MODIFIED_FROM.getTextKey())) {
                eventSendApplicationSettingsBuilder.setDetectionSource(ZipsZcloud.zEventSendApplicationSettings.engine_modification_source.valueOf(config.getValueAsInt()));
            }

            if (config.key.equals(ZConfigs.LOCAL_EVENT_DETAIL.getTextKey())) {
                eventSendApplicationSettingsBuilder.setLocalEventDetail(ZipsZcloud.zEventSendApplicationSettings.event_detail.valueOf(config.getValueAsInt()));
            }
            if (config.key.equals(ZConfigs.LOCAL_EVENT_SEVERITY.getTextKey())) {
                eventSendApplicationSettingsBuilder.setLocalEventSeverity(ZipsZcloud.zEventSendApplicationSettings.event_severity.valueOf(config.getValueAsInt()));
            }
            if (config.key.equals(ZConfigs.POLLING_INTERVAL.getTextKey())) {
                eventSendApplicationSettingsBuilder.setPollingInterval(config.getValueAsInt());
            }
            if (config.key.equals(ZConfigs.REMOTE_EVENT_SEVERITY.getTextKey())) {
                eventSendApplicationSettingsBuilder.setRemoteEventSeverity(ZipsZcloud.zEventSendApplicationSettings.event_severity.valueOf(config.getValueAsInt()));
            }
        }
        // The first cursor is closed by hand once the loop has read every row, before the second
        // query opens another cursor.
        if (!configs.cursor.isClosed()) {
            configs.cursor.close();
        }
        CursorResultList<WifiWhitelist> wifi = new DatabaseSession.QueryBuilder<>(WifiWhitelist.class, DatabaseManager.getInstance().withDatabase(provider.dbHelper.getReadableDatabase())).query();

        for (final WifiWhitelist entry : wifi) {
            // BSSIDs are added in cursor order; an empty whitelist leaves the repeated field
            // empty.
            eventSendApplicationSettingsBuilder.addBssidWhitelist(entry.bssid);
        }
        if (!wifi.cursor.isClosed()) {
            wifi.cursor.close();
        }
        // The timestamp is the wall-clock time of this sync, not the time of the change that
        // started it.
        final ZipsInternal.zCommandContentProviderSettings.Builder localSettingsBuilder = ZipsInternal.zCommandContentProviderSettings.newBuilder()
                .setLocalSettings(eventSendApplicationSettingsBuilder)
                .setTimestamp(System.currentTimeMillis());
        final ZipsInternal.zCommandContentProviderSettings localSettings = localSettingsBuilder.build();
        final ZipsInternal.zIPSCommand.Builder zIpsCommandBuilder = ZipsInternal.zIPSCommand.newBuilder().setResponseContentProviderSettings(localSettings);
        final ZipsInternal.zIPSCommand zIpsCommand = zIpsCommandBuilder.build();
        Zcloud.notifyZipsCommand(ZipsInternal.zips_command_names.COMMAND_CONTENT_PROVIDER_SETTINGS, zIpsCommand);
        ZDetectionProvider.log("Done: Sending app settings to native");
    }
}
