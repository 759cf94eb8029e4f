/*
 * Stand-in for the BLE client library (com.inuker.bluetooth.library) that the app was built
 * against: only what the app calls, written from its callers.
 */
package com.inuker.bluetooth.library.connect.response;

import com.inuker.bluetooth.library.model.BleGattProfile;

/**
 * Answer to a connect: code 0 with the discovered services, or a negative code and null.
 */
public interface BleConnectResponse {
    void onResponse(int code, BleGattProfile data);
}
