/*
 * Lazily created singleton that runs a legacy BluetoothAdapter LE scan with no filter and forwards
 * each advertisement's device, RSSI and raw bytes to one ScanResultListener. Each result is handed
 * to the disk-IO executor from RadarSensorExecutors, so the listener runs off the Bluetooth
 * callback thread. startScan and stopScan look the adapter up each time and pass the same
 * mLeScanCallback instance, which is how stopLeScan matches the running scan.
 */
package com.valnora.sensor.ble.manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.melrelix.radar.utils.RadarSensorExecutors;
import com.valnora.sensor.ble.interfaces.inside.ScanResultListener;

final class JellyBeanScanner {
    private static JellyBeanScanner single = null;
    private Context mContext;
    private ScanResultListener mScanResultListener;

    private JellyBeanScanner(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Only the context from the first call is stored; later calls return the same instance
     * whatever context they pass.
     */
    public static JellyBeanScanner getInstance(Context context) {
        if (null == single) {
            synchronized (JellyBeanScanner.class) {
                if (null == single) {
                    single = new JellyBeanScanner(context);
                }
            }
        }
        return single;
    }

    public void setScanResultListener(ScanResultListener mScanResultListener) {
        this.mScanResultListener = mScanResultListener;
    }

    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice bluetoothDevice, final int rssi, final byte[] bytes) {
            RadarSensorExecutors.getInstance().getDiskIO().execute(new Runnable() {
                @Override
                public void run() {
                    // The listener is read when the task runs rather than when the result arrived,
                    // so a result is dropped if the listener is cleared in between.
                    if (mScanResultListener != null) {
                        mScanResultListener.onScanResult(bluetoothDevice, rssi, bytes);
                    }
                }
            });
        }
    };

    public void startScan() {
        BluetoothAdapter bluetoothAdapter = ((BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        if (bluetoothAdapter != null) {
            bluetoothAdapter.startLeScan(mLeScanCallback);
        }
    }

    public void stopScan() {
        BluetoothAdapter bluetoothAdapter = ((BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        if (bluetoothAdapter != null) {
            if (mLeScanCallback != null) {
                bluetoothAdapter.stopLeScan(mLeScanCallback);
            }
        }
    }
}
