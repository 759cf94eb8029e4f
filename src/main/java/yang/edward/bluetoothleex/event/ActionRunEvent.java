package yang.edward.bluetoothleex.event;

/**
 * Posted by LightControl when a single item's test run ends (status 2).
 */
public class ActionRunEvent {
    private int status;
    private String msg;

    public ActionRunEvent(int status, String msg) {
        this.status = status;
        this.msg = msg;
    }

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }
}
