/*
 * Base Android activity that requests and shows Google Mobile Ads banner, interstitial and native
 * ads, and reacts to app-open ad events from the application's shared AppOpenManager. Each ad
 * request first checks canRequestAd on ACApplication. Results come back through empty hook methods
 * that subclasses override to place or react to ads. Interstitials are cached per ad unit id and
 * reloaded after each dismissal. onCreate registers the activity as the AppOpenManager listener,
 * and the consent and privacy calls are passed straight to ACApplication.
 */
package com.dalravik.changer.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalravik.changer.ACApplication;
import com.dalravik.changer.helpers.LoadingScreen;
import com.dalravik.changer.helpers.admob.AppOpenManager;
import com.solmerel.voice.nw.R;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

import java.util.HashMap;
import java.util.Random;

public class BasicActivity extends Activity implements AppOpenManager.AppOpenManagerListener {
    private final String TAG = this.getClass().getSimpleName() + "TAG";
    /**
     * Keyed by interstitial ad unit id; an entry is only added or replaced after a successful
     * load, and is taken out when its ad is shown.
     */
    private final HashMap<String, InterstitialAd> interstitialMap;
    /**
     * Set to true as soon as a banner request is issued, before any result arrives, so it means
     * "requested and not yet failed" rather than strictly loaded; it is false when ads may not be
     * requested or the load failed.
     */
    public boolean isBannerLoaded;
    /**
     * Latest native ad delivered by initNative; it is destroyed when a newer one replaces it or
     * when the activity is destroyed.
     */
    private NativeAd nativeAd;

    public BasicActivity() {
        interstitialMap = new HashMap<>();
        isBannerLoaded = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers for app-open callbacks; getAppOpenManager casts the application to
        // ACApplication, so the manifest must use that application class or this throws
        // ClassCastException.
        getAppOpenManager().setListener(this);
    }

    @Override
    protected void onDestroy() {
        // Releases the native ad held in the field so its resources do not outlive the activity.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onDestroy();
    }

