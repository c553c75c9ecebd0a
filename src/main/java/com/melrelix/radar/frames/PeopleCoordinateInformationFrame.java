package com.melrelix.radar.frames;

import com.valnora.sensor.ble.MinewFrame;

/**
 * People coordinate frame (frame type 0x18, subtype 0x01): the number of people the radar sees.
 */
public class PeopleCoordinateInformationFrame extends MinewFrame {
    private int totalNumberOfPerson;

    public PeopleCoordinateInformationFrame() {
        super(RadarAdvertisingFrameType.PEOPLE_COORDINATE_INFOMATION_FRAME);
    }

    /**
     * Takes the whole scan record. The byte position of the count is not in the first commit, so
     * the field keeps its value until that layout is added here.
     */
    @Override
    public void dealWithData(byte[] data) {
    }

    @Override
    public boolean isSameFrame(MinewFrame frame) {
        return frame instanceof PeopleCoordinateInformationFrame;
    }

    public int getTotalNumberOfPerson() {
        return totalNumberOfPerson;
    }

    @Override
    public String toString() {
        return "PeopleCoordinateInformationFrame{totalNumberOfPerson=" + totalNumberOfPerson + '}';
    }
}
