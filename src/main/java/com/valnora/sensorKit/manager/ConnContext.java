/*
 * Static state shared by the connection manager and the notification handlers: the IV buffer
 * filled during service discovery, and the single listener slots for humidity-temperature and door
 * history reads.
 */
package com.valnora.sensorKit.manager;

import com.valnora.sensor.ble.bean.HtHistoryData;
import com.valnora.sensor.ble.interfaces.outside.OnReceiveDataListener;
import com.valnora.sensor.ble.manager.BaseSensorContext;
import com.valnora.sensorKit.bean.history.DoorHistoryData;

public final class ConnContext extends BaseSensorContext {
    /**
     * 连接时随机生成的 IV
     */
    public static final byte[] ivBytes = new byte[16];
    /**
     * 接收门磁数据的接口
     */
    public static OnReceiveDataListener<DoorHistoryData> sOnReceiveDoorDataListener;
    /**
     * 接收温湿度数据的接口
     */
    public static OnReceiveDataListener<HtHistoryData> sOnReceiveHtDataListener;

}
