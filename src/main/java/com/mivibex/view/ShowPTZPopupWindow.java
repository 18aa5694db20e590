/*
 * Shows a pan-tilt-zoom control panel for one device as a popup window, either as a side panel or
 * as a bottom panel. The constructor builds the views, sizes the window, wires the listeners,
 * reads the device's channel index and sends an attribute query, then registers on the default
 * EventBus. Only dismiss unregisters it. Direction and zoom buttons send a start command on press
 * and a stop command on release over the application's connection, at the slider speed. A type
 * 1603 event fills the preset spinner, and the go button sends the selected preset's ID.
 */
package com.mivibex.view;

import android.app.Activity;
import android.support.v7.widget.AppCompatSpinner;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mivibex.adapter.BVCU_CmdMsgContent;
import com.mivibex.adapter.BVCU_Command;
import com.mivibex.adapter.BVCU_Method;
import com.mivibex.adapter.BVCU_PTZ_Command;
import com.mivibex.adapter.BVCU_PUCFG_PTZAttr;
import com.mivibex.adapter.BVCU_PUCFG_PTZControl;
import com.mivibex.adapter.BVCU_PUCFG_Preset;
import com.mivibex.adapter.BVCU_PUChannelInfo;
import com.mivibex.adapter.BVCU_SubMethod;
import com.mivibex.common.EventBusMessage;
import com.mivibex.common.Utils;
import com.mivibex.framework.features.DeviceManager;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the click listener for the close and preset-go buttons, and as the touch listener for
 * the ten hold-to-move buttons.
 */
public class ShowPTZPopupWindow extends PopupWindow implements View.OnClickListener, View.OnTouchListener {
    private static final String TAG = "ShowPTZPopupWindow";

    private View view;

    private Button leftTopBtn;//左上
    private Button topBtn;//上
    private Button rightTopBtn;//右上
    private Button leftBtn;//左
    private Button rightBtn;//右
    private Button leftBottomBtn;//左下
    private Button bottomBtn;//下
    private Button rightBottomBtn;//右下
    private ImageButton zoomInBtn;//放大
    private ImageButton zoomOutBtn;//缩小
    private ImageButton closeBtn;//关闭

    private SeekBar speedSeekBar;//速度滑动条
    private TextView speedLabel;

    private AppCompatSpinner presetSpinner;
    private Button presetGoBtn;//移动至预置点按钮

    private Activity activity;
    private MCUApplication mcu;

    /**
     * Target of every command this panel sends, and the filter for incoming preset events.
     */
    private String deviceID;
    /**
     * Channel index sent as the target index in control commands; stays 0 when the session has no
     * channel info for the device.
     */
    private int ptzIndex;

    /**
     * Raw slider position, 0 to 14. It is shown to the user as 1 to 15 and doubled before sending,
     * so the device receives 0 to 28.
     */
    private int speed;

    /**
     * Holds the presets in the same order as the spinner items, so a spinner position indexes
     * straight into this list.
     */
    private final List<BVCU_PUCFG_Preset> presets = new ArrayList<BVCU_PUCFG_Preset>();

    /**
     * Set only by the spinner listener; onClick checks it against presets.size() before using it.
     */
    private int presetSelectIndex;

    /**
     * 1 selects the side panel and 2 the bottom panel; any other value leaves the window size
     * unset.
     */
    private int showType;

    /**
     * The init steps run in this order because each relies on the one before: views must exist
     * before sizing and wiring, and initData runs after initAction so that setting the slider goes
     * through the slider listener.
     */
    public ShowPTZPopupWindow(Activity activity, String deviceID, int showType) {
        this.activity = activity;
        this.deviceID = deviceID;
        this.showType = showType;
        this.mcu = (MCUApplication) activity.getApplication();

        initView();
        initPopWindow();
        initAction();
        initData();

        // Stays subscribed until dismiss is called, since that is the only place that unregisters.
        EventBus.getDefault().register(this);
    }

