package com.pelvotix.tracking;

import android.content.Context;

/**
 * A source of the advertising id: null when the user limits ad tracking.
 */
public interface AdIdProvider {
    /**
     * Any failure is thrown; null still means tracking is limited.
     */
    String fetchAdId(Context context) throws Exception;
}
