/*
 * Constructing one forces creation of the radar BLE manager singleton by calling its getInstance.
 */
package com.valnora.sensor.client.control;

import com.melrelix.radar.manager.RadarSensorBleManager;

public final class RadarInitializer {

    public RadarInitializer() {
        RadarSensorBleManager.getInstance();
    }
}
