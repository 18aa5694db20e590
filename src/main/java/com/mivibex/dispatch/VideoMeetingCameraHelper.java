/*
 * Drives the local camera preview for a video meeting as a process-wide singleton. It chooses one
 * of three paths from shared application state: an external camera rendered through the connection
 * when the camera index is 3, a Camera2 proxy when the shared flag selects it, and otherwise a
 * legacy camera holder whose preview is shared through a reference counter. openCamera attaches
 * the meeting surface and closeCamera detaches it. changeCamera toggles between front index 1 and
 * back index 0, carrying the transmit size over to the new camera, and resetCameraInfo restores
 * the index and size saved at the first switch. The resolution setters fill per-camera lists that
 * isEnableSwitchCamera checks, and they post an update event once both lists of a kind exist.
 */
package com.mivibex.dispatch;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;
import android.util.Size;
import android.view.SurfaceHolder;
import android.widget.Toast;

import com.mivibex.adapter.BVPU_VideoControl_Render;
import com.mivibex.camera.Camera2Proxy;
import com.mivibex.camera.CameraHolder;
import com.mivibex.camera.CameraParam;
import com.mivibex.camera.CameraUtils;
import com.mivibex.camera.ReferenceCounter;
import com.mivibex.common.EventBusMessage;
import com.mivibex.common.Utils;
import com.mivibex.framework.features.DeviceManager;
import com.mivibex.framework.features.ICameraFeature;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class VideoMeetingCameraHelper {

    private final String TAG = "MeetingCameraHelper";
    private MCUApplication mcu;
    private Context context;
    /**
     * Single instance, created lazily by getInstance.
     */
    private static VideoMeetingCameraHelper helper;
    /**
     * Time in ms of the last accepted switch; it starts at zero, so the first press always passes
     * the debounce.
     */
    private long changeCameraBtnClickTime;
    /**
     * Surface from the latest openCamera call; changeCamera resizes it on the Camera2 path.
     */
    private SurfaceHolder meHolder = null;
    /**
     * -1 means no switch is recorded; otherwise it holds the camera index in use before the first
     * switch since the last reset.
     */
    private int oldCameraIndex = -1;
    /**
     * Together with oldHeight, the original size of the camera switched to at that first switch,
     * saved before changeCamera overwrites it.
     */
    private int oldWidth = -1;
    private int oldHeight = -1;
    //后置camera1支持的分辨率
    private ArrayList<Size> camera1BackResolutionList = null;
    //前置camera1支持的分辨率
    private ArrayList<Size> camera1FrontResolutionList = null;
    //后置camera2支持的分辨率
    private ArrayList<Size> camera2BackResolutionList = null;
    //前置camera2支持的分辨率
    private ArrayList<Size> camera2FrontResolutionList = null;


    private VideoMeetingCameraHelper(Context context) {
        this.context = context;
        mcu = (MCUApplication) context.getApplicationContext();
    }


    /**
     * Creates the instance on the first call only; later calls return it and ignore their context,
     * so the first caller's context and application object are kept.
     */
    public static VideoMeetingCameraHelper getInstance(Context context) {
        if (helper == null) {
            helper = new VideoMeetingCameraHelper(context);
        }
        return helper;
    }

    /**
     * Attaches holder as the meeting preview surface, starts preview on the active path, and
     * returns the rotation the caller should apply to the displayed video.
     */
    public int openCamera(SurfaceHolder holder, Activity activity) {
        int rotateAngle = 0;
        meHolder = holder;
        if (mcu.getCameraIndex() == 3) {
            CameraUtils.openExtCameraOnly(mcu);
            // On the external path, any existing render is closed before a new one is opened on
            // this surface.
            mcu.getMPUApplication().getmConnection().closeRender();
            BVPU_VideoControl_Render render = new BVPU_VideoControl_Render();
            CameraParam param = mcu.getCameraParam();
            // Sets the shared parameter's video index to 4 before the render is built from that
            // parameter's size and convert index.
            param.videoIndex = 4;
            render.iWidth = param.width;
            render.iHeight = param.height;
            render.hWnd = holder.getSurface();
            render.iYUVConvert = param.renderCovertIndex;
            render.iRotate = mcu.getMPUApplication().getMpuShareDate().getExtcamCameraRotateIndex();
            mcu.getMPUApplication().getmConnection().openRender(render);
            // On this path the returned angle is the stored external-camera rotate index, the same
            // value given to the render.
            rotateAngle = mcu.getMPUApplication().getMpuShareDate().getExtcamCameraRotateIndex();
        } else if (mcu.getMcuShareDate().isbWhetherUserCamera2()) {
            if (this.meHolder != null) {
                // Fixes the surface buffer to the transmit size so the Camera2 preview fills it at
                // that resolution; a null holder skips this step.
                this.meHolder.setFixedSize(mcu.getCameraParam().width, mcu.getCameraParam().height);
            }
            Camera2Proxy.getInstance().setVideoMeetingHolder(holder);
            Camera2Proxy.getInstance().startPreviewByCounter();
            rotateAngle = Camera2Proxy.getInstance().getRotation(activity);
        } else {
            CameraHolder cameraHolder = CameraHolder.getCameraHolder(mcu);
            cameraHolder.setVideoMeetingHolder(holder);
            // A positive count means the camera is already running for another user. Its preview
            // is stopped with the callback cleared, then restarted at the transmit size so the
            // newly set meeting surface is included.
            if (CameraHolder.getCameraHolder(mcu).getCount() > 0) {

                CameraParam cameraParam = mcu.getCameraParam();
                if (CameraHolder.getCameraHolder(mcu).getCamera() != null) {
                    CameraHolder.getCameraHolder(mcu).getCamera().setPreviewCallback(null);
                    CameraHolder.getCameraHolder(mcu).getCamera().stopPreview();
                }
                try {
                    CameraHolder.getCameraHolder(mcu).startPreview(cameraParam.width, cameraParam.height, null);
                } catch (Exception e) {
                    // A failed restart here is rethrown unchecked, so openCamera fails rather than
                    // continuing; the switch and close paths only print the error.
                    throw new RuntimeException(e);
                }
            }
            // Registers the meeting as a preview user; closeCamera releases the same counter type.
            CameraHolder.getCameraHolder(mcu).startPreviewByCounter(ReferenceCounter.Type.TRANS_VIDEO_MEETING);
            rotateAngle = Utils.setCameraDisplayOrientation(activity, mcu.getCameraIndex(), cameraHolder.getCamera());
        }
        return rotateAngle;

    }

    /**
     * Undoes the switches made by changeCamera, but only when the current index differs from the
     * saved one; when they match, nothing changes and the saved values are kept. Example: front
     * camera 1 sends 1280*720 and the back camera is stored at 1920*1080. A switch saves index 1
     * and 1920*1080, then sets the back camera to 1280*720. Reset restores the back camera to
     * 1920*1080 and the index to 1.
     */
    public void resetCameraInfo() {
        Log.i(TAG, "resetCameraInfo:" + oldCameraIndex);
        if (oldCameraIndex != -1 && oldCameraIndex != mcu.getCameraIndex()) {
            Log.i(TAG, "重置相机原始参数");
            // The saved size belongs to the camera being left, the target of the first switch.
            // With index 1 saved, that is the back index; otherwise it is index 1.
            if (oldCameraIndex == 1) {
                mcu.getCameraParam(getBackCameraIndex()).width = oldWidth;
                mcu.getCameraParam(getBackCameraIndex()).height = oldHeight;
                Log.i(TAG, "后置摄像头恢复分辨率：" + oldWidth + "*" + oldHeight);
            } else {
                mcu.getCameraParam(1).width = oldWidth;
                mcu.getCameraParam(1).height = oldHeight;
                Log.i(TAG, "前置摄像头恢复分辨率：" + oldWidth + "*" + oldHeight);
            }
            // The index is restored before reopening, since both reopen paths read the current
            // index and its parameters.
            mcu.setCameraIndex(oldCameraIndex);

            if (mcu.getMcuShareDate().isbWhetherUserCamera2()) {
                //切换摄像头
                if (Camera2Proxy.getInstance().getCount() > 0) {
                    Camera2Proxy.getInstance().switchVideoMeetingCamera();
                }
            } else {
                //切换摄像头
                if (CameraHolder.getCameraHolder(mcu).getCount() > 0) {
                    CameraHolder mCameraHolder = CameraHolder.getCameraHolder(mcu);
                    mCameraHolder.closeJavaCamera();
                    mCameraHolder.openJavaCamera(mcu.getCameraIndex());
                    try {
                        CameraParam cameraParam = mcu.getCameraParam();
                        mCameraHolder.startPreview(cameraParam.width, cameraParam.height, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Clears the record so the next changeCamera saves fresh originals.
            oldCameraIndex = -1;
        }
    }

    /**
     * Toggles to the back index when on front index 1, and to index 1 from any other index. Taps
     * within 1000 ms of the last accepted one are ignored; abs makes a clock that jumped backwards
     * compare by distance too.
     */
    public void changeCamera(Activity activity) {
        if (Math.abs(System.currentTimeMillis() - changeCameraBtnClickTime) > 1000) {
            changeCameraBtnClickTime = System.currentTimeMillis();
            // Originals are saved only on the first switch after a reset; later switches keep
            // them, so resetCameraInfo returns to the starting state.
            if (oldCameraIndex == -1) {
                //保存原始参数
                oldCameraIndex = mcu.getCameraIndex();
                // Saves the size of the camera about to be used, because the next block overwrites
                // it.
                if (mcu.getCameraIndex() == 1) {
                    oldWidth = mcu.getCameraParam(getBackCameraIndex()).width;
                    oldHeight = mcu.getCameraParam(getBackCameraIndex()).height;
                } else {
                    oldWidth = mcu.getCameraParam(1).width;
                    oldHeight = mcu.getCameraParam(1).height;
                }
                Log.i(TAG, "记录原始相机参数, id=" + oldCameraIndex + ",size=" + oldWidth + "*" + oldHeight);
            }
            //切换摄像头时，记录之前摄像头视频分辨率
            if (mcu.getCameraIndex() == 1) {
                mcu.getCameraParam(getBackCameraIndex()).width = mcu.getCameraParam().width;
                mcu.getCameraParam(getBackCameraIndex()).height = mcu.getCameraParam().height;
                mcu.setCameraIndex(getBackCameraIndex());
                Toast.makeText(mcu, mcu.getString(R.string.SwitchToBackCamera), Toast.LENGTH_SHORT).show();
            } else {
                mcu.getCameraParam(1).width = mcu.getCameraParam().width;
                mcu.getCameraParam(1).height = mcu.getCameraParam().height;
                mcu.setCameraIndex(1);
                Toast.makeText(mcu, mcu.getString(R.string.SwitchToFrontCamera), Toast.LENGTH_SHORT).show();
            }

            if (mcu.getMcuShareDate().isbWhetherUserCamera2()) {
                //切换摄像头
                if (Camera2Proxy.getInstance().getCount() > 0) {
                    if (meHolder != null) {
                        // Resizes the surface to the size now set for the new camera before the
                        // proxy switches.
                        meHolder.setFixedSize(mcu.getCameraParam().width, mcu.getCameraParam().height);
                    }
                    Camera2Proxy.getInstance().switchVideoMeetingCamera();
                }
            } else {
                //切换摄像头
                if (CameraHolder.getCameraHolder(mcu).getCount() > 0) {
                    CameraHolder mCameraHolder = CameraHolder.getCameraHolder(mcu);
                    // Legacy path: closes and reopens the camera at the new index, sets the
                    // display orientation, then restarts preview at the carried-over size; a
                    // failed restart is only printed.
                    mCameraHolder.closeJavaCamera();
                    mCameraHolder.openJavaCamera(mcu.getCameraIndex());
                    Utils.setCameraDisplayOrientation(activity, mCameraHolder.getiCurrentIndex(), mCameraHolder.getCamera());
                    try {
                        CameraParam cameraParam = mcu.getCameraParam();
                        mCameraHolder.startPreview(cameraParam.width, cameraParam.height, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }


        }
    }

    /**
     * Detaches the meeting surface from the active path. The external render is closed only when
     * the index is 3 and the external camera state is true; with index 3 and the state false, the
     * Camera2 or legacy branch runs instead.
     */
    public void closeCamera(){
      Log.i(TAG,"closeCamera");
        if (mcu.getCameraIndex() == 3 && CameraUtils.getExtCamState()) {
            CameraUtils.getInstance(mcu).closeRender();
        } else {
          Log.i(TAG,"oldCameraIndex:"+oldCameraIndex);
          Log.i(TAG,"now CameraIndex:"+mcu.getCameraIndex());

          if (mcu.getMcuShareDate().isbWhetherUserCamera2()) {
                Camera2Proxy.getInstance().stopPreviewByCounter();
                Camera2Proxy.getInstance().setVideoMeetingHolder(null);
            } else {
                // The surface is cleared before the counter is released. If other users remain,
                // the preview is then restarted at the transmit size without the meeting surface.
                CameraHolder.getCameraHolder(mcu).setVideoMeetingHolder(null);
                CameraHolder.getCameraHolder(mcu).stopPreviewByCounter(ReferenceCounter.Type.TRANS_VIDEO_MEETING);
                if (CameraHolder.getCameraHolder(mcu).getCount() > 0) {
                    try {
                        CameraParam cameraParam = mcu.getCameraParam();
                        CameraHolder.getCameraHolder(mcu).getCamera().setPreviewCallback(null);
                        CameraHolder.getCameraHolder(mcu).getCamera().stopPreview();

                        CameraHolder.getCameraHolder(mcu).startPreview(cameraParam.width, cameraParam.height, null);
                        Log.d(TAG, "VideoMeeting - 销毁");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }
    }

    /**
     * Allows a switch only when all of these hold: both facings exist, the index is neither 2 nor
     * 3, both cameras' rotations share the same orientation, and the current transmit size appears
     * in the target camera's supported list.
     */
    public boolean isEnableSwitchCamera() {
        Log.i(TAG, "checkCameraResolution");
        if (!Utils.checkCameraFacing(Camera.CameraInfo.CAMERA_FACING_FRONT) || !Utils.checkCameraFacing(Camera.CameraInfo.CAMERA_FACING_BACK)) {
            Log.i(TAG, "不存在可切换的摄像头");
            return false;
        }

        if (mcu.getCameraIndex() == 3 || mcu.getCameraIndex() == 2) {
            Log.i(TAG, "WIFI和外接摄像头不支持切换");
            return false;
        }
        //新旧摄像头
        int oldIndex = mcu.getCameraIndex();
        // The target follows the same rule changeCamera uses.
        int newIndex = mcu.getCameraIndex() == 1 ? getBackCameraIndex() : 1;
        Log.i(TAG, "oldIndex=" + oldIndex + ", newIndex=" + newIndex);
        //获取旧旋转角度和新旋转角度
        int oldRotateDegree;
        int newRotateDegree;
        if (mcu.getMcuShareDate().isbWhetherUserCamera2()) {
            // Each path asks its own camera layer for the mounting angle of the current and target
            // index.
            oldRotateDegree = Camera2Proxy.getInstance().getRotateDegree(oldIndex);
            newRotateDegree = Camera2Proxy.getInstance().getRotateDegree(newIndex);
        } else {
            oldRotateDegree = CameraHolder.getCameraHolder(mcu).getRotateDegree(oldIndex);
            newRotateDegree = CameraHolder.getCameraHolder(mcu).getRotateDegree(newIndex);
        }
        Log.i(TAG, "旧角度: " + oldRotateDegree + ", 新角度: " + newRotateDegree);
        // Fails when exactly one angle is sideways. 90 and 0 give true^false, so the switch is
        // blocked; 90 and 270 give true^true, and 0 and 180 give false^false, so both are allowed.
        if ((oldRotateDegree % 180 == 90) ^ (newRotateDegree % 180 == 90)) {
            Log.d(TAG, "切换摄像头需要切换角度，不允许切换摄像头");
            return false;
        }

        int width = mcu.getCameraParam().width;
        int height = mcu.getCameraParam().height;
        Log.i(TAG, "Trans size=" + width + "*" + height);
        // While a list is still unset this returns false, so switching stays off until both
        // setters for the path in use have run.
        if (mcu.getMcuShareDate().isbWhetherUserCamera2()) {
            if (camera2FrontResolutionList == null || camera2BackResolutionList == null) {
                return false;
            }
            // From the front camera the back list is searched, otherwise the front list; width and
            // height must both match exactly.
            if (mcu.getCameraIndex() == 1) {
                for (Size size : camera2BackResolutionList) {
                    if (size.getHeight() == height && size.getWidth() == width) {
                        return true;
                    }
                }
                return false;
            } else {
                for (Size size : camera2FrontResolutionList) {
                    if (size.getHeight() == height && size.getWidth() == width) {
                        return true;
                    }
                }
                return false;
            }
        } else {
            if (camera1FrontResolutionList == null || camera1BackResolutionList == null) {
                return false;
            }
            if (mcu.getCameraIndex() == 1) {
                for (Size size : camera1BackResolutionList) {
                    if (size.getHeight() == height && size.getWidth() == width) {
                        return true;
                    }
                }
                return false;
            } else {
                for (Size size : camera1FrontResolutionList) {
                    if (size.getHeight() == height && size.getWidth() == width) {
                        return true;
                    }
                }
                return false;
            }
        }
    }

    /**
     * The back camera index is always 0.
     */
    public int getBackCameraIndex() {
        return 0;
    }

    /**
     * Builds a new list that replaces the old one. It skips 2048*1080 on the two named device
     * models, appends 640*480 if absent, and sorts by ascending pixel count, e.g. 640*480 (307200)
     * before 1280*720 (921600). Equal areas keep their input order, since the sort is stable.
     */
    public void setCamera1BackResolutionList(List<Camera.Size> resolutionSizeList) {
        camera1BackResolutionList = new ArrayList<>();
        boolean is640Resolution = false;
        for (Camera.Size size : resolutionSizeList) {
            //过滤
            if (size.width == 2048 && size.height == 1080 && (Build.MODEL.equals("DSJ-ZECN5A1") || Build.MODEL.equals("DM60"))) {
                continue;
            }
            if (size.width == 640 && size.height == 480) {
                is640Resolution = true;
            }
            Log.i(TAG, "camera1 back result:" + size.width + "*" + size.height);
            camera1BackResolutionList.add(new Size(size.width, size.height));
        }
        if (!is640Resolution) {
            Log.i(TAG, "camera1 back result:640*480");
            camera1BackResolutionList.add(new Size(640, 480));
        }
        Collections.sort(camera1BackResolutionList, (o1, o2) -> {
            return Integer.compare(o1.getWidth() * o1.getHeight(), o2.getWidth() * o2.getHeight());
        });

        // The list just built is non-null here, so event 3364 is posted once the front list has
        // also been set; every later call of either setter posts it again.
        if (camera1FrontResolutionList != null && camera1BackResolutionList != null) {
            Log.i(TAG, "VIDEO_MEETING_RESOLUTION_UPDATE");
            EventBus.getDefault().post(new EventBusMessage(3364));
        }
    }

    /**
     * Same steps as setCamera1BackResolutionList, applied to the front list.
     */
    public void setCamera1FrontResolutionList(List<Camera.Size> resolutionSizeList) {
        camera1FrontResolutionList = new ArrayList<>();
        boolean is640Resolution = false;
        for (Camera.Size size : resolutionSizeList) {
            //过滤
            if (size.width == 2048 && size.height == 1080 && (Build.MODEL.equals("DSJ-ZECN5A1") || Build.MODEL.equals("DM60"))) {
                continue;
            }
            if (size.width == 640 && size.height == 480) {
                is640Resolution = true;
            }
            Log.i(TAG, "camera1 front result:" + size.width + "*" + size.height);
            camera1FrontResolutionList.add(new Size(size.width, size.height));
        }
        if (!is640Resolution) {
            Log.i(TAG, "camera1 front result:640*480");
            camera1FrontResolutionList.add(new Size(640, 480));
        }
        Collections.sort(camera1FrontResolutionList, (o1, o2) -> {
            return Integer.compare(o1.getWidth() * o1.getHeight(), o2.getWidth() * o2.getHeight());
        });

        if (camera1FrontResolutionList != null && camera1BackResolutionList != null) {
            Log.i(TAG, "VIDEO_MEETING_RESOLUTION_UPDATE");
            EventBus.getDefault().post(new EventBusMessage(3364));
        }
    }

    /**
     * Camera2 back sizes: 2560*1440 is skipped when the 2K feature flag is false (it defaults to
     * true). Unlike the Camera1 setters, no 640*480 is added; the list is then sorted by ascending
     * area.
     */
    public void setCamera2BackResolutionList(android.util.Size[] resolutionSizeArray) {
        camera2BackResolutionList = new ArrayList<>();
        boolean allowSupport2K = DeviceManager.getCameraGlobalFeature(ICameraFeature.KEY_CAM2_ALLOW_SUPPORT_2K, true);
        for (android.util.Size size : resolutionSizeArray) {
            if (size.getWidth() == 2560 && size.getHeight() == 1440 && !allowSupport2K) {
                continue;
            }
            Log.i(TAG, "camera2 back result:" + size.getWidth() + "*" + size.getHeight());
            camera2BackResolutionList.add(new Size(size.getWidth(), size.getHeight()));
        }
        Collections.sort(camera2BackResolutionList, (o1, o2) -> {
            return Integer.compare(o1.getWidth() * o1.getHeight(), o2.getWidth() * o2.getHeight());
        });
        // Posts 3364 once the front Camera2 list is also set.
        if (camera2FrontResolutionList != null && camera2BackResolutionList != null) {
            Log.i(TAG, "VIDEO_MEETING_RESOLUTION_UPDATE");
            EventBus.getDefault().post(new EventBusMessage(3364));
        }
    }

    /**
     * Front counterpart of setCamera2BackResolutionList, with the same 2K filter and sort.
     */
    public void setCamera2FrontResolutionList(android.util.Size[] resolutionSizeArray) {
        camera2FrontResolutionList = new ArrayList<>();
        boolean allowSupport2K = DeviceManager.getCameraGlobalFeature(ICameraFeature.KEY_CAM2_ALLOW_SUPPORT_2K, true);
        for (android.util.Size size : resolutionSizeArray) {
            if (size.getWidth() == 2560 && size.getHeight() == 1440 && !allowSupport2K) {
                continue;
            }
            Log.i(TAG, "camera2 front result:" + size.getWidth() + "*" + size.getHeight());
            camera2FrontResolutionList.add(new Size(size.getWidth(), size.getHeight()));
        }
        Collections.sort(camera2FrontResolutionList, (o1, o2) -> {
            return Integer.compare(o1.getWidth() * o1.getHeight(), o2.getWidth() * o2.getHeight());
        });
        if (camera2FrontResolutionList != null && camera2BackResolutionList != null) {
            Log.i(TAG, "VIDEO_MEETING_RESOLUTION_UPDATE");
            EventBus.getDefault().post(new EventBusMessage(3364));
        }
    }

    /**
     * Each getter returns the stored list itself, or null before its setter has run.
     */
    public ArrayList<Size> getCamera1BackResolutionList() {
        return camera1BackResolutionList;
    }

    public ArrayList<Size> getCamera1FrontResolutionList() {
        return camera1FrontResolutionList;
    }

    public ArrayList<Size> getCamera2BackResolutionList() {
        return camera2BackResolutionList;
    }

    public ArrayList<Size> getCamera2FrontResolutionList() {
        return camera2FrontResolutionList;
    }
}
