/*
 * Downloads SDK settings when the app is in the foreground and online, writes them into
 * PersistedConfig, and pushes retention thresholds to the RetentionTracker. The constructor
 * triggers the first attempt. Foreground and connectivity callbacks start a new attempt series or
 * cancel a pending retry. fetchSettings honours a persisted next-poll time, runs the GET on a
 * worker thread and, on failure, posts an exponential-backoff retry to the main-looper handler.
 * After one successful fetch, hasCompletedFetch stops all further fetches for the life of this
 * instance.
 */
package com.elmeren.sdk.android;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/* Class that fetches SDK settings from the server. */
class SdkSettingsFetcher {

    /**
     * Example: a stored poll time 40 days ahead is rewritten to now plus 28 days, so it cannot
     * postpone fetching indefinitely.
     */
    private static final double MAX_POLL_AT_OFFSET_SECS = 28 * 24 * 3600; // 28 days as extra safety for clock moving backwards
    private static final double MAX_RETRY_DELAY_SECS = 24 * 60 * 60; // 1 day

    /**
     * Set by the calling thread and cleared in the worker's finally block, hence volatile.
     */
    private volatile boolean isFetchingSettings = false; // whether the settings are currently being fetched
    private boolean isInForeground = true; // whether the app is in the foreground
    private boolean hasNetworkConnectivity = true; // whether the device has network connectivity
    /**
     * Written by the worker and never reset, so once true it disables shouldFetchSettings for
     * good.
     */
    private volatile boolean hasCompletedFetch = false; // whether we have fetched settings this session
    /**
     * Increments once per failure; fetchSettingsIfNeeded resets it to 0, while retries keep it so
     * the delay grows.
     */
    private int currentAttempt = 0; // current attempt number (0-indexed)

