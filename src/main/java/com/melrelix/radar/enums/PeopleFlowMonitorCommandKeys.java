package com.melrelix.radar.enums;

/**
 * Keys of the people flow monitor configuration; each maps to one AT command of the radar.
 */
public enum PeopleFlowMonitorCommandKeys {
    SCAN_TIME,
    RANGE,
    HEAT_TIME,
    VERTICAL_HEIGHT,
    SENS,
    XPOSI,
    XNEGA,
    YPOSI,
    YNEGA,
    SCAN_HEIGHT,
    SCAN_XPOSI,
    SCAN_XNEGA,
    SCAN_YPOSI,
    SCAN_YNEGA
}
