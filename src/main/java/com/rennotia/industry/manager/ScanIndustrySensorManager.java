/*
 * Scans BLE advertisements for industrial temperature-humidity sensors, keeps the matching ones in
 * a map keyed by upper-cased address, and reports that map to a listener. startScan resets state,
 * starts a scanner chosen by Android version and posts three main-looper tasks: a report every
 * second, an expiry sweep every second and a one-shot stop after the timeout. onScanResult fills
 * the map: a static-info frame with the expected product ID admits a sensor, and real-time frames
 * are then accepted only for addresses already admitted. stopScan cancels the tasks and halts the
 * platform scanner; the stop task also clears the map and hands a final snapshot to onStopScan.
 */
package com.rennotia.industry.manager;

import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.valnora.sensor.ble.MinewFrame;
import com.valnora.sensor.ble.enums.BluetoothState;
import com.valnora.sensor.ble.utils.BLETool;
import com.rennotia.industry.bean.IndustrialHtSensor;
import com.valnora.sensor.blev3.enums.HtFrameType;
import com.rennotia.industry.frames.DeviceStaticInfoFrame;
import com.rennotia.industry.frames.IndustrialHtFrame;
import com.rennotia.industry.interfaces.OnScanCallback;
import com.rennotia.industry.interfaces.OnScanSensorResultListener;
import app.scan.api.BleScanCallback;
import com.melrelix.radar.scan.JellyBeanScanner;
import com.melrelix.radar.scan.LollipopScanner;
import com.melrelix.radar.scan.OreoPendingReceiver;
import com.melrelix.radar.scan.OreoScanner;
import com.melrelix.radar.utils.LogUtil;
import com.melrelix.radar.utils.Tools;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

/**
 * 扫描工控温湿度传感器类
 */
class ScanIndustrySensorManager implements BleScanCallback, OnScanCallback {
    private volatile Context scanContext;
    /**
     * Default total scan length in milliseconds; setDefaultScanTime never lets it fall below
     * 300000 (five minutes).
     */
    private int defaultScanTime = 300000;
    /**
     * Age in milliseconds after which expireRunnable drops a sensor whose addTime has not been
     * refreshed by a new advertisement.
     */
    private int sensorTimeout = 30000;//存在时间
    /**
     * Written from the caller's thread and read by the handler tasks, hence volatile;
     * reportRunnable ends its own loop once this is false.
     */
    private volatile boolean scanning = false;
    private OnScanSensorResultListener resultListener;
    /**
     * Cached after the first Android 8+ scan so the same PendingIntent is used both to start and
     * later to stop the scan.
     */
    private PendingIntent oreoPendingIntent;

