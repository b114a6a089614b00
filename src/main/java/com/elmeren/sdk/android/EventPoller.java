package com.elmeren.sdk.android;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Polls the events endpoint on the main-thread handler, running only while logged in, in the
 * foreground, online and with the SDK closed. Requests run on a fresh background thread, so
 * retryFailureCount and the dates are touched from both threads.
 */
class EventPoller {

    // Handler associated with the main looper
    private static final Handler MAIN =
            new Handler(Looper.getMainLooper());

    private final String token;
    private final String sdkApiDomain;
    private final String deviceId;

    private final PersistedConfig config;

    // Maximum interval between event polls (4 weeks)
    private static final double MAX_NEXT_POLL_INTERVAL_SECS = 4 * 7 * 24 * 60 * 60;

    private static final double MAX_RETRY_DELAY_SECS = 60 * 60 * 24; // 1 day

    /**
     * Retry exponent offset: delay is 2^(6 + count) seconds, so 0 gives 64s, 1 gives 128s, and 11
     * gives 131,072s, which is capped to 86,400.
     */
    private int retryFailureCount = 0;

    private Date nextPollDate;
    private Date lastPollDate;

    private boolean isRunning = false;
    private boolean isLoggedIn = false;
    private boolean isInForeground = true; // assume true on app launch
    private boolean hasNetworkConnectivity = true; // assume true on app launch
    // Bumped by reset, so a request that finishes after a logout or open drops its result.
    private volatile int generation = 0;

    /**
     * Restoring before resuming lets a persisted future date delay the first poll. isLoggedIn
     * starts false, so the resume here does nothing until onLogin.
     */
    public EventPoller(String token, String sdkApiDomain, String deviceId, PersistedConfig config) {
        this.token = token;
        this.sdkApiDomain = sdkApiDomain;
        this.deviceId = deviceId;
        this.config = config;
        // Restore any persisted next poll date
        restoreNextPollDateIfNeeded();
        // Start polling right away if the current state allows it.
        resumeIfNeeded(false);
    }

    private void pause() {
        isRunning = false;
        MAIN.removeCallbacks(pollRunnable);
    }

    private void pauseIfNeeded() {
        if (isRunning && !shouldBeRunning()) {
            pause();
        }
    }

    /**
     * Runs on the main thread via pollRunnable or a direct call; the network work runs on its own
     * thread and ends by scheduling another poll, unless the poller was reset meanwhile.
     */
    private void pollEventsRequest() {
        if (!isRunning) {
            return;
        }

        // Prevent rapid consecutive requests. Wait for at least 60 seconds in between.
        if (lastPollDate != null) {
            // A 60-second minimum gap from the last request; a poll 20s after the previous one is
            // pushed back by 40s.
            Date earliestAllowedTime = new Date(lastPollDate.getTime() + 60 * 1000);
            long timeUntilAllowed = earliestAllowedTime.getTime() - System.currentTimeMillis();
            if (timeUntilAllowed > 0) {
                // Reschedule poll events request for when minimum poll time has elapsed
                scheduleNextPollEventsRequest(timeUntilAllowed / 1000.0, false);
                return;
            }
        }

        // Set before the request starts, so failed requests also count toward the 60-second gap.
        lastPollDate = new Date();

        // Remove the persisted next poll date, since we're about to make a request.
        config.removeValue("eventPollerNextPollAt");

        final int requestGeneration = generation;
        new Thread(() -> {
            try {
                JSONObject requestBody = new JSONObject();
                requestBody.put("token", token);
                requestBody.put("deviceId", deviceId);

                String language = ElmerenSdk.getLanguage();
                if (language != null) {
                    requestBody.put("language", language);
                }

                requestBody.put("userLanguage", Locale.getDefault().getLanguage());

                ElmerenPlayer player = ElmerenSdk.getPlayer();
                String playerId = (player != null) ? player.getId() : null;
                if (playerId != null) {
                    requestBody.put("unsignedPlayerId", playerId);
                }

                String signedMetadataToken = ElmerenSdk.getSignedMetadataToken();
                if (signedMetadataToken != null) {
                    requestBody.put("signedMetadataToken", signedMetadataToken);
                }

                requestBody.put("sdkVersion", ElmerenSdk.getSdkVersion());

                String urlString = "https://" + sdkApiDomain + "/api/events";
                byte[] bodyBytes = requestBody.toString().getBytes(StandardCharsets.UTF_8);

                HttpURLConnection conn = (HttpURLConnection) new URL(urlString).openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setDoOutput(true);
                try (OutputStream outputStream = conn.getOutputStream()) {
                    outputStream.write(bodyBytes, 0, bodyBytes.length);
                }

                int responseCode = conn.getResponseCode();
                // Any non-200 code, including other 2xx codes, is treated as a failure and retried
                // with backoff without persisting the date.
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    conn.disconnect();
                    if (requestGeneration != generation) {
                        return;
                    }
                    // Calculate retry delay: start at 64s, double each failure (64, 128, 256...), cap at 1 day
                    double retryDelay = Math.min(Math.pow(2, 6 + retryFailureCount++), MAX_RETRY_DELAY_SECS);
                    ElmerenSdk.logError("Error fetching events, got response code " + responseCode + ", retrying in " + (int)retryDelay + " seconds");
                    scheduleNextPollEventsRequest(retryDelay, false);
                    return;
                }
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()));
                StringBuilder responseBuilder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    responseBuilder.append(line);
                }
                reader.close();
                conn.disconnect();
                String responseBody = responseBuilder.toString();
                if (requestGeneration != generation) {
                    return;
                }

