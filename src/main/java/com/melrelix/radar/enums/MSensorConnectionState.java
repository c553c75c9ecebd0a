/*
 * Lists connection states from disconnected to fully connected; isAtLeast compares declaration
 * order, so reordering the constants changes its results.
 */
package com.melrelix.radar.enums;

public enum MSensorConnectionState {
    /**
     * 断连状态
     */
    Disconnect,
    /**
     * 连接中状态
     */
    Connecting,
    /**
     * 底层 已连接状态
     */
    Connected,
    /**
     * 连接完成状态，业务层连接成功
     */
    ConnectComplete;

    public boolean isAtLeast(MSensorConnectionState state) {
        int diff = this.compareTo(state);
        return diff >= 0;
    }
}
