/*
 * This screen controls a light over Bluetooth LE. It sets up eight channel buttons, an on/off
 * button and two vertical sliders for white and yellow levels, and turns each user action into a
 * payload that it passes to the shared YNBleTools instance to send. State is shared through
 * YNBleTools static fields (isOpen, currentCh, deviceStatus) and the activity's whiteValue and
 * yellowValue, so every send path reads the current channel and both levels together. On creation
 * it requests the runtime permissions for the running Android version, starts a scan and registers
 * with EventBus; the permission callback scans again once access is granted. EventBus device and
 * connection events arrive on the main thread and either refresh the controls from the device's
 * reported state or start a reconnect.
 */
package yang.edward.bluetoothleex;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import cn.yhq.dialog.core.DialogBuilder;

import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import yang.edward.bluetoothleex.bean.DeviceStatusBean;
import yang.edward.bluetoothleex.custom_view.NavigationBar;
import yang.edward.bluetoothleex.custom_view.VerticalSeekBar;
import yang.edward.bluetoothleex.event.ConnectEvent;
import yang.edward.bluetoothleex.event.DeviceEvent;
import yang.edward.bluetoothleex.yn_activity.BaseActivity;
import yang.edward.bluetoothleex.yn_activity.ColorModelActivity;
import yang.edward.bluetoothleex.yn_activity.CreateModelActivity;
import yang.edward.bluetoothleex.yn_activity.DeviceListActivity;
import yang.edward.bluetoothleex.yntools.YNBleTools;

/**
 * Implements the navigation bar interface so that taps on the bar, routed through its callback
 * field, reach the three navigation methods at the end of the class.
 */
public class MainActivity extends BaseActivity implements NavigationBar.NavigationBarInterface {
    /**
     * Request code checked at the end of onRequestPermissionsResult, separately from the switch on
     * the other codes.
     */
    final private static int WRITE_PERMISSION = 1;
    // 权限请求码
    private static final int PERMISSION_REQUEST_COARSE_LOCATION = 1;
    private static final int PERMISSION_REQUEST_FINE_LOCATION = 2;
    private static final int PERMISSION_REQUEST_BLUETOOTH_SCAN = 3;
    private static final int PERMISSION_REQUEST_BLUETOOTH_CONNECT = 4;
    /**
     * Used for every Android 12+ request, whether it asks for one or both of scan and connect, so
     * the callback handles them as a single group.
     */
    private static final int PERMISSION_REQUEST_ALL_BLUETOOTH = 5;

    NavigationBar main_navigationBar;
    /**
     * Each button gets its zero-based position as its tag in onCreate; the channel number sent to
     * the device is that tag plus one.
     */
    Button main_ch1Btn, main_ch2Btn, main_ch3Btn, main_ch4Btn, main_ch5Btn, main_ch6Btn, main_ch7Btn, main_ch8Btn;
    ImageButton main_openBtn;
    TextView main_whiteValueTxt, main_yellowValueTxt;
    VerticalSeekBar main_whiteSeekBar;
    VerticalSeekBar main_yellowSeekBar;

    YNBleTools tools;
    /**
     * Last level chosen for each colour. Every on/off and light payload includes both values, and
     * a status event from the device overwrites them.
     */
    int whiteValue;
    int yellowValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去除标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // setContentView runs after requestWindowFeature, because the framework requires window
        // features to be requested before content is added.
        setContentView(R.layout.activity_main);
        // 检查并请求蓝牙权限
        checkAndRequestBluetoothPermissions();

        main_navigationBar = findViewById(R.id.main_navigationBar);
        // Makes this activity the bar's callback target. The left button is hidden, so
        // onLeftBtnPressed is not reached through that button.
        main_navigationBar.callback = this;
        main_navigationBar.leftBtn.setVisibility(View.GONE);

        // The same singleton is used by every send, scan and reconnect call in this class.
        tools = YNBleTools.getInstance();

        main_ch1Btn = findViewById(R.id.main_ch1Btn);
        // The tag is read back as an int in itemBtnOnClick and matched against selectIndex in
        // onDrawBtn, so tags must stay 0 to 7 in button order.
        main_ch1Btn.setTag(0);
        main_ch1Btn.setOnClickListener(itemBtnOnClick);

