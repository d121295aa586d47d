/*
 * Runs the app's start screen. On first launch, or when no non-empty age group is stored, it shows
 * an age-group picker and saves the choice in shared preferences; after that it starts a loading
 * screen and the consent check. When loading finishes, an app-open ad is shown if one is ready,
 * and its dismissal or failure removes the loading screen and lets a native ad replace the logo.
 * The record button, set up on first window focus, either starts an AudioRecorder with a
 * one-second CountDownTimer or stops it and hands the file path to EffectActivity, asking for
 * microphone permission when needed. Boolean fields shared by the lifecycle and ad callbacks keep
 * these asynchronous steps in order.
 */
package com.dalravik.changer.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.dalravik.changer.ACApplication;
import com.dalravik.changer.adapters.AgeGroupAdapter;
import com.dalravik.changer.helpers.Constants;
import com.dalravik.changer.helpers.EffectSaveHelper;
import com.dalravik.changer.helpers.FileHelper;
import com.dalravik.changer.helpers.FontsManager;
import com.dalravik.changer.helpers.HelperManager;
import com.dalravik.changer.helpers.LoadingScreen;
import com.dalravik.changer.helpers.TimeConvertorHelper;
import com.dalravik.changer.helpers.admob.AppOpenManager;
import com.dalravik.changer.helpers.admob.NativeAdManager;
import com.dalravik.changer.helpers.record.AudioRecorder;
import com.dalravik.changer.helpers.resources.ResourceLoader;
import com.solmerel.voice.nw.EffectActivity;
import com.solmerel.voice.nw.R;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAd;

import java.util.ArrayList;

public class MainActivity extends BasicActivity implements LoadingScreen.LoadingScreenListener, ACApplication.ConsentCompletedListener {

    /**
     * Request code used both for the runtime microphone permission request and for the trip to the
     * app settings screen, so onRequestPermissionsResult and onActivityResult can both respond to
     * it.
     */
    static final int REQUEST_MIC_CODE = 102;

    /**
     * Cleared at the start of every recording. It is public and static, so its contents belong to
     * the class rather than to one activity instance.
     */
    public static ArrayList<Integer> mPointsAmplitude = new ArrayList<>();

    public static int mSampleRate = 44100;
    public static boolean swipeToDeleteTutorialShowed = false;

    /**
     * Replaced in onCreate with the names ResourceLoader finds for the prefix effect_icon_.
     */
    public static ArrayList<String> resourcesNames = new ArrayList<>();

    private ImageView logo;
    private ImageView recordI;
    private ImageView myR;
    private TextView tapToRecordingT;
    private Animation scale_upOne;
    private ImageView recordAnimOneI;
    private Animation scale_downOne;
    private Animation scale_upTwo;
    private Animation scale_downTwo;
    private ImageView recordAnimTwoI;

    /**
     * Set to true as soon as a native load is started, not only when it succeeds, so onResume and
     * onLoadingFinish do not both call initNative. onNativeFailedToLoad resets it to false, which
     * lets the next onResume try again.
     */
    private boolean isNativeLoaded = false;
    /**
     * Guards the one-time button and animation setup in onWindowFocusChanged. onStop clears it
     * when a timer exists, so the button goes back to its idle look on the next focus.
     */
    private boolean isSetUp = false;

    /**
     * Decides whether a tap on the record button starts a recording or stops it.
     */
    private boolean isRecordingInProgress = false;
    private CountDownTimer mCountDownTimer;
    private AudioRecorder mAudioRecorder;
    private String mRecordFilePath;
    /**
     * Elapsed recording time shown on each tick, advanced by 1000 after it is displayed. It is
     * reset to 0 only in onStop, and only when a timer exists.
     */
    private int millis = 0;
    /**
     * Pairs onPause with onResume, so the loading screen is paused once and resumed once.
     */
    private Boolean isLoadingPaused = false;
    /**
     * Set by onConsentCompleted. Until it is true, onResume leaves a paused loading screen paused.
     */
    private boolean isConsentCompleted = false;

