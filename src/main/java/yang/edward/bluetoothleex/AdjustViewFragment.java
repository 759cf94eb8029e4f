/*
 * Keeps lamp settings for eight channels and turns user gestures and received packets into those
 * settings and into Protocol orders sent through the InformationBus. Each channel has a power flag
 * and two 0–100 brightness values, and all three are indexed by the 1-based chooseChannel. A short
 * click on AdjustValueView changes the current channel's value by one step, while a long press or
 * move repeats that step on a Timer until touch-up. Each step refreshes the channel view on the UI
 * thread and sends the order twice. onCreateView must run before any listener or update, because
 * it assigns the views and the timer.
 */
package yang.edward.bluetoothleex;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obretor.channelview.AdjustValueView;
import com.obretor.channelview.ChannelView;

import java.util.Timer;
import java.util.TimerTask;

import yang.edward.support.Protocol;

/**
 * Implements ChannelControl itself and also forwards channel changes to a second ChannelControl
 * given through setControl.
 */
public class AdjustViewFragment extends Fragment implements BluetoothState,
        ChannelControl {
    private static final String TAG = AdjustViewFragment.class.getSimpleName();

    /**
     * Sizes the per-channel arrays and is the highest channel number accepted from a received
     * packet.
     */
    private static final int CHANNEL_LENGTH = 8;
    /**
     * Bounds both the stepping in the add/del helpers and the received brightness bytes; 0 to 100
     * fits in a signed byte.
     */
    private static final int MIN_PERCENT_VALUE = 0;
    private static final int MAX_PERCENT_VALUE = 100;

    /**
     * Period in milliseconds of a repeating step, so a held gesture takes about 8 seconds (100 ×
     * 80 ms) to sweep a value from 0 to 100.
     */
    private static final long TIME_INTERVAL = 80;
    private static final int DEFAULT_CHANGE_VALUE = 1;

    /**
     * Slot n-1 holds the view for channel n.
     */
    private ChannelView[] channelViews = new ChannelView[CHANNEL_LENGTH];
    /**
     * The currently checked view, kept so that the next channel change can uncheck it.
     */
    private ChannelView lastChannelView;
    private ImageView power;
    private TextView state;

    /**
     * Channel numbers run from 1 to 8, and every array index is computed as chooseChannel - 1.
     */
    private int chooseChannel = 1;

    /**
     * Per-channel brightness values: outsideValue is sent as LIGHT_55 and insideValue as LIGHT_32.
     */
    private byte[] outsideValue = new byte[CHANNEL_LENGTH];
    private byte[] insideValue = new byte[CHANNEL_LENGTH];

    private boolean[] powerState = new boolean[CHANNEL_LENGTH];

    // time control
    private TimerTask task;
    /**
     * Created in onCreateView and runs at most one scheduled step task, the one held in task.
     */
    private Timer timer;

    private InformationBus bus;
    private ChannelControl control;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // timer is still null if the view was never created.
        if (timer != null) {
            timer.cancel();
        }
    }

    public void setBus(InformationBus bus) {
        this.bus = bus;
    }

    @Override
    public void updateStateText(String stateString) {
        // state is only assigned in onCreateView, so this needs the view to exist.
        state.setText(stateString);
    }

    /**
     * update the control value and the ui
     *
     * @param data        receive data
     * @param successOver state checking
     */
    @Override
    public void updateLightValue(byte[] data, boolean successOver) {
        // Packet layout used below: data[1] power marker, data[2] channel 1–8, data[3] outside
        // value, data[4] inside value. For example, data[2] = 3 selects channelViews[2], and a
        // length under 5 would index out of bounds.
        if (data == null || data.length < 5
                || data[2] < 1 || data[2] > CHANNEL_LENGTH) {
            Log.e(TAG, "updateLightValue: invalid data");
            return;
        }
        // Values are applied before changeChannel so that changeChannel loads the freshly received
        // values into Protocol and then notifies control.
        if (successOver) {
            lastChannelView.setChecked(false);
            chooseChannel = data[2];
            lastChannelView = channelViews[chooseChannel - 1];
            lastChannelView.setChecked(true);
            updateWithReceive(data);
            changeChannel(chooseChannel, false);
        } else {
            // On a different channel it switches first, so updateWithReceive writes into the new
            // channel's slots. changeChannel loads the old stored values, and updateWithReceive
            // then overrides whichever ones changed.
            if (chooseChannel == data[2]) updateWithReceive(data);
            else {
                lastChannelView.setChecked(false);
                chooseChannel = data[2];
                lastChannelView = channelViews[chooseChannel - 1];
                lastChannelView.setChecked(true);
                changeChannel(chooseChannel, false);
                updateWithReceive(data);
            }
        }
    }

    public void setControl(ChannelControl control) {
        this.control = control;
    }

    @Override
    public void changeChannel(int number, boolean first) {
        // Loads Protocol with this channel's stored power and brightness so the next getOrder
        // reflects it; number must be 1–8.
        chooseChannel = number;
        Protocol.setChannel(number);
        Protocol.setPower(powerState[number - 1]);
        Protocol.setLightness(Protocol.LIGHT_55, outsideValue[number - 1]);
        Protocol.setLightness(Protocol.LIGHT_32, insideValue[number - 1]);

        lastChannelView.setChecked(false);
        lastChannelView = channelViews[number - 1];
        lastChannelView.setChecked(true);

        // The first flag is passed through unchanged; it is true only on the call made from
        // onCreateView.
        if (control != null) control.changeChannel(number, first);
    }

    @Override
    public void turnPower(boolean on) {
        // Only updates state, Protocol and the icon; the caller sends the order.
        setPowerState(on);

        if (on) {
            Protocol.setPower(true);
            power.setImageDrawable(getResources().getDrawable(R.drawable.power_selected));
        } else {
            Protocol.setPower(false);
            power.setImageDrawable(getResources().getDrawable(R.drawable.power_normal));
        }
    }

    private void updateWithReceive(byte[] data) {
        int index = chooseChannel - 1;

        // Only 0xaa and 0xee change the power state; any other byte leaves it as it was.
        if (data[1] == (byte) 0xaa) {
            powerState[index] = true;
            power.setImageDrawable(getResources().getDrawable(R.drawable.power_selected));
        }
        if (data[1] == (byte) 0xee) {
            powerState[index] = false;
            power.setImageDrawable(getResources().getDrawable(R.drawable.power_normal));
        }

        // Out-of-range bytes are ignored, including negative ones, for example 0x80 read as -128.
        if (data[3] >= MIN_PERCENT_VALUE &&
                data[3] <= MAX_PERCENT_VALUE) {
            setOutsideValueForChannel(data[3]);
        }
        if (data[4] >= MIN_PERCENT_VALUE &&
                data[4] <= MAX_PERCENT_VALUE) {
            setInsideValueForChannel(data[4]);
        }
    }

    private void setOutsideValueForChannel(byte value) {
        int index = chooseChannel - 1;

        // Only a changed value touches the view and Protocol; lastChannelView is the current
        // channel's view because callers swap it first.
        if (outsideValue[index] != value) {
            outsideValue[index] = value;

            lastChannelView.setNormalSide(ChannelView.OUTSIDE_VALUE);
            lastChannelView.setOutsideValue(value);
            Protocol.setLightness(Protocol.LIGHT_55, value);
        }
    }

    private void setInsideValueForChannel(byte value) {
        int index = chooseChannel - 1;

        if (insideValue[index] != value) {
            insideValue[index] = value;

            lastChannelView.setNormalSide(ChannelView.INSIDE_VALUE);
            lastChannelView.setInsideValue(value);
            Protocol.setLightness(Protocol.LIGHT_32, value);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Everything below needs this inflated layout.
        View rootView = inflater.inflate(R.layout.adjust_view_fragment,
                container, false);

        /*The top layout. click to change page*/
        RelativeLayout adjustTitle = rootView.findViewById(R.id.adjustTitle);
        adjustTitle.setOnClickListener(titleLayoutClickListener);

        ImageButton rightArrow = rootView.findViewById(R.id.rightArrow);
        rightArrow.setOnClickListener(titleLayoutClickListener);

        power = rootView.findViewById(R.id.controlPower);
        power.setOnClickListener(powerClickListener);

        state = rootView.findViewById(R.id.state);

        /*User adjustment layout*/
        AdjustValueView adjustValueView = rootView.findViewById(R.id.adjustView);
        adjustValueView.setOnTouchEventListener(touchEventListener);

        /*Display the selection layout*/
        channelViews[0] = rootView.findViewById(R.id.channel1);
        // changeChannel(1, true) runs before the other channel views are found, which works
        // because channel 1 only touches channelViews[0].
        channelViews[0].setChecked(true);  //init the first channel
        lastChannelView = channelViews[0];
        changeChannel(1, true);

        channelViews[1] = rootView.findViewById(R.id.channel2);
        channelViews[2] = rootView.findViewById(R.id.channel3);
        channelViews[3] = rootView.findViewById(R.id.channel4);
        channelViews[4] = rootView.findViewById(R.id.channel5);
        channelViews[5] = rootView.findViewById(R.id.channel6);
        channelViews[6] = rootView.findViewById(R.id.channel7);
        channelViews[7] = rootView.findViewById(R.id.channel8);

        // All eight slots were assigned above.
        for (ChannelView channelView : channelViews) {
            channelView.setOnClickListener(wholeOnClickListener);
        }

        // Gesture handlers schedule on this timer, so it must exist before the first long press.
        timer = new Timer();
        return rootView;
    }

    /**
     * For a long press this runs on the timer thread, so view updates are posted to the UI thread.
     * index is captured before posting so a later channel switch cannot redirect the update.
     */
    private void generateAndSendOutside() {
        final int index = chooseChannel - 1;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                power.setImageDrawable(getResources()
                        .getDrawable(R.drawable.power_selected));

                channelViews[index].setNormalSide(ChannelView.OUTSIDE_VALUE);
                channelViews[index].setOutsideValue(outsideValue[index]);
            }
        });
        // Turns the channel on if needed before building the order, which is why the icon above is
        // set to selected unconditionally.
        startControl();
        Protocol.setLightness(Protocol.LIGHT_55, outsideValue[index]);
        bus.sendData(Protocol.getOrder());
        bus.sendData(Protocol.getOrder());
    }

    /**
     * Mirrors generateAndSendOutside for the inside value, sent as LIGHT_32.
     */
    private void generateAndSendInside() {
        final int index = chooseChannel - 1;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                power.setImageDrawable(getResources()
                        .getDrawable(R.drawable.power_selected));

                channelViews[index].setNormalSide(ChannelView.INSIDE_VALUE);
                channelViews[index].setInsideValue(insideValue[index]);
            }
        });
        startControl();
        Protocol.setLightness(Protocol.LIGHT_32, insideValue[index]);
        bus.sendData(Protocol.getOrder());
        bus.sendData(Protocol.getOrder());
    }

    /**
     * Any brightness step switches the current channel on, both in powerState and in Protocol.
     */
    private void startControl() {
        if (!getPowerState()) {
            setPowerState(true);
            Protocol.setPower(true);
        }
    }

    /**
     * A false result means nothing is sent. For example, at 99 one step goes to 100 and returns
     * true, and the next returns false while a held gesture keeps ticking.
     */
    private boolean insideValueAdd() {
        int index = chooseChannel - 1;
        if (insideValue[index] >= MAX_PERCENT_VALUE) return false;
        insideValue[index]++;
        return true;
    }

    /**
     * Stops at 0, the same way the add helpers stop at 100.
     */
    private boolean insideValueDel() {
        int index = chooseChannel - 1;
        if (insideValue[index] <= MIN_PERCENT_VALUE) return false;
        insideValue[index]--;
        return true;
    }

    private boolean outsideValueAdd() {
        int index = chooseChannel - 1;
        if (outsideValue[index] >= MAX_PERCENT_VALUE) return false;
        outsideValue[index]++;
        return true;
    }

    private boolean outsideValueDel() {
        int index = chooseChannel - 1;
        if (outsideValue[index] <= MIN_PERCENT_VALUE) return false;
        outsideValue[index]--;
        return true;
    }

    /**
     * Cancels only the pending task; the Timer stays usable for the next schedule.
     */
    private void cancelTime() {
        if (task != null) task.cancel();
    }

    private View.OnClickListener powerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Toggles the current channel's power, then sends the resulting order twice.
            turnPower(!getPowerState());
            bus.sendData(Protocol.getOrder());
            bus.sendData(Protocol.getOrder());
        }
    };

    /**
     * Both the title layout and the right arrow use this to move to the colour picker page.
     */
    private View.OnClickListener titleLayoutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            /*Go to the second page*/
            bus.setCurrentItem(BluetoothActivity.COLOR_PICKER_FRAGMENT_INDEX);
        }
    };

    /**
     * Each move handler cancels the previous task and schedules a new one with no delay. The first
     * step happens at once and repeats every TIME_INTERVAL until onTouchUp or another move.
     */
    private AdjustValueView.OnTouchEventListener touchEventListener =
            new AdjustValueView.OnTouchEventListener() {
                @Override
                public void onMoveLeft() {
                    cancelTime();
                    task = new TimerTask() {
                        @Override
                        public void run() {
                            Log.e(TAG, "onMoveLeft");
                            if (outsideValueDel()) generateAndSendOutside();
                        }
                    };
                    timer.schedule(task, 0, TIME_INTERVAL);
                }

                @Override
                public void onMoveTop() {
                    cancelTime();
                    task = new TimerTask() {
                        @Override
                        public void run() {
                            Log.e(TAG, "onMoveTop");
                            if (insideValueAdd()) generateAndSendInside();
                        }
                    };
                    timer.schedule(task, 0, TIME_INTERVAL);
                }

                @Override
                public void onMoveRight() {
                    cancelTime();
                    task = new TimerTask() {
                        @Override
                        public void run() {
                            Log.e(TAG, "onMoveRight");
                            if (outsideValueAdd()) generateAndSendOutside();
                        }
                    };
                    timer.schedule(task, 0, TIME_INTERVAL);
                }

                @Override
                public void onMoveBottom() {
                    cancelTime();
                    task = new TimerTask() {
                        @Override
                        public void run() {
                            Log.e(TAG, "onMoveBottom");
                            if (insideValueDel()) generateAndSendInside();
                        }
                    };
                    timer.schedule(task, 0, TIME_INTERVAL);
                }

                @Override
                public void onTouchUp() {
                    cancelTime();
                }

                @Override
                public void onShortClick(AdjustValueView.Direction direction) {
                    switch (direction) {
                        case LEFT:
                            if (outsideValueDel()) generateAndSendOutside();
                            break;
                        case UP:
                            if (insideValueAdd()) generateAndSendInside();
                            break;
                        case RIGHT:
                            if (outsideValueAdd()) generateAndSendOutside();
                            break;
                        case BOTTOM:
                            if (insideValueDel()) generateAndSendInside();
                            break;
                    }
                }

                @Override
                public void onLongPress(AdjustValueView.Direction direction) {
                    switch (direction) {
                        case LEFT:
                            onMoveLeft();
                            break;
                        case UP:
                            onMoveTop();
                            break;
                        case RIGHT:
                            onMoveRight();
                            break;
                        case BOTTOM:
                            onMoveBottom();
                            break;
                    }
                }
            };

    /**
     * Swaps the checked view, maps the view id to its channel number, and loads that channel. Then
     * it sends channelSituation twice instead of getOrder. If the id matches none of the cases,
     * chooseChannel keeps its old number.
     */
    private View.OnClickListener wholeOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (lastChannelView != null)
                lastChannelView.setChecked(false);

            lastChannelView = (ChannelView) view;
            lastChannelView.setChecked(true);

            switch (view.getId()) {
                case R.id.channel1:
                    chooseChannel = 1;
                    break;
                case R.id.channel2:
                    chooseChannel = 2;
                    break;
                case R.id.channel3:
                    chooseChannel = 3;
                    break;
                case R.id.channel4:
                    chooseChannel = 4;
                    break;
                case R.id.channel5:
                    chooseChannel = 5;
                    break;
                case R.id.channel6:
                    chooseChannel = 6;
                    break;
                case R.id.channel7:
                    chooseChannel = 7;
                    break;
                case R.id.channel8:
                    chooseChannel = 8;
                    break;
            }
            changeChannel(chooseChannel, false);
            bus.sendData(Protocol.channelSituation());
            bus.sendData(Protocol.channelSituation());
        }
    };

    /**
     * Both the setter and the getter act only on the current channel's slot.
     */
    public void setPowerState(boolean state) {
        int index = chooseChannel - 1;
        powerState[index] = state;
    }

    public boolean getPowerState() {
        int index = chooseChannel - 1;
        return powerState[index];
    }
}
