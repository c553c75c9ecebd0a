package com.melrelix.radar.bean;

/**
 * One point of a door or window area, in the radar's coordinate system.
 */
public class CoordinateBean {
    private float x;
    private float y;

    public CoordinateBean(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    @Override
    public String toString() {
        return "CoordinateBean{x=" + x + ", y=" + y + "}";
    }
}
