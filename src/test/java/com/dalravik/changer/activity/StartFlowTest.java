/*
 * Tests MainActivity's start screens. One test turns the age wheel until the divider is centred,
 * checks that agreeing stays disabled there, then moves one item further and checks the stored age
 * mark and the start of loading. Another test watches the loading percentage rise and the progress
 * view go away, and opens the consent settings. A third counts app-open listener calls across
 * background and foreground cycles, skipping one of them. The last checks that the privacy policy
 * link starts a VIEW intent.
 */
package com.dalravik.changer.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalravik.changer.AppTest;
import com.dalravik.changer.helpers.Constants;
import com.dalravik.changer.helpers.admob.AppOpenManager;
import com.solmerel.voice.nw.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The age gate, the loading screen with consent and ads, the privacy policy link.
 */
public class StartFlowTest extends AppTest {

    /**
     * Reads the label of whichever row lies under the wheel's centre point; if no row is there,
     * findChildViewUnder returns null and this throws NullPointerException.
     */
    private String centreText(RecyclerView wheel) {
        View centre = wheel.findChildViewUnder(wheel.getWidth() / 2f, wheel.getHeight() / 2f);
        return ((TextView) centre.findViewById(R.id.tv_age_group)).getText().toString();
    }

    @Test
    public void ageGateKeepsAgreeOffOnDividerThenStoresMarkAndLoads() throws Exception {
        MainActivity activity = launch(MainActivity.class, new Intent());
        View gate = activity.findViewById(R.id.layout_under_age);
        View agree = activity.findViewById(R.id.btn_i_agree);
        RecyclerView wheel = activity.findViewById(R.id.rv_age_group);
        assertEquals(View.VISIBLE, gate.getVisibility());
        // Two seconds lets the wheel's first layout and any start-up animation settle before it is
        // scrolled.
        idle(2000);

        // Turn the wheel one item at a time until "--" is at its centre, then one more.
        for (int i = 0; i < 8 && !centreText(wheel).equals("--"); i++) {
            // Each step scrolls 150 pixels and then waits 2 s for the smooth scroll to finish. The
            // loop gives up after 8 steps, and the assertion below reports a wheel that never
            // reached "--".
            wheel.smoothScrollBy(0, 150);
            idle(2000);
        }
        assertEquals("--", centreText(wheel));
        // Agreeing stays disabled while the divider is in the centre.
        assertFalse(agree.isEnabled());
        wheel.smoothScrollBy(0, 150);
        idle(2000);
        String adult = centreText(wheel);
        assertTrue(agree.isEnabled());

        assertTrue(agree.performClick());
        String mark = activity.getSharedPreferences(Constants.SH_PR_NAME, Context.MODE_PRIVATE).getString(Constants.SH_PR_AGE_GROUP, "");
        // The expected mark for each label: "18-25" gives "d", "26-40" gives "e", "41-64" gives
        // "f", and any other label gives "g".
        assertEquals(adult.equals("18-25") ? "d" : adult.equals("26-40") ? "e" : adult.equals("41-64") ? "f" : "g", mark);
        assertEquals(View.GONE, gate.getVisibility());
        // The loading counter only appears once the gate is dismissed.
        assertNotNull(activity.findViewById(R.id.progres));
    }

    @Test
    public void loadingCountsGathersConsentAndEndsWithPrivacyOptions() throws Exception {
        storeAgeGroup("e");
        MainActivity activity = launch(MainActivity.class, new Intent());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_under_age).getVisibility());
        TextView progress = activity.findViewById(R.id.progres);
        idle(2000);
        // The label reads as a count and a total split by "/". After 2 s the count must be
        // strictly between 0 and 100.
        int percent = Integer.parseInt(progress.getText().toString().split("/")[0]);
        assertTrue(percent > 0 && percent < 100);

        // The app-open ad fails to load, which speeds the loading up; it ends after 4.5 s.
        idle(3000);
        // A null lookup means the counter view has been removed from the hierarchy, not just
        // hidden.
        assertNull(activity.findViewById(R.id.progres));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.logo).getVisibility());
        TextView consent = activity.findViewById(R.id.consentSettings);
        assertEquals(View.VISIBLE, consent.getVisibility());
        // Tapping consent settings must neither show a toast nor close the screen.
        assertTrue(consent.performClick());
        idle(100);
        assertNull(ShadowToast.getLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void returnToTheForegroundReachesTheAppOpenListenerUnlessSkipped() {
        storeAgeGroup("e");
        ActivityController<MainActivity> controller = start(MainActivity.class, new Intent());
        // Five seconds runs the loading screen to its end before the foreground checks.
        idle(5000);
        int[] returns = {0};
        // INSTANCE survives the per-test reset, which clears only fields whose type differs from
        // the class. The proxy counts only onAppOpenStartLifecycle calls and returns null for
        // every other method.
        AppOpenManager.INSTANCE.setListener((AppOpenManager.AppOpenManagerListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{AppOpenManager.AppOpenManagerListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onAppOpenStartLifecycle")) returns[0]++;
                    return null;
                }));
        // A full pause, stop, restart and resume cycle is expected to reach the listener once.
        controller.pause().stop().restart().resume();
        assertEquals(1, returns[0]);
        // The skip covers exactly one return: the next cycle leaves the count at 1, and the cycle
        // after it raises the count to 2.
        AppOpenManager.INSTANCE.disableShowingNextAd();
        controller.pause().stop().restart().resume();
        assertEquals(1, returns[0]);
        controller.pause().stop().restart().resume();
        assertEquals(2, returns[0]);
    }

    @Test
    public void privacyPolicyLinkOpensTheBrowser() {
        storeAgeGroup("e");
        MainActivity activity = launch(MainActivity.class, new Intent());
        click(activity, R.id.privacyPolicyTextView);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The browser intent's data must be the URI parsed from the privacyPolicyUrl string
        // resource.
        assertEquals(Uri.parse(activity.getString(R.string.privacyPolicyUrl)), browser.getData());
    }
}
