/*
 * Runs motion detection on camera preview frames and, from the result, starts and stops
 * recordings, sends alarm events and draws a motion box. init registers a frame callback with one
 * of two camera sources chosen by a shared setting, registers an accelerometer listener and
 * creates a single-thread executor; unInit undoes these and stops a recording this helper started.
 * Frames are copied and analyzed on the executor one at a time; while the accelerometer reports
 * the device moving, analysis is skipped and only a pending auto-end is pushed back. Motion frames
 * re-arm a delayed main-thread message that ends the recording once no motion follows, and
 * recordFlag, shared by the executor task, sensor callback and handler, marks a recording this
 * helper started.
 */
package com.mivibex.common;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.bigwheel.util.BVHandlerUtils;
import com.mivibex.camera.Camera2Proxy;
import com.mivibex.camera.CameraHolder;
import com.mivibex.camera.PreviewDetectCallback;
import com.mivibex.coresdk.BVPU;
import com.mivibex.entity.MotionDetectionParam;
import com.mivibex.framework.common.SystemAction;
import com.mivibex.libbvface.entity.DrawInfo;
import com.mivibex.libbvface.view.FaceRectView;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;
import com.mivibex.service.MPUApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;

/**
 * 运动检测
 */
public class MotionDetectionHelper {
    private static final String TAG = "MotionDetectionHelper";

    /**
     * Compared with the per-axis change of the low-pass filtered acceleration between two sensor
     * events, not with the raw reading.
     */
    private static final float STILL_THRESHOLD = 0.2F; // 运动阈值

    private static final int RESULT_STATIONARY = 0; // 静止
    private static final int RESULT_MOVED = 1; // 运动

    private static final int HANDLER_AUTO_END_RECORD = 0x01; // 自动结束录像的Handler标志

    private final MCUApplication mcu;
    private final MPUApplication mpu;
    private final SensorManager sensorManager;

    private FaceRectView rectView;
    private Sensor accelerometerSensor;
    /**
     * Set while a frame is queued or being analyzed; frames arriving meanwhile are dropped, so at
     * most one frame is in flight.
     */
    private boolean detectFlag = false;
    private int surfaceWidth;
    private int surfaceHeight;
    /**
     * Reused copy buffer for the frame under analysis, reallocated only when the frame byte length
     * changes.
     */
    private byte[] detectData;
    private ExecutorService executor;
    private MotionDetectionParam detectionParam;
    /**
     * Elapsed-realtime of the last alarm event; starting at 0, the first motion alarms as soon as
     * uptime exceeds the alarm interval.
     */
    private long lastAlarmTime;
    private long lastMotionTime;
    /**
     * Set once, on the first analyzed frame; results in the following second are ignored.
     */
    private long firstFrameDetectTime;
    /**
     * Low-pass filtered acceleration, seeded with the first raw reading.
     */
    private float[] lastAcceleration;
    /**
     * Starts at 0, which equals RESULT_STATIONARY, so frames are analyzed until the accelerometer
     * reports movement.
     */
    private int motionStatus;
    /**
     * True only while a recording started by this helper is considered running; manual stop,
     * unInit and the auto-end message clear it.
     */
    private boolean recordFlag = false;
    private Rect lastDetectRect;
    /**
     * Time lastDetectRect was produced; also refreshed while the device moves so the auto-end
     * extension and the 500 ms reuse window share it.
     */
    private long lastDetectRectUpdateTime;
    /**
     * Set by checkEndRecord; detectData does not auto-start a recording within 5 seconds of it.
     */
    private long manualEndRecordTime;

    public MotionDetectionHelper(Context ct) {
        mcu = (MCUApplication) ct.getApplicationContext();
        mpu = mcu.getMPUApplication();
        sensorManager = (SensorManager) ct.getSystemService(Context.SENSOR_SERVICE);
        // 根据配置确定是否开启检测
        detectionParam = mcu.getMcuShareDate().getMotionDetectionParam();
        if (detectionParam == null) {
            // A null configuration falls back to a default-constructed parameter object, so
            // detectionParam is never null afterwards.
            detectionParam = new MotionDetectionParam();
        }
    }

    /**
     * Must run before frames arrive: onDetect drops every frame while executor is null.
     */
    public void init() {
        if (mcu.getMcuShareDate().isbWhetherUserCamera2()) {
            Camera2Proxy.getInstance().addPreviewDetectCallback(detectCallback);
        } else {
            CameraHolder.getCameraHolder(mcu).addPreviewDetectCallback(detectCallback);
        }
        accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometerSensor != null){
            sensorManager.registerListener(sensorEventListener, accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }

        // A repeated init shuts down the previous executor, letting its queued task finish, before
        // replacing it.
        if (executor != null) {
            executor.shutdown();
        }
        executor = Executors.newSingleThreadExecutor();
    }