    /**
     * Stays null while the age-group picker is showing, which is why every loading-screen callback
     * checks for null first.
     */
    LoadingScreen mLoadingScreen;
    /**
     * An empty string means no age group has been chosen yet. It is filled from preferences or
     * from the picker, then passed to checkConsent.
     */
    private String neutralAgeGroupMark = "";
    /**
     * Becomes true once the launch app-open ad is dismissed, fails to show, or is not available.
     * Native ads are only added after that. While it is false, onStop turns off the next app-open
     * ad.
     */
    private boolean isStartAppOpenDismissed = false;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the display awake while this window is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //set content view
        setContentView(R.layout.activity_home);

        logo = findViewById(R.id.logo);

        resourcesNames = ResourceLoader.getResourcesByPrefixName(MainActivity.this, "effect_icon_");

        final TextView privacyPolicyTextView = findViewById(R.id.privacyPolicyTextView);
        privacyPolicyTextView.setPaintFlags(privacyPolicyTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        final String privacyPolicyText = getString(R.string.privacyPolicyText);
        privacyPolicyTextView.setText(privacyPolicyText);
        privacyPolicyTextView.setTextColor(ContextCompat.getColor(this, R.color.privacyPolicyTextColor));
        // Does nothing when the URL string is empty. Otherwise it turns off the next app-open ad
        // before leaving for the browser. Any exception from startActivity is swallowed, for
        // example when no app can handle the link.
        privacyPolicyTextView.setOnClickListener(v -> {
            String url = getString(R.string.privacyPolicyUrl);
            if (url.length() > 0) {
                try {
                    AppOpenManager.INSTANCE.disableShowingNextAd();
                    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                }
            }
        });

        //set font
        tapToRecordingT = findViewById(R.id.tapToRecordingT);
        tapToRecordingT.setTypeface(FontsManager.getInstance(MainActivity.this).getTypeface());

        //get this element because we want change his picture
        recordI = this.findViewById(R.id.recordI);

        myR = findViewById(R.id.myR);
        // Opens the saved recordings list. onResume hides this entry when no recording exists.
        myR.setOnClickListener(v -> {
            Intent i = new Intent(MainActivity.this, MyRecordingsActivity.class);
            startActivity(i);
        });

        // The picker must be finished before the loading screen and consent start; its I-agree
        // button calls initLoadingScreenAndConsent later.
        if (isNeutralAgeGroupNeedShow()) {
            showNeutralAgeGroup();
        } else {
            initLoadingScreenAndConsent();
        }
        // Runs on both branches and makes the native ad holder fill its parent in width and
        // height.
        setNativeLoadingSize();
    }

