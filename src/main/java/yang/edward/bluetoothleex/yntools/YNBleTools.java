/*
 * Wraps one BluetoothClient to scan for nearby lights, connect to one, subscribe to its notify
 * characteristic and write command frames to it. initBLE must run first, because it creates the
 * client and the device list that every other method uses. A connect success subscribes to
 * notifications and then sends a status query. The device's reply flows through onNotify and
 * onAnalysisCode into a DeviceEvent on EventBus. Connection progress is shared through the static
 * MAC and deviceStatus fields, which the connect callback and the connect-status listener update.
 * Each frame builder turns a lower-case hex string that starts with "ae" and ends with "56" into
 * bytes.
 */
package yang.edward.bluetoothleex.yntools;

import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.beacon.Beacon;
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

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

import yang.edward.bluetoothleex.bean.DeviceStatusBean;
import yang.edward.bluetoothleex.event.ConnectEvent;
import yang.edward.bluetoothleex.event.DeviceEvent;
import yang.edward.bluetoothleex.utils.RssiUtils;

public class YNBleTools {
    private static YNBleTools instance;
    public BluetoothClient mClient;
    /**
     * Address that onSendCodeData writes to and that the no-argument disconnect uses; it is empty
     * when no device is connected.
     */
    public static String MAC = "";
    YNApplication application;
    public List<SearchResult> deviceList;
    public static int currentCh = 1;//当前灯的通道号
    public static Boolean isOpen = false; //灯的开关状态
    /**
     * Set to 3 by OnConnectToMac and onAutoConnect, to 0 on a failed connect, and to 1 by the
     * status listener once the link is up.
     */
    public static int deviceStatus = 0;//0 = 未连接 1 = 已连接 2 = 正常断开连接 3 = 正在尝试连接
    /**
     * Kept on a successful connect so that onConnectToOldDevice can reconnect to the same result
     * later.
     */
    public SearchResult currentSearchResult;

    /**
     * Notifications use the read characteristic below and writes use the write characteristic,
     * both under this service.
     */
    public static String serviceStr = "F000AA60-0451-4000-B000-000000000000";//服务特征值
    public static String writeCharacterStr = "F000AA61-0451-4000-B000-000000000000";//写特征值
    public static String readCharacterStr = "F000AA63-0451-4000-B000-000000000000";//读特征值

    private YNBleTools() {
    }

    //获取单例对象
    public static synchronized YNBleTools getInstance() {
        // The outer check skips the inner block once the instance exists, so later calls just
        // return the same object.
        if (instance == null) {
            synchronized (YNBleTools.class) {
                if (instance == null) {
                    instance = new YNBleTools();
                }
            }
        }
        return instance;
    }

    /**
     * Calling any other method first fails, because mClient and deviceList are still null until
     * this runs.
     */
    public void initBLE(YNApplication application) {
        this.application = application;
        mClient = new BluetoothClient(application);
        deviceList = new ArrayList<>();
        if (!mClient.isBleSupported()) {
            Log.e("==>", "不支持蓝牙");
        }
        if (!mClient.isBluetoothOpened()) {
            Log.e("==>", "蓝牙尚未打开");
        }
        //注册蓝牙打开关闭监听
        mClient.registerBluetoothStateListener(mBluetoothStateListener);
    }

