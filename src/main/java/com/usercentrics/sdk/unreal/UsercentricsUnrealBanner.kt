/*
 * Opens the Usercentrics first or second consent layer from Unreal, taking optional JSON settings
 * that are decoded on the calling thread and then acted on through the main looper. The
 * statusBarWasShown flag links showStatusBarIfNeeded to restoreStateOfStatusBar, so only a bar
 * this class revealed is hidden again. Handling a consent response schedules that restore, then
 * converts the response and forwards it to UsercentricsUnreal.
 */
package com.usercentrics.sdk.unreal

import android.app.Activity
import android.content.Context
import android.os.Handler
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import com.usercentrics.sdk.UsercentricsConsentUserResponse
import com.usercentrics.sdk.unreal.model.UnrealBannerSettings
import kotlinx.serialization.decodeFromString

class UsercentricsUnrealBanner(private val context: Context) {
    private var statusBarWasShown: Boolean = false
    private val jsonParser = UnrealUIJsonParser()

    /**
     * Open the Usercentrics layer.
     * Settings must be defined using [UnrealBannerSettings] data class.
     * If not set, it sets default values.
     */
    @Suppress("unused")
    fun showFirstLayer(bannerSettings: String? = null) {
        // Decoding happens before posting, so malformed JSON throws in the caller rather than on
        // the main thread, and null falls back to default settings.
        val settings = if (bannerSettings != null) {
            jsonParser.json.decodeFromString<UnrealBannerSettings>(bannerSettings)
        } else {
            UnrealBannerSettings()
        }

        runOnMainThread {
            showFirstLayerAction(settings)
        }
    }

    /**
     * Open the Usercentrics layer on the Second Layer view.
     * Settings must be defined using [UnrealBannerSettings] data class.
     * If not set, it sets default values.
     */
    @Suppress("unused")
    fun showSecondLayer(bannerSettings: String? = null) {
        val settings = if (bannerSettings != null) {
            jsonParser.json.decodeFromString<UnrealBannerSettings>(bannerSettings)
        } else {
            UnrealBannerSettings()
        }

        runOnMainThread {
            showSecondLayerAction(settings)
        }
    }

    /**
     * The restore is only posted, so the response is forwarded below before the status bar is
     * actually hidden.
     */
    internal fun sendHandleBannerResponseUnrealMessage(consentUserResponse: UsercentricsConsentUserResponse) {
        runOnMainThread {
            restoreStateOfStatusBar()
        }

        val unrealResponse = consentUserResponse.toUnrealPredefinedUIResponse()
        UsercentricsUnreal.handleBannerResponse(unrealResponse)
    }

    private fun runOnMainThread(action: () -> Unit) {
        // Each call creates a Handler on the context's main looper, and the action runs later even
        // when the caller is already on the main thread.
        Handler(context.mainLooper)
            .post {
                action()
            }
    }

    internal fun showStatusBarIfNeeded(statusBarColor: String?, windowFullscreen: Boolean?) {
        // A missing colour or a fullscreen window leaves the bar and the flag untouched, and a
        // context that is not an Activity does nothing either.
        if (statusBarColor == null || windowFullscreen == true) {
            return
        }

        (context as? Activity)?.window?.let {
            val insetsController = WindowCompat.getInsetsController(it, it.decorView)
            insetsController.show(WindowInsetsCompat.Type.statusBars())
            statusBarWasShown = true
        }
    }

    private fun restoreStateOfStatusBar() {
        if (!statusBarWasShown) {
            return
        }

        (context as? Activity)?.window?.let {
            val insetsController = WindowCompat.getInsetsController(it, it.decorView)
            insetsController.hide(WindowInsetsCompat.Type.statusBars())
            statusBarWasShown = false
        }
    }
}
