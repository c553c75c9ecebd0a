package com.melrelix.radar.frames;

/**
 * Firmware of the radar module: people flow counting (sent as 0x00) or people coordinates (sent
 * as 0x01).
 */
public enum RadarFirmwareType {
    PEOPLE_FLOW_MONITORING_FRAME,
    PEOPLE_COORDINATE_INFOMATION_FRAME
}
