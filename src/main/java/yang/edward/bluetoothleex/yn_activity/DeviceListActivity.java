/*
 * Lists scanned BLE devices and connects to or disconnects from the tapped one through the
 * YNBleTools singleton. The list starts from the singleton's shared deviceList, a scan is started
 * in onCreate, and ConnectEvent messages on the main thread refresh the adapter when a connection
 * opens or closes or new scan results arrive. The adapter is also given YNBleTools.MAC, the
 * current address, and that static field is cleared on disconnect.
 */
package yang.edward.bluetoothleex.yn_activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.inuker.bluetooth.library.search.SearchResult;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import yang.edward.bluetoothleex.R;
import yang.edward.bluetoothleex.adapter.DeviceListAdapter;
import yang.edward.bluetoothleex.custom_view.NavigationBar;
import yang.edward.bluetoothleex.event.ConnectEvent;
import yang.edward.bluetoothleex.yntools.YNBleTools;

public class DeviceListActivity extends BaseActivity implements NavigationBar.NavigationBarInterface{

    NavigationBar deviceListBar;
    ListView deviceListView;
    DeviceListAdapter listAdapter;
    private List<SearchResult> deviceList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);

        deviceListBar = findViewById(R.id.deviceListBar);
        deviceListBar.centerTitleTxt.setText("Device List");
        deviceListBar.callback = this;

        deviceListView = findViewById(R.id.deviceListView);
        // Uses the singleton's list object directly when it already has entries; otherwise it
        // starts from an empty local list until scan results arrive.
        if (YNBleTools.getInstance().deviceList.size() != 0){
            deviceList = YNBleTools.getInstance().deviceList;
        }else {
            deviceList = new ArrayList<>();
        }

        listAdapter = new DeviceListAdapter(this,deviceList,YNBleTools.MAC);
        deviceListView.setAdapter(listAdapter);
        deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                SearchResult result = deviceList.get(position);

                SearchResult current = YNBleTools.getInstance().currentSearchResult;
                // No current connection, or a different device tapped, both lead to a connect
                // call; tapping the connected device disconnects it.
                if (current == null){     //未连接

                    YNBleTools.getInstance().OnConnectToMac(result);
                }else {

                    if (!current.equals(result)){   //不等于当前连接对象

                        YNBleTools.getInstance().OnConnectToMac(result);
                    }else {

                        // The disconnect branch sets deviceStatus to 2 and clears
                        // currentSearchResult and MAC itself, then redraws so the row no longer
                        // shows as connected.
                        YNBleTools.deviceStatus = 2;

                        YNBleTools.getInstance().OnDisconnectToMac();
                        YNBleTools.getInstance().currentSearchResult = null;
                        YNBleTools.MAC = "";
                        listAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

        // The scan starts before this activity registers with EventBus, so any ConnectEvent posted
        // before the register call is not received here.
        YNBleTools.getInstance().onScanDevice();

        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnectEvent(ConnectEvent event){

        event.getMac();
        int status = event.getStatus();

        // Status 1 is a successful connection, after which data reading starts for the current
        // MAC; status 3 is a disconnect; status 10 means the device list changed and is re-read
        // from the singleton.
        switch (status) {
            case 1:
                Toast.makeText(DeviceListActivity.this, "连接成功", Toast.LENGTH_SHORT).show();
                listAdapter.notifyDataSetChanged();
                YNBleTools.getInstance().onGetBlueToothData(YNBleTools.MAC);
                break;
            case 3:
                listAdapter.notifyDataSetChanged();
                Toast.makeText(DeviceListActivity.this, "蓝牙已断开连接", Toast.LENGTH_SHORT).show();
                break;
            case 10:
                deviceList = YNBleTools.getInstance().deviceList;
                listAdapter.setAdapterList(deviceList);
                listAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Same refresh as the status 10 event, for callers that call it directly.
     */
    public void onDeviceSearchMethod(){

        deviceList = YNBleTools.getInstance().deviceList;
        listAdapter.setAdapterList(deviceList);
        listAdapter.notifyDataSetChanged();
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

}
