/*
 * Persists one step of a saved model through LitePal's DataSupport and is Serializable. Every
 * field but id is a boxed Integer, so a field that was never set reads back as null rather than 0;
 * setters take a primitive int and so can never clear a field back to null.
 */
package yang.edward.bluetoothleex.bean;

import java.io.Serializable;

import org.litepal.crud.DataSupport;

/**
 * One step of a model: channel, duration, effect (action_type and light_type), white/yellow and RGB
 * values and repeats. set_model_id links it to its SetModel.
 */
public class ItemModel extends DataSupport implements Serializable {
    /**
     * Has no setter; its value comes from LitePal, and getId boxes it, so unlike the other getters
     * it never returns null.
     */
    private int id;
    private Integer ch;
    private Integer min;
    private Integer sec;
    private Integer action_type;
    private Integer light_type;
    private Integer kd32;
    private Integer kd55;
    private Integer red;
    private Integer green;
    private Integer blue;
    private Integer loopTimes;
    /**
     * Write only in this class: there is no getter, so the link to the parent SetModel can be set
     * here but not read back through this type.
     */
    private Integer set_model_id;

    public Integer getId() {
        return id;
    }

    public Integer getCh() {
        return ch;
    }

    public void setCh(int ch) {
        this.ch = ch;
    }

    public Integer getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public Integer getSec() {
        return sec;
    }

    public void setSec(int sec) {
        this.sec = sec;
    }

    public Integer getAction_type() {
        return action_type;
    }

    public void setAction_type(int action_type) {
        this.action_type = action_type;
    }

    public Integer getLight_type() {
        return light_type;
    }

    public void setLight_type(int light_type) {
        this.light_type = light_type;
    }

    public Integer getKd32() {
        return kd32;
    }

    public void setKd32(int kd32) {
        this.kd32 = kd32;
    }

    public Integer getKd55() {
        return kd55;
    }

    public void setKd55(int kd55) {
        this.kd55 = kd55;
    }

    public Integer getRed() {
        return red;
    }

    public void setRed(int red) {
        this.red = red;
    }

    public Integer getGreen() {
        return green;
    }

    public void setGreen(int green) {
        this.green = green;
    }

    public Integer getBlue() {
        return blue;
    }

    public void setBlue(int blue) {
        this.blue = blue;
    }

    public Integer getLoopTimes() {
        return loopTimes;
    }

    public void setLoopTimes(int loopTimes) {
        this.loopTimes = loopTimes;
    }

    public void setSet_model_id(int set_model_id) {
        this.set_model_id = set_model_id;
    }
}
