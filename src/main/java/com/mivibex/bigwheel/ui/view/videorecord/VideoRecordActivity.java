/*
 * Full-screen capture screen that records MP4 clips with the legacy Camera and MediaRecorder APIs
 * or takes JPEG photos, shows the result for confirmation, and returns its file path to the
 * caller. The camera's lifetime follows the preview surface: surface creation opens and configures
 * camera 0, and surface destruction releases it. A long press on the TakePhotoButton starts
 * recording, its release stops it, and a short press takes a photo. Both paths write into one temp
 * directory on external storage and store the path in fileUrl, which the confirm, cancel and
 * transfer-message handlers then read. Whichever capture ran last therefore decides what is
 * returned or deleted.
 */
package com.mivibex.bigwheel.ui.view.videorecord;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;

import com.mivibex.bigwheel.R;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.bigwheel.util.BVTimeUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.List;

public class VideoRecordActivity extends Activity implements View.OnClickListener, TakePhotoButton.OnProgressTouchListener {
    private static final String TAG = "VideoRecordActivity";

    // 是否禁止视频录制
    public static final String KEY_BAN_RECORD = "key.ban.record";

    // 停止录像开始传输
    public static final int VIDEO_RECORD_START_NETWOEK_TRAN = 1001;

    /**
     * Opened by initCamera or the photo-cancel path and set back to null by stopCamera; while
     * recording it is unlocked and used by mediaRecorder.
     */
    protected Camera mCamera;
    protected TakePhotoButton takePhotoButton;
    protected ImageView back;

    private RelativeLayout videoView_layout;
    protected MyFullScreenVideoView videoView;

    protected ImageView video_ok_btn;
    protected ImageView video_cancel_btn;
    protected ImageView photo_ok_btn;
    protected ImageView photo_cancel_btn;

    protected SurfaceView surfaceView;
    /**
     * Built fresh by setConfigRecord for each recording, and released and nulled by stopRecord or
     * by a failed start.
     */
    protected MediaRecorder mediaRecorder;
    /**
     * Output file of the current recording; right after createRecordDir it names the same path as
     * fileUrl.
     */
    protected File mVecordFile;
    protected SurfaceHolder mSurfaceHolder;

    /**
     * Set to 1280x720 in setCameraParams but only logged; the recorder size is set separately in
     * setConfigRecord.
     */
    private int videoWidth;
    private int videoHeight = 0;
    /**
     * Guards stopRecord, so a release that followed no started recording does nothing.
     */
    private boolean isRecording;

    private boolean banRecord = false;

    /**
     * Path of the latest capture, video or photo; each new recording or photo overwrites it, and
     * it is used for playback, size checks, deletion and the returned result.
     */
    private String fileUrl;

    /**
     * When set through setCamera2, the MediaRecorder path and the camera restore on photo cancel
     * are skipped, and startRecord only marks the state as recording.
     */
    private boolean isCamera2;

    /**
     * Events passed to the empty actionDetail hook for subclasses: a clip under the size
     * threshold, the moment before a picture is taken, and the transfer message closing the
     * screen.
     */
    public enum ACTION_ENUM {
        RecordTimeTooShort,
        PlayBellTakePhoto,
        StartTranStopRecord,
    }

