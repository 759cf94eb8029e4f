/*
 * Lets the user create, select, delete and run stored light modes. SetModel rows are loaded from
 * LitePal into beanList and shown through CreateModelAdapter, whose currentSelecteIndex string
 * holds the selected row. The open button reads that row's ItemModel children and hands them to
 * LightControl on a background thread, while the static LightControl counters and runStatus act as
 * shared run state between this screen and that worker. A CreateModelEvent with status 0 unselects
 * the button, and onRefreshTable reloads the list on resume, after create and after delete.
 */
package yang.edward.bluetoothleex.yn_activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import cn.yhq.dialog.builder.EditTextDialogBuilder;
import cn.yhq.dialog.core.DialogBuilder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.crud.DataSupport;

import yang.edward.bluetoothleex.R;
import yang.edward.bluetoothleex.adapter.CreateModelAdapter;
import yang.edward.bluetoothleex.bean.ItemModel;
import yang.edward.bluetoothleex.bean.SetModel;
import yang.edward.bluetoothleex.custom_view.NavigationBar;
import yang.edward.bluetoothleex.event.CreateModelEvent;
import yang.edward.bluetoothleex.yntools.LightControl;

public class CreateModelActivity extends BaseActivity implements NavigationBar.NavigationBarInterface {

    NavigationBar createmodelBar;
    ImageButton createmodel_openBtn;
    ListView createModelListView;
    Button list_footer_create_model;
    CreateModelAdapter createModelAdapter;
    /**
     * Shared singleton that runs the item list; its run state is kept in static fields that this
     * class reads and writes directly.
     */
    LightControl tools = LightControl.getInstance();

