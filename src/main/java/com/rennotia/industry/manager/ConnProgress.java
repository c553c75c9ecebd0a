/*
 * Base class for handlers of sensor notifications. handleData takes the characteristic's current
 * value and the device address as reported, without uppercasing, and passes them to the subclass's
 * dataChange. post and postDelayed run work on the shared ConnContext.sHandler.
 */
package com.rennotia.industry.manager;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

public abstract class ConnProgress {

    public ConnProgress() {
    }

    public void handleData(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        byte[] value = characteristic.getValue();
        dataChange(gatt.getDevice().getAddress(), value);
    }

    protected abstract void dataChange(String macAddress, byte[] bleData);

    public void post(Runnable runnable) {
        ConnContext.sHandler.post(runnable);
    }

    public void postDelayed(Runnable runnable, long delay) {
        ConnContext.sHandler.postDelayed(runnable, delay);
    }

}
