/*
 * Runs a process-wide Bluetooth LE scan through BluetoothLeScanner and forwards each
 * advertisement's device, signal strength and raw scan record to one BleScanCallback listener. The
 * constructor picks scan filters by API level and builds low-latency settings. startScan rebuilds
 * the same settings and starts the scan with the shared scanCallback, and stopScan must pass that
 * same object back to halt it. Results go through the ExecutorManager executor, so the listener
 * runs off the callback thread, while failures are forwarded directly.
 */
package com.valnora.mtb02.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import app.scan.api.BleScanCallback;
import com.valnora.sensor.client.app.ExecutorManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class BleScanner {

    /**
     * Left empty below API 27, so the scan then runs with no filter at all; on API 27 it is
     * replaced by an immutable single-element list.
     */
    private List<ScanFilter> filters = new ArrayList<>();


    private BluetoothLeScanner scanner;
    private ScanSettings settings;

    private static BleScanner instance;

    public static BleScanner getInstance() {
        if (instance == null) {
            synchronized (BleScanner.class) {
                if (instance == null) {
                    instance = new BleScanner();
                }
            }
        }
        return instance;
    }

    private BleScanCallback listener;

    public void setListener(BleScanCallback listener) {
        this.listener = listener;
    }

    private BleScanner() {

        new Handler(Looper.getMainLooper());

        // On API 28 and above, advertisements must carry manufacturer data under identifier
        // 0x0639; the empty byte array sets no pattern for the data bytes themselves.
        if (Build.VERSION.SDK_INT >= 28) {
            filters.add(new ScanFilter.Builder().setManufacturerData(0x0639, new byte[]{}).build());
        } else if (Build.VERSION.SDK_INT >= 27){
            filters = Collections.singletonList(new ScanFilter.Builder().build());
        }
        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        if (defaultAdapter != null) {
            defaultAdapter.isOffloadedScanBatchingSupported();
        }
        ScanSettings.Builder builder = new ScanSettings.Builder();

        builder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);

        // A report delay of zero makes the stack deliver each match through onScanResult rather
        // than queuing matches for onBatchScanResults.
        builder.setReportDelay(0L);

        if (Build.VERSION.SDK_INT >= 23) {
            builder.setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE)
                    .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
        }
        if (Build.VERSION.SDK_INT >= 26) {
            builder.setLegacy(false)
                    .setPhy(ScanSettings.PHY_LE_ALL_SUPPORTED);
        }
        settings = builder.build();
    }

    /**
     * Shared between startScan and stopScan, because stopping requires the exact instance that
     * started the scan.
     */
    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onBatchScanResults(final List<ScanResult> results) {
            // The whole batch is walked inside one task, so the listener receives the results in
            // list order but on a background thread.
            ExecutorManager.getInstance().getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < results.size(); i++) {
                        ScanResult scanResult = results.get(i);
                        if (listener != null) {
                            listener.onScanResult(scanResult.getDevice(), scanResult.getRssi(), scanResult.getScanRecord().getBytes());
                        }
                    }
                }
            });
        }

        @Override
        public void onScanFailed(int i) {
            super.onScanFailed(i);
            // Failures reach the listener on the calling thread, unlike results, which are posted
            // to the executor.
            if (listener != null) {
                listener.onScanFailed(i);
            }
        }

        @Override
        public void onScanResult(int callbackType, final ScanResult scanResult) {
            ExecutorManager.getInstance().getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onScanResult(scanResult.getDevice(), scanResult.getRssi(), scanResult.getScanRecord().getBytes());
                    }
                }
            });
        }


    };

    /**
     * The scanner is fetched again on each start, so the current adapter's BluetoothLeScanner is
     * used; if that call returns null, no scan starts.
     */
    public void startScan() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        scanner = bluetoothAdapter.getBluetoothLeScanner();
        if (scanner != null) {
            bluetoothAdapter.isOffloadedScanBatchingSupported();
            ScanSettings.Builder builder = new ScanSettings.Builder();

            builder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);

            builder.setReportDelay(0L);

            if (Build.VERSION.SDK_INT >= 23) {
                builder.setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE).setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
            }
            if (Build.VERSION.SDK_INT >= 26) {
                builder.setLegacy(false).setPhy(ScanSettings.PHY_LE_ALL_SUPPORTED);
            }
            settings = builder.build();
            scanner.startScan(filters, settings, scanCallback);
        }
    }

    /**
     * Stopping is attempted only after startScan has obtained a scanner and while the adapter
     * reports STATE_ON; otherwise the call does nothing.
     */
    public void stopScan() {
        int s = BluetoothAdapter.getDefaultAdapter().getState();
        if (this.scanner != null && this.scanCallback != null && s == BluetoothAdapter.STATE_ON) {
            this.scanner.stopScan(this.scanCallback);
        }

    }

}
