/*
 * Tests MyRecordingsActivity against recordings saved two ways. One recording is saved directly
 * through EffectSaveHelper, and a second is saved from the effect screen after a custom slider
 * change. The list is then checked for order, ad row, durations and icons. Reopening the newest
 * recording must restore its name, effect and custom value. A swipe and two taps on the oldest row
 * must delete that row, the record and its file. A separate test binds one ad row to a longer and
 * then a shorter list of ads.
 */
package com.solmerel.voice.nw;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalravik.changer.activity.MainActivity;
import com.dalravik.changer.activity.MyRecordingsActivity;
import com.dalravik.changer.adapters.ForNativeAdAdapter;
import com.dalravik.changer.adapters.MyRecordingsAdapter;
import com.dalravik.changer.adapters.PredefinedEffectAdapter;
import com.dalravik.changer.helpers.EffectSaveHelper;
import com.dalravik.changer.models.ComponentPredefinedEffectItem;
import com.dalravik.changer.models.HeaderPredefinedEffectItem;
import com.google.android.gms.ads.nativead.NativeAd;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Saved recordings are listed newest first, reopen with their effect and custom values, and a
 * swiped row deletes its recording.
 */
public class MyRecordingsTest extends EffectTest {

    /**
     * Events are 10 ms apart: down 10 px inside the right edge, a short move, a long move 250 px
     * left, then up at that point.
     */
    private void swipeLeft(View row) {
        long now = SystemClock.uptimeMillis();
        float x = row.getWidth() - 10;
        float y = row.getHeight() / 2f;
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, x - 40, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, x - 250, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_UP, x - 250, y, 0));
    }

    @Test
    public void savedRecordingsAreListedReopenAndDeleteBySwipe() throws Exception {
        File first = newRecording(1000);
        // The first recording is saved directly with effect id 4, which is why its row shows
        // effect_icon_4.
        EffectSaveHelper.getInstance(app).saveRecord("first", first.getName(), MainActivity.mPointsAmplitude, 4, 44100);

        // The second is saved from the effect screen with a custom effect, in a file of its own:
        // recordings are named by the second they start in.
        Thread.sleep(1000);
        File second = newRecording(2000);
        open(second, null);
        stopFirstPlay();
        idle(400);
        activity.findViewById(R.id.editI).performClick();
        waitFor(() -> activity.mRecyclerView.getAdapter() instanceof PredefinedEffectAdapter);
        // Progress 80 gives PITCH SHIFT 1.7, the value the reopened recording is checked for.
        moveSlider(4, 80);
        activity.findViewById(R.id.customCheckI).performClick();
        waitFor(() -> !activity.customEffectOpen);
        Dialog save = saveAs("second");
        waitFor(() -> !save.isShowing());

        MyRecordingsActivity list = launch(MyRecordingsActivity.class, new Intent());
        RecyclerView rows = list.findViewById(R.id.my_recycler_view);
        // Three items are expected: the two recordings, with an ad row between them at position 1
        // whose loading holder is gone.
        assertEquals(3, rows.getAdapter().getItemCount());
        View newest = rows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("second", ((TextView) newest.findViewById(R.id.recordNameT)).getText().toString());
        assertEquals("00:02", ((TextView) newest.findViewById(R.id.recordDurationT)).getText().toString());
        assertEquals(R.drawable.custom_icon, shadowOf(((android.widget.ImageView) newest.findViewById(R.id.effectI)).getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.cl_native_loading_holder).getVisibility());
        View oldest = rows.findViewHolderForAdapterPosition(2).itemView;
        assertEquals(R.drawable.effect_icon_4, shadowOf(((android.widget.ImageView) oldest.findViewById(R.id.effectI)).getDrawable()).getCreatedFromResId());

        // Tapping the newest reopens it with its name, effect, wave and custom values.
        newest.findViewById(R.id.myRecContainerR).performClick();
        Intent reopen = shadowOf(list).getNextStartedActivity();
        assertEquals("second", reopen.getStringExtra("mMyRecordName"));
        open(new File(reopen.getStringExtra("mRecordFilePath")), "second");
        assertEquals("second", activity.titleT.getText().toString());
        // The reopened recording is expected to come back with effect id 200, effect 1 on and the
        // saved 1.7.
        assertEquals(200, activity.currentEffectID);
        assertTrue(activity.fmodEffectActive(1));
        assertEquals(1.7f, activity.fmodGetPropertyValue(0), 0.001f);
        stopFirstPlay();

        // Swiping the oldest row shows delete, which removes the row, the record and its file.
        swipeLeft(oldest);
        // After the swipe, the row's content is shifted left by exactly the delete button's width,
        // within half a pixel.
        assertEquals(-oldest.findViewById(R.id.deleteI).getWidth(), oldest.findViewById(R.id.myRecContainerR).getTranslationX(), 0.5f);
        // A second tap before the row is gone deletes nothing more.
        oldest.findViewById(R.id.deleteI).performClick();
        oldest.findViewById(R.id.deleteI).performClick();
        idle(100);
        // One recording and the ad row remain; the second recording's file is untouched.
        assertEquals(2, rows.getAdapter().getItemCount());
        assertFalse(EffectSaveHelper.getInstance(app).isRecordExists("first"));
        assertFalse(first.exists());
        assertTrue(second.exists());

        // A name saved again after its delete starts without the deleted record's custom values.
        EffectSaveHelper saves = EffectSaveHelper.getInstance(app);
        // After the delete and a new save under the same name, the lookup must leave MULTIPLY at
        // 1. If the deleted record's custom values still applied, it would take a value from them.
        saves.deleteRecord(app, "second");
        saves.saveRecord("second", second.getName(), MainActivity.mPointsAmplitude, 4, 44100);
        ComponentPredefinedEffectItem multiply = new ComponentPredefinedEffectItem("MULTIPLY", 3f, 0.5f, 1f, 41);
        saves.getCustomEffectItemForRecName("second", new ArrayList<>(Arrays.asList(new HeaderPredefinedEffectItem("FREQUENCY"), multiply)));
        assertEquals(1f, multiply.getValueForFmod(), 0.001f);
    }

    /**
     * A NativeAd whose headline is the given text, enough for an ad row to bind.
     */
    private NativeAd ad(String headline) {
        return new NativeAd() {
            @Override
            public String getHeadline() {
                return headline;
            }
        };
    }

    @Test
    public void adRowsTakeTurnsOverTheAdsAndAShorterListStartsAgain() {
        MyRecordingsActivity list = launch(MyRecordingsActivity.class, new Intent());
        // The adapter is built with a single ad slot, so row 0 is the ad row being bound.
        MyRecordingsAdapter adapter = new MyRecordingsAdapter(list, new ArrayList<>(Collections.singletonList(new ForNativeAdAdapter.NativeAdItem())), 2);
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(list), adapter.getItemViewType(0));
        adapter.setNativeAds(Arrays.asList(ad("a"), ad("b")), true);
        adapter.onBindViewHolder(row, 0);
        // After two ads have been shown, a one-ad list must show its own first ad, "c", rather
        // than index past its end.
        adapter.setNativeAds(Collections.singletonList(ad("c")), true);
        adapter.onBindViewHolder(row, 0);
        assertEquals("c", ((TextView) row.itemView.findViewById(R.id.ad_headline)).getText().toString());
    }
}
