/*
 * Keeps at most one loaded app-open ad in a process-wide object and guards against overlapping
 * loads and shows. It also counts started activities to notice when the whole app comes back from
 * the background. Loads report to the listener passed in, or else to the one set by setListener;
 * shows report to the listener passed to showAdIfAvailable. A shown ad is dropped once it is
 * dismissed or fails to show, so the next show has to load again. A return to the foreground calls
 * onAppOpenStartLifecycle on the set listener, unless disableShowingNextAd was called first.
 */
package com.dalravik.changer.helpers.admob

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import com.solmerel.voice.nw.R

/**
 * Loads and shows the app-open ad, and tells its listener when the app comes back to the
 * foreground (registered by the application as its activity lifecycle callbacks).
 */
object AppOpenManager : Application.ActivityLifecycleCallbacks {

    interface AppOpenManagerListener {
        fun onAppOpenLoaded()
        fun onAppOpenFailedToLoad()
        fun onAppOpenShowed()
        fun onAppOpenDismissed()
        fun onAppOpenFailedToShow()
        fun onAppOpenClicked()
        fun onAppOpenStartLifecycle()
    }

    /**
     * Receives foreground returns and the results of loads started without their own listener.
     */
    private var listener: AppOpenManagerListener? = null
    private var appOpenAd: AppOpenAd? = null
    /**
     * Set while a request is out, so loadAd does not start a second one.
     */
    private var isLoadingAd = false
    /**
     * True from the show until the ad is dismissed or fails to show; showAdIfAvailable does
     * nothing meanwhile.
     */
    private var isShowingAd = false
    private var skipNextForeground = false
    /**
     * Number of activities currently started. A stop that brings it to zero marks the app as in
     * the background.
     */
    private var startedActivities = 0
    /**
     * Stays false until the count first drops to zero, so the app's first start is not taken for a
     * return to the foreground.
     */
    private var wasInBackground = false

    fun setListener(listener: AppOpenManagerListener) {
        this.listener = listener
    }

    /**
     * Reports to the listener set by setListener at the time the load ends.
     */
    fun loadAd(context: Context) {
        loadAd(context, null)
    }

    fun loadAd(context: Context, listener: AppOpenManagerListener?) {
        // An ad already held skips the load, and that ad stays until it is shown.
        if (isLoadingAd || isAdAvailable()) {
            return
        }
        isLoadingAd = true
        AppOpenAd.load(
            context, context.getString(R.string.app_open_id), AdRequest.Builder().build(),
            object : AppOpenAd.AppOpenAdLoadCallback() {
                override fun onAdLoaded(ad: AppOpenAd) {
                    appOpenAd = ad
                    isLoadingAd = false
                    (listener ?: this@AppOpenManager.listener)?.onAppOpenLoaded()
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    // Clearing the flag lets the next loadAd or showAdIfAvailable try again.
                    isLoadingAd = false
                    (listener ?: this@AppOpenManager.listener)?.onAppOpenFailedToLoad()
                }
            })
    }

    fun isAdAvailable(): Boolean = appOpenAd != null

    /**
     * Shows a loaded ad; without one it starts a load instead.
     */
    fun showAdIfAvailable(activity: Activity, listener: AppOpenManagerListener) {
        if (isShowingAd) {
            return
        }
        // Read once into a local so the null check and the show use the same ad.
        val ad = appOpenAd
        if (ad == null) {
            // The listener given here receives the load result, so the caller learns through
            // onAppOpenLoaded when an ad is ready.
            loadAd(activity, listener)
            return
        }
        ad.setFullScreenContentCallback(object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                // Dropping the ad makes isAdAvailable false, so the next loadAd goes ahead.
                appOpenAd = null
                isShowingAd = false
                listener.onAppOpenDismissed()
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                appOpenAd = null
                isShowingAd = false
                listener.onAppOpenFailedToShow()
            }

            override fun onAdShowedFullScreenContent() {
                listener.onAppOpenShowed()
            }

            override fun onAdClicked() {
                listener.onAppOpenClicked()
            }
        })
        // Set before the show so a second call while the ad is opening returns at once.
        isShowingAd = true
        ad.show(activity)
    }

    /**
     * The next return to the foreground does not reach the listener.
     */
    fun disableShowingNextAd() {
        skipNextForeground = true
    }

    override fun onActivityStarted(activity: Activity) {
        // The post-increment compares the count from before this start, so only the start that
        // takes it from 0 to 1 after a background stop counts. With one activity, its stop makes
        // the count 0 and sets wasInBackground; its next start sees 0 and reports.
        if (startedActivities++ == 0 && wasInBackground) {
            wasInBackground = false
            if (skipNextForeground) {
                // The skip is used up by this one return.
                skipNextForeground = false
            } else {
                listener?.onAppOpenStartLifecycle()
            }
        }
    }

    override fun onActivityStopped(activity: Activity) {
        if (--startedActivities == 0) {
            wasInBackground = true
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
