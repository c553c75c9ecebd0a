/*
 * Contract for starting a time-limited scan with a result callback, checking whether it runs, and
 * stopping it.
 */
package app.scan.api;

import android.content.Context;

public interface BleScanner {

    void startScan(Context context, long maxScanDuration, ScanCallback2 scanCallback);

    boolean isScanning();

    void stopScan(Context context);
}
