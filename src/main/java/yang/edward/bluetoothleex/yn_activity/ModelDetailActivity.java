/*
 * Edits one lighting item: a channel, a minutes/seconds duration, an effect chosen by a big and a
 * small index, yellow and white levels, red/green/blue levels and a loop count. When the starting
 * intent carries an "item_model" extra, the screen loads that model and edits it in place.
 * Otherwise it gathers values in fields and builds a new ItemModel only on save. Pickers and
 * dialogs report back through the implemented callback interfaces, each updating the fields and,
 * in edit mode, the passed model too. Seek bar moves send colour codes over BLE from background
 * threads, the play button runs the item through LightControl, and ActionRunEvent posts on
 * EventBus reset the play button.
 */
package yang.edward.bluetoothleex.yn_activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import yang.edward.bluetoothleex.R;
import yang.edward.bluetoothleex.bean.ItemModel;
import yang.edward.bluetoothleex.custom_view.EffectDialogView;
import yang.edward.bluetoothleex.custom_view.ModelBottomView;
import yang.edward.bluetoothleex.custom_view.ModelMSView;
import yang.edward.bluetoothleex.custom_view.NavigationBar;
import yang.edward.bluetoothleex.custom_view.SinglePickerView;
import yang.edward.bluetoothleex.event.ActionRunEvent;
import yang.edward.bluetoothleex.yntools.LightControl;
import yang.edward.bluetoothleex.yntools.YNBleTools;

