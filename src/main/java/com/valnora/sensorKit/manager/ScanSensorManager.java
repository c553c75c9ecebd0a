/*
 * Turns raw BLE advertisement bytes into sensor modules and decoded frames. createSensorInstance
 * picks a temperature-humidity module or a door module from byte 7 of the record. handleScanRecord
 * later routes each record for that module, using the same byte-7 test, to a parser for that type.
 * Each parser reads the frame selector at byte 8 and copies the payload into a buffer, decrypting
 * it for some selectors of 0x80 and above. It then decodes the payload into a frame object and
 * attaches that frame to the module under its frame type. Records too short for most selectors, or
 * whose decryption yields null, are dropped without changing the module.
 */
package com.valnora.sensorKit.manager;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import androidx.annotation.RestrictTo;

import com.valnora.sensor.ble.MinewFrame;
import com.valnora.sensor.ble.bean.HtSensorModule;
import com.valnora.sensor.ble.bean.SensorModule;
import com.valnora.sensor.ble.manager.BaseScanSensorManager;
import com.valnora.sensor.ble.utils.Aes;
import com.valnora.sensor.blev3.frames.ht.DeviceStaticInfoFrame;
import com.melrelix.radar.utils.LogUtil;
import com.melrelix.radar.utils.RadarSensorUtil;
import com.valnora.sensorKit.bean.DoorSensorModule;
import com.valnora.sensorKit.enums.DoorFrameType;
import com.valnora.sensorKit.enums.HtFrameType;
import com.valnora.sensorKit.frames.door.DoorAlarmInfoFrame;
import com.valnora.sensorKit.frames.door.DoorStaticInfoFrame;
import com.valnora.sensorKit.frames.ht.HistoryErrorInfoFrame;
import com.valnora.sensorKit.frames.ht.HtFrame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Class description：
 * The scanner returns the management class, which is used to process the report and back of the scanner
 *
 */
public class ScanSensorManager extends BaseScanSensorManager {

    private final String TAG = "ScanSensorManager";

    /**
     * Package-private, so only code in this package can create the manager; the context goes
     * straight to the base class.
     */
    ScanSensorManager(Context context) {
        super(context);
    }

    private HashMap<String, SensorModule> mScanResultMap = new HashMap<>();
    private ArrayList<SensorModule> mScanResultList = new ArrayList<>();

