/*
 * Singleton that runs BLE scans on Android 8.0 and later, with results delivered through a
 * PendingIntent so that the system broadcasts them to OreoPendingReceiver. That receiver calls
 * back into handleScanResult, handleScanResults or handleScanError, and results end at the single
 * ScanResultListener as device, RSSI and raw advertisement bytes. The constructor picks the filter
 * list by SDK level and builds the scan settings. startScan rebuilds those settings and stores
 * them so the receiver can read the report delay, then starts the scan with the given
 * PendingIntent.
 */
package com.valnora.sensor.ble.manager;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.valnora.sensor.ble.interfaces.inside.ScanResultListener;
import com.melrelix.radar.utils.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@TargetApi(Build.VERSION_CODES.O)
@SuppressLint("MissingPermission")
public class OreoScanner {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile OreoScanner single;

    private BluetoothLeScanner scanner;
    private ScanSettings scanSettings;
    private ScanResultListener mScanResultListener;
    /**
     * Starts empty and is filled or replaced by SDK level in the constructor; below API 27 it
     * stays empty, which the platform treats as no filtering.
     */
    private List<ScanFilter> scanFilter = new ArrayList<>();
    private final OreoPendingReceiver pendingReceiver = new OreoPendingReceiver();

    private Handler handler = new Handler(Looper.getMainLooper());

    public static OreoScanner getInstance() {
        if (null == single) {
            synchronized (OreoScanner.class) {
                if (null == single) {
                    single = new OreoScanner();
                }
            }
        }
        return single;
    }

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(final int callbackType, final ScanResult result) {
            if (mScanResultListener != null) {
                mScanResultListener.onScanResult(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
            }
        }

        @Override
        public void onBatchScanResults(final List<ScanResult> results) {
            super.onBatchScanResults(results);
            for (ScanResult scanResult : results) {
                if (mScanResultListener != null) {
                    mScanResultListener.onScanResult(scanResult.getDevice(), scanResult.getRssi(), scanResult.getScanRecord().getBytes());
                }
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            ScanResultListener scanResultListener = mScanResultListener;
        }
    };

    private OreoScanner() {
        // On API 28 and later only advertisements carrying manufacturer data for company
        // identifier 0x639 pass; an empty data array with no mask matches any payload under that
        // identifier.
        if (Build.VERSION.SDK_INT >= 28) {
            scanFilter.add(new ScanFilter.Builder().setManufacturerData(0x639, new byte[0]).build());
        } else {
            if (Build.VERSION.SDK_INT >= 27) {
                // On API 27 a single criterion-free filter matches every advertisement;
                // Collections.singletonList is fixed-size, so nothing can be added to scanFilter
                // after this.
                scanFilter = Collections.singletonList(new ScanFilter.Builder()
                        .build());
            }
        }
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        bluetoothAdapter.isOffloadedScanBatchingSupported();

        // Non-legacy mode on all supported PHYs also reports extended advertisements, and
        // aggressive matching reports a device after fewer sightings.
        ScanSettings.Builder builder = new ScanSettings.Builder()
                .setLegacy(false)
                .setNumOfMatches(ScanSettings.MATCH_NUM_MAX_ADVERTISEMENT)
                .setPhy(ScanSettings.PHY_LE_ALL_SUPPORTED)
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE)
                .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);

        // 设置上报延迟
        builder.setReportDelay(0L);
        scanner = bluetoothAdapter.getBluetoothLeScanner();
        scanSettings = builder.build();
    }

    /**
     * Read by OreoPendingReceiver to tell batched deliveries from single ones by the report delay;
     * the constructor sets it, so it is non-null afterwards.
     */
    public ScanSettings getScanSettings() {
        return scanSettings;
    }

    void handleScanError(int errorCode) {
        LogUtil.e("扫描失败 errorCode " + errorCode);
    }

    void handleScanResult( int callbackType,  ScanResult result) {
        if (mScanResultListener != null) {
            mScanResultListener.onScanResult(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
        }
    }

    void handleScanResults( List<ScanResult> results) {
        for (ScanResult scanResult : results) {
            if (mScanResultListener != null) {
                mScanResultListener.onScanResult(scanResult.getDevice(), scanResult.getRssi(), scanResult.getScanRecord().getBytes());
            }
        }
    }

    public void setScanResultListener(ScanResultListener mScanResultListener) {
        this.mScanResultListener = mScanResultListener;
    }

    /**
     * The settings are rebuilt and stored before the scan starts, so the receiver reads the same
     * settings the scan runs with; if the scanner is null, as while Bluetooth is off, no scan
     * starts.
     */
    public void startScan(PendingIntent pendingIntent) {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        bluetoothAdapter.isOffloadedScanBatchingSupported();

        ScanSettings.Builder builder = new ScanSettings.Builder()
                .setLegacy(false)
                .setNumOfMatches(ScanSettings.MATCH_NUM_MAX_ADVERTISEMENT)
                .setPhy(ScanSettings.PHY_LE_ALL_SUPPORTED)
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE)
                .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);

        // 设置上报延迟
        builder.setReportDelay(0L);
        scanSettings = builder.build();
        scanner = bluetoothAdapter.getBluetoothLeScanner();
        if (scanner != null) {
            scanner.startScan(scanFilter, scanSettings, pendingIntent);
        }
    }

    public void stopScan(PendingIntent pendingIntent) {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Stopping is only tried while the adapter reports STATE_ON, using the scanner kept from
        // startScan or the constructor; the PendingIntent must equal the one given to startScan
        // for the system to match the scan.
        int state = BluetoothAdapter.STATE_ON;
        if (bluetoothAdapter != null) {
            state = bluetoothAdapter.getState();
        }
        if (scanner != null && state == BluetoothAdapter.STATE_ON) {
            scanner.stopScan(pendingIntent);
        }
    }
}
