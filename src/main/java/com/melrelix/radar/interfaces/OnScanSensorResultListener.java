package com.melrelix.radar.interfaces;

import com.melrelix.radar.bean.RadarSensor;

import java.util.List;

/**
 * Scan results: the sensors seen so far, every second while scanning, and once more at the stop.
 */
public interface OnScanSensorResultListener {
    void onScanResult(List<RadarSensor> result);

    void onStopScan(List<RadarSensor> result);
}
