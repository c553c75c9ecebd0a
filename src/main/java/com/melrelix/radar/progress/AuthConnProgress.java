/*
 * Verifies a sensor's authentication reply. The notification is reordered by
 * RadarSensorUtil.moveChar, its first eight bytes go through performCMAC8, and the result is
 * checked against the next eight bytes. A match clears the retry flag, initialises the cipher and
 * marks the address connected, while a mismatch marks it disconnected.
 */
package com.melrelix.radar.progress;

import com.melrelix.radar.manager.ConnContext;
import com.melrelix.radar.manager.ConnProgress;
import com.melrelix.radar.utils.CipherUtil;
import com.melrelix.radar.utils.LogUtil;
import com.melrelix.radar.utils.RadarSensorEncryptUtil;
import com.melrelix.radar.utils.RadarSensorUtil;

public class AuthConnProgress extends ConnProgress {

    @Override
    public void dataChange(String address, byte[] value) {
        byte[] random = RadarSensorUtil.moveChar(value);
        byte[] cmac = new byte[8];
        byte[] auth = new byte[8];
        boolean isAuth = true;
        System.arraycopy(random, 0, cmac, 0, 8);
        System.arraycopy(random, 8, auth, 0, 8);
        cmac = RadarSensorEncryptUtil.performCMAC8(cmac);
        // Only cmac.length / 2, that is 4, leading bytes are compared, so bytes 4..7 of the two
        // halves play no part in the result.
        for (int i = 0; i < cmac.length / 2; i++) {
            if (cmac[i] != auth[i]) {
                isAuth = false;
                break;
            }
        }
        LogUtil.i("ConnManager", "AuthConnProgress isAuth:" + isAuth);
        if (isAuth) {
            ConnContext.isNeedRetryConnect = false;
            CipherUtil.initCipher();
            ConnContext.setIndustrySensorConnected(address);
        } else {
            ConnContext.setIndustrySensorDisConnect(address);
        }
    }

}
