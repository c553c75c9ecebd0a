package com.melrelix.radar.interfaces;

import android.content.Context;

/**
 * Scanning for radar sensors. Scan times are in milliseconds.
 */
public interface OnScanCallback {

    void setDefaultScanTime(long defaultScanTime);

    void clearScanResult();

    boolean isScanning();

    void startScan(Context context, long scanTime, OnScanSensorResultListener listener);

    void startScan(Context context, OnScanSensorResultListener listener);

    void stopScan(Context context);
}
