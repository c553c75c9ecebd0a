package com.valnora.sensor.ble.enums;

public enum BluetoothState {
    /**
     * 蓝牙已打开
     */
    BLUETOOTH_ON,
    /**
     * 蓝牙已关闭
     */
    BLUETOOTH_OFF,
    /**
     * 设备不支持 BLE
     */
    BLE_NOT_SUPPORT
}
