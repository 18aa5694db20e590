/*
 * Runs a video call screen that plays the remote stream on a full-size surface and shows the local
 * camera on a small overlay surface, with buttons to hang up, rotate the remote picture, switch
 * cameras and toggle the speaker. onCreate sets things up in a fixed order, then open() aligns the
 * front and back camera resolutions, starts the preview and, after a delay, sends the invite whose
 * tokens are kept in previewEntity. Surface callbacks rebind the remote render and the local
 * preview whenever a surface is created or destroyed. Every end path goes through endCallAction,
 * and onDestroy then undoes the audio, camera-index and registration changes.
 */
package com.mivibex.mcu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Size;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivibex.adapter.BVCU_AVCALL_CODE;
import com.mivibex.adapter.BVCU_DialogControlParam;
import com.mivibex.adapter.BVCU_DialogControlParam_Render;
import com.mivibex.adapter.BVCU_DialogInfo;
import com.mivibex.adapter.BVCU_DialogParam;
import com.mivibex.adapter.BVCU_DialogTarget;
import com.mivibex.adapter.BVCU_Display_Param;
import com.mivibex.adapter.BVCU_IM_AVCall;
import com.mivibex.adapter.BVCU_UCFG_User_Online;
import com.mivibex.adapter.BVPU_VideoControl_Render;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.camera.Camera2Proxy;
import com.mivibex.camera.CameraHolder;
import com.mivibex.camera.CameraParam;
import com.mivibex.camera.CameraUtils;
import com.mivibex.common.EventBusMessage;
import com.mivibex.common.MediaSettingUtils;
import com.mivibex.common.Utils;
import com.mivibex.common.VideoPreviewEntity;
import com.mivibex.conf.IMControl;
import com.mivibex.conf.PlayConfBell;
import com.mivibex.coresdk.CoreSDK;
import com.mivibex.entity.TimeInfo;
import com.mivibex.framework.features.DeviceManager;
import com.mivibex.framework.features.IOtherFeature;
import com.mivibex.framework.features.IUIFeature;
import com.mivibex.service.AudioHelper;
import com.mivibex.service.MCUApplication;
import com.mivibex.service.MPUApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoCallActivity extends MainBaseActivity implements View.OnClickListener {

    private static final String TAG = "VideoCallActivity";

    private String name = "";
    private SurfaceView surfaceView;                    // 播放远程视频
    private SurfaceView localSurfaceView;               // 本地预览视频
    private CameraParam param;

    private LinearLayout bottomLayout;                  // 底部按钮区域
    private ImageButton rotateBtn;                      // 旋转
    private ImageButton closeBtn;                       // 关闭
    private ImageButton changeCameraBtn;                // 切换摄像头
    private ImageButton handsFreeBtn;                   // 切换扬声器
    private CheckBox mirStrengthenCheckBox;
    private TextView videoTimeText;                     // 视频时间
    private Receiver mReceiver;
    /**
     * Elapsed call time. The timer advances it once per second and it is shown in videoTimeText.
     */
    private TimeInfo timeInfo;                          // 计时器
    private Timer timer;

    private String targetID;
    private String targetUserName;
    private SurfaceHolder holder;
    /**
     * Read from the intent. open() waits 1000 ms before inviting when this is true and 2000 ms
     * when it is false.
     */
    private boolean active;
    /**
     * onClick keeps fullScreen and localFullScreen opposite. Together they record which surface is
     * currently the large one, so tapping the view that is already large does nothing.
     */
    private boolean fullScreen = true;                  // 是否全屏
    private boolean localFullScreen = false;            // 本地全屏
    /**
     * The speaker choice the user made last, or the default set in initData. The headset events
     * use it to decide which play mode to return to when a headset goes away.
     */
    private boolean isSpeakerMode;                      // 是否是扬声器

    /**
     * Holds the dialog tokens returned by openInvite. destroyPreview sets it to null, and the
     * surface callbacks and the rotate button check for null before using it.
     */
    private VideoPreviewEntity previewEntity;           // 预览对象
    private MCUApplication mcu;
    private MPUApplication mpu;
    private CameraHolder cameraHolder;                  // 摄像头
    private SurfaceHolder localHolder;                  // 本地摄像头
    /**
     * Camera index in effect when the call started. onDestroy writes it back into mcu unless it is
     * 2 or 3, and the values 2 and 3 also disable camera switching.
     */
    private int cameraIndexWaitReset;                   // 待重置的摄像头下标
    private String callID;
    private boolean newAvCall;
    /**
     * channelIndex and mediaDir come from the intent with defaults 0 and 5. Both are sent in the
     * invite and again in the bye built by closeAVCall.
     */
    private int channelIndex, mediaDir, applierID = -1;
    /**
     * Set by the close button before endCallAction, so a dialog-closed event for the same target
     * that arrives later neither shows the disconnect toast nor ends the call a second time.
     */
    private boolean bManualClose;                       // 是否手动关闭

    /**
     * Angle applied to the remote render. openInvite resets it through getDefaultRotate and the
     * rotate button steps it through getRotate. The remote surfaceCreated callback reuses it, so a
     * recreated surface keeps the chosen rotation.
     */
    private int currentRotate = 270;                    // 当前旋转角度
    /**
     * Main-looper handler that runs the delayed invite in open() and the delayed play-mode switch
     * after a Bluetooth headset disconnects.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AudioManager audioManager;                  // 声音控制
    /**
     * Snapshots of the original resolutions and bitrates that openCamera overwrote. endCallAction
     * passes them to MediaSettingUtils.addAllRestoreResolution.
     */
    private final List<MediaSettingUtils.RestoreResolutionEntity> restoreList = new ArrayList<>();
    /**
     * Time of the last accepted camera-switch click. changeCamera uses it to ignore clicks that
     * come within one second.
     */
    private long changeCameraBtnClickTime;              // 点击时间


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Window win = getWindow();
        // These window flags let the call screen appear over the lock screen and switch the
        // display on.
        win.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        setContentView(R.layout.activity_video_call);
        mcu = (MCUApplication) this.getApplicationContext();
        mpu = mcu.getMPUApplication();
        audioManager = (AudioManager) getSystemService(android.content.Context.AUDIO_SERVICE);
        EventBus.getDefault().register(this);
        // The init order matters. initData uses the views found by initView. initAction must
        // register the surface callbacks and disable changeCameraBtn where needed before open(),
        // because openCamera only reconfigures resolutions while that button is still enabled.
        registerReceiver();
        initView();
        initData();
        initAction();
        open();
    }

    /**
     * Looks up all views. The AGC checkbox is hidden from the start.
     */
    private void initView() {
        surfaceView = findViewById(R.id.activity_video_call_surface_view);
        localSurfaceView = findViewById(R.id.activity_video_call_surface_view_local);
        bottomLayout = findViewById(R.id.activity_video_call_bottom_layout);
        rotateBtn = findViewById(R.id.activity_video_call_rotate_btn);
        closeBtn = findViewById(R.id.activity_video_call_close_btn);
        changeCameraBtn = findViewById(R.id.activity_video_call_change_camera_btn);
        handsFreeBtn = findViewById(R.id.activity_video_call_hands_free_btn);
        videoTimeText = findViewById(R.id.activity_video_call_time_text);
        mirStrengthenCheckBox = findViewById(R.id.activity_video_call_mir_strengthen);
        mirStrengthenCheckBox.setVisibility(View.GONE);
    }

    /**
     * Reads the call parameters from the launching intent, sizes the two surfaces, picks the audio
     * route and starts the per-second call timer.
     */
    private void initData() {
        targetID = getIntent().getStringExtra("targetID");
        name = getIntent().getStringExtra("name");
        active = getIntent().getBooleanExtra("active", false);
        applierID = getIntent().getIntExtra("applierID", -1);
        targetUserName = getIntent().getStringExtra("targetUserName");
        callID = getIntent().getStringExtra("callID");
        channelIndex = getIntent().getIntExtra("channelIndex", 0);
        mediaDir = getIntent().getIntExtra("mediaDir", 5);
        newAvCall = getIntent().getBooleanExtra("newAvCall", false);
        // The remote surface starts full screen and the local one starts as a quarter-width,
        // quarter-height overlay. setZOrderMediaOverlay keeps the local surface drawn above the
        // remote video surface.
        surfaceView.setLayoutParams(getNormalLayoutParams());
        localSurfaceView.setLayoutParams(getSmallLayoutParams());
        localSurfaceView.setZOrderMediaOverlay(true);
        holder = surfaceView.getHolder();
        localHolder = localSurfaceView.getHolder();
        // Registers the local preview holder with mcu. openCamera clears it and sets it again
        // around its reconfiguration, and onDestroy clears it for good.
        mcu.setVideoCallHolder(localHolder);
        previewEntity = new VideoPreviewEntity();
        // With exactly one wired or exactly one Bluetooth headset reported, play mode 1 is used
        // and isSpeakerMode stays false. Any other counts, including both zero, fall to the
        // speaker default of mode 2 and show the button as on.
        if (mcu.getMcuShareDate().getiLineHeadsetCount() == 1 || mcu.getMcuShareDate().getiBluetoothHeadsetCount() == 1) {
            AudioHelper.GetAudioHelper().SwitchPlayMode(1);
        } else {
            //默认使用扬声器
            AudioHelper.GetAudioHelper().SwitchPlayMode(2);
            handsFreeBtn.setBackground(getResources().getDrawable(R.drawable.hands_free_open));
            isSpeakerMode = true;
        }
        timeInfo = new TimeInfo();
        videoTimeText.setText(timeInfo.getTimeInfo());
        // The timer thread advances the count every 1000 ms after a first delay of 1000 ms, and
        // posts the text update to the UI thread because views may only be changed there. Both
        // endCallAction and onDestroy cancel it.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timeInfo.augmentTime();
                runOnUiThread(() -> videoTimeText.setText(timeInfo.getTimeInfo()));
            }
        }, 1000, 1000);

        cameraIndexWaitReset = mcu.getCameraIndex();
    }


    private void initAction() {
        mirStrengthenCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // When the record thread's exit flag is set, the toggle does nothing. Otherwise
                // checking the box initialises and configures AGC with the gain and target level
                // from the shared data, and unchecking it frees AGC.
                if (AudioHelper.GetAudioHelper().ismRecordThreadExitFlag()) {
                    return;
                }
                if (isChecked) {

                    Log.i(TAG, "AgcInit = " + CoreSDK.AgcInit());

                    Log.i(TAG, "AgcConfig = " + CoreSDK.AgcConfig(
                            mcu.getMcuShareDate().getAgcCompressionGaindB(),
                            1,
                            mcu.getMcuShareDate().getAgcTargetLevelDbfs()));

                } else {

                    Log.i(TAG, "AgcFree = " + CoreSDK.AgcFree());

                }
            }
        });

        changeCameraBtn.setOnClickListener(this);
        rotateBtn.setOnClickListener(this);
        closeBtn.setOnClickListener(this);
        handsFreeBtn.setOnClickListener(this);
        // When the remote surface appears, the existing dialog's render is pointed at it with the
        // current angle. When the surface goes away, the render is detached by sending a null
        // window. Both steps are skipped while there is no entity or its video token is -1.
        holder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                Log.d(TAG, "··· remote surfaceCreated");
                if (previewEntity == null || previewEntity.getTokenVideo() == -1) {
                    return;
                }
                BVCU_DialogControlParam param = new BVCU_DialogControlParam();
                param.stRender = new BVCU_DialogControlParam_Render();
                param.stRender.hWnd = holder.getSurface();
                BVCU_Display_Param stDisplayParam = new BVCU_Display_Param();
                stDisplayParam.fMulZoom = 1;
                stDisplayParam.iAngle = currentRotate;
                param.stRender.stDisplayParam = stDisplayParam;
                mcu.getConnection().control(previewEntity.getTokenVideo(), param);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                Log.d(TAG, "··· remote surfaceChanged");
                // Each size change resizes the remote buffer to the full display through
                // onChangeDisplayScreen.
                onChangeDisplayScreen();
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                Log.d(TAG, "··· remote surfaceDestroyed");
                if (previewEntity == null || previewEntity.getTokenVideo() == -1) {
                    return;
                }
                BVCU_DialogControlParam param = new BVCU_DialogControlParam();
                param.stRender = new BVCU_DialogControlParam_Render();
                param.stRender.hWnd = null;
                mcu.getConnection().control(previewEntity.getTokenVideo(), param);
            }
        });

        // Moves the camera preview each time the local surface is created or destroyed. There are
        // three setups: an attached external camera at index 3, the Camera2 proxy, or the legacy
        // CameraHolder.
        localHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                Log.d(TAG, "··· local surfaceCreated");
                // For index 3 with the external camera present, the running render is closed and
                // reopened on the new surface using the shared camera size and the external camera
                // rotation. Writing videoIndex changes the shared CameraParam object returned by
                // mcu.getCameraParam().
                if (mcu.getCameraIndex() == 3 && CameraUtils.getExtCamState()) {
                    mpu.getmConnection().closeRender();
                    BVPU_VideoControl_Render extcamVideoControlRender = new BVPU_VideoControl_Render();
                    CameraParam cameraParam = mcu.getCameraParam();
                    cameraParam.videoIndex = 4;
                    extcamVideoControlRender.iWidth = cameraParam.width;
                    extcamVideoControlRender.iHeight = cameraParam.height;
                    extcamVideoControlRender.hWnd = holder.getSurface();
                    extcamVideoControlRender.iYUVConvert = cameraParam.renderCovertIndex;
                    extcamVideoControlRender.iRotate = mpu.getMpuShareDate().getExtcamCameraRotateIndex();
                    mpu.getmConnection().openRender(extcamVideoControlRender);
                } else if (mcu.getMcuShareDate().isbWhetherUserCamera2()) {
                    if (mcu.getCameraIndex() == 3 || mcu.getCameraIndex() == 2) {
                        //外设摄像头
                    } else {
                        Camera2Proxy.getInstance().setVideoCallHolder(localHolder);
                    }
                } else {
                    // Legacy path: the running preview is stopped and restarted onto localHolder
                    // at the configured size. A failure is only logged, and the call goes on
                    // without a local preview.
                    if (null != CameraHolder.getCameraHolder(VideoCallActivity.this).getCamera()) {
                        try {
                            CameraParam cameraParam = mcu.getCameraParam();
                            CameraHolder.getCameraHolder(VideoCallActivity.this).getCamera().setPreviewCallback(null);
                            CameraHolder.getCameraHolder(VideoCallActivity.this).getCamera().stopPreview();
                            CameraHolder.getCameraHolder(VideoCallActivity.this).startPreview(cameraParam.width, cameraParam.height, localHolder);
                        } catch (Exception e) {
                            Log.d(TAG, "surfaceCreated Exception : " + e.getMessage());
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                Log.d(TAG, "··· local surfaceChanged");
                // Only the external-camera setup is rebound on a size change, using the same steps
                // as surfaceCreated.
                if (mcu.getCameraIndex() == 3 && CameraUtils.getExtCamState()) {
                    // 关闭纯视频通道
                    mpu.getmConnection().closeRender();
                    BVPU_VideoControl_Render extcamVideoControlRender = new BVPU_VideoControl_Render();
                    CameraParam cameraParam = mcu.getCameraParam();
                    cameraParam.videoIndex = 4;
                    extcamVideoControlRender.iWidth = cameraParam.width;
                    extcamVideoControlRender.iHeight = cameraParam.height;
                    extcamVideoControlRender.hWnd = holder.getSurface();
                    extcamVideoControlRender.iYUVConvert = cameraParam.renderCovertIndex;
                    extcamVideoControlRender.iRotate = mpu.getMpuShareDate().getExtcamCameraRotateIndex();
                    mpu.getmConnection().openRender(extcamVideoControlRender);
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                Log.d(TAG, "···local surfaceDestroyed");
                Log.d("CameraHolder","摄像头索引："+ mcu.getCameraIndex());
                // The external render is closed first. Then Camera2 drops the holder, or the
                // legacy camera restarts its preview with no holder so it stops targeting the
                // destroyed surface.
                if (mcu.getCameraIndex() == 3 && CameraUtils.getExtCamState()) {
                    CameraUtils.getInstance(mcu).closeRender();
                }
                if (mcu.getMcuShareDate().isbWhetherUserCamera2()) {
                    if (mcu.getCameraIndex() == 3 || mcu.getCameraIndex() == 2) {
                        //外设摄像头
                    } else {
                        Camera2Proxy.getInstance().removeVideoCallHolder();
                    }
                } else {
                    if (null != CameraHolder.getCameraHolder(VideoCallActivity.this).getCamera()) {
                        try {
                            CameraParam cameraParam = mcu.getCameraParam();
                            CameraHolder.getCameraHolder(VideoCallActivity.this).getCamera().setPreviewCallback(null);
                            CameraHolder.getCameraHolder(VideoCallActivity.this).getCamera().stopPreview();
                            CameraHolder.getCameraHolder(VideoCallActivity.this).startPreview(cameraParam.width, cameraParam.height, null);
                            Log.d("CameraHolder", "VideoCallAC - 销毁");
                        } catch (Exception e) {
                            Log.d(TAG, "surfaceDestroyed Exception : " + e.getMessage());
                            e.printStackTrace();
                        }
                    } else {
                        // When no legacy camera is open, the holder is cleared and CameraHolder is
                        // reset and released. This happens only for non-peripheral indices and
                        // only while its count is above zero.
                        if (mcu.getCameraIndex() != 3 && mcu.getCameraIndex() != 2 && CameraHolder.getCameraHolder(mcu).getCount() > 0) {
                            mcu.setVideoCallHolder(null);
                            CameraHolder.getCameraHolder(mcu).resetAndRelease();
                        }
                    }
                }
            }
        });

        surfaceView.setOnClickListener(this);
        localSurfaceView.setOnClickListener(this);

        // Switching is disabled when either a front or a back camera is missing, or when the call
        // started on index 2 or 3. openCamera may disable it further.
        if (!Utils.checkCameraFacing(Camera.CameraInfo.CAMERA_FACING_FRONT) || !Utils.checkCameraFacing(Camera.CameraInfo.CAMERA_FACING_BACK) ||
                cameraIndexWaitReset == 3 || cameraIndexWaitReset == 2) {
            // 缺少前置或后置摄像头，或者当前使用的是外设摄像头/相机二，禁用切换摄像头按钮
            changeCameraBtn.setEnabled(false);
        }
        // 设备没有听筒时禁用切换扬声器按钮
        if (DeviceManager.getUIGlobalFeature(IUIFeature.KEY_DEVICE_NOT_HAVE_RECEIVER, false)) {
            handsFreeBtn.setEnabled(false);
        }

        // A headset present at start, meaning exactly one wired or exactly one Bluetooth headset,
        // locks the speaker button in its greyed state. The headset events in onEvent unlock it.
        if (mcu.getMcuShareDate().getiLineHeadsetCount() == 1 || mcu.getMcuShareDate().getiBluetoothHeadsetCount() == 1) {
            handsFreeBtn.setBackground(getResources().getDrawable(R.drawable.hands_free_unclick));
            handsFreeBtn.setEnabled(false);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 事件总线消息处理
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusMessage message) {
        // Runs on the main thread. Types 301 and 401 end the call unconditionally, while 501 and
        // 15 end it only when the payload names targetID. Types 1202 and 1201 carry an Integer
        // status that changes the audio route and the speaker button. Any other type is ignored.
        switch (message.getMessageType()) {
            case 501:
                BVCU_UCFG_User_Online userOnline = (BVCU_UCFG_User_Online) message.getObjectArray()[0];
                // A payload with iStatus 0 for the called device ends the call. Status reports for
                // other devices are ignored.
                if (userOnline.iStatus == 0) {
                    if (userOnline.szDevID.equals(targetID)) {
                        endCallAction();
                        ToastUtils.showToast(mcu, getString(R.string.HangUp));
                    }
                }
                break;
            case 301:
                endCallAction();
                Toast.makeText(this, getString(R.string.HangUp), Toast.LENGTH_SHORT).show();
                break;
            case 15:
                BVCU_DialogTarget target = (BVCU_DialogTarget) message.getObjectArray()[0];
                // The target ID must be non-empty and equal to targetID. bManualClose suppresses
                // this path after the user has hung up.
                if (target != null && !TextUtils.isEmpty(target.szID) && target.szID.equals(targetID) && !bManualClose) {
                    ToastUtils.showToast(mcu, getString(R.string.disconnect));
                    endCallAction();
                }
                break;
            case 401:
                endCallAction();
                Toast.makeText(this, getString(R.string.HangUp), Toast.LENGTH_SHORT).show();
                break;
            case 1202:
                int headsetMicStatus = (Integer) message.getObjectArray()[0];
                if (headsetMicStatus == 0) {//蓝牙断开
                    if (!DeviceManager.getUIGlobalFeature(IUIFeature.KEY_DEVICE_NOT_HAVE_RECEIVER, false)) {
                        handsFreeBtn.setClickable(true);
                    }
                    // Status 0 returns to the earpiece (mode 1) if the user had chosen it and the
                    // device has a receiver; otherwise it returns to the speaker. Mode 1 is set
                    // twice, the second time 1000 ms later.
                    if (!isSpeakerMode && !DeviceManager.getUIGlobalFeature(IUIFeature.KEY_DEVICE_NOT_HAVE_RECEIVER, false)) {
                        handsFreeBtn.setBackground(getResources().getDrawable(R.drawable.hands_free_close));
                        AudioHelper.GetAudioHelper().SwitchPlayMode(1);
                        //开启听筒模式(连接设备和本机扬声器切换播放模式是有一定延时的)
                        handler.postDelayed(() -> AudioHelper.GetAudioHelper().SwitchPlayMode(1), 1000);
                    } else {
                        AudioHelper.GetAudioHelper().SwitchPlayMode(2);
                        handsFreeBtn.setBackground(getResources().getDrawable(R.drawable.hands_free_open));
                    }
                } else if (headsetMicStatus == 1) {//蓝牙连接

                    // Status 1 forces mode 1 and greys out the button, making it unclickable,
                    // while the headset is connected.
                    AudioHelper.GetAudioHelper().SwitchPlayMode(1);

                    handsFreeBtn.setBackground(getResources().getDrawable(R.drawable.hands_free_unclick));
                    handsFreeBtn.setClickable(false);
                }
                break;
            case 1201:
                // Status 0 unlocks the button on devices with a receiver and switches to the
                // speaker unless the user had chosen the earpiece; in that case only the icon
                // changes here. Status 1 leaves the speaker for mode 1 only if the speaker is
                // active, then locks the button.
                int headsetStatus= (Integer) message.getObjectArray()[0];
                if(headsetStatus == 0){//断开耳机
                    if (!isSpeakerMode && !DeviceManager.getUIGlobalFeature(IUIFeature.KEY_DEVICE_NOT_HAVE_RECEIVER, false)) {
                        handsFreeBtn.setBackground(getResources().getDrawable(R.drawable.hands_free_close));
                    } else {
                        AudioHelper.GetAudioHelper().SwitchPlayMode(2);
                        handsFreeBtn.setBackground(getResources().getDrawable(R.drawable.hands_free_open));
                    }
                    if (!DeviceManager.getUIGlobalFeature(IUIFeature.KEY_DEVICE_NOT_HAVE_RECEIVER, false)) {
                        handsFreeBtn.setClickable(true);
                    }
                }else if(headsetStatus == 1){//插入耳机
                    if(AudioHelper.GetAudioHelper().IsSpeakerMode()){
                        AudioHelper.GetAudioHelper().SwitchPlayMode(1);
                    }

                    handsFreeBtn.setBackground(getResources().getDrawable(R.drawable.hands_free_unclick));
                    handsFreeBtn.setClickable(false);
                }
                break;
        }
    }

    /**
     * 结束操作
     */
    private void endCallAction() {
        // The single exit path of the call. It queues the resolution snapshots, puts the camera
        // back, plays the end tone, byes all dialog tokens, stops the timer and finishes.
        // onDestroy then calls destroyPreview again, which returns at once because previewEntity
        // is already null.
        MediaSettingUtils.addAllRestoreResolution(restoreList);
        // With Camera2 this decrements the preview counter that openCamera incremented, except for
        // indices 2 and 3.
        if (mcu.getMcuShareDate().isbWhetherUserCamera2()) {
            if (mcu.getCameraIndex() == 3 || mcu.getCameraIndex() == 2) {
                //外设摄像头
            } else {
                Log.d("VideoCallActivity", "结束视频通话 Camera2");
                Camera2Proxy.getInstance().stopPreviewByCounter();
            }
        } else {
            // The legacy path of changeCamera swaps CameraHolder without touching mcu's camera
            // index. Once a switch has put the two out of step, the camera is reopened at mcu's
            // index here.
            if (CameraHolder.getCameraHolder(this).getiCurrentIndex() != mcu.getCameraIndex()) {
                Log.d("CameraHolder", "VideoCallAC - endCallAction");
                CameraHolder.getCameraHolder(this).closeJavaCamera();
                CameraHolder.getCameraHolder(this).openJavaCamera(mcu.getCameraIndex());
            }
        }

        PlayConfBell.playBell(this, R.raw.playend);
        destroyPreview();
        if (timer != null) {
            timer.cancel();
        }
        finish();
    }

    /**
     * 获取旋转角度 每次旋转90°
     *
     * @return 角度值
     */
    private int getRotate() {
        // Steps the angle back by 90° and wraps it into 0–359, so 270 goes to 180, then 90, then
        // 0, and 0 − 90 = −90 wraps to 270. A value off the 90° grid, such as a default of 45
        // giving −45, is reset to 270 before wrapping.
        currentRotate -= 90;
        if (currentRotate % 90 != 0) {
            currentRotate = 270;
        }
        while (currentRotate < 0) {
            currentRotate += 360;
        }

        while (currentRotate >= 360) {
            currentRotate -= 360;
        }
        return currentRotate;
    }

    /**
     * 获取默认旋转角度
     *
     * @return default angle
     */
    private int getDefaultRotate() {
        // Reads the device's default rotation for the remote display, 270 when none is configured,
        // and stores it so later rotate clicks step from this value.
        currentRotate = DeviceManager.getOtherGlobalFeature(IOtherFeature.KEY_VIDEO_CALL_DISPLAY_DEFAULT_ROTATION, 270);
        return currentRotate;
    }

    /**
     * Sets the remote surface buffer to the full display pixel size, for example 1080×1920. This
     * happens whether the remote view is currently large or the small overlay.
     */
    private void onChangeDisplayScreen() {
        DisplayMetrics metric = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(metric);
        holder.setFixedSize(metric.widthPixels, metric.heightPixels);
    }

    /**
     * 打开视频
     */
    private void open() {
        // The camera is started first, and the invite is posted after a delay of 1000 ms for an
        // active call or 2000 ms otherwise.
        openCamera();
        handler.postDelayed(() -> {
            // Maps mediaDir bits to the invite direction. The default of 5 has bits 4 and 1 set,
            // giving 8 and then 8 ^ 2 = 10; a mediaDir of 1 gives 2, 4 gives 8, and 0 gives 0.
            int direction = 0;
            if ((mediaDir & 4) == 4) {
                direction = 8;
            }
            if ((mediaDir & 1) == 1) {
                direction ^= 2;
            }
            openInvite(targetID, channelIndex, direction, false, previewEntity);
        }, active ? 1000 : 2000);
    }

    /**
     * 邀请打开视频
     *
     * @param targetID iID
     */
    private void openInvite(String targetID, int channelIndex, int iAVStreamDir, boolean talkBack, VideoPreviewEntity videoPreviewEntity) {
        // Builds a one-target dialog request for the given channel with minor index -1, rendering
        // to the remote surface at the device default angle, and stores the returned token. With
        // talkBack false, as open() passes it, the same token also becomes the voice token; with
        // true it is recorded on mcu as talk token and direction instead. Does nothing if the
        // entity is null.
        Log.i("VideoCallActivity", "openInvite szID = " + targetID + ", iIndexMajor = " + channelIndex + ", iAVStreamDir = " + iAVStreamDir);
        if (videoPreviewEntity == null)
            return;
        BVCU_DialogInfo openDialog = new BVCU_DialogInfo();
        openDialog.stParam = new BVCU_DialogParam();
        openDialog.stParam.iTargetCount = 1;
        openDialog.stParam.pTarget = new BVCU_DialogTarget[1];
        openDialog.stParam.pTarget[0] = new BVCU_DialogTarget();
        openDialog.stParam.pTarget[0].iIndexMajor = channelIndex;
        openDialog.stParam.pTarget[0].iIndexMinor = -1;
        openDialog.stParam.pTarget[0].szID = targetID;
        openDialog.stParam.iAVStreamDir = iAVStreamDir;
        openDialog.stParam.szCallID = callID;
        openDialog.stControlParam = new BVCU_DialogControlParam();
        openDialog.stControlParam.stRender = new BVCU_DialogControlParam_Render();
        openDialog.stControlParam.stRender.hWnd = holder.getSurface();
        BVCU_Display_Param stDisplayParam = new BVCU_Display_Param();
        stDisplayParam.fMulZoom = 1;
        stDisplayParam.iAngle = getDefaultRotate();
        openDialog.stControlParam.stRender.stDisplayParam = stDisplayParam;

        videoPreviewEntity.setDeviceID(targetID);
        videoPreviewEntity.setDeviceChannel(channelIndex);
        videoPreviewEntity.setTokenVideo(mcu.getConnection().invite(openDialog));
        if (!talkBack) {
            videoPreviewEntity.setTokenVoice(videoPreviewEntity.getTokenVideo());
        } else {
            mcu.setTalkToken(videoPreviewEntity.getTokenVideo());
            mcu.setTalkDir(iAVStreamDir);
        }
        videoPreviewEntity.setInviteState(VideoPreviewEntity.InviteState.InviteStateing);
        Log.d(TAG, "" + "vtoken----->" + videoPreviewEntity.getTokenVideo());
    }

    /**
     * 打开摄像头
     */
    private void openCamera() {
        // Aligns both phone cameras on one shared resolution so the switch button can swap cameras
        // with a single set of sizes, then starts the local preview for the current camera type.
        // The alignment runs only while changeCameraBtn is enabled and the current camera is a
        // phone camera; otherwise the method goes straight to starting the preview.
        param = mcu.getCameraParam();
        // This is the same list object as restoreList, so entries added below are what
        // endCallAction later queues for restore.
        List<MediaSettingUtils.RestoreResolutionEntity> cacheRestoreList = restoreList;
        if (changeCameraBtn.isEnabled()) {
            if (mcu.isPhoneCamera()) {
                // The video-call holder is cleared during reconfiguration and set back to
                // localHolder at the end of this block.
                mcu.setVideoCallHolder(null);
                CameraParam cameraParam;
                MediaSettingUtils.RestoreResolutionEntity frontTransEntity;
                MediaSettingUtils.RestoreResolutionEntity backTransEntity;
                MediaSettingUtils.RestoreResolutionEntity frontRecordEntity;
                MediaSettingUtils.RestoreResolutionEntity backRecordEntity;
                int currentIndex = mcu.getCameraIndex();
                int backCameraIndex = getBackCameraIndex();
                List<Size> frontResolutions;
                List<Size> backResolutions;
                boolean frontNeedRotateWidthHeight;
                boolean backNeedRotateWidthHeight;
                Size currentTransSize;
                Size currentRecordSize;
                // mcu's camera index is set to each camera in turn before reading
                // getCameraResolutions, getCameraParam and needRotateWidthAndHeight, then set back
                // to the starting camera. currentTransSize and currentRecordSize come from
                // whichever camera was active.
                if (currentIndex == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    frontResolutions = MediaSettingUtils.getCameraResolutions(mcu);
                    cameraParam = mcu.getCameraParam();
                    frontTransEntity = getRestoreEntity(cameraParam, Camera.CameraInfo.CAMERA_FACING_FRONT, true);
                    frontRecordEntity = getRestoreEntity(cameraParam, Camera.CameraInfo.CAMERA_FACING_FRONT, false);
                    frontNeedRotateWidthHeight = Utils.needRotateWidthAndHeight(mcu);
                    currentTransSize = frontTransEntity.size;
                    currentRecordSize = frontRecordEntity.size;
                    mcu.setCameraIndex(backCameraIndex);
                    backResolutions = MediaSettingUtils.getCameraResolutions(mcu);
                    cameraParam = mcu.getCameraParam();
                    backTransEntity = getRestoreEntity(cameraParam, backCameraIndex, true);
                    backRecordEntity = getRestoreEntity(cameraParam, backCameraIndex, false);
                    backNeedRotateWidthHeight = Utils.needRotateWidthAndHeight(mcu);
                    mcu.setCameraIndex(Camera.CameraInfo.CAMERA_FACING_FRONT);
                } else {
                    // Any index other than front is treated as the back camera. mcu and
                    // currentIndex are both moved to the back index, so the writes below and the
                    // restore snapshots refer to it.
                    if (currentIndex != backCameraIndex) {
                        mcu.setCameraIndex(backCameraIndex);
                        currentIndex = backCameraIndex;
                    }
                    backResolutions = MediaSettingUtils.getCameraResolutions(mcu);
                    cameraParam = mcu.getCameraParam();
                    backTransEntity = getRestoreEntity(cameraParam, backCameraIndex, true);
                    backRecordEntity = getRestoreEntity(cameraParam, backCameraIndex, false);
                    backNeedRotateWidthHeight = Utils.needRotateWidthAndHeight(mcu);
                    currentTransSize = backTransEntity.size;
                    currentRecordSize = backRecordEntity.size;
                    mcu.setCameraIndex(Camera.CameraInfo.CAMERA_FACING_FRONT);
                    frontResolutions = MediaSettingUtils.getCameraResolutions(mcu);
                    cameraParam = mcu.getCameraParam();
                    frontTransEntity = getRestoreEntity(cameraParam, Camera.CameraInfo.CAMERA_FACING_FRONT, true);
                    frontRecordEntity = getRestoreEntity(cameraParam, Camera.CameraInfo.CAMERA_FACING_FRONT, false);
                    frontNeedRotateWidthHeight = Utils.needRotateWidthAndHeight(mcu);
                    mcu.setCameraIndex(backCameraIndex);
                }
                Log.w(TAG, "前置摄像头支持的分辨率: " + frontResolutions);
                Log.w(TAG, "后置摄像头支持的分辨率: " + backResolutions);
                // Takes the sizes both cameras support, in the back camera's order and without
                // duplicates, then sorts them by pixel area, smallest first. For example, back
                // [1920×1080, 1280×720, 640×480] and front [640×480, 1280×720] give [640×480,
                // 1280×720].
                List<Size> commonResolutions = new ArrayList<>();
                for (Size backResolution : backResolutions) {
                    if (frontResolutions.contains(backResolution) && !commonResolutions.contains(backResolution)) {
                        commonResolutions.add(backResolution);
                    }
                }
                // 对分辨率从小到大排序
                Collections.sort(commonResolutions, (lhs, rhs) ->
                        Integer.compare(lhs.getWidth() * lhs.getHeight(), rhs.getWidth() * rhs.getHeight()));
                // Switching is disabled when there is no shared size, or when the XOR shows that
                // exactly one camera needs its width and height swapped. In both cases no sizes
                // are changed.
                if (commonResolutions.isEmpty()) {
                    Log.w(TAG, "前后摄像头没有都支持的分辨率，禁用切换摄像头按钮");
                    changeCameraBtn.setEnabled(false);
                } else if (frontNeedRotateWidthHeight ^ backNeedRotateWidthHeight) {
                    Log.w(TAG, "前后摄像头有一个颠倒了宽高一个没有颠倒宽高，禁用切换摄像头按钮");
                    changeCameraBtn.setEnabled(false);
                } else {
                    // The applied size is the shared size that findClosestSize picks for the back
                    // camera's transfer size. Each of the four snapshots whose size differs from
                    // it is queued for restore.
                    Size currentAppliedSize = MediaSettingUtils.findClosestSize(commonResolutions, backTransEntity.size);
                    Log.d(TAG, "前后摄像头都支持的分辨率: " + commonResolutions);
                    Log.d(TAG, "当前选择的分辨率: " + currentAppliedSize);
                    Log.d(TAG, "前置摄像头网传的分辨率: " + frontTransEntity.size);
                    Log.d(TAG, "前置摄像头录像的分辨率: " + frontRecordEntity.size);
                    Log.d(TAG, "后置摄像头网传的分辨率: " + backTransEntity.size);
                    Log.d(TAG, "后置摄像头录像的分辨率: " + backRecordEntity.size);

                    if (!backTransEntity.size.equals(currentAppliedSize)) {
                        cacheRestoreList.add(backTransEntity);
                    }
                    if (!frontTransEntity.size.equals(currentAppliedSize)) {
                        cacheRestoreList.add(frontTransEntity);
                    }
                    if (!backRecordEntity.size.equals(currentAppliedSize)) {
                        cacheRestoreList.add(backRecordEntity);
                    }
                    if (!frontRecordEntity.size.equals(currentAppliedSize)) {
                        cacheRestoreList.add(frontRecordEntity);
                    }
                    // 当前网传分辨率与选定的不同，关闭网传
                    if (!currentTransSize.equals(currentAppliedSize)) {
                        Utils.closeTrans(mcu);
                    }
                    // Recording is closed unless its current size already equals the applied size,
                    // or, with Camera2, the current record size is itself one of the shared sizes.
                    if (!(mcu.getMcuShareDate().isbWhetherUserCamera2() && commonResolutions.contains(currentRecordSize)) && !currentRecordSize.equals(currentAppliedSize)) {
                        Utils.closeRecord(mcu);
                    }
                    // The applied size goes into the transfer and record fields of both cameras'
                    // params. updateBitrate is called with 0 while the back camera is selected and
                    // with 1 while the front is, and the index ends at currentIndex. The two
                    // branches differ only in which camera is written first.
                    if (currentIndex != Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        cameraParam = mcu.getCameraParam();
                        cameraParam.width = currentAppliedSize.getWidth();
                        cameraParam.height = currentAppliedSize.getHeight();
                        cameraParam.recordWidth = currentAppliedSize.getWidth();
                        cameraParam.recordHeight = currentAppliedSize.getHeight();
                        Utils.updateBitrate(mcu, 0);
                        mcu.setCameraIndex(Camera.CameraInfo.CAMERA_FACING_FRONT);
                        cameraParam = mcu.getCameraParam();
                        cameraParam.width = currentAppliedSize.getWidth();
                        cameraParam.height = currentAppliedSize.getHeight();
                        cameraParam.recordWidth = currentAppliedSize.getWidth();
                        cameraParam.recordHeight = currentAppliedSize.getHeight();
                        Utils.updateBitrate(mcu, 1);
                        mcu.setCameraIndex(currentIndex);
                    } else {
                        cameraParam = mcu.getCameraParam();
                        cameraParam.width = currentAppliedSize.getWidth();
                        cameraParam.height = currentAppliedSize.getHeight();
                        cameraParam.recordWidth = currentAppliedSize.getWidth();
                        cameraParam.recordHeight = currentAppliedSize.getHeight();
                        Utils.updateBitrate(mcu, 1);
                        mcu.setCameraIndex(backCameraIndex);
                        cameraParam = mcu.getCameraParam();
                        cameraParam.width = currentAppliedSize.getWidth();
                        cameraParam.height = currentAppliedSize.getHeight();
                        cameraParam.recordWidth = currentAppliedSize.getWidth();
                        cameraParam.recordHeight = currentAppliedSize.getHeight();
                        Utils.updateBitrate(mcu, 0);
                        mcu.setCameraIndex(currentIndex);
                    }
                }
                mcu.setVideoCallHolder(localHolder);
            }
        }
        Log.d(TAG, "open camera init finish! will start camera preview");
        // Index 3 opens only the external camera. Camera2 increments the preview counter that
        // endCallAction decrements, skipping index 2. The legacy path opens the camera at mcu's
        // index and sets its display orientation.
        if (mcu.getCameraIndex() == 3) {
            CameraUtils.openExtCameraOnly(this);
        } else {
            if (mcu.getMcuShareDate().isbWhetherUserCamera2()) {
                if (mcu.getCameraIndex() == 3 || mcu.getCameraIndex() == 2) {
                    //外设摄像头
                } else {
                    Camera2Proxy.getInstance().startPreviewByCounter();
                }
            } else {
                CameraHolder cameraHolder = CameraHolder.getCameraHolder(this);
                cameraHolder.openJavaCamera(mcu.getCameraIndex());
                // 处理旋转
                Utils.setCameraDisplayOrientation(this, mcu.getCameraIndex(), cameraHolder.getCamera());
            }
        }
    }

    /**
     * Listens for the screen action and the external-camera removal action. onDestroy unregisters
     * the receiver.
     */
    private void registerReceiver() {
        mReceiver = new Receiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.mivibex.Screen");
        filter.addAction("mpu.extcam.delete");
        registerReceiver(mReceiver, filter);
    }

    /**
     * 设置视图信息
     */
    private void setViewInfo() {
        // Shows a toast only when the invite failed, naming ptt or video according to the transfer
        // state. Success is only logged, and the pending state does nothing.
        if (previewEntity != null) {
            if (previewEntity.getInviteState() == VideoPreviewEntity.InviteState.InviteStateFail) {
                if (previewEntity.getTransferState() == VideoPreviewEntity.TransferState.TransferPPT) {
                    Toast.makeText(this, "open ptt fail", Toast.LENGTH_SHORT).show();
                    Log.i(TAG, "open ptt fail");
                } else {
                    Toast.makeText(this, "open video fail", Toast.LENGTH_SHORT).show();
                    Log.i(TAG, "open video fail");
                }
            } else if (previewEntity.getInviteState() == VideoPreviewEntity.InviteState.InviteStateing) {
            } else if (previewEntity.getInviteState() == VideoPreviewEntity.InviteState.InviteStateSuccess) {
                if (previewEntity.getTransferState() == VideoPreviewEntity.TransferState.TransferPPT) {
                    Log.i(TAG, "open ptt success");
                } else {
                    Log.i(TAG, "open video success");
                }
            }
        }
    }

    /**
     * 关闭视频通话
     */
    private void closeAVCall() {
        // Sends a Bye AV-call command with the call ID, target, user, channel and stream direction
        // the call was opened with. It is used when newAvCall is set; otherwise the close paths
        // send sendOpenDialogAvCallCmd.
        BVCU_IM_AVCall avCall = new BVCU_IM_AVCall();
        avCall.szCallID = this.callID;
        avCall.szID = this.targetID;
        avCall.szUser = this.targetUserName;
        avCall.iChannelIndex = this.channelIndex;
        avCall.iStreamDir = this.mediaDir;
        avCall.iCode = BVCU_AVCALL_CODE.BVCU_AVCALL_CODE_Bye;
        Log.i(TAG, "closeAVCall, targetID = " + targetID);
        IMControl.sendAVCallCmd(avCall);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == changeCameraBtn.getId()) {
            changeCamera();
        } else if (v.getId() == closeBtn.getId()) {
            // bManualClose is set before anything else, so a dialog-closed event for this target
            // that arrives afterwards is ignored.
            bManualClose = true;
            if (newAvCall) {
                closeAVCall();
            } else {
                IMControl.sendOpenDialogAvCallCmd(targetID, 0, targetUserName);
            }
            endCallAction();
        } else if (v.getId() == rotateBtn.getId()) {
            // Rotation needs the video bit (1) of mediaDir and a live video token. The new angle
            // from getRotate is sent with the current remote surface; starting from 270, the first
            // click sends 180.
            if ((mediaDir & 1) != 1) {
                Log.w(TAG, "rotate but no video, return.");
                return;
            }
            if (previewEntity == null || previewEntity.getTokenVideo() == -1) {
                return;
            }
            BVCU_DialogControlParam param = new BVCU_DialogControlParam();
            param.stRender = new BVCU_DialogControlParam_Render();
            param.stRender.hWnd = holder.getSurface();
            BVCU_Display_Param stDisplayParam = new BVCU_Display_Param();
            stDisplayParam.fMulZoom = 1;
            stDisplayParam.iAngle = getRotate();
            param.stRender.stDisplayParam = stDisplayParam;
            mcu.getConnection().control(previewEntity.getTokenVideo(), param);

        } else if (v.getId() == handsFreeBtn.getId()) {
            // Toggles between mode 1 and mode 2 based on AudioHelper's actual state rather than
            // isSpeakerMode. The result is stored in isSpeakerMode for the headset handlers.
            if (AudioHelper.GetAudioHelper().IsSpeakerMode()) {
                AudioHelper.GetAudioHelper().SwitchPlayMode(1);
                handsFreeBtn.setBackground(getResources().getDrawable(R.drawable.hands_free_close));
                isSpeakerMode = false;
            } else {
                AudioHelper.GetAudioHelper().SwitchPlayMode(2);
                handsFreeBtn.setBackground(getResources().getDrawable(R.drawable.hands_free_open));
                isSpeakerMode = true;
            }
        } else if (v.getId() == surfaceView.getId()) {
            Log.d(TAG, "点击··远程··画面···1");
            // Tapping the small view makes it the large one. A tap on whichever view is already
            // large is ignored through the two flags.
            if (!fullScreen) {
                fullScreen = true;
                localFullScreen = false;
                Log.d(TAG, "点击··远程··画面···2");
                changeScreen(false);
            }
        } else if (v.getId() == localSurfaceView.getId()) {
            Log.d(TAG, "点击··本地··画面 ··· 1");
            if (!localFullScreen) {
                fullScreen = false;
                localFullScreen = true;
                Log.d(TAG, "点击··本地··画面 ··· 2");
                changeScreen(true);
            }
        }
    }

    /**
     * Returns audio to speaker mode, detaches the holder, unregisters the receiver and EventBus,
     * and byes any remaining dialog; the bye step does nothing if endCallAction already ran. For
     * phone cameras, the starting index is written back, undoing index changes made by openCamera
     * or changeCamera. For index 3, the external camera is closed.
     */
    @Override
    protected void onDestroy() {
        AudioHelper.GetAudioHelper().SwitchPlayMode(2);
        mcu.setVideoCallHolder(null);
        Log.d("CameraHolder", "VideoCall onDestroy");
        unregisterReceiver(mReceiver);
        destroyPreview();
        if (timer != null) {
            timer.cancel();
        }
        EventBus.getDefault().unregister(this);
        if (cameraIndexWaitReset != 3 && cameraIndexWaitReset != 2) {
            mcu.setCameraIndex(cameraIndexWaitReset);
        }

        if (cameraIndexWaitReset == 3) {
            CameraUtils.closeExtCameraOnly(true);
        }
        super.onDestroy();
    }

    /**
     * 切换摄像头
     */
    private void changeCamera() {
        // Clicks less than 1000 ms after the last accepted one are ignored, so a second click 600
        // ms later does nothing. Because of Math.abs, a click also gets through if the clock has
        // moved back by more than a second.
        if (Math.abs(System.currentTimeMillis() - changeCameraBtnClickTime) > 1000) {
            changeCameraBtnClickTime = System.currentTimeMillis();
            if (cameraIndexWaitReset == 3 || cameraIndexWaitReset == 2) {
                ToastUtils.showToast(mcu, getString(R.string.PeripheralCamerasNotSupportSwitching));
                return;
            }
            // Camera2 flips mcu's index between front and back and lets the proxy switch onto
            // localHolder. onDestroy restores the original index.
            if (mcu.getMcuShareDate().isbWhetherUserCamera2()) {
                if (mcu.getCameraIndex() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    mcu.setCameraIndex(getBackCameraIndex());
                } else {
                    mcu.setCameraIndex(Camera.CameraInfo.CAMERA_FACING_FRONT);
                }
                Camera2Proxy.getInstance().switchVideoCallCamera(localHolder);
            } else {
                // The legacy path flips based on CameraHolder's own index and leaves mcu's index
                // unchanged. It restarts the preview with the size from mcu's params, which
                // openCamera made identical for both cameras whenever switching stayed enabled.
                CameraHolder.getCameraHolder(this).closeJavaCamera();
                if (CameraHolder.getCameraHolder(this).getiCurrentIndex() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    CameraHolder.getCameraHolder(this).openJavaCamera(getBackCameraIndex());
                } else {
                    CameraHolder.getCameraHolder(this).openJavaCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
                }
                // 处理旋转
                Utils.setCameraDisplayOrientation(this, CameraHolder.getCameraHolder(this).getiCurrentIndex(), CameraHolder.getCameraHolder(this).getCamera());
                try {
                    CameraParam cameraParam = mcu.getCameraParam();
                    CameraHolder.getCameraHolder(this).startPreview(cameraParam.width, cameraParam.height, localHolder);
                } catch (Exception e) {
                    Log.e(TAG, "", e);
                }
            }
        }
    }

    private int getBackCameraIndex() {
        return Camera.CameraInfo.CAMERA_FACING_BACK;
    }

    /**
     * Snapshots one camera's settings: the transfer size when isTrans is true, otherwise the
     * record size, plus both bitrates and the camera index. openCamera calls it before overwriting
     * the sizes.
     */
    private MediaSettingUtils.RestoreResolutionEntity getRestoreEntity(CameraParam cameraParam, int cameraIndex, boolean isTrans) {
        MediaSettingUtils.RestoreResolutionEntity restoreResolutionEntity = new MediaSettingUtils.RestoreResolutionEntity();
        if (isTrans) {
            restoreResolutionEntity.size = new Size(cameraParam.width, cameraParam.height);
        } else {
            restoreResolutionEntity.size = new Size(cameraParam.recordWidth, cameraParam.recordHeight);
        }
        restoreResolutionEntity.cameraIndex = cameraIndex;
        restoreResolutionEntity.isTrans = isTrans;
        restoreResolutionEntity.transBitrate = cameraParam.transBitrate;
        restoreResolutionEntity.recordBitrate = cameraParam.recordBitrate;
        return restoreResolutionEntity;
    }

    /**
     * For a PPT transfer, capture is turned off first. Unless the invite is already closed, each
     * token above zero gets a bye. The entity is then dropped, so later calls, the remote surface
     * callbacks and the rotate button return early.
     */
    private void destroyPreview() {
        if (null == previewEntity)
            return;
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
        }
        previewEntity = null;
    }


    /**
     * The back key is consumed, so the call can only be left by hanging up or through an event.
     * The volume keys adjust the music stream with the system volume UI shown. onKeyDown consumes
     * the same keys, so each press adjusts the volume once, on release.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 获取小画面的布局参数 占屏幕大小的 1/16
     *
     * @return RelativeLayout.LayoutParams
     */
    private RelativeLayout.LayoutParams getSmallLayoutParams() {
        // Quarter width by quarter height, which is 1/16 of the screen, pinned to the right edge.
        // For example, 1080×1920 pixels gives 270×480.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        RelativeLayout.LayoutParams smallLayoutParam = new RelativeLayout.LayoutParams(width / 4, height / 4);
        smallLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        return smallLayoutParam;
    }

    /**
     * 获取大画面的布局参数 占满屏幕
     *
     * @return RelativeLayout.LayoutParams
     */
    private RelativeLayout.LayoutParams getNormalLayoutParams() {
        return new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
    }


    /**
     * 改变屏幕大小
     *
     * @param isLocalBig 是否使本地画面大屏显示
     */
    private void changeScreen(boolean isLocalBig) {
        // All four children are removed and added back so that the large view is at the bottom,
        // with the small one, the bottom bar and the rotate button above it. Removing the surfaces
        // also fires their destroy and create callbacks, which rebind the remote render and the
        // local preview.
        RelativeLayout.LayoutParams smallLayoutParam = getSmallLayoutParams();
        RelativeLayout.LayoutParams normalLayoutParam = getNormalLayoutParams();
        RelativeLayout parentView = (RelativeLayout) surfaceView.getParent();
        parentView.removeView(surfaceView);
        parentView.removeView(localSurfaceView);
        parentView.removeView(bottomLayout);
        parentView.removeView(rotateBtn);

        if (isLocalBig) {   // 本地大画面
            Log.d(TAG, "放大···本地");
            localSurfaceView.setLayoutParams(normalLayoutParam);
            localSurfaceView.setBackgroundResource(android.R.color.transparent);
            parentView.addView(localSurfaceView);
            // The large surface has on-top turned off, while the small one gets both media-overlay
            // and on-top Z order so it draws above the large one.
            localSurfaceView.setZOrderOnTop(false);

            Log.d(TAG, "缩小···远程");
            surfaceView.setLayoutParams(smallLayoutParam);
            surfaceView.setBackgroundResource(android.R.color.transparent);
            parentView.addView(surfaceView);
            surfaceView.setZOrderMediaOverlay(true);
            surfaceView.setZOrderOnTop(true);
        } else {            // 远程大画面
            Log.d(TAG, "放大···远程");
            surfaceView.setLayoutParams(normalLayoutParam);
            surfaceView.setBackgroundResource(android.R.color.transparent);
            parentView.addView(surfaceView);
            surfaceView.setZOrderOnTop(false);

            Log.d(TAG, "缩小···本地");
            localSurfaceView.setLayoutParams(smallLayoutParam);
            localSurfaceView.setBackgroundResource(android.R.color.transparent);
            parentView.addView(localSurfaceView);
            localSurfaceView.setZOrderMediaOverlay(true);
            localSurfaceView.setZOrderOnTop(true);
        }
        // The controls are added back last so they stay above the large view.
        parentView.addView(bottomLayout);
        parentView.addView(rotateBtn);
    }

    /**
     * 外设摄像头移除与屏幕广播接收
     */
    private class Receiver extends BroadcastReceiver {
        /**
         * Removal of the external camera ends the call with the same messages as the close button,
         * but without setting bManualClose.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("mpu.extcam.delete".equals(intent.getAction())) {
                if (newAvCall) {
                    closeAVCall();
                } else {
                    IMControl.sendOpenDialogAvCallCmd(targetID, 0, targetUserName);
                }
                endCallAction();
            } else {
                // Every other registered action, here only "com.mivibex.Screen", just reports the
                // invite state.
                setViewInfo();
            }
        }
    }
}