    /**
     * 动作监听
     */
    protected void actionDetail(ACTION_ENUM actionEnum) {

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.bv_activity_video_record);
        banRecord = getIntent().getBooleanExtra(KEY_BAN_RECORD, false);
        // initView only wires views and registers the surface callback; the camera itself opens
        // later, when the surface is created.
        initView();
    }

    protected void initView() {
        takePhotoButton = findViewById(R.id.record_control);
        surfaceView = findViewById(R.id.record_surfaceView);
        videoView = findViewById(R.id.play_video_id);
        back = findViewById(R.id.back_btn_id);
        videoView_layout = findViewById(R.id.play_video_layout);
        video_ok_btn = findViewById(R.id.video_ok_id);
        video_cancel_btn = findViewById(R.id.video_cancel_id);
        photo_ok_btn = findViewById(R.id.photo_ok_id);
        photo_cancel_btn = findViewById(R.id.photo_cancel_id);

        mSurfaceHolder = surfaceView.getHolder();// 取得holder
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS); // 设置Surface不维护自己的缓冲区，而是等待屏幕的渲染引擎将内容推送到用户面前
        mSurfaceHolder.setKeepScreenOn(true);

        back.setOnClickListener(this);
        video_cancel_btn.setOnClickListener(this);
        video_ok_btn.setOnClickListener(this);
        photo_cancel_btn.setOnClickListener(this);
        photo_ok_btn.setOnClickListener(this);
        takePhotoButton.setOnProgressTouchListener(this);
        mSurfaceHolder.addCallback(mCallBack); //为SurfaceView添加状态监听
    }

    /**
     * 初始化摄像头
     */
    @SuppressWarnings("deprecation")
    protected void initCamera() {
        // Releases a camera this activity still holds, so camera 0 can be opened again.
        if (mCamera != null) {
            stopCamera();
        }
        try {
            mCamera = Camera.open(0);
        } catch (Exception e) {
            // If camera 0 cannot be opened the screen is closed; mCamera stays null, so the null
            // check below returns without touching it.
            finish();
        }
        if (mCamera == null) {
            Log.w(TAG, "initCamera null!");
            return;
        }
        try {
            // Parameters are applied before the preview starts; an IOException from binding the
            // surface is only logged, leaving no preview.
            setCameraParams();
            mCamera.setPreviewDisplay(mSurfaceHolder);
            mCamera.startPreview();
        } catch (IOException ex) {
            Log.d(TAG, "Error starting camera preview: " + ex.getMessage());
        }
    }

    /**
     * 设置摄像头相关参数
     */
    @SuppressWarnings("deprecation")
    protected void setCameraParams() {
        if (mCamera != null) {
            Camera.Parameters params = mCamera.getParameters();
            videoWidth = 1280;
            videoHeight = 720;
            int orientation = getResources().getConfiguration().orientation; // 获取屏幕方向
            // Any orientation other than landscape, including undefined, takes the portrait
            // branch; getCameraDisplayOrientation maps it to 90 degrees and landscape to 0.
            if (orientation != Configuration.ORIENTATION_LANDSCAPE) { // 竖屏
                params.set("orientation", "portrait");
                mCamera.setDisplayOrientation(getCameraDisplayOrientation(orientation));
            } else { // 横屏
                params.set("orientation", "landscape");
                mCamera.setDisplayOrientation(getCameraDisplayOrientation(orientation));
            }

            // 设置自动连续对焦
            if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }

            // Marks the preview as being for video recording before all parameters are written
            // back in one setParameters call.
            params.setRecordingHint(true);
            mCamera.setParameters(params);
        }
    }

    /**
     * 停止摄像头
     */
    protected void stopCamera() {
        if (mCamera != null) {
            mCamera.setPreviewCallback(null); // 停止接收预览帧
            mCamera.stopPreview(); // 停止预览
            mCamera.release(); // 释放相机资源
            // Nulling the field lets initCamera and the photo-cancel path tell that a new camera
            // must be opened.
            mCamera = null;
        }
    }

    /**
     * 开始录制
     *
     */
    public void startRecord() {
        // In camera2 mode no file or recorder is created here; only the flag is set.
        if (isCamera2()) {
            this.isRecording = true;
            return;
        }
        // createRecordDir always returns true, so this line only sets mVecordFile and fileUrl for
        // the new clip before the recorder is configured.
        if (!createRecordDir()) return;
        	// On these two models the preview is stopped before the camera is handed to the
        	// recorder. stopRecord, or a failed start below, restarts it for the same models only,
        	// so the lists must stay in step.
        	if (Build.MODEL.equals("SM-N9100") || Build.MODEL.equals("SM-N9002")) {
                mCamera.stopPreview();
            }
            // The camera must be unlocked before MediaRecorder.setCamera can use it;
            // setConfigRecord relies on this.
            mCamera.unlock();

            setConfigRecord();

            try {
                // prepare must come before start. Only IOException is handled here; the recorder
                // is then released, the camera relocked, and isRecording left false.
                mediaRecorder.prepare();
                mediaRecorder.start();
            } catch (IOException exception) {
                exception.printStackTrace();
                mediaRecorder.release();
                mediaRecorder = null;
                mCamera.lock();
                if (Build.MODEL.equals("SM-N9100") || Build.MODEL.equals("SM-N9002")) {
                    mCamera.startPreview();
                }
                ToastUtils.showToast(this, "录像失败：" + exception.getMessage());
                return;
            }
        this.isRecording = true;
    }

    /**
     * 停止录制
     */
    @SuppressWarnings("deprecation")
    public void stopRecord() {
        // Returns early when no recording was started, for example when a long press was refused
        // because recording is banned.
        if (!isRecording) {
            return;
        }
        if (mediaRecorder != null) {
            // The error listener and preview surface are detached first, so onErrorListener no
            // longer fires during teardown.
            mediaRecorder.setOnErrorListener(null);
            mediaRecorder.setPreviewDisplay(null);
            // Any exception from stop or reset is only logged, and the recorder is always
            // released. The field is still cleared, so the next start builds a new recorder.
            try {
                mediaRecorder.stop();
                // 释放资源
                mediaRecorder.reset();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mediaRecorder.release();
            }
            mediaRecorder = null;
            isRecording = false;
            if (Build.MODEL.equals("SM-N9100") || Build.MODEL.equals("SM-N9002")) {
                mCamera.startPreview();
            }
            // Clips under 100 KB (size divided by 1000 below 100) count as too short. A
            // 95,000-byte file gives 95 and is deleted after the hook fires, while 250,000 bytes
            // gives 250 and is played back. A missing file reports size 0 and takes the short
            // branch.
            if (getFileSize(fileUrl) / (1000) < 100) {
                actionDetail(ACTION_ENUM.RecordTimeTooShort);
                delete(fileUrl);
            } else {
                playVideo();
            }
        }
    }

    /**
     * 播放视频
     */
    private void playVideo() {
        // Swaps the camera preview and capture controls for the playback layout; its ok and cancel
        // buttons lead back through onClick.
        videoView_layout.setVisibility(View.VISIBLE);
        surfaceView.setVisibility(View.GONE);
        back.setVisibility(View.GONE);
        takePhotoButton.setVisibility(View.GONE);

        // 文件大小
        Log.d(TAG,"文件大小 ： " + getFileSize(fileUrl));

        Uri uri = Uri.parse(fileUrl);
        MediaController mc = new MediaController(this);
        // The controller is attached but hidden, so playback shows no transport controls.
        mc.setVisibility(View.GONE);
        videoView.setMediaController(mc);
        // The completion listener reloads and restarts the same file, so the clip loops until ok
        // or cancel stops playback.
        videoView.setOnCompletionListener(new MyPlayerOnCompletionListener());
        videoView.setVideoURI(uri);
        videoView.start();
        videoView.requestFocus();
    }

    /**
     * 创建录像文件
     * @return 总是返回true
     */
    protected boolean createRecordDir() {

        // sd卡中的路径
        File file = new File(Environment.getExternalStorageDirectory() + "/MCP/temp");
        if (!file.exists()) {
            file.mkdirs();
        }
        // The timestamp has one-second resolution, so two clips started within the same second get
        // the same name and the second writes to the same path.
        String str = "VID_" + BVTimeUtils.getCurrentTime("yyyyMMdd_HHmmss") + ".mp4";
        mVecordFile = new File(file, str);
        // fileUrl is built as a string from the same directory and name, so it matches the path of
        // mVecordFile.
        fileUrl = file +"/" + str;
        Log.d(TAG,"视频路径 ： " + fileUrl);

        return true;
    }

    /**
     * Returns the file length in bytes through a FileChannel; a missing path, a directory or an
     * I/O error all yield 0, which stopRecord treats as a too-short clip.
     */
    private long getFileSize(String url) {
        long size = 0;
        FileChannel fc = null;
        try {
            File f = new File(url);
            if (!f.exists() || !f.isFile()) {
                Log.d(TAG, "file doesn't exist or is not a file");
                return 0;
            }
            FileInputStream fis = new FileInputStream(f);
            fc = fis.getChannel();
            size = fc.size();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fc != null) {
                try {
                    fc.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return size;
    }

    class MyPlayerOnCompletionListener implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer mp) {
            Uri uri = Uri.parse(fileUrl);
            videoView.setVideoURI(uri);
            videoView.start();
            videoView.requestFocus();
        }
    }


    /**
     * Called from the debounced short press; exceptions thrown here, such as from a null camera,
     * are caught there and shown as a toast.
     */
    protected void startTakePhoto() {
        Camera.Parameters parameters = mCamera.getParameters();
        parameters.setPictureFormat(PixelFormat.JPEG); // Sets the image format for picture 设定相片格式为JPEG
        // Pictures are fixed at 1280x720, the same size as recordings.
        parameters.setPictureSize(1280, 720); // Sets the dimensions for pictures in pixels 设置相片大小

        // set autofocus
        List<String> focusModes = parameters.getSupportedFocusModes();
        // Auto focus is used only when listed; otherwise the camera keeps its current focus mode,
        // which setCameraParams may have set to continuous video.
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            // Autofocus mode is supported
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        } else {
            Log.w(TAG, Build.MODEL + " does not support autofocus");
        }
        // A rejected parameter set is only logged, so the picture is still taken with the previous
        // settings.
        try {
            // set Parameters
            mCamera.setParameters(parameters);
        } catch (Exception e) {
            Log.e(TAG, "start take photo set param failed: ", e);
        }
        // The hook fires before takePicture is requested, ahead of the shutter.
        actionDetail(ACTION_ENUM.PlayBellTakePhoto);
        mCamera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                // On these three models the preview is stopped explicitly after the shot; photo
                // cancel later restarts it with startPreview.
                if (Build.MODEL.equals("SM-N9100") || Build.MODEL.equals("SM-N9002") || Build.MODEL.equals("SM-N9500")) {
                    mCamera.stopPreview();
                }
                back.setVisibility(View.GONE);
                takePhotoButton.setVisibility(View.GONE);
                photo_cancel_btn.setVisibility(View.VISIBLE);
                photo_ok_btn.setVisibility(View.VISIBLE);
                // The picture is written after the confirm buttons are shown; ok returns whatever
                // path dealWithCameraData stores.
                dealWithCameraData(data);
            }
        });
    }

    protected void dealWithCameraData(byte[] data) {
        // sd卡中的路径
        File file = new File(Environment.getExternalStorageDirectory() + "/MCP/temp");
        if (!file.exists()) {
            file.mkdirs();
        }
        // Overwrites fileUrl with the photo path, so ok returns and cancel deletes the photo
        // rather than any earlier clip.
        fileUrl = file + "/PHO_" + BVTimeUtils.getCurrentTime("yyyyMMdd_HHmmss") + ".jpg";
        Log.d(TAG,"照片路径 ： " + fileUrl);
        // A failed write is only logged; fileUrl still points at the path, which may then hold no
        // file.
        try (FileOutputStream fout = new FileOutputStream(fileUrl)) {
            fout.write(data);
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }

    /**
     * 配置
     */
    @SuppressWarnings("deprecation")
    protected void setConfigRecord() {
        if (isCamera2()) return;
        mediaRecorder = new MediaRecorder();
        mediaRecorder.reset();

        // Uses the camera that startRecord unlocked just before calling this method.
        mediaRecorder.setCamera(mCamera);

        mediaRecorder.setOnErrorListener(onErrorListener);
        mediaRecorder.setPreviewDisplay(mSurfaceHolder.getSurface());
        // Sources must be set before the output format, and encoders and rates after it, or
        // MediaRecorder throws IllegalStateException.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA); // 设置视频图像的采集

        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4); // 设置文件的输出格式
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC); // 设置audio编码，必须在setAudioSource()和setOutputFormat()之后，否则报错
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264); // 设置video的编码格式，必须在setAudioSource()和setOutputFormat()之后，否则报错
        // The 720p profile supplies only the frame rate and a bitrate threshold; size and bitrate
        // are set explicitly below.
        CamcorderProfile profile = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);

        // 设置audio编码比特率
        mediaRecorder.setAudioEncodingBitRate(44100);
        // 设置视频的bit率，如果设置太高，按理说视频会更清晰，但是也有可能造成内存不足崩溃。
        if (profile.videoBitRate > 2097152) {
            // A profile rate above 2,097,152 bit/s is capped to that value, and any lower rate is
            // replaced with 1,048,576. A profile of 12,000,000 bit/s thus records at 2,097,152.
            mediaRecorder.setVideoEncodingBitRate(2097152);
        } else {
            mediaRecorder.setVideoEncodingBitRate(1048576);
        }
        // 设置视频的帧率
        mediaRecorder.setVideoFrameRate(profile.videoFrameRate);
        // 矫正视频角度,90,180,270
        mediaRecorder.setOrientationHint(getCameraDisplayOrientation(getResources().getConfiguration().orientation));

        Log.d(TAG, "videoWidth : " + videoWidth + " videoHight : " + videoHeight);
        // 设置视频分辨率
        mediaRecorder.setVideoSize(1280, 720);

        // 设置输出文件
        mediaRecorder.setOutputFile(mVecordFile.getAbsolutePath());
    }

    @Override
    public void onClick(View v) {
        // Buttons are told apart by view id; each branch either restores the capture UI or returns
        // the current fileUrl.
        if (v.getId() == back.getId()) {
            finish();
        } else if (v.getId() == video_cancel_btn.getId()) {
            // Playback is stopped before the clip is deleted, then the preview surface and capture
            // controls are shown again; showing the surface recreates it and so reopens the
            // camera.
            videoView.stopPlayback();
            delete(fileUrl);
            videoView.stopPlayback();

            videoView_layout.setVisibility(View.GONE);
            surfaceView.setVisibility(View.VISIBLE);
            back.setVisibility(View.VISIBLE);
            takePhotoButton.setVisibility(View.VISIBLE);
        } else if (v.getId() == video_ok_btn.getId()) {
            videoView.stopPlayback();
            returnToMsgActivity();
        } else if (v.getId() == photo_cancel_btn.getId()) {
            delete(fileUrl);
            surfaceView.setVisibility(View.VISIBLE);
            back.setVisibility(View.VISIBLE);
            takePhotoButton.setVisibility(View.VISIBLE);
            photo_cancel_btn.setVisibility(View.GONE);
            photo_ok_btn.setVisibility(View.GONE);
            // In camera2 mode only the UI is restored.
            if (isCamera2) return;
            // 相机已释放时重新打开并恢复预览
            if(mCamera == null){
                // A released camera is reopened as camera 0 directly, without setCameraParams,
                // unlike in initCamera.
                mCamera = Camera.open(0);
                if (mSurfaceHolder != null) {
                    try {
                        mCamera.setPreviewDisplay(mSurfaceHolder);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    mCamera.startPreview();
                }
            } else {
                try {
                    // An existing camera, whose preview some models stopped after the shot, is
                    // rebound to the surface and restarted.
                    mCamera.setPreviewDisplay(mSurfaceHolder);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mCamera.startPreview();
            }
        } else if (v.getId() == photo_ok_btn.getId()) {
            returnToMsgActivity();
        }
    }

    /**
     * Maps the configuration orientation to degrees for both the preview and the recorder hint:
     * landscape gives 0, and portrait or undefined gives 90.
     */
    protected int getCameraDisplayOrientation(int orientation) {
        switch (orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                return 0;
            default:
                return 90;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return true;
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        return true;
    }

    /**
     * Static, so the debounce time is shared across instances of this activity.
     */
    private static long lastClickTime = 0;

    @Override
    public void onClick(TakePhotoButton button) {
        long time = System.currentTimeMillis();
        // Presses less than 2000 ms apart are ignored, and the time is updated even for ignored
        // presses. Presses at 0, 1500 and 3000 ms take one photo, since 3000 is only 1500 ms after
        // the ignored press.
        if (time - lastClickTime >= 2000) {
        	try {
            	// start take photo
                startTakePhoto();
			} catch (Exception e) {
				 Log.e(TAG, "start take photo failed: ", e);
				 ToastUtils.showToast(this, "拍照失败："+e.getMessage());
			}
        }
        lastClickTime = time;
    }

    @Override
    public void onLongClick(TakePhotoButton button) {
        // With recording banned the long press does nothing, and the matching release then finds
        // isRecording false.
        if (banRecord) {
            return;
        }
        // Both a release and onFinish end in stopRecord, whose isRecording check makes a second
        // call return at once.
        takePhotoButton.start();
        startRecord();
    }

    @Override
    public void onLongClickUp(TakePhotoButton button) {
        this.onFinish();
    }

    @Override
    public void onFinish() {
        stopRecord();
    }

    @Override
    public void finish() {
        // Only delegates; it runs from the back view, a camera open failure, a returned result and
        // the transfer message.
        super.finish();
    }

    private void returnToMsgActivity() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The path is stored as a Serializable String under the key fileUrl with RESULT_OK; it is
        // the video or photo path, whichever capture set fileUrl last.
        bundle.putSerializable("fileUrl", fileUrl);
        intent.putExtras(bundle);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private MediaRecorder.OnErrorListener onErrorListener = new MediaRecorder.OnErrorListener() {
        @Override
        public void onError(MediaRecorder mr, int what, int extra) {
            // On a recorder error the recorder is reset in place; the field and isRecording are
            // left as they are, so a later stopRecord still releases it and logs the failed stop.
            if (mr != null) {
                try {
                    mr.reset();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    // 收到开始传输的消息时停止录像并删除文件
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Tied to the looper of the thread that creates the activity. The path in fileUrl is
            // deleted even when nothing is recording, including a finished photo or clip awaiting
            // confirmation.
            if (msg.what == VIDEO_RECORD_START_NETWOEK_TRAN) {
                if (isRecording) {
                    stopRecord();
                }
                if (fileUrl != null) {
                    delete(fileUrl);
                }
                actionDetail(ACTION_ENUM.StartTranStopRecord);
                finish();
            }
        }
    };

    private SurfaceHolder.Callback mCallBack = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Opening the camera here, rather than in onCreate, ensures the surface exists before
            // setPreviewDisplay binds it.
            initCamera();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // Size changes are ignored; the preview keeps the display set when the surface was
            // created.
            if (mSurfaceHolder.getSurface() == null)
                return;
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Releasing here frees the camera whenever the preview surface goes away, such as
            // during video playback or when leaving the screen.
            stopCamera();
        }
    };

    /**
     * 删除单个文件
     * @param filePath$Name 要删除的文件的文件名
     * @return 单个文件删除成功返回true，否则返回false
     */
    private boolean deleteSingleFile(String filePath$Name) {
        File file = new File(filePath$Name);
        // 如果文件路径所对应的文件存在，并且是一个文件，则直接删除
        if (file.exists() && file.isFile()) {
            // Returns false without error for a missing path or a directory.
            return file.delete();
        }
        return false;
    }

    /**
     * 删除目录(文件夹)以及目录下的文件
     * @param filePath 被删除目录的文件路径
     * @return 目录删除成功返回true，否则返回false
     */
    private boolean deleteDirectory(String filePath) {
        boolean flag = true;
        // 如果filePath不以文件分隔符结尾，自动添加文件分隔符
        if (!filePath.endsWith(File.separator)) {
            filePath = filePath + File.separator;
        }
        File dirFile = new File(filePath);
        // 如果dir对应的文件不存在，或者不是一个目录，则退出
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return false;
        }
        // 删除文件夹下的所有文件(包括子目录)
        File[] files = dirFile.listFiles();
        // listFiles returns null on an I/O error, which counts as failure.
        if (files == null)
            return false;
        for (int i = 0; i < files.length; i++) {
            // 删除子文件
            if (files[i].isFile()) {
                // Deletion stops at the first failure and the directory itself is kept, so a
                // failed run can leave it partly emptied.
                flag = deleteSingleFile(files[i].getAbsolutePath());
                if (!flag)
                    break;
            } // 删除子目录
            else if (files[i].isDirectory()) {
                flag = deleteDirectory(files[i].getAbsolutePath());
                if (!flag)
                    break;
            }
        }
        if (!flag)
            return false;
        // 删除当前目录
        if (dirFile.delete()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 删除文件
     *
     * @param filePath$Name 要删除的文件的文件名
     * @return 文件删除成功返回true，否则返回false
     */
    private boolean delete(String filePath$Name) {
        // Dispatches to the file helper or the recursive directory helper; a missing path returns
        // false. Every caller here passes fileUrl.
        File file = new File(filePath$Name);
        if(!file.exists()){
            return false;
        }
        // 如果文件路径所对应的文件存在，并且是一个文件，则直接删除
        if (file.isFile()) {
            return deleteSingleFile(filePath$Name);
        } else // 如果文件路径所对应的文件存在，并且是一个目录，则直接删除
        {
            return deleteDirectory(filePath$Name);
        }
    }

    public boolean isCamera2() {
        return isCamera2;
    }

    /**
     * Read at call time by startRecord, setConfigRecord and photo cancel, so a change affects only
     * later calls.
     */
    public void setCamera2(boolean isCamera2) {
        this.isCamera2 = isCamera2;
    }
}
