package com.dalravik.changer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.view.View;

import com.dalravik.changer.activity.MainActivity;
import com.dalravik.changer.helpers.Constants;
import com.dalravik.changer.helpers.EffectSaveHelper;
import com.dalravik.changer.helpers.FileHelper;
import com.dalravik.changer.helpers.HelperManager;
import com.dalravik.changer.helpers.admob.AppOpenManager;
import com.dalravik.changer.helpers.resources.ResourceLoader;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up of the app's tests: a fresh process state, the main looper driven by the clock,
 * and the screens launched as Android would start them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Application app;

    @Before
    public void resetProcess() throws Exception {
        ShadowChoreographer.setPaused(true);
        app = RuntimeEnvironment.getApplication();
        Field helper = EffectSaveHelper.class.getDeclaredField("sInstance");
        helper.setAccessible(true);
        helper.set(null, null);
        // The app-open manager and the click guard are one per process: back to their first state.
        for (Class<?> type : new Class<?>[]{AppOpenManager.class, HelperManager.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (field.getType() != type) {
                    field.setAccessible(true);
                    field.set(null, field.getType() == boolean.class ? (Object) false
                            : field.getType() == int.class ? (Object) 0 : field.getType() == long.class ? (Object) 0L : null);
                }
            }
        }
        MainActivity.mPointsAmplitude.clear();
        MainActivity.mSampleRate = 44100;
    }

    /**
     * Lets the clock run in steps of 50 ms, as timers and animations expect it to move.
     */
    protected void idle(long millis) {
        for (long step = 0; step < millis; step += 50) {
            shadowOf(app.getMainLooper()).idleFor(Duration.ofMillis(Math.min(50, millis - step)));
        }
    }

    /**
     * Runs the main looper until the condition holds, for work on other threads.
     */
    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle(10);
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /**
     * Starts a screen, lays it out and gives its window focus.
     */
    protected <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle(100);
        controller.windowFocusChanged(true);
        idle(100);
        return controller;
    }

    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        return start(type, intent).get();
    }

    protected void storeAgeGroup(String mark) {
        app.getSharedPreferences(Constants.SH_PR_NAME, Context.MODE_PRIVATE).edit().putString(Constants.SH_PR_AGE_GROUP, mark).commit();
    }

    protected void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue(view.performClick());
    }

    /**
     * A recording as MainActivity leaves it: a mono 16-bit WAV of a tone under files/rec, its
     * amplitude points and the effect names.
     */
    protected File newRecording(int millis) throws IOException {
        File file = FileHelper.newRecordFile(app);
        int frames = 44100 * millis / 1000;
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeBytes("RIFF");
            out.writeInt(Integer.reverseBytes(36 + frames * 2));
            out.writeBytes("WAVEfmt ");
            out.writeInt(Integer.reverseBytes(16));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeInt(Integer.reverseBytes(44100));
            out.writeInt(Integer.reverseBytes(88200));
            out.writeShort(Short.reverseBytes((short) 2));
            out.writeShort(Short.reverseBytes((short) 16));
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(frames * 2));
            for (int i = 0; i < frames; i++) {
                out.writeShort(Short.reverseBytes((short) (8000 * Math.sin(i * 0.05))));
            }
        }
        for (int i = 0; i < 200; i++) {
            MainActivity.mPointsAmplitude.add(1000 + (i % 20) * 300);
        }
        // Robolectric's retriever reads no file: it is told the duration the WAV holds.
        ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(millis));
        MainActivity.resourcesNames = ResourceLoader.getResourcesByPrefixName(app, "effect_icon_");
        return file;
    }
}
