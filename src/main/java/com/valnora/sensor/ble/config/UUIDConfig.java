package com.valnora.sensor.ble.config;

import java.util.UUID;

/**
 * GATT identifiers shared by every sensor family: one service with one characteristic that
 * carries both the writes and the notifications, and the standard client characteristic
 * configuration descriptor that switches notifications on.
 */
public final class UUIDConfig {
    public static final UUID serviceUUID = UUID.fromString("4d2f0e5f-4433-49ed-b828-d663d0f72127");
    public static final UUID characteristicUUID = UUID.fromString("19881260-1f76-48ee-844f-d083505d5e9b");
    public static final UUID COMMON = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private UUIDConfig() {
    }
}
