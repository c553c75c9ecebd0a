/*
 * Receives the broadcast that a PendingIntent-based LE scan delivers and hands it to the
 * OreoScanner2 singleton. A result list in the intent is routed by the scanner's report delay: a
 * positive delay goes to batch handling, otherwise only the first result is forwarded with the
 * intent's callback type. When there is no list, a non-zero error code is reported as a scan
 * failure.
 */
package com.valnora.mtb02.scan;

import android.annotation.TargetApi;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

@TargetApi(26)
public class OreoPendingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        OreoScanner2 scanner = OreoScanner2.getInstance();
        if (scanner != null) {
            List<ScanResult> results = intent.getParcelableArrayListExtra(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT);
            if (results != null) {
                ScanSettings settings = scanner.getSettings();
                if (settings == null) {
                    return;
                }
                if (settings.getReportDelayMillis() > 0) {
                    scanner.handleBatchResults(results);
                } else {
                    if (results.isEmpty()) {
                        return;
                    }
                    int type = intent.getIntExtra(BluetoothLeScanner.EXTRA_CALLBACK_TYPE, 1);
                    scanner.handleScanResult(type, results.get(0));
                }
            } else {
                // scan error
                int errorCode = intent.getIntExtra(BluetoothLeScanner.EXTRA_ERROR_CODE, 0);
                // Zero, the default when the extra is missing, counts as no error, so such an
                // intent is dropped without notice.
                if (errorCode != 0) {
                    scanner.handleScanFailed(errorCode);
                }
            }
        }
    }
}
