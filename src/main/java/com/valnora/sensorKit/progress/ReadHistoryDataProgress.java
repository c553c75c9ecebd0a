/*
 * Collects history records that a sensor sends over several notification frames and delivers them
 * as a list to a ConnContext listener: temperature-humidity records (HtHistoryData) or door
 * records. dataChange parses on RadarSensorExecutors' disk-IO executor and reads the frame count
 * and frame number from the raw header. It strips the 12-byte header, decrypts when the first byte
 * is 0x18 and skips the extra leading fields of frame 1. By connection state 6 or 14 it routes the
 * data to onNotifyHtHistoryData or onNotifyDoorHistoryData. Those split the data into 8-byte
 * records, append them to a per-instance list and post the list to BaseSensorContext.sHandler when
 * the last frame arrives.
 */
package com.valnora.sensorKit.progress;

import android.util.Log;

import com.valnora.sensor.ble.bean.HtHistoryData;
import com.melrelix.radar.utils.RadarSensorExecutors;
import com.valnora.sensor.ble.manager.BaseSensorContext;
import com.valnora.sensor.ble.progress.ConnProgress;
import com.valnora.sensor.ble.utils.AESUtil;
import com.melrelix.radar.utils.LogUtil;
import com.valnora.sensor.ble.utils.NumberUtil;
import com.melrelix.radar.utils.RadarSensorUtil;
import com.valnora.sensorKit.bean.history.DoorHistoryData;
import com.valnora.sensorKit.manager.ConnContext;
import com.valnora.sensorKit.manager.SensorOperate;

import java.util.ArrayList;
import java.util.Arrays;

public class ReadHistoryDataProgress extends ConnProgress {
    /**
     * These scratch buffers are static, so every instance shares them, and they are rewritten for
     * each record.
     */
    public static final byte[] singleHt = new byte[8];
    public static final byte[] singleDoor = new byte[8];
    public static final byte[] timeBytes = new byte[4];
    public static final byte[] dataBytes = new byte[4];

    /**
     * Holds door records for the current transfer. It is cleared by frame 1 or by a "8000A4A4"
     * record and is handed to the listener as this same list object, not a copy.
     */
    private ArrayList<DoorHistoryData> allDoorHistoryList = new ArrayList<>();

    /**
     * Holds temperature-humidity records for the current transfer. It is cleared by frame 1 and is
     * handed to the listener as this same list object.
     */
    private ArrayList<HtHistoryData> allHtHistoryList = new ArrayList<>();

    /**
     * Decodes one frame of door records into allDoorHistoryList. indexLength and totalLength are
     * the frame number and frame count, and the list is delivered when they are equal.
     */
    private void onNotifyDoorHistoryData(final String address, byte[] data, final int indexLength, final int totalLength) {
        if (data == null) {
            BaseSensorContext.sHandler.post(new Runnable() {
                @Override
                public void run() {
                    ConnContext.sOnReceiveDoorDataListener.receiverData(address, allDoorHistoryList);
                }
            });
            return;
        }

        // A one-frame transfer with no records delivers the list at once.
        if (totalLength == 1 && data.length == 0) {
            BaseSensorContext.sHandler.post(new Runnable() {
                @Override
                public void run() {
                    ConnContext.sOnReceiveDoorDataListener.receiverData(address, allDoorHistoryList);
                }
            });
            return;

        }
        // Each record is 8 bytes: a 4-byte little-endian time followed by 4 data bytes.
        for (int i = 0; i < data.length; i += 8) {
            // A trailing fragment shorter than 8 bytes ends the method, so the delivery below is
            // skipped even on the last frame.
            if (i + singleHt.length > data.length) {
                return;
            }
            System.arraycopy(data, i, singleDoor, 0, singleDoor.length);

            System.arraycopy(singleDoor, 0, timeBytes, 0, timeBytes.length);
            System.arraycopy(singleDoor, 4, dataBytes, 0, dataBytes.length);
            // 大小端转换
            SensorOperate.reverse(timeBytes);
            String timestamp = "";
            for (int i1 = 0; i1 < timeBytes.length; i1++) {
                // Integer.toHexString sign-extends a negative byte, so 0x80 gives "ffffff80". The
                // padding and the cut to the last two characters leave exactly two hex digits per
                // byte.
                String character_high = Integer.toHexString(timeBytes[i1]);
                if (character_high.length() < 2) {
                    character_high = "0" + character_high;
                }
                character_high = character_high.substring(character_high.length() - 2);
                timestamp = timestamp + character_high;
                LogUtil.e(timestamp);
            }
            // After the reversal the digits read big-endian: "00000E10" parses to 3600 and is
            // stored as 3600000.
            long time = Long.parseLong(timestamp, 16) * 1000;
            String data_value = RadarSensorUtil.bytesToHexString(dataBytes);
            LogUtil.e("ConnSensorManager", "read door record data: " + data_value + " " + time);
            // The hex of the data bytes picks the record kind. "8000A4A4" clears what was
            // gathered, "8001A4A4" adds a time-only record, and anything else becomes a door
            // record.
            if (data_value.equals("8000A4A4")) {
                allDoorHistoryList.clear();
            } else if (data_value.equals("8001A4A4")) {
                allDoorHistoryList.add(new DoorHistoryData(address,time));
            } else {
                // Byte 4 equal to 0x00 makes the first flag true, and any nonzero byte 5 makes the
                // second flag true.
                DoorHistoryData doorHistoryData = new DoorHistoryData(address,
                        singleDoor[4] == 0x00,
                        singleDoor[5] != 0x00,
                        time);
                allDoorHistoryList.add(doorHistoryData);
            }
        }
        // Only the frame whose number equals the frame count triggers delivery; earlier frames
        // just append.
        if (indexLength == totalLength) {
            BaseSensorContext.sHandler.post(new Runnable() {
                @Override
                public void run() {
                    Log.e("tetetetetete", "android door history: " + allDoorHistoryList.size());
                    ConnContext.sOnReceiveDoorDataListener.receiverData(address, allDoorHistoryList);
                }
            });
        }
    }

