/*
 * Filters BLE advertisements down to asset tags and keeps one AssetTagSensor per uppercased MAC in
 * a concurrent map. startScan records the callback, resets state, and schedules two tasks on a
 * main-thread handler: a report every second and an expiry sweep every second. It then starts the
 * platform scanner for the running API level and schedules a stop after the clamped duration. The
 * platform scanner feeds onScanResult, which parses each accepted record into the sensor's frame.
 * stopScan cancels all three tasks and stops the same platform scanner, and the stop task also
 * clears the map and delivers a final snapshot.
 */
package app.scan.impl;

import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.scan.api.BleScanCallback;
import app.scan.api.BleScanner;
import app.scan.api.ScanCallback2;
import app.sensor.assettag.AssetTagSensor;
import app.sensor.assettag.frame.AssetTagFrame;

import com.melrelix.radar.utils.LogUtil;
import com.melrelix.radar.utils.RadarSensorUtil;
import com.valnora.mtb02.enums.AssetTagAdvertisingFrameType;
import com.valnora.mtb02.scan.LegacyScanner;
import com.valnora.mtb02.scan.OreoPendingReceiver;
import com.valnora.mtb02.scan.OreoScanner2;
import com.valnora.sensor.ble.MinewFrame;
import com.valnora.sensor.ble.enums.BluetoothState;
import com.valnora.sensor.ble.utils.BLETool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

class AssetTagScanner implements BleScanCallback, BleScanner {

    private PendingIntent pendingIntent;
    /**
     * Receives the periodic and final lists; when null, reporting is skipped.
     */
    private ScanCallback2 scanCallback;

