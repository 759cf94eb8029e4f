/*
 * Stand-in for the BLE client library (com.inuker.bluetooth.library) that the app was built
 * against: only what the app calls, written from its callers.
 */
package com.inuker.bluetooth.library;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.listener.BluetoothStateListener;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Searches, connects, subscribes and writes over android.bluetooth. Every answer and listener call
 * is made on the main thread; calls made from another thread are carried out on the main thread.
 * Codes: 0 success, -1 failure, -2 timeout. Link status: 16 up, 32 down.
 */
public class BluetoothClient {
    private static final int CODE_SUCCESS = 0;
    private static final int CODE_FAILED = -1;
    private static final int CODE_TIMEOUT = -2;
    private static final int STATUS_CONNECTED = 16;
    private static final int STATUS_DISCONNECTED = 32;
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<BluetoothStateListener> mStateListeners = new ArrayList<>();
    private BroadcastReceiver mStateReceiver;
    private final Map<String, List<BleConnectStatusListener>> mStatusListeners = new HashMap<>();
    private final Map<String, Connection> mConnections = new HashMap<>();
    private Search mSearch;

    public BluetoothClient(Context context) {
        mContext = context;
    }

    public boolean isBleSupported() {
        return BluetoothAdapter.getDefaultAdapter() != null
                && mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public boolean isBluetoothOpened() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public boolean openBluetooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.enable();
    }

