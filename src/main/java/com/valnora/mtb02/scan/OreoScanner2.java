/*
 * Starts and stops an LE scan whose results come back as broadcasts through a caller-supplied
 * PendingIntent rather than through a registered ScanCallback. OreoPendingReceiver reads each
 * intent, checks getSettings to choose the single-result or batch path, and calls the
 * package-private handle methods. Those methods pass device, signal strength and raw scan record
 * to the one BleScanCallback listener. The constructor fixes the filter list by API level and
 * builds settings, and startScan rebuilds identical settings and fetches a fresh scanner before
 * starting. stopScan must receive a PendingIntent matching the one given to startScan.
 */
package com.valnora.mtb02.scan;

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

import app.scan.api.BleScanCallback;
import com.melrelix.radar.utils.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@TargetApi(26)
@SuppressLint("MissingPermission")
public class OreoScanner2 {

    @SuppressLint("StaticFieldLeak")
    private static volatile OreoScanner2 instance;

    /**
     * Stays empty below API 27, so the scan there is unfiltered; on API 27 it becomes an immutable
     * list holding one empty filter.
     */
    private List<ScanFilter> filters = new ArrayList<>();

    private BluetoothLeScanner scanner;
    private ScanSettings settings;

    public static OreoScanner2 getInstance() {
        if (instance == null) {
            synchronized (OreoScanner2.class) {
                if (instance == null) {
                    instance = new OreoScanner2();
                }
            }
        }
        return instance;
    }

    private BleScanCallback listener;

    public void setListener(BleScanCallback listener) {
        this.listener = listener;
    }

    private OreoScanner2() {

        new OreoPendingReceiver();

        new Handler(Looper.getMainLooper());

        // Created but never registered; results arrive through the PendingIntent instead.
        new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, final ScanResult result) {
                if (listener != null) {
                    listener.onScanResult(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
                }

            }

            @Override
            public void onBatchScanResults(List<ScanResult> results) {
                super.onBatchScanResults(results);
                for (ScanResult result : results) {
                    if (listener != null) {
                        listener.onScanResult(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
                    }
                }
            }

            @Override
            public void onScanFailed(int errorCode) {
                if (listener != null) {
                    listener.onScanFailed(errorCode);
                }
            }
        };

        if (Build.VERSION.SDK_INT >= 28) {
            filters.add(new ScanFilter.Builder().setManufacturerData(0x0639, new byte[]{}).build());
        } else if (Build.VERSION.SDK_INT >= 27) {
            filters = Collections.singletonList(new ScanFilter.Builder().build());
        }

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            bluetoothAdapter.isOffloadedScanBatchingSupported();
        }

        // Aggressive matching needs fewer sightings before a device counts as matched, and
        // ALL_MATCHES reports every advertisement rather than only first-match or match-lost
        // events.
        ScanSettings.Builder builder = new ScanSettings.Builder()
                .setLegacy(false)
                .setNumOfMatches(ScanSettings.MATCH_NUM_MAX_ADVERTISEMENT)
                .setPhy(ScanSettings.PHY_LE_ALL_SUPPORTED)
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE)
                .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);

        // A zero delay sends each broadcast down OreoPendingReceiver's single-result branch.
        builder.setReportDelay(0L);

        scanner = bluetoothAdapter != null ? bluetoothAdapter.getBluetoothLeScanner() : null;

        settings = builder.build();


    }

    /**
     * Read by OreoPendingReceiver on each broadcast; its report delay decides between batch and
     * single-result handling.
     */
    public ScanSettings getSettings() {
        return settings;
    }

    void handleScanFailed(int errorCode) {
        LogUtil.e("扫描失败 errorCode " + errorCode);
        if (listener != null) {
            listener.onScanFailed(errorCode);
        }
    }

    /**
     * Receives the first result of a broadcast; it logs the device address only when a listener is
     * set, then forwards the result.
     */
    void handleScanResult(int callbackType, final ScanResult result) {
        if (listener != null) {
            LogUtil.e("dev.tag", "单个回调" + result.getDevice().getAddress());
            listener.onScanResult(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
        }
    }

    /**
     * Forwards the results to the listener in list order.
     */
    void handleBatchResults(List<ScanResult> results) {
        for (ScanResult result : results) {
            if (listener != null) {
                listener.onScanResult(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
            }
        }
    }


    /**
     * Each call rebuilds the settings that the receiver reads and replaces the scanner field; if
     * getBluetoothLeScanner returns null, no scan starts.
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
        builder.setReportDelay(0L);

        settings = builder.build();

        scanner = bluetoothAdapter.getBluetoothLeScanner();
        if (scanner != null) {
            scanner.startScan(filters, settings, pendingIntent);
        }

    }

    public void stopScan(PendingIntent pendingIntent) {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A missing adapter is treated as STATE_ON, so the stop is still attempted on the scanner
        // kept from startScan; any other state makes the call do nothing.
        int s = bluetoothAdapter != null ? bluetoothAdapter.getState() : BluetoothAdapter.STATE_ON;
        if (scanner != null && s == BluetoothAdapter.STATE_ON) {
            scanner.stopScan(pendingIntent);
        }
    }

}
