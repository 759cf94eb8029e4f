package yang.edward.bluetoothleex;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import yang.edward.bluetoothleex.yntools.LightControl;
import yang.edward.bluetoothleex.yntools.YNBleTools;
import yang.edward.support.Protocol;

/**
 * Shared by the Robolectric tests: the light's GATT service, and the state that outlives a test.
 */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    /** The light's service: the write characteristic and the notifying read characteristic. */
    public static BluetoothGattService lightService() {
        BluetoothGattService service = new BluetoothGattService(Protocol.serviceUUID,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(Protocol.sendUUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        BluetoothGattCharacteristic receive = new BluetoothGattCharacteristic(Protocol.receiveUUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_READ,
                BluetoothGattCharacteristic.PERMISSION_READ);
        receive.addDescriptor(new BluetoothGattDescriptor(Protocol.desUUID,
                BluetoothGattDescriptor.PERMISSION_WRITE | BluetoothGattDescriptor.PERMISSION_READ));
        service.addCharacteristic(receive);
        return service;
    }

    /**
     * YNApplication stores the presets on a thread of its own on the first start; waiting for it
     * keeps it from writing into the next test's database.
     */
    public static void awaitPresets() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + 20000;
        while (!context.getSharedPreferences("yn_application", Context.MODE_PRIVATE)
                .getBoolean("preset_data_saved", false)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("presets not stored");
            }
            Thread.sleep(20);
        }
    }

    /** Destroys an activity; MainActivity never leaves EventBus itself, so it is taken off here. */
    public static void destroy(ActivityController<?> controller) {
        controller.destroy();
        if (EventBus.getDefault().isRegistered(controller.get())) {
            EventBus.getDefault().unregister(controller.get());
        }
    }

    /** Static state of the app that would leak into the next test. */
    public static void resetStatics() {
        YNBleTools.MAC = "";
        YNBleTools.deviceStatus = 0;
        YNBleTools.currentCh = 1;
        YNBleTools.isOpen = false;
        YNBleTools.getInstance().currentSearchResult = null;
        LightControl.runTime = 0;
        LightControl.smallLoopTimes = 0;
        LightControl.bigLoopTimes = 0;
        LightControl.runStatus = 0;
    }
}
