/*
 * Connection progress states; isAtLeast compares declaration order, so reordering constants
 * changes its answers.
 */
package com.rennotia.industry.enums;

public enum MSensorConnectionState {
    Disconnect,
    Connecting,
    Connected,
    ConnectComplete;

    public boolean isAtLeast(MSensorConnectionState state) {
        return this.compareTo(state) >= 0;
    }
}