    /**
     * Shared by both start paths: onCreate for users with a stored age group, and the picker's
     * I-agree button. neutralAgeGroupMark must already hold the chosen group, because checkConsent
     * receives it. The activity is registered as both the loading listener and the consent
     * listener.
     */
    private void initLoadingScreenAndConsent() {
        mLoadingScreen = new LoadingScreen();
        mLoadingScreen.initLoadingScreen(this, this);
        checkConsent(this, neutralAgeGroupMark, mLoadingScreen, this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Checked on every resume, so the entry appears after the user returns with a newly saved
        // recording.
        if (!EffectSaveHelper.getInstance(MainActivity.this).checkIfMyRecordingExists()) {
            myR.setVisibility(View.GONE);
        } else {
            myR.setVisibility(View.VISIBLE);
        }

        // Resumes only a loading screen that onPause actually paused, and only after consent is
        // complete. The flag is then cleared so the next onPause can pause it again.
        if (mLoadingScreen != null && isLoadingPaused && isConsentCompleted) {
            mLoadingScreen.onResume();
            isLoadingPaused = false;
        }
        // Retries the native ad after a failed load, but only once the launch ad phase is over.
        // The logo is hidden while the new request runs.
        if (!isNativeLoaded && isStartAppOpenDismissed) {
            isNativeLoaded = true;
            if (logo != null) {
                logo.setVisibility(View.INVISIBLE);
            }
            initNative();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The flag stops the loading screen from being paused twice without a resume in between.
        if (mLoadingScreen != null && !isLoadingPaused) {
            mLoadingScreen.onPause();
            isLoadingPaused = true;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Width, height and screen location of recordI are only valid after layout, so the setup
        // waits for the first focus instead of running in onCreate, where they would read as zero.
        if (hasFocus && !isSetUp) {
            isSetUp = true;
            /**
             * Recording button animation
             */
            tapToRecordingT.setTextColor(ContextCompat.getColor(this, R.color.defaultTextColor));
            tapToRecordingT.setText(getString(R.string.tapToRecord));
            recordI.setImageResource(R.drawable.record_btn);
            int[] recordILocation = new int[2];
            // Absolute screen coordinates of the button, used below as the left and top margins of
            // both halo views.
            recordI.getLocationOnScreen(recordILocation);

            scale_upOne = AnimationUtils.loadAnimation(MainActivity.this, R.anim.scale_up);
            scale_downOne = AnimationUtils.loadAnimation(MainActivity.this, R.anim.scale_down);
            // Each pulse is two animations that restart each other when they end, so it repeats
            // with no end. Each halo view has its own pair of Animation objects, so a listener
            // always restarts the right view.
            scale_downOne.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    recordAnimOneI.startAnimation(scale_upOne);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            scale_upOne.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    recordAnimOneI.startAnimation(scale_downOne);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            recordAnimOneI = findViewById(R.id.animOneI);
            recordAnimOneI.setImageResource(R.drawable.record_btn_anim1);

            // The first halo is 15% larger than the button and is moved up and left by half the
            // extra size. For example, a 200x200 button at (100, 500) gets a 230x230 halo with
            // margins (85, 485), which centres it over the button.
            RelativeLayout.LayoutParams recordAnimOneParams = new RelativeLayout.LayoutParams((int) (recordI.getWidth() * 1.15f), (int) (recordI.getHeight() * 1.15f));
            recordAnimOneParams.setMargins(recordILocation[0] - (int) (((recordI.getWidth() * 1.15f) - recordI.getWidth()) / 2f), recordILocation[1] - (int) (((recordI.getHeight() * 1.15f) - recordI.getHeight()) / 2f), 0, 0);
            recordAnimOneI.setLayoutParams(recordAnimOneParams);
            recordAnimOneI.startAnimation(scale_upOne);

            recordAnimTwoI = findViewById(R.id.animTwoI);
            recordAnimTwoI.setImageResource(R.drawable.record_btn_anim2);

            // A factor of 1.0 makes the second halo exactly the button's size, so its margins
            // equal the button's location, for example (100, 500).
            RelativeLayout.LayoutParams recordAnimTwoParams = new RelativeLayout.LayoutParams((int) (recordI.getWidth() * 1.0f), (int) (recordI.getHeight() * 1.0f));
            recordAnimTwoParams.setMargins(recordILocation[0] - (int) (((recordI.getWidth() * 1.0f) - recordI.getWidth()) / 2f), recordILocation[1] - (int) (((recordI.getHeight() * 1.0f) - recordI.getHeight()) / 2f), 0, 0);
            recordAnimTwoI.setLayoutParams(recordAnimTwoParams);

            scale_upTwo = AnimationUtils.loadAnimation(MainActivity.this, R.anim.scale_up);
            scale_downTwo = AnimationUtils.loadAnimation(MainActivity.this, R.anim.scale_down);

            scale_downTwo.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    recordAnimTwoI.startAnimation(scale_upTwo);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            scale_upTwo.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    recordAnimTwoI.startAnimation(scale_downTwo);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            recordAnimTwoI.startAnimation(scale_upTwo);

            // A tap while recording stops and moves on to the effect screen. Otherwise it either
            // records at once or asks for the microphone permission, and recording then starts
            // from the permission callbacks.
            recordI.setOnClickListener(view -> {
                if (isRecordingInProgress) {
                    isRecordingInProgress = false;
                    openEffectActivity();
                } else {
                    if (ContextCompat.checkSelfPermission(MainActivity.this,
                            Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_MIC_CODE);
                    } else {
                        startRecord();
                    }
                }
            });
        }
    }

    /**
     * The output path is set first, then prepare, then start, in that order.
     */
    private void startRecord() {
        isRecordingInProgress = true;
        // Cleared so the new recording does not carry points left over from an earlier one.
        mPointsAmplitude.clear();
        mAudioRecorder = AudioRecorder.getInstance(false);

        mRecordFilePath = FileHelper.newRecordFile(MainActivity.this).getAbsolutePath();
        mAudioRecorder.setOutputFile(mRecordFilePath);
        mAudioRecorder.prepare();
        mAudioRecorder.start();
        // Switches the button and both halos to their stop images. The next focus setup puts back
        // the record image.
        recordI.setImageResource(R.drawable.stop_btn);
        recordAnimTwoI.setImageResource(R.drawable.stop_btn_anim2);
        recordAnimOneI.setImageResource(R.drawable.stop_btn_anim1);

        tapToRecordingT.setTextColor(ContextCompat.getColor(this, R.color.recordingTimeColor));

        // Ticks once a second until Constants.MAX_REC_TIME runs out, and onFinish then stops the
        // recording on its own. Each tick shows millis before adding to it, so the ticks display
        // 0, 1000, 2000 and so on.
        mCountDownTimer = new CountDownTimer(Constants.MAX_REC_TIME, 1000) {
            public void onTick(long millisUntilFinished) {
                runOnUiThread(() -> tapToRecordingT.setText(TimeConvertorHelper.convert(millis)));
                millis += 1000;
            }

            public void onFinish() {
                openEffectActivity();
            }
        };
        mCountDownTimer.start();
    }

    /**
     * Stops and releases the recorder, then cancels the timer so onFinish cannot fire again. The
     * file path goes to EffectActivity under the extra key mRecordFilePath.
     */
    private void openEffectActivity() {
        if (mAudioRecorder != null) {
            mAudioRecorder.stop();
            mAudioRecorder.release();
        }
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        Intent i = new Intent(this, EffectActivity.class);
        i.putExtra("mRecordFilePath", mRecordFilePath);
        startActivity(i);
    }

    @Override
    protected void onStop() {
        // While the launch ad is still pending, leaving the screen turns off the next app-open ad.
        if (!isStartAppOpenDismissed) {
            getAppOpenManager().disableShowingNextAd();
        }
        if (mAudioRecorder != null) {
            mAudioRecorder.stop();
            mAudioRecorder.release();
        }

        // Recording state is reset only when a timer was created. Clearing isSetUp makes the next
        // window focus set the button up again in its idle state.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            isRecordingInProgress = false;
            millis = 0;
            isSetUp = false;
        }
        super.onStop();
    }

    @Override
    public void onBannerLoaded(AdView adView) {
        // Puts the loaded banner into the bannerR container.
        RelativeLayout bannerR = findViewById(R.id.bannerR);
        bannerR.addView(adView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Called on return from the app settings screen. Recording starts only if the microphone
        // is now granted.
        if (requestCode == REQUEST_MIC_CODE && ContextCompat.checkSelfPermission(this,
                Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            startRecord();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty result array, which Android delivers when the request is interrupted, leaves
        // everything unchanged.
        if (grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startRecord();
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                // If a rationale should be shown, the user denied without blocking future prompts,
                // so the dialog asks again. Otherwise further prompts will not appear, so the user
                // is sent to the settings screen.
                boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO);
                if (showRationale) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);
                    alert.setTitle(getString(R.string.permission_denied));
                    alert.setMessage(getString(R.string.permission_mic));
                    alert.setPositiveButton("Yes", (dialog, whichButton) -> ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_MIC_CODE));
                    alert.setNegativeButton("No", null);
                    alert.show();
                } else {
                    AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);
                    alert.setTitle(getString(R.string.permission_denied));
                    alert.setMessage(getString(R.string.permission_mic_settings));
                    // Opens this package's app details page with startActivityForResult, so
                    // onActivityResult checks the permission again on return.
                    alert.setPositiveButton("Go to Settings", (dialog, whichButton) -> {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivityForResult(intent, REQUEST_MIC_CODE);
                    });
                    alert.setNegativeButton("Cancel", null);
                    alert.show();
                }
            }
        }
    }

    @Override
    public void onNativeLoaded(NativeAd nativeAd) {
        isNativeLoaded = true;
        showNativeAd();
    }

    /**
     * Adds the ad only when one exists and the launch ad phase is over. Otherwise
     * removeLoadingScreen calls this again once that phase ends.
     */
    private void showNativeAd() {
        NativeAd nativeAd = getNativeAd();
        if (nativeAd != null && isStartAppOpenDismissed) {
            RelativeLayout nativeAdR = findViewById(R.id.nativeAd);
            if (logo != null) {
                logo.setVisibility(View.INVISIBLE);
            }
            nativeAdR.addView(NativeAdManager.Companion.populateNativeAdView(this, nativeAd, false));
        }
    }

    @Override
    public void onNativeFailedToLoad() {
        super.onNativeFailedToLoad();
        if (logo != null) {
            logo.setVisibility(View.VISIBLE);
        }
        isNativeLoaded = false;
    }

    @Override
    public void onAppOpenClicked() {

    }

    @Override
    public void onAppOpenShowed() {
        // Hides the percentage while the app-open ad covers the screen.
        if (mLoadingScreen != null) {
            mLoadingScreen.hidePercent();
        }
    }

    @Override
    public void onAppOpenFailedToShow() {
        // Ending the launch ad phase here, as in onAppOpenDismissed, lets the native ad appear and
        // removes the loading screen.
        isStartAppOpenDismissed = true;
        removeLoadingScreen();
    }

    @Override
    public void onAppOpenDismissed() {
        isStartAppOpenDismissed = true;
        removeLoadingScreen();
        super.onAppOpenDismissed();
    }

    @Override
    public void onAppOpenLoaded() {
        // The loading screen is sped up both when the app-open ad loads and when it fails to load.
        if (mLoadingScreen != null) {
            mLoadingScreen.speedUpLoading();
        }
    }

    @Override
    public void onAppOpenFailedToLoad() {
        if (mLoadingScreen != null) {
            mLoadingScreen.speedUpLoading();
        }
    }

    @Override
    public void onLoadingFinish() {
        checkConsentButton();
        if (!isNativeLoaded) {
            isNativeLoaded = true;
            if (logo != null) {
                logo.setVisibility(View.INVISIBLE);
            }
            initNative();
        }
        AppOpenManager appOpenManager = getAppOpenManager();
        if (appOpenManager.isAdAvailable()) {
            appOpenManager.showAdIfAvailable(this, this);
        } else {
            isStartAppOpenDismissed = true;
            removeLoadingScreen();
        }
    }

    /**
     * The consent settings link appears only when isPrivacyOptionsRequired returns true.
     */
    private void checkConsentButton() {
        if (isPrivacyOptionsRequired()) {
            TextView consentSettings = findViewById(R.id.consentSettings);
            if (consentSettings != null) {
                consentSettings.setVisibility(View.VISIBLE);
                consentSettings.setPaintFlags(consentSettings.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                consentSettings.setTextColor(ContextCompat.getColor(this, R.color.privacyPolicyTextColor));
                consentSettings.setOnClickListener(v -> {
                    // The tap is ignored while HelperManager.INSTANCE.isCrazyTesterClickDetected()
                    // returns true.
                    if (!HelperManager.INSTANCE.isCrazyTesterClickDetected()) {
                        showPrivacyOptionsForm();
                    }
                });
            }
        }
    }

    /**
     * Does nothing while the picker is still showing, because the loading screen does not exist
     * yet. Otherwise it also tries to show the native ad.
     */
    private void removeLoadingScreen() {
        if (mLoadingScreen != null) {
            mLoadingScreen.removeLoadingScreen();
            showNativeAd();
        }
    }

    @Override
    public void onConsentCompleted() {
        isConsentCompleted = true;
    }

    /**
     * Also copies the stored mark into neutralAgeGroupMark, so checkConsent gets it without going
     * through the picker.
     */
    private boolean isNeutralAgeGroupNeedShow() {
        SharedPreferences sharedPref = getSharedPreferences(Constants.SH_PR_NAME, Context.MODE_PRIVATE);
        boolean isContainsV1 = sharedPref.contains(Constants.SH_PR_AGE_GROUP);
        if (isContainsV1) {
            neutralAgeGroupMark = sharedPref.getString(Constants.SH_PR_AGE_GROUP, "");
        }
        // show the age selection unless a non-empty age group was stored
        return !isContainsV1 || neutralAgeGroupMark.isEmpty();
    }

    private void showNeutralAgeGroup() {
        final RelativeLayout neutralAgeGroupRl = findViewById(R.id.layout_under_age);
        final TextView infoTV = neutralAgeGroupRl.findViewById(R.id.tv_by_clicking);
        infoTV.setMovementMethod(LinkMovementMethod.getInstance());
        final RecyclerView rvAgeGroup = neutralAgeGroupRl.findViewById(R.id.rv_age_group);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvAgeGroup.setLayoutManager(linearLayoutManager);

        final AgeGroupAdapter ageGroupAdapter = new AgeGroupAdapter();
        rvAgeGroup.setAdapter(ageGroupAdapter);

        final LinearSnapHelper snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(rvAgeGroup);

        // Jumps to position Integer.MAX_VALUE / 2, which is 1073741823, then smooth-scrolls five
        // items further to 1073741828. The listener below picks the selection when that scroll
        // comes to rest.
        rvAgeGroup.scrollToPosition(Integer.MAX_VALUE / 2);
        rvAgeGroup.smoothScrollToPosition((Integer.MAX_VALUE / 2) + 5);

        final TextView btnIAgree = neutralAgeGroupRl.findViewById(R.id.btn_i_agree);
        // Stays disabled until a snapped item gives a non-empty mark.
        btnIAgree.setEnabled(false);
        btnIAgree.setAlpha(0.6f);

        rvAgeGroup.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When scrolling stops, the snapped centre item becomes the selection, and an
                // empty mark keeps the button disabled. While the list is moving, the button is
                // disabled and the centre highlight is cleared with -1.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    View centerView = snapHelper.findSnapView(linearLayoutManager);
                    if (centerView != null) {
                        int pos = linearLayoutManager.getPosition(centerView);
                        ageGroupAdapter.setCenterItemPosition(pos);
                        ageGroupAdapter.notifyItemChanged(pos);
                        neutralAgeGroupMark = ageGroupAdapter.getAgeGroupMark(pos);
                        if (neutralAgeGroupMark.isEmpty()) {
                            btnIAgree.setEnabled(false);
                            btnIAgree.setAlpha(0.6f);
                        } else {
                            btnIAgree.setEnabled(true);
                            btnIAgree.setAlpha(1.0f);
                        }
                    }

                } else {
                    if (btnIAgree.isEnabled()) {
                        btnIAgree.setEnabled(false);
                        btnIAgree.setAlpha(0.6f);
                    }
                    ageGroupAdapter.setCenterItemPosition(-1);
                }

            }
        });

        neutralAgeGroupRl.setVisibility(View.VISIBLE);
        // Saves the chosen mark, so isNeutralAgeGroupNeedShow returns false on later launches,
        // then hides the picker and starts loading. The tap is ignored while
        // isCrazyTesterClickDetected returns true.
        btnIAgree.setOnClickListener(v -> {
            if (!HelperManager.INSTANCE.isCrazyTesterClickDetected()) {
                SharedPreferences sharedPref = getSharedPreferences(Constants.SH_PR_NAME, Context.MODE_PRIVATE);
                sharedPref.edit().putString(Constants.SH_PR_AGE_GROUP, neutralAgeGroupMark).apply();
                neutralAgeGroupRl.setVisibility(View.GONE);
                initLoadingScreenAndConsent();
            }
        });
    }

    private void setNativeLoadingSize() {
        ConstraintLayout cl_native_loading_holder = findViewById(R.id.cl_native_loading_holder);
        cl_native_loading_holder.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
