package com.rennotia.industry.interfaces;

import com.rennotia.industry.bean.IndustrialHtSensor;

import java.util.List;

/**
 * Scan results: the sensors seen so far, every second while scanning, and once more at the stop.
 */
public interface OnScanSensorResultListener {
    void onScanResult(List<IndustrialHtSensor> result);

    void onStopScan(List<IndustrialHtSensor> result);
}
