/*
 * Wraps one process's UMP consent information. gatherConsent refreshes that information and shows
 * the consent form only where it is required. canRequestAds and isPrivacyOptionsRequired read the
 * current state each time they are accessed. The listener gets exactly one call: with the form's
 * outcome after a successful update, or with the request error after a failed one.
 */
package com.dalravik.changer.helpers.admob

import android.app.Activity
import android.content.Context
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform

/**
 * Gathers ad consent through the User Messaging Platform; one instance per process.
 */
class GoogleMobileAdsConsentManager private constructor(context: Context) {
    /**
     * Fetched once, from the context given to the first getInstance call.
     */
    private val consentInformation: ConsentInformation =
        UserMessagingPlatform.getConsentInformation(context)

    fun interface OnConsentGatheringCompleteListener {
        fun consentGatheringComplete(error: FormError?)
    }

    /**
     * Read fresh on each access, so it follows any update made by gatherConsent.
     */
    val canRequestAds: Boolean
        get() = consentInformation.canRequestAds()

    val isPrivacyOptionsRequired: Boolean
        get() = consentInformation.privacyOptionsRequirementStatus ==
            ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED

    /**
     * Updates the consent info with the under-age tag, shows the form where one is required, then
     * calls the listener once with the form error or null.
     */
    fun gatherConsent(
        activity: Activity,
        isUnderAgeOfConsent: Boolean,
        listener: OnConsentGatheringCompleteListener
    ) {
        val params = ConsentRequestParameters.Builder()
            .setTagForUnderAgeOfConsent(isUnderAgeOfConsent)
            .build()
        // The first lambda runs when the update succeeds and the second when it fails; only one of
        // them reaches the listener.
        consentInformation.requestConsentInfoUpdate(activity, params, {
            // The listener gets null when no form was needed or the form closed without error.
            UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity) { formError ->
                listener.consentGatheringComplete(formError)
            }
        }, { requestError -> listener.consentGatheringComplete(requestError) })
    }

    fun showPrivacyOptionsForm(
        activity: Activity,
        listener: ConsentForm.OnConsentFormDismissedListener
    ) {
        UserMessagingPlatform.showPrivacyOptionsForm(activity, listener)
    }

    companion object {
        @Volatile
        private var instance: GoogleMobileAdsConsentManager? = null

        /**
         * Double-checked locking: the volatile read returns an existing instance without locking,
         * and the second check under the lock stops two threads from each building one. The
         * context passed to later calls is ignored.
         */
        fun getInstance(context: Context): GoogleMobileAdsConsentManager =
            instance ?: synchronized(this) {
                instance ?: GoogleMobileAdsConsentManager(context).also { instance = it }
            }
    }
}