    /**
     * Snapshots the map values into a new list once a second while scanning is true. It reposts
     * itself before calling back, so a callback that calls stopScan still cancels the next run.
     */
    private Runnable scanTask = new Runnable() {
        @Override
        public void run() {
            // A run that slips past stopScan sees scanning false and ends without rescheduling.
            if (!scanning) {
                handler.removeCallbacks(scanTask);
                return;
            }
            List<AssetTagSensor> sensorList;

            // Both branches build the same list of values.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                sensorList = frames.entrySet().stream().map(Map.Entry::getValue).collect(Collectors.toList());
            } else {
                sensorList = new ArrayList<>();
                for (Map.Entry<String, AssetTagSensor> entry : frames.entrySet()) {
                    sensorList.add(entry.getValue());
                } // end of for()
            }
            handler.postDelayed(scanTask, 1000);
            if (scanCallback != null) {
                scanCallback.onScanResult(sensorList);
            }
        }
    };

    /**
     * Fires once, maxScanDuration after startScan. The snapshot is copied before clearFrames
     * empties the map, so onStopScan receives every sensor held at that moment.
     */
    private Runnable stopTask = new Runnable() {
        @Override
        public void run() {
            List<AssetTagSensor> sensorList;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                sensorList = frames.entrySet().stream().map(Map.Entry::getValue).collect(Collectors.toList());
            } else {
                sensorList = new ArrayList<>();
                for (Map.Entry<String, AssetTagSensor> entry : frames.entrySet()) {
                    sensorList.add(entry.getValue());
                } // end of for()
            }
            List<AssetTagSensor> newList = new ArrayList<>(sensorList);
            // Uses the context stored by the last startScan or stopScan, since the Runnable has no
            // caller context of its own.
            stopScan(context);
            clearFrames();
            if (scanCallback != null) {
                scanCallback.onStopScan(newList);
            }
        }
    };
    /**
     * 超过3分钟没收到传感器广播包，就将设备移除。
     */
    private int expireMillis = 3 * 60 * 1000;
    /**
     * Drops entries whose addTime is more than expireMillis old, then reposts itself one second
     * later. For example, a tag last seen 181 s ago is removed, while one seen 179 s ago stays.
     * Removing during iteration is allowed because ConcurrentHashMap iterators are weakly
     * consistent.
     */
    private Runnable cleanTask = new Runnable() {
        @Override
        public void run() {
            long now = System.currentTimeMillis();
            for (Map.Entry<String, AssetTagSensor> entry : frames.entrySet()) {
                if (now - entry.getValue().getAddTime() > expireMillis) {
                    frames.remove(entry.getKey());
                }
            }
            handler.postDelayed(cleanTask, 1000);
        }
    };
    /**
     * Bound to the main looper, so the timed tasks and the posted start and stop work all run on
     * the main thread in posting order.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Keyed by uppercased MAC; written by onScanResult and read and pruned by the main-thread
     * tasks.
     */
    private ConcurrentHashMap<String, AssetTagSensor> frames = new ConcurrentHashMap<>();
    private volatile boolean scanning = false;
    private volatile Context context;

    /**
     * Reuses the sensor's existing frame when there is one, so its counter and last-seen time
     * carry over between packets. A fresh frame would report an interval of 0 on every packet.
     */
    private void updateFrame(AssetTagSensor sensorInfo, byte[] rawData) {
        MinewFrame origFrame = sensorInfo.getMinewFrame(AssetTagAdvertisingFrameType.ASSET_TAG_FRAME);
        AssetTagFrame assetTagFrame;
        if (origFrame != null) {
            assetTagFrame = (AssetTagFrame) origFrame;
        } else {
            assetTagFrame = new AssetTagFrame();
        }
        assetTagFrame.dealWithData(rawData);
        sensorInfo.addFrameType(AssetTagAdvertisingFrameType.ASSET_TAG_FRAME, assetTagFrame);
    }

    /**
     * Only API 26+ needs this; on older levels pendingIntent stays null and the listener-based
     * scanners are used.
     */
    private void createPendingIntent(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent intent = new Intent(context, OreoPendingReceiver.class);
            intent.setAction("com.melrelix.sensor.sdk.ACTION_FOUND");
            // From API 31 a mutability flag is required, and the mutable form lets the system add
            // scan results to the broadcast intent.
            pendingIntent = PendingIntent.getBroadcast(context, 0, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }

    /**
     * Accepts only records of at least 31 bytes whose header fields and two-byte id equal fixed
     * values. A null record is rejected, and so is any other.
     */
    private boolean isTargetDevice(String address, byte[] scanRec) {
        if (scanRec == null) {
            return false;
        }
        if (scanRec.length < 31) {
            return false;
        } else {
            // At two hex characters per byte, hex indices 10-14, 14-16 and 16-18 are record bytes
            // 5-6, 7 and 8.
            String infoHex = RadarSensorUtil.bytesToHexString(scanRec);
            String companyId = infoHex.substring(10, 14);
            String sensorType = infoHex.substring(14, 16);
            String broadcastFrameType = infoHex.substring(16, 18);

            if (companyId.equals("3906") && sensorType.equals("CA") && broadcastFrameType.equals("1B")) {
                // ok, found ASSET TAG SENSOR;
                byte[] id = new byte[2];
                // The id is record bytes 10 and 11, copied from the raw array rather than from the
                // hex string.
                System.arraycopy(scanRec, 10, id, 0, id.length);
                String idStr = RadarSensorUtil.bytesToHexString(id);
                LogUtil.i("produceIdHex", address + "-produceIdHex=" + idStr);

                if (idStr.equals("0007")) {
                    return true;
                }
            } // end of if()
        } // end of if else()
        return false;
    }

    /**
     * 启动扫描
     */
    private void startScanDetail(Context context) {
        LogUtil.d("ScanAssetTagSensorManager", "startScanDetail");
        // Set before the tasks are posted, so the first scanTask run one second later finds it
        // true.
        scanning = true;
        handler.removeCallbacks(scanTask);
        handler.removeCallbacks(stopTask);
        handler.removeCallbacks(cleanTask);
        // Cancelling pending tasks and clearing the map makes a repeated startScan begin empty
        // instead of stacking duplicate timers.
        clearFrames();
        handler.postDelayed(scanTask, 1000);
        handler.postDelayed(cleanTask, 1000);
        this.context = context;
        // Starting is posted rather than run inline, so it runs on the main thread after work
        // already queued, such as an earlier stopScan's platform stop.
        handler.post(new Runnable() {
            @Override
            public void run() {
                final int buildVersion = Build.VERSION.SDK_INT;
                // Below API 21 the legacy scanner is used, below 26 the listener-based scanner,
                // and otherwise the PendingIntent scanner. stopScan uses the same thresholds, so
                // the matching scanner is stopped.
                if (buildVersion < Build.VERSION_CODES.LOLLIPOP) {
                    final LegacyScanner legacyScanner = LegacyScanner.getInstance();
                    legacyScanner.startScan();
                    legacyScanner.setListener(AssetTagScanner.this);
                } else if (buildVersion < Build.VERSION_CODES.O) {
                    final com.valnora.mtb02.scan.BleScanner lollipopScanner = com.valnora.mtb02.scan.BleScanner.getInstance();
                    lollipopScanner.startScan();
                    lollipopScanner.setListener(AssetTagScanner.this);
                } else {
                    final OreoScanner2 oreoScanner = OreoScanner2.getInstance();
                    oreoScanner.setListener(AssetTagScanner.this);
                    // The PendingIntent is created once and kept, because stopScan must pass the
                    // same one to stop this scan. A scan starts only when one exists.
                    if (pendingIntent == null) {
                        createPendingIntent(context);
                    }
                    if (pendingIntent != null) {
                        oreoScanner.startScan(pendingIntent);
                    }
                }
            }
        });
    }

    /**
     * 启动扫描
     *
     * @param maxScanDuration 最长扫描时长（毫秒）
     */
    @Override
    public void startScan(Context context, long maxScanDuration, ScanCallback2 scanCallback) {
        // A later startScan replaces this callback.
        this.scanCallback = scanCallback;
        startScanDetail(context);
        // Durations under 300000 ms are raised to it, so a request for 60000 ms still scans for 5
        // minutes, while a request for 600000 ms is kept.
        if (maxScanDuration < 5 * 60 * 1000) {
            maxScanDuration = 5 * 60 * 1000;
        }
        // Posted after startScanDetail has cancelled any earlier stopTask, so only this duration
        // applies.
        handler.postDelayed(stopTask, maxScanDuration);
    }

    /**
     * 是否扫描中
     */
    @Override
    public boolean isScanning() {
        return scanning;
    }

    public void clearFrames() {
        frames.clear();
    }

    /**
     * Non-matching records return before any logging or map change.
     */
    @Override
    public void onScanResult(BluetoothDevice device, int rssi, byte[] scanRec) {
        String mac = device.getAddress().toUpperCase();
        if (!isTargetDevice(mac, scanRec)) {
            return;
        }
        LogUtil.i("ScanAssetTagSensorManager", "scan all device is: " + mac + "scanRecord="+Arrays.toString(scanRec));
        LogUtil.i("ScanAssetTagSensorManager", "scan all device is: " + mac + "scanRecord hex="+RadarSensorUtil.bytesToHexString(scanRec, " "));

        // A known MAC is updated in place. Refreshing addTime on each packet is what keeps
        // cleanTask from expiring a tag that is still advertising.
        if (frames.containsKey(mac)) {
            AssetTagSensor sensorInfo = frames.get(mac);
            // Covers an entry removed between containsKey and get; that packet is then dropped.
            if (sensorInfo == null) {
                return;
            }
            updateFrame(sensorInfo, scanRec);
            sensorInfo.setRssi(rssi);
            sensorInfo.setAddTime(System.currentTimeMillis());
        } else {
            String name = device.getName();
            // A device with an empty or missing name gets a fixed default name.
            if (TextUtils.isEmpty(name)) {
                name = "MTB02";
            }
            AssetTagSensor sensorInfo = new AssetTagSensor(mac, name, 41);
            updateFrame(sensorInfo, scanRec);
            sensorInfo.setRssi(rssi);
            sensorInfo.setAddTime(System.currentTimeMillis());
            frames.put(mac, sensorInfo);
        }
    }

    /**
     * 停止扫描
     */
    @Override
    public void stopScan(Context context) {
        LogUtil.d("ScanAssetTagSensorManager", "stopScan");
        this.context = context;
        // Cleared before the tasks are removed, so a scanTask run that slips through ends without
        // reposting.
        scanning = false;
        handler.removeCallbacks(scanTask);
        handler.removeCallbacks(stopTask);
        handler.removeCallbacks(cleanTask);
        // The platform stop is posted behind any start still queued by startScanDetail, so a quick
        // start-then-stop stops the scan that was just started.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Skipped when Bluetooth is not on; the flag and timers are reset above either
                // way.
                if (BLETool.checkBluetooth(context).equals(BluetoothState.BLUETOOTH_ON)) {
                    int buildVersion = Build.VERSION.SDK_INT;
                    if (buildVersion < Build.VERSION_CODES.LOLLIPOP) {
                        LegacyScanner.getInstance().stopScan();
                    } else if (buildVersion < Build.VERSION_CODES.O) {
                        com.valnora.mtb02.scan.BleScanner.getInstance().stopScan();
                    } else {
                        final OreoScanner2 oreoScanner = OreoScanner2.getInstance();
                        // Without a PendingIntent no API 26+ scan was started, so there is nothing
                        // to stop.
                        if (pendingIntent != null) {
                            oreoScanner.stopScan(pendingIntent);
                        }

                    }
                } // end of if()
            }
        });
    }

    @Override
    public void onScanFailed(int i) {

    }

}
