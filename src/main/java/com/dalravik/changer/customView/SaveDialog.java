/*
 * Asks the user for a record name, prefilled with the given one, and hands it to a
 * SaveDialogInterface. OK rejects an empty name, looks it up through EffectSaveHelper and asks for
 * confirmation when a record with that name already exists. The save then runs in
 * WorkTaskSaveRecord, which hides the controls behind a spinning image, calls save off the main
 * thread, then calls finish on the main thread and dismisses. Cancel calls cancel and dismisses.
 * Every callback is null-checked, so without a listener the dialog still goes through its steps
 * but nothing is saved.
 */
package com.dalravik.changer.customView;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.dalravik.changer.helpers.EffectSaveHelper;
import com.dalravik.changer.helpers.FontsManager;
import com.solmerel.voice.nw.R;

public class SaveDialog extends Dialog {

    /**
     * save runs on the AsyncTask worker thread, so it must not touch views; finish and cancel run
     * on the main thread.
     */
    public interface SaveDialogInterface {
        void save(String name);
        void cancel();
        void finish(String name);
    }

    private SaveDialogInterface mSaveDialogInterface;
    public void setSaveDialogInterface(SaveDialogInterface mSaveDialogInterface) {
        this.mSaveDialogInterface = mSaveDialogInterface;
    }

    private final Activity activity;
    private final String name;
    private ImageView progressBarI, okI, cancelI;
    private Animation loadingAnimation;

    private EditText mNameEditText;

    /**
     * name must be non-null, since onCreate calls name.length() to place the cursor at the end.
     */
    public SaveDialog(Activity activity, String name) {
        super(activity, R.style.Dialog);
        this.activity = activity;
        this.name = name;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_save);
        progressBarI = findViewById(R.id.progressBarI);

        loadingAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.loading_rotate);
        // The spinner stays hidden until a save starts; its animation is loaded here and started
        // in onPreExecute.
        progressBarI.setVisibility(View.GONE);

        mNameEditText = findViewById(R.id.nameET);
        mNameEditText.setTextColor(ContextCompat.getColor(getContext(), R.color.dialogSaveColor));
        mNameEditText.setTypeface(FontsManager.getInstance(getContext()).getTypeface());

        mNameEditText.setText(name);
        mNameEditText.setSelection(name.length());

        // Asks the window to keep the soft keyboard open whenever the name field gains focus.
        mNameEditText.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus && getWindow() != null) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
        });

        cancelI = findViewById(R.id.cancelI);
        cancelI.setOnClickListener(view -> {
            if (mSaveDialogInterface != null) mSaveDialogInterface.cancel();
            dismiss();
        });

        okI = findViewById(R.id.okI);
        okI.setOnClickListener(view -> {
            // Only a zero-length name is rejected; a name made of spaces passes.
            if (mNameEditText.getText().toString().length() == 0) {
                Toast.makeText(getContext(), getContext().getString(R.string.enterName), Toast.LENGTH_SHORT).show();
            } else {

                // Exact, case-sensitive match against the stored name list.
                boolean isFileExists = EffectSaveHelper.getInstance(getContext()).isRecordExists(mNameEditText.getText().toString());

                if (isFileExists) {
                    new AlertDialog.Builder(activity)
                            .setTitle(getContext().getString(R.string.fileExists))
                            .setMessage(getContext().getString(R.string.fileExistsDescription))
                            .setPositiveButton(getContext().getString(R.string.notSaveDialogYes), (dialog, which) -> {
                                // Confirming saves with the field's current text, replacing the
                                // existing record of that name.
                                dialog.dismiss();
                                new WorkTaskSaveRecord().execute(mNameEditText.getText().toString());
                            })
                            .setNegativeButton(getContext().getString(R.string.notSaveDialogNo), (dialog, which) -> {
                                // Declining closes only the alert, so the name dialog stays open
                                // for another name.
                                dialog.dismiss();
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                } else {
                    new WorkTaskSaveRecord().execute(mNameEditText.getText().toString());
                }
            }
        });
    }

    /**
     * AsyncTask runs onPreExecute on the main thread, doInBackground on a worker thread, then
     * onPostExecute back on the main thread.
     */
    class WorkTaskSaveRecord extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            View view = SaveDialog.this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) SaveDialog.this.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            // Hiding OK, Cancel and the field keeps the user from starting a second save or
            // cancelling mid-save.
            okI.setVisibility(View.GONE);
            cancelI.setVisibility(View.GONE);
            mNameEditText.setVisibility(View.GONE);
            progressBarI.setVisibility(View.VISIBLE);
            progressBarI.startAnimation(loadingAnimation);

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            if (mSaveDialogInterface != null) mSaveDialogInterface.save(params[0]);
            // Returning the name passes it unchanged to onPostExecute, so finish receives the same
            // name that save got.
            return params[0];
        }

        @Override
        protected void onPostExecute(String result) {
            if (mSaveDialogInterface != null) mSaveDialogInterface.finish(result);
            dismiss();
        }
    }
}
