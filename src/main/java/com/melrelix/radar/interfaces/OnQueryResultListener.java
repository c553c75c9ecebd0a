package com.melrelix.radar.interfaces;

/**
 * Result of a query: whether it succeeded, and the value read (null when it failed).
 */
public interface OnQueryResultListener<T> {
    void OnQueryResult(boolean isSuccess, T result);
}
