/*
 * Helpers for a device's media settings. They turn stored setting values (stabilization types,
 * camera indexes, encoder names, bitrate modes) into localized labels and back, query encoder and
 * camera capabilities, and fit the saved transmit and record sizes of a CameraParam to what the
 * active camera offers. Size changes are made by editing the application's CameraParam objects in
 * place and then calling Utils.updateBitrate. A static, locked queue lets callers stage resolution
 * restores, which checkRestoreResolution applies in one pass and then empties. Each nested holder
 * inflates one settings popup and exposes setters and getters around getRootView().
 */
package com.mivibex.common;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.audiofx.AcousticEchoCanceler;
import android.support.v7.widget.AppCompatSpinner;
import android.util.Log;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.mivibex.adapter.BVPU_ExtCamCapabilities;
import com.mivibex.adapter.BVPU_ExtCam_CaptureParam;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.camera.Camera2Proxy;
import com.mivibex.camera.CameraHolder;
import com.mivibex.camera.CameraParam;
import com.mivibex.camera.UvcManager;
import com.mivibex.framework.features.DeviceManager;
import com.mivibex.framework.features.ICameraFeature;
import com.mivibex.framework.features.IOtherFeature;
import com.mivibex.framework.features.IUIFeature;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;
import com.mivibex.service.MPUApplication;
import com.mivibex.view.MyRadioGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class MediaSettingUtils {
    private static final String TAG = "MediaSettingUtils";
    /**
     * These four strings are the stored stabilization types. getVideoStabilizationStr matches them
     * exactly, and any other stored value is shown with the Close label.
     */
    public static final String VIDEO_STABILIZATION_NONE = "video_stabilization_none";
    public static final String VIDEO_STABILIZATION_NORMAL = "video_stabilization_normal";
    public static final String VIDEO_STABILIZATION_ADVANCE = "video_stabilization_advance";
    public static final String VIDEO_STABILIZATION_SUPER = "video_stabilization_super";
    /**
     * Preset sizes shared by the resolution lists below. android.util.Size compares by width and
     * height, so contains and remove on a list match any Size with the same dimensions, not only
     * these instances.
     */
    public static final Size size480P = new Size(640, 480);
    public static final Size size720P = new Size(1280, 720);
    public static final Size size1080P = new Size(1920, 1080);
    public static final Size size2K = new Size(2560, 1440);
    public static final Size size4K = new Size(3840, 2160);
    public static final Size size480 = new Size(480, 480);
    public static final Size size720 = new Size(720, 720);
    public static final Size size1080 = new Size(1080, 1080);

    /**
     * Maps the stored stabilization type to its localized label. An unknown stored value falls to
     * the default branch and gets the Close label, the same label that VIDEO_STABILIZATION_NONE
     * would show.
     */
    public static String getVideoStabilizationStr(MCUApplication app) {
        String value = app.getMcuShareDate().getVideoStabilizationType();
        String out;
        switch (value) {
            case VIDEO_STABILIZATION_NORMAL:
                out = app.getString(R.string.OrdinaryVideoStabilization);
                break;
            case VIDEO_STABILIZATION_ADVANCE:
                out = app.getString(R.string.AdvancedVideoStabilization);
                break;
            case VIDEO_STABILIZATION_SUPER:
                out = app.getString(R.string.SuperVideoStabilization);
                break;
            default:
                out = app.getString(R.string.Close);
                break;
        }
        return out;
    }

    /**
     * Inverse of getVideoStabilizationStr. It compares the given text with each localized label,
     * so it only matches labels produced under the same resources. Text that matches none of them
     * yields VIDEO_STABILIZATION_NONE.
     */
    public static String getVideoStabilizationType(MCUApplication app, String value) {
        String type = VIDEO_STABILIZATION_NONE;
        if (value.equals(app.getString(R.string.Close))) {
            type = VIDEO_STABILIZATION_NONE;
        } else if (value.equals(app.getString(R.string.OrdinaryVideoStabilization))) {
            type = VIDEO_STABILIZATION_NORMAL;
        } else if (value.equals(app.getString(R.string.AdvancedVideoStabilization))) {
            type = VIDEO_STABILIZATION_ADVANCE;
        } else if (value.equals(app.getString(R.string.SuperVideoStabilization))) {
            type = VIDEO_STABILIZATION_SUPER;
        }
        return type;
    }

    /**
     * Label of the camera currently selected in the application, resolved through getCameraStr.
     */
    public static String getCurrentCameraStr(MCUApplication app) {
        return getCameraStr(app, app.getCameraIndex());
    }

    /**
     * Camera index scale used across this class: 0 back, 1 front, 2 wireless, 3 external, 4 AF;
     * any other index gets the back-camera label. MCULanguage.LanguageSet is applied to the
     * context before the strings are read, as getCameraIndex also does, so both directions read
     * labels from a context prepared the same way.
     */
    public static String getCameraStr(Context context, int cameraIndex) {
        MCULanguage.LanguageSet(context);
        String nameStr;
        switch (cameraIndex) {
            case 1:
                nameStr = context.getString(R.string.FrontCamera);
                break;
            case 3:
                nameStr = context.getString(R.string.ExtCamera);
                break;
            case 4:
                nameStr = context.getString(R.string.AfCamera);
                break;
            case 2:
                nameStr = context.getString(R.string.WirelessCamera);
                break;
            case 0:
            default:
                nameStr = context.getString(R.string.BackCamera);
                break;
        }
        return nameStr;
    }

    /**
     * Inverse of getCameraStr. Text that matches no label, including the back-camera label itself,
     * gives 0. For example, the FrontCamera label gives 1 and the ExtCamera label gives 3.
     */
    public static int getCameraIndex(Context ctx, String cameraStr) {
        int cameraIndex = 0;
        MCULanguage.LanguageSet(ctx);
        if (cameraStr.equals(ctx.getString(R.string.FrontCamera))) {
            cameraIndex = 1;
        } else if (cameraStr.equals(ctx.getString(R.string.AfCamera))) {
            cameraIndex = 4;
        } else if (cameraStr.equals(ctx.getString(R.string.ExtCamera))) {
            cameraIndex = 3;
        } else if (cameraStr.equals(ctx.getString(R.string.WirelessCamera))) {
            cameraIndex = 2;
        }
        return cameraIndex;
    }

    /**
     * Maps an encoder name to a spinner index: H264 is 0, H265 is 1, MPEG4 is 2. Matching is exact
     * and case-sensitive, so "h265" or any unknown name gives 0.
     */
    public static int getVideoEncoderIndex(String videoEncoder) {
        int index;
        switch (videoEncoder) {
            case "H265":
                index = 1;
                break;
            case "MPEG4":
                index = 2;
                break;
            case "H264":
            default:
                index = 0;
                break;
        }
        return index;
    }

    /**
     * Inverse of getVideoEncoderIndex. Any index other than 1 and 2, negative ones included, gives
     * "H264", so an unknown name passed through both methods comes back as "H264".
     */
    public static String getVideoEncoder(int index) {
        String encoder;
        switch (index) {
            case 1:
                encoder = "H265";
                break;
            case 2:
                encoder = "MPEG4";
                break;
            case 0:
            default:
                encoder = "H264";
        }
        return encoder;
    }

    /**
     * Labels on this method's own scale: 1 is CQ, 2 is VBR, 3 is CBR, and 0 or any other value
     * gives the localized Default text. The platform BITRATE_MODE constants returned by
     * getSupportVideoBitrateModeList use 1 for VBR and 2 for CBR.
     */
    public static String getBitrateModeDetailStr(Context ctx, int mode) {
        String str = ctx.getString(R.string.Default);
        switch (mode) {
            case 1:
                str = "CQ";
                break;
            case 2:
                str = "VBR";
                break;
            case 3:
                str = "CBR";
                break;
            case 0:
            default:
                break;
        }
        return str;
    }

    /**
     * 通过媒体编码器查询码率模式是否支持
     *
     * @param videoEncoderIndex 媒体编码器 0:H.264 1:H.265
     * @return 码率模式
     */
    public static List<Integer> getSupportVideoBitrateModeList(int videoEncoderIndex) {
        // Lists every codec on the device (ALL_CODECS, not only the regular set). Decoders and
        // other MIME types are skipped inside the loop.
        MediaCodecInfo[] mediaCodecInfos = new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos();
        // H.265 检查 "video/hevc"，其余检查 "video/avc"
        String targetType = videoEncoderIndex == 1 ? "video/hevc" : "video/avc";
        // 码率模式列表
        List<Integer> bitrateModeList = Arrays.asList(
                MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR, // 1: 可变码率
                MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR // 2: 恒定码率
        );
        // The set merges the answers of all matching encoders into a union. A mode is listed if at
        // least one encoder supports it, and each mode appears once.
        Set<Integer> uniqueSupportedModes = new HashSet<>();
        for (MediaCodecInfo codecInfo : mediaCodecInfos) {
            if (!codecInfo.isEncoder()) {
                // 我们只关心编码器
                continue;
            }
            String[] supportedTypes = codecInfo.getSupportedTypes();
            for (String type : supportedTypes) {
                if (!type.equalsIgnoreCase(targetType)) {
                    // 如果不是目标类型，跳过
                    continue;
                }

                String codecName = codecInfo.getName();

                String finalTargetType = type;
                // Each mode is tested in its own try block. A codec that throws while reporting
                // capabilities loses only that mode for that codec, and the scan goes on. The
                // capabilities are fetched again for every mode.
                bitrateModeList.forEach(mode -> {
                    try {
                        MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(finalTargetType);
                        MediaCodecInfo.EncoderCapabilities encoderCaps = capabilities.getEncoderCapabilities();

                        if (encoderCaps != null) {
                            if (encoderCaps.isBitrateModeSupported(mode)) {
                                Log.d(TAG, "编码器 " + codecName + " 支持编码为 " + finalTargetType + " 的码率模式 " + mode);
                                uniqueSupportedModes.add(mode);
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "编码器 " + codecName + " 获取编码为 " + finalTargetType + "的能力失败：" + e.getMessage());
                    }
                });
            }
        }
        // Sorted ascending, so with the two queried modes the result is one of [], [1], [2] or [1,
        // 2], with VBR before CBR.
        List<Integer> tmpSupportList = new ArrayList<>(uniqueSupportedModes);
        Collections.sort(tmpSupportList);
        return tmpSupportList;
    }

    /**
     * Builds the selectable capture sizes for the current camera, sorted by ascending area. On the
     * Camera2 path it checks the preset sizes against Camera2Proxy; otherwise it opens a Camera1
     * preview and keeps the 480P, 720P and 1080P sizes that the preview reports. A non-empty
     * custom list from DeviceManager for the active API is returned as it is, without the sort or
     * the front-camera 1080P rule below.
     */
    public static List<Size> getCameraResolutions(Context cx) {
        MCUApplication app = (MCUApplication) cx.getApplicationContext();
        List<Size> out = new ArrayList<>();
        if (app.getMcuShareDate().isbWhetherUserCamera2()) {
            // Refreshes the proxy's supported sizes before the isSupportedResolution checks below
            // read them.
            Camera2Proxy.getInstance().updateSupportSize();
            List<Size> presets = DeviceManager.getCameraGlobalFeature(ICameraFeature.KEY_CUSTOM_CAM2_RESOLUTION_LIST, null);
            if (presets != null && !presets.isEmpty()) {// 自定义的列表，直接返回
                return presets;
            }
            if (Camera2Proxy.getInstance().isSupportedResolution(size480P)) {
                out.add(size480P);
            }
            if (Camera2Proxy.getInstance().isSupportedResolution(size720P)) {
                out.add(size720P);
            }
            if (Camera2Proxy.getInstance().isSupportedResolution(size1080P)) {
                out.add(size1080P);
            }

            // 2K and anything larger are offered only while this feature flag allows them; it
            // defaults to true.
            if (DeviceManager.getCameraGlobalFeature(ICameraFeature.KEY_CAM2_ALLOW_SUPPORT_2K, true)) {
                if (Camera2Proxy.getInstance().isSupportedResolution(size2K)) {
                    out.add(size2K);
                }
                if (Camera2Proxy.getInstance().isSupport4KOutput()) {
                    out.add(size4K);
                } else if (app.getCameraIndex() == 1) {// 前置摄像头且不支持4K分辨率时，寻找1080P与4K之间最大的分辨率
                    Size size = Camera2Proxy.getInstance().getResolutionBetween1080PAnd4KBiggest();
                    if (size != null && (size.getWidth() != size2K.getWidth() || size.getHeight() != size2K.getHeight())) {
                        out.add(size);
                    }
                }
            }

        } else {// camera 1
            // Camera1 sizes are read from an open camera, so the preview is started by counter
            // here and stopped by counter in finally. The finally block also runs on the early
            // custom-list return and on any exception.
            CameraHolder holder = CameraHolder.getCameraHolder(cx);
            try {
                holder.startPreviewByCounter();
                Camera camera = holder.getCamera();
                if (camera == null) {
                    Log.e(TAG, "camera is null");
                }
                // The custom list is checked after the preview has started; returning from inside
                // the try still reaches the finally block that stops it.
                List<Size> resolutions = DeviceManager.getCameraGlobalFeature(ICameraFeature.KEY_CUSTOM_CAM1_RESOLUTION_LIST, null);
                if (resolutions != null && !resolutions.isEmpty()) {//自定义的分辨率列表，直接返回
                    return resolutions;
                }
                List<Camera.Size> cSizes = holder.getCamera().getParameters().getSupportedPreviewSizes();
                // Only the three exact preview sizes are kept, each at most once. Other reported
                // sizes, such as 1280x960, are ignored.
                for (Camera.Size size : cSizes) {
                    if (size.width == 1920 && size.height == 1080) {
                        if (!out.contains(size1080P)) {
                            out.add(size1080P);
                        }
                    } else if (size.width == 1280 && size.height == 720) {
                        if (!out.contains(size720P)) {
                            out.add(size720P);
                        }
                    } else if (size.width == 640 && size.height == 480) {
                        if (!out.contains(size480P)) {
                            out.add(size480P);
                        }
                    }
                }
                // Adds 480P even when the preview did not report it, if this feature flag forces
                // it.
                boolean forceSupport480p = DeviceManager.getCameraGlobalFeature(ICameraFeature.KEY_CAMERA_FORCE_SUPPORT_480P, false);
                if (forceSupport480p && !out.contains(size480P)) {
                    out.add(size480P);
                }
            } catch (Exception e) {
                // Any exception while reading sizes is logged here. The sizes collected before it
                // are kept and still go through the filtering and sort below.
                Log.d(TAG, "", e);
            } finally {
                holder.stopPreviewByCounter();
            }
        }
        // When this flag is off (it defaults to true), 1080P is removed for the front camera
        // (index 1) on either API path.
        boolean front1080p = DeviceManager.getCameraGlobalFeature(ICameraFeature.KEY_CAMERA_FRONT_SUPPORT_1080P, true);
        if (!front1080p && app.getCameraIndex() == 1) {
            out.remove(size1080P);
        }
        // Sorts by pixel area, ascending. Example: 640x480 (307200) comes before 1280x720
        // (921600), which comes before 1920x1080 (2073600). The sort is stable, so sizes with
        // equal area keep their insertion order.
        Collections.sort(out, (size, t1) -> {
            int area1 = size.getWidth() * size.getHeight();
            int area2 = t1.getWidth() * t1.getHeight();
            return Integer.compare(area1, area2);
        });
        return out;
    }

    /**
     * Picks the entry whose pixel area is closest to the target's; the strict < keeps the first of
     * equally close entries. Example: for a target of 1280x720 (921600), 640x480 differs by 614400
     * and 1920x1080 by 1152000, so 640x480 wins. Returns null for a null or empty list or a null
     * target.
     */
    public static Size findClosestSize(List<Size> sizeList, Size targetSize) {
        Size out = null;
        if (sizeList == null || sizeList.isEmpty() || targetSize == null) {
            return out;
        }
        int minDiff = Integer.MAX_VALUE;
        int area = targetSize.getWidth() * targetSize.getHeight();
        for (Size size : sizeList) {
            int sizeArea = size.getWidth() * size.getHeight();
            int diff = Math.abs(sizeArea - area);
            if (diff < minDiff) {
                minDiff = diff;
                out = size;
            }
        }
        return out;
    }

    /**
     * 检查保存的分辨率与码率是否满足摄像的分辨率规则，条件包含：分辨率是否在当前支持的范围内，
     * 若是分辨率条件不满足就调整最接近的分辨率，同样要更新码率
     *
     * @return true 调整了分辨率与码率
     */
    public static boolean refreshCameraResolution(Context cx) {
        // Only phone cameras are adjusted; for any other camera nothing is touched and false is
        // returned.
        MCUApplication app = (MCUApplication) cx.getApplicationContext();
        if (!app.isPhoneCamera()) {
            return false;
        }
        List<Size> resolutions = getCameraResolutions(cx);
        if (resolutions.isEmpty()) {
            return false;
        }
        // The param object is changed in place, so every reader of the application's current
        // CameraParam sees the adjusted sizes.
        CameraParam param = app.getCameraParam();
        Size transSize = new Size(param.width, param.height);
        // A saved transmit size the camera no longer offers is replaced by the offered size
        // closest in area. This happens only when both media-direction values are 0; otherwise the
        // method returns false and changes nothing.
        if (!resolutions.contains(transSize)) {
            if (app.getPUDeviceinfo().getMediaDir() != 0 || app.getI28181MediaDir() != 0) {
                return false;
            }
            Size newSize = MediaSettingUtils.findClosestSize(resolutions, transSize);
            param.width = newSize.getWidth();
            param.height = newSize.getHeight();
        }
        // With Camera2 the record size is checked separately. During a recording or pre-recording
        // the method returns false at this point: a transmit-size change made above stays, but the
        // record size and the bitrates are not updated.
        if (app.getMcuShareDate().isbWhetherUserCamera2()) {
            Size recordSize = new Size(param.recordWidth, param.recordHeight);
            if (app.getMPUApplication().getMpuShareDate().isRecord() || app.getMPUApplication().getMpuShareDate().isPreRecord()) {
                return false;
            }
            if (!resolutions.contains(recordSize)) {
                Size newSize = MediaSettingUtils.findClosestSize(resolutions, recordSize);
                param.recordWidth = newSize.getWidth();
                param.recordHeight = newSize.getHeight();
            }
        } else {
            // With Camera1 the record size always follows the transmit size, so it is copied from
            // it.
            param.recordWidth = param.width;
            param.recordHeight = param.height;
        }
        // Reaching this point returns true and recomputes the bitrates, even when both saved sizes
        // were already on offer.
        Utils.updateBitrate(cx);
        return true;
    }

    /**
     * One staged restore: the camera index, whether it applies to the transmit side (isTrans) or
     * the record side, the size, and both bitrates. checkRestoreResolution reads every field, and
     * size must be set.
     */
    public static class RestoreResolutionEntity {
        public int cameraIndex;
        public boolean isTrans;
        public Size size;
        public int transBitrate;
        public int recordBitrate;
    }

    /**
     * 等待恢复的数据
     */
    private static final ArrayList<RestoreResolutionEntity> restoreList = new ArrayList<>();

    /**
     * Stages one restore in a static list that is locked on itself for every access. Nothing is
     * applied until checkRestoreResolution runs.
     */
    public static void addRestoreResolution(RestoreResolutionEntity entity) {
        synchronized (restoreList) {
            restoreList.add(entity);
        }
    }

    /**
     * Stages several restores in list order. When they are applied, later entries for the same
     * camera slot overwrite earlier ones.
     */
    public static void addAllRestoreResolution(List<RestoreResolutionEntity> list) {
        synchronized (restoreList) {
            restoreList.addAll(list);
        }
    }

    /**
     * Applies staged restores in insertion order to the matching CameraParam and recomputes that
     * camera's bitrate after each one. It then clears the whole list, including entries skipped
     * for an unsupported camera. Camera indexes 0 and 4 both write to slot 0 and index 1 writes to
     * slot 1; any other index, such as 2 or 3, is logged and dropped.
     */
    public static void checkRestoreResolution(MCUApplication app) {
        synchronized (restoreList) {
            for (RestoreResolutionEntity entity : restoreList) {
                int camIdx = 0;
                if (entity.cameraIndex == 0 || entity.cameraIndex == 4) {
                    camIdx = 0;
                } else if (entity.cameraIndex == 1) {
                    camIdx = 1;
                } else {
                    Log.w(TAG, "不支持的相机，camera index: " + entity.cameraIndex);
                    continue;
                }
                Log.d(TAG, "恢复相机数据：" + entity.cameraIndex + ", size: " + entity.size + ", trans bitrate: " + entity.transBitrate
                        + ", record bitrate: " + entity.recordBitrate);
                CameraParam entityCamera = app.getCameraParam(camIdx);
                // A transmit entry restores the transmit size and bitrate. With Camera1 the record
                // size is set to the same size and the entry's record bitrate is copied as well;
                // with Camera2 the record values stay as they are.
                if (entity.isTrans) {
                    entityCamera.width = entity.size.getWidth();
                    entityCamera.height = entity.size.getHeight();
                    entityCamera.transBitrate = entity.transBitrate;
                    if (!app.getMcuShareDate().isbWhetherUserCamera2()) { // camera 1 传输与录制分辨率保持一致
                        entityCamera.recordWidth = entityCamera.width;
                        entityCamera.recordHeight = entityCamera.height;
                        entityCamera.recordBitrate = entity.recordBitrate;
                    }
                } else {
                    // Mirror of the transmit branch for a record entry. With Camera1 the transmit
                    // side takes the record size and the entry's transmit bitrate.
                    entityCamera.recordWidth = entity.size.getWidth();
                    entityCamera.recordHeight = entity.size.getHeight();
                    entityCamera.recordBitrate = entity.recordBitrate;
                    if (!app.getMcuShareDate().isbWhetherUserCamera2()) { // camera 1 传输与录制分辨率保持一致
                        entityCamera.width = entityCamera.recordWidth;
                        entityCamera.height = entityCamera.recordHeight;
                        entityCamera.transBitrate = entity.transBitrate;
                    }
                }
                // The list lock is held while Utils.updateBitrate runs, so add calls from other
                // threads wait until the whole batch has been applied and cleared.
                Utils.updateBitrate(app, camIdx);
            }
            restoreList.clear();
        }
    }

    /**
     * Feature-flag query; a device without an entry is treated as having a front camera.
     */
    public static boolean isSupportFrontCamera() {
        return DeviceManager.getCameraGlobalFeature(ICameraFeature.KEY_HAS_FRONT_CAMERA, true);
    }

    /**
     * Random frame rate stays off unless the device flag enables it.
     */
    public static boolean isSupportRandomFps() {
        return DeviceManager.getCameraGlobalFeature(ICameraFeature.KEY_SUPPORT_RANDOM_FPS, false);
    }

    /**
     * An AF camera is reported only when the device flag enables it; the default is false.
     */
    public static boolean isSupportAfCamera(MCUApplication app) {
        return DeviceManager.getCameraGlobalFeature(ICameraFeature.KEY_HAS_AF_CAMERA, false);
    }

    /**
     * Camera2 is reported only when the feature flag (default true) allows it and the proxy, after
     * refreshing its supported sizes, says the camera supports it.
     */
    public static boolean isSupportCamera2() {
        if (!DeviceManager.getCameraGlobalFeature(ICameraFeature.KEY_CAM2_API_IS_OK, true)) {
            return false;
        }
        Camera2Proxy.getInstance().updateSupportSize();
        return Camera2Proxy.getInstance().isSupportCamera2();
    }

    /**
     * Delegates to DeviceManager's H265_NOT_SUPPORT_1080P action and passes both arguments through
     * unchanged; the answer comes entirely from that handler.
     */
    public static boolean is1080pNotSupportH265(int param1, int param2) {
        return DeviceManager.interceptOtherAction(IOtherFeature.Action.H265_NOT_SUPPORT_1080P, param1, param2);
    }

    /**
     * 更新摄像头的参数，让其生效
     *
     * @param param 要设置的参数
     */
    public static void updateCameraParam(MCUApplication app, CameraParam param) {
        // Applying the parameters is left to DeviceManager's RESET_CAMERA_PARAM action, which
        // receives the given param.
        DeviceManager.interceptCameraAction(ICameraFeature.Action.RESET_CAMERA_PARAM, param);
    }

    /**
     * 根据目标电平更新AGC的压缩增益与目标电平参数
     *
     * @param targetLevel 目标电平，压缩增益取其一半并限制在 0~49
     */
    public static void updateAgcParam(MCUApplication app, int targetLevel) {
        // Integer halving truncates toward zero. Examples: 30 gives a gain of 15; 120 gives 60,
        // clamped to 49; -5 gives -2, clamped to 0. The target level itself is stored unclamped.
        int value = targetLevel / 2;
        if (value < 0) {
            value = 0;
        } else if (value >= 50) {
            value = 49;
        }
        app.getMcuShareDate().setAgcCompressionGaindB(value);
        app.getMcuShareDate().setAgcTargetLevelDbfs(targetLevel);
    }

    /**
     * 一般是USB摄像头使用，用来设置基本参数
     */
    public static class ExtCameraHolder implements AdapterView.OnItemSelectedListener, DiscreteSeekBar.OnProgressChangeListener {
        private final View rootView;
        private Spinner formatSpinner;
        private ArrayList<String> formatList;
        private Spinner resolutionSpinner;
        private ArrayList<String> resolutionList;
        private Spinner frameRateSpinner;
        private ArrayList<String> frameRateList;
        private AppCompatSpinner exposureSpinner;
        private ArrayList<Integer> exposureModeList;
        private LinearLayout exposureModeLayout;
        private TextView exposureTimeTitle;
        private TextView exposureTimeValue;
        private DiscreteSeekBar exposureTimeSeekBar;
        private LinearLayout exposureTimeLayout;
        private TextView exposureGainTitle;
        private TextView exposureGainValue;
        private DiscreteSeekBar exposureGainSeekBar;
        private LinearLayout exposureGainLayout;
        /**
         * 是否使用 USB 音频源
         */
        private CheckBox useAudioCb;
        private final Context context;
        private final MCUApplication mcu;
        private final MPUApplication mpu;
        /**
         * Matches resolution text such as "1280*720" into width and height groups. find() accepts
         * the pattern anywhere in the string.
         */
        private final Pattern resPattern = Pattern.compile("(\\d+)\\*(\\d+)");
        /**
         * Matches frame text such as "1/30". getFrameFromStr divides the second number by the
         * first, so "1/30" becomes 30 frames per second.
         */
        private final Pattern fpsPattern = Pattern.compile("(\\d+)/(\\d+)");

        /**
         * Views are looked up first, then filled from stored settings and camera capabilities.
         * Listeners are attached last, once the spinners already hold their lists and initial
         * selections.
         */
        public ExtCameraHolder(Context context) {
            this.context = context;
            mcu = (MCUApplication) context.getApplicationContext();
            mpu = mcu.getMPUApplication();
            rootView = LayoutInflater.from(context).inflate(R.layout.popup_custom_extcam_setting, null);
            initView();
            initData();
            initAction();
        }

        private void initView() {
            formatSpinner = rootView.findViewById(R.id.spinner_extcam_type);
            resolutionSpinner = rootView.findViewById(R.id.spinner_resolution);
            frameRateSpinner = rootView.findViewById(R.id.spinner_frame_rate);
            exposureSpinner = rootView.findViewById(R.id.spinner_exposure_mode);
            exposureModeLayout = rootView.findViewById(R.id.exposureMode_layout_id);
            useAudioCb = rootView.findViewById(R.id.whether_to_use_usb_audio_cb);
            exposureTimeTitle = rootView.findViewById(R.id.exposure_time_title);
            exposureTimeValue = rootView.findViewById(R.id.exposure_time_value);
            exposureTimeSeekBar = rootView.findViewById(R.id.exposure_time_seek_bar);
            exposureTimeLayout = rootView.findViewById(R.id.exposure_time_layout);

            exposureGainTitle = rootView.findViewById(R.id.exposure_gain_range);
            exposureGainValue = rootView.findViewById(R.id.exposure_gain_current);
            exposureGainSeekBar = rootView.findViewById(R.id.exposure_gain_seek_bar);
            exposureGainLayout = rootView.findViewById(R.id.exposure_gain_layout);
        }

        private void initData() {
            BVPU_ExtCamCapabilities plugCamCapabilities = mpu.getCamCapabilities();
            // Exposure controls appear only for a plugged camera that reports control parameters
            // and whose device string is not "EMPIA". Otherwise all three exposure layouts are
            // hidden, though the exposure spinner still gets its selection below.
            if (plugCamCapabilities != null && !plugCamCapabilities.szDevice.equals("EMPIA") && plugCamCapabilities.stControlParam != null) {
                // Exposure modes 2 and 8 hide the manual exposure-time controls. onItemSelected
                // shows them only for modes 1 and 4, which gives the same split over the four
                // listed modes.
                if (mpu.getMpuShareDate().getExposureMode() != 2
                        && mpu.getMpuShareDate().getExposureMode() != 8) {
                    exposureTimeLayout.setVisibility(View.VISIBLE);
                } else {
                    exposureTimeLayout.setVisibility(View.GONE);
                }
                // -1 marks a mode that was never stored; only a stored mode is sent to the camera
                // again.
                if (mpu.getMpuShareDate().getExposureMode() != -1) {
                    UvcManager.setUvcParam("uvc_set_ae_mode", mpu.getMpuShareDate().getExposureMode());
                }

                // The camera's current exposure time is used unless a stored value exists. A
                // stored value (anything except -1, 2 and 8) replaces it and is also written back
                // to the camera.
                int curExposureTime = plugCamCapabilities.stControlParam.iCurExposureTime;
                if (mpu.getMpuShareDate().getCurExposureTime() != -1 && mpu.getMpuShareDate().getCurExposureTime() != 2
                        && mpu.getMpuShareDate().getCurExposureTime() != 8) {
                    curExposureTime = mpu.getMpuShareDate().getCurExposureTime();
                    UvcManager.setUvcParam("uvc_set_exposure_abs", curExposureTime);
                }
                // 曝光时间在界面上以 1/10 显示
                int MaxExposureTime = plugCamCapabilities.stControlParam.iMaxExposureTime / 10;
                int MinExposureTime = plugCamCapabilities.stControlParam.iMinExposureTime / 10;
                String text = context.getString(R.string.exposureTime);
                String tvText = text + "(" + MinExposureTime + "~" + MaxExposureTime + "ms)";
                exposureTimeSeekBar.setMax(MaxExposureTime);
                exposureTimeSeekBar.setMin(MinExposureTime);
                // Example: a raw range of 10..10000 with a stored time of 3335 shows as (1~1000ms)
                // with progress 333. onStopTrackingTouch writes 333*10 = 3330 back, so the last
                // digit is lost.
                exposureTimeSeekBar.setProgress(curExposureTime / 10);
                exposureTimeTitle.setText(tvText);
                exposureTimeValue.setText(String.valueOf(curExposureTime / 10));

                // Gain uses the camera's raw units with no scaling. A stored gain other than -1
                // replaces the camera's current gain and is written back.
                int curGain = plugCamCapabilities.stControlParam.iCurGain;
                if (mpu.getMpuShareDate().getCurGain() != -1) {
                    curGain = mpu.getMpuShareDate().getCurGain();
                    UvcManager.setUvcParam("uvc_set_gain", curGain);
                }

                int MaxGain = plugCamCapabilities.stControlParam.iMaxGain;
                int MinGain = plugCamCapabilities.stControlParam.iMinGain;
                text = context.getString(R.string.gain);
                tvText = text + "(" + MinGain + "~" + MaxGain + ")";
                exposureGainSeekBar.setMax(MaxGain);
                exposureGainSeekBar.setMin(MinGain);
                exposureGainSeekBar.setProgress(curGain);
                exposureGainTitle.setText(tvText);
                exposureGainValue.setText(String.valueOf(curGain));

            } else {
                exposureModeLayout.setVisibility(View.GONE);
                exposureTimeLayout.setVisibility(View.GONE);
                exposureGainLayout.setVisibility(View.GONE);
            }

            // Slot 2 of the application's CameraParam list holds the external camera's settings
            // throughout this holder.
            CameraParam param = mcu.getCameraParam(2);
            // step1 format
            formatList = new ArrayList<>();
            // Collects the distinct format names in entity order. When there are no type entities,
            // a single "none" entry keeps the spinner non-empty, and saveSetting saves it as H264.
            if (mpu.getExtcamTypeEntity() != null) {
                for (ExtCamTempEntity entity : mpu.getExtcamTypeEntity()) {
                    if (!formatList.contains(entity.getInfo())) {
                        formatList.add(entity.getInfo());
                    }
                }
            } else {
                formatList.add("none");
            }
            ArrayAdapter adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, formatList);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            formatSpinner.setAdapter(adapter);
            // The stored pixel format selects "YUYV" or "MJPG" by name; any other format selects
            // position 0.
            if (mpu.getExtcamTypeEntity() != null) {
                if (param.videoSourceFormat == BVPU_ExtCam_CaptureParam.V4L2_PIX_FMT_YUYV) {
                    int formatSelect = formatList.indexOf("YUYV");
                    formatSpinner.setSelection(formatSelect, true);
                } else if (param.videoSourceFormat == BVPU_ExtCam_CaptureParam.V4L2_PIX_FMT_MJPEG) {
                    int formatSelect = formatList.indexOf("MJPG");
                    formatSpinner.setSelection(formatSelect, true);
                } else {
                    formatSpinner.setSelection(0, true);
                }
            }

            // step2 resolution
            initDataResolution();
            // step3 frame rate
            initDataFrameRate();
            // step4 exposure mode
            exposureModeList = new ArrayList<>();
            // Exposure mode values offered at spinner positions 0..3. A stored mode not in this
            // list, such as -1, selects position 0, which is mode 1.
            exposureModeList.add(1);
            exposureModeList.add(2);
            exposureModeList.add(4);
            exposureModeList.add(8);
            int exposureModeId = exposureModeList.indexOf(mpu.getMpuShareDate().getExposureMode());
            if (exposureModeId < 0 || exposureModeId >= exposureModeList.size()) {
                exposureModeId = 0;
            }
            exposureSpinner.setSelection(exposureModeId, true);

            // The USB audio checkbox is made visible only when USB audio is supported, but its
            // checked state is loaded from the stored flag either way.
            if (mcu.isSupportUsbAudio()) {
                useAudioCb.setVisibility(View.VISIBLE);
            }
            useAudioCb.setChecked(mcu.getMcuShareDate().isbUseUSBAudio());
        }

        /**
         * Rebuilds the resolution spinner for the selected format. The format spinner position is
         * used as the entity id, so resolution entities are tied to formats by their position in
         * formatList. The current size is then looked up as "W*H": 1280x720 selects the entry
         * "1280*720", and with no such entry the new adapter keeps its initial position.
         */
        private void initDataResolution() {
            int formatId = formatSpinner.getSelectedItemPosition();
            CameraParam param = mcu.getCameraParam(2);
            ArrayList<ExtCamTempEntity> resolutionSource = mpu.getExtcamResolutionEntity();
            ArrayList<ExtCamTempEntity> resolutionTargetList = getExtCamResolutionList(resolutionSource, formatId);
            Size curResolution = new Size(param.width, param.height);
            int curResolutionId = getExtCamFormatOrResolutionID(resolutionTargetList, curResolution.getWidth() + "*" + curResolution.getHeight());
            ArrayList<String> infoList = getExtCamResolutionInfoList(resolutionTargetList);
            // When this format has no resolutions, the previous adapter and list stay in place.
            if (infoList.isEmpty()) {
                return;
            }
            resolutionList = infoList;
            ArrayAdapter adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, resolutionList);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            resolutionSpinner.setAdapter(adapter);
            if (curResolutionId >= 0) {
                resolutionSpinner.setSelection(curResolutionId, true);
            }
        }

        /**
         * Rebuilds the frame-rate spinner from the entities that match the selected format and
         * resolution positions, sorted by ascending frames per second.
         */
        private void initDataFrameRate() {
            CameraParam param = mcu.getCameraParam(2);
            int formatId = formatSpinner.getSelectedItemPosition();
            int resolutionId = resolutionSpinner.getSelectedItemPosition();
            ArrayList<String> fpsList = getExtCamFpsList(
                    mpu.getExtcamFpsEntity(), formatId, resolutionId);
            Collections.sort(fpsList, (f1, f2) -> {
                float fp1 = getFrameFromStr(f1);
                float fp2 = getFrameFromStr(f2);
                return Float.compare(fp1, fp2);
            });
            // As with resolutions, an empty list leaves the previous adapter and list in place.
            if (fpsList.isEmpty()) {
                return;
            }
            frameRateList = fpsList;
            ArrayAdapter adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, frameRateList);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            frameRateSpinner.setAdapter(adapter);
            // Example: for "1/15" and "1/30", an outputFrameRate of 30 selects "1/30". For 25
            // there is no "1/25", so the highest rate, 30, is written into param.outputFrameRate
            // at once, before saveSetting runs, and is selected.
            int i = frameRateList.indexOf("1/" + param.outputFrameRate);
            if (i >= 0) {
                frameRateSpinner.setSelection(i, true);
            } else {
                param.outputFrameRate = (int) getFrameFromStr(frameRateList.get(frameRateList.size() - 1));
                frameRateSpinner.setSelection(frameRateList.size() - 1, true);
            }
        }

        /**
         * The frame-rate spinner has no branch in onItemSelected; its value is read only by
         * saveSetting. The seek bars update their labels while moving and write to the camera on
         * release.
         */
        private void initAction() {
            formatSpinner.setOnItemSelectedListener(this);
            resolutionSpinner.setOnItemSelectedListener(this);
            frameRateSpinner.setOnItemSelectedListener(this);
            exposureSpinner.setOnItemSelectedListener(this);
            exposureTimeSeekBar.setOnProgressChangeListener(this);
            exposureGainSeekBar.setOnProgressChangeListener(this);
        }

        /**
         * Copies the popup's selections into slot 2 of the CameraParam. It stores the USB audio
         * choice both in the shared state and in the "mcu_use_usb_audio" preference. An unparsable
         * resolution or a frame rate of 0 leaves the stored value unchanged. Exposure settings are
         * not handled here, because they reach the camera as soon as they change.
         */
        public void saveSetting() {
            CameraParam param = mcu.getCameraParam(2);
            // Any format name other than YUYV and MJPG, "none" included, is saved as H264.
            String formatStr = formatList.get(formatSpinner.getSelectedItemPosition());
            if ("YUYV".equals(formatStr)) {
                param.videoSourceFormat = BVPU_ExtCam_CaptureParam.V4L2_PIX_FMT_YUYV;
            } else if ("MJPG".equals(formatStr)) {
                param.videoSourceFormat = BVPU_ExtCam_CaptureParam.V4L2_PIX_FMT_MJPEG;
            } else {
                param.videoSourceFormat = BVPU_ExtCam_CaptureParam.V4L2_PIX_FMT_H264;
            }

            int resolutionId = resolutionSpinner.getSelectedItemPosition();
            if (resolutionId >= 0) {
                Size s = getSizeFromStr(resolutionList.get(resolutionId));
                if (s != null) {
                    param.width = s.getWidth();
                    param.height = s.getHeight();
                }
            }

            int fpsId = frameRateSpinner.getSelectedItemPosition();
            if (fpsId >= 0) {
                int frame = (int) getFrameFromStr(frameRateList.get(fpsId));
                if (frame > 0) {
                    param.outputFrameRate = frame;
                }
            }

            mcu.getMcuShareDate().setbUseUSBAudio(useAudioCb.isChecked());
            mcu.getSharedTools().setShareBoolean("mcu_use_usb_audio", useAudioCb.isChecked());
        }

        public View getRootView() {
            return rootView;
        }

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            // A format change rebuilds resolutions first and frame rates second, because the
            // frame-rate filter reads the resolution spinner's new position. A resolution change
            // rebuilds only the frame rates.
            if (adapterView.getId() == formatSpinner.getId()) {
                initDataResolution();
                initDataFrameRate();
            } else if (adapterView.getId() == resolutionSpinner.getId()) {
                initDataFrameRate();
            } else if (adapterView.getId() == exposureSpinner.getId()) {
                // The mode is sent to the camera first and stored only when setUvcParam returns a
                // non-negative result. On failure a toast is shown and the spinner moves back to
                // the stored mode.
                int exposureMode = exposureModeList.get(position);
                int ret = UvcManager.setUvcParam("uvc_set_ae_mode", exposureMode);
                if (ret >= 0) {
                    mpu.getMpuShareDate().setExposureMode(exposureMode);
                    if (exposureMode == 1 || exposureMode == 4) {
                        exposureTimeLayout.setVisibility(View.VISIBLE);
                    } else {
                        exposureTimeLayout.setVisibility(View.GONE);
                    }
                } else {
                    ToastUtils.showToast(context, context.getString(R.string.SettingFailed));
                    int Id = exposureModeList.indexOf(mpu.getMpuShareDate().getExposureMode());
                    exposureSpinner.setSelection(Id, true);
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }

        @Override
        public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
            // Moving a bar only updates its label. onStopTrackingTouch later reads the value back
            // from that label and writes it to the camera.
            if (seekBar.getId() == exposureTimeSeekBar.getId()) {
                exposureTimeValue.setText(String.valueOf(value));
            } else if (seekBar.getId() == exposureGainSeekBar.getId()) {
                exposureGainValue.setText(String.valueOf(value));
            }
        }

        @Override
        public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
            // The exposure label is in tenths of the raw value, so it is multiplied by 10 before
            // sending; for example, 333 becomes 3330. The value is stored after setUvcParam
            // whatever that call returns.
            if (seekBar.getId() == exposureTimeSeekBar.getId()) {
                int exposureTime = Integer.parseInt(exposureTimeValue.getText().toString()) * 10;
                UvcManager.setUvcParam("uvc_set_exposure_abs", exposureTime);
                mpu.getMpuShareDate().setCurExposureTime(exposureTime);
            } else if (seekBar.getId() == exposureGainSeekBar.getId()) {
                int gain = Integer.parseInt(exposureGainValue.getText().toString());
                UvcManager.setUvcParam("uvc_set_gain", gain);
                mpu.getMpuShareDate().setCurGain(gain);
            }
        }

        /**
         * Extracts "W*H" from a resolution string; "1920*1080" gives 1920x1080. No match, or
         * numbers too large for int, give null.
         */
        private Size getSizeFromStr(String sizeStr) {
            Matcher matcher = resPattern.matcher(sizeStr);
            if (matcher.find()) {
                try {
                    int w = Integer.parseInt(matcher.group(1));
                    int h = Integer.parseInt(matcher.group(2));
                    return new Size(w, h);
                } catch (Exception e) {
                }
            }
            return null;
        }

        /**
         * Divides the second number by the first: "1/30" gives 30.0 and "2/15" gives 7.5. Text
         * without the pattern, or with unparsable numbers, gives 0.0, which saveSetting treats as
         * no value.
         */
        private float getFrameFromStr(String fpsStr) {
            Matcher matcher = fpsPattern.matcher(fpsStr);
            int numerator = 0;
            int denominator = 0;
            if (matcher.find()) {
                try {
                    denominator = Integer.parseInt(matcher.group(1));
                    numerator = Integer.parseInt(matcher.group(2));
                } catch (Exception e) {
                    return 0.0f;
                }
                return numerator * 1.0f / denominator;
            }
            return 0.0f;
        }

        /**
         * Returns the position of the entity whose info equals tag exactly, or -1 for no match or
         * for a null or empty list.
         */
        private int getExtCamFormatOrResolutionID(ArrayList<ExtCamTempEntity> mList, String tag) {
            if (mList == null || mList.isEmpty()) {
                return -1;
            }
            for (int i = 0; i < mList.size(); i++) {
                if (mList.get(i).getInfo().equals(tag)) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Keeps, in order, the entities whose id equals the given format position. The result is
         * never null.
         */
        private ArrayList<ExtCamTempEntity> getExtCamResolutionList(ArrayList<ExtCamTempEntity> mList, int ID) {
            ArrayList<ExtCamTempEntity> stringsArrayList = new ArrayList<>();
            if (mList == null || mList.isEmpty()) {
                return stringsArrayList;
            }
            for (int i = 0; i < mList.size(); i++) {
                if (mList.get(i).getId() == ID) {
                    stringsArrayList.add(mList.get(i));
                }
            }
            return stringsArrayList;
        }

        /**
         * Returns, in source order, the info strings of entities that match both the format
         * position and the resolution position. A null or empty source gives an empty list.
         */
        private ArrayList<String> getExtCamFpsList(ArrayList<ExtCamTempEntity> mList, int formatID, int resolutionID) {
            ArrayList<String> stringsArrayList = new ArrayList<>();
            if (mList == null || mList.isEmpty()) {
                return stringsArrayList;
            }
            for (int i = 0; i < mList.size(); i++) {
                if (mList.get(i).getId() == formatID && mList.get(i).getResolutionId() == resolutionID) {
                    stringsArrayList.add(mList.get(i).getInfo());
                }
            }
            return stringsArrayList;
        }

        /**
         * Keeps the filtered list's order, so a spinner position equals the entity's position in
         * that filtered list.
         */
        private ArrayList<String> getExtCamResolutionInfoList(ArrayList<ExtCamTempEntity> resolutions) {
            ArrayList<String> infos = new ArrayList<>();
            for (ExtCamTempEntity entity : resolutions) {
                infos.add(entity.getInfo());
            }
            return infos;
        }
    }

    /**
     * 用来设置抖动、音视频延迟的播放各项参数
     */
    public static class PlayEffectHolder implements View.OnClickListener, DiscreteSeekBar.OnProgressChangeListener {
        private final View rootView;
        private final DiscreteSeekBar fluencySeekbar;
        private final ImageButton fluencyDownBtn;
        private final ImageButton fluencyUpBtn;
        private final DiscreteSeekBar maxDelaySeekbar;
        private final TextView maxDelayText;
        private final ImageButton maxDelayDownBtn;
        private final ImageButton maxDelayUpBtn;
        private final DiscreteSeekBar minDelaySeekbar;
        private final TextView minDelayText;
        private final ImageButton minDelayDownBtn;
        private final ImageButton minDelayUpBtn;
        private final Context context;

        /**
         * Inflates the playback popup and wires the step buttons. Only the two delay bars get the
         * progress listener; the fluency bar has no label to keep in step.
         */
        public PlayEffectHolder(Context context) {
            this.context = context;
            rootView = LayoutInflater.from(context).inflate(R.layout.popup_custom_play_effect, null);
            fluencySeekbar = rootView.findViewById(R.id.fluency_seekbar);
            fluencyDownBtn = rootView.findViewById(R.id.fluency_down_btn);
            fluencyUpBtn = rootView.findViewById(R.id.fluency_up_btn);
            maxDelayText = rootView.findViewById(R.id.max_delay_text);
            maxDelaySeekbar = rootView.findViewById(R.id.max_delay_seekbar);
            maxDelayDownBtn = rootView.findViewById(R.id.max_delay_down_btn);
            maxDelayUpBtn = rootView.findViewById(R.id.max_delay_up_btn);
            minDelayText = rootView.findViewById(R.id.min_delay_text);
            minDelaySeekbar = rootView.findViewById(R.id.min_delay_seekbar);
            minDelayDownBtn = rootView.findViewById(R.id.min_delay_down_btn);
            minDelayUpBtn = rootView.findViewById(R.id.min_delay_up_btn);

            fluencyDownBtn.setOnClickListener(this);
            fluencyUpBtn.setOnClickListener(this);
            maxDelayDownBtn.setOnClickListener(this);
            maxDelayUpBtn.setOnClickListener(this);
            minDelayDownBtn.setOnClickListener(this);
            minDelayUpBtn.setOnClickListener(this);
            maxDelaySeekbar.setOnProgressChangeListener(this);
            minDelaySeekbar.setOnProgressChangeListener(this);
        }

        public View getRootView() {
            return rootView;
        }


        public int getFluency() {
            return fluencySeekbar.getProgress();
        }

        /**
         * Sets fluency directly; no label depends on it.
         */
        public void setFluency(int value) {
            fluencySeekbar.setProgress(value);
        }

        public int getMaxDelay() {
            return maxDelaySeekbar.getProgress();
        }

        /**
         * Sets the label here as well as through the progress listener. When raising both delays,
         * set the maximum before the minimum, because onProgressChanged pulls a minimum above the
         * current maximum down to it.
         */
        public void setMaxDelay(int value) {
            maxDelaySeekbar.setProgress(value);
            String text = context.getString(R.string.MaximumDelayOfAudioAndVideo) + " (" + value + ")";
            maxDelayText.setText(text);
        }

        public int getMinDelay() {
            return minDelaySeekbar.getProgress();
        }

        public void setMinDelay(int value) {
            minDelaySeekbar.setProgress(value);
            String text = context.getString(R.string.MinimumDelayOfAudioAndVideo) + " (" + value + ")";
            minDelayText.setText(text);
        }

        /**
         * Each button moves its bar by 1 and stops at the bar's own bounds. The delay labels
         * follow through the progress listener.
         */
        @Override
        public void onClick(View view) {
            if (view.getId() == fluencyDownBtn.getId()) {
                if (fluencySeekbar.getProgress() > fluencySeekbar.getMin()) {
                    fluencySeekbar.setProgress(fluencySeekbar.getProgress() - 1);
                }
            } else if (view.getId() == fluencyUpBtn.getId()) {
                if (fluencySeekbar.getProgress() < fluencySeekbar.getMax()) {
                    fluencySeekbar.setProgress(fluencySeekbar.getProgress() + 1);
                }
            } else if (view.getId() == maxDelayDownBtn.getId()) {
                if (maxDelaySeekbar.getProgress() > maxDelaySeekbar.getMin()) {
                    maxDelaySeekbar.setProgress(maxDelaySeekbar.getProgress() - 1);
                }
            } else if (view.getId() == maxDelayUpBtn.getId()) {
                if (maxDelaySeekbar.getProgress() < maxDelaySeekbar.getMax()) {
                    maxDelaySeekbar.setProgress(maxDelaySeekbar.getProgress() + 1);
                }
            } else if (view.getId() == minDelayDownBtn.getId()) {
                if (minDelaySeekbar.getProgress() > minDelaySeekbar.getMin()) {
                    minDelaySeekbar.setProgress(minDelaySeekbar.getProgress() - 1);
                }
            } else if (view.getId() == minDelayUpBtn.getId()) {
                if (minDelaySeekbar.getProgress() < minDelaySeekbar.getMax()) {
                    minDelaySeekbar.setProgress(minDelaySeekbar.getProgress() + 1);
                }
            }
        }

        @Override
        public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
            // Keeps minimum ≤ maximum. A maximum moved below the minimum is set back to the
            // minimum, and a minimum moved above the maximum is set back to the maximum; the
            // rejected value never reaches the label. Example: with the minimum at 200, dragging
            // the maximum to 150 sets it back to 200.
            if (seekBar.getId() == maxDelaySeekbar.getId()) {
                if (value < minDelaySeekbar.getProgress()) {
                    maxDelaySeekbar.setProgress(minDelaySeekbar.getProgress());
                } else {
                    String text = context.getString(R.string.MaximumDelayOfAudioAndVideo) + " (" + value + ")";
                    maxDelayText.setText(text);
                }
            } else if (seekBar.getId() == minDelaySeekbar.getId()) {
                if (value > maxDelaySeekbar.getProgress()) {
                    minDelaySeekbar.setProgress(maxDelaySeekbar.getProgress());
                } else {
                    String text = context.getString(R.string.MinimumDelayOfAudioAndVideo) + " (" + value + ")";
                    minDelayText.setText(text);
                }
            }
        }

        @Override
        public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
        }
    }

    /**
     * Inflates the audio-processing popup: checkboxes for echo cancellation, gain control and
     * noise suppression, and five stepped seek bars whose labels show the value in brackets.
     * Callers load values through the setters and read them back through the getters.
     */
    public static class ApmHolder implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, DiscreteSeekBar.OnProgressChangeListener {
        private final View rootView;
        private final CheckBox aecCb;
        private final CheckBox systemAecCb;
        private final CheckBox agcCb;
        private final CheckBox nsCb;
        private final CheckBox sysNsCb;
        private final TextView aecDelayText;
        private final DiscreteSeekBar aecDelaySeekbar;
        private final ImageButton aecDelayDownBtn;
        private final ImageButton aecDelayUpBtn;
        private final TextView aecModeText;
        private final DiscreteSeekBar aecModeSeekbar;
        private final ImageButton aecModeDownBtn;
        private final ImageButton aecModeUpBtn;

        private final TextView vadText;
        private final DiscreteSeekBar vadSeekbar;
        private final ImageButton vadDownBtn;
        private final ImageButton vadUpBtn;
        private final TextView nsText;
        private final DiscreteSeekBar nsSeekbar;
        private final ImageButton nsDownBtn;
        private final ImageButton nsUpBtn;
        private final TextView agcText;
        private final DiscreteSeekBar agcSeekbar;
        private final ImageButton agcDownBtn;
        private final ImageButton agcUpBtn;
        private final Context context;

        public ApmHolder(Context context) {
            this.context = context;
            rootView = LayoutInflater.from(context).inflate(R.layout.popup_custom_apm_view, null);
            aecCb = rootView.findViewById(R.id.aec_checkbox);
            systemAecCb = rootView.findViewById(R.id.system_aec_checkbox);
            agcCb = rootView.findViewById(R.id.agc_checkbox);
            nsCb = rootView.findViewById(R.id.ns_checkbox);
            sysNsCb = rootView.findViewById(R.id.system_ns_checkbox);
            // The system noise-suppression box stays at its layout visibility unless this UI flag,
            // default false, makes it visible.
            if (DeviceManager.getUIGlobalFeature(IUIFeature.KEY_SPECIAL_AUDIO_DENOISE, false)) {
                sysNsCb.setVisibility(View.VISIBLE);
            }
            aecDelayText = rootView.findViewById(R.id.aec_delay_text);
            aecDelaySeekbar = rootView.findViewById(R.id.aec_delay_seekBar);
            aecDelayDownBtn = rootView.findViewById(R.id.aec_delay_down_btn);
            aecDelayUpBtn = rootView.findViewById(R.id.aec_delay_up_btn);

            aecModeText = rootView.findViewById(R.id.aec_mode_text);
            aecModeSeekbar = rootView.findViewById(R.id.aec_mode_seekBar);
            aecModeDownBtn = rootView.findViewById(R.id.aec_mode_down_btn);
            aecModeUpBtn = rootView.findViewById(R.id.aec_mode_up_btn);

            vadText = rootView.findViewById(R.id.vad_text);
            vadSeekbar = rootView.findViewById(R.id.vad_seekBar);
            vadDownBtn = rootView.findViewById(R.id.vad_down_btn);
            vadUpBtn = rootView.findViewById(R.id.vad_up_btn);

            nsText = rootView.findViewById(R.id.ns_mode_text);
            nsSeekbar = rootView.findViewById(R.id.ns_mode_seekBar);
            nsDownBtn = rootView.findViewById(R.id.ns_mode_down_btn);
            nsUpBtn = rootView.findViewById(R.id.ns_mode_up_btn);

            agcText = rootView.findViewById(R.id.agc_param_text);
            agcSeekbar = rootView.findViewById(R.id.agc_param_seekBar);
            agcDownBtn = rootView.findViewById(R.id.agc_param_down_btn);
            agcUpBtn = rootView.findViewById(R.id.agc_param_up_btn);

            systemAecCb.setText(context.getString(R.string.System) + context.getString(R.string.EchoCancellation) + "(" + context.getString(R.string.Reboot_for_enable) + ")");
            // INVISIBLE rather than GONE keeps the box's space in the layout when the platform
            // echo canceler is unavailable. Its checked state can still be set and read.
            if (!AcousticEchoCanceler.isAvailable()) {
                systemAecCb.setVisibility(View.INVISIBLE);
            }

            aecCb.setOnCheckedChangeListener(this);
            systemAecCb.setOnCheckedChangeListener(this);
            nsCb.setOnCheckedChangeListener(this);
            sysNsCb.setOnCheckedChangeListener(this);
            agcCb.setOnCheckedChangeListener(this);
            aecDelaySeekbar.setOnProgressChangeListener(this);
            aecModeSeekbar.setOnProgressChangeListener(this);
            vadSeekbar.setOnProgressChangeListener(this);
            nsSeekbar.setOnProgressChangeListener(this);
            agcSeekbar.setOnProgressChangeListener(this);

            aecDelayDownBtn.setOnClickListener(this);
            aecDelayUpBtn.setOnClickListener(this);
            aecModeDownBtn.setOnClickListener(this);
            aecModeUpBtn.setOnClickListener(this);
            vadDownBtn.setOnClickListener(this);
            vadUpBtn.setOnClickListener(this);
            nsDownBtn.setOnClickListener(this);
            nsUpBtn.setOnClickListener(this);
            agcDownBtn.setOnClickListener(this);
            agcUpBtn.setOnClickListener(this);
        }

        public View getRootView() {
            return rootView;
        }

        public boolean isAecChecked() {
            return aecCb.isChecked();
        }

        public void setAecChecked(boolean value) {
            aecCb.setChecked(value);
        }

        public boolean isSystemAecChecked() {
            return systemAecCb.isChecked();
        }

        public void setSystemAecChecked(boolean value) {
            systemAecCb.setChecked(value);
        }

        public boolean isAgcChecked() {
            return agcCb.isChecked();
        }

        public void setAgcChecked(boolean value) {
            agcCb.setChecked(value);
        }

        public boolean isNsChecked() {
            return nsCb.isChecked();
        }

        public void setNsChecked(boolean value) {
            nsCb.setChecked(value);
        }

        public boolean isSysNsChecked() {
            return sysNsCb.isChecked();
        }

        public void setSysNsChecked(boolean value) {
            sysNsCb.setChecked(value);
        }

        public int getAecDelay() {
            return aecDelaySeekbar.getProgress();
        }

        /**
         * Every bar's label is a localized prefix plus "[value]", for example a value of 3 ends in
         * "[3]"; onProgressChanged builds the same text.
         */
        public void setAecDelay(int value) {
            aecDelaySeekbar.setProgress(value);
            String text = context.getString(R.string.EchoCancellation) + context.getString(R.string.DelayParameter) + "[" + value + "]";
            aecDelayText.setText(text);
        }

        public int getAecMode() {
            return aecModeSeekbar.getProgress();
        }

        public void setAecMode(int value) {
            aecModeSeekbar.setProgress(value);
            String text = context.getString(R.string.EchoCancellation) + context.getString(R.string.Mode) + "[" + value + "]";
            aecModeText.setText(text);
        }

        public int getVadMode() {
            return vadSeekbar.getProgress();
        }

        public void setVadMode(int value) {
            vadSeekbar.setProgress(value);
            String text = context.getString(R.string.CheckVoice) + "[" + value + "]";
            vadText.setText(text);
        }

        public int getNsMode() {
            return nsSeekbar.getProgress();
        }

        public void setNsMode(int value) {
            nsSeekbar.setProgress(value);
            String text = context.getString(R.string.Denoise) + context.getString(R.string.Mode) + "[" + value + "]";
            nsText.setText(text);
        }

        public int getAgcMode() {
            return agcSeekbar.getProgress();
        }

        public void setAgcMode(int value) {
            agcSeekbar.setProgress(value);
            String text = context.getString(R.string.AudioGain) + "[" + value + "]";
            agcText.setText(text);
        }

        @Override
        public void onClick(View view) {
            // Step buttons move their bar by 1 and stop at that bar's min and max; the label
            // follows through onProgressChanged.
            if (view.getId() == aecDelayDownBtn.getId()) {
                if (aecDelaySeekbar.getProgress() > aecDelaySeekbar.getMin()) {
                    aecDelaySeekbar.setProgress(aecDelaySeekbar.getProgress() - 1);
                }
            } else if (view.getId() == aecDelayUpBtn.getId()) {
                if (aecDelaySeekbar.getProgress() < aecDelaySeekbar.getMax()) {
                    aecDelaySeekbar.setProgress(aecDelaySeekbar.getProgress() + 1);
                }
            } else if (view.getId() == aecModeDownBtn.getId()) {
                if (aecModeSeekbar.getProgress() > aecModeSeekbar.getMin()) {
                    aecModeSeekbar.setProgress(aecModeSeekbar.getProgress() - 1);
                }
            } else if (view.getId() == aecModeUpBtn.getId()) {
                if (aecModeSeekbar.getProgress() < aecModeSeekbar.getMax()) {
                    aecModeSeekbar.setProgress(aecModeSeekbar.getProgress() + 1);
                }
            } else if (view.getId() == vadDownBtn.getId()) {
                if (vadSeekbar.getProgress() > vadSeekbar.getMin()) {
                    vadSeekbar.setProgress(vadSeekbar.getProgress() - 1);
                }
            } else if (view.getId() == vadUpBtn.getId()) {
                if (vadSeekbar.getProgress() < vadSeekbar.getMax()) {
                    vadSeekbar.setProgress(vadSeekbar.getProgress() + 1);
                }
            } else if (view.getId() == nsDownBtn.getId()) {
                if (nsSeekbar.getProgress() > nsSeekbar.getMin()) {
                    nsSeekbar.setProgress(nsSeekbar.getProgress() - 1);
                }
            } else if (view.getId() == nsUpBtn.getId()) {
                if (nsSeekbar.getProgress() < nsSeekbar.getMax()) {
                    nsSeekbar.setProgress(nsSeekbar.getProgress() + 1);
                }
            } else if (view.getId() == agcDownBtn.getId()) {
                if (agcSeekbar.getProgress() > agcSeekbar.getMin()) {
                    agcSeekbar.setProgress(agcSeekbar.getProgress() - 1);
                }
            } else if (view.getId() == agcUpBtn.getId()) {
                if (agcSeekbar.getProgress() < agcSeekbar.getMax()) {
                    agcSeekbar.setProgress(agcSeekbar.getProgress() + 1);
                }
            }
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // Makes the app and system variants of echo cancellation, and of noise suppression,
            // mutually exclusive. Checking one unchecks its partner, while unchecking changes
            // nothing, so both can be off. The AGC box has no partner.
            if (compoundButton.getId() == aecCb.getId() && isChecked) {
                systemAecCb.setChecked(false);
            } else if (compoundButton.getId() == systemAecCb.getId() && isChecked) {
                aecCb.setChecked(false);
            } else if (compoundButton.getId() == nsCb.getId() && isChecked) {
                sysNsCb.setChecked(false);
            } else if (compoundButton.getId() == sysNsCb.getId() && isChecked) {
                nsCb.setChecked(false);
            }
        }

        @Override
        public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
            // Refreshes only the label of the bar that moved, in the same format as the setters.
            if (seekBar.getId() == aecDelaySeekbar.getId()) {
                String text = context.getString(R.string.EchoCancellation) + context.getString(R.string.DelayParameter) + "[" + value + "]";
                aecDelayText.setText(text);
            } else if (seekBar.getId() == aecModeSeekbar.getId()) {
                String text = context.getString(R.string.EchoCancellation) + context.getString(R.string.Mode) + "[" + value + "]";
                aecModeText.setText(text);
            } else if (seekBar.getId() == vadSeekbar.getId()) {
                String text = context.getString(R.string.CheckVoice) + "[" + value + "]";
                vadText.setText(text);
            } else if (seekBar.getId() == nsSeekbar.getId()) {
                String text = context.getString(R.string.Denoise) + context.getString(R.string.Mode) + "[" + value + "]";
                nsText.setText(text);
            } else if (seekBar.getId() == agcSeekbar.getId()) {
                String text = context.getString(R.string.AudioGain) + "[" + value + "]";
                agcText.setText(text);
            }
        }

        @Override
        public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
        }
    }

    /**
     * Popup for a fixed frame rate from 5 to 30 with an optional random-rate checkbox; checking
     * that box hides the manual controls.
     */
    public static class FrameRateHolder {
        private final View rootView;
        private final CheckBox randomFpsCheckBox;
        private final DiscreteSeekBar fpsSeekBar;
        private final ImageButton fpsDownBtn;
        private final ImageButton fpsUpBtn;
        private final TextView fpsText;
        public FrameRateHolder(Context context) {
            rootView = LayoutInflater.from(context).inflate(R.layout.popup_custom_fps_view, null);
            randomFpsCheckBox = rootView.findViewById(R.id.random_fps_checkbox);
            fpsSeekBar = rootView.findViewById(R.id.fps_seekBar);
            fpsDownBtn = rootView.findViewById(R.id.fps_down_btn);
            fpsUpBtn = rootView.findViewById(R.id.fps_up_btn);
            fpsText = rootView.findViewById(R.id.fps_seekBar_text);
            fpsSeekBar.setMin(5);
            fpsSeekBar.setMax(30);
            fpsSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
                @Override
                public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                    fpsText.setText(String.valueOf(value));
                }

                @Override
                public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                }
            });
            // The buttons step by 1 within 5..30 and also set the label themselves.
            fpsDownBtn.setOnClickListener(view -> {
                int value = fpsSeekBar.getProgress();
                if (value > fpsSeekBar.getMin()) {
                    --value;
                    fpsSeekBar.setProgress(value);
                    fpsText.setText(String.valueOf(value));
                }
            });
            fpsUpBtn.setOnClickListener(view -> {
                int value = fpsSeekBar.getProgress();
                if (value < fpsSeekBar.getMax()) {
                    ++value;
                    fpsSeekBar.setProgress(value);
                    fpsText.setText(String.valueOf(value));
                }
            });
            // Only visibility changes here. getFps still returns the bar's value while random is
            // checked, so isRandomFps tells which one applies.
            randomFpsCheckBox.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                int visibility = isChecked ? View.GONE : View.VISIBLE;
                fpsSeekBar.setVisibility(visibility);
                fpsDownBtn.setVisibility(visibility);
                fpsUpBtn.setVisibility(visibility);
                fpsText.setVisibility(visibility);
            });
        }

        public View getRootView() {
            return rootView;
        }

        public boolean isRandomFps() {
            return randomFpsCheckBox.isChecked();
        }

        /**
         * Reflects only the checkbox's own visibility, as set by setRandomFpsShown or by the
         * layout.
         */
        public boolean isRandomFpsShown() {
            return randomFpsCheckBox.getVisibility() == View.VISIBLE;
        }

        public void setRandomFpsShown(boolean shown) {
            if (shown) {
                randomFpsCheckBox.setVisibility(View.VISIBLE);
            } else {
                randomFpsCheckBox.setVisibility(View.GONE);
            }
        }

        public void setRandomFpsChecked(boolean value) {
            randomFpsCheckBox.setChecked(value);
        }

        /**
         * Values out of range are clamped: 60 becomes 30 and 0 becomes 5.
         */
        public void setFps(int value) {
            if (value < fpsSeekBar.getMin()) {
                value = fpsSeekBar.getMin();
            } else if (value > fpsSeekBar.getMax()) {
                value = fpsSeekBar.getMax();
            }
            fpsSeekBar.setProgress(value);
            fpsText.setText(String.valueOf(value));
        }

        public int getFps() {
            return fpsSeekBar.getProgress();
        }
    }

    /**
     * Reuses the frame-rate popup layout for a frame interval from 1 to 30. The layout's
     * random-rate checkbox is not looked up here and gets no listener.
     */
    public static class TransFrameIntervalHolder {
        private final View rootView;
        private final DiscreteSeekBar intervalSeekBar;
        private final ImageButton intervalDownBtn;
        private final ImageButton intervalUpBtn;
        private final TextView intervalText;
        public TransFrameIntervalHolder(Context context) {
            rootView = LayoutInflater.from(context).inflate(R.layout.popup_custom_fps_view, null);
            intervalSeekBar = rootView.findViewById(R.id.fps_seekBar);
            intervalDownBtn = rootView.findViewById(R.id.fps_down_btn);
            intervalUpBtn = rootView.findViewById(R.id.fps_up_btn);
            intervalText = rootView.findViewById(R.id.fps_seekBar_text);
            intervalSeekBar.setMin(1);
            intervalSeekBar.setMax(30);
            intervalSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
                @Override
                public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                    intervalText.setText(String.valueOf(value));
                }

                @Override
                public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                }
            });
            intervalDownBtn.setOnClickListener(view -> {
                int value = intervalSeekBar.getProgress();
                if (value > intervalSeekBar.getMin()) {
                    --value;
                    intervalSeekBar.setProgress(value);
                    intervalText.setText(String.valueOf(value));
                }
            });
            intervalUpBtn.setOnClickListener(view -> {
                int value = intervalSeekBar.getProgress();
                if (value < intervalSeekBar.getMax()) {
                    ++value;
                    intervalSeekBar.setProgress(value);
                    intervalText.setText(String.valueOf(value));
                }
            });
        }

        public View getRootView() {
            return rootView;
        }

        /**
         * Clamped like setFps but to 1..30: 0 becomes 1 and 45 becomes 30.
         */
        public void setInterval(int value) {
            if (value < intervalSeekBar.getMin()) {
                value = intervalSeekBar.getMin();
            } else if (value > intervalSeekBar.getMax()) {
                value = intervalSeekBar.getMax();
            }
            intervalSeekBar.setProgress(value);
            intervalText.setText(String.valueOf(value));
        }

        public int getInterval() {
            return intervalSeekBar.getProgress();
        }
    }

    /**
     * Bitrate popup with a range of 100..10000 and steps of 100 on the buttons. Any user change to
     * the value unchecks the suggested-bitrate box; setBitrate leaves it alone.
     */
    public static class VideoBitrateHolder implements View.OnClickListener{
        private final View rootView;
        private final CheckBox suggestCheckBox;
        private final CheckBox autoCheckBox;
        private final DiscreteSeekBar bitrateSeekBar;
        private final TextView bitrateText;
        private final ImageButton bitrateUpBtn;
        private final ImageButton bitrateDownBtn;

        public VideoBitrateHolder(Context context) {
            rootView = LayoutInflater.from(context).inflate(R.layout.popup_custom_bitrate_view, null);
            suggestCheckBox = rootView.findViewById(R.id.suggest_checkbox);
            autoCheckBox = rootView.findViewById(R.id.auto_checkbox);
            bitrateSeekBar = rootView.findViewById(R.id.bitrate_seekBar);
            bitrateText = rootView.findViewById(R.id.bitrate_text);
            bitrateUpBtn = rootView.findViewById(R.id.bitrate_up_btn);
            bitrateDownBtn = rootView.findViewById(R.id.bitrate_down_btn);

            bitrateSeekBar.setMin(100);
            bitrateSeekBar.setMax(10000);

            bitrateSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
                @Override
                public void onProgressChanged(DiscreteSeekBar seekBar, int progress, boolean fromUser) {
                    bitrateText.setText(String.valueOf(progress));
                    // fromUser separates a drag from setProgress calls, so loading a value with
                    // setBitrate does not clear the suggestion.
                    if (fromUser) {
                        suggestCheckBox.setChecked(false);
                    }
                }

                @Override
                public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                }
            });

            bitrateDownBtn.setOnClickListener(this);
            bitrateUpBtn.setOnClickListener(this);
        }

        public View getRootView() {
            return rootView;
        }

        public void setAutoShown(boolean shown) {
            if (shown) {
                autoCheckBox.setVisibility(View.VISIBLE);
            } else {
                autoCheckBox.setVisibility(View.GONE);
            }
        }

        public void setAutoChecked(boolean checked) {
            autoCheckBox.setChecked(checked);
        }

        public void setSuggestChecked(boolean checked) {
            suggestCheckBox.setChecked(checked);
        }

        /**
         * Clamped to the bar's range: 50 becomes 100 and 12000 becomes 10000.
         */
        public void setBitrate(int bitrate) {
            if (bitrate < bitrateSeekBar.getMin()) {
                bitrate = bitrateSeekBar.getMin();
            } else if (bitrate > bitrateSeekBar.getMax()) {
                bitrate = bitrateSeekBar.getMax();
            }
            bitrateSeekBar.setProgress(bitrate);
            bitrateText.setText(String.valueOf(bitrate));
        }

        public int getBitrate() {
            return bitrateSeekBar.getProgress();
        }

        public boolean isSuggest() {
            return suggestCheckBox.isChecked();
        }

        public boolean isAuto() {
            return autoCheckBox.isChecked();
        }

        /**
         * Replaces the checkbox's listener. The listener also fires when onClick or a drag
         * unchecks the box.
         */
        public void setOnSuggestClick(CompoundButton.OnCheckedChangeListener listener) {
            suggestCheckBox.setOnCheckedChangeListener(listener);
        }

        @Override
        public void onClick(View view) {
            // Example: 9950 plus 100 is 10050, clamped to 10000; 150 minus 100 is 50, raised to
            // 100. At a bound the click returns early, so the suggestion stays checked.
            int value = bitrateSeekBar.getProgress();
            if (view.getId() == bitrateDownBtn.getId()) {
                if (value > bitrateSeekBar.getMin()) {
                    value -= 100;
                    value = Math.max(value, bitrateSeekBar.getMin());
                } else {
                    return;
                }
            } else if (view.getId() == bitrateUpBtn.getId()) {
                if (value < bitrateSeekBar.getMax()) {
                    value += 100;
                    value = Math.min(value, bitrateSeekBar.getMax());
                } else {
                    return;
                }
            }
            bitrateSeekBar.setProgress(value);
            bitrateText.setText(String.valueOf(value));
            suggestCheckBox.setChecked(false);
        }
    }

    /**
     * Popup choosing a display aspect ratio: full screen, 4:3, 16:9, or a custom width and height
     * shown only while its button is checked. Values come out of getScale as a Size and go into
     * setScale as a "w/h" string.
     */
    public static class DisplayScaleHolder {
        private final View rootView;
        private final RadioButton fullScreenRb;
        private final RadioButton scale4t3Rb;
        private final RadioButton scale16t9Rb;
        private final RadioButton scaleCustomRb;
        private final LinearLayout customLayout;
        private final EditText widthEdit;
        private final EditText heightEdit;

        public DisplayScaleHolder(Context cxt) {
            rootView = LayoutInflater.from(cxt).inflate(R.layout.popup_custom_display_scale_view, null);
            MyRadioGroup radioGroup = rootView.findViewById(R.id.radio_group_layout_id);
            fullScreenRb = rootView.findViewById(R.id.scale_full_screen_rbt);
            scale4t3Rb = rootView.findViewById(R.id.scale_4_3_rbt);
            scale16t9Rb = rootView.findViewById(R.id.scale_16_9_rbt);
            scaleCustomRb = rootView.findViewById(R.id.scale_custom_rbt);
            customLayout = rootView.findViewById(R.id.custom_scale_layout);
            widthEdit = rootView.findViewById(R.id.custom_width_edit);
            heightEdit = rootView.findViewById(R.id.custom_height_edit);
            radioGroup.setOnCheckedChangeListener((radioGroup1, i) -> {
                if (i == scaleCustomRb.getId()) {
                    customLayout.setVisibility(View.VISIBLE);
                } else {
                    customLayout.setVisibility(View.GONE);
                }
            });
        }

        public View getRootView() {
            return rootView;
        }

        /**
         * 根据当前设置，获取显示比例
         *
         * @return 返回 null 时表示获取失败
         */
        public Size getScale() {
            // Full screen is encoded as 0x0, matching "0/0" in setScale. Custom fields that are
            // empty or not integers make Integer.parseInt throw NumberFormatException to the
            // caller; null comes back only when no button is checked.
            if (fullScreenRb.isChecked()) {
                return new Size(0, 0);
            } else if (scale4t3Rb.isChecked()) {
                return new Size(4, 3);
            } else if (scale16t9Rb.isChecked()) {
                return new Size(16, 9);
            } else if (scaleCustomRb.isChecked()) {
                int width = Integer.parseInt(widthEdit.getText().toString());
                int height = Integer.parseInt(heightEdit.getText().toString());
                return new Size(width, height);
            } else {
                return null;
            }
        }

        public void setScale(String scaleStr) {
            // Matching is exact, so "4:3" or " 4/3" are not presets. Any other "w/h" string, such
            // as "21/9", fills the custom fields with 21 and 9. Text without "/" or with
            // non-integer parts falls back to full screen.
            if (scaleStr.equals("0/0")) {
                fullScreenRb.setChecked(true);
            } else if (scaleStr.equals("4/3")) {
                scale4t3Rb.setChecked(true);
            } else if (scaleStr.equals("16/9")) {
                scale16t9Rb.setChecked(true);
            } else {
                try {
                    String[] strings = scaleStr.split("/");
                    int width = Integer.parseInt(strings[0]);
                    int height = Integer.parseInt(strings[1]);
                    widthEdit.setText(String.valueOf(width));
                    heightEdit.setText(String.valueOf(height));
                    customLayout.setVisibility(View.VISIBLE);
                    scaleCustomRb.setChecked(true);
                } catch (Exception e) {
                    fullScreenRb.setChecked(true);
                }
            }
        }
    }

}
