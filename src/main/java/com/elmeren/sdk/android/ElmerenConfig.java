/*
 * Holds the language, free-form fields and tags that are passed along with page opens
 * (ElmerenNotificationManager hands one to ElmerenSdk.openPage).
 */
package com.elmeren.sdk.android;

import java.util.List;
import java.util.Map;

public class ElmerenConfig {
    private String language;
    private Map<String, Object> fields;
    private List<String> tags;

    public Map<String, Object> getFields() {
        return fields;
    }

    public String getLanguage() {
        return language;
    }

    public List<String> getTags() {
        return tags;
    }

    /**
     * The setters keep the given map or list object itself, not a copy, and return this so calls
     * can be chained.
     */
    public ElmerenConfig setFields(Map<String, Object> fields) {
        this.fields = fields;
        return this;
    }

    public ElmerenConfig setLanguage(String language) {
        this.language = language;
        return this;
    }

    public ElmerenConfig setTags(List<String> tags) {
        this.tags = tags;
        return this;
    }
}