//编辑模组页面
public class ModelDetailActivity extends BaseActivity implements
        NavigationBar.NavigationBarInterface,
        SinglePickerView.SinglePickerInterface,
        EffectDialogView.EffectDialogInterface,
        ModelMSView.ModelMSInterface{

    NavigationBar modeldetailBar;

    /**
     * Channel picker whose items are "CH1".."CH8", so a picked index i maps to channel i + 1.
     */
    SinglePickerView model_detail_singlePicker;
    //动作选择
    EffectDialogView model_detail_effectView;
    //时间picker
    ModelMSView model_msView;
    //底部
    ModelBottomView model_detail_bottomView;

    /**
     * Loop count picker listing "1" to "60"; index i means i + 1 loops, so loopTimes - 1 is the
     * index that shows a stored count.
     */
    SinglePickerView model_detail_loopPicker;

    //选择通道
    Button model_detail_chBtn;
    //选择时间
    Button model_detail_timeBtn;
    //选择动作
    Button model_detail_effectBtn;

    //正在编辑的Model
    ItemModel currentItemModel;

    /**
     * Each bar's progress is used as-is as the level and shown in its label with a trailing "%".
     */
    SeekBar model_detail_yellowSeekBar;
    SeekBar model_detail_whiteSeekBar;
    SeekBar model_detail_redSeekBar;
    SeekBar model_detail_greenSeekBar;
    SeekBar model_detail_blueSeekBar;

    TextView model_detail_yellowValueTxt;
    TextView model_detail_whiteValueTxt;
    TextView model_detail_redValueTxt;
    TextView model_detail_greenValueTxt;
    TextView model_detail_blueValueTxt;

    /**
     * Indices reported by EffectDialogView. Big 0 is labelled "Flashing", 1 "Gradation" and any
     * other value "Normally on"; the small index is stored alongside without a label of its own.
     */
    int currentEffectBigIndex;
    int currentEffectSmallIndex;

    /**
     * Duration picked in ModelMSView; both stay 0 for a new item until a time is picked.
     */
    int currentM;
    int currentS;

    /**
     * Channel 1..8; onCreate sets it to 1, so a new item saved without a pick goes to CH1.
     */
    int currentCh;

    int tapIndex;

    /**
     * Working copies of the five levels. BLE codes, the played model and the saved model are all
     * built from these fields, not read back from the seek bars.
     */
    int yellowValue;
    int whiteValue;
    int redValue;
    int greenValue;
    int blueValue;

    /**
     * Starts at 1 in onCreate, matching the first loop picker entry.
     */
    int loopTimes;
    //获取主页传递过来的数据源
    int key_id;
    /**
     * Fixed once in onCreate. When true, every callback also writes into currentItemModel, so the
     * play button can run that object directly.
     */
    boolean isEditModel;//是否是编辑传进来的模组

    /**
     * Shared singletons; LightControl also holds static run state (runStatus, runTime,
     * smallLoopTimes) that this screen reads and resets.
     */
    LightControl tools = LightControl.getInstance();
    YNBleTools bleTools = YNBleTools.getInstance();

    /**
     * The intent is read first because isEditModel must be known before the listeners and
     * drawDataMethod use it. Views are wired next, loaded values are drawn only in edit mode, and
     * EventBus registration comes last, paired with the unregister in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitivity_model_detail);
        currentCh = 1;
        Intent intent = getIntent();

        currentItemModel = (ItemModel)intent.getSerializableExtra("item_model");
        // Defaults to 0 when the extra is absent; onRightBtnPressed stores it as the item's
        // set_model_id.
        key_id = intent.getIntExtra("key_id",0);

        // A missing "item_model" extra gives null here, which means a new item is being created.
        if (currentItemModel != null){
            isEditModel = true;
        }else {
            isEditModel = false;
        }

        loopTimes = 1;

        modeldetailBar = findViewById(R.id.modeldetailBar);
        modeldetailBar.callback = this;
        model_detail_loopPicker = findViewById(R.id.model_detail_loopPicker);
        // Builds labels "1" through "60" from i + 1, keeping each picker index one below the loop
        // count it stands for.
        String[] loopNum = new String[60];
        for (int i = 0 ; i < 60;i++){
            loopNum[i] = (i+1)+"";
        }
        model_detail_loopPicker.setPickerStringItem(loopNum,"Cycle");
        model_detail_loopPicker.callback = this;

        model_detail_bottomView = findViewById(R.id.model_detail_bottomView);
        model_detail_bottomView.view_model_loopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                model_detail_loopPicker.setVisibility(View.VISIBLE);
            }
        });
        // Toggles by negating the button's current selected state. Turning it on starts a run on a
        // new thread; turning it off only sets LightControl.runStatus to 2 and stops no thread
        // here.
        model_detail_bottomView.view_model_playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isSelected = !(model_detail_bottomView.view_model_playBtn.isSelected());
                v.setSelected(isSelected);
                //直接播放
                if (isSelected){
                    // A runStatus of 2 means paused, as set by the pause branch below. The run
                    // counters and the status are reset to 0, then the new run thread waits 1200 ms
                    // before it plays.
                    final boolean wasPaused = LightControl.runStatus == 2;
                    if (wasPaused){
                        LightControl.runTime = 0;
                        //回零
                        LightControl.smallLoopTimes = 0;
                        LightControl.runStatus = 0;
                    }
                    // Runs off the UI thread, so both the 1200 ms wait and the run itself leave
                    // the UI responsive. In edit mode the passed model, kept in sync by the
                    // callbacks, is run as is. Otherwise a temporary ItemModel is filled from the
                    // fields, without set_model_id, and is not saved.
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            if (wasPaused) {
                                try {
                                    Thread.sleep(1200);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (isEditModel){
                                tools.onRunTestLightMethod(currentItemModel,0);
                            }else{
                                ItemModel m = new ItemModel();
                                m.setCh(currentCh);
                                m.setSec(currentS);
                                m.setMin(currentM);
                                m.setAction_type(currentEffectBigIndex);
                                m.setLight_type(currentEffectSmallIndex);
                                m.setKd32(yellowValue);
                                m.setKd55(whiteValue);
                                m.setLoopTimes(loopTimes);
                                m.setRed(redValue);
                                m.setGreen(greenValue);
                                m.setBlue(blueValue);
                                tools.onRunTestLightMethod(m,0);
                            }
                        }
                    };
                    new Thread(runnable).start();

                }else {
                    //暂停
                    Log.e("==>","暂停状态");
                    LightControl.runStatus = 2;
                }
            }
        });

        model_detail_chBtn = findViewById(R.id.model_detail_chBtn);
        model_detail_chBtn.setOnClickListener(btnClick);
        model_detail_timeBtn = findViewById(R.id.model_detail_timeBtn);
        model_detail_timeBtn.setOnClickListener(btnClick);
        model_detail_effectBtn = findViewById(R.id.model_detail_effectBtn);
        model_detail_effectBtn.setOnClickListener(btnClick);

        model_detail_yellowSeekBar = findViewById(R.id.model_detail_yellowSeekBar);
        model_detail_whiteSeekBar = findViewById(R.id.model_detail_whiteSeekBar);
        model_detail_redSeekBar = findViewById(R.id.model_detail_redSeekBar);
        model_detail_greenSeekBar = findViewById(R.id.model_detail_greenSeekBar);
        model_detail_blueSeekBar = findViewById(R.id.model_detail_blueSeekBar);


        model_detail_yellowSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
        model_detail_whiteSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
        model_detail_redSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
        model_detail_greenSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
        model_detail_blueSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);


        model_detail_yellowValueTxt = findViewById(R.id.model_detail_yellowValueTxt);
        model_detail_whiteValueTxt = findViewById(R.id.model_detail_whiteValueTxt);
        model_detail_redValueTxt = findViewById(R.id.model_detail_redValueTxt);
        model_detail_greenValueTxt = findViewById(R.id.model_detail_greenValueTxt);
        model_detail_blueValueTxt = findViewById(R.id.model_detail_blueValueTxt);

        String [] chArray = {"CH1","CH2","CH3","CH4","CH5","CH6","CH7","CH8"};
        model_detail_singlePicker = findViewById(R.id.model_detail_singlePicker);
        model_detail_singlePicker.setPickerStringItem(chArray,"CH");
        model_detail_singlePicker.callback = this;

        model_msView = findViewById(R.id.model_msView);
        model_msView.callback = this;

        model_detail_effectView = findViewById(R.id.model_detail_effectView);
        model_detail_effectView.callback = this;
        //第一次解析
        if (isEditModel){
            drawDataMethod();
        }

        // Registered only after every view is wired, since onActionRunEvent touches the play
        // button.
        EventBus.getDefault().register(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Leaving the screen zeros the run counters but leaves runStatus as it is, so a paused state
     * survives until the next play press clears it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        LightControl.smallLoopTimes = 0;
        LightControl.runTime = 0;

    }

    /**
     * Delivered on the main thread (ThreadMode.MAIN) because it shows a Toast and changes a view.
     * Only status 2 is handled: the play button is deselected, so the next press negates false to
     * true and starts a fresh run. Other statuses are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onActionRunEvent(ActionRunEvent event){
        if (event.getStatus() == 2){
            Toast.makeText(this,""+event.getMsg(),Toast.LENGTH_SHORT).show();
            model_detail_bottomView.view_model_playBtn.setSelected(false);
        }
    }

    //解析出section数据
    public void drawDataMethod() {

        //ch
        currentCh = currentItemModel.getCh();
        // Every field is loaded before any view is touched. The setProgress calls below fire
        // onProgressChanged, which builds BLE codes from the partner levels and currentCh, so
        // those must already hold the model's values rather than zeros.
        currentM = currentItemModel.getMin();
        currentS = currentItemModel.getSec();
        currentEffectBigIndex = currentItemModel.getAction_type();
        currentEffectSmallIndex = currentItemModel.getLight_type();
        yellowValue = currentItemModel.getKd32();
        whiteValue = currentItemModel.getKd55();

        redValue = currentItemModel.getRed();
        greenValue = currentItemModel.getGreen();
        blueValue = currentItemModel.getBlue();
        loopTimes = currentItemModel.getLoopTimes();

        model_detail_chBtn.setText("CH"+currentCh);
        // Example: 2 minutes 30 seconds shows "2M30S", the same format OnMSViewSelected uses.
        model_detail_timeBtn.setText(currentItemModel.getMin()+"M"+currentItemModel.getSec()+"S");
        if (currentEffectBigIndex == 0){
            model_detail_effectBtn.setText("Flashing");
        }else if (currentEffectBigIndex == 1){
            model_detail_effectBtn.setText("Gradation");
        }else {
            model_detail_effectBtn.setText("Normally on");
        }

        // Each setProgress that changes a bar's value calls
        // seekBarChangeListener.onProgressChanged with fromUser false. That updates the "%" label
        // and can send a code, so opening an item can push its levels over BLE.
        model_detail_yellowSeekBar.setProgress(yellowValue);
        model_detail_whiteSeekBar.setProgress(whiteValue);
        model_detail_redSeekBar.setProgress(redValue);
        model_detail_greenSeekBar.setProgress(greenValue);
        model_detail_blueSeekBar.setProgress(blueValue);


        model_detail_bottomView.setLoopTimes(loopTimes);
        // The picker index is one below the count: loopTimes 5 selects index 4, labelled "5". The
        // channel picker below uses the same offset.
        model_detail_loopPicker.setPickerIndex(loopTimes - 1);

        model_detail_singlePicker.setPickerIndex(currentCh - 1);

        model_msView.setMSValue(currentM, currentS);

        model_detail_effectView.setEffectSelected(currentEffectBigIndex, currentEffectSmallIndex);
    }

    /**
     * One listener shared by all five bars, branching on view id. Yellow and white bars build a
     * white/yellow code from both levels, and red, green and blue bars build one RGB code from all
     * three. Each code therefore carries the latest value of its partner levels, not just the bar
     * that moved.
     */
    SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            byte [] data = null;
            //yellowSeekBar
            if (seekBar.getId() == R.id.model_detail_yellowSeekBar){
                model_detail_yellowValueTxt.setText(progress+"%");
                if (isEditModel){
                    currentItemModel.setKd32(progress);
                }
                yellowValue = progress;
                data = YNBleTools.getWhiteYellowLightMethod(true,currentCh,
                        yellowValue,whiteValue);

            }else if (seekBar.getId() == R.id.model_detail_whiteSeekBar){

                model_detail_whiteValueTxt.setText(progress+"%");
                if (isEditModel){
                    currentItemModel.setKd55(progress);
                }
                whiteValue = progress;
                data = YNBleTools.getWhiteYellowLightMethod(true,currentCh,
                        yellowValue,whiteValue);

            }else if (seekBar.getId() == R.id.model_detail_redSeekBar){

                model_detail_redValueTxt.setText(progress+"%");
                if (isEditModel){
                    currentItemModel.setRed(progress);
                }
                redValue = progress;
                data = YNBleTools.getRGBCodeMethod(true,currentCh,
                        redValue,greenValue,blueValue);

            }else if (seekBar.getId() == R.id.model_detail_greenSeekBar){
                model_detail_greenValueTxt.setText(progress+"%");
                if (isEditModel){
                    currentItemModel.setGreen(progress);
                }
                greenValue = progress;
                data = YNBleTools.getRGBCodeMethod(true,currentCh,
                        redValue,greenValue,blueValue);

            }else if (seekBar.getId() == R.id.model_detail_blueSeekBar){

                model_detail_blueValueTxt.setText(progress+"%");
                if (isEditModel){
                    currentItemModel.setBlue(progress);
                }
                blueValue = progress;
                data = YNBleTools.getRGBCodeMethod(true,currentCh,
                        redValue,greenValue,blueValue);
            }
            //发送数据
            if (tapIndex % 10 == 0){
                // A final copy is needed because data is reassigned above and so cannot be
                // captured by the Runnable.
                final byte [] codeData = data;
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        bleTools.onSendCodeData(codeData);
                    }
                };
                new Thread(r).start();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        // On release, the level is recomputed from getProgress and sent with no tapIndex check, so
        // the released value always reaches onSendCodeData.
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            int progress = seekBar.getProgress();
            byte [] data = null;
            //yellowSeekBar
            if (seekBar.getId() == R.id.model_detail_yellowSeekBar){
                model_detail_yellowValueTxt.setText(progress+"%");
                yellowValue = progress;
                if (isEditModel){
                    currentItemModel.setKd32(yellowValue);
                }
                data = YNBleTools.getWhiteYellowLightMethod(true,currentCh,
                        yellowValue,whiteValue);

            }else if (seekBar.getId() == R.id.model_detail_whiteSeekBar){

                model_detail_whiteValueTxt.setText(progress+"%");
                if (isEditModel){
                    currentItemModel.setKd55(progress);
                }
                whiteValue = progress;
                data = YNBleTools.getWhiteYellowLightMethod(true,currentCh,
                        yellowValue,whiteValue);

            }else if (seekBar.getId() == R.id.model_detail_redSeekBar){

                model_detail_redValueTxt.setText(progress+"%");
                if (isEditModel){
                    currentItemModel.setRed(progress);
                }
                redValue = progress;
                data = YNBleTools.getRGBCodeMethod(true,currentCh,
                        redValue,greenValue,blueValue);

            }else if (seekBar.getId() == R.id.model_detail_greenSeekBar){
                model_detail_greenValueTxt.setText(progress+"%");
                if (isEditModel){
                    currentItemModel.setGreen(progress);
                }
                greenValue = progress;
                data = YNBleTools.getRGBCodeMethod(true,currentCh,
                        redValue,greenValue,blueValue);

            }else if (seekBar.getId() == R.id.model_detail_blueSeekBar){

                model_detail_blueValueTxt.setText(progress+"%");
                if (isEditModel){
                    currentItemModel.setBlue(progress);
                }
                blueValue = progress;
                data = YNBleTools.getRGBCodeMethod(true,currentCh,
                        redValue,greenValue,blueValue);
            }

            //发送数据

            final byte [] codeData = data;
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    bleTools.onSendCodeData(codeData);
                }
            };
            new Thread(r).start();

        }
    };

    @Override
    public void onLeftBtnPressed() {
        finish();
    }

    /**
     * In edit mode the passed model is overwritten from the fields and updated by its own id, with
     * success set to true regardless of what update does. A new model is kept only if save()
     * returns true. When it returns false, no Toast is shown and the screen stays open.
     */
    @Override
    public void onRightBtnPressed() {

        //保存
        ItemModel model;
        if (isEditModel){
            model = currentItemModel;
        }else{
            model = new ItemModel();
        }

        model.setCh(currentCh);
        model.setMin(currentM);
        model.setSec(currentS);
        model.setAction_type(currentEffectBigIndex);
        model.setLight_type(currentEffectSmallIndex);
        model.setKd32(yellowValue);
        model.setKd55(whiteValue);
        model.setRed(redValue);
        model.setGreen(greenValue);
        model.setBlue(blueValue);
        // Stores the key_id read from the intent in onCreate; it is 0 when that extra was absent.
        model.setSet_model_id(key_id);
        model.setLoopTimes(loopTimes);

        boolean isSuccess;
        if (isEditModel){//编辑
           model.update(model.getId());
           isSuccess = true;

        }else {
           isSuccess = model.save();
        }

        if (isSuccess){//保存成功
            Toast.makeText(this, "Success", Toast.LENGTH_SHORT).show();
            finish();
        }

    }

    @Override
    public void onCenterTitlePressed() {

    }

    /**
     * One listener for the three choice buttons. Each button only reveals its picker, and the
     * chosen value is applied later in the matching callback.
     */
    View.OnClickListener btnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id){
                case R.id.model_detail_chBtn://选择通道
                    model_detail_singlePicker.setVisibility(View.VISIBLE);
                    break;
                case R.id.model_detail_timeBtn://选择时间
                    model_msView.setVisibility(View.VISIBLE);
                    break;
                case R.id.model_detail_effectBtn://选择动作
                    model_detail_effectView.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    /**
     * Both pickers report here and are told apart by view id; each hides itself first. Example:
     * index 2 on the channel picker gives currentCh 3 and the label "CH3". Index 2 on the loop
     * picker gives loopTimes 3 and the bottom label "3".
     */
    @Override
    public void onSinglePickerSelected(int index, SinglePickerView view) {
        int viewId = view.getId();
        switch (viewId){
            case R.id.model_detail_singlePicker:

                model_detail_singlePicker.setVisibility(View.GONE);

                String ch = String.valueOf(index + 1);
                currentCh = index + 1;
                if (isEditModel){
                    currentItemModel.setCh(currentCh);
                }
                model_detail_chBtn.setText("CH"+ch);
                break;
            case R.id.model_detail_loopPicker:

                view.setVisibility(View.GONE);
                loopTimes = index + 1;

                if (isEditModel){
                    currentItemModel.setLoopTimes(loopTimes);
                }
                model_detail_bottomView.view_model_loopBtn.setText(loopTimes+"");
                break;
        }
    }

    /**
     * Uses the same big-index labels as drawDataMethod, so a loaded effect and a freshly picked
     * one read the same on the button.
     */
    @Override
    public void OnEffectDialogSelected(int big, int small) {
        currentEffectBigIndex = big;
        currentEffectSmallIndex = small;

        if (isEditModel){
            currentItemModel.setAction_type(currentEffectBigIndex);
            currentItemModel.setLight_type(currentEffectSmallIndex);
        }

        if (big == 0){
            model_detail_effectBtn.setText("Flashing");
        }else if (big == 1){
            model_detail_effectBtn.setText("Gradation");
        }else {
            model_detail_effectBtn.setText("Normally on");
        }
    }

    /**
     * The parameters shadow the fields, hence the this-qualified assignments; the label uses the
     * same "2M30S" style as drawDataMethod.
     */
    @Override
    public void OnMSViewSelected(int currentM, int currentS) {
        model_detail_timeBtn.setText(currentM+"M"+currentS+"S");

        this.currentM = currentM;
        this.currentS = currentS;
        if (isEditModel){
            currentItemModel.setMin(this.currentM);
            currentItemModel.setSec(this.currentS);
        }
    }
}
