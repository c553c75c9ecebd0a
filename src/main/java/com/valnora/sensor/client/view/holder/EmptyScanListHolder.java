package com.valnora.sensor.client.view.holder;

import android.view.View;

import androidx.annotation.NonNull;

import com.valnora.sensor.client.base.SensorHolder;

/**
 * Placeholder row shown when a list has no data; it binds nothing.
 */
public class EmptyScanListHolder extends SensorHolder {

    public EmptyScanListHolder(@NonNull View itemView) {
        super(itemView);
    }
}
