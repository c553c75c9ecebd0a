/*
 * Routes each characteristic notification to a handler chosen by the state that ConnSensorManager
 * last recorded for the sending device. Handlers are created on first use and cached by state
 * number in one SparseArray. One handler object therefore serves a state for all devices. The
 * single dispatcher comes from a holder class that is loaded lazily.
 */
package com.valnora.sensorKit.manager;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;
import android.util.SparseArray;

import com.valnora.sensor.ble.bean.SensorModule;
import com.valnora.sensor.ble.manager.BaseSensorContext;
import com.valnora.sensor.ble.progress.ConnProgress;
import com.valnora.sensorKit.progress.AuthConnProgress;
import com.valnora.sensorKit.progress.FirmwareUpgradeProgress;
import com.valnora.sensorKit.progress.HistoryDataStorageProgress;
import com.valnora.sensorKit.progress.ReadDeviceInfoProgress;
import com.valnora.sensorKit.progress.ReadHistoryDataProgress;
import com.valnora.sensorKit.progress.ResetDeviceProgress;
import com.valnora.sensorKit.progress.SetTemperatureUnitProgress;
import com.valnora.sensorKit.progress.SetThAlarmProgress;
import com.valnora.sensorKit.progress.VerifyPasswordProgress;

import java.util.Arrays;

final class NotifyDataDispatcher {
    private final String TAG = "ConnSensorManager";
    private SparseArray<ConnProgress> mProgressArray = new SparseArray<>();
    NotifyDataDispatcher() {}
    public static NotifyDataDispatcher getInstance() {
        return Holder.sInstance;
    }

    final void switchState(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        byte[] value = characteristic.getValue();
        String mac = gatt.getDevice().getAddress();
        SensorModule sensorModule = ConnContext.connectionMap.get(mac);
        Log.e(TAG,"onCharacterChanged SensorSend:原始数据"+ Arrays.toString(value));
        Log.e("NotifyDataDispatcher","onCharacterChanged SensorSend:原始数据"+ Arrays.toString(value));
        Integer state = ConnContext.connectionStateMap.get(mac);
        // A notification from a device with no recorded state or no module disconnects that device
        // instead of being handled.
        if (state == null || sensorModule == null) {
            BaseSensorContext.setSensorDisConnect(mac);
            return;
        }
        // The first notification for a state creates and caches its handler. Later ones reuse it,
        // so anything the handler keeps carries over between operations and devices.
        if (mProgressArray.get(state) == null) {
            ConnProgress connProgress = createProgress(state);
            mProgressArray.put(state, connProgress);
            connProgress.handleData(gatt, characteristic);
        } else mProgressArray.get(state).handleData(gatt, characteristic);
    }

    /**
     * A state with no case, such as 1 or 2 recorded while connecting, throws
     * IllegalArgumentException out through switchState to onCharacterChanged.
     */
    private ConnProgress createProgress(int status) {
        switch (status) {
            case 3:
                return new AuthConnProgress();

            case 4:
                return new VerifyPasswordProgress();

            case 8:
                return new SetTemperatureUnitProgress();

            case 9:
                return new SetThAlarmProgress();

            // Both history reads use one handler type, but each state gets its own cached
            // instance.
            case 6:
            case 14:
                return new ReadHistoryDataProgress();

            case 11:
                return new ReadDeviceInfoProgress();

            case 7:
                return new FirmwareUpgradeProgress();

            case 12:
                return new HistoryDataStorageProgress();

            case 13:
                return new ResetDeviceProgress();
            default:
                throw new IllegalArgumentException("没有为 State 定义相应的 ConnProgress！");
        }
    }

    /**
     * Created once, when getInstance first loads Holder.
     */
    private static class Holder { private static final NotifyDataDispatcher sInstance = new NotifyDataDispatcher(); }
}
