/*
 * Loads font.ttf from the assets once, on the first getInstance call, and hands the same Typeface
 * to every caller.
 */
package com.dalravik.changer.helpers;

import android.content.Context;
import android.graphics.Typeface;

public class FontsManager {
    private static FontsManager sInstance;
    private final Typeface mTypeface;

    private FontsManager(Context context) {
        this.mTypeface = Typeface.createFromAsset(context.getAssets(), "font.ttf");
    }

    /**
     * Synchronized so that two first calls cannot each load the font.
     */
    public static synchronized FontsManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FontsManager(context);
        }
        return sInstance;
    }

    public Typeface getTypeface() {
        return mTypeface;
    }
}
