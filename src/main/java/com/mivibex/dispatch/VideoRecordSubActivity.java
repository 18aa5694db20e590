/*
 * Runs the photo and video capture screen on top of VideoRecordActivity, using either Camera1,
 * opened here, or Camera2Proxy, chosen by the shared isbWhetherUserCamera2 flag. onCreate
 * registers the activity with the application object and unregisters PhlMgr broadcasts. finish
 * undoes both, hands the CameraHolder camera back to CSensor and releases Camera2Proxy. The
 * surface callbacks tie the camera's lifetime to the preview surface. For Camera2, recording
 * builds its own MediaRecorder, passes that recorder's surface to Camera2Proxy and starts the
 * recorder only when the proxy reports its preview is ready. Captured photos are rotated when
 * needed before the base class handles them.
 */
package com.mivibex.dispatch;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.bigwheel.ui.view.videorecord.VideoRecordActivity;
import com.mivibex.camera.Camera2Proxy;
import com.mivibex.camera.CameraHolder;
import com.mivibex.common.CommonUtils;
import com.mivibex.common.Utils;
import com.mivibex.conf.PlayConfBell;
import com.mivibex.dialog.CloseTransAndRecordDialog;
import com.mivibex.framework.features.DeviceManager;
import com.mivibex.framework.features.ICameraFeature;
import com.mivibex.framework.phl.PhlMgr;
import com.mivibex.framework.system.CSensor;
import com.mivibex.framework.system.SysMgr;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;
import com.mivibex.service.MPUApplication;
import com.mivibex.storage.MPUSaveJPG;
import com.mivibex.view.zbar.Define;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;

public class VideoRecordSubActivity extends VideoRecordActivity {

    /**
     * Application object, cast from getApplicationContext; updateDisplayScale also fills it in if
     * it is still null.
     */
    private MCUApplication mcu;
    private final String TAG = VideoRecordSubActivity.class.getSimpleName();
    private MPUApplication mpu;