    /**
     * Decodes one frame of temperature-humidity records into allHtHistoryList. It follows the same
     * null, empty single-frame, 8-byte record and last-frame rules as the door method.
     */
    private void onNotifyHtHistoryData(final String address, byte[] data, final int indexLength, final int totalLength) {
        Log.e("ConnSensorManager", "v2 onNotifyHtHistoryData: indexLength=" + indexLength + ",totalLength=" + totalLength);
        if (data == null) {
            BaseSensorContext.sHandler.post(new Runnable() {
                @Override
                public void run() {
                    ConnContext.sOnReceiveHtDataListener.receiverData(address, allHtHistoryList);
                }
            });
            return;
        }
        if (totalLength == 1 && data.length == 0) {
            BaseSensorContext.sHandler.post(new Runnable() {
                @Override
                public void run() {
                    ConnContext.sOnReceiveHtDataListener.receiverData(address, allHtHistoryList);
                }
            });
            return;

        }
        for (int i = 0; i < data.length; i += 8) {
            if (i + singleHt.length > data.length) {
                return;
            }
            System.arraycopy(data, i, singleHt, 0, singleHt.length);

            System.arraycopy(singleHt, 0, timeBytes, 0, timeBytes.length);
            System.arraycopy(singleHt, 4, dataBytes, 0, dataBytes.length);
            // 大小端转换
            SensorOperate.reverse(timeBytes);
            String timestamp = "";
            for (int i1 = 0; i1 < timeBytes.length; i1++) {
                String character_high = Integer.toHexString(timeBytes[i1]);
                if (character_high.length() < 2) {
                    character_high = "0" + character_high;
                }
                character_high = character_high.substring(character_high.length() - 2);
                timestamp = timestamp + character_high;
                LogUtil.e(timestamp);
            }
            long time = Long.parseLong(timestamp, 16) * 1000;
            // Each value is a signed whole part plus an unsigned fraction in 1/256 steps. Bytes
            // 0x19, 0x80 give 25 + 128/256 = 25.5, and bytes 0xFF, 0x80 give -1 + 0.5 = -0.5.
            float temp_float = singleHt[4] + (singleHt[5] & 0xff) / 256f;
            float hum_float = singleHt[6] + (singleHt[7] & 0xff) / 256f;
            float temperature = NumberUtil.formatValue(temp_float);
            float humidity = NumberUtil.formatValue(hum_float);
            String data_value = RadarSensorUtil.bytesToHexString(dataBytes);
            LogUtil.e("ConnSensorManager", "read ht record data: " + data_value + " " + time + " " + temperature + " " + humidity);
            // Unlike the door marker "8000A4A4", "8000A3A3" does not clear the list.
            if (data_value.equals("8000A3A3")) {
                // marker record, not stored
            } else if (data_value.equals("8001A3A3")) {
                allHtHistoryList.add(new HtHistoryData(address, time));
            } else {
                allHtHistoryList.add(new HtHistoryData(address, temperature, humidity, time));
            }
        }
        if (indexLength == totalLength) {
            BaseSensorContext.sHandler.post(new Runnable() {
                @Override
                public void run() {
                    ConnContext.sOnReceiveHtDataListener.receiverData(address, allHtHistoryList);
                }
            });
        }

    }

