package com.melrelix.radar.scan;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Build;

import com.melrelix.radar.utils.LogUtil;

import app.scan.api.BleScanCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Singleton that scans through a PendingIntent (API 26 and later), so results arrive at
 * OreoPendingReceiver, which hands them back through the handle methods.
 */
@TargetApi(26)
@SuppressLint("MissingPermission")
public final class OreoScanner {
    private static volatile OreoScanner instance;

    private List<ScanFilter> filters = new ArrayList<>();
    private BluetoothLeScanner scanner;
    private ScanSettings settings;
    private BleScanCallback listener;

    private OreoScanner() {
        // Same filter rule as LollipopScanner.
        if (Build.VERSION.SDK_INT >= 28) {
            filters.add(new ScanFilter.Builder().setManufacturerData(0x0639, new byte[]{}).build());
        } else if (Build.VERSION.SDK_INT >= 27) {
            filters = Collections.singletonList(new ScanFilter.Builder().build());
        }
    }

    public static OreoScanner getInstance() {
        if (instance == null) {
            synchronized (OreoScanner.class) {
                if (instance == null) {
                    instance = new OreoScanner();
                }
            }
        }
        return instance;
    }

    public void setScanResultListener(BleScanCallback listener) {
        this.listener = listener;
    }

    /**
     * OreoPendingReceiver reads this to choose between batch and single delivery; it is null until
     * the first start, and the receiver then drops the intent.
     */
    ScanSettings getSettings() {
        return settings;
    }

    void handleScanFailed(int errorCode) {
        LogUtil.e("OreoScanner", "scan failed, errorCode " + errorCode);
        if (listener != null) {
            listener.onScanFailed(errorCode);
        }
    }

    void handleScanResult(ScanResult result) {
        if (listener != null) {
            listener.onScanResult(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
        }
    }

    void handleBatchResults(List<ScanResult> results) {
        for (ScanResult result : results) {
            handleScanResult(result);
        }
    }

    /**
     * The scanner is fetched on every start, because it is null while Bluetooth is off, and then
     * no scan starts.
     */
    public void startScan(PendingIntent pendingIntent) {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            return;
        }
        // Zero delay sends OreoPendingReceiver down the single-result path.
        settings = new ScanSettings.Builder()
                .setLegacy(false)
                .setNumOfMatches(ScanSettings.MATCH_NUM_MAX_ADVERTISEMENT)
                .setPhy(ScanSettings.PHY_LE_ALL_SUPPORTED)
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE)
                .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
                .setReportDelay(0L)
                .build();
        scanner = bluetoothAdapter.getBluetoothLeScanner();
        if (scanner != null) {
            scanner.startScan(filters, settings, pendingIntent);
        }
    }

    /**
     * Pass the PendingIntent given to startScan. Skipped unless Bluetooth is on.
     */
    public void stopScan(PendingIntent pendingIntent) {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (scanner != null && bluetoothAdapter != null && bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
            scanner.stopScan(pendingIntent);
        }
    }
}
