package com.valnora.sensor.ble.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;

import com.valnora.sensor.ble.enums.BluetoothState;

public final class BLETool {

    private BLETool() {
    }

    /**
     * BLE_NOT_SUPPORT when the device has no Bluetooth adapter or no BLE feature, BLUETOOTH_OFF
     * when the adapter is disabled, otherwise BLUETOOTH_ON.
     */
    public static BluetoothState checkBluetooth(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        if (adapter == null || !context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return BluetoothState.BLE_NOT_SUPPORT;
        }
        if (!adapter.isEnabled()) {
            return BluetoothState.BLUETOOTH_OFF;
        }
        return BluetoothState.BLUETOOTH_ON;
    }
}
