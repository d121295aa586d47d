/*
 * Draws MyRecord rows as swipe rows that can open or delete a recording, inside
 * ForNativeAdAdapter, which draws any ad or empty rows. bind fills the icon, name and duration
 * from the record. It wires a tap that opens EffectActivity and a delete button that removes the
 * stored recording and its row. It also registers the row with mItemManger, whose closeAllItems
 * runs after a delete. getSwipeLayoutResourceId names R.id.swipe as each row's swipe layout.
 */
package com.dalravik.changer.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dalravik.changer.customView.AutoResizeTextView;
import com.dalravik.changer.helpers.EffectSaveHelper;
import com.dalravik.changer.helpers.FontsManager;
import com.dalravik.changer.models.MyRecord;
import com.solmerel.voice.nw.EffectActivity;
import com.solmerel.voice.nw.R;
import com.daimajia.swipe.SwipeLayout;

import java.util.ArrayList;

public class MyRecordingsAdapter extends ForNativeAdAdapter {

    public MyRecordingsAdapter(Activity activity, ArrayList<Object> data, int maxNumberOfNativeAds) {
        super(activity, data, maxNumberOfNativeAds);

    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.item_my_recording, parent, false);
        return new MyRecordViewHolder(v);
    }

    @Override
    public void bind(RecyclerView.ViewHolder holder, final int position) {
        super.bind(holder, position);
        final MyRecordViewHolder vItemHolder = (MyRecordViewHolder) holder;
        // Rows reaching bind are MyRecord items, since onBindViewHolder handles ad and empty rows
        // before calling bind. The record object is captured, so the handlers act on this record
        // rather than on whatever later sits at position.
        final MyRecord myRecord = (MyRecord) mData.get(position);

        vItemHolder.swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);

        vItemHolder.myRecContainerR.setOnClickListener(view -> {
            // Passes the record's sound path from EffectSaveHelper and its name as extras under
            // mRecordFilePath and mMyRecordName.
            Intent effectIntent = new Intent(mActivity, EffectActivity.class);
            effectIntent.putExtra("mRecordFilePath", EffectSaveHelper.getInstance(mActivity).getSoundPathForRecordName(mActivity, myRecord.getMName()));
            effectIntent.putExtra("mMyRecordName", myRecord.getMName());
            mActivity.startActivity(effectIntent);
        });

        vItemHolder.effectI.setImageResource(((MyRecord) mData.get(position)).getEffectResId());
        vItemHolder.recordNameT.setText(((MyRecord) mData.get(position)).getMName());
        vItemHolder.recordDurationT.setText(((MyRecord) mData.get(position)).getDuration());
        // Deletes the stored recording, then the row, found where the record is now: a second tap
        // before the row is gone finds it no more. notifyItemRangeChanged rebinds every later row
        // to give it its shifted position.
        vItemHolder.deleteI.setOnClickListener(view -> {
            int index = mData.indexOf(myRecord);
            if (index < 0) {
                return;
            }
            EffectSaveHelper.getInstance(mActivity).deleteRecord(mActivity, myRecord.getMName());
            mItemManger.removeShownLayouts(vItemHolder.swipeLayout);
            mData.remove(index);
            notifyItemRemoved(index);
            notifyItemRangeChanged(index, mData.size());
            mItemManger.closeAllItems();
        });

        // Registered on every bind with the current position, so a reused holder is tracked for
        // its new row.
        mItemManger.bind(vItemHolder.itemView, position);
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    public class MyRecordViewHolder extends RecyclerView.ViewHolder {
        public ImageView effectI,arrowI, deleteI;
        public RelativeLayout myRecContainerR;
        SwipeLayout swipeLayout;
        public AutoResizeTextView recordNameT, recordDurationT;

        /**
         * Typeface and text colour are set once per holder rather than on each bind, since every
         * row uses the same ones.
         */
        MyRecordViewHolder(View view) {
            super(view);

            swipeLayout = view.findViewById(R.id.swipe);

            effectI = view.findViewById(R.id.effectI);
            arrowI = view.findViewById(R.id.arrowI);
            deleteI = view.findViewById(R.id.deleteI);
            myRecContainerR = view.findViewById(R.id.myRecContainerR);
            recordNameT = view.findViewById(R.id.recordNameT);
            recordNameT.setTypeface(FontsManager.getInstance(mActivity).getTypeface());
            recordNameT.setTextColor(ContextCompat.getColor(mActivity, R.color.defaultTextColor));

            recordDurationT = view.findViewById(R.id.recordDurationT);
            recordDurationT.setTypeface(FontsManager.getInstance(mActivity).getTypeface());
            recordDurationT.setTextColor(ContextCompat.getColor(mActivity, R.color.defaultTextColor));
        }
    }
}
