/*
 * Handles the device's reply to a configuration change. The 12-byte header is dropped, the payload
 * is decoded when header byte 0 is 24, and the last payload byte becomes the result. The listener
 * stored for this address is told true only when that byte is 0. It is then removed from the
 * shared map, so each registration is answered once.
 */
package com.valnora.sensor.blev3.progress.industry_new_protocol;

import com.valnora.sensor.ble.interfaces.outside.OnModifyConfigurationListener;
import com.valnora.sensor.ble.manager.BaseSensorContext;
import com.melrelix.radar.utils.LogUtil;
import com.valnora.sensor.blev3.utils.CipherUtil;

import java.util.Arrays;

/**
 * 通用修改设备信息，仅有成功或失败的指令返回
 * */
public class CommonChangeInfoProgress extends NewProtocolNotifyProgress {
    @Override
    protected void dataChange(final String address, byte[] value) {
        LogUtil.e("ConnSensorManager", "CommonChangeInfoProgress，dataChange length"+value.length+"value="+Arrays.toString(value));

        // A frame of 12 bytes or fewer has no payload, so there is no result byte to read.
        if (value.length <= 12) return;
        getDehLength(value);
        byte[] response = new byte[value.length - 12];
        System.arraycopy(value, 12, response, 0, response.length);
        if(value[0] == 24) {//当前帧已加密
            CipherUtil.encrypt(response);
        }
        LogUtil.e("ConnSensorManager", "onCharacterChanged dataChange ："+Arrays.toString(response));
        final byte result = response[response.length - 1];
        final OnModifyConfigurationListener l = BaseSensorContext.modifyConfigurationListenerMap.get(address);
        if(l == null) return;
        post(new Runnable() {
            @Override
            public void run() {
                l.onModifyResult(result == 0);
                BaseSensorContext.modifyConfigurationListenerMap.remove(address);
            }
        });
    }
}
