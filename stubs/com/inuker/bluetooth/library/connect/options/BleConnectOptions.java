/*
 * Stand-in for the BLE client library (com.inuker.bluetooth.library) that the app was built
 * against: only what the app calls, written from its callers.
 */
package com.inuker.bluetooth.library.connect.options;

/**
 * How often a connect and its service discovery are retried, and how long each try may take (ms).
 */
public class BleConnectOptions {
    private final int mConnectRetry;
    private final int mConnectTimeout;
    private final int mServiceDiscoverRetry;
    private final int mServiceDiscoverTimeout;

    private BleConnectOptions(Builder builder) {
        mConnectRetry = builder.mConnectRetry;
        mConnectTimeout = builder.mConnectTimeout;
        mServiceDiscoverRetry = builder.mServiceDiscoverRetry;
        mServiceDiscoverTimeout = builder.mServiceDiscoverTimeout;
    }

    public int getConnectRetry() {
        return mConnectRetry;
    }

    public int getConnectTimeout() {
        return mConnectTimeout;
    }

    public int getServiceDiscoverRetry() {
        return mServiceDiscoverRetry;
    }

    public int getServiceDiscoverTimeout() {
        return mServiceDiscoverTimeout;
    }

    public static class Builder {
        private int mConnectRetry = 0;
        private int mConnectTimeout = 30000;
        private int mServiceDiscoverRetry = 0;
        private int mServiceDiscoverTimeout = 30000;

        public Builder setConnectRetry(int retry) {
            mConnectRetry = retry;
            return this;
        }

        public Builder setConnectTimeout(int timeout) {
            mConnectTimeout = timeout;
            return this;
        }

        public Builder setServiceDiscoverRetry(int retry) {
            mServiceDiscoverRetry = retry;
            return this;
        }

        public Builder setServiceDiscoverTimeout(int timeout) {
            mServiceDiscoverTimeout = timeout;
            return this;
        }

        public BleConnectOptions build() {
            return new BleConnectOptions(this);
        }
    }
}
