/*
 * Declares a single asset-tag frame kind as a FrameType, pairing frame value 1 with a readable
 * name that the two getters return.
 */
package com.valnora.mtb02.enums;

import com.valnora.sensor.ble.FrameType;

public enum AssetTagAdvertisingFrameType implements FrameType {

    ASSET_TAG_FRAME(1, "Asset Tag Frame");


    private int frameValue;
    private String frameName;

    AssetTagAdvertisingFrameType(int value, String name) {
        this.frameValue = value;
        this.frameName = name;
    }

    @Override
    public String getFrameName() {
        return frameName;
    }

    @Override
    public int getFrameValue() {
        return frameValue;
    }
}
