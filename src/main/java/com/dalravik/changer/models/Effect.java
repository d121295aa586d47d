package com.dalravik.changer.models;

/**
 * One entry of the effect grid: the drawable name of its icon and the effect id.
 */
public class Effect {
    private final String resName;
    private final int effectId;
    private boolean selected;

    public Effect(String resName, int effectId) {
        this.resName = resName;
        this.effectId = effectId;
    }

    public String getResName() {
        return resName;
    }

    public int getEffectId() {
        return effectId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
