package com.valnora.sensor.client.listener;

/**
 * Callback reporting a chosen numeric range as start, end and step values.
 */
public interface RangeSelectListener<T extends Number> {
    void onRangeSelected(T start, T end, T step);
}
