/*
 * Gives radar-side code a base class for the BLE library's inside BluetoothListener interface.
 * That interface shares this simple name, so the implements clause has to spell it out in full.
 * Nine of the ten callbacks carry a status code besides the GATT object.
 */
package com.melrelix.radar.interfaces;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

/**
 * Every GATT callback with an empty body, so a connection manager overrides only the ones it
 * handles.
 */
public abstract class BluetoothListener implements com.valnora.sensor.ble.interfaces.inside.BluetoothListener {

    /**
     * Delivers characteristic changes; this is the only callback here with no status argument.
     */
    @Override
    public void onCharacterChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
    }

    @Override
    public void onCharacterRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
    }

    @Override
    public void onCharacterWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
    }

    @Override
    public void onConnectStateChange(BluetoothGatt gatt, int status, int newState) {
    }

    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
    }

    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
    }

    @Override
    public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
    }

    @Override
    public void onServiceDiscover(BluetoothGatt gatt, int status) {
    }
}
