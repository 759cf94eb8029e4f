/*
 * Stand-in for the BLE client library (com.inuker.bluetooth.library) that the app was built
 * against: only what the app calls, written from its callers.
 */
package com.inuker.bluetooth.library.connect.response;

/**
 * Answer to a write: 0 when it was sent, a negative code when it could not be.
 */
public interface BleWriteResponse {
    void onResponse(int code);
}
