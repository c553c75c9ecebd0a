/*
 * Adds a boolean mark flag to the inherited temperature/humidity decoding. The flag is read from
 * byte 15 after the parent has parsed the payload, and it is folded into equality and hashing
 * under the industrial frame type.
 */
package com.valnora.sensor.blev3.frames.ht;

import com.valnora.sensor.blev3.enums.HtFrameType;

public class IndustrialHtFrame extends HtFrame {

    /**
     * Stays false until a payload of at least 20 bytes is decoded.
     */
    private boolean isMarked = false;

    public IndustrialHtFrame() {
        super(HtFrameType.INDUSTRIAL_HT_FRAME);
    }

    @Override
    public void dealWithData(byte[] data) {
        super.dealWithData(data);
        // Frames that super skips (null or under 20 bytes) are skipped here as well.
        // isMarked mirrors isMark.
        if (data == null || data.length < 20) {
            return;
        }
        this.isMarked = (data[15] == 0x01);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (isMarked ? 1 : 0);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact class and the inherited field comparison before the flag is compared.
        if (o == null || IndustrialHtFrame.class != o.getClass()) return false;
        if (!super.equals(o)) return false;

        IndustrialHtFrame that = (IndustrialHtFrame) o;

        return isMarked == that.isMarked;
    }

    public boolean isMarked() {
        return isMarked;
    }
}
