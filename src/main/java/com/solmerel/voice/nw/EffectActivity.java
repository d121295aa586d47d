/*
 * Drives an audio-effects screen for one recording. It lists preset effects in a four-column grid
 * with ad rows spliced in, and can switch the same RecyclerView to an editor of grouped custom
 * filter parameters. The recording path, and optionally a saved record name, arrive in the
 * launching Intent. The waveform is drawn when the window first gains focus, after which the
 * current effect's parameters are loaded and playback starts. Play, stop and save go through
 * native methods run on AsyncTask pool threads, while the public fmod* methods report the shared
 * mCustomEffectItems state, trim range and loop flag, or update the UI on start, stop and save.
 * Share and ringtone both render the effect to an external file after permission checks, then hand
 * that file to a share sheet or a sound-kind dialog.
 */
package com.solmerel.voice.nw;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalravik.changer.activity.BasicActivity;
import com.dalravik.changer.activity.MainActivity;
import com.dalravik.changer.activity.MyRecordingsActivity;
import com.dalravik.changer.adapters.EffectAdapter;
import com.dalravik.changer.adapters.ForNativeAdAdapter;
import com.dalravik.changer.adapters.PredefinedEffectAdapter;
import com.dalravik.changer.customView.AutoResizeTextView;
import com.dalravik.changer.customView.RangeSeekBar;
import com.dalravik.changer.customView.SaveDialog;
import com.dalravik.changer.customView.amp.AmpSurfaceView;
import com.dalravik.changer.helpers.Constants;
import com.dalravik.changer.helpers.EffectSaveHelper;
import com.dalravik.changer.helpers.FileHelper;
import com.dalravik.changer.helpers.FontsManager;
import com.dalravik.changer.helpers.RingtoneSetter;
import com.dalravik.changer.helpers.ShareManager;
import com.dalravik.changer.helpers.TimeConvertorHelper;
import com.dalravik.changer.helpers.admob.NativeAdManager;
import com.dalravik.changer.helpers.image.PathToBitmapHelper;
import com.dalravik.changer.helpers.image.PixelUtil;
import com.dalravik.changer.helpers.resources.ResourceLoader;
import com.dalravik.changer.models.ComponentPredefinedEffectItem;
import com.dalravik.changer.models.Effect;
import com.dalravik.changer.models.HeaderPredefinedEffectItem;
import com.dalravik.changer.parsers.EffectParamsParser;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAd;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.fmod.FMOD;

/**
 * Implements the grid adapter's clickOnPlay, the editor adapter's onCustomEffectSeekBarChanged,
 * the share-finished callback and the native ad listener, so those components report back into
 * this activity's shared fields.
 */
public class EffectActivity extends BasicActivity implements EffectAdapter.EffectsAdapterInterface, PredefinedEffectAdapter.CustomEffectAdapterInterface, ShareManager.IShareTaskStatus, NativeAdManager.NativeAdListener {
    /**
     * Two layout managers are kept so the RecyclerView can switch between the 4-column effect grid
     * and the editor's single column without rebuilding them; the grid manager also carries the
     * span lookup that widens ad rows.
     */
    RecyclerView.LayoutManager mEffectsLayoutManager;
    RecyclerView.LayoutManager mCustomEffectsLayoutManager;
    EffectAdapter mAdapter;
    PredefinedEffectAdapter mPredefinedEffectAdapter;
    RecyclerView mRecyclerView;
    /**
     * animDown and animUp are shared by openCustomEffect and openAllEffect. Each of those replaces
     * animDown's listener before starting it, so the last caller decides what happens when the
     * slide-down ends.
     */
    Animation animDown;
    Animation animUp;
    Animation footerDown;
    Animation footerUp;

    AmpSurfaceView mAmpSurfaceView;
    ImageView mAmplitudeView;

    PathToBitmapHelper pathToBitmapHelper;
    Bundle mBundle;

    TextView timeT;


    /**
     * True while the RecyclerView shows the parameter editor. It is set in openCustomEffect and
     * cleared only when openAllEffect's slide-down ends, and fmodSoundLoopActive reports no loop
     * while it is false.
     */
    boolean customEffectOpen = false;
    /**
     * Once true, picking the custom effect plays it at once instead of opening the editor first;
     * the check button sets it, and so does loading a record whose effect is the custom one.
     */
    boolean customEffectSaved = false;
    /**
     * True when the sound belongs to a named saved record. Custom parameters are then keyed by
     * myRecordName instead of "default", exit skips the discard prompt, and onStop keeps the
     * recording file.
     */
    boolean isSavedUse = false;
    /**
     * Guards setUpAndDrawSignal so it runs on the first focus gain only; that method empties the
     * shared amplitude list, so a second run would have nothing to draw.
     */
    boolean isSignalDraw = false;
    /**
     * Shared click lock for the effect, edit, share and ringtone actions. Each handler sets it and
     * a 200 ms CountDownTimer clears it, so repeated taps inside that window are ignored.
     */
    boolean clickEditOrShareOrRingtone = false;

    /**
     * -1 means no effect chosen yet, in which case fillEffects picks the entry at grid index 1;
     * getEffectOffsetForEffectId maps the id back to a grid position.
     */
    int currentEffectID = -1;
    /**
     * Index in mCustomEffectItems of the first header switched on by a preset's parameters, or -1;
     * each fillCustomEffectParamsForEffectId call resets it.
     */
    int currentCustomEffectComponentHeaderID = -1;
    /**
     * Trim bounds as percentages from 0 to 100, taken from the range seek bar. Times are derived
     * as percent * soundDuration / 100, and fmodGetStartPosition and fmodGetEndPosition return
     * them unscaled.
     */
    int minRangePercent = 0;
    int maxRangePercent = 100;
    /**
     * Length from FileHelper.getStringDuration for soundPath; TimeConvertorHelper turns it and the
     * trimmed spans into the time label.
     */
    int soundDuration;
    String soundPath;
    /**
     * Title shown in grid mode and the key for saved custom parameters when isSavedUse is set; a
     * new-recording label until the user saves.
     */
    String myRecordName;


    RelativeLayout amplitudeContainerR;
    RelativeLayout centerContainerR;
    LinearLayout footerL;

    CheckBox customLoopC;
    CheckBox customPlayI;

    AutoResizeTextView titleT;

    ImageView backI;
    ImageView customCheckI;
    ImageView editI;
    ImageView saveI;
    ImageView shareI;
    ImageView ringToneI;
    ImageView progressBarI;
    ImageView progressBarMainI;

    /**
     * Waveform heights after jitter, one per drawn point. setUpAndDrawSignal fills it once, and
     * the save dialog stores it with the record.
     */
    ArrayList<Integer> mDrawnAmpPoints = new ArrayList<>();

    /**
     * Running extremes of mDrawnAmpPoints, handed to the bitmap helper as its vertical range.
     * Because both start at 0, maxAmp never ends below 0 and minAmp never above 0.
     */
    int maxAmp = 0;
    int minAmp = 0;
    /**
     * Mixed editor list: each HeaderPredefinedEffectItem is followed by its
     * ComponentPredefinedEffectItem parameters, with ad placeholders between some groups. Header
     * order matters, because fmodEffectActive maps effect numbers to headers by counting them.
     * fillCustomEffectParamsForEffectId can replace the list object itself.
     */
    ArrayList<Object> mCustomEffectItems = new ArrayList<>();
    /**
     * Grid items: Effect entries, with normal first and custom last, plus NativeAdItem or
     * EmptyItem placeholders at nativePositions. The list is passed to the adapter in onCreate and
     * later rebuilt in place.
     */
    ArrayList<Object> mEffects = new ArrayList<>();
    Animation editAnimationBlink;
    Animation loadingAnimation;

    /**
     * Set when the activity stops a sound that is playing; fmodSoundStoped clears it together with
     * isSoundPlaying.
     */
    boolean isStopCallFromPlay = false;
    boolean isSoundPlaying = false;
    /**
     * Chooses the outcome of a save: true leads to the share sheet and false to the ringtone
     * dialog in fmodFinishSaveing. It also picks the permission dialog texts. The share and
     * ringtone buttons set it before any save begins.
     */
    boolean saveForShare = true;

    /**
     * Grid positions of the ad rows, counted after earlier insertions; the span lookup gives these
     * positions all 4 columns.
     */
    ArrayList<Integer> nativePositions = new ArrayList<>();
    private ArrayList<NativeAd> nativeAds = new ArrayList<>();
    private boolean isNativeLoading = false;
    private boolean isNativeFailedToLoad = false;