        main_ch2Btn = findViewById(R.id.main_ch2Btn);
        main_ch2Btn.setTag(1);
        main_ch2Btn.setOnClickListener(itemBtnOnClick);

        main_ch3Btn = findViewById(R.id.main_ch3Btn);
        main_ch3Btn.setTag(2);
        main_ch3Btn.setOnClickListener(itemBtnOnClick);

        main_ch4Btn = findViewById(R.id.main_ch4Btn);
        main_ch4Btn.setTag(3);
        main_ch4Btn.setOnClickListener(itemBtnOnClick);

        main_ch5Btn = findViewById(R.id.main_ch5Btn);
        main_ch5Btn.setTag(4);
        main_ch5Btn.setOnClickListener(itemBtnOnClick);

        main_ch6Btn = findViewById(R.id.main_ch6Btn);
        main_ch6Btn.setTag(5);
        main_ch6Btn.setOnClickListener(itemBtnOnClick);

        main_ch7Btn = findViewById(R.id.main_ch7Btn);
        main_ch7Btn.setTag(6);
        main_ch7Btn.setOnClickListener(itemBtnOnClick);

        main_ch8Btn = findViewById(R.id.main_ch8Btn);
        main_ch8Btn.setTag(7);
        main_ch8Btn.setOnClickListener(itemBtnOnClick);

