/*
 * Binds a mixed list of header and slider items to RecyclerView rows, on top of a base adapter
 * that also takes a cap on native ads. Header rows show a label and a checkbox whose clicks write
 * the checked state back into the item. Slider rows show a label, a SeekBar and its value.
 * Dragging a slider stores progress/100 as the item's fraction and reports the row's position
 * through CustomEffectAdapterInterface. getContentItemViewType picks the row type that
 * createViewHolder inflates and bind fills, and bind runs the base bind before its own work.
 */
package com.dalravik.changer.adapters;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dalravik.changer.customView.AutoResizeTextView;
import com.dalravik.changer.helpers.FontsManager;
import com.dalravik.changer.models.ComponentPredefinedEffectItem;
import com.dalravik.changer.models.HeaderPredefinedEffectItem;
import com.solmerel.voice.nw.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class PredefinedEffectAdapter extends ForNativeAdAdapter {

    private CustomEffectAdapterInterface mCustomEffectAdapterInterface;
    /**
     * Pads to two integer and two fraction digits, so progress 45 shows as 00.45 and progress 100
     * as 01.00.
     */
    private DecimalFormat df = new DecimalFormat("00.00");

    /**
     * The callback may be null; slider changes are then stored in the item but not reported.
     */
    public PredefinedEffectAdapter(Activity activity, ArrayList<Object> data, CustomEffectAdapterInterface customEffectAdapterInterface, int maxNativeAds) {
        super(activity, data, maxNativeAds);
        mCustomEffectAdapterInterface = customEffectAdapterInterface;
    }

    /**
     * Receives the adapter position of the slider row a user has just moved; the new fraction is
     * already stored in the item at that position when this is called.
     */
    public interface CustomEffectAdapterInterface {
        void onCustomEffectSeekBarChanged(int position);

    }

    /**
     * View type for header rows; getContentItemViewType returns it, and createViewHolder and bind
     * branch on it.
     */
    private final int HEADER = 3;

    /**
     * Only HeaderPredefinedEffectItem entries get HEADER; every other entry, including slider
     * items, takes the base class's type.
     */
    @Override
    public int getContentItemViewType(int position) {
        if (mData.get(position) instanceof HeaderPredefinedEffectItem) {
            return HEADER;
        } else {
            return super.getContentItemViewType(position);
        }
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(LayoutInflater from, ViewGroup parent, int viewType) {
        if (viewType == HEADER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_custom_effect_header, parent, false);
            return new CustomEffectHeaderViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_custom_effect, parent, false);
            return new CustomEffectViewHolder(view);
        }
    }

    @Override
    public void bind(RecyclerView.ViewHolder viewHolder, int position) {
        // The base bind runs first for every row, before the header or slider branch below.
        super.bind(viewHolder, position);
        Log.d("marre", "Position: " + position);
        if (viewHolder.getItemViewType() == HEADER) {
            CustomEffectHeaderViewHolder holder = ((CustomEffectHeaderViewHolder) viewHolder);
            holder.nameT.setText(((HeaderPredefinedEffectItem) mData.get(position)).getText());
            holder.checkedBoxC.setChecked(((HeaderPredefinedEffectItem) mData.get(position)).isChecked());
            // Copies the checkbox state into the item after each click, so the item and the
            // checkbox agree when the row is rebound.
            holder.checkedBoxC.setOnClickListener(v -> ((HeaderPredefinedEffectItem) mData.get(position)).setIsChecked(((CustomEffectHeaderViewHolder) viewHolder).checkedBoxC.isChecked()));
        } else {
            // Entries of any other class get nothing beyond the base bind.
            if (mData.get(position) instanceof ComponentPredefinedEffectItem) {
                CustomEffectViewHolder holder = ((CustomEffectViewHolder) viewHolder);
                holder.nameT.setText(((ComponentPredefinedEffectItem) mData.get(position)).getText());
                // Replaces any listener left from a recycled row. Because it is set before
                // setProgress below, that programmatic change runs through it with fromUser false
                // and only updates the value text.
                holder.mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Maps slider units back to a fraction, e.g. progress 45 becomes 0.45.
                        float percentValue = progress / 100.0f;
                        ((CustomEffectViewHolder) viewHolder).valueT.setText(df.format(percentValue));
                        // Only drags store the value and notify the interface; the setProgress
                        // call during bind does neither, so a stored value keeps its digits.
                        if (fromUser) {
                            ((ComponentPredefinedEffectItem) mData.get(position)).setValuePercent(percentValue);
                            if (mCustomEffectAdapterInterface != null) {
                                mCustomEffectAdapterInterface.onCustomEffectSeekBarChanged(position);
                            }
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });
                // Scales the stored fraction to slider units, truncating, e.g. 0.456 gives 45;
                // the stored fraction stays 0.456.
                holder.mSeekBar.setProgress((int) (((ComponentPredefinedEffectItem) mData.get(position)).getValuePercent() * 100.0f));
                // Overwrites the formatted text with the raw fraction, e.g. 0.456 shows as 0.456
                // rather than 00.45.
                holder.valueT.setText(((ComponentPredefinedEffectItem) mData.get(position)).getValuePercent() + "");
            }
        }
    }

    /**
     * Holds one slider row; font and colours are set once here rather than on each bind, using the
     * outer adapter's activity.
     */
    class CustomEffectViewHolder extends RecyclerView.ViewHolder {
        SeekBar mSeekBar;
        AutoResizeTextView nameT, valueT;

        CustomEffectViewHolder(View itemView) {
            super(itemView);
            nameT = itemView.findViewById(R.id.nameT);
            nameT.setTypeface(FontsManager.getInstance(mActivity).getTypeface());
            nameT.setTextColor(ContextCompat.getColor(mActivity, R.color.customEffectTextColor));
            valueT = itemView.findViewById(R.id.valueT);
            valueT.setTypeface(FontsManager.getInstance(mActivity).getTypeface());
            valueT.setTextColor(ContextCompat.getColor(mActivity, R.color.customEffectValueColor));
            mSeekBar = itemView.findViewById(R.id.seekBar);
        }
    }

    /**
     * Holds one header row; the background colour that marks header rows is applied once, when the
     * holder is created.
     */
    class CustomEffectHeaderViewHolder extends RecyclerView.ViewHolder {
        AutoResizeTextView nameT;
        CheckBox checkedBoxC;

        CustomEffectHeaderViewHolder(View itemView) {
            super(itemView);
            nameT = itemView.findViewById(R.id.nameT);
            nameT.setTypeface(FontsManager.getInstance(mActivity).getTypeface());
            nameT.setTextColor(ContextCompat.getColor(mActivity, R.color.customEffectHeaderTextColor));
            checkedBoxC = itemView.findViewById(R.id.checkedBoxC);
            itemView.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.customEffectsHeaderBgdColor));
        }
    }
}
