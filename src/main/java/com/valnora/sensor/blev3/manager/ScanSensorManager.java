/*
 * Turns raw advertisement records into sensor objects and keeps their decoded frames up to date.
 * createSensorInstance checks fixed bytes at offsets 7 to 10 and picks a plain or industrial
 * temperature-humidity module. handleScanRecord then reads the byte at offset 8 as the frame type.
 * It copies bytes 9 to 28 into a reused per-MAC 20-byte buffer and checks their CMAC8 against
 * bytes 29 and 30. On a match it feeds the bytes to a cached frame object and attaches that frame
 * to the module. Both caches are keyed by MAC address and are never cleared here.
 */
package com.valnora.sensor.blev3.manager;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import androidx.annotation.RestrictTo;

import com.valnora.sensor.ble.MinewFrame;
import com.valnora.sensor.ble.bean.SensorModule;
import com.valnora.sensor.ble.manager.BaseScanSensorManager;
import com.valnora.sensor.ble.utils.SensorEncryptUtil;
import com.melrelix.radar.utils.RadarSensorUtil;
import com.valnora.sensor.blev3.bean.HtSensorV3Module;
import com.valnora.sensor.blev3.bean.IndustrialHtSensor;
import com.valnora.sensor.blev3.enums.HtFrameType;
import com.valnora.sensor.blev3.frames.ht.DeviceStaticInfoFrame;
import com.valnora.sensor.blev3.frames.ht.HtFrame;
import com.valnora.sensor.blev3.frames.ht.IndustrialHtFrame;

import java.util.HashMap;

@SuppressLint("RestrictedApi")
class ScanSensorManager extends BaseScanSensorManager {

    private final String TAG = "ScanSensorManagerV3";

    /**
     * Holds one reusable byte buffer per MAC; equals and hashCode look only at macAddress, so two
     * instances for one MAC compare equal whatever their bytes.
     */
    private static class FrameParseData {

        private final String macAddress;
        private final byte[] frameBytes;

        public FrameParseData(String macAddress, byte[] frameBytes) {
            this.macAddress = macAddress;
            this.frameBytes = frameBytes;
        }

        public String getMacAddress() {
            return macAddress;
        }

        public byte[] getFrameBytes() {
            return frameBytes;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (o == null || getClass() != o.getClass())
                return false;

            FrameParseData that = (FrameParseData) o;

            return macAddress != null ? macAddress.equals(that.macAddress) : that.macAddress == null;
        }

        @Override
        public int hashCode() {
            return macAddress != null ? macAddress.hashCode() : 0;
        }
    }

    private byte[] eaxKey = new byte[16];

    /**
     * One FrameParseData per MAC, so each record overwrites the same 20-byte buffer instead of
     * allocating a new one.
     */
    private HashMap<String, FrameParseData> frameDataMap = new HashMap<>();
    /**
     * Key is the MAC string concatenated with a frame type, so one device can hold a static-info
     * frame and an HT frame side by side.
     */
    private HashMap<String, MinewFrame> frameMap = new HashMap<>();


