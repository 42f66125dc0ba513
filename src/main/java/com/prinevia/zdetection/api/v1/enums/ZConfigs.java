/*
 * Gives each setting the lowercase text key stored in ZConfig.key. The six keys line up by name
 * with the six settings of zEventSendApplicationSettings, but that message puts detail before
 * local severity, so the two must be paired by name, not by position.
 */
package com.prinevia.zdetection.api.v1.enums;

/**
 * The settings kept in the provider's ZConfig table; getTextKey() is the row's key.
 */
public enum ZConfigs
{
    DETECTION_ENGINE_STATE("detection_engine_state"),
    DETECTION_MODIFIED_FROM("detection_modified_from"),
    LOCAL_EVENT_SEVERITY("local_event_severity"),
    REMOTE_EVENT_SEVERITY("remote_event_severity"),
    LOCAL_EVENT_DETAIL("local_event_detail"),
    POLLING_INTERVAL("polling_interval");

    private final String textKey;

    ZConfigs(String textKey)
    {
        this.textKey = textKey;
    }

    public final String getTextKey()
    {
        return this.textKey;
    }
}