    /**
     * Every second, copies the map's values into a fresh list and hands it to the listener; it
     * reschedules itself before calling out, and stops rescheduling once scanning is false.
     */
    private Runnable reportRunnable = new Runnable() {
        @Override
        public void run() {
            if (!scanning) {
                handler.removeCallbacks(reportRunnable);
                return;
            }

            List<IndustrialHtSensor> sensors;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                sensors = sensorMap.entrySet().
                        stream().map(Map.Entry::getValue).collect(Collectors.toList());
            } else {
                sensors = new ArrayList<>();
                for (Map.Entry<String, IndustrialHtSensor> entry : sensorMap.entrySet()) {
                    sensors.add(entry.getValue());
                }
            }

            handler.postDelayed(reportRunnable, 1000);
            if (resultListener != null) {
                resultListener.onScanResult(sensors);
            }
        }
    };

    /**
     * Posted once with the scan timeout: snapshots the sensors, stops scanning, empties the map
     * and only then reports the copied list, so the listener still receives the sensors seen
     * before the clear.
     */
    private Runnable stopRunnable = new Runnable() {
        @Override
        public void run() {
            List<IndustrialHtSensor> sensors;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                sensors = sensorMap.entrySet().
                        stream().map(Map.Entry::getValue).collect(Collectors.toList());
            } else {
                sensors = new ArrayList<>();
                for (Map.Entry<String, IndustrialHtSensor> entry : sensorMap.entrySet()) {
                    sensors.add(entry.getValue());
                }
            }

            ArrayList<IndustrialHtSensor> tempList = new ArrayList<>(sensors);
            stopScan(scanContext);
            clearScanResult();

            if (resultListener != null) {
                resultListener.onStopScan(tempList);
            }
        }
    };


    /**
     * Every second, removes entries whose last advertisement is more than sensorTimeout old; e.g.
     * a sensor last seen at t=0 is dropped by the first sweep after t=30000. Removing while
     * iterating is allowed because the map is a ConcurrentHashMap. Nothing here checks scanning,
     * so only stopScan or beginScan ends this loop.
     */
    private Runnable expireRunnable = new Runnable() {
        @Override
        public void run() {
            long now = System.currentTimeMillis();
            for (Map.Entry<String, IndustrialHtSensor> entry : sensorMap.entrySet()) {
                if (now - entry.getValue().getAddTime() > sensorTimeout) {//超过了30秒
                    sensorMap.remove(entry.getKey());
                }
            }
            handler.postDelayed(expireRunnable, 1000);

        }
    };
    /**
     * Bound to the main looper, so every posted task, including scanner start and stop, runs on
     * the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Keyed by upper-cased MAC address; a ConcurrentHashMap because scan callbacks write to it
     * while the timed tasks read and remove entries.
     */
    private ConcurrentHashMap<String, IndustrialHtSensor> sensorMap = new ConcurrentHashMap<>();


    /**
     * 解析广播数据
     *
     * @param sensor     设备
     * @param scanRecord 广播数据
     */
    private void parseScanRecord(IndustrialHtSensor sensor, byte[] scanRecord) {
        LogUtil.d("dealWithScanRecord", "scanRecord=" + Arrays.toString(scanRecord));
        LogUtil.d("dealWithScanRecord", "scanRecordHex=" + Tools.bytesToHexString(scanRecord));
        // Dispatches on the advertisement byte at index 8 (hex characters 16-17): 00 yields a
        // static-info frame, 05 a real-time frame that also renames the sensor from bytes 16-23
        // decoded in the platform default charset, and any other value leaves the sensor
        // unchanged. The parsed frame is stored on the sensor under its frame type.
        String frameType = Tools.bytesToHexString(scanRecord).substring(16, 18);
        MinewFrame frame;
        HtFrameType htFrameType;
        if (frameType.equals("00")) {//静态广播数据
            DeviceStaticInfoFrame staticInfoFrame = new DeviceStaticInfoFrame();
            frame = staticInfoFrame;
            staticInfoFrame.dealWithData(scanRecord);
            htFrameType = HtFrameType.DEVICE_STATIC_INFO_FRAME;
        } else if (frameType.equals("05")) {//实时广播数据
            IndustrialHtFrame htFrame = new IndustrialHtFrame();
            frame = htFrame;
            htFrame.dealWithData(scanRecord);
            byte[] bytes = new byte[8];//获取真实的名字
            System.arraycopy(scanRecord, 16, bytes, 0, 8);
            sensor.setName(new String(bytes, Charset.defaultCharset()));
            htFrameType = HtFrameType.INDUSTRIAL_HT_FRAME;
        } else {
            return;
        }
        sensor.addFrameType(htFrameType, frame);
    }


    /**
     * Android8.0以后app后台会重新收到广播，所以需要创建intent，将他接下去
     */
    private void createOreoPendingIntent(Context context) {
        // Only on Android 8 and later; Android 12 and later require an explicit mutability flag,
        // and the intent is made mutable so scan results can be added to it. Request code 0 with
        // FLAG_UPDATE_CURRENT means repeat calls refer to the same broadcast PendingIntent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent intent = new Intent(context, OreoPendingReceiver.class);
            intent.setAction("com.melrelix.sensor.sdk.ACTION_FOUND");
            int flags = 0;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                flags = PendingIntent.FLAG_UPDATE_CURRENT;
            } else {
                flags = PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
            }
            oreoPendingIntent = PendingIntent.getBroadcast(context, 0, intent, flags);
        }
    }


    /***
     * @param scanRecord 广播数据
     * @return true 表示是工控温湿度计
     */
    private boolean isValidFrame(String address, byte[] scanRecord) {
        // Rejects null records and those under 31 bytes, then compares hex fields: bytes 5-6 must
        // read 3906 and byte 7 CA. For a static frame (byte 8 = 00) the eight bytes 18-25 are
        // turned into a 64-bit string, bits 20-35 are repacked into two bytes, and the frame is
        // accepted only if they read 0004. A real-time frame (05) is accepted only for an address
        // already in the map, so a sensor must first be admitted by its static frame.
        boolean isValid = false;
        if (scanRecord == null) return isValid;
        if (scanRecord.length < 31) return isValid;
        String scanRecordHex = Tools.bytesToHexString(scanRecord);
        String productCode = scanRecordHex.substring(10, 14);//厂家ID
        String sensorTypeCode = scanRecordHex.substring(14, 16);//模块类型
        String frameType = scanRecordHex.substring(16, 18);//广播帧类型
        if (productCode.equals("3906") && sensorTypeCode.equals("CA")) {
            if (frameType.equals("00")) {//静态广播数据
                byte[] data2 = new byte[8];//提取data2数据来判断，该设备是需要发送的工控温湿度计
                System.arraycopy(scanRecord, 18, data2, 0, 8);
                String bitDate = Tools.byteArrayToBit(data2);
                String bit = bitDate.substring(20, 36);
                byte[] b = new byte[bit.length() / 8];
                for (int i = 0; i < b.length; i++) {
                    String byteBit = bit.substring(i * 8, 8 * (i + 1));
                    b[i] = Tools.bitToByte(byteBit);
                }
                String produceIdHex = Tools.bytesToHexString(b);
                LogUtil.e("produceIdHex", address + "-produceIdHex=" + produceIdHex);
                if (produceIdHex.equals("0004")) {//MDU工控温湿度计需要扫描的ID
                    isValid = true;
                }
            } else if (frameType.equals("05")) {//实时广播数据
                isValid = sensorMap.containsKey(address);
            }
        }
        return isValid;
    }

    /**
     * Cancels any tasks left from a previous scan before scheduling new ones, so repeated starts
     * do not run duplicate report or expiry loops; the map is emptied so results never mix across
     * scans.
     */
    private void beginScan(Context context) {
        scanning = true;
        handler.removeCallbacks(reportRunnable);
        handler.removeCallbacks(stopRunnable);
        handler.removeCallbacks(expireRunnable);
        clearScanResult();
        handler.postDelayed(reportRunnable, 1000);//每隔1秒汇报扫描结果
        handler.postDelayed(expireRunnable, 1000);//每隔1秒刷新缓冲的Map
        scanContext = context;
        // Scanner start is posted to the main thread; on Android 8+ results are delivered through
        // the cached PendingIntent, and the start is skipped if it could not be created.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    JellyBeanScanner scanner = JellyBeanScanner.getInstance();
                    scanner.startScan();//安卓4.3之后
                    scanner.setScanResultListener(ScanIndustrySensorManager.this);
                } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    LollipopScanner scanner = LollipopScanner.getInstance();
                    scanner.startScan();//安卓5之后
                    scanner.setScanResultListener(ScanIndustrySensorManager.this);
                } else {
                    OreoScanner scanner = OreoScanner.getInstance();
                    // Here the listener is attached before starting, whereas the older branches
                    // attach it after startScan.
                    scanner.setScanResultListener(ScanIndustrySensorManager.this);//安卓8之后
                    if (oreoPendingIntent == null) {
                        createOreoPendingIntent(context);
                    }
                    if (oreoPendingIntent != null) {
                        scanner.startScan(oreoPendingIntent);
                    }
                }
            }
        });
    }

    /**
     * 清除设备列表
     */
    @Override
    public void clearScanResult() {
        sensorMap.clear();
    }

    @Override
    public boolean isScanning() {
        return scanning;
    }

    @Override
    public void onScanFailed(int errorCode) {

    }

    @Override
    public void onScanResult(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // Upper-casing makes the key match the form used by isValidFrame's map lookup for
        // real-time frames.
        String address = device.getAddress().toUpperCase();
        if (!isValidFrame(address, scanRecord)) return;
        // Known sensors are updated in place: the record is re-parsed, and rssi and addTime are
        // refreshed, which keeps the entry from expiring.
        if (sensorMap.containsKey(address)) {//地址已经存在
            IndustrialHtSensor sensor = sensorMap.get(address);
            if (sensor != null) {
                parseScanRecord(sensor, scanRecord);
                sensor.setRssi(rssi);
                sensor.setAddTime(System.currentTimeMillis());
            }
        } else {//地址不存在
            // A new sensor takes the device name, or MST01 when none is advertised; a later
            // real-time frame replaces it with the name carried in the record.
            String name = device.getName();
            if (TextUtils.isEmpty(name)) {
                name = "MST01";
            }
            IndustrialHtSensor sensor = new IndustrialHtSensor(address, name, 0);
            parseScanRecord(sensor, scanRecord);
            sensor.setRssi(rssi);
            sensor.setAddTime(System.currentTimeMillis());
            // Inserted only after parsing and the setters, so a new entry is complete when the
            // report task first reads it.
            sensorMap.put(address, sensor);
        }
    }

    @Override
    public void setDefaultScanTime(int timeUnit) {
        // Clamps to a minimum of 300000 ms: 60000 becomes 300000, while 600000 is kept.
        this.defaultScanTime = Math.max(timeUnit, 300000);
    }

    @Override
    public void startScan(Context context, int timeout, OnScanSensorResultListener listener) {
        // The listener is replaced before scanning starts; the timeout is raised to at least
        // 300000 ms, so e.g. 10000 still schedules the stop after five minutes.
        this.resultListener = listener;
        beginScan(context);

        timeout = Math.max(timeout, 300000);
        handler.postDelayed(stopRunnable, timeout);
    }

    @Override
    public void startScan(Context context, OnScanSensorResultListener listener) {
        startScan(context, defaultScanTime, listener);
    }

    @Override
    public void stopScan(Context context) {
        // Unlike stopRunnable, this neither clears the map nor calls onStopScan. The platform
        // scanner is stopped only while Bluetooth reports on; on Android 8+ it needs the
        // PendingIntent that started the scan.
        scanContext = context;
        scanning = false;
        handler.removeCallbacks(reportRunnable);
        handler.removeCallbacks(stopRunnable);
        handler.removeCallbacks(expireRunnable);
        handler.removeCallbacks(expireRunnable);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (BLETool.checkBluetooth(context).equals(BluetoothState.BLUETOOTH_ON)) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        JellyBeanScanner.getInstance().stopScan();
                    } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        LollipopScanner.getInstance().stopScan();
                    } else {
                        OreoScanner scanner = OreoScanner.getInstance();
                        if (oreoPendingIntent != null) {
                            scanner.stopScan(oreoPendingIntent);
                        }
                    }
                }
            }
        });
    }
}
