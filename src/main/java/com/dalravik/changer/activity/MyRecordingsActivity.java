/*
 * Shows the saved recordings as a swipeable list with native ad rows mixed in. onCreate sets up
 * the header, back button, list spacing, banner and back interstitial. Each onResume rebuilds the
 * rows from EffectSaveHelper, inserts NativeAdItem placeholders, builds a fresh
 * MyRecordingsAdapter, and then either hands it the ads cached in nativeAds or requests new ones.
 * Ad results come back through the NativeAdListener callbacks, which cache them and pass them, or
 * the failure, to the current adapter.
 */
package com.dalravik.changer.activity;

import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalravik.changer.adapters.ForNativeAdAdapter;
import com.dalravik.changer.adapters.MyRecordingsAdapter;
import com.dalravik.changer.customView.AutoResizeTextView;
import com.dalravik.changer.helpers.Constants;
import com.dalravik.changer.helpers.EffectSaveHelper;
import com.dalravik.changer.helpers.FileHelper;
import com.dalravik.changer.helpers.FontsManager;
import com.dalravik.changer.helpers.TimeConvertorHelper;
import com.dalravik.changer.helpers.admob.NativeAdManager;
import com.dalravik.changer.helpers.image.PixelUtil;
import com.dalravik.changer.models.MyRecord;
import com.solmerel.voice.nw.R;
import com.daimajia.swipe.util.Attributes;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAd;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyRecordingsActivity extends BasicActivity implements NativeAdManager.NativeAdListener {

    ArrayList<String> recordsName;
    /**
     * The same list object the adapter reads and deletes from. It holds MyRecord rows plus
     * placeholders and is cleared and refilled on each onResume.
     */
    ArrayList<Object> myRecords = new ArrayList<>();

    RecyclerView mRecyclerView;
    MyRecordingsAdapter mMyRecordingsAdapter;

    /**
     * Set when a request starts and cleared by both listener callbacks, so only one request runs
     * at a time.
     */
    private boolean isNativeLoading = false;
    private int numberOfAdsToLoad = 0;

    /**
     * Survives across onResume calls, so a rebuilt adapter can reuse these ads without a new
     * request.
     */
    private ArrayList<NativeAd> nativeAds = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_recorded);

        // The hint shows only while the static flag on MainActivity is false. The flag is set
        // right after, so later creations in the same process skip it.
        if (!MainActivity.swipeToDeleteTutorialShowed) {
            Toast.makeText(this, getString(R.string.swipelefttodelete), Toast.LENGTH_SHORT).show();
        }
        MainActivity.swipeToDeleteTutorialShowed = true;

        AutoResizeTextView titleT = findViewById(R.id.titleT);
        titleT.setTextColor(ContextCompat.getColor(this,R.color.headerTitleColor));
        titleT.setTypeface(FontsManager.getInstance(this).getTypeface());

        ImageView backI = findViewById(R.id.backI);
        backI.setOnClickListener(view -> {
            showInterstitialForAction(getString(R.string.back_interstitial),
                    getResources().getInteger(R.integer.back_frequency));
            finish();
        });

        mRecyclerView = findViewById(R.id.my_recycler_view);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);

        int space = PixelUtil.dpToPx(this, 10);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(space));

        initBanner();
        initInterstitial(getString(R.string.back_interstitial));
    }

    @Override
    public void onResume() {

        myRecords.clear();
        recordsName = EffectSaveHelper.getInstance(this).loadRecordNames();

        for (int g = 0; g < recordsName.size(); g++) {
            // The icon is found by reflection on R.drawable: normal_icon, custom_icon, or
            // effect_icon_ plus the id, so id 7 looks up effect_icon_7. A missing field or any
            // other exception leaves resId at -1.
            int resId = -1;
            try {

                int effectId = EffectSaveHelper.getInstance(this).getEffectIdForRecordName(recordsName.get(g));

                if (effectId == Constants.NORMAL_EFFECT_ID) {
                    Field field = R.drawable.class.getField("normal_icon");
                    resId = field.getInt(null);
                } else if (effectId == Constants.CUSTOM_EFFECT_ID) {
                    Field field = R.drawable.class.getField("custom_icon");
                    resId = field.getInt(null);
                } else {
                    Field field = R.drawable.class.getField("effect_icon_" + effectId);
                    resId = field.getInt(null);
                }

            } catch (Exception e) {
                resId = -1;
            }

            myRecords.add(new MyRecord(resId, recordsName.get(g), TimeConvertorHelper.convert(FileHelper.getStringDuration(EffectSaveHelper.getInstance(this).getSoundPathForRecordName(this, recordsName.get(g))))));
        }

        // The order from loadRecordNames is reversed before placeholders go in, so ad positions
        // count along the reversed list.
        Collections.reverse(myRecords);


        int nextPosition = getResources().getInteger(R.integer.native_position_records);
        int firstPos = getResources().getInteger(R.integer.native_start_position);
        // Trace with 5 records, start 2 and step 3: the size is 5 + ((5 - 2) / 3 + 1) = 7. The
        // loop inserts at 2 and moves firstPosition to 2 + 1 + 3 = 6. It inserts at 6, which
        // appends to the 6-item list, then moves to 10 and stops. The result is two records, an
        // ad, three records, an ad.
        int sizeWithNative = getNewRecordSize(myRecords.size(), firstPos, nextPosition);

        int firstPosition = firstPos;
        int count = 0;
        int index = 0;

        // Insert a native ad placeholder at the start position, then after every nextPosition records
        if (recordsName.size() > 0) {
            // index only matters when it meets firstPosition. The extra step past each insert
            // skips the placeholder itself, so nextPosition records sit between ads.
            while (sizeWithNative > firstPosition) {
                if (firstPosition == index) {
                    myRecords.add(firstPosition, new ForNativeAdAdapter.NativeAdItem());
                    count++;
                    firstPosition++;
                    firstPosition += nextPosition;
                }

                index++;
            }
        }

        int maxNumberOfNativeAds = getResources().getInteger(R.integer.maxNumberOfNativeAdsRecordings);
        // Below the maximum, count % max is count itself; otherwise the request is capped. For
        // example, count 2 with max 3 asks for 2 ads.
        if (count < maxNumberOfNativeAds) {
            numberOfAdsToLoad = count % maxNumberOfNativeAds;
        } else {
            numberOfAdsToLoad = maxNumberOfNativeAds;
        }

        // The adapter is built before ads are requested, so a failure report or cached ads have an
        // adapter to reach.
        mMyRecordingsAdapter = new MyRecordingsAdapter(this, myRecords, numberOfAdsToLoad);

        if (nativeAds.isEmpty()) {
            loadNativeAds();
        } else {
            setNativeInList(false);
        }

        int padding = (int) getResources().getDimension(com.intuit.sdp.R.dimen._8sdp);
        mMyRecordingsAdapter.setNativePadding(padding, padding, 0, 0);
        mMyRecordingsAdapter.setMode(Attributes.Mode.Multiple);

        mRecyclerView.setAdapter(mMyRecordingsAdapter);

        if (!isBannerLoaded) {
            initBanner();
        }

        super.onResume();
    }

    /**
     * Returns the list length after placeholders: one at nativePos and one more per further full
     * frequency records. For example, 10 records, 2 and 3 give 10 + (8 / 3 + 1) = 13. Fewer
     * records than nativePos gives no extra, and frequency must not be zero or the division
     * throws. The base length is myRecords.size(), which equals the argument when onResume calls
     * this.
     */
    public int getNewRecordSize(int currentRecordSize, int nativePos, int frequency) {
        int result = 0;

        if (currentRecordSize >= 1 && currentRecordSize >= nativePos) {
            result = ((currentRecordSize - nativePos) / (frequency) + 1);
        }

        Log.d("NativeAdSize", "" + result);

        return myRecords.size() + result;
    }

    @Override
    public void onBannerLoaded(AdView bannerAdView) {
        ((RelativeLayout) findViewById(R.id.bannerR))
                .addView(bannerAdView);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only when the screen is not finishing: NativeAd objects in the list are swapped for
        // EmptyItem, which the adapter draws as blank rows.
        if (!this.isFinishing()) {
            if (myRecords != null) {
                for (int i = 0; i < myRecords.size(); i++) {
                    if (myRecords.get(i) instanceof NativeAd) {
                        myRecords.set(i, new ForNativeAdAdapter.EmptyItem());
                    }
                }
            }

            if (mMyRecordingsAdapter != null) {
                mMyRecordingsAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onBackPressed() {
        showInterstitialForAction(getString(R.string.back_interstitial),
                getResources().getInteger(R.integer.back_frequency));
        super.onBackPressed();
    }

    /**
     * Requests only when nothing is in flight, there is something to load and canRequestAd allows
     * it. Otherwise, with no request running and nothing cached, the adapter is told loading
     * failed, which hides its loading layouts.
     */
    private void loadNativeAds() {

        boolean canRequestAd = canRequestAd();

        if (!isNativeLoading && numberOfAdsToLoad != 0 && canRequestAd) {
            isNativeLoading = true;

            NativeAdManager adManager = new NativeAdManager();
            adManager.loadNativeAd(this, getString(R.string.native_id), numberOfAdsToLoad, this);
        } else if (!isNativeLoading && nativeAds.isEmpty()) {
            setNativeFailedToLoad();
        }
    }

    private void setNativeInList(Boolean showOnlyNew) {
        if (mMyRecordingsAdapter != null) {
            mMyRecordingsAdapter.setNativeAds(nativeAds, showOnlyNew);
        }
    }

    private void setNativeFailedToLoad() {
        if (mMyRecordingsAdapter != null) {
            mMyRecordingsAdapter.setNativeAdFailedToLoad();
        }
    }

    @Override
    public void onNativeAdLoaded(List<NativeAd> loadedNativeAds) {
        nativeAds.clear();
        nativeAds.addAll(loadedNativeAds);

        setNativeInList(true);

        isNativeLoading = false;
    }

    @Override
    public void onNativeAdFailedToLoad() {
        isNativeLoading = false;
        setNativeFailedToLoad();
    }

    /**
     * Every row gets a bottom gap of space, and adapter position 0 also gets a top gap, so the top
     * margin matches the gaps between rows.
     */
    public static class DividerItemDecoration extends RecyclerView.ItemDecoration {

        private final int space;

        public DividerItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.bottom = space;

            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = space;
            }
        }
    }
}
