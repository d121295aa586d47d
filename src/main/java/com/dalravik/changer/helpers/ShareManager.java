/*
 * One shared instance holds the activity, file URI and texts set by the init call.
 * shareViaSocialNetworks must come after that call, since it reads them to build the chooser.
 * Starting a share sets a flag, and the activity's next onResume turns that flag into a single
 * success report, provided the activity implements IShareTaskStatus. The report is always success
 * with no package name, because the chooser's outcome is never read.
 */
package com.dalravik.changer.helpers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Shares an audio file through the system chooser and tells the activity that started the share
 * once it comes back from it.
 */
public class ShareManager {

    public interface IShareTaskStatus {
        void onShareTaskFinished(boolean isSuccess, String packageName);
    }

    /**
     * Created lazily, under the class lock, by getInstance.
     */
    private static ShareManager sInstance;
    private Activity activity;
    private Uri uri;
    private String storeLink;
    private String message;
    private String appName;
    private boolean isShareStarted = false;

    public static synchronized ShareManager getInstance() {
        if (sInstance == null) {
            sInstance = new ShareManager();
        }
        return sInstance;
    }

    public void initShareManagerForSharingAudioFromExternalStorage(Activity activity, Uri uri, String storeLink, String message, String appName) {
        this.activity = activity;
        this.uri = uri;
        this.storeLink = storeLink;
        this.message = message;
        this.appName = appName;
    }

    public void shareViaSocialNetworks() {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("audio/wav");
        send.putExtra(Intent.EXTRA_STREAM, uri);
        send.putExtra(Intent.EXTRA_TEXT, message + " " + storeLink);
        send.putExtra(Intent.EXTRA_SUBJECT, appName);
        // Lets the app picked in the chooser read the content URI.
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Set before starting the chooser so the resume that follows the return from it sees the
        // flag.
        isShareStarted = true;
        activity.startActivity(Intent.createChooser(send, appName));
    }

    /**
     * Called from the activity's onResume: reports a finished share once.
     */
    public void onResume() {
        // An activity that does not implement IShareTaskStatus leaves the flag set and gets no
        // report.
        if (isShareStarted && activity instanceof IShareTaskStatus) {
            isShareStarted = false;
            ((IShareTaskStatus) activity).onShareTaskFinished(true, null);
        }
    }
}
