/*
 * Builds file paths for the app. Recordings live in a "rec" folder under the private files
 * directory. A single share file sits in the cache directory from Android Q on, or under
 * Android/data/<package>/Share on external storage before that. It also deletes recordings and
 * reads a file's duration in milliseconds from its media metadata.
 */
package com.dalravik.changer.helpers;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileHelper {

    /**
     * Creates the folder and an empty file of fixed name when they are missing, then returns the
     * file's path, so every call returns the same path. A failed create is only logged.
     */
    private static String fileForShare(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File shareFile = new File(dir, "CoolEffect.wav");
        if (!shareFile.exists()) {
            try {
                shareFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return shareFile.getAbsolutePath();
    }

    public static String filePathForSaveExternal(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            //internal storage
            File dir = new File(context.getCacheDir(), "Share");
            return fileForShare(dir);
        } else {
            //external storage
            File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),
                    "Android/data/"+context.getPackageName()+ File.separator+"Share");
            return fileForShare(dir);
        }
    }

    /**
     * Only builds the path; the file is not created. Names have one-second resolution, so two
     * calls in the same second give the same path.
     */
    public static File newRecordFile(Context context) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault());
        Date now = new Date();
        File recordFile;
        File dir = new File(context.getFilesDir(), "rec");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        recordFile = new File(dir, sdf.format(now) + ".wav");
        return recordFile;
    }

    /**
     * Joins a stored file name onto the rec folder, creating the folder if needed.
     */
    public static String filePathForFileName(Context context, String fileName) {
        File recordFile;
        File dir = new File(context.getFilesDir(), "rec");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        recordFile = new File(dir, fileName);
        return recordFile.getAbsolutePath();
    }

    public static void deleteRecFile(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Returns 0 when the file is missing, or when the duration metadata is absent or not an
     * integer, because parseInt on null or bad text throws and the exception is caught.
     */
    public static int getStringDuration(String filePath) {
        int durationMs = 0;
        File file = new File(filePath);
        if (file.exists()) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(file.getAbsolutePath());
                String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                Log.d("durationSSS", String.valueOf(durationStr));
                try {
                    durationMs = Integer.parseInt(durationStr);
                } catch (Exception e) {
                    durationMs = 0;
                }
            } finally {
                try {
                    retriever.release();
                } catch (IOException ignored) {
                }
            }
        }
        return durationMs;
    }
}
