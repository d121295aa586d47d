/*
 * Shows effect icons as selectable rows on top of ForNativeAdAdapter, which handles any ad or
 * empty rows. bind picks each Effect's normal or _sel drawable. A tap selects that effect alone,
 * redraws the list and reports its id through EffectsAdapterInterface. canPlay and mCountDownTimer
 * are shared by all rows, so after an accepted tap every icon ignores taps for 350 ms.
 */
package com.dalravik.changer.adapters;

import android.app.Activity;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalravik.changer.models.Effect;
import com.solmerel.voice.nw.R;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class EffectAdapter extends ForNativeAdAdapter {
    private CountDownTimer mCountDownTimer;
    private boolean canPlay = true;


    public EffectAdapter(Activity activity, ArrayList<Object> data, int maxNumberOfNativeAds, EffectsAdapterInterface effectsAdapterInterface) {
        super(activity, data, maxNumberOfNativeAds);

        mEffectsAdapterInterface = effectsAdapterInterface;
    }

    private EffectsAdapterInterface mEffectsAdapterInterface;

    @Override
    public RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.item_effect, parent, false);
        return new ViewItemHolder(v);
    }

    @Override
    public void bind(RecyclerView.ViewHolder holder, final int position) {
        super.bind(holder, position);
        final ViewItemHolder vItemHolder = (ViewItemHolder) holder;

        boolean isSelected = ((Effect) mData.get(position)).isSelected();

        // The drawable comes by reflection from getResName, with _sel added when selected, so name
        // e1 when selected uses e1_sel. A missing field leaves resId 0, so setImageResource is
        // skipped and a reused holder keeps the icon it last showed.
        int resId = 0;

        try {
            if(!isSelected){
                Field field = R.drawable.class.getField(((Effect) mData.get(position)).getResName());
                resId = field.getInt(null);
            }else{
                Field field = R.drawable.class.getField(((Effect) mData.get(position)).getResName() + "_sel");
                resId = field.getInt(null);
            }

        } catch (Exception e) {

        }

        if(resId > 0){
            vItemHolder.effectI.setImageResource(resId);
        }

        vItemHolder.effectI.setOnClickListener(v -> {

            if(canPlay){
                canPlay = false;
                if(mCountDownTimer != null){
                    mCountDownTimer.cancel();
                }

                // The 50 ms ticks do nothing; only onFinish matters, turning taps back on after
                // 350 ms. Any timer left from an earlier tap is cancelled first.
                mCountDownTimer = new CountDownTimer(350, 50) {
                    @Override
                    public void onTick(long l) {

                    }

                    @Override
                    public void onFinish() {
                        canPlay = true;
                    }
                }.start();

                // Tapping the effect that is already selected skips the reselect and redraw but
                // still reports its id below. Rows that are not Effect are left untouched.
                if(!((Effect) mData.get(position)).isSelected()){

                    for(int c = 0;c < mData.size(); c++){
                        if(mData.get(c) instanceof Effect){
                            ((Effect) mData.get(c)).setSelected(false);
                        }
                    }

                    ((Effect) mData.get(position))
                            .setSelected(true);

                    notifyDataSetChanged();
                }

                if(mEffectsAdapterInterface != null){
                    mEffectsAdapterInterface.clickOnPlay(((Effect)mData.get(position)).getEffectId());
                }
            }



        });
    }

    public class ViewItemHolder extends RecyclerView.ViewHolder {
        public ImageView effectI;

        ViewItemHolder(View view) {
            super(view);

            effectI = view.findViewById(R.id.effectI);
        }
    }

    public interface EffectsAdapterInterface {
        void clickOnPlay(int effectId);
    }
}
