/*
 * Builds command frames for a radar sensor reached over BLE and writes them to the characteristic
 * named in UUIDConfig for a given device address. Each public method packs its payload behind a
 * header of a domain byte, a zero byte and a four-byte length (a single length byte in the
 * advertising setters). Text commands are newline-terminated AT lines, first wrapped in an inner
 * block of two selector bytes and a two-byte length. Small frames go out through sendFrame as one
 * packet, while the coordinate setter, the radar advertising setter and firmware upgrade run
 * sendChunked on a disk-IO executor, which slices the frame into 160-byte packets. Chunked
 * transfers keep their progress in static fields that are reset and used only while holding the
 * class lock, and writePacket gives each packet it writes an 8-byte header with a type byte, two
 * MAC bytes and a length.
 */
package com.melrelix.radar.manager;

import android.util.Log;

import com.melrelix.radar.bean.CoordinateBean;
import com.melrelix.radar.enums.ColorTable;
import com.melrelix.radar.enums.PeopleCoordinateMonitorCommandKeys;
import com.melrelix.radar.enums.PeopleFlowMonitorCommandKeys;
import com.melrelix.radar.frames.RadarFirmwareType;
import com.rennotia.industry.utils.ByteUtil;
import com.melrelix.radar.utils.CipherUtil;
import com.melrelix.radar.utils.LogUtil;
import com.melrelix.radar.utils.RadarSensorEncryptUtil;
import com.melrelix.radar.utils.RadarSensorExecutors;
import com.melrelix.radar.utils.RadarSensorUtil;
import com.valnora.sensor.ble.config.UUIDConfig;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * All members are static; the only mutable state is the three chunking fields near the end, which
 * every chunked transfer in the process shares.
 */
public final class RadarSensorOperate {

    /**
     * Private so the class is never instantiated; every entry point is a static call.
     */
    private RadarSensorOperate() {

    }