    /**
     * Processing device returns data in operation mode
     */
    private void dealWithDoorScanRecord(DoorSensorModule module, byte[] data) {
        LogUtil.i(TAG, "doorScan: " + module.getMacAddress() + " " + data.length + " " + Arrays.toString(data));
        // Byte 8 selects the frame, so a record shorter than 9 bytes carries no selector and is
        // ignored.
        if (data.length < 9) {
            return;
        }
        MinewFrame minewFrame = null;
        DoorFrameType doorFrameType = null;
        // data[8] is a signed byte widened to int, so a selector byte 0x80 arrives as 0xFFFFFF80
        // (-128); the high cases are written in this sign-extended form to match.
        switch (data[8]) {
            case 0x00:
                DoorStaticInfoFrame doorStaticInfoFrame = new DoorStaticInfoFrame(0);
                minewFrame = doorStaticInfoFrame;
                // Plain static info needs 9 + 14 = 23 bytes; a shorter record leaves the new frame
                // unused and the module unchanged.
                if (data.length < 9 + doorDsi0Bytes.length) {
                    break;
                }
                // The payload buffers are fields reused on every call rather than allocated per
                // record, so each record of this type overwrites the previous bytes.
                System.arraycopy(data, 9, doorDsi0Bytes, 0, doorDsi0Bytes.length);
                doorStaticInfoFrame.dealWithData(doorDsi0Bytes);
                doorFrameType = DoorFrameType.DEVICE_STATIC_INFO_FRAME;
                module.addFrameType(doorFrameType, minewFrame);
                break;
            case 0x01:
                DoorAlarmInfoFrame doorAlarmInfoFrame = new DoorAlarmInfoFrame(0);
                minewFrame = doorAlarmInfoFrame;
                // Needs 9 + 11 = 20 bytes for the 11-byte alarm payload at offsets 9..19.
                if (data.length < 9 + doorDaiBytes1.length) {
                    break;
                }
                System.arraycopy(data, 9, doorDaiBytes1, 0, doorDaiBytes1.length);
                doorAlarmInfoFrame.dealWithData(doorDaiBytes1);
                doorFrameType = DoorFrameType.DOOR_ALARM_INFO_FRAME;
                module.addFrameType(doorFrameType, minewFrame);
                break;
            case 0x02:
                HistoryErrorInfoFrame historyErrorInfoFrame = new HistoryErrorInfoFrame();
                minewFrame = historyErrorInfoFrame;
                // Unlike the other cases, the history-error bytes are copied from offset 0, so the
                // 13 bytes handed to the frame include the header and the selector at index 8.
                if (data.length < doorHei2.length) {
                    break;
                }
                System.arraycopy(data, 0, doorHei2, 0, doorHei2.length);
                historyErrorInfoFrame.dealWithData(doorHei2);
                doorFrameType = DoorFrameType.HISTORY_ERROR_INFO_FRAME;
                module.addFrameType(doorFrameType, minewFrame);
                break;
            case 0xFFFFFF80:
                doorStaticInfoFrame = new DoorStaticInfoFrame(0);
                minewFrame = doorStaticInfoFrame;
                // 25 bytes cover the 14 encrypted bytes at 9..22 plus bytes 23 and 24, which feed
                // the decryption step below.
                if (data.length < 25) {
                    break;
                }
                System.arraycopy(data, 9, doorDsi128Bytes, 0, doorDsi128Bytes.length);
                eaxKey[eaxKey.length - 1] = data[24];
                byte[] tmpBytes = Aes.eaxDecrypt(eaxKey, doorDsi128Bytes, new byte[]{data[23]});
                // A null result from decryption drops the record; no frame is added to the module.
                if (tmpBytes == null) {
                    break;
                }
                doorStaticInfoFrame.dealWithData(tmpBytes);
                doorFrameType = DoorFrameType.DEVICE_STATIC_INFO_FRAME;
                module.addFrameType(doorFrameType, minewFrame);
                break;
            case 0xFFFFFF81:
                doorAlarmInfoFrame = new DoorAlarmInfoFrame(0);
                minewFrame = doorAlarmInfoFrame;
                // 22 bytes cover the 11 encrypted bytes at 9..19 plus bytes 20 and 21 used by the
                // decryption call.
                if (data.length < 22) {
                    break;
                }
                System.arraycopy(data, 9, doorDai127Bytes, 0, doorDai127Bytes.length);
                eaxKey[eaxKey.length - 1] = data[21];
                tmpBytes = Aes.eaxDecrypt(eaxKey, doorDai127Bytes, new byte[]{data[20]});
                if (tmpBytes == null) {
                    break;
                }
                doorAlarmInfoFrame.dealWithData(tmpBytes);
                doorFrameType = DoorFrameType.DOOR_ALARM_INFO_FRAME;
                module.addFrameType(doorFrameType, minewFrame);
                break;
            case 0xFFFFFF82:
                historyErrorInfoFrame = new HistoryErrorInfoFrame();
                minewFrame = historyErrorInfoFrame;
                // Handled exactly like plain selector 0x02, with no decryption.
                if (data.length < doorHei2.length) {
                    break;
                }
                System.arraycopy(data, 0, doorHei2, 0, doorHei2.length);
                historyErrorInfoFrame.dealWithData(doorHei2);
                doorFrameType = DoorFrameType.HISTORY_ERROR_INFO_FRAME;
                module.addFrameType(doorFrameType, minewFrame);
                break;
            default:
                break;
        }
    }

