/*
 * Measures how long a player stays logged in while the app is in the foreground, online and with
 * the SDK UI closed, and posts one retention record to the server once that time reaches a
 * threshold. The public event methods update the condition flags and then call
 * resumeSessionIfNeeded or pauseSessionIfNeeded, which start or stop the session clock and the
 * auto-track timer. startOrResumeSession schedules trackRetention for the time that remains.
 * trackRetention checks the persisted sendPlayerRetention setting, sends on a worker thread and
 * applies the result on the main looper. A failure schedules an exponential-backoff retry, and a
 * success marks the session as recorded.
 */
package com.elmeren.sdk.android;

import android.os.Handler;
import android.os.Looper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.json.JSONObject;

/*
 * This class is responsible for tracking Elmeren retention for login-logout sessions.
 */
class RetentionTracker {

    /**
     * Upper bound for the backoff delay computed in handleSendFailure.
     */
    private static final double MAX_RETRY_DELAY_SECS = 24 * 60 * 60; // 1 day

    private String token;
    private String sdkApiDomain;
    private String deviceId;
    /**
     * Compared against accumulated session seconds, not wall time; null means
     * scheduleAutoTrackRetention never arms the timer.
     */
    private Double recordRetentionAfterSecs; // when to send retention
    /**
     * Compared against wall-clock seconds since sessionStartedAt, paused periods included; null
     * means a resume never resets the session.
     */
    private Double resetSessionAfterSecs; // when to reset session

    /**
     * True only between startOrResumeSession and pauseSession, except that resetSession leaves it
     * unchanged.
     */
    private boolean isRunning = false; // whether a login-logout session is running
    private boolean isLoggedIn = false; // whether the player is logged in
    private boolean isInForeground = true; // whether the app is in the foreground
    private boolean hasNetworkConnectivity = true; // whether the device has network connectivity
    private Date sessionStartedAt; // when the current session started
    private Date sessionResumedAt; // when the current session was resumed

    /**
     * Both runnables are posted to this main-looper handler, so removeCallbacks can cancel each
     * one independently.
     */
    private final Handler MAIN = new Handler(Looper.getMainLooper());

    // Common runnable for retention tracking
    private final Runnable retentionRunnable = new Runnable() {
        @Override
        public void run() {
            trackRetention();
        }
    };

