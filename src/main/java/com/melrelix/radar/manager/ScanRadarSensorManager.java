/*
 * Tracks nearby radar sensors during a timed Bluetooth LE scan and reports them to a listener.
 * Advertisements from the platform scanner reach onScanResult, which filters them with
 * isRadarRecord, parses them into per-sensor frames with updateFrame, and keys each sensor by
 * upper-case address in a concurrent map. Three runnables on one main-looper handler share that
 * map: one reports a snapshot every second, one evicts stale sensors every second, and one ends
 * the scan after the requested time. startScanInternal resets the map and all three timers before
 * starting the scanner for the API level; stopScan cancels the timers and stops that scanner.
 */
package com.melrelix.radar.manager;

import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.melrelix.radar.bean.RadarSensor;
import com.melrelix.radar.frames.DeviceStaticInfoFrame;
import com.melrelix.radar.frames.PeopleCoordinateInformationFrame;
import com.melrelix.radar.frames.PeopleFlowMonitoringFrame;
import com.melrelix.radar.frames.RadarAdvertisingFrameType;
import com.melrelix.radar.interfaces.OnScanCallback;
import com.melrelix.radar.interfaces.OnScanSensorResultListener;
import app.scan.api.BleScanCallback;
import com.melrelix.radar.scan.JellyBeanScanner;
import com.melrelix.radar.scan.LollipopScanner;
import com.melrelix.radar.scan.OreoPendingReceiver;
import com.melrelix.radar.scan.OreoScanner;
import com.melrelix.radar.utils.LogUtil;
import com.melrelix.radar.utils.RadarSensorUtil;
import com.melrelix.radar.utils.Tools;
import com.valnora.sensor.ble.MinewFrame;
import com.valnora.sensor.ble.enums.BluetoothState;
import com.valnora.sensor.ble.utils.BLETool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

class ScanRadarSensorManager implements BleScanCallback, OnScanCallback {

    /**
     * Volatile because start and stop both write it while stopRunnable reads it later, so a timed
     * stop uses the context from the most recent start or stop.
     */
    private volatile Context scanContext;
    private OnScanSensorResultListener resultListener;
    private PendingIntent pendingIntent;
    /**
     * Milliseconds: 5 * 60 * 1000 = 300000, five minutes; setDefaultScanTime never lets it drop
     * below this value.
     */
    private long  defaultScanTime= 5 * 60 * 1000;
    /**
     * Milliseconds: 30 * 4 * 1000 = 120000; a sensor with no advertisement for longer than this is
     * removed by evictRunnable.
     */
    private int sensorExpireMillis = 30 * 4 * 1000;

