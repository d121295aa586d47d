/*
 * Mixes native ads into a swipe list. The owning screen feeds ads in through setNativeAds or
 * reports failure through setNativeAdFailedToLoad. getItemViewType sends NativeAdItem and
 * EmptyItem rows to built-in holders and every other row to the subclass hooks. Ad rows start as a
 * loading layout and are filled from nativeAds in turn, with nextNativePos carrying the turn
 * between binds. isNativeLoadingNeedToShow decides whether an ad row with no ad keeps its loading
 * layout or hides it.
 */
package com.dalravik.changer.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.dalravik.changer.helpers.admob.NativeAdManager;
import com.dalravik.changer.models.Padding;
import com.solmerel.voice.nw.R;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.ArrayList;
import java.util.List;

/**
 * Base adapter that renders NativeAdItem rows as native ads and EmptyItem rows as blank views.
 * Subclasses supply the other rows through createViewHolder, bind and getContentItemViewType.
 */
public class ForNativeAdAdapter extends RecyclerSwipeAdapter<RecyclerView.ViewHolder> implements NativeAdManager.NativeAdListener {

    Activity mActivity;
    /**
     * This is the very list object the owner passed in. Subclasses read rows from it and remove
     * from it.
     */
    ArrayList<Object> mData;
    ArrayList<NativeAd> nativeAds = new ArrayList<>();

    /**
     * View types returned by a subclass's getContentItemViewType must not be 1 or 2, or those rows
     * are built as ad or empty holders.
     */
    private final int EMPTY = 2, AD = 1;
    private final Padding nativePadding = new Padding();
    private final int maxNumberOfAds;


    /**
     * Index of the ad the next bound ad row receives; it is reduced modulo nativeAds.size() after
     * each use.
     */
    private int nextNativePos = 0;
    /**
     * When true, an ad row without an ad keeps its loading layout. Failures set it to whether any
     * ads are already held.
     */
    private boolean isNativeLoadingNeedToShow = true;
    private boolean isNativeLoadingFinished = true;
    private boolean isNativeLoadingEnabled = false;

    ForNativeAdAdapter(Activity activity, ArrayList<Object> data, int numberOfNativeAds) {
        mActivity = activity;
        mData = data;
        // Capped at 5, so 8 requested gives 5.
        maxNumberOfAds = Math.min(numberOfNativeAds, 5);
    }

    @Override
    public void onNativeAdLoaded(List<NativeAd> loadedNativeAds) {
        nativeAds.clear();

        isNativeLoadingFinished = true;
        isNativeLoadingNeedToShow = true;
        nativeAds.addAll(loadedNativeAds);
        notifyDatasetChanged();
    }

    @Override
    public void onNativeAdFailedToLoad() {
        isNativeLoadingFinished = true;
        // With ads held, rows keep showing them. With none, loading layouts are hidden on their
        // next bind.
        isNativeLoadingNeedToShow = !nativeAds.isEmpty();
        notifyDatasetChanged();
    }

    public void setNativeAds(List<NativeAd> loadedNativeAds, boolean showOnlyNew) {
        // A batch is taken only when nothing is held yet or showOnlyNew asks to replace. With
        // showOnlyNew false and ads already held, the current ads stay. An empty batch is always
        // ignored.
        if (!loadedNativeAds.isEmpty() && (nativeAds.isEmpty() || showOnlyNew)) {
            nativeAds.clear();
            isNativeLoadingFinished = true;
            isNativeLoadingNeedToShow = true;
            nativeAds.addAll(loadedNativeAds);
            notifyDatasetChanged();
        }
    }

    public void setNativeAdFailedToLoad() {
        isNativeLoadingFinished = true;
        isNativeLoadingNeedToShow = !nativeAds.isEmpty();
        notifyDatasetChanged();
    }


    public void setNativePadding(int left, int right, int top, int bottom) {
        nativePadding.setLeft(left);
        nativePadding.setRight(right);
        nativePadding.setTop(top);
        nativePadding.setBottom(bottom);
    }

    public void showNativeLoading() {
        isNativeLoadingNeedToShow = true;
        notifyDatasetChanged();
    }