    // Retry attempt count for exponential backoff
    private int retryCount = 0;
    /**
     * Kept separate from retentionRunnable so that stopRetentionTimer, which runs at the start of
     * every send and on pause, leaves a pending retry in place.
     */
    private final Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            trackRetention();
        }
    };

    /**
     * While non-null, trackRetention returns early; only resetSession clears it.
     */
    private Date retentionRecordedAt; // when retention was last recorded
    /**
     * Set before the worker starts and cleared on the main looper when the result arrives, so only
     * one request is in flight.
     */
    private boolean isSendingRetention = false; // whether a retention is currently being sent

    /**
     * Holds only completed run periods; the current run is added when pauseSession runs.
     */
    private double accumulatedSessionTime = 0; // in seconds, used to track the accumulated session time

    public RetentionTracker(String token, String sdkApiDomain, String deviceId, Double recordRetentionAfterSecs, Double resetSessionAfterSecs) {
        this.token = token;
        this.sdkApiDomain = sdkApiDomain;
        this.deviceId = deviceId;
        this.recordRetentionAfterSecs = recordRetentionAfterSecs;
        this.resetSessionAfterSecs = resetSessionAfterSecs;
    }

    private void cancelRetry() {
        MAIN.removeCallbacks(retryRunnable);
    }

    private void handleSendFailure(Exception e) {
        // retryCount is read and then incremented, so the first failure waits 2^6 = 64 s, the
        // second 128 s, and the eleventh would be 2^16 = 65536 s; from the twelfth on, 2^17
        // exceeds the cap and the delay stays at 86400 s.
        double delay = Math.pow(2, 6 + (retryCount++));
        delay = Math.min(delay, MAX_RETRY_DELAY_SECS);
        ElmerenSdk.logError("Failed to track retention, will retry in " + (int)delay + " seconds (attempt " + retryCount + ")." + (e != null ? " Error: " + e : ""));
        scheduleRetry(delay);
    }

    private void pauseSession() {
        isRunning = false;
        // sessionResumedAt is null when the session was already paused or reset, so no time is
        // added twice. Example: resumed 90 s ago adds 90.0.
        if (sessionResumedAt != null) {
            accumulatedSessionTime += (new Date().getTime() - sessionResumedAt.getTime()) / 1000.0;
        }
        sessionResumedAt = null;
        // Only the auto-track timer is cancelled; a pending retry still fires and is gated by
        // trackRetention's own checks.
        stopRetentionTimer();
    }

    private void pauseSessionIfNeeded() {
        if (isRunning && !shouldBeRunning()) {
            pauseSession();
        }
    }

    private void resetSession() {
        // Clearing retentionRecordedAt lets the next session send retention again; isRunning and
        // retry state are not touched.
        accumulatedSessionTime = 0;
        retentionRecordedAt = null;
        sessionStartedAt = null;
        sessionResumedAt = null;
        stopRetentionTimer();
    }

    private void resumeSessionIfNeeded() {
        if (!isRunning && shouldBeRunning()) {
            startOrResumeSession();
        }
    }

    private void scheduleAutoTrackRetention() {
        stopRetentionTimer();
        // Nothing is scheduled when the threshold is unset or retention is already recorded for
        // this session.
        if (recordRetentionAfterSecs != null && retentionRecordedAt == null) {
            // Example: threshold 300, accumulated 120 gives a 180 s timer; accumulated 320 gives
            // -20, so it sends immediately.
            double delay = recordRetentionAfterSecs - accumulatedSessionTime;
            if (delay > 0) {
                ElmerenSdk.logInfo("Scheduling auto track retention in " + delay + " seconds");
                MAIN.postDelayed(retentionRunnable, (long)(delay * 1000));
            } else {
                ElmerenSdk.logInfo("Tracking retention immediately");
                trackRetention();
            }
        }
    }

    private void scheduleRetry(double delay) {
        // Replaces any queued retry so at most one is pending.
        cancelRetry();
        MAIN.postDelayed(retryRunnable, (long)(delay * 1000));
    }

    private boolean shouldBeRunning() {
        // onOpen and onClose pass no flag, so they rely on ElmerenSdk.isSdkOpen already holding
        // the new value when this is evaluated.
        return isLoggedIn && isInForeground && hasNetworkConnectivity && ElmerenSdk.isSdkOpen == false;
    }

    // Initialises or resumes a login-logout session and schedules automatic tracking if appropriate
    private void startOrResumeSession() {
        isRunning = true;
        Date now = new Date();
        // Wall-clock age of the session, including paused time; 0 when no session has started yet.
        double secsFromLastSessionStart = sessionStartedAt != null ?
                (now.getTime() - sessionStartedAt.getTime()) / 1000.0 : 0;
        // Example: reset after 3600, session started 4000 s ago; resetSession clears accumulated
        // time and the recorded marker, and the session then restarts at now.
        if (sessionStartedAt != null && resetSessionAfterSecs != null && secsFromLastSessionStart > resetSessionAfterSecs) {
            resetSession();
        }
        if (sessionStartedAt == null) {
            sessionStartedAt = now;
        }
        // Marks the start of the current run; earlier runs are already summed in
        // accumulatedSessionTime.
        sessionResumedAt = now;
        // The timer uses only accumulated time, so a resumed session waits just the remaining part
        // of the threshold.
        scheduleAutoTrackRetention();
    }

    private void stopRetentionTimer() {
        MAIN.removeCallbacks(retentionRunnable);
    }

    public void onClose() {
        // Resumes only if every shouldBeRunning condition now holds.
        resumeSessionIfNeeded();
    }

    public void onHasNetworkConnectivityChanged(boolean hasNetworkConnectivity) {
        this.hasNetworkConnectivity = hasNetworkConnectivity;
        if (hasNetworkConnectivity) {
            resumeSessionIfNeeded();
        } else {
            pauseSessionIfNeeded();
        }
    }

    public void onIsInForegroundChanged(boolean isInForeground) {
        this.isInForeground = isInForeground;
        if (isInForeground) {
            resumeSessionIfNeeded();
        } else {
            pauseSessionIfNeeded();
        }
    }

    // Handles a login event and starts or resumes a login-logout session
    public void onLogin() {
        this.isLoggedIn = true;
        // Every login starts a fresh session, even when the player was already logged in; it runs
        // only once the session should be running.
        resetSession();
        // resetSession does not change isRunning, so it is forced false here; otherwise
        // resumeSessionIfNeeded would do nothing while a run was already active and the fresh
        // session would never be timed.
        isRunning = false;
        resumeSessionIfNeeded();
    }

    public void onLogout() {
        this.isLoggedIn = false;
        // isRunning is left as it is; shouldBeRunning is now false, and the next onLogin clears
        // isRunning before resuming.
        resetSession();
    }

    public void onOpen() {
        // Pauses only if the SDK UI is now marked open, or another condition already fails.
        pauseSessionIfNeeded();
    }

    // Changes how many session seconds pass before retention is recorded and reschedules automatic tracking if needed
    public void setRecordRetentionAfterSecs(Double recordRetentionAfterSecs) {
        this.recordRetentionAfterSecs = recordRetentionAfterSecs;
        // When not running, the new value is picked up by the next startOrResumeSession.
        if (isRunning) {
            scheduleAutoTrackRetention();
        }
    }

    public void setResetSessionAfterSecs(Double resetSecondsAfterSessionStart) {
        // Only read in startOrResumeSession, so a running session is checked against it at its
        // next resume.
        this.resetSessionAfterSecs = resetSecondsAfterSessionStart;
    }

    // Tracks retention for the current login-logout session
    public void trackRetention() {
        // Reached from the auto timer, the retry timer or external callers; the guards run in
        // order: logged in, not yet recorded, setting allows sending, no send in flight.
        if (!isLoggedIn) {
            ElmerenSdk.logInfo("Not logged in, skipping retention tracking");
            return;
        }
        if (retentionRecordedAt != null) {
            ElmerenSdk.logInfo("Already recorded retention for this session, skipping");
            return;
        }
        // Check sendPlayerRetention API setting
        if (ElmerenSdk.appContext != null) {
            PersistedConfig persistedConfig = new PersistedConfig(ElmerenSdk.appContext);
            // A setting that was never stored counts as support-only; always, or any unrecognised
            // value, falls through and sends.
            String sendPlayerRetention = persistedConfig.getString("sendPlayerRetention", "support-only");
            if ("never".equals(sendPlayerRetention)) {
                ElmerenSdk.logInfo("RetentionTracker: sendPlayerRetention is never, skipping");
                return;
            }
            if ("support-only".equals(sendPlayerRetention)) {
                boolean hasSupportInteraction = persistedConfig.getBoolean("hasSupportInteraction", false);
                if (!hasSupportInteraction) {
                    ElmerenSdk.logInfo("RetentionTracker: sendPlayerRetention is support-only and user has not interacted with support, skipping");
                    return;
                }
            }
            // always: continue
        }
        if (isSendingRetention) {
            ElmerenSdk.logDebug("RetentionTracker: send already in progress, skipping");
            return; // already sending a retention, no need to track another one
        }
        isSendingRetention = true;
        // Cancels the auto timer so it cannot fire during the send; a failure re-arms only the
        // retry.
        stopRetentionTimer();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Exception caughtException = null;
                int responseCode = -1;
                try {
                    JSONObject requestBody = new JSONObject();
                    requestBody.put("token", token);
                    requestBody.put("deviceId", deviceId);
                    requestBody.put("metadata", ElmerenSdk.getMetadata(null));
                    if (ElmerenSdk.getLanguage() != null) {
                        requestBody.put("language", ElmerenSdk.getLanguage());
                    }
                    
                    // POST to the configured domain with the JSON body encoded as UTF-8.
                    URL url = new URL("https://" + sdkApiDomain + "/api/retention");
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setDoOutput(true);
                    
                    try (OutputStream os = connection.getOutputStream()) {
                        byte[] input = requestBody.toString().getBytes(StandardCharsets.UTF_8);
                        os.write(input, 0, input.length);
                    }
                    
                    // Any code other than 200, including other 2xx codes, is later treated as a
                    // failure.
                    responseCode = connection.getResponseCode();
                    connection.disconnect();
                } catch (Exception e) {
                    caughtException = e;
                }
                
                // Handle UI updates on main thread
                final Exception finalCaught = caughtException;
                final int finalResponseCode = responseCode;
                // The result is applied on the main looper, where the timers and retries run.
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        isSendingRetention = false;
                        if (finalCaught != null) {
                            handleSendFailure(finalCaught);
                            return;
                        }
                        
                        // On success, backoff restarts at 64 s for the next session, and
                        // retentionRecordedAt blocks further sends until resetSession.
                        if (finalResponseCode == HttpURLConnection.HTTP_OK) {
                            cancelRetry();
                            retryCount = 0;
                            retentionRecordedAt = new Date();
                            ElmerenSdk.logInfo("Successfully tracked retention");
                        } else {
                            // A non-200 response goes through the same backoff, with no exception
                            // to log.
                            handleSendFailure(null);
                        }
                    }
                });
            }
        }).start();
    }
}
