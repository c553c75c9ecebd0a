/*
 * Base for per-state notification handlers: handleData passes the characteristic's current value
 * and the device address to the subclass, and the post helpers run work on
 * BaseSensorContext.sHandler.
 */
package com.valnora.sensor.ble.progress;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.valnora.sensor.ble.manager.BaseSensorContext;

/**
 * Base for the per-state handlers that the notification dispatchers pick.
 */
public abstract class ConnProgress {

    protected abstract void dataChange(String macAddress, byte[] data);

    public void handleData(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        byte[] data = characteristic.getValue();
        // The address is passed as reported, not uppercased.
        dataChange(gatt.getDevice().getAddress(), data);
    }

    public void post(Runnable runnable) {
        BaseSensorContext.sHandler.post(runnable);
    }

    public void postDelayed(Runnable runnable, long delay) {
        BaseSensorContext.sHandler.postDelayed(runnable, delay);
    }
}
