/*
 * Hosts the live camera preview and the overlays drawn on top of it. onCreate registers for
 * EventBus events and a dialog broadcast, starts the camera source chosen by the application's
 * camera index, and adds a SurfaceHolder callback that opens, re-binds or closes native rendering
 * as the surface comes and goes. Built-in camera use is reference-counted through CameraHolder or
 * Camera2Proxy, and this activity records the share it holds in previewCameraIndex and
 * systemPreviewCounted so that surfaceDestroyed and finish() give it back once. Record, audio, IR,
 * flash, thumbnail, conference and transfer indicators follow EventBus messages, broadcast
 * commands and messages posted to the shared main-thread handler. Most sizes and margins come from
 * DeviceManager feature keys, and each is applied only when the key yields a value.
 */
package com.mivibex.mcu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.jaeger.library.StatusBarUtil;
import com.mivibex.adapter.BVCU_CONF_MODE;
import com.mivibex.adapter.BVCU_Conf_BaseInfo;
import com.mivibex.adapter.BVCU_Conf_Participator_Info;
import com.mivibex.adapter.BVCU_SubMethod;
import com.mivibex.adapter.BVPU_VideoControl_Render;
import com.mivibex.bigwheel.file.FileOpenUtils;
import com.mivibex.bigwheel.file.FileUtils;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.bigwheel.util.BVCommonUtils;
import com.mivibex.bigwheel.util.BVTimeUtils;
import com.mivibex.camera.Camera2Proxy;
import com.mivibex.camera.CameraHolder;
import com.mivibex.camera.CameraParam;
import com.mivibex.camera.CameraUtils;
import com.mivibex.camera.RtspManager;
import com.mivibex.common.CommonUtils;
import com.mivibex.common.ConfSpeakEntity;
import com.mivibex.common.DialogBroadCast;
import com.mivibex.common.EventBusMessage;
import com.mivibex.common.FlashUtils;
import com.mivibex.common.MCUPath;
import com.mivibex.common.MCUShareDate;
import com.mivibex.common.MCUStopBroadcastReceiver;
import com.mivibex.common.MediaSettingUtils;
import com.mivibex.common.MotionDetectionHelper;
import com.mivibex.common.SharedTools;
import com.mivibex.common.StatusBarCommon;
import com.mivibex.common.Utils;
import com.mivibex.conf.ConfEventBean;
import com.mivibex.conf.ConfManager;
import com.mivibex.conf.ConfObserver;
import com.mivibex.conf.IMControl;
import com.mivibex.dialog.RotateLayout;
import com.mivibex.dispatch.DispatchActivity;
import com.mivibex.entity.MotionDetectionParam;
import com.mivibex.framework.features.DeviceManager;
import com.mivibex.framework.features.ICameraFeature;
import com.mivibex.framework.features.IOtherFeature;
import com.mivibex.framework.features.IUIFeature;
import com.mivibex.framework.phl.PhlMgr;
import com.mivibex.framework.storage.StorageMgr;
import com.mivibex.framework.system.CPermission;
import com.mivibex.libbvface.view.FaceRectView;
import com.mivibex.service.AudioHelper;
import com.mivibex.service.MCUApplication;
import com.mivibex.service.MPUApplication;
import com.mivibex.sqlite.MCUDBHelper;
import com.mivibex.sqlite.StorageFileDBTools;
import com.mivibex.storage.MPUSaveJPG;
import com.mivibex.view.AudioView;
import com.mivibex.view.PreviewConfInfoBar;
import com.mivibex.view.PreviewGestureListener;
import com.mivibex.view.RecordView;
import com.mivibex.view.StatusBarView;
import com.mivibex.view.scan.ScanAreaView;
import com.mivibex.view.surfaceView.ResizeAbleSurfaceView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoPreviewActivity extends MainBaseActivity implements View.OnClickListener, View.OnTouchListener {

    private final static String TAG = "VideoPreviewActivity";
    /**
     * Receives every touch on the preview surface through onTouch; the PreviewGestureListener it
     * wraps decides what each gesture does.
     */
    private GestureDetector gestureDetector = null;
    /**
     * True between surfaceCreated and surfaceDestroyed. Other code reads it through
     * isbSurfaceCreat() to tell whether the preview surface can be drawn on yet.
     */
    private boolean bSurfaceCreat = false;
    /**
     * Loop flag for the once-a-second clock thread started by showCurrentTime; onDestroy sets it
     * false so the thread ends after its current sleep.
     */
    private boolean showTime = true;
    /**
     * Loop flag for the once-a-second position thread started by showCurrentLatAndLon; onDestroy
     * clears it the same way as showTime.
     */
    private boolean showLatAndLon = true;
    /**
     * Number of built-in preview-counter shares this activity holds outside system preview, kept
     * at 0 or 1. It starts at 1 to match the share startCamera takes in onCreate. surfaceDestroyed
     * gives the share back and drops it to 0, surfaceChanged takes it again while it is 0, and
     * finish releases it only when it is still 1, so no share is released twice.
     */
    private int previewCameraIndex = 1;
    /**
     * In system preview with Camera1, records whether this activity has already raised the
     * CameraHolder counter for the current surface. surfaceChanged can fire several times per
     * surface, and this flag keeps the counter from rising more than once; surfaceDestroyed clears
     * it.
     */
    private boolean systemPreviewCounted = false;
    /**
     * Night-vision index read from the shared MPU data when the IR button is tapped. The switch
     * methods treat 0, 1 and 2 as the three states of their cycles.
     */
    int nightVisionIndex = 0;
    /**
     * Static application references are reassigned in every onCreate, so they point at the current
     * application objects once any instance has been created.
     */
    private static MCUApplication mcu;
    private static MPUApplication mpu;
    /**
     * Camera parameters read after startCamera. The Wi-Fi IPC render branch of surfaceChanged
     * takes its width, height and conversion index from here.
     */
    private CameraParam param;
    private MCUShareDate mcuShareDate;
    /**
     * Storage action passed in the "action" intent extra, or null when the extra is absent.
     * doAction runs it once after the surface exists and then clears it.
     */
    private StorageMgr.StorageActionEnum actionEnum;

    private ResizeAbleSurfaceView surfaceView;
    private FaceRectView faceRectView;
    private ScanAreaView scanAreaView;
    private RecordView recordView;
    private RotateLayout recordLayout;
    private AudioView audioView;
    private TextView resolutionView;
    private RelativeLayout relativeLayout2;
    private RelativeLayout relativeLayout;
    private TextView remainView;
    private ImageView mImageViewFlash;

    private ImageView mImageIrSwitch;
    private ImageView scanRecordImageView;
    private TextView seekbarNumberView;
    private SurfaceHolder surfaceHolder;
    /**
     * Shared across instances: it is built only by the first onCreate that finds it null.
     */
    private static MPUSaveJPG mpuSaveJPG;
    private PreviewGestureListener gestureListener;
    private SharedTools sharedTools;
    /**
     * Shows which media directions are active, built from the mediaDir bit flags by
     * getMediaString.
     */
    private TextView mTextViewTransferInfo;        //显示传输信息
    private PreviewConfInfoBar previewConfInfoBar; //显示会议组信息
    private TextView showTimeText;                 //显示当前时间
    private TextView showLatAndLonText;
    private VideoPreviewHelper videoPreviewHelper;

    private RelativeLayout mediaOperationLayout;
    // 浮动按钮页面变量声明
    private FloatingActionMenu floatingActionMenu;
    private FloatingActionButton audioFloatingActionButton;
    private FloatingActionButton zoomInFloatingActionButton;
    private FloatingActionButton zoomOutFloatingActionButton;
    private FloatingActionButton takePhotoFloatingActionButton, recordFloatingActionButton;
    private FloatingActionButton cameraChangeFloatingActionButton;

    private RelativeLayout faceCarOperationLayout;
    public ImageButton faceImage;
    public ImageButton carImage;
    public ImageButton switchCameraImage;

    /**
     * Created in initData only when motion detection is enabled. It follows the preview size
     * through the surface callbacks and is uninitialised and dropped in finish.
     */
    private MotionDetectionHelper motionDetectionHelper;

    private StatusBarView statusBarView;
    //普通按钮页面变量声明
    private ImageButton zoomNarrowBtn, zoomEnlargeBtn, cameraChangeBtn;

    /**
     * Static singleton fetched again in each onCreate. The Camera1 code paths all go through it.
     */
    private static CameraHolder cameraHolder;
    private CameraUtils cameraUtils;
    /**
     * Static time of the last accepted camera switch. Because it is static, the 800 ms debounce in
     * onClick still holds across activity instances.
     */
    private static long cameraChangeBtnClickTime;
    private ImageButton showThumbnailBtn;
    private ImageView sdcardImageView;
    /**
     * Glide options, fetched from DeviceManager the first time a thumbnail event arrives and
     * reused after that.
     */
    private RequestOptions options;
    /**
     * File opened when the thumbnail button is tapped. It is set only after a thumbnail has been
     * loaded for it, so a tap before any capture does nothing.
     */
    private String photoFilePath;
    private TextView tvDeviceNameBFTD; // 显示设备名

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The application objects, EventBus and the broadcast receiver are set up before the
        // layout. The EventBus and receiver registrations are undone in finish(), not in
        // onDestroy.
        super.onCreate(savedInstanceState);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.bw_main_title_bg), 0);
        mcu = (MCUApplication) getApplication();
        // Registers this instance with the application; finish() resets it to null.
        mcu.setVideoPreviewActivity(this);
        mpu = mcu.getMPUApplication();
        sharedTools = mcu.getSharedTools();
        mcuShareDate = mcu.getMcuShareDate();
        EventBus.getDefault().register(this);
        videoPreviewHelper = VideoPreviewHelper.getInstance(this);
        DialogBroadCast.registerBoradcastReceiver(this, mBroadcastReceiver);
        cameraHolder = CameraHolder.getCameraHolder(this);
        if (mpuSaveJPG == null) {
            mpuSaveJPG = new MPUSaveJPG(this);
        }
        // The layout has to be inflated before initView, because initView resolves every view with
        // findViewById.
        setContentView(R.layout.video_preview_activity);
        initView();
        Utils.startMainService(this);
        // The holder is taken before initAction so the surface callback is attached to this view's
        // holder.
        surfaceHolder = surfaceView.getHolder();
        // Acquires or opens the selected camera source before the surface exists. surfaceChanged
        // later connects rendering to it.
        startCamera();
        gestureListener = new PreviewGestureListener(this);
        gestureDetector = new GestureDetector(this, gestureListener);
        // Read after startCamera so it reflects the parameters of the source that was just
        // started.
        param = mcu.getCameraParam();
        if (Utils.isZFY()) {
            changeResolutionView();
        }
        setZoomShow(mcu.getCameraIndex());
        // A null extra leaves actionEnum null, and doAction then does nothing.
        actionEnum = (StorageMgr.StorageActionEnum) getIntent().getSerializableExtra("action");

        updateStorage();

        showNewView();
        initAction();
        initData();

        // On devices with this feature, an LED is driven through the PHL manager using the fixed
        // arguments shown.
        if (DeviceManager.getOtherGlobalFeature(IOtherFeature.KEY_PREVIEW_ACTIVITY_OPEN_GREEN_LED, false)) {
            PhlMgr.getInst().getmPhl().openLED(3, 1);
        }

        // Rescans the image, audio and video folders into the system media database when the
        // device feature asks for it.
        if (DeviceManager.getOtherGlobalFeature(IOtherFeature.KEY_UPDATE_SYSTEM_DATABASE, false)) {
            FileUtils.updateSystemDatabase(getApplicationContext(), MCUPath.MPU_PATH_IMAGE);
            FileUtils.updateSystemDatabase(getApplicationContext(), MCUPath.MPU_PATH_AUDIO);
            FileUtils.updateSystemDatabase(getApplicationContext(), MCUPath.MPU_PATH_VIDEO);
        }

        // Record, pre-record and audio indicators are set up only when the record UI is not
        // hidden. onRecord, onPreRecord and onAudio check the same key again on their own.
        if (!DeviceManager.getUIGlobalFeature(IUIFeature.KEY_HIDE_RECORD_UI, false)) {
            initUI();
        }

        // Starts the position overlay unless location info is hidden; showCurrentLatAndLon also
        // needs a non-zero display scale.
        if (!DeviceManager.getUIGlobalFeature(IUIFeature.KEY_HIDE_LOCATION_INFO, false)) {
            showCurrentLatAndLon();
        }
    }

    /**
     * Brings the indicators in line with recording that was already running before this activity
     * opened. An active recording takes precedence over pre-record. When storage-file marking is
     * on, each running recording also shows its lock marker through visibility mode 2.
     */
    private void initUI() {
        if (mpu.getMpuShareDate().isRecord()) {
            onRecord(true);
            if (mpu.getStorageFileMark()) {
                recordView.recordVisibility(true, 2);
            } else {
                recordView.recordVisibility(false, 2);
            }
        } else if (mpu.getMpuShareDate().isPreRecord()) {
            onPreRecord(true);
        } else {
            onPreRecord(false);
            onRecord(false);
        }

        if (mpu.getMpuShareDate().isAudio()) {
            onAudio(true);
            if (mpu.getStorageFileMark()) {
                audioView.audioVisibility(true, 2);
            } else {
                audioView.audioVisibility(false, 2);
            }
        } else {
            onAudio(false);
        }
    }

    /**
     * Handles the case where the recording target is SD-only but external storage is not currently
     * writable. If an SD card is present, the storage path is recomputed, and the remaining
     * capacity is shown only if that made storage writable.
     */
    private void updateStorage() {
        if (!(StorageMgr.getInst().ismExternalStorageWriteable()) && mpu.getMpuShareDate().isStorageSDOnly()) {
            if (Utils.hasSDCard(this)) {
                Utils.updateStoragePath(this);
                if (StorageMgr.getInst().ismExternalStorageWriteable()) {
                    showSDCapacity(MCUPath.MPU_PATH_VIDEO);
                }
            }
        }
    }

    /**
     * Resolves all views, then applies per-device visibility, size and margin overrides. The
     * margin arrays from DeviceManager are passed to Utils.setViewMargin as four raw values, with
     * no dp conversion (unlike showNewView). The size arrays use only their first two entries.
     */
    private void initView() {
        surfaceView = (ResizeAbleSurfaceView) findViewById(R.id.surface_id);
        faceRectView = (FaceRectView) findViewById(R.id.face_rect_view);
        scanAreaView = (ScanAreaView) findViewById(R.id.video_preview_activity_scan_viewfinder_view);
        recordView = (RecordView) findViewById(R.id.record_view);
        audioView = (AudioView) findViewById(R.id.audio_view);
        resolutionView = (TextView) findViewById(R.id.resolution_view);
        relativeLayout2 = (RelativeLayout) findViewById(R.id.bottom_parent);
        remainView = (TextView) findViewById(R.id.storage_view);
        mImageViewFlash = (ImageView) findViewById(R.id.preview_camera_flash);
        mImageIrSwitch = (ImageView) findViewById(R.id.preview_ir_switch);
        scanRecordImageView = (ImageView) findViewById(R.id.scan_record_image_view);
        seekbarNumberView = (TextView) findViewById(R.id.seekbar_number_view);
        mTextViewTransferInfo = (TextView) findViewById(R.id.preview_video_trans_info);
        previewConfInfoBar = (PreviewConfInfoBar) findViewById(R.id.preview_preview_conf_info_bar);
        showTimeText = (TextView) findViewById(R.id.show_current_time_id);
        showLatAndLonText = (TextView) findViewById(R.id.show_current_longitude_and_latitude);

        mediaOperationLayout = (RelativeLayout) findViewById(R.id.media_operation_layout);

        //浮动按钮初始化
        zoomInFloatingActionButton = (FloatingActionButton) findViewById(R.id.zoom_in_image_id);
        zoomOutFloatingActionButton = (FloatingActionButton) findViewById(R.id.zoom_out_image_id);
        takePhotoFloatingActionButton = (FloatingActionButton) findViewById(R.id.photo_image_id);
        recordFloatingActionButton = (FloatingActionButton) findViewById(R.id.video_image_id);
        audioFloatingActionButton = (FloatingActionButton) findViewById(R.id.audio_image_id);
        cameraChangeFloatingActionButton = (FloatingActionButton) findViewById(R.id.preview_camera_change_image_id);

        faceCarOperationLayout = (RelativeLayout) findViewById(R.id.activity_video_preview_face_car_operation_layout);
        faceImage = (ImageButton) findViewById(R.id.activity_video_preview_face_car_operation_face);
        carImage = (ImageButton) findViewById(R.id.activity_video_preview_face_car_operation_car);
        switchCameraImage = (ImageButton) findViewById(R.id.activity_video_preview_face_car_operation_switch_camera);

        recordLayout = (RotateLayout) findViewById(R.id.record_view_rotate_layout);

        statusBarView = (StatusBarView) findViewById(R.id.status_bar_view);

        //普通按钮
        zoomNarrowBtn = (ImageButton) findViewById(R.id.zoom_narrow_id);
        zoomEnlargeBtn = (ImageButton) findViewById(R.id.zoom_enlarge_id);
        cameraChangeBtn = (ImageButton) findViewById(R.id.preview_camera_change_btn);
        floatingActionMenu = (FloatingActionMenu) findViewById(R.id.float_action_menu);

        tvDeviceNameBFTD = (TextView) findViewById(R.id.tv_bftd_device_name);

        showThumbnailBtn = (ImageButton) findViewById(R.id.show_thumbnail_image_button);
        sdcardImageView = (ImageView) findViewById(R.id.external_card_image);

        // IR icon, camera-switch button and zoom sizes depend on the current camera index and
        // night-vision state, which is why they are set once all views are known.
        showIrSwitch();
        setCameraChangeBtnShow();
        setZoomBtnSize();
        scanRecordImageView.setVisibility(mcu.getMcuShareDate().isBa280ScanRecord() ? View.VISIBLE : View.GONE);

        // On Utils.isZFY() devices whose PHL reports an adapted state, the on-screen media
        // operation buttons are hidden entirely.
        if (Utils.isZFY() && PhlMgr.getInst().getAdaptedState()) {
            mediaOperationLayout.setVisibility(View.GONE);
        }

        // On other devices, fixed dp geometry is used: a 25 dp flash icon 15 dp from the left and
        // 70 dp from the top, the IR icon beside it at 60 dp, and a 50 dp thumbnail button.
        if (!Utils.isZFY()) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    BVCommonUtils.dip2px(this, 25),
                    BVCommonUtils.dip2px(this, 25));
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            layoutParams.setMargins(BVCommonUtils.dip2px(this, 15), BVCommonUtils.dip2px(this, 70), 0, 0);
            mImageViewFlash.setLayoutParams(layoutParams);

            if (Utils.isShowIrSwitch()) {
                RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(
                        BVCommonUtils.dip2px(this, 25),
                        BVCommonUtils.dip2px(this, 25));
                layoutParams1.setMargins(BVCommonUtils.dip2px(this, 60), BVCommonUtils.dip2px(this, 70), 0, 0);
                mImageIrSwitch.setLayoutParams(layoutParams1);
            }

            Utils.changeViewSize(showThumbnailBtn, BVCommonUtils.dip2px(this, 50), BVCommonUtils.dip2px(this, 50));
            Utils.setViewMargin(showThumbnailBtn, BVCommonUtils.dip2px(this, 20), -1, -1, BVCommonUtils.dip2px(this, 20));
        }

        // Flash visibility defaults to shown when the device defines no value. setZoomShow in
        // onCreate can still change it for the current camera.
        mImageViewFlash.setVisibility(
                DeviceManager.getUIGlobalFeature(
                        IUIFeature.VideoPreviewActivity_mImageViewFlash_setVisibility, true
                ) ? View.VISIBLE : View.GONE);

        faceCarOperationLayout.setVisibility(DeviceManager.getUIGlobalFeature(
                IUIFeature.VideoPreviewActivity_faceCarOperationLayout_setVisibility, false) ? View.VISIBLE : View.GONE);

        // Each override key below is optional; a null result leaves the layout value from the XML
        // unchanged.
        Integer[] margins = DeviceManager.getUIGlobalFeature(
                IUIFeature.VideoPreviewActivity_cameraChangeBtn_setViewMargin, null);
        if (margins != null) {
            Utils.setViewMargin(cameraChangeBtn, margins[0], margins[1], margins[2], margins[3]);
        }
        margins = DeviceManager.getUIGlobalFeature(
                IUIFeature.VideoPreviewActivity_mImageViewFlash_setViewMargin, null);
        if (margins != null) {
            Utils.setViewMargin(mImageViewFlash, margins[0], margins[1], margins[2], margins[3]);
        }
        margins = DeviceManager.getUIGlobalFeature(
                IUIFeature.VideoPreviewActivity_previewConfInfoBar_setViewMargin, null);
        if (margins != null) {
            Utils.setViewMargin(previewConfInfoBar, margins[0], margins[1], margins[2], margins[3]);
        }
        margins = DeviceManager.getUIGlobalFeature(
                IUIFeature.VideoPreviewActivity_mImageIrSwitch_setViewMargin, null);
        if (margins != null) {
            Utils.setViewMargin(mImageIrSwitch, margins[0], margins[1], margins[2], margins[3]);
        }
        margins = DeviceManager.getUIGlobalFeature(
                IUIFeature.VideoPreviewActivity_showThumbnailBtn_setViewMargin, null);
        if (margins != null) {
            Utils.setViewMargin(showThumbnailBtn, margins[0], margins[1], margins[2], margins[3]);
        }
        margins = DeviceManager.getUIGlobalFeature(
                IUIFeature.VideoPreviewActivity_showLatAndLonText_setViewMargin, null);
        if (margins != null) {
            Utils.setViewMargin(showLatAndLonText, margins[0], margins[1], margins[2], margins[3]);
        }
        margins = DeviceManager.getUIGlobalFeature(
                IUIFeature.VideoPreviewActivity_floatingActionMenu_setViewMargin, null);
        if (margins != null) {
            Utils.setViewMargin(floatingActionMenu, margins[0], margins[1], margins[2], margins[3]);
        }
        margins = DeviceManager.getUIGlobalFeature(
                IUIFeature.VideoPreviewActivity_mediaOperationLayout_setViewMargin, null);
        if (margins != null) {
            Utils.setViewMargin(mediaOperationLayout, margins[0], margins[1], margins[2], margins[3]);
        }
        margins = DeviceManager.getUIGlobalFeature(
                IUIFeature.VideoPreviewActivity_recordLayout_setViewMargin, null);
        if (margins != null) {
            Utils.setViewMargin(recordLayout, margins[0], margins[1], margins[2], margins[3]);
        }
        margins = DeviceManager.getUIGlobalFeature(
                IUIFeature.VideoPreviewActivity_scanAreaView_setViewMargin, null);
        if (margins != null) {
            Utils.setViewMargin(scanAreaView, margins[0], margins[1], margins[2], margins[3]);
        }
        // The arrays for size keys hold width and height, read as entries 0 and 1.
        margins = DeviceManager.getUIGlobalFeature(
                IUIFeature.VideoPreviewActivity_mImageIrSwitch_changeViewSize, null);
        if (margins != null) {
            Utils.changeViewSize(mImageIrSwitch, margins[0], margins[1]);
        }
        margins = DeviceManager.getUIGlobalFeature(
                IUIFeature.VideoPreviewActivity_mImageViewFlash_changeViewSize, null);
        if (margins != null) {
            Utils.changeViewSize(mImageViewFlash, margins[0], margins[1]);
        }
        margins = DeviceManager.getUIGlobalFeature(
                IUIFeature.VideoPreviewActivity_showThumbnailBtn_changeViewSize, null);
        if (margins != null) {
            Utils.changeViewSize(showThumbnailBtn, margins[0], margins[1]);
        }
        margins = DeviceManager.getUIGlobalFeature(
                IUIFeature.VideoPreviewActivity_cameraChangeBtn_changeViewSize, null);
        if (margins != null) {
            Utils.changeViewSize(cameraChangeBtn, margins[0], margins[1]);
        }

        // The flash icon starts as "on" only when a Camera1 camera is open with flash mode on, or
        // Camera2 is running with the flashlight lit. Otherwise the icon from the layout stays.
        if (null != cameraHolder.getCamera()) {
            if (FlashUtils.getInstance(this).getFlashModel()) {
                mImageViewFlash.setImageResource(R.drawable.camera_flash_on_icon);
            }
        }
        if (Camera2Proxy.getInstance().isRun()) {
            if (Camera2Proxy.getInstance().isFlashLight()) {
                mImageViewFlash.setImageResource(R.drawable.camera_flash_on_icon);
            }
        }
        // The device-name label is only ever made visible here; without the feature it keeps its
        // layout visibility.
        boolean isShowBFTDDeviceName = DeviceManager.getUIGlobalFeature(IUIFeature.KEY_BFTD_SHOW_DEVICE_NAME, false);
        if(isShowBFTDDeviceName){
            tvDeviceNameBFTD.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads the state-dependent content once the views and actions exist: conference and transfer
     * bars, zoom, the last capture thumbnail, and the status-bar clock.
     */
    private void initData() {
        showConfAndMediaInfo();
        // Calling addZoomProgress with 0 goes through the same path as the ±5 zoom buttons but
        // changes nothing, so the freshly initialised progress is pushed to the camera and views.
        videoPreviewHelper.initZoomProgress();
        videoPreviewHelper.addZoomProgress(0);
        videoPreviewHelper.showLastVideoOrPhotoThumbnail();
        statusBarView.startUpdateTimeInfo();
        CPermission.checkPermissionBackgroundLocation(this);
        MotionDetectionParam param = mcuShareDate.getMotionDetectionParam();
        // The null check stops a second helper being created if initData runs again while one
        // already exists.
        if (param != null && param.isEnabled() && motionDetectionHelper == null) {
            motionDetectionHelper = new MotionDetectionHelper(this);
            motionDetectionHelper.init();
            motionDetectionHelper.setRectView(faceRectView);
        }
    }

    private void initAction() {
        // Connects rendering to the surface lifecycle. Built-in cameras use camera indices 0, 1
        // and 4; index 3 is the external camera and 2 is the Wi-Fi IPC, matching startCamera.
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                Log.d(TAG, "··· local surfaceCreated");
                // The stretch fix and the motion helper's size are applied before the flag is set,
                // so code that checks isbSurfaceCreat sees a surface that is already sized.
                DeviceManager.fixPreviewSurfaceStretch(surfaceView);
                if (motionDetectionHelper != null) {
                    motionDetectionHelper.setRectView(faceRectView);
                    motionDetectionHelper.updateSurfaceSize(surfaceView.getWidth(), surfaceView.getHeight());
                }
                bSurfaceCreat = true;
                // The pending storage action and the face/car overlay binding are posted 1 s later
                // on the main handler instead of running inside the callback.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doAction();
                        VideoPreviewFaceCarHelper.getInstance().setFaceAndCarRectView(surfaceView, faceRectView);
                    }
                }, 1 * 1000);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                Log.i(TAG, "surfaceChanged··· width=" + width + "  height=" + height);
                // Indices 0, 1 and 4 use the built-in camera; any other index takes the external
                // branch further down.
                if (mcu.getCameraIndex() == 0 || mcu.getCameraIndex() == 1 || mcu.getCameraIndex() == 4) {
                    // In system preview the camera renders straight into this holder, so no native
                    // render is opened here.
                    if (mpu.getMpuShareDate().isSystemPreview()) {
                        if (mcu.getMcuShareDate().isbWhetherUserCamera2()) {
                            // Camera2 is handed the holder directly; its counter is not touched
                            // here.
                            Camera2Proxy.getInstance().setSurfaceHolderForSystemPreview(holder);
                            Log.d(TAG, "Camera2 SystemPreview");
                        } else {
                            // In system-preview mode the camera counter is raised once per
                            // surface, on its first surfaceChanged. If another holder is already counted, the camera is
                            // reset onto this holder before the display orientation is applied.
                            if (!systemPreviewCounted) {
                                cameraHolder.startPreviewByCounter();
                                systemPreviewCounted = true;
                            }
                            if (cameraHolder.getCount() > 1) {
                                try {
                                    cameraHolder.systemPreviewCameraReset(holder);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            Utils.setCameraDisplayOrientation(VideoPreviewActivity.this, mcu.getCameraIndex(), cameraHolder.getCamera());
                        }
                    } else {
                        if (mcu.getMcuShareDate().isbWhetherUserCamera2()) {
                            // A share given back in surfaceDestroyed (previewCameraIndex 0) is
                            // taken again here, so returning to the activity restarts the preview
                            // exactly once.
                            if (previewCameraIndex <= 0) {
                                Camera2Proxy.getInstance().startPreviewByCounter();
                                previewCameraIndex = 1;
                            }

                            // Render is closed and then reopened so it is bound to this surface
                            // rather than a previous one.
                            if (Camera2Proxy.getInstance().getCount() >= 1 && mpu.getmConnection() != null) {
                                Log.i(TAG, "··· camera2 local openRender");
                                getCameraUtil().closeRender();
                                getCameraUtil().openRender();
                            }
                        } else {
                            if (previewCameraIndex <= 0) {
                                cameraHolder.startPreviewByCounter();
                                previewCameraIndex = 1;
                            }

                            // Camera1 re-binds only when a camera is open and a connection exists;
                            // otherwise the surface stays blank until something else opens the
                            // render.
                            if (cameraHolder.getCamera() != null && mcu.getConnection() != null) {
                                Log.d(TAG, "··· local openRender");
                                // The default of -1 means the render is reopened at once. With a
                                // value such as 300, the close/open pair runs 300 ms later on the
                                // main handler.
                                int delayTime = DeviceManager.getOtherGlobalFeature(
                                        IOtherFeature.KEY_PREVIEW_CLOSE_CAMERA1_RENDER_DELAY_TIME, -1);
                                if (delayTime > 0) {
                                    handler.postDelayed(() -> {
                                        getCameraUtil().closeRender();
                                        getCameraUtil().openRender();
                                    }, delayTime);
                                } else {
                                    getCameraUtil().closeRender();
                                    getCameraUtil().openRender();
                                }
                            }
                        }
                    }
                } else {
                    // External camera: the current render is closed, and a render descriptor is
                    // built from the application's camera parameters with the external camera's
                    // rotation. Setting videoIndex to 4 changes the shared CameraParam object
                    // itself, not a copy.
                    if (CameraUtils.getExtCamState() && mpu.getmConnection() != null) {
                        mpu.getmConnection().closeRender();

                        BVPU_VideoControl_Render disp = new BVPU_VideoControl_Render();
                        CameraParam extcamParam = mcu.getCameraParam();
                        extcamParam.videoIndex = 4;
                        disp.iWidth = extcamParam.width;
                        disp.iHeight = extcamParam.height;
                        disp.hWnd = surfaceHolder.getSurface();
                        disp.iYUVConvert = extcamParam.renderCovertIndex;

                        disp.iRotate = mpu.getMpuShareDate().getExtcamCameraRotateIndex();
                        mpu.getmConnection().openRender(disp);
                    } else if (CameraUtils.getWifiIPCState() && mpu.getmConnection() != null) {
                        mpu.getmConnection().closeRender();

                        BVPU_VideoControl_Render disp = new BVPU_VideoControl_Render();
                        disp.iWidth = param.width;
                        disp.iHeight = param.height;
                        disp.hWnd = surfaceHolder.getSurface();
                        disp.iYUVConvert = param.renderCovertIndex;

                        disp.iRotate = mpu.getMpuShareDate().getExtcamCameraRotateIndex();
                        mpu.getmConnection().openRender(disp);
                    }
                }
                // The motion helper is resized on every change, whatever the camera branch, so its
                // rectangles stay in step with the surface.
                if (motionDetectionHelper != null) {
                    motionDetectionHelper.updateSurfaceSize(width, height);
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                Log.d(TAG, "···local surfaceDestroyed");
                bSurfaceCreat = false;
                // In system preview, a count above 1 means another user still holds the built-in
                // camera. It is then reset instead of stopped, so the preview keeps running for
                // that user.
                if (mpu.getMpuShareDate().isSystemPreview() && (mcu.getCameraIndex() == 0 || mcu.getCameraIndex() == 1 || mcu.getCameraIndex() == 4)) {
                    if (mcu.getMcuShareDate().isbWhetherUserCamera2()) {
                        if (Camera2Proxy.getInstance().getCount() > 1) {
                            // Camera2 is released and restarted under the counter, which keeps its
                            // count unchanged for the remaining holder.
                            Camera2Proxy.getInstance().resetAndRelease();
                            Camera2Proxy.getInstance().startPreviewByCounter();
                        } else {
                            Camera2Proxy.getInstance().stopPreviewByCounter();
                        }
                    } else {
                        if (cameraHolder.getCount() > 1) {
                            try {
                                // Camera1 is reset with a null holder to detach this surface, then
                                // its count is lowered. systemPreviewCounted is cleared so the
                                // next surfaceChanged counts again.
                                cameraHolder.systemPreviewCameraReset(null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        cameraHolder.stopPreviewByCounter();
                        systemPreviewCounted = false;
                    }
                } else {
                    if (mcu.getMcuShareDate().isbWhetherUserCamera2()) {
                        Log.d(TAG, "··· local close Render Camera2 , count = " + Camera2Proxy.getInstance().getCount());
                        // The share is returned only if this activity still holds it. Dropping
                        // previewCameraIndex to 0 lets surfaceChanged take it again and stops
                        // finish from releasing it a second time.
                        if (previewCameraIndex >= 1) {
                            Camera2Proxy.getInstance().stopPreviewByCounter();
                            previewCameraIndex--;
                        }
                    } else {
                        Log.d(TAG, "··· local closeRender");
                        if (previewCameraIndex >= 1) {
                            cameraHolder.stopPreviewByCounter();
                            previewCameraIndex--;
                        }
                    }
                    getCameraUtil().closeRender();
                }
                // Overlay views are detached so no face, car or motion rectangles are drawn for a
                // surface that no longer exists.
                VideoPreviewFaceCarHelper.getInstance().setFaceAndCarRectView(null, null);
                if (motionDetectionHelper != null) {
                    motionDetectionHelper.setRectView(null);
                    motionDetectionHelper.updateSurfaceSize(0, 0);
                }
            }
        });
        // One activity-level listener handles the surface touches and every button tap below;
        // onClick tells the buttons apart by view id.
        surfaceView.setOnTouchListener(this);
        zoomNarrowBtn.setOnClickListener(this);
        zoomEnlargeBtn.setOnClickListener(this);
        cameraChangeBtn.setOnClickListener(this);
        mImageViewFlash.setOnClickListener(this);
        mImageIrSwitch.setOnClickListener(this);
        scanRecordImageView.setOnClickListener(this);
        zoomInFloatingActionButton.setOnClickListener(this);
        zoomOutFloatingActionButton.setOnClickListener(this);
        takePhotoFloatingActionButton.setOnClickListener(this);
        recordFloatingActionButton.setOnClickListener(this);
        audioFloatingActionButton.setOnClickListener(this);
        cameraChangeFloatingActionButton.setOnClickListener(this);
        faceImage.setOnClickListener(this);
        carImage.setOnClickListener(this);
        switchCameraImage.setOnClickListener(this);
        // With the floating function switch on, the floating menu opens expanded and the plain
        // camera-switch button is hidden. Otherwise the whole floating menu is hidden.
        if (mcu.getMcuShareDate().isFloatingFunctionSwitch()) {
            floatingActionMenu.open(true);
            cameraChangeBtn.setVisibility(View.GONE);
        } else {
            floatingActionMenu.setVisibility(View.GONE);
        }

        hiddenModeVideo();

        showThumbnailBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Nothing opens until a thumbnail has set photoFilePath.
                if (!(TextUtils.isEmpty(photoFilePath))) {
                    FileOpenUtils.openFile(VideoPreviewActivity.this, photoFilePath);
                }
            }
        });
        setSdcardImageVisible();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "onConfigurationChanged");
        showNewView();
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The display scale is a "width/height" string: "16/9" gives 16 and 9, while "0/0" leaves the
     * clock hidden. When enabled, a background thread posts SHOW_CURRENT_TIME to the main handler
     * every second until showTime turns false.
     */
    private void showCurrentTime() {
        String[] res = mpu.getMpuShareDate().getDisplayScale().split("/");
        int scaleWidth = Integer.parseInt(res[0]);
        int scaleHeight = Integer.parseInt(res[1]);
        if (scaleWidth != 0 || scaleHeight != 0) {
            showTimeText.setVisibility(View.VISIBLE);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (showTime) {
                        handler.sendEmptyMessage(SHOW_CURRENT_TIME);
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Uses the same "width/height" scale rule as showCurrentTime. A background thread posts
     * SHOW_CURRENT_LAT_AND_LON once a second until onDestroy clears showLatAndLon.
     */
    private void showCurrentLatAndLon() {
        String[] res = mpu.getMpuShareDate().getDisplayScale().split("/");
        int scaleWidth = Integer.parseInt(res[0]);
        int scaleHeight = Integer.parseInt(res[1]);
        if (scaleWidth != 0 || scaleHeight != 0) {
            showLatAndLonText.setVisibility(View.VISIBLE);
            new Thread(() -> {
                while (showLatAndLon) {
                    handler.sendEmptyMessage(SHOW_CURRENT_LAT_AND_LON);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    //此处按照所选择的通道
    private void startCamera() {
        // Built-in cameras take a counter share now unless system preview is active; in that case
        // surfaceChanged takes the share once the holder exists. The external camera (3) and Wi-Fi
        // IPC (2) are opened only when they are not already running.
        if (mcu.getCameraIndex() == 1 || mcu.getCameraIndex() == 0 || mcu.getCameraIndex() == 4) {
            if (mcu.getMcuShareDate().isbWhetherUserCamera2()) {
                if (!mpu.getMpuShareDate().isSystemPreview()) {
                    Camera2Proxy.getInstance().init(this).startPreviewByCounter();
                }
            } else {
                if (!mpu.getMpuShareDate().isSystemPreview()) {
                    cameraHolder.startPreviewByCounter();
                }
            }
        } else if (mcu.getCameraIndex() == 3) {
            if (!CameraUtils.getExtCamState()) {
                CameraUtils.openExtCameraOnly(this);
            }
        } else if (mcu.getCameraIndex() == 2) {
            if (!CameraUtils.getWifiIPCState()) {
                // The RTSP address comes from the "wireless_address" preference, with null as the
                // default when it is not set.
                String address = sharedTools.getShareString("wireless_address", null);
                RtspManager.getInstance(this).openRtsp(address);
            }
        }
    }

    /**
     * Read by other components to decide whether the preview surface is ready.
     */
    public boolean isbSurfaceCreat() {
        return bSurfaceCreat;
    }

    public SurfaceView getSurfceView() {
        return surfaceView;
    }

    public ScanAreaView getScanAreaView() {
        return scanAreaView;
    }

    // 对焦
    public void surfaceTouch(MotionEvent event) {
        if (mcu.getMcuShareDate().isbWhetherUserCamera2()) {
            if (!mcu.getMcuShareDate().isbBackCameraAutoFocus())
                Camera2Proxy.getInstance().touchFocus((int) event.getX(), (int) event.getY(), surfaceView.getMeasuredWidth(), surfaceView.getMeasuredHeight());
        } else {
            cameraHolder.focusOnTouch(event, surfaceView, this);
        }
    }

    /**
     * Performs the storage action the activity was launched with, once the surface exists. A photo
     * increments the hand-photo count before saving, the same as the photo button does.
     */
    private void doAction() {
        if (actionEnum == StorageMgr.StorageActionEnum.STORAGE_RECORD) {
            StorageMgr.getInst().isRecord();
        } else if (actionEnum == StorageMgr.StorageActionEnum.STORAGE_AUDIO) {
            StorageMgr.getInst().isAudio();
        } else if (actionEnum == StorageMgr.StorageActionEnum.STORAGE_PHOTO) {
            mcu.setHandPhotoCount(mcu.getHandPhotoCount() + 1);
            StorageMgr.getInst().isSavePhoto(false);
        } else if (actionEnum == StorageMgr.StorageActionEnum.STORAGE_CUSTOMIZED) {
            videoPreviewHelper.customKeyAction();
        }
        // Cleared so a later surfaceCreated, for example after returning to the activity, does not
        // repeat the action.
        actionEnum = null;
    }

    /**
     * Lazily fetches the CameraUtils instance, which the render, surface-refresh and camera
     * open/close calls all go through.
     */
    public CameraUtils getCameraUtil() {
        if (cameraUtils == null) {
            cameraUtils = CameraUtils.getInstance(this);
        }
        return cameraUtils;
    }

    //显示界面上的组会议与当前传输状态栏
    private void showConfAndMediaInfo() {
        // Chooses the conference label. A known group conference is shown in red when its
        // iConfStatus is 1 and in white otherwise. With one conference its name is shown, and with
        // several a "more" label plus the count. The bar is touched only when at least one
        // conference includes this user.
        if (!ConfObserver.getBaseInfosWithinMe().isEmpty()) {
            //1 组会议
            if (mcu.getLastGroupConfID() != null && PrimaryActivity.getBaseInfoForID(mcu.getLastGroupConfID()) != null) {
                if (PrimaryActivity.getBaseInfoForID(mcu.getLastGroupConfID()).iConfStatus == 1) {
                    previewConfInfoBar.setConfNameAndTextColor(PrimaryActivity.getBaseInfoForID(mcu.getLastGroupConfID()).szName, Color.RED);

                } else {
                    previewConfInfoBar.setConfNameAndTextColor(PrimaryActivity.getBaseInfoForID(mcu.getLastGroupConfID()).szName, Color.WHITE);
                }
            } else if (ConfObserver.getBaseInfosWithinMe().size() == 1) {
                previewConfInfoBar.setConfNameAndTextColor(ConfObserver.getBaseInfosWithinMe().get(0).szName, Color.WHITE);

            } else {
                previewConfInfoBar.setConfNameAndTextColor(this.getString(R.string.ConfAddMore) + "：" + ConfObserver.getBaseInfosWithinMe().size(), Color.WHITE);

            }
            previewConfInfoBar.showConfInfoBar();
            previewConfInfoBar.refreshConfList();
        }
        //2 媒体标识
        int mediaDir = mcu.getPUDeviceinfo().getMediaDir();
        // A non-zero mediaDir is turned into labels and the last character of the joined text is
        // dropped. The empty check covers flags that set no known bit, for example 0x10, where
        // substring would fail on an empty string.
        if (mediaDir != 0) {
            String str = getMediaString(mediaDir);
            if (!str.equals("")) {
                mTextViewTransferInfo.setText(str.substring(0, str.length() - 1));
                mTextViewTransferInfo.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every touch goes to the gesture detector and is reported as consumed, so the surface
        // view does no other touch handling of its own.
        gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == mImageViewFlash.getId()) {
            FlashUtils.getInstance(this).setFlashModel();

        } else if (v.getId() == zoomOutFloatingActionButton.getId()) {
            videoPreviewHelper.addZoomProgress(-5);
        } else if (v.getId() == zoomInFloatingActionButton.getId()) {
            videoPreviewHelper.addZoomProgress(5);
        } else if (v.getId() == audioFloatingActionButton.getId()) {
            StorageMgr.getInst().isAudio();
        } else if (v.getId() == takePhotoFloatingActionButton.getId()) {
            mcu.setHandPhotoCount(mcu.getHandPhotoCount() + 1);
            StorageMgr.getInst().isSavePhoto(false);
        } else if (v.getId() == recordFloatingActionButton.getId()) {
            StorageMgr.getInst().isRecord();
        } else if (v.getId() == zoomNarrowBtn.getId()) {
            videoPreviewHelper.addZoomProgress(-5);
        } else if (v.getId() == zoomEnlargeBtn.getId()) {
            videoPreviewHelper.addZoomProgress(5);
        } else if (v.getId() == cameraChangeFloatingActionButton.getId() || v.getId() == cameraChangeBtn.getId() ) {
            // The switch is accepted only if more than 800 ms have passed since the last accepted
            // switch and more than 1200 ms since the last record or audio button. For example,
            // with the last switch at t=10000, a tap at 10500 is ignored and one at 10900 goes
            // through.
            long clickTime = System.currentTimeMillis();
            //录像和音频按钮防抖动时间
            long activityClickTime = StorageMgr.getInst().getStorageAction().getBtnClickTime();
            //切换按钮防抖动时间
            if (clickTime - cameraChangeBtnClickTime > 800 && clickTime - activityClickTime > 1200) {
                cameraChangeBtnClickTime = clickTime;
                videoPreviewHelper.previewChangeCamera();
            }
        } else if (v.getId() == faceImage.getId()) {
            VideoPreviewFaceCarHelper.getInstance().faceCarImageOnClick(0, faceRectView);

        } else if (v.getId() == carImage.getId()) {
            VideoPreviewFaceCarHelper.getInstance().faceCarImageOnClick(1, faceRectView);

        } else if (v.getId() == switchCameraImage.getId()) {
            //判断传输状态
            if (mcu.getPUDeviceinfo().getMediaDir() != 0) {
                ToastUtils.showToast(this, getString(R.string.InTheTransmission));
                return;
            }

            //判断录像状态
            if (mcu.getMPUApplication().getMpuShareDate().isRecord() || mcu.getMPUApplication().getMpuShareDate().isPreRecord()) {
                ToastUtils.showToast(this, getString(R.string.EndRecordModifyInformationAndResolution));
                return;
            }

            // When DeviceManager intercepts this action it handles the toast itself and nothing
            // else happens. Otherwise the camera is released, the audio recorder rebuilt, and the
            // index toggled between 0 and 1 (any other index becomes 0) before the surface is
            // refreshed.
            if (DeviceManager.interceptOtherAction(IOtherFeature.Action.CUSTOM_PREVIEW_SWITCH_CAMERA_RESOLUTION_TOAST)) {
                // pass
            } else {

                //暂停预览关闭摄像头
                if (CameraHolder.getCameraHolder(this).getCamera() != null) {
                    CameraHolder.getCameraHolder(this).resetAndRelease();
                }
                //关闭audio
                AudioHelper.GetAudioHelper().ReleaseAudioRecorder();
                AudioHelper.GetAudioHelper().InitAudioRecorder(1);

                if (mcu.getCameraIndex() == 0) {
                    mcu.setCameraIndex(1);
                } else {
                    mcu.setCameraIndex(0);
                }

                getCameraUtil().surfaceRefresh();
            }
        } else if (v.getId() == mImageIrSwitch.getId()) {
            //隐藏模式下拦截IR功能按钮
            if (DeviceManager.interceptOtherAction(IOtherFeature.Action.CUSTOM_HIDDEN_MODE_IR_TOAST)) {
                return;
            }
            // The current index is read at tap time, so the next state always follows the value
            // stored by the previous tap.
            nightVisionIndex = mcu.getMPUApplication().getMpuShareDate().getNightVisionIndex();

            // The device selects one of three switching styles: the special auto-or-manual cycle,
            // the normal three-state cycle, or a manual-only toggle.
            if (DeviceManager.getCameraGlobalFeature(ICameraFeature.KEY_AUTO_OR_MANUAL_IR_TYPE, false)) {
                specialChangeIrSwitch(nightVisionIndex);
            } else {
                // 控制红外灯是否显示机器自动，不显示只用手动切换方式
                if (Utils.isShowAutoIrSwitch()) {
                    changeIrSwitch(nightVisionIndex);
                } else {
                    noAutoChangIrSwitch(nightVisionIndex);
                }
            }

        } else if (v.getId() == scanRecordImageView.getId()) {
            // No decode starts while the scan-area setting view is on screen.
            if (getScanAreaView().getVisibility() == View.VISIBLE) {
                return;//现在处于扫描设置状态则不解码。
            }
            VideoPreviewHelper.getInstance(mcu).startScanDecode();
        }
    }

    /**
     * Cycles 0 → 1 → 2 → 0. The new index is stored before the hardware is touched, so a quick
     * second tap advances from the new state. Going to 1 turns auto IR off and opens the IR cut
     * 500 ms later; going to 2 closes the IR cut 500 ms later; going to 0 turns auto IR back on.
     * Any other index leaves everything unchanged.
     */
    private void changeIrSwitch(int infraredLight) {
        if (infraredLight == 0) {
            mcu.getMPUApplication().getMpuShareDate().setNightVisionIndex(1);
            PhlMgr.getmPhl().closeAutoIR();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    PhlMgr.getmPhl().openIRCUT();
                }
            }, 500);

            mImageIrSwitch.setImageResource(R.drawable.camera_ir_on_icon1);
        } else if (infraredLight == 1) {
            mcu.getMPUApplication().getMpuShareDate().setNightVisionIndex(2);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    PhlMgr.getmPhl().closeIRCUT();
                }
            }, 500);
            mImageIrSwitch.setImageResource(R.drawable.camera_ir_off_icon1);
        } else if (infraredLight == 2) {
            mcu.getMPUApplication().getMpuShareDate().setNightVisionIndex(0);
            PhlMgr.getmPhl().openAutoIR();
            mImageIrSwitch.setImageResource(R.drawable.camera_ir_auto_icon1);
        }
    }

    //特殊红外补灯切换
    private void specialChangeIrSwitch(int infraredLight) {
        if (infraredLight == 0) {
            mcu.getMPUApplication().getMpuShareDate().setNightVisionIndex(1);
            PhlMgr.getmPhl().closeAutoIR();
            mImageIrSwitch.setImageResource(R.drawable.camera_ir_off_icon1);
        } else if (infraredLight == 1) {
            mcu.getMPUApplication().getMpuShareDate().setNightVisionIndex(2);
            PhlMgr.getmPhl().openIRCUT();

            mImageIrSwitch.setImageResource(R.drawable.camera_ir_on_icon1);
        } else if (infraredLight == 2) {
            mcu.getMPUApplication().getMpuShareDate().setNightVisionIndex(0);
            PhlMgr.getmPhl().closeIRCUT();
            PhlMgr.getmPhl().openAutoIR();
            mImageIrSwitch.setImageResource(R.drawable.camera_ir_auto_icon1);
        }
    }

    //没有模拟红外按钮
    private void noAutoChangIrSwitch(int infraredLight) {
        if (infraredLight == 1) {
            mcu.getMPUApplication().getMpuShareDate().setNightVisionIndex(2);
            if (DeviceManager.getCameraGlobalFeature(ICameraFeature.KEY_SPECIAL_IR_DEVICE, false)) {
                PhlMgr.getmPhl().openIRCUT();
            } else {
                PhlMgr.getmPhl().closeIRCUT();
            }

            mImageIrSwitch.setImageResource(R.drawable.camera_ir_off_icon1);
        } else if (infraredLight == 2) {
            mcu.getMPUApplication().getMpuShareDate().setNightVisionIndex(1);
            PhlMgr.getmPhl().openIRCUT();

            mImageIrSwitch.setImageResource(R.drawable.camera_ir_on_icon1);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final EventBusMessage msg) {
        switch (msg.getMessageType()) {
            case 3209:
                // Sets the switch button's visibility straight from the payload, without the
                // camera-availability checks made by setCameraChangeBtnShow().
                boolean isOpFlashlight = (Boolean) msg.getObjectArray()[0];
                setCameraChangeBtnShow(isOpFlashlight);
                break;

            case 3360:
                String number = (String) msg.getObjectArray()[0];
                seekbarNumberView.setText(number);
                break;

            case 3211:
                showConfAndMediaInfo();
                break;

            case 800:
                //处理插拔SD卡的时候的ui变化
                String action = (String) msg.getObjectArray()[0];
                // On mount, capacity is shown when external storage is available. On eject,
                // capacity is hidden only if recording is SD-only; otherwise the internal video
                // path's capacity is shown. The SD card icon is re-evaluated in both cases.
                if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
                    if (StorageMgr.getInst().ismExternalStorageAvailable()) {
                        //需要在预览界面显示剩余容量
                        showSDCapacity(MCUPath.MPU_PATH_VIDEO);
                    }

                } else if (action.equals(Intent.ACTION_MEDIA_EJECT)) {
                	//当前录像路径仅为TF卡
                	if(mpu.getMpuShareDate().isStorageSDOnly()) {
                		hideSDCapacity();
                	}else {
                		showSDCapacity(MCUPath.MPU_PATH_VIDEO);
                	}
                	
                }
                setSdcardImageVisible();
                break;

            case 10:
                int transInfo = (Integer) msg.getObjectArray()[0];
                // Same labelling as showConfAndMediaInfo, but a zero value hides the label
                // (INVISIBLE, keeping its space) instead of leaving it as it was.
                if (transInfo != 0) {
                    String str = getMediaString(transInfo);
                    if (!str.equals("")) {
                        mTextViewTransferInfo.setText(str.substring(0, str.length() - 1));
                        mTextViewTransferInfo.setVisibility(View.VISIBLE);
                    }
                } else {
                    mTextViewTransferInfo.setVisibility(View.INVISIBLE);
                }
                break;

            case 1101:
                ConfSpeakEntity confSpeakEntity = (ConfSpeakEntity) msg.getObjectArray()[0];
                // A speaker is shown only for the current group conference. In a conference whose
                // speak mode is 0, a "discussion" label replaces the name. Otherwise the user name
                // is shown, followed by the alias in parentheses when one exists, as in
                // "user(alias)".
                if (mcu.getLastGroupConfID() != null && confSpeakEntity.getConfID().equals(mcu.getLastGroupConfID())) {
                    previewConfInfoBar.setSpeakerVisible(View.VISIBLE);

                    BVCU_Conf_BaseInfo baseInfo = PrimaryActivity.getBaseInfoForID(confSpeakEntity.getConfID());

                    if (baseInfo != null && BVCU_CONF_MODE.getModeSpeak(baseInfo.iMode) == 0) {

                        previewConfInfoBar.setConfSpeaker(mcu.getString(R.string.discussion));

                    } else {
                        if (confSpeakEntity.getpInfo().szAliasName != null && !(confSpeakEntity.getpInfo().szAliasName.equals(""))) {

                            previewConfInfoBar.setConfSpeaker(confSpeakEntity.getpInfo().szUserName + "(" + confSpeakEntity.getpInfo().szAliasName + ")");

                        } else {
                            previewConfInfoBar.setConfSpeaker(confSpeakEntity.getpInfo().szUserName);
                        }
                    }
                }
                break;
            case 1102: {
                // 当前组会议的发言人清空
                String speakConfID = (String) msg.getObjectArray()[0];
                // The speaker is cleared only when the event is for the current group conference;
                // a null ID is ignored.
                if (speakConfID != null && speakConfID.equals(mcu.getLastGroupConfID())) {
                    previewConfInfoBar.setConfSpeaker("");
                    previewConfInfoBar.setSpeakerVisible(View.GONE);
                }
                break;
            }
            case 304:
                // If the built-in camera's share count has dropped below 1, one share is taken
                // again and render reopened, for whichever camera API is in use.
                // previewCameraIndex is not changed here.
                if (mcu.getMcuShareDate().isbWhetherUserCamera2() && Camera2Proxy.getInstance().getCount() < 1) {
                    Camera2Proxy.getInstance().startPreviewByCounter();
                    getCameraUtil().openRender();
                }
                if (!(mcu.getMcuShareDate().isbWhetherUserCamera2()) && CameraHolder.getCameraHolder(mcu).getCount() < 1) {
                    Log.d("CameraHolder", "销毁后通知");
                    CameraHolder.getCameraHolder(mcu).startPreviewByCounter();
                    getCameraUtil().openRender();
                }
                break;
            case 401:
                previewConfInfoBar.hideConfInfoList();
                break;
            case 1901:
                FlashUtils.getInstance(this).setFlashModel();
                break;
            case 2001:
                videoPreviewHelper.dealScanResultAction(msg);
                break;
            case 2403:
                hiddenModeVideo();
                break;
            case 3141:
                mImageViewFlash.setImageResource((Boolean) msg.getObjectArray()[0]
                        ? R.drawable.camera_flash_on_icon : R.drawable.camera_flash_off_icon);
                break;
            case 3208: {
                // 刷新红外灯图标
                int currentNightVisionIndex = mpu.getMpuShareDate().getNightVisionIndex();
                // Redraws the IR icon from the stored index with the same mapping as the switch
                // methods: on auto-or-manual devices 1 means "off" and 2 means "on", elsewhere the
                // reverse; 0 is always "auto".
                if (!DeviceManager.getCameraGlobalFeature(ICameraFeature.KEY_AUTO_OR_MANUAL_IR_TYPE, false)) {
                    if (currentNightVisionIndex == 1) {
                        mImageIrSwitch.setImageResource(R.drawable.camera_ir_on_icon1);
                    } else if (currentNightVisionIndex == 2) {
                        mImageIrSwitch.setImageResource(R.drawable.camera_ir_off_icon1);
                    } else if (currentNightVisionIndex == 0) {
                        mImageIrSwitch.setImageResource(R.drawable.camera_ir_auto_icon1);
                    }
                } else {
                    if (currentNightVisionIndex == 1) {
                        mImageIrSwitch.setImageResource(R.drawable.camera_ir_off_icon1);
                    } else if (currentNightVisionIndex == 2) {
                        mImageIrSwitch.setImageResource(R.drawable.camera_ir_on_icon1);
                    } else if (currentNightVisionIndex == 0) {
                        mImageIrSwitch.setImageResource(R.drawable.camera_ir_auto_icon1);
                    }
                }
                break;
            }
            case 3210:
                final String filePath = (String) msg.getObjectArray()[0];
                if (options == null) {
                    options = DeviceManager.getGlideRequestOptions();
                }

                // No thumbnail is loaded when file encryption is on or the path is empty.
                if (!TextUtils.isEmpty(filePath) && !mcu.getMcuShareDate().isFileEncryption()) {
                    // 视频文件
                    if (FileUtils.getFileType(filePath) == FileUtils.file_type_video) {
                        // Video frames are extracted on a background thread. If a file yields no
                        // frame, its name (the last path segment, e.g. "b.mp4" from "/a/b.mp4") is
                        // used to look up a newer capture path in the database, and the loop
                        // retries with that path. The loop ends on the first frame found, on an
                        // empty lookup, or on an exception; the retriever is released in finally.
                        new Thread(() -> {
                            String otherMediaInfoPath = filePath;//原有文件可能已被删除，需要替换为当前较新的文件信息
                            MCUDBHelper mcuDbHelper = new MCUDBHelper(mcu);
                            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                            try {
                                while (true) {
                                    mmr.setDataSource(otherMediaInfoPath);
                                    Bitmap bitmap = mmr.getFrameAtTime();
                                    if (bitmap != null) {
                                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                        // The frame is re-encoded as a JPEG at quality 100 so
                                        // Glide can load it from bytes on the UI thread.
                                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                                        byte[] bytes = baos.toByteArray();
                                        final String finalFilePath = otherMediaInfoPath;
                                        runOnUiThread(() -> {
                                            // The activity may have been closed while the frame
                                            // was extracted, so Glide is not called on a destroyed
                                            // context.
                                            if (!isDestroyed() && !isFinishing()) {
                                                Glide.with(VideoPreviewActivity.this)
                                                        .asBitmap()
                                                        .load(bytes)
                                                        .apply(options)
                                                        .thumbnail(0.1f)
                                                        .transition(BitmapTransitionOptions.withCrossFade())
                                                        .into(showThumbnailBtn);
                                                photoFilePath = finalFilePath;
                                                showThumbnailBtn.setVisibility(View.VISIBLE);
                                            }
                                        });
                                        return;
                                    } else {
                                        Log.i(TAG, "bitmap is null");
                                        String[] strPath = otherMediaInfoPath.split("/");
                                        StorageFileDBTools storageFileDBTools = new StorageFileDBTools(mcuDbHelper);
                                        otherMediaInfoPath = storageFileDBTools.queryLastVideoOrPhotoFilePath(strPath[strPath.length - 1]);
                                        Log.d(TAG, "new bitmapPath:" + otherMediaInfoPath);
                                        storageFileDBTools.close();
                                        if (!TextUtils.isEmpty(otherMediaInfoPath)) {

                                            continue;
                                        } else {
                                            Log.i(TAG, "file path is null");
                                            break;
                                        }
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();

                            } finally {
                                try {
                                    mmr.release();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    } else {
                        // Photos and other non-video files are loaded by Glide directly from the
                        // path, on the main thread.
                        Glide.with(this)
                                .asBitmap()
                                .load(filePath)
                                .apply(options)
                                .thumbnail(0.1f)
                                .transition(BitmapTransitionOptions.withCrossFade())
                                .into(showThumbnailBtn);
                        photoFilePath = filePath;
                        showThumbnailBtn.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case 901:
                // A value of 1 refreshes the conference and transfer info after a 3 s delay; other
                // values are ignored.
                if ((Integer) msg.getObjectArray()[0] == 1) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showConfAndMediaInfo();
                        }
                    }, 3000);
                }
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final ConfEventBean msg) {
        switch (msg.getSubMethod()) {
            case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_BASEINFO:
                if (mcu.getLastGroupConfID() != null) {
                    // The list is refreshed here only when the conference status is 1; the bar is
                    // shown in either case.
                    if (PrimaryActivity.getBaseInfoForID(mcu.getLastGroupConfID()).iConfStatus == 1) {
                        previewConfInfoBar.setConfNameAndTextColor(PrimaryActivity.getBaseInfoForID(mcu.getLastGroupConfID()).szName, Color.RED);
                        previewConfInfoBar.refreshConfList();
                    } else {
                        previewConfInfoBar.setConfNameAndTextColor(PrimaryActivity.getBaseInfoForID(mcu.getLastGroupConfID()).szName, Color.WHITE);
                    }
                    previewConfInfoBar.showConfInfoBar();
                }
                break;
            case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_DELETE:

                String comfID = (String) msg.getDataObjects()[0];
                if (ConfObserver.getBaseInfosWithinMe().size() > 0) {
                    //groupconfID为null说明没有一组会议，当前只有一个会议，为lastConfID就直接显示
                    if (mcu.getLastGroupConfID() == null || (mcu.getLastGroupConfID() != null && mcu.getLastGroupConfID().equals(comfID))) {
                        if (ConfObserver.getBaseInfosWithinMe().size() == 1) {
                            previewConfInfoBar.setConfNameAndTextColor(ConfObserver.getBaseInfosWithinMe().get(0).szName, Color.WHITE);
                        } else {
                            previewConfInfoBar.setConfNameAndTextColor(getString(R.string.ConfAddMore) + "：" + ConfObserver.getBaseInfosWithinMe().size(), Color.WHITE);
                        }
                        mcu.resetLastGroupConfID();
                    }
                    previewConfInfoBar.showConfInfoBar();
                } else {
                    previewConfInfoBar.hideConfInfoBar();
                }

                previewConfInfoBar.refreshConfList();

                break;
            case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_STOP:
                String currentConfID = (String) msg.getDataObjects()[0];
                if (mcu.getLastGroupConfID() != null && mcu.getLastGroupConfID().equals(currentConfID)) {
                    previewConfInfoBar.setConfNameAndTextColor(PrimaryActivity.getBaseInfoForID(mcu.getLastGroupConfID()).szName, Color.WHITE);
                }

                previewConfInfoBar.refreshConfList();

                break;
            case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_REMOVE:
                String id1 = (String) msg.getDataObjects()[0];
                // Only session notifications are acted on; other notify types for removal are
                // ignored.
                if (msg.getType() == ConfManager.SessionNotify) {
                    BVCU_Conf_Participator_Info participatorInfo = (BVCU_Conf_Participator_Info) msg.getDataObjects()[1];
                    if (ConfObserver.getBaseInfosWithinMe().size() > 0) {

                        if (IMControl.isMe(participatorInfo) && mcu.getLastGroupConfID() != null && mcu.getLastGroupConfID().equals(id1)) {

                            if (ConfObserver.getBaseInfosWithinMe().size() == 1) {
                                previewConfInfoBar.setConfNameAndTextColor(ConfObserver.getBaseInfosWithinMe().get(0).szName, Color.WHITE);
                            } else {
                                previewConfInfoBar.setConfNameAndTextColor(getString(R.string.ConfAddMore) + "：" + ConfObserver.getBaseInfosWithinMe().size(), Color.WHITE);
                            }
                            mcu.resetLastGroupConfID();
                        }

                        previewConfInfoBar.showConfInfoBar();
                        previewConfInfoBar.refreshConfList();
                    } else {
                        previewConfInfoBar.hideConfInfoBar();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Handles commands sent through the DialogBroadCast extra. Opening the external camera (index
     * 3) or Wi-Fi camera (index 2) switches the index and opens that source. Deleting the external
     * camera falls back to index 0 and refreshes the surface. Deleting the Wi-Fi camera only
     * updates the buttons and does not change the index.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String diaLogBroad = intent.getStringExtra("DialogBroadCast");
            if ("showSDCapacity".equals(diaLogBroad)) {
                if (StorageMgr.getInst().ismExternalStorageWriteable()) {
                    showSDCapacity(MCUPath.MPU_PATH_VIDEO);
                }
            } else if ("mpu.extcam.open".equals(diaLogBroad)) {
                setZoomShow(3);
                mcu.setCameraIndex(3);
                getCameraUtil().openExtCamera();

                setCameraChangeBtnShow();
                // On IR-type camera devices the IR icon belongs to the built-in camera, so it is
                // hidden while another source is active and shown again when the device falls back
                // to it.
                if(DeviceManager.getCameraGlobalFeature(ICameraFeature.KEY_IR_TYPE_CAMERA, false)){
                	mImageIrSwitch.setVisibility(View.GONE);
                }
            } else if ("mpu.extcam.delete".equals(diaLogBroad)) {
                setZoomShow(0);
                mcu.setCameraIndex(0);
                getCameraUtil().surfaceRefresh();

                setCameraChangeBtnShow();
                if(DeviceManager.getCameraGlobalFeature(ICameraFeature.KEY_IR_TYPE_CAMERA, false)){
                	mImageIrSwitch.setVisibility(View.VISIBLE);
                	// It stays hidden when the device's Camera2 does not support the IR camera and
                	// Camera2 is in use, which is the same rule showIrSwitch applies.
                	if (DeviceManager.getCameraGlobalFeature(ICameraFeature.KEY_CAMERA2_NOT_SUPPORT_IR_CAMERA, false) && mcu.getMcuShareDate().isbWhetherUserCamera2()) {
                        mImageIrSwitch.setVisibility(View.GONE);
                    } 
                }
            } else if ("mpu.wificam.on".equals(diaLogBroad)) {
                setZoomShow(2);
                mcu.setCameraIndex(2);
                getCameraUtil().openWifiIPC();

                setCameraChangeBtnShow();
                if(DeviceManager.getCameraGlobalFeature(ICameraFeature.KEY_IR_TYPE_CAMERA, false)){
                	mImageIrSwitch.setVisibility(View.GONE);
                }
            } else if ("mpu.wificam.delete".equals(diaLogBroad)) {
                setCameraChangeBtnShow();
                if(DeviceManager.getCameraGlobalFeature(ICameraFeature.KEY_IR_TYPE_CAMERA, false)){
                	mImageIrSwitch.setVisibility(View.VISIBLE);
                	if (DeviceManager.getCameraGlobalFeature(ICameraFeature.KEY_CAMERA2_NOT_SUPPORT_IR_CAMERA, false) && mcu.getMcuShareDate().isbWhetherUserCamera2()) {
                        mImageIrSwitch.setVisibility(View.GONE);
                    } 
                }
            } else if ("mpu.video.preview.update.ui".equals(diaLogBroad)) {
                setZoomShow(mcu.getCameraIndex());
                changeResolutionView();
            }
        }
    };

    /**
     * Builds the labels in a fixed order (audio receive, video receive, audio send, video send),
     * whatever the bit order. For example, 0x05 sets bits 0x04 and 0x01 and gives the AudioSend
     * label followed by VideoSend. An empty string means no known bit was set.
     */
    private String getMediaString(int mediadir) {
        String str = "";
        if ((mediadir & 0x08) == 0x08) {
            str += getString(R.string.AudioReceive);
        }
        if ((mediadir & 0x02) == 0x02) {
            str += getString(R.string.VideoReceive);
        }
        if ((mediadir & 0x04) == 0x04) {
            str += getString(R.string.AudioSend);
        }
        if ((mediadir & 0x01) == 0x01) {
            str += getString(R.string.VideoSend);
        }
        return str;
    }

    public CameraHolder getCameraHolder() {
        return cameraHolder;
    }

    public ImageView getImageIrSwitch() {
        return mImageIrSwitch;
    }

    /**
     * For built-in indices 0, 1 and 4 the flash icon is shown, plus the zoom buttons on
     * Utils.isZFY() devices. For other sources they are hidden; the flash icon uses INVISIBLE so
     * its space in the layout is kept.
     */
    private void setZoomShow(int cameraState) {
        if (cameraState == 0 || cameraState == 1 || cameraState == 4) {
            if (Utils.isZFY()) {
                zoomNarrowBtn.setVisibility(View.VISIBLE);
                zoomEnlargeBtn.setVisibility(View.VISIBLE);
            }
            mImageViewFlash.setVisibility(View.VISIBLE);
        } else {
            if (Utils.isZFY()) {
                zoomNarrowBtn.setVisibility(View.GONE);
                zoomEnlargeBtn.setVisibility(View.GONE);
            }
            mImageViewFlash.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * For built-in cameras the button starts visible and is hidden when an IR camera is current,
     * when no front or back camera exists, or when only one facing exists and Auto-focus cameras
     * are not supported. Any other camera index hides it.
     */
    private void setCameraChangeBtnShow() {
        if (mcu.getCameraIndex() == 0 || mcu.getCameraIndex() == 1 || mcu.getCameraIndex() == 4) {
            setCameraChangeBtnShow(true);

            //当前为红外照射器摄像头时不显示切换按钮
            if (DeviceManager.getCameraGlobalFeature(ICameraFeature.KEY_CURRENT_IR_CAMERA_STATUS, false)) {
                setCameraChangeBtnShow(false);
                return;
            }

            boolean backCamera = Utils.checkCameraFacing(0);
            // A front camera counts only when the media settings also allow it.
            boolean frontCamera = Utils.checkCameraFacing(1) && MediaSettingUtils.isSupportFrontCamera();
            boolean bCamera2Show = MediaSettingUtils.isSupportAfCamera(mcu);
            if (!backCamera && !frontCamera) {
                setCameraChangeBtnShow(false);
            } else {
                if ((backCamera && frontCamera) || bCamera2Show) {
                    // Both facings, or AF camera support, leave the button visible as set above.
                    ;
                } else {
                    setCameraChangeBtnShow(false);
                    cameraChangeFloatingActionButton.setVisibility(View.GONE);
                }
            }

        } else {
            setCameraChangeBtnShow(false);
        }
    }

    /**
     * Only one of the two switch buttons is in use at a time, chosen by the floating function
     * switch.
     */
    private void setCameraChangeBtnShow(boolean show) {
        if (mcu.getMcuShareDate().isFloatingFunctionSwitch()) {
            cameraChangeFloatingActionButton.setVisibility(show ? View.VISIBLE : View.GONE);
        } else {
            cameraChangeBtn.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    private void showNewView() {
        // Device-specific layout applies only on Utils.isZFY() devices. Margins here are given in
        // dp and converted with dip2px. The surface default of {0, 25, 0, 25} gives 25 dp top and
        // bottom margins.
        if (Utils.isZFY()) {
            relativeLayout2.setVisibility(View.VISIBLE);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            Integer[] margin = DeviceManager.getUIGlobalFeature(
                    IUIFeature.VideoPreviewActivity_relativeLayout2_LayoutParams_setMargins,
                    null
            );
            if (null != margin) {
                RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) relativeLayout2.getLayoutParams();
                relativeLayoutParams.setMargins(
                        BVCommonUtils.dip2px(this, margin[0]),
                        BVCommonUtils.dip2px(this, margin[1]),
                        BVCommonUtils.dip2px(this, margin[2]),
                        BVCommonUtils.dip2px(this, margin[3]));
                relativeLayout2.setLayoutParams(relativeLayoutParams);
            }
            margin = DeviceManager.getUIGlobalFeature(
                    IUIFeature.VideoPreviewActivity_surfaceView_LayoutParams_setMargins,
                    new Integer[]{0, 25, 0, 25}
            );
            // The same params object is applied to the surface and the face rectangle view so the
            // overlay lines up with the video.
            if (null != margin) {
                layoutParams.setMargins(
                        BVCommonUtils.dip2px(this, margin[0]),
                        BVCommonUtils.dip2px(this, margin[1]),
                        BVCommonUtils.dip2px(this, margin[2]),
                        BVCommonUtils.dip2px(this, margin[3]));
                surfaceView.setLayoutParams(layoutParams);
                faceRectView.setLayoutParams(layoutParams);
            }

            margin = DeviceManager.getUIGlobalFeature(IUIFeature.VideoPreviewActivity_showThumbnailBtn_changeViewSize, null);
            if (null != margin) {
                Utils.changeViewSize(showThumbnailBtn, BVCommonUtils.dip2px(this, margin[0]), BVCommonUtils.dip2px(this, margin[1]));
            }
            Utils.setViewMargin(mImageIrSwitch, BVCommonUtils.dip2px(this, 10F), 0, 0, BVCommonUtils.dip2px(this, 30F));
            Utils.setViewMargin(showThumbnailBtn, BVCommonUtils.dip2px(this, 10F), 0, 0, BVCommonUtils.dip2px(this, 35F));

            if (StorageMgr.getInst().ismExternalStorageWriteable()) {
                showSDCapacity(MCUPath.MPU_PATH_VIDEO);
            }

            if (!DeviceManager.getUIGlobalFeature(IUIFeature.VideoPreviewActivity_mImageViewFlash_setVisibility, true)) {
                mImageViewFlash.setVisibility(View.GONE);
            }

            // The default of -1 leaves the margin as it is; any other value is used directly as
            // pixels, without dp conversion.
            int topMargin = DeviceManager.getUIGlobalFeature(IUIFeature.VideoPreviewActivity_recordLayout_LayoutParams_topMargin, -1);
            if (topMargin != -1) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) recordLayout.getLayoutParams();
                params.topMargin = topMargin;
                recordLayout.setLayoutParams(params);
            }
        }

        // Runs for all devices after the margins above. When the display scale is non-zero, it
        // replaces the surface and face-view params with new centred ones that have no margins.
        updateDisplayScale();
    }

    public ImageView getFlashView() {
        return mImageViewFlash;
    }

    private void updateDisplayScale() {
        // With "0/0" the surface keeps its current layout. Otherwise DeviceManager works out the
        // target size from the screen pixels and the ratio, and both views get identical, centred
        // layout params.
        String[] res = mpu.getMpuShareDate().getDisplayScale().split("/");
        int scaleWidth = Integer.parseInt(res[0]);
        int scaleHeight = Integer.parseInt(res[1]);
        if (scaleWidth != 0 || scaleHeight != 0) {
            int width = CommonUtils.getWidthPixels(this);
            int height = CommonUtils.getHeightPixels(this);

            int targetWidth = DeviceManager.getPreviewSurfaceWidth(width, height, scaleWidth, scaleHeight);
            int targetHeight = DeviceManager.getPreviewSurfaceHeight(width, height, scaleWidth, scaleHeight);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(targetWidth, targetHeight, Gravity.CENTER);
            Log.d(TAG, "width : " + width + " height : " + height);
            Log.d(TAG, "scaleWidth:" + scaleWidth + " " + "scaleHeight:" + scaleHeight);
            Log.d(TAG, "targetWidth:" + targetWidth + " targetHeight:" + targetHeight);
            try {
                surfaceView.setLayoutParams(params);
                faceRectView.setLayoutParams(params);
            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
            }

        }
    }

    /**
     * Picks the IR icon from the stored night-vision index. It returns early with the icon hidden
     * when Camera2 is in use on a device whose Camera2 does not support the IR camera. Nothing
     * else changes when Utils.isShowIrSwitch() is false.
     */
    public void showIrSwitch() {
        int infraredLight = mcu.getMPUApplication().getMpuShareDate().getNightVisionIndex();
        if (DeviceManager.getCameraGlobalFeature(ICameraFeature.KEY_CAMERA2_NOT_SUPPORT_IR_CAMERA, false) && mcu.getMcuShareDate().isbWhetherUserCamera2()) {
            mImageIrSwitch.setVisibility(View.GONE);
            return;
        }
        if (Utils.isShowIrSwitch()) {
            mImageIrSwitch.setVisibility(View.VISIBLE);
            //有红外照射器且当前不是原本的摄像头时不显示IR标识
            if (DeviceManager.getCameraGlobalFeature(ICameraFeature.KEY_IR_TYPE_CAMERA, false) && mcu.getCameraIndex() != 0) {
                mImageIrSwitch.setVisibility(View.GONE);
            }
            //此处避免在特殊红外照射器设备上再次冲洗设置不必要的红外灯状态
            if (infraredLight == 0 && Utils.isShowAutoIrSwitch()) {
                if (DeviceManager.getCameraGlobalFeature(ICameraFeature.KEY_SPECIAL_AUTO_IR_DEVICE, false)) {
                    if (!mpu.getMpuShareDate().isAutoIrCut()) {
                        mpu.getMpuShareDate().setAutoIrCut(true);
                    }
                }
                mImageIrSwitch.setImageResource(R.drawable.camera_ir_auto_icon1);
            } else if (infraredLight == 1) {
                if (DeviceManager.getCameraGlobalFeature(ICameraFeature.KEY_AUTO_OR_MANUAL_IR_TYPE, false)) {
                    mImageIrSwitch.setImageResource(R.drawable.camera_ir_off_icon1);
                } else {
                    mImageIrSwitch.setImageResource(R.drawable.camera_ir_on_icon1);
                }
            } else if (infraredLight == 2) {
                // On auto-or-manual devices, index 2 shows "on" only while the colour effect is
                // open; otherwise it shows "off".
                if (DeviceManager.getCameraGlobalFeature(ICameraFeature.KEY_AUTO_OR_MANUAL_IR_TYPE, false) && PhlMgr.getInst().isOpenColorEffect()) {
                    mImageIrSwitch.setImageResource(R.drawable.camera_ir_on_icon1);
                } else {
                    mImageIrSwitch.setImageResource(R.drawable.camera_ir_off_icon1);
                }
            } else {
                mImageIrSwitch.setImageResource(R.drawable.camera_ir_off_icon1);
                mcu.getMPUApplication().getMpuShareDate().setNightVisionIndex(2);
            }
        }
    }

    /**
     * Only on Utils.isZFY() devices. Free space is blockSize × availableBlocks, computed in long
     * so large cards do not overflow int. For example, 4096 × 2,621,440 = 10,737,418,240 bytes is
     * shown as "10.00GB". A zero block count leaves the view unchanged; an exception, such as a
     * missing path, hides the capacity and the SD icon.
     */
    public void showSDCapacity(String videoPath) {
        if (Utils.isZFY()) {
            try {
                StatFs localStatFs = new StatFs(videoPath);
                if (0 == localStatFs.getBlockCount()) {
                    return;
                }
                long totalbytes = ((long) localStatFs.getBlockSize()) * ((long) localStatFs.getAvailableBlocks());
                // The format uses the default locale, so the decimal separator depends on the
                // device language.
                String remain = String.format("%3.2f", (double) totalbytes / 1024 / 1024 / 1024);
                remainView.setText(remain + "GB");
                remainView.setVisibility(View.VISIBLE);
                statusBarView.setSdCardView(true, R.drawable.sdcard);
            } catch (Exception e) {
                remainView.setVisibility(View.GONE);
                statusBarView.setSdCardView(false, -1);
                Log.d(TAG, e.getMessage());
            }
        }
    }

    public void hideSDCapacity() {
        remainView.setVisibility(View.GONE);
        statusBarView.setSdCardView(false, -1);
    }

    /**
     * 改变预览界面显示的分辨率（录像分辨率）
     */
    private void changeResolutionView() {
        // When no record size is set, the preview size is used and written back into the shared
        // CameraParam. The label comes from the height alone: 1280×720 gives "720P", while an
        // unlisted size such as 960×540 is shown as "960*540".
        CameraParam param = mcu.getCameraParam();
        if (param.recordWidth == 0 || param.recordHeight == 0) {
            param.recordWidth = param.width;
            param.recordHeight = param.height;
        }
        if (param.recordHeight == 480) {
            resolutionView.setText("480P");
        } else if (param.recordHeight == 720) {
            resolutionView.setText("720P");
        } else if (param.recordHeight == 1080) {
            resolutionView.setText("1080P");
        } else if (param.recordHeight == 1440) {
            resolutionView.setText("2K");
        } else if (param.recordHeight == 2160) {
            resolutionView.setText("4K");
        } else {
            resolutionView.setText(param.recordWidth + "*" + param.recordHeight);
        }
    }

    @Override
    protected void onRestart() {
        // Refreshes the conference and transfer bars, which may have changed while another
        // activity was in front.
        super.onRestart();
        showConfAndMediaInfo();

        Log.d(TAG, "··· onRestart");
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // DeviceManager can consume key releases on this screen; only keys it does not consume
        // reach the default handling.
        if (DeviceManager.interceptOtherAction(IOtherFeature.Action.CUSTOM_PREVIEW_ON_KEY_UP, this, event)) {
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    public void hiddenModeVideo() {
        // The record indicator's image follows the no-light mode setting; event 2403 calls this
        // again when that setting changes.
        if (mcu.getMcuShareDate().isNoLightMode()) {
            recordView.setImageView(true);
        } else {

            recordView.setImageView(false);
        }
    }

    /**
     * Values for msg.what on the handler below. arg1 == 1 means start or show, and any other value
     * means stop or hide.
     */
    public static final int UPDATE_RECORD_VIEW = 11;        // 更新录像图标
    public static final int UPDATE_AUDIO_VIEW = 12;            // 更新音频录制图标
    public static final int UPDATE_PRE_RECORD_VIEW = 13;    // 更新预录时间
    public static final int UPDATE_MARK_FILE_VIEW = 14;        // 更新锁定文件
    public static final int SHOW_CURRENT_TIME = 15;        // 展示当前时间
    public static final int SHOW_CURRENT_LAT_AND_LON = 16; // 展示当前经纬度

    /**
     * Bound to the main looper, so the background clock and position threads can post here and the
     * views are updated on the UI thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            String time;
            switch (msg.what) {
                case UPDATE_RECORD_VIEW:
                    // When a recording stops, its lock marker is hidden, the pre-record indicator
                    // is restored if pre-recording is still on, and the motion helper is told the
                    // recording has ended.
                    if (msg.arg1 == 1) {
                        onRecord(true);
                    } else {
                        onRecord(false);
                        recordView.recordVisibility(false, 2);
                        if (mpu.getMpuShareDate().isPreRecord()) {
                            onPreRecord(true);
                        } else {
                            onPreRecord(false);
                        }
                        if (motionDetectionHelper != null) {
                            motionDetectionHelper.checkEndRecord();
                        }
                    }
                    break;

                case UPDATE_PRE_RECORD_VIEW:
                    if (msg.arg1 == 1) {
                        onPreRecord(true);
                    } else {
                        onPreRecord(false);
                    }
                    break;

                case UPDATE_AUDIO_VIEW:
                    if (msg.arg1 == 1) {
                        onAudio(true);
                    } else {
                        onAudio(false);
                        audioView.audioVisibility(false, 2);    //锁定文件要在录制停止时消失
                    }
                    break;

                case UPDATE_MARK_FILE_VIEW:
                    // Shows or hides the lock marker of whichever recordings are running, and
                    // stamps the current time into the clock text in both cases.
                    if (msg.arg1 == 1) {
                        //锁定录制也设置显示及隐藏时间
                        if (mpu.getMpuShareDate().isRecord()) {
                            recordView.recordVisibility(true, 2);
                        }
                        if (mpu.getMpuShareDate().isAudio()) {
                            audioView.audioVisibility(true, 2);
                        }
                        showTimeText.setText(BVTimeUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
                    } else {
                        //锁定录制也设置显示及隐藏时间
                        if (mpu.getMpuShareDate().isRecord()) {
                            recordView.recordVisibility(false, 2);
                        }
                        if (mpu.getMpuShareDate().isAudio()) {
                            audioView.audioVisibility(false, 2);
                        }
                        showTimeText.setText(BVTimeUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
                    }

                    break;

                case SHOW_CURRENT_TIME:
                    time = BVTimeUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss");
                    showTimeText.setText(time);
                    break;

                case SHOW_CURRENT_LAT_AND_LON:
                    // GPS values are integers scaled by 10^7. The sign picks the hemisphere letter
                    // and the absolute value is shown with six decimals. For example, latitude
                    // 399042000 gives "N:39.904200" and longitude -1164074000 gives
                    // "W:116.407400".
                    int lat = mpu.getGPSData().iLatitude;
                    int lon = mpu.getGPSData().iLongitude;
                    String longitude = String.format(Locale.getDefault(), (lon < 0 ? "W:" : "E:") + "%.6f", Math.abs((double) lon / 10000000)) ;
                    String latitude = String.format(Locale.getDefault(), (lat < 0 ? "S:" : "N:") + "%.6f", Math.abs((double) lat / 10000000));
                    showLatAndLonText.setText(latitude+"\n"+longitude);
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * The second argument of recordVisibility is 1 here, 0 for pre-record and 2 for the lock
     * marker. Starting a recording hides the pre-record indicator. Stopping clears the animation
     * and brings pre-record back if it is still active.
     */
    public void onRecord(boolean onRecord) {
        if (!DeviceManager.getUIGlobalFeature(IUIFeature.KEY_HIDE_RECORD_UI, false)) {
            if (onRecord) {
                if (mpu.getMpuShareDate().isPreRecord()) {
                    onPreRecord(false);
                }
                recordView.recordVisibility(onRecord, 1);
                recordFloatingActionButton.setImageResource(R.drawable.video_preview_video_red);
            } else {
                recordView.clearAnimation();
                recordView.recordVisibility(onRecord, 1);
                recordFloatingActionButton.setImageResource(R.drawable.video_preview_video_white);
                if (mpu.getMpuShareDate().isPreRecord()) {
                    onPreRecord(true);
                }
            }
        }
    }

    /**
     * Does nothing when the record UI is hidden, like onRecord and onAudio.
     */
    public void onPreRecord(boolean onPreRecord) {
        if (!DeviceManager.getUIGlobalFeature(IUIFeature.KEY_HIDE_RECORD_UI, false)) {
            recordView.recordVisibility(onPreRecord, 0);
        }
    }

    /**
     * The floating audio button turns red while audio is recording and white otherwise.
     */
    public void onAudio(boolean onAudio) {
        if (!DeviceManager.getUIGlobalFeature(IUIFeature.KEY_HIDE_RECORD_UI, false)) {
            audioView.audioVisibility(onAudio, 1);
            if (onAudio) {
                audioFloatingActionButton.setImageResource(R.drawable.video_preview_audio_red);
            } else {
                audioFloatingActionButton.setImageResource(R.drawable.video_preview_audio_white);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "··· onStart");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "··· onPause");
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Landscape is forced on every resume for devices with this feature, not only on first
        // start.
        if (DeviceManager.getUIGlobalFeature(IUIFeature.VideoPreviewActivity_onResume_Orientation_Landscape, false)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        Log.d(TAG, "··· onResume");
        // The status bar view is looked up again and registered with StatusBarCommon on each
        // resume, so the shared status updates target this activity's view.
        statusBarView = (StatusBarView) findViewById(R.id.status_bar_view);
        StatusBarCommon.getInstance().setBarView(statusBarView);
        //每一次返回都需要刷新红外灯状态,因设置页会出现红外灯状态被刷新
        showIrSwitch();
    }

    @Override
    protected void onDestroy() {
        // Only stops the two overlay threads. All other teardown runs in finish(). A thread may
        // still post one more message after its flag is cleared, because it checks the flag only
        // between one-second sleeps.
        super.onDestroy();

        Log.d(TAG, "···onDestroy");

        showTime = false;
        showLatAndLon = false;
    }

    /**
     * Undoes what onCreate set up. It clears the application's reference and stamps the close
     * time, detaches the surface and motion helper, returns any camera share still held, closes
     * external sources, and unregisters the receiver and EventBus. If the start mode is 1 and no
     * shutdown is in progress, it then reopens the main screen.
     */
    public void finish() {
        super.finish();

        mcu.setVideoPreviewActivity(null);
        mcu.setLastClosePreviewActivityTime(SystemClock.elapsedRealtime());

        getCameraUtil().clearSurfaceView();

        if (motionDetectionHelper != null) {
            motionDetectionHelper.unInit();
            motionDetectionHelper = null;
        }

        // The built-in camera share is returned only when this activity still holds one, which
        // never happens in system preview.
        if ((mcu.getCameraIndex() == 1 || mcu.getCameraIndex() == 0 || mcu.getCameraIndex() == 4) && !(mpu.getMpuShareDate().isSystemPreview()) && previewCameraIndex >= 1) {
            previewCameraIndex--;
            if (mcu.getMcuShareDate().isbWhetherUserCamera2()) {
                Camera2Proxy.getInstance().stopPreviewByCounter();
            } else {
                cameraHolder.stopPreviewByCounter();
            }
        }
        // The external camera is closed on exit. The Wi-Fi IPC stays open while media is being
        // transferred or while recording or pre-recording, since those still use it.
        if (mcu.getCameraIndex() == 3) {
            CameraUtils.closeExtCameraOnly(true);
        } else if (mcu.getCameraIndex() == 2) {
            if (mcu.getPUDeviceinfo().getMediaDir() == 0 && !mpu.getMpuShareDate().isRecord() && !mpu.getMpuShareDate().isPreRecord()) {
                getCameraUtil().closeWifiIPC();
            }
        }

        try {
            // Exceptions from unregistering, such as a receiver that is not registered, are logged
            // rather than thrown.
            unregisterReceiver(mBroadcastReceiver);
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        }

        EventBus.getDefault().unregister(this);
        //启动方式为1时，关闭后重新打开主界面
        if (!MCUStopBroadcastReceiver.bShutDown) {
            if (mcu.getMcuShareDate().getStartActivity() == 1) {
                Intent intent = PrimaryActivity.sameVersionForMCUPro() ? new Intent(this, SixPalaceMainActivity.class) : new Intent(this, DispatchActivity.class);
                startActivity(intent);
            }
        }

        VideoPreviewHelper.getInstance(this).clear();

        Log.d(TAG, "···finish");
    }

    // 显示或者隐藏TF卡的view
    private void setSdcardImageVisible() {
        // The SD card icon is shown only when the "record_path" preference points at external SD
        // storage.
        boolean isExternalSdCard = MCUPath.isExternalSdCard(this, sharedTools.getShareString("record_path", null));
        sdcardImageView.setVisibility(isExternalSdCard ? View.VISIBLE : View.GONE);
    }

    /**
     * Applies the optional zoom, seek-number and text-size overrides. Sizes and margins are used
     * as raw values. The text sizes use -1 to mean "not set" and otherwise go to
     * TextView.setTextSize, which reads them as sp.
     */
    private void setZoomBtnSize() {
        Integer[] margin = DeviceManager.getUIGlobalFeature(IUIFeature.VideoPreviewActivity_zoomNarrowBtn_changeViewSize, null);
        if (null != margin) {
            Utils.changeViewSize(zoomNarrowBtn, margin[0], margin[1]);
        }

        margin = DeviceManager.getUIGlobalFeature(IUIFeature.VideoPreviewActivity_zoomEnlargeBtn_changeViewSize, null);
        if (null != margin) {
            Utils.changeViewSize(zoomEnlargeBtn, margin[0], margin[1]);
        }

        margin = DeviceManager.getUIGlobalFeature(IUIFeature.VideoPreviewActivity_seekbarNumberView_setViewMargin, null);
        if (null != margin) {
            Utils.setViewMargin(seekbarNumberView, margin[0], margin[1], margin[2], margin[3]);
        }

        int intSetting = DeviceManager.getUIGlobalFeature(IUIFeature.VideoPreviewActivity_resolutionView_setTextSize, -1);
        if (intSetting != -1) {
            resolutionView.setTextSize(intSetting);
        }

        intSetting = DeviceManager.getUIGlobalFeature(IUIFeature.VideoPreviewActivity_remainView_setTextSize, -1);
        if (intSetting != -1) {
            remainView.setTextSize(intSetting);
        }
    }

}
