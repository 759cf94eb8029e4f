package yang.edward.bluetoothleex;

/**
 * Implemented by the host; fragments send bytes and switch pages only through this interface.
 */
public interface InformationBus {

    /**
     * Transfer message between activity and fragments.
     * @param data
     */
    public void sendData(byte[] data);

    /**
     * Transfer message between activity and fragments with data queue.
     * @param data
     */
    public void sendDataQueue(byte[] data);

    /**
     * Manage fragment between fragments.
     * @param item
     */
    public void setCurrentItem(int item);
}
