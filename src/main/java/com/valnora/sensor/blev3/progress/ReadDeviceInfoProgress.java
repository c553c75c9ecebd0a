/*
 * Parses the device-information reply and completes the connection. dataChange strips deh and
 * command-response frames, removes the 12-byte header and passes the payload through
 * CipherUtil.encrypt when byte 0 is 0x18. It then fills the SensorModule from
 * BaseSensorContext.connectionMap using one of two byte layouts chosen by module type, and marks
 * the sensor connected.
 */
package com.valnora.sensor.blev3.progress;

import com.valnora.sensor.ble.bean.SensorModule;
import com.valnora.sensor.ble.manager.BaseSensorContext;
import com.melrelix.radar.utils.LogUtil;
import com.melrelix.radar.utils.RadarSensorUtil;
import com.valnora.sensor.blev3.bean.HtSensorV3Module;
import com.valnora.sensor.blev3.bean.IndustrialHtSensor;
import com.valnora.sensor.blev3.utils.ByteUtil;
import com.valnora.sensor.blev3.utils.CipherUtil;

import java.util.Arrays;

public class ReadDeviceInfoProgress extends NotifyProgress {
    /**
     * 解析设备信息
     *
     * @param module 传感器对象
     * @param bytes  包含设备信息的bytes
     */
    private void analysisDeviceInfo(HtSensorV3Module module, byte[] bytes) {
        // Payloads shorter than 39 bytes leave the module untouched.
        if (bytes.length >= 39) {
            // Example: bytes[19] = 0x02 gives no temperature alarm and a humidity alarm.
            byte alarmTemperatureBool = (byte) (bytes[19] & 0x1);
            byte alarmHumidityBool = (byte) (bytes[19] >> 1 & 0x1);
            module.setAlarmTemperature(alarmTemperatureBool == 1);
            module.setAlarmHumidity(alarmHumidityBool == 1);

            module.setTemperatureUnit(bytes[36]);//0或1

            module.setOpenStorage(bytes[37] == (byte) 0x01);//0或1
            // Bytes 13–15 are printed as signed decimals, e.g. 1, 4, 0 gives "1.4.0".
            module.setFirmwareVersion(bytes[13] + "." + bytes[14] + "." + bytes[15]);

            // When the string for bytes 20–21 equals "8000", both alarms are switched off and
            // every threshold is zeroed instead of parsed.
            if (RadarSensorUtil.translateLittleEndToString(bytes[20], bytes[21]).equals("8000")) {//无效
                module.setAlarmHumidity(false);
                module.setAlarmTemperature(false);
                module.setMaxAlarmTemperature(0f);
                module.setMinAlarmTemperature(0f);
                module.setMaxAlarmHumidity(0);
                module.setMinAlarmHumidity(0);
            } else {
                //温度采用补码形式,所以接收到数据后，应该先将其转化为 有符号短整型numeric=((short)numeric)
                module.setMaxAlarmTemperature((short) Integer.parseInt(RadarSensorUtil.translateLittleEndToString(bytes[20], bytes[21]), 16) / 100f);//最大补码
                // The hex text is parsed, cast to short so values from 8000 upward become
                // negative, then divided by 100: "FF38" → 65336 → −200 → −2.0.
                module.setMinAlarmTemperature((short) Integer.parseInt(RadarSensorUtil.translateLittleEndToString(bytes[22], bytes[23]), 16) / 100f);//最小
                module.setMaxAlarmHumidity((short) Integer.parseInt(RadarSensorUtil.translateLittleEndToString(bytes[24], bytes[25]), 16) / 100);//最大
                module.setMinAlarmHumidity((short) Integer.parseInt(RadarSensorUtil.translateLittleEndToString(bytes[26], bytes[27]), 16) / 100);//最小
            }

            // Byte 38 is a signed length, so the name is read only when it is non-negative and
            // fits; otherwise the previous name stays.
            int nameLength = bytes[38];
            if (nameLength >= 0 && 39 + nameLength <= bytes.length) {
                byte[] newDeviceNameOri = new byte[nameLength];
                System.arraycopy(bytes, 39, newDeviceNameOri, 0, nameLength);
                module.setName(new String(newDeviceNameOri));
            }
        }
    }

