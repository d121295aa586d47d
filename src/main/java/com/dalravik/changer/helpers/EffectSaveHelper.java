/*
 * Stores saved records in one SharedPreferences file, through a shared instance and a single
 * reused Editor. The key SH_PR_EFF_NAMES holds all record names joined by ';'. Each name maps to a
 * sound file name, and that file name maps to its amplitude points joined by ';'. The name plus
 * the suffixes "eid", "sampR" and the two custom-effect constants holds the effect id, the sample
 * rate and the custom effect values. Readers rebuild lists by splitting on ';', and the writers
 * commit synchronously.
 */
package com.dalravik.changer.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.dalravik.changer.models.ComponentPredefinedEffectItem;
import com.dalravik.changer.models.HeaderPredefinedEffectItem;

import java.util.ArrayList;

public class EffectSaveHelper {

    private static EffectSaveHelper sInstance;
    SharedPreferences sharedPref;
    /**
     * One Editor serves every write, so pending changes from any method go out with the next
     * commit.
     */
    SharedPreferences.Editor sharedEditor;

    /**
     * The first caller's context opens the preferences; later calls return that instance whatever
     * context they pass.
     */
    public static synchronized EffectSaveHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new EffectSaveHelper(context);
        }
        return sInstance;
    }

    public EffectSaveHelper(Context context) {
        sharedPref = context.getSharedPreferences(Constants.SH_PR_NAME, Context.MODE_PRIVATE);
        sharedEditor = sharedPref.edit();
    }

    public boolean checkIfMyRecordingExists() {
        String recordings = sharedPref.getString(Constants.SH_PR_EFF_NAMES, "");

        // True when the name list string is non-empty. Once the last name is removed, deleteRecord
        // writes an empty string, so this turns false.
        if (recordings.length() > 0) {
            return true;
        } else {
            return false;
        }
    }

    public ArrayList<String> loadRecordNames() {
        ArrayList<String> recordsNames = new ArrayList<>();
        String records = sharedPref.getString(Constants.SH_PR_EFF_NAMES, "");

        if (records.length() > 0) {
            // Empty pieces are skipped: "a;b;" yields [a, b], and an empty stored string yields an
            // empty list.
            String data[] = records.split(";");
            for (int i = 0; i < data.length; i++) {
                if (data[i].length() > 0) {
                    recordsNames.add(data[i]);
                }
            }
        }

        return recordsNames;
    }

    public boolean isRecordExists(String record) {
        ArrayList<String> recordsNames = loadRecordNames();
        if (recordsNames.contains(record)) {
            return true;
        } else {
            return false;
        }
    }

    public void saveRecord(String recordName, String soundFile, ArrayList<Integer> ampsPoints, int effectId, int sampleRate) {
        Log.d("logicZaSave", soundFile);
        //save sound file and amps points
        String str = "";
        // Joins the points as text: [3, 7, 12] becomes "3;7;12" once the trailing ';' is cut, and
        // an empty list stores an empty string.
        for (int i = 0; i < ampsPoints.size(); i++) {
            str += String.valueOf(ampsPoints.get(i));
            str += ";";
        }
        //remove ";" on last position
        if (str.length() > 0 && str.charAt(str.length() - 1)==';')
            str = str.substring(0, str.length() - 1);

        // Points are keyed by the sound file name, so records that share a file share one points
        // entry.
        sharedEditor.putString(soundFile, str);

        //add recording name for list
        String recordings = sharedPref.getString(Constants.SH_PR_EFF_NAMES, "");
        // Appends the name only when it is missing, so saving again under an existing name
        // overwrites its values without adding a duplicate entry.
        if (!loadRecordNames().contains(recordName)) {
            recordings += recordName;
            recordings += ";";
            sharedEditor.putString(Constants.SH_PR_EFF_NAMES, recordings);
        }

        //name to sound file
        sharedEditor.putString(recordName, soundFile);

        //effect id
        sharedEditor.putInt(recordName + "eid", effectId);
        sharedEditor.putInt(recordName + "sampR", sampleRate);

        // commit writes synchronously on the calling thread, and its result is not checked. Custom
        // effect values are not written here but by saveCustomEffectParamsForRecordName.
        sharedEditor.commit();
    }

    /**
     * Removes the name and its keys, custom effect values included. The sound file and its points
     * go only when no remaining record maps to the same file, compared ignoring case.
     */
    public void deleteRecord(Context context, String recordName) {
        ArrayList<String> recordsNames = loadRecordNames();
        // An unknown name leaves everything unchanged.
        if (recordsNames.contains(recordName)) {
            //set new names for record
            recordsNames.remove(recordName);
            // Read before any removal so the loop can compare the other records' files with it.
            // For example, deleting b from "a;b;c;" writes "a;c;" and keeps the file if a or c
            // maps to the same file name.
            String soundFilePath = sharedPref.getString(recordName, "");
            String str = "";
            boolean isSoundLeft = false;
            for (int i = 0; i < recordsNames.size(); i++) {
                str += recordsNames.get(i);
                str += ";";
                if (sharedPref.getString(recordsNames.get(i), "").equalsIgnoreCase(soundFilePath)) {
                    isSoundLeft = true;
                }
            }
            sharedEditor.putString(Constants.SH_PR_EFF_NAMES, str);

            //delete sound file and its points if no other record uses it
            if (!isSoundLeft) {
                // Resolves the stored file name inside the rec directory before deleting the file.
                FileHelper.deleteRecFile(FileHelper.filePathForFileName(context, soundFilePath));
                sharedEditor.remove(soundFilePath);
            }

            //delete name to sound file
            sharedEditor.remove(recordName);

            //delete effect id
            sharedEditor.remove(recordName + "eid");

            //delete sampleRate
            sharedEditor.remove(recordName + "sampR");

            //delete custom effect params and header flags
            sharedEditor.remove(recordName + Constants.SH_PR_CUSTOM_EFF_PARAMS);
            sharedEditor.remove(recordName + Constants.SH_PR_CUSTOM_EFF_HEADER_FLAGS);

            sharedEditor.commit();
        }
    }

    public ArrayList<Integer> getAmpPointsForRecordName(String recordName) {
        // Two lookups: the record name gives the sound file name, and that file name gives the
        // points string.
        String soundFilePath = sharedPref.getString(recordName, "");
        String str = sharedPref.getString(soundFilePath, "");

        ArrayList<Integer> ampsP = new ArrayList<>();

        if (str.length() > 0) {
            String vals[] = str.split(";");
            for (int i = 0; i < vals.length; i++) {
                // A piece that is not an integer throws NumberFormatException here.
                ampsP.add(Integer.valueOf(vals[i]));
            }
        }
        return ampsP;
    }

    public String getSoundPathForRecordName(Context context, String recordName) {
        return FileHelper.filePathForFileName(context, sharedPref.getString(recordName, ""));
    }

    public int getEffectIdForRecordName(String recordName) {
        // Falls back to -1 when no effect id was stored for the name, and the sample rate below
        // falls back to 44100.
        return sharedPref.getInt(recordName + "eid", -1);
    }

    public int getSampleRateForRecordName(String recordName) {
        return sharedPref.getInt(recordName + "sampR", 44100);
    }

    //----------------------------------------------------------------------------------------------
    public void saveCustomEffectParamsForRecordName(String recordName, ArrayList<Object> customEffectItems) {
        String headerSave = "";
        String componentsSave = "";

        // Walks the items in list order: headers add 1 if checked or 0 if not, components add
        // getValueForFmod(), and other types are skipped. [checked header, component 0.5,
        // unchecked header, component 2.0] stores flags "1;0" and values "0.5;2.0".
        for (int i = 0; i < customEffectItems.size(); i++) {
            if (customEffectItems.get(i) instanceof HeaderPredefinedEffectItem) {
                if (((HeaderPredefinedEffectItem) customEffectItems.get(i)).isChecked()) {
                    headerSave += String.valueOf(1);
                } else {
                    headerSave += String.valueOf(0);
                }
                headerSave += ";";
            } else if (customEffectItems.get(i) instanceof ComponentPredefinedEffectItem) {
                componentsSave += String.valueOf(((ComponentPredefinedEffectItem) customEffectItems.get(i)).getValueForFmod());
                componentsSave += ";";
            }
        }

        //remove ";" on last position
        if (componentsSave.length() > 0 && componentsSave.charAt(componentsSave.length() - 1) ==';')
            componentsSave = componentsSave.substring(0, componentsSave.length() - 1);
        if (headerSave.length() > 0 && headerSave.charAt(headerSave.length() - 1) ==';')
            headerSave = headerSave.substring(0, headerSave.length() - 1);

        sharedEditor.putString(recordName + Constants.SH_PR_CUSTOM_EFF_PARAMS, componentsSave);
        sharedEditor.putString(recordName + Constants.SH_PR_CUSTOM_EFF_HEADER_FLAGS, headerSave);
        sharedEditor.commit();
    }

    public ArrayList<Object> getCustomEffectItemForRecName(String recordName, ArrayList<Object> customEffectItems) {
        String recordedCustomEffectForRecName = sharedPref.getString(recordName + Constants.SH_PR_CUSTOM_EFF_PARAMS, "");
        String recordedCustomEffectForRecNameHC = sharedPref.getString(recordName + Constants.SH_PR_CUSTOM_EFF_HEADER_FLAGS, "");

        // Restores only when both stored strings are non-empty.
        if (recordedCustomEffectForRecName.length() > 0 && recordedCustomEffectForRecNameHC.length() > 0) {
            String data[] = recordedCustomEffectForRecName.split(";");
            String dataHeader[] = recordedCustomEffectForRecNameHC.split(";");

            if (data != null && recordedCustomEffectForRecNameHC != null) {
                int dataCounter = 0;
                int dataCounterHeader = 0;
                // Restores by position: the nth header takes the nth flag and the nth component
                // takes the nth value. The list must therefore be in the same order as when it was
                // saved, and items beyond the stored count keep their current values.
                for (int i = 0; i < customEffectItems.size(); i++) {
                    if (customEffectItems.get(i) instanceof HeaderPredefinedEffectItem) {
                        if (dataCounterHeader < dataHeader.length) {
                            // A flag of 0 leaves the header's current checked state as it is; only
                            // 1 sets it.
                            if (Integer.valueOf(dataHeader[dataCounterHeader]) == 1) {
                                ((HeaderPredefinedEffectItem) customEffectItems.get(i)).setIsChecked(true);
                            }
                            dataCounterHeader++;
                        }
                    } else if (customEffectItems.get(i) instanceof ComponentPredefinedEffectItem) {
                        if (dataCounter < data.length) {
                            ((ComponentPredefinedEffectItem) customEffectItems.get(i)).setValue(Float.valueOf(data[dataCounter]));
                            dataCounter++;
                        }
                    }
                }
            }
        }

        // Returns the same list that was passed in, changed in place.
        return customEffectItems;
    }
}
