/*
 * Holds optional setup values, an API domain and an orientation, behind setters that return the
 * same instance so calls chain; any value never set stays null.
 */
package com.elmeren.sdk.android;

public class InitializeOptions {
    private String apiDomain;
    private Integer orientation;

    public InitializeOptions() {}

    public InitializeOptions setApiDomain(String domain) {
        this.apiDomain = domain;
        return this;
    }

    public InitializeOptions setOrientation(Integer orientation) {
        this.orientation = orientation;
        return this;
    }

    public String getApiDomain() {
        return apiDomain;
    }

    public Integer getOrientation() {
        return orientation;
    }
}
