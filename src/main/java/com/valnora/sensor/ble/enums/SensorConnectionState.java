package com.valnora.sensor.ble.enums;

/**
 * Connection states reported to OnConnStateListener, in the order a connection passes through
 * them.
 */
public enum SensorConnectionState {
    /**
     * 连接中
     */
    Connecting,
    /**
     * 蓝牙已连接
     */
    Connected,
    /**
     * 认证通过，等待发送密码
     */
    VerifyPassword,
    /**
     * 密码错误，已断开
     */
    PasswordError,
    /**
     * 已读取设备信息，连接完成
     */
    ConnectComplete,
    /**
     * 已断开
     */
    Disconnect,
    /**
     * 固件升级成功，已断开
     */
    FirmwareUpgradeSuccessfully;

    /**
     * Compares by declaration order, so reordering the constants changes this result.
     */
    public boolean isAtLeast(SensorConnectionState state) {
        return compareTo(state) >= 0;
    }
}
