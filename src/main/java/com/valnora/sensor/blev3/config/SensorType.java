/*
 * Integer codes for four sensor kinds; bean constructors choose among them from a type argument of
 * 0 or something else.
 */
package com.valnora.sensor.blev3.config;

/**
 * @Description 传感器类型
 */
public final class SensorType {
    /**
     * 温湿度型
     */
    public final static int HT_TYPE = 30;
    /**
     * 温度型
     */
    public final static int TEMPERATURE_TYPE = 32;

    /**
     * 工业级温湿度型
     */
    public final static int INDUSTRIAL_HT_TYPE = 33;
    /**
     * 工业级温度型
     */
    public final static int INDUSTRIAL_TEMPERATURE_TYPE = 34;
    /**
     * Private, so only the constants are used.
     */
    private SensorType() {
    }
}
