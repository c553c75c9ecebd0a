/*
 * Mutable bean holding ten radar parameter values, with a getter and a setter for each field and a
 * toString that lists all of them.
 */
package com.melrelix.radar.bean;

/**
 * @description 雷达人坐标监测器参数配置
 */
public class RadarPeopleCoordinateMonitorParametersConfiguration {
    /**
     * Null until setSoftVerison is called, and toString then prints the text null.
     */
    private String SoftVerison;
    /**
     * RangeRes and VelRes are the only double fields; every other field except SoftVerison is an
     * int.
     */
    private double RangeRes;
    private double VelRes;
    /**
     * Int fields stay 0 when never set, so a stored 0 cannot be told apart from an unset value.
     */
    private int TIME;
    private int PROG;
    private int Range;
    private int BautRate;
    private int Sen;
    private int Heart_Time;
    private int Monitor_Time;

    /**
     * Leaves every field at its default, so values arrive only through the setters.
     */
    public RadarPeopleCoordinateMonitorParametersConfiguration() {
    }

    public String getSoftVerison() {
        return SoftVerison;
    }


    public double getRangeRes() {
        return RangeRes;
    }


    public double getVelRes() {
        return VelRes;
    }


    public int getTIME() {
        return TIME;
    }


    public int getPROG() {
        return PROG;
    }


    public int getRange() {
        return Range;
    }


    public int getBautRate() {
        return BautRate;
    }


    public int getSen() {
        return Sen;
    }


    public int getHeart_Time() {
        return Heart_Time;
    }


    public int getMonitor_Time() {
        return Monitor_Time;
    }

    /**
     * Each setter stores its argument as given, with no range or null checks.
     */
    public void setSoftVerison(String softVerison) {
        SoftVerison = softVerison;
    }

    public void setRangeRes(double rangeRes) {
        RangeRes = rangeRes;
    }

    public void setVelRes(double velRes) {
        VelRes = velRes;
    }

    public void setTIME(int TIME) {
        this.TIME = TIME;
    }

    public void setPROG(int PROG) {
        this.PROG = PROG;
    }

    public void setRange(int range) {
        Range = range;
    }

    public void setBautRate(int bautRate) {
        BautRate = bautRate;
    }

    public void setSen(int sen) {
        Sen = sen;
    }

    public void setHeart_Time(int heart_Time) {
        Heart_Time = heart_Time;
    }

    public void setMonitor_Time(int monitor_Time) {
        Monitor_Time = monitor_Time;
    }

    @Override
    public String toString() {
        // Labels keep the field spellings, such as SoftVerison and Heart_Time; on a fresh instance
        // the output ends with Monitor_Time=0}.
        return "RadarPeopleCoordinateMonitorParametersConfiguration{" +
                "SoftVerison=" + SoftVerison +
                ", RangeRes=" + RangeRes +
                ", VelRes=" + VelRes +
                ", TIME=" + TIME +
                ", PROG=" + PROG +
                ", Range=" + Range +
                ", BautRate=" + BautRate +
                ", Sen=" + Sen +
                ", Heart_Time=" + Heart_Time +
                ", Monitor_Time=" + Monitor_Time + "}";
    }
}
