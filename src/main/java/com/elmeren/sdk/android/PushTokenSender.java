package com.elmeren.sdk.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sends the most recent push token to the server at most once per player and token. A send happens
 * only when the user is logged in, the app is in the foreground, the network is up, the session is
 * known and the configured policy allows it.
 */
class PushTokenSender {
    /** The number of consecutive failed send attempts so far. */
    private int retryCount = 0;
    /**
     * Both flags start true, so a send can go ahead before the first state-change callback
     * arrives.
     */
    private boolean isInForeground = true;
    private boolean hasNetworkConnectivity = true;

    private String sdkApiDomain;
    private String token;
    private String deviceId;
    private String lastProvidedProvider;
    private String lastProvidedPushToken;
    /**
     * Guards against starting a second request while one is in flight. It is cleared only on the
     * main thread when the result is posted.
     */
    private boolean isSendingPushToken = false;
    /**
     * Once this is set, no further send happens until sendCachedPushTokenIfNeeded resets it.
     */
    private boolean pushTokenSentSuccessfully = false;

    private SharedPreferences sharedPreferences;

    // Main-thread handler; retries and send results are posted here.
    private final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final double MAX_RETRY_DELAY_SECS = 60 * 60 * 24; /* 24 hours */

    /**
     * Prefix for preference keys recording when a push token was last sent successfully for a
     * player ID. The values are the timestamps at which they were last sent to the server.
     * We only write to these prefs after a successful sending.
     */
    private static final String PUSH_TOKEN_SENT_AT_PREFIX =
            "com.elmeren.sdk.android.pushTokenSentAt.";

