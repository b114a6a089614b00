package com.pelvotix.services.erroranalytics.payload.data;

import com.pelvotix.services.erroranalytics.payload.serialization.IJSONSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class just provides some basic information about the app for an in-context view of where the
 * error occurred.
 */
public class AppInfo implements IJSONSerializable {
    private String version;
    private String technicalVersion;
    private String bundleId;

    /**
     * @param version This can be a marketing version for the release. E.g. 1.250.
     * @param technicalVersion This is the technical/branch name for the current release.
     * @param bundleId This is the id of the bundle (bundle id for iOS, package name for Android).
     */
    public AppInfo(String version, String technicalVersion, String bundleId) {
        // Null and empty inputs are replaced so the JSON always carries a non-empty value for each
        // field.
        if(version == null || version.equals("")) {
            this.version = "Unknown";
        } else {
            this.version = version;
        }

        this.technicalVersion = technicalVersion;
        if(technicalVersion == null || technicalVersion.equals("")) {
            this.technicalVersion = "<no technical version set>";
        }

        this.bundleId = bundleId;
        if(bundleId == null || bundleId.equals("")) {
            this.bundleId = "<no bundle id set>";
        }
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject dict = new JSONObject();
        dict.put("version", version);
        dict.put("technicalVersion", technicalVersion);
        dict.put("bundleId", bundleId);

        return dict;
    }
}
