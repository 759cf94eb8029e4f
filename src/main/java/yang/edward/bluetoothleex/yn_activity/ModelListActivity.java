/*
 * Shows the light items stored for one set, which comes in as the set_model extra. The items are
 * reloaded from LitePal on every resume, and an empty ItemModel is appended as a placeholder for
 * creating a new item. The play button starts LightControl's list run on a worker thread with the
 * chosen loop count. Stopping it, or pausing the activity, zeroes LightControl's shared static
 * counters so the worker ends early. When the run ends, LightControl posts a CreateModelEvent,
 * which this activity (registered on EventBus from onCreate to onDestroy) uses to deselect the
 * play button.
 */
package yang.edward.bluetoothleex.yn_activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cn.yhq.dialog.core.DialogBuilder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.crud.DataSupport;

import yang.edward.bluetoothleex.R;
import yang.edward.bluetoothleex.adapter.ModelListAdapter;
import yang.edward.bluetoothleex.bean.ItemModel;
import yang.edward.bluetoothleex.bean.SetModel;
import yang.edward.bluetoothleex.bean.SmallModelItemBean;
import yang.edward.bluetoothleex.custom_view.ModelBottomView;
import yang.edward.bluetoothleex.custom_view.ModelItemView;
import yang.edward.bluetoothleex.custom_view.NavigationBar;
import yang.edward.bluetoothleex.custom_view.SinglePickerView;
import yang.edward.bluetoothleex.event.CreateModelEvent;
import yang.edward.bluetoothleex.yntools.LightControl;