    private volatile boolean scanning = false;
    /**
     * Reports a fresh list of all tracked sensors once per second while scanning, and stops
     * rescheduling itself once the flag is cleared.
     */
    private Runnable reportRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isScanning()) {
                handler.removeCallbacks(reportRunnable);
                return;
            }

            List<RadarSensor> cache;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                cache = sensorMap.entrySet().stream().map(Map.Entry::getValue).collect(Collectors.toList());
            } else {
                cache = new ArrayList<>();
                for (Map.Entry<String, RadarSensor> entry : sensorMap.entrySet()) {
                    cache.add(entry.getValue());
                }
            }
            // Rescheduled before the listener runs, so a listener that calls stopScan cancels this
            // new post through removeCallbacks.
            handler.postDelayed(reportRunnable, 1 * 1000);
            if (resultListener != null) {
                resultListener.onScanResult(cache);
            }
        }
    };

    /**
     * Runs once the scan time elapses: it stops the scanner, empties the map and hands the
     * listener the sensors seen up to that moment.
     */
    private Runnable stopRunnable = new Runnable() {
        @Override
        public void run() {
            List<RadarSensor> cache;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                cache = sensorMap.entrySet().stream().map(Map.Entry::getValue).collect(Collectors.toList());
            } else {
                cache = new ArrayList<>();
                for (Map.Entry<String, RadarSensor> entry : sensorMap.entrySet()) {
                    cache.add(entry.getValue());
                }
            }

            // The list is built before clearScanResult empties the map, so onStopScan still
            // receives the final set of sensors.
            List<RadarSensor> copy = new ArrayList<>(cache);
            stopScan(scanContext);
            clearScanResult();
            if (resultListener != null) {
                resultListener.onStopScan(copy);
            }
        }
    };

    /**
     * Drops sensors whose last advertisement is older than sensorExpireMillis; it does not check
     * the scanning flag and ends only when stopScan or a restart removes it.
     */
    private Runnable evictRunnable = new Runnable() {
        @Override
        public void run() {
            long curTime = System.currentTimeMillis();
            // ConcurrentHashMap iterators tolerate removal during iteration, so entries can be
            // deleted inside this loop.
            for (Map.Entry<String, RadarSensor> entry : sensorMap.entrySet()) {
                RadarSensor sensor = entry.getValue();
                // Example: addTime 10000 and curTime 130001 give 120001, which exceeds 120000, so
                // the entry is removed; at exactly 120000 it stays.
                if (curTime - sensor.getAddTime() > sensorExpireMillis) {
                    sensorMap.remove(entry.getKey());
                }
            }
            handler.postDelayed(evictRunnable, 1 * 1000);
        }
    };

    /**
     * All three runnables and the scanner start and stop calls run on the main thread through this
     * handler.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Keys are upper-case Bluetooth addresses, so repeat advertisements from one device update a
     * single entry.
     */
    private ConcurrentHashMap<String,RadarSensor> sensorMap = new ConcurrentHashMap<>();

    /**
     * 解析扫描的广播设置各个帧的值到扫描对象上
     *
     * @param sensor 扫描到的对象
     * @param record 扫描到的广播数据
     */
    private void updateFrame(RadarSensor sensor, byte[] record) {
        MinewFrame minewFrame;
        String recordHex = Tools.bytesToHexString(record);
        // Hex characters 16–17 select the frame kind and 18–19 the sub-type within frame kind
        // "18".
        String frameType = recordHex.substring(16,18);
        String deviceType = recordHex.substring(18,20);
        RadarAdvertisingFrameType frameTypeObj;
        if (frameType.equals("00")) {
            MinewFrame frame = sensor.getMinewFrame(RadarAdvertisingFrameType.DEVICE_STATIC_INFO_FRAME);
            DeviceStaticInfoFrame devStaFrame;
            if (frame == null) {
                devStaFrame = new DeviceStaticInfoFrame();
                minewFrame = devStaFrame;
            } else {
                devStaFrame = (DeviceStaticInfoFrame) frame;
                minewFrame = devStaFrame;
            }
            devStaFrame.dealWithData(record);
            frameTypeObj = RadarAdvertisingFrameType.DEVICE_STATIC_INFO_FRAME;

        } else if (frameType.equals("18")) {
            if (deviceType.equals("00")) {
                MinewFrame frame = sensor.getMinewFrame(RadarAdvertisingFrameType.PEOPLE_FLOW_MONITORING_FRAME);
                PeopleFlowMonitoringFrame peoFlowFrame;
                if (frame == null) {
                    peoFlowFrame = new PeopleFlowMonitoringFrame();
                    minewFrame = peoFlowFrame;
                } else {
                    peoFlowFrame = (PeopleFlowMonitoringFrame) frame;
                    minewFrame = peoFlowFrame;
                }
                peoFlowFrame.dealWithData(record);
                // A sensor keeps only one of the flow and coordinate frames: storing one removes
                // the other.
                sensor.removeFrame(RadarAdvertisingFrameType.PEOPLE_COORDINATE_INFOMATION_FRAME);
                frameTypeObj = RadarAdvertisingFrameType.PEOPLE_FLOW_MONITORING_FRAME;

            } else if (deviceType.equals("01")) {
                MinewFrame frame = sensor.getMinewFrame(RadarAdvertisingFrameType.PEOPLE_COORDINATE_INFOMATION_FRAME);
                PeopleCoordinateInformationFrame peoCorInfoFrame;
                if (frame == null) {
                    peoCorInfoFrame = new PeopleCoordinateInformationFrame();
                    minewFrame = peoCorInfoFrame;
                } else {
                    peoCorInfoFrame = (PeopleCoordinateInformationFrame) frame;
                    minewFrame = peoCorInfoFrame;
                }
                peoCorInfoFrame.dealWithData(record);
                sensor.removeFrame(RadarAdvertisingFrameType.PEOPLE_FLOW_MONITORING_FRAME);
                frameTypeObj = RadarAdvertisingFrameType.PEOPLE_COORDINATE_INFOMATION_FRAME;
            } else {
                // An unknown sub-type leaves the sensor's frames unchanged.
                return;
            }
        } else {
            return;
        }
        // Reached only after a frame was created or reused and filled, so an existing frame object
        // is updated in place.
        sensor.addFrameType(frameTypeObj, minewFrame);
    }

    private void createPendingIntent(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent intent = new Intent(context, OreoPendingReceiver.class);
            intent.setAction("com.melrelix.sensor.sdk.ACTION_FOUND");

            int flag = PendingIntent.FLAG_UPDATE_CURRENT;

            // From API 31 a PendingIntent must state its mutability; it is made mutable so the
            // system can attach scan results to the broadcast.
            if (Build.VERSION.SDK_INT >= 31) {
                flag |= PendingIntent.FLAG_MUTABLE;
            }
            // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent for every
            // call, so the one used for start also matches on stop.
            pendingIntent = PendingIntent.getBroadcast(context, 0, intent, flag);
        }
    }
    /**
     * Accepts only records that carry the expected company ID and marker: static info frames must
     * also carry a fixed type value, and data frames are accepted only for addresses already in
     * the map.
     */
    private boolean isRadarRecord(String address,byte[] scanRecord){
        if (scanRecord==null){
            return false;
        }
        // Records shorter than 31 bytes are rejected, which keeps the later reads, the latest
        // ending at byte 26, inside the array.
        if (scanRecord.length<31){
            return false;
        }
        String scanRecordHex=Tools.bytesToHexString(scanRecord);

        String companyID= scanRecordHex.substring(10,14);
        String appleTag= scanRecordHex.substring(14,16);
        String frameType= scanRecordHex.substring(16,18);
        if(companyID.equals("3906")&&appleTag.equals("CA")&&frameType.equals("00")){
            // Copies bytes 18–25 and turns them into a bit string for field extraction.
            byte[] staticBytes=new byte[8];
            System.arraycopy(scanRecord,18,staticBytes,0,staticBytes.length);
            String staticBytesString=Tools.byteArrayToBit(staticBytes);
            // Takes 16 bit characters, 20 to 35, and rebuilds them as 8-character groups into two
            // bytes, whose hex must equal "0005".
            String typeHex=staticBytesString.substring(20,36);
            int typeLength = typeHex.length() / 8;
            byte[]typeByte=new byte[typeLength];
            for (int i = 0; i < typeByte.length; i++) {
                String subStr = typeHex.substring(i * 8, (i + 1) * 8);
                typeByte[i] = Tools.bitToByte(subStr);
            }
            return Tools.bytesToHexString(typeByte).equals("0005");

        } else if (companyID.equals("3906")&&appleTag.equals("CA")&&frameType.equals("18")){
            return sensorMap.containsKey(address);
        }
        return false;
    }

    @Override
    public void clearScanResult() {
      sensorMap.clear();
    }

    @Override
    public boolean isScanning() {
        return scanning;
    }

    @Override
    public void onScanFailed(int i) {
    }

    @Override
    public void onScanResult(BluetoothDevice btDevice, int rssi, byte[] scanRecord) {
        // Upper-cased to match the map keys that isRadarRecord and eviction use.
        String address = btDevice.getAddress().toUpperCase();
        boolean temp = isRadarRecord(address, scanRecord);
        if(!temp){
            return;
        }

        LogUtil.e("ScanRadarSensorManager", "scan all device is: " + address + "scanRecord=" + Arrays.toString(scanRecord));
        LogUtil.e("ScanRadarSensorManager", "scan all device is: " + address + "scanRecord hex="
                + RadarSensorUtil.bytesToHexString(scanRecord));

        // A known sensor gets its frames, signal strength and timestamp refreshed, and the new
        // timestamp keeps it from eviction.
        if (sensorMap.containsKey(address)) {
            RadarSensor sensor = sensorMap.get(address);
            if (sensor != null) {
                updateFrame(sensor, scanRecord);
                sensor.setRssi(rssi);
                sensor.setAddTime(System.currentTimeMillis());
            }

        } else {
            // New entries arrive only from static info frames, since isRadarRecord rejects data
            // frames for unknown addresses; a missing name falls back to "Radar".
            String name = btDevice.getName();
            if (TextUtils.isEmpty(name)) {
                name = "Radar";
            }
            RadarSensor sensor = new RadarSensor(address, name, 2);
            // The frame is parsed before the put, so a report never sees a new sensor without its
            // first frame.
            updateFrame(sensor, scanRecord);
            sensor.setRssi(rssi);
            sensor.setAddTime(System.currentTimeMillis());
            sensorMap.put(address, sensor);
        }
    }

    @Override
    public void setDefaultScanTime(long defaultScanTime) {
      // Values below five minutes are raised to it: 60000 becomes 300000, while 600000 is kept.
      this.defaultScanTime = defaultScanTime < 5 * 60 * 1000 ? 5 * 60 * 1000 : defaultScanTime;
    }

    @Override
    public void startScan(Context context, long scanTime, OnScanSensorResultListener listener) {
        this.resultListener = listener;
        // startScanInternal removes any pending stopRunnable first, so restarting a scan resets
        // the stop timer instead of keeping two.
        startScanInternal(context);

        // The same five-minute minimum as setDefaultScanTime applies to an explicit scanTime.
        if (scanTime < 5 * 60 * 1000) scanTime =  5 * 60 * 1000;
        handler.postDelayed(stopRunnable, scanTime);
    }

    @Override
    public void startScan(Context context, OnScanSensorResultListener listener) {
        startScan(context, defaultScanTime, listener);
    }

    @Override
    public void stopScan(Context context) {
        LogUtil.d("ScanRadarSensorManager", "stopScan");
        // Stored so a later timed stop can reuse it.
        scanContext = context;
        scanning = false;
        // Cancels every pending timer at once; the scanner itself is stopped on the handler below.
        handler.removeCallbacks(reportRunnable);
        handler.removeCallbacks(stopRunnable);
        handler.removeCallbacks(evictRunnable);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The scanner is stopped only when Bluetooth is on; otherwise only the timers and
                // flag are reset.
                BluetoothState state = BLETool.checkBluetooth(context);
                if (state.equals(BluetoothState.BLUETOOTH_ON)) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        JellyBeanScanner.getInstance().stopScan();
                    } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        LollipopScanner.getInstance().stopScan();
                    } else {
                        OreoScanner scanner = OreoScanner.getInstance();
                        // The Oreo scanner is stopped with the PendingIntent created at start; if
                        // none was created, nothing is stopped.
                        if (pendingIntent != null) {
                            scanner.stopScan(pendingIntent);
                        }
                    }
                }

            }
        });


    }

    private  void startScanInternal(Context context) {
        LogUtil.d("ScanRadarSensorManager", "startScanDetail");
        scanning = true;
        // Clears timers from any earlier scan before new ones are posted, so a second start does
        // not double the reporting rate.
        handler.removeCallbacks(reportRunnable);
        handler.removeCallbacks(stopRunnable);
        handler.removeCallbacks(evictRunnable);
        // Each scan starts with an empty map, so sensors from an earlier scan are not reported.
        clearScanResult();
        // The first report and the first eviction pass both run one second after starting.
        handler.postDelayed(reportRunnable, 1 * 1000);
        handler.postDelayed(evictRunnable, 1 * 1000);
        scanContext = context;
        handler.post(new Runnable() {
            @Override
            public void run() {

                int version = Build.VERSION.SDK_INT;
                if (version < Build.VERSION_CODES.LOLLIPOP) {
                    JellyBeanScanner scanner = JellyBeanScanner.getInstance();
                    scanner.startScan();
                    scanner.setScanResultListener(ScanRadarSensorManager.this);
                } else if (version < Build.VERSION_CODES.O) {
                    LollipopScanner scanner = LollipopScanner.getInstance();
                    scanner.startScan();
                    scanner.setScanResultListener(ScanRadarSensorManager.this);
                } else {
                    OreoScanner scanner = OreoScanner.getInstance();
                    // The listener is set before the scan starts, while the two older scanners get
                    // theirs after startScan.
                    scanner.setScanResultListener(ScanRadarSensorManager.this);
                    // The PendingIntent is created on the first Oreo start and reused afterwards.
                    if (pendingIntent == null) {
                        createPendingIntent(context);
                    }
                    if (pendingIntent != null ) {
                        scanner.startScan(pendingIntent);
                    }
                }
            }
        });
    }
}