    /**
     * Replaced wholesale by onRefreshTable, so row positions from the adapter index into the list
     * from the latest reload.
     */
    List<SetModel> beanList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_model);

        createmodelBar = findViewById(R.id.createmodelBar);
        createmodelBar.callback = this;
        createmodelBar.centerTitleTxt.setText("Create Model");

        createmodel_openBtn = findViewById(R.id.createmodel_openBtn);
        createmodel_openBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ImageButton btn = (ImageButton) view;
                // Toggles first, then branches: selected means start a run, unselected means stop
                // the current one.
                btn.setSelected(!btn.isSelected());

                if (btn.isSelected()) {

                    // An empty string means no row is selected; the toggle is undone so the button
                    // does not show as running.
                    if (createModelAdapter.currentSelecteIndex.length() == 0) {
                        Toast.makeText(CreateModelActivity.this, "请选择模式", Toast.LENGTH_SHORT).show();
                        createmodel_openBtn.setSelected(false);
                        return;
                    }

                    createmodel_openBtn.setSelected(true);

                    // The adapter keeps the selection as a decimal string, for example "2" selects
                    // beanList.get(2).
                    int position = Integer.valueOf(createModelAdapter.currentSelecteIndex);
                    SetModel model = beanList.get(position);
                    // Children are linked by the set_model_id column holding the parent's id, so a
                    // mode with no saved items cannot start.
                    List<ItemModel> tempList = DataSupport.where("set_model_id = " + model.getId()).find(ItemModel.class);

                    if (tempList == null || tempList.size() == 0) {
                        Toast.makeText(CreateModelActivity.this, "请添加模式的子项", Toast.LENGTH_SHORT).show();
                        createmodel_openBtn.setSelected(false);
                        return;
                    }

                    // runStatus 2 is the value written when the user stops a run; it is reset to 0
                    // along with the counters before a new run, with a 100 ms pause before the
                    // worker thread starts.
                    if (LightControl.runStatus == 2) {

                        LightControl.runTime = 0;
                        LightControl.smallLoopTimes = 0;
                        LightControl.bigLoopTimes = 0;
                        LightControl.runStatus = 0;
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    // A blank ItemModel is appended to the list passed to LightControl; it is
                    // never saved, so the stored items are unchanged.
                    ItemModel lastModel = new ItemModel();
                    tempList.add(lastModel);
                    // Copied into a final local so the anonymous Runnable can capture it.
                    final int loopTimes = model.getTimes();

                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            Log.e("==>>","big run " + tempList.size() + " looptimes "+ loopTimes);

                            // Runs off the main thread because this call is made with the item
                            // list and loop count and is left to run on the worker.
                            tools.onRunTestLightListMethod(tempList,loopTimes,0);
                        }
                    }).start();
                }else {

                    // Stopping clears the counters and sets runStatus to 2, the value the start
                    // branch checks for.
                    LightControl.runTime = 0;
                    LightControl.smallLoopTimes = 0;
                    LightControl.bigLoopTimes = 0;
                    LightControl.runStatus = 2;
                    createmodel_openBtn.setSelected(false);
                }
            }
        });

        createModelListView = findViewById(R.id.createModelListView);
        createModelAdapter = new CreateModelAdapter(CreateModelActivity.this, new ArrayList<SetModel>());
        createModelListView.setAdapter(createModelAdapter);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent so it can be added as the list footer; its button opens the
        // create dialog.
        View footerView = inflater.inflate(R.layout.list_footer_create_model, null, false);
        createModelListView.addFooterView(footerView);
        list_footer_create_model = footerView.findViewById(R.id.list_footer_create_model);
        list_footer_create_model.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Log.e("","创建 模式");

                DialogBuilder.editTextDialog(CreateModelActivity.this)
                        .setTitle("创建模式")
                        .setOnEditTextDialogListener(new EditTextDialogBuilder.OnEditTextDialogListener() {
                            @Override
                            public void onEditTextCreated(EditText editText) {

                                editText.setHint("请输入模式名称");
                            }

                            @Override
                            public boolean onEditTextSelected(EditText editText, String which) {

                                String titleStr = editText.getText().toString();

                                // An empty name saves nothing.
                                if (titleStr == null || titleStr.length() == 0) {
                                    return false;
                                }

                                long date = System.currentTimeMillis();

                                SetModel model = new SetModel();
                                model.setTitle(titleStr);
                                model.setDate(date);
                                // New modes start with a loop count of 1, which the open button
                                // later passes as loopTimes.
                                model.setTimes(1);
                                boolean result = model.save();
                                if (result){

                                    Toast.makeText(CreateModelActivity.this, "保存成功", Toast.LENGTH_LONG).show();

                                    // The list is reloaded only after a successful save, so a
                                    // failed save leaves the table as it was.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            onRefreshTable();
                                        }
                                    });
                                }else {

                                    Toast.makeText(CreateModelActivity.this, "保存失败", Toast.LENGTH_LONG).show();
                                }

                                return false;
                            }
                        })
                        .show();
            }
        });

        createModelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                Intent intent = new Intent(CreateModelActivity.this, ModelListActivity.class);
                Bundle bundle = new Bundle();
                // Relies on beanList holding the rows shown by the adapter, so the tapped position
                // maps to the same SetModel.
                SetModel model = beanList.get(position);
                bundle.putSerializable("set_model", model);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        beanList = new ArrayList<>();
        // Registered at the end of onCreate, after the button exists, since onCreateModelEvent
        // touches it; onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    /**
     * Delivered on the main thread, so it can change the button state directly; status 0 unselects
     * the button.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCreateModelEvent(CreateModelEvent event){

        if (event.getStatus() == 0){
            createmodel_openBtn.setSelected(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Only the counters are cleared here; runStatus is left as it is.
        LightControl.smallLoopTimes = 0;
        LightControl.runTime = 0;
        LightControl.bigLoopTimes = 0;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads on every resume, so changes made in ModelListActivity show when returning.
        onRefreshTable();
    }

    public void onRefreshTable(){

        // Both a null and an empty result give the adapter an empty list, while beanList takes the
        // result as returned.
        List<SetModel> tempList = DataSupport.findAll(SetModel.class);

        beanList = tempList;

        if (tempList != null && tempList.size() != 0){
            createModelAdapter.setAdapterList(beanList);
        }else {
            createModelAdapter.setAdapterList(new ArrayList<SetModel>());
        }
        createModelAdapter.notifyDataSetChanged();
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

        // With no selection the delete dialog is not shown.
        if (createModelAdapter.currentSelecteIndex.length() == 0){
            return;
        }

        DialogBuilder.alertDialog(this)
                .setMessage("确定删除已选中的模式?")
                .setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Only the single selected row is gathered and deleted; the loop runs
                        // once.
                        List<SetModel> tempList = new ArrayList<>();
                        int position = Integer.valueOf(createModelAdapter.currentSelecteIndex);
                        tempList.add(beanList.get(position));
                        for (int i = 0; i < tempList.size(); i++){
                            SetModel model = tempList.get(i);
                            model.delete();
                        }

                        // Clears the selection before refreshing, since the deleted row's position
                        // no longer matches the reloaded list.
                        createModelAdapter.currentSelecteIndex = "";

                        Message msg = new Message();
                        msg.what = 1;
                        myHandler.sendMessage(msg);
                    }
                })
                .show();
    }

    /**
     * Created without a Looper argument, so it is bound to the thread that builds the activity and
     * runs onRefreshTable there; only what == 1 is handled.
     */
    Handler myHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            if (what == 1){

                onRefreshTable();
            }
        }
    };
}
