/*
 * Drives the effect screen set up by the inherited helpers through four flows: saving under a
 * name, sharing a trimmed render, setting a render as the notification sound, and backing out.
 * Each test opens a fresh recording, stops its first play, then taps views and answers dialogs.
 * Results are checked through Robolectric shadows, the save helper's name-to-path lookup, and the
 * bytes of the external render file.
 */
package com.solmerel.voice.nw;

import android.Manifest;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Process;
import android.provider.MediaStore;
import android.widget.EditText;

import com.dalravik.changer.activity.MyRecordingsActivity;
import com.dalravik.changer.adapters.EffectAdapter;
import com.dalravik.changer.helpers.EffectSaveHelper;
import com.dalravik.changer.helpers.FileHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Save, share, set as a sound, and back.
 */
public class SaveShareTest extends EffectTest {

    @Test
    public void saveRefusesAnEmptyNameAsksBeforeOverwritingAndStores() throws Exception {
        File first = newRecording(1000);
        open(first, null);
        stopFirstPlay();
        saveAs("");
        // An empty name leaves the name dialog open, so the same latest dialog is filled in and
        // confirmed next.
        assertEquals(activity.getString(R.string.enterName), ShadowToast.getTextOfLatestToast());

        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.nameET)).setText("take");
        ShadowDialog.getLatestDialog().findViewById(R.id.okI).performClick();
        // Saving a name not used before finishes the screen and opens MyRecordingsActivity.
        waitFor(() -> activity.isFinishing());
        assertEquals(first.getAbsolutePath(), EffectSaveHelper.getInstance(app).getSoundPathForRecordName(app, "take"));
        assertEquals(MyRecordingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        File second = newRecording(1000);
        open(second, null);
        stopFirstPlay();
        // Reusing the name "take" for a second recording must bring up the overwrite question
        // instead of saving at once.
        saveAs("take");
        AlertDialog overwrite = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.fileExistsDescription), shadowOf(overwrite).getMessage());
        overwrite.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming the overwrite points "take" at the second file. The save runs asynchronously,
        // so the test polls for it.
        waitFor(() -> EffectSaveHelper.getInstance(app).getSoundPathForRecordName(app, "take").equals(second.getAbsolutePath()));
        // Unlike the first save, an overwrite leaves the screen open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void shareRendersTheRangeAndSendsItThroughTheProvider() throws Exception {
        // Storage write permission is granted so the share flow can write the external render file
        // read below.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        open(newRecording(2000), null);
        stopFirstPlay();
        // The two drags set the range to 25% to 75% of the recording, which is one second of the
        // two.
        drag(0, 25);
        drag(100, 75);
        idle(400);
        activity.findViewById(R.id.shareI).performClick();
        // Sharing renders before it starts the chooser, so the test waits for a started activity.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.solmerel.voice.nw.provider", uri.getAuthority());
        // The receiving app can open the content Uri only if the send intent carries the read
        // grant.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // Half of the two seconds, at the first preset's 1.6 times the speed, rendered at the
        // stand-in's 48 kHz, 16-bit mono.
        try (RandomAccessFile wav = new RandomAccessFile(FileHelper.filePathForSaveExternal(app), "r")) {
            // In a 44-byte WAV header the data chunk size sits at byte 40. It is little-endian,
            // while RandomAccessFile reads big-endian, hence reverseBytes.
            wav.seek(40);
            int dataSize = Integer.reverseBytes(wav.readInt());
            // 1 s / 1.6 = 0.625 s, and 0.625 × 48000 samples × 2 bytes = 60000 bytes. The delta
            // lets the size be up to 2048 bytes off.
            assertEquals(60000, dataSize, 2048);
            // The file must hold the header plus data and nothing else.
            assertEquals(44 + dataSize, wav.length());
        }
        // Back from the chooser, the share interstitial is tried, with none loaded.
        controller.pause().resume();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void setAsNotificationNeedsWriteSettingsThenMakesItTheDefault() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppOpsManager appOps = app.getSystemService(AppOpsManager.class);
        // The write-settings app op is denied for this app, so tapping the sound button must show
        // the settings rationale.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        open(newRecording(1000), null);
        stopFirstPlay();
        idle(400);
        activity.findViewById(R.id.ringToneI).performClick();
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.permission_writesettings_ringtone_settings), shadowOf(refused).getMessage());

        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        idle(400);
        activity.findViewById(R.id.ringToneI).performClick();
        // The sound-type choice is a new AlertDialog, so the test waits until the latest dialog is
        // no longer the refusal.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != refused);
        // The item at index 1 is the one expected to set the notification sound.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle(100);

        Uri sound = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION);
        // Dropping the last path segment must leave the MediaStore external audio path, so the
        // default is a row in that table.
        assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.getPath(), sound.getPath().substring(0, sound.getPath().lastIndexOf('/')));
        try (InputStream stored = app.getContentResolver().openInputStream(sound)) {
            // The stored sound must match the render byte for byte.
            assertArrayEquals(Files.readAllBytes(new File(FileHelper.filePathForSaveExternal(app)).toPath()), stored.readAllBytes());
        }
    }

    @Test
    public void backLeavesTheEditorThenAsksAndDeletesAnUnsavedRecording() throws Exception {
        File recording = newRecording(1000);
        open(recording, null);
        stopFirstPlay();
        idle(400);
        activity.findViewById(R.id.editI).performClick();
        waitFor(() -> activity.customEffectOpen);
        // The first back only closes the editor and returns to the effect list.
        activity.onBackPressed();
        waitFor(() -> activity.mRecyclerView.getAdapter() instanceof EffectAdapter && !activity.customEffectOpen);

        // A second back on an unsaved recording asks before leaving, and confirming finishes the
        // screen.
        activity.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.notSaveDialogMessage), shadowOf(ask).getMessage());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        assertTrue(activity.isFinishing());
        // Deletion is checked only once the screen is destroyed.
        controller.pause().stop().destroy();
        assertFalse(recording.exists());
    }
}
