/*
 * Enumerates a device link's states: connecting, connected, writing a password, password error,
 * reading device information, disconnected and failed to connect. The constants carry no fields or
 * methods.
 */
package com.valnora.sensorKit.enums;

public enum ConnectionState {
    /**
     * 不知道的状态
     */
    DeviceLinkStatus_NONE,
    /**
     * 连接中
     */
    DeviceLinkStatus_Connecting,
    /**
     * 连接成功
     */
    DeviceLinkStatus_Connected,
    /**
     * 断开连接
     */
    DeviceLinkStatus_Disconnect,
    /**
     * 连接不上
     */
    DeviceLinkStatus_ConnectFailed,
    /**
     * 写入密码
     */
    DeviceLinkStatus_Write_Password,
    DeviceLinkStatus_Connect_Complete,
    /**
     * 设备的相关信息
     */
    DeviceLinkStatus_Read_Config_Info,
    /**
     * 密码错误
     */
    DeviceLinkStatus_PasswordError,
}
