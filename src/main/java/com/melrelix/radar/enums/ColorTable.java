package com.melrelix.radar.enums;

/**
 * LED colours of the radar, each with the code sent in the LED command.
 */
public enum ColorTable {
    // The colour codes are not in the first commit; they come from the device's LED table.
    ;

    private final int colorValue;

    ColorTable(int colorValue) {
        this.colorValue = colorValue;
    }

    public int getColorValue() {
        return colorValue;
    }
}
