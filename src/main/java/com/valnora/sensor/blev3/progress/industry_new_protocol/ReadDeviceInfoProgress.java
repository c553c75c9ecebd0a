/*
 * Handles the device-info reply and decides whether the link is kept. The 6-bit header field and
 * the device type from the connection map choose the outcome. Types 30 and 32 are left as they
 * are, and everything outside 30 to 34 is disconnected. Types 33 and 34 are either marked
 * connected on a zero result or have their settings parsed into the sensor module. The two parsers
 * map fixed byte offsets of a payload onto module setters, and the public test methods call them
 * directly.
 */
package com.valnora.sensor.blev3.progress.industry_new_protocol;

import com.valnora.sensor.ble.bean.SensorModule;
import com.valnora.sensor.ble.manager.BaseSensorContext;
import com.melrelix.radar.utils.LogUtil;
import com.melrelix.radar.utils.RadarSensorUtil;
import com.valnora.sensor.blev3.bean.HtSensorV3Module;
import com.valnora.sensor.blev3.bean.IndustrialHtSensor;
import com.valnora.sensor.blev3.utils.CipherUtil;

import java.util.Arrays;

public class ReadDeviceInfoProgress extends NewProtocolNotifyProgress {
    @Override
    protected void dataChange(final String address, byte[] value) {
        LogUtil.e("ConnSensorManager", "ReadDeviceInfoProgress，dataChange length"+value.length+"value="+ Arrays.toString(value));

        SensorModule module = BaseSensorContext.connectionMap.get(address);
        // A reply with no payload counts as a failed reply, so the device is disconnected.
        if (value.length <= 12) {
            BaseSensorContext.setSensorDisConnect(address);
            return;
        }
        int deh = getDehLength(value);
        byte[] response = new byte[value.length - 12];
        System.arraycopy(value, 12, response, 0, response.length);
        if(value[0] == 24) {//当前帧已加密
            CipherUtil.encrypt(response);
        }
        LogUtil.e("ConnSensorManager", "SensorSend read device info length: " + response.length
                + " result: " + Arrays.toString(response));
        // The module must be present in the connection map for this address, because its type
        // selects the branch.
        switch (module.getType()) {
            case 30:
            case 32:
                return;
            case 33:
            case 34:
                // A nonzero field marks an acknowledgement frame. A result byte of 0 confirms the
                // connection; any other result falls through to the disconnect below.
                if(deh >0) {
                    if(response[response.length - 1] == 0) {
                        BaseSensorContext.setSensorConnected(address);
                        return;
                    }
                    break;
                }
                // With a zero field, the payload holds a further 12-byte block before the info
                // data, and that block is skipped. A payload shorter than 12 bytes disconnects. An
                // info block shorter than 35 bytes leaves the module unchanged but still keeps the
                // link.
                if(deh == 0){
                    if(response.length < 12) break;
                    byte[] tempPayload=new byte[response.length- 12];
                    System.arraycopy(response, 12, tempPayload, 0, tempPayload.length);
                    // The cast requires modules of types 33 and 34 to be IndustrialHtSensor
                    // instances.
                    analysisIndustrialHtInfo((IndustrialHtSensor) module,tempPayload);
                }
                return;
            default:
                break;
        }
        LogUtil.i("ConnSensorManager","Incompatible device, disconnected！");
        BaseSensorContext.setSensorDisConnect(address);
    }


    /**
     * 处理温湿度设备信息
     */
    private void analysisDeviceInfo(HtSensorV3Module module, byte[] data) {
        // The offsets are fixed: bits 0 and 1 of byte 19 are the enable flags, byte 36 the unit,
        // 37 the storage flag, 38 the name length, and 39 onward the name, so at least 39 bytes
        // are needed.
        if(data.length < 39) return;
        byte alarmTempEnable = (byte) (data[19] & 0x01);//温度报警使能
        byte alarmHumEnable = (byte) ((data[19] >> 1) & 0x01);//湿度报警使能
        module.setAlarmTemperature(alarmTempEnable == 1);
        module.setAlarmHumidity(alarmHumEnable == 1);
        module.setTemperatureUnit(data[36]);
        module.setOpenStorage(data[37] == 1);
        // The version bytes are joined as signed decimals, so bytes 1, 2 and 3 give 1.2.3.
        module.setFirmwareVersion(data[13] + "." + data[14] + "." + data[15]);
        // A maximum-temperature pair reading 8000 means no alarm is configured, so all flags and
        // thresholds are reset to zero.
        if (RadarSensorUtil.translateLittleEndToString(data[20], data[21]).equals("8000")) {
            module.setAlarmHumidity(false);
            module.setAlarmTemperature(false);
            module.setMaxAlarmTemperature(0.0f);
            module.setMinAlarmTemperature(0.0f);
            module.setMaxAlarmHumidity(0);
            module.setMinAlarmHumidity(0);
        } else {
            // Thresholds are little-endian pairs in hundredths. Temperatures are divided by
            // 100.0f, while humidity is divided by the integer 100.
            module.setMaxAlarmTemperature(RadarSensorUtil.hexadecimal16Conversion(RadarSensorUtil.translateLittleEndToString(data[20], data[21])) / 100.0f);
            module.setMinAlarmTemperature(RadarSensorUtil.hexadecimal16Conversion(RadarSensorUtil.translateLittleEndToString(data[22], data[23])) / 100.0f);
            module.setMaxAlarmHumidity(RadarSensorUtil.hexadecimal16Conversion(RadarSensorUtil.translateLittleEndToString(data[24], data[25])) / 100);
            module.setMinAlarmHumidity(RadarSensorUtil.hexadecimal16Conversion(RadarSensorUtil.translateLittleEndToString(data[26], data[27])) / 100);
        }
        // The length check keeps the copy inside the buffer, so a name that would run past the end
        // is skipped and the old name is kept.
        if (data[38] >= 0 && data[38] <= data.length - 39) {
            byte[] nameByte = new byte[data[38]];
            System.arraycopy(data, 39, nameByte, 0, data[38]);
            module.setName(new String(nameByte));
        }
    }

