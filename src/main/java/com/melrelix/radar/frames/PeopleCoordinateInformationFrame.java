package com.melrelix.radar.frames;

import com.valnora.sensor.ble.MinewFrame;

/**
 * People coordinate frame (frame type 0x18, subtype 0x01): the number of people the radar sees.
 * Layout of the scan record that this class reads:
 * <pre>
 * 5-6 company id 0x39 0x06      7 0xCA      8 frame type 0x18      9 subtype 0x01
 * 10  totalNumberOfPerson, unsigned
 * </pre>
 */
public class PeopleCoordinateInformationFrame extends MinewFrame {
    private int totalNumberOfPerson;

    public PeopleCoordinateInformationFrame() {
        super(RadarAdvertisingFrameType.PEOPLE_COORDINATE_INFOMATION_FRAME);
    }

    /**
     * Takes the whole scan record; a record shorter than 11 bytes leaves the count as it was.
     */
    @Override
    public void dealWithData(byte[] data) {
        if (data == null || data.length < 11) {
            return;
        }
        totalNumberOfPerson = data[10] & 0xFF;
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