    /**
     * The storage permission request and the app-details settings screen share this code;
     * onActivityResult rechecks storage permission for it.
     */
    static final int REQUEST_EXTERNAL_STORAGE_CODE = 102;
    /**
     * Result code for the modify-system-settings screen; onActivityResult runs
     * checkPermissionAndRun again for it.
     */
    static final int REQUEST_WRITE_SETTINGS_CODE = 103;


    static {
        // Tries four pairs of native libraries, each pair in its own try, so a missing pair is
        // logged and skipped while the others still load. Within a pair, the second library is not
        // attempted if the first fails.
        try {
            System.loadLibrary("fmodD");
            System.loadLibrary("fmodstudioD");
        } catch (UnsatisfiedLinkError e) {
            Log.i("TAGTEST", "Can not load fmodD, fmodstudioD");
        }

         try {
             System.loadLibrary("fmodL");
             System.loadLibrary("fmodstudioL");
         } catch (UnsatisfiedLinkError e) {
            Log.i("TAGTEST", "Can not load fmodL, fmodstudioL");
        }

         try {
            System.loadLibrary("fmod");
            System.loadLibrary("fmodstudio");
        } catch (UnsatisfiedLinkError e) {
            Log.i("TAGTEST", "Can not load fmod, fmodstudio");
        }

         try {
             System.loadLibrary("stlport_shared");
             System.loadLibrary("mylibrary");
         } catch (UnsatisfiedLinkError e) {
            Log.i("TAGTEST", "Can not load stlport_shared, mylibrary");
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_effect);
        // Makes the hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Must run before any native playback or save; onDestroy pairs it with FMOD.close.
        FMOD.init(this);

        // The footer gets separate Animation instances from the same resources, so it can animate
        // alongside the list without sharing animDown's listener.
        animDown = AnimationUtils.loadAnimation(this, R.anim.translate_y_down);
        animUp = AnimationUtils.loadAnimation(this, R.anim.translate_y_up);
        footerDown = AnimationUtils.loadAnimation(this, R.anim.translate_y_down);
        footerUp = AnimationUtils.loadAnimation(this, R.anim.translate_y_up);
        footerL = findViewById(R.id.footerL);

        progressBarI = findViewById(R.id.progressBarI);
        loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.loading_rotate);
        // The small spinner runs until WorkTaskCreateBitmap finishes; the main spinner stays
        // hidden until fmodCallLoading shows it during a save.
        progressBarI.startAnimation(loadingAnimation);
        progressBarMainI = findViewById(R.id.progressBarMainI);
        progressBarMainI.setVisibility(View.GONE);


        centerContainerR = findViewById(R.id.centerContainerR);
        customLoopC = findViewById(R.id.customLoopC);
        customPlayI = findViewById(R.id.customPlayI);
        titleT = findViewById(R.id.titleT);
        titleT.setTextColor(ContextCompat.getColor(this, R.color.headerTitleColor));
        titleT.setTypeface(FontsManager.getInstance(this).getTypeface());
        timeT = findViewById(R.id.timeT);
        timeT.setTextColor(ContextCompat.getColor(this, R.color.playTimeColor));
        timeT.setTypeface(FontsManager.getInstance(this).getTypeface());
        backI = findViewById(R.id.backI);
        backI.setOnClickListener(v -> {
            exit();
        });

        customCheckI = findViewById(R.id.customCheckI);

        // Six 200 ms passes that alternate direction, about 1.2 s in all and ending opaque;
        // clickOnPlay runs it to draw attention to the edit button.
        editAnimationBlink = new AlphaAnimation(1, 0);
        editAnimationBlink.setDuration(200);
        editAnimationBlink.setInterpolator(new LinearInterpolator());
        editAnimationBlink.setRepeatCount(5);
        editAnimationBlink.setRepeatMode(Animation.REVERSE);


