/*
 * Plays stored light items over BLE by sending code arrays built by YNBleTools. It sleeps on the
 * calling thread so that each unit of runTime lasts about one second. There is one instance, but
 * the run counters are public static volatile fields: the running thread counts them down, and
 * other code such as ModelListActivity stops a run by setting them to zero.
 * onRunTestLightListMethod plays a list item by item through onRunTestLightMethod and posts a
 * CreateModelEvent at the end. A single-item run with orderType 0 instead sends a final
 * white/yellow code and posts an ActionRunEvent.
 */
package yang.edward.bluetoothleex.yntools;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import yang.edward.bluetoothleex.bean.ItemModel;
import yang.edward.bluetoothleex.event.ActionRunEvent;
import yang.edward.bluetoothleex.event.CreateModelEvent;

public class LightControl {
    private LightControl() {
    }

    private static final LightControl instance = new LightControl();
    /**
     * The item being played, overwritten at the start of each item run.
     */
    ItemModel currentItemModel;
    //计数器 runTime 剩余运行时间(秒)
    public static volatile int runTime = 0;
    //计数器 smallLoopTimes 小循环次数
    public static volatile int smallLoopTimes = 0;
    //计数器 bigLoopTimes 大循环次数
    public static volatile int bigLoopTimes = 0;
    public static int runStatus;
    YNApplication appControl = (YNApplication)YNApplication.getContext();

    /**
     * 用于实现实例单例模式
     */
    public static LightControl getInstance() {
        return instance;
    }

