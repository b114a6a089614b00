package com.melravo.sdk.mediation;

import com.google.gson.Gson;
import com.melravo.sdk.common.Logger;
import com.melravo.sdk.common.network.NetworkUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Fetches the app's mediation instructions from the mediation back end, whose base URL is the
 * system property {@value #URL_PROPERTY}: GET &lt;base&gt;/instructions?appKey=&lt;app key&gt;. The
 * answer is kept and fetched again only after the instructions' minimum refresh time; a failed
 * fetch keeps the last instructions. Each fetch sets the instructions' hash from the raw JSON, so
 * changed instructions compare unequal.
 */
public class InstructionsProvider {
    public static final String URL_PROPERTY = "pam.mediation.url";
    private static final InstructionsProvider instance = new InstructionsProvider();
    private final Gson gson = new Gson();
    /**
     * Volatile, since callers set it outside the lock that getInstructions holds.
     */
    private volatile String appKey;
    private volatile MediationInstructions cached;
    /**
     * Like fetchedAt, only used under getInstructions' lock.
     */
    private String cachedFrom;
    private long fetchedAt;

    public static InstructionsProvider getInstance() {
        return instance;
    }

    void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    /**
     * Blocking; null until instructions were fetched once from the current URL.
     */
    public synchronized MediationInstructions getInstructions() {
        String url = requestUrl();
        if (url == null) {
            Logger.warn("no mediation back end set (" + URL_PROPERTY + ") or no app key");
            return null;
        }
        // A new URL, from a changed base or app key, drops the old instructions so they never
        // serve another URL.
        if (!url.equals(cachedFrom)) {
            cached = null;
        } else if (cached != null && System.currentTimeMillis() - fetchedAt < refreshMillis(cached)) {
            return cached;
        }
        try {
            String json = NetworkUtils.get(url);
            // Gson returns null for empty text; the NullPointerException that follows counts as a
            // failed fetch.
            MediationInstructions instructions = gson.fromJson(json, MediationInstructions.class);
            instructions.setHashCode(json.hashCode());
            cached = instructions;
        } catch (Exception e) {
            Logger.warn("failed fetching instructions: " + e);
        }
        // Also set after a failure. With instructions cached, the next try waits out the refresh
        // time; with none, every call fetches again.
        cachedFrom = url;
        fetchedAt = System.currentTimeMillis();
        return cached;
    }

    /**
     * The last fetched instructions, without fetching.
     */
    MediationInstructions getCachedInstructions() {
        return cached;
    }

    private static long refreshMillis(MediationInstructions instructions) {
        AppMediationSettings settings = instructions.getMediationSettings();
        // Missing settings fall back to a new AppMediationSettings' refresh time.
        return (settings == null ? new AppMediationSettings() : settings).getMinimumTimeBetweenInstructionsRefreshMills();
    }

    private String requestUrl() {
        String base = System.getProperty(URL_PROPERTY);
        if (base == null || appKey == null) {
            return null;
        }
        try {
            // Only the app key is URL-encoded; the base is used as given.
            return base + "/instructions?appKey=" + URLEncoder.encode(appKey, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this is not reached.
            throw new IllegalStateException(e);
        }
    }
}