        editI = findViewById(R.id.editI);
        saveI = findViewById(R.id.saveI);
        shareI = findViewById(R.id.shareI);
        shareI.setOnClickListener(v -> {
            // Share needs only storage permission and skips the write-settings check that ringtone
            // needs. If the permission is already granted the save starts at once; otherwise
            // onRequestPermissionsResult starts it.
            if(!clickEditOrShareOrRingtone){
                getAppOpenManager().disableShowingNextAd();
                clickEditOrShareOrRingtone = true;
                // Must be set before the save starts, because fmodFinishSaveing reads it when the
                // file is ready.
                saveForShare =true;
                if (ContextCompat.checkSelfPermission(EffectActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(EffectActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE_CODE);
                } else {
                    saveForShareOrRingtone();
                }

                // Releases the click lock 200 ms later; the tick callback does nothing.
                CountDownTimer unlockTimer = new CountDownTimer(200, 10) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        clickEditOrShareOrRingtone = false;
                    }
                };
                unlockTimer.start();
            }
        });


        ringToneI = findViewById(R.id.ringToneI);
        // Ringtone needs both the system write-settings permission and storage permission.
        // checkPermissionAndRun checks them in that order and starts the save only when both are
        // held.
        ringToneI.setOnClickListener(v -> {
            if(!clickEditOrShareOrRingtone){
                clickEditOrShareOrRingtone = true;
                saveForShare = false;
                checkPermissionAndRun();
                CountDownTimer unlockTimer = new CountDownTimer(200, 10) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        clickEditOrShareOrRingtone = false;
                    }
                };
                unlockTimer.start();
            }
        });

        saveI.setOnClickListener(v -> {
            // Stops playback before the dialog opens, marking the stop as requested by the
            // activity if a sound was playing.
            if (isSoundPlaying) {
                isStopCallFromPlay = true;
            }
            stopSound();
            final SaveDialog saveDialog = new SaveDialog(EffectActivity.this, titleT.getText().toString());

            saveDialog.setSaveDialogInterface(new SaveDialog.SaveDialogInterface() {
                boolean myRecordingsExists;

                @Override
                public void save(String mName) {

                    // Read before saveRecord runs, so it tells whether any saved recording existed
                    // before this one; finish uses it to choose between opening the recordings
                    // list and showing an ad.
                    myRecordingsExists = EffectSaveHelper.getInstance(EffectActivity.this).checkIfMyRecordingExists();
                    myRecordName = mName;
                    //Save custom effect;
                    EffectSaveHelper.getInstance(EffectActivity.this).saveCustomEffectParamsForRecordName(myRecordName, mCustomEffectItems);

                    // Stores only the file name, the text after the last separator: "/x/rec/a.wav"
                    // gives "a.wav". With no separator lastIndexOf is -1, so the whole path is
                    // kept. The drawn waveform, effect id and sample rate are stored too, and
                    // onCreate restores them when the record is reopened.
                    EffectSaveHelper.getInstance(EffectActivity.this).saveRecord(mName, soundPath.substring(soundPath.lastIndexOf(File.separator) + 1),
                            mDrawnAmpPoints, currentEffectID, MainActivity.mSampleRate);
                    // From here on onStop keeps the file and custom parameters are keyed by
                    // myRecordName.
                    isSavedUse = true;

                }

                @Override
                public void finish(String name) {
                    titleT.setText(name);
                    // For the first saved recording the activity opens the recordings list and
                    // closes; otherwise it stays open and may show the save interstitial at its
                    // configured frequency.
                    if (!myRecordingsExists) {
                        Intent intent = new Intent(EffectActivity.this,
                                MyRecordingsActivity.class);
                        startActivity(intent);
                        EffectActivity.this.finish();
                    }else{
                        showInterstitialForAction(getString(R.string.save_interstitial), getResources().getInteger(R.integer.save_frequency));
                    }
                    Toast.makeText(EffectActivity.this, "Saved!", Toast.LENGTH_SHORT).show();

                }

                @Override
                public void cancel() {
                    showInterstitialForAction(getString(R.string.save_interstitial), getResources().getInteger(R.integer.save_frequency));
                }
            });
            saveDialog.show();
            // The window is sized and flagged full screen after show(), so the settings apply to
            // the created dialog window.
            if (saveDialog.getWindow() != null) {
                saveDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                saveDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        });
        amplitudeContainerR = findViewById(R.id.amplitudeContainerR);
        amplitudeContainerR.setBackgroundColor(ContextCompat.getColor(this, R.color.waveBgdColor));

        // The static waveform image and the animated surface are stacked in the same container.
        // The surface is placed on top in Z order so its progress animation draws over the image.
        mAmplitudeView = new ImageView(this);
        amplitudeContainerR.addView(mAmplitudeView);

        mAmpSurfaceView = new AmpSurfaceView(this);
        mAmpSurfaceView.setZOrderOnTop(true);
        amplitudeContainerR.addView(mAmpSurfaceView);


        mBundle = getIntent().getExtras();

        // Without a "mRecordFilePath" extra, soundPath stays null and the range bar gets no
        // listener.
        if (mBundle != null && mBundle.getString("mRecordFilePath") != null) {

            soundPath = mBundle.getString("mRecordFilePath");
            soundDuration = FileHelper.getStringDuration(soundPath);
            timeT.setText(TimeConvertorHelper.convert(soundDuration));

            RangeSeekBar rangeSeekBar = findViewById(R.id.rangeSekkBarR);
            rangeSeekBar.setDefaultColor(ContextCompat.getColor(this, R.color.waveCuttingColor));
            rangeSeekBar.setNotifyWhileDragging(true);
            // When isChangedMaxOrMin is true, only the bound that moved is stored and the label
            // shows that thumb's time: min 25 with soundDuration 8000 gives 25 * 8000 / 100 =
            // 2000. When it is false, the label shows the selected span.
            rangeSeekBar.setOnRangeSeekBarChangeListener((bar, minObject, maxObject, isChangedMaxOrMin) -> {
                int minValue = minObject;
                int maxValue = maxObject;

                if(isChangedMaxOrMin) {
                    // Min is compared first, so if both values differ in one callback only the min
                    // is applied.
                    if(minRangePercent!=minValue) {
                        minRangePercent = minValue;
                        timeT.setText(TimeConvertorHelper.convert((minRangePercent * soundDuration / 100)));
                        if(mAmpSurfaceView != null){
                            mAmpSurfaceView.setStartOffset(minRangePercent);
                        }
                    }else if(maxRangePercent != maxValue){
                        maxRangePercent = maxValue;
                        timeT.setText(TimeConvertorHelper.convert((maxRangePercent * soundDuration / 100)));
                        if(mAmpSurfaceView != null){
                            mAmpSurfaceView.setEndOffset(maxRangePercent);
                        }
                    }
                }else{
                    // Each bound is converted and rounded down separately: max 75, min 25 and
                    // duration 8000 give 6000 - 2000 = 4000.
                    timeT.setText(TimeConvertorHelper.convert((maxValue * soundDuration / 100) - (minValue * soundDuration/ 100)));
                }
            });

            // A saved record loads its waveform points, sample rate and effect id into the static
            // MainActivity fields, which setUpAndDrawSignal and WorkTaskFmod read.
            if (mBundle.containsKey("mMyRecordName")) {
                isSavedUse = true;
                myRecordName = mBundle.getString("mMyRecordName");
                titleT.setText(mBundle.getString("mMyRecordName"));
                //Set effects
                MainActivity.mPointsAmplitude.clear();
                MainActivity.mPointsAmplitude.addAll(EffectSaveHelper.getInstance(this).getAmpPointsForRecordName(mBundle.getString("mMyRecordName")));
                MainActivity.mSampleRate = EffectSaveHelper.getInstance(this).getSampleRateForRecordName(mBundle.getString("mMyRecordName"));
                currentEffectID = EffectSaveHelper.getInstance(this).getEffectIdForRecordName(mBundle.getString("mMyRecordName"));
                //If custom effect load them
                if (currentEffectID == Constants.CUSTOM_EFFECT_ID) {
                    customEffectSaved = true;
                }
            } else {
                myRecordName = getString(R.string.newRecording);
            }
            Log.d("SampleRate", String.valueOf(MainActivity.mSampleRate));
        }


        //Effects
        mRecyclerView = findViewById(R.id.my_recycler_view);
        mCustomEffectsLayoutManager = new LinearLayoutManager(this);
        // The grid has 4 columns; createEmptyOrNativeForEffectsList spaces ad rows by that count
        // and gives them span 4.
        mEffectsLayoutManager = new GridLayoutManager(this, 4);
        mRecyclerView.setLayoutManager(mEffectsLayoutManager);

        // Orders effect resources by the number ResourceLoader extracts from each name.
        // fillEffects uses the same number as the effect id, so grid order follows ids.
        Collections.sort(MainActivity.resourcesNames, (s1, s2) -> ResourceLoader.extractNumber(s1) > ResourceLoader.extractNumber(s2) ? 1 : -1);
        fillEffects();
        createEmptyOrNativeForEffectsList(true);

        // mEffects is passed here and later rebuilt in place, after which notifyDataSetChanged is
        // called on this adapter.
        mAdapter = new EffectAdapter(this, mEffects, getResources().getInteger(R.integer.maxNumberOfNativeAdsEffects), this);
        mAdapter.setNativeAds(nativeAds, false);
        int topMargin = (int)getResources().getDimension(R.dimen._15sdp);
        int bottomMargin = (int)getResources().getDimension(R.dimen._10sdp);

        int leftPadding = (int)getResources().getDimension(R.dimen._10sdp);
        int rightPadding = (int)getResources().getDimension(R.dimen._10sdp);
        mAdapter.setNativePadding(leftPadding,rightPadding,topMargin, bottomMargin);

        mRecyclerView.setAdapter(mAdapter);



        // Builds the default editor parameters so the list is filled before any effect is chosen.
        customEffectSetup();

        customPlayI.setOnClickListener(v -> {
            // The toggle's checked state has already flipped when the click arrives, so checked
            // means start and unchecked means stop.
            if (!customPlayI.isChecked()) {
                stopSound();
            } else {
                playSound();
            }
        });


        customLoopC.setOnClickListener(v -> {
            // The running animation picks up the loop setting at once; fmodSoundLoopActive reports
            // this box only while the editor is open.
            if (mAmpSurfaceView != null) {
                mAmpSurfaceView.setIsLoop(customLoopC.isChecked());
            }
        });


        editI.setOnClickListener(v -> {
            // Opens the editor and restarts playback after a 50 ms delay, and holds the click lock
            // until 200 ms after that, about 250 ms in all.
            if(!clickEditOrShareOrRingtone){
                clickEditOrShareOrRingtone = true;
                CountDownTimer openEditorTimer = new CountDownTimer(50, 10) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        openCustomEffect();
                        playSound();
                        CountDownTimer unlockTimer = new CountDownTimer(200, 10) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                            }

                            @Override
                            public void onFinish() {
                                clickEditOrShareOrRingtone = false;
                            }
                        };
                        unlockTimer.start();
                    }
                };
                openEditorTimer.start();
            }
        });
        customCheckI.setOnClickListener(v -> {
            // Stores the edited parameters under myRecordName for a saved record, or under
            // "default" otherwise. It then moves the grid selection to the custom effect and
            // returns to the grid. The offset is looked up once before and once after
            // currentEffectID changes, so the old entry is cleared and the new one marked.
            if (isSavedUse) {
                EffectSaveHelper.getInstance(this).saveCustomEffectParamsForRecordName(myRecordName, mCustomEffectItems);

            } else {
                EffectSaveHelper.getInstance(this).saveCustomEffectParamsForRecordName("default", mCustomEffectItems);

            }
            customEffectSaved = true;
            if(mEffects.get(getEffectOffsetForEffectId()) instanceof  Effect){
                ((Effect)mEffects.get(getEffectOffsetForEffectId())).setSelected(false);
            }
            currentEffectID = Constants.CUSTOM_EFFECT_ID;
            if(mEffects.get(getEffectOffsetForEffectId()) instanceof  Effect){
                ((Effect)mEffects.get(getEffectOffsetForEffectId())).setSelected(true);
            }
            openAllEffect();
        });



        initBanner();
        //create interstitials
        initInterstitial(getString(R.string.back_interstitial));
        initInterstitial(getString(R.string.save_interstitial));
        initInterstitial(getString(R.string.set_interstitial));
        initInterstitial(getString(R.string.share_interstitial));
        loadNativeAds();
    }

    /**
     * Rebuilds the grid list from scratch: normal at index 0, one Effect per resource name in
     * sorted order with its extracted number as id, and custom last. No ad placeholders are added
     * here, so createEmptyOrNativeForEffectsList must run afterwards. The entry for
     * currentEffectID is then marked selected, falling back to index 0 when no id matches.
     */
    private void fillEffects(){
        mEffects.clear();
        for (int i = 0; i < MainActivity.resourcesNames.size(); i++) {
            Effect effect = new Effect(MainActivity.resourcesNames.get(i), ResourceLoader.extractNumber(MainActivity.resourcesNames.get(i)));
            mEffects.add(effect);
        }
        mEffects.add(0, new Effect("normal_icon", Constants.NORMAL_EFFECT_ID));
        mEffects.add(new Effect("custom_icon", Constants.CUSTOM_EFFECT_ID));
        // With resources present, index 1 is the first resource effect; with none, it is the
        // custom entry.
        if(currentEffectID == -1){
            if(mEffects.size()>1 && (mEffects.get(1) instanceof  Effect)) {
                currentEffectID = ((Effect) mEffects.get(1)).getEffectId();
            }
        }
        if(mEffects.get(getEffectOffsetForEffectId()) instanceof  Effect){
            ((Effect)mEffects.get(getEffectOffsetForEffectId())).setSelected(true);
        }

    }

    @Override
    public void onShareTaskFinished(boolean isSuccess, String packageName) {
       // A share may trigger the share interstitial at its configured frequency, whether or not it
       // succeeded.
       showInterstitialForAction(getString(R.string.share_interstitial), getResources().getInteger(R.integer.share_frequency));

    }

    @Override
    public void onNativeAdLoaded(@NonNull List<NativeAd> nativeAds) {
        // Replaces the stored ads instead of appending, then hands them to whichever adapters
        // exist.
        isNativeFailedToLoad = false;
        this.nativeAds.clear();
        this.nativeAds.addAll(nativeAds);
        setNativeInList(true);
        isNativeLoading = false;


    }

    @Override
    public void onNativeAdFailedToLoad() {
        // The failure is recorded for onResume, and both adapters are told through
        // setNativeAdFailedToLoad.
        isNativeFailedToLoad = true;
        isNativeLoading = false;
        setNativeFailedToLoad();
    }

    private void setNativeInList(Boolean isLoaded){
        // Either adapter may still be null; the editor adapter is only created when
        // openCustomEffect's animation ends.
        if(mAdapter != null) {
            mAdapter.setNativeAds(nativeAds, isLoaded);
        }

        if(mPredefinedEffectAdapter != null) {
            mPredefinedEffectAdapter.setNativeAds(nativeAds, isLoaded);
        }
    }

    private void setNativeFailedToLoad(){
        if(mAdapter != null) {
            mAdapter.setNativeAdFailedToLoad();
        }
        if(mPredefinedEffectAdapter!= null) {
            mPredefinedEffectAdapter.setNativeAdFailedToLoad();
        }
    }

    private void setUpAndDrawSignal() {

        // Targets 5 points per pixel of the surface width, so the view must already be laid out: a
        // width of 200 gives 1000 points.
        int signalPoints = 5 * mAmpSurfaceView.getWidth();

        int i = 0;
        boolean isSample = true;
        int sample = -1;
        Random rand = new Random();
        // Downsamples or stretches the shared amplitude list to signalPoints. With 3000 amplitudes
        // and 1000 points, sample is 3 and point i reads amplitude i*3. With 250 amplitudes,
        // sample is 4 and point i reads i/4, so each amplitude repeats four times. An empty list
        // leaves sample at -1, which is reset to 1, and then every j is out of range, so no points
        // are drawn.
        if (MainActivity.mPointsAmplitude.size() > signalPoints) {
            sample = MainActivity.mPointsAmplitude.size() / (signalPoints);
            isSample = true;
        } else if (MainActivity.mPointsAmplitude.size() > 0) {
            sample = signalPoints / MainActivity.mPointsAmplitude.size();
            isSample = false;
        }

        if (sample <= 0) sample = 1;

        while (i < signalPoints) {
            int j;
            if(!isSample) {
                j = i / sample;
            }else{
                j = i * sample;
            }

            // In the stretch case j can run past the end. With 300 amplitudes and 1000 points,
            // sample is 3 and j passes 299 at i = 900, so the last 100 points are skipped.
            if (j < MainActivity.mPointsAmplitude.size()) {
                int depth = 40;
                int max = MainActivity.mPointsAmplitude.get(j) + depth;
                int min = MainActivity.mPointsAmplitude.get(j) - depth;
                // Adds jitter. max - min is 80, so realY is uniform from amplitude - 40 to
                // amplitude + 39, and the waveform differs slightly on each draw.
                int realY = rand.nextInt(max - min) + min;
                if (maxAmp < realY) {
                    maxAmp = realY;
                }

                if (minAmp > realY) {
                    minAmp = realY;
                }

                mDrawnAmpPoints.add(realY);
            }
            ++i;
        }

        // The shared static list is emptied here, so from now on the points exist only in
        // mDrawnAmpPoints.
        MainActivity.mPointsAmplitude.clear();

        //Make bitmap
        pathToBitmapHelper = new PathToBitmapHelper();
        // The helper receives the points, their extremes and the surface size.
        // WorkTaskCreateBitmap then renders in the background and finishes screen setup in
        // onPostExecute.
        pathToBitmapHelper.setYs(mDrawnAmpPoints);
        pathToBitmapHelper.setMaxAmpValue(maxAmp);
        pathToBitmapHelper.setMinAmpValue(minAmp);
        pathToBitmapHelper.setMaxX(mAmpSurfaceView.getWidth());
        pathToBitmapHelper.setMaxY(mAmpSurfaceView.getHeight());
        new WorkTaskCreateBitmap().execute();
    }


    @Override
    public void clickOnPlay(int effectID) {

        // Runs when an effect is tapped in the grid. Under the click lock it records the effect
        // and reloads its parameters into mCustomEffectItems. It then either opens the editor, for
        // a custom effect that is neither open nor saved, or blinks the edit button, and restarts
        // playback with the new parameters.
        if(!clickEditOrShareOrRingtone){
            clickEditOrShareOrRingtone = true;
            // A closing screen starts nothing, but the unlock timer below still runs.
            if (!isFinishing()) {

                currentEffectID = effectID;

                //Check has custome effect parameters for effect
                fillCustomEffectParamsForEffectId(currentEffectID);
                if (currentEffectID == Constants.CUSTOM_EFFECT_ID && !customEffectOpen && !customEffectSaved) {
                    openCustomEffect();
                } else {
                    editI.startAnimation(editAnimationBlink);
                }
                //Start sound with effect parameters;
               playSound();
            }

            CountDownTimer unlockTimer = new CountDownTimer(200, 10) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    clickEditOrShareOrRingtone = false;
                }
            };
            unlockTimer.start();
        }

    }

    /**
     * Restarts playback: stops first, shows the toggle as checked, then queues the start task.
     * Exceptions thrown here are swallowed.
     */
    private void playSound(){
        try{
            if (isSoundPlaying) {
                isStopCallFromPlay = true;
            }
            stopSound();

            if (customPlayI != null) {
                customPlayI.setChecked(true);
            }



            // The stop above is made at once on this thread, so the pool can't run it after the
            // start task, which is queued on the parallel thread pool 20 ms later. The isFinishing
            // check keeps a start from being queued while the screen closes.
            Handler handler = new Handler();
            handler.postDelayed(() ->{
                    if (!isFinishing()) {
                        // Argument 1 selects WorkTaskFmod's start branch, which reads soundPath
                        // and the shared sample rate.
                        new WorkTaskFmod().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
                    }

            }, 20);

        }catch (Exception ex){
        }
    }

    /**
     * Calls the native stop on the calling thread and resets the toggle and the surface's progress
     * animation to zero. isSoundPlaying is cleared only by fmodSoundStoped.
     */
    private void stopSound(){
        fmodStopPlay();
        if (customPlayI != null ) {
            customPlayI.setChecked(false);
        }
        if(mAmpSurfaceView != null){
            mAmpSurfaceView.startAnimation(0,0,0,false);
        }
    }


    private void customEffectSetup() {
        // Fills the defaults only when the list is empty, so callers that want a reset must clear
        // it first. Header order fixes the numbers fmodEffectActive uses: FREQUENCY 0, PITCH 1,
        // HIGH PASS 2, LOW PASS 3, ECHO 4, FLANGE 5, DISTORTION 6, TREMOLO 7, NORMALIZE 8, SFX
        // REVERB 9, CHORUS 10. Ad items are not headers and don't shift that count.
        if (mCustomEffectItems.size() == 0) {
            /*FREQUENCY PAGE*/
            mCustomEffectItems.add(new HeaderPredefinedEffectItem("FREQUENCY"));
            //Multiply frequency
            mCustomEffectItems.add(new ComponentPredefinedEffectItem("MULTIPLY", 3.0f, 0.5f, 1.0f, 41));
            mCustomEffectItems.add(new ForNativeAdAdapter.NativeAdItem());
            /*PITCH PAGE*/
            mCustomEffectItems.add(new HeaderPredefinedEffectItem("PITCH"));
            // The last constructor argument is a distinct number from 0 to 41 for each component,
            // and these numbers are not in list order; MULTIPLY above holds 41.
            mCustomEffectItems.add(new ComponentPredefinedEffectItem("SHIFT", 2.0f, 0.5f, 1f, 0));
            mCustomEffectItems.add(new ComponentPredefinedEffectItem("SIZE", 4096f, 256f, 1024f, 1));


            /*HIGH PASS*/
            mCustomEffectItems.add(new HeaderPredefinedEffectItem("HIGH PASS"));
            mCustomEffectItems.add(new ComponentPredefinedEffectItem("CUTOFF", 22000.0f, 10.0f, 5000f, 2));
            mCustomEffectItems.add(new ComponentPredefinedEffectItem("RESONANCE", 10.0f, 1.0f, 1.0f, 3));

            /*LOW PASS*/
            mCustomEffectItems.add(new HeaderPredefinedEffectItem("LOW PASS"));
            mCustomEffectItems.add(new ComponentPredefinedEffectItem("CUTOFF", 22000.0f, 10.0f, 5000f, 4));
            mCustomEffectItems.add(new ComponentPredefinedEffectItem("RESONANCE", 10.0f, 1.0f, 1.0f, 5));

            /*ECHO*/
            mCustomEffectItems.add(new HeaderPredefinedEffectItem("ECHO"));
            mCustomEffectItems.add(new ComponentPredefinedEffectItem("DELAY", 5000.0f, 10.0f, 500.0f, 6));
            mCustomEffectItems.add(new ComponentPredefinedEffectItem("DRY LEVEL", 10.0f, -80.0f, 0.0f, 7));
            mCustomEffectItems.add(new ComponentPredefinedEffectItem("FEEDBACK", 100.0f, 0.0f, 50.0f, 8));
            mCustomEffectItems.add(new ComponentPredefinedEffectItem("WET LEVEL", 10.0f, -80.0f, 0.0f, 9));
            mCustomEffectItems.add(new ForNativeAdAdapter.NativeAdItem());
            /*FLANGE*/
            mCustomEffectItems.add(new HeaderPredefinedEffectItem("FLANGE"));
            mCustomEffectItems.add(new ComponentPredefinedEffectItem("DEPTH", 1.0f, 0.01f, 1.0f, 10));
            mCustomEffectItems.add(new ComponentPredefinedEffectItem("MIX", 100.0f, 0.0f, 50.0f, 11));
            mCustomEffectItems.add(new ComponentPredefinedEffectItem("FEEDBACK", 100.0f, 0.0f, 50.0f, 12));

            /*DISTORTION*/
            mCustomEffectItems.add(new HeaderPredefinedEffectItem("DISTORTION"));
            mCustomEffectItems.add(new ComponentPredefinedEffectItem("LEVEL", 1.0f, 0.0f, 0.5f, 13));

            /*TREMOLO*/
            mCustomEffectItems.add(new HeaderPredefinedEffectItem("TREMOLO"));
            mCustomEffectItems.add(new ComponentPredefinedEffectItem("DEPTH", 1.0f, 0.0f, 1.0f, 14));
            mCustomEffectItems.add(new ComponentPredefinedEffectItem("DUTY", 1.0f, 0.0f, 0.5f, 15));
            mCustomEffectItems.add(new ComponentPredefinedEffectItem("FREQUENCY", 20.0f, 0.1f, 5.0f, 16));
            mCustomEffectItems.add(new ComponentPredefinedEffectItem("PHASE", 1.0f, 0.0f, 0.0f, 17));
            mCustomEffectItems.add(new ComponentPredefinedEffectItem("SHAPE", 1.0f, 0.0f, 0.0f, 18));
            mCustomEffectItems.add(new ComponentPredefinedEffectItem("SKEW", 1.0f, -1.0f, 0.0f, 19));
            mCustomEffectItems.add(new ComponentPredefinedEffectItem("SPREAD", 1.0f, -1.0f, 0.0f, 20));
            mCustomEffectItems.add(new ComponentPredefinedEffectItem("SQUARE", 1.0f, 0.0f, 0.0f, 21));

            /*NORMALIZE*/
            mCustomEffectItems.add(new HeaderPredefinedEffectItem("NORMALIZE"));
            mCustomEffectItems.add(new ComponentPredefinedEffectItem("FADETIME", 20000.0f, 0.0f, 5000.0f, 22));
            mCustomEffectItems.add(new ComponentPredefinedEffectItem("MAXAMP", 100000.0f, 1.0f, 1.0f, 23));
            mCustomEffectItems.add(new ComponentPredefinedEffectItem("THRESHOLD", 1.0f, 0.0f, 0.1f, 24));
            /*SFX REVERB*/
            mCustomEffectItems.add(new ForNativeAdAdapter.NativeAdItem());
            mCustomEffectItems.add(new HeaderPredefinedEffectItem("SFX REVERB"));
            mCustomEffectItems.add(new ComponentPredefinedEffectItem("DECAY TIME", 20000.0f, 100.0f, 1500.0f, 25));
            mCustomEffectItems.add(new ComponentPredefinedEffectItem("DENSITY", 100.0f, 0.0f, 100.0f, 26));
            mCustomEffectItems.add(new ComponentPredefinedEffectItem("DIFFUSION", 100.0f, 0.0f, 100.0f, 27));
            mCustomEffectItems.add(new ComponentPredefinedEffectItem("DRY LEVEL", 20.0f, -80.0f, 0.0f, 28));
            mCustomEffectItems.add(new ComponentPredefinedEffectItem("EARLY DELAY", 300.0f, 0.0f, 20.0f, 29));
            mCustomEffectItems.add(new ComponentPredefinedEffectItem("EARLY/LATE MIX", 100.0f, 0.0f, 50.0f, 30));
            mCustomEffectItems.add(new ComponentPredefinedEffectItem("DECAY HF RATIO", 100.0f, 10.0f, 50f, 31));
            mCustomEffectItems.add(new ComponentPredefinedEffectItem("HF REFERENCE", 20000.0f, 20.0f, 5000.0f, 32));
            mCustomEffectItems.add(new ComponentPredefinedEffectItem("HIGH CUT", 20000.0f, 20.0f, 20000.0f, 33));
            mCustomEffectItems.add(new ComponentPredefinedEffectItem("REVERB DELAY", 100.0f, 0.0f, 40.0f, 34));
            mCustomEffectItems.add(new ComponentPredefinedEffectItem("LOW SHELF FREQUENCY", 1000.0f, 20.0f, 250.0f, 35));
            mCustomEffectItems.add(new ComponentPredefinedEffectItem("Low Shelf Gain", 12.0f, -36.0f, 0.0f, 36));
            mCustomEffectItems.add(new ComponentPredefinedEffectItem("WET LEVEL", 20.0f, -80.0f, -6.0f, 37));

                        /*CHORUS*/
            mCustomEffectItems.add(new HeaderPredefinedEffectItem("CHORUS"));
            mCustomEffectItems.add(new ComponentPredefinedEffectItem("DEPTH", 100.0f, 0.0f, 3.0f, 38));
            mCustomEffectItems.add(new ComponentPredefinedEffectItem("VOLUME", 100.0f, 0.0f, 50.0f, 39));
            mCustomEffectItems.add(new ComponentPredefinedEffectItem("RATE", 20.0f, 0.0f, 0.8f, 40));


        }

    }

    /**
     * Resets mCustomEffectItems to the defaults, then overlays the chosen effect. For the custom
     * id, the saved set keyed by myRecordName or "default" is fetched, and the field takes
     * whatever list the helper returns. For any other id, the parsed preset elements are applied
     * to the defaults; a null result leaves the defaults untouched.
     */
    private void fillCustomEffectParamsForEffectId(int effectId) {
        currentCustomEffectComponentHeaderID = -1;
        mCustomEffectItems.clear();
        customEffectSetup();
        //If id == 200 that's custom effects
        if (effectId == Constants.CUSTOM_EFFECT_ID) {
            if (isSavedUse) {
                mCustomEffectItems = EffectSaveHelper.getInstance(this).getCustomEffectItemForRecName(myRecordName, mCustomEffectItems);

            } else {
                mCustomEffectItems = EffectSaveHelper.getInstance(this).getCustomEffectItemForRecName("default", mCustomEffectItems);

            }
        } else {
            //Load predefined params and check the headers of the filled components
            ArrayList<EffectParamsParser.FilterElement> component =  EffectParamsParser.getInstance(this).getParamsForEffectsId(effectId);
            // For each preset element, the list is scanned while remembering the last header seen.
            // The first component whose filter property index matches takes the element's value,
            // and its group header is switched on. The first header switched on this way is kept
            // in currentCustomEffectComponentHeaderID. An element with no matching component
            // changes nothing.
            if (component != null) {
                for (int k = 0; k < component.size(); k++) {
                    int indexOfLastHeader = -1;
                    for (int i = 0; i < mCustomEffectItems.size(); i++) {
                        if (mCustomEffectItems.get(i) instanceof HeaderPredefinedEffectItem) {
                            indexOfLastHeader = i;
                        } else if (mCustomEffectItems.get(i) instanceof ComponentPredefinedEffectItem && ((ComponentPredefinedEffectItem) mCustomEffectItems.get(i)).getFilterPropertyIndex() == component.get(k).getIndexOfCustomEffectComponent()) {

                            ((ComponentPredefinedEffectItem) mCustomEffectItems.get(i)).setValue(component.get(k).getValue());
                            // A component placed before any header would leave indexOfLastHeader
                            // at -1, so only its value would be set.
                            if (indexOfLastHeader != -1) {
                                ((HeaderPredefinedEffectItem) mCustomEffectItems.get(indexOfLastHeader)).setIsChecked(true);
                                if (currentCustomEffectComponentHeaderID == -1) {
                                    currentCustomEffectComponentHeaderID = indexOfLastHeader;
                                }
                            }
                            break;
                        }
                    }
                }
            }
        }

    }

    /**
     * Switches to the editor in two phases. At once it hides the grid controls, shows the check
     * button and gives the center area weight 541, against 341 in grid mode. When the list and
     * footer have slid down, the listener builds a new editor adapter over the current
     * mCustomEffectItems, swaps it in with the single-column layout, and slides the list back up.
     */
    private void openCustomEffect() {
        customEffectOpen = true;
        titleT.setText(getString(R.string.custom));
        customLoopC.setVisibility(View.INVISIBLE);
        customPlayI.setVisibility(View.INVISIBLE);
        timeT.setVisibility(View.GONE);
        centerContainerR.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 541));
        customCheckI.setVisibility(View.VISIBLE);

        // Replaces any listener openAllEffect left on animDown, so it has to be set before
        // startAnimation below.
        animDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                customLoopC.setVisibility(View.VISIBLE);
                customPlayI.setVisibility(View.VISIBLE);
                // Marked checked to match the playback that both callers start right after opening
                // the editor.
                customPlayI.setChecked(true);
                // A fresh adapter is built each time, so it works on whichever list object
                // mCustomEffectItems holds at that moment.
                mPredefinedEffectAdapter = new PredefinedEffectAdapter(EffectActivity.this, mCustomEffectItems, EffectActivity.this,getResources().getInteger(R.integer.maxNumberOfNativeAdsEffects));
                mPredefinedEffectAdapter.setNativeAds(nativeAds, false);
                int padding = (int)getResources().getDimension(R.dimen._15sdp);

                mPredefinedEffectAdapter.setNativePadding(0,0,padding,padding);

                mRecyclerView.setLayoutManager(mCustomEffectsLayoutManager);
                mRecyclerView.setAdapter(mPredefinedEffectAdapter);
                mRecyclerView.setPadding(0, 0, 0, 0);
                footerL.setVisibility(View.GONE);
                mRecyclerView.startAnimation(animUp);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        footerL.startAnimation(footerDown);
        mRecyclerView.startAnimation(animDown);



    }

    /**
     * Leaves the editor. It stops sound and hides the editor controls at once. When the list has
     * slid down, it restores the record title, time label, grid adapter, 7 dp side padding and 341
     * weight, then slides the list and footer back in. customEffectOpen stays true until then, so
     * a loop query during the slide still sees the editor as open.
     */
    private void openAllEffect() {

        if(isSoundPlaying){
            isStopCallFromPlay = true;
        }
        stopSound();
        customLoopC.setVisibility(View.GONE);
        customCheckI.setVisibility(View.GONE);
        customPlayI.setVisibility(View.GONE);


        animDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                customEffectOpen = false;
                titleT.setText(myRecordName);
                centerContainerR.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 341));
                timeT.setVisibility(View.VISIBLE);
                mRecyclerView.setPadding(PixelUtil.dpToPx(EffectActivity.this, 7), 0, PixelUtil.dpToPx(EffectActivity.this, 7), 0);

                mRecyclerView.setLayoutManager(mEffectsLayoutManager);
                mRecyclerView.setAdapter(mAdapter);
                footerL.setVisibility(View.VISIBLE);
                // Applies the footer animation's start transform before it begins, right after the
                // footer becomes visible.
                footerUp.setFillBefore(true);
                footerL.startAnimation(footerUp);
                mRecyclerView.startAnimation(animUp);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mRecyclerView.startAnimation(animDown);
    }

    /**
     * Grid index of the Effect whose id is currentEffectID, skipping ad placeholders; returns 0,
     * the normal entry, when nothing matches.
     */
    private int getEffectOffsetForEffectId() {
        for (int i = 0; i < mEffects.size(); i++) {
            if ((mEffects.get(i) instanceof Effect) && ((Effect) mEffects.get(i)).getEffectId() == currentEffectID) {
                return i;
            }
        }
        return 0;
    }


    @Override
    public void onCustomEffectSeekBarChanged(int lastUpdated) {
        // Walks upward from the item before lastUpdated to the nearest header and switches that
        // group on, refreshing the editor only if it was off. With a header at 5 and lastUpdated
        // 8, positions 7, 6 and 5 are examined and header 5 is checked. With lastUpdated 0,
        // nothing is examined.
        for (int i = lastUpdated - 1; i >= 0; i--) {
            if (mCustomEffectItems.get(i) instanceof HeaderPredefinedEffectItem) {
                if (!((HeaderPredefinedEffectItem) mCustomEffectItems.get(i)).isChecked()) {
                    ((HeaderPredefinedEffectItem) mCustomEffectItems.get(i)).setIsChecked(true);
                    mPredefinedEffectAdapter.notifyDataSetChanged();
                }
                break;
            }
        }
    }

    /**
     * Stops playback, then after 10 ms queues WorkTaskFmod with 3, which takes its save branch and
     * writes the effected sound to the external save path.
     */
    private void saveForShareOrRingtone(){
        if (isSoundPlaying) {
            isStopCallFromPlay = true;
        }
        stopSound();
        Handler handler = new Handler();
        handler.postDelayed(() -> {
            new WorkTaskFmod().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 3);
        }, 10);
    }


    /**
     * WorkTaskFmod calls the save and start methods on pool threads; stopSound calls the stop
     * method directly on its own thread.
     */
    private native void fmodSaveEffect(String filePath, String outFilePath, float sample);

    private native void fmodStartPlay(String filePath, float sample);

    private native void fmodStopPlay();

    public void fmodSoundStoped() {
        // Clears the playing state, the surface animation, the toggle and the self-stop marker
        // together through runOnUiThread, so whichever thread calls it, the views change on the
        // main thread.
        runOnUiThread(() -> {
            isSoundPlaying = false;
            if(mAmpSurfaceView != null){
                mAmpSurfaceView.startAnimation(0,0,0,false);
            }
            if(customPlayI != null) {
                customPlayI.setChecked(false);
            }
            isStopCallFromPlay =false;

        });
    }
    /**
     * Marks playback as running and starts the surface progress from minRangePercent to
     * maxRangePercent over the given duration, looping if the loop box is checked.
     */
    public void fmodSoundStarted(int duration){
        isSoundPlaying = true;
        if(mAmpSurfaceView != null){
            mAmpSurfaceView.setDuration(duration);
            mAmpSurfaceView.startAnimation(minRangePercent, maxRangePercent, duration, customLoopC.isChecked());

        }


    }

    public void fmodSoundDurationUpdated(int duration){
        if(mAmpSurfaceView != null){
            mAmpSurfaceView.setDuration(duration);
        }
    }

    /**
     * Maps an effect number to the header at that position among headers only, counting from 0;
     * with the default list, 4 is ECHO. Returns that header's checked state, or false when the
     * number is out of range or the lookup throws.
     */
    public boolean fmodEffectActive(int effectNumber) {
        int count =  -1;
        try{
            for (int i = 0; i < mCustomEffectItems.size(); i++) {
                if (mCustomEffectItems.get(i) instanceof HeaderPredefinedEffectItem) {
                    count++;
                    if (count == effectNumber) {
                        return ((HeaderPredefinedEffectItem) mCustomEffectItems.get(i)).isChecked();
                    }
                }
            }
        }catch (Exception ex){

        }

        return false;
    }


    /**
     * Linear search for the component whose filter property index matches. Returns its
     * getValueForFmod value and logs it, or 0 when nothing matches or the lookup throws.
     */
    public float fmodGetPropertyValue(int filterPropertyIndex) {
        try{
            for (int i = 0; i < mCustomEffectItems.size(); i++) {
                if (mCustomEffectItems.get(i) instanceof ComponentPredefinedEffectItem) {
                    if (((ComponentPredefinedEffectItem) mCustomEffectItems.get(i)).getFilterPropertyIndex() == filterPropertyIndex) {


                        Log.d("Stampa", "<FilterElement Index='" + ((ComponentPredefinedEffectItem) mCustomEffectItems.get(i)).getFilterPropertyIndex() + "' Value='" + ((ComponentPredefinedEffectItem) mCustomEffectItems.get(i)).getValueForFmod() + "'/>");
                        return ((ComponentPredefinedEffectItem) mCustomEffectItems.get(i)).getValueForFmod();
                    }
                }
            }
        }catch (Exception ex){

        }
        return 0;
    }

    public boolean fmodSoundLoopActive(){
        // Looping is reported only while the editor is open; in grid mode this method returns
        // false.
        if(!customEffectOpen){
            return false;
        }

        if(customLoopC != null){
            return customLoopC.isChecked();
        }else return false;
    }

    /**
     * Returns the trim bounds as raw percentages from 0 to 100, not as times.
     */
    public float fmodGetStartPosition(){
        return minRangePercent;
    }
    public float fmodGetEndPosition(){
        return  maxRangePercent;
    }
    public void fmodCallLoading(){
        // Shows and spins the main progress indicator on the UI thread; fmodFinishSaveing hides it
        // again.
        runOnUiThread(()->{
            progressBarMainI.setVisibility(View.VISIBLE);
            progressBarMainI.startAnimation(loadingAnimation);
        });
    }
    public void fmodFinishSaveing(){
        // On the UI thread it hides the save spinner, then uses the file at
        // filePathForSaveExternal, the same path WorkTaskFmod's save branch writes. For share, it
        // wraps the file in a FileProvider content URI under this package's ".provider" authority
        // and opens the share sheet; for ringtone, it offers a choice of sound kinds. Any
        // exception is swallowed after the spinner is hidden.
        runOnUiThread(()->{
            try {
                progressBarMainI.clearAnimation();
                progressBarMainI.setVisibility(View.GONE);
                if (saveForShare) {
                    Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(FileHelper.filePathForSaveExternal(this)));
                    ShareManager.getInstance().initShareManagerForSharingAudioFromExternalStorage(this, uri, ("http://play.google.com/store/apps/details?id=" + getPackageName()), getString(R.string.shareMessage), getString(R.string.app_name));
                    ShareManager.getInstance().shareViaSocialNetworks();


                } else {
                    // Cancelling the choice dialog and pressing back on it both lead to the set
                    // interstitial. The key listener returns false, so the dialog's own key
                    // handling still runs.
                    final String[] soundKinds = new String[]{getString(R.string.ringtone), getString(R.string.notification), getString(R.string.alarm)};
                    final AlertDialog.Builder ringtoneDialogBuilder = new AlertDialog.Builder(EffectActivity.this);
                    ringtoneDialogBuilder.setOnCancelListener(dialog -> showInterstitialForAction(getString(R.string.set_interstitial), getResources().getInteger(R.integer.set_frequency)));
                    ringtoneDialogBuilder.setOnKeyListener((dialog, keyCode, event) -> {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            showInterstitialForAction(getString(R.string.set_interstitial), getResources().getInteger(R.integer.set_frequency));
                            dialog.dismiss();
                        }
                        return false;
                    });


                    // which follows the order of soundKinds: 0 ringtone, 1 notification, 2 alarm.
                    ringtoneDialogBuilder.setTitle(getString(R.string.set_ringtone_as))
                            .setItems(soundKinds, (dialog, which) -> RingtoneSetter.setRingtoneFromExternalStorage(EffectActivity.this, which, new File(FileHelper.filePathForSaveExternal(EffectActivity.this))))
                            .show();
                }
            }catch (Exception ex){

            }
        });

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Draws the waveform on the first focus gain, when the surface has been laid out and has a
        // real width, and only if the activity was started with extras.
        if (hasFocus) {
            if (mBundle != null && !isSignalDraw) {
                isSignalDraw = true;
                setUpAndDrawSignal();
            }
        }
    }

    @Override
    public void onPause() {
        // Stops playback whenever the screen leaves the foreground, including when a share sheet
        // or settings screen opens over it.
        if (isSoundPlaying) {
            isStopCallFromPlay = true;
        }
        stopSound();
        super.onPause();
    }


    @Override
    protected void onStop() {
        // When the screen finishes with a sound that was never saved, the recording file is
        // deleted, so an unsaved recording is discarded. Adapters get onStop only when the
        // activity is merely hidden, not finishing.
        if (isFinishing() && !isSavedUse) {
            if (soundPath != null) {
                FileHelper.deleteRecFile(soundPath);
            }
        }
        if(!isFinishing()) {
            if (mAdapter != null) {
                mAdapter.onStop();
            }
            if (mPredefinedEffectAdapter != null) {
                mPredefinedEffectAdapter.onStop();
            }
        }
        super.onStop();
    }

    private void removeNative(){
        fillEffects();
        createEmptyOrNativeForEffectsList(false);
        for(int i=0; i<mCustomEffectItems.size(); i++){
            if(mCustomEffectItems.get(i) instanceof NativeAd) {
                mCustomEffectItems.set(i, new ForNativeAdAdapter.EmptyItem());
            }
        }
        if(mPredefinedEffectAdapter != null){
            mPredefinedEffectAdapter.notifyDatasetChanged();
        }
    }

    private void exit(){
       // Back and the header back button both end up here. In the editor it returns to the grid.
       // Otherwise an unsaved recording asks for confirmation before finishing, and onStop then
       // deletes the file; a saved one finishes directly. The back interstitial may show on each
       // path except declining the prompt.
       if(customEffectOpen){
           showInterstitialForAction(getString(R.string.back_interstitial), getResources().getInteger(R.integer.back_frequency));
                openAllEffect();
            } else {
                //If sound is not saved ask user
                    if(!isSavedUse) {
                        AlertDialog.Builder confirmDialogBuilder = new AlertDialog.Builder(this);
                        confirmDialogBuilder.
                                setTitle(getString(R.string.notSaveDialogTitle)).
                                setMessage(getString(R.string.notSaveDialogMessage)).
                                setPositiveButton(getString(R.string.notSaveDialogYes), (dialog, which) -> {
                                    showInterstitialForAction(getString(R.string.back_interstitial), getResources().getInteger(R.integer.back_frequency));
                                    dialog.dismiss();
                                    finish();
                                }).
                                setNegativeButton(getString(R.string.notSaveDialogNo), (dialog, which) -> {
                                    dialog.dismiss();
                                }).
                                setIcon(android.R.drawable.ic_dialog_alert).
                                show();
                    }else {
                        showInterstitialForAction(getString(R.string.back_interstitial), getResources().getInteger(R.integer.back_frequency));
                        finish();
                    }
            }
    }

    @Override
    public void onBackPressed() {
       exit();
    }

    @Override
    protected void onDestroy() {
        // Pairs with FMOD.init in onCreate.
        FMOD.close();
        super.onDestroy();
    }


    @Override
    public void onResume() {

        super.onResume();
        ShareManager.getInstance().onResume();
        // Because mAdapter is set in onCreate, this holds on every resume. The rebuild creates new
        // Effect objects and marks the selected one again from currentEffectID.
        if(mEffects.isEmpty() || mAdapter != null){
            fillEffects();
            createEmptyOrNativeForEffectsList(true);
        }

        if(mAdapter != null) {
            mAdapter.onResume();
        }
        if(mPredefinedEffectAdapter != null){
            mPredefinedEffectAdapter.onResume();
        }
        // Retries the banner on each resume until one has loaded.
        if(!isBannerLoaded) {
            initBanner();
        }
        setNativeInList(false);
        // A new ad load starts only when none is running and no ads are stored; otherwise a
        // recorded failure is passed to the adapters again.
        if(!isNativeLoading && nativeAds.isEmpty()){
            loadNativeAds();
        }else if (isNativeFailedToLoad){
            setNativeFailedToLoad();
        }



    }

    //WRITE-EXTERNAL-STORAGE

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Reads only the first result; every request in this class asks for storage permission
        // alone. Granted starts the save. Denied with a rationale available offers to ask again.
        // Denied without one, as after a permanent refusal, offers the app's settings screen, and
        // onActivityResult handles the return.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveForShareOrRingtone();
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {


                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    AlertDialog.Builder permissionDialogBuilder = new AlertDialog.Builder(this);
                    permissionDialogBuilder.setTitle(getString(R.string.permission_denied));
                    if (saveForShare) {
                        permissionDialogBuilder.setMessage(getString(R.string.permission_storage));
                    } else {
                        permissionDialogBuilder.setMessage(getString(R.string.permission_storage_ringtone));

                    }
                    permissionDialogBuilder.setPositiveButton(getString(R.string.yes),
                            (dialog, which) -> ActivityCompat.requestPermissions(
                                    EffectActivity.this,
                                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    REQUEST_EXTERNAL_STORAGE_CODE)

                    );
                    permissionDialogBuilder.setNegativeButton(getString(R.string.no), null);
                    permissionDialogBuilder.show();
                } else {
                    AlertDialog.Builder permissionDialogBuilder = new AlertDialog.Builder(this);
                    permissionDialogBuilder.setTitle(getString(R.string.permission_denied));
                    if (saveForShare) {
                        permissionDialogBuilder.setMessage(getString(R.string.permission_storage_settings));
                    } else {
                        permissionDialogBuilder.setMessage(getString(R.string.permission_storage_ringtone_settings));
                    }
                    permissionDialogBuilder.setPositiveButton(getString(R.string.goToSettings), (dialog, which) -> {
                        getAppOpenManager().disableShowingNextAd();
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivityForResult(intent, REQUEST_EXTERNAL_STORAGE_CODE);

                    });

                    permissionDialogBuilder.setNegativeButton(getString(R.string.cancel), null);
                    permissionDialogBuilder.show();
                }
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from app settings rechecks storage permission and saves if it was granted.
        // Returning from the write-settings screen runs the ringtone checks again from the start.
        if (requestCode == REQUEST_EXTERNAL_STORAGE_CODE) {
            if (ContextCompat.checkSelfPermission(EffectActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                saveForShareOrRingtone();
            }
        }else if(requestCode == REQUEST_WRITE_SETTINGS_CODE){
            checkPermissionAndRun();
        }
    }

    private void checkPermissionAndRun(){
        // Gate for ringtone: write-settings first, then storage. If write-settings is missing,
        // checkSystemWritePermission has already shown its dialog, and nothing more happens until
        // onActivityResult retries.
        if (checkSystemWritePermission()) {
            if (ContextCompat.checkSelfPermission(EffectActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(EffectActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE_CODE);
            }else {
                saveForShareOrRingtone();
            }
        }
    }

    private boolean checkSystemWritePermission(){
        // Below API 23 it returns true without any check. From API 23 it asks
        // Settings.System.canWrite; when that is false, it shows a dialog that can open this
        // package's modify-system-settings screen with code 103, then returns false.
        boolean retVal = true;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            retVal = Settings.System.canWrite(this);
            if (!retVal) {
                AlertDialog.Builder permissionDialogBuilder = new AlertDialog.Builder(this);
                permissionDialogBuilder.setTitle(getString(R.string.permission_denied));
                permissionDialogBuilder.setMessage(getString(R.string.permission_writesettings_ringtone_settings));
                permissionDialogBuilder.setPositiveButton(getString(R.string.goToSettings), (dialog, which) -> {
                    getAppOpenManager().disableShowingNextAd();
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intent, REQUEST_WRITE_SETTINGS_CODE);

                });

                permissionDialogBuilder.setNegativeButton(getString(R.string.cancel), null);
                permissionDialogBuilder.show();
            }

        }
        return retVal;
    }

    @Override
    public void onBannerLoaded(AdView bannerView) {
        RelativeLayout bannerContainerR = findViewById(R.id.bannerR);
        bannerContainerR.addView(bannerView);
    }

    /**
     * Inserts one placeholder row for each resource index 4, 20, 36 and onward (every 16 after 4),
     * shifted by the rows already inserted. With 40 resources it inserts at 4, 21 and 38 and
     * records those positions. Since index 0 is the normal effect, position 4 follows the first
     * full grid row, and four rows of 16 items separate later ads. mEffects must come fresh from
     * fillEffects, or rows are inserted twice. isLoaded picks NativeAdItem or EmptyItem.
     */
    private void createEmptyOrNativeForEffectsList(boolean isLoaded) {
        nativePositions.clear();
        int nativeCount =0;
        for (int i = 4; i < MainActivity.resourcesNames.size(); i++) {
            if(i == 4 || ((i-4)%(4*4)) == 0){
                nativePositions.add(i + nativeCount);
                if(isLoaded){
                    mEffects.add(i + nativeCount, new ForNativeAdAdapter.NativeAdItem());
                }else {
                    mEffects.add(i + nativeCount, new ForNativeAdAdapter.EmptyItem());
                }
                nativeCount++;
            }
        }
        ((GridLayoutManager) mEffectsLayoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Ad positions fill the whole row of 4; every other item takes one column.
                if(nativePositions.contains(position)){
                    return 4;
                }else return 1;
            }
        });
        if(mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }

    }

    private boolean checkIfNativeAddedForEffectsList(){
        int count =0;
        for(int i=0; i<mEffects.size(); i++){
            if(mEffects.get(i) instanceof  ForNativeAdAdapter.NativeAdItem){
                count++;
            }
        }
        if(count == nativePositions.size()){
            return true;
        }else return false;
    }

    private void loadNativeAds() {
        boolean isNativeEnabled = canRequestAd();
        int enableNativeNumberOfAds = getResources().getInteger(R.integer.maxNumberOfNativeAdsEffects);
        // Starts a load only when none is running, the configured ad count is non-zero and
        // canRequestAd allows it; both listener callbacks clear isNativeLoading. If no load
        // starts, none is running and no ads are stored, the adapters are put into the failed
        // state at once.
        if (!isNativeLoading && enableNativeNumberOfAds != 0 && isNativeEnabled ) {
            isNativeLoading = true;
            NativeAdManager nativeAdManager = new NativeAdManager();
            nativeAdManager.loadNativeAd(this, getString(R.string.native_id) ,enableNativeNumberOfAds, this);
        }else if(!isNativeLoading && nativeAds.isEmpty()){
            setNativeFailedToLoad();
        }
    }


    /**
     * Runs one native sound operation off the UI thread, chosen by its first argument: 1 starts
     * playback, 2 stops, and any other value saves the effected sound to the external save path.
     * Callers use THREAD_POOL_EXECUTOR, so tasks run in parallel instead of queuing on AsyncTask's
     * default serial executor. The returned value is not used.
     */
    class WorkTaskFmod extends AsyncTask<Integer, Integer, Integer> {
        @Override
        protected Integer doInBackground(Integer... s) {

              if (s[0] == 1) {
                    Log.d("TestThreadLog", "START");
                    fmodStartPlay(soundPath, MainActivity.mSampleRate);
                } else if (s[0] == 2) {
                    Log.d("TestThreadLog", "STOP");
                    fmodStopPlay();
                } else {
                  Log.d("TestThreadLog", "SAVE");
                  fmodSaveEffect(soundPath, FileHelper.filePathForSaveExternal(EffectActivity.this), MainActivity.mSampleRate);
                }


            return 1;
        }

        @Override
        protected void onPostExecute(Integer result) {

        }

    }


    /**
     * Renders the waveform bitmaps in the wave and progress colours in the background. Then, on
     * the UI thread, it installs them, replaces the spinner with the effect list as it slides in,
     * loads the current effect's parameters and starts playback, so the first sound plays only
     * once the waveform is ready.
     */
    class WorkTaskCreateBitmap extends AsyncTask<Integer, Integer, Integer> {

        @Override
        protected Integer doInBackground(Integer... params) {
            pathToBitmapHelper.init(ContextCompat.getColor(EffectActivity.this, R.color.waveColor), ContextCompat.getColor(EffectActivity.this, R.color.waveProgressColor));
            return 1;
        }

        @Override
        protected void onPostExecute (Integer result){
            mAmplitudeView.setImageBitmap(pathToBitmapHelper.getBitmap());
            mAmpSurfaceView.setBitmap(pathToBitmapHelper.getBitmapForAnimation());

            progressBarI.clearAnimation();
            loadingAnimation.cancel();
            progressBarI.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            Animation animTranslate = AnimationUtils.loadAnimation(EffectActivity.this,
                    R.anim.translate_x);
            mRecyclerView.startAnimation(animTranslate);
            fillCustomEffectParamsForEffectId(currentEffectID);
            playSound();
        }
    }


}
