package com.solmerel.voice.nw;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import com.dalravik.changer.AppTest;
import com.dalravik.changer.customView.RangeSeekBar;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

/**
 * Opens the effect screen on a recording, as MainActivity and My Recordings start it, and works
 * its controls.
 */
public abstract class EffectTest extends AppTest {
    protected ActivityController<EffectActivity> controller;
    protected EffectActivity activity;

    protected EffectActivity open(File wav, String recordName) throws Exception {
        Intent intent = new Intent(app, EffectActivity.class).putExtra("mRecordFilePath", wav.getAbsolutePath());
        if (recordName != null) {
            intent.putExtra("mMyRecordName", recordName);
        }
        controller = start(EffectActivity.class, intent);
        activity = controller.get();
        waitFor(() -> activity.mRecyclerView.getVisibility() == View.VISIBLE);
        return activity;
    }

    /**
     * Waits for the play that opening starts, and stops it as leaving the screen does.
     */
    protected void stopFirstPlay() throws InterruptedException {
        waitFor(() -> activity.isSoundPlaying);
        controller.pause().resume();
        waitFor(() -> !activity.isSoundPlaying);
    }

    /**
     * Taps a grid entry once the tap guards of the last action have run out.
     */
    protected void tapEffect(int position) {
        idle(400);
        activity.mRecyclerView.scrollToPosition(position);
        idle(50);
        activity.mRecyclerView.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.effectI).performClick();
    }

    protected int positionOf(int effectId) {
        for (int i = 0; i < activity.mEffects.size(); i++) {
            if (activity.mEffects.get(i) instanceof com.dalravik.changer.models.Effect
                    && ((com.dalravik.changer.models.Effect) activity.mEffects.get(i)).getEffectId() == effectId) {
                return i;
            }
        }
        throw new AssertionError("no effect " + effectId);
    }

    /**
     * Moves an editor slider by hand.
     */
    protected void moveSlider(int position, int progress) {
        activity.mRecyclerView.scrollToPosition(position);
        idle(50);
        SeekBar slider = activity.mRecyclerView.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.seekBar);
        slider.setProgress(progress);
        shadowOf(slider).getOnSeekBarChangeListener().onProgressChanged(slider, progress, true);
    }

    /**
     * Opens the save dialog, types the name and confirms.
     */
    protected Dialog saveAs(String name) {
        idle(400);
        activity.findViewById(R.id.saveI).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.nameET)).setText(name);
        dialog.findViewById(R.id.okI).performClick();
        return dialog;
    }

    /**
     * Drags a range bar thumb from one percent to another.
     */
    protected void drag(int fromPercent, int toPercent) {
        RangeSeekBar bar = activity.findViewById(R.id.rangeSekkBarR);
        float radius = bar.getHeight() / 4f;
        float from = radius + fromPercent * (bar.getWidth() - 2 * radius) / 100f;
        float to = radius + toPercent * (bar.getWidth() - 2 * radius) / 100f;
        long now = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, to, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, to, y, 0));
    }

    /**
     * Milliseconds from the start of a play to its end, as the screen is told of them.
     */
    protected long playTime() throws InterruptedException {
        waitFor(() -> activity.isSoundPlaying);
        long start = System.nanoTime();
        waitFor(() -> !activity.isSoundPlaying);
        return (System.nanoTime() - start) / 1_000_000;
    }
}