    /**
     * set Radar People Coordinate Monitor Configuration
     *
     * @param map
     *     radar People Coordinate Monitor Configuration
     *
     * Door1 List coordinate1 represents the first point of the recognition range
     *       coordinate2 represents the second point of the recognition range
     * Door2 List coordinate1 represents the first point of the recognition range
     *       coordinate2 represents the second point of the recognition range
     * Door3 List coordinate1 represents the first point of the recognition range
     *       coordinate2 represents the second point of the recognition range
     * Windows1 List coordinate1 represents the first point of the recognition range
     *       coordinate2 represents the second point of the recognition range
     * Windows2 List coordinate1 represents the first point of the recognition range
     *       coordinate2 represents the second point of the recognition range
     * Windows3 List coordinate1 represents the first point of the recognition range
     *       coordinate2 represents the second point of the recognition range
     */
    public static void setRadarPeopleCoordinateMonitorConfiguration(String address,
                                                                    Map<PeopleCoordinateMonitorCommandKeys, Object> map) {
        LogUtil.e("set", "setRadarPeopleCoordinateMonitorConfiguration===========");
        // Each recognised key adds one AT line ending in a newline to sb, keys with no case add
        // nothing, and the lines appear in the map's own iteration order, so the map type decides
        // the order the device sees.
        StringBuilder sb = new StringBuilder();
        Iterator<Map.Entry<PeopleCoordinateMonitorCommandKeys, Object>> it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<PeopleCoordinateMonitorCommandKeys, Object> entry = it.next();
            PeopleCoordinateMonitorCommandKeys commandKeys = entry.getKey();
            switch (commandKeys) {
                case SCAN_TIME: {
                    sb.append("AT+TIME=");
                    // The value goes through StringBuilder.append(Object), so its toString form is
                    // what is sent and a null value becomes the text null.
                    sb.append(entry.getValue());
                    sb.append("\n");
                    break;
                }
                case MONITOR_TIME: {
                    sb.append("AT+MONTIME=");
                    sb.append(entry.getValue());
                    sb.append("\n");
                    break;
                }
                case HEAT_TIME: {
                    sb.append("AT+HEATIME=");
                    sb.append(entry.getValue());
                    sb.append("\n");
                    break;
                }
                case RANGE: {
                    sb.append("AT+RANGE=");
                    sb.append(entry.getValue());
                    sb.append("\n");
                    break;
                }
                case SENS: {
                    sb.append("AT+SENS=");
                    sb.append(entry.getValue());
                    sb.append("\n");
                    break;
                }
                // The six area keys map to WINA to WINF in the order DOOR1, DOOR2, DOOR3,
                // WINDOWS1, WINDOWS2, WINDOWS3, all with the same point encoding.
                case DOOR1: {
                    try {
                        sb.append("AT+WINARANGE=");
                        // The value must be a List of at least two CoordinateBean and only the
                        // first two points are read; another type or a shorter list throws, and
                        // whatever was already appended for this key stays in sb.
                        List<CoordinateBean> coordinate = (List<CoordinateBean>) entry.getValue();
                        // Each coordinate is a sign digit, 1 for negative and 2 for zero or
                        // positive, then its absolute value with the decimal point removed; if
                        // getX and getY return doubles, the point (-1.5, 2.0) becomes 115 followed
                        // by 220.
                        sb.append(coordinate.get(0).getX() < 0 ? "1" : "2");
                        sb.append(String.valueOf(Math.abs(coordinate.get(0).getX())).replace(".", ""));
                        sb.append(coordinate.get(0).getY() < 0 ? "1" : "2");
                        sb.append(String.valueOf(Math.abs(coordinate.get(0).getY())).replace(".", ""));
                        sb.append(coordinate.get(1).getX() < 0 ? "1" : "2");
                        sb.append(String.valueOf(Math.abs(coordinate.get(1).getX())).replace(".", ""));
                        sb.append(coordinate.get(1).getY() < 0 ? "1" : "2");
                        sb.append(String.valueOf(Math.abs(coordinate.get(1).getY())).replace(".", ""));
                        sb.append("\n");
                    } catch (Exception e) {
                        // The exception is only printed; the loop goes on to the next key and the
                        // frame is still built and sent.
                        e.printStackTrace();
                    }

                    break;
                }
                // Same four-field encoding as DOOR1, under the WINBRANGE command.
                case DOOR2: {
                    try {
                        sb.append("AT+WINBRANGE=");
                        List<CoordinateBean> coordinate = (List<CoordinateBean>) entry.getValue();
                        sb.append(coordinate.get(0).getX() < 0 ? "1" : "2");
                        sb.append(String.valueOf(Math.abs(coordinate.get(0).getX())).replace(".", ""));
                        sb.append(coordinate.get(0).getY() < 0 ? "1" : "2");
                        sb.append(String.valueOf(Math.abs(coordinate.get(0).getY())).replace(".", ""));
                        sb.append(coordinate.get(1).getX() < 0 ? "1" : "2");
                        sb.append(String.valueOf(Math.abs(coordinate.get(1).getX())).replace(".", ""));
                        sb.append(coordinate.get(1).getY() < 0 ? "1" : "2");
                        sb.append(String.valueOf(Math.abs(coordinate.get(1).getY())).replace(".", ""));
                        sb.append("\n");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                // Same encoding under WINCRANGE.
                case DOOR3: {
                    try {
                        sb.append("AT+WINCRANGE=");
                        List<CoordinateBean> coordinate = (List<CoordinateBean>) entry.getValue();
                        sb.append(coordinate.get(0).getX() < 0 ? "1" : "2");
                        sb.append(String.valueOf(Math.abs(coordinate.get(0).getX())).replace(".", ""));
                        sb.append(coordinate.get(0).getY() < 0 ? "1" : "2");
                        sb.append(String.valueOf(Math.abs(coordinate.get(0).getY())).replace(".", ""));
                        sb.append(coordinate.get(1).getX() < 0 ? "1" : "2");
                        sb.append(String.valueOf(Math.abs(coordinate.get(1).getX())).replace(".", ""));
                        sb.append(coordinate.get(1).getY() < 0 ? "1" : "2");
                        sb.append(String.valueOf(Math.abs(coordinate.get(1).getY())).replace(".", ""));
                        sb.append("\n");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                // Same encoding under WINDRANGE; the window keys continue the lettering after the
                // three doors.
                case WINDOWS1: {
                    try {
                        sb.append("AT+WINDRANGE=");
                        List<CoordinateBean> coordinate = (List<CoordinateBean>) entry.getValue();
                        sb.append(coordinate.get(0).getX() < 0 ? "1" : "2");
                        sb.append(String.valueOf(Math.abs(coordinate.get(0).getX())).replace(".", ""));
                        sb.append(coordinate.get(0).getY() < 0 ? "1" : "2");
                        sb.append(String.valueOf(Math.abs(coordinate.get(0).getY())).replace(".", ""));
                        sb.append(coordinate.get(1).getX() < 0 ? "1" : "2");
                        sb.append(String.valueOf(Math.abs(coordinate.get(1).getX())).replace(".", ""));
                        sb.append(coordinate.get(1).getY() < 0 ? "1" : "2");
                        sb.append(String.valueOf(Math.abs(coordinate.get(1).getY())).replace(".", ""));
                        sb.append("\n");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                // Same encoding under WINERANGE.
                case WINDOWS2: {
                    try {
                        sb.append("AT+WINERANGE=");
                        List<CoordinateBean> coordinate = (List<CoordinateBean>) entry.getValue();
                        sb.append(coordinate.get(0).getX() < 0 ? "1" : "2");
                        sb.append(String.valueOf(Math.abs(coordinate.get(0).getX())).replace(".", ""));
                        sb.append(coordinate.get(0).getY() < 0 ? "1" : "2");
                        sb.append(String.valueOf(Math.abs(coordinate.get(0).getY())).replace(".", ""));
                        sb.append(coordinate.get(1).getX() < 0 ? "1" : "2");
                        sb.append(String.valueOf(Math.abs(coordinate.get(1).getX())).replace(".", ""));
                        sb.append(coordinate.get(1).getY() < 0 ? "1" : "2");
                        sb.append(String.valueOf(Math.abs(coordinate.get(1).getY())).replace(".", ""));
                        sb.append("\n");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                // Same encoding under WINFRANGE.
                case WINDOWS3: {
                    try {
                        sb.append("AT+WINFRANGE=");
                        List<CoordinateBean> coordinate = (List<CoordinateBean>) entry.getValue();
                        sb.append(coordinate.get(0).getX() < 0 ? "1" : "2");
                        sb.append(String.valueOf(Math.abs(coordinate.get(0).getX())).replace(".", ""));
                        sb.append(coordinate.get(0).getY() < 0 ? "1" : "2");
                        sb.append(String.valueOf(Math.abs(coordinate.get(0).getY())).replace(".", ""));
                        sb.append(coordinate.get(1).getX() < 0 ? "1" : "2");
                        sb.append(String.valueOf(Math.abs(coordinate.get(1).getX())).replace(".", ""));
                        sb.append(coordinate.get(1).getY() < 0 ? "1" : "2");
                        sb.append(String.valueOf(Math.abs(coordinate.get(1).getY())).replace(".", ""));
                        sb.append("\n");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
        // An empty map, or one with no matching keys, gives an empty string, and the frame below
        // is then built around zero command bytes.
        String commandResult = sb.toString();
        LogUtil.e("commandResult", "commandResult=" + commandResult);
        // getBytes uses the platform default charset; for the ASCII command text each character is
        // one byte.
        byte[] commandData = commandResult.getBytes();
        // The inner block adds four bytes in front of the text: two selector bytes and the
        // two-byte text length.
        byte[] dataByte = new byte[commandData.length + 4];
        /*
        location of command ：flash command
        commandData length
         */
        dataByte[0] = (byte) (0x02);
        // Second selector byte 0x01 here, while the people-flow setter uses 0x00;
        // resetRadarFirmware and openRadarSelfLearning pick between the two from the
        // RadarFirmwareType.
        dataByte[1] = (byte) (0x01);
        // The text length is produced in two bytes and reversed before it lands at offsets 2 and
        // 3, the same treatment as the other multi-byte lengths in this class.
        byte[] lengthArr = RadarSensorUtil.toLengthByteArray(commandData.length, 2);
        RadarSensorUtil.reverse(lengthArr);
        System.arraycopy(lengthArr, 0, dataByte, 2, lengthArr.length);
        /*
        command details
         */
        System.arraycopy(commandData, 0, dataByte, 4, commandData.length);
        LogUtil.e("allDataByte", "allDataByte=" + Arrays.toString(dataByte));
        LogUtil.e("allDataByte", "allDataByte hex=" + RadarSensorUtil.bytesToHexString(dataByte));
        // The outer frame adds six header bytes: domain 0x52, a zero byte and a four-byte length.
        // For the single line AT+SENS=3 with its newline, 10 text bytes give a 14-byte inner block
        // and a 20-byte frame.
        byte[] mduData = new byte[dataByte.length + 6];

       /*
        head
        */
        mduData[0] = (byte) (0x52);
        mduData[1] = (byte) (0x00);
        byte[] dataLengthArr = RadarSensorUtil.toLengthByteArray(dataByte.length, 4);
        RadarSensorUtil.reverse(dataLengthArr);
        // Bytes 2 to 5 hold the inner block's length, not the whole frame's, so the 20-byte
        // example stores 14 here.
        System.arraycopy(dataLengthArr, 0, mduData, 2, dataLengthArr.length);

        /*
        data body
         */
        System.arraycopy(dataByte, 0, mduData, 6, dataByte.length);
        LogUtil.e("", "" + Arrays.toString(mduData));
        LogUtil.e("allDataByte", "mduData hex=" + RadarSensorUtil.bytesToHexString(mduData));
        int maxLength = 160;
        // The packet count is the frame length over 160, rounded up: a 350-byte frame gives 2 plus
        // 1, so 3 packets of 160, 160 and 30 bytes.
        int packets = (mduData.length % maxLength == 0) ? (mduData.length / maxLength) : (mduData.length / maxLength + 1);
        int finalMax = maxLength;
        int finalPackets = packets;
        // The transfer runs on the disk-IO executor, so this method returns before any packet is
        // written.
        RadarSensorExecutors.getInstance().getDiskIO().execute(new Runnable() {
            @Override public void run() {
                // The class lock keeps two chunked transfers from interleaving. pendingLength and
                // sentOffset are static, and resetting them here, inside the lock and before
                // sendChunked, is what makes each transfer start at offset 0 of its own frame.
                synchronized (RadarSensorOperate.class) {
                    pendingLength = mduData.length;
                    sentOffset = 0;
                    // counter starts at 0 so that only the first packet is written with the 0x2C
                    // type byte.
                    sendChunked(finalMax, address, mduData, 0, finalPackets, mduData.length);
                }
            }
        });
    }

    /**
     * set Radar People Flow Monitor Configuration
     *
     * @param radarConfig
     *     radar Config
     */
    public static void setRadarPeopleFlowMonitorConfiguration(String address,
                                                              Map<PeopleFlowMonitorCommandKeys, Object> radarConfig) {
        LogUtil.e("set", "setRadarPeopleFlowMonitorConfiguration===========");
        // Same line-building scheme as the coordinate setter, with scalar keys only; every value
        // is appended through its toString.
        StringBuilder sb = new StringBuilder();
        Iterator<Map.Entry<PeopleFlowMonitorCommandKeys, Object>> iterator = radarConfig.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<PeopleFlowMonitorCommandKeys, Object> entry = iterator.next();
            PeopleFlowMonitorCommandKeys keys = entry.getKey();
            switch (keys) {
                case RANGE: {
                    sb.append("AT+RANGE=");
                    sb.append(entry.getValue());
                    sb.append("\n");
                    break;
                }
                case SCAN_TIME: {
                    sb.append("AT+TIME=");
                    sb.append(entry.getValue());
                    sb.append("\n");
                    break;
                }
                case HEAT_TIME: {
                    sb.append("AT+HEATIME=");
                    sb.append(entry.getValue());
                    sb.append("\n");
                    break;
                }
                case VERTICAL_HEIGHT: {
                    sb.append("AT+HEIGHT=");
                    sb.append(entry.getValue());
                    sb.append("\n");
                    break;
                }
                case SENS: {
                    sb.append("AT+SENS=");
                    sb.append(entry.getValue());
                    sb.append("\n");
                    break;
                }
                // Axis commands use mixed-case names such as XPosi and XNega, and each SCAN_
                // variant adds a D suffix, so SCAN_XPOSI becomes AT+XPosiD=.
                case XPOSI: {
                    sb.append("AT+XPosi=");
                    sb.append(entry.getValue());
                    sb.append("\n");
                    break;
                }
                case XNEGA: {
                    sb.append("AT+XNega=");
                    sb.append(entry.getValue());
                    sb.append("\n");
                    break;
                }
                case YPOSI: {
                    sb.append("AT+YPosi=");
                    sb.append(entry.getValue());
                    sb.append("\n");
                    break;
                }
                case YNEGA: {
                    sb.append("AT+YNega=");
                    sb.append(entry.getValue());
                    sb.append("\n");
                    break;
                }
                case SCAN_HEIGHT: {
                    sb.append("AT+HEIGHTD=");
                    sb.append(entry.getValue());
                    sb.append("\n");
                    break;
                }
                case SCAN_XPOSI: {
                    sb.append("AT+XPosiD=");
                    sb.append(entry.getValue());
                    sb.append("\n");
                    break;
                }
                case SCAN_XNEGA: {
                    sb.append("AT+XNegaD=");
                    sb.append(entry.getValue());
                    sb.append("\n");
                    break;
                }
                case SCAN_YPOSI: {
                    sb.append("AT+YPosiD=");
                    sb.append(entry.getValue());
                    sb.append("\n");
                    break;
                }
                case SCAN_YNEGA: {
                    sb.append("AT+YNegaD=");
                    sb.append(entry.getValue());
                    sb.append("\n");
                    break;
                }
            }
        }
        String commandResult = sb.toString();
        LogUtil.e("commandResult", "commandResult=" + commandResult);
        byte[] commandData = commandResult.getBytes();
        byte[] dataByte = new byte[commandData.length + 4];
        /*
        flash command ：0x02(radar)
        commandData length
         */
        dataByte[0] = (byte) (0x02);
        // Second selector byte 0x00 marks this block for the people-flow firmware, against 0x01 in
        // the coordinate setter.
        dataByte[1] = (byte) (0x00);
        byte[] lengthArr = RadarSensorUtil.toLengthByteArray(commandData.length, 2);
        RadarSensorUtil.reverse(lengthArr);
        System.arraycopy(lengthArr, 0, dataByte, 2, lengthArr.length);
        /*
        command details
         */
        System.arraycopy(commandData, 0, dataByte, 4, commandData.length);
        LogUtil.e("allDataByte", "allDataByte=" + Arrays.toString(dataByte));
        LogUtil.e("allDataByte", "allDataByte hex=" + RadarSensorUtil.bytesToHexString(dataByte));
        // Same 0x52 outer frame as the coordinate setter: six header bytes with the inner block's
        // length at offsets 2 to 5.
        byte[] mduData = new byte[dataByte.length + 6];

       /*
        head
        */
        /*
        domain
         */
        mduData[0] = (byte) (0x52);
        mduData[1] = (byte) (0x00);
        // flash data length  :int  byte[2,5]
        byte[] dataLengthArr = RadarSensorUtil.toLengthByteArray(dataByte.length, 4);
        RadarSensorUtil.reverse(dataLengthArr);
        System.arraycopy(dataLengthArr, 0, mduData, 2, dataLengthArr.length);

        /*
        data body
         */
        System.arraycopy(dataByte, 0, mduData, 6, dataByte.length);
        LogUtil.e("", "" + Arrays.toString(mduData));
        LogUtil.e("allDataByte", "mduData hex=" + RadarSensorUtil.bytesToHexString(mduData));
        // Written through sendFrame as one packet whatever its size, not split at 160 bytes as the
        // coordinate setter's frame is.
        sendFrame(address, mduData, mduData.length);
    }

    /**
     * set device info frame advertising parameters configuration
     *
     * @param intervals
     *     The advertising interval
     * @param txPower
     *     the transmit power
     */
    public static void setDeviceInfoFrameAdvertisingParametersConfiguration(String address, int intervals, int txPower) {
        // set 0
        byte[] dataByte = new byte[1 + 1 + 2 + 4 + 3];
        // The 11-byte data block holds 2 and the frame selector 0 in bytes 0 and 1, the interval
        // in bytes 4 to 7, the transmit power in byte 8 and zeros in bytes 9 and 10.
        dataByte[0] = 2;
        dataByte[1] = 0;
        byte[] refMacArr = RadarSensorUtil.hexStringToBytes("");
        RadarSensorUtil.reverse(refMacArr);
        System.arraycopy(refMacArr, 0, dataByte, 2, refMacArr.length);
        // The interval fills four bytes in reversed order at offsets 4 to 7.
        byte[] intervalsArr = RadarSensorUtil.toLengthByteArray(intervals, 4);
        RadarSensorUtil.reverse(intervalsArr);
        System.arraycopy(intervalsArr, 0, dataByte, 4, intervalsArr.length);
        // The cast keeps only the low eight bits, so a power of -4 goes out as 0xFC, and values
        // outside -128 to 255 wrap.
        dataByte[dataByte.length - 3] = (byte) txPower;
        dataByte[dataByte.length - 2] = (byte) 0;
        dataByte[dataByte.length - 1] = (byte) 0;
        // The outer frame is 1 + 1 + 4 header bytes plus the 11 data bytes, 17 bytes in all.
        byte[] mduData = new byte[1 + 1 + 4 + dataByte.length];

       /*
        head
        */
        /*
        domain
         */
        mduData[0] = (byte) (0x24);
        mduData[1] = (byte) (0x00);
        // flash data length
        mduData[2] = (byte) (dataByte.length);
        mduData[3] = (byte) (0x00);
        mduData[4] = (byte) (0x00);
        mduData[5] = (byte) (0x00);
        // flash data

        System.arraycopy(dataByte, 0, mduData, 6, dataByte.length);
        // Sent as a single packet through sendFrame.
        sendFrame(address, mduData, mduData.length);
    }

    /**
     * set radar frame advertising parameters configuration
     *
     * @param intervals
     *     The advertising interval
     * @param txPower
     *     the transmit power
     */
    public static void setRadarFrameAdvertisingParametersConfiguration(String address, int intervals, int txPower) {
        // set 1
        byte[] dataByte = new byte[1 + 1 + 2 + 4 + 3];
        dataByte[0] = 2;
        // Frame selector 1 instead of 0; the rest of the block and the 0x24 header match the
        // device-info setter.
        dataByte[1] = 1;
        byte[] refMacArr = RadarSensorUtil.hexStringToBytes("");
        RadarSensorUtil.reverse(refMacArr);
        System.arraycopy(refMacArr, 0, dataByte, 2, refMacArr.length);
        byte[] intervalsArr = RadarSensorUtil.toLengthByteArray(intervals, 4);
        RadarSensorUtil.reverse(intervalsArr);
        System.arraycopy(intervalsArr, 0, dataByte, 4, intervalsArr.length);
        dataByte[dataByte.length - 3] = (byte) txPower;
        dataByte[dataByte.length - 2] = (byte) 0;
        dataByte[dataByte.length - 1] = (byte) 0;
        byte[] mduData = new byte[1 + 1 + 4 + dataByte.length];

       /*
        head
        */
        /*
        domain
         */
        mduData[0] = (byte) (0x24);
        mduData[1] = (byte) (0x00);
        // flash data length
        mduData[2] = (byte) (dataByte.length);
        mduData[3] = (byte) (0x00);
        mduData[4] = (byte) (0x00);
        mduData[5] = (byte) (0x00);
        // flash data
        System.arraycopy(dataByte, 0, mduData, 6, dataByte.length);
        // At 17 bytes the frame always fits in one 160-byte packet, but it still goes through the
        // executor and the shared chunking state under the class lock.
        int maxLength = 160;
        int packets = (mduData.length % maxLength == 0) ? (mduData.length / maxLength) : (mduData.length / maxLength + 1);
        int finalMax = maxLength;
        int finalPackets = packets;
        RadarSensorExecutors.getInstance().getDiskIO().execute(new Runnable() {
            @Override public void run() {
                synchronized (RadarSensorOperate.class) {
                    pendingLength = mduData.length;
                    sentOffset = 0;
                    sendChunked(finalMax, address, mduData, 0, finalPackets, mduData.length);
                }
            }
        });

    }

    /**
     * upgrade firmware
     *
     * @param mFile
     *     firmware data
     */
    public static void firmwareUpgrade(String address, boolean isMDU, int moduleChangeId, byte[] mFile) {
        // mFile must not be null; its length is read here for the log before anything else.
        LogUtil.i("firmwareUpgrade", Thread.currentThread().getName() + " " + address + " length: " + mFile.length);
        // set 3
        byte[] mduData = new byte[mFile.length + 2 + 4 + 2];

       /*
        head
        */
        /*
        domain
         */
        mduData[0] = 3;
        mduData[1] = 0;
        // Byte 6 is 1 when isMDU is true and 0 otherwise; byte 7 keeps only the low eight bits of
        // moduleChangeId.
        mduData[6] = (byte) (isMDU ? 0x01 : 0x00);
        mduData[7] = (byte) (moduleChangeId);

        // data length covers the two flag bytes and the file
        byte[] dataLengthArr = ByteUtil.toLengthByteArray(mFile.length + 2, 4);
        ByteUtil.reverse(dataLengthArr);
        System.arraycopy(dataLengthArr, 0, mduData, 2, dataLengthArr.length);

        /*
        data body
         */
        System.arraycopy(mFile, 0, mduData, 8, mFile.length);

        // A 1000-byte file makes a 1008-byte frame, which gives 6 full packets of 160 bytes and a
        // seventh of 48.
        int maxLength = 160;
        int packets = (mduData.length % maxLength == 0) ? (mduData.length / maxLength) : (mduData.length / maxLength + 1);
        int finalMax = maxLength;
        int finalPackets = packets;
        // Returns at once; the whole file is sent on the executor under the class lock, so no
        // other chunked transfer can start until it ends.
        RadarSensorExecutors.getInstance().getDiskIO().execute(new Runnable() {
            @Override public void run() {
                synchronized (RadarSensorOperate.class) {
                    pendingLength = mduData.length;
                    sentOffset = 0;
                    sendChunked(finalMax, address, mduData, 0, finalPackets, mduData.length);
                }
            }
        });
    }

    /**
     * set led parameters
     *
     * @param color
     *     color
     * @param onTime
     *     The flash on time
     * @param offTime
     *     The flash off time
     * @param alarmTime
     *     alarm time
     * @param brightness
     *     brightness
     */
    public static void setLEDParameters(String address, ColorTable color, int onTime, int offTime, int alarmTime,
                                        int brightness) {
        // set 5  length=8
        byte[] dataByte = new byte[8];
        // Byte 0 is the colour code from ColorTable, bytes 1 to 6 the on, off and alarm times as
        // two reversed bytes each, and byte 7 the brightness.
        dataByte[0] = (byte) (color.getColorValue());
        byte[] onTimeArr = RadarSensorUtil.toLengthByteArray(onTime, 2);
        RadarSensorUtil.reverse(onTimeArr);
        System.arraycopy(onTimeArr, 0, dataByte, 1, onTimeArr.length);
        byte[] offTimeArr = RadarSensorUtil.toLengthByteArray(offTime, 2);
        RadarSensorUtil.reverse(offTimeArr);
        System.arraycopy(offTimeArr, 0, dataByte, 3, offTimeArr.length);
        byte[] alarmTimeArr = RadarSensorUtil.toLengthByteArray(alarmTime, 2);
        RadarSensorUtil.reverse(alarmTimeArr);
        System.arraycopy(alarmTimeArr, 0, dataByte, 5, alarmTimeArr.length);

        // Brightness keeps only its low eight bits.
        dataByte[dataByte.length - 1] = (byte) brightness;
        byte[] mduData = new byte[1 + 1 + 4 + dataByte.length];

       /*
        head
        */
        /*
        domain
         */
        mduData[0] = (byte) (0x05);
        mduData[1] = (byte) (0x00);
        // flash data length  :int  byte[2,5]
        byte[] dataLengthArr = RadarSensorUtil.toLengthByteArray(8, 4);
        RadarSensorUtil.reverse(dataLengthArr);
        System.arraycopy(dataLengthArr, 0, mduData, 2, dataLengthArr.length);
        /*
        data body
         */
        System.arraycopy(dataByte, 0, mduData, 6, dataByte.length);
        // flash data

        sendFrame(address, mduData, mduData.length);
    }

    /**
     * power off radar
     */
    public static void powerOff(String address) {
        // domain 0x0e, data length 1, 0x01: power off (the same command as the blev3 sensors')
        sendFrame(address, new byte[]{0x0e, 0x00, 0x01, 0x00, 0x00, 0x00, 0x01}, 7);
        // ConnContext.isNeedRetryConnect is set to false after the power-off frame has been passed
        // to writePacket.
        ConnContext.isNeedRetryConnect = false;
    }

    /**
     * reset radar
     */
    public static void reset(String address) {
        // domain 0x0e, data length 1, 0x00: restart (the same command as the blev3 sensors')
        sendFrame(address, new byte[]{0x0e, 0x00, 0x01, 0x00, 0x00, 0x00, 0x00}, 7);
        // As in powerOff, the flag is cleared after the restart frame has been passed to
        // writePacket.
        ConnContext.isNeedRetryConnect = false;
    }

    /**
     * query Radar Frame Advertising Parameters Configuration
     */
    public static void queryRadarFrameAdvertisingParametersConfiguration(String address) {
        // The flash-data request of the setter below cut after its first two data bytes (2, frame
        // 1): domain 0x24, data length 2, no values, so the device answers with what it holds.
        sendFrame(address, new byte[]{0x24, 0x00, 0x02, 0x00, 0x00, 0x00, 0x02, 0x01}, 8);
    }

    /**
     * query DeviceInfo Frame Advertising Parameters Configuration
     */
    public static void queryDeviceInfoFrameAdvertisingParametersConfiguration(String address) {
        // As the radar-frame query, for frame 0.
        sendFrame(address, new byte[]{0x24, 0x00, 0x02, 0x00, 0x00, 0x00, 0x02, 0x00}, 8);
    }

    /**
     * reset Radar Firmware
     */
    public static void resetRadarFirmware(String address, RadarFirmwareType firmwareType) {
        // AT+RESTORE with its newline is 11 bytes, giving a 15-byte inner block and a 21-byte 0x52
        // frame.
        String command = "AT+RESTORE\n";
        byte[] commandData = command.getBytes();
        byte[] dataByte = new byte[commandData.length + 4];
        /*
        flash command ：0x02(radar)
        commandData length
         */
        dataByte[0] = (byte) (0x02);
        // The selector byte follows the firmware type; any other type falls to default and leaves
        // byte 1 at the array's initial 0, the same as the people-flow case.
        switch (firmwareType) {
            case PEOPLE_FLOW_MONITORING_FRAME:
                dataByte[1] = (byte) (0x00);
                break;
            case PEOPLE_COORDINATE_INFOMATION_FRAME:
                dataByte[1] = (byte) (0x01);
                break;
            default:
                break;
        }
        byte[] lengthArr = RadarSensorUtil.toLengthByteArray(commandData.length, 2);
        RadarSensorUtil.reverse(lengthArr);
        System.arraycopy(lengthArr, 0, dataByte, 2, lengthArr.length);
        /*
        command details
         */
        System.arraycopy(commandData, 0, dataByte, 4, commandData.length);
        byte[] mduData = new byte[dataByte.length + 6];

       /*
        head
        */
        mduData[0] = (byte) (0x52);
        mduData[1] = (byte) (0x00);
        // flash data length  :int  byte[2,5]
        byte[] dataLengthArr = RadarSensorUtil.toLengthByteArray(dataByte.length, 4);
        RadarSensorUtil.reverse(dataLengthArr);
        System.arraycopy(dataLengthArr, 0, mduData, 2, dataLengthArr.length);

        /*
        data body
         */
        System.arraycopy(dataByte, 0, mduData, 6, dataByte.length);

        // Sent as one packet through sendFrame.
        sendFrame(address, mduData, mduData.length);
    }

    /**
     * query millimeter wave radar sensor device to type
     */
    public static void queryMillimeterWaveRadarSensorType(String address) {
        // AT+READ with its newline is 8 bytes, so the inner block is 12 bytes and the frame 18.
        String command = "AT+READ\n";
        byte[] commandData = command.getBytes();
        byte[] dataByte = new byte[commandData.length + 4];
        /*
        commandData length
         */
        // location of command
        dataByte[0] = (byte) (0x00);
        // Both selector bytes are 0 here, where the other AT senders put 0x02 in the first.
        dataByte[1] = (byte) (0x00);
        byte[] lengthArr = RadarSensorUtil.toLengthByteArray(commandData.length, 2);
        RadarSensorUtil.reverse(lengthArr);
        System.arraycopy(lengthArr, 0, dataByte, 2, lengthArr.length);
        /*
        command details
         */
        System.arraycopy(commandData, 0, dataByte, 4, commandData.length);
        LogUtil.e("dataByte", "dataByte=" + Arrays.toString(dataByte));
        LogUtil.e("dataByte", "dataByte hex =" + RadarSensorUtil.bytesToHexString(dataByte));
        byte[] mduData = new byte[dataByte.length + 6];

       /*
        head
        */
        /*
        domain
         */
        mduData[0] = (byte) (0x52);
        mduData[1] = (byte) (0x00);

        // flash data length  :int  byte[2,5]
        byte[] dataLengthArr = RadarSensorUtil.toLengthByteArray(dataByte.length, 4);
        RadarSensorUtil.reverse(dataLengthArr);
        System.arraycopy(dataLengthArr, 0, mduData, 2, dataLengthArr.length);

        /*
        data body
         */
        System.arraycopy(dataByte, 0, mduData, 6, dataByte.length);

        sendFrame(address, mduData, mduData.length);
    }

    /**
     * open Radar Self Learning
     *
     * @param firmwareType
     *     firmware type
     */
    public static void openRadarSelfLearning(String address, RadarFirmwareType firmwareType) {
        // AT+STUDY with its newline is 9 bytes, giving a 13-byte inner block and a 19-byte frame;
        // it is built like resetRadarFirmware with only the text changed.
        String command = "AT+STUDY\n";
        byte[] commandData = command.getBytes();
        byte[] dataByte = new byte[commandData.length + 4];
        /*
        flash command ：0x02(radar)
        commandData length
         */
        dataByte[0] = (byte) (0x02);
        switch (firmwareType) {
            case PEOPLE_FLOW_MONITORING_FRAME:
                dataByte[1] = (byte) (0x00);
                break;
            case PEOPLE_COORDINATE_INFOMATION_FRAME:
                dataByte[1] = (byte) (0x01);
                break;
            default:
                break;
        }
        byte[] lengthArr = RadarSensorUtil.toLengthByteArray(commandData.length, 2);
        RadarSensorUtil.reverse(lengthArr);
        System.arraycopy(lengthArr, 0, dataByte, 2, lengthArr.length);
        /*
        command details
         */
        System.arraycopy(commandData, 0, dataByte, 4, commandData.length);
        byte[] mduData = new byte[dataByte.length + 6];

       /*
        head
        */
        /*
        domain
         */
        mduData[0] = (byte) (0x52);
        mduData[1] = (byte) (0x00);
        // flash data length  :int  byte[2,5]
        byte[] dataLengthArr = RadarSensorUtil.toLengthByteArray(dataByte.length, 4);
        RadarSensorUtil.reverse(dataLengthArr);
        System.arraycopy(dataLengthArr, 0, mduData, 2, dataLengthArr.length);

        /*
        data body
         */
        System.arraycopy(dataByte, 0, mduData, 6, dataByte.length);

        sendFrame(address, mduData, mduData.length);
    }

    // total length of data to be sent
    private static int pendingLength;
    // offset of data to be sent
    private static int sentOffset;
    /**
     * Buffer for full-size chunks; it is reallocated only when missing or of another size, and
     * refilled from mduData before each write.
     */
    private static byte[] pendingChunk;

    /**
     * Sends the frame from sentOffset onward by recursion, one call per packet. The caller must
     * first set pendingLength to the frame length and sentOffset to 0, under the class lock, as
     * the three chunked senders do.
     */
    private static void sendChunked(int maxLength, String address, byte[] mduData, int counter, int packets,
                                    int totalLength) {
        // A remainder of exactly maxLength takes the else branch and goes out as the last packet:
        // with 320 bytes, the first call sends 160 and recurses, and the second sends the other
        // 160 and stops.
        if (pendingLength > maxLength) {
            if (pendingChunk == null || pendingChunk.length != maxLength) {
                pendingChunk = new byte[maxLength];
            }
            System.arraycopy(mduData, sentOffset, pendingChunk, 0, pendingChunk.length);
            // The last argument is the number of bytes from this chunk's start to the end of the
            // frame, which writePacket puts in the header's length field; for the first chunk it
            // is the full frame length.
            writePacket(address, pendingChunk, counter, packets, mduData.length - sentOffset);
            sentOffset += pendingChunk.length;
            pendingLength -= pendingChunk.length;
            // Recursion depth equals the packet count, 7 for the 1008-byte firmware example;
            // counter grows by one per call, so only the first packet carries the 0x2C type.
            sendChunked(maxLength, address, mduData, counter + 1, packets, totalLength);
        } else {
            // Final or only packet: the remaining pendingLength bytes, after which pendingLength
            // is 0 and sentOffset equals the frame length.
            byte[] buffer = new byte[pendingLength];
            System.arraycopy(mduData, sentOffset, buffer, 0, buffer.length);
            // The length field gets pendingLength, which here equals the bytes left to the end of
            // the frame, just as in the full-chunk branch.
            writePacket(address, buffer, counter, packets, pendingLength);
            sentOffset += buffer.length;
            pendingLength -= buffer.length;
        }
    }

    /**
     * Single-packet path: counter 0 and a packet count of 1, so the frame gets the first-packet
     * type byte and totalLength in its header, and nothing is split even above 160 bytes.
     */
    private static void sendFrame(String address, byte[] buffer, int totalLength) {
        writePacket(address, buffer, 0, 1, totalLength);
    }

    /**
     * Wraps one chunk in an 8-byte header and writes it over BLE; counter selects the type byte,
     * while packets appears only in the log line.
     */
    private static void writePacket(String address, byte[] data, int counter, int packets, int totalLength) {
        LogUtil.e("CellularOperate", "addRequestHeader send mdu data: index: " + counter + "" + packets + "" + Arrays
                .toString(data));
        // Null or empty chunks are dropped without a write; the log line above runs first, and
        // Arrays.toString prints null for a null array.
        if (data == null || data.length == 0) {
            return;
        }
        // Header layout: byte 0 is the type, bytes 1 and 2 the MAC, byte 3 stays 0 and bytes 4 to
        // 7 hold the reversed length, with the chunk copied in from offset 8.
        byte[] dataToSend = new byte[data.length + 8];
       /*
        head
        */
        //packet type
        if (counter == 0) {
            // 0x2C marks the first packet of a transfer and 0x28 each later one, which is why
            // sendChunked starts counter at 0.
            dataToSend[0] = (byte) 0x2C;
        } else {
            dataToSend[0] = (byte) 0x28;
        }

        // data cmac auth
        byte[] mac = RadarSensorEncryptUtil.performCMAC8(data);
        CipherUtil.encrypt(data);

        // AuthCode
        dataToSend[1] = mac[0];
        dataToSend[2] = mac[1];

        // mdu length：4byte
        byte[] mduLengthArr = ByteUtil.toLengthByteArray(totalLength, 4);
        ByteUtil.reverse(mduLengthArr);
        System.arraycopy(mduLengthArr, 0, dataToSend, 4, mduLengthArr.length);

        /*
        data body
         */
        System.arraycopy(data, 0, dataToSend, 8, data.length);
        LogUtil.d("CellularOperate", "send data: " + Arrays.toString(dataToSend));
        // The write targets the service and characteristic UUIDs from UUIDConfig on the device at
        // address.
        BaseBleManager.getInstance()
                      .writeCharacteristic(address, UUIDConfig.serviceUUID, UUIDConfig.characteristicUUID, dataToSend);
    }


    /**
     * Builds a 16-byte block from the first 8 bytes of plainText followed by the first 8 bytes of
     * its CMAC, then passes it to RadarSensorUtil.moveChar before returning it. plainText must
     * hold at least 8 bytes or arraycopy throws; any bytes past the eighth feed the MAC but are
     * not copied.
     */
    public static byte[] createAuthData(byte[] plainText) {
        Log.e("", Arrays.toString(plainText));
        byte[] authData = new byte[16];
        byte[] mac = RadarSensorEncryptUtil.performCMAC8(plainText);
        LogUtil.i("", Arrays.toString(mac));
        System.arraycopy(plainText, 0, authData, 0, 8);
        System.arraycopy(mac, 0, authData, 8, 8);
        LogUtil.i("", Arrays.toString(authData));
        RadarSensorUtil.moveChar(authData);
        LogUtil.i("", Arrays.toString(authData));
        return authData;
    }
}
