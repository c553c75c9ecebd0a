/*
 * Parses a device static info advertising frame from a raw byte array of at least 31 bytes into
 * fields that the getters and toString expose. dealWithData reads fixed offsets: the frame version
 * at 8, a 6-byte address at 9 to 14, the battery at 15, a bit-packed firmware version at 16 to 17,
 * a product ID cut from the bit string of bytes 18 to 25, and a 2-byte signature at 29 to 30.
 * isSameFrame treats any instance of this class as the same frame, while equals compares content.
 */
package com.melrelix.radar.frames;

import com.melrelix.radar.utils.Tools;
import com.valnora.sensor.ble.MinewFrame;

public class DeviceStaticInfoFrame extends MinewFrame {
    private int frameVersion;

    private int batteryLevel;
    private String macAddress;
    private String firmwareVersion;
    private PeripheralSupportInfo peripheralSupportInfo;
    private String digitalSignature;

    public DeviceStaticInfoFrame() {
        super(RadarAdvertisingFrameType.DEVICE_STATIC_INFO_FRAME);
    }


    @Override
    public void dealWithData(byte[] data) {
        // Shorter or null input is ignored and leaves every field at its previous value; 31 bytes
        // are needed because the last index read is 30.
        if (data == null || data.length < 31) {
            return;
        }
        //byte 8
        byte frameVersionByte = data[8];
        // The byte is sign-extended to int, so raw values of 0x80 and above become negative; the
        // battery byte is stored the same way.
        frameVersion = frameVersionByte;
        //byte 9-14
        byte[] macBytes = new byte[6];
        System.arraycopy(data, 9, macBytes, 0, 6);
        Tools.reverse(macBytes);
        macAddress = Tools.bytesToHexString(macBytes, ":");
        //byte 15
        byte batteryByte = data[15];
        batteryLevel = batteryByte;
        //byte16-17
        byte firmwarePart1 = data[16];
        String firm1Bit = Tools.byteToBit(firmwarePart1);
        byte firmwarePart2 = data[17];
        String firm2Bit = Tools.byteToBit(firmwarePart2);
        String firstBit = firm1Bit + firm2Bit;

        // The combined bit string is split into 3, 6 and 7 bits; for example 0010000100000011
        // gives 001, 000010 and 0000011, which parse to 1, 2 and 3 and yield 1.2.3.
        String p1 = firstBit.substring(0, 3);
        String p2 = firstBit.substring(3, 9);
        String p3 = firstBit.substring(9, 16);

        int firmwareA = Integer.parseInt(p1, 2);
        int firmwareB = Integer.parseInt(p2, 2);
        int firmwareC = Integer.parseInt(p3, 2);

        firmwareVersion = firmwareA + "." + firmwareB + "." + firmwareC;

        //byte18-25
        byte[] peripheralBytes = new byte[8];
        System.arraycopy(data, 18, peripheralBytes, 0, 8);
        String peripheralBit = Tools.byteArrayToBit(peripheralBytes);
        // The product ID is bit characters 20 to 35, which do not line up with byte boundaries;
        // they are regrouped into len = 16 / 8 = 2 chunks of eight bits before hex formatting.
        String productId = peripheralBit.substring(20, 36);
        int len = productId.length() / 8;
        byte[] productBytes = new byte[len];
        for (int i = 0; i < len; i++) {
            productBytes[i] = Tools.bitToByte(productId.substring(i * 8, (i + 1) * 8));
        }
        String productIDHex = Tools.bytesToHexString(productBytes);
        // Only the product ID is set on the new PeripheralSupportInfo, which replaces any earlier
        // one.
        PeripheralSupportInfo peripheralSupportInfo = new PeripheralSupportInfo();
        peripheralSupportInfo.setProductID(productIDHex);
        this.peripheralSupportInfo = peripheralSupportInfo;

        //byte29-30
        byte[] digitalSignatureBytes = new byte[2];
        System.arraycopy(data, 29, digitalSignatureBytes, 0, 2);

        digitalSignature = Tools.bytesToHexString(digitalSignatureBytes);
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

    /**
     * Any instance of this class matches, whatever its contents.
     */
    @Override
    public boolean isSameFrame(MinewFrame minewFrame) {
        return minewFrame instanceof DeviceStaticInfoFrame;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public PeripheralSupportInfo getPeripheralSupportInfo() {
        return peripheralSupportInfo;
    }

    public int getBattery() {
        return batteryLevel;
    }

    public int getFrameVersion() {
        return frameVersion;
    }

    public String getMacAddress() {
        return macAddress;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // An exact class match is required, so a subclass instance never equals this one;
        // frameVersion, peripheral info and signature are not compared.
        if (o == null || o.getClass() != DeviceStaticInfoFrame.class) return false;
        if (!super.equals(o)) return false;

        DeviceStaticInfoFrame that = (DeviceStaticInfoFrame) o;

        if (batteryLevel != that.batteryLevel) return false;
        if (macAddress != null ? !macAddress.equals(that.macAddress) : that.macAddress != null) return false;
        return firmwareVersion != null ? firmwareVersion.equals(that.firmwareVersion)
                : that.firmwareVersion == null;
    }

    @Override
    public int hashCode() {
        // Uses only the firmware version and battery, both of which equals compares, so equal
        // frames hash alike.
        int result = firmwareVersion != null ? firmwareVersion.hashCode() : 0;
        result = 31 * result + batteryLevel;
        return result;
    }
}
