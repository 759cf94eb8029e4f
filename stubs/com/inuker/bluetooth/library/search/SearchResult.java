/*
 * Stand-in for the BLE client library (com.inuker.bluetooth.library) that the app was built
 * against: only what the app calls, written from its callers.
 */
package com.inuker.bluetooth.library.search;

/**
 * A device found by a search. Two results are equal when their addresses are.
 */
public class SearchResult {
    private final String mName;
    private final String mAddress;
    public int rssi;
    public byte[] scanRecord;

    public SearchResult(String name, String address, int rssi, byte[] scanRecord) {
        mName = name;
        mAddress = address;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
    }

    public String getName() {
        return mName;
    }

    public String getAddress() {
        return mAddress;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SearchResult)) {
            return false;
        }
        String other = ((SearchResult) o).mAddress;
        return mAddress == null ? other == null : mAddress.equals(other);
    }

    @Override
    public int hashCode() {
        return mAddress == null ? 0 : mAddress.hashCode();
    }
}
