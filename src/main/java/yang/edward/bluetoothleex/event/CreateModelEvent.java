package yang.edward.bluetoothleex.event;

/**
 * Posted by LightControl when a list run ends; the status is the run's orderType.
 */
public class CreateModelEvent {
    private int status;

    public CreateModelEvent(int status, String msg) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
