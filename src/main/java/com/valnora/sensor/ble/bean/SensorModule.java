/*
 * Describes one scanned sensor: a fixed MAC and type, a mutable name and RSSI, and at most one
 * frame per FrameType. Scan parsing adds, replaces or removes those frames.
 */
package com.valnora.sensor.ble.bean;

import com.valnora.sensor.ble.FrameType;
import com.valnora.sensor.ble.MinewFrame;

import java.util.HashMap;

public class SensorModule {
    protected final String macAddress;
    protected String name;
    protected int rssi;
    /**
     * 传感器 类型
     */
    private final int type;
    /**
     * Keyed by frame type, so adding a second frame of the same type replaces the first; the
     * initial capacity is 5.
     */
    protected HashMap<FrameType, MinewFrame> mMinewFrameMap;

    public SensorModule(String macAddress, String name, int type) {
        this.macAddress = macAddress;
        this.name = name;
        this.type = type;
        mMinewFrameMap = new HashMap<>(5);
    }

    public void addFrameType(FrameType frameType, MinewFrame minewFrame) {
        mMinewFrameMap.put(frameType, minewFrame);
    }

    public void addFrameType(MinewFrame minewFrame) {
        // Keys the frame by its own type; a null frame throws NullPointerException.
        mMinewFrameMap.put(minewFrame.getFrameType(), minewFrame);
    }

    public String getMacAddress() {
        return macAddress;
    }

    public MinewFrame getMinewFrame(FrameType frameType) {
        // Returns null when no frame of that type has been added or after removeFrame.
        return mMinewFrameMap.get(frameType);
    }

    public String getName() {
        return name;
    }

    public int getRssi() {
        return rssi;
    }

    public int getType() {
        return type;
    }

    public void removeFrame(FrameType frameType) {
        mMinewFrameMap.remove(frameType);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }
}
