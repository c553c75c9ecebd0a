/*
 * Reassembles a history transfer that a sensor sends as many notifications and turns it into a
 * list of HtHistoryData for ConnContext.sOnReceiveHtDataListener. handleData treats a 38-byte
 * value as the start of a request and resets the counters, and passes other values to dataChange,
 * which restarts a 5000 ms timeout and queues the frame on the disk IO executor. The first frame's
 * header gives the expected frame count. Once that many frames arrive, sortFragment2 re-splits the
 * joined bytes by each packet's own length, headers and 20 leading payload bytes are dropped, and
 * 8-byte records are decoded. The listener gets one list, empty on timeout, and is then cleared.
 */
package com.valnora.sensor.blev3.progress;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.valnora.sensor.ble.bean.HtHistoryData;
import com.melrelix.radar.utils.RadarSensorExecutors;
import com.valnora.sensor.ble.manager.BaseSensorContext;
import com.melrelix.radar.utils.LogUtil;
import com.valnora.sensor.ble.utils.NumberUtil;
import com.melrelix.radar.utils.RadarSensorUtil;
import com.valnora.sensor.blev3.manager.ConnContext;
import com.valnora.sensor.blev3.utils.ByteUtil;
import com.valnora.sensor.blev3.utils.CipherUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ReadHistoryDataProgress extends NotifyProgress {
    /**
     * Scratch buffers shared by every instance: each 8-byte record is copied into singleHt and
     * then split into a 4-byte time part and a 4-byte value part, all overwritten on every loop
     * pass.
     */
    public static final byte[] singleHt = new byte[8];
    public static final byte[] timeBytes = new byte[4];
    public static final byte[] dataBytes = new byte[4];
    /**
     * Frames of the current transfer in arrival order; created when the first frame arrives and
     * set to null once the transfer is delivered.
     */
    private List<byte[]> rawData;
    private String macAddress;
    /**
     * Packets re-split by sortFragment2 for the transfer being finished; released after their
     * payloads are extracted.
     */
    private byte[][] dfhHistoryArray;
    /**
     * First frame of the transfer in progress; null means the next buffered frame is read as a new
     * header frame.
     */
    private byte[] preData;

    /**
     * Records decoded from the latest transfer; cleared when a new transfer starts and copied
     * before being handed to the listener.
     */
    private ArrayList<HtHistoryData> allHtHistoryList = new ArrayList<>();
    /**
     * index counts frames received in the current transfer and total is the frame count declared
     * in the first frame's header; while total is 0 no transfer can complete.
     */
    private int index = -1;
    private int total = 0;
    /**
     * Milliseconds without any frame before the timeout runnable reports an empty list.
     */
    private int timeOut = 5000;
    /**
     * Runs only if no frame restarts the countdown in time; it delivers an empty list once and
     * clears the listener, and does nothing when a result was already delivered.
     */
    private Runnable timeOutRunnable = new Runnable() {
        @Override
        public void run() {
            if (ConnContext.sOnReceiveHtDataListener == null) {
                return;
            }
            ConnContext.sOnReceiveHtDataListener.receiverData(macAddress, new ArrayList<>());
            ConnContext.sOnReceiveHtDataListener = null;
        }
    };

    /**
     * update temp and hum data
     */
    private void analysisHistoryData(String macAddress, byte[] receivedBuf) {
        int i = 0;

        // Walks the buffer in 8-byte steps; trailing bytes that don't fill a whole record are
        // ignored, so a 20-byte buffer yields two records and drops 4 bytes.
        for (int index = 0; (index + singleHt.length) <= receivedBuf.length; index += singleHt.length) {
            System.arraycopy(receivedBuf, index, singleHt, 0, singleHt.length);
            System.arraycopy(singleHt, 0, timeBytes, 0, timeBytes.length);
            System.arraycopy(singleHt, 4, dataBytes, 0, dataBytes.length);

            i = 0;
            // The time field is little-endian, so it is reversed to most significant first before
            // being rendered as hex: bytes 10 32 54 76 become "76543210".
            ByteUtil.reverse(timeBytes);
            String timeStr = "";
            while (i < timeBytes.length) {
                // Integer.toHexString sign-extends negative bytes, so 0x80 gives "ffffff80";
                // padding short strings and keeping the last two characters yields exactly two hex
                // digits per byte.
                String item = Integer.toHexString(timeBytes[i]);

                if (item.length() < 2) {
                    item = "0" + item;
                }

                timeStr += item.substring(item.length() - 2);

                i++;
            }

            // The field counts seconds; multiplying by 1000 gives milliseconds, so 0x00000064
            // becomes 100000.
            long timeStamp = Long.parseLong(timeStr, 16) * 1000; // 时间
            // Signed whole part in the first byte plus an unsigned 1/256 fraction in the second:
            // 0x19 0x80 gives 25 + 128/256 = 25.5, and 0xFF 0x80 gives -1 + 0.5 = -0.5; humidity
            // uses bytes 2 and 3 the same way.
            float tempV = dataBytes[0] + (float) (dataBytes[1] & 0xff) / 256;
            float humV = dataBytes[2] + (float) (dataBytes[3] & 0xff) / 256;
            float temp = NumberUtil.formatValue(tempV);
            float hum = NumberUtil.formatValue(humV);
            // A record whose value bytes equal this marker is stored through the constructor that
            // takes 42070 instead of decoded temperature and humidity.
            if (RadarSensorUtil.bytesToHexString(dataBytes).equals("8001A3A3")) {
                allHtHistoryList.add(new HtHistoryData(macAddress, timeStamp, 42070));
            } else {
                allHtHistoryList.add(new HtHistoryData(macAddress, temp, hum, timeStamp));
            }
        }
    }

    /**
     * Same 8-byte record walk and seconds-to-milliseconds timestamp as analysisHistoryData, but
     * each value is a 16-bit field in hundredths.
     */
    private void parseIndustrialHtHistoryData(String macAddress, byte[] dfhHistoryArray) {
        int i = 0;

        for (int index = 0; (index + singleHt.length) <= dfhHistoryArray.length; index += singleHt.length) {
            System.arraycopy(dfhHistoryArray, index, singleHt, 0, singleHt.length);
            System.arraycopy(singleHt, 0, timeBytes, 0, timeBytes.length);
            System.arraycopy(singleHt, 4, dataBytes, 0, dataBytes.length);

            i = 0;
            ByteUtil.reverse(timeBytes);
            String timeStr = "";
            while (i < timeBytes.length) {
                String item = Integer.toHexString(timeBytes[i]);

                if (item.length() < 2) {
                    item = "0" + item;
                }

                timeStr += item.substring(item.length() - 2);

                i++;
            }

            long timeStamp = Long.parseLong(timeStr, 16) * 1000; // 时间

            // The hex string is parsed as an int and narrowed to short, so results above 0x7FFF
            // turn negative: 0xFF38 becomes -200, which divides to -2.00.
            short byteAsInt1 = (short) Integer.parseInt(RadarSensorUtil.translateLittleEndToString(new byte[]{dataBytes[0], dataBytes[1]}), 16);

            float tempV = (float) byteAsInt1 / 100;
            short byteAsInt2 = (short) Integer.parseInt(RadarSensorUtil.translateLittleEndToString(new byte[]{dataBytes[2], dataBytes[3]}), 16);

            float humV = (float) byteAsInt2 / 100;
            RadarSensorUtil.bytesToHexString(dataBytes);
            allHtHistoryList.add(new HtHistoryData(macAddress, tempV, humV, timeStamp));
        }
    }

    /**
     * Exposes peelDfh(byte[][]) unchanged.
     */
    public byte[] peelDfhTest(byte[][] splitArr) {
        return peelDfh(splitArr);
    }


    /**
     * Joins payloads into one array, skipping the first 20 bytes of the first one: payloads of 40
     * and 30 bytes give 50 bytes. With no payloads, or a first payload shorter than 20 bytes, the
     * result is empty.
     */
    private byte[] peelDfh(byte[][] splitArr) {

        int length = 0;
        for (int i = 0; i < splitArr.length; i++) {
            length += splitArr[i].length;
        }
        if (splitArr.length == 0 || splitArr[0].length < 20) {
            return new byte[0];
        }
        byte[] dfhStruct = new byte[length - 20];
        int index = 0;
        System.arraycopy(splitArr[0], 20, dfhStruct, index, splitArr[0].length - 20);

        index += splitArr[0].length - 20;
        for (int i = 1; i < splitArr.length; i++) {
            System.arraycopy(splitArr[i], 0, dfhStruct, index, splitArr[i].length);
            index += splitArr[i].length;
        }
        return dfhStruct;
    }

    /**
     * Same as the one-argument form, with the skipped prefix of the first payload given by
     * countHistory; a negative count or one longer than the first payload returns an empty array.
     */
    private byte[] peelDfh(byte[][] splitArr, int countHistory) {

        int length = 0;
        for (int i = 0; i < splitArr.length; i++) {
            length += splitArr[i].length;
        }
        if (splitArr.length == 0 || countHistory < 0 || splitArr[0].length < countHistory) {
            return new byte[0];
        }
        byte[] dfhStruct = new byte[length - countHistory];
        int index = 0;
        System.arraycopy(splitArr[0], countHistory, dfhStruct, index, splitArr[0].length - countHistory);

        index += splitArr[0].length - countHistory;
        for (int i = 1; i < splitArr.length; i++) {
            System.arraycopy(splitArr[i], 0, dfhStruct, index, splitArr[i].length);
            index += splitArr[i].length;
        }
        return dfhStruct;
    }

    /**
     * Rebuilds packets by taking the maximum packet length from byte 5 of the first record; when
     * the count beforeLength + (i % 5) - 1 is nonzero, that many bytes from the end of the
     * previous record are placed before the record's own bytes, so the count cycles over groups of
     * five records.
     */
    private byte[][] sortFragment(byte[]... records) {
        for (int i = 0; i < records.length; i++) {
            int length = records[i].length;
        }
        if (records.length == 0) {
            return records;
        }

        byte[][] structArray = new byte[records.length][];
        if (records.length == 1) {
            structArray[0] = records[0];
        } else {

            // 获取最大长度
            int maxLength = ByteUtil.translate(records[0][5]);
            int beforeLength = records[0].length - maxLength;
            // 将records转化为structArray
            for (int i = 0; i < records.length; i++) {
                int lengthIndex = i % 5;
                int framentLength = beforeLength + lengthIndex - 1;
                int avaliableBepeatLength = Math.min(records[i].length, maxLength);
                if (i == records.length - 1) {
                    structArray[i] = new byte[framentLength + avaliableBepeatLength];
                } else if (lengthIndex == 0) {
                    structArray[i] = new byte[framentLength + avaliableBepeatLength];
                } else {
                    int defaultLength = Math.min(maxLength, records[i].length + framentLength);
                    structArray[i] = new byte[defaultLength];
                }
                if (framentLength == 0) {
                    System.arraycopy(records[i], 0, structArray[i], 0, structArray[i].length);
                } else {
                    System.arraycopy(records[i - 1], maxLength - framentLength + 1, structArray[i], 0, framentLength);
                    System.arraycopy(records[i], 0,
                            structArray[i], framentLength, structArray[i].length - framentLength);
                }
            }
        }


        return structArray;
    }

    /**
     * Re-splits the notifications by packet boundaries instead of by how they arrived: all frames
     * are joined, then each packet is cut at the length stored in byte 5 of its 12-byte header.
     * Frames of 20 and 20 bytes whose first header says 25 give a 25-byte packet followed by one
     * starting at offset 25.
     */
    private byte[][] sortFragment2(byte[]... records) {
        int length = 0;
        for (int i = 0; i < records.length; i++) {
            length += records[i].length;
        }
        if (records.length == 0) {
            return records;
        }
        byte[] totalArray = new byte[length];
        int start = 0;
        for (int i = 0; i < records.length; i++) {
            System.arraycopy(records[i], 0, totalArray, start, records[i].length);
            start += records[i].length;
        }
        byte[] fixHeaderBytes = new byte[12];
        System.arraycopy(totalArray, 0, fixHeaderBytes, 0, 12);
        byte[] historyHeadBytes = new byte[2];
        System.arraycopy(fixHeaderBytes, 1, historyHeadBytes, 0, 2);
        ByteUtil.reverse(historyHeadBytes);
        String historyHead = RadarSensorUtil.bytesToHexString(historyHeadBytes);
        int totalData = Integer.parseInt(historyHead, 16);
        // At most one packet per received frame is read, whatever count the header declares.
        if (records.length != totalData) {
            totalData = records.length;
        }

        byte[][] orderedArray = new byte[totalData][];

        byte[] historyLengthBytes = new byte[3];
        System.arraycopy(records[0], 9, historyLengthBytes, 0, 3);
        ByteUtil.reverse(historyLengthBytes);
        String historyLengthStr = RadarSensorUtil.bytesToHexString(historyLengthBytes);
        int historyLength = Integer.parseInt(historyLengthStr, 16);

        int newIndex = 0;
        int count = 0;
        for (int i = 0; i < totalData; i++) {
            byte[] tmp = new byte[12];
            // Stops when fewer than 13 bytes remain, so a whole header can always be read at
            // newIndex.
            if (newIndex + 12 >= totalArray.length) {
                // 数据解析失败
                break;
            }
            System.arraycopy(totalArray, newIndex, tmp, 0, 12);
            // 解析数据头，获取包长度
            int realLength = ByteUtil.translate(tmp[5]);
            // A length shorter than its own header or running past the joined data ends the walk,
            // keeping the packets already cut.
            if (realLength < 12 || newIndex + realLength > totalArray.length) {
                // 数据解析失败
                break;
            }
            byte[] pkg = new byte[realLength];
            System.arraycopy(totalArray, newIndex, pkg, 0, realLength);
            newIndex += realLength;
            orderedArray[i] = pkg;
            count++;
        }
        // Trims unused slots so callers see only the packets actually cut.
        if (count < orderedArray.length) {
            orderedArray = Arrays.copyOf(orderedArray, count);
        }

        for (int i = 0; i < orderedArray.length; i++) {
            int length1 = orderedArray[i].length;
        }


        return orderedArray;
    }

    @Override
    protected void dataChange(String address, byte[] data) {
        LogUtil.e("ConnSensorManager", "readHistory，dataChange length" + data.length + "value=" + Arrays.toString(data));
        macAddress = address;
        // Each frame cancels and re-posts the timeout, so it fires only after 5000 ms with no
        // frames at all.
        BaseSensorContext.sHandler.removeCallbacks(timeOutRunnable);
        postDelayed(timeOutRunnable, timeOut);
        // 19-byte notifications are only decoded for the log and returned; they are never buffered
        // and do not count towards total.
        if (data.length == 19) {
            byte[] bufferLength;

            bufferLength = new byte[data.length - 12];
            System.arraycopy(data, 12, bufferLength, 0, bufferLength.length);
            if (data[0] == 0x18) { // support encryption
                CipherUtil.encrypt(bufferLength);
            }
            LogUtil.e("ConnSensorManager", "readHistory，continue " + Arrays.toString(bufferLength));
            return;
        }
        // Buffering and parsing run on the disk IO executor, so the fields shared with handleData
        // are used from that thread; the listener is reached through post.
        RadarSensorExecutors.getInstance().getDiskIO().execute(new Runnable() {
            @Override
            public void run() {
                byte[] bufferLength;
                // No preData means this frame opens a transfer: bytes 1-2 hold the little-endian
                // frame count, so 03 00 gives total 3, and the old records and frames are
                // discarded.
                if (preData == null) {
                    // A first frame shorter than its 12-byte header is dropped without counting.
                    if (data.length < 12) {
                        return;
                    }

                    byte[] totalPack = new byte[2];
                    System.arraycopy(data, 1, totalPack, 0, 2);
                    ByteUtil.reverse(totalPack);
                    String totalPackStr = RadarSensorUtil.bytesToHexString(totalPack);
                    total = Integer.parseInt(totalPackStr, 16);
                    // 重置接收标志位及数据
                    index = 0;
                    allHtHistoryList.clear();
                    rawData = new ArrayList<>(total);
                    // 添加有效数据
                    rawData.add(data);
                    preData = data;
                } else {
                    if (rawData != null) {
                        rawData.add(data);
                    }
                }
                index++;
                // Parsing waits until index reaches the declared total; with total 3 the third
                // buffered frame triggers it.
                if (total == 0 || index < total) {
                    return;
                }
                byte[][] splitRawArr = new byte[rawData.size()][];

                for (int i = 0; i < splitRawArr.length; i++) {
                    splitRawArr[i] = rawData.get(i);
                }


                // check frames is complete;
                byte[] headBytes = new byte[12];
                System.arraycopy(splitRawArr[0], 0, headBytes, 0, 12);

                // 报文信息
                byte[] totalBytes = new byte[2];
                System.arraycopy(splitRawArr[0], 1, totalBytes, 0, 2);// 复制部分字节到新的字节数组
                // 总历史帧数
                ByteUtil.reverse(totalBytes);
                String totalStr = RadarSensorUtil.bytesToHexString(totalBytes);
                int totalFrames = Integer.parseInt(totalStr, 16);
                // 历史数据长度
                byte[] historyLengthBytes = new byte[3];
                System.arraycopy(splitRawArr[0], 9, historyLengthBytes, 0, 3);// 复制部分字节到新的字节数组
                ByteUtil.reverse(historyLengthBytes);
                String historyLengthStr = RadarSensorUtil.bytesToHexString(historyLengthBytes);
                // Bytes 9-11 of the first header hold the little-endian length of the history
                // payload.
                int historyLength = Integer.parseInt(historyLengthStr, 16);
                // 校验位
                byte checkByte = headBytes[8];
                int checkInt = Integer.parseInt(RadarSensorUtil.bytesToHexString(checkByte), 16);
                String bits = RadarSensorUtil.intToBit(checkInt);
                int checkulon = Integer.parseInt(bits.substring(0, 6), 2);
                dfhHistoryArray = sortFragment2(splitRawArr);
                int realTotalLength = 0;
                for (int i = 0; i < dfhHistoryArray.length; i++) {
                    realTotalLength += dfhHistoryArray[i].length;
                }
                // Complete when the packets add up to one 12-byte header per frame plus the
                // history length, so 3 frames and 100 bytes give 136; receiving more frames than
                // declared also ends the wait. Otherwise later frames are appended and this check
                // runs again.
                if (realTotalLength == totalFrames * 12 + historyLength || rawData.size() > total) {
                    BaseSensorContext.sHandler.removeCallbacks(timeOutRunnable);
                    // 清空接收帧资源
                    rawData.clear();
                    rawData = null;
                    preData = null;
                    index = 0;
                    if (ConnContext.sOnReceiveHtDataListener == null) {
                        return;
                    }

                    byte[][] noPeelingHead = new byte[dfhHistoryArray.length][];
                    for (int i = 0; i < dfhHistoryArray.length; i++) {
                        // Each packet loses its 12-byte header; a payload whose packet starts with
                        // 0x18 is passed to CipherUtil.encrypt before it is joined.
                        bufferLength = new byte[dfhHistoryArray[i].length - 12];
                        System.arraycopy(dfhHistoryArray[i], 12, bufferLength, 0, bufferLength.length);
                        if (dfhHistoryArray[i][0] == 0x18) { // support encryption
                            CipherUtil.encrypt(bufferLength);
                        }
                        noPeelingHead[i] = bufferLength;
                    }
                    dfhHistoryArray = null;
                    byte[] peelDfh = peelDfh(noPeelingHead);

                    // Sensor types 33 and 34 use the hundredths format; every other type uses the
                    // whole-plus-1/256 format.
                    if (BaseSensorContext.connectedMap.get(address).getType() != 34 && BaseSensorContext.connectedMap.get(address).getType() != 33) {
                        analysisHistoryData(address, peelDfh);
                    } else {// 工业温湿度
                        parseIndustrialHtHistoryData(address, peelDfh);
                    }

                    // A copy is posted because allHtHistoryList is cleared when the next transfer
                    // begins.
                    final ArrayList<HtHistoryData> result = new ArrayList<>(allHtHistoryList);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            ConnContext.sOnReceiveHtDataListener.receiverData(address, result);
                            // Clearing the listener makes delivery one-shot, so a later timeout
                            // finds nothing to call.
                            ConnContext.sOnReceiveHtDataListener = null;
                        }
                    });
                }
            }
        });
    }

    @Override
    public void handleData(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        byte[] value = characteristic.getValue();
        // A 38-byte value goes to the base class and resets the transfer state so the next frame
        // is read as a header frame; the shared scratch buffers are zeroed on the same executor
        // that parses.
        if (value.length == 38) {
            super.handleData(gatt, characteristic);
            // 重置接收标志位及数据
            total = 0;
            index = 0;
            preData = null;
            RadarSensorExecutors.getInstance().getDiskIO().execute(new Runnable() {
                @Override
                public void run() {
                    Arrays.fill(singleHt, ( byte )0);
                    Arrays.fill(timeBytes, ( byte )0);
                    Arrays.fill(dataBytes, ( byte )0);
                }
            });
        } else {
            // Every other value is treated as a history frame of the device's address.
            dataChange(gatt.getDevice().getAddress(), value);
        }
    }

    /**
     * Exposes analysisHistoryData; decoded records are added to allHtHistoryList.
     */
    public void testAnalysis(String address, byte[] data) {
        analysisHistoryData(address, data);
    }
}
