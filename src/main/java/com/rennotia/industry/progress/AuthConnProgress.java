/*
 * Checks the sensor's authentication reply on connection: the notified value, after
 * RadarSensorUtil.moveChar, holds an 8-byte token followed by 8 bytes of the sensor's code. The
 * token is run through IndustrySensorEncryptUtil.performCMAC8 and compared with the received
 * bytes; a match initialises the shared cipher and marks the sensor connected, and anything else
 * disconnects it.
 */
package com.rennotia.industry.progress;

import com.rennotia.industry.manager.ConnContext;
import com.rennotia.industry.manager.ConnProgress;
import com.rennotia.industry.utils.CipherUtil;
import com.rennotia.industry.utils.IndustrySensorEncryptUtil;
import com.melrelix.radar.utils.RadarSensorUtil;
import com.melrelix.radar.utils.LogUtil;

/**
 * 认证过程
 */
public class AuthConnProgress extends ConnProgress {
    @Override
    public void dataChange(String mac, byte[] value) {
        //value的数据如下：
        // 0-7 token (固定为8个字节)，8-15  AES认证加密后的前八个字节
        //校验码由传感器的CMAC算法发起加密
        byte[] reValue = RadarSensorUtil.moveChar(value);
        // Fewer than 16 bytes cannot hold both token and code, so the connection is dropped.
        if (reValue == null || reValue.length < 16) {
            ConnContext.setIndustrySensorDisConnect(mac);
            return;
        }
        byte[] token = new byte[8];
        byte[] authorize = new byte[8];
        System.arraycopy(reValue, 0, token, 0, 8);
        System.arraycopy(reValue, 8, authorize, 0, 8);

        byte[] cmAc = IndustrySensorEncryptUtil.performCMAC8(token);
        boolean isAuth = true;
        // Only the first half of the computed code is compared; for an 8-byte result that is bytes
        // 0-3.
        for (int i = 0; i < cmAc.length / 2; i++) {
            if (cmAc[i] != authorize[i]) {
                isAuth = false;
                break;
            }
        }
        LogUtil.i("ConnManager", "AuthConnProgress isAuth:" + isAuth);
        if (isAuth) {
            // Clears the retry flag and prepares the cipher before the sensor is reported
            // connected.
            ConnContext.isNeedRetryConnect = Boolean.FALSE;
            CipherUtil.initCipher();
            ConnContext.setIndustrySensorConnected(mac);
        } else {
            ConnContext.setIndustrySensorDisConnect(mac);
        }
    }
}