    public void registerBluetoothStateListener(final BluetoothStateListener listener) {
        runOnMain(() -> {
            if (!mStateListeners.contains(listener)) {
                mStateListeners.add(listener);
            }
            if (mStateReceiver == null) {
                mStateReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                        if (state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_OFF) {
                            for (BluetoothStateListener l : new ArrayList<>(mStateListeners)) {
                                l.onBluetoothStateChanged(state == BluetoothAdapter.STATE_ON);
                            }
                        }
                    }
                };
                mContext.registerReceiver(mStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
            }
        });
    }

    // ---------------------------------------------------------------- search

    public void search(final SearchRequest request, final SearchResponse response) {
        runOnMain(() -> {
            if (mSearch != null) {
                mSearch.cancel();
            }
            mSearch = new Search(request.getTasks(), response);
            mSearch.start();
        });
    }

    public void stopSearch() {
        runOnMain(() -> {
            if (mSearch != null) {
                mSearch.cancel();
            }
        });
    }

    private class Search {
        private final List<SearchRequest.Task> mTasks;
        private final SearchResponse mResponse;
        private int mIndex = -1;
        private BluetoothLeScanner mScanner;
        private ScanCallback mScanCallback;
        private BroadcastReceiver mFoundReceiver;
        private final Runnable mNext = this::next;

        Search(List<SearchRequest.Task> tasks, SearchResponse response) {
            mTasks = tasks;
            mResponse = response;
        }

        void start() {
            mResponse.onSearchStarted();
            next();
        }

        void cancel() {
            endTask();
            mSearch = null;
            mResponse.onSearchCanceled();
        }

        /** Ends the running step and starts the next one that can run, or ends the search. */
        private void next() {
            endTask();
            while (++mIndex < mTasks.size()) {
                SearchRequest.Task task = mTasks.get(mIndex);
                if (startTask(task)) {
                    mHandler.postDelayed(mNext, task.duration);
                    return;
                }
            }
            mSearch = null;
            mResponse.onSearchStopped();
        }

        private boolean startTask(SearchRequest.Task task) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter == null || !adapter.isEnabled()) {
                return false;
            }
            if (task.le) {
                mScanner = adapter.getBluetoothLeScanner();
                if (mScanner == null) {
                    return false;
                }
                mScanCallback = new ScanCallback() {
                    @Override
                    public void onScanResult(int callbackType, ScanResult result) {
                        BluetoothDevice device = result.getDevice();
                        String name = device.getName();
                        byte[] record = null;
                        if (result.getScanRecord() != null) {
                            record = result.getScanRecord().getBytes();
                            if (name == null) {
                                name = result.getScanRecord().getDeviceName();
                            }
                        }
                        found(new SearchResult(name, device.getAddress(), result.getRssi(), record));
                    }
                };
                mScanner.startScan(mScanCallback);
            } else {
                mFoundReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        if (device != null) {
                            int rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);
                            found(new SearchResult(device.getName(), device.getAddress(), rssi, null));
                        }
                    }
                };
                mContext.registerReceiver(mFoundReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
                adapter.startDiscovery();
            }
            return true;
        }

        private void endTask() {
            mHandler.removeCallbacks(mNext);
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            boolean on = adapter != null && adapter.isEnabled();
            if (mScanCallback != null) {
                if (on) {
                    mScanner.stopScan(mScanCallback);
                }
                mScanCallback = null;
                mScanner = null;
            }
            if (mFoundReceiver != null) {
                mContext.unregisterReceiver(mFoundReceiver);
                mFoundReceiver = null;
                if (on) {
                    adapter.cancelDiscovery();
                }
            }
        }

        private void found(final SearchResult result) {
            runOnMain(() -> {
                if (mSearch == Search.this) {
                    mResponse.onDeviceFounded(result);
                }
            });
        }
    }

    // ---------------------------------------------------------------- connection

    /** 2 while the link is up, 1 while connecting, 0 otherwise. */
    public int getConnectStatus(String mac) {
        Connection c = mConnections.get(mac);
        if (c == null) {
            return BluetoothProfile.STATE_DISCONNECTED;
        }
        return c.mLinkUp ? BluetoothProfile.STATE_CONNECTED : BluetoothProfile.STATE_CONNECTING;
    }

    public void registerConnectStatusListener(final String mac, final BleConnectStatusListener listener) {
        runOnMain(() -> {
            List<BleConnectStatusListener> list = mStatusListeners.get(mac);
            if (list == null) {
                list = new ArrayList<>();
                mStatusListeners.put(mac, list);
            }
            if (!list.contains(listener)) {
                list.add(listener);
            }
        });
    }

    public void connect(final String mac, final BleConnectOptions options, final BleConnectResponse response) {
        runOnMain(() -> {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter == null || !adapter.isEnabled() || mac == null || !BluetoothAdapter.checkBluetoothAddress(mac)) {
                response.onResponse(CODE_FAILED, null);
                return;
            }
            Connection c = mConnections.get(mac);
            if (c != null) {
                if (c.mProfile != null) {
                    response.onResponse(CODE_SUCCESS, c.mProfile);
                } else {
                    c.mConnectResponses.add(response);
                }
                return;
            }
            c = new Connection(mac, options);
            c.mConnectResponses.add(response);
            mConnections.put(mac, c);
            c.openGatt();
        });
    }

    public void disconnect(final String mac) {
        runOnMain(() -> {
            Connection c = mConnections.get(mac);
            if (c != null) {
                c.close(CODE_FAILED);
            }
        });
    }

    /**
     * Turns on notifications of a characteristic: the local subscription, then the client
     * configuration descriptor (0x2902) when the characteristic has one. Answers 0 when the
     * characteristic exists and the descriptor write (if any) succeeds.
     */
    public void notify(final String mac, final UUID service, final UUID character, final BleNotifyResponse response) {
        runOnMain(() -> {
            Connection c = mConnections.get(mac);
            BluetoothGattCharacteristic ch = c == null ? null : c.characteristic(service, character);
            if (ch == null) {
                response.onResponse(CODE_FAILED);
                return;
            }
            c.mGatt.setCharacteristicNotification(ch, true);
            BluetoothGattDescriptor descriptor = ch.getDescriptor(CLIENT_CONFIG);
            if (descriptor == null) {
                c.mNotifies.put(key(service, character), response);
                response.onResponse(CODE_SUCCESS);
                return;
            }
            PendingNotify pending = new PendingNotify(service, character, response);
            c.mPendingNotifies.add(pending);
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            if (!c.mGatt.writeDescriptor(descriptor)) {
                c.mPendingNotifies.remove(pending);
                response.onResponse(CODE_FAILED);
            }
        });
    }

    public void writeNoRsp(final String mac, final UUID service, final UUID character, final byte[] value,
                           final BleWriteResponse response) {
        runOnMain(() -> {
            Connection c = mConnections.get(mac);
            BluetoothGattCharacteristic ch = c == null ? null : c.characteristic(service, character);
            if (ch == null) {
                response.onResponse(CODE_FAILED);
                return;
            }
            ch.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            ch.setValue(value);
            response.onResponse(c.mGatt.writeCharacteristic(ch) ? CODE_SUCCESS : CODE_FAILED);
        });
    }

    private void tellStatus(String mac, int status) {
        List<BleConnectStatusListener> list = mStatusListeners.get(mac);
        if (list != null) {
            for (BleConnectStatusListener l : new ArrayList<>(list)) {
                l.onConnectStatusChanged(mac, status);
            }
        }
    }

    private static String key(UUID service, UUID character) {
        return service + "/" + character;
    }

    private static class PendingNotify {
        final UUID service;
        final UUID character;
        final BleNotifyResponse response;

        PendingNotify(UUID service, UUID character, BleNotifyResponse response) {
            this.service = service;
            this.character = character;
            this.response = response;
        }
    }

    /** One device's link, from the first connectGatt until it is closed. */
    private class Connection {
        final String mMac;
        final BleConnectOptions mOptions;
        final List<BleConnectResponse> mConnectResponses = new ArrayList<>();
        final Map<String, BleNotifyResponse> mNotifies = new HashMap<>();
        final ArrayDeque<PendingNotify> mPendingNotifies = new ArrayDeque<>();
        BluetoothGatt mGatt;
        boolean mLinkUp;
        BleGattProfile mProfile;
        int mConnectTries;
        int mDiscoverTries;
        Runnable mTimeout;

        Connection(String mac, BleConnectOptions options) {
            mMac = mac;
            mOptions = options;
        }

        boolean owns(BluetoothGatt gatt) {
            return mConnections.get(mMac) == this && mGatt != null && mGatt == gatt;
        }

        BluetoothGattCharacteristic characteristic(UUID service, UUID character) {
            if (!mLinkUp || mGatt == null) {
                return null;
            }
            BluetoothGattService s = mGatt.getService(service);
            return s == null ? null : s.getCharacteristic(character);
        }

        void openGatt() {
            mConnectTries++;
            BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mMac);
            mGatt = device.connectGatt(mContext, false, new Callback(this));
            if (mGatt == null) {
                connectFailed(CODE_FAILED);
                return;
            }
            startTimeout(() -> connectFailed(CODE_TIMEOUT), mOptions.getConnectTimeout());
        }

        /** A try to bring the link up failed: try again while retries are left. */
        void connectFailed(int code) {
            cancelTimeout();
            if (mGatt != null) {
                mGatt.disconnect();
                mGatt.close();
                mGatt = null;
            }
            if (mConnectTries <= mOptions.getConnectRetry()) {
                openGatt();
            } else {
                close(code);
            }
        }

        void discover() {
            mDiscoverTries++;
            cancelTimeout();
            if (!mGatt.discoverServices()) {
                discoverFailed(CODE_FAILED);
                return;
            }
            startTimeout(() -> discoverFailed(CODE_TIMEOUT), mOptions.getServiceDiscoverTimeout());
        }

        void discoverFailed(int code) {
            cancelTimeout();
            if (mDiscoverTries <= mOptions.getServiceDiscoverRetry()) {
                discover();
            } else {
                close(code);
            }
        }

        void onConnectionStateChange(int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                if (!mLinkUp) {
                    cancelTimeout();
                    mLinkUp = true;
                    tellStatus(mMac, STATUS_CONNECTED);
                    if (mConnections.get(mMac) == this) {
                        discover();
                    }
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                if (mLinkUp) {
                    close(CODE_FAILED);
                } else {
                    connectFailed(CODE_FAILED);
                }
            }
        }

        void onServicesDiscovered(int status) {
            if (mProfile != null) {
                return;
            }
            if (status != BluetoothGatt.GATT_SUCCESS) {
                discoverFailed(CODE_FAILED);
                return;
            }
            cancelTimeout();
            mProfile = new BleGattProfile(mGatt.getServices());
            List<BleConnectResponse> responses = new ArrayList<>(mConnectResponses);
            mConnectResponses.clear();
            for (BleConnectResponse r : responses) {
                r.onResponse(CODE_SUCCESS, mProfile);
            }
        }

        void onDescriptorWrite(BluetoothGattDescriptor descriptor, int status) {
            if (!CLIENT_CONFIG.equals(descriptor.getUuid())) {
                return;
            }
            PendingNotify pending = mPendingNotifies.poll();
            if (pending == null) {
                return;
            }
            if (status == BluetoothGatt.GATT_SUCCESS) {
                mNotifies.put(key(pending.service, pending.character), pending.response);
                pending.response.onResponse(CODE_SUCCESS);
            } else {
                pending.response.onResponse(CODE_FAILED);
            }
        }

        void onCharacteristicChanged(UUID service, UUID character, byte[] value) {
            BleNotifyResponse r = mNotifies.get(key(service, character));
            if (r != null) {
                r.onNotify(service, character, value);
            }
        }

        /** Ends this connection: unanswered requests get code, and a link that was up reports 32. */
        void close(int code) {
            cancelTimeout();
            if (mConnections.get(mMac) == this) {
                mConnections.remove(mMac);
            }
            if (mGatt != null) {
                mGatt.disconnect();
                mGatt.close();
                mGatt = null;
            }
            boolean wasUp = mLinkUp;
            mLinkUp = false;
            List<BleConnectResponse> responses = new ArrayList<>(mConnectResponses);
            mConnectResponses.clear();
            for (BleConnectResponse r : responses) {
                r.onResponse(code, null);
            }
            List<PendingNotify> pendings = new ArrayList<>(mPendingNotifies);
            mPendingNotifies.clear();
            for (PendingNotify p : pendings) {
                p.response.onResponse(code);
            }
            if (wasUp) {
                tellStatus(mMac, STATUS_DISCONNECTED);
            }
        }

        private void startTimeout(Runnable onTimeout, int delay) {
            mTimeout = onTimeout;
            mHandler.postDelayed(onTimeout, delay);
        }

        private void cancelTimeout() {
            if (mTimeout != null) {
                mHandler.removeCallbacks(mTimeout);
                mTimeout = null;
            }
        }
    }

    /** Moves each GATT event to the main thread, dropping those of a closed or replaced GATT. */
    private class Callback extends BluetoothGattCallback {
        private final Connection mConnection;

        Callback(Connection connection) {
            mConnection = connection;
        }

        private void post(final BluetoothGatt gatt, final Runnable r) {
            mHandler.post(() -> {
                if (mConnection.owns(gatt)) {
                    r.run();
                }
            });
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, final int newState) {
            post(gatt, () -> mConnection.onConnectionStateChange(newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, final int status) {
            post(gatt, () -> mConnection.onServicesDiscovered(status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, final int status) {
            post(gatt, () -> mConnection.onDescriptorWrite(descriptor, status));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            changed(gatt, characteristic, characteristic.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            changed(gatt, characteristic, value);
        }

        private void changed(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            final UUID service = characteristic.getService() == null ? null : characteristic.getService().getUuid();
            final UUID character = characteristic.getUuid();
            final byte[] copy = value == null ? null : value.clone();
            post(gatt, () -> mConnection.onCharacteristicChanged(service, character, copy));
        }
    }

    private void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mHandler.post(r);
        }
    }
}