    private final Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            startSendIfPossible();
        }
    };

    public PushTokenSender() {}

    private synchronized void cancelRetry() {
        MAIN.removeCallbacks(retryRunnable);
    }

    private static boolean equalsNullable(String lhs, String rhs) {
        return lhs == null ? rhs == null : lhs.equals(rhs);
    }

    /**
     * Returns a string of the form:
     * `com.elmeren.sdk.android.pushTokenSentAt.{playerId}.{sentPushToken}`.
     */
    private static String getPushTokenSentAtStorageKey(String lastUsedPushToken) {
        // With no resolved player, no key can be built, so both the skip check and the sent-at
        // record are bypassed.
        if (ElmerenSdk.resolvedPlayerId == null) {
            return null;
        }
        return
                PUSH_TOKEN_SENT_AT_PREFIX + ElmerenSdk.resolvedPlayerId + "." + lastUsedPushToken;
    }

    private synchronized SharedPreferences getSharedPreferences() {
        if (sharedPreferences == null && ElmerenSdk.appContext != null) {
            Context context = ElmerenSdk.appContext;
            sharedPreferences = context.getSharedPreferences(
                    context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        }
        return sharedPreferences;
    }

    /** Called on the main thread. */
    private synchronized void handleSendFailure(Exception caughtException) {
        // The backoff doubles from 64 seconds: attempts give 64, 128, 256 and so on, capped at
        // 86400 seconds. retryCount is incremented after its value is used as the exponent.
        double retrySecs =
                Math.min(Math.pow(2, retryCount++ + 6), MAX_RETRY_DELAY_SECS);
        ElmerenSdk.logError("Failed to send push token, will retry in " + (int)retrySecs +
                " seconds (attempt " + retryCount + ")." +
                (caughtException != null ? " Error: " + caughtException : ""));
        scheduleRetry(retrySecs);
    }

    /**
     * Removes preference keys of the form:
     * `com.elmeren.sdk.android.pushTokenSentAt.{playerId}.{sentPushToken}`
     * ...where the timestamp stored in the key value is older than 30 days.
     */
    private void pruneExpiredPushTokenSentAtKeys() {
        SharedPreferences sharedPreferences = getSharedPreferences();
        if (sharedPreferences == null) {
            return;
        }
        long nowMs = System.currentTimeMillis();
        long staleWindowMs = 30L * 24 * 60 * 60 * 1000; // 30 days
        long cutoffMs = nowMs - staleWindowMs;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        for (Map.Entry<String, ?> entry : sharedPreferences.getAll().entrySet()) {
            String key = entry.getKey();
            if (!key.startsWith(PUSH_TOKEN_SENT_AT_PREFIX)) {
                continue;
            }
            Object value = entry.getValue();
            // Only Long values are pruned, and those are what the success path writes. Entries
            // with this prefix but another type are kept.
            if (value instanceof Long && ((Long)value) < cutoffMs) {
                editor.remove(key);
                ElmerenSdk.logInfo("PushTokenSender: Pruned expired push token key: " + key);
            }
        }
        // All removals are committed in a single apply.
        editor.apply();
    }

    private synchronized void scheduleRetry(double retrySecs) {
        // Cancelling first means at most one retry is ever pending.
        cancelRetry();
        MAIN.postDelayed(retryRunnable, (long)(retrySecs * 1000));
    }

    private synchronized void sendPushTokenRequest(
            String token, String sdkApiDomain, String deviceId, String provider, String pushToken) {
        if (isSendingPushToken) {
            ElmerenSdk.logDebug("PushTokenSender: Already sending push token, skipping");
            return;
        }

        isSendingPushToken = true;

        // Network I/O runs on a background thread. The result is handed back to the main thread
        // through MAIN.
        new Thread(new Runnable() {
            public void run() {
                Exception caughtException = null;
                Integer responseCode = null;
                try {
                    JSONObject jsonBody = new JSONObject();
                    jsonBody.put("token", token);
                    jsonBody.put("deviceId", deviceId);
                    jsonBody.put("platform", "android");
                    jsonBody.put("provider", provider);
                    jsonBody.put("pushToken", pushToken);

                    ElmerenPlayer player = ElmerenSdk.getPlayer();
                    if (player != null) {
                        String unsignedPlayerId = player.getId();
                        if (unsignedPlayerId != null) {
                            jsonBody.put("unsignedPlayerId", unsignedPlayerId);
                        }
                    }

                    String signedMetadataToken = ElmerenSdk.getSignedMetadataToken();
                    if (signedMetadataToken != null) {
                        jsonBody.put("signedMetadataToken", signedMetadataToken);
                    }

                    jsonBody.put("sdkVersion", ElmerenSdk.getSdkVersion());

                    URL url = new URL("https://" + sdkApiDomain + "/api/push-token");
                    HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/json");
                    conn.setDoOutput(true);
                    conn.setConnectTimeout(15 * 1000);
                    conn.setReadTimeout(15 * 1000);

                    byte[] bodyBytes = jsonBody.toString().getBytes(StandardCharsets.UTF_8);
                    try (OutputStream os = conn.getOutputStream()) {
                        os.write(bodyBytes, 0, bodyBytes.length);
                    }

                    // Only the status code is read; the body is dropped with the connection.
                    responseCode = conn.getResponseCode();
                    conn.disconnect();
                } catch (Exception e) {
                    caughtException = e;
                }

                Exception finalCaughtException = caughtException;
                Integer finalResponseCode = responseCode;
                MAIN.post(new Runnable() {
                    public void run() {
                        // Takes the instance lock so that these state changes are atomic with the
                        // synchronized entry points.
                        synchronized (PushTokenSender.this) {
                            isSendingPushToken = false;
                            if (finalCaughtException != null) {
                                handleSendFailure(finalCaughtException);
                            } else if (finalResponseCode != null && finalResponseCode == HttpURLConnection.HTTP_OK) {
                                cancelRetry();
                                retryCount = 0;
                                pushTokenSentSuccessfully = true;
                                // The timestamp is keyed by the player resolved at completion
                                // time, which may differ from the player at send time.
                                String sentAtKey = getPushTokenSentAtStorageKey(pushToken);
                                if (sentAtKey != null) {
                                    SharedPreferences sharedPreferences = getSharedPreferences();
                                    if (sharedPreferences != null) {
                                        sharedPreferences.edit()
                                                .putLong(sentAtKey, System.currentTimeMillis())
                                                .apply();
                                    }
                                }
                                ElmerenSdk.logInfo("Successfully sent push token");
                            } else {
                                handleSendFailure(null);
                            }
                        }
                    }
                });
            }
        }).start();
    }

    private synchronized void startSendIfPossible() {
        // Every call clears any pending retry. A retry is scheduled again only after a send fails.
        cancelRetry();

        if (!ElmerenSdk.isLoggedIn) {
            ElmerenSdk.logInfo("PushTokenSender: user not logged in, postponing send");
            return;
        }

        if (isSendingPushToken) {
            ElmerenSdk.logDebug("PushTokenSender: send already in progress, skipping");
            return;
        }

        // If the app goes to the background or loses the network, sending stops silently. The
        // matching callback restarts it when the state returns.
        if (pushTokenSentSuccessfully || lastProvidedProvider == null || lastProvidedPushToken == null ||
                !isInForeground || !hasNetworkConnectivity) {
            return;
        }

        if (token == null || sdkApiDomain == null || deviceId == null) {
            ElmerenSdk.logInfo("PushTokenSender: SDK not initialized (token/domain/deviceId missing), postponing send");
            return;
        }

        // Avoid redundant push-token submissions. If we have already sent this token for this
        // player within the last 30 days, skip.
        {
            String sentAtKey = getPushTokenSentAtStorageKey(lastProvidedPushToken);
            if (sentAtKey != null) {
                SharedPreferences sharedPreferences = getSharedPreferences();
                // Only the key's presence is checked. Stored age matters only through pruning in
                // onSdkReady, so the 30-day window applies only after the next pruning.
                if (sharedPreferences != null && sharedPreferences.contains(sentAtKey)) {
                    ElmerenSdk.logInfo("PushTokenSender: Push token already sent within 30 days, skipping");
                    return;
                }
            }
        }

        // Don't send a push token if the push token config policy is never. Also don't send a push
        // token if the push token config policy is support-only and the device has not had
        // prior support interaction.
        if (ElmerenSdk.appContext != null) {
            PersistedConfig persistedConfig = new PersistedConfig(ElmerenSdk.appContext);
            String sendPushTokenConfigValue =
                    persistedConfig.getString(
                            "sendPushToken", "support-only");
            if ("never".equals(sendPushTokenConfigValue)) {
                ElmerenSdk.logInfo("PushTokenSender: sendPushToken is never, skipping");
                return;
            }

            boolean hasSupportInteraction =
                    persistedConfig.getHasDeviceSupportInteraction();

            // Any policy value other than "never" or "support-only" allows sending.
            if ("support-only".equals(sendPushTokenConfigValue) && !hasSupportInteraction) {
                ElmerenSdk.logInfo("PushTokenSender: device has not interacted with support and support-only push token is enabled, skipping");
                return;
            }
        }

        sendPushTokenRequest(token, sdkApiDomain, deviceId, lastProvidedProvider, lastProvidedPushToken);
    }

    public synchronized void onHasNetworkConnectivityChanged(boolean newValue) {
        hasNetworkConnectivity = newValue;
        if (hasNetworkConnectivity) {
            startSendIfPossible();
        }
    }

    public synchronized void onIsInForegroundChanged(boolean newValue) {
        isInForeground = newValue;
        if (isInForeground) {
            startSendIfPossible();
        }
    }

    public synchronized void onLogin(boolean isNewLogin) {
        if (isNewLogin) {
            sendPushTokenForChangedPlayerIfNeeded();
        } else {
            sendCachedPushTokenIfNeeded();
        }
    }

    /**
     * Stores the SDK session details, prunes expired sent-at keys and tries to send the push
     * token.
     */
    public synchronized void onSdkReady(
            String token,
            String sdkApiDomain,
            String deviceId) {
        this.token = token;
        this.sdkApiDomain = sdkApiDomain;
        this.deviceId = deviceId;

        // Pruning runs before the send attempt, so an entry older than 30 days no longer blocks
        // the resend.
        pruneExpiredPushTokenSentAtKeys();
        startSendIfPossible();
    }

    public synchronized void sendCachedPushTokenIfNeeded() {
        // Reset the retry state so that the last provided push token can be sent again.
        retryCount = 0;
        // Resetting this flag is what allows a token that was already sent to be sent again.
        pushTokenSentSuccessfully = false;
        startSendIfPossible();
    }

    /**
     * The value of `provider` can be any string, e.g. a `PushTokenType` string value (`fcm`).
     */
    public synchronized void sendPushToken(String provider, String pushToken) {
        // Keep us from sending the push token repeatedly if it's not changing.
        if (equalsNullable(provider, this.lastProvidedProvider) &&
                equalsNullable(pushToken, this.lastProvidedPushToken)) {
            return;
        }

        this.lastProvidedProvider = provider;
        this.lastProvidedPushToken = pushToken;
        sendCachedPushTokenIfNeeded();
    }

    public synchronized void sendPushTokenForChangedPlayerIfNeeded() {
        if (lastProvidedPushToken != null) {
            String sentAtKey = getPushTokenSentAtStorageKey(lastProvidedPushToken);
            SharedPreferences sp = getSharedPreferences();
            if (sentAtKey != null && sp != null) {
                // Remove the sent-at key for this player so that the push token gets resent.
                sp.edit().remove(sentAtKey).apply();
            }
        }
        // Ensure that we send the cached push token again now that the player is logged in.
        // startSendIfPossible() will wait to send it if we're not logged in yet.
        sendCachedPushTokenIfNeeded();
    }
}
