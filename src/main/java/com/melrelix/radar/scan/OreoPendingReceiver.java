package com.melrelix.radar.scan;

import android.annotation.TargetApi;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

/**
 * Target of the scan PendingIntent (action com.melrelix.sensor.sdk.ACTION_FOUND); passes the
 * results to OreoScanner. Must be declared in the manifest.
 */
@TargetApi(26)
public class OreoPendingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        OreoScanner scanner = OreoScanner.getInstance();
        List<ScanResult> results = intent.getParcelableArrayListExtra(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT);
        if (results != null) {
            ScanSettings settings = scanner.getSettings();
            if (settings == null) {
                return;
            }
            // A positive report delay means the list is a batch; with zero delay only the first
            // entry is passed on.
            if (settings.getReportDelayMillis() > 0) {
                scanner.handleBatchResults(results);
            } else if (!results.isEmpty()) {
                scanner.handleScanResult(results.get(0));
            }
        } else {
            // No result list means a failure; an error code of 0, the default, is ignored.
            int errorCode = intent.getIntExtra(BluetoothLeScanner.EXTRA_ERROR_CODE, 0);
            if (errorCode != 0) {
                scanner.handleScanFailed(errorCode);
            }
        }
    }
}