    public void unInit() {
        if (mcu.getMcuShareDate().isbWhetherUserCamera2()) {
            Camera2Proxy.getInstance().removePreviewDetectCallback(detectCallback);
        } else {
            CameraHolder.getCameraHolder(mcu).removePreviewDetectCallback(detectCallback);
        }
        if (accelerometerSensor!=null){
            sensorManager.unregisterListener(sensorEventListener);
        }

        // If this helper started the recording, cancel the pending auto-end and, when auto-end is
        // enabled and a recording is running, post the same sys.record action that started it.
        if (recordFlag) {
            handler.removeMessages(HANDLER_AUTO_END_RECORD);
            recordFlag = false;
            if (detectionParam.isAutoEndRecord()) {
                if (mpu.getMpuShareDate().isRecord()) {
                    EventBus.getDefault().post(new SystemAction("sys.record"));
                }
            }
        }
        // Nulling the executor makes later onDetect calls drop frames until init runs again.
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
    }

    // 在AUTO_END_RECORD时间内手动结束录像，取消自动结束功能
    public void checkEndRecord() {
        // The pending auto-end message is removed even when recordFlag was already false; the
        // timestamp blocks auto-start for the next 5 seconds.
        if (detectionParam.isAutoEndRecord()) {
            if (recordFlag) {
                Log.d(TAG, "手动结束录像，清空标志位");
                recordFlag = false;
                manualEndRecordTime = SystemClock.elapsedRealtime();
            }
            handler.removeMessages(HANDLER_AUTO_END_RECORD);
        }
    }

    /**
     * 检测帧回调
     */
    private final PreviewDetectCallback detectCallback = new PreviewDetectCallback() {
        @Override
        public void onDetect(byte[] data, int width, int height) {
            if (!detectFlag && data != null) {
                // The executor is read into a local so unInit nulling the field between the check
                // and execute cannot cause a null dereference.
                ExecutorService service = executor;
                if (service != null && !service.isShutdown()) {
                    detectFlag = true;
                    if (detectData == null || detectData.length != data.length) {
                        detectData = new byte[data.length];
                    }
                    // Copying gives the task its own snapshot, independent of the array passed to
                    // onDetect.
                    System.arraycopy(data, 0, detectData, 0, data.length);
                    try {
                        if (service.isShutdown()) {
                            detectFlag = false;
                            return;
                        }
                        // detectFlag is cleared after analysis even when it throws, so the next
                        // frame can be accepted.
                        service.execute(() -> {
                            try {
                                detectData(detectData, width, height);
                            } catch (Throwable throwable) {
                                Log.e(TAG, "detect motion failed: " + throwable.getMessage());
                            }
                            detectFlag = false;
                        });
                    } catch (Exception e) {
                        detectFlag = false;
                        Log.d(TAG, "execute failed: ", e);
                    }
                }
            }
        }
    };

