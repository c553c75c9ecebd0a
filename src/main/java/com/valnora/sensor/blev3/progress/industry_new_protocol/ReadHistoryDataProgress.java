/*
 * Collects the numbered packets of a history-data reply from one sensor. When the last packet
 * arrives, it rebuilds, decodes and parses them into temperature/humidity records for a one-shot
 * listener. dataChange reads the packet total and index from each 12-byte header and resets the
 * shared list and record buffer on index 0. Every packet goes to a disk-IO executor task that
 * appends it to the list. The task for the final index re-splits the joined bytes with
 * sortFragment2, checks the total length, strips headers and runs 0x18 payloads through
 * CipherUtil.encrypt. It then drops 20 leading bytes with peelDfh, parses 8-byte records for
 * device types 0x21 and 0x22, and posts the result.
 */
package com.valnora.sensor.blev3.progress.industry_new_protocol;

import com.valnora.sensor.ble.bean.HtHistoryData;
import com.melrelix.radar.utils.RadarSensorExecutors;
import com.valnora.sensor.ble.manager.BaseSensorContext;
import com.melrelix.radar.utils.LogUtil;
import com.melrelix.radar.utils.RadarSensorUtil;
import com.valnora.sensor.blev3.manager.ConnContext;
import com.valnora.sensor.blev3.utils.ByteUtil;
import com.valnora.sensor.blev3.utils.CipherUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ReadHistoryDataProgress extends NewProtocolNotifyProgress {

    private String macAddress;
    private List<byte[]> rawData;//原始数据
    /**
     * Holds the output of sortFragment2 between re-splitting and header stripping, and is set back
     * to null once the payloads have been copied out.
     */
    private byte[][] dfhHistoryArray;//按包拆分后的原始数据
    /**
     * Accumulates parsed records across parse calls and is cleared only when a packet with index 0
     * arrives. A copy of it, not the list itself, is handed to the listener.
     */
    private ArrayList<HtHistoryData> allHtHistoryList = new ArrayList<>();

    private int currentIndex = 0;//当前包序列号
    private int total = 0;//总包数
    /**
     * Keeps at most one 26-byte packet whose getDehLength value is nonzero. That packet never
     * enters rawData and is only decoded and logged after a history transfer completes.
     */
    private List<byte[]> lastOperateByte = new ArrayList<>();//区分连续发送的两条

    private int timeOut = 5000;

    public static final byte[] singleHt = new byte[8];
    public static final byte[] timeBytes = new byte[4];
    public static final byte[] dataBytes = new byte[4];

    /**
     * 去掉每包的头信息并解密，再拼接成一个数组
     */
    private byte[] optimizeHistoryData(List<byte[]> bytes) {
        // The first 12 bytes of each packet are its header and the rest is payload. Payloads of
        // packets whose first byte is 0x18 go through CipherUtil.encrypt in place, then all
        // payloads are joined in order; for example, packets of 32 and 20 bytes give 20 + 8 = 28
        // bytes.
        int allCount = bytes.size();
        byte[][] dataArray = new byte[allCount][];
        for (int i = 0; i < bytes.size(); i++) {
            byte[] head = new byte[12];
            System.arraycopy(bytes.get(i), 0, head, 0, head.length);
            // A packet shorter than 12 bytes makes this negative, and the allocation below throws
            // NegativeArraySizeException.
            int dataLength = bytes.get(i).length - 12;
            byte[] data = new byte[dataLength];
            System.arraycopy(bytes.get(i), 12, data, 0, data.length);
            byte cmd = bytes.get(i)[0];
            if (cmd == (byte) 0x18) {
                CipherUtil.encrypt(data);
            }
            if (i == 0) {
                int newDataLength = dataLength - 20;//因为第一包数据头后面多了额外的20字节
                byte[] newData = new byte[newDataLength];
                System.arraycopy(data, 20, newData, 0, newData.length);
                dataArray[i] = newData;
            }
            dataArray[i] = data;
        }
        int dataLength = 0;
        for (int i = 0; i < allCount; i++) {
            dataLength += dataArray[i].length;
        }
        LogUtil.e("dataLength", "dataLength=" + dataLength);
        byte[] newData = new byte[dataLength];//拼接好的数据
        int offset = 0;
        for (int i = 0; i < allCount; i++) {
            System.arraycopy(dataArray[i], 0, newData, offset, dataArray[i].length);
            offset += dataArray[i].length;
        }
        return newData;
    }

    /**
     * Walks the joined payload in 8-byte records and appends one HtHistoryData per record, tagged
     * with the given address; trailing bytes that do not fill a whole record are ignored. Each
     * record is a 4-byte time in seconds, stored low byte first, followed by two 2-byte values
     * that are converted with RadarSensorUtil.translateLittleEndToString and scaled by 1/100.
     */
    private void parseIndustrialHtHistoryData(String parseIndustrialHtHistoryData, byte[] bytes) {
        byte[] singleHt = new byte[8];
        byte[] timeBytes = new byte[4];
        byte[] dataBytes = new byte[4];
        for (int index = 0; index + singleHt.length <= bytes.length; index += 8) {
            System.arraycopy(bytes, index, singleHt, 0, singleHt.length);
            System.arraycopy(singleHt, 0, timeBytes, 0, timeBytes.length);
            System.arraycopy(singleHt, 4, dataBytes, 0, dataBytes.length);
            String hexTime = "";
            byte[] times = timeBytes;
            // times is the same array as timeBytes, so the reversal works in place; timeBytes is
            // refilled from singleHt for the next record.
            ByteUtil.reverse(times);//高低字节转换，即大端小端转换
            for (int i = 0; i < times.length; i++) {
                // Integer.toHexString sign-extends negative bytes, so (byte) 0x9C gives "ffffff9c"
                // and only the last two characters are kept. A value such as 5 gives "5" and is
                // padded to "05".
                String value = Integer.toHexString(times[i]);
                if (value.length() < 2) {
                    value = "0" + value;
                }
                hexTime += value.substring(value.length() - 2);
            }
            // Seconds become milliseconds. Parsing as long keeps times above 0x7FFFFFFF positive;
            // for example, "ffffffff" gives 4294967295000.
            long time = Long.parseLong(hexTime, 16) * 1000;
            byte[] temp = new byte[2];
            temp[0] = dataBytes[0];
            temp[1] = dataBytes[1];
            // The short cast turns hex 8000 and above negative; for example, FF38 = 65336 becomes
            // -200 and then -2.0.
            float data1 = (short) Integer.parseInt(RadarSensorUtil.translateLittleEndToString(temp), 16) / 100f;
            byte[] hud = new byte[2];
            hud[0] = dataBytes[2];
            hud[1] = dataBytes[3];
            float data2 = (short) Integer.parseInt(RadarSensorUtil.translateLittleEndToString(hud), 16) / 100f;
            RadarSensorUtil.bytesToHexString(dataBytes);
            allHtHistoryList.add(new HtHistoryData(parseIndustrialHtHistoryData, data1, data2, time));
        }
        LogUtil.e("parseIndustrialHtHistoryData", "allHtHistoryList.size=" + allHtHistoryList.size());
    }

    /**
     * 去掉FDH 信息：去掉第一包数据前面多出的20字节，再拼接所有数据
     */
    private byte[] peelDfh(byte[][] dataArray) {
        // Joins the payloads in order after dropping the first 20 bytes of the first one; for
        // example, payloads of 100 and 80 bytes give 160 bytes. The first payload must hold at
        // least 20 bytes, which the caller checks before calling.
        int sum = 0;
        for (int i = 0; i < dataArray.length; i++) {
            sum += dataArray[i].length;
        }
        LogUtil.e("dataLength", "sum=" + sum);
        int dataLength = sum - 20;
        LogUtil.e("dataLength", "dataLength=" + dataLength);
        byte[] newData = new byte[dataLength];//需要放置的数据内容
        int offset = dataArray[0].length - 20;
        System.arraycopy(dataArray[0], 20, newData, 0, offset);
        for (int i = 1; i < dataArray.length; i++) {
            System.arraycopy(dataArray[i], 0, newData, offset, dataArray[i].length);
            offset += dataArray[i].length;
        }
        return newData;
    }

    /**
     * 将收到的数据拼接后，按每包头信息中的包长度重新拆分
     */
    private byte[][] sortFragment2(byte[]... bytes) {
        // Joins all notifications into one buffer and cuts it again into packets whose length
        // comes from byte 5 of each 12-byte header, so packet boundaries need not match
        // notification boundaries. Cutting stops early when 12 or fewer bytes remain, or when a
        // length is below 12 or runs past the buffer end; the result is trimmed to the packets
        // found.
        int dataLength = 0;
        for (int i = 0; i < bytes.length; i++) {
            dataLength += bytes[i].length;
        }
        // An empty input is returned as is, before any header is read from an empty buffer.
        if (bytes.length == 0) return bytes;
        byte[] rd = new byte[dataLength];
        int offset = 0;
        for (int i = 0; i < bytes.length; i++) {
            System.arraycopy(bytes[i], 0, rd, offset, bytes[i].length);
            offset += bytes[i].length;
        }
        byte[] temp = new byte[12];
        System.arraycopy(rd, 0, temp, 0, temp.length);
        //取正确的包个数
        byte[] totalBytes = new byte[2];
        System.arraycopy(temp, 1, totalBytes, 0, totalBytes.length);
        ByteUtil.reverse(totalBytes);
        int totalPackage = Integer.parseInt(RadarSensorUtil.bytesToHexString(totalBytes), 16);
        // The header count is replaced by the number of notifications whenever the two differ, so
        // the loop below never indexes past dataArray.
        if (bytes.length != totalPackage) {
            totalPackage = bytes.length;
        }
        byte[][] dataArray = new byte[bytes.length][];
        int startPos = 0;
        int count = 0;
        for (int i = 0; i < totalPackage; i++) {
            byte[] head = new byte[12];
            // For example, with a 40-byte buffer and head[5] of 20 in both headers, packets start
            // at 0 and 20; a third pass would start at 40 and stop here.
            if (startPos + 12 >= rd.length) {
                break;
            }
            System.arraycopy(rd, startPos, head, 0, head.length);
            int packageLen = ByteUtil.translate(head[5]);
            if (packageLen < head.length || packageLen > rd.length - startPos) {
                break;
            }
            byte[] data = new byte[packageLen];
            System.arraycopy(rd, startPos, data, 0, data.length);
            dataArray[i] = data;
            startPos += packageLen;
            count++;
        }
        if (count < dataArray.length) {
            return Arrays.copyOf(dataArray, count);
        }
        return dataArray;
    }

    /**
     * Entry point for every notification of this reply. Anything shorter than a 12-byte header is
     * dropped, and the heavy work runs on the disk-IO executor rather than on the calling thread.
     */
    @Override
    protected void dataChange(String address, byte[] value) {
        if (value == null || value.length < 12) {
            return;
        }
        macAddress = address;
        byte[] head = new byte[12];
        System.arraycopy(value, 0, head, 0, head.length);
        int dehLength = getDehLength(value);
        // A 26-byte packet with a nonzero getDehLength value is set aside instead of being counted
        // as history, and it replaces any packet set aside before.
        if (value.length == 26 && dehLength > 0) {
            lastOperateByte.clear();
            lastOperateByte.add(value);
            LogUtil.e("ConnSensorManager", "readHistory，continue " + Arrays.toString(value));
            return;
        }
        // Bytes 1-2 hold the packet total and bytes 3-4 the zero-based index, both low byte first;
        // for example, 03 00 and then 02 00 means total 3, index 2, the last packet.
        byte[] totalBytes = new byte[2];
        System.arraycopy(head, 1, totalBytes, 0, totalBytes.length);
        ByteUtil.reverse(totalBytes);
        total = Integer.parseInt(RadarSensorUtil.bytesToHexString(totalBytes), 16);
        byte[] currentIndexBytes = new byte[2];
        System.arraycopy(head, 3, currentIndexBytes, 0, currentIndexBytes.length);
        ByteUtil.reverse(currentIndexBytes);
        currentIndex = Integer.parseInt(RadarSensorUtil.bytesToHexString(currentIndexBytes), 16);

        LogUtil.e("readHistory", "total=" + total + "currentIndex=" + currentIndex + "dehLength=" + dehLength);
        // Index 0 starts a new transfer. Earlier records are discarded, and a new list replaces
        // rawData, so tasks still queued for an earlier transfer keep appending to their own list.
        if (currentIndex == 0) {
            //前置一些初始化工作
            Arrays.fill(singleHt, (byte) 0);
            Arrays.fill(timeBytes, (byte) 0);
            Arrays.fill(dataBytes, (byte) 0);
            allHtHistoryList.clear();
            rawData = new ArrayList<>(total);
            rawData.clear();
        }
        // Copies are taken because the task runs later, after further packets may already have
        // changed total, currentIndex and rawData.
        final int packetTotal = total;
        final int packetIndex = currentIndex;
        final List<byte[]> packets = rawData;
        RadarSensorExecutors.getInstance().getDiskIO().execute(new Runnable() {
            @Override
            public void run() {
                // Packets that arrive before any index-0 packet find rawData null and are skipped.
                if (packets != null) {
                    packets.add(value);
                }
                // Only the task for the last index assembles the history, using whatever packets
                // the list holds at that moment.
                if (packetTotal != 0 && packetIndex >= packetTotal - 1 && packets != null && !packets.isEmpty()) {
                    LogUtil.e("readHistory", "total=" + packetTotal + "currentIndex=" + packetIndex + "rawData.size()=" + packets.size());
                    int size = packets.size();
                    byte[][] bs = new byte[size][];
                    for (int i = 0; i < size; i++) {
                        bs[i] = packets.get(i);
                    }
                    byte[] head = new byte[12];
                    System.arraycopy(bs[0], 0, head, 0, head.length);
                    byte[] totalBytes = new byte[2];
                    System.arraycopy(bs[0], 1, totalBytes, 0, totalBytes.length);
                    ByteUtil.reverse(totalBytes);
                    int totalPackage = Integer.parseInt(RadarSensorUtil.bytesToHexString(totalBytes), 16);
                    // Bytes 9-11 of the first packet give, low byte first, the expected combined
                    // length of all payloads without headers.
                    byte[] totalByte = new byte[3];
                    System.arraycopy(bs[0], 9, totalByte, 0, totalByte.length);
                    ByteUtil.reverse(totalByte);
                    int dfhLength = Integer.parseInt(RadarSensorUtil.bytesToHexString(totalByte), 16);

                    LogUtil.e("totalByte", "totalByte=" + dfhLength);

                    dfhHistoryArray = sortFragment2(bs);
                    if (dfhHistoryArray.length == 0) {
                        return;
                    }
                    int allByteLength = 0;
                    for (int i = 0; i < dfhHistoryArray.length; i++) {
                        allByteLength += dfhHistoryArray[i].length;
                    }

                    LogUtil.e("ConnSensorManager", "length=" + allByteLength + "totalByte+dfhLength*totalPackage=" + (dfhLength + (totalPackage * 12)));
                    // For example, 3 packets with a stated length of 500 must total 500 + 3 * 12 =
                    // 536 bytes. On a mismatch, parsing is skipped unless more packets arrived
                    // than the header total.
                    if (allByteLength != (dfhLength + (totalPackage * 12)) && packets.size() <= packetTotal) {//期望的数据长度和实际获取长度不相等时，不进行解析
                        return;
                    }
                    // Each 12-byte header is stripped, and only payloads of packets whose first
                    // byte is 0x18 pass through CipherUtil.encrypt.
                    byte[][] chipherHistoryArray = new byte[dfhHistoryArray.length][];
                    for (int i = 0; i < dfhHistoryArray.length; i++) {
                        LogUtil.e("readHistory item sort: size: " + dfhHistoryArray[i].length + "," + Arrays.toString(dfhHistoryArray[i]));
                        byte[] data = new byte[dfhHistoryArray[i].length - 12];
                        System.arraycopy(dfhHistoryArray[i], 12, data, 0, data.length);
                        byte cmd = dfhHistoryArray[i][0];
                        if (cmd == (byte) 0x18) {//只对rpt解密
                            CipherUtil.encrypt(data);
                        }
                        chipherHistoryArray[i] = data;
                    }
                    dfhHistoryArray = null;
                    // peelDfh needs at least 20 bytes in the first payload.
                    if (chipherHistoryArray[0].length < 20) {
                        return;
                    }
                    byte[] unChiperBytes = peelDfh(chipherHistoryArray);

                    // Records are parsed only for sensor types 0x22 and 0x21; other types still
                    // post whatever allHtHistoryList holds.
                    if (BaseSensorContext.connectedMap.get(address).getType() == 0x22 || BaseSensorContext.connectedMap.get(address).getType() == 0x21) {
                        parseIndustrialHtHistoryData(address, unChiperBytes);
                    }
                    // The packet set aside earlier is decoded only for logging, and it is cleared
                    // only when its first byte is 0x18.
                    if (lastOperateByte.size() > 0) {
                        LogUtil.e("ConnSensorManager", "readHistory，continue before " + Arrays.toString(lastOperateByte.get(0)));
                        int length = lastOperateByte.get(0).length - 12;
                        byte[] temp = new byte[length];
                        System.arraycopy(lastOperateByte.get(0), 12, temp, 0, length);
                        byte cmd = lastOperateByte.get(0)[0];
                        if (cmd == (byte) 0x18) {//只对rpt解密
                            CipherUtil.encrypt(temp);
                            LogUtil.e("ConnSensorManager", "readHistory，continue after" + Arrays.toString(temp));
                            lastOperateByte.clear();
                        }
                    }
                    // The listener receives a copy, so a later index-0 packet that clears
                    // allHtHistoryList cannot change what it gets.
                    final ArrayList<HtHistoryData> result = new ArrayList<>(allHtHistoryList);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (ConnContext.sOnReceiveHtDataListener == null) {
                                return;
                            }
                            ConnContext.sOnReceiveHtDataListener.receiverData(address, result);
                            // The listener is one-shot: after one delivery it is cleared, and
                            // later transfers report nothing until it is set again.
                            ConnContext.sOnReceiveHtDataListener = null;
                        }
                    });
                }
            }
        });
    }

    /**
     * Reads the first six characters of RadarSensorUtil.byteToBit(head[8]) as a binary number.
     * dataChange uses a nonzero result on a 26-byte packet to set that packet aside.
     */
    @Override
    protected int getDehLength(byte[] data) {
        byte[] head = new byte[12];
        System.arraycopy(data, 0, head, 0, head.length);
        LogUtil.e("dehLength", "dehLength hex=" + RadarSensorUtil.bytesToHexString(head[8]));
        int dehLength = Integer.parseInt(RadarSensorUtil.byteToBit(head[8]).substring(0, 6), 2);
        LogUtil.e("dehLength", "dehLength=" + dehLength);
        return dehLength;
    }
}