    /**
     * Added to mSurfaceHolder in initView, so the camera is opened on each surface creation and
     * released on each surface destruction.
     */
    private SurfaceHolder.Callback mCallBack = new SurfaceHolder.Callback() {

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // surface销毁时只释放相机
            stopCamera();
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // surface创建时初始化相机设置
            initCamera();
            // Once the camera is open, CSensor is pointed at the CameraHolder camera and its
            // orientation is reinitialised; finish repeats the setCamera call.
            CSensor sensor = (CSensor) SysMgr.getInst().getUnit(CSensor.class.getName());
            sensor.setCamera(CameraHolder.getCameraHolder(mcu).getCamera());
            sensor.initOrientation();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            if (mSurfaceHolder.getSurface() == null) {
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mcu = (MCUApplication) getApplicationContext();
        // The flag is copied into the base class once here for isCamera2(); initCamera,
        // setConfigRecord, startTakePhoto and startRecord read the shared flag directly instead.
        this.setCamera2(mcu.getMcuShareDate().isbWhetherUserCamera2());
        // Cleared again in finish, so the application only holds this activity while it is open.
        mcu.setVideoRecordSubActivity(this);
        mpu = mcu.getMPUApplication();

        // Paired with registerBroadcast in finish; the two calls must stay balanced.
        PhlMgr.getInst().unregisterBroadcast(getApplicationContext());
        initAction();
    }

    private void initAction() {
        // With Camera2, the photo callback stops the preview, so cancelling must restart it before
        // the base class resets the buttons.
        photo_cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isCamera2()) {
                    Camera2Proxy.getInstance().restartPreview();
                }
                VideoRecordSubActivity.super.onClick(photo_cancel_btn);
            }
        });

        video_cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling a video under Camera2 shows the surface again and restarts a plain
                // preview before the base class handles the click.
                if (isCamera2()) {
                    //停止录音应该将预览切回来
                    surfaceView.setVisibility(View.VISIBLE);
                    Camera2Proxy.getInstance().restartPreview();
                }
                VideoRecordSubActivity.super.onClick(video_cancel_btn);
            }
        });
    }

    @Override
    protected void initCamera() {
        // Camera2 attaches the holder only once; a null recorder surface and callback give a
        // preview-only session.
        if (mcu.getMcuShareDate().isbWhetherUserCamera2()) {
            if (Camera2Proxy.getInstance().getSurfaceHolder() == null) {
                Camera2Proxy.getInstance().setSurfaceHolder(mSurfaceHolder, null, null);
            }
        } else {
            // Any earlier Camera1 instance is released first, because Camera.open fails while the
            // same camera is still held.
            if (mCamera != null) {
                stopCamera();
            }
            try {
                // The camera index comes from a device feature with a default of 0; a second
                // feature chooses the reflective openCamera path over Camera.open.
                int _iVideoCameraIndex =
                        DeviceManager.getCameraGlobalFeature(ICameraFeature.KEY_VIDEO_RECORD_CAMERA1_INDEX, 0);
                if (DeviceManager.getCameraGlobalFeature(ICameraFeature.KEY_USE_CAM1_CUSTOM_OPEN, false)) {
                    mCamera = openCamera(_iVideoCameraIndex);
                } else {
                    mCamera = Camera.open(_iVideoCameraIndex);
                }
            } catch (Exception e) {
                // If opening throws, the activity is finished.
                finish();
            }
            // openCamera logs and swallows its own errors, so failure shows up here as a null
            // camera.
            if (mCamera == null) {
                ToastUtils.showToast(this, getString(R.string.FailedToAcquireCamera));
                return;
            }

            try {
                // Parameters and the preview display must be set before startPreview; an
                // IOException from setPreviewDisplay is only logged.
                setCameraParams();
                mCamera.setPreviewDisplay(mSurfaceHolder);
                mCamera.startPreview();
            } catch (IOException e) {
                Log.d(TAG, "Error starting camera preview: " + e.getMessage());
            }
        }
    }

    @Override
    protected void initView() {
        super.initView();
        // Added after super.initView so the holder already exists; the preview is then resized to
        // the configured display scale.
        mSurfaceHolder.addCallback(mCallBack);
        updateDisplayScale();
    }

    @Override
    protected int getCameraDisplayOrientation(int iCameraId) {
        // The camera id is ignored, so every camera uses the same orientation from Define.
        return Define.getCorrectDisplayOrientation();
    }


    @Override
    protected void setCameraParams() {
        super.setCameraParams();
        // A feature value of -1 means no override, and the orientation set by the base class is
        // kept.
        int iDisplayOrientation =
                DeviceManager.getCameraGlobalFeature(ICameraFeature.KEY_VIDEO_RECORD_CAMERA1_DISPLAY_ORIENTATION, -1);
        if (iDisplayOrientation != -1) {
            mCamera.setDisplayOrientation(iDisplayOrientation);
        }
    }

    @Override
    protected void setConfigRecord() {
        super.setConfigRecord();
        // Per-device orientation override, -1 when none is configured. Any exception from
        // applying it to the Camera1 recorder is ignored so recording setup carries on.
        int iDisplayOrientation =
                DeviceManager.getCameraGlobalFeature(ICameraFeature.KEY_VIDEO_RECORD_CAMERA1_DISPLAY_ORIENTATION, -1);
        // Under Camera2 a new recorder is built in MediaRecorder's required order: sources, then
        // output format, then file, encoding settings and encoders, then prepare.
        if (mcu.getMcuShareDate().isbWhetherUserCamera2()) {
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            // The File overload of setOutputFile exists only from API 26.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mediaRecorder.setOutputFile(mVecordFile);
            } else {
                mediaRecorder.setOutputFile(mVecordFile.getPath());
            }
            // Bits per second, paired with a fixed 30 fps and a 1920x1080 size.
            mediaRecorder.setVideoEncodingBitRate(6220800);

            mediaRecorder.setVideoFrameRate(30);
            mediaRecorder.setVideoSize(1920, 1080);
            // An override of 90 gives a hint of 90, while -1 falls back to Define's display
            // orientation.
            mediaRecorder.setOrientationHint(iDisplayOrientation != -1 ? iDisplayOrientation : Define.getCorrectDisplayOrientation());

            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            //录制中隐藏预览
            Surface surface = new Surface(new SurfaceTexture(0));
            mediaRecorder.setPreviewDisplay(surface);
            try {
                // On failure the recorder is released and set to null, and startRecord checks for
                // that null and aborts.
                mediaRecorder.prepare();
            } catch (Exception e) {
                e.printStackTrace();
                mediaRecorder.release();
                mediaRecorder = null;
            }

        } else if (iDisplayOrientation != -1) {
            try{
                mediaRecorder.setOrientationHint(iDisplayOrientation);
            }catch (Exception e){

            }
        }

    }

    @Override
    protected void actionDetail(ACTION_ENUM actionEnum) {
        // Maps base-class events to a toast or the photo bell; any other action does nothing.
        switch (actionEnum) {
            case StartTranStopRecord:
                ToastUtils.showToast(this, getString(R.string.StartTranStopRecord));
                break;
            case RecordTimeTooShort:
                ToastUtils.showToast(this, getString(R.string.RecordTimeTooShort));
                break;
            case PlayBellTakePhoto:
                PlayConfBell.playBell(this, R.raw.dispatch_takephoto);
                break;
            default:
                break;
        }

    }

    @Override
    public void finish() {
        super.finish();
        mcu.setVideoRecordSubActivity(null);
        ((CSensor) SysMgr.getInst().getUnit(CSensor.class.getName())).setCamera(CameraHolder.getCameraHolder(mcu).getCamera());
        PhlMgr.getInst().registerBroadcast(this.getApplicationContext());
        if (isCamera2()) {
            // Camera2 resources are released only when this activity ends, so the cancel buttons
            // can restart the preview in between.
            Camera2Proxy.getInstance().resetAndRelease();
        }
    }

    @Override
    protected void startTakePhoto() {
        // Under Camera2 the bell plays first, then a 1280x720 capture is requested from the proxy.
        if (mcu.getMcuShareDate().isbWhetherUserCamera2()) {
            //播放拍照指令的铃声
            actionDetail(ACTION_ENUM.PlayBellTakePhoto);
            Camera2Proxy.getInstance().setTakePictureParam(1280, 720, new Camera2Proxy.TakePictureCallBack() {
                @Override
                public void complete(byte[] imgBytes) {
                    //停止预览
                    Camera2Proxy.getInstance().stopPreview();
                    // The button changes are posted to the UI thread because the capture callback
                    // may arrive on another thread; any exception there is ignored.
                    runOnUiThread(() -> {
                        try {
                            back.setVisibility(View.GONE);
                            takePhotoButton.setVisibility(View.GONE);
                            photo_cancel_btn.setVisibility(View.VISIBLE);
                            photo_ok_btn.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                        }
                    });
                    // Runs on the callback's thread and passes the bytes through the rotation step
                    // below.
                    dealWithCameraData(imgBytes);
                }
            });
        } else {
            super.startTakePhoto();
        }

    }

    @Override
    public void startRecord() {
        if (mcu.getMcuShareDate().isbWhetherUserCamera2()) {
            // If the record directory cannot be created, recording is skipped without a message.
            if (!createRecordDir()) {
                return;
            }
            // Must run before getSurface, because a MediaRecorder surface is only available after
            // prepare succeeds.
            setConfigRecord();
            if (mediaRecorder == null) {
                return;
            }
            super.startRecord();
            // The recorder surface joins the proxy session, and mediaRecorder.start is held back
            // until the proxy reports the preview complete, so recording begins only once frames
            // flow.
            Camera2Proxy.getInstance()
                    .setSurfaceHolder(mSurfaceHolder, mediaRecorder.getSurface(), new Camera2Proxy.PreviewCompleteCallBack() {
                        @Override
                        public void complete() {
                            mediaRecorder.start();
                        }
                    });
        } else {
            super.startRecord();
        }
    }

    /**
     * Sizes the preview to the ratio in the MPU display scale, using screen pixels and
     * DeviceManager's surface-size helpers.
     */
    private void updateDisplayScale() {
        try {
            if (null == mcu)
                mcu = (MCUApplication) getApplicationContext();
            if (null == mpu)
                mpu = mcu.getMPUApplication();
            // The scale is a "w/h" string, so "16/9" gives 16 and 9; "0/0" leaves the layout as it
            // is, and a malformed value ends in the catch, which logs it.
            String[] pictureScale = mpu.getMpuShareDate().getDisplayScale().split("/");
            int scaleWidth = Integer.parseInt(pictureScale[0]);
            int scaleHeight = Integer.parseInt(pictureScale[1]);
            if (scaleWidth == 0 && scaleHeight == 0) {
                return;
            }
            int width = CommonUtils.getWidthPixels(this);
            int height = CommonUtils.getHeightPixels(this);
            int targetWidth = DeviceManager.getPreviewSurfaceWidth(width, height, scaleWidth, scaleHeight);
            int targetHeight = DeviceManager.getPreviewSurfaceHeight(width, height, scaleWidth, scaleHeight);
            // The target size is written into the surface view's layout params and also given to
            // videoView.resize.
            ViewGroup.LayoutParams layoutPara = surfaceView.getLayoutParams();
            layoutPara.width = targetWidth;
            layoutPara.height = targetHeight;
            videoView.resize(layoutPara.width, layoutPara.height);
            Log.d(TAG, "width : " + width + " height : " + height);
            Log.d(TAG, "scaleWidth:" + scaleWidth + " scaleHeight:" + scaleHeight);
            Log.d(TAG, "targetWidth:" + targetWidth + " targetHeight:" + targetHeight);
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        }
    }

    @Override
    protected void dealWithCameraData(byte[] data) {

        // A result of 0 passes the JPEG through unchanged; for 90 the bytes are decoded, rotated
        // 90 degrees and compressed again as JPEG at quality 80.
        int sign = MPUSaveJPG.getRotateAngle(mcu, 0, false);
        if (sign != 0) {
            Log.e(TAG, "getRotateAngle: " + sign);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            options.inMutable = true;
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            Matrix matrix = new Matrix();
            matrix.postRotate(sign);
            // Rotating by the matrix inside createBitmap swaps width and height for quarter turns,
            // so a 1280x720 photo becomes 720x1280.
            Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
            // Convert bitmap to jpg byte array
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
            byte[] jpgarray = outputStream.toByteArray();
            // Both bitmaps are recycled once the new bytes are taken, and the rotated data then
            // replaces the original.
            bitmap.recycle();
            rotatedBitmap.recycle();
            data = jpgarray;
        }
        super.dealWithCameraData(data);
    }

    /**
     * Opens the camera through the openLegacy method found by reflection; it stores the result in
     * mCamera and returns mCamera, with failures only logged.
     */
    private Camera openCamera(int iCameraID) {
        try {
            Log.e(TAG, "openCamera stard cameraID = " + iCameraID);
            Class<?> classCamera = Class.forName("android.hardware.Camera");
            Method methodOpenCamera = classCamera.getMethod("openLegacy", int.class, int.class);
            // 256 selects camera HAL version 1.0
            mCamera = (Camera) methodOpenCamera.invoke(null, iCameraID, 256);
        } catch (Exception e) {
            Log.e(TAG, "openCamera filed cameraID = " + iCameraID, e);
        }
        return mCamera;
    }

    /**
     * If a transmission or recording is active, a dialog is shown and its confirm action closes
     * both before launching; otherwise the screen is launched straight away for a result.
     */
    public static void start(Activity cActivity, int requestCode) {
        MCUApplication mcu = (MCUApplication) cActivity.getApplicationContext();
        if (Utils.isTrans(mcu) || Utils.isRecordOrPreRecord(mcu)) {
            new CloseTransAndRecordDialog(cActivity, () -> {
                Utils.closeTransAndRecord(mcu);
                cActivity.startActivityForResult(new Intent(cActivity, VideoRecordSubActivity.class), requestCode);
            }).show();
            return;
        }

        cActivity.startActivityForResult(new Intent(cActivity, VideoRecordSubActivity.class), requestCode);
    }

    /**
     * Same flow as the two-argument start, adding isBanAudio as the "key.ban.record" extra on each
     * launch path.
     */
    public static void start(Activity cActivity, int requestCode, boolean isBanAudio) {
        MCUApplication mcu = (MCUApplication) cActivity.getApplicationContext();
        if (Utils.isTrans(mcu) || Utils.isRecordOrPreRecord(mcu)) {
            new CloseTransAndRecordDialog(cActivity, () -> {
                Utils.closeTransAndRecord(mcu);
                Intent cIntent = new Intent(cActivity, VideoRecordSubActivity.class);
                cIntent.putExtra("key.ban.record", isBanAudio);
                cActivity.startActivityForResult(cIntent, requestCode);
            }).show();
            return;
        }

        Intent cIntent = new Intent(cActivity, VideoRecordSubActivity.class);
        cIntent.putExtra("key.ban.record", isBanAudio);
        cActivity.startActivityForResult(cIntent, requestCode);
    }
}
