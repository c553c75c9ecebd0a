/*
 * Parses a device-information reply into the connected SensorModule for the address and then marks
 * that sensor connected. After the 12-byte header is stripped and, if the first byte is 0x18, the
 * body decrypted, type 3 modules are filled as HtSensorModule and type 4 modules as
 * DoorSensorModule. Other types are only marked connected.
 */
package com.valnora.sensorKit.progress;

import com.valnora.sensor.ble.bean.HtSensorModule;
import com.valnora.sensor.ble.bean.SensorModule;
import com.valnora.sensor.ble.manager.BaseSensorContext;
import com.valnora.sensor.ble.progress.ConnProgress;
import com.valnora.sensor.ble.utils.AESUtil;
import com.melrelix.radar.utils.LogUtil;
import com.melrelix.radar.utils.RadarSensorUtil;
import com.valnora.sensorKit.bean.DoorSensorModule;

import java.util.Arrays;

public class ReadDeviceInfoProgress extends ConnProgress {
    @Override
    protected void dataChange(String address, byte[] value1) {
        byte[] bytes = new byte[value1.length - 12];
        // The module must already be in connectionMap, otherwise getType below throws
        // NullPointerException.
        SensorModule module = BaseSensorContext.connectionMap.get(address);
        System.arraycopy(value1, 12, bytes, 0, value1.length - 12);
        if (value1[0] == (byte) 0x18) {
            bytes = AESUtil.getInstance().decrypt(bytes);
        }
        LogUtil.e("ConnSensorManager", "SensorSend read device info length: " + bytes.length + " result: " + Arrays.toString(bytes));
        if (module.getType() == 3) {
            // A type 3 body shorter than 21 bytes sets nothing but still reaches
            // setSensorConnected at the end.
            if (bytes.length >= 21) {
                HtSensorModule htSensorModule = (HtSensorModule) module;
                if (bytes.length >= 22) {
                    htSensorModule.setOpenStorage(bytes[21] == 0x01);
                }
                htSensorModule.setTemperatureUnit(bytes[20]);
                // Each version byte prints as a signed decimal, so bytes 1, 2, 3 give "1.2.3".
                htSensorModule.setFirmwareVersion(bytes[9] + "." + bytes[10] + "." + bytes[11]);
                String temperature = RadarSensorUtil.translateLittleEndToString(bytes[12], bytes[13]);
                // The string "8000" turns the alarm off and skips the limits. The return stops the
                // final setSensorConnected from running a second time.
                if (temperature.equals("8000")) {
                    htSensorModule.setOpenHtAlarm(false);
                    BaseSensorContext.setSensorConnected(address);
                    return;
                }
                htSensorModule.setOpenHtAlarm(true);
                // The cast to short applies before the division and makes the value signed: "09C4"
                // gives 2500 and 25.0, while "FF38" gives 65336, then -200 and -2.0.
                htSensorModule.setMaxAlarmTemperature((short) Integer.parseInt(temperature, 16) / 100F);
                htSensorModule.setMinAlarmTemperature((short) Integer.parseInt(RadarSensorUtil.translateLittleEndToString(bytes[14], bytes[15]), 16) / 100F);
                // Humidity uses integer division, so "13BA" (5050) becomes 50.
                htSensorModule.setMaxAlarmHumidity((short) Integer.parseInt(RadarSensorUtil.translateLittleEndToString(bytes[16], bytes[17]), 16) / 100);
                htSensorModule.setMinAlarmHumidity((short) Integer.parseInt(RadarSensorUtil.translateLittleEndToString(bytes[18], bytes[19]), 16) / 100);
            }
        } else if (module.getType() == 4) {
            // No length check here, so a door body must hold at least 13 bytes.
            DoorSensorModule doorSensorModule = (DoorSensorModule) module;
            doorSensorModule.setFirmwareVersion(bytes[9] + "." + bytes[10] + "." + bytes[11]);
            doorSensorModule.setOpenStorage(bytes[12] == 0x01);
        }
        BaseSensorContext.setSensorConnected(address);
    }

}
