package com.dalravik.changer.models;

/**
 * A section of the custom effect editor; a checked section is applied when playing.
 */
public class HeaderPredefinedEffectItem {
    private final String text;
    private boolean checked;

    public HeaderPredefinedEffectItem(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setIsChecked(boolean checked) {
        this.checked = checked;
    }
}
