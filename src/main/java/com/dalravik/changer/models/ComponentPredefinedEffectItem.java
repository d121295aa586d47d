package com.dalravik.changer.models;

/**
 * One slider of the custom effect editor. The value is kept as the slider's fraction 0..1 of
 * min..max; presets, stored values and the native library use the effect's own units.
 */
public class ComponentPredefinedEffectItem {
    private final String text;
    private final float max;
    private final float min;
    private final int filterPropertyIndex;
    private float fraction;

    public ComponentPredefinedEffectItem(String text, float max, float min, float value, int filterPropertyIndex) {
        this.text = text;
        this.max = max;
        this.min = min;
        this.filterPropertyIndex = filterPropertyIndex;
        setValue(value);
    }

    public String getText() {
        return text;
    }

    public int getFilterPropertyIndex() {
        return filterPropertyIndex;
    }

    /**
     * The slider's fraction, 0..1.
     */
    public float getValuePercent() {
        return fraction;
    }

    public void setValuePercent(float fraction) {
        this.fraction = fraction;
    }

    /**
     * Takes a value in the effect's units.
     */
    public void setValue(float value) {
        fraction = (value - min) / (max - min);
    }

    public float getValueForFmod() {
        return min + fraction * (max - min);
    }
}
