/*
 * Shared base for notifications that start with an 8-byte header. handleData takes the
 * characteristic value and the device address and hands both to dataChange. Subclasses read the
 * header's flags, frame type and total length through these helpers.
 */
package com.melrelix.radar.progress;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.melrelix.radar.manager.ConnProgress;
import com.rennotia.industry.utils.ByteUtil;
import com.melrelix.radar.utils.RadarSensorUtil;
import com.melrelix.radar.utils.Tools;

public abstract class NewProtocolNotifyProgress extends ConnProgress {

    protected boolean isMultiPacket(byte[] value) {
        // Bit 2 of byte 0. For example, 0x0C sets both this bit and bit 3, which isEncrypted
        // checks.
        int txEncrypted = value[0] >> 2 & 1;
        return txEncrypted == 1;
    }

    protected boolean isEncrypted(byte[] value) {
        int txEncrypted = value[0] >> 3 & 1;
        return txEncrypted == 1;
    }

    // upper six bits of the fourth header byte
    protected int getFrameType(byte[] value) {
        return Integer.parseInt(RadarSensorUtil.byteToBit(value[3]).substring(0, 6), 2);
    }

    // little-endian 32-bit length stored in header bytes 4..7
    protected int getTotalLength(byte[] value) {
        byte[] bytes = new byte[4];
        System.arraycopy(value, 4, bytes, 0, 4);
        ByteUtil.reverse(bytes);
        // Example: header bytes 1E 00 00 00 are reversed to 00 00 00 1E, giving 30. FF FF FF FF is
        // out of range for parseInt and throws NumberFormatException, which callers must handle.
        return Integer.parseInt(Tools.bytesToHexString(bytes), 16);
    }

    @Override
    public void handleData(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        byte[] value = characteristic.getValue();
        String address = gatt.getDevice().getAddress();
        dataChange(address, value);
    }
}
