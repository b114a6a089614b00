/*
 * Bridges the Usercentrics SDK to an Unreal client through static methods on a companion object,
 * where @JvmStatic makes each one callable as a plain static Java method. Inputs arrive as JSON
 * strings and are decoded with the shared jsonParser. Results leave in one of two ways: returned
 * directly as JSON strings, or sent later as named messages through unrealMessageSender, for
 * callbacks and event subscriptions. init must succeed before the other calls, since they all
 * reach the SDK through usercentricsInstance. Both providers are mutable companion state that
 * every later call reads again.
 */
package com.usercentrics.sdk.unreal

import android.content.Context

import com.usercentrics.sdk.UserDecisionWrapper
import com.usercentrics.sdk.UsercentricsAnalyticsEventType
import com.usercentrics.sdk.UsercentricsEvent
import com.usercentrics.sdk.UsercentricsInternal
import com.usercentrics.sdk.UsercentricsOptions
import com.usercentrics.sdk.UsercentricsSDK
import com.usercentrics.sdk.UsercentricsServiceConsentWrapper
import com.usercentrics.sdk.errors.NotReadyException
import com.usercentrics.sdk.models.common.UsercentricsVariant
import com.usercentrics.sdk.models.settings.UsercentricsConsentType
import com.usercentrics.sdk.services.tcf.TCFDecisionUILayer
import com.usercentrics.sdk.services.tcf.interfaces.TCFUserDecisions
import com.usercentrics.sdk.unreal.data.UnrealAdditionalConsentModeData
import com.usercentrics.sdk.unreal.data.UnrealCCPAData
import com.usercentrics.sdk.unreal.data.UnrealCmpData
import com.usercentrics.sdk.unreal.data.UnrealConsents
import com.usercentrics.sdk.unreal.data.UnrealFirstLayerSettings
import com.usercentrics.sdk.unreal.data.UnrealPredefinedUIResponse
import com.usercentrics.sdk.unreal.data.UnrealServiceConsent
import com.usercentrics.sdk.unreal.provider.UnrealMessageProvider

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString

class UsercentricsUnreal {

