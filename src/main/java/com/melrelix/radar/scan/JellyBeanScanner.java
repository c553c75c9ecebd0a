/*
 * Wraps the pre-Lollipop BluetoothAdapter LE scan in a lazily created singleton. startScan and
 * stopScan pass the same leScanCallback field, so the stop matches the scan that was started. Each
 * result is handed to the shared disk-IO executor. The listener field is read only when that task
 * runs, so a listener set or cleared mid-scan also applies to results still queued.
 */
package com.melrelix.radar.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.melrelix.radar.utils.RadarSensorExecutors;

import app.scan.api.BleScanCallback;

/**
 * Singleton over BluetoothAdapter.startLeScan, for systems below API 21. Results reach the
 * listener on the RadarSensorExecutors disk-IO thread.
 */
public final class JellyBeanScanner {
    /**
     * The first check runs without a lock. The second check, inside the lock, stops two threads
     * from each creating an instance.
     */
    private static JellyBeanScanner instance;

    private BleScanCallback listener;

    private JellyBeanScanner() {
    }

    public static JellyBeanScanner getInstance() {
        if (instance == null) {
            synchronized (JellyBeanScanner.class) {
                if (instance == null) {
                    instance = new JellyBeanScanner();
                }
            }
        }
        return instance;
    }

    public void setScanResultListener(BleScanCallback listener) {
        this.listener = listener;
    }

    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
            RadarSensorExecutors.getInstance().getDiskIO().execute(new Runnable() {
                @Override
                public void run() {
                    // This null check runs inside the task, so a result queued before the listener
                    // was cleared is dropped.
                    if (listener != null) {
                        listener.onScanResult(device, rssi, scanRecord);
                    }
                }
            });
        }
    };

    /**
     * Does nothing on a device without a Bluetooth adapter.
     */
    public void startScan() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            bluetoothAdapter.startLeScan(leScanCallback);
        }
    }

    public void stopScan() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            bluetoothAdapter.stopLeScan(leScanCallback);
        }
    }
}
