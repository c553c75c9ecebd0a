/*
 * Holds the result of asking a radar for its firmware type: the type itself and the configuration
 * object that goes with it. It is a plain mutable holder. The setters fill it, and nothing here
 * checks that the configuration that was filled matches the type.
 */
package com.melrelix.radar.bean;

import com.melrelix.radar.frames.RadarFirmwareType;

/**
 * Result of the radar type query: the firmware type and, for that type, the configuration the
 * radar module reported. The configuration of the other type stays null.
 */
public class MillimeterWaveRadarSensor {
    /**
     * This stays null until setRadarFirmwareType is called, because the no-arg constructor sets no
     * field.
     */
    private RadarFirmwareType radarFirmwareType;
    private RadarPeopleFlowMonitorParametersConfiguration radarPeopleFlowMonitorParametersConfiguration;
    private RadarPeopleCoordinateMonitorParametersConfiguration radarPeopleCoordinateMonitorParametersConfiguration;

    public MillimeterWaveRadarSensor() {
    }

    public RadarFirmwareType getRadarFirmwareType() {
        return radarFirmwareType;
    }

    public void setRadarFirmwareType(RadarFirmwareType radarFirmwareType) {
        this.radarFirmwareType = radarFirmwareType;
    }

    public RadarPeopleFlowMonitorParametersConfiguration getRadarPeopleFlowMonitorParametersConfiguration() {
        return radarPeopleFlowMonitorParametersConfiguration;
    }

    public void setRadarPeopleFlowMonitorParametersConfiguration(RadarPeopleFlowMonitorParametersConfiguration radarPeopleFlowMonitorParametersConfiguration) {
        this.radarPeopleFlowMonitorParametersConfiguration = radarPeopleFlowMonitorParametersConfiguration;
    }

    public RadarPeopleCoordinateMonitorParametersConfiguration getRadarPeopleCoordinateMonitorParametersConfiguration() {
        return radarPeopleCoordinateMonitorParametersConfiguration;
    }

    public void setRadarPeopleCoordinateMonitorParametersConfiguration(RadarPeopleCoordinateMonitorParametersConfiguration radarPeopleCoordinateMonitorParametersConfiguration) {
        this.radarPeopleCoordinateMonitorParametersConfiguration = radarPeopleCoordinateMonitorParametersConfiguration;
    }

    @Override
    public String toString() {
        // String concatenation prints each unset field as "null", so a half-filled object can
        // still be logged. With only the flow configuration set, for example, the coordinate part
        // reads "null".
        return "MillimeterWaveRadarSensor{" +
                "radarFirmwareType=" + radarFirmwareType +
                ", radarPeopleFlowMonitorParametersConfiguration=" + radarPeopleFlowMonitorParametersConfiguration +
                ", radarPeopleCoordinateMonitorParametersConfiguration=" + radarPeopleCoordinateMonitorParametersConfiguration +
                '}';
    }
}
