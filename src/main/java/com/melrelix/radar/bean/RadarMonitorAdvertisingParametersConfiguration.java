package com.melrelix.radar.bean;

/**
 * Advertising parameters of one frame as read back from the device.
 */
public class RadarMonitorAdvertisingParametersConfiguration {
    /**
     * Advertising interval as the device reports it.
     */
    private int advertisingInterval;
    /**
     * Transmit power in dBm.
     */
    private int txPower;
    /**
     * 1 when the frame is always advertised, else 0.
     */
    private int alwaysAdvertising;

    public int getAdvertisingInterval() {
        return advertisingInterval;
    }

    public void setAdvertisingInterval(int advertisingInterval) {
        this.advertisingInterval = advertisingInterval;
    }

    public int getTxPower() {
        return txPower;
    }

    public void setTxPower(int txPower) {
        this.txPower = txPower;
    }

    public int getAlwaysAdvertising() {
        return alwaysAdvertising;
    }

    public void setAlwaysAdvertising(int alwaysAdvertising) {
        this.alwaysAdvertising = alwaysAdvertising;
    }

    @Override
    public String toString() {
        return "RadarMonitorAdvertisingParametersConfiguration{" +
                "advertisingInterval=" + advertisingInterval +
                ", txPower=" + txPower +
                ", alwaysAdvertising=" + alwaysAdvertising +
                '}';
    }
}
