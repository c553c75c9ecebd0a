package com.rennotia.industry.bean;

/**
 * Advertising parameters of the temperature-humidity frame as read back from the device; the
 * advertising content is the device name.
 */
public class IndustryHtParametersConfiguration {
    private int advertisingInterval;
    /**
     * Transmit power in dBm.
     */
    private int txPower;
    /**
     * 1 when the frame is always advertised, else 0.
     */
    private int alwaysAdvertising;
    private String advertisingContent;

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

    public String getAdvertisingContent() {
        return advertisingContent;
    }

    public void setAdvertisingContent(String advertisingContent) {
        this.advertisingContent = advertisingContent;
    }

    @Override
    public String toString() {
        return "IndustryHtParametersConfiguration{" +
                "advertisingInterval=" + advertisingInterval +
                ", txPower=" + txPower +
                ", alwaysAdvertising=" + alwaysAdvertising +
                ", advertisingContent='" + advertisingContent + '\'' +
                '}';
    }
}
