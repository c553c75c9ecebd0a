package com.melrelix.radar.frames;

import com.valnora.sensor.ble.MinewFrame;

/**
 * People flow frame (frame type 0x18, subtype 0x00): entries and exits of the current period and
 * their running totals.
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
     * Takes the whole scan record. The byte positions of the counts are not in the first commit,
     * so the fields keep their values until that layout is added here.
     */
    @Override
    public void dealWithData(byte[] data) {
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