    private final SensorEventListener sensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event == null || event.sensor == null) return;
            if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) return;
            float[] current = event.values;

            if (current == null || current.length < 3) return;

            // The first reading only seeds the filter; no change is computed for it.
            if (lastAcceleration == null) {
                lastAcceleration = current.clone();
                return;
            }

            // 应用低通滤波
            float alpha = 0.8f; // 滤波系数 (0~1), 越大滤波越强
            // With alpha 0.8, new minus old equals 0.2 times (raw minus old), so a raw axis must
            // differ from the filtered value by at least 1.0 to reach the 0.2 threshold.
            float newAccelX = alpha * lastAcceleration[0] + 0.2f * current[0];
            float newAccelY = alpha * lastAcceleration[1] + 0.2f * current[1];
            float newAccelZ = alpha * lastAcceleration[2] + 0.2f * current[2];
            // 加速度差值
            float changeX = Math.abs(newAccelX - lastAcceleration[0]);
            float changeY = Math.abs(newAccelY - lastAcceleration[1]);
            float changeZ = Math.abs(newAccelZ - lastAcceleration[2]);

            lastAcceleration[0] = newAccelX;
            lastAcceleration[1] = newAccelY;
            lastAcceleration[2] = newAccelZ;

            long now = SystemClock.elapsedRealtime();
            int lastMotionStatus = motionStatus;
            // Movement refreshes lastMotionTime; the state returns to stationary only after more
            // than 1000 ms without such a change, e.g. motion at 5000 ms keeps MOVED at 5600 and
            // switches at 6001.
            if (changeX >= STILL_THRESHOLD || changeY >= STILL_THRESHOLD || changeZ >= STILL_THRESHOLD){
                // 当前设备运动状态
                lastMotionStatus = RESULT_MOVED;
                lastMotionTime  = now;
            } else if (now - lastMotionTime > 1000L){
                // 当前设备静止状态
                lastMotionStatus = RESULT_STATIONARY;
            }
            // Acts only on transitions: entering MOVED shows the shaking toast and clears the
            // drawn box 100 ms later on the main handler.
            if (motionStatus != lastMotionStatus) {
                motionStatus = lastMotionStatus;
                if (motionStatus == RESULT_MOVED){
                    Log.d(TAG,"运动状态 "+ changeX +", "+ changeY+", "+ changeZ+", "+ STILL_THRESHOLD);
                    ToastUtils.showToast(mcu, mcu.getString(R.string.DeviceShakingPauseDetection));

                    // 延迟清除最后的检测框
                    handler.postDelayed(() -> {
                        showFaceRect(null);
                    },100);
                } else {
                    Log.d(TAG,"静止状态 "+ changeX +", "+ changeY+", "+ changeZ+", "+ STILL_THRESHOLD);
                }
            }

        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            // 未使用
        }
    };

    /**
     * 设置显示人脸框的view
     *
     * @param rectView 用于显示人脸框的View
     */
    public void setRectView(FaceRectView rectView) {
        this.rectView = rectView;
    }

    /**
     * 人脸框显示窗口大小
     *
     * @param width  人脸框显示窗口宽
     * @param height 人脸框显示窗口高
     */
    public void updateSurfaceSize(int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
    }

    /**
     * 转换人脸框
     *
     * @param detRect         待转换的人脸框
     * @param detectionWidth  视频宽
     * @param detectionHeight 视频高
     * @param facePreviewW    人脸框预览宽
     * @param facePreviewH    人脸框预览高
     * @return 转换后的人脸框
     */
    private Rect transformFaceRect(Rect detRect, int detectionWidth, int detectionHeight,
                                   int facePreviewW, int facePreviewH) {
        // Without a known surface size the rect stays in frame coordinates.
        if (facePreviewW <= 0 || facePreviewH <= 0) {
            return detRect;
        }
        // 计算旋转角度
        int rotateDegree = (360 - Utils.getCurrentCameraRotateIndex(mcu)) % 360;
        if (rotateDegree == 0 && detectionWidth == facePreviewW && detectionHeight == facePreviewH) {
            return detRect;
        }

        // Normalizes to the unit square, rotates about its centre, then scales to preview size;
        // e.g. frame 640x480, preview 1280x960, no rotation: (64,48,128,96) becomes
        // (128,96,256,192).
        Matrix matrix = new Matrix();
        matrix.postScale(1.0f / detectionWidth, 1.0f / detectionHeight);
        matrix.postRotate(rotateDegree, 0.5f, 0.5f);
        matrix.postScale(facePreviewW, facePreviewH);
        RectF rectF = new RectF(detRect);
        matrix.mapRect(rectF);
        detRect = new Rect();
        rectF.round(detRect);
        // 处理跳变
        if (lastDetectRect != null) {
            detRect.left = (int) (lastDetectRect.left * 0.7f + detRect.left * 0.3f);
            detRect.top = (int) (lastDetectRect.top * 0.7f + detRect.top * 0.3f);
            detRect.right = (int) (lastDetectRect.right * 0.7f + detRect.right * 0.3f);
            detRect.bottom = (int) (lastDetectRect.bottom * 0.7f + detRect.bottom * 0.3f);
        }
        return detRect;
    }

    private void detectData(byte[] detectData, int width, int height) {
        long now = SystemClock.elapsedRealtime();
        // Runs on the executor thread for each accepted frame.
        if (firstFrameDetectTime == 0) {
            firstFrameDetectTime =  now;
        }

        // While the device is moving, camera analysis is paused; if this helper is recording with
        // auto-end, the pending end is pushed back instead.
        if (motionStatus != RESULT_STATIONARY){
            // 非静止状态，延长自动结束录像的时间
            if (recordFlag && detectionParam.isAutoEndRecord()) {
                lastDetectRectUpdateTime = now;

                // Only an already pending end message is re-armed; none is created here.
                if (handler.hasMessages(HANDLER_AUTO_END_RECORD)) {
                    handler.removeMessages(HANDLER_AUTO_END_RECORD);
                    long delayTime = detectionParam.getExtendRecordDuration();
                    // Extension is clamped to 5..60 seconds, then converted to milliseconds: 3
                    // gives 5000, 30 gives 30000, 120 gives 60000.
                    delayTime = Math.min(Math.max(delayTime, 5), 60) * 1000;
                    BVHandlerUtils.sendMessageDelayed(handler, HANDLER_AUTO_END_RECORD, null, delayTime);
                }
            }
            return;
        }

        // A non-null region counts as motion for this frame; null means no motion was found.
        Rect rect = BVPU.detectMotionFrame(detectData, width, height);
        Rect finalRect;
        boolean motioned = false;
        if (rect != null) {
            // 转换人脸框
            rect = transformFaceRect(rect, width, height, surfaceWidth, surfaceHeight);
            lastDetectRect = rect;
            lastDetectRectUpdateTime = SystemClock.elapsedRealtime();

            finalRect = rect;
            motioned = true;
        } else {
            //500ms 内延用上一次的侦测结果
            if (lastDetectRect != null && SystemClock.elapsedRealtime() - lastDetectRectUpdateTime < 500) {
                // A reused rect only keeps the box on screen; motioned stays false, so it starts
                // no recording and sends no alarm.
                finalRect = lastDetectRect;
            } else {
                finalRect = null;
            }
        }

        // Results during warm-up still update lastDetectRect but trigger nothing and draw nothing.
        if (now - firstFrameDetectTime < 1000) {
            // 首次侦测1秒内，过滤
            return;
        }

        // 记录检测到移动
        if (motioned) {
            // 手动结束录像5秒内不自动开始录像
            if (now - manualEndRecordTime > 5000L) {
                // 自动开始录像
                if (detectionParam.isAutoRecord() && !mpu.getMpuShareDate().isRecord() && !recordFlag) {
                    // Set before posting so later frames see it and post no second sys.record; the
                    // auto-end timer below is armed in this same pass.
                    recordFlag = true;
                    Log.i(TAG, "检测到移动，开始录像");
                    handler.post(() -> ToastUtils.showToast(mcu, "检测到移动，开始录像"));
                    EventBus.getDefault().post(new SystemAction("sys.record"));
                }
            }
            // 自动报警
            if (detectionParam.isAutoAlarm()) {
                // The interval has a 5-second floor: a setting of 2 gives 5000 ms, 10 gives 10000
                // ms.
                long alarmInterval = Math.max(detectionParam.getAlarmInterval(), 5) * 1000L;
                if (now - lastAlarmTime > alarmInterval) {
                    lastAlarmTime = now;
                    Utils.sendEventSource(mcu, 4099, 0, "移动侦测报警");
                }
            }
            // Each motion frame restarts the countdown, so the recording ends only after a full
            // extension period with no detected motion.
            if (recordFlag && detectionParam.isAutoEndRecord()) {
                // 自动录像
                handler.removeMessages(HANDLER_AUTO_END_RECORD);
                long delayTime = detectionParam.getExtendRecordDuration();
                delayTime = Math.min(Math.max(delayTime, 5), 60) * 1000;
                BVHandlerUtils.sendMessageDelayed(handler, HANDLER_AUTO_END_RECORD, null, delayTime);
            }
        }

        if (detectionParam.isShowRect() && rectView != null) {
            // motionStatus is checked again because the accelerometer may have reported movement
            // while this frame was analyzed; in that case the box is cleared.
            if (finalRect != null && motionStatus == RESULT_STATIONARY) {
                // 过滤大面积晃动
                if (finalRect.width() * finalRect.height() > surfaceWidth * surfaceHeight * 0.8){
                    Log.e(TAG, "大面积晃动，过滤");
                    return;
                }

                List<DrawInfo> drawInfoList = new ArrayList<>();
                // 运动侦测框
                DrawInfo motionRect = new DrawInfo(finalRect, 3);
                drawInfoList.add(motionRect);
                motionRect.setName("");

                showFaceRect(drawInfoList);
            } else {
                showFaceRect(null);
            }
        }
    }

    /**
     * 显示人脸框
     *
     * @param faceRects 需要显示的人脸框，为null时清空人脸框
     */
    public void showFaceRect(List<DrawInfo> faceRects) {
        // Called from the analysis thread and the sensor callback; the view update is posted to
        // the main thread, where rectView is checked again since setRectView may have changed it.
        if (rectView == null) {
            return;
        }

        handler.post(() -> {
            if (rectView != null) {
                // 3: 运动侦测框类型
                rectView.clearFaceInfo(3);
                // Clearing first means null or an empty list just removes the previous box.
                if (faceRects != null && !faceRects.isEmpty()) {
                    rectView.addFaceInfo(3, faceRects);
                }
            }
        });
    }

    /**
     * UI线程Handler
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Fires when the auto-end delay passes without a motion frame re-arming it; recordFlag
            // false means a manual stop or unInit already handled the recording.
            if (msg.what == HANDLER_AUTO_END_RECORD) {
                Log.d(TAG, "AUTO_END_RECORD: " + recordFlag);
                if (!recordFlag) {
                    return;
                }

                if (detectionParam.isAutoEndRecord()) {
                    recordFlag = false;
                    Log.d(TAG, "结束自动录像");
                    ToastUtils.showToast(mcu, "未检测到移动，结束录像");
                    // sys.record is posted only while the shared state still reports a running
                    // recording.
                    if (mpu.getMpuShareDate().isRecord()) {
                        EventBus.getDefault().post(new SystemAction("sys.record"));
                    }
                }
            }
        }
    };
}
