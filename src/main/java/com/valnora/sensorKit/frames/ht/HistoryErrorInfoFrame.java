/*
 * Keeps a history error frame's bytes unread: dealWithData stores a copy, toString prints it, and
 * isSameFrame matches any frame of this class.
 */
package com.valnora.sensorKit.frames.ht;

import com.valnora.sensor.ble.MinewFrame;
import com.valnora.sensorKit.enums.HtFrameType;

import java.util.Arrays;

/**
 * History error frame. Its content is kept as received and not interpreted.
 */
public class HistoryErrorInfoFrame extends MinewFrame {

    private byte[] data;

    public HistoryErrorInfoFrame() {
        super(HtFrameType.HISTORY_ERROR_INFO_FRAME);
    }

    @Override
    public void dealWithData(byte[] data) {
        // The clone keeps later writes to the caller's array out of this frame; a null payload is
        // stored as null.
        this.data = data == null ? null : data.clone();
    }

    @Override
    public boolean isSameFrame(MinewFrame frame) {
        return frame instanceof HistoryErrorInfoFrame;
    }

    @Override
    public String toString() {
        return "HistoryErrorInfoFrame{data=" + Arrays.toString(data) + '}';
    }
}