    /**
     * 处理工业探头
     */
    private void analysisIndustrialHtInfo(IndustrialHtSensor module, byte[] data){
        RadarSensorUtil.bytesToHexString(data);
        // At least 35 bytes are required because byte 34 holds the name length and the name starts
        // at 35.
        if(data.length < 35) return;
        // Bits 0, 1 and 2 of byte 13 enable the first-temperature, second-temperature and humidity
        // alarms.
        byte alarmTemp1stEnable = (byte) (data[13] & 0x01);//温度1报警使能
        byte alarmTemp2ndEnable = (byte) ((data[13] >> 1) & 0x01);//温度2报警使能
        byte alarmHumEnable = (byte) ((data[13] >> 2) & 0x01);//湿度报警使能
        module.setAlarmTemp1st(alarmTemp1stEnable == 1);
        module.setAlarmTemp2nd(alarmTemp2ndEnable == 1);
        module.setAlarmHumidity(alarmHumEnable == 1);
        module.setTemperatureUnit(data[32]);
        module.setOpenStorage(data[33] == 1);
        // Unlike the other parser, each version byte goes through a hex string and back, giving
        // its unsigned value; for example, 0x0A reads as 10.
        module.setFirmwareVersion(Integer.parseInt(RadarSensorUtil.bytesToHexString(data[1]),16) + "."
                + Integer.parseInt(RadarSensorUtil.bytesToHexString(data[2]),16) + "."
                + Integer.parseInt(RadarSensorUtil.bytesToHexString(data[3]),16));
        module.setAlarmMaxTemp1st(RadarSensorUtil.hexadecimal16Conversion(RadarSensorUtil.translateLittleEndToString(data[14], data[15])) / 100.0f);
        module.setAlarmMinTemp1st(RadarSensorUtil.hexadecimal16Conversion(RadarSensorUtil.translateLittleEndToString(data[16], data[17])) / 100.0f);

        module.setAlarmMaxTemp2nd(RadarSensorUtil.hexadecimal16Conversion(RadarSensorUtil.translateLittleEndToString(data[18], data[19])) / 100.0f);
        module.setAlarmMinTemp2nd(RadarSensorUtil.hexadecimal16Conversion(RadarSensorUtil.translateLittleEndToString(data[20], data[21])) / 100.0f);

        module.setAlarmMaxHumi(RadarSensorUtil.hexadecimal16Conversion(RadarSensorUtil.translateLittleEndToString(data[22], data[23])) / 100);
        module.setAlarmMinHumi(RadarSensorUtil.hexadecimal16Conversion(RadarSensorUtil.translateLittleEndToString(data[24], data[25])) / 100);

        // The broadcast intervals are the little-endian pairs at 4-5 and 6-7, parsed as base-16
        // numbers.
        module.setBroadcastHtFrameInterval(Integer.parseInt(RadarSensorUtil.translateLittleEndToString(data[4], data[5]),16));
        module.setBroadcastDeviceInfoFrameInterval(Integer.parseInt(RadarSensorUtil.translateLittleEndToString(data[6], data[7]),16));

        // The name length is read as unsigned, so a byte of 0xC8 means 200, which is then checked
        // against the bytes left after offset 35.
        int len=Integer.parseInt(RadarSensorUtil.bytesToHexString(data[34]),16);
        if (len <= data.length - 35) {
            byte[] nameByte = new byte[len];
            System.arraycopy(data, 35, nameByte, 0, nameByte.length);
            module.setName(new String(nameByte));
        }
        // The delayed recording time sits at bytes 30-31, just before the unit byte.
        module.setDelayedRecordingTime(Integer.parseInt(RadarSensorUtil.translateLittleEndToString(data[30], data[31]),16));

        // The broadcast power is passed as the raw signed byte.
        module.setBroadcastPower(data[12]);
        // The collection interval is the only four-byte field, taken from bytes 8 to 11 in
        // little-endian order.
        module.setDataCollectionInterval(Integer.parseInt(RadarSensorUtil.translateLittleEndToString(data[8], data[9],data[10],data[11]),16));
    }



    /**
     * Runs the industrial parser on a bare payload, bypassing header stripping and the connection
     * decision.
     */
    public void toIndustrialTest(IndustrialHtSensor m, byte[] value){
        analysisIndustrialHtInfo(m,value);
    }
    /**
     * Runs the temperature-humidity parser on a bare payload; it is the only caller of that
     * parser.
     */
    public void toTest(HtSensorV3Module m, byte[] value){
        analysisDeviceInfo(m,value);
    }
}
