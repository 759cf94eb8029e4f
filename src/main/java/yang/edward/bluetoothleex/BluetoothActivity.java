/*
 * Hosts a two-page pager of light-control fragments and runs a BLE link to one lamp through a
 * bound BleService. When the service binds, the activity gets the IBle handle and checks location
 * permission. resume then either asks for Bluetooth to be switched on or starts a 3-second scan,
 * which keeps the address of the strongest matching device and then requests a connection. A
 * single receiver handles the service broadcasts: service discovery picks the send and receive
 * characteristics, incoming frames are routed to a fragment, and a disconnect clears state and
 * starts a new scan. The fragments send frames back through the InformationBus methods, which drop
 * data while no link is up.
 */
package yang.edward.bluetoothleex;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import yang.edward.support.Protocol;

import tortelor.hardware.bluetooth.ble.BleGattCharacteristic;
import tortelor.hardware.bluetooth.ble.BleGattService;
import tortelor.hardware.bluetooth.ble.BleService;
import tortelor.hardware.bluetooth.ble.IBle;
import tortelor.hardware.bluetooth.ble.IBleRequestHandler;

/**
 * Acts as the InformationBus given to both fragments, so their sendData, sendDataQueue and
 * setCurrentItem calls land here.
 */
public class BluetoothActivity extends FragmentActivity implements InformationBus {

    private static String TAG = BluetoothActivity.class.getSimpleName();

    // 停止搜索设备时间
    private static final long SCAN_PERIOD = 3000;
    /**
     * Delay between finishing setService and sending the connect-success frames in doWhenSuccess.
     */
    private static final long BLE_SUCCESS_DELAY = 200;

    // 保留的RSSI信号
    private static final int DEFAULT_RSSI = -100;

    // 权限响应
    private static final int MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION = 10;

    /**
     * Pager positions: HelpPagerAdapter maps COLOR_PICKER_FRAGMENT_INDEX to the color picker and
     * every other position to the adjust view.
     */
    public static final int ADJUST_FRAGMENT_INDEX = 0;
    public static final int COLOR_PICKER_FRAGMENT_INDEX = 1;

    private AdjustViewFragment adjustFragment;
    private ColorPickerFragment colorPickerFragment;

    private ViewPager stylePager;
    /**
     * Null until onServiceConnected; scanAndConnect, connectDevice and setService call it
     * directly, so they rely on binding having finished.
     */
    private IBle mBle;

    /**
     * Set on bind and cleared when the service is lost; onResume tries to reconnect only while it
     * is non-null.
     */
    private BleService mService;

    // 设备地址
    private String mDeviceAddress = "";
    private BleGattCharacteristic mSendCharacteristic;
    private BleGattCharacteristic mReceiveCharacteristic;
    /**
     * Becomes true only in setService, after the service and both characteristics are found; both
     * send methods drop data while it is false.
     */
    private boolean mConnected = false;

    /**
     * Time of the back press that last showed the exit toast; a second press within 2000 ms of it
     * closes the activity.
     */
    private long touchTime = 0;

    /**
     * Set when the delayed connect-success burst runs. The next recognised frame is passed to a
     * fragment with it and then clears it, and unrecognised frames are answered with
     * connect-success while it stays true.
     */
    private boolean successOver = false;
    /**
     * True from startScan until the timed runnable or onPause stops the scan; checked so that only
     * one scan window runs at a time.
     */
    private boolean isScan = false;
    /**
     * Marks the next disconnect as one onDestroy caused itself, so doWhenDisconnected only
     * consumes the flag instead of resetting and rescanning.
     */
    private boolean isActive = false;

    private Handler mHandler;

