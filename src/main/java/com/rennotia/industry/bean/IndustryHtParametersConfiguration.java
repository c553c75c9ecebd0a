package com.rennotia.industry.bean;

import com.melrelix.radar.bean.DeviceInfoAdvertisingParametersConfiguration;

/**
 * Advertising parameters of the temperature-humidity frame as read back from the device; the
 * advertising content is the device name.
 */
public class IndustryHtParametersConfiguration extends DeviceInfoAdvertisingParametersConfiguration {
    private String advertisingContent;

    public String getAdvertisingContent() {
        return advertisingContent;
    }

    public void setAdvertisingContent(String advertisingContent) {
        this.advertisingContent = advertisingContent;
    }
}
