package com.melrelix.radar.bean;

/**
 * Advertising parameters of the radar frame as read back from the device.
 */
public class RadarMonitorAdvertisingParametersConfiguration extends DeviceInfoAdvertisingParametersConfiguration {
}
