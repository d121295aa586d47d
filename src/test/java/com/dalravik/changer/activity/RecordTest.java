/*
 * Tests MainActivity's recording path and its microphone permission handling. The first test
 * replaces the microphone with a source of alternating samples and records for about two seconds.
 * It then reads back the WAV header, data size and first sample, and the static sample rate and
 * amplitude points the activity leaves behind. The second test checks that the two pulse images
 * share the record button's centre, then feeds denied permission results, first with and then
 * without a rationale. It follows the resulting dialogs through to the app's settings page.
 */
package com.dalravik.changer.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.dalravik.changer.AppTest;
import com.solmerel.voice.nw.EffectActivity;
import com.solmerel.voice.nw.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.io.RandomAccessFile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Recording into a WAV and opening the effect screen, and the microphone permission.
 */
public class RecordTest extends AppTest {

    @Test
    public void recordsSamplesIntoAWavAndOpensTheEffectScreen() throws Exception {
        // A stored age mark keeps the age gate from covering the screen, so the record button can
        // be tapped.
        storeAgeGroup("e");
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Every slot the recorder asks for is filled and the full size is returned. Index 0 of
        // each read is therefore always 1200, which is the first sample the WAV check expects.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean isBlocking) {
                for (int i = 0; i < size; i++) {
                    data[offset + i] = (short) (i % 2 == 0 ? 1200 : -1200);
                }
                return size;
            }
        });
        MainActivity activity = launch(MainActivity.class, new Intent());
        click(activity, R.id.recordI);
        // 2100 ms of clock moves the timer label past two seconds. The real 200 ms sleep gives the
        // recording thread wall-clock time to read and write samples.
        idle(2100);
        Thread.sleep(200);
        assertEquals("00:02", ((TextView) activity.findViewById(R.id.tapToRecordingT)).getText().toString());
        // The second tap ends the recording and is expected to start EffectActivity with the
        // file's path.
        click(activity, R.id.recordI);

        Intent effect = shadowOf(activity).getNextStartedActivity();
        assertEquals(EffectActivity.class.getName(), effect.getComponent().getClassName());
        File wav = new File(effect.getStringExtra("mRecordFilePath"));
        // Offsets follow the 44-byte PCM header: the sample rate sits at 24 and the data size at
        // 40, both little-endian. A file length of 44 + dataSize means nothing follows the
        // samples, and the short read right after the size is the first sample, at offset 44.
        try (RandomAccessFile file = new RandomAccessFile(wav, "r")) {
            byte[] tag = new byte[4];
            file.readFully(tag);
            assertEquals("RIFF", new String(tag));
            file.seek(24);
            assertEquals(44100, Integer.reverseBytes(file.readInt()));
            file.seek(40);
            int dataSize = Integer.reverseBytes(file.readInt());
            assertTrue(dataSize > 0);
            assertEquals(44 + dataSize, file.length());
            assertEquals(1200, Short.reverseBytes(file.readShort()));
        }
        assertEquals(44100, MainActivity.mSampleRate);
        assertTrue(MainActivity.mPointsAmplitude.size() > 0);
        // The first amplitude point equals the sample magnitude 1200, so the points come from the
        // recorded samples.
        assertEquals(1200, (int) MainActivity.mPointsAmplitude.get(0));
    }

    /**
     * Screen coordinates of the view's centre, using integer division; for example, a view at x
     * 100 that is 51 wide gives 125.
     */
    private int[] centre(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new int[]{location[0] + view.getWidth() / 2, location[1] + view.getHeight() / 2};
    }

    /**
     * The pulse rings centre on the record button; the microphone permission.
     */
    @Test
    public void deniedMicrophoneExplainsThenSendsToSettings() {
        storeAgeGroup("e");
        MainActivity activity = launch(MainActivity.class, new Intent());
        int[] button = centre(activity.findViewById(R.id.recordI));
        assertArrayEquals(button, centre(activity.findViewById(R.id.animOneI)));
        assertArrayEquals(button, centre(activity.findViewById(R.id.animTwoI)));
        click(activity, R.id.recordI);
        String[] mic = {Manifest.permission.RECORD_AUDIO};
        // Under Robolectric, a permission request shows up as an activity started for result with
        // ACTION_REQUEST_PERMISSIONS.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        // With a rationale due, a denial is expected to show the explanation dialog carrying
        // permission_mic.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        activity.onRequestPermissionsResult(MainActivity.REQUEST_MIC_CODE, mic, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.permission_mic), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // With no rationale left, the same denial leads to the settings dialog instead, whose
        // positive button opens the app details page.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, false);
        activity.onRequestPermissionsResult(MainActivity.REQUEST_MIC_CODE, mic, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.permission_mic_settings), shadowOf(settings).getMessage());
        settings.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The click's follow-up is posted, so the looper must run before the settings intent is
        // recorded.
        idle(100);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }
}