                ElmerenSdk.logDebug("events response: " + responseBody);

                SdkEventsResponse eventsResponse = SdkEventsResponse.fromJson(responseBody);

                // Store whether the response has a support interaction
                boolean hasSupportInteraction = eventsResponse.getHasSupportInteraction();
                // Stores the new flag and returns the previous one, so the callback below fires
                // only on a false-to-true change.
                boolean previousHasSupportInteraction = config.getAndStoreBoolean(
                        "hasSupportInteraction", hasSupportInteraction, false);
                boolean previousHasDeviceSupportInteraction = config.getHasDeviceSupportInteraction();
                boolean hasDeviceSupportInteraction = eventsResponse.getHasDeviceSupportInteraction();
                config.updateHasDeviceSupportInteraction(hasDeviceSupportInteraction);

                if (hasSupportInteraction && !previousHasSupportInteraction) {
                    // Detected that the user has a new support interaction
                    ElmerenSdk.onHasSupportInteraction();
                }
                if (hasDeviceSupportInteraction && !previousHasDeviceSupportInteraction) {
                    // Detected that the user has a new support interaction for this specific device
                    ElmerenSdk.onHasDeviceSupportInteraction();
                }

                // Reset the retry failure count on successful request
                retryFailureCount = 0;

                // Schedule the next poll events request
                boolean shouldPersist = !eventsResponse.getHasSupportInteraction();
                scheduleNextPollEventsRequest(eventsResponse.getNextPollSeconds(), shouldPersist);

                ElmerenSdk.updateMessageCounts(
                        eventsResponse.getUnreadMessageCount(),
                        eventsResponse.getUnansweredMessageCount(),
                        eventsResponse.getResponseTimestampMs(),
                        false
                );