    //连接到指定的设备
    public void OnConnectToMac(SearchResult device) {
        // This is set before the branch, so even the disconnect path leaves deviceStatus at 3
        // until the status listener changes it.
        deviceStatus = 3;
        // Calling this on a device that is already connected disconnects it, so the method works
        // as a toggle.
        if (mClient.getConnectStatus(device.getAddress()) == BluetoothProfile.STATE_CONNECTED) {//设备已连接
            OnDisconnectToMac(device);
        } else {
            //连接参数设置
            BleConnectOptions options = new BleConnectOptions.Builder()
                    .setConnectRetry(3)   // 连接如果失败重试3次
                    .setConnectTimeout(15000)   // 连接超时15s
                    .setServiceDiscoverRetry(3)  // 发现服务如果失败重试3次
                    .setServiceDiscoverTimeout(10000)  // 发现服务超时
                    .build();
            // The options allow up to 3 connect attempts of 15 s each and 3 service-discovery
            // attempts of 10 s each before the response arrives.
            mClient.connect(device.getAddress(), options, new BleConnectResponse() {
                @Override
                public void onResponse(int code, BleGattProfile data) {
                    // A code of 0 is success; deviceStatus is not set to 1 here but by
                    // mBleConnectStatusListener when the link comes up.
                    if (code == 0) {
                        Log.e("==> OnConnectToMac", "connect success");
                        currentSearchResult = device;
                        MAC = device.getAddress();
                        EventBus.getDefault().post(new ConnectEvent("" + MAC, 1));
                        Log.e("==> ", "MAC = " + MAC);
                        // The notify subscription depends on MAC, which is assigned just above,
                        // because its success path writes through onSendCodeData.
                        onGetBlueToothData(MAC);//订阅蓝牙通知事件
                        onGetBlueToothData(MAC);//订阅蓝牙通知事件
                    } else {
                        Log.e("==> OnConnectToMac", "connect failed");
                        deviceStatus = 0;
                    }
                }
            });
        }
        //监听蓝牙链接状态
        mClient.registerConnectStatusListener(device.getAddress(), mBleConnectStatusListener);
    }


    /**
     * 同mac断开连接
     */
    public void OnDisconnectToMac() {
        // Uses the shared MAC field rather than a SearchResult, so it only has an effect after a
        // connect has stored an address.
        mClient.disconnect(MAC);
    }