    private final PersistedConfig config;
    private final RetentionTracker retentionTracker;
    private final String token;
    private final String sdkApiDomain;
    private final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Calls fetchSettings directly rather than fetchSettingsIfNeeded, so the attempt count is not
     * reset.
     */
    private final Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            fetchSettings();
        }
    };

    public SdkSettingsFetcher(
            String token,
            String sdkApiDomain,
            PersistedConfig persistedConfig,
            RetentionTracker retentionTracker
    ) {
        this.token = token;
        this.sdkApiDomain = sdkApiDomain;
        this.config = persistedConfig;
        this.retentionTracker = retentionTracker;
        // The first attempt assumes foreground and connectivity, because the flags start as true.
        fetchSettingsIfNeeded();
    }

    private void fetchSettings() {
        // Settings are fetched at most once per SDK lifetime after a success, and never twice at
        // the same time. A retry that fires in the background or offline does nothing.
        if (isFetchingSettings || !shouldFetchSettings()) {
            return;
        }

        double now = System.currentTimeMillis() / 1000.0;
        // Epoch seconds; 0 means no poll time was stored, so the fetch proceeds at once.
        double nextPollAt = config.getDouble("settingsNextPollAt", 0);
        if (nextPollAt > 0) {
            double maxPollAt = now + MAX_POLL_AT_OFFSET_SECS;
            if (nextPollAt > maxPollAt) {
                config.storeDouble("settingsNextPollAt", maxPollAt);
                nextPollAt = maxPollAt;
            }
            // This early return schedules nothing; the next fetch starts only from a lifecycle
            // callback or an already pending retry.
            if (now < nextPollAt) {
                return; // not time to fetch settings yet
            }
        }

        // Set before the worker starts, so overlapping calls stop at the guard until the finally
        // block clears it.
        isFetchingSettings = true;

        ElmerenSdk.logInfo("Fetching settings");
        String urlString;
        try {
            // Token and SDK version are URL-encoded for the query string; the platform is fixed to
            // android.
            urlString = "https://" + sdkApiDomain +
                    "/api/settings?token=" + URLEncoder.encode(token, StandardCharsets.UTF_8.name()) +
                    "&platform=" + URLEncoder.encode("android", StandardCharsets.UTF_8.name()) +
                    "&sdkVersion=" + URLEncoder.encode(ElmerenSdk.getSdkVersion(), StandardCharsets.UTF_8.name());
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this path is not expected to
            // run.
            throw new RuntimeException("UTF-8 encoding not supported", e);
        }
        new Thread(() -> {
            HttpURLConnection connection = null;
            try {
                URL url = new URL(urlString);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setRequestProperty("Content-Type", "application/json");
                // Only 200 is parsed; any other code counts as a failed attempt.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    StringBuilder responseBuffer = new StringBuilder();
                    String line;
                    // readLine strips line breaks, so the joined body has no newlines; the reader
                    // uses the platform default charset.
                    while ((line = reader.readLine()) != null) {
                        responseBuffer.append(line);
                    }
                    reader.close();
                    String responseString = responseBuffer.toString();
                    ElmerenSdk.logInfo("Received settings: " + responseString);
                    // A parse failure throws into the catch below and is retried like a network
                    // error.
                    SdkSettingsResponse data = SdkSettingsResponse.fromJson(responseString);

                    // Process settings
                    if (data.recordRetentionAfterSecsStatus == SdkSettingsResponse.DecodeStatus.VALID) {
                        config.storeMaybeDouble("recordRetentionAfterSecs", data.recordRetentionAfterSecs);
                        if (retentionTracker != null) {
                            ElmerenSdk.logDebug("setting record retention after secs");
                            retentionTracker.setRecordRetentionAfterSecs(data.recordRetentionAfterSecs);
                        }
                    }
                    if (data.resetSessionAfterSecsStatus == SdkSettingsResponse.DecodeStatus.VALID) {
                        config.storeMaybeDouble("resetSessionAfterSecs", data.resetSessionAfterSecs);
                        if (retentionTracker != null) {
                            retentionTracker.setResetSessionAfterSecs(data.resetSessionAfterSecs);
                        }
                    }
                    if (data.settingsPollIntervalSecsStatus == SdkSettingsResponse.DecodeStatus.VALID) {
                        // Example: an interval of 3600 stores now plus 3600 s; null or
                        // non-positive values keep the previous poll time.
                        if (data.settingsPollIntervalSecs != null && data.settingsPollIntervalSecs > 0) {
                            double newNextPollAt = System.currentTimeMillis() / 1000.0 + data.settingsPollIntervalSecs;
                            config.storeDouble("settingsNextPollAt", newNextPollAt);
                        }
                    }

                    // Only the three known modes are stored; RetentionTracker reads
                    // sendPlayerRetention with support-only as the default.
                    if (data.sendPushTokenStatus == SdkSettingsResponse.DecodeStatus.VALID && data.sendPushToken != null && ("always".equals(data.sendPushToken) || "support-only".equals(data.sendPushToken) || "never".equals(data.sendPushToken))) {
                        config.storeString("sendPushToken", data.sendPushToken);
                    }

                    if (data.sendPlayerRetentionStatus == SdkSettingsResponse.DecodeStatus.VALID && data.sendPlayerRetention != null && ("always".equals(data.sendPlayerRetention) || "support-only".equals(data.sendPlayerRetention) || "never".equals(data.sendPlayerRetention))) {
                        config.storeString("sendPlayerRetention", data.sendPlayerRetention);
                    }

                    if (data.breadcrumbsMaxSizeInBytesStatus == SdkSettingsResponse.DecodeStatus.VALID) {
                        // Non-positive or null limits are ignored, so stored limits are never set
                        // to zero.
                        if (data.breadcrumbsMaxSizeInBytes != null && data.breadcrumbsMaxSizeInBytes > 0) {
                            config.updateBreadcrumbsMaxSizeInBytes(data.breadcrumbsMaxSizeInBytes);
                        }
                    }
                    if (data.breadcrumbsMaxItemCountStatus == SdkSettingsResponse.DecodeStatus.VALID) {
                        if (data.breadcrumbsMaxItemCount != null && data.breadcrumbsMaxItemCount > 0) {
                            config.updateBreadcrumbsMaxItemCount(data.breadcrumbsMaxItemCount);
                        }
                    }
                    if (data.breadcrumbsMaxAgeInSecondsStatus == SdkSettingsResponse.DecodeStatus.VALID) {
                        if (data.breadcrumbsMaxAgeInSeconds != null && data.breadcrumbsMaxAgeInSeconds > 0) {
                            config.updateBreadcrumbsMaxAgeInSeconds(data.breadcrumbsMaxAgeInSeconds);
                        }
                    }

                    // Prune persisted breadcrumbs to match any new limits
                    ElmerenSdk.pruneBreadcrumbsForCurrentLimits();
                    
                    // Store branding colors
                    if (data.branding != null && data.branding.colors != null) {
                        if (data.branding.colors.text != null) {
                            // Packs the components into an opaque ARGB int. Example: r=255, g=128,
                            // b=0 gives 0xFFFF8000.
                            int textColor = 0xFF000000 | (data.branding.colors.text.r << 16) | (data.branding.colors.text.g << 8) | data.branding.colors.text.b;
                            config.storeColor("textColor", textColor);
                        }
                        if (data.branding.colors.accent != null) {
                            int accentColor = 0xFF000000 | (data.branding.colors.accent.r << 16) | (data.branding.colors.accent.g << 8) | data.branding.colors.accent.b;
                            config.storeColor("accentColor", accentColor);
                        }
                        if (data.branding.colors.background != null) {
                            int backgroundColor = 0xFF000000 | (data.branding.colors.background.r << 16) | (data.branding.colors.background.g << 8) | data.branding.colors.background.b;
                            config.storeColor("backgroundColor", backgroundColor);
                        }
                        // Store status bar style
                        if (data.branding.statusBarStyle != null) {
                            config.storeStatusBarStyle(data.branding.statusBarStyle);
                        }
                    }

                    // After this, retries and lifecycle callbacks return at shouldFetchSettings.
                    hasCompletedFetch = true; // stop future fetches this session
                    return;
                } else {
                    // The counter is raised before scheduling, so the first retry waits 2^6 = 64
                    // s.
                    ElmerenSdk.logError("Error getting SDK settings, HTTP response code: " + connection.getResponseCode());
                    currentAttempt++;
                    scheduleRetry();
                }
            } catch (Exception e) {
                ElmerenSdk.logError("Error getting SDK settings", e);
                currentAttempt++;
                // Exceptions from the connection, the read or the parse all lead to the same
                // retry.
                scheduleRetry();
            } finally {
                // Allow the scheduled retry to start a new fetch
                isFetchingSettings = false;
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }).start();
    }

    private void fetchSettingsIfNeeded() {
        if (isFetchingSettings) {
            return; // already fetching settings
        }
        if (!shouldFetchSettings()) {
            return;
        }
        // Each lifecycle trigger starts a fresh backoff series.
        currentAttempt = 0;
        fetchSettings();
    }

    private void scheduleRetry() {
        // currentAttempt 1 gives 64 s, 2 gives 128 s; at 12, 2^17 = 131072 exceeds the cap, so the
        // delay stays at 86400 s.
        double delay = Math.min(Math.pow(2, currentAttempt + 5), MAX_RETRY_DELAY_SECS);
        long delayMs = (long) (delay * 1000);
        // At most one retry is pending.
        MAIN.removeCallbacks(retryRunnable);
        MAIN.postDelayed(retryRunnable, delayMs);
    }

    // Whether the settings should be fetched
    private boolean shouldFetchSettings() {
        // Check if device has network connectivity, app is in foreground and settings are not yet fetched
        return isInForeground && hasNetworkConnectivity && !hasCompletedFetch;
    }

    // Stop fetching settings
    private void stopFetchingSettings() {
        // Cancels any pending retry, but does not abort a request already running. That request
        // still finishes and clears the fetching flag; a retry it schedules does nothing while
        // settings should not be fetched.
        MAIN.removeCallbacks(retryRunnable);
    }

    private void stopFetchingSettingsIfNeeded() {
        // A running request continues; only a queued retry is removed.
        if (!shouldFetchSettings()) {
            stopFetchingSettings();
        }
    }

    // Handles when the device network connectivity changes
    public void onHasNetworkConnectivityChanged(boolean isConnected) {
        hasNetworkConnectivity = isConnected;
        if (isConnected) {
            // Starts a new series unless a fetch is already running, the app is in the background,
            // or a fetch has completed.
            fetchSettingsIfNeeded();
        } else {
            stopFetchingSettingsIfNeeded();
        }
    }

    // Handles when the app moves to or from the foreground
    public void onIsInForegroundChanged(boolean isInForeground) {
        this.isInForeground = isInForeground;
        if (isInForeground) {
            fetchSettingsIfNeeded();
        } else {
            // Leaving the foreground cancels only a pending retry; a request already in flight
            // still completes.
            stopFetchingSettingsIfNeeded();
        }
    }
}
