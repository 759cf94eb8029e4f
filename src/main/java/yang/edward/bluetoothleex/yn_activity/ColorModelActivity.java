/*
 * Lets the user choose an RGB color with a color wheel or three seek bars and sends it to the
 * Bluetooth device through YNBleTools, with each channel on a 0..99 scale. A button toggles a
 * shared open flag and sends the command built from it. currentR/G/B hold the latest value of each
 * channel and are shared by both inputs. A wheel drag sends its first color at once, then a
 * scheduled task re-sends the pendingR/G/B cache every 200 ms until the drag ends and the final
 * color is sent; seek-bar moves send straight away. onDestroy shuts the scheduler down.
 */
package yang.edward.bluetoothleex.yn_activity;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import yang.edward.bluetoothleex.R;
import yang.edward.bluetoothleex.colorpickerview.ColorListener;
import yang.edward.bluetoothleex.colorpickerview.ColorPickerView;
import yang.edward.bluetoothleex.custom_view.NavigationBar;
import yang.edward.bluetoothleex.yntools.YNBleTools;

public class ColorModelActivity extends BaseActivity implements NavigationBar.NavigationBarInterface {

    NavigationBar colormodelBar;
    TextView color_model_redTxt;
    SeekBar color_model_redSeekBar;
    SeekBar color_model_greenSeekBar;
    SeekBar color_model_blueSeekBar;
    TextView color_model_greenTxt;
    TextView color_model_blueTxt;
    ImageButton colormodel_openBtn;
    ColorPickerView color_model_colorPicker;

    YNBleTools tools;

