/*
 * Application entry point. It initialises LitePal and the BLE helper, keeps the instance for
 * getContext, and on the first start fills the database with the four AppDBDataTools presets.
 * toBytes turns a hex string into bytes.
 */
package yang.edward.bluetoothleex.yntools;

import android.app.Application;

import org.litepal.LitePal;

import yang.edward.bluetoothleex.utils.SharedPreferencesHelper;

public class YNApplication extends Application {
    private static Application sInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        // LitePal must be initialised before any DataSupport query or save, including those in the
        // preset thread started below.
        LitePal.initialize(this);
        // getContext returns null until this assignment, so its callers must run after
        // Application.onCreate.
        sInstance = this;
        YNBleTools.getInstance().initBLE(this);
        // The presets are stored once, on the first start, off the main thread because it sleeps.
        final SharedPreferencesHelper preferences = new SharedPreferencesHelper(this, "yn_application");
        if (!(Boolean) preferences.getSharedPreference("preset_data_saved", false)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    onSetData();
                    // The flag is written only after all four presets are saved, so a process
                    // killed midway stores the presets again on the next start.
                    preferences.put("preset_data_saved", true);
                }
            }).start();
        }
    }

    /**
     * 预设 4个模式数据
     */
    public void onSetData() {
        // Each preset runs only if the previous one returned true, which the shown methods always
        // do, with 200 ms pauses between them.
        if (AppDBDataTools.onSetFlashData()) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (AppDBDataTools.onToLightData()) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (AppDBDataTools.onToDarkData()) {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    AppDBDataTools.onToNormalData();
                }
            }
        }
    }

    /**
     * 十六进制字符串转byte
     */
    public static byte[] toBytes(String str) {
        if (str == null || str.trim().equals("")) {
            return new byte[0];
        }
        // Two characters make one byte and an odd last character is ignored: "0A1F" gives 0x0A,
        // 0x1F and "ABC" gives only 0xAB. Values above 7F become negative bytes, so "FF" gives -1,
        // and non-hex text makes parseInt throw NumberFormatException.
        byte[] bytes = new byte[str.length() / 2];
        for (int i = 0; i < str.length() / 2; i++) {
            String subStr = str.substring(i * 2, i * 2 + 2);
            bytes[i] = (byte) Integer.parseInt(subStr, 16);
        }
        return bytes;
    }

    public static Application getContext() {
        return sInstance;
    }
}