    /**
     * Subclass hooks: the base returns null and binds nothing, so a subclass with content rows
     * must override both.
     */
    public RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        return null;
    }

    public void bind(RecyclerView.ViewHolder holder, final int position) {

    }

    @Override
    public int getItemViewType(int position) {
        if (mData.get(position) instanceof NativeAdItem) {
            return AD;
        } else if (mData.get(position) instanceof EmptyItem) {
            return EMPTY;
        } else {
            return getContentItemViewType(position);
        }
    }

    public int getContentItemViewType(int position) {
        return 0;
    }

    public void onResume() {
        isNativeLoadingEnabled = false;
    }

    /**
     * Turns the loading layout back on for ad rows still without an ad, then redraws.
     */
    public void onStop() {
        isNativeLoadingEnabled = true;
        showNativeLoading();
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        // Ad rows get a RelativeLayout holding native_loading, with nativePadding applied. Empty
        // rows get a bare RelativeLayout, and the rest come from createViewHolder.
        if (viewType == AD) {
            holder = new NativeHolder(getNativeHolderLayout());
            ((NativeHolder) holder).setPadding();
        } else if (viewType == EMPTY) {
            holder = new EmptyHolder(new RelativeLayout(mActivity));
        } else {
            holder = createViewHolder(LayoutInflater.from(parent.getContext()), parent, viewType);
        }

        return holder;
    }

    /**
     * Each call builds a new RelativeLayout with native_loading inflated into it, so every holder
     * and every ad fill gets its own copy.
     */
    private RelativeLayout getNativeHolderLayout() {
        RelativeLayout layout = new RelativeLayout(mActivity);
        mActivity.getLayoutInflater().inflate(R.layout.native_loading, layout);
        return layout;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (getItemViewType(position) == AD) {
            if (mData.get(position) instanceof NativeAdItem) {
                RelativeLayout holderLayout = (RelativeLayout) holder.itemView;

                // Made visible first because holders are reused, and a recycled row may have had
                // it hidden. It is hidden again only when no ads are held and loading need not
                // show.
                holderLayout.findViewById(R.id.cl_native_loading_holder).setVisibility(View.VISIBLE);

                if (!nativeAds.isEmpty()) {
                    // Ads are dealt round-robin across ad rows: with 2 ads and 3 rows, the rows
                    // get ads 0, 1, 0. The order follows bind calls, so scrolling can give a row a
                    // different ad. A shorter list of ads may have replaced the one the turn was at.
                    NativeAd nativeAd = nativeAds.get(nextNativePos % nativeAds.size());
                    ((NativeHolder) holder).setNativeAd(nativeAd);
                    nextNativePos++;
                    nextNativePos = nextNativePos % nativeAds.size();
                } else if (!isNativeLoadingNeedToShow) {
                    holderLayout.findViewById(R.id.cl_native_loading_holder).setVisibility(View.GONE);
                }
            }
        } else if (getItemViewType(position) != EMPTY) {
            bind(holder, position);
        }
    }

    public static class NativeAdItem {
    }

    public static class EmptyItem {
    }

    public class NativeHolder extends RecyclerView.ViewHolder {
        NativeHolder(View itemView) {
            super(itemView);
        }

        /**
         * Clears the row, adds a fresh loading layout, re-applies padding, then adds the ad view
         * last so it draws above the loading layout.
         */
        public void setNativeAd(NativeAd nativeAd) {
            NativeAdView nativeAdView = NativeAdManager.Companion.populateNativeAdView(mActivity, nativeAd, false);
            RelativeLayout relativeLayout = (RelativeLayout) itemView;
            relativeLayout.removeAllViews();
            relativeLayout.addView(getNativeHolderLayout());
            setPadding();
            relativeLayout.addView(nativeAdView);
        }

        public void setPadding() {
            RelativeLayout relativeLayout = (RelativeLayout) itemView;
            relativeLayout.setPadding(
                    nativePadding.getLeft()
                    , nativePadding.getTop()
                    , nativePadding.getRight()
                    , nativePadding.getBottom());
        }
    }

    public static class EmptyHolder extends RecyclerView.ViewHolder {
        EmptyHolder(View itemView) {
            super(itemView);
        }
    }
}
