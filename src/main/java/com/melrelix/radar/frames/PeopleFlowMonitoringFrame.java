package com.melrelix.radar.frames;

import com.valnora.sensor.ble.MinewFrame;

/**
 * People flow frame (frame type 0x18, subtype 0x00): entries and exits of the current period and
 * their running totals. Layout of the scan record that this class reads, numbers unsigned and
 * big-endian like the other advertising frames of these sensors:
 * <pre>
 * 5-6   company id 0x39 0x06      7  0xCA      8  frame type 0x18      9  subtype 0x00
 * 10-11 numberOfEntries           12-13 numberOfExits           14-15 serialNumber
 * 16-19 numberOfEntriesSum        20-23 numberOfExitsSum        24-27 serialNumberSum
 * </pre>
 */
public class PeopleFlowMonitoringFrame extends MinewFrame {
    private int numberOfEntries;
    private int numberOfExits;
    private int serialNumber;
    private int numberOfEntriesSum;
    private int numberOfExitsSum;
    private int serialNumberSum;

    public PeopleFlowMonitoringFrame() {
        super(RadarAdvertisingFrameType.PEOPLE_FLOW_MONITORING_FRAME);
    }

    /**
     * Takes the whole scan record; a record shorter than 28 bytes leaves the fields as they were.
     */
    @Override
    public void dealWithData(byte[] data) {
        if (data == null || data.length < 28) {
            return;
        }
        numberOfEntries = readUnsigned(data, 10, 2);
        numberOfExits = readUnsigned(data, 12, 2);
        serialNumber = readUnsigned(data, 14, 2);
        numberOfEntriesSum = readUnsigned(data, 16, 4);
        numberOfExitsSum = readUnsigned(data, 20, 4);
        serialNumberSum = readUnsigned(data, 24, 4);
    }

    private static int readUnsigned(byte[] data, int offset, int length) {
        int value = 0;
        for (int i = offset; i < offset + length; i++) {
            value = (value << 8) | (data[i] & 0xFF);
        }
        return value;
    }

    @Override
    public boolean isSameFrame(MinewFrame frame) {
        return frame instanceof PeopleFlowMonitoringFrame;
    }

    public int getNumberOfEntries() {
        return numberOfEntries;
    }

    public int getNumberOfExits() {
        return numberOfExits;
    }

    public int getSerialNumber() {
        return serialNumber;
    }

    public int getNumberOfEntriesSum() {
        return numberOfEntriesSum;
    }

    public int getNumberOfExitsSum() {
        return numberOfExitsSum;
    }

    public int getSerialNumberSum() {
        return serialNumberSum;
    }

    @Override
    public String toString() {
        return "PeopleFlowMonitoringFrame{" +
                "numberOfEntries=" + numberOfEntries +
                ", numberOfExits=" + numberOfExits +
                ", serialNumber=" + serialNumber +
                ", numberOfEntriesSum=" + numberOfEntriesSum +
                ", numberOfExitsSum=" + numberOfExitsSum +
                ", serialNumberSum=" + serialNumberSum +
                '}';
    }
}
