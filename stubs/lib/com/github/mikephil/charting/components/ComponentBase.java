// Stand-in for MPAndroidChart (com.github.mikephil.charting), not the library itself.
package com.github.mikephil.charting.components;

import android.graphics.Color;

/** What the axes, legend, description and limit lines share: on/off, text colour and size. */
public abstract class ComponentBase {
    private boolean enabled = true;
    private int textColor = Color.BLACK;
    /** In dp. */
    private float textSize = 10f;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public float getTextSize() {
        return textSize;
    }

    /** Size in dp. */
    public void setTextSize(float size) {
        this.textSize = size;
    }
}