    companion object {

        /**
         * Sent on the init error handler whenever an incoming JSON argument fails to decode. This
         * covers init and also the two save methods.
         */
        private const val INVALID_PARAMETER = "You have passed a null or empty argument."
        /**
         * One parser serves every encode and decode here, so all payloads to and from Unreal share
         * its json configuration.
         */
        internal val jsonParser = UnrealJsonParser()
        /**
         * Internal and mutable so a different provider can be put in place; unrealMessageSender
         * calls provide() on it for every message.
         */
        internal var unrealMessageProvider = UnrealMessageProvider()

        /**
         * Source of the SDK instance; because usercentricsInstance reads it on each access,
         * assigning a new provider redirects all later calls.
         */
        internal var usercentricsInstanceProvider: IUnrealUsercentricsInstanceProvider = UnrealUsercentricsInstanceProvider()

        /**
         * The getter has no backing field, so each use calls provide() again instead of caching
         * one instance.
         */
        private val usercentricsInstance: UsercentricsSDK
            get() = usercentricsInstanceProvider.provide()

        internal val unrealMessageSender
            get() = unrealMessageProvider.provide()

        /**
         * Decodes the options before checking the context, and either failure sends
         * HandleInitError and returns before initialize runs. Because of that order, bad JSON with
         * a null context reports INVALID_PARAMETER, not the context message. Readiness is reported
         * later through the callbacks handed to isReady, which are built from the decoded options.
         */
        @JvmStatic
        fun init(appContext: Context?, rawUnrealUserOptions: String) {
            val options = try {
                jsonParser.json.decodeFromString<UsercentricsOptions>(rawUnrealUserOptions)
            } catch (exception: Exception) {
                exception.printStackTrace()
                sendInitErrorMessage(INVALID_PARAMETER)
                return
            }

            if (appContext == null) {
                sendInitErrorMessage("App context is null")
                return
            }

            // isReady is registered right after initialize, with both calls scoped to
            // UsercentricsInternal by apply.
            UsercentricsInternal.apply {
                initialize(options, appContext)
                isReady(
                    onSuccess = initReadyCallback(options),
                    onFailure = initNotReadyCallback()
                )
            }
        }

        @JvmStatic
        fun getControllerId(): String {
            return usercentricsInstance.getControllerId()
        }

        /**
         * Returns nothing; the TCF data reaches the caller only through the callback built by
         * tcfDataCallback.
         */
        @JvmStatic
        fun getTCFData() {
            usercentricsInstance.getTCFData(
                callback = tcfDataCallback()
            )
        }

        /**
         * Copies the five CCPA fields into UnrealCCPAData, so the returned JSON has the
         * Unreal-side shape rather than the SDK's own type.
         */
        @JvmStatic
        fun getUSPData(): String {
            return usercentricsInstance.getUSPData()
                .let { data ->
                    jsonParser.json.encodeToString(
                        UnrealCCPAData(
                            version = data.version,
                            noticeGiven = data.noticeGiven,
                            optedOut = data.optedOut,
                            lspact = data.lspact,
                            uspString =data.uspString
                        )
                    )
                }
        }

        /**
         * Returns at once; success or failure is delivered through the two callbacks.
         */
        @JvmStatic
        fun restoreUserSession(controllerId: String) {
            usercentricsInstance.restoreUserSession(
                controllerId = controllerId,
                onSuccess = restoreSuccessCallback(),
                onFailure = restoreErrorCallback()
            )
        }

        /**
         * A null response is still encoded, as the JSON literal null, so Unreal receives
         * HandleBannerResponse either way.
         */
        @JvmStatic
        fun handleBannerResponse(predefinedUIResponse: UnrealPredefinedUIResponse?) {
            sendBannerResponse(jsonParser.json.encodeToString(predefinedUIResponse))
        }

        @JvmStatic
        fun subscribeOnConsentUpdated() {
            // The event payload goes to Unreal as JSON on the updated-consent handler.
            UsercentricsEvent.onConsentUpdated { usercentricsUserInteractionEvent ->
                sendOnConsentUpdatedMessage(jsonParser.json.encodeToString(usercentricsUserInteractionEvent))
            }
        }

        @JvmStatic
        fun disposeOnConsentUpdatedSubscription() {
            UsercentricsEvent.getUpdatedConsentEvent().tearDown()
        }

        @JvmStatic
        fun subscribeOnConsentMediation() {
            // The event payload goes to Unreal as JSON on the mediation handler.
            UsercentricsEvent.onConsentMediation { usercentricsUserInteractionEvent ->
                sendOnConsentMediationMessage(jsonParser.json.encodeToString(usercentricsUserInteractionEvent))
            }
        }

        @JvmStatic
        fun disposeOnConsentMediationSubscription() {
            UsercentricsEvent.getMediationConsentEvent().tearDown()
        }

        @JvmStatic
        @Throws(NotReadyException::class)
        fun getFirstLayerSettings(): String? {
            // Only the TCF variant produces JSON. Any other variant, or TCF with null tcf2
            // settings, returns null, and getCMPData may throw NotReadyException. Some fields are
            // renamed on the way: firstLayerDescription fills firstLayerMessage, and
            // firstLayerAdditionalInfo fills firstLayerDescription.
            return when(usercentricsInstance.getCMPData().activeVariant) {
                UsercentricsVariant.TCF -> {
                    usercentricsInstance.getCMPData().settings.tcf2?.let { tcf2 ->
                        jsonParser.json.encodeToString(
                            UnrealFirstLayerSettings(
                                firstLayerTitle = tcf2.firstLayerTitle,
                                firstLayerMessage = tcf2.firstLayerDescription,
                                firstLayerDescription = tcf2.firstLayerAdditionalInfo,
                                firstLayerNoteResurface = tcf2.firstLayerNoteResurface,
                                labelsPrivacyPolicyLinkLabel = tcf2.linksVendorListLinkLabel,
                                labelsCustomizeLinkLabel = tcf2.linksManageSettingsLabel,
                                purposesLabel = tcf2.labelsPurposes,
                                specialFeaturesLabel = tcf2.labelsFeatures,
                                buttonsAcceptButtonLabel = tcf2.buttonsAcceptAllLabel,
                                buttonsDenyButtonLabel = tcf2.buttonsDenyAllLabel,
                                buttonsSaveButtonLabel = tcf2.buttonsSaveLabel,
                            )
                        )
                    }
                }
                else -> null
            }
        }

        @JvmStatic
        fun acceptAllFirstLayerForTCF() {
            usercentricsInstance.acceptAllForTCF(
                tcfDecisionUILayer = TCFDecisionUILayer.FIRST_LAYER,
                consentType = UsercentricsConsentType.EXPLICIT,
            )
        }

        /**
         * Takes an optional JSON object mapping purpose id to legitimate-interest decision. For
         * example, {"2":true,"7":false} decodes to 2→true and 7→false. Null, empty or undecodable
         * input all become null, so the deny still runs, just without unsaved decisions.
         */
        @JvmStatic
        fun denyAllFirstLayerForTCF(rawUnsavedPurposeLIDecisions: String? = null) {
            val unsavedPurposeLIDecisions = rawUnsavedPurposeLIDecisions?.takeIf {
                it.isNotEmpty()
            }?.let {
                try {
                    // Inside let the parameter is smart-cast to non-null, so decoding it directly
                    // is the same as decoding it.
                    jsonParser.json.decodeFromString<Map<Int, Boolean>>(rawUnsavedPurposeLIDecisions)
                } catch (e: Exception) {
                    null
                }
            }

            usercentricsInstance.denyAllForTCF(
                tcfDecisionUILayer = TCFDecisionUILayer.FIRST_LAYER,
                consentType = UsercentricsConsentType.EXPLICIT,
                unsavedPurposeLIDecisions = unsavedPurposeLIDecisions,
            )
        }

        @JvmStatic
        fun denyAllFirstLayerForGDPR() {
            usercentricsInstance.denyAll(UsercentricsConsentType.EXPLICIT)
        }

        @JvmStatic
        fun acceptAllFirstLayerForGDPR() {
            usercentricsInstance.acceptAll(UsercentricsConsentType.EXPLICIT)
        }

        /**
         * Expects JSON for UserDecisionWrapper, and only its decisions list is used. On a decode
         * failure it returns an empty string and reports on HandleInitError, so callers must treat
         * "" as failure. On success it returns the consents from saveDecisions, wrapped and
         * encoded.
         */
        @JvmStatic
        fun saveDecisionsForGDPR(decisions: String): String {
            val decisionsList = try {
                jsonParser.json.decodeFromString<UserDecisionWrapper>(decisions).decisions
            } catch (exception: Exception) {
                exception.printStackTrace()
                sendInitErrorMessage(INVALID_PARAMETER)
                return ""
            }

            return jsonParser.json.encodeToString(
                UsercentricsServiceConsentWrapper(
                    services = usercentricsInstance.saveDecisions(decisionsList, UsercentricsConsentType.EXPLICIT)
                )
            )
        }

        /**
         * The index selects a constant by declaration order; for example, 0 picks the first value.
         * An index outside 0 until values().size throws ArrayIndexOutOfBoundsException before
         * track is called.
         */
        @JvmStatic
        fun track(eventTypeEnumIndex: Int) {
            val eventType = UsercentricsAnalyticsEventType.values()[eventTypeEnumIndex]
            usercentricsInstance.track(eventType)
        }

        @JvmStatic
        fun setCmpId(cmpId: Int) {
            usercentricsInstance.setCMPId(cmpId)
        }

        /**
         * Sends only the active variant, published apps and user location, not the full settings;
         * throws NotReadyException when the SDK is not ready.
         */
        @JvmStatic
        @Throws(NotReadyException::class)
        fun getCmpData(): String {
            return usercentricsInstance.getCMPData()
                .let { data ->
                    jsonParser.json.encodeToString(
                        UnrealCmpData(
                            activeVariant = data.activeVariant,
                            publishedApps = data.settings.publishedApps,
                            userLocation = data.userLocation
                        )
                    )
                }
        }

        @JvmStatic
        fun setABTestingVariant(variantName: String) {
            usercentricsInstance.setABTestingVariant(variantName = variantName)
        }

        @JvmStatic
        fun getABTestingVariant(): String {
            return usercentricsInstance.getABTestingVariant()
        }

        /**
         * Re-wraps the acString and provider list into UnrealAdditionalConsentModeData before
         * encoding.
         */
        @JvmStatic
        fun getAdditionalConsentModeData(): String =
            usercentricsInstance.getAdditionalConsentModeData()
                .let { data ->
                    jsonParser.json.encodeToString(
                        UnrealAdditionalConsentModeData(
                            acString = data.acString,
                            adTechProviders = data.adTechProviders
                        )
                    )
                }


        /**
         * Maps each SDK consent through the UnrealServiceConsent constructor; an empty list yields
         * UnrealConsents holding an empty list.
         */
        @JvmStatic
        fun getConsents(): String =
            usercentricsInstance.getConsents()
                .let { consents ->
                    jsonParser.json.encodeToString(
                        UnrealConsents(consents.map { UnrealServiceConsent(it) })
                    )
                }

        @JvmStatic
        fun clearUserSession() {
            // Returns at once; the outcome goes through the clear success and error callbacks.
            usercentricsInstance.clearUserSession(clearSuccessCallback(), clearErrorCallback())
        }

        @JvmStatic
        fun getUserSessionData(): String {
            return usercentricsInstance.getUserSessionData()
        }

        /**
         * Both strings must decode. If either fails, it returns "" and sends HandleInitError, and
         * nothing is saved. The save always uses FIRST_LAYER and EXPLICIT.
         */
        @JvmStatic
        fun saveDecisionsForTCF(
            tcfDecisionsJson: String,
            serviceDecisionsJson: String): String {

            // Declared outside the try so the first decode can assign it. Definite assignment
            // holds because the catch returns.
            val tcfDecisions: TCFUserDecisions
            val serviceDecisions = try {
                tcfDecisions = jsonParser.json.decodeFromString<TCFUserDecisions>(tcfDecisionsJson)
                jsonParser.json.decodeFromString<UserDecisionWrapper>(serviceDecisionsJson).decisions
            } catch (exception: Exception) {
                exception.printStackTrace()
                sendInitErrorMessage(INVALID_PARAMETER)
                return ""
            }

            return jsonParser.json.encodeToString(
                UsercentricsServiceConsentWrapper(
                    services = usercentricsInstance.saveDecisionsForTCF(
                        tcfDecisions,
                        TCFDecisionUILayer.FIRST_LAYER,
                        serviceDecisions,
                        UsercentricsConsentType.EXPLICIT
                    )
                )
            )
        }

        // CCPA
        @JvmStatic
        fun saveOptOutForCCPA(isOptedOut: Boolean) {
            // Records the CCPA opt-out flag as explicit consent; returns nothing.
            usercentricsInstance.saveOptOutForCCPA(isOptedOut, UsercentricsConsentType.EXPLICIT)
        }

        @JvmStatic
        fun changeLanguage(language: String) {
            // The language switch finishes asynchronously; its result arrives only through the two
            // callbacks.
            usercentricsInstance.changeLanguage(
                language = language,
                callback = changeLanguageSuccessCallback(),
                errorCallback = changeLanguageErrorCallback()
            )
        }

        /**
         * Each send helper maps one outcome to a fixed handler name. The Unreal side must listen
         * on these exact strings, so renaming one breaks delivery.
         */
        internal fun sendInitSuccessMessage(readyStatusString: String) {
            unrealMessageSender.sendUnrealMessage("HandleInitSuccess", readyStatusString)
        }

        /**
         * Used by init and also by decode failures in saveDecisionsForGDPR and
         * saveDecisionsForTCF, so this handler is not limited to initialization.
         */
        internal fun sendInitErrorMessage(errorMessage: String) {
            unrealMessageSender.sendUnrealMessage("HandleInitError", errorMessage)
        }

        /**
         * Private, and used only by handleBannerResponse.
         */
        private fun sendBannerResponse(predefinedUIResponseString: String) {
            unrealMessageSender.sendUnrealMessage(
                "HandleBannerResponse",
                predefinedUIResponseString
            )
        }

        internal fun sendRestoreSuccessMessage(readyStatusString: String) {
            unrealMessageSender.sendUnrealMessage("HandleRestoreSuccess", readyStatusString)
        }

        internal fun sendRestoreErrorMessage(errorMessage: String) {
            unrealMessageSender.sendUnrealMessage("HandleRestoreError", errorMessage)
        }

        internal fun sendClearSuccessMessage(readyStatusString: String) {
            unrealMessageSender.sendUnrealMessage("HandleClearSuccess", readyStatusString)
        }

        internal fun sendClearErrorMessage(errorMessage: String) {
            unrealMessageSender.sendUnrealMessage("HandleClearError", errorMessage)
        }

        internal fun sendTCFDataMessage(tcfData: String) {
            unrealMessageSender.sendUnrealMessage("HandleTCFData", tcfData)
        }

        /**
         * Called from the onConsentUpdated listener with the event already encoded to JSON.
         */
        internal fun sendOnConsentUpdatedMessage(updatedConsentEventString: String) {
            unrealMessageSender.sendUnrealMessage(
                "HandleOnConsentUpdated",
                updatedConsentEventString
            )
        }

        /**
         * Called from the onConsentMediation listener with the event already encoded to JSON.
         */
        internal fun sendOnConsentMediationMessage(mediationEventString: String) {
            unrealMessageSender.sendUnrealMessage(
                "HandleOnConsentMediation",
                mediationEventString
            )
        }
    }
}
