package com.rennotia.industry.interfaces;

import com.rennotia.industry.enums.MSensorConnectionState;

/**
 * Receives connection state changes of industrial sensors, always on the main thread.
 */
public interface OnConnStateListener {
    void onUpdateConnState(String macAddress, MSensorConnectionState state);
}
