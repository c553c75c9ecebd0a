package com.melrelix.radar.interfaces;

import com.melrelix.radar.enums.MSensorConnectionState;

/**
 * Receives connection state changes of radar sensors, always on the main thread.
 */
public interface OnConnStateListener {
    void onUpdateConnState(String macAddress, MSensorConnectionState state);
}
