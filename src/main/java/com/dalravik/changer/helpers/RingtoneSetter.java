/*
 * Inserts a new audio row into external media storage, flagged with one kind column. It copies the
 * file's bytes into that row, then points that kind's system default at the new row. The which
 * index picks the same slot in both tables, so their orders must stay matched. Failures inside the
 * try are shown as a short toast with the exception message instead of being thrown.
 */
package com.dalravik.changer.helpers;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Registers a sound file with the media store as a ringtone, notification or alarm sound and makes
 * it the default one of that kind.
 */
public class RingtoneSetter {
    /**
     * Indexed by which, in the same order as KIND_COLUMNS.
     */
    private static final int[] TYPES = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
    private static final String[] KIND_COLUMNS = {MediaStore.Audio.Media.IS_RINGTONE, MediaStore.Audio.Media.IS_NOTIFICATION, MediaStore.Audio.Media.IS_ALARM};

    /**
     * which is 0 ringtone, 1 notification, 2 alarm.
     */
    public static void setRingtoneFromExternalStorage(Activity activity, int which, File file) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, file.getName());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/x-wav");
        // A which outside 0..2 throws here, before the try, so it is not turned into a toast.
        values.put(KIND_COLUMNS[which], true);
        ContentResolver resolver = activity.getContentResolver();
        try {
            Uri uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            // Both streams close when the copy ends, before the default is set, so the default
            // points at a complete file.
            try (OutputStream out = resolver.openOutputStream(uri); InputStream in = new FileInputStream(file)) {
                byte[] buffer = new byte[8192];
                // read returns -1 at the end of the file, which ends the copy.
                for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                    out.write(buffer, 0, n);
                }
            }
            RingtoneManager.setActualDefaultRingtoneUri(activity, TYPES[which], uri);
        } catch (Exception e) {
            Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
