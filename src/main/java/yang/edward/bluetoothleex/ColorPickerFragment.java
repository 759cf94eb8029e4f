/*
 * Drives an eight-channel RGB light from a color wheel, three 0–99 seek bars and a power button,
 * keeping one ColorValue per channel and sending ColorProtocol packets through the InformationBus.
 * Input from the bars or the wheel updates the current channel's ColorValue, the other controls
 * and the power state, then sends color packets. Bar drags are throttled to one packet per 300 ms,
 * and the final value is sent again on release. Light data arriving through updateLightValue
 * selects the reported channel and redraws the controls. setBus must be called before any
 * interaction, because the listeners call the bus without a null check.
 */
package yang.edward.bluetoothleex;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.obretor.channelview.ColorPickerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import yang.edward.support.ColorProtocol;
import yang.edward.support.ColorValue;

public class ColorPickerFragment extends Fragment implements ChannelControl,
        BluetoothState {

    // Color values of every channel.
    private List<ColorValue> colorList = new ArrayList<>(CHANNEL_NUM);

    /**
     * Receives the channel change derived from incoming light data; it is null-checked, so it may
     * be left unset.
     */
    private ChannelControl control;
    // The main program informationBus.
    private InformationBus bus;
    // All controls in color picker view.
    private ColorPickerView pickerView;
    private com.obretor.channelview.seekbar.SeekBar redSeekBar;
    private com.obretor.channelview.seekbar.SeekBar greenSeekBar;
    private com.obretor.channelview.seekbar.SeekBar blueSeekBar;
    private ImageView power;
    private static final int CHANNEL_NUM = 8;
    // Current selected channel number.
    private int currentChannel = 1;
    /**
     * True only while the wheel handler sends its extra packets; onProgressChanged ignores
     * user-driven changes during that window.
     */
    private boolean isOnTouchChangeColor = false;
    /**
     * Time of the last throttled send in milliseconds; it starts at 0, so the first drag always
     * sends.
     */
    private long lastMoveTime;
    // Sends the color with a delay after the light is switched on.
    private Timer timer;
    private TimerTask task;

    public void setBus(InformationBus bus) {
        this.bus = bus;
    }

    public void setControl(ChannelControl control) {
        this.control = control;
    }

    /**
     * Cancels the timer and any pending delayed send, so no packet is sent after the fragment is
     * gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    @Override
    public void changeChannel(int channelIndex, boolean isInit) {
        // getCurrentColorValue reads this field, so every later read or write goes to the newly
        // selected channel.
        currentChannel = channelIndex;
        ColorProtocol.setChannel(channelIndex);
        // With isInit true the view is not refreshed here; updateLightValue uses this path and
        // then redraws from the received bytes instead.
        if (!isInit) {
            updateViewWithChannel();
        }
    }

    @Override
    public void updateStateText(String state) {}

    @Override
    public void updateLightValue(byte[] data, boolean successOver) {
        // The received packet carries the channel at byte 4, the on/off flag at byte 3 and red,
        // green and blue at bytes 5 to 7.
        int chooseChannel = data[4];
        if (control != null) {
            control.changeChannel(chooseChannel, true);
        }
        updateViewWithReceiveData(data);
    }

    /**
     * The received values are written into whichever channel is current after the changeChannel
     * call above, then mirrored to ColorProtocol, the bars, the wheel circle and the power icon.
     */
    private void updateViewWithReceiveData(byte[] data) {
        ColorValue colorValue = getCurrentColorValue();
        colorValue.setRedValue(data[5]);
        colorValue.setGreenValue(data[6]);
        colorValue.setBlueValue(data[7]);
        // Only 0xAA at byte 3 means on; any other value is treated as off.
        if (data[3] == (byte) 0xAA) {
            colorValue.setOn(true);
        } else {
            colorValue.setOn(false);
        }
        ColorProtocol.updateWithColorValue(colorValue);
        redSeekBar.setProgress(colorValue.getRedValue());
        greenSeekBar.setProgress(colorValue.getGreenValue());
        blueSeekBar.setProgress(colorValue.getBlueValue());
        pickerView.updateCirclePosition(colorValue.getRedValue(),
                colorValue.getGreenValue(), colorValue.getBlueValue());
        if (colorValue.isOn()) {
            power.setImageDrawable(getResources().getDrawable(
                    R.drawable.power_selected));
        } else {
            power.setImageDrawable(getResources().getDrawable(
                    R.drawable.power_normal));
        }
    }

    /**
     * Restores a channel's stored color and switch state into ColorProtocol and the bars without
     * sending anything; the wheel circle is not moved here.
     */
    private void updateViewWithChannel() {
        ColorValue colorValue = getCurrentColorValue();
        ColorProtocol.updateWithColorValue(colorValue);
        redSeekBar.setProgress(colorValue.getRedValue());
        greenSeekBar.setProgress(colorValue.getGreenValue());
        blueSeekBar.setProgress(colorValue.getBlueValue());
        ColorProtocol.setSwitch(colorValue.isOn());
        if (colorValue.isOn()) {
            power.setImageDrawable(getResources().getDrawable(
                    R.drawable.power_selected));
        } else {
            power.setImageDrawable(getResources().getDrawable(
                    R.drawable.power_normal));
        }
    }

    @Override
    public void turnPower(boolean on) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The timer must exist before the first wheel touch, which schedules on it without a null
        // check.
        timer = new Timer();
        // Channel values are created here, before onCreateView wires the listeners that read them.
        initColorValue();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.color_picker_fragment,
                container, false);
        pickerView = rootView.findViewById(R.id.pickerView);
        ImageButton leftArrow = rootView
                .findViewById(R.id.leftArrow);
        leftArrow.setOnClickListener(titleClickListener);
        power = rootView.findViewById(R.id.controlPower);
        power.setOnClickListener(powerClickListener);
        redSeekBar = rootView.findViewById(R.id.redSeekBar);
        initSeekBar(redSeekBar);
        greenSeekBar = rootView.findViewById(R.id.greenSeekBar);
        initSeekBar(greenSeekBar);
        blueSeekBar = rootView.findViewById(R.id.blueSeekBar);
        initSeekBar(blueSeekBar);
        RelativeLayout colorPickerTitle = rootView
                .findViewById(R.id.colorPickerTitle);
        colorPickerTitle.setOnClickListener(titleClickListener);
        pickerView.setOnTouchEventListener(pickerTouchListener);
        return rootView;
    }

    private void initSeekBar(com.obretor.channelview.seekbar.SeekBar bar) {
        // A maximum of 99 matches the 0–99 range produced by calcColorValueToProcess.
        bar.setMax(99);
        bar.setProgress(99);
        bar.setOnSeekBarChangeListener(changeListener);
    }

    private SeekBar.OnSeekBarChangeListener changeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            // fromUser filters out programmatic setProgress calls, such as those made when a
            // channel or received data is shown, so only real drags send packets.
            if (fromUser && !isOnTouchChangeColor) {
                ColorValue colorValue = getCurrentColorValue();
                int colorProgress = seekBar.getProgress();
                switch (seekBar.getId()) {
                    case R.id.redSeekBar:
                        colorValue.setRedValue(colorProgress);
                        break;
                    case R.id.greenSeekBar:
                        colorValue.setGreenValue(colorProgress);
                        break;
                    case R.id.blueSeekBar:
                        colorValue.setBlueValue(colorProgress);
                        break;
                    default:
                        break;
                }
                // Any user change to a bar also turns the channel on and updates the power icon.
                switchOnOrOff(colorValue, true);
                pickerView.updateCirclePosition(colorValue.getRedValue(),
                        colorValue.getGreenValue(), colorValue.getBlueValue());
                // Sends at most one packet per 300 ms while dragging; onStopTrackingTouch then
                // sends the final value without throttling.
                sendDataWithInterval();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Re-reads the final progress so the stored value matches the release position even if
            // a throttled send was skipped.
            ColorValue colorValue = getCurrentColorValue();
            int colorProgress = seekBar.getProgress();
            switch (seekBar.getId()) {
                case R.id.redSeekBar:
                    colorValue.setRedValue(colorProgress);
                    break;
                case R.id.greenSeekBar:
                    colorValue.setGreenValue(colorProgress);
                    break;
                case R.id.blueSeekBar:
                    colorValue.setBlueValue(colorProgress);
                    break;
                default:
                    break;
            }
            bus.sendData(ColorProtocol.generateWithColor(colorValue
                    .getRedValue(), colorValue.getGreenValue(), colorValue
                    .getBlueValue()));
            // The same data is sent three times.
            bus.sendData(ColorProtocol.generateWithColor(colorValue
                    .getRedValue(), colorValue.getGreenValue(), colorValue
                    .getBlueValue()));
            bus.sendData(ColorProtocol.generateWithColor(colorValue
                    .getRedValue(), colorValue.getGreenValue(), colorValue
                    .getBlueValue()));
            // The cast holds because only the three library bars set up in initSeekBar use this
            // listener.
            com.obretor.channelview.seekbar.SeekBar bar = (com.obretor.channelview.seekbar.SeekBar) seekBar;
            bar.showPopUp();
        }
    };

    private void initColorValue() {
        // Filling only an empty list keeps a repeated onCreate on the same instance from adding a
        // second set of channels.
        if (colorList.size() == 0) {
            for (int i = 0; i < CHANNEL_NUM; i++) {
                ColorValue colorValue = new ColorValue();
                colorList.add(colorValue);
            }
        }
    }

    private void sendDataWithInterval() {
        long thisTime = System.currentTimeMillis();
        // Example: moves at 1000, 1200 and 1400 ms send at 1000 and 1400, since 1200 − 1000 = 200
        // is not over 300.
        if (thisTime - lastMoveTime > 300) {
            lastMoveTime = thisTime;
            ColorValue colorValue = getCurrentColorValue();
            bus.sendData(ColorProtocol.generateWithColor(colorValue
                    .getRedValue(), colorValue.getGreenValue(),
                    colorValue.getBlueValue()));
        }
    }

    private ColorValue getCurrentColorValue() {
        // The channel number start from 1, so we need to  subtract 1.
        int index = currentChannel - 1;
        return colorList.get(index);
    }

    /**
     * Keeps the ColorValue, ColorProtocol's switch state and the power icon in step; callers then
     * build packets from ColorProtocol.
     */
    private void switchOnOrOff(ColorValue colorValue, boolean onOrOff) {
        colorValue.setOn(onOrOff);
        ColorProtocol.setSwitch(onOrOff);
        if (onOrOff) {
            power.setImageDrawable(getResources().getDrawable(
                    R.drawable.power_selected));
        } else {
            power.setImageDrawable(getResources().getDrawable(
                    R.drawable.power_normal));
        }
    }

    private View.OnClickListener powerClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ColorValue colorValue = getCurrentColorValue();
            // The switch state is set on ColorProtocol before getColorOrder is called, so both
            // orders sent below carry the new state.
            if (colorValue.isOn()) {
                switchOnOrOff(colorValue, false);
            } else {
                switchOnOrOff(colorValue, true);
            }
            bus.sendData(ColorProtocol.getColorOrder());
            bus.sendData(ColorProtocol.getColorOrder());
        }
    };

    private View.OnClickListener titleClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            bus.setCurrentItem(BluetoothActivity.ADJUST_FRAGMENT_INDEX);
        }
    };

    private ColorPickerView.OnTouchEventListener pickerTouchListener = new ColorPickerView.OnTouchEventListener() {

        @Override
        public void onTouchUpListener(int color) {
            ColorValue colorValue = getCurrentColorValue();
            updateSeekBarsValue(colorValue, color);
            // An off light is first switched on, and its color is sent 300 ms later on the timer
            // thread. The task captures this ColorValue, so it sends whatever values that channel
            // holds when it runs.
            if (!colorValue.isOn()) {
                switchOnOrOff(colorValue, true);
                bus.sendData(ColorProtocol.getColorOrder());
                // Each off-to-on touch replaces the field, so onDestroy can cancel only the most
                // recently scheduled task.
                task = new TimerTask() {

                    @Override
                    public void run() {
                        bus.sendData(ColorProtocol.generateWithColor(colorValue
                                .getRedValue(), colorValue.getGreenValue(), colorValue
                                .getBlueValue()));
                    }
                };
                timer.schedule(task, 300);
            } else {
                bus.sendData(ColorProtocol.generateWithColor(colorValue
                        .getRedValue(), colorValue.getGreenValue(), colorValue
                        .getBlueValue()));
            }
            isOnTouchChangeColor = true;
            // Send the color data twice more.
            bus.sendData(ColorProtocol.generateWithColor(colorValue
                    .getRedValue(), colorValue.getGreenValue(), colorValue
                    .getBlueValue()));
            bus.sendData(ColorProtocol.generateWithColor(colorValue
                    .getRedValue(), colorValue.getGreenValue(), colorValue
                    .getBlueValue()));
            isOnTouchChangeColor = false;
        }
    };

    /**
     * Changing the bars programmatically passes fromUser as false, so no throttled packets are
     * sent from here.
     */
    private void updateSeekBarsValue(ColorValue colorValue, int color) {
        int red = calcColorValueToProcess(Color.red(color));
        int green = calcColorValueToProcess(Color.green(color));
        int blue = calcColorValueToProcess(Color.blue(color));
        colorValue.setRedValue(red);
        colorValue.setGreenValue(green);
        colorValue.setBlueValue(blue);
        redSeekBar.setProgress(red);
        greenSeekBar.setProgress(green);
        blueSeekBar.setProgress(blue);
    }

    /**
     * Integer division truncates. For example, 255 gives 99, 128 gives 12672 / 255 = 49, and 0
     * gives 0.
     */
    private int calcColorValueToProcess(int component) {
        // The max color value of android phone is 255, but we sending data
        // need in 0x00 - 0x63.
        return component * 99 / 255;
    }
}
