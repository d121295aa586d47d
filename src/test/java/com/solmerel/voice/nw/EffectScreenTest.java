/*
 * Tests EffectActivity on generated recordings. The tests cover the order of the effect grid and
 * tapping a preset to play it, and that a replay is not ended by a stop task that runs after it.
 * They also check that the range bar's thumbs set the played span and the time label. The last
 * test moves a slider in the custom editor and checks that it turns its section on, that stopping
 * ends the play quickly, and that saving makes the custom effect restore the slider's value.
 */
package com.solmerel.voice.nw;

import android.graphics.drawable.BitmapDrawable;
import android.widget.TextView;

import com.dalravik.changer.adapters.ForNativeAdAdapter;
import com.dalravik.changer.adapters.PredefinedEffectAdapter;
import com.dalravik.changer.helpers.Constants;
import com.dalravik.changer.models.Effect;
import com.dalravik.changer.models.HeaderPredefinedEffectItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The wave, the effect grid and its presets played through the native library, the range bar
 * and the custom effect editor.
 */
public class EffectScreenTest extends EffectTest {

    @Test
    public void gridListsPresetsAndATappedPresetLoadsAndPlays() throws Exception {
        open(newRecording(1000), null);
        // The wave image must be drawn into a bitmap before the grid is checked.
        assertNotNull(((BitmapDrawable) activity.mAmplitudeView.getDrawable()).getBitmap());
        List<String> grid = new ArrayList<>();
        // Each grid entry is turned into a label: an Effect gives its resource name, a native-ad
        // slot gives "ad", and anything else gives "?". The expected list puts the ad after the
        // third preset and the custom entry last.
        for (Object item : activity.mEffects) {
            grid.add(item instanceof Effect ? ((Effect) item).getResName() : item instanceof ForNativeAdAdapter.NativeAdItem ? "ad" : "?");
        }
        assertEquals(Arrays.asList("normal_icon", "effect_icon_1", "effect_icon_2", "effect_icon_3", "ad",
                "effect_icon_4", "effect_icon_5", "effect_icon_6", "custom_icon"), grid);

        // The first preset plays on opening; a tapped one replaces it.
        stopFirstPlay();
        // positionOf looks entries up by effect id, so the ad slot does not throw off the position
        // of preset 4.
        tapEffect(positionOf(4));
        assertEquals(4, activity.currentEffectID);
        assertTrue(activity.fmodEffectActive(4));
        assertFalse(activity.fmodEffectActive(0));
        // The expected values are read back through the activity's fmod accessors; effect 4 is on,
        // effect 0 is off, and property 6 reads 350.
        assertEquals(350f, activity.fmodGetPropertyValue(6), 0.01f);
        assertTrue(((Effect) activity.mEffects.get(positionOf(4))).isSelected());
        // A 1000 ms recording should play for more than 700 ms of real time once the play is
        // reported started.
        assertTrue(playTime() > 700);
    }

    @Test
    public void aReplayIsNotEndedByTheStopBeforeIt() throws Exception {
        open(newRecording(1000), null);
        stopFirstPlay();
        // The thread pool may run its tasks in any order: here the last one queued runs first.
        List<Runnable> queued = new ArrayList<>();
        // Tasks are collected instead of run and then started from the last one queued, each on
        // its own thread. After each start the test waits until sound is playing. So the earlier
        // stop task runs after the replay has begun, and the replay must still be playing 100 ms
        // later.
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        tapEffect(positionOf(4));
        idle(100);
        for (int i = queued.size() - 1; i >= 0; i--) {
            new Thread(queued.get(i)).start();
            waitFor(() -> activity.isSoundPlaying);
        }
        Thread.sleep(100);
        idle(50);
        assertTrue(activity.isSoundPlaying);
        waitFor(() -> !activity.isSoundPlaying);
    }

    @Test
    public void rangeBarSetsTheSpanThatPlaysAndTheTimeLabel() throws Exception {
        open(newRecording(4000), null);
        stopFirstPlay();
        TextView time = activity.findViewById(R.id.timeT);
        assertEquals("00:04", time.getText().toString());

        // Dragging the left thumb to 25% and the right thumb to 75% leaves half of the 4 s
        // recording, so the label shows 00:02.
        drag(0, 25);
        assertEquals(25, activity.minRangePercent);
        drag(100, 75);
        assertEquals(75, activity.maxRangePercent);
        assertEquals("00:02", time.getText().toString());

        tapEffect(positionOf(Constants.NORMAL_EFFECT_ID));
        long span = playTime();
        // The play should cover the 2 s span; the bounds are wide because playing runs on real
        // threads.
        assertTrue("played " + span, span > 1500 && span < 3500);
    }

    @Test
    public void editorSliderTurnsItsSectionOnStopEndsThePlayAndCheckStoresTheValues() throws Exception {
        open(newRecording(4000), null);
        // 400 ms lets the guards from the first play's taps run out before the edit button is
        // tapped.
        idle(400);
        activity.findViewById(R.id.editI).performClick();
        // The editor counts as open once the grid's adapter has been replaced by
        // PredefinedEffectAdapter.
        waitFor(() -> activity.mRecyclerView.getAdapter() instanceof PredefinedEffectAdapter);
        assertTrue(activity.customEffectOpen);
        // Showing the sliders keeps effect 1's PITCH SHIFT of 1.3, which no slider step holds.
        idle(50);
        assertEquals(1.3f, activity.fmodGetPropertyValue(0), 0.001f);

        // The preset of effect 1 set FREQUENCY; PITCH is next: move its SHIFT slider.
        HeaderPredefinedEffectItem pitch = (HeaderPredefinedEffectItem) activity.mCustomEffectItems.get(3);
        // Clearing the header first means the assertion below proves that moving the slider
        // checked it.
        pitch.setIsChecked(false);
        moveSlider(4, 80);
        assertTrue(pitch.isChecked());
        // Progress 80 is expected to give 0.5 + 0.8 × 1.5 = 1.7, a linear map of 0–100 onto
        // 0.5–2.0.
        assertEquals(0.5f + 0.8f * 1.5f, activity.fmodGetPropertyValue(0), 0.001f);

        waitFor(() -> activity.isSoundPlaying);
        long stop = System.nanoTime();
        activity.findViewById(R.id.customPlayI).performClick();
        waitFor(() -> !activity.isSoundPlaying);
        // The stop must take effect within 500 ms of wall-clock time from the tap.
        assertTrue((System.nanoTime() - stop) / 1_000_000 < 500);

        // The check button closes the editor and makes the custom entry the current, selected
        // effect.
        activity.findViewById(R.id.customCheckI).performClick();
        waitFor(() -> !activity.customEffectOpen);
        assertEquals(Constants.CUSTOM_EFFECT_ID, activity.currentEffectID);
        assertTrue(((Effect) activity.mEffects.get(positionOf(Constants.CUSTOM_EFFECT_ID))).isSelected());

        // Custom restores the stored values in place of the defaults.
        tapEffect(positionOf(Constants.CUSTOM_EFFECT_ID));
        assertTrue(activity.fmodEffectActive(1));
        // Tapping custom again must turn effect 1 on and give property 0 the stored 1.7, not the
        // editor's starting 1.3.
        assertEquals(1.7f, activity.fmodGetPropertyValue(0), 0.001f);
    }
}