                // Notifications are shown on the main thread, in response order.
                MAIN.post(() -> {
                    for (ElmerenNotification notification : eventsResponse.getNotifications()) {
                        ElmerenNotificationManager.showNotification(ElmerenSdk.appContext, notification);
                    }
                });
            } catch (Exception e) {
                if (requestGeneration != generation) {
                    return;
                }
                // Calculate retry delay: start at 64s, double each failure (64, 128, 256...), cap at 1 day
                double retryDelay = Math.min(Math.pow(2, 6 + retryFailureCount++), MAX_RETRY_DELAY_SECS);
                ElmerenSdk.logError("Error fetching events, retrying in " + (int)retryDelay + " seconds.", e);
                scheduleNextPollEventsRequest(retryDelay, false);
            }
        }).start();
    }

    /**
     * Clears memory and the persisted keys but leaves isRunning and any pending callback
     * untouched; callers pause first or resume afterwards.
     */
    private void reset() {
        generation++;
        nextPollDate = null;
        lastPollDate = null;
        retryFailureCount = 0;
        // Clear any persisted next poll date
        config.removeValue("eventPollerNextPollAt");
        // Also clear the stored support interaction flag
        config.removeValue("hasSupportInteraction");
    }

    /**
     * Attempts to restore the next poll date from persisted storage.
     * Only restores the date if a player is resolved and no support interaction was detected.
     */
    private void restoreNextPollDateIfNeeded() {
        Date currentDate = new Date();

        // Without a resolved player, or after a support interaction, the persisted date is dropped
        // so polling starts soon instead.
        if (ElmerenSdk.resolvedPlayerId == null || config.getBoolean("hasSupportInteraction", false)) {
            config.removeValue("eventPollerNextPollAt");
            return;
        }

        // Check if we have a persisted next poll date
        Double persistedNextPollTimestampSeconds = config.getMaybeDouble("eventPollerNextPollAt");
        // The !(x > 0) form also rejects NaN as well as zero and negative values.
        if (persistedNextPollTimestampSeconds == null || !(persistedNextPollTimestampSeconds > 0)) {
            // No persisted next poll date
            config.removeValue("eventPollerNextPollAt");
            return;
        }

        // Convert persisted timestamp (in seconds) to Date
        Date restoredNextPollDate = new Date((long)(persistedNextPollTimestampSeconds * 1000));

        // Check if the restored date is in the past (already elapsed)
        if (!restoredNextPollDate.after(currentDate)) {
            // Next poll date has already elapsed, remove persisted value
            config.removeValue("eventPollerNextPollAt");
            return;
        }

        // Cap the restored date to the maximum poll interval
        Date maxValidNextPollDate = new Date(currentDate.getTime() + (long)(MAX_NEXT_POLL_INTERVAL_SECS * 1000));
        // Only past the cap is the value rewritten to storage, so later restores see the capped
        // date.
        if (restoredNextPollDate.getTime() > maxValidNextPollDate.getTime()) {
            // Restored date is too far in the future, store and use the capped date
            Date cappedDate = new Date(
                    Math.min(restoredNextPollDate.getTime(), maxValidNextPollDate.getTime()));
            config.storeDouble("eventPollerNextPollAt", cappedDate.getTime() / 1000.0);
            restoredNextPollDate = cappedDate;
        }

        nextPollDate = restoredNextPollDate;
        long intervalSeconds = (restoredNextPollDate.getTime() - currentDate.getTime()) / 1000;

        ElmerenSdk.logDebug("EventPoller: restored next poll date from storage: " +
                nextPollDate + " (in " + intervalSeconds + "s)");
    }

    /**
     * Removing the pending callback first keeps resume from leaving two polls queued. With no
     * known date, the first poll comes 1 second later.
     */
    private void resume() {
        isRunning = true;
        MAIN.removeCallbacks(pollRunnable);

        Date currentDate = new Date();

        if (nextPollDate == null) {
            // Schedule poll request for 1 second from now
            nextPollDate = new Date(currentDate.getTime() + 1000);
        }

        if (currentDate.before(nextPollDate)) {
            scheduleNextPollEventsRequest((nextPollDate.getTime() - currentDate.getTime()) / 1000.0, false);
        } else {
            pollEventsRequest();
        }
    }

    /**
     * reset forces a fresh resume even while already running, which restarts the schedule from a
     * 1-second delay.
     */
    private void resumeIfNeeded(boolean reset) {
        if (reset) {
            // Reset state
            reset();
        }
        if (shouldBeRunning()) {
            if (!isRunning || reset) {
                resume();
            }
        }
    }

    /**
     * Schedule the next events request to be made, specifying we want to poll in the given number
     * of seconds.
     *
     * @param secondsFromNow number of seconds from now to poll events
     * @param storeNextPollDate if true, stores the next poll date in persistent storage
     */
    private void scheduleNextPollEventsRequest(double secondsFromNow, boolean storeNextPollDate) {
        long currentTimeMillis = System.currentTimeMillis();
        // The fractional part below one millisecond is truncated; 0.0005 seconds becomes 0.
        long delayMillis = (long)(secondsFromNow * 1000);
        nextPollDate = new Date(currentTimeMillis + delayMillis);

        // Persist the next poll date, capped to the maximum poll interval, if requested.
        if (storeNextPollDate) {
            long maxValidNextPollDate = currentTimeMillis + (long)(MAX_NEXT_POLL_INTERVAL_SECS * 1000);
            long limitedPollTimestampMs = Math.min(nextPollDate.getTime(), maxValidNextPollDate);
            double nextPollTimestampSeconds = limitedPollTimestampMs / 1000.0;
            config.storeDouble("eventPollerNextPollAt", nextPollTimestampSeconds);
        }

        ElmerenSdk.logDebug("Scheduling poll events request in " + secondsFromNow + " seconds");
        // Replace any pending poll with the new one on the main thread.
        MAIN.post(() -> {
            MAIN.removeCallbacks(pollRunnable);
            MAIN.postDelayed(pollRunnable, delayMillis);
        });
    }

    private final Runnable pollRunnable = this::pollEventsRequest;

    /**
     * @return true iff we are in a state to poll events.
     */
    private boolean shouldBeRunning() {
        return isLoggedIn &&
                isInForeground &&
                hasNetworkConnectivity &&
                !ElmerenSdk.isSdkOpen;
    }

    public void onClose() {
        // Reset state and resume polling if conditions allow
        resumeIfNeeded(true);
    }

    public void onHasNetworkConnectivityChanged(boolean hasNetworkConnectivity) {
        this.hasNetworkConnectivity = hasNetworkConnectivity;
        if (hasNetworkConnectivity) {
            resumeIfNeeded(false);
        } else {
            pauseIfNeeded();
        }
    }

    public void onIsInForegroundChanged(boolean isInForeground) {
        this.isInForeground = isInForeground;

        if (isInForeground) {
            resumeIfNeeded(false);
        } else {
            pauseIfNeeded();
        }
    }

    public void onLogin() {
        isLoggedIn = true;

        // Restore any persisted next poll date
        restoreNextPollDateIfNeeded();

        resumeIfNeeded(false);
    }

    public void onLogout() {
        isLoggedIn = false;
        // Pause (if not already paused)
        pauseIfNeeded();
        // Reset state
        reset();
    }

    /**
     * Opening the SDK stops polling (shouldBeRunning is false while isSdkOpen) and clears state;
     * onClose resumes from scratch.
     */
    public void onOpen() {
        // Pause (if not already paused)
        pauseIfNeeded();
        // Reset state
        reset();
    }

    /**
     * Called when a remote push notification is received.
     * Will ensure the next poll events request is made as soon as possible, subject to rate limiting.
     */
    public void onRemotePushNotificationReceived() {
        // The earliest allowed time becomes now, or 60s after the last poll, and replaces
        // nextPollDate only when that moves the poll earlier.
        Date currentDate = new Date();

        // Also ensure we don't poll faster than the rate limit allows
        Date earliestAllowedPollEventsTime = currentDate;
        if (lastPollDate != null) {
            earliestAllowedPollEventsTime = new Date(lastPollDate.getTime() + 60 * 1000);
        }

        if (nextPollDate == null || nextPollDate.after(earliestAllowedPollEventsTime)) {
            nextPollDate = earliestAllowedPollEventsTime;
            // Store the next poll timestamp in persistent storage
            config.storeDouble("eventPollerNextPollAt", nextPollDate.getTime() / 1000.0);
        }

        // Do nothing if we shouldn't be running right now
        if (!shouldBeRunning()) {
            return;
        }

        // If we are not running, resume immediately
        if (!isRunning) {
            resume();
            return;
        }

        // If we are running but receive a push notification, delay the next request to be soon
        if (currentDate.before(nextPollDate)) {
            double secondsFromNow = (nextPollDate.getTime() - currentDate.getTime()) / 1000.0;
            // Persisted here, unlike backoff reschedules, to keep the earlier date across
            // restarts.
            scheduleNextPollEventsRequest(secondsFromNow, true);
        } else {
            pollEventsRequest();
        }
    }
}