    /**
     * Strongest RSSI seen while scanning. Example: starting at -100, a -70 reading takes the
     * address, a later -80 is ignored, and a -60 replaces it.
     */
    private int lastRssi = DEFAULT_RSSI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ble_main_control);

        // Main-thread handler that carries the scan timer and the success delay; its queue is
        // cleared in onPause while scanning and in onDestroy.
        mHandler = new Handler();

        // Fragments must exist before initView, because the pager adapter returns these exact
        // instances.
        initFragments();
        initView();
        // Listens to the service's actions plus adapter state changes until onDestroy unregisters
        // it.
        registerBroadcast();
        // No scan starts here; the first attempt comes from onServiceConnected once the IBle
        // handle exists.
        startBleService();
    }

    private void registerBroadcast() {
        IntentFilter intentFilter = BleService.getIntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(mBleReceiver, intentFilter);
    }

    // 绑定Service
    private void startBleService() {
        Intent gattServiceIntent = new Intent(this, BleService.class);
        bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skips the attempt when already connected or before the service is bound.
        if (mService != null && !mConnected)
            resume();
        Log.d(TAG, "Activity onResume.");
    }

    private void resume() {
        // With the adapter off, scanning waits for the STATE_ON broadcast, whose handler calls
        // scanAndConnect.
        if (mBle != null && !mBle.adapterEnabled()) {
            //请求蓝牙开启
            mBle.enabled();
        } else {
            // 连接
            scanAndConnect();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // While scanning, the pending runnable is the scan window's end posted by scanLeDevice. It
        // goes with the scan, so onResume starts a single new one.
        if (isScan) {
            mHandler.removeCallbacksAndMessages(null);
            if (mBle != null)
                mBle.stopScan();
            isScan = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBleReceiver);
        unbindService(mServiceConnection);
        mHandler.removeCallbacksAndMessages(null);
        if (mBle != null) {
            // Set before disconnecting so the resulting disconnect is not treated as an unexpected
            // drop.
            isActive = true;
            if (!mDeviceAddress.isEmpty())
                mBle.disconnect(mDeviceAddress);
            mConnected = false;
            lastRssi = DEFAULT_RSSI;
            updateConnectionState(R.string.disconnected);
            try {
                // 睡眠1秒钟，等待断开
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs when a scan window ends. If nothing matched, it scans again, so with no device in range
     * it keeps cycling in 3-second windows. Otherwise it requests a connection and rescans only if
     * that request is refused.
     */
    private void connectDevice() {
        if (mDeviceAddress == null || mDeviceAddress.isEmpty()) {
            scanLeDevice(true);
        } else {
            if (!mBle.requestConnect(mDeviceAddress)) {
                // 如果链接失败，重新搜索
                if (!isScan)
                    scanLeDevice(true);
            }
        }
    }

    private void scanLeDevice(final boolean enable) {
        if (enable) {
            // 扫描一段时间后停止扫描并连接
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // isScan is cleared before connectDevice so that connectDevice can open the
                    // next scan window.
                    isScan = false;
                    if (mBle != null)
                        mBle.stopScan();
                    // 连接
                    connectDevice();
                }
            },SCAN_PERIOD);
            // Set after posting the timer; onPause removes that timer when it stops the scan.
            isScan = true;
            mBle.startScan();
        } else {
            mBle.stopScan();
            isScan = false;
        }
    }

    /**
     * Same choice as connectDevice, used on resume and when the adapter comes on; it never starts
     * a second scan while one is running.
     */
    private void scanAndConnect() {
        if (mDeviceAddress.isEmpty()) {
            if (!isScan)
                scanLeDevice(true);
        } else {
            if (!mBle.requestConnect(mDeviceAddress)) {
                if (!isScan)
                    scanLeDevice(true);
            }
        }
    }

    /**
     * Returns true when coarse location is already granted, and always below Android M. Otherwise
     * it requests the permission and returns false, and onRequestPermissionsResult calls resume if
     * access is granted.
     */
    private boolean checkPermission() {

        boolean isPermission = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int coarseLocationPermission = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION);
            //判断权限是否允许
            if (coarseLocationPermission != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    Toast.makeText(this, R.string.ble_need, Toast.LENGTH_LONG).show();
                }
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION},
                        MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION);
                return isPermission;
            } else {
                isPermission = true;
            }
        } else {
            isPermission = true;
        }
        return isPermission;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION: {
                // Only one permission was requested, so only the first result is checked.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    resume();
                } else {
                    Toast.makeText(this, R.string.please_open_location, Toast.LENGTH_LONG).show();
                }
                break;
            }
            // Any other request code also shows the location hint.
            default: {
                Toast.makeText(this, R.string.please_open_location, Toast.LENGTH_LONG).show();
                break;
            }
        }
    }

    // 初始化控件
    private void initView() {
        stylePager = findViewById(R.id.stylePager);
        HelpPagerAdapter mHelpPagerAdapter = new HelpPagerAdapter(getSupportFragmentManager());
        stylePager.setAdapter(mHelpPagerAdapter);
        setCurrentItem(ADJUST_FRAGMENT_INDEX);
    }

    private void initFragments() {
        colorPickerFragment = new ColorPickerFragment();
        colorPickerFragment.setBus(this);

        adjustFragment = new AdjustViewFragment();
        adjustFragment.setBus(this);

        // Cross-links the fragments: each one receives the other through setControl.
        adjustFragment.setControl(colorPickerFragment);
        colorPickerFragment.setControl(adjustFragment);
    }

    @Override
    public void setCurrentItem(int index) {
        stylePager.setCurrentItem(index);
    }

    private void doWhenSuccess() {
        // Runs after BLE_SUCCESS_DELAY on the main thread, then sends Protocol.SUCCESS_TIMES
        // connect-success frames back to back.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                successOver = true;
                for(int i=0;i<Protocol.SUCCESS_TIMES;i++) {
                    sendData(Protocol.getConnectSuccess());
                }
            }
        }, BLE_SUCCESS_DELAY);
    }

    /**
     * Synchronized so the isActive check and reset happen as one step.
     */
    private synchronized void doWhenDisconnected() {
        if (isActive) {
            isActive = false;
        } else {
            // An unexpected drop resets the RSSI baseline to -100 so the next scan can pick any
            // device again.
            lastRssi = DEFAULT_RSSI;
            mConnected = false;
            updateConnectionState(R.string.disconnected);
            if (!isScan)
                scanLeDevice(true);
        }
    }

    // 更新连接状态
    private void updateConnectionState(final int resourceId) {
        // Posts to the UI thread before touching the fragment's status text.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adjustFragment.updateStateText(getString(resourceId));
            }
        });
    }

    // BroadcastReceiver
    private final BroadcastReceiver mBleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Bundle bundle = intent.getExtras();
            // Only the STATE_ON transition matters; other adapter states are ignored.
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                if (bundle.getInt(BluetoothAdapter.EXTRA_STATE)
                        == BluetoothAdapter.STATE_ON) {

                    Log.e(TAG, "BluetoothAdapter.STATE_ON");
                    scanAndConnect();
                }
            } else if (!"hardware.bluetooth.ble.device_found".equals(action)) {
                if (!mDeviceAddress.equals(bundle.getString("ADDRESS")))
                    return;
                // 判断是否有UUID匹配
                String uuid = bundle.getString("UUID");
                if (uuid != null && !mReceiveCharacteristic.getUuid().toString().equals(uuid))
                    return;
            }
            if ("hardware.bluetooth.ble.gatt_disconnected".equals(action)) {
                doWhenDisconnected();
            } else if ("hardware.bluetooth.ble.characteristic_read".equals(action)
                    || "hardware.bluetooth.ble.characteristic_changed".equals(action)) {
                // BLE传回来的数据
                displayData(bundle.getByteArray("VALUE"));
            } else if ("hardware.bluetooth.ble.service_discovered".equals(action)) {
                setService();
            } else if ("hardware.bluetooth.ble.device_found".equals(action)) {
                // 扫描BLE
                BluetoothDevice device = bundle.getParcelable("DEVICE");
                // Only reports that arrive during a scan window, from a named device whose name
                // contains Protocol.DEVICE_NAME, are considered.
                if (isScan && device != null && device.getName() != null &&
                        device.getName().contains(Protocol.DEVICE_NAME)) {
                    int RSSI = bundle.getInt("RSSI");
                    // A zero RSSI is skipped, and a reading replaces the target only when it is
                    // strictly stronger than the best so far.
                    if (RSSI != 0 && lastRssi < RSSI) {
                        lastRssi = RSSI;
                        mDeviceAddress = device.getAddress();
                    }
                }
            }
        }
    };

    // 选择连接的服务和读写特征
    private void setService() {
        // Connects only when the service, the send characteristic and the receive characteristic
        // are all present; any missing one leads to a disconnect.
        BleGattService mBleGattService = mBle.getService(mDeviceAddress,
                Protocol.serviceUUID);
        if (mBleGattService == null) {
            mBle.disconnect(mDeviceAddress);
        } else {
            mSendCharacteristic = mBleGattService
                    .getCharacteristic(Protocol.sendUUID);
            if (mSendCharacteristic == null) {
                mBle.disconnect(mDeviceAddress);
            } else {
                mReceiveCharacteristic = mBleGattService
                        .getCharacteristic(Protocol.receiveUUID);
                if (mReceiveCharacteristic == null) {
                    mBle.disconnect(mDeviceAddress);
                } else{
                    // Notifications are enabled before mConnected is set, so sends can start only
                    // once replies can arrive.
                    mBle.requestCharacteristicNotification(mDeviceAddress,
                            mReceiveCharacteristic);
                    mConnected = true;
                    updateConnectionState(R.string.connected);
                    doWhenSuccess();
                }
            }
        }
    }

    private void displayData(byte[] data) {
        // A 6-byte frame that starts with byte -82, ends with 86 and has data[2] between 1 and 8
        // goes to the adjust view. The 12-byte branch applies the same checks at data[4] and
        // data[11] and goes to the color picker.
        if(data != null && data.length == 6
                && data[2] > 0 && data[2] < 9 && data[0] == -82 && data[5] == 86) {
            // 调光
            adjustFragment.updateLightValue(data, successOver);
            successOver = false;
        } else if (data!= null && data.length == 12 &&
                data[4] > 0 && data[4] < 9 && data[0] == -82 && data[11] == 86) {
            colorPickerFragment.updateLightValue(data, successOver);
            successOver = false;
        } else {
            // 持续发送
            if(successOver) {
                sendData(Protocol.getConnectSuccess());
            } else {
                sendData(Protocol.channelSituation());
            }
        }
    }

    @Override
    public void sendDataQueue(byte[] data) {
        // Silently dropped until setService has completed.
        if (!mConnected || mSendCharacteristic == null) {
            return;
        }
        // Sets the data for later use
        mSendCharacteristic.setValue(data);

        // Writes the data to the Ble Radio
        mBle.requestWriteCharacteristic(
                mDeviceAddress,
                mSendCharacteristic,
                "");
    }

    @Override
    public void sendData(byte[] data) {
        String info = "";
        // Builds a log line with each byte prefixed by "-", e.g. {1, -2} becomes "-1--2"; it is
        // logged even when the write is then dropped.
        for (int i = 0; i < data.length; i++)
            info += "-" + data[i];
        Log.e(TAG, info);
        if (!mConnected || mSendCharacteristic == null)
            return;
        mSendCharacteristic.setValue(data);
        ((IBleRequestHandler) mBle).writeCharacteristic(
                mDeviceAddress,
                mSendCharacteristic);
    }

    @Override
    public void onBackPressed() {
        long currentTime = System.currentTimeMillis();
        long waitTime = 2000;
        // Example: a press at time t shows the toast; the next press exits if it comes before
        // t+2000, otherwise it shows the toast again and restarts the window.
        if (currentTime - touchTime >= waitTime) {
            Toast.makeText(this, R.string.back_again, Toast.LENGTH_SHORT).show();
            touchTime = currentTime;
        } else {
            super.onBackPressed();
        }
    }

    // 连接BLE服务
    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            mService = ((BleService.LocalBinder) service).getService();
            mBle = mService.getBle();
            // Starts connecting only if permission is already in place; otherwise the permission
            // callback does it.
            if (checkPermission()) {
                resume();
            }
            Log.d(TAG, "BLE service connected success.");
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // mBle keeps its last value; only mService is cleared, which stops onResume from
            // reconnecting.
            mService = null;
            Log.d(TAG, "BLE service disconnected.");
        }
    };

    public class HelpPagerAdapter extends FragmentStatePagerAdapter {

        public HelpPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Any position other than COLOR_PICKER_FRAGMENT_INDEX returns the adjust view.
            Fragment fragment = adjustFragment;
            switch (position) {
                case COLOR_PICKER_FRAGMENT_INDEX:
                    fragment = colorPickerFragment;
                    break;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
