package com.melrelix.radar.enums;

/**
 * LED colours of the radar, each with the code sent in the LED command.
 */
public enum ColorTable {
    // No colour is listed, so the LED command has no colour to send.
    ;

    private final int colorValue;

    ColorTable(int colorValue) {
        this.colorValue = colorValue;
    }

    public int getColorValue() {
        return colorValue;
    }
}