public class ModelListActivity extends BaseActivity implements NavigationBar.NavigationBarInterface,
        ModelItemView.ModelItemInterface,
        ModelListAdapter.ModelListInterface,
        SinglePickerView.SinglePickerInterface {
    SetModel currentSetModel;
    List<ItemModel> itemModelList;
    ModelListAdapter modelListAdapter;
    ListView modelListView;
    NavigationBar modellistBar;
    SinglePickerView model_list_loopPicker;
    ModelBottomView model_list_bottomView;
    /**
     * Mirrored into adapter.isDeleteModel; while true, a row click offers deletion instead of
     * opening the detail screen.
     */
    boolean isDeleteModel;
    /**
     * Number of passes over the whole list, 1 to 60 from the picker, handed to LightControl as
     * bigLoop.
     */
    int loopTimes = 1;
    /**
     * Run state lives in LightControl's static fields, so stopping a run writes those fields
     * rather than going through this reference.
     */
    LightControl tools = LightControl.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_model_list);
        // The set_model extra must be present, because getTimes is called on it on the next line.
        currentSetModel = (SetModel) getIntent().getSerializableExtra("set_model");
        loopTimes = currentSetModel.getTimes();
        modellistBar = findViewById(R.id.modelListBar);
        modellistBar.callback = this;
        modellistBar.centerTitleTxt.setText("Model");
        model_list_loopPicker = findViewById(R.id.model_list_loopPicker);
        // Picker entries are "1" to "60", so entry index i stands for i+1 loops: index 0 is one
        // loop and index 59 is sixty.
        String[] singleStr = new String[60];
        for (int i = 0; i < singleStr.length; i++) {
            singleStr[i] = i + 1 + "";
        }
        model_list_loopPicker.setPickerStringItem(singleStr, "Cycle");
        model_list_loopPicker.callback = this;
        model_list_bottomView = findViewById(R.id.model_list_bottomView);
        model_list_bottomView.view_model_loopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker stays visible until a value is picked; onSinglePickerSelected hides
                // it again.
                model_list_loopPicker.setVisibility(View.VISIBLE);
            }
        });
        model_list_bottomView.view_model_playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A selected play button marks a running list, so each tap flips between start and
                // stop.
                boolean isEnable = !model_list_bottomView.view_model_playBtn.isSelected();
                v.setSelected(isEnable);
                if (isEnable) {
                    // The list run sleeps about one second per second of item time (30 s for each
                    // preset item), so it must stay off the main thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The thread reads itemModelList when it starts, and a later refresh
                            // only replaces the field. orderType 1 comes back as the status of the
                            // final CreateModelEvent.
                            tools.onRunTestLightListMethod(itemModelList, loopTimes, 1);
                        }
                    }).start();
                } else {
                    // Stopping works only through the shared counters. With runTime and
                    // smallLoopTimes at 0, the current item ends after the step in progress, and
                    // bigLoopTimes at 0 ends the list loop. The finish event still arrives
                    // afterwards.
                    LightControl.runTime = 0;
                    LightControl.smallLoopTimes = 0;
                    LightControl.bigLoopTimes = 0;
                    LightControl.runStatus = 2;
                }
            }
        });
        itemModelList = new ArrayList<>();
        modelListView = findViewById(R.id.modelListView);
        // The adapter starts empty; onResume fills it through onRefreshTable.
        modelListAdapter = new ModelListAdapter(this, new ArrayList<ItemModel>());
        modelListAdapter.callback = this;
        modelListAdapter.createCallback = this;
        modelListView.setAdapter(modelListAdapter);
        if (currentSetModel != null) {
            loopTimes = currentSetModel.getTimes();
            model_list_bottomView.setLoopTimes(loopTimes);
            // The picker index is loopTimes-1, the inverse of the +1 applied in
            // onSinglePickerSelected.
            model_list_loopPicker.setPickerIndex(loopTimes - 1);
        } else {
            loopTimes = 1;
        }
        //注册事件
        EventBus.getDefault().register(this);
    }

    /**
     * The event is posted from the worker thread, so MAIN mode lets the button be changed here;
     * status 1 is the orderType the play button passes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCreateModelEvent(CreateModelEvent event) {
        int action = event.getStatus();
        switch (action) {
            case 1: {
                //表示运行完成了
                model_list_bottomView.view_model_playBtn.setSelected(false);
            }
            break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //解除注册事件
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen stops a running list the same way the stop button does, but runStatus
        // is left unchanged and the button is deselected later by the finish event.
        LightControl.smallLoopTimes = 0;
        LightControl.runTime = 0;
        LightControl.bigLoopTimes = 0;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume makes items created or edited in ModelDetailActivity appear.
        onRefreshTable();
    }

    public void onRefreshTable() {
        // Rows belong to the set through set_model_id, the same column the presets fill in.
        itemModelList = DataSupport.where("set_model_id = " + currentSetModel.getId())
                .find(ItemModel.class);
        // An empty set leaves delete mode in both the activity and the adapter, so only the
        // placeholder row shows, in normal mode.
        if (itemModelList.size() == 0) {
            isDeleteModel = false;
            modelListAdapter.isDeleteModel = false;
        }
        // Positions 0 to size-2 are stored rows and the last position is the unsaved placeholder.
        // LightControl's list run skips the last element for this reason.
        addLastCreateItem();
        modelListAdapter.setAdapterList(itemModelList);
        modelListAdapter.notifyDataSetChanged();
    }

    public void addLastCreateItem() {
        itemModelList.add(new ItemModel());
    }

    public void setDataMethod() {
        for (int i = 0; i < 7; i++) {
            SmallModelItemBean smallModelItemBean = new SmallModelItemBean();
        }
        // Rebinds the current list without querying the database.
        modelListAdapter.setAdapterList(itemModelList);
        modelListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLeftBtnPressed() {
        finish();
    }

    @Override
    public void onRightBtnPressed() {
        // The right navigation button toggles delete mode, and the adapter is redrawn so the rows
        // show the new mode.
        isDeleteModel = !isDeleteModel;
        modelListAdapter.isDeleteModel = isDeleteModel;
        modelListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCenterTitlePressed() {

    }

    @Override
    public void onModelItemDelete(int position) {
        // Deletes without confirmation and then reloads; position must index the current list,
        // including the trailing placeholder.
        itemModelList.get(position).delete();
        onRefreshTable();
    }

    @Override
    public void onModelItemClick(int position) {
        if (isDeleteModel) {
            // Captured as final so the dialog deletes the row that was clicked, even if
            // itemModelList is replaced before confirmation.
            final ItemModel tempModel = itemModelList.get(position);
            String msg = "\u786e\u5b9a\u5220\u9664CH" + tempModel.getCh() + "?";
            DialogBuilder.alertDialog(ModelListActivity.this).setMessage(msg)
                    .setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            tempModel.delete();
                            onRefreshTable();
                        }
                    }).show();
        } else {
            // Opens the item for editing, passing the owning set id as key_id and the item as
            // item_model.
            Intent intent = new Intent(this, ModelDetailActivity.class);
            Bundle bundle = new Bundle();
            intent.putExtra("key_id", currentSetModel.getId());
            bundle.putSerializable("item_model", itemModelList.get(position));
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @Override
    public void onCreateModelMethod() {
        // Works like editing but passes no item_model; the empty bundle adds no extras.
        Intent intent = new Intent(this, ModelDetailActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtra("key_id", currentSetModel.getId());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    //选择器，相关回调
    @Override
    public void onSinglePickerSelected(int num, SinglePickerView view) {
        view.setVisibility(View.GONE);
        // num is the zero-based picker index, so index 4 gives 5 loops. The count is written back
        // by set id, so it returns on the next open, and it is shown on the loop button.
        loopTimes = num + 1;
        currentSetModel.setTimes(loopTimes);
        currentSetModel.update(currentSetModel.getId());
        model_list_bottomView.view_model_loopBtn.setText("" + loopTimes);
    }
    //选择器，相关回调 end
}
