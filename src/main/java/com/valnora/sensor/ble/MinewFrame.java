/*
 * Base for parsed advertising frames: subclasses decode raw bytes in dealWithData and decide
 * sameness in isSameFrame, while equals requires the same concrete class and the same FrameType
 * instance.
 */
package com.valnora.sensor.ble;

public abstract class MinewFrame {
    protected FrameType frameType;

    public MinewFrame(FrameType frameType) {
        this.frameType = frameType;
    }

    public abstract void dealWithData(byte[] data);

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o != null && getClass() == o.getClass()) {
            MinewFrame frame = (MinewFrame) o;
            return frameType == frame.frameType;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses the identity hash of frameType, matching the reference comparison in equals.
        return 31 * getClass().hashCode() + System.identityHashCode(frameType);
    }

    public FrameType getFrameType() {
        return frameType;
    }

    public abstract boolean isSameFrame(MinewFrame frame);
}
