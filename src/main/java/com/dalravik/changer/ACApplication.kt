/*
 * Gathers ad consent and then configures and starts the Google Mobile Ads SDK according to the
 * user's age-group mark. onCreate must run first: it creates the consent manager and registers the
 * shared app-open ad manager for activity lifecycle events. checkConsent stores the mark and
 * pauses the loading screen while consent is gathered. Once consent allows ad requests,
 * initializeMobileAdsSdk applies age-based request settings, initializes the SDK and loads an
 * app-open ad. The atomic flag keeps that setup to a single run even though checkConsent can
 * trigger it twice.
 */
package com.dalravik.changer

import android.app.Activity
import android.app.Application
import android.widget.Toast
import com.dalravik.changer.adapters.NeutralAgeGroup
import com.dalravik.changer.helpers.LoadingScreen
import com.dalravik.changer.helpers.admob.AppOpenManager
import com.dalravik.changer.helpers.admob.GoogleMobileAdsConsentManager
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import java.util.concurrent.atomic.AtomicBoolean

class ACApplication : Application() {

    // A flag to track if mobile ads have been initialized.
    private val isMobileAdsInitializeCalled = AtomicBoolean(false)

    // A declaration for a class that will manage the user's consent for ads.
    private lateinit var consentManager: GoogleMobileAdsConsentManager

    // This shows how to access the shared AppOpenManager.
    val appOpenManager = AppOpenManager

    /**
     * Callback that checkConsent fires once consent gathering has completed, whatever the outcome.
     */
    interface ConsentCompletedListener {
        fun onConsentCompleted()
    }

    /**
     * Set by checkConsent and read later by initializeMobileAdsSdk, which may run from the
     * asynchronous consent callback.
     */
    private var neutralAgeGroupMark: String = ""
    private var listener: ConsentCompletedListener? = null

    fun onConsentCompleted() {}

    override fun onCreate() {
        super.onCreate()

        // Must be assigned here, before any checkConsent or canRequestAd call touches this
        // lateinit property.
        consentManager = GoogleMobileAdsConsentManager.getInstance(applicationContext)
        registerActivityLifecycleCallbacks(appOpenManager)
    }

    fun checkConsent(
        activity: Activity,
        neutralAgeGroupMark: String,
        loadingManager: LoadingScreen?,
        consentCompletedListener: ConsentCompletedListener? = null
    ) {
        this.neutralAgeGroupMark = neutralAgeGroupMark
        this.listener = consentCompletedListener
        // Stops the loading countdown so the time spent on the consent form does not use up the
        // loading time.
        loadingManager?.onPause()
        // The lambda runs when gathering ends; it resumes loading, starts ads if they are now
        // allowed, then notifies the caller.
        consentManager.gatherConsent(
            activity, NeutralAgeGroup.isUnderAgeOfConsent(neutralAgeGroupMark)
        ) {
            loadingManager?.onResume()
            if (consentManager.canRequestAds) {
                this.initializeMobileAdsSdk()
            }
            consentCompletedListener?.onConsentCompleted()
        }
        // Consent stored from an earlier session may already allow requests, so ads start now
        // without waiting for the form; the later call in the callback then returns early.
        if (consentManager.canRequestAds) {
            this.initializeMobileAdsSdk()
        }
    }

    fun canRequestAd(): Boolean {
        return consentManager.canRequestAds
    }

    fun isPrivacyOptionsRequired(): Boolean {
        return consentManager.isPrivacyOptionsRequired
    }

    fun showPrivacyOptionsForm(activity: Activity) {
        // An error from the form is only shown to the user as a short toast.
        consentManager.showPrivacyOptionsForm(activity) { formError ->
            if (formError != null) {
                Toast.makeText(activity, formError.message, Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun initializeMobileAdsSdk() {
        // getAndSet returns the old value, so only the first call gets past here and every later
        // call returns at once.
        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            return
        }

        // Apply the age-of-consent tag for ad requests requiring parental consent.
        val tagForChildDirectedTreatment =
            if (NeutralAgeGroup.isUnderAgeOfConsent(neutralAgeGroupMark)) 1 else 0

        // Apply max AdContentRating filter on ad requests.
        val maxAdContentRating = when (neutralAgeGroupMark) {
            NeutralAgeGroup.A1_8 -> RequestConfiguration.MAX_AD_CONTENT_RATING_G
            NeutralAgeGroup.A9_12 -> RequestConfiguration.MAX_AD_CONTENT_RATING_PG
            NeutralAgeGroup.A13_17 -> RequestConfiguration.MAX_AD_CONTENT_RATING_T
            else -> RequestConfiguration.MAX_AD_CONTENT_RATING_MA
        }
        // Starts from the current configuration so that settings made elsewhere are kept, then
        // overrides only these two values.
        val requestConfiguration: RequestConfiguration = MobileAds.getRequestConfiguration()
            .toBuilder()
            .setTagForUnderAgeOfConsent(tagForChildDirectedTreatment)
            .setMaxAdContentRating(maxAdContentRating)
            .build()
        MobileAds.setRequestConfiguration(requestConfiguration)
        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(this) {
            // Load an ad.
            appOpenManager.loadAd(this)
        }
    }
}
