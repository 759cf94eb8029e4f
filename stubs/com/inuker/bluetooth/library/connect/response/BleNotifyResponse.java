/*
 * Stand-in for the BLE client library (com.inuker.bluetooth.library) that the app was built
 * against: only what the app calls, written from its callers.
 */
package com.inuker.bluetooth.library.connect.response;

import java.util.UUID;

/**
 * Answer to a notify (code 0 when notifications are on), then every value the device sends.
 */
public interface BleNotifyResponse {
    void onResponse(int code);

    void onNotify(UUID service, UUID character, byte[] value);
}