        main_openBtn = findViewById(R.id.main_openBtn);
        // Flips the shared static flag first, then builds the payload from the new state. For
        // example, if isOpen was false, a tap sets it true, selects the button and builds the on
        // payload for currentCh with the current white and yellow levels.
        main_openBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                YNBleTools.isOpen = !YNBleTools.isOpen;
                String sendItem = null;
                if (YNBleTools.isOpen) {
                    main_openBtn.setSelected(true);
                    sendItem = YNBleTools.getOpenDataNewMethod(true, YNBleTools.currentCh,whiteValue,yellowValue);

                }else{
                    main_openBtn.setSelected(false);
                    sendItem = YNBleTools.getOpenDataNewMethod(false, YNBleTools.currentCh,whiteValue,yellowValue);
                }
                // This path builds a hex string and converts it to bytes before sending, whereas
                // the slider paths get bytes directly from getWhiteYellowLightMethod.
                tools.onSendCodeData(YNBleTools.HexString2Bytes(sendItem));

            }
        });

        main_whiteValueTxt = findViewById(R.id.main_whiteValueTxt);
        main_yellowValueTxt = findViewById(R.id.main_yellowValueTxt);

        main_whiteSeekBar = findViewById(R.id.main_whiteSeekBar);
        main_whiteSeekBar.setmInnerProgressWidth(100);
        main_whiteSeekBar.setProgress(0);
        main_whiteSeekBar.setSelectColor(Color.WHITE);
        main_whiteSeekBar.setUnSelectColor(R.color.black);

        main_yellowSeekBar = findViewById(R.id.main_yellowSeekBar);
        main_yellowSeekBar.setmInnerProgressWidth(100);
        main_yellowSeekBar.setProgress(0);
        main_yellowSeekBar.setSelectColor(0xfffff7b8);
        main_yellowSeekBar.setUnSelectColor(R.color.black);

        // Both sliders share one listener, which tells them apart by view id. After this, onCreate
        // starts a scan and registers for EventBus events.
        main_whiteSeekBar.setOnSlideChangeListener(slideChangeListener);
        main_yellowSeekBar.setOnSlideChangeListener(slideChangeListener);

        //开始进行设备扫描
        tools.onScanDevice();
        //注册事件
        EventBus.getDefault().register(this);
    }

    /**
     * 检查并请求蓝牙权限
     */
    private void checkAndRequestBluetoothPermissions() {
        // Android 12 (API S) replaced location-based access for Bluetooth scanning with separate
        // scan and connect permissions, so each branch asks for a different set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Android 12及以上需要新的权限
            checkAndRequestAndroid12Permissions();
        } else {
            // Android 12以下使用传统权限
            checkAndRequestLocationPermissions();
        }
    }

    /**
     * Android 12及以上版本的权限检查
     */
    @RequiresApi(api = Build.VERSION_CODES.S)
    private void checkAndRequestAndroid12Permissions() {
        // Repeats the API check so the method does nothing if it is called on an older release.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return;
        }
        
        // 使用系统API检查权限状态
        boolean needScanPermission = checkSelfPermission(Manifest.permission.BLUETOOTH_SCAN) 
                != PackageManager.PERMISSION_GRANTED;
        boolean needConnectPermission = checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) 
                != PackageManager.PERMISSION_GRANTED;
        
        // Requests only the missing permissions. For example, if scan is granted and connect is
        // not, the array holds only BLUETOOTH_CONNECT. All three variants use the same request
        // code.
        if (needScanPermission || needConnectPermission) {
            String[] permissions = null;
            if (needScanPermission && needConnectPermission) {
                permissions = new String[]{
                    Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_CONNECT
                };
            } else if (needScanPermission) {
                permissions = new String[]{Manifest.permission.BLUETOOTH_SCAN};
            } else {
                permissions = new String[]{Manifest.permission.BLUETOOTH_CONNECT};
            }
            requestPermissions(permissions, 
                    PERMISSION_REQUEST_ALL_BLUETOOTH);
        }
    }

    /**
     * Android 12以下版本的权限检查
     */
    private void checkAndRequestLocationPermissions() {
        // Mirror guard: on Android 12+ this method returns without requesting anything.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return;
        }
        
        // 使用系统API检查权限状态
        boolean needCoarsePermission = checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) 
                != PackageManager.PERMISSION_GRANTED;
        boolean needFinePermission = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) 
                != PackageManager.PERMISSION_GRANTED;
        
        // Only one request is made per call. Fine location is asked for first, and coarse location
        // is requested only when fine is already granted but coarse is not.
        if (needFinePermission) {
            // 优先请求精确位置权限（蓝牙扫描需要）
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 
                    PERMISSION_REQUEST_FINE_LOCATION);
        } else if (needCoarsePermission) {
            // 如果精确位置权限已授予，请求粗略位置权限
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 
                    PERMISSION_REQUEST_COARSE_LOCATION);
        }
    }

    /**
     * 检查是否已授予所有必要的蓝牙权限
     */
    private boolean hasAllBluetoothPermissions() {
        // On Android 12+ both new permissions are required. On older releases either location
        // permission is enough.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Android 12及以上检查新权限
            return checkSelfPermission(Manifest.permission.BLUETOOTH_SCAN) 
                    == PackageManager.PERMISSION_GRANTED
                    && checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) 
                    == PackageManager.PERMISSION_GRANTED;
        } else {
            // Android 12以下检查位置权限
            return checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) 
                    == PackageManager.PERMISSION_GRANTED
                    || checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) 
                    == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * 权限请求结果回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, 
                                         @NonNull String[] permissions, 
                                         @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        
        // 结果为空时视为未授予
        boolean allPermissionsGranted = grantResults.length > 0;
        // An empty result array, which Android returns when the request is interrupted, leaves the
        // flag false and is treated as a denial.
        if (grantResults.length > 0) {
            // A single denial makes the whole group fail. For example, {GRANTED, DENIED} gives
            // false.
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    allPermissionsGranted = false;
                    break;
                }
            }
        }
        
        // Both location codes share one branch, so the result is handled the same way whichever
        // location permission was requested.
        switch (requestCode) {
            case PERMISSION_REQUEST_COARSE_LOCATION:
            case PERMISSION_REQUEST_FINE_LOCATION:
                if (allPermissionsGranted) {
                    // 位置权限已授予，可以开始扫描
                    Log.d("MainActivity", "位置权限已授予，可以开始蓝牙扫描");
                    // Scans again because the scan started in onCreate ran before the user
                    // answered the asynchronous permission dialog.
                    tools.onScanDevice();
                } else {
                    Toast.makeText(this, "需要位置权限才能扫描蓝牙设备，请在设置中授予权限", 
                            Toast.LENGTH_LONG).show();
                }
                break;
                
            case PERMISSION_REQUEST_ALL_BLUETOOTH:
                if (allPermissionsGranted) {
                    // 蓝牙权限已授予
                    Log.d("MainActivity", "蓝牙权限已授予");
                    tools.onScanDevice();
                } else {
                    Toast.makeText(this, "需要蓝牙权限才能使用蓝牙功能，请在设置中授予权限", 
                            Toast.LENGTH_LONG).show();
                }
                break;
        }

        // 写入权限处理
        if (requestCode == WRITE_PERMISSION) {
            if (!allPermissionsGranted) {
                Toast.makeText(this, "You must allow permission write external storage to your mobile device.",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * 显示提示打开蓝牙功能的对话框
     */
    public void onShowBleTip(){
        // The positive button asks the shared client to turn Bluetooth on. onResume shows this
        // dialog whenever the adapter is reported off.
        DialogBuilder.alertDialog(this)
                .setMessage("请打开蓝牙功能")
                .setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        YNBleTools.getInstance().mClient.openBluetooth();
                    }
                })
                .create().show();
    }

    /**
     * Counter used to throttle onProgress sends. It is never reset, so its parity carries over
     * from one drag to the next.
     */
    int tapIndex;
    /**
     * 白黄光滑动事件监听器。
     */
    VerticalSeekBar.SlideChangeListener slideChangeListener = new VerticalSeekBar.SlideChangeListener() {
        // At the start of a drag, this records the touched slider's level and updates its label.
        // If the device is connected (status 1) and the button is not selected, it marks the light
        // as on, then sends straight away.
        @Override
        public void onStart(VerticalSeekBar slideView, int progress) {
            int viewId = slideView.getId();
            if (viewId == R.id.main_whiteSeekBar) {
                whiteValue = progress;
                main_whiteValueTxt.setText(progress + "%");
            } else if (viewId == R.id.main_yellowSeekBar) {
                yellowValue = progress;
                main_yellowValueTxt.setText(progress + "%");
            }
            // 已连接(1)且灯未打开时，标记为打开
            if (YNBleTools.deviceStatus == 1 && !main_openBtn.isSelected()) {
                main_openBtn.setSelected(true);
                YNBleTools.isOpen = true;
            }
            // The payload always carries both levels. For example, dragging white to 40 while
            // yellow sits at 70 sends 40 and 70 for currentCh.
            byte[] sendItem = YNBleTools.getWhiteYellowLightMethod(true, YNBleTools.currentCh, whiteValue, yellowValue);
            tools.onSendCodeData(sendItem);
        }

        @Override
        public void onProgress(VerticalSeekBar slideView, int progress) {
            int viewId = slideView.getId();
            if (viewId == R.id.main_whiteSeekBar) {
                whiteValue = progress;
                main_whiteValueTxt.setText(progress + "%");
            } else if (viewId == R.id.main_yellowSeekBar) {
                yellowValue = progress;
                main_yellowValueTxt.setText(progress + "%");
            }
            byte[] sendItem = YNBleTools.getWhiteYellowLightMethod(true, YNBleTools.currentCh, whiteValue, yellowValue);
            // 每两次滑动回调才发送一次数据
            tapIndex++;
            // Sends only on even counts: callbacks 1, 3 and 5 update the UI only, while 2 and 4
            // send, which halves the traffic during a drag.
            if (tapIndex % 2 == 0) {
                if (YNBleTools.deviceStatus == 1 && !main_openBtn.isSelected()) {
                    main_openBtn.setSelected(true);
                    YNBleTools.isOpen = true;
                }
                tools.onSendCodeData(sendItem);
            }
        }

        // The end of a drag always sends, so the final position reaches the device even when the
        // last onProgress call was skipped by the parity check.
        @Override
        public void onStop(VerticalSeekBar slideView, int progress) {
            int viewId = slideView.getId();
            if (viewId == R.id.main_whiteSeekBar) {
                whiteValue = progress;
                main_whiteValueTxt.setText(progress + "%");
            } else if (viewId == R.id.main_yellowSeekBar) {
                yellowValue = progress;
                main_yellowValueTxt.setText(progress + "%");
            }
            byte[] sendItem = YNBleTools.getWhiteYellowLightMethod(true, YNBleTools.currentCh, whiteValue, yellowValue);
            tools.onSendCodeData(sendItem);
        }
    };

    /**
     * 定时器任务，未连接时自动重连，并在2秒后再次检查。
     */
    TimerTask task = new TimerTask() {
        // While deviceStatus is 0, this starts an auto-connect, then waits two seconds on a
        // background thread and posts message 0 to checkHandler, which tries once more if the
        // status is still 0.
        @Override
        public void run() {
            if (YNBleTools.deviceStatus == 0) {
                YNBleTools.getInstance().onAutoConnect();
                // The sleep runs on its own thread so the timer thread is not blocked, and the
                // retry is handed back through the handler.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(2000);
                            Log.e("==>","延迟执行");
                            Message msg = new Message();
                            msg.what = 0x0000;
                            checkHandler.sendMessage(msg);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        }
    };


    /**
     * The no-argument Handler binds to the looper of the thread that builds it, which is the main
     * thread when the activity instance is created.
     */
    Handler checkHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Status is checked again because the first attempt may have connected during the
            // two-second wait.
            if (msg.what == 0x0000) {
                if (YNBleTools.deviceStatus == 0) {
                    YNBleTools.getInstance().onAutoConnect();
                }
            } else {
                super.handleMessage(msg);
            }
        }
    };

    /**
     * 通道按钮点击事件处理器。
     */
    View.OnClickListener itemBtnOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The cast expects the Integer tag set in onCreate. Only the eight channel buttons use
            // this listener.
            int tag = (int) view.getTag();
            onDrawBtn(tag);
            // Converts the zero-based tag to channel numbers that start at 1. For example, the
            // third button has tag 2 and selects channel 3.
            YNBleTools.currentCh = tag + 1;
            byte[] channelCodeData = tools.getCodeBySelecteChannel(YNBleTools.currentCh);
            tools.onSendCodeData(channelCodeData);
        }
    };

    /**
     * 通道按钮选中状态绘制。
     */
    public void onDrawBtn(int selectIndex) {
        // The orange resource marks the selected channel, and every other button is set to grey.
        int orangeColor = getResources().getColor(R.color.orange);
        int grayColor = Color.GRAY;
        // Each button is compared separately, so exactly one button is selected when selectIndex
        // is 0 to 7. Any other value leaves all eight unselected and grey.
        if (selectIndex == 0) {
            main_ch1Btn.setSelected(true);
            main_ch1Btn.setTextColor(orangeColor);
        } else {
            main_ch1Btn.setSelected(false);
            main_ch1Btn.setTextColor(grayColor);
        }
        if (1 == selectIndex) {
            main_ch2Btn.setSelected(true);
            main_ch2Btn.setTextColor(orangeColor);
        } else {
            main_ch2Btn.setSelected(false);
            main_ch2Btn.setTextColor(grayColor);
        }
        if (2 == selectIndex) {
            main_ch3Btn.setSelected(true);
            main_ch3Btn.setTextColor(orangeColor);
        } else {
            main_ch3Btn.setSelected(false);
            main_ch3Btn.setTextColor(grayColor);
        }
        if (3 == selectIndex) {
            main_ch4Btn.setSelected(true);
            main_ch4Btn.setTextColor(orangeColor);
        } else {
            main_ch4Btn.setSelected(false);
            main_ch4Btn.setTextColor(grayColor);
        }
        if (4 == selectIndex) {
            main_ch5Btn.setSelected(true);
            main_ch5Btn.setTextColor(orangeColor);
        } else {
            main_ch5Btn.setSelected(false);
            main_ch5Btn.setTextColor(grayColor);
        }
        if (5 == selectIndex) {
            main_ch6Btn.setSelected(true);
            main_ch6Btn.setTextColor(orangeColor);
        } else {
            main_ch6Btn.setSelected(false);
            main_ch6Btn.setTextColor(grayColor);
        }
        if (6 == selectIndex) {
            main_ch7Btn.setSelected(true);
            main_ch7Btn.setTextColor(orangeColor);
        } else {
            main_ch7Btn.setSelected(false);
            main_ch7Btn.setTextColor(grayColor);
        }
        if (7 == selectIndex) {
            main_ch8Btn.setSelected(true);
            main_ch8Btn.setTextColor(orangeColor);
        } else {
            main_ch8Btn.setSelected(false);
            main_ch8Btn.setTextColor(grayColor);
        }
    }

    /**
     * 设备发生改变时同步更新。
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceEvent(DeviceEvent event) {
        event.getMsg();
        int status = event.getStatus();
        // Status 1 carries a bean with the device's state. The code copies that state into the
        // shared static fields, the level fields and the controls, so later sends start from what
        // the device reported.
        if (status == 1) {
            DeviceStatusBean deviceStatusBean = event.getBean();
            main_openBtn.setSelected(deviceStatusBean.isOpen);
            YNBleTools.isOpen = deviceStatusBean.isOpen;
            YNBleTools.currentCh = deviceStatusBean.ch;
            // The device channel starts at 1 and onDrawBtn is zero-based. For example, channel 5
            // becomes index 4, which highlights the fifth button.
            onDrawBtn(YNBleTools.currentCh - 1);
            // kd55 feeds the white level and kd32 feeds the yellow level, both in the field and on
            // the matching slider and label below.
            whiteValue = deviceStatusBean.kd55;
            yellowValue = deviceStatusBean.kd32;
            main_yellowSeekBar.setProgress(deviceStatusBean.kd32);
            main_whiteSeekBar.setProgress(deviceStatusBean.kd55);
            main_yellowValueTxt.setText(deviceStatusBean.kd32 + "%");
            main_whiteValueTxt.setText(deviceStatusBean.kd55 + "%");
            // Shows the name of the search result held by the shared tools instance as the bar
            // title.
            main_navigationBar.centerTitleTxt.setText(YNBleTools.getInstance().currentSearchResult.getName());
            Log.e("==>", "set Device name");
        } else if (status == 2) {
            // Status 2 puts back the device-list title and shows zero on both sliders and both
            // labels.
            main_navigationBar.centerTitleTxt.setText("Device List");
            main_yellowSeekBar.setProgress(0);
            main_whiteSeekBar.setProgress(0);
            main_yellowValueTxt.setText("0%");
            main_whiteValueTxt.setText("0%");
        }
    }

    /**
     * 连接状态发生改变时同步更新。
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnectEvent(ConnectEvent event) {
        event.getMac();
        int status = event.getStatus();
        // Status 3 resets the title only. Status 10 starts an auto-connect only while deviceStatus
        // is 0. Status 11 reconnects to the previous device.
        if (status == 3) {
            main_navigationBar.centerTitleTxt.setText("Device List");
        } else if (status == 10) {
            if (YNBleTools.deviceStatus == 0) {
                YNBleTools.getInstance().onAutoConnect();
            }
        } else if (status == 11) {
            YNBleTools.getInstance().onConnectToOldDevice();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so coming back to this screen with Bluetooth still off shows
        // the prompt again.
        if (!YNBleTools.getInstance().mClient.isBluetoothOpened()) {
            onShowBleTip();
        }
        // Re-reads the shared static flag so the on/off button matches it each time the screen
        // returns to the foreground.
        main_openBtn.setSelected(YNBleTools.isOpen);
    }


    //********************************* 导航栏点击 *********************************
    @Override
    public void onLeftBtnPressed() {
        // Opens the screen for creating a mode.
        startActivity(new Intent(this, CreateModelActivity.class));
    }

    @Override
    public void onRightBtnPressed() {
        // The right bar button opens the colour mode screen.
        startActivity(new Intent(this, ColorModelActivity.class));
    }

    @Override
    public void onCenterTitlePressed() {
        // Tapping the title opens the device list, where a device can be chosen.
        startActivity(new Intent(this, DeviceListActivity.class));
    }
}
