package yang.edward.bluetoothleex.bean;

import java.io.Serializable;

import org.litepal.crud.DataSupport;

/**
 * A saved model: its title, creation time and how many times its items are played.
 */
public class SetModel extends DataSupport implements Serializable {
    private int id;
    private String title;
    private long date;
    private int times;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public int getTimes() {
        return times;
    }

    public void setTimes(int times) {
        this.times = times;
    }
}
