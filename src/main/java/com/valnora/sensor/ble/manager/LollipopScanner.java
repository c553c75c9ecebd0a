/*
 * Singleton wrapper around BluetoothLeScanner that runs a low-latency scan and forwards each
 * advertisement's device, RSSI and raw record bytes to one ScanResultListener. Single and batched
 * results are both re-dispatched onto the disk-IO executor before the listener is called.
 * startScan builds fresh settings and a match-all filter on every call. stopScan fetches the
 * scanner again and stops the same mScanCallback instance, which the system uses to identify the
 * scan.
 */
package com.valnora.sensor.ble.manager;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;

import com.melrelix.radar.utils.RadarSensorExecutors;
import com.valnora.sensor.ble.interfaces.inside.ScanResultListener;

import java.util.Collections;
import java.util.List;

public final class LollipopScanner {
    private static LollipopScanner single = null;
    private Context mContext;
    private BluetoothLeScanner scanner;
    private ScanResultListener mScanResultListener;
    private ScanSettings scanSettings;
    private List<ScanFilter> mScanFilters;

    private LollipopScanner(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Only the context from the first call is stored; later calls return the same instance
     * whatever context they pass.
     */
    public static LollipopScanner getInstance(Context context) {
        if (null == single) {
            synchronized (LollipopScanner.class) {
                if (null == single) {
                    single = new LollipopScanner(context);
                }
            }
        }
        return single;
    }

    public void setScanResultListener(ScanResultListener mScanResultListener) {
        this.mScanResultListener = mScanResultListener;
    }

    @TargetApi(21)
    private ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onBatchScanResults(final List<ScanResult> results) {
            RadarSensorExecutors.getInstance().getDiskIO().execute(new Runnable() {
                @Override
                public void run() {
                    // Batched delivery only happens with a non-zero report delay; startScan sets
                    // the delay to 0, so results normally arrive one at a time through
                    // onScanResult.
                    for (int i = 0; i < results.size(); i++) {
                        ScanResult scanResult = results.get(i);
                        if (mScanResultListener != null) {
                            mScanResultListener.onScanResult(scanResult.getDevice(), scanResult.getRssi(), scanResult.getScanRecord().getBytes());
                        }
                    }
                }
            });
        }

        @Override
        public void onScanResult(int callbackType, final ScanResult result) {
            RadarSensorExecutors.getInstance().getDiskIO().execute(new Runnable() {
                @Override
                public void run() {
                    if (mScanResultListener != null) {
                        mScanResultListener.onScanResult(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
                    }
                }
            });
        }
    };

    @TargetApi(21)
    public void startScan() {
        BluetoothAdapter bluetoothAdapter = ((BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // getBluetoothLeScanner returns null while Bluetooth is off, and the null check before
        // startScan covers that case.
        scanner = bluetoothAdapter.getBluetoothLeScanner();
        bluetoothAdapter.isOffloadedScanBatchingSupported();

        ScanSettings.Builder builder = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
        // 包数据上报延时
        builder.setReportDelay(0L);
        scanSettings = builder.build();
        // A filter built with no criteria matches every advertisement, so one empty filter lets
        // all devices through.
        mScanFilters = Collections.singletonList(new ScanFilter.Builder().build());
        if (scanner != null) {
            scanner.startScan(mScanFilters, scanSettings, mScanCallback);
        }
    }

    @TargetApi(21)
    public void stopScan() {
        BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        // The scanner is read again here rather than reusing the one saved by startScan; it is
        // null while the adapter is off, and then nothing is stopped.
        scanner = bluetoothAdapter.getBluetoothLeScanner();
        if (scanner != null) {
            if (mScanCallback != null) {
                scanner.stopScan(mScanCallback);
            }
        }
    }
}
