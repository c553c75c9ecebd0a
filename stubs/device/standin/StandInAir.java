// Stand-in, not a real device (stubs/device, tests and the start command only): the stand-in sensors in range and their advertisements.
package standin;

import android.app.Application;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The sensors in range. Every {@link #PERIOD_MS} ms on the main looper each sensor advertises once:
 * its record reaches every scan the app has running (Robolectric's BluetoothLeScanner scans with a
 * ScanCallback or a PendingIntent, filtered by their ScanFilters, batched when their report delay is
 * above 0; and BluetoothAdapter.startLeScan callbacks). No scan running, or Bluetooth off
 * (Robolectric's adapter starts off: {@code shadowOf(adapter).setEnabled(true)}): nothing arrives.
 * The air empties itself for each new test (a new Application).
 */
public final class StandInAir {

    public static final long PERIOD_MS = 1000;

    private static final Map<String, StandInSensor> sensors = new LinkedHashMap<>();
    private static Application application;
    private static Handler handler;

    private StandInAir() {
    }

    public static synchronized void put(StandInSensor sensor) {
        fresh();
        sensors.put(sensor.getMac(), sensor);
    }

    public static synchronized void remove(StandInSensor sensor) {
        fresh();
        sensors.remove(sensor.getMac());
    }

    public static synchronized void clear() {
        fresh();
        sensors.clear();
    }

    /** The sensor in range with this MAC, or null. */
    public static synchronized StandInSensor get(String mac) {
        fresh();
        return mac == null ? null : sensors.get(mac.toUpperCase());
    }

    private static void fresh() {
        Application current = RuntimeEnvironment.getApplication();
        if (application != current) {
            application = current;
            sensors.clear();
            handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(StandInAir::tick, PERIOD_MS);
        }
    }

    private static void tick() {
        List<StandInSensor> inRange;
        synchronized (StandInAir.class) {
            if (application != RuntimeEnvironment.getApplication()) {
                return;
            }
            handler.postDelayed(StandInAir::tick, PERIOD_MS);
            inRange = new ArrayList<>(sensors.values());
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled() || inRange.isEmpty()) {
            return;
        }
        List<ScanResult> results = new ArrayList<>();
        for (StandInSensor sensor : inRange) {
            BluetoothDevice device = adapter.getRemoteDevice(sensor.getMac());
            ((ShadowBluetoothDevice) Shadow.extract(device)).setName(sensor.getName());
            byte[] record = sensor.scanRecord();
            results.add(new ScanResult(device, ScanRecord.parseFromBytes(record), sensor.getRssi(), SystemClock.elapsedRealtimeNanos()));
        }

        ShadowBluetoothAdapter shadowAdapter = Shadow.extract(adapter);
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowAdapter.getLeScanCallbacks())) {
            for (ScanResult result : results) {
                callback.onLeScan(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
            }
        }

        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner == null) {
            return;
        }
        ShadowBluetoothLeScanner shadowScanner = Shadow.extract(scanner);
        for (ShadowBluetoothLeScanner.ScanParams scan : new ArrayList<>(shadowScanner.getActiveScans())) {
            if (!shadowScanner.getActiveScans().contains(scan)) {
                continue;
            }
            ArrayList<ScanResult> matching = new ArrayList<>();
            for (ScanResult result : results) {
                if (scan.scanFilters().isEmpty() || scan.scanFilters().stream().anyMatch((ScanFilter f) -> f.matches(result))) {
                    matching.add(result);
                }
            }
            if (!matching.isEmpty()) {
                deliver(scan, matching);
            }
        }
    }

    private static void deliver(ShadowBluetoothLeScanner.ScanParams scan, ArrayList<ScanResult> matching) {
        // Batches go out at every tick, once each PERIOD_MS, whatever the report delay. On Android
        // a batched scan delivers after roughly its report delay, for example about every 5000 ms
        // for a 5000 ms delay.
        boolean batch = scan.scanSettings() != null && scan.scanSettings().getReportDelayMillis() > 0;
        ScanCallback callback = scan.scanCallback();
        if (callback != null) {
            if (batch) {
                callback.onBatchScanResults(matching);
            } else {
                for (ScanResult result : matching) {
                    // The callback type is always CALLBACK_TYPE_ALL_MATCHES, even for a scan set
                    // to first-match or match-lost. Android would report those types instead, with
                    // a first match given only once per device.
                    callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                }
            }
            return;
        }
        PendingIntent pendingIntent = scan.pendingIntent();
        List<ArrayList<ScanResult>> intents = new ArrayList<>();
        if (batch) {
            intents.add(matching);
        } else {
            for (ScanResult result : matching) {
                ArrayList<ScanResult> one = new ArrayList<>();
                one.add(result);
                intents.add(one);
            }
        }
        for (ArrayList<ScanResult> list : intents) {
            Intent fillIn = new Intent();
            fillIn.putParcelableArrayListExtra(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT, list);
            fillIn.putExtra(BluetoothLeScanner.EXTRA_CALLBACK_TYPE, ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
            try {
                pendingIntent.send(application, 0, fillIn);
            } catch (PendingIntent.CanceledException e) {
                // a cancelled PendingIntent gets nothing, as on a device
            }
        }
    }
}
