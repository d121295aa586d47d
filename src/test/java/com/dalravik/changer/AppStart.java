/*
 * Runs itself through JUnitCore from main so that Robolectric's runner can host the app outside a
 * test framework. The single test finds the launcher activity through the package manager's launch
 * intent and takes it through its whole start-up lifecycle. It then moves the paused main looper
 * forward by fixed time steps and walks the window's view tree, printing what is visible. The
 * process exit code is 0 when the run passed and 1 otherwise, and each failure trace goes to
 * standard error.
 */
package com.dalravik.changer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (not a test): Robolectric hosts the app, launches the manifest's launcher
 * activity as Android would, lets the main looper run and prints what the screen shows.
 * Run with: mvn -q test-compile exec:exec
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /**
     * RobolectricTestRunner only sets up its Android sandbox for a test run, so main starts one on
     * this class instead of calling start directly.
     */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(AppStart.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // Frames run as the clock moves, so the record button's endless pulse leaves idling bounded.
        ShadowChoreographer.setPaused(true);
        Context context = RuntimeEnvironment.getApplication();
        // The launch intent comes from the package's launcher entry; its component class is then
        // loaded by name, and asSubclass throws ClassCastException if that class is not an
        // Activity.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, post-create, resume and makes the window visible, so the
        // decor view exists before the looper is idled.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch).setup();
        shadowOf(context.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Focus is delivered only after 100 ms of posted work has run, as a device gives focus
        // once the first frames are up.
        controller.windowFocusChanged(true);
        // 40 steps of 50 ms advance the clock by 2 s in small moves, so timers and frame callbacks
        // fire at their own times rather than all at once.
        for (int step = 0; step < 40; step++) {
            shadowOf(context.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        System.out.println("Screen: " + launcher.getSimpleName());
        print(controller.get().getWindow().getDecorView(), context);
    }

    /**
     * Depth-first, parent before children; a hidden view returns at once, which also skips its
     * whole subtree. A TextView with text is printed as text, marked "(off)" when disabled, even
     * if it has a click listener. Any other view, including a TextView with empty text, is printed
     * as a button by its resource entry name, but only if it has both a click listener and an id.
     */
    private static void print(View view, Context context) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println((view.isEnabled() ? "  text: " : "  text (off): ") + ((TextView) view).getText());
        } else if (view.hasOnClickListeners() && view.getId() != View.NO_ID) {
            System.out.println("  button: " + context.getResources().getResourceEntryName(view.getId()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), context);
            }
        }
    }
}
