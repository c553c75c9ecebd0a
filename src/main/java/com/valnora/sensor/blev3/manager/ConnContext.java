/*
 * Holds static state shared across the connection code: the listener that receives
 * temperature/humidity history records and an 8-byte buffer for random data.
 */
package com.valnora.sensor.blev3.manager;

import com.valnora.sensor.ble.bean.HtHistoryData;
import com.valnora.sensor.ble.interfaces.outside.OnReceiveDataListener;
import com.valnora.sensor.ble.manager.BaseSensorContext;

public final class ConnContext extends BaseSensorContext {

    /**
     * 温湿度历史数据的回调
     */
    public static OnReceiveDataListener<HtHistoryData> sOnReceiveHtDataListener;

    /**
     * 随机数据缓存
     */
    public static byte[] rngData = new byte[8];
}
