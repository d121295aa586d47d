package com.dalravik.changer.models;

/**
 * A row of My Recordings: the icon of its effect, its name and its duration text.
 */
public class MyRecord {
    private final int effectResId;
    private final String mName;
    private final String duration;

    public MyRecord(int effectResId, String mName, String duration) {
        this.effectResId = effectResId;
        this.mName = mName;
        this.duration = duration;
    }

    public int getEffectResId() {
        return effectResId;
    }

    public String getMName() {
        return mName;
    }

    public String getDuration() {
        return duration;
    }
}
