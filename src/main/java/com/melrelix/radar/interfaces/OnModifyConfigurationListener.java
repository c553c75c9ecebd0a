package com.melrelix.radar.interfaces;

/**
 * Result of a command that changes the device: true when the device accepted it.
 */
public interface OnModifyConfigurationListener {
    void onModifyResult(boolean success);
}
