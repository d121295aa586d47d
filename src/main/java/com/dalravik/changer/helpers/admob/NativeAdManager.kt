package com.dalravik.changer.helpers.admob

import android.app.Activity
import android.widget.TextView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.solmerel.voice.nw.R

/**
 * Loads up to a given number of native ads and binds one to a native ad view.
 */
class NativeAdManager {

    interface NativeAdListener {
        fun onNativeAdLoaded(nativeAds: MutableList<NativeAd>)
        fun onNativeAdFailedToLoad()
    }

    private val loadedAds = ArrayList<NativeAd>()

    /**
     * Reports once: when all ads have loaded, or at the first failure, with the ads loaded so far
     * or as a failure when there are none.
     */
    fun loadNativeAd(activity: Activity, adUnitId: String, count: Int, listener: NativeAdListener) {
        val adLoader = AdLoader.Builder(activity, adUnitId)
            .forNativeAd { nativeAd ->
                loadedAds.add(nativeAd)
                if (loadedAds.size == count) {
                    listener.onNativeAdLoaded(loadedAds)
                }
            }
            .withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    if (loadedAds.isEmpty()) {
                        listener.onNativeAdFailedToLoad()
                    } else {
                        listener.onNativeAdLoaded(loadedAds)
                    }
                }
            })
            .build()
        adLoader.loadAds(AdRequest.Builder().build(), count)
    }

    companion object {
        /**
         * Inflates the native ad layout and binds the ad's headline; one layout serves every
         * screen, so isFullScreen changes nothing.
         */
        fun populateNativeAdView(activity: Activity, nativeAd: NativeAd, isFullScreen: Boolean): NativeAdView {
            val adView = activity.layoutInflater.inflate(R.layout.native_ad, null) as NativeAdView
            val headline = adView.findViewById<TextView>(R.id.ad_headline)
            headline.text = nativeAd.headline
            adView.setHeadlineView(headline)
            adView.setNativeAd(nativeAd)
            return adView
        }
    }
}
