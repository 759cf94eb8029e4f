/*
 * Stand-in for the BLE client library (com.inuker.bluetooth.library) that the app was built
 * against: only what the app calls, written from its callers.
 */
package com.inuker.bluetooth.library.connect.listener;

/**
 * Told of a device's link going up (status 16) or down (status 32).
 */
public interface BleConnectStatusListener {
    void onConnectStatusChanged(String mac, int status);
}