    private void initView() {
        // Inflated with no parent because the PopupWindow hosts the view itself through
        // setContentView.
        view = LayoutInflater.from(activity).inflate(R.layout.ptz_control_panel_view, null);
        leftTopBtn = (Button) view.findViewById(R.id.ptz_control_button1_northwest);
        topBtn = (Button) view.findViewById(R.id.ptz_control_button1_north);
        rightTopBtn = (Button) view.findViewById(R.id.ptz_control_button1_northeast);
        leftBtn = (Button) view.findViewById(R.id.ptz_control_button1_west);
        rightBtn = (Button) view.findViewById(R.id.ptz_control_button1_east);
        leftBottomBtn = (Button) view.findViewById(R.id.ptz_control_button1_southwest);
        bottomBtn = (Button) view.findViewById(R.id.ptz_control_button1_south);
        rightBottomBtn = (Button) view.findViewById(R.id.ptz_control_button1_southeast);
        zoomInBtn = (ImageButton) view.findViewById(R.id.ptz_control_button1_enlarge);
        zoomOutBtn = (ImageButton) view.findViewById(R.id.ptz_control_button1_narrow);
        closeBtn = (ImageButton) view.findViewById(R.id.ptz_control_close_btn);

        speedSeekBar = (SeekBar) view.findViewById(R.id.ptz_control_speed_seekbar);
        speedLabel = (TextView) view.findViewById(R.id.ptz_control_speed_set_text);

        presetSpinner = (AppCompatSpinner) view.findViewById(R.id.ptz_control_preset_spinner);
        presetGoBtn = (Button) view.findViewById(R.id.ptz_control_preset_go_btn);
    }

