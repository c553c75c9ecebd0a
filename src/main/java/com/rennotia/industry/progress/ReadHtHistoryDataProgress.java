/*
 * Collects a multi-frame history transfer for one device and turns it into temperature and
 * humidity records. dataChange opens a collection on a start frame and appends later frames to
 * collectedFrames. On a frame with a positive status, it hands the work to the disk IO executor.
 * There the frames lose their 8-byte headers, are decrypted when flagged, joined and parsed into
 * historyData. That list is then posted to the listener registered in ConnContext for the MAC,
 * whose entry is removed. The receiving thread and the executor task both lock the instance around
 * collectedFrames and the clearing and filling of historyData.
 */
package com.rennotia.industry.progress;

import com.valnora.sensor.ble.bean.HtHistoryData;
import com.rennotia.industry.utils.IndustrySensorExecutors;
import com.valnora.sensor.ble.interfaces.outside.OnReceiveDataListener;
import com.rennotia.industry.manager.ConnContext;
import com.rennotia.industry.utils.CipherUtil;
import com.melrelix.radar.utils.RadarSensorUtil;
import com.melrelix.radar.utils.LogUtil;
import com.melrelix.radar.utils.NumberUtil;
import com.melrelix.radar.utils.Tools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 读取温湿度历史数据：收集多帧数据，拼接后解析为 HtHistoryData
 */
public class ReadHtHistoryDataProgress extends NewProtocolNotifyProgress {
    /**
     * Holds the records from the last parsed transfer. It is cleared when a new transfer starts,
     * and the field itself is what gets passed to the listener.
     */
    ArrayList<HtHistoryData> historyData = new ArrayList<>();
    /** 触发解析的帧 */
    private List<byte[]> frameBuffer = new ArrayList<>();

    /**
     * Null while no transfer is open. A start frame creates the list, and the executor task sets
     * it back to null after taking the frames, so frames arriving outside a transfer are dropped.
     */
    List<byte[]> collectedFrames;//已采集的帧（byte[]）

    private void collectFrame(final byte[] data) {
        synchronized (this) {
            if (collectedFrames != null) {
                collectedFrames.add(data);
            }
            return;
        }
    }

    @Override
    protected void dataChange(final String mac, final byte[] data) {
        // A positive status marks the end of the transfer. That frame is kept in frameBuffer and
        // is not collected.
        if (parseStatus(data) > 0) {
            frameBuffer.clear();
            frameBuffer.add(data);
            processHistoryAsync(mac);
            return;
        }
        // Frames shorter than the 8-byte header are dropped here, which guarantees that every
        // collected frame is long enough for the header strip in processHistoryAsync.
        if (data.length < 8) {
            return;
        }
        boolean pAck = isSecondFlagSet(data);
        parseUnsignedValue(data);
        if (pAck) {
            // A flagged frame carrying one data byte is decrypted into a local copy and is neither
            // collected nor treated as a start.
            if (hasOneDataByte(data)) {
                byte[] response = new byte[data.length - 8];
                System.arraycopy(data, 8, response, 0, response.length);
                CipherUtil.encrypt(response);
                return;
            }
            // Any other flagged frame starts a transfer: earlier records are cleared, a fresh list
            // is opened, and the frame itself is collected as the first one.
            synchronized (this) {
                historyData.clear();//多帧开始清除
                collectedFrames = new ArrayList<>();
            }
        }
        collectFrame(data);
    }

