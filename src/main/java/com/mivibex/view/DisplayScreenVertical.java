/*
 * Shows one device's live preview on a SurfaceView inside a selectable pane, and drives camera pan
 * and zoom from fling and pinch gestures. setPreviewEntity binds a VideoPreviewEntity, whose
 * tokens name the SDK dialogs that control() points at this pane's surface and that bye() closes.
 * Broadcasts ("com.mivibex.Screen", "deviceinfo-result", "mcu.destroy.display", "mcu_channel") and
 * EventBus messages refresh the status label, battery, GPS and PTZ support, or tear the pane down.
 * State is shared with other panes through the MCUApplication object: per-screen icon and text
 * views, per-screen entities, PTT and shout flags in its VideoPreviewStateBundle, and a per-device
 * previewing count. The "preview" preference picks the path: 1 is a single pane, and 4 is four
 * panes addressed by screen index 1 to 4. The constructor registers receivers and EventBus, so
 * onDestroy must run before the pane is discarded.
 */
package com.mivibex.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivibex.adapter.BVCU_CmdMsgContent;
import com.mivibex.adapter.BVCU_Command;
import com.mivibex.adapter.BVCU_DialogControlParam;
import com.mivibex.adapter.BVCU_DialogControlParam_Render;
import com.mivibex.adapter.BVCU_Display_Param;
import com.mivibex.adapter.BVCU_Event_SourceSaved;
import com.mivibex.adapter.BVCU_Method;
import com.mivibex.adapter.BVCU_PTZ_Command;
import com.mivibex.adapter.BVCU_PUCFG_DeviceInfo;
import com.mivibex.adapter.BVCU_PUCFG_GPSData;
import com.mivibex.adapter.BVCU_PUCFG_PTZControl;
import com.mivibex.adapter.BVCU_PUChannelInfo;
import com.mivibex.adapter.BVCU_Search_UAInfo;
import com.mivibex.adapter.BVCU_SubMethod;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.common.CmdManager;
import com.mivibex.common.DeviceElementEntity;
import com.mivibex.common.DisplayChannelManagerVertical;
import com.mivibex.common.EventBusCustom;
import com.mivibex.common.EventBusMessage;
import com.mivibex.common.MCUBroadCast;
import com.mivibex.common.SharedTools;
import com.mivibex.common.VideoPreviewEntity;
import com.mivibex.conf.IMControl;
import com.mivibex.dialog.DialogPreviewDeviceList;
import com.mivibex.entity.NoticeEventSourceEntity;
import com.mivibex.fragment.DeviceOnlineFragment;
import com.mivibex.framework.bvcu.BVCU_QueryCmdEvent;
import com.mivibex.mcu.PrimaryActivity;
import com.mivibex.mcu.R;
import com.mivibex.sdk.BVCU;
import com.mivibex.sdk.bean.BVDialog_Type;
import com.mivibex.service.AudioHelper;
import com.mivibex.service.MCUApplication;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Built from a layout, with its Context cast to Activity. It inflates display_screen_vertical into
 * itself. Most work goes through the shared application object, so several panes of this class can
 * read and write each other's state, including each other's private previewEntity field.
 */
public class DisplayScreenVertical extends FrameLayout{

    private static final String TAG = "DisplayScreenVertical";

    /**
     * Host activity, cast from the constructor's context. It is used for every broadcast, receiver
     * registration, string lookup, toast and the window metrics in onChangeDisplayScreen.
     */
    private Activity activity;

    /**
     * Set true by surfaceCreated and false by surfaceDestroyed, and otherwise only changed through
     * its public setter; nothing else in this class reads it.
     */
    private boolean isFloatTopOnlyFullScreen;
    /**
     * Clickable frame whose click toggles selection through chooseFrameSet; its measured height
     * also sizes the volume wave view in onChangeDisplayScreen.
     */
    private FrameLayout mFrameLayout;
    /**
     * Add/delete button of the pane. The paths here keep it GONE and switch its background between
     * del_video_preview while an entity is bound and add_video_preview after teardown.
     */
    private ImageButton mImageButton;
    private SurfaceView mSurfaceView;
    /**
     * Holder of mSurfaceView; its Surface is the render target (hWnd) sent to the SDK, and its
     * fixed buffer size is set by the two onChangeDisplayScreen methods.
     */
    private SurfaceHolder mHolder;

    /**
     * Entity bound to this pane; null means an empty pane. Invite state, transfer state and the
     * voice, video, GPS and PTZ-attribute tokens all come from it. Teardown in four-pane mode can
     * null it from a different pane instance.
     */
    private VideoPreviewEntity previewEntity;


    /**
     *  设置当前选中
     */
    private FrameView mFrameView;

    /**
     * Preference store created in initView; the keys read here include "preview" (1 or 4),
     * "clickTalk", "currentDisplayID" and "seekbarprogress".
     */
    private SharedTools sharedTools;

    /**
     * Application object obtained in initView. It holds the connection, the preview manager and
     * the per-screen views, entities and flags that all panes share.
     */
    private MCUApplication mcu;
    /**
     * 监听go to your next step
     *
     */
    private Button eventSourceInviteBtn;
    /**
     * Created in the constructor with this pane and its context; this class only stores it and
     * exposes it through the getter.
     */
    private DisplayChannelManagerVertical mChannelManagerVertical;

    /**
     * *****
     * 校验正确的旋转角度
     */
    private int resetRotate = 0;

    /**
     * Function type last passed to chooseFunction from previewStateImage: 1 after "video", 0 after
     * "videoVoice", 2 after "voice". Other state names leave it unchanged, so the previous value
     * is sent again.
     */
    int type;
    /**
     * Obtained from mcu in the constructor. previewStateImage, chooseFrameSet, setViewInfo and the
     * teardown methods call into it to update the toolbar, account label and record status.
     */
    private DialogPreviewDeviceList dialogPreviewDeviceList;
    /**
     * True only between surfaceCreated and surfaceDestroyed; getSurface returns null while it is
     * false.
     */
    public boolean bSurfaceCreate = false;
    /**
     * Receives every touch event from onTouchEvent; only its fling callback is overridden.
     */
    private GestureDetector gestureDetector;
    /**
     * Used by Receiver to query device info after each "com.mivibex.Screen" broadcast; the reply
     * arrives as "deviceinfo-result".
     */
    private CmdManager cmdManager;
    /**
     * Static, so one rotation angle is shared by every pane in the process. getRotate steps it
     * through 0, 270, 180, 90 and back to 0, and surfaceCreated applies it to whichever pane's
     * surface is created next.
     */
    private static int currentRotate = 0;
    //voice waveView
    private VolumeWaveView volumeWaveView;

    public VideoPreviewEntity getPreviewEntity() {
        return previewEntity;
    }

    /**
     * The device becomes the current choice even when the pane is not selected. Selection, and the
     * previewing count in chooseFrameSet, only happen when the pane is not already selected. That
     * call must come after the field is set, because chooseFrameSet reads it. The entity is then
     * stamped with this view's id, which the "com.mivibex.Display" broadcasts carry.
     */
    public void setPreviewEntity(VideoPreviewEntity previewEntity) {
        // The entity's device becomes mcu's current choice before the field is replaced, so it
        // stays current even when no selection happens.
        if (previewEntity != null) {
            mcu.setCurrentChooseDeviceId(previewEntity.getDeviceID());
        }
        this.previewEntity = previewEntity;
        // 当前显示
        if(mShowFrameView == false){
            chooseFrameSet();
        }

        this.previewEntity.setDisplayScreenID(getId());
        // The button is hidden here even though its background is set to the delete drawable that
        // follows.
        mImageButton.setVisibility(View.GONE);
        mImageButton.setBackgroundResource(R.drawable.del_video_preview);
        // 当前显示
        mShowScreen = true;
        // Rebuilds the label, shared per-screen registrations and account text from the new
        // entity's invite and transfer state.
        setViewInfo();
    }