    /**
     * Processing device returns data in operation mode
     */
    private void dealWithHtScanRecord(HtSensorModule module, byte[] data) {
        LogUtil.i(TAG, "htScan: " + module.getMacAddress() + " " + data.length + " " + Arrays.toString(data));
        // Same 9-byte floor as the door parser, since byte 8 is the selector.
        if (data.length < 9) {
            return;
        }
        final HtFrameType frameType;
        final MinewFrame minewFrame;

        switch (data[8]) {
            case 0x00:
                // The version-0 HT payload is 11 bytes, so at least 20 bytes are needed; version 3
                // (selectors 0x03 and 0x83) uses 12 bytes instead.
                byte[] tmpBytes = new byte[11];
                HtFrame htFrame = new HtFrame();
                htFrame.setVersion(0);
                if (data.length < 9 + tmpBytes.length) {
                    break;
                }
                System.arraycopy(data, 9, tmpBytes, 0, tmpBytes.length);
                htFrame.dealWithData(tmpBytes);
                frameType = HtFrameType.HT_FRAME;
                minewFrame = htFrame;
                module.addFrameType(frameType, minewFrame);
                break;

            case 0xFFFFFF80:
                tmpBytes = new byte[11];
                htFrame = new HtFrame();
                htFrame.setVersion(0);
                // 22 bytes: 11 encrypted bytes at 9..19, then bytes 20 and 21 for the decryption
                // call.
                if (data.length < 22) {
                    break;
                }
                System.arraycopy(data, 9, tmpBytes, 0, tmpBytes.length);
                eaxKey[eaxKey.length - 1] = data[21];
                tmpBytes = Aes.eaxDecrypt(eaxKey, tmpBytes, new byte[]{data[20]});
                // Returning here has the same effect as break, because nothing follows the switch.
                if (tmpBytes == null) {
                    return;
                }
                htFrame.dealWithData(tmpBytes);
                frameType = HtFrameType.HT_FRAME;
                minewFrame = htFrame;
                module.addFrameType(frameType, minewFrame);
                break;

            case 0xFFFFFF83:
                tmpBytes = new byte[12];
                htFrame = new HtFrame();
                htFrame.setVersion(3);
                // 23 bytes: 12 encrypted bytes at 9..20, then bytes 21 and 22 for the decryption
                // call.
                if (data.length < 23) {
                    break;
                }
                System.arraycopy(data, 9, tmpBytes, 0, tmpBytes.length);
                eaxKey[eaxKey.length - 1] = data[22];
                tmpBytes = Aes.eaxDecrypt(eaxKey, tmpBytes, new byte[]{data[21]});
                if (tmpBytes == null) {
                    return;
                }
                htFrame.dealWithData(tmpBytes);
                frameType = HtFrameType.HT_FRAME;
                minewFrame = htFrame;
                module.addFrameType(frameType, minewFrame);
                break;

            case 0xFFFFFF82:
                tmpBytes = new byte[16];
                HistoryErrorInfoFrame historyErrorInfoFrame = new HistoryErrorInfoFrame();
                // There is no length check here: the copy starts at offset 0 and its count is
                // capped at both data.length - 9 and 16. For a 20-byte record, 11 bytes are copied
                // and the last 5 bytes of the buffer stay zero; a 9-byte record copies nothing.
                System.arraycopy(data, 0, tmpBytes, 0, Math.min(data.length - 9, tmpBytes.length));
                historyErrorInfoFrame.dealWithData(tmpBytes);
                frameType = HtFrameType.HISTORY_ERROR_INFO_FRAME;
                minewFrame = historyErrorInfoFrame;
                module.addFrameType(frameType, minewFrame);
                break;

            // Selector 0x81 shares the plain 0x01 path, with no decryption: 16 static-info bytes
            // at 9..24, so 25 bytes are required.
            case 0xFFFFFF81:
            case 0x01:
                tmpBytes = new byte[16];
                DeviceStaticInfoFrame deviceStaticInfoFrame = new DeviceStaticInfoFrame();
                if (data.length < 9 + tmpBytes.length) {
                    break;
                }
                System.arraycopy(data, 9, tmpBytes, 0, tmpBytes.length);
                deviceStaticInfoFrame.dealWithData(tmpBytes);
                frameType = HtFrameType.DEVICE_STATIC_INFO_FRAME;
                minewFrame = deviceStaticInfoFrame;
                module.addFrameType(frameType, minewFrame);
                break;
            case 0x02:
                tmpBytes = new byte[16];
                historyErrorInfoFrame = new HistoryErrorInfoFrame();
                System.arraycopy(data, 0, tmpBytes, 0, Math.min(data.length - 9, tmpBytes.length));
                historyErrorInfoFrame.dealWithData(tmpBytes);
                frameType = HtFrameType.HISTORY_ERROR_INFO_FRAME;
                minewFrame = historyErrorInfoFrame;
                module.addFrameType(frameType, minewFrame);
                break;
            case 0x03:
                byte[] bytes = new byte[12];
                htFrame = new HtFrame();
                htFrame.setVersion(3);
                if (data.length < 9 + bytes.length) {
                    break;
                }
                System.arraycopy(data, 9, bytes, 0, bytes.length);
                htFrame.dealWithData(bytes);
                // Unlike the other HT cases, the frame type is passed directly here instead of
                // going through the final locals.
                module.addFrameType(HtFrameType.HT_FRAME, htFrame);
                break;
            default:
                break;
        }
    }

    /**
     * Key of the encrypted frames (0x80-0x83). It is empty.
     */
    private byte[] eaxKey = new byte[]{};
    /**
     * Fixed-size payload buffers hold 14 bytes for static info, 11 for alarm info and 13 for
     * history-error; their sizes set the minimum record lengths checked in the door parser.
     */
    private byte[] doorDsi128Bytes = new byte[14];
    private byte[] doorDsi0Bytes = new byte[14];
    private byte[] doorDai127Bytes = new byte[11];
    private byte[] doorDaiBytes1 = new byte[11];
    private byte[] doorHei2 = new byte[13];

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
    @Override
    public SensorModule createSensorInstance(BluetoothDevice device, byte[] scanRecord) {
        // A byte 7 equal to 0xa3 marks a temperature-humidity sensor; every other value yields a
        // door module.
        SensorModule sensorModule =
                (scanRecord[7] == (byte) 0xa3) ? new HtSensorModule(device.getAddress(), "")
                        : new DoorSensorModule(device.getAddress(), "");
        return sensorModule;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
    @Override
    public void handleScanRecord(SensorModule module, byte[] value) {
        // Uses the same byte-7 test as createSensorInstance. The cast holds only if the module was
        // created from a record with the same byte 7; otherwise it throws ClassCastException.
        if (value[7] == (byte) 0xa3) {
            dealWithHtScanRecord((HtSensorModule) module, value);
        } else  {
            dealWithDoorScanRecord((DoorSensorModule) module, value);
        }
    }

    @Override
    public boolean isMinewSensor(byte[] scanRecord) {
        // The sensor check is delegated entirely to RadarSensorUtil; this class adds no test of
        // its own.
        return RadarSensorUtil.isMinewSensor(scanRecord);
    }

}
