/*
 * Dispatches each characteristic-change notification from a connected sensor to a ConnProgress
 * handler picked by that device's current connection state. switchState resolves the device's
 * module and state from the shared maps in BaseSensorContext by MAC address. If either is absent
 * it disconnects the device. Otherwise it fetches or lazily creates, through createProgress, the
 * handler for that state, using handler classes from the blev3.progress package, and passes the
 * notification on.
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
import com.valnora.sensor.blev3.progress.CommonChangeInfoProgress;
import com.valnora.sensor.blev3.progress.FirmwareUpgradeProgress;
import com.valnora.sensor.blev3.progress.HistoryDataStorageProgress;
import com.valnora.sensor.blev3.progress.ReadDeviceInfoProgress;
import com.valnora.sensor.blev3.progress.ReadHistoryDataProgress;
import com.valnora.sensor.blev3.progress.SetHtAlarmProgress;
import com.valnora.sensor.blev3.progress.SetTemperatureUnitProgress;
import com.valnora.sensor.blev3.progress.VerifyPasswordProgress;
import com.valnora.sensor.blev3.progress.WillDisconnectProgress;

import java.util.Arrays;

final class NotifyDataDispatcher {

    NotifyDataDispatcher() {

    }

    /**
     * The JVM runs Holder's static initialiser once, on the first getInstance call, which creates
     * the single instance lazily.
     */
    private static class Holder {
        private static final NotifyDataDispatcher sInstance = new NotifyDataDispatcher();
    }

    private final String TAG = "ConnSensorManager";

    /**
     * One handler per state number, shared across all devices; handlers persist for the life of
     * the instance and are never removed here.
     */
    private SparseArray<ConnProgress> mProgressArray = new SparseArray<>();


    /**
     * States 6/14 and 13/20 share a class, and 15 to 19 and 21 use CommonChangeInfoProgress. Any
     * other state throws.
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

    /**
     * Always returns the same instance, so the handler cache is shared by every caller.
     */
    public static NotifyDataDispatcher getInstance() {
        return Holder.sInstance;
    }

    final void switchState(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        byte[] data = characteristic.getValue();
        String macAddress = gatt.getDevice().getAddress();
        SensorModule sensorModule = BaseSensorContext.connectionMap.get(macAddress);
        Integer state = BaseSensorContext.connectionStateMap.get(macAddress);
        // A notification whose MAC lacks either a module or a state entry ends in a disconnect and
        // reaches no handler.
        if (state == null || sensorModule == null) {
            BaseSensorContext.setSensorDisConnect(macAddress);
            return;
        }
        Log.d(TAG, "onCharacterChanged original data" + Arrays.toString(data) + " state: " + state);
        ConnProgress progress;
        // Example: the first notification in state 15 creates a CommonChangeInfoProgress under key
        // 15; a later one in state 16 creates a second, separate instance under key 16.
        if (mProgressArray.get(state) == null) {
            progress = createProgress(state);
            mProgressArray.put(state, progress);
        } else {
            progress = mProgressArray.get(state);
        }
        // The byte array read above serves only the log; the handler reads the characteristic
        // itself.
        progress.handleData(gatt, characteristic);
    }
}