    /**
     * Uses the same 39-byte minimum, unit, storage, version and name positions as
     * analysisDeviceInfo. Bits 0–2 of byte 19 give three alarm flags, bytes 20–31 hold three
     * max/min pairs, and bytes 16–18 add interval and power.
     */
    private void analysisIndustrialHtInfo(IndustrialHtSensor module, byte[] bytes) {
        if (bytes.length >= 39) {
            byte temp1stAlarm = (byte) (bytes[19] & 0x1);
            byte temp2ndAlarm = (byte) (bytes[19] >> 1 & 0x1);
            byte humiAlarm = (byte) (bytes[19] >> 2 & 0x1);
            module.setAlarmTemp1st(temp1stAlarm == 1);
            module.setAlarmTemp2nd(temp2ndAlarm == 1);
            module.setAlarmHumidity(humiAlarm == 1);
            module.setTemperatureUnit(bytes[36]);//0或1
            module.setOpenStorage(bytes[37] == (byte) 0x01);//0或1
            module.setFirmwareVersion(bytes[13] + "." + bytes[14] + "." + bytes[15]);
            module.setAlarmMaxTemp1st(RadarSensorUtil.hexadecimal16Conversion(RadarSensorUtil.translateLittleEndToString(bytes[20], bytes[21])) / 100f);//最大
            module.setAlarmMinTemp1st(RadarSensorUtil.hexadecimal16Conversion(RadarSensorUtil.translateLittleEndToString(bytes[22], bytes[23])) / 100f);//最小
            module.setAlarmMaxTemp2nd(RadarSensorUtil.hexadecimal16Conversion(RadarSensorUtil.translateLittleEndToString(bytes[24], bytes[25])) / 100f);//最大
            module.setAlarmMinTemp2nd(RadarSensorUtil.hexadecimal16Conversion(RadarSensorUtil.translateLittleEndToString(bytes[26], bytes[27])) / 100f);//最小
            module.setAlarmMaxHumi(RadarSensorUtil.hexadecimal16Conversion(RadarSensorUtil.translateLittleEndToString(bytes[28], bytes[29])) / 100);//最大
            module.setAlarmMinHumi(RadarSensorUtil.hexadecimal16Conversion(RadarSensorUtil.translateLittleEndToString(bytes[30], bytes[31])) / 100);//最小
            // No short cast here, so e.g. "EA60" gives 60000 rather than a negative value.
            module.setBroadcastInterval(Integer.parseInt(RadarSensorUtil.translateLittleEndToString(bytes[16], bytes[17]), 16));//广播间隔，占 2bytes，小端

            int nameLength = bytes[38];
            if (nameLength >= 0 && 39 + nameLength <= bytes.length) {
                byte[] newDeviceNameOri = new byte[nameLength];
                System.arraycopy(bytes, 39, newDeviceNameOri, 0, nameLength);
                module.setName(new String(newDeviceNameOri));
                // The delay needs the two bytes right after the name and is only read when the
                // name itself was read.
                if (nameLength + 41 <= bytes.length) {
                    module.setDelayedRecordingTime(ByteUtil.bytesHexToInt(bytes[nameLength + 39], bytes[nameLength + 40]));
                }
            }
            module.setBroadcastPower(bytes[18]);
        }
    }

    @Override
    protected void dataChange(String address, byte[] originData) {
        // Repeats the deh and command-response stripping of handleData; a frame that arrives whole
        // skips removeCommandConfirm because byte 5 already equals its length.
        if (originData == null || originData.length <= 12)
            return;
        if (originData[8] != 0) {//是deh
            originData = removeDeh(address, originData);
        }
        if (originData.length <= 5)
            return;
        if (originData[5] != originData.length) {//含命令响应帧
            originData = removeCommandConfirm(address, originData);
        }
        if (originData.length <= 12 || originData[5] != originData.length)
            return;
        // The module for the address must already be in connectionMap; its type picks the parser.
        SensorModule module = BaseSensorContext.connectionMap.get(address);
        byte[] bytes = new byte[originData.length - 12];
        System.arraycopy(originData, 12, bytes, 0, bytes.length);
        if (originData[0] == 0x18) {
            CipherUtil.encrypt(bytes);
        }
        LogUtil.e("ConnSensorManager", "SensorSend read device info" + " length: " + bytes.length + " result: " + Arrays.toString(bytes));
        switch (module.getType()) {
            case 30:
            case 32:
                analysisDeviceInfo((HtSensorV3Module) module, bytes);
                break;
            case 33:
            case 34:
                analysisIndustrialHtInfo((IndustrialHtSensor) module, bytes);
                break;
            default:
                LogUtil.i("ConnSensorManager", "Incompatible device, disconnected！");
                BaseSensorContext.setSensorDisConnect(address);
                return;
        }
        // Reached for the supported types only, even when the payload was too short for the parser
        // to set anything.
        BaseSensorContext.setSensorConnected(address);
    }

    /**
     * Runs a parser directly on a bare payload, without header removal, CipherUtil or the
     * connected-state change.
     */
    public void toIndustrialTest(IndustrialHtSensor module, byte[] bytes) {
        analysisIndustrialHtInfo(module, bytes);
    }

    public void toTest(HtSensorV3Module module, byte[] bytes) {
        analysisDeviceInfo(module, bytes);
    }
}