    int tapIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_color_model);

        tools = YNBleTools.getInstance();
        // 初始化一个单线程的定时任务执行器，命名：ColorSendThread
        sendExecutor = Executors.newSingleThreadScheduledExecutor(r -> {
            // 创建一个守护线程来执行任务（守护线程不会阻止进程退出）
            Thread t = new Thread(r, "ColorSendThread");
            t.setDaemon(true);
            return t;
        });

        colormodelBar = findViewById(R.id.colormodelBar);
        // Makes the bar's left button close this screen through onLeftBtnPressed.
        colormodelBar.callback = this;
        colormodelBar.centerTitleTxt.setText("Color Model");

        color_model_redTxt = findViewById(R.id.color_model_redTxt);
        color_model_greenTxt = findViewById(R.id.color_model_greenTxt);
        color_model_blueTxt = findViewById(R.id.color_model_blueTxt);

        color_model_redSeekBar = findViewById(R.id.color_model_redSeekBar);
        color_model_greenSeekBar = findViewById(R.id.color_model_greenSeekBar);
        color_model_blueSeekBar = findViewById(R.id.color_model_blueSeekBar);

        color_model_redSeekBar.setOnSeekBarChangeListener(changeListener);
        color_model_greenSeekBar.setOnSeekBarChangeListener(changeListener);
        color_model_blueSeekBar.setOnSeekBarChangeListener(changeListener);

        colormodel_openBtn = findViewById(R.id.colormodel_openBtn);
        colormodel_openBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isOpen is static, so it persists across instances of this screen; the button's
                // selected state mirrors it, both here and when the screen opens.
                YNBleTools.isOpen = !YNBleTools.isOpen;

                if (YNBleTools.isOpen){
                    colormodel_openBtn.setSelected(true);

                }else {
                    colormodel_openBtn.setSelected(false);

                }

                // The command reflects the state just toggled and is sent whatever deviceStatus
                // is, unlike color data.
                byte[] cmdData = YNBleTools.getRGBOpenData(YNBleTools.isOpen);
                tools.onSendCodeData(cmdData);
            }
        });
        colormodel_openBtn.setSelected(YNBleTools.isOpen);

        color_model_colorPicker = findViewById(R.id.color_model_colorPicker);
        color_model_colorPicker.setColorListener(new ColorListener() {
            @Override
            public void onColorBeginSelected(int color) {
                try{
                    //提取颜色值的RGB格式并保存
                    // Kept on the bars' 0..99 scale, so a bar moved later sends one scale.
                    int red = Color.red(color) * 99 / 255;
                    int green = Color.green(color) * 99 / 255;
                    int blue = Color.blue(color) * 99 / 255;
                    
                    // The integer math multiplies first: a channel of 128 gives 12672/255 = 49 and
                    // 255 gives 99, whereas dividing first would give 0 for every channel below
                    // 255.
                    currentR = red;
                    currentG = green;
                    currentB = blue;
                    // pending is filled before startPeriodicSend so that its first tick, scheduled
                    // with zero delay, sends this color rather than the previous drag's.
                    pendingR = currentR;
                    pendingG = currentG;
                    pendingB = currentB;
                    Log.e("==> onColorBeginSelected",
                            "color=" + color +
                                    " currentR=" + currentR +
                                    " currentG=" + currentG +
                                    " currentB=" + currentB);
                    // 发送当前选择的颜色
                    sendRGBDataMethodSafely(currentR, currentG, currentB);
                    // 开启周期性发送定时任务：无论是否滑动，都每200ms发送一次颜色
                    startPeriodicSend();

                }catch (Exception e){
                    Log.e("ColorModelActivity", "onColorBeginSelected error: " + e.getMessage(), e);
                }

            }

            @Override
            public void onColorSelected(int color) {
                try{
                    Log.e("==>> onColorSelected", "原始颜色值 color=" + color + " (0x" + Integer.toHexString(color) + ")");
                    
                    //提取颜色值的RGB格式并保存
                    int red = Color.red(color) * 99 / 255;
                    int green = Color.green(color) * 99 / 255;
                    int blue = Color.blue(color) * 99 / 255;
                    
                    // The current values are updated too, so a later seek-bar move sends the
                    // wheel's other channels.
                    currentR = red;
                    currentG = green;
                    currentB = blue;
                    
                    Log.e("==>> onColorSelected", "提取后 currentR=" + currentR + " currentG=" + currentG + " currentB=" + currentB);
                    
                    // All channels scale to 0 when each one is below 3, since 2*99/255 = 0 and
                    // 3*99/255 = 1; color 0 is fully transparent black.
                    if (color == 0 || (currentR == 0 && currentG == 0 && currentB == 0)) {
                        Log.w("==>> onColorSelected", "警告：颜色值为0或RGB分量全为0，可能颜色提取失败");
                    }
                    
                    // 仅更新发送缓存，实际发送由200ms定时任务执行，避免重复发送
                    pendingR = currentR;
                    pendingG = currentG;
                    pendingB = currentB;
                } catch (Exception e) {
                    Log.e("ColorModelActivity", "onColorSelected error: " + e.getMessage(), e);
                }
            }

            @Override
            public void onColorEndSelected(int color) {
                try{
                    //提取颜色值的RGB格式并保存
                    int red = Color.red(color) * 99 / 255;
                    int green = Color.green(color) * 99 / 255;
                    int blue = Color.blue(color) * 99 / 255;

                    // pendingR/G/B are not updated here; the end color goes out through the direct
                    // send below.
                    currentR = red;
                    currentG = green;
                    currentB = blue;

                    Log.e("==>> onColorEndSelected",
                            "color=" + color +
                                    " currentR=" + currentR +
                                    " currentG=" + currentG +
                                    " currentB=" + currentB);
                    // 结束周期性发送定时任务
                    stopPeriodicSend();
                    // 发送最终选择的颜色
                    sendRGBDataMethodSafely(currentR, currentG, currentB);

                }catch (Exception e){
                    Log.e("ColorModelActivity", "onColorEndSelected error: " + e.getMessage(), e);
                }

            }
        });

    }


    /**
     * Latest value of each channel on the 0..99 scale, written by both the wheel callbacks and the
     * seek bars.
     */
    int currentR;
    int currentG;
    int currentB;

    SeekBar.OnSeekBarChangeListener changeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Programmatic progress changes neither update labels nor send.
            if (fromUser){

                // Seek-bar progress 100 is shown and sent as 99, so a full bar yields R:99.
                if (progress == 100){
                    progress = 99;
                }

                // Only the moved bar's label and channel change; the other two keep their last
                // values, possibly set by the wheel, and all three are sent.
                int seekBarId = seekBar.getId();
                if (seekBarId == R.id.color_model_redSeekBar){
                    color_model_redTxt.setText("R:" + progress);
                    currentR = progress;

                }else if (seekBarId == R.id.color_model_greenSeekBar){
                    color_model_greenTxt.setText("G:" + progress);
                    currentG = progress;

                }else if (seekBarId == R.id.color_model_blueSeekBar){
                    color_model_blueTxt.setText("B:" + progress);
                    currentB = progress;
                }

                // Catches channels equal to 100 set elsewhere; the picker's values stay within 0..99.
                if (currentR == 100){
                    currentR = 99;
                }
                if (currentG == 100){
                    currentG = 99;
                }
                if (currentB == 100){
                    currentB = 99;
                }

                // 更新颜色选择器显示
                setSelectorColor();

                // Seek-bar sends go out on every progress change without the 200 ms throttle, and
                // pendingR/G/B are left untouched.
                sendRGBDataMethod(currentR,currentG,currentB);

            }
        }

        public void setSelectorColor(){
            try{
                if (color_model_colorPicker != null && color_model_colorPicker.selector != null){
                    // 将进度值转换为0-255范围的颜色值
                    int colorR = (int)(currentR / 100.0 * 255);
                    int colorG = (int)(currentG / 100.0 * 255);
                    int colorB = (int)(currentB / 100.0 * 255);
                    
                    // 创建颜色并设置alpha为115 (115/255 ≈ 0.45)
                    int alpha = 115;
                    int color = Color.argb(alpha, colorR, colorG, colorB);
                    
                    // 设置selector的颜色过滤器
                    color_model_colorPicker.selector.setColorFilter(color);
                }
            }catch (Exception e){
                android.util.Log.e("ColorModelActivity", "setSelectorColor error: " + e.getMessage());
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * Logs the values, then hands them to the checked sender.
     */
    public void sendRGBDataMethod(int tempR, int tempG, int tempB){

        Log.e("==>>", "tempR " + tempR + " tempG " + tempG + " tempB " + tempB);

        sendRGBDataMethodSafely(tempR, tempG, tempB);

    }

    /**
     * 安全的发送RGB数据方法，包含空值检查
     */
    private void sendRGBDataMethodSafely(int tempR, int tempG, int tempB) {
        try {
            // 检查tools对象是否为空
            if (tools == null) {
                Log.e("==>>", "YNBleTools is null");
                return;
            }
            
            // 检查设备状态
            if (YNBleTools.deviceStatus == 1 && colormodel_openBtn != null) {
                // 设备处于连接状态，更新UI状态
                if(!colormodel_openBtn.isSelected()) {
                    // Sending a color while connected marks the output as on, both in the button
                    // and in the shared isOpen flag.
                    colormodel_openBtn.setSelected(true);
                    YNBleTools.isOpen = true;
                }
            }
            
            // 只有在设备连接状态下才发送数据
            if (YNBleTools.deviceStatus == 1) {
                // When deviceStatus is anything but 1, the color is dropped without a log;
                // exceptions from the send are logged and swallowed by the catch.
                tools.onSendColorDataNewMethod(tempR, tempG, tempB);
            }
        } catch (Exception e) {
            android.util.Log.e("ColorModelActivity", "sendRGBDataMethodSafely error: " + e.getMessage(), e);
        }
    }


    @Override
    public void onLeftBtnPressed() {
        finish();
    }

    @Override
    public void onCenterTitlePressed() {

    }

    @Override
    public void onRightBtnPressed() {

    }

    // =====按200ms周期发送颜色的调度器与缓存=====
    private static final long SEND_INTERVAL_MS = 200L; // 固定发送间隔200ms
    /**
     * Written by the wheel callbacks and read by each tick; only pendingB has an explicit = 0, and
     * the other two rely on the int default of 0.
     */
    private volatile int pendingR, pendingG, pendingB = 0;
    /**
     * Single daemon thread, created in onCreate and shut down in onDestroy.
     */
    private ScheduledExecutorService sendExecutor;
    /**
     * Handle of the running periodic task, or null when none is scheduled.
     */
    private ScheduledFuture<?> sendTask;
    
    private void startPeriodicSend() {
        // Cancels any task still running, so repeated drag starts never stack up several 200 ms
        // senders.
        stopPeriodicSend();
        // Fixed rate with zero initial delay: ticks fire at 0, 200, 400 ms and so on, and each one
        // only posts a send to the main thread, so a slow send does not delay the schedule.
        sendTask = sendExecutor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // 在主线程发送UI相关的数据，避免线程问题
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sendRGBDataMethodSafely(pendingR, pendingG, pendingB);
                    }
                });
            }
        }, 0, SEND_INTERVAL_MS, TimeUnit.MILLISECONDS);
    }
    
    private void stopPeriodicSend() {
        if (sendTask != null && !sendTask.isCancelled()) {
            // cancel(false) does not interrupt a tick in progress, and a send already posted to
            // the main thread still runs.
            sendTask.cancel(false);
            sendTask = null;
        }
    }
    
    private void cleanupSendExecutor() {
        stopPeriodicSend();
        if (sendExecutor != null && !sendExecutor.isShutdown()) {
            sendExecutor.shutdown();
            // This is called from onDestroy, so the wait below runs on the main thread; on timeout
            // or interrupt, shutdownNow cancels whatever is left.
            try {
                // 等待任务完成，最多等待1秒
                if (!sendExecutor.awaitTermination(1, TimeUnit.SECONDS)) {
                    sendExecutor.shutdownNow();
                }
            } catch (InterruptedException e) {
                sendExecutor.shutdownNow();
                // Restores the interrupt flag that catching InterruptedException cleared.
                Thread.currentThread().interrupt();
            }
            // Nulling the executor makes a second cleanup call a no-op.
            sendExecutor = null;
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the 200 ms task once the screen is destroyed, so no further ticks are scheduled.
        cleanupSendExecutor();
    }
}
