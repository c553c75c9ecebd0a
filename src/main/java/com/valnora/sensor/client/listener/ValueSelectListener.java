package com.valnora.sensor.client.listener;

/**
 * Callback reporting one chosen numeric value together with its step.
 */
public interface ValueSelectListener<T extends Number> {
    void onSelectValue(T value, T step);
}