    /**
     * Fling handler that pans the camera of the bound device. The names are swapped against the
     * axes: y1 and y2 hold horizontal positions and x1 and x2 hold vertical ones. The larger
     * displacement picks the axis, then a distance and a speed threshold must both be passed.
     */
    GestureDetector.OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {

            if (previewEntity != null) {
                // PTZ speed from the "seekbarprogress" preference, default 7, sent as iParam2 of
                // both the start and the stop command.
                int degree = sharedTools.getShareInt("seekbarprogress", 7);
                float y1 = e1.getX();
                float y2 = e2.getX();
                float x1 = e1.getY();
                float x2 = e2.getY();

                // Horizontal wins ties. A swipe from x 100 to 300 while y goes from 500 to 560 is
                // horizontal because 200 ≥ 60; with velocityX 900 it passes 150 px and 400 px/s
                // and pans RIGHT. A swipe exactly as wide as it is tall also counts as horizontal.
                if (Math.abs(y1 - y2) >= Math.abs(x1 - x2)) {
                    if ((y2 - y1) > 150 && Math.abs(velocityX) > 400) {
                        ptzControl(0, BVCU_PTZ_Command.BVCU_PTZ_COMMAND_RIGHT, degree, 0);
                        // Starts the move (operation 0) now and queues message 4 (RIGHT_SELECTED).
                        // The handler turns that message into the matching stop (operation 1) 500
                        // ms later, so each fling moves the camera for about half a second.
                        Message message = new Message();
                        message.what = RIGHT_SELECTED;
                        handler.sendMessageDelayed(message, 500);
                    } else if ((y2 - y1) < -150 && Math.abs(velocityX) > 400) {
                        ptzControl(0, BVCU_PTZ_Command.BVCU_PTZ_COMMAND_LEFT, degree, 0);

                        Message message = new Message();
                        message.what = LEFT_SELECTED;
                        handler.sendMessageDelayed(message, 500);
                    }
                } else {
                    // Vertical swipes need more than horizontal ones: over 200 px and over 800
                    // px/s. A 180 px downward fling, or a 250 px one at 600 px/s, sends nothing.
                    if ((x2 - x1) > 200 && Math.abs(velocityY) > 800) {
                        ptzControl(0, BVCU_PTZ_Command.BVCU_PTZ_COMMAND_DOWN, degree, 0);

                        Message message = new Message();
                        message.what = DOWN_SELECTED;
                        handler.sendMessageDelayed(message, 500);
                    } else if ((x2 - x1) < -200 && Math.abs(velocityY) > 800) {
                        ptzControl(0, BVCU_PTZ_Command.BVCU_PTZ_COMMAND_UP, degree, 0);

                        Message message = new Message();
                        message.what = UP_SELECTED;
                        handler.sendMessageDelayed(message, 500);
                    }
                }
            }
            // The fling is reported handled even when no threshold was met and no command was
            // sent.
            return true;
        }
    };

    /**
     * Message codes for handler. Codes 1 to 4 send the stop for the matching pan, 5 and 6 send the
     * zoom stop, and 7 is the dialog-info and battery polling tick.
     */
    private static final int UP_SELECTED = 1;
    private static final int DOWN_SELECTED = 2;
    private static final int LEFT_SELECTED = 3;
    private static final int RIGHT_SELECTED = 4;
    private static final int ZOOM_IN = 5;
    private static final int ZOOM_OUT = 6;
    private static final int Get_Dialog_Info = 7;

    /**
     * Runs on the main looper, so delayed PTZ stops and the polling tick execute on the UI thread;
     * updateVolumeData also posts through it.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            int degree = sharedTools.getShareInt("seekbarprogress", 7);
            // If the pane was emptied before a delayed message arrives, the pending stop is
            // dropped, and a polling tick ends the chain because it does not repost.
            if (previewEntity == null) {
                return;
            }
            switch (msg.what) {
                case UP_SELECTED:
                    // Operation 1 goes into bStop, so this sends the stop that ends the pan
                    // started by the fling.
                    ptzControl(1, BVCU_PTZ_Command.BVCU_PTZ_COMMAND_UP, degree, 0);
                    break;
                case DOWN_SELECTED:
                    ptzControl(1, BVCU_PTZ_Command.BVCU_PTZ_COMMAND_DOWN, degree, 0);
                    break;
                case LEFT_SELECTED:
                    ptzControl(1, BVCU_PTZ_Command.BVCU_PTZ_COMMAND_LEFT, degree, 0);
                    break;
                case RIGHT_SELECTED:
                    ptzControl(1, BVCU_PTZ_Command.BVCU_PTZ_COMMAND_RIGHT, degree, 0);
                    break;
                case ZOOM_IN:
                    // zoomFocusIn(true) sends ZOOM_INC with bStop 1, ending the zoom started by
                    // the pinch.
                    zoomFocusIn(true);
                    break;
                case ZOOM_OUT:
                    zoomFocusOut(true);
                    break;
                // Reposts itself every 1000 ms while an entity is bound and ends when it runs with
                // previewEntity null or at onDestroy. The battery is queried on each tick, but
                // queryDeviceBattery throttles it to once per 10 s.
                case Get_Dialog_Info:
                    if (previewEntity == null) {
                        return;
                    }
                    // Asks the SDK for dialog information on the voice token; the reply is handled
                    // outside this class.
                    BVCU.getSDK().getDialogInfo(previewEntity.getTokenVoice(), BVDialog_Type.DIALOG_CU);
                    queryDeviceBattery(previewEntity.getDeviceID());
                    handler.sendEmptyMessageDelayed(Get_Dialog_Info, 1000);
                    break;
            }
        }
    };

    /**
     * Receives "mcu_channel" broadcasts whose "pram_str" extra is a device ID. The device's
     * channel status comes from the session, not from the intent.
     */
    private class ChannelReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String deviceIDStr = intent.getStringExtra("pram_str");
            BVCU_PUChannelInfo puChannelInfo;

            // First part: the device is mcu's current talk device and its channel reports
            // iOnlineStatus 0. The open talk dialog is closed and the talk state reset to token 0,
            // direction 0 and ID "0000". "PPTstate" with "stopPPT" is broadcast even when no talk
            // token was open.
            if (deviceIDStr.equals(mcu.getDeviceID())) {
                puChannelInfo = mcu.getSession().findPUChannelInfo(deviceIDStr);
                if (puChannelInfo != null && puChannelInfo.iOnlineStatus == 0) {
                    if (mcu.getTalkToken() > 0) {
                        mcu.getConnection().bye(mcu.getTalkToken());
                        mcu.setTalkToken(0);
                        mcu.setTalkDir(0);
                        mcu.setDeviceID("0000");
                    }
                    intent = new Intent();
                    intent.setAction("PPTstate");
                    intent.putExtra("Pstate", "stopPPT");
                    activity.sendBroadcast(intent);
                }
            }
            // Second part: the device is this pane's. A missing channel entry ends handling
            // without any change.
            if (previewEntity != null) {
                if (deviceIDStr.equals(previewEntity.getDeviceID())) {
                    BVCU_PUChannelInfo info = mcu.getSession().findPUChannelInfo(deviceIDStr);
                    if (info == null) {
                        return;
                    }

                    // Online status 1 or an already closed invite leaves the preview alone. Any
                    // other status sends bye for each token above 0 and marks the entity
                    // InviteClose, so later teardown skips the byes.
                    if (info.iOnlineStatus == 1 || previewEntity.getInviteState() == VideoPreviewEntity.InviteState.InviteClose) {

                    } else {
                        Log.d(TAG, "-------------->cloase bye");

                        if (previewEntity.getTokenVoice() > 0)
                            mcu.getConnection().bye(previewEntity.getTokenVoice());
                        if (previewEntity.getTokenVideo() > 0)
                            mcu.getConnection().bye(previewEntity.getTokenVideo());

                        if (previewEntity.getTokenGPS() > 0)
                            mcu.getConnection().bye(previewEntity.getTokenGPS());

                        if (previewEntity.getTokenPtzattr() > 0) {
                            mcu.getConnection().bye(previewEntity.getTokenPtzattr());
                        }
                        previewEntity.setInviteState(VideoPreviewEntity.InviteState.InviteClose);// clear state...
                    }
                }
            }
        }
    }

    /**
     * 这里是自定义一个ChannelReceiver继承自BroadcastReceiver来接收音视频 设备因异常掉线，而发来的广播
     * 在这里关闭音视频连接。
     */
    private ChannelReceiver channelReceiver = new ChannelReceiver();

    /**
     * 在布局xml中使用的构造方法。 传入参数context，attrs
     */
    public DisplayScreenVertical(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A Context that is not an Activity throws ClassCastException here, so the view can only
        // be built inside an activity.
        activity = (Activity) context;
        // Created before inflation, with this pane passed to its constructor.
        setChannelManagerVertical(new DisplayChannelManagerVertical(this, context));
        LayoutInflater.from(context).inflate(R.layout.display_screen_vertical, this, true);
        // Must run before initAction and everything after it: initView finds the child views and
        // creates sharedTools and mcu, which the listeners, receivers and dialog lookup below use.
        initView();
        initAction();
        // Registration lasts until onDestroy; onEvent then receives messages 1500, 2506 and 404.
        EventBus.getDefault().register(this);
        gestureDetector = new GestureDetector(context, onGestureListener);
        cmdManager = new CmdManager(context);
        // The field is always null at this point, so the dialog is always taken from mcu.
        if (dialogPreviewDeviceList == null) {
            dialogPreviewDeviceList = mcu.getDialogPreviewDeviceList();
        }
        // The preference defaults to 1 here (single pane), and in that case this pane registers
        // itself with the dialog.
        if (sharedTools.getShareInt("preview", 1) == 1) {
            dialogPreviewDeviceList.setDialogDeviceList(this);
        }
    }

    /**
     * Attaches click listeners and registers three receivers. onDestroy unregisters the same
     * three, so each one added here needs a matching unregister there.
     */
    private void initAction() {
        // Each view gets its own Click instance; Click dispatches by view ID, so one class serves
        // the frame, full-screen and invite buttons.
        mFrameLayout.setOnClickListener(new Click());
        fullScreenBtn.setOnClickListener(new Click());
        eventSourceInviteBtn.setOnClickListener(new Click());
        // 注册广播 接收通道状态
        registerReceiver();
        logoutRegisterReceiver();
        registerBroadcast();
        // The channel receiver is registered through MCUBroadCast under "mcu_channel", while the
        // other two go through registerAppReceiver.
        MCUBroadCast.registerBoradcastReceiver("mcu_channel", activity,
                channelReceiver);
    }

    /**
     * Looks up every child view, then creates sharedTools and mcu and installs the surface
     * callback. Anything that reads sharedTools or mcu must run after this method.
     */
    private void initView() {
        fullScreenBtn = (ImageButton) this.findViewById(R.id.full_screen_btn);
        stateImage = (ImageView) this.findViewById(R.id.preview_state_iamge);
        mImageButton = (ImageButton) this.findViewById(R.id.display_screen_btn);
        videoRecordImage = (ImageView) this
                .findViewById(R.id.preview_video_record_iamge);
        audioRecordImage = (ImageView) this
                .findViewById(R.id.preview_audio_record_iamge);
        mSurfaceView = (SurfaceView) this
                .findViewById(R.id.display_screen_two_surface);
        mInfoTextView = (TextView) this.findViewById(R.id.display_screen_info);
        // 视频预览状态view
        mFrameLayout = (FrameLayout) this.findViewById(R.id.display_screen_frame);
        mFrameView = (FrameView) this.findViewById(R.id.display_screen_view);
        eventSourceInviteBtn = findViewById(R.id.event_source_inviting_others_btn_vertical);
        volumeWaveView = findViewById(R.id.display_screen_wave_view);
        sharedTools = new SharedTools(activity);
        mHolder = mSurfaceView.getHolder();
        mcu = (MCUApplication) activity.getApplication();

        // 初始调用组合预览
        sharedTools.setShareBoolean("fourToOne", false);

        mHolder.addCallback(new SurfaceHolder.Callback() {

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Clears the flag first, so getSurface stops returning the dying surface, then
                // detaches rendering by sending a null hWnd through onPauseDisplayScreen.
                bSurfaceCreate = false;
                Log.d(TAG, "------------>surfaceDestroyed" + holder);
                isFloatTopOnlyFullScreen = false;
                onPauseDisplayScreen();
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                Log.d(TAG, "------------>surfaceCreated");
                isFloatTopOnlyFullScreen = true;
                bSurfaceCreate = true;
                // Rendering is re-attached only for a real video token (not -1) whose transfer
                // state carries video; voice-only and PPT dialogs are left alone.
                if (previewEntity != null && previewEntity.getTokenVideo() != -1) {
                    if (previewEntity.getTransferState() == VideoPreviewEntity.TransferState.TransferVoiceVideo || previewEntity.getTransferState() == VideoPreviewEntity.TransferState.TransferVideo) {
                        BVCU_DialogControlParam param = new BVCU_DialogControlParam();
                        param.stRender = new BVCU_DialogControlParam_Render();
                        param.stRender.hWnd = mHolder.getSurface();
                        BVCU_Display_Param display_Param = new BVCU_Display_Param();
                        display_Param.fMulZoom = 1;
                        // Uses the static angle, so a rotation chosen in any pane applies here
                        // when the surface is recreated; the angle sent is saved as this pane's
                        // reset point.
                        display_Param.iAngle = currentRotate;
                        resetRotate = display_Param.iAngle;
                        param.stRender.stDisplayParam = display_Param;
                        mcu.getConnection().control(
                                previewEntity.getTokenVideo(),
                                param);
                    }
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format,
                                       int width, int height) {
                Log.d(TAG, "--------->surfaceChanged");
                // Every size change resizes the buffer to the full display and re-derives the wave
                // view height.
                onChangeDisplayScreen();
            }
        });
    }

    /**
     * 添加dialog的 旋转角度
     */
    public void rotationVideo() {
        // Each call advances the shared angle by one step and re-sends the render settings with
        // zoom 1 and the current surface. Starting from 0, successive calls send 270, 180, 90,
        // then 0 again.
        if (previewEntity != null && previewEntity.getTokenVideo() != -1) {
            BVCU_DialogControlParam param = new BVCU_DialogControlParam();
            param.stRender = new BVCU_DialogControlParam_Render();
            BVCU_Display_Param display_Param = new BVCU_Display_Param();
            display_Param.fMulZoom = 1;
            display_Param.iAngle = getRotate();
            param.stRender.stDisplayParam = display_Param;
            param.stRender.hWnd = mHolder.getSurface();
            mcu.getConnection().control(
                    previewEntity.getTokenVideo(),
                    param);
        }
    }

    /**
     * Steps the static angle through 0 → 270 → 180 → 90 → 0 and returns the new value. Any other
     * stored value is returned unchanged.
     */
    private int getRotate() {
        if (currentRotate == 270) {
            currentRotate = 180;
        } else if (currentRotate == 180) {
            currentRotate = 90;
        } else if (currentRotate == 90) {
            currentRotate = 0;
        } else if (currentRotate == 0) {
            currentRotate = 270;
        }
        return currentRotate;
    }

    /**
     * Returns the shared angle to the value this pane last sent in surfaceCreated; it sends
     * nothing to the SDK.
     */
    public void resetRotateFunction() {
        currentRotate = resetRotate;
    }

    /**
     * 设置父窗体预览图标状态
     * <p>
     * type: close close1 close2 close3 close4 video videoVoice voice
     * videoRecord closeVideoRecord videoRecord1 videoRecord2 videoRecord3 videoRecord4 closeVideoRecord1 closeVideoRecord2 closeVideoRecord3 closeVideoRecord4
     * audioRecord closeAudioRecord audioRecord1 audioRecord2 audioRecord3 audioRecord4 closeAudioRecord1 closeAudioRecord2 closeAudioRecord3 closeAudioRecord4
     */
    public void previewStateImage(String imageState) {
        // Plain names change this pane's icons. Names ending in 1 to 4 change the views that
        // chooseFrameSet registered in mcu for that screen, each behind a null check. Every
        // branch, including an unknown name, ends by passing the current type to chooseFunction.
        if (imageState.equals("video")) {
            stateImage.setVisibility(View.VISIBLE);
            stateImage.setBackgroundResource(R.drawable.video_red);
            // Only "video", "videoVoice" and "voice" change type; the close, talk and record names
            // resend whatever type was set last.
            type = 1;
        } else if (imageState.equals("close")) {
            // Hides this pane's three icons but leaves type unchanged.
            stateImage.setVisibility(View.GONE);
            videoRecordImage.setVisibility(View.GONE);
            audioRecordImage.setVisibility(View.GONE);
        } else if (imageState.equals("close1")) {
            // The indexed close names also hide the talk icon, which the plain "close" does not
            // touch.
            if (mcu.getStateImage1() != null) {
                mcu.getStateImage1().setVisibility(View.GONE);
            }
            if (mcu.getTalkImage1() != null) {
                mcu.getTalkImage1().setVisibility(View.GONE);
            }
            if (mcu.getVideoRecordImage1() != null)
                mcu.getVideoRecordImage1().setVisibility(View.GONE);
            if (mcu.getAudioRecordImage1() != null)
                mcu.getAudioRecordImage1().setVisibility(View.GONE);
        } else if (imageState.equals("close2")) {
            if (mcu.getStateImage2() != null) {
                mcu.getStateImage2().setVisibility(View.GONE);
            }
            if (mcu.getTalkImage2() != null) {
                mcu.getTalkImage2().setVisibility(View.GONE);
            }
            if (mcu.getVideoRecordImage2() != null)
                mcu.getVideoRecordImage2().setVisibility(View.GONE);
            if (mcu.getAudioRecordImage2() != null)
                mcu.getAudioRecordImage2().setVisibility(View.GONE);
        } else if (imageState.equals("close3")) {
            if (mcu.getStateImage3() != null) {
                mcu.getStateImage3().setVisibility(View.GONE);
            }
            if (mcu.getTalkImage3() != null) {
                mcu.getTalkImage3().setVisibility(View.GONE);
            }
            if (mcu.getVideoRecordImage3() != null)
                mcu.getVideoRecordImage3().setVisibility(View.GONE);
            if (mcu.getAudioRecordImage3() != null)
                mcu.getAudioRecordImage3().setVisibility(View.GONE);
        } else if (imageState.equals("close4")) {
            if (mcu.getStateImage4() != null) {
                mcu.getStateImage4().setVisibility(View.GONE);
            }
            if (mcu.getTalkImage4() != null) {
                mcu.getTalkImage4().setVisibility(View.GONE);
            }
            if (mcu.getVideoRecordImage4() != null)
                mcu.getVideoRecordImage4().setVisibility(View.GONE);
            if (mcu.getAudioRecordImage4() != null)
                mcu.getAudioRecordImage4().setVisibility(View.GONE);
        } else if (imageState.equals("videoVoice")) {
            stateImage.setVisibility(View.VISIBLE);
            stateImage.setBackgroundResource(R.drawable.video_voice_red);
            type = 0;
        } else if (imageState.equals("voice")) {
            stateImage.setVisibility(View.VISIBLE);
            stateImage.setBackgroundResource(R.drawable.voice_red);
            type = 2;
        } else if (imageState.equals("talk")
                || imageState.equals("closeTalk")) {
            // 对讲状态不修改图标
        } else if (imageState.equals("videoRecord")) {
            videoRecordImage.setVisibility(View.VISIBLE);
            Toast.makeText(activity, activity.getString(R.string.startVideoRecord), Toast.LENGTH_SHORT).show();
        } else if (imageState.equals("closeVideoRecord")) {
            Activity activity1 = activity;
            int tipRes = R.string.stopVideoRecord;
            // The stop toast appears only when the icon was showing, so closing an already stopped
            // recording is silent.
            if (videoRecordImage.getVisibility() != View.GONE) {
                Toast.makeText(activity1, activity.getString(tipRes), Toast.LENGTH_SHORT).show();
            }
            videoRecordImage.setVisibility(View.GONE);
        } else if (imageState.equals("closeVideoRecord1")) {
            if (mcu.getVideoRecordImage1() != null) {
                Activity activity1 = activity;
                int tipRes = R.string.stopVideoRecord;
                if (mcu.getVideoRecordImage1().getVisibility() != View.GONE) {
                    Toast.makeText(activity1, activity.getString(tipRes), Toast.LENGTH_SHORT).show();
                }
                mcu.getVideoRecordImage1().setVisibility(View.GONE);
            }
        } else if (imageState.equals("closeVideoRecord2")) {
            if (mcu.getVideoRecordImage2() != null) {
                Activity activity1 = activity;
                int tipRes = R.string.stopVideoRecord;
                if (mcu.getVideoRecordImage2().getVisibility() != View.GONE) {
                    Toast.makeText(activity1, activity.getString(tipRes), Toast.LENGTH_SHORT).show();
                }
                mcu.getVideoRecordImage2().setVisibility(View.GONE);
            }
        } else if (imageState.equals("closeVideoRecord3")) {
            if (mcu.getVideoRecordImage3() != null) {
                Activity activity1 = activity;
                int tipRes = R.string.stopVideoRecord;
                if (mcu.getVideoRecordImage3().getVisibility() != View.GONE) {
                    Toast.makeText(activity1, activity.getString(tipRes), Toast.LENGTH_SHORT).show();
                }
                mcu.getVideoRecordImage3().setVisibility(View.GONE);
            }
        } else if (imageState.equals("closeVideoRecord4")) {
            if (mcu.getVideoRecordImage4() != null) {
                Activity activity1 = activity;
                int tipRes = R.string.stopVideoRecord;
                if (mcu.getVideoRecordImage4().getVisibility() != View.GONE) {
                    Toast.makeText(activity1, activity.getString(tipRes), Toast.LENGTH_SHORT).show();
                }
                mcu.getVideoRecordImage4().setVisibility(View.GONE);
            }
        } else if (imageState.equals("videoRecord1")) {
            if (mcu.getVideoRecordImage1() != null) {
                mcu.getVideoRecordImage1().setVisibility(View.VISIBLE);
                Toast.makeText(activity, activity.getString(R.string.startVideoRecord), Toast.LENGTH_SHORT)
                        .show();
            }
        } else if (imageState.equals("videoRecord2")) {
            if (mcu.getVideoRecordImage2() != null) {
                mcu.getVideoRecordImage2().setVisibility(View.VISIBLE);
                Toast.makeText(activity, activity.getString(R.string.startVideoRecord), Toast.LENGTH_SHORT)
                        .show();
            }
        } else if (imageState.equals("videoRecord3")) {
            if (mcu.getVideoRecordImage3() != null) {
                mcu.getVideoRecordImage3().setVisibility(View.VISIBLE);
                Toast.makeText(activity, activity.getString(R.string.startVideoRecord), Toast.LENGTH_SHORT)
                        .show();
            }
        } else if (imageState.equals("videoRecord4")) {
            if (mcu.getVideoRecordImage4() != null) {
                mcu.getVideoRecordImage4().setVisibility(View.VISIBLE);
                Toast.makeText(activity, activity.getString(R.string.startVideoRecord), Toast.LENGTH_SHORT)
                        .show();
            }
        } else if (imageState.equals("audioRecord")) {
            audioRecordImage.setVisibility(View.VISIBLE);
            ToastUtils.showToast(mcu, mcu.getString(R.string.StartAudio));
        } else if (imageState.equals("closeAudioRecord")) {
            // Unlike the indexed audio closes, this one toasts even when the icon was already
            // hidden.
            audioRecordImage.setVisibility(View.GONE);
            ToastUtils.showToast(mcu, mcu.getString(R.string.EndAudio));
        } else if (imageState.equals("closeAudioRecord1")) {
            if (mcu.getAudioRecordImage1() != null) {
                if (mcu.getAudioRecordImage1().getVisibility() != View.GONE) {
                    ToastUtils.showToast(mcu, mcu.getString(R.string.EndAudio));
                }
                mcu.getAudioRecordImage1().setVisibility(View.GONE);
            }
        } else if (imageState.equals("closeAudioRecord2")) {
            if (mcu.getAudioRecordImage2() != null) {
                if (mcu.getAudioRecordImage2().getVisibility() != View.GONE) {
                    ToastUtils.showToast(mcu, mcu.getString(R.string.EndAudio));
                }
                mcu.getAudioRecordImage2().setVisibility(View.GONE);
            }
        } else if (imageState.equals("closeAudioRecord3")) {
            if (mcu.getAudioRecordImage3() != null) {
                if (mcu.getAudioRecordImage3().getVisibility() != View.GONE) {
                    ToastUtils.showToast(mcu, mcu.getString(R.string.EndAudio));
                }
                mcu.getAudioRecordImage3().setVisibility(View.GONE);
            }
        } else if (imageState.equals("closeAudioRecord4")) {
            if (mcu.getAudioRecordImage4() != null) {
                if (mcu.getAudioRecordImage4().getVisibility() != View.GONE) {
                    ToastUtils.showToast(mcu, mcu.getString(R.string.EndAudio));
                }
                mcu.getAudioRecordImage4().setVisibility(View.GONE);
            }
        } else if (imageState.equals("audioRecord1")) {
            if (mcu.getAudioRecordImage1() != null) {
                mcu.getAudioRecordImage1().setVisibility(View.VISIBLE);
                ToastUtils.showToast(mcu, mcu.getString(R.string.StartAudio));
            }
        } else if (imageState.equals("audioRecord2")) {
            if (mcu.getAudioRecordImage2() != null) {
                mcu.getAudioRecordImage2().setVisibility(View.VISIBLE);
                ToastUtils.showToast(mcu, mcu.getString(R.string.StartAudio));
            }
        } else if (imageState.equals("audioRecord3")) {
            if (mcu.getAudioRecordImage3() != null) {
                mcu.getAudioRecordImage3().setVisibility(View.VISIBLE);
                ToastUtils.showToast(mcu, mcu.getString(R.string.StartAudio));
            }
        } else if (imageState.equals("audioRecord4")) {
            if (mcu.getAudioRecordImage4() != null) {
                mcu.getAudioRecordImage4().setVisibility(View.VISIBLE);
                ToastUtils.showToast(mcu, mcu.getString(R.string.StartAudio));
            }
        }
        // Reached for every name, so the toolbar's function mode is refreshed even for "talk" and
        // unknown names.
        dialogPreviewDeviceList.getDialogDeviceListCallBack().chooseFunction(type);
    }

    /**
     * The state name sets this pane's icon, but for index 1 to 4 the type sent comes from the
     * bundle's stored screen type. For example, ("voice", 2) shows the voice icon and then sends
     * getScreen2_type. Other indexes keep the type the name set.
     */
    public void previewStateImage(String imageState, int previewIndex) {
        if (imageState.equals("video")) {
            stateImage.setVisibility(View.VISIBLE);
            stateImage.setBackgroundResource(R.drawable.video_red);
            type = 1;
        } else if (imageState.equals("videoVoice")) {
            stateImage.setVisibility(View.VISIBLE);
            stateImage.setBackgroundResource(R.drawable.video_voice_red);
            type = 0;
        } else if (imageState.equals("voice")) {
            stateImage.setVisibility(View.VISIBLE);
            stateImage.setBackgroundResource(R.drawable.voice_red);
            type = 2;
        }
        switch (previewIndex) {
            case 1:
                type = mcu.getVideoPreviewStateBundle().getScreen1_type();
                break;
            case 2:
                type = mcu.getVideoPreviewStateBundle().getScreen2_type();
                break;
            case 3:
                type = mcu.getVideoPreviewStateBundle().getScreen3_type();
                break;
            case 4:
                type = mcu.getVideoPreviewStateBundle().getScreen4_type();
                break;
            default:
                break;
        }
        dialogPreviewDeviceList.getDialogDeviceListCallBack().chooseFunction(type);
    }

    public DisplayChannelManagerVertical getChannelManagerVertical() {
        return mChannelManagerVertical;
    }

    public void setChannelManagerVertical(DisplayChannelManagerVertical mChannelManagerVertical) {
        this.mChannelManagerVertical = mChannelManagerVertical;
    }

    /**
     * Detaches rendering from this pane by sending a null hWnd for the video dialog; the dialog
     * itself stays open.
     */
    public void onPauseDisplayScreen() {
        if (previewEntity != null && previewEntity.getTokenVideo() != -1) {
            BVCU_DialogControlParam param = new BVCU_DialogControlParam();
            param.stRender = new BVCU_DialogControlParam_Render();
            param.stRender.hWnd = null;
            mcu.getConnection().control(previewEntity.getTokenVideo(),
                    param);
        }
    }

    public boolean isChooseFrame() {
        return mShowFrameView;
    }

    /**
     * Keeps the selection flag and the border's visibility in step; chooseFrameSet and
     * setDisplayUnfocus both go through it.
     */
    public void showFrameView(boolean useMode){
        if(useMode){
            mShowFrameView = true;
            mFrameView.setVisibility(View.VISIBLE);
        } else {
            mShowFrameView = false;
            mFrameView.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the surface buffer to the full display size and the wave view height to a third of the
     * frame's measured height. A 900 px frame gives a 300 px wave. Before layout the measured
     * height is 0, giving a zero-height wave.
     */
    public void onChangeDisplayScreen() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindow().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Log.i(TAG, "------width " + displayMetrics.widthPixels
                + ", height " + displayMetrics.heightPixels);
        mHolder.setFixedSize(displayMetrics.widthPixels, displayMetrics.heightPixels);
        //修正视频播放界面波形动画高度
        int mInfoTextViewHeight = mFrameLayout.getHeight();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) volumeWaveView.getLayoutParams();
        params.height = mInfoTextViewHeight / 3;
        volumeWaveView.setLayoutParams(params);
    }

    /**
     * Returns the holder's surface only between surfaceCreated and surfaceDestroyed, otherwise
     * null.
     */
    public Surface getSurface() {
        if (bSurfaceCreate) {
            return mHolder.getSurface();
        }
        return null;
    }

    /**
     * Clears the bound entity's focus and broadcasts "com.mivibex.Display" with its screen ID,
     * then hides the border. An empty pane only hides the border.
     */
    public void setDisplayUnfocus() {
        if (previewEntity != null) {
            previewEntity.setbFocus(false);
            sendBoradCast("com.mivibex.Display", previewEntity.getDisplayScreenID());
        }
        // 隐藏边框
        showFrameView(false);
        if (mShowScreen) {
            // 隐藏按钮
            mImageButton.setVisibility(View.GONE);
        }
    }


    public void setOnDisplayListener(OnDisplayListener o) {
        displayListener = o;
    }

    /**
     * Every broadcast sent here carries the screen ID under "Display_Key"; the shown calls all use
     * "com.mivibex.Display".
     */
    private void sendBoradCast(String action, int displayID) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra("Display_Key", displayID);
        activity.sendBroadcast(intent);
    }

    /**
     * 这里是设置每次点击屏幕黑色边框出现或隐藏
     */
    public void chooseFrameSet() {
        // 判断是否正在对讲,修改正在对讲设备的预览状态
        if (previewEntity != null) {
            // The device's previewing count rises on every call with an entity bound, whether the
            // call selects or deselects the pane: 1 on the first call, 2 on the next. The teardown
            // methods remove the key.
            if (mcu.getPreviewingVideoMap().get(previewEntity.getDeviceID()) == null) {
                mcu.getPreviewingVideoMap().put(previewEntity.getDeviceID(), 1);
            } else {
                mcu.getPreviewingVideoMap().put(previewEntity.getDeviceID(), mcu.getPreviewingVideoMap().get(previewEntity.getDeviceID()) + 1);
            }

            // While the count is at most 1, the PTT flag for this device moves to this pane's
            // screen: all four are cleared and this screen's is set. An unmatched pane sets flag 1
            // only in single-pane mode. Clearing the current PTT device makes this a one-time
            // hand-over.
            if (previewEntity.getDeviceID().equals(mcu.getCurrentPTTDeviceId())) {
                if (mcu.getPreviewingVideoMap().get(previewEntity.getDeviceID()) <= 1) {
                    mcu.getVideoPreviewStateBundle().setPreviewPTT_1(false);
                    mcu.getVideoPreviewStateBundle().setPreviewPTT_2(false);
                    mcu.getVideoPreviewStateBundle().setPreviewPTT_3(false);
                    mcu.getVideoPreviewStateBundle().setPreviewPTT_4(false);
                    if (getDisplayScreenVertical().getId() == mcu.getVideoPreviewStateBundle().getDisplayScreen1_ID()) {
                        mcu.getVideoPreviewStateBundle().setPreviewPTT_1(true);
                    } else if (getDisplayScreenVertical().getId() == mcu.getVideoPreviewStateBundle().getDisplayScreen2_ID()) {
                        mcu.getVideoPreviewStateBundle().setPreviewPTT_2(true);
                    } else if (getDisplayScreenVertical().getId() == mcu.getVideoPreviewStateBundle().getDisplayScreen3_ID()) {
                        mcu.getVideoPreviewStateBundle().setPreviewPTT_3(true);
                    } else if (getDisplayScreenVertical().getId() == mcu.getVideoPreviewStateBundle().getDisplayScreen4_ID()) {
                        mcu.getVideoPreviewStateBundle().setPreviewPTT_4(true);
                    } else {
                        if (sharedTools.getShareInt("preview", 0) == 1) {
                            mcu.getVideoPreviewStateBundle().setPreviewPTT_1(true);
                        }
                    }
                    mcu.setCurrentPTTDeviceId(null);
                }
            }

            // Same hand-over as for PTT, applied to the shout flags and the current shout device.
            if (previewEntity.getDeviceID().equals(mcu.getCurrentShoutDeviceId())) {
                if (mcu.getPreviewingVideoMap().get(previewEntity.getDeviceID()) <= 1) {
                    mcu.getVideoPreviewStateBundle().setPreviewShout_1(false);
                    mcu.getVideoPreviewStateBundle().setPreviewShout_2(false);
                    mcu.getVideoPreviewStateBundle().setPreviewShout_3(false);
                    mcu.getVideoPreviewStateBundle().setPreviewShout_4(false);
                    if (getDisplayScreenVertical().getId() == mcu.getVideoPreviewStateBundle().getDisplayScreen1_ID()) {
                        mcu.getVideoPreviewStateBundle().setPreviewShout_1(true);
                    } else if (getDisplayScreenVertical().getId() == mcu.getVideoPreviewStateBundle().getDisplayScreen2_ID()) {
                        mcu.getVideoPreviewStateBundle().setPreviewShout_2(true);
                    } else if (getDisplayScreenVertical().getId() == mcu.getVideoPreviewStateBundle().getDisplayScreen3_ID()) {
                        mcu.getVideoPreviewStateBundle().setPreviewShout_3(true);
                    } else if (getDisplayScreenVertical().getId() == mcu.getVideoPreviewStateBundle().getDisplayScreen4_ID()) {
                        mcu.getVideoPreviewStateBundle().setPreviewShout_4(true);
                    } else {
                        if (sharedTools.getShareInt("preview", 0) == 1) {
                            mcu.getVideoPreviewStateBundle().setPreviewShout_1(true);
                        }
                    }
                    mcu.setCurrentShoutDeviceId(null);
                }
            }
        }
        if (previewEntity != null) {
            mcu.setCurrentChooseDeviceId(previewEntity.getDeviceID());
            // The flag is read before the toggle below, so previewing becomes true when this call
            // is about to select the pane and false when it is about to deselect it.
            if (mShowFrameView == false) {
                mcu.setPreviewing(true);
            } else {
                mcu.setPreviewing(false);
            }
        } else {
            mcu.setCurrentChooseDeviceId(null);
        }
        // Records this pane as the current display; in four-pane mode setViewInfo writes the
        // talk-success text into the text view of this screen.
        sharedTools.setShareInt("currentDisplayID", getDisplayScreenVertical().getId());
        // Stays 1 when the pane's ID matches none of the four screen IDs, so the toolbar switch
        // below then reads screen 1's state.
        int currentScreenId = 1;
        if (getDisplayScreenVertical().getId() == mcu.getVideoPreviewStateBundle().getDisplayScreen1_ID()) {
            // 当前显示视频图标状态
            currentScreenId = 1;
            // Posts EventBus message 26 when screen 1 is voice-only, 31 through EventBusCustom
            // when it is video-only, and 25 otherwise; the other screens repeat this with their
            // own flags.
            if (mcu.getVideoPreviewStateBundle().isOnlyVoiceForScreen1()) {
                EventBus.getDefault().post(new EventBusMessage(26));
            } else if (mcu.getVideoPreviewStateBundle().isOnlyVideoForScreen1()) {
                EventBusCustom.post(31);
            }else{
                EventBus.getDefault().post(new EventBusMessage(25));
            }
            // Registers this pane's icon views as screen 1's in mcu; the indexed names in
            // previewStateImage and the toolbar switch below act on these registrations.
            mcu.setStateImage1(stateImage);
            mcu.setTalkImage1(talkBtn);
            mcu.setVideoRecordImage1(videoRecordImage);
            mcu.setAudioRecordImage1(audioRecordImage);
            // The account label is "userID : userName(devName)", or "userID(devName)" when the
            // user name is null. For example, ID X1 with no name on device cam shows "X1(cam)".
            if (mcu.getVideoPreviewStateBundle().getUaInfoToShowUserConnect_1() != null) {
                String info = "";
                if (mcu.getVideoPreviewStateBundle().getUaInfoToShowUserConnect_1().szUserName == null) {
                    info = mcu.getVideoPreviewStateBundle().getUaInfoToShowUserConnect_1().szUserID;
                } else {
                    info = mcu.getVideoPreviewStateBundle().getUaInfoToShowUserConnect_1().szUserID + " : " + mcu.getVideoPreviewStateBundle().getUaInfoToShowUserConnect_1().szUserName;
                }
                info += "(" + mcu.getVideoPreviewStateBundle().getUaInfoToShowUserConnect_1().szDevName + ")";
                dialogPreviewDeviceList.setShowCurrentUserAccount(info);
            }
        } else if (getDisplayScreenVertical().getId() == mcu.getVideoPreviewStateBundle().getDisplayScreen2_ID()) {
            // 当前显示视频图标状态
            currentScreenId = 2;
            if (mcu.getVideoPreviewStateBundle().isOnlyVoiceForScreen2()) {
                EventBus.getDefault().post(new EventBusMessage(26));
            } else if (mcu.getVideoPreviewStateBundle().isOnlyVideoForScreen2()) {
                EventBusCustom.post(31);
            } else{
                EventBus.getDefault().post(new EventBusMessage(25));
            }
            mcu.setStateImage2(stateImage);
            mcu.setTalkImage2(talkBtn);
            mcu.setVideoRecordImage2(videoRecordImage);
            mcu.setAudioRecordImage2(audioRecordImage);
            if (mcu.getVideoPreviewStateBundle().getUaInfoToShowUserConnect_2() != null) {
                String info = "";
                if (mcu.getVideoPreviewStateBundle().getUaInfoToShowUserConnect_2().szUserName == null) {
                    info = mcu.getVideoPreviewStateBundle().getUaInfoToShowUserConnect_2().szUserID;
                } else {
                    info = mcu.getVideoPreviewStateBundle().getUaInfoToShowUserConnect_2().szUserID + " : " + mcu.getVideoPreviewStateBundle().getUaInfoToShowUserConnect_2().szUserName;
                }
                info += "(" + mcu.getVideoPreviewStateBundle().getUaInfoToShowUserConnect_2().szDevName + ")";
                dialogPreviewDeviceList.setShowCurrentUserAccount(info);
            }
        } else if (getDisplayScreenVertical().getId() == mcu.getVideoPreviewStateBundle().getDisplayScreen3_ID()) {
            // 当前显示视频图标状态
            currentScreenId = 3;
            if (mcu.getVideoPreviewStateBundle().isOnlyVoiceForScreen3()) {
                EventBus.getDefault().post(new EventBusMessage(26));
            } else if (mcu.getVideoPreviewStateBundle().isOnlyVideoForScreen3()) {
                EventBusCustom.post(31);
            } else{
                EventBus.getDefault().post(new EventBusMessage(25));
            }
            mcu.setStateImage3(stateImage);
            mcu.setTalkImage3(talkBtn);
            mcu.setVideoRecordImage3(videoRecordImage);
            mcu.setAudioRecordImage3(audioRecordImage);
            if (mcu.getVideoPreviewStateBundle().getUaInfoToShowUserConnect_3() != null) {
                String info = "";
                if (mcu.getVideoPreviewStateBundle().getUaInfoToShowUserConnect_3().szUserName == null) {
                    info = mcu.getVideoPreviewStateBundle().getUaInfoToShowUserConnect_3().szUserID;
                } else {
                    info = mcu.getVideoPreviewStateBundle().getUaInfoToShowUserConnect_3().szUserID + " : " + mcu.getVideoPreviewStateBundle().getUaInfoToShowUserConnect_3().szUserName;
                }
                info += "(" + mcu.getVideoPreviewStateBundle().getUaInfoToShowUserConnect_3().szDevName + ")";
                dialogPreviewDeviceList.setShowCurrentUserAccount(info);
            }
        } else if (getDisplayScreenVertical().getId() == mcu.getVideoPreviewStateBundle().getDisplayScreen4_ID()) {
            // 当前显示视频图标状态
            currentScreenId = 4;
            if (mcu.getVideoPreviewStateBundle().isOnlyVoiceForScreen4()) {
                EventBus.getDefault().post(new EventBusMessage(26));
            } else if (mcu.getVideoPreviewStateBundle().isOnlyVideoForScreen4()) {
                EventBusCustom.post(31);
            } else{
                EventBus.getDefault().post(new EventBusMessage(25));
            }
            mcu.setStateImage4(stateImage);
            mcu.setTalkImage4(talkBtn);
            mcu.setVideoRecordImage4(videoRecordImage);
            mcu.setAudioRecordImage4(audioRecordImage);
            if (mcu.getVideoPreviewStateBundle().getUaInfoToShowUserConnect_4() != null) {
                String info = "";
                if (mcu.getVideoPreviewStateBundle().getUaInfoToShowUserConnect_4().szUserName == null) {
                    info = mcu.getVideoPreviewStateBundle().getUaInfoToShowUserConnect_4().szUserID;
                } else {
                    info = mcu.getVideoPreviewStateBundle().getUaInfoToShowUserConnect_4().szUserID + " : " + mcu.getVideoPreviewStateBundle().getUaInfoToShowUserConnect_4().szUserName;
                }
                info += "(" + mcu.getVideoPreviewStateBundle().getUaInfoToShowUserConnect_4().szDevName + ")";
                dialogPreviewDeviceList.setShowCurrentUserAccount(info);
            }
        } else {
            // A pane matching no screen ID registers only its record icons, as screen 1's, and
            // shows screen 1's account text.
            mcu.setVideoRecordImage1(videoRecordImage);
            mcu.setAudioRecordImage1(audioRecordImage);
            if (mcu.getVideoPreviewStateBundle().getUaInfoToShowUserConnect_1() != null) {
                String info = "";
                if (mcu.getVideoPreviewStateBundle().getUaInfoToShowUserConnect_1().szUserName == null) {
                    info = mcu.getVideoPreviewStateBundle().getUaInfoToShowUserConnect_1().szUserID;
                } else {
                    info = mcu.getVideoPreviewStateBundle().getUaInfoToShowUserConnect_1().szUserID + " : " + mcu.getVideoPreviewStateBundle().getUaInfoToShowUserConnect_1().szUserName;
                }
                info += "(" + mcu.getVideoPreviewStateBundle().getUaInfoToShowUserConnect_1().szDevName + ")";
                dialogPreviewDeviceList.setShowCurrentUserAccount(info);
            }
        }
        // Toggle: a selected pane is deselected, with border hidden, focus cleared and broadcast,
        // and the account label emptied. Otherwise the listener is told first, the border shown
        // and focus set and broadcast, so setOnDisplayListener must have been called before any
        // pane is selected.
        if(mShowFrameView) { // 如果正在预览
            // 显示辅助按钮
            showFrameView(false);
            if (mShowScreen) {
                // 隐藏按钮
                mImageButton.setVisibility(View.GONE);
            }

            if (previewEntity != null){
                previewEntity.setbFocus(false);
                sendBoradCast("com.mivibex.Display", previewEntity.getDisplayScreenID());
            }
            dialogPreviewDeviceList.setShowCurrentUserAccount("");
        } else {
            displayListener.onDisplayGetFocus();
            showFrameView(true);

            if (mShowScreen) {
                // 隐藏按钮
                mImageButton.setVisibility(View.GONE);
                mImageButton.setBackgroundResource(R.drawable.del_video_preview);
            }

            if(previewEntity != null){
                previewEntity.setbFocus(true);
                sendBoradCast("com.mivibex.Display", previewEntity.getDisplayScreenID());
            } else {
                dialogPreviewDeviceList.setShowCurrentUserAccount("");
            }
        }
        // isPreviewing is true only when the pane is now selected and the preview manager holds an
        // entity for this pane's ID.
        boolean isPreviewing = false;
        if (mShowFrameView) {
            if(mcu.getConnection().getVideoPreviewManager().getPreviewByScreenID(getDisplayScreenVertical().getId()) != null){
                if (null == mcu.getConnection().getVideoPreviewManager().getPreviewByScreenID(getDisplayScreenVertical().getId()).getDeviceID()) {
                    // An entity with a null device ID ends the method here, so neither the toolbar
                    // flags nor the red highlights below are updated.
                    return;
                }
                isPreviewing = true;
                dialogPreviewDeviceList.getDialogDeviceListCallBack().previewing(true);
                dialogPreviewDeviceList.getDialogDeviceListCallBack().setToolAble(true);
            } else {
                dialogPreviewDeviceList.getDialogDeviceListCallBack().previewing(false);
                dialogPreviewDeviceList.getDialogDeviceListCallBack().setToolAble(false);
            }

        } else {
            dialogPreviewDeviceList.getDialogDeviceListCallBack().previewing(false);
            dialogPreviewDeviceList.getDialogDeviceListCallBack().setToolAble(false);
        }
        // For the screen just resolved, each active video record, PTT, shout or audio record turns
        // its toolbar button red, but only while previewing. The screen's stored type is then sent
        // to chooseFunction in every case.
        switch (currentScreenId) {
            case 1:
                if (mcu.getVideoRecordImage1() != null && mcu.getVideoRecordImage1().getVisibility() == View.VISIBLE && isPreviewing) {
                    dialogPreviewDeviceList.getDialogDeviceListCallBack().setVideoRecordBtnDrawable(R.drawable.preview_video_record_big_red_new);
                }
                if (mcu.getVideoPreviewStateBundle().isPreviewPTT_1() && isPreviewing) {
                    dialogPreviewDeviceList.getDialogDeviceListCallBack().setPTTBtnDrawable(R.drawable.preview_talk_back_big_red_new);
                }
                if (mcu.getVideoPreviewStateBundle().isPreviewShout_1() && isPreviewing) {
                    dialogPreviewDeviceList.getDialogDeviceListCallBack().setShoutBtnDrawable(R.drawable.preview_shout_big_red_new);
                }
                if (mcu.getAudioRecordImage1() != null && mcu.getAudioRecordImage1().getVisibility() == View.VISIBLE && isPreviewing) {
                    dialogPreviewDeviceList.getDialogDeviceListCallBack().setAudioRecordBtnDrawable(R.drawable.preview_audio_record_big_red_new);
                }
                dialogPreviewDeviceList.getDialogDeviceListCallBack().chooseFunction(mcu.getVideoPreviewStateBundle().getScreen1_type());
                break;
            case 2:
                if (mcu.getVideoRecordImage2() != null && mcu.getVideoRecordImage2().getVisibility() == View.VISIBLE && isPreviewing) {
                    dialogPreviewDeviceList.getDialogDeviceListCallBack().setVideoRecordBtnDrawable(R.drawable.preview_video_record_big_red_new);
                }
                if (mcu.getVideoPreviewStateBundle().isPreviewPTT_2() && isPreviewing) {
                    dialogPreviewDeviceList.getDialogDeviceListCallBack().setPTTBtnDrawable(R.drawable.preview_talk_back_big_red_new);
                }
                if (mcu.getVideoPreviewStateBundle().isPreviewShout_2() && isPreviewing) {
                    dialogPreviewDeviceList.getDialogDeviceListCallBack().setShoutBtnDrawable(R.drawable.preview_shout_big_red_new);
                }
                if (mcu.getAudioRecordImage2() != null && mcu.getAudioRecordImage2().getVisibility() == View.VISIBLE && isPreviewing) {
                    dialogPreviewDeviceList.getDialogDeviceListCallBack().setAudioRecordBtnDrawable(R.drawable.preview_audio_record_big_red_new);
                }
                dialogPreviewDeviceList.getDialogDeviceListCallBack().chooseFunction(mcu.getVideoPreviewStateBundle().getScreen2_type());
                break;
            case 3:
                if (mcu.getVideoRecordImage3() != null && mcu.getVideoRecordImage3().getVisibility() == View.VISIBLE && isPreviewing) {
                    dialogPreviewDeviceList.getDialogDeviceListCallBack().setVideoRecordBtnDrawable(R.drawable.preview_video_record_big_red_new);
                }
                if (mcu.getVideoPreviewStateBundle().isPreviewPTT_3() && isPreviewing) {
                    dialogPreviewDeviceList.getDialogDeviceListCallBack().setPTTBtnDrawable(R.drawable.preview_talk_back_big_red_new);
                }
                if (mcu.getVideoPreviewStateBundle().isPreviewShout_3() && isPreviewing) {
                    dialogPreviewDeviceList.getDialogDeviceListCallBack().setShoutBtnDrawable(R.drawable.preview_shout_big_red_new);
                }
                if (mcu.getAudioRecordImage3() != null && mcu.getAudioRecordImage3().getVisibility() == View.VISIBLE && isPreviewing) {
                    dialogPreviewDeviceList.getDialogDeviceListCallBack().setAudioRecordBtnDrawable(R.drawable.preview_audio_record_big_red_new);
                }
                dialogPreviewDeviceList.getDialogDeviceListCallBack().chooseFunction(mcu.getVideoPreviewStateBundle().getScreen3_type());
                break;
            case 4:
                if (mcu.getVideoRecordImage4() != null && mcu.getVideoRecordImage4().getVisibility() == View.VISIBLE && isPreviewing) {
                    dialogPreviewDeviceList.getDialogDeviceListCallBack().setVideoRecordBtnDrawable(R.drawable.preview_video_record_big_red_new);
                }
                if (mcu.getVideoPreviewStateBundle().isPreviewPTT_4() && isPreviewing) {
                    dialogPreviewDeviceList.getDialogDeviceListCallBack().setPTTBtnDrawable(R.drawable.preview_talk_back_big_red_new);
                }
                if (mcu.getVideoPreviewStateBundle().isPreviewShout_4() && isPreviewing) {
                    dialogPreviewDeviceList.getDialogDeviceListCallBack().setShoutBtnDrawable(R.drawable.preview_shout_big_red_new);
                }
                if (mcu.getAudioRecordImage4() != null && mcu.getAudioRecordImage4().getVisibility() == View.VISIBLE && isPreviewing) {
                    dialogPreviewDeviceList.getDialogDeviceListCallBack().setAudioRecordBtnDrawable(R.drawable.preview_audio_record_big_red_new);
                }
                dialogPreviewDeviceList.getDialogDeviceListCallBack().chooseFunction(mcu.getVideoPreviewStateBundle().getScreen4_type());
                break;
            default:
                break;
        }
    }

    /**
     * The new video text is always stored, but the label is rebuilt only after a successful
     * invite, as channel, video, location and power joined by three spaces. Before success the
     * text waits for the next GPS or battery update.
     */
    public void changePreviewInfo(String info) {
        videoInfoText = info;
        if (previewEntity != null
                && previewEntity.getInviteState() == VideoPreviewEntity.InviteState.InviteStateSuccess) {
            mInfoTextView.setText(channelInfoText + "   " + videoInfoText
                    + "   " + locationType + "   " + powerInfo);
        }
    }

    /**
     * 如果是通过通告访问,则在访问设备视频成功后,将通告设置为已处理
     */
    private void eventSourceDone(NoticeEventSourceEntity entity) {
        // Sends a control command with the event-process submethod, aimed at the notice's ID. It
        // carries the notice's source event, index -1, processed flag 1, the logged-in user name
        // as processor and an empty description.
        BVCU_Command command = new BVCU_Command();
        command.iMethod = BVCU_Method.BVCU_METHOD_CONTROL;
        command.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_EVENT_PROCESS;
        command.szTargetID = entity.getId();
        command.iTargetIndex = 0;
        command.stMsgContent = new BVCU_CmdMsgContent();
        BVCU_Event_SourceSaved event_SourceSaved = new BVCU_Event_SourceSaved();
        event_SourceSaved.stEvent = entity.getSource();
        event_SourceSaved.iEventIndex = -1;
        event_SourceSaved.bProcessed = 1;
        event_SourceSaved.szProcesserID = mcu.getServerParam().szUserName;
        event_SourceSaved.szProcesserDesc = "";
        command.stMsgContent.pData = event_SourceSaved;
        command.stMsgContent.iDataCount = 1;
        mcu.getConnection().sendCmd(command);
    }

    private void setViewInfo() {
        // Runs on every state change and again after a pane is destroyed; message 22 is posted on
        // every call. The label follows the invite state. result is the status from the last
        // "com.mivibex.Screen" broadcast, or -1 when it was absent.
        EventBus.getDefault().post(new EventBusMessage(22));
        if (previewEntity != null) {
            // On failure, a PPT dialog shows the talk-failure text; any other dialog shows the
            // dispatch-failure text followed by result.
            if (previewEntity.getInviteState() == VideoPreviewEntity.InviteState.InviteStateFail) {
                if (previewEntity.getTransferState() == VideoPreviewEntity.TransferState.TransferPPT) {
                    mInfoTextView.setText(activity.getString(R.string.TalkFailing));
                } else {
                    mInfoTextView.setText(activity.getString(R.string.Dispatch_operation_failed) + " " + result);
                    // The "handled by others" toast needs one of the three activities to be alive
                    // and the intent type to be "device_event_source".
                    if ((mcu.getMainActivity() != null || mcu.getMainActivityT6A() != null || mcu.getPreviewVideoVerticalActivity() != null) && PrimaryActivity.getIntentType(mcu).equals("device_event_source")) {
                        Toast.makeText(activity, activity.getString(R.string.handledByOthers), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            if (previewEntity.getInviteState() == VideoPreviewEntity.InviteState.InviteStateing) {
                mInfoTextView.setText(activity.getString(R.string.VideoOpening));
            }

            if (previewEntity.getInviteState() == VideoPreviewEntity.InviteState.InviteStateSuccess) {
                // Each call in the success state with an event-source intent sends the processed
                // command again and removes the notice from mcu's list.
                if (PrimaryActivity.getIntentType(mcu).equals("device_event_source")) {
                    eventSourceInviteBtn.setVisibility(VISIBLE);
                    eventSourceDone(PrimaryActivity.getEventSourceEntity(mcu));
                    removeNoticeEventSource(PrimaryActivity.getEventSourceEntity(mcu).getId());
                } else {
                    eventSourceInviteBtn.setVisibility(GONE);
                }

                // For a PPT dialog, single-pane mode writes the talk-success text in this pane's
                // label. Four-pane mode writes it only when "clickTalk" is true, into the text
                // view of the screen stored as "currentDisplayID" by chooseFrameSet, which need
                // not be this pane.
                if (previewEntity.getTransferState() == VideoPreviewEntity.TransferState.TransferPPT) {
                    if (sharedTools.getShareInt("preview", 0) == 1) {
                        mInfoTextView.setText(activity.getString(R.string.TalkSuccess));
                    } else if (sharedTools.getShareInt("preview", 0) == 4) {
                        if (sharedTools.getShareBoolean("clickTalk", false)) {
                            if (sharedTools.getShareInt("currentDisplayID", 0) == mcu.getVideoPreviewStateBundle().getDisplayScreen1_ID()) {
                                if (mcu.getTextView1() != null) {
                                    mcu.getTextView1().setText(activity.getString(R.string.TalkSuccess));
                                }
                            } else if (sharedTools.getShareInt("currentDisplayID", 0) == mcu.getVideoPreviewStateBundle().getDisplayScreen2_ID()) {
                                if (mcu.getTextView2() != null) {
                                    mcu.getTextView2().setText(activity.getString(R.string.TalkSuccess));
                                }
                            } else if (sharedTools.getShareInt("currentDisplayID", 0) == mcu.getVideoPreviewStateBundle().getDisplayScreen3_ID()) {
                                if (mcu.getTextView3() != null) {
                                    mcu.getTextView3().setText(activity.getString(R.string.TalkSuccess));
                                }
                            } else if (sharedTools.getShareInt("currentDisplayID", 0) == mcu.getVideoPreviewStateBundle().getDisplayScreen4_ID()) {
                                if (mcu.getTextView4() != null) {
                                    mcu.getTextView4().setText(activity.getString(R.string.TalkSuccess));
                                }
                            }
                        }
                    }
                } else {
                    // For a non-PPT dialog with "clickTalk" false, the label becomes "deviceID
                    // Channel:n", saved as channelInfoText for later label rebuilds, and the 1 s
                    // dialog-info polling starts.
                    if (!sharedTools.getShareBoolean("clickTalk", false)) {
                        mInfo = previewEntity.getDeviceID() + " " + activity.getString(R.string.Channel) + ":"
                                + previewEntity.getDeviceChannel();
                        mInfoTextView.setText(mInfo);
                        channelInfoText = mInfo;
                        handler.sendEmptyMessageDelayed(Get_Dialog_Info, 1000);
                    }

                }
            }
            // 发送广播给地图模块，请求对应的车辆位置信息
            Intent intent = new Intent();
            intent.setAction("com.mivibex.bvmap.LOCATE");
            intent.putExtra("FUNC", previewEntity.getDeviceID());
            activity.sendBroadcast(intent);
            // Account info comes from the map of query results keyed by device ID; a missing entry
            // leads to the fallback built below.
            BVCU_Search_UAInfo uaInfoToShowUserConnect = BVCU_QueryCmdEvent
                    .getUaInfoMap().get(previewEntity.getDeviceID());
            if (sharedTools.getShareInt("preview", 0) == 4) {
                for (int previewIndex = 1; previewIndex < 5; previewIndex++) {
                    // The match is by reference, so only the very entity object the preview
                    // manager holds for screens 1 to 4 selects an index; a copy would match none.
                    if (previewEntity == getPreviewEntityFour(previewIndex)) {
                        if (previewIndex == 1) {
                            // Registers this pane's label, info text, surface view and entity in
                            // mcu under screen 1, where teardown and the talk-success path find
                            // them.
                            mcu.setTextView1(mInfoTextView);
                            mcu.setInfo1(mInfo);
                            mcu.getVideoPreviewStateBundle().setSurfaceView1(mSurfaceView);
                            mcu.setPreviewEntity1(previewEntity);
                            if (uaInfoToShowUserConnect != null) {
                                mcu.getVideoPreviewStateBundle().setUaInfoToShowUserConnect_1(uaInfoToShowUserConnect);
                                dialogPreviewDeviceList.setShowCurrentUserAccount(uaInfoToShowUserConnect.szUserID + " : " + uaInfoToShowUserConnect.szUserName + "(" + uaInfoToShowUserConnect.szDevName + ")");
                            } else {
                                // Fallback account: the device ID as user ID, and a device name
                                // from the UA name list when the ID contains "UA", otherwise from
                                // the device list's outline title. The user name is left unset, so
                                // the label uses the "ID(name)" form.
                                uaInfoToShowUserConnect = new BVCU_Search_UAInfo();
                                uaInfoToShowUserConnect.szUserID = previewEntity.getDeviceID();
                                if (previewEntity.getDeviceID().contains("UA")) {
                                    String name = dialogPreviewDeviceList.getUaNameByDeviceId(previewEntity.getDeviceID());
                                    if (name != null) {
                                        uaInfoToShowUserConnect.szDevName = name;
                                    }
                                } else {
                                    DeviceElementEntity entity = dialogPreviewDeviceList.getEntityByDeviceId(previewEntity.getDeviceID());
                                    if (entity != null) {
                                        uaInfoToShowUserConnect.szDevName = entity.getOutlineTitle();
                                    }
                                }
                                mcu.getVideoPreviewStateBundle().setUaInfoToShowUserConnect_1(uaInfoToShowUserConnect);
                                dialogPreviewDeviceList.setShowCurrentUserAccount(uaInfoToShowUserConnect.szUserID + "(" + uaInfoToShowUserConnect.szDevName + ")");
                            }
                        } else if (previewIndex == 2) {
                            mcu.setTextView2(mInfoTextView);
                            mcu.setInfo2(mInfo);
                            mcu.getVideoPreviewStateBundle().setSurfaceView2(mSurfaceView);
                            mcu.setPreviewEntity2(previewEntity);
                            if (uaInfoToShowUserConnect != null) {
                                mcu.getVideoPreviewStateBundle().setUaInfoToShowUserConnect_2(uaInfoToShowUserConnect);
                                dialogPreviewDeviceList.setShowCurrentUserAccount(uaInfoToShowUserConnect.szUserID + " : " + uaInfoToShowUserConnect.szUserName + "(" + uaInfoToShowUserConnect.szDevName + ")");
                            } else {
                                uaInfoToShowUserConnect = new BVCU_Search_UAInfo();
                                uaInfoToShowUserConnect.szUserID = previewEntity.getDeviceID();
                                if (previewEntity.getDeviceID().contains("UA")) {
                                    String name = dialogPreviewDeviceList.getUaNameByDeviceId(previewEntity.getDeviceID());
                                    if (name != null) {
                                        uaInfoToShowUserConnect.szDevName = name;
                                    }
                                } else {
                                    DeviceElementEntity entity = dialogPreviewDeviceList.getEntityByDeviceId(previewEntity.getDeviceID());
                                    if (entity != null) {
                                        uaInfoToShowUserConnect.szDevName = entity.getOutlineTitle();
                                    }
                                }
                                mcu.getVideoPreviewStateBundle().setUaInfoToShowUserConnect_2(uaInfoToShowUserConnect);
                                dialogPreviewDeviceList.setShowCurrentUserAccount(uaInfoToShowUserConnect.szUserID + "(" + uaInfoToShowUserConnect.szDevName + ")");
                            }
                        } else if (previewIndex == 3) {
                            mcu.setTextView3(mInfoTextView);
                            mcu.setInfo3(mInfo);
                            mcu.getVideoPreviewStateBundle().setSurfaceView3(mSurfaceView);
                            mcu.setPreviewEntity3(previewEntity);
                            if (uaInfoToShowUserConnect != null) {
                                mcu.getVideoPreviewStateBundle().setUaInfoToShowUserConnect_3(uaInfoToShowUserConnect);
                                dialogPreviewDeviceList.setShowCurrentUserAccount(uaInfoToShowUserConnect.szUserID + " : " + uaInfoToShowUserConnect.szUserName + "(" + uaInfoToShowUserConnect.szDevName + ")");
                            } else {
                                uaInfoToShowUserConnect = new BVCU_Search_UAInfo();
                                uaInfoToShowUserConnect.szUserID = previewEntity.getDeviceID();
                                if (previewEntity.getDeviceID().contains("UA")) {
                                    String name = dialogPreviewDeviceList.getUaNameByDeviceId(previewEntity.getDeviceID());
                                    if (name != null) {
                                        uaInfoToShowUserConnect.szDevName = name;
                                    }
                                } else {
                                    DeviceElementEntity entity = dialogPreviewDeviceList.getEntityByDeviceId(previewEntity.getDeviceID());
                                    if (entity != null) {
                                        uaInfoToShowUserConnect.szDevName = entity.getOutlineTitle();
                                    }
                                }
                                mcu.getVideoPreviewStateBundle().setUaInfoToShowUserConnect_3(uaInfoToShowUserConnect);
                                dialogPreviewDeviceList.setShowCurrentUserAccount(uaInfoToShowUserConnect.szUserID + "(" + uaInfoToShowUserConnect.szDevName + ")");
                            }
                        } else if (previewIndex == 4) {
                            mcu.setTextView4(mInfoTextView);
                            mcu.setInfo4(mInfo);
                            mcu.getVideoPreviewStateBundle().setSurfaceView4(mSurfaceView);
                            mcu.setPreviewEntity4(previewEntity);
                            if (uaInfoToShowUserConnect != null) {
                                mcu.getVideoPreviewStateBundle().setUaInfoToShowUserConnect_4(uaInfoToShowUserConnect);
                                dialogPreviewDeviceList.setShowCurrentUserAccount(uaInfoToShowUserConnect.szUserID + " : " + uaInfoToShowUserConnect.szUserName + "(" + uaInfoToShowUserConnect.szDevName + ")");
                            } else {
                                uaInfoToShowUserConnect = new BVCU_Search_UAInfo();
                                uaInfoToShowUserConnect.szUserID = previewEntity.getDeviceID();
                                if (previewEntity.getDeviceID().contains("UA")) {
                                    String name = dialogPreviewDeviceList.getUaNameByDeviceId(previewEntity.getDeviceID());
                                    if (name != null) {
                                        uaInfoToShowUserConnect.szDevName = name;
                                    }
                                } else {
                                    DeviceElementEntity entity = dialogPreviewDeviceList.getEntityByDeviceId(previewEntity.getDeviceID());
                                    if (entity != null) {
                                        uaInfoToShowUserConnect.szDevName = entity.getOutlineTitle();
                                    }
                                }
                                mcu.getVideoPreviewStateBundle().setUaInfoToShowUserConnect_4(uaInfoToShowUserConnect);
                                dialogPreviewDeviceList.setShowCurrentUserAccount(uaInfoToShowUserConnect.szUserID + "(" + uaInfoToShowUserConnect.szDevName + ")");
                            }
                        }
                    }
                }
            } else {
                // In single-pane mode the account info is always stored under screen 1.
                if (uaInfoToShowUserConnect != null) {
                    mcu.getVideoPreviewStateBundle().setUaInfoToShowUserConnect_1(uaInfoToShowUserConnect);
                    dialogPreviewDeviceList.setShowCurrentUserAccount(uaInfoToShowUserConnect.szUserID + " : " + uaInfoToShowUserConnect.szUserName + "(" + uaInfoToShowUserConnect.szDevName + ")");
                } else {
                    uaInfoToShowUserConnect = new BVCU_Search_UAInfo();
                    uaInfoToShowUserConnect.szUserID = previewEntity.getDeviceID();
                    if (previewEntity.getDeviceID().contains("UA")) {
                        String name = dialogPreviewDeviceList.getUaNameByDeviceId(previewEntity.getDeviceID());
                        if (name != null) {
                            uaInfoToShowUserConnect.szDevName = name;
                        }
                    } else {
                        DeviceElementEntity entity = dialogPreviewDeviceList.getEntityByDeviceId(previewEntity.getDeviceID());
                        if (entity != null) {
                            uaInfoToShowUserConnect.szDevName = entity.getOutlineTitle();
                        }
                    }
                    dialogPreviewDeviceList.setShowCurrentUserAccount(uaInfoToShowUserConnect.szUserID + "(" + uaInfoToShowUserConnect.szDevName + ")");
                    mcu.getVideoPreviewStateBundle().setUaInfoToShowUserConnect_1(uaInfoToShowUserConnect);
                }
            }
        } else {
            // An empty pane shows the no-video text only in single-pane mode; in four-pane mode
            // the label keeps its last text here.
            if (sharedTools.getShareInt("preview", 0) == 1) {
                mInfoTextView.setText(activity.getString(R.string.NoVideo));
            }

        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Pinch zoom runs only with an entity bound, since the zoom commands read its device ID
        // and channel.
        if (previewEntity != null) {
            int count = event.getPointerCount();
            // When the second finger goes down, the distance between the two pointers is recorded
            // as the pinch start.
            if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN
                    && 2 == count) {
                int xlen = Math.abs((int) event.getX(0)
                        - (int) event.getX(1));
                int ylen = Math.abs((int) event.getY(0)
                        - (int) event.getY(1));
                nLenStart = Math.sqrt((double) xlen * xlen + (double) ylen * ylen);
            } else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP
                    && 2 == count) {
                int xlen = Math.abs((int) event.getX(0)
                        - (int) event.getX(1));
                int ylen = Math.abs((int) event.getY(0)
                        - (int) event.getY(1));
                double len = Math.sqrt((double) xlen * xlen + (double) ylen * ylen);

                if (len > nLenStart) {
                    // 放大
                    zoomFocusIn(false);

                    Message message = new Message();
                    message.what = ZOOM_IN;
                    handler.sendMessageDelayed(message, 500);
                } else if (len < nLenStart) {
                    // 缩小
                    zoomFocusOut(false);

                    Message message = new Message();
                    message.what = ZOOM_OUT;
                    handler.sendMessageDelayed(message, 500);
                }
            }
        }
        // Every event also reaches the fling detector, so a two-finger gesture can trigger both a
        // zoom and a pan.
        gestureDetector.onTouchEvent(event);
        // Returning true on every event, including the first down, keeps the rest of the gesture
        // coming to this view.
        return true;
    }

    /**
     * Delivered on the main thread. Only message types 1500 (GPS data), 2506 (battery reply) and
     * 404 (teardown) are handled.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusMessage eb) {

        switch (eb.getMessageType()) {
            case 1500:// 接收gps历史数据
                // The first object is an array of GPS records. Only records for this pane's device
                // after a successful invite update the label: a star count above 0 shows the
                // satellite text, and 0 shows the base-station text.
                BVCU_PUCFG_GPSData[] GPSResponseArr = (BVCU_PUCFG_GPSData[]) eb.getObjectArray()[0];
                for (BVCU_PUCFG_GPSData GPSResponse : GPSResponseArr) {
                    if (previewEntity != null
                            && previewEntity.getInviteState() == VideoPreviewEntity.InviteState.InviteStateSuccess
                            && previewEntity.getDeviceID().equals(GPSResponse.pPUID)) {
                        if (previewEntity != null
                                && previewEntity.getInviteState() == VideoPreviewEntity.InviteState.InviteStateSuccess) {
                            if (previewEntity.getInviteState() == VideoPreviewEntity.InviteState.InviteStateSuccess) {
                                if (GPSResponse.iStarCount > 0) {
                                    locationType = activity.getString(R.string.SatellitePositioning);
                                } else {
                                    locationType = activity.getString(R.string.BaseStationLocation);
                                }
                                mInfoTextView.setText(channelInfoText + "   " + videoInfoText + "   " + locationType
                                        + "   " + powerInfo);
                            }
                        }
                    }
                }
                break;
            case 2506:
                int itoken = (int) eb.getObjectArray()[0];
                // A reply counts only when its token matches the one from the last battery query.
                // For example, power 80 gives "80%", which is shown at once after a successful
                // invite and kept otherwise.
                if (itoken == powerToken) {
                    int power = (int) eb.getObjectArray()[1];
                    powerInfo = power + "%";
                    if (previewEntity != null
                            && previewEntity.getInviteState() == VideoPreviewEntity.InviteState.InviteStateSuccess) {
                        mInfoTextView.setText(channelInfoText + "   " + videoInfoText + "   " + locationType + "   " + powerInfo);
                    }
                }
                break;
            case 404:
                // mShowScreen makes the teardown run once until setPreviewEntity or openScreen
                // sets it again. Index 0 matches no screen in four-pane mode; in single-pane mode
                // the index-0 call empties the pane and the later calls find no entity.
                if (mShowScreen) {
                    mShowScreen = false;
                    destroyDisplayScreen(0);
                    destroyDisplayScreen(1);
                    destroyDisplayScreen(2);
                    destroyDisplayScreen(3);
                    destroyDisplayScreen(4);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Throttles to one query per 10 s. With the last query at 0 ms, a call at 4000 ms returns, and
     * one at 10000 ms queries and stores the new token that onEvent matches replies against.
     */
    private void queryDeviceBattery(String deviceId) {
        // 每10s询问一次电量情况
        if (System.currentTimeMillis() - lastQueryTime < 10000) {
            return;
        }
        lastQueryTime = System.currentTimeMillis();
        powerToken = IMControl.queryDeviceBattery(deviceId);
    }

    /**
     * ptz 控制
     */
    private void ptzControl(int Operation, int Command, int degree, int preset) {
        // Operation goes into bStop (0 starts, 1 stops), degree into iParam2 and preset into
        // iParam1. The target index is 0, while the zoom commands target the entity's channel.
        BVCU_Command command = new BVCU_Command();
        command.iMethod = BVCU_Method.BVCU_METHOD_CONTROL;
        command.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_PU_PTZCONTROL;// 设备控制
        command.szTargetID = previewEntity.getDeviceID();
        command.iTargetIndex = 0;
        command.stMsgContent = new BVCU_CmdMsgContent();
        BVCU_PUCFG_PTZControl ptzControl = new BVCU_PUCFG_PTZControl();
        ptzControl.iPTZCommand = Command;
        ptzControl.bStop = Operation;
        ptzControl.iParam1 = preset;
        ptzControl.iParam2 = degree;
        ptzControl.iParam3 = 0;
        command.stMsgContent.pData = ptzControl;
        command.stMsgContent.iDataCount = 1;
        mcu.getConnection().sendCmd(command);

    }


    /**
     * control false starts ZOOM_INC and true stops it; all parameters are 0 and the target is the
     * bound device's channel.
     */
    private void zoomFocusIn(boolean control) {
        BVCU_Command command = new BVCU_Command();
        command.iMethod = BVCU_Method.BVCU_METHOD_CONTROL;
        command.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_PU_PTZCONTROL;// 设备控制
        command.szTargetID = previewEntity.getDeviceID();
        command.iTargetIndex = previewEntity.getDeviceChannel();
        command.stMsgContent = new BVCU_CmdMsgContent();
        BVCU_PUCFG_PTZControl ptzControl = new BVCU_PUCFG_PTZControl();
        ptzControl.iPTZCommand = BVCU_PTZ_Command.BVCU_PTZ_COMMAND_ZOOM_INC;
        ptzControl.bStop = control ? 1 : 0;
        ptzControl.iParam3 = 0;
        ptzControl.iParam1 = 0;
        ptzControl.iParam2 = 0;
        command.stMsgContent.pData = ptzControl;
        command.stMsgContent.iDataCount = 1;
        mcu.getConnection().sendCmd(command);

    }

    /**
     * Mirror of zoomFocusIn with ZOOM_DEC: false starts zooming out, true stops it.
     */
    private void zoomFocusOut(boolean control) {
        BVCU_Command command = new BVCU_Command();
        command.iMethod = BVCU_Method.BVCU_METHOD_CONTROL;
        command.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_PU_PTZCONTROL;// 设备控制
        command.szTargetID = previewEntity.getDeviceID();
        command.iTargetIndex = previewEntity.getDeviceChannel();
        command.stMsgContent = new BVCU_CmdMsgContent();
        BVCU_PUCFG_PTZControl ptzControl = new BVCU_PUCFG_PTZControl();
        ptzControl.iPTZCommand = BVCU_PTZ_Command.BVCU_PTZ_COMMAND_ZOOM_DEC;
        ptzControl.bStop = control ? 1 : 0;
        ptzControl.iParam3 = 0;
        ptzControl.iParam1 = 0;
        ptzControl.iParam2 = 0;
        command.stMsgContent.pData = ptzControl;
        command.stMsgContent.iDataCount = 1;
        mcu.getConnection().sendCmd(command);
    }

    /**
     * 当设备onClick响应的时候，屏蔽掉
     */
    public void isFrameLayoutClick(boolean btn) {
        // true makes the frame unclickable and hides the border without clearing mShowFrameView.
        // false installs a fresh listener, and setOnClickListener also makes the frame clickable
        // again.
        if (btn) {
            mFrameLayout.setClickable(false);
            mFrameView.setVisibility(View.GONE);
        } else {
            mFrameLayout.setOnClickListener(new Click());
        }
    }

    /**
     * Sets the surface buffer to half the stored container size in each direction, so a 1080 by
     * 1920 container gives 540 by 960.
     */
    public void onChangeDisplayScreenAgain() {
        mHolder.setFixedSize(mcu.getPreviewContainerWidth() / 2,
                mcu.getPreviewContainerHeight() / 2);
        Log.d(TAG, "--update--width--->"
                + mcu.getPreviewContainerWidth() / 2 + "--update--height--->"
                + mcu.getPreviewContainerHeight() / 2);
    }

    /**
     * Maps a screen index from 1 to 4 to the entity the preview manager holds for that screen's
     * ID; any other index returns null.
     */
    public VideoPreviewEntity getPreviewEntityFour(int index) {
        VideoPreviewEntity videoPreviewEntity = null;
        if (index == 1) {
            videoPreviewEntity = mcu.getConnection().getVideoPreviewManager().getPreviewByScreenID(mcu.getVideoPreviewStateBundle().getDisplayScreen1_ID());
        } else if (index == 2) {
            videoPreviewEntity = mcu.getConnection().getVideoPreviewManager().getPreviewByScreenID(mcu.getVideoPreviewStateBundle().getDisplayScreen2_ID());
        } else if (index == 3) {
            videoPreviewEntity = mcu.getConnection().getVideoPreviewManager().getPreviewByScreenID(mcu.getVideoPreviewStateBundle().getDisplayScreen3_ID());
        } else if (index == 4) {
            videoPreviewEntity = mcu.getConnection().getVideoPreviewManager().getPreviewByScreenID(mcu.getVideoPreviewStateBundle().getDisplayScreen4_ID());
        }
        return videoPreviewEntity;
    }

    /**
     * 销毁
     */
    public void destroyDisplayScreen(int index) {
        // Four-pane mode acts on the entity of screen index, which need not be this pane's.
        // Single-pane mode acts on this pane's own entity. Any other "preview" value only clears
        // locationType.
        if (sharedTools.getShareInt("preview", 0) == 4) {
            VideoPreviewEntity entity = getPreviewEntityFour(index);
            if (entity != null) {
                // Audio capture stops for a PPT dialog whatever its invite state.
                if (entity.getTransferState() == VideoPreviewEntity.TransferState.TransferPPT) {
                    AudioHelper.GetAudioHelper().CaptureControl(false);
                }

                // The byes and recording stops are skipped when the invite is already closed, for
                // example after ChannelReceiver handled a drop-out.
                if (entity.getInviteState() != VideoPreviewEntity.InviteState.InviteClose) {
                    if (entity.getTokenVoice() > 0) {
                        mcu.getConnection().bye(entity.getTokenVoice());
                    }
                    if (entity.getTokenVideo() > 0) {
                        mcu.getConnection().bye(entity.getTokenVideo());
                    }
                    if (entity.getTokenGPS() > 0) {
                        mcu.getConnection().bye(entity.getTokenGPS());
                    }
                    if (entity.getTokenPtzattr() > 0) {
                        mcu.getConnection().bye(entity.getTokenPtzattr());
                    }
                    // 停止录像
                    if (dialogPreviewDeviceList != null) {
                        if (dialogPreviewDeviceList.isVideoRecord(index)) {
                            mcu.getmRecordControl().endPreviewRecord(entity.getTokenVideo());
                            dialogPreviewDeviceList.setVideoRecordStatus(index, false);
                            // The index picks the icon: index 2 sends "closeVideoRecord2", which
                            // hides screen 2's video record icon with a toast.
                            previewStateImage("closeVideoRecord" + index);
                        }
                        // 停止录音
                        if (dialogPreviewDeviceList.isAudioRecord(index)) {
                            dialogPreviewDeviceList.stopAudioRecord(entity.getTokenVoice());
                            dialogPreviewDeviceList.setAudioRecordStatus(index, false);
                            previewStateImage("closeAudioRecord" + index);
                        }
                    }
                }

                if (index == 1) {
                    mcu.setVoice1(0);
                } else if (index == 2) {
                    mcu.setVoice2(0);
                } else if (index == 3) {
                    mcu.setVoice3(0);
                } else if (index == 4) {
                    mcu.setVoice4(0);
                }
                mImageButton.setBackgroundResource(R.drawable.add_video_preview);
                mcu.getConnection().getVideoPreviewManager().removeVideoPreview(entity);
                sendBoradCast("com.mivibex.Display", entity.getDisplayScreenID());
                // The per-screen cleanup runs only when that screen's text view is registered,
                // which setViewInfo does in four-pane mode. It resets the pane's count and entity,
                // removes mcu's stored entity for the screen again and shows the no-video text.
                if (index == 1 && mcu.getTextView1() != null) {
                    VideoPreviewEntity displayScreenVertical1Entity = mcu.getVideoPreviewStateBundle().getDisplayScreenVertical1().previewEntity;
                    if (displayScreenVertical1Entity != null) {
                        mcu.getPreviewingVideoMap().remove(displayScreenVertical1Entity.getDeviceID());
                    }
                    mcu.getVideoPreviewStateBundle().getDisplayScreenVertical1().previewEntity = null;
                    mcu.getConnection().getVideoPreviewManager().removeVideoPreview(mcu.getPreviewEntity1());
                    mcu.getTextView1().setText(activity.getString(R.string.NoVideo));
                } else if (index == 2 && mcu.getTextView2() != null) {
                    VideoPreviewEntity displayScreenVertical2Entity = mcu.getVideoPreviewStateBundle().getDisplayScreenVertical2().previewEntity;
                    if (displayScreenVertical2Entity != null) {
                        mcu.getPreviewingVideoMap().remove(displayScreenVertical2Entity.getDeviceID());
                    }
                    mcu.getVideoPreviewStateBundle().getDisplayScreenVertical2().previewEntity = null;
                    mcu.getConnection().getVideoPreviewManager().removeVideoPreview(mcu.getPreviewEntity2());
                    mcu.getTextView2().setText(activity.getString(R.string.NoVideo));
                } else if (index == 3 && mcu.getTextView3() != null) {
                    VideoPreviewEntity displayScreenVertical3Entity = mcu.getVideoPreviewStateBundle().getDisplayScreenVertical3().previewEntity;
                    if (displayScreenVertical3Entity != null) {
                        mcu.getPreviewingVideoMap().remove(displayScreenVertical3Entity.getDeviceID());
                    }
                    mcu.getVideoPreviewStateBundle().getDisplayScreenVertical3().previewEntity = null;
                    mcu.getConnection().getVideoPreviewManager().removeVideoPreview(mcu.getPreviewEntity3());
                    mcu.getTextView3().setText(activity.getString(R.string.NoVideo));
                } else if (index == 4 && mcu.getTextView4() != null) {
                    VideoPreviewEntity displayScreenVertical4Entity = mcu.getVideoPreviewStateBundle().getDisplayScreenVertical4().previewEntity;
                    if (displayScreenVertical4Entity != null) {
                        mcu.getPreviewingVideoMap().remove(displayScreenVertical4Entity.getDeviceID());
                    }
                    mcu.getVideoPreviewStateBundle().getDisplayScreenVertical4().previewEntity = null;
                    mcu.getConnection().getVideoPreviewManager().removeVideoPreview(mcu.getPreviewEntity4());
                    mcu.getTextView4().setText(activity.getString(R.string.NoVideo));
                }
                // Refreshes this pane's label from its own entity, which was cleared above only
                // when this pane is the one at that index.
                setViewInfo();
                showVolumeWaveView(false);
            }
        } else {
            if (sharedTools.getShareInt("preview", 0) == 1) {
                mcu.setVoice1(0);
                if (previewEntity != null) {
                    mcu.getPreviewingVideoMap().remove(previewEntity.getDeviceID());
                    if (previewEntity.getTransferState() == VideoPreviewEntity.TransferState.TransferPPT) {
                        AudioHelper.GetAudioHelper().CaptureControl(false);
                    }
                    if (previewEntity.getInviteState() != VideoPreviewEntity.InviteState.InviteClose) {

                        if (previewEntity.getTokenVoice() > 0) {
                            mcu.getConnection().bye(previewEntity.getTokenVoice());
                        }
                        if (previewEntity.getTokenVideo() > 0) {
                            mcu.getConnection().bye(previewEntity.getTokenVideo());
                        }

                        if (previewEntity.getTokenGPS() > 0) {
                            mcu.getConnection().bye(previewEntity.getTokenGPS());
                        }
                        if (previewEntity.getTokenPtzattr() > 0) {
                            mcu.getConnection().bye(previewEntity.getTokenPtzattr());
                        }
                        // 停止录像
                        if (dialogPreviewDeviceList != null) {
                            if (dialogPreviewDeviceList.isVideoRecord(index)) {
                                mcu.getmRecordControl().endPreviewRecord(
                                        previewEntity.getTokenVideo());
                                dialogPreviewDeviceList.setVideoRecordStatus(index, false);
                                previewStateImage("closeVideoRecord");
                            }
                            // 停止录音
                            if (dialogPreviewDeviceList.isAudioRecord(index)) {
                                dialogPreviewDeviceList.stopAudioRecord(previewEntity.getTokenVoice());
                                dialogPreviewDeviceList.setAudioRecordStatus(index, false);
                                previewStateImage("closeAudioRecord");
                            }
                        }
                    }
                    // Single-pane teardown ends with the pane empty: the entity is removed from
                    // the preview manager, its screen ID broadcast, the field nulled, the label
                    // rebuilt and the wave view hidden.
                    mImageButton.setBackgroundResource(R.drawable.add_video_preview);
                    mcu.getConnection().getVideoPreviewManager().removeVideoPreview(previewEntity);
                    sendBoradCast("com.mivibex.Display",
                            previewEntity.getDisplayScreenID());
                    previewEntity = null;
                    setViewInfo();
                    showVolumeWaveView(false);
                }
            }
        }
        // Location text is cleared on every call, even when nothing was torn down.
        locationType = "";
    }

    /**
     * 销毁，不清除预览实体
     */
    public void destroyDisplayScreenWithoutClearEntity(int index) {
        if (sharedTools.getShareInt("preview", 0) == 4) {
            VideoPreviewEntity entity = getPreviewEntityFour(index);
            if (entity != null) {
                if (entity.getTransferState() == VideoPreviewEntity.TransferState.TransferPPT) {
                    AudioHelper.GetAudioHelper().CaptureControl(false);
                }

                if (entity.getInviteState() != VideoPreviewEntity.InviteState.InviteClose) {
                    if (entity.getTokenVoice() > 0) {
                        mcu.getConnection().bye(entity.getTokenVoice());
                    }
                    if (entity.getTokenVideo() > 0) {
                        mcu.getConnection().bye(entity.getTokenVideo());
                    }
                    if (entity.getTokenGPS() > 0) {
                        mcu.getConnection().bye(entity.getTokenGPS());
                    }
                    if (entity.getTokenPtzattr() > 0) {
                        mcu.getConnection().bye(entity.getTokenPtzattr());
                    }
                    // 停止录像
                    if (dialogPreviewDeviceList != null) {
                        if (dialogPreviewDeviceList.isVideoRecord(index)) {
                            mcu.getmRecordControl().endPreviewRecord(entity.getTokenVideo());
                            dialogPreviewDeviceList.setVideoRecordStatus(index, false);
                            previewStateImage("closeVideoRecord" + index);
                        }
                        // 停止录音
                        if (dialogPreviewDeviceList.isAudioRecord(index)) {
                            dialogPreviewDeviceList.stopAudioRecord(entity.getTokenVoice());
                            dialogPreviewDeviceList.setAudioRecordStatus(index, false);
                            previewStateImage("closeAudioRecord" + index);
                        }
                    }
                }

                if (index == 1) {
                    mcu.setVoice1(0);
                } else if (index == 2) {
                    mcu.setVoice2(0);
                } else if (index == 3) {
                    mcu.setVoice3(0);
                } else if (index == 4) {
                    mcu.setVoice4(0);
                }
                mImageButton.setBackgroundResource(R.drawable.add_video_preview);
                sendBoradCast("com.mivibex.Display", entity.getDisplayScreenID());
                if (index == 1 && mcu.getTextView1() != null) {
                    if (mcu.getVideoPreviewStateBundle().getDisplayScreenVertical1().previewEntity != null) {
                        mcu.getPreviewingVideoMap().remove(mcu.getVideoPreviewStateBundle().getDisplayScreenVertical1().previewEntity.getDeviceID());
                    }
                    mcu.getVideoPreviewStateBundle().getDisplayScreenVertical1().previewEntity = null;
                    mcu.getTextView1().setText(activity.getString(R.string.NoVideo));
                } else if (index == 2 && mcu.getTextView2() != null) {
                    if (mcu.getVideoPreviewStateBundle().getDisplayScreenVertical2().previewEntity != null) {
                        mcu.getPreviewingVideoMap().remove(mcu.getVideoPreviewStateBundle().getDisplayScreenVertical2().previewEntity.getDeviceID());
                    }
                    mcu.getVideoPreviewStateBundle().getDisplayScreenVertical2().previewEntity = null;
                    mcu.getTextView2().setText(activity.getString(R.string.NoVideo));
                } else if (index == 3 && mcu.getTextView3() != null) {
                    if (mcu.getVideoPreviewStateBundle().getDisplayScreenVertical3().previewEntity != null) {
                        mcu.getPreviewingVideoMap().remove(mcu.getVideoPreviewStateBundle().getDisplayScreenVertical3().previewEntity.getDeviceID());
                    }
                    mcu.getVideoPreviewStateBundle().getDisplayScreenVertical3().previewEntity = null;
                    mcu.getTextView3().setText(activity.getString(R.string.NoVideo));
                } else if (index == 4 && mcu.getTextView4() != null) {
                    if (mcu.getVideoPreviewStateBundle().getDisplayScreenVertical4().previewEntity != null) {
                        mcu.getPreviewingVideoMap().remove(mcu.getVideoPreviewStateBundle().getDisplayScreenVertical4().previewEntity.getDeviceID());
                    }
                    mcu.getVideoPreviewStateBundle().getDisplayScreenVertical4().previewEntity = null;
                    mcu.getTextView4().setText(activity.getString(R.string.NoVideo));
                }
                setViewInfo();
            }
        } else {
            if (sharedTools.getShareInt("preview", 0) == 1) {
                mcu.setVoice1(0);
                if (previewEntity != null) {
                    mcu.getPreviewingVideoMap().remove(previewEntity.getDeviceID());
                    if (previewEntity.getTransferState() == VideoPreviewEntity.TransferState.TransferPPT) {
                        AudioHelper.GetAudioHelper().CaptureControl(false);
                    }
                    if (previewEntity.getInviteState() != VideoPreviewEntity.InviteState.InviteClose) {

                        if (previewEntity.getTokenVoice() > 0) {
                            mcu.getConnection().bye(previewEntity.getTokenVoice());
                        }
                        if (previewEntity.getTokenVideo() > 0) {
                            mcu.getConnection().bye(previewEntity.getTokenVideo());
                        }

                        if (previewEntity.getTokenGPS() > 0) {
                            mcu.getConnection().bye(previewEntity.getTokenGPS());
                        }
                        if (previewEntity.getTokenPtzattr() > 0) {
                            mcu.getConnection().bye(previewEntity.getTokenPtzattr());
                        }
                        // 停止录像
                        if (dialogPreviewDeviceList != null) {
                            if (dialogPreviewDeviceList.isVideoRecord(index)) {
                                mcu.getmRecordControl().endPreviewRecord(previewEntity.getTokenVideo());
                                dialogPreviewDeviceList.setVideoRecordStatus(index, false);
                                previewStateImage("closeVideoRecord");
                            }
                            // 停止录音
                            if (dialogPreviewDeviceList.isAudioRecord(index)) {
                                dialogPreviewDeviceList.stopAudioRecord(previewEntity.getTokenVoice());
                                dialogPreviewDeviceList.setAudioRecordStatus(index, false);
                                previewStateImage("closeAudioRecord");
                            }
                        }
                    }
                    mImageButton.setBackgroundResource(R.drawable.add_video_preview);
                    sendBoradCast("com.mivibex.Display", previewEntity.getDisplayScreenID());
                    previewEntity = null;
                    setViewInfo();
                }
            }
        }
        locationType = "";
    }

    // 监听返回键发送的广播
    private class LogoutReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mShowScreen) {
                mShowScreen = false;
                destroyDisplayScreen(0);
                destroyDisplayScreen(1);
                destroyDisplayScreen(2);
                destroyDisplayScreen(3);
                destroyDisplayScreen(4);
            }
        }
    }

    // 注销广播和EventBus
    public void onDestroy() {
        activity.unregisterReceiver(mReceiver);
        activity.unregisterReceiver(logoutReceiver);
        activity.unregisterReceiver(channelReceiver);
        EventBus.getDefault().unregister(this);
        handler.removeMessages(Get_Dialog_Info);
    }

    // 点击加号 显示屏幕
    public void openScreen() {
        mImageButton.setVisibility(View.GONE);
        mShowScreen = true;
    }

    /**
     * go to your next step 防止通告被处理之后 依然显示“Go To Your Next Step”
     */
    private void removeNoticeEventSource(String tag) {
        for (NoticeEventSourceEntity entity : mcu.getNoticeEventSourceEntities()) {
            if (entity.getId().equals(tag)) {
                mcu.getNoticeEventSourceEntities().remove(entity);
                break;
            }
        }
    }

    /**
     * 记录时间戳
     */
    private long lastQueryTime = 0;
    /**
     * 电量接口所需要的 mToken
     */
    private int powerToken;


    private Receiver mReceiver;
    private LogoutReceiver logoutReceiver;
    private ImageView stateImage;
    private ImageView videoRecordImage;
    private ImageView audioRecordImage;
    /**
     * Registered in mcu as each screen's talk icon, and hidden by the indexed close names.
     */
    private ImageView talkBtn;
    // 是否显示黑框
    private boolean mShowFrameView = false;
    // 是否显示屏幕
    private boolean mShowScreen = false;
    /**
     * Pointer distance recorded when the second finger went down, compared at pointer-up to choose
     * zoom direction.
     */
    private double nLenStart = 0;
    private ImageButton fullScreenBtn;
    private TextView mInfoTextView;
    /**
     * Label text "deviceID Channel:n" from the last non-PPT success, also stored in mcu per screen
     * in four-pane mode.
     */
    private String mInfo;
    /**
     * First part of the label rebuilt by changePreviewInfo and the GPS and battery updates; the
     * other parts are videoInfoText, locationType and powerInfo.
     */
    private String channelInfoText;
    private String videoInfoText;
    private String powerInfo = "";
    private String locationType = "";
    private OnDisplayListener displayListener;
    /**
     * Status from the last "com.mivibex.Screen" broadcast, appended to the failure text.
     */
    private int result;

    // 广播 接收通道状态
    private void registerReceiver() {
        // Listens for invite results ("com.mivibex.Screen") and device info replies.
        mReceiver = new Receiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.mivibex.Screen");
        intentFilter.addAction("deviceinfo-result");
        // Registered with the same activity that onDestroy unregisters from.
        registerAppReceiver(mReceiver, intentFilter);
    }

    // 发送广播监听activity返回键
    private void logoutRegisterReceiver() {
        logoutReceiver = new LogoutReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("mcu.destroy.display");
        registerAppReceiver(logoutReceiver, intentFilter);
    }

    /**
     * On Android 13 and later, receivers are registered not exported, so only broadcasts from this
     * app reach them; older versions use the plain form.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter intentFilter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(receiver, intentFilter);
        }
    }

    private void registerBroadcast() {
    }

    public boolean isFloatTopOnlyFullScreen() {
        return isFloatTopOnlyFullScreen;
    }

    public void setFloatTopOnlyFullScreen(boolean floatTopOnlyFullScreen) {
        isFloatTopOnlyFullScreen = floatTopOnlyFullScreen;
    }

    /**
     * Returns this pane; the selection and full-screen code compare its ID with the bundle's four
     * screen IDs.
     */
    public DisplayScreenVertical getDisplayScreenVertical() {
        return this;
    }

    /**
     * voice waveView
     */
    public void updateVolumeData(float volume) {
        if (volumeWaveView != null) {
            handler.post(() -> volumeWaveView.addVolumeData(volume));
        }
    }

    /**
     * Hiding also clears the collected data, so the wave starts empty when shown again.
     */
    public void showVolumeWaveView(boolean bShow) {
        if (volumeWaveView != null) {
            if (!bShow) {
                volumeWaveView.clearData();
            }
            volumeWaveView.setVisibility(bShow ? VISIBLE : GONE);
        }
    }

    public ImageView getAudioRecordImage() {
        return audioRecordImage;
    }

    /**
     * One listener class for three views, dispatched by ID: the frame toggles selection, the
     * full-screen button broadcasts "changeDisplay", and the invite button broadcasts
     * "mcu.event.source.invite.show".
     */
    private class Click implements OnClickListener {

        @Override
        public void onClick(View v) {
            if (v.getId() == mFrameLayout.getId()) {
                chooseFrameSet();
            }
            if (v.getId() == fullScreenBtn.getId()) {
                Intent intent = new Intent();
                intent.setAction("changeDisplay");

                // "displayID" is set only in four-pane mode and only for a matching screen ID.
                if (sharedTools.getShareInt("preview", 0) == 4) {
                    if (getDisplayScreenVertical().getId() == mcu.getVideoPreviewStateBundle().getDisplayScreen1_ID()) {
                        intent.putExtra("displayID", 1);
                    } else if (getDisplayScreenVertical().getId() == mcu.getVideoPreviewStateBundle().getDisplayScreen2_ID()) {
                        intent.putExtra("displayID", 2);
                    } else if (getDisplayScreenVertical().getId() == mcu.getVideoPreviewStateBundle().getDisplayScreen3_ID()) {
                        intent.putExtra("displayID", 3);
                    } else if (getDisplayScreenVertical().getId() == mcu.getVideoPreviewStateBundle().getDisplayScreen4_ID()) {
                        intent.putExtra("displayID", 4);
                    }
                }
                // EventBus message 28 carries the display index, falling back to 1 when none was
                // set.
                EventBus.getDefault().post(new EventBusMessage(28, new Object[]{intent.getIntExtra("displayID", 1)}));
                activity.sendBroadcast(intent);
            }
            if (v.getId() == eventSourceInviteBtn.getId()) {
                Intent intent = new Intent();
                intent.setAction("mcu.event.source.invite.show");
                activity.sendBroadcast(intent);
            }
        }
    }

    // 广播接收
    private class Receiver extends BroadcastReceiver {
        /**
         * Set after each screen broadcast's info query, so only the next "deviceinfo-result" is
         * handled; a result with no pending query is ignored.
         */
        private boolean isQueryDeviceInfo = false;

        @Override
        public void onReceive(Context context, Intent intent) {

            if ("com.mivibex.Screen".equals(intent.getAction())) {
                // Stored before setViewInfo runs, so a failure label shows this status, or -1 when
                // the extra is absent.
                result = intent.getIntExtra("status", -1);
                String deviceID = intent.getStringExtra("deviceID");
                setViewInfo();
                // After a successful invite of this pane's device, GPS is subscribed, and the GPS
                // token, when above 0, is mapped to the device in DeviceOnlineFragment's map.
                if (previewEntity != null
                        && deviceID.equals(previewEntity.getDeviceID())
                        && previewEntity.getInviteState() == VideoPreviewEntity.InviteState.InviteStateSuccess) {
                    IMControl.sendControlSubscribeGPS(true, previewEntity.getDeviceID());

                    if (previewEntity.getTokenGPS() > 0) {
                        DeviceOnlineFragment.GpsInviteMap.put(previewEntity.getTokenGPS(), previewEntity.getDeviceID());
                    }
                }
                Log.d("DialogPreview", "query device info");
                isQueryDeviceInfo = true;
                // The query is sent for the broadcast's device even when it is not this pane's.
                cmdManager.QueryDeviceInfo(deviceID);
            } else if ("deviceinfo-result".equals(intent.getAction())) {
                BVCU_PUCFG_DeviceInfo deviceInfo = mcu.getDeviceInfo();
                if (!isQueryDeviceInfo) {
                    return;
                }
                isQueryDeviceInfo = false;
                if (deviceInfo == null) {
                    Log.d("DialogPreview", "device info is null");
                    return;
                }
                Log.d("DialogPreview", "get device info, ptz count: " + deviceInfo.iPTZCount);
                // Single-pane mode sets PTZ support on this pane's entity when the IDs match.
                // Four-pane mode sets it on the first screen entity with that device ID. PTZ
                // support means a PTZ count above 0.
                if (sharedTools.getShareInt("preview", 0) == 1) {
                    if (previewEntity != null && previewEntity.getDeviceID().equals(deviceInfo.szID)) {
                        previewEntity.setSupportPTZ(deviceInfo.iPTZCount > 0);
                    }
                } else if (sharedTools.getShareInt("preview", 0) == 4) {
                    for (int displayID = 1; displayID <= 4; displayID++) {
                        VideoPreviewEntity entity = getPreviewEntityFour(displayID);
                        if (entity != null && !TextUtils.isEmpty(entity.getDeviceID())
                                && entity.getDeviceID().equals(deviceInfo.szID)) {
                            entity.setSupportPTZ(deviceInfo.iPTZCount > 0);
                            break;
                        }
                    }
                }
            }
        }
    }

}
