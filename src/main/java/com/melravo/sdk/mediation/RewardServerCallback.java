/*
 * Builds the callback body on the caller's thread from the Request and Pam's current values, then
 * posts it on a ThreadUtils worker. The URL comes from the instructions that are cached when the
 * worker runs. If there are no cached instructions or no URL, the reward is logged and dropped. A
 * failed POST is logged and not retried.
 */
package com.melravo.sdk.mediation;

import android.content.Context;

import com.google.gson.Gson;
import com.melravo.sdk.common.Logger;
import com.melravo.sdk.common.ThreadUtils;
import com.melravo.sdk.common.network.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Tells the app's server of an earned reward: one POST of a JSON object to the instructions'
 * reward callback URL, with the user id and the server callback data set through Pam.
 */
public class RewardServerCallback {

    public static void send(Request request) {
        // Filled before the hand-off, so later changes to Pam's values do not affect this
        // callback.
        final Map<String, Object> body = new HashMap<>();
        body.put("appKey", Pam.getAppKey());
        body.put("userId", Pam.getExternalUserId());
        body.put("data", Pam.getServerCallbackData());
        body.put("network", request.network.getShortId());
        body.put("placement", request.placementName);
        body.put("rewardName", request.reward.getName());
        body.put("rewardAmount", request.reward.getAmount());
        // The context is used only for its package name.
        body.put("package", request.context.getPackageName());
        ThreadUtils.execute(() -> {
            // Read on the worker, so this uses the cached instructions as they are at that moment.
            MediationInstructions instructions = InstructionsProvider.getInstance().getCachedInstructions();
            RewardsInstructions rewards = instructions == null ? null : instructions.getRewards();
            if (rewards == null || rewards.callbackUrl == null) {
                Logger.error("no reward callback URL");
                return;
            }
            try {
                // The body is serialized by Gson; a null value such as an unset user id is left
                // out by Gson's default settings.
                NetworkUtils.postJson(rewards.callbackUrl, new Gson().toJson(body));
            } catch (Exception e) {
                Logger.error("reward callback failed", e);
            }
        });
    }

    public static class Request {
        final Context context;
        final Reward reward;
        final AdNetworkType network;
        final String placementName;

        public Request(Context context, Reward reward, AdNetworkType network, String placementName) {
            this.context = context;
            this.reward = reward;
            this.network = network;
            this.placementName = placementName;
        }
    }
}