    /**
     * Reads the connection state before handing the work to the disk-IO executor, so routing uses
     * the state at notification time. Both lists are changed on the executor and read in Runnables
     * posted to sHandler.
     */
    @Override
    protected void dataChange(final String address, final byte[] value) {
        final Integer state = BaseSensorContext.connectionStateMap.get(address);
        RadarSensorExecutors.getInstance().getDiskIO().execute(new Runnable() {
            @Override
            public void run() {

                byte[] bytesCount = new byte[4];
                // Bytes 1 to 4 hold the frame count and then the frame number, each as a
                // big-endian 16-bit field. For example, 00 03 00 01 gives "00030001", so
                // totalLength is 3 and indexLength is 1.
                System.arraycopy(value, 1, bytesCount, 0, 4);
                String indexStr = RadarSensorUtil.bytesToHexString(bytesCount);
                int totalLength = Integer.parseInt(indexStr.substring(0, 4), 16);
                int indexLength = Integer.parseInt(indexStr.substring(4, 8), 16);
                // The 12-byte header is dropped before decryption. A value shorter than 12 bytes
                // throws NegativeArraySizeException.
                byte[] bytes = new byte[value.length - 12];
                System.arraycopy(value, 12, bytes, 0, value.length - 12);
                if (value[0] == (byte) 0x18) {
                    bytes = AESUtil.getInstance().decrypt(bytes);
                }
                // If decryption yields null, the list gathered so far goes to the listener that
                // matches the state, and the frame is otherwise ignored.
                if (bytes == null) {
                    // state is unboxed here, so if the listener is set but no state is recorded
                    // for the address, this throws NullPointerException.
                    if (ConnContext.sOnReceiveHtDataListener != null && state == 6) {
                        BaseSensorContext.sHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ConnContext.sOnReceiveHtDataListener.receiverData(address, allHtHistoryList);
                            }
                        });
                    } else if (ConnContext.sOnReceiveDoorDataListener != null && state == 14) {
                        BaseSensorContext.sHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ConnContext.sOnReceiveDoorDataListener.receiverData(address, allDoorHistoryList);
                            }
                        });
                    }
                    return;
                }
                LogUtil.e("ConnSensorManager", "onCharacterChanged SensorSend read history，解密，" + Arrays.toString(bytesCount) + " " + Arrays.toString(bytes) + " *** " + indexLength + " " + totalLength);
                if (ConnContext.sOnReceiveHtDataListener != null) {
                    LogUtil.e("ConnSensorManager", "onCharacterChanged ConnContext.sOnReceiveHtDataListener no null" + ",indexLength=" + indexLength);
                } else {
                    LogUtil.e("ConnSensorManager", "onCharacterChanged ConnContext.sOnReceiveHtDataListener " + " null" + ",indexLength=" + indexLength);
                }
                // State 6 routes to temperature-humidity parsing and state 14 to door parsing.
                // With neither state, or with the matching listener null, the frame is dropped.
                if (ConnContext.sOnReceiveHtDataListener != null && state == 6) {
                    // Frame 1 starts a new transfer. The list is cleared and the first 16
                    // decrypted bytes are skipped, so a first frame shorter than 16 bytes throws
                    // NegativeArraySizeException.
                    if (indexLength == 1) {
                        allHtHistoryList.clear();
                        byte[] historyData = new byte[bytes.length
                                - 2 //帧控制
                                - 4 //index
                                - 4 /*总共历史数据条数*/
                                - 6 /*时间戳*/];
                        System.arraycopy(bytes, 2 // 帧控制
                                        + 4 // index
                                        + 4/*总共历史数据条数*/
                                        + 6 /*时间戳*/
                                , historyData, 0, historyData.length);
                        onNotifyHtHistoryData(address, historyData, 1, totalLength);
                    } else {
                        onNotifyHtHistoryData(address, bytes, indexLength, totalLength);
                    }
                } else if (ConnContext.sOnReceiveDoorDataListener != null && state == 14) {
                    if (indexLength == 1) {
                        allDoorHistoryList.clear();
                        byte[] historyData = new byte[bytes.length
                                - 2 //帧控制
                                - 4 //index
                                - 4 /*总共历史数据条数*/
                                - 6 /*时间戳*/];
                        System.arraycopy(bytes, 2 // 帧控制
                                        + 4 // index
                                        + 4/*总共历史数据条数*/
                                        + 6 /*时间戳*/
                                , historyData, 0, historyData.length);
                        onNotifyDoorHistoryData(address, historyData, 1, totalLength);
                    } else {
                        onNotifyDoorHistoryData(address, bytes, indexLength, totalLength);
                    }
                }
            }
        });
    }

}
