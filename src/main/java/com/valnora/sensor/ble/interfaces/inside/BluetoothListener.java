/*
 * Mirrors BluetoothGattCallback with one method per event. BaseBleManager forwards every GATT
 * callback of every connected device to one such listener, and the gatt argument identifies the
 * device.
 */
package com.valnora.sensor.ble.interfaces.inside;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

public interface BluetoothListener {

    void onCharacterChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

    void onCharacterRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);

    void onCharacterWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);

    /**
     * Called before BaseBleManager drops that device's queued requests.
     */
    void onConnectStateChange(BluetoothGatt gatt, int status, int newState);

    void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status);

    void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status);

    void onMtuChanged(BluetoothGatt gatt, int mtu, int status);

    void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status);

    void onReliableWriteCompleted(BluetoothGatt gatt, int status);

    /**
     * Called from onServicesDiscovered; only after a successful discovery can BaseBleManager
     * resolve services for reads and writes.
     */
    void onServiceDiscover(BluetoothGatt gatt, int status);
}
