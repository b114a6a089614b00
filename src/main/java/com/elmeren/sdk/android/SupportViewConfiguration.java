package com.elmeren.sdk.android;

/**
 * What the support view needs to show a help-center page: the SDK token, the help-center domain,
 * the device id, the page path, the language (null for the device's), the metadata JSON and the
 * requested orientation (null to leave it as it is).
 */
public class SupportViewConfiguration {
    public final String token;
    public final String domain;
    public final String deviceId;
    /**
     * Must begin with "/"; the intent extra can replace it.
     */
    public final String path;
    public final String language;
    /**
     * Parsed as a JSON object when the page asks for its configuration.
     */
    public final String metadataJson;
    /**
     * An ActivityInfo screen orientation constant passed to setRequestedOrientation.
     */
    public final Integer orientation;

    public SupportViewConfiguration(String token, String domain, String deviceId, String path,
                                    String language, String metadataJson, Integer orientation) {
        this.token = token;
        this.domain = domain;
        this.deviceId = deviceId;
        this.path = path;
        this.language = language;
        this.metadataJson = metadataJson;
        this.orientation = orientation;
    }
}
