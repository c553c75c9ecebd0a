/*
 * Holds the people flow radar's settings as parsed from its reply: a software version string, a
 * heart time, a height, and X and Y boundaries split into positive and negative sides. Only the
 * four boundary fields have setters. The other three keep their parsed values, or 0 and null when
 * a key is missing.
 */
package com.melrelix.radar.bean;

/**
 * @description 雷达人流监测器参数配置
 */
public class RadarPeopleFlowMonitorParametersConfiguration {
    /**
     * Filled by Gson from the radar's JSON reply, so each field name is the JSON key, in the
     * casing of RadarPeopleCoordinateMonitorParametersConfiguration.
     */
    private String PeopleCntSoftVerison;
    private int Heart_Time;
    private int Height;
    private int XboundaryP;
    private int XboundaryN;
    private int YboundaryP;
    private int YboundaryN;

    /**
     * Gson can build the object through this no-arg constructor, so any field absent from the JSON
     * keeps its Java default.
     */
    public RadarPeopleFlowMonitorParametersConfiguration() {
    }

    public String getPeopleCntSoftVerison() {
        return PeopleCntSoftVerison;
    }

    public int getHeart_Time() {
        return Heart_Time;
    }

    public int getHeight() {
        return Height;
    }

    public int getXboundaryP() {
        return XboundaryP;
    }

    public int getXboundaryN() {
        return XboundaryN;
    }

    public int getYboundaryP() {
        return YboundaryP;
    }

    public int getYboundaryN() {
        return YboundaryN;
    }

    /**
     * Each setter changes only its own boundary; nothing checks the positive side against the
     * negative one.
     */
    public void setXboundaryP(int xboundaryP) {
        XboundaryP = xboundaryP;
    }

    public void setXboundaryN(int xboundaryN) {
        XboundaryN = xboundaryN;
    }

    public void setYboundaryP(int yboundaryP) {
        YboundaryP = yboundaryP;
    }

    public void setYboundaryN(int yboundaryN) {
        YboundaryN = yboundaryN;
    }

    @Override
    public String toString() {
        // A null version string is printed as "null".
        return "RadarPeopleFlowMonitorParametersConfiguration{" +
                "PeopleCntSoftVerison=" + PeopleCntSoftVerison +
                ", Heart_Time=" + Heart_Time +
                ", Height=" + Height +
                ", XboundaryP=" + XboundaryP +
                ", XboundaryN=" + XboundaryN +
                ", YboundaryP=" + YboundaryP +
                ", YboundaryN=" + YboundaryN + "}";
    }
}