    //扫描设备
    public void onScanDevice() {
        // Builds a chain of search tasks: LE for 3000 ms twice, then classic for 5000 ms, then LE
        // for 3000 ms.
        SearchRequest request = new SearchRequest.Builder()
                .searchBluetoothLeDevice(3000, 2).searchBluetoothClassicDevice(5000).searchBluetoothLeDevice(3000).build();
        mClient.search(request, new SearchResponse() {
            @Override
            public void onSearchStarted() {
                Log.e("==>", "onSearchStarted");
            }

            @Override
            public void onDeviceFounded(SearchResult device) {
                Beacon beacon = new Beacon(device.scanRecord);
                if (device.getName() != null) {
                    String deviceName = device.getName();
                    Log.e("==>", "get Name " + deviceName);
                    // The contains checks are case-sensitive, so "yongnuo" needs its own test;
                    // neither "YONGNUO" nor "yongnuo" contains "YN" or "yn".
                    if (deviceName.contains("YN") ||
                            deviceName.contains("YONGNUO") ||
                            deviceName.contains("yongnuo")
                            || deviceName.contains("yn")) {
                        // Duplicates are judged by SearchResult.equals, and ConnectEvent code 10
                        // is posted only when a new entry is added.
                        if (!deviceList.contains(device)) {
                            deviceList.add(device);
                            EventBus.getDefault().post(new ConnectEvent("", 10));
                        }
                    }
                }
            }

            @Override
            public void onSearchStopped() {
                Log.e("==>", "onSearchStopped");
            }

            @Override
            public void onSearchCanceled() {
                Log.e("==>", "onSearchCanceled");
            }
        });
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds this singleton, so
     * onAutoConnect runs on that thread.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what == 0 is posted here, by the two-second retry in onAutoConnect.
            if (msg.what == 0) {
                //接收到消息之后的操作
                Log.e("==>", "handler 执行自动连接");
                onAutoConnect();
            } else {
                super.handleMessage(msg);
            }
        }
    };

    //重新连接旧的蓝牙
    public void onConnectToOldDevice() {
        Log.e("非正常断开", "重连");
        OnConnectToMac(currentSearchResult);
    }

    //自动连接方法
    public void onAutoConnect() {
        // Picks the scanned device with the smallest RssiUtils.getDistance value; on a tie, the
        // earlier list entry is kept.
        if (deviceList.size() != 0) {//已扫描到设备
            SearchResult device = null;
            double distance = 0;
            // For example, with distances 3.2, 1.5 and 1.5, the second device is chosen, because
            // only a strictly smaller value replaces the current one.
            for (int i = 0; i < deviceList.size(); i++) {
                if (i == 0) {
                    device = deviceList.get(0);
                    distance = RssiUtils.getDistance(device.rssi);
                } else {
                    SearchResult candidate = deviceList.get(i);
                    double candidateDistance = RssiUtils.getDistance(candidate.rssi);
                    if (candidateDistance < distance) {
                        device = candidate;
                        distance = candidateDistance;
                    }
                }
            }
            // With deviceStatus at 3, 1 or 2, the chosen device is discarded and nothing is
            // retried.
            if (deviceStatus == 0) {
                Log.e("==>", "开始执行连接");
                deviceStatus = 3;
                OnConnectToMac(device);
            }
        } else {//未扫描到设备，延迟两秒后再执行
            // When the list is empty, a background thread sleeps 2 s and posts message 0, and the
            // handler calls this method again. This repeats until a scan adds a device.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(2000);
                        Message message = new Message();
                        message.what = 0;
                        myHandler.sendMessage(message);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }


    //连接成功后订阅Notify事件
    public void onGetBlueToothData(final String mac) {
        // The subscription targets the read characteristic. Each incoming value arrives in
        // onNotify below, and a successful subscribe triggers a status query.
        mClient.notify(mac, UUID.fromString(serviceStr), UUID.fromString(readCharacterStr), new BleNotifyResponse() {
            @Override
            public void onResponse(int code) {
                if (code == 0) {
                    Log.e("==>", "订阅蓝牙通知成功");
                    // The status query is sent twice: once right away and once from this thread
                    // after a 1 s delay.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(1000);
                                byte[] deviceStatusCode = getDeviceStatusCode();
                                onSendCodeData(deviceStatusCode);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                    byte[] deviceStatusCode = getDeviceStatusCode();
                    onSendCodeData(deviceStatusCode);
                } else {
                    Log.e("==>", "订阅蓝牙通知失败");
                }
            }

            @Override
            public void onNotify(UUID service, UUID character, byte[] value) {
                Log.e("==>", "接收数据");
                Log.e("==>", "接收数据:" + YNBleTools.byteToHexString(value));
                // Bytes are rendered as "AE AA 01 ..." and then passed to onAnalysisCode, which
                // removes the spaces.
                if (value != null && value.length != 0) {
                    String code = byteToHexString(value);
                    Log.e("==>>>>", "code " + code);
                    onAnalysisCode(code);
                }
            }
        });
    }

    //断开指定的设备
    public void OnDisconnectToMac(SearchResult device) {
        mClient.disconnect(device.getAddress());
    }

    //发送指令
    public void onSendCodeData(byte[] data) {
        Log.e("==>>", "发送RGB指令");
        // This is a write without response to the write characteristic of the device at MAC, so a
        // code of 0 only means the local write was accepted.
        mClient.writeNoRsp(MAC, UUID.fromString(serviceStr), UUID.fromString(writeCharacterStr), data, new BleWriteResponse() {
            @Override
            public void onResponse(int code) {
                if (code == 0) {
                    Log.e("==>>", "发送成功");
                } else {
                    Log.e("==>>", "发送失败");
                }
            }
        });
    }

    /**
     * Reads two characters per byte with parseInt in base 16, so for odd lengths the last
     * character is dropped; "0aff" gives {0x0A, 0xFF}.
     */
    public static byte[] toBytes(String str) {
        if (str == null || str.trim().equals("")) {
            return new byte[0];
        }
        byte[] bytes = new byte[str.length() / 2];
        for (int i = 0; i < str.length() / 2; i++) {
            String subStr = str.substring(i * 2, i * 2 + 2);
            bytes[i] = (byte) Integer.parseInt(subStr, 16);
        }
        return bytes;
    }


    /**
     * 控制灯的颜色方法
     *
     * @param ch     灯的通道号
     * @param RValue redValue
     * @param GValue greenValue
     * @param BValue blueValue
     */
    public void onSendColorDataMethod(int ch, int RValue, int GValue, int BValue) {
        // The on/off prefix comes from the static isOpen field, not from a parameter.
        byte[] rgbCodeData = getRGBCodeMethod(isOpen, ch, RValue, GValue, BValue);
        onSendCodeData(rgbCodeData);
    }

    /**
     * 控制灯的颜色方法，新版
     *
     * @param RValue redValue
     * @param GValue greenValue
     * @param BValue blueValue
     */
    public void onSendColorDataNewMethod(int RValue, int GValue, int BValue) {
        Log.e("==>> onSendColorDataNewMethod", "RValue=" + RValue + " GValue=" + GValue + " BValue=" + BValue);
        byte[] rgbCodeData = getRGBCodeNewMethod(RValue, GValue, BValue);
        onSendCodeData(rgbCodeData);
    }

    /**
     * 获取指定通道的开关灯指令
     *
     * @param ch 灯的通道号
     * @return 16进制指令
     */
    public static String getOpenData(boolean status, int ch) {
        // Returns a hex string, not bytes. A channel from 0 to 9 keeps the two-character field;
        // for example, status true with channel 2 gives "aeaa02383956".
        if (status) {
            return "aeaa0" + ch + "383956";
        } else {
            return "aeee0" + ch + "383956";
        }
    }

    /**
     * 获取指定通道的开关灯指令
     *
     * @param ch   灯的通道号
     * @param kd55 调整的色温值
     * @param kd32 调整的色温值
     * @return 16进制指令
     */
    public static String getOpenDataNewMethod(boolean status, int ch, int kd55, int kd32) {
        // Both values fall back to 50 (hex "32") only when both are zero or below; for example,
        // true, 1, 0, 0 gives "aeaa01323256".
        if (kd55 <= 0 && kd32 <= 0){
            kd55 = 50;
            kd32 = 50;
        }

        // Only 0 to 255 fit the two-character field; 256 becomes "100" and lengthens the frame.
        String code55 = Integer.toHexString(kd55);
        if (code55.length() == 1) {
            code55 = "0" + code55;
        }
        String code32 = Integer.toHexString(kd32);
        if (code32.length() == 1) {
            code32 = "0" + code32;
        }
        if (status) {
            return "aeaa0" + ch + "" + code55 + "" + code32 + "56";
        } else {
            return "aeee0" + ch + "" + code55 + "" + code32 + "56";
        }
    }

    /**
     * HexString转成bytes
     */
    public static byte[] HexString2Bytes(String src) {
        // Each pair becomes one byte, high nibble first; "c8" gives 12 << 4 | 8 = 0xC8.
        int size = src.length() / 2;
        byte[] ret = new byte[size];
        for (int i = 0; i < size; i++) {
            ret[i] = (byte) (parse(src.charAt(i * 2)) << 4 | parse(src.charAt(i * 2 + 1)));
        }
        return ret;
    }

    //将一个字节转为16进制字符串
    public static String byteToHexString(byte b) {
        String hex = Integer.toHexString(b & 0xFF);
        if (hex.length() == 1) {
            hex = '0' + hex;
        }
        return hex.toUpperCase();
    }

    //将返回回来的字符转为十六进制字符
    public static String byteToHexString(byte[] b) {
        // For example, {0xAE, 0x05} becomes "AE 05": each byte is padded to two digits, separated
        // by a space, and the string is upper-cased with the trailing space trimmed.
        String ret = "";
        for (int i = 0; i < b.length; i++) {
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            ret += hex + " ";
        }
        return ret.toUpperCase().trim();
    }


    /**
     * RGB灯的编码
     */
    public static byte[] getRGBCodeMethod(boolean isOpen, int currentCh, int RValue, int GValue, int
            BValue) {
        String prefixCode;
        if (isOpen) {
            prefixCode = "aa";
        } else {
            prefixCode = "ee";
        }
        String channeCode = "0" + currentCh;
        String RCode = Integer.toHexString(RValue);
        if (RCode.length() == 1) {
            RCode = "0" + RCode;
        }
        String GCode = Integer.toHexString(GValue);
        if (GCode.length() == 1) {
            GCode = "0" + GCode;
        }
        String BCode = Integer.toHexString(BValue);
        if (BCode.length() == 1) {
            BCode = "0" + BCode;
        }
        // The frame is 12 bytes. For example, true, channel 2 and RGB 255, 0, 16 give
        // "ae80a1aa02ff001000000056".
        String allCode = "ae80a1" + prefixCode + channeCode + RCode + GCode + BCode + "00000056";

        return HexString2Bytes(allCode);
    }

    /**
     * RGB灯的编码 ,新版
     */
    public static byte[] getRGBCodeNewMethod(int RValue, int GValue, int
            BValue) {
        // Each colour component is padded to two hex digits, so values from 0 to 255 keep the
        // frame at six bytes.
        String RCode = Integer.toHexString(RValue);
        if (RCode.length() == 1) {
            RCode = "0" + RCode;
        }
        String GCode = Integer.toHexString(GValue);
        if (GCode.length() == 1) {
            GCode = "0" + GCode;
        }
        String BCode = Integer.toHexString(BValue);
        if (BCode.length() == 1) {
            BCode = "0" + BCode;
        }
        // For example, RGB 255, 128, 0 gives "aea1ff800056".
        String allCode = "aea1" + RCode + GCode + BCode + "56";
        Log.e("==> send", "code = " + allCode);
        return HexString2Bytes(allCode);
    }

    //RGB灯是否打开
    public static byte[] getRGBOpenData(boolean isOpen) {
        String targetStr;
        if (isOpen)
            targetStr = "ae" + "a3" + "01" + "000056";
        else
            targetStr = "ae" + "a3" + "00" + "000056";
        // Produces the six bytes "ae a3 01 00 00 56" for on and "ae a3 00 00 00 56" for off.
        return HexString2Bytes(targetStr);
    }

    //冷暖光编码
    public static byte[] getWhiteYellowLightMethod(boolean isOpen, int currentCh, int ColorValue,
                                                   int Brightness) {
        String prefixCode;
        if (isOpen) {
            prefixCode = "aa";
        } else {
            prefixCode = "ee";
        }
        String channeCode = "0" + currentCh;
        // The frame carries ColorValue first. For example ColorValue 10 and Brightness 200 give
        // "aeaa010ac856".
        String BrightnessCode = Integer.toHexString(Brightness);
        if (BrightnessCode.length() == 1) {
            BrightnessCode = "0" + BrightnessCode;
        }
        String ColorCode = Integer.toHexString(ColorValue);
        if (ColorCode.length() == 1) {
            ColorCode = "0" + ColorCode;
        }

        String allCode = "ae" + prefixCode + channeCode + ColorCode + BrightnessCode + "56";
        return HexString2Bytes(allCode);
    }


    //选择通道灯号
    public byte[] getCodeBySelecteChannel(int ch) {
        // For example, channel 3 gives "ae5503000056"; channels above 9 add a character to the
        // frame.
        String channeCode = "0" + ch;
        String allCode = "ae" + "55" + channeCode + "000056";
        return HexString2Bytes(allCode);
    }

    //设备状态查询指令
    public byte[] getDeviceStatusCode() {
        // onGetBlueToothData sends this query after subscribing, and the device's reply is decoded
        // by onAnalysisCode.
        String allCode = "ae33000000" + "56";
        return HexString2Bytes(allCode);
    }

    //解析返回状态的十六进制
    public void onAnalysisCode(String allDataCode) {
        // Reverses byteToHexString's formatting, so "AE AA 02 FA 0C 56" becomes "aeaa02fa0c56".
        allDataCode = allDataCode.replaceAll(" ", "").toLowerCase();
        // Only six-byte replies are decoded; a reply of any other length is ignored and no event
        // is posted.
        if (allDataCode.length() == 12) {
            //aeaa02 02 fa 0c 56
            String status = allDataCode.substring(2, 4);
            // The channel pair is read in base 10, while the next two pairs are read in base 16;
            // "aeaa02fa0c56" yields channel 2, kd55 250 and kd32 12.
            int ch = Integer.valueOf(allDataCode.substring(4, 6));
            // Bytes 3 and 4 hold kd55 and then kd32, the same order in which getOpenDataNewMethod
            // writes them.
            int kd55value = Integer.parseInt(allDataCode.substring(6, 8), 16);
            int kd32value = Integer.parseInt(allDataCode.substring(8, 10), 16);
            DeviceStatusBean deviceStatusBean = new DeviceStatusBean();
            deviceStatusBean.isOpen = status.equals("aa");
            deviceStatusBean.ch = ch;
            deviceStatusBean.kd32 = kd32value;
            deviceStatusBean.kd55 = kd55value;
            EventBus.getDefault().post(new DeviceEvent(1, "", deviceStatusBean));
        }
    }

    /**
     * 获取开关灯的指令
     *
     * @param isOpen 是否要打开
     * @return 对应指令
     */
    public static String getOpenData(boolean isOpen) {
        if (isOpen) {
            return "aeaa0" + 1 + "383956";
        } else {
            return "aeee0" + 1 + "383956";
        }
    }

    //将一个十六进制字符转为对应的数值（取低4位）
    private static int parse(char c) {
        // The checks are range tests on the character code, for example 'F' gives 15 and '7' gives
        // 7; the & 0x0f keeps the result within 0 to 15.
        if (c >= 'a') {
            return (c - 'a' + 10) & 0x0f;
        }
        if (c >= 'A') {
            return (c - 'A' + 10) & 0x0f;
        }
        return (c - '0') & 0x0f;
    }

    //监听蓝牙打开关闭状态
    private final BluetoothStateListener mBluetoothStateListener = new BluetoothStateListener() {
        @Override
        public void onBluetoothStateChanged(boolean openOrClosed) {
            // Bluetooth switched on after the start: the start's scan found nothing, so scan now.
            if (openOrClosed) {
                onScanDevice();
            }
        }
    };


    //监听蓝牙连接状态
    private final BleConnectStatusListener mBleConnectStatusListener = new BleConnectStatusListener() {
        @Override
        public void onConnectStatusChanged(String mac, int status) {
            // Values 16 and 32 are the library's connected and disconnected codes; a connection
            // also stops any scan still running.
            if (status == 16) {//已连接
                Log.e("==>", "device connected mac = " + mac);
                MAC = mac;
                deviceStatus = 1;
                mClient.stopSearch();
            } else if (status == 32) {//已断开
                Log.e("==>", "device disconnected status " + deviceStatus);
                // A drop while connected with Bluetooth still on resets the state and posts
                // ConnectEvent codes 3 and 11.
                if (deviceStatus == 1 && mClient.isBluetoothOpened()) {//非正常断开连接
                    deviceStatus = 0;
                    MAC = "";
                    EventBus.getDefault().post(new ConnectEvent("**", 3));
                    EventBus.getDefault().post(new ConnectEvent("**", 11));
                } else if (deviceStatus == 2) {//正常断开连接
                    EventBus.getDefault().post(new DeviceEvent(2, "", null));
                    MAC = "";
                    EventBus.getDefault().post(new ConnectEvent("**", 3));
                } else if (deviceStatus == 1) {//蓝牙已关闭
                    deviceStatus = 0;
                    MAC = "";
                    EventBus.getDefault().post(new ConnectEvent("**", 3));
                } else {
                    // Reached with deviceStatus 0 or 3; if it is 3, onAutoConnect only picks a
                    // device and does not connect it.
                    if (mClient.isBluetoothOpened())
                        onAutoConnect();
                }
            }
        }
    };
}
