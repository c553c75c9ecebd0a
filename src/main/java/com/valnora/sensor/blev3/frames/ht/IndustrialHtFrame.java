package com.valnora.sensor.blev3.frames.ht;

import com.valnora.sensor.blev3.enums.HtFrameType;

public class IndustrialHtFrame extends HtFrame {

    private boolean isMarked = false;

    public IndustrialHtFrame() {
        super(HtFrameType.INDUSTRIAL_HT_FRAME);
    }

    @Override
    public void dealWithData(byte[] data) {
        super.dealWithData(data);
        // This read happens even when super skipped the data. A null array or one under 16 bytes
        // therefore throws here. isMarked mirrors isMark.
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
        if (o == null || IndustrialHtFrame.class != o.getClass()) return false;
        if (!super.equals(o)) return false;

        IndustrialHtFrame that = (IndustrialHtFrame) o;

        return isMarked == that.isMarked;
    }

    public boolean isMarked() {
        return isMarked;
    }
}
