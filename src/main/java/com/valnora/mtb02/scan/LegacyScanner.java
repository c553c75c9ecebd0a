/*
 * Scans with the older BluetoothAdapter.startLeScan call, which takes no filters or settings, and
 * forwards every advertisement's device, signal strength and raw scan record to a single
 * BleScanCallback listener. Each result is posted to the ExecutorManager executor, so the listener
 * runs in the background. startScan and stopScan pass the same leScanCallback instance held in a
 * field, and both do nothing when no default adapter exists.
 */
package com.valnora.mtb02.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import app.scan.api.BleScanCallback;
import com.valnora.sensor.client.app.ExecutorManager;

public final class LegacyScanner {
    private static LegacyScanner instance;

    public static LegacyScanner getInstance() {
        if (instance == null) {
            synchronized (LegacyScanner.class) {
                if (instance == null) {
                    instance = new LegacyScanner();
                }
            }
        }
        return instance;
    }

    private LegacyScanner() {

    }

    private BleScanCallback listener;

    public void setListener(BleScanCallback listener) {
        this.listener = listener;
    }


    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
            ExecutorManager.getInstance().getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // The listener is read when the task runs, so one set after a result arrived
                    // but before the task executes still receives it.
                    if (listener != null){
                        listener.onScanResult(device,rssi,scanRecord);
                    }
                }
            });
        }
    };

    public void startScan(){
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null){
            bluetoothAdapter.startLeScan(leScanCallback);
        }
    }
    public void stopScan(){
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null && leScanCallback != null){
            bluetoothAdapter.stopLeScan(leScanCallback);
        }
    }
}
