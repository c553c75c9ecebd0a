/*
 * Queries the temperature unit over two kinds of notification: status-0 replies carry data units
 * that are parsed into the unitValue and querySucceeded fields, and the next reply with another
 * status delivers those fields to the listener registered for the address and resets them. The
 * fields therefore span calls, and a result is only reported once the closing reply arrives.
 */
package com.rennotia.industry.progress;

import com.melrelix.radar.interfaces.OnQueryResultListener;
import com.rennotia.industry.manager.ConnContext;
import com.rennotia.industry.utils.CipherUtil;
import com.melrelix.radar.utils.RadarSensorUtil;
import com.melrelix.radar.utils.LogUtil;

import java.util.Arrays;

/**
 * 获取温度单位
 */
public class GetTemperatureUnitProgress extends NewProtocolNotifyProgress {
    /**
     * Kept between the data reply and the closing reply; reset to 0 and false after each report or
     * failed parse.
     */
    private int unitValue = 0;//0为摄氏度，1为华氏度
    private boolean querySucceeded = false;//是否成功

    /**
     * data[1] gives the count of unit bytes that start at index 2. A count that is negative or
     * runs past the array throws, which the catch turns into a failed query with unit 0.
     */
    private void parseTemperatureUnit(String mac, byte[] data) {
        if (data == null || data.length == 0) {
            querySucceeded = false;
            unitValue = 0;
            return;
        }
        try {
            int dataLength = data[1];
            byte[] dataByte = new byte[dataLength];
            System.arraycopy(data, 2, dataByte, 0, dataLength);

            for (int i = 0; i < dataByte.length; i++) {
                // Each byte's bit string without its first character is read as a data ID; ID 2
                // carries the unit in the byte's top bit, and the first such byte ends the search.
                int dataID = Integer.parseInt(RadarSensorUtil.byteToBit(dataByte[i]).substring(1), 2);
                if (dataID == 2) {
                    int temUnit = (dataByte[i] >> 7) & 0x01;//0为摄氏度，1为华氏度
                    LogUtil.d("temUnit", "temUnit=" + temUnit);
                    querySucceeded = true;
                    unitValue = temUnit;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            querySucceeded = false;
            unitValue = 0;
        }

    }

    @Override
    protected void dataChange(String mac, byte[] value) {
        LogUtil.i("ConnManager", "GetTemperatureUnitProgress，length" + value.length + ",value=" + Arrays.toString(value));
        boolean isEncrypt = isEncrypted(value);
        byte[] data = new byte[value.length - 8];
        System.arraycopy(value, 8, data, 0, data.length);

        if (isEncrypt) {//解密数据
            CipherUtil.encrypt(data);
        }
        int status = parseStatus(value);
        if (status == 0) {
            // Six payload bytes are skipped before the data units; shorter payloads are ignored
            // and leave the stored state as it was.
            if (data.length < 6) {
                return;
            }
            byte[] realData = new byte[data.length - 6];
            System.arraycopy(data, 6, realData, 0, realData.length);
            parseTemperatureUnit(mac, realData);
        } else {
            OnQueryResultListener<Integer> listener = ConnContext.getTemperatureUnitListenerMap.get(mac);
            // The result is copied and the fields reset before the null-listener check, so an
            // unclaimed result is discarded. The listener is called directly here, not through
            // post.
            boolean succeeded = querySucceeded;
            int unit = unitValue;
            querySucceeded = false;
            unitValue = 0;
            if (listener == null) return;
            listener.OnQueryResult(succeeded, unit);
            ConnContext.getTemperatureUnitListenerMap.remove(mac);
        }
    }
}