    ScanSensorManager(Context context) {
        super(context);
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
    @Override
    public SensorModule createSensorInstance(BluetoothDevice device, byte[] scanRecord) {
        String macAddress = device.getAddress();
        SensorModule sensorInstance = null;
        // Needs more than 10 bytes because index 10 is read; shorter records, non-matching bytes
        // at 7 and 8, or a model other than 0x00 or 0x01 all return null.
        if (scanRecord.length > 10) {
            byte dataType = scanRecord[7];
            byte frameType = scanRecord[8];
            if (dataType == (byte) 0xCA && frameType == (byte) 0x05) {
                byte model = scanRecord[9];
                if (model == (byte) 0x00) { // 普通温湿度传感器
                    // Takes bit 1 of byte 10: 0x02 gives 1, 0x05 gives (0x05 >> 1) & 1 = 0; the
                    // mask also discards the sign bits from shifting a negative byte.
                    int lockState = (scanRecord[10] >> 1) & 0x01;
                    // Falls back to a fixed name when the device advertises none.
                    sensorInstance = new HtSensorV3Module(macAddress, device.getName() == null ? "S3" : device.getName(), lockState);
                } else if (model == (byte) 0x01) { // 工业温湿度传感器
                    int lockState = (scanRecord[10] >> 1) & 0x01;
                    sensorInstance = new IndustrialHtSensor(macAddress, device.getName() == null ? "MST01" : device.getName(), lockState);
                }
            }
        }

        return sensorInstance;
    }

    @Override
    public boolean isMinewSensor(byte[] scanRecord) {
        return RadarSensorUtil.isMinewSensorV3(scanRecord);
    }

    @Override
    public void handleScanRecord(SensorModule sensorModule, byte[] scanRecord) {
        dealWithHtScanRecord(sensorModule, scanRecord);
    }


    private void dealWithHtScanRecord(SensorModule htSensor, byte[] scanRecord) {
        String macAddress = htSensor.getMacAddress();
        if (scanRecord.length < 8) {
            return;
        }
        byte frameType = scanRecord[8];
        // Only frame types 0x00, 0x04, 0x07 and 0x05 are handled; any other type falls through the
        // switch and the record is ignored.
        switch (frameType) {
            // device static info frames
            case 0x00:
            case 0x04:
            case 0x07:
                // Bytes 29 and 30 are read below, so at least 31 bytes are required.
                if (scanRecord.length < 31) {
                    return;
                }

                FrameParseData frameParseData = frameDataMap.get(macAddress);
                if (frameParseData == null) {
                    byte[] data = new byte[20];
                    frameParseData = new FrameParseData(macAddress, data);
                    frameDataMap.put(macAddress, frameParseData);
                }

                byte[] frameBytes = frameParseData.getFrameBytes();
                // Copies scanRecord[9..28] into the buffer; this happens before the check, so a
                // rejected record still leaves its bytes in the buffer.
                System.arraycopy(scanRecord, 9, frameBytes, 0, frameBytes.length);
                byte[] cmac = SensorEncryptUtil.performCMAC8(frameBytes);
                // Only the first two bytes of the computed CMAC8 are compared; on a mismatch the
                // cached frame and the module are left unchanged.
                if (cmac[0] != scanRecord[29] || cmac[1] != scanRecord[30]) {
                    // MAC 验证失败，丢弃
                    return;
                }
                // Reuses the cached frame for this MAC, so dealWithData updates one object per
                // device instead of creating one per record.
                MinewFrame minewFrame = frameMap.get(macAddress + HtFrameType.DEVICE_STATIC_INFO_FRAME);
                DeviceStaticInfoFrame deviceStaticInfoFrame;
                if (minewFrame != null) {
                    deviceStaticInfoFrame = (DeviceStaticInfoFrame) minewFrame;
                } else {
                    deviceStaticInfoFrame = new DeviceStaticInfoFrame();
                    frameMap.put(macAddress + deviceStaticInfoFrame.getFrameType(), deviceStaticInfoFrame);
                }
                deviceStaticInfoFrame.dealWithData(frameBytes);
                htSensor.addFrameType(HtFrameType.DEVICE_STATIC_INFO_FRAME, deviceStaticInfoFrame);
                break;
            // temperature and humidity data frames
            case 0x05:
                if (scanRecord.length < 31) {
                    return;
                }
                frameParseData = frameDataMap.get(macAddress);
                if (frameParseData == null) {
                    byte[] data = new byte[20];
                    frameParseData = new FrameParseData(macAddress, data);
                    frameDataMap.put(macAddress, frameParseData);
                }

                frameBytes = frameParseData.getFrameBytes();
                System.arraycopy(scanRecord, 9, frameBytes, 0, frameBytes.length);
                cmac = SensorEncryptUtil.performCMAC8(frameBytes);
                if (cmac[0] != scanRecord[29] || cmac[1] != scanRecord[30]) {
                    // MAC 验证失败，丢弃
                    return;
                }

                // Byte 9 is also the first byte of frameBytes; 0x01 selects the industrial frame,
                // and any other value falls back to the plain HT frame.
                byte model = scanRecord[9];
                if (model == (byte) 0x01) { // 工业温湿度传感器
                    minewFrame = frameMap.get(macAddress + HtFrameType.INDUSTRIAL_HT_FRAME);
                    IndustrialHtFrame industrialHtFrame;
                    if (minewFrame != null) {
                        industrialHtFrame = (IndustrialHtFrame) minewFrame;
                    } else {
                        industrialHtFrame = new IndustrialHtFrame();
                        frameMap.put(macAddress + industrialHtFrame.getFrameType(), industrialHtFrame);
                    }
                    industrialHtFrame.dealWithData(frameBytes);
                    htSensor.addFrameType(industrialHtFrame);
                } else {
                    minewFrame = frameMap.get(macAddress + HtFrameType.HT_FRAME);
                    HtFrame htFrame;
                    if (minewFrame != null) {
                        htFrame = (HtFrame) minewFrame;
                    } else {
                        htFrame = new HtFrame();
                        frameMap.put(macAddress + htFrame.getFrameType(), htFrame);
                    }
                    htFrame.dealWithData(frameBytes);
                    htSensor.addFrameType(htFrame);
                }

                break;
        }


    }
}