    /**
     * 处理接收完成的多帧数据
     */
    private void processHistoryAsync(final String mac) {
        IndustrySensorExecutors.getInstance().getDiskIO().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (ReadHtHistoryDataProgress.this) {
                // With nothing collected, the listener still receives historyData as it stands,
                // which may be empty.
                if (collectedFrames == null || collectedFrames.size() == 0) {
                    clearFrameBuffer();
                    post(new Runnable() {
                        @Override
                        public void run() {
                            OnReceiveDataListener receiveDataListener = ConnContext.htHistoryDataListenerMap.get(mac);
                            receiveDataListener.receiverData(mac, historyData);
                            ConnContext.htHistoryDataListenerMap.remove(mac);
                        }
                    });
                    return;
                }
                byte[][] decryFrameBuffer = new byte[collectedFrames.size()][];
                for (int i = 0; i < decryFrameBuffer.length; i++) {
                    decryFrameBuffer[i] = collectedFrames.get(i);
                }
                // Setting this to null under the lock closes the transfer, so frames arriving
                // after the end frame are not added until a new start frame.
                collectedFrames = null;
                for (int i = 0; i < decryFrameBuffer.length; i++) {
                    LogUtil.e("readHistory" + " item sort: size: " + decryFrameBuffer[i].length + "," + Arrays.toString(decryFrameBuffer[i]));
                    byte[] encryptData = new byte[decryFrameBuffer[i].length - 8];
                    System.arraycopy(decryFrameBuffer[i], 8, encryptData, 0, encryptData.length);
                    // The encryption flag is read per frame, so plain and encrypted frames can be
                    // mixed.
                    if (isEncrypted(decryFrameBuffer[i])) {
                        // 原地解密
                        CipherUtil.encrypt(encryptData);
                    }
                    decryFrameBuffer[i] = encryptData;
                }
                byte[] mData = joinFrames(decryFrameBuffer);
                parseHistoryData(mac, mData);
                clearFrameBuffer();
                post(new Runnable() {
                    @Override
                    public void run() {
                        OnReceiveDataListener receiveDataListener = ConnContext.htHistoryDataListenerMap.get(mac);
                        receiveDataListener.receiverData(mac, historyData);
                        ConnContext.htHistoryDataListenerMap.remove(mac);
                    }
                });
                }
            }
        });
    }

    /**
     * 清空已经获取的数据帧
     */
    final void clearFrameBuffer() {

        // Only the end frame's payload is handled here. frameBuffer is emptied only when that
        // frame is flagged encrypted; otherwise it stays until dataChange replaces it with the
        // next end frame.
        if (frameBuffer.size() > 0 && frameBuffer.get(0).length >= 8) {

            byte[] response = new byte[frameBuffer.get(0).length - 8];
            System.arraycopy(frameBuffer.get(0), 8, response, 0, response.length);
            boolean isEncrypted = isEncrypted(frameBuffer.get(0));
            if (isEncrypted) {
                CipherUtil.encrypt(response);
                frameBuffer.clear();
            }
        }
    }

    /**
     * 解析历史温湿度数据
     */
    final void parseHistoryData(String mac, byte[] data) {
        try {
            byte[] mac_Reverse = new byte[6];
            System.arraycopy(data, 2, mac_Reverse, 0, mac_Reverse.length);
            RadarSensorUtil.reverse(mac_Reverse);
            RadarSensorUtil.bytesToHexString(mac_Reverse, ":");

            // Bytes 0 to 7 of the joined data come before the records, which start at byte 8.
            int dataLength = data.length - 8;
            byte[] parseData = new byte[dataLength];
            System.arraycopy(data, 8, parseData, 0, dataLength);
            // Records are 8 bytes each. A trailing partial record makes arraycopy throw, and the
            // empty catch absorbs it, keeping the records already added; a 22-byte body gives two
            // records and stops on the third.
            for (int i = 0; i < dataLength; i += 8) {
                byte[] itemData = new byte[8];
                System.arraycopy(parseData, i, itemData, 0, 8);
                //解析时间戳
                byte[] timeStampOld = new byte[4];
                System.arraycopy(itemData, 0, timeStampOld, 0, timeStampOld.length);
                RadarSensorUtil.reverse(timeStampOld);
                // The timestamp is 4 bytes, least significant first, in seconds, turned into
                // milliseconds: 00 E1 F5 05 -> 05F5E100 -> 100000000 s -> 100000000000 ms. Parsing
                // as a long means a high top byte cannot overflow.
                long timeStamp = Long.parseLong(RadarSensorUtil.bytesToHexString(timeStampOld), 16);
                timeStamp = timeStamp * 1000L;
                //解析温度
                byte[] temperatureOld = new byte[2];
                System.arraycopy(itemData, 4, temperatureOld, 0, temperatureOld.length);
                // The whole part comes from the signed first byte, plus the second byte in 256ths
                // rounded to two places: 1A 40 -> 26 + 0.25 = 26.25. Humidity below uses the same
                // encoding.
                float temperature = (float) (temperatureOld[1] & 0xff) / 256;
                temperature = NumberUtil.setScale(temperature, 2);
                temperature = temperatureOld[0] + temperature;
                //解析湿度
                byte[] humidityOld = new byte[2];
                System.arraycopy(itemData, 6, humidityOld, 0, humidityOld.length);
                float humidity = (float) (humidityOld[1] & 0xff) / 256;
                humidity = NumberUtil.setScale(humidity, 2);
                humidity = humidityOld[0] + humidity;
                historyData.add(new HtHistoryData(mac, temperature, humidity, timeStamp));
            }
        } catch (Exception exception) {
        }
    }

    /**
     * 拼接整个数据位
     */
    final byte[] joinFrames(byte[][] frameBuffers) {

        int totalLen = 0;
        for (int i = 0; i < frameBuffers.length; i++) {
            totalLen += frameBuffers[i].length;
        }
        StringBuilder oString = new StringBuilder();
        String item = "";
        for (int i = 0; i < frameBuffers.length; i++) {
            if (i == 0) {
                // The first frame loses 6 more bytes after its header, and a first frame with
                // fewer than 6 left is dropped. Later frames are added whole. For example,
                // payloads of 20 and 16 bytes join to 14 + 16 = 30 bytes: 8 leading bytes and 22
                // record bytes.
                if (frameBuffers[0].length < 6) {
                    continue;
                }
                byte[] data = new byte[frameBuffers[0].length - 6];
                System.arraycopy(frameBuffers[0], 6, data, 0, data.length);
                item = Tools.bytesToHexString(data);
            } else {
                item = Tools.bytesToHexString(frameBuffers[i]);
            }
            oString.append(item);
        }
        // Joining goes through a hex string and back, using Tools.
        byte[] oBytes = Tools.hexStringToByte(oString.toString());
        return oBytes;
    }
}
