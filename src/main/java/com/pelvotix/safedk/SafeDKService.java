/*
 * Exposes the SafeDK user id, fetched from the SafeDK instance on each call.
 */
package com.pelvotix.safedk;

import com.safedk.android.SafeDK;

public class SafeDKService {
    public String GetUserId() {
        return SafeDK.getInstance().getUserId();
    }
}
