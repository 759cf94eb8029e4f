/*
 * Stores the four preset sets. Each is a SetModel with loop count 1 and one ItemModel on channel 1
 * that runs 30 seconds, with white and yellow at 90 and RGB at 90/40/40. The presets differ only
 * in action_type and light_type, which pick LightControl's branch: 0/0 flashes, 1/0 ramps up, 1/1
 * ramps down and 2/0 holds steady. Each method saves the set, waits 400 ms, reads the sets back to
 * find the owner's id, then saves the item linked by set_model_id. YNApplication.onSetData calls
 * the four methods in order on a background thread.
 */
package yang.edward.bluetoothleex.yntools;

import android.util.Log;

import java.util.List;

import org.litepal.crud.DataSupport;

import yang.edward.bluetoothleex.bean.ItemModel;
import yang.edward.bluetoothleex.bean.SetModel;

public class AppDBDataTools {
    /**
     * 预先设置的闪光模式方法
     */
    public static boolean onSetFlashData() {
        // The save time becomes the set's date.
        long now = System.currentTimeMillis();
        SetModel setModel = new SetModel();
        setModel.setTitle("\u95ea\u5149\u6a21\u5f0f(Flash Mode)");
        setModel.setDate(now);
        setModel.setTimes(1);
        setModel.save();
        try {
            // Blocks the caller for 400 ms, so none of these methods may run on the main thread.
            Thread.sleep(400);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        List<SetModel> setList = DataSupport.findAll(SetModel.class);
        // The owner is the first row findAll returns, not a title match as in the other presets,
        // so the item links to the flash set only when that set is the first stored row.
        SetModel ownerSet = setList.get(0);

        ItemModel itemModel = new ItemModel();
        itemModel.setCh(1);
        itemModel.setMin(0);
        // 0 min 30 s gives LightControl a runTime of 30, which is thirty one-second passes per
        // loop.
        itemModel.setSec(30);
        // Action type 0 selects the flash branch: on code, colour after 200 ms, off after another
        // 300 ms, then a 500 ms pause.
        itemModel.setAction_type(0);
        itemModel.setLight_type(0);
        itemModel.setKd32(90);
        itemModel.setKd55(90);
        itemModel.setRed(90);
        itemModel.setGreen(40);
        itemModel.setBlue(40);
        // ModelListActivity.onRefreshTable finds the item through this id.
        itemModel.setSet_model_id(ownerSet.getId());
        itemModel.setLoopTimes(1);
        itemModel.save();
        return true;
    }

    /**
     * 预先设置的渐变亮模式
     */
    public static boolean onToLightData() {
        long now = System.currentTimeMillis();
        SetModel setModel = new SetModel();
        setModel.setTitle("\u6e10\u53d8\u4eae\u6a21\u5f0f(Gradation To Bright)");
        setModel.setDate(now);
        setModel.setTimes(1);
        setModel.save();
        try {
            Thread.sleep(400);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        List<SetModel> setList = DataSupport.findAll(SetModel.class);
        SetModel ownerSet = null;
        // Scans every set for the title and keeps the last match, so a repeated title resolves to
        // the last such row in the returned list.
        for (int i = 0; i < setList.size(); i++) {
            SetModel storedSet = setList.get(i);
            String presetTitle = "\u6e10\u53d8\u4eae\u6a21\u5f0f(Gradation To Bright)";
            if (storedSet.getTitle().equals(presetTitle)) {
                ownerSet = storedSet;
            }
        }
        Log.e("==>","id "+ownerSet.getId());

        ItemModel itemModel = new ItemModel();
        itemModel.setCh(1);
        itemModel.setMin(0);
        itemModel.setSec(30);
        // Action type 1 with light_type 0 ramps every level up from near zero to the stored values
        // over the 30 seconds.
        itemModel.setAction_type(1);
        itemModel.setLight_type(0);
        itemModel.setKd32(90);
        itemModel.setKd55(90);
        itemModel.setRed(90);
        itemModel.setGreen(40);
        itemModel.setBlue(40);
        itemModel.setSet_model_id(ownerSet.getId());
        itemModel.setLoopTimes(1);
        itemModel.save();
        return true;
    }

    /**
     * 预先设置的渐变暗模式
     */
    public static boolean onToDarkData() {
        long now = System.currentTimeMillis();
        SetModel setModel = new SetModel();
        setModel.setTitle("\u6e10\u53d8\u6697\u6a21\u5f0f(Gradation To Dark)");
        setModel.setDate(now);
        setModel.setTimes(1);
        setModel.save();
        try {
            Thread.sleep(400);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        List<SetModel> setList = DataSupport.findAll(SetModel.class);
        SetModel ownerSet = null;
        for (int i = 0; i < setList.size(); i++) {
            SetModel storedSet = setList.get(i);
            String presetTitle = "\u6e10\u53d8\u6697\u6a21\u5f0f(Gradation To Dark)";
            if (storedSet.getTitle().equals(presetTitle)) {
                ownerSet = storedSet;
            }
        }

        ItemModel itemModel = new ItemModel();
        itemModel.setCh(1);
        itemModel.setMin(0);
        itemModel.setSec(30);
        itemModel.setAction_type(1);
        // light_type 1 runs the same ramp downwards, from the stored values to zero.
        itemModel.setLight_type(1);
        itemModel.setKd32(90);
        itemModel.setKd55(90);
        itemModel.setRed(90);
        itemModel.setGreen(40);
        itemModel.setBlue(40);
        itemModel.setSet_model_id(ownerSet.getId());
        itemModel.setLoopTimes(1);
        itemModel.save();
        return true;
    }

    /**
     * 预先设置的常亮模式
     */
    public static boolean onToNormalData() {
        long now = System.currentTimeMillis();
        SetModel setModel = new SetModel();
        setModel.setTitle("\u5e38\u4eae\u6a21\u5f0f(Normal Mode)");
        setModel.setDate(now);
        setModel.setTimes(1);
        setModel.save();
        try {
            Thread.sleep(400);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        List<SetModel> setList = DataSupport.findAll(SetModel.class);
        SetModel ownerSet = null;
        for (int i = 0; i < setList.size(); i++) {
            SetModel storedSet = setList.get(i);
            String presetTitle = "\u5e38\u4eae\u6a21\u5f0f(Normal Mode)";
            if (storedSet.getTitle().equals(presetTitle)) {
                ownerSet = storedSet;
            }
        }

        ItemModel itemModel = new ItemModel();
        itemModel.setCh(1);
        itemModel.setMin(0);
        itemModel.setSec(30);
        // Action type 2 falls into LightControl's default branch, which resends the same colour
        // and white/yellow codes once a second.
        itemModel.setAction_type(2);
        itemModel.setLight_type(0);
        itemModel.setKd32(90);
        itemModel.setKd55(90);
        itemModel.setRed(90);
        itemModel.setGreen(40);
        itemModel.setBlue(40);
        itemModel.setSet_model_id(ownerSet.getId());
        itemModel.setLoopTimes(1);
        itemModel.save();
        return true;
    }
}
