/*
 * Turns a settings JSON string into nullable typed values, each paired with a status that records
 * whether its key was absent, accepted or rejected. fromJson parses the text once, then checks
 * each key on its own, so one bad field never affects the others. Text that is not a JSON object
 * at all throws from the JSONObject constructor; per-field failures are caught and become INVALID.
 * Nested branding data is delegated to Branding.fromJson.
 */
package com.elmeren.sdk.android;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Strict decode of SDK settings JSON into typed fields, each with its own decode status.
 */
class SdkSettingsResponse {

    /**
     * MISSING means the key was absent. VALID can still carry a null value for the numeric and
     * branding fields when the key holds an explicit JSON null. INVALID always comes with a null
     * value, so callers must read the status rather than the value to tell these cases apart.
     */
    public enum DecodeStatus {
        MISSING,
        VALID,
        INVALID,
    }

    /**
     * Decoded values: null whenever the matching status is MISSING or INVALID, and possibly null
     * under VALID, as the enum explains.
     */
    public Double recordRetentionAfterSecs;
    public Double resetSessionAfterSecs;
    public Double retryIntervalSecs;
    public Double settingsPollIntervalSecs;
    public String sendPushToken;
    public String sendPlayerRetention;
    public Integer breadcrumbsMaxSizeInBytes;
    public Integer breadcrumbsMaxItemCount;
    public Double breadcrumbsMaxAgeInSeconds;
    public Branding branding;

    /**
     * Each status is set by exactly one branch of fromJson, one for each value field above.
     */
    public DecodeStatus recordRetentionAfterSecsStatus;
    public DecodeStatus resetSessionAfterSecsStatus;
    public DecodeStatus retryIntervalSecsStatus;
    public DecodeStatus settingsPollIntervalSecsStatus;
    public DecodeStatus sendPushTokenStatus;
    public DecodeStatus sendPlayerRetentionStatus;
    public DecodeStatus breadcrumbsMaxSizeInBytesStatus;
    public DecodeStatus breadcrumbsMaxItemCountStatus;
    public DecodeStatus breadcrumbsMaxAgeInSecondsStatus;
    public DecodeStatus brandingStatus;

    /**
     * Leaves every status null rather than MISSING; only fromJson fills them in.
     */
    public SdkSettingsResponse() {}

