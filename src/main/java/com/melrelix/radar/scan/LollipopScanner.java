/*
 * Scans for BLE advertisements through the platform callback API and passes each device, RSSI and
 * raw scan record to one BleScanCallback. startScan registers the shared scanCallback with
 * low-latency settings and the version-dependent filters. stopScan unregisters that same callback
 * on the scanner kept from the last start. Results move to the executor thread before reaching the
 * listener, but failures are reported on the platform callback thread. Set the listener before
 * starting, since results that arrive while no listener is set are dropped.
 */
package com.melrelix.radar.scan;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Build;

import com.melrelix.radar.utils.RadarSensorExecutors;

import app.scan.api.BleScanCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Singleton over BluetoothLeScanner with a ScanCallback, for API 21 to 25. Single and batched
 * results are forwarded one by one on the RadarSensorExecutors disk-IO thread.
 */
@TargetApi(21)
public final class LollipopScanner {
    /**
     * Created on the first getInstance call and reused afterwards, so every caller shares one
     * filter list, one scanner and one listener.
     */
    private static LollipopScanner instance;

    private List<ScanFilter> filters = new ArrayList<>();
    private BluetoothLeScanner scanner;
    /**
     * Read when each result is delivered on the executor thread. Replacing it therefore redirects
     * results that are still queued, and a null listener drops them.
     */
    private BleScanCallback listener;

    private LollipopScanner() {
        // From API 28 only advertisements with manufacturer id 0x0639 pass; API 27 uses one
        // match-all filter; below that nothing is filtered.
        if (Build.VERSION.SDK_INT >= 28) {
            filters.add(new ScanFilter.Builder().setManufacturerData(0x0639, new byte[]{}).build());
        } else if (Build.VERSION.SDK_INT >= 27) {
            filters = Collections.singletonList(new ScanFilter.Builder().build());
        }
    }

    public static LollipopScanner getInstance() {
        if (instance == null) {
            synchronized (LollipopScanner.class) {
                if (instance == null) {
                    instance = new LollipopScanner();
                }
            }
        }
        return instance;
    }

    public void setScanResultListener(BleScanCallback listener) {
        this.listener = listener;
    }

    /**
     * One callback object serves the whole life of the singleton. stopScan must pass the same
     * object that startScan registered, or the platform keeps the scan running.
     */
    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onBatchScanResults(final List<ScanResult> results) {
            RadarSensorExecutors.getInstance().getDiskIO().execute(new Runnable() {
                @Override
                public void run() {
                    for (ScanResult scanResult : results) {
                        if (listener != null) {
                            listener.onScanResult(scanResult.getDevice(), scanResult.getRssi(), scanResult.getScanRecord().getBytes());
                        }
                    }
                }
            });
        }

        // Unlike results, failures are not moved to the executor, so the listener runs here on the
        // platform's callback thread.
        @Override
        public void onScanFailed(int errorCode) {
            if (listener != null) {
                listener.onScanFailed(errorCode);
            }
        }

        @Override
        public void onScanResult(int callbackType, final ScanResult scanResult) {
            RadarSensorExecutors.getInstance().getDiskIO().execute(new Runnable() {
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
     * The scanner is fetched on every start, because the adapter returns none while Bluetooth is
     * off, and then nothing starts.
     */
    public void startScan() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            return;
        }
        scanner = bluetoothAdapter.getBluetoothLeScanner();
        if (scanner != null) {
            ScanSettings.Builder builder = new ScanSettings.Builder();
            builder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
            // A delay of 0 asks for each result as it is found instead of in batches.
            builder.setReportDelay(0L);
            if (Build.VERSION.SDK_INT >= 23) {
                // These setters exist only from API 23, hence the version check; on older versions
                // the builder defaults apply.
                builder.setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE).setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
            }
            scanner.startScan(filters, builder.build(), scanCallback);
        }
    }

    /**
     * Skipped unless Bluetooth is on, since BluetoothLeScanner throws IllegalStateException when
     * stopping with Bluetooth off.
     */
    public void stopScan() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (scanner != null && bluetoothAdapter != null && bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
            scanner.stopScan(scanCallback);
        }
    }
}
