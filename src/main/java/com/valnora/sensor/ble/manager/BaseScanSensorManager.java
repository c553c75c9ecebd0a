/*
 * Turns raw BLE advertisements into a deduplicated list of SensorModule objects and reports that
 * list to a listener once a second on the main thread. Subclasses decide which advertisements
 * belong to a sensor, build the module, and parse each advertisement into it. startScan resets the
 * results and picks a scanner by API level; on API 26 and up, results arrive through a
 * PendingIntent broadcast. stopScan halts reporting and, when Bluetooth is on, the scanner.
 */
package com.valnora.sensor.ble.manager;

import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.RestrictTo;

import com.valnora.sensor.ble.bean.SensorModule;
import com.valnora.sensor.ble.enums.BluetoothState;
import com.valnora.sensor.ble.interfaces.inside.OnScanCallback;
import com.valnora.sensor.ble.interfaces.inside.ScanResultListener;
import com.valnora.sensor.ble.interfaces.outside.OnScanSensorResultListener;
import com.valnora.sensor.ble.utils.BLETool;
import com.melrelix.radar.utils.RadarSensorUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
public abstract class BaseScanSensorManager implements ScanResultListener, OnScanCallback {
    private final String TAG = "ScanSensorManager";
    /**
     * The map finds a module by MAC. The list holds the same objects in discovery order and is
     * what the listener receives. Only startScan clears the two.
     */
    private ConcurrentHashMap<String, SensorModule> mScanResultMap = new ConcurrentHashMap<>();
    private ArrayList<SensorModule> mScanResultList = new ArrayList<>();
    /**
     * Volatile because startScan and stopScan write it while the runnable reads it on the main
     * thread.
     */
    private volatile OnScanSensorResultListener mOnScanSensorResultListener;
    /**
     * Built once on API 26 and up and then reused, since stopping a PendingIntent scan needs the
     * same PendingIntent that started it.
     */
    private PendingIntent pendingIntent;

    private Context mContext;

    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Reposts itself every 1000 ms until removed. Each tick passes the same live list rather than
     * a copy, so the listener sees later additions; a null listener just skips that tick.
     */
    private Runnable mScanRunnable = new Runnable() {
        @Override
        public void run() {
            if (mOnScanSensorResultListener != null) {
                mOnScanSensorResultListener.onScanSensorResult(mScanResultList);
            }
            mHandler.postDelayed(mScanRunnable, 1000);
        }
    };

    protected BaseScanSensorManager(Context context) {
        this.mContext = context;
    }

    /**
     * 判断是否是目标产品
     *
     * @param scanRecord
     * @return
     */
    public abstract boolean isMinewSensor(byte[] scanRecord);

    /**
     * 创建传感器对象并且解析出 type和name
     *
     * @param device         蓝牙设备
     * @param advertisemData 广播包
     * @return
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
    public abstract SensorModule createSensorInstance(BluetoothDevice device, byte[] advertisemData);

    /**
     * 解析广播包
     *
     * @param sensorModule 传感器对象
     * @param scanRecord   广播包数据
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
    public abstract void handleScanRecord(SensorModule sensorModule, byte[] scanRecord);

    @Override
    public final void onScanResult(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // Logs every device, matched or not, before filtering.
        Log.i("ScanSensor", "scan all device is: " + device.getAddress() + ",rssi: " + rssi + ",data: " + Arrays.toString(scanRecord) + ",hexStr=" + RadarSensorUtil.bytesToHexString(scanRecord));
        if (!isMinewSensor(scanRecord)) {
            return;
        }
        String macAddress = device.getAddress();
        SensorModule sensorModule;
        // A known MAC keeps its first instance and only gets a new RSSI.
        if (mScanResultMap.containsKey(macAddress)) {
            sensorModule = mScanResultMap.get(macAddress);
            sensorModule.setRssi(rssi);
        } else {
            sensorModule = createSensorInstance(device, scanRecord);
            // A null module is not stored, so the next advertisement from that MAC tries
            // createSensorInstance again.
            if (sensorModule == null) {
                return;
            }
            sensorModule.setRssi(rssi);
            mScanResultMap.put(macAddress, sensorModule);
            mScanResultList.add(sensorModule);
        }
        // Runs for new and known modules alike, so each advertisement refreshes the module's data.
        handleScanRecord(sensorModule, scanRecord);
    }

    @Override
    public final void startScan(OnScanSensorResultListener listener) {
        mScanResultMap.clear();
        mScanResultList.clear();
        // Removing first keeps a single reporting loop; otherwise each repeated startScan would
        // add one more, reporting several times a second.
        mHandler.removeCallbacks(mScanRunnable);
        mHandler.post(mScanRunnable);
        this.mOnScanSensorResultListener = listener;
        // Below API 21 uses JellyBeanScanner, API 21 to 25 uses LollipopScanner, and API 26 and up
        // uses OreoScanner with broadcast delivery.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            JellyBeanScanner jellyBeanScanner = JellyBeanScanner.getInstance(mContext);
            jellyBeanScanner.startScan();
            jellyBeanScanner.setScanResultListener(this);
        } else if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
            LollipopScanner lollipopScanner = LollipopScanner.getInstance(mContext);
            lollipopScanner.startScan();
            lollipopScanner.setScanResultListener(this);
        } else {
            OreoScanner oreoScanner = OreoScanner.getInstance();
            oreoScanner.setScanResultListener(this);
            if (pendingIntent == null) {
                initOreoBroadcast(mContext);
            }
            // The scan is started only if a PendingIntent exists.
            if (pendingIntent != null) {
                oreoScanner.startScan(pendingIntent);
            }
        }
    }

    @Override
    public final void stopScan() {
        // Reporting stops even when Bluetooth is off; the scanner stop calls are made only when
        // BLETool reports Bluetooth on. Results are kept until the next startScan.
        this.mOnScanSensorResultListener = null;
        mHandler.removeCallbacks(mScanRunnable);
        BluetoothState stateEnum = BLETool.checkBluetooth(mContext);
        if (stateEnum.equals(BluetoothState.BLUETOOTH_ON)) {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                JellyBeanScanner jellyBeanScanner = JellyBeanScanner.getInstance(mContext);
                jellyBeanScanner.stopScan();
            } else if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
                LollipopScanner lollipopScanner = LollipopScanner.getInstance(mContext);
                lollipopScanner.stopScan();
            } else {
                OreoScanner oreoScanner = OreoScanner.getInstance();
                if (pendingIntent != null) {
                    oreoScanner.stopScan(pendingIntent);
                }
            }
        }
    }

    private void initOreoBroadcast(Context context) {
        // Does nothing below API 26, leaving pendingIntent null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent intent = new Intent(context, OreoPendingReceiver.class);
            // An explicit intent, so the broadcast goes only to OreoPendingReceiver. Request code
            // 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent identity each time. On API
            // 31 and up, FLAG_MUTABLE lets the system add the scan results to the intent.
            intent.setAction("com.melrelix.sensor.sdk.ACTION_FOUND");
            /*
             * 31+  PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
             * 31-  PendingIntent.FLAG_UPDATE_CURRENT
             * */
            pendingIntent = PendingIntent.getBroadcast(context, 0, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }
}
