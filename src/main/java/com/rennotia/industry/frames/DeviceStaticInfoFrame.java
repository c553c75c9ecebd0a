/*
 * Parses a device static-information frame into frame version, battery level, MAC address,
 * firmware version, product ID and a two-byte signature. The constructor tags the base frame with
 * the static-info type, and getters return defaults until dealWithData has parsed a payload. A
 * null payload or one shorter than 31 bytes leaves every field unchanged. Equality and hashing use
 * only part of the parsed data.
 */
package com.rennotia.industry.frames;

import com.valnora.sensor.ble.MinewFrame;
import com.valnora.sensor.blev3.enums.HtFrameType;
import com.melrelix.radar.frames.PeripheralSupportInfo;
import com.melrelix.radar.utils.Tools;

public class DeviceStaticInfoFrame extends MinewFrame {
    private int frameVersion;

    /**
     * 电池电量
     */
    private int batteryLevel;

    /**
     * MAC 地址
     * 6byte
     */
    private String macAddress;

    /**
     * 固件版本
     */
    private String firmwareVersion;

    /**
     * ProductID
     */
    private PeripheralSupportInfo peripheralSupportInfo;
    private String digitalSignature;

    public DeviceStaticInfoFrame() {
        super(HtFrameType.DEVICE_STATIC_INFO_FRAME);
    }

    @Override
    public void dealWithData(byte[] rawData) {
        // The last field read is the signature at bytes 29–30, so 31 bytes is the least that can
        // be parsed without an index error.
        if (rawData == null || rawData.length < 31) {
            return;
        }
        //Frame Version
        frameVersion = rawData[8];

        //Mac 地址
        byte[] macByte = new byte[6];
        // Bytes 9–14 hold the MAC. They go through Tools.reverse before being joined as hex with
        // ':' separators.
        System.arraycopy(rawData, 9, macByte, 0, 6);
        Tools.reverse(macByte);
        macAddress = Tools.bytesToHexString(macByte, ":");

        //电池电量
        batteryLevel = rawData[15];

        //固件版本
        String firmwareVersionBit = Tools.byteToBit(rawData[16]) + Tools.byteToBit(rawData[17]);
        // The 16-bit string of bytes 16–17 is split 3/6/7 bits. For example, the bits
        // 0010000100000011 give 001=1, 000010=2 and 0000011=3, so the version is "1.2.3".
        String soft = firmwareVersionBit.substring(0, 3);
        String main = firmwareVersionBit.substring(3, 9);
        String major = firmwareVersionBit.substring(9, 16);

        int softInt = Integer.parseInt(soft, 2);
        int mainInt = Integer.parseInt(main, 2);
        int majorInt = Integer.parseInt(major, 2);
        firmwareVersion = softInt + "." + mainInt + "." + majorInt;

        byte[] productIdByte = new byte[8];
        System.arraycopy(rawData, 18, productIdByte, 0, 8);
        // Of the 64 bits in bytes 18–25, only bits 20–35 are kept. This 16-bit window starts
        // mid-byte, so it is regrouped into fresh bytes rather than copied.
        String productIdBit = Tools.byteArrayToBit(productIdByte).substring(20, 36);
        // 16 bits / 8 gives a 2-byte product ID, which is formatted as hex below.
        byte[] productId = new byte[productIdBit.length() / 8];
        for (int i = 0; i < productId.length; i++) {
            productId[i] = Tools.bitToByte(productIdBit.substring(8 * i, 8 * (i + 1)));
        }
        String product = Tools.bytesToHexString(productId);
        PeripheralSupportInfo peripheralSupportInfo = new PeripheralSupportInfo();
        peripheralSupportInfo.setProductID(product);
        this.peripheralSupportInfo = peripheralSupportInfo;

        //Digital Signature
        byte[] digitalSignatureByte = new byte[2];
        // Bytes 29–30 are the signature. It is kept only as a hex string and shown in toString.
        System.arraycopy(rawData, 29, digitalSignatureByte, 0, 2);
        digitalSignature = Tools.bytesToHexString(digitalSignatureByte);
    }

    @Override
    public boolean isSameFrame(MinewFrame frame) {
        return frame instanceof DeviceStaticInfoFrame;
    }

    public int getFrameVersion() {
        return frameVersion;
    }

    public int getBattery() {
        return batteryLevel;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public PeripheralSupportInfo getPeripheralSupportInfo() {
        return peripheralSupportInfo;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || DeviceStaticInfoFrame.class != o.getClass()) return false;
        if (!super.equals(o)) return false;

        DeviceStaticInfoFrame that = (DeviceStaticInfoFrame) o;

        // Besides the base class, only battery, MAC and firmware version decide equality. Product
        // info and signature are ignored.
        if (batteryLevel != that.batteryLevel) return false;
        if (macAddress != null ? !macAddress.equals(that.macAddress) : that.macAddress != null) return false;
        return firmwareVersion != null ? firmwareVersion.equals(that.firmwareVersion) : that.firmwareVersion == null;
    }

    @Override
    public int hashCode() {
        int result;
        // The hash uses firmware version and battery. Both are compared in equals, so equal frames
        // always hash alike.
        result = firmwareVersion != null ? firmwareVersion.hashCode() : 0;
        result = 31 * result + batteryLevel;
        return result;
    }

    @Override
    public String toString() {
        return "DeviceStaticInfoFrame{" +
                "firmwareVersion='" + firmwareVersion + '\'' +
                ", batteryLevel=" + batteryLevel +
                ", macAddress='" + macAddress + '\'' +
                ", peripheralSupportInfo=" + peripheralSupportInfo +
                ", digitalSignature='" + digitalSignature + '\'' +
                '}';
    }
}