    /**
     * The banner view is never attached to a layout here; once it loads it is passed to
     * onBannerLoaded, and a subclass must add it to its own view hierarchy.
     */
    public void initBanner() {
        if (canRequestAd()) {
            final AdView adView = new AdView(this);
            adView.setAdSize(getAdSize());
            adView.setAdUnitId(getString(R.string.banner_id));
            isBannerLoaded = true;
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                }

                @Override
                public void onAdLoaded() {
                    isBannerLoaded = true;

                    onBannerLoaded(adView);
                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    isBannerLoaded = false;
                }

                @Override
                public void onAdOpened() {
                }
            });
            adView.loadAd(new AdRequest.Builder().build());
        } else {
            isBannerLoaded = false;
        }
    }

    /**
     * Converts the screen width from pixels to dp for the adaptive banner, e.g. 1080 px at density
     * 2.625 gives 411.43, truncated to 411 dp.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        return AdSize.getPortraitAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    public void onBannerLoaded(AdView adView) {
    }

    /**
     * An empty key is ignored and a key already in the map is not loaded again; a load still in
     * progress has no map entry yet, so calling this twice before it finishes starts a second
     * request.
     */
    public void initInterstitial(String interstitialKey) {
        if (!"".equalsIgnoreCase(interstitialKey)) {
            if (!interstitialMap.containsKey(interstitialKey))
                loadInterstitial(interstitialKey);
        }
    }

    protected NativeAd getNativeAd() {
        return nativeAd;
    }


    public void onNativeLoaded(NativeAd nativeAd) {
    }

    private void loadInterstitial(final String interstitialKey) {
        if (canRequestAd()) {
            InterstitialAd.load(this, interstitialKey,
                    new AdRequest.Builder().build(),
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd interstitialAd) {
                            // The hook runs before the ad is put in the map, so
                            // showInterstitialForAction called from inside onInterstitialLoaded
                            // will not find this ad yet.
                            onInterstitialLoaded(interstitialKey);
                            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    super.onAdFailedToShowFullScreenContent(adError);
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    super.onAdShowedFullScreenContent();
                                }

                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    super.onAdDismissedFullScreenContent();
                                    // The subclass hook runs before the replacement load starts.
                                    onInterstitialClosed(interstitialKey);
                                    // Loads a fresh ad after each dismissal; it is stored in the
                                    // map once it loads.
                                    loadInterstitial(interstitialKey);
                                }

                                @Override
                                public void onAdImpression() {
                                    super.onAdImpression();
                                }

                                @Override
                                public void onAdClicked() {
                                    super.onAdClicked();
                                }
                            });
                            // A later successful load for the same key replaces the stored ad.
                            interstitialMap.put(interstitialKey, interstitialAd);
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            // Both SDK load failures and requests blocked by canRequestAd reach
                            // the same hook with the key.
                            onInterstitialFailed(interstitialKey);
                        }
                    });
        } else {
            onInterstitialFailed(interstitialKey);
        }
    }


    public void onInterstitialFailed(String interstitialKey) {
    }

    public void onInterstitialLoaded(String interstitialKey) {
    }

    public void onInterstitialClosed(String interstitialKey) {
    }

    // probability is a percentage chance (0-100) of showing the ad
    public Boolean showInterstitialForAction(String interstitialKey, int probability) {
        // nextInt(100) returns 0 to 99, so with probability 30 only draws 0 to 29 pass, a 30%
        // chance; 0 never shows an ad and 100 or more always tries.
        int random = new Random().nextInt(100);
        if (random < probability) {
            // Removing the ad means each loaded interstitial is shown at most once; the map is
            // only refilled by the reload after dismissal or by another initInterstitial call. A
            // true result means show was called, not that the ad appeared.
            InterstitialAd interstitialAd = interstitialMap.remove(interstitialKey);
            if (interstitialAd != null) {
                interstitialAd.show(this);
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public void initNative() {
        // Optional loading placeholder; it is null when the current layout lacks this id, so every
        // visibility change checks for null.
        final ConstraintLayout clNativeLoading = this.findViewById(R.id.cl_native_loading_holder);
        if (canRequestAd()) {
            if (clNativeLoading != null) {
                clNativeLoading.setVisibility(View.VISIBLE);
            }
            // The loaded ad is kept in the field so getNativeAd can return it later; each load
            // destroys and replaces the previous one.
            AdLoader adLoader = new AdLoader.Builder(this, getResources().getString(R.string.native_id))
                    .forNativeAd(nativeAd -> {
                        if (this.nativeAd != null) {
                            this.nativeAd.destroy();
                        }
                        this.nativeAd = nativeAd;
                    })
                    .withNativeAdOptions(new NativeAdOptions.Builder()
                            .build())
                    .withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);
                            onNativeFailedToLoad();
                            if (clNativeLoading != null) {
                                clNativeLoading.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onAdLoaded() {
                            // Inside this listener nativeAd refers to the activity field, which
                            // the forNativeAd callback has already set to the new ad.
                            onNativeLoaded(nativeAd);
                            if (clNativeLoading != null) {
                                clNativeLoading.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onAdClicked() {
                            super.onAdClicked();
                            // Passes clicks to the subclass hook.
                            onNativeAdClicked();
                        }
                    })
                    .build();
            adLoader.loadAd(new AdRequest.Builder().build());
        } else {
            // When requests are not allowed, the failure hook runs at once and the placeholder is
            // hidden, just as for a failed load.
            onNativeFailedToLoad();
            if (clNativeLoading != null) {
                clNativeLoading.setVisibility(View.GONE);
            }
        }
    }

    public void onNativeFailedToLoad(){

    }

    public void onNativeAdClicked() {

    }


    @Override
    public void onAppOpenShowed() {

    }

    @Override
    public void onAppOpenDismissed() {
        // Requests the next app-open ad after one is dismissed, but only when ad requests are
        // currently allowed.
        if (canRequestAd()) {
            getAppOpenManager().loadAd(this, this);
        }
    }

    @Override
    public void onAppOpenLoaded() {

    }

    @Override
    public void onAppOpenFailedToLoad() {

    }

    @Override
    public void onAppOpenFailedToShow() {

    }

    @Override
    public void onAppOpenClicked() {

    }

    /**
     * Every call goes through the application object, so all activities share one AppOpenManager.
     */
    public AppOpenManager getAppOpenManager() {
        return ((ACApplication) getApplication()).getAppOpenManager();
    }

    @Override
    public void onAppOpenStartLifecycle() {
        // Asks the shared manager to show an app-open ad if it has one ready, with this activity
        // as host and listener.
        getAppOpenManager().showAdIfAvailable(this, this);
    }

    /**
     * Forwards the consent flow to the application, which receives the activity, ad id, loading
     * screen and completion listener.
     */
    public void checkConsent(Activity activity, String adId, LoadingScreen loadingScreen, ACApplication.ConsentCompletedListener consentCompletedListener) {
        ((ACApplication) getApplication()).checkConsent(activity, adId, loadingScreen, consentCompletedListener);
    }

    /**
     * Checked before every banner, interstitial, native and app-open request in this class.
     */
    public boolean canRequestAd() {
        return ((ACApplication) getApplication()).canRequestAd();
    }

    public boolean isPrivacyOptionsRequired() {
        return ((ACApplication) getApplication()).isPrivacyOptionsRequired();
    }

    public void showPrivacyOptionsForm() {
        ((ACApplication) getApplication()).showPrivacyOptionsForm(this);
    }
}