    public static SdkSettingsResponse fromJson(String jsonStr) throws JSONException {
        JSONObject json = new JSONObject(jsonStr);
        SdkSettingsResponse s = new SdkSettingsResponse();

        if (json.has("recordRetentionAfterSecs")) {
            try {
                // Explicit null is accepted as VALID with a null value. A value getDouble cannot
                // turn into a number, such as "abc", throws and is caught, so the field becomes
                // INVALID.
                s.recordRetentionAfterSecs = json.isNull("recordRetentionAfterSecs") ? null : json.getDouble("recordRetentionAfterSecs");
                s.recordRetentionAfterSecsStatus = DecodeStatus.VALID;
            } catch (JSONException e) {
                s.recordRetentionAfterSecs = null;
                s.recordRetentionAfterSecsStatus = DecodeStatus.INVALID;
            }
        } else {
            s.recordRetentionAfterSecs = null;
            s.recordRetentionAfterSecsStatus = DecodeStatus.MISSING;
        }

        if (json.has("resetSessionAfterSecs")) {
            try {
                s.resetSessionAfterSecs = json.isNull("resetSessionAfterSecs") ? null : json.getDouble("resetSessionAfterSecs");
                s.resetSessionAfterSecsStatus = DecodeStatus.VALID;
            } catch (JSONException e) {
                s.resetSessionAfterSecs = null;
                s.resetSessionAfterSecsStatus = DecodeStatus.INVALID;
            }
        } else {
            s.resetSessionAfterSecs = null;
            s.resetSessionAfterSecsStatus = DecodeStatus.MISSING;
        }

        if (json.has("retryIntervalSecs")) {
            try {
                s.retryIntervalSecs = json.isNull("retryIntervalSecs") ? null : json.getDouble("retryIntervalSecs");
                s.retryIntervalSecsStatus = DecodeStatus.VALID;
            } catch (JSONException e) {
                s.retryIntervalSecs = null;
                s.retryIntervalSecsStatus = DecodeStatus.INVALID;
            }
        } else {
            s.retryIntervalSecs = null;
            s.retryIntervalSecsStatus = DecodeStatus.MISSING;
        }

        if (json.has("settingsPollIntervalSecs")) {
            try {
                s.settingsPollIntervalSecs = json.isNull("settingsPollIntervalSecs") ? null : json.getDouble("settingsPollIntervalSecs");
                s.settingsPollIntervalSecsStatus = DecodeStatus.VALID;
            } catch (JSONException e) {
                s.settingsPollIntervalSecs = null;
                s.settingsPollIntervalSecsStatus = DecodeStatus.INVALID;
            }
        } else {
            s.settingsPollIntervalSecs = null;
            s.settingsPollIntervalSecsStatus = DecodeStatus.MISSING;
        }

        if (json.has("sendPushToken")) {
            try {
                // A null here is not VALID for this field: it fails the check below and ends
                // INVALID, unlike the numeric fields.
                String value = json.isNull("sendPushToken") ? null : json.getString("sendPushToken");
                // Only the three exact, case-sensitive words pass; for example "Always" or
                // "sometimes" is stored as null with INVALID status.
                if ("always".equals(value) || "support-only".equals(value) || "never".equals(value)) {
                    s.sendPushToken = value;
                    s.sendPushTokenStatus = DecodeStatus.VALID;
                } else {
                    s.sendPushToken = null;
                    s.sendPushTokenStatus = DecodeStatus.INVALID;
                }
            } catch (JSONException e) {
                s.sendPushToken = null;
                s.sendPushTokenStatus = DecodeStatus.INVALID;
            }
        } else {
            s.sendPushToken = null;
            s.sendPushTokenStatus = DecodeStatus.MISSING;
        }

        if (json.has("sendPlayerRetention")) {
            try {
                String value = json.isNull("sendPlayerRetention") ? null : json.getString("sendPlayerRetention");
                // Same rule as sendPushToken: a null value or any word outside the three gives
                // INVALID.
                if ("always".equals(value) || "support-only".equals(value) || "never".equals(value)) {
                    s.sendPlayerRetention = value;
                    s.sendPlayerRetentionStatus = DecodeStatus.VALID;
                } else {
                    s.sendPlayerRetention = null;
                    s.sendPlayerRetentionStatus = DecodeStatus.INVALID;
                }
            } catch (JSONException e) {
                s.sendPlayerRetention = null;
                s.sendPlayerRetentionStatus = DecodeStatus.INVALID;
            }
        } else {
            s.sendPlayerRetention = null;
            s.sendPlayerRetentionStatus = DecodeStatus.MISSING;
        }

        if (json.has("breadcrumbsMaxSizeInBytes")) {
            try {
                // getInt takes a numeric value's integer part rather than rejecting it, so 12.9 is
                // stored as 12 with VALID status; only values that cannot be read as a number
                // reach the catch.
                s.breadcrumbsMaxSizeInBytes = json.isNull("breadcrumbsMaxSizeInBytes") ? null : json.getInt("breadcrumbsMaxSizeInBytes");
                s.breadcrumbsMaxSizeInBytesStatus = DecodeStatus.VALID;
            } catch (JSONException e) {
                s.breadcrumbsMaxSizeInBytes = null;
                s.breadcrumbsMaxSizeInBytesStatus = DecodeStatus.INVALID;
            }
        } else {
            s.breadcrumbsMaxSizeInBytes = null;
            s.breadcrumbsMaxSizeInBytesStatus = DecodeStatus.MISSING;
        }

        if (json.has("breadcrumbsMaxItemCount")) {
            try {
                // Same integer rules as breadcrumbsMaxSizeInBytes.
                s.breadcrumbsMaxItemCount = json.isNull("breadcrumbsMaxItemCount") ? null : json.getInt("breadcrumbsMaxItemCount");
                s.breadcrumbsMaxItemCountStatus = DecodeStatus.VALID;
            } catch (JSONException e) {
                s.breadcrumbsMaxItemCount = null;
                s.breadcrumbsMaxItemCountStatus = DecodeStatus.INVALID;
            }
        } else {
            s.breadcrumbsMaxItemCount = null;
            s.breadcrumbsMaxItemCountStatus = DecodeStatus.MISSING;
        }

        if (json.has("breadcrumbsMaxAgeInSeconds")) {
            try {
                s.breadcrumbsMaxAgeInSeconds = json.isNull("breadcrumbsMaxAgeInSeconds") ? null : json.getDouble("breadcrumbsMaxAgeInSeconds");
                s.breadcrumbsMaxAgeInSecondsStatus = DecodeStatus.VALID;
            } catch (JSONException e) {
                s.breadcrumbsMaxAgeInSeconds = null;
                s.breadcrumbsMaxAgeInSecondsStatus = DecodeStatus.INVALID;
            }
        } else {
            s.breadcrumbsMaxAgeInSeconds = null;
            s.breadcrumbsMaxAgeInSecondsStatus = DecodeStatus.MISSING;
        }

        if (json.has("branding")) {
            try {
                // A non-object value makes getJSONObject throw, and a JSONException thrown inside
                // Branding.fromJson is caught the same way. Either case leaves branding null and
                // INVALID.
                s.branding = json.isNull("branding") ? null : Branding.fromJson(json.getJSONObject("branding"));
                s.brandingStatus = DecodeStatus.VALID;
            } catch (JSONException e) {
                s.branding = null;
                s.brandingStatus = DecodeStatus.INVALID;
            }
        } else {
            s.branding = null;
            s.brandingStatus = DecodeStatus.MISSING;
        }

        // Every field has a status by this point, so a caller can inspect each one without a null
        // check on the status itself.
        return s;
    }
}
