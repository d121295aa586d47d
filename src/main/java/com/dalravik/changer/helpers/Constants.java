/*
 * Shared keys and limits: the preference file name and key parts used by EffectSaveHelper, effect
 * id values, a recording limit and the frame rate.
 */
package com.dalravik.changer.helpers;

public class Constants {
    public static final String SH_PR_NAME = "vcefrec";
    public static final String SH_PR_AGE_GROUP = "age_group_v1";
    public static final int MAX_REC_TIME = 300 * 1000;
    public static final String SH_PR_EFF_NAMES = "vcefname";
    public static final String SH_PR_CUSTOM_EFF_PARAMS = "vceffparams";
    public static final String SH_PR_CUSTOM_EFF_HEADER_FLAGS = "vceffhedinc";

    public static final int NORMAL_EFFECT_ID = 100;
    public static final int CUSTOM_EFFECT_ID = 200;

    /**
     * AmpSurfaceView turns milliseconds into frames with ms × FPS / 1000.
     */
    public static final long FPS = 20;

}
