/*
 * Broadcast receiver for the PendingIntent form of a BLE scan: it unpacks the scan results or
 * error code that the system places in the intent extras and passes them to the OreoScanner
 * singleton.
 */
package com.valnora.sensor.ble.manager;

import android.annotation.TargetApi;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.List;

/**
 * Receives Bluetooth LE scan results via {@link android.app.PendingIntent} that was given to the system.
 */
@TargetApi(Build.VERSION_CODES.O)
public class OreoPendingReceiver extends BroadcastReceiver {
    public static final String ACTION_BLE_SCAN_RESULT = "com.melrelix.sensor.sdk.ACTION_FOUND";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (null == context || null == intent) {
            return;
        }
        OreoScanner oreoScanner = OreoScanner.getInstance();
        if (null == oreoScanner) {
            return;
        }
        List<ScanResult> scanResults = intent.getParcelableArrayListExtra(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT);

        // A results list means success; when it is absent the intent carries an error code
        // instead, and 0 is treated as no error.
        if (null != scanResults) {
            ScanSettings scanSettings = oreoScanner.getScanSettings();
            if (null == scanSettings) {
                return;
            }
            // The scanner's report delay decides the form: with a delay the whole list is handled
            // as a batch; otherwise only the first result is forwarded, with the callback type
            // defaulting to all-matches.
            if (scanSettings.getReportDelayMillis() > 0L) {
                oreoScanner.handleScanResults(scanResults);
            } else if (!scanResults.isEmpty()) {
                oreoScanner.handleScanResult(
                        intent.getIntExtra(BluetoothLeScanner.EXTRA_CALLBACK_TYPE, ScanSettings.CALLBACK_TYPE_ALL_MATCHES),
                        scanResults.get(0)
                );
            }
        } else {
            int error = intent.getIntExtra(BluetoothLeScanner.EXTRA_ERROR_CODE, 0);
            if (error != 0) {
                oreoScanner.handleScanError(error);
            }
        }
    }
}
