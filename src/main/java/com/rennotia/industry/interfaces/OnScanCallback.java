package com.rennotia.industry.interfaces;

import android.content.Context;

/**
 * Scanning for industrial temperature-humidity sensors. Scan times are in milliseconds.
 */
public interface OnScanCallback {

    void setDefaultScanTime(int defaultScanTime);

    void clearScanResult();

    boolean isScanning();

    void startScan(Context context, int scanTime, OnScanSensorResultListener listener);

    void startScan(Context context, OnScanSensorResultListener listener);

    void stopScan(Context context);
}
