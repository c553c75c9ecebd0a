package com.melrelix.radar.enums;

/**
 * Keys of the people coordinate monitor configuration; each maps to one AT command of the radar.
 */
public enum PeopleCoordinateMonitorCommandKeys {
    SCAN_TIME,
    MONITOR_TIME,
    HEAT_TIME,
    RANGE,
    SENS,
    DOOR1,
    DOOR2,
    DOOR3,
    WINDOWS1,
    WINDOWS2,
    WINDOWS3
}
