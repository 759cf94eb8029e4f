/*
 * Stand-in for the BLE client library (com.inuker.bluetooth.library) that the app was built
 * against: only what the app calls, written from its callers.
 */
package com.inuker.bluetooth.library.beacon;

/**
 * The advertisement data of a found device. The app only builds one from
 * SearchResult.scanRecord, which is null when the scan gave no record.
 */
public class Beacon {
    private final byte[] mBytes;

    public Beacon(byte[] scanRecord) {
        mBytes = scanRecord;
    }
}