    public boolean onRunTestLightMethod(ItemModel itemModel, int orderType) {
        currentItemModel = itemModel;
        int action = currentItemModel.getAction_type();
        int lightType = currentItemModel.getLight_type();
        int ch = currentItemModel.getCh();
        int kd32 = currentItemModel.getKd32();
        int kd55 = currentItemModel.getKd55();
        int red = currentItemModel.getRed();
        int green = currentItemModel.getGreen();
        int blue = currentItemModel.getBlue();
        // These codes are built once per item because channel and levels stay fixed for the run;
        // only the ramp branch builds new codes on every step.
        byte[] crashLightData = YNBleTools.getWhiteYellowLightMethod(true, ch, kd32, kd55);
        byte[] crashColorData = YNBleTools.getRGBCodeMethod(true, ch, red, green, blue);
        byte[] offLightData = YNBleTools.getWhiteYellowLightMethod(false, ch, kd32, kd55);
        byte[] onLightData = YNBleTools.getWhiteYellowLightMethod(true, ch, kd32, kd55);
        byte[] colorData = YNBleTools.getRGBCodeMethod(true, ch, red, green, blue);
        // Seconds of item time, for example 0 min 30 s gives 30. commonRunTime keeps a copy
        // because runTime counts down and is restored for each loop.
        runTime = currentItemModel.getMin() * 60 + currentItemModel.getSec();
        int commonRunTime = currentItemModel.getMin() * 60 + currentItemModel.getSec();
        smallLoopTimes = currentItemModel.getLoopTimes();
        // The ramp uses 18 steps per second, so 30 s gives 540 steps, and each Step value is the
        // level gained per step (kd32 90/540 ≈ 0.167).
        int stepTotal = runTime * 18;
        float kd32Step = (float) currentItemModel.getKd32() / (float) stepTotal;
        float kd55Step = (float) currentItemModel.getKd55() / (float) stepTotal;
        float redStep = (float) currentItemModel.getRed() / (float) stepTotal;
        float greenStep = (float) currentItemModel.getGreen() / (float) stepTotal;
        float blueStep = (float) currentItemModel.getBlue() / (float) stepTotal;
        // The outer loop repeats the item loopTimes times, and the inner loop makes one pass per
        // second of runTime. If another thread zeroes the counters, the inner loop ends, and the
        // decrement below drives smallLoopTimes negative, which ends the outer loop.
        while (smallLoopTimes > 0) {
            runLoop:
            while (runTime > 0) {
                switch (action) {
                    case 0: {
                        // 外部停止时退出当前循环
                        if (smallLoopTimes <= 0) {
                            break runLoop;
                        }
                        // On, colour 200 ms later, off 300 ms after that, then a 500 ms wait gives
                        // one flash per one-second pass.
                        YNBleTools.getInstance().onSendCodeData(onLightData);
                        try {
                            Thread.sleep(200);
                            YNBleTools.getInstance().onSendCodeData(colorData);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        try {
                            Thread.sleep(300);
                            YNBleTools.getInstance().onSendCodeData(offLightData);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                    case 1: {
                        if (lightType == 0) {
                            for (int i = 0; i < 18; i++) {
                                // The step is counted from the item start as elapsed seconds times
                                // 18 plus i+1. With 30 s and kd32 90, the first second's i=0 gives
                                // step 1 and level 0, and i=17 gives level 3. In the last second
                                // (runTime 1), i=17 reaches step 540 and level 90; the int cast
                                // floors each level.
                                float step = (float) (i + 1) + (float) (commonRunTime - runTime) * 18;
                                int kd32Num = (int) (kd32Step * step);
                                int kd55Num = (int) (kd55Step * step);
                                int redNum = (int) (redStep * step);
                                int greenNum = (int) (greenStep * step);
                                int blueNum = (int) (blueStep * step);
                                byte[] lightData = YNBleTools.getWhiteYellowLightMethod(
                                        true, ch, kd32Num, kd55Num);
                                byte[] rgbData = YNBleTools.getRGBCodeMethod(
                                        true, ch, redNum, greenNum, blueNum);
                                YNBleTools.getInstance().onSendCodeData(lightData);
                                try {
                                    // Eighteen sends spaced 55 ms apart make each pass last about
                                    // one second.
                                    Thread.sleep(55);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                YNBleTools.getInstance().onSendCodeData(rgbData);
                            }
                        } else {
                            for (int i = 0; i < 18; i++) {
                                // Counts down from stepTotal instead. The first pass's i=0 gives
                                // step 540 and full level 90. The last second's i=17 gives
                                // 540-522-17 = 1 and level 0.
                                float step = (float) stepTotal -
                                        (float) (commonRunTime - runTime) * 18 - (float) i;
                                int kd32Num = (int) (kd32Step * step);
                                int kd55Num = (int) (kd55Step * step);
                                int redNum = (int) (redStep * step);
                                int greenNum = (int) (greenStep * step);
                                int blueNum = (int) (blueStep * step);
                                byte[] lightData = YNBleTools.getWhiteYellowLightMethod(
                                        true, ch, kd32Num, kd55Num);
                                byte[] rgbData = YNBleTools.getRGBCodeMethod(
                                        true, ch, redNum, greenNum, blueNum);
                                YNBleTools.getInstance().onSendCodeData(lightData);
                                try {
                                    Thread.sleep(55);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                YNBleTools.getInstance().onSendCodeData(rgbData);
                            }
                        }
                    }
                    break;
                    default: {
                        // The colour code goes out on a helper thread while this thread waits 50
                        // ms and sends white/yellow, then waits 950 ms, so each pass lasts one
                        // second at unchanged levels.
                        MyTestThread testThread = new MyTestThread();
                        crashColorData = YNBleTools.getRGBCodeMethod(true, ch, red, green, blue);
                        testThread.codeData = crashColorData;
                        testThread.start();
                        try {
                            Thread.sleep(50);
                            crashLightData = YNBleTools.getWhiteYellowLightMethod(
                                    true, ch, kd32, kd55);
                            YNBleTools.getInstance().onSendCodeData(crashLightData);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        try {
                            Thread.sleep(950);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                }
                // The only decrement of runTime; break runLoop skips it.
                runTime--;
            }
            // Restores the full time for the next loop. After an external stop, smallLoopTimes is
            // already 0 or less, so the decrement ends the outer loop anyway.
            runTime = commonRunTime;
            smallLoopTimes--;
        }
        // Only single-item runs (orderType 0) send the final code and post ActionRunEvent status
        // 2; list runs pass 1 and report once from onRunTestLightListMethod.
        if(orderType == 0){
            MyTestThread testThread = new MyTestThread();
            testThread.codeData = crashLightData;
            testThread.start();
            EventBus.getDefault().post(new ActionRunEvent(2, "\u8fd0\u884c\u7ed3\u675f"));
        }
        return true;
    }

    public void onRunTestLightListMethod(List<ItemModel> itemModels, int bigLoop, int orderType) {
        bigLoopTimes = bigLoop;
        // bigLoopTimes is re-read before every item, so zeroing it elsewhere ends the run after
        // the current item.
        for (int i = 0; i < bigLoopTimes; i++) {
            // 最后一项为新建占位项，不执行
            for (int j = 0; j < itemModels.size() - 1 && bigLoopTimes > 0; j++) {
                ItemModel itemModel = itemModels.get(j);
                // orderType 1 keeps each item from posting its own finish event.
                onRunTestLightMethod(itemModel, 1);
            }
        }
        // Posted on the calling worker thread; ModelListActivity receives it on the main thread
        // and treats status 1 as the end of the run.
        EventBus.getDefault().post(new CreateModelEvent(orderType, ""));
    }

    /**
     * 发送指令的辅助线程类
     */
    public class MyTestThread extends Thread {
        /**
         * Must be set before start(); run sends it once.
         */
        public byte[] codeData = null;

        @Override
        public void run() {
            YNBleTools.getInstance().onSendCodeData(codeData);
        }
    }
}
