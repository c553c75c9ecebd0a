/*
 * Routes each characteristic-change notification from a connected sensor to a handler chosen by
 * that device's current connection state. switchState finds the device's module and state in the
 * shared maps of BaseSensorContext by MAC address. If either is missing it forces a disconnect.
 * Otherwise createProgress builds one ConnProgress per state number, and a SparseArray on the
 * single instance caches it so later notifications in that state reuse it.
 */
package com.valnora.sensor.blev3.manager;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;
import android.util.SparseArray;

import com.valnora.sensor.ble.bean.SensorModule;
import com.valnora.sensor.ble.manager.BaseSensorContext;
import com.valnora.sensor.ble.progress.ConnProgress;
import com.valnora.sensor.blev3.progress.AuthConnProgress;
import com.valnora.sensor.blev3.progress.industry_new_protocol.CommonChangeInfoProgress;
import com.valnora.sensor.blev3.progress.industry_new_protocol.FirmwareUpgradeProgress;
import com.valnora.sensor.blev3.progress.industry_new_protocol.HistoryDataStorageProgress;
import com.valnora.sensor.blev3.progress.industry_new_protocol.ReadDeviceInfoProgress;
import com.valnora.sensor.blev3.progress.industry_new_protocol.ReadHistoryDataProgress;
import com.valnora.sensor.blev3.progress.industry_new_protocol.SetHtAlarmProgress;
import com.valnora.sensor.blev3.progress.industry_new_protocol.SetTemperatureUnitProgress;
import com.valnora.sensor.blev3.progress.industry_new_protocol.VerifyPasswordProgress;
import com.valnora.sensor.blev3.progress.industry_new_protocol.WillDisconnectProgress;

import java.util.Arrays;

final class NewProtocolNotifyDataDispatcher {

    NewProtocolNotifyDataDispatcher() {

    }

    /**
     * Holder idiom: the JVM initialises Holder, and so creates the instance, once, when
     * getInstance first touches it.
     */
    private static class Holder {
        private static final NewProtocolNotifyDataDispatcher sInstance = new NewProtocolNotifyDataDispatcher();
    }

    private final String TAG = "ConnSensorManager";

    /**
     * Cache keyed only by state number, not by device, so every device in the same state goes
     * through one shared handler object; states 6 and 14 still get two separate
     * ReadHistoryDataProgress objects because their keys differ.
     */
    private SparseArray<ConnProgress> mProgressArray = new SparseArray<>();


    /**
     * Maps a state number to a handler, all but AuthConnProgress taken from the
     * industry_new_protocol package; an unmapped state such as 5 or 10 throws
     * IllegalArgumentException, which leaves switchState before anything is cached.
     */
    private ConnProgress createProgress(int state) {
        ConnProgress progress;
        switch (state) {
            case 3:
                progress = new AuthConnProgress();
                break;
            case 4:
                progress = new VerifyPasswordProgress();
                break;
            case 6:
            case 14:
                progress = new ReadHistoryDataProgress();
                break;
            case 7:
                progress = new FirmwareUpgradeProgress();
                break;
            case 8:
                progress = new SetTemperatureUnitProgress();
                break;
            case 9:
                progress = new SetHtAlarmProgress();
                break;
            case 11:
                progress = new ReadDeviceInfoProgress();
                break;
            case 12:
                progress = new HistoryDataStorageProgress();
                break;
            case 13:
            case 20:
                progress = new WillDisconnectProgress();
                break;
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 21:
                progress = new CommonChangeInfoProgress();
                break;
            default:
                throw new IllegalArgumentException("没有为 State = " + state + " 定义相应的 ConnProgress！");
        }

        return progress;
    }

    public static NewProtocolNotifyDataDispatcher getInstance() {
        return Holder.sInstance;
    }

    final void switchState(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        byte[] data = characteristic.getValue();
        String macAddress = gatt.getDevice().getAddress();
        SensorModule sensorModule = BaseSensorContext.connectionMap.get(macAddress);
        Integer state = BaseSensorContext.connectionStateMap.get(macAddress);
        // Both lookups must succeed; a notification for a MAC with no registered module or state
        // is handled as a stale connection and dropped after the disconnect, with no handler run.
        if (state == null || sensorModule == null) {
            BaseSensorContext.setSensorDisConnect(macAddress);
            return;
        }
        Log.d(TAG, "onCharacterChanged original data" + Arrays.toString(data) + " state: " + state);
        ConnProgress progress;
        // Example: the first notification seen in state 8 creates a SetTemperatureUnitProgress and
        // stores it at key 8; every later one in state 8 takes the else branch and reuses it.
        if (mProgressArray.get(state) == null) {
            progress = createProgress(state);
            mProgressArray.put(state, progress);
        } else {
            progress = mProgressArray.get(state);
        }
        // The handler is given the gatt and characteristic themselves; the byte array read above
        // is used only for the log line.
        progress.handleData(gatt, characteristic);
    }
}