    private void initPopWindow() {
        setContentView(view);
        Display metrics = activity.getWindowManager().getDefaultDisplay();
        // Side panel: the width fraction is 0.6 when Utils.isZFY() is true and 0.4 otherwise.
        // DeviceManager adjusts it before it is multiplied by the display width, and the panel
        // takes the full height.
        if (showType == 1) {
            float percent = Utils.isZFY() ? 0.6f : 0.4f;
            int width = (int) (metrics.getWidth() * DeviceManager.getShowMapOrPTZPopupWindowWidthScale(percent));
            setWidth(width);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            setAnimationStyle(R.style.PopWindowShowLeftAnim);
        } else if (showType == 2) {
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            // Bottom panel takes three sevenths of the display height in integer math; for
            // example, 1920 gives 5760 / 7 = 822.
            setHeight(3 * metrics.getHeight() / 7);
            setAnimationStyle(R.style.BwAnimUp);
        }
        // Focusable and not outside-touchable, so the interceptor below forwards every touch to
        // the content view and reports it as handled.
        setFocusable(true);
        setOutsideTouchable(false);
        // Returning true keeps touches away from PopupWindow's own handling, which is where a
        // touch outside the panel would dismiss it. The content view still gets each event through
        // dispatchTouchEvent.
        setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!isOutsideTouchable()) {
                    View contentView = getContentView();
                    if (contentView != null) {
                        contentView.dispatchTouchEvent(event);
                    }
                }
                return isFocusable() && !isOutsideTouchable();
            }
        });
    }

    private void initAction() {
        leftTopBtn.setOnTouchListener(this);
        topBtn.setOnTouchListener(this);
        rightTopBtn.setOnTouchListener(this);
        leftBtn.setOnTouchListener(this);
        rightBtn.setOnTouchListener(this);
        leftBottomBtn.setOnTouchListener(this);
        bottomBtn.setOnTouchListener(this);
        rightBottomBtn.setOnTouchListener(this);
        zoomInBtn.setOnTouchListener(this);
        zoomOutBtn.setOnTouchListener(this);
        closeBtn.setOnClickListener(this);

        speedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label shows progress plus one, so the 0 to 14 range appears as 1 to 15,
                // while speed keeps the raw value.
                speedLabel.setText(Integer.toString(progress + 1));
                speed = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        presetGoBtn.setOnClickListener(this);
        presetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinner positions line up with presets, so onClick uses this value directly as a
                // list index.
                presetSelectIndex = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void initData() {
        BVCU_PUChannelInfo channelInfo = mcu.getSession().findPUChannelInfo(deviceID);
        // Only the first channel is used; with no info or an empty channel list, ptzIndex keeps 0.
        if (channelInfo != null && channelInfo.pChannel != null && channelInfo.pChannel.size() > 0) {
            ptzIndex = channelInfo.pChannel.get(0).iChannelIndex;
        }
        // Max 14 with progress 7 matches the label 8 (progress + 1). The listener is already
        // attached, so moving from the default 0 to 7 also sets speed to 7.
        speedSeekBar.setMax(14);
        speedSeekBar.setProgress(7);
        speedLabel.setText(Integer.toString(8));
        //请求云台属性
        queryPTZAttr();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusMessage event) {
        // Only type 1603 is handled: element 0 of the object array is the device ID and element 1
        // the PTZ attributes.
        switch (event.getMessageType()) {
            case 1603:
                String deviceID = (String) event.getObjectArray()[0];
                BVCU_PUCFG_PTZAttr ptzAttr = (BVCU_PUCFG_PTZAttr) event.getObjectArray()[1];
                if (ptzAttr != null && ptzAttr.stPreset != null) {
                    // Events for other devices are ignored and leave the current list and spinner
                    // unchanged.
                    if (deviceID.equals(this.deviceID)) {
                        List<String> presetList = new ArrayList<String>();
                        presets.clear();
                        // An iID of -1 ends the list, and entries after it are not copied; if the
                        // first entry is -1, the spinner becomes empty.
                        for (BVCU_PUCFG_Preset preset : ptzAttr.stPreset) {
                            if (preset.iID == -1) {
                                break;
                            }
                            presets.add(preset);
                        }
                        //重新排序
                        Collections.sort(presets, new Comparator<BVCU_PUCFG_Preset>() {
                            @Override
                            public int compare(BVCU_PUCFG_Preset lhs, BVCU_PUCFG_Preset rhs) {
                                return lhs.iID - rhs.iID;
                            }
                        });
                        for (BVCU_PUCFG_Preset preset : presets) {
                            // Item text is the ID in brackets followed by the preset name, for
                            // example [3] gate.
                            presetList.add("[" + preset.iID + "]" + " " + preset.szPreset);
                        }
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, presetList);
                        presetSpinner.setAdapter(adapter);
                        // Selects the first item, which after sorting has the lowest ID.
                        presetSpinner.setSelection(0);
                    }
                }
                break;
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Runs after the window closes and pairs with the register call in the constructor; after
        // this, preset events no longer reach this panel.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == closeBtn.getId()) {
            dismiss();
        } else if (v.getId() == presetGoBtn.getId()) {
            // An out-of-range index, such as 0 while no presets have loaded, empties both the list
            // and the spinner and sends nothing.
            if (presets.size() <= presetSelectIndex) {
                presets.clear();
                List<String> presetList = new ArrayList<String>();
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, presetList);
                presetSpinner.setAdapter(adapter);
                return;
            }
            if (presets.size() > 0) {
                int presetID = presets.get(presetSelectIndex).iID;
                // The one slider speed is passed for both axes; goPreset doubles each.
                goPreset(presetID, speed, speed);
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Each direction sends start on ACTION_DOWN and stop on ACTION_UP or ACTION_CANCEL with
        // the same command.
        // Diagonals pass speed for both axes; straight moves pass 0 for the unused axis.
        if (v.getId() == leftTopBtn.getId()) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                Log.i(TAG, "mCloudULButton------>按下");
                ptzControl(0, BVCU_PTZ_Command.BVCU_PTZ_COMMAND_LEFTTOP, speed, speed);
            }
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                Log.i(TAG, "mCloudULButton------>放开");
                ptzControl(1, BVCU_PTZ_Command.BVCU_PTZ_COMMAND_LEFTTOP, speed, speed);
            }
        } else if (v.getId() == topBtn.getId()) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                Log.i(TAG, "mCloudUpButton------>按下");
                ptzControl(0, BVCU_PTZ_Command.BVCU_PTZ_COMMAND_UP, speed, 0);
            }
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                Log.i(TAG, "mCloudUpButton------>放开");
                ptzControl(1, BVCU_PTZ_Command.BVCU_PTZ_COMMAND_UP, speed, 0);
            }
        } else if (v.getId() == rightTopBtn.getId()) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                Log.i(TAG, "mCloudURButton------>按下");
                ptzControl(0, BVCU_PTZ_Command.BVCU_PTZ_COMMAND_RIGHTTOP, speed, speed);
            }
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                Log.i(TAG, "mCloudURButton------>放开");
                ptzControl(1, BVCU_PTZ_Command.BVCU_PTZ_COMMAND_RIGHTTOP, speed, speed);
            }
        } else if (v.getId() == leftBtn.getId()) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                Log.i(TAG, "mCloudLeftButton------>按下");
                ptzControl(0, BVCU_PTZ_Command.BVCU_PTZ_COMMAND_LEFT, speed, 0);
            }
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                Log.i(TAG, "mCloudLeftButton------>放开");
                ptzControl(1, BVCU_PTZ_Command.BVCU_PTZ_COMMAND_LEFT, speed, 0);
            }
        } else if (v.getId() == rightBtn.getId()) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                Log.i(TAG, "mCloudRightButton------>按下");
                ptzControl(0, BVCU_PTZ_Command.BVCU_PTZ_COMMAND_RIGHT, speed, 0);
            }
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                Log.i(TAG, "mCloudRightButton------>放开");
                ptzControl(1, BVCU_PTZ_Command.BVCU_PTZ_COMMAND_RIGHT, speed, 0);
            }
        } else if (v.getId() == leftBottomBtn.getId()) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                Log.i(TAG, "mCloudDLButton------>按下");
                ptzControl(0, BVCU_PTZ_Command.BVCU_PTZ_COMMAND_LEFTDOWN, speed, speed);
            }
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                Log.i(TAG, "mCloudDLButton------>放开");
                ptzControl(1, BVCU_PTZ_Command.BVCU_PTZ_COMMAND_LEFTDOWN, speed, speed);
            }
        } else if (v.getId() == bottomBtn.getId()) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                Log.i(TAG, "mCloudDownButton------>按下");
                ptzControl(0, BVCU_PTZ_Command.BVCU_PTZ_COMMAND_DOWN, speed, 0);
            }
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                Log.i(TAG, "mCloudDownButton------>放开");
                ptzControl(1, BVCU_PTZ_Command.BVCU_PTZ_COMMAND_DOWN, speed, 0);
            }
        } else if (v.getId() == rightBottomBtn.getId()) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                Log.i(TAG, "mCloudDRButton------>按下");
                ptzControl(0, BVCU_PTZ_Command.BVCU_PTZ_COMMAND_RIGHTDOWN, speed, speed);
            }
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                Log.i(TAG, "mCloudDRButton------>放开");
                ptzControl(1, BVCU_PTZ_Command.BVCU_PTZ_COMMAND_RIGHTDOWN, speed, speed);
            }
        } else if (v.getId() == zoomInBtn.getId()) {//放大
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                Log.i(TAG, "mFocusInButton------>按下");
                zoomFocusIn(0);
            }
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                Log.i(TAG, "mFocusInButton------>放开");
                zoomFocusIn(1);
            }
        } else if (v.getId() == zoomOutBtn.getId()) {//缩小
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                Log.i(TAG, "mFocusOutButton------>按下");
                zoomFocusOut(0);
            }
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                Log.i(TAG, "mFocusOutButton------>放开");
                zoomFocusOut(1);
            }
        }
        // Returning false lets each button run its own touch handling, such as its pressed state,
        // after the command is sent.
        return false;
    }

    /**
     * 云台控制
     *
     * @param stop          0代表移动，1代表停止
     * @param ptzCommand    根据不同的移动方向发送不同的参数
     * @param horizonSpeed  水平转向速度
     * @param verticalSpeed 俯仰速度
     */
    private void ptzControl(int stop, int ptzCommand, int horizonSpeed, int verticalSpeed) {
        // Builds one PTZ control command: stop goes into bStop, and both speeds are doubled, so
        // slider 7 becomes 14.
        BVCU_Command command = new BVCU_Command();
        command.iMethod = BVCU_Method.BVCU_METHOD_CONTROL;
        command.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_PU_PTZCONTROL;
        command.szTargetID = this.deviceID;
        command.iTargetIndex = ptzIndex;
        command.stMsgContent = new BVCU_CmdMsgContent();

        BVCU_PUCFG_PTZControl control = new BVCU_PUCFG_PTZControl();
        control.iPTZCommand = ptzCommand;
        control.bStop = stop;
        // Straight moves pass speed as horizontal and 0 as vertical. For example, UP at speed 7
        // gives iParam1 0 and iParam2Int 14, while a diagonal at 7 gives 14 in both.
        control.iParam1 = verticalSpeed * 2;    //俯仰速度
        control.iParam2Int = horizonSpeed * 2;    //水平转向速度
        control.iParam3 = 0;
        command.stMsgContent.pData = control;
        command.stMsgContent.iDataCount = 1;
        // Sent on the application's shared connection; the return value is not used here.
        mcu.getConnection().sendCmd(command);
    }

    /**
     * 查询云台属性
     */
    private void queryPTZAttr() {
        BVCU_Command command = new BVCU_Command();
        command.iMethod = BVCU_Method.BVCU_METHOD_QUERY;
        command.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_PU_PTZATTR;
        command.szTargetID = this.deviceID;
        // Uses target index 0, not ptzIndex as the control commands do.
        command.iTargetIndex = 0;
        command.stMsgContent = new BVCU_CmdMsgContent();
        // The query carries no payload.
        command.stMsgContent.iDataCount = 0;
        command.stMsgContent.pData = null;
        // Logs whatever sendCmd returns, labelled as a token.
        Log.d(TAG, "QUERY PTZATTR TOKEN： " + mcu.getConnection().sendCmd(command));
    }

    /**
     * 放大
     *
     * @param stop 0代表开始，1代表停止
     */
    private void zoomFocusIn(int stop) {
        BVCU_Command command = new BVCU_Command();
        command.iMethod = BVCU_Method.BVCU_METHOD_CONTROL;
        command.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_PU_PTZCONTROL;
        command.szTargetID = this.deviceID;
        command.iTargetIndex = ptzIndex;
        command.stMsgContent = new BVCU_CmdMsgContent();
        BVCU_PUCFG_PTZControl control = new BVCU_PUCFG_PTZControl();
        // Zoom uses the same control submethod with all speed parameters at zero; press and
        // release differ only in bStop.
        control.iPTZCommand = BVCU_PTZ_Command.BVCU_PTZ_COMMAND_ZOOM_INC;
        control.bStop = stop;
        control.iParam3 = 0;
        control.iParam1 = 0;
        control.iParam2Int = 0;
        command.stMsgContent.pData = control;
        command.stMsgContent.iDataCount = 1;

        mcu.getConnection().sendCmd(command);
    }

    /**
     * 缩小
     *
     * @param stop 0代表开始，1代表停止
     */
    private void zoomFocusOut(int stop) {
        BVCU_Command command = new BVCU_Command();
        command.iMethod = BVCU_Method.BVCU_METHOD_CONTROL;
        command.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_PU_PTZCONTROL;
        command.szTargetID = this.deviceID;
        command.iTargetIndex = ptzIndex;
        command.stMsgContent = new BVCU_CmdMsgContent();
        BVCU_PUCFG_PTZControl control = new BVCU_PUCFG_PTZControl();
        // Same as zoomFocusIn except for the decrease command.
        control.iPTZCommand = BVCU_PTZ_Command.BVCU_PTZ_COMMAND_ZOOM_DEC;
        control.bStop = stop;
        control.iParam3 = 0;
        control.iParam1 = 0;
        control.iParam2Int = 0;
        command.stMsgContent.pData = control;
        command.stMsgContent.iDataCount = 1;
        mcu.getConnection().sendCmd(command);
    }

    /**
     * 移动到预置点
     * @param presetId 预置点id
     * @param horizonalSpeed 水平转向速度
     * @param verticalSpeed  俯仰速度
     */
    private void goPreset(int presetId, int horizonalSpeed, int verticalSpeed) {
        BVCU_Command command = new BVCU_Command();
        command.iMethod = BVCU_Method.BVCU_METHOD_CONTROL;
        command.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_PU_PTZCONTROL;
        command.szTargetID = this.deviceID;
        command.iTargetIndex = ptzIndex;
        command.stMsgContent = new BVCU_CmdMsgContent();
        BVCU_PUCFG_PTZControl control = new BVCU_PUCFG_PTZControl();
        // Unlike ptzControl, iParam1 carries the preset ID, and the doubled speeds go into
        // iParam2Int and iParam3.
        control.iPTZCommand = BVCU_PTZ_Command.BVCU_PTZ_COMMAND_PRESET_GO;
        control.iParam1 = presetId;
        control.iParam2Int = horizonalSpeed * 2;
        control.iParam3 = verticalSpeed * 2;
        command.stMsgContent.pData = control;
        command.stMsgContent.iDataCount = 1;

        mcu.getConnection().sendCmd(command);
    }
}
