/*
 * Defines a per-device camera customization contract in which every method has a default, so an
 * implementation overrides only where its hardware differs. Callers ask for typed settings through
 * getCameraGlobalFeature with one of the Key constants plus a fallback, and the default hands that
 * fallback straight back. interceptCameraAction receives an Action with loosely typed arguments
 * and by default reports false. The remaining defaults supply rotation, index mapping and
 * mirroring, and build photo-resolution lists that, when enhancePhoto is set, may add enlarged
 * sizes to what the hardware reports.
 */
package com.mivibex.framework.features;

import android.hardware.Camera;
import android.util.Size;

import com.mivibex.storage.MPUSaveJPG;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public interface ICameraFeature {
    /**
     * Typed token: the type parameter T ties each constant below to the value type
     * getCameraGlobalFeature returns for it, while name is the only data held at runtime.
     */
    class Key<T> {
        public final String name;

        public Key(String name) {
            this.name = name;
        }
    }

    /**
     * Hook identifiers passed to interceptCameraAction; the enum carries no data, so any arguments
     * travel in that method's varargs.
     */
    enum Action {
        INIT_IR, INIT_IR_2,
        CUSTOM_UV_CORRECTION,
        GET_MAX_SIZE,
        CUSTOM_SEND_BROADCAST,
        CUSTOM_SCAN_RECORD_ACTION,
        CUSTOM_SCAN_RECORD_IMPL,
        FLASH_ACTION,
        CUSTOM_INIT_CAM1_ORIENTATION,
        RESET_CAMERA_PARAM,
        CUSTOM_ZBAR_PREVIEW_ACTION,
    }

    /**
     * Default declines every action by returning false; the objects array is never read.
     */
    default boolean interceptCameraAction(Action action, Object... objects) {
        return false;
    }

    int DEFAULT_ROTATION = 0;

    /**
     * Default ignores the key and returns defaultValue unchanged, so without an override every
     * lookup yields the caller's fallback, including null if null was passed.
     */
    default <T> T getCameraGlobalFeature(Key<T> key, T defaultValue) {
        return defaultValue;
    }

    /**
     * Default returns DEFAULT_ROTATION for every index, as do the Camera2 and photo rotation
     * defaults below.
     */
    default int getCamera1Rotation(int cameraIndex) {
        return DEFAULT_ROTATION;
    }

    default int getCamera2Rotation(int cameraIndex) {
        return DEFAULT_ROTATION;
    }

    /**
     * Unlike the neighbouring rotation defaults, this one answers true, so Camera2 callers get the
     * 90-degree rotation unless an implementation opts out.
     */
    default boolean needCamera2Rotate90() {
        return true;
    }

    default int getCameraPhotoRotation(int cameraIndex, boolean useCamera2) {
        return DEFAULT_ROTATION;
    }

    /**
     * Default is the identity mapping, e.g. camera index 2 opens Camera1 id 2.
     */
    default int getCamera1Index(int cameraIndex) {
        return cameraIndex;
    }

    /**
     * Default returns null without reading cameraIdList, so callers must cope with no Camera2 id
     * being chosen when nothing overrides this.
     */
    default String getCamera2Index(String[] cameraIdList, int cameraIndex) {
        return null;
    }

    default boolean needCamera1Mirror(int cameraIndex) {
        return false;
    }

    default boolean needCamera2Mirror(int cameraIndex) {
        // By default only camera index 1 is mirrored.
        return cameraIndex == 1;
    }

    default int getDefaultCameraRenderRotation(int cameraIndex) {
        // Index 0 maps to 0, 1 to 90 and 4 to 270. Any other index, including 2 and 3, falls back
        // to DEFAULT_ROTATION (0).
        if (cameraIndex == 0) {
            return 0;
        } else if (cameraIndex == 1) {
            return 90;
        } else if (cameraIndex == 4) {
            return 270;
        }
        return DEFAULT_ROTATION;
    }

    /**
     * Keys for getCameraGlobalFeature; the generic argument fixes the type both of the value an
     * implementation returns and of the caller's fallback.
     */
    Key<Boolean> KEY_NEED_WATCHDOG = new Key<>("need_watchdog");

    Key<Boolean> KEY_USE_CAM1_CUSTOM_OPEN = new Key<>("use_cam1_custom_open");
    Key<Integer> KEY_MAX_FPS_LIMIT = new Key<>("max_fps_limit");
    Key<Integer> KEY_MIN_FPS_LIMIT = new Key<>("min_fps_limit");
    Key<Boolean> KEY_SUPPORT_RANDOM_FPS = new Key<>("support_random_fps");
    Key<Integer> KEY_NIGHT_VISION_OFF_INDEX = new Key<>("night_vision_off_index");
    Key<Integer> KEY_CAM1_EXPOSURE_COMPENSATION = new Key<>("camera1_exposure_compensation");
    Key<Integer> KEY_CAM1_BASE_ZOOM = new Key<>("camera1_base_zoom");
    Key<Integer> KEY_CAM2_BASE_ZOOM = new Key<>("camera2_base_zoom");
    Key<Boolean> KEY_FOCUS_SUPPORTED = new Key<>("focus_supported");
    Key<Integer> KEY_CAM1_NUMBER = new Key<>("camera1_Number");
    Key<Boolean> KEY_CAM2_PICTURE_SIZES_FROM_VIDEO = new Key<>("camera2_pictureSizes_fromVideo");
    Key<Boolean> KEY_CAM2_OPEN_RESET_IR = new Key<>("camera2_open_reset_ir");
    Key<Boolean> KEY_CAM2_RESTART_PREVIEW_SET_PHOTO_SIZE = new Key<>("camera2_restart_preview_setPhotoSize");
    Key<Boolean> KEY_CAM2_HAS_SURFACE_COUNT_LIMIT = new Key<>("camera2_has_surface_count_limit");
    Key<Boolean> KEY_CAM2_NEED_REMOVE_SURFACE = new Key<>("camera2_need_remove_surface");
    Key<Boolean> KEY_CAM2_SUPPORT_4K = new Key<>("camera2_support_4k");
    Key<Boolean> KEY_CAM2_SUPPORT_2K = new Key<>("camera2_support_2k");
    Key<Boolean> KEY_CAM2_ALLOW_SUPPORT_2K = new Key<>("camera2_support_2k");
    Key<Boolean> KEY_CAM2_API_IS_OK = new Key<>("camera2_api_is_ok");
    Key<Boolean> KEY_CAM2_STOP_PREVIEW_FOR_CAPTURE = new Key<>("camera2_stop_preview_for_capture");
    Key<Integer> KEY_CAM2_IMAGE_READER_MAX_IMAGES = new Key<>("camera2_image_reader_max_images");
    Key<Boolean> KEY_CAM2_DELAY_CLOSE_CAMERA = new Key<>("camera2_delay_close_camera");
    Key<Boolean> KEY_CAM2_SPECIAL_YUV = new Key<>("camera2_special_yuv");
    Key<List<Size>> KEY_CUSTOM_CAM2_RESOLUTION_LIST = new Key<>("custom_camera2_resolution_list");
    Key<List<Size>> KEY_CUSTOM_CAM1_RESOLUTION_LIST = new Key<>("custom_camera2_resolution_list");
    Key<Integer> KEY_MAX_CONCURRENT_CAPTURES = new Key<>("max_concurrent_captures");
    Key<Boolean> KEY_CAM1_CUSTOM_PHOTO = new Key<>("camera1_custom_photo");
    Key<Integer> KEY_CAM1_DEFAULT_PHOTO_SIZE_W = new Key<>("camera1_default_photo_size_w");
    Key<Integer> KEY_CAM1_DEFAULT_PHOTO_SIZE_H = new Key<>("camera1_default_photo_size_h");
    Key<Boolean> KEY_CAM1_PHOTO_USE_MCU_PARAM_SIZE = new Key<>("camera1_photo_use_mcu_param_size");
    Key<Integer> KEY_CAM1_PHOTO_TIME_OUT = new Key<>("camera1_photo_time_out");
    Key<Integer> KEY_CAM1_SYSTEM_DISPLAY_ORIENTATION = new Key<>("cam1_system_display_orientation");
    Key<Integer> KEY_CAM1_OVERRIDE_SYSTEM_DISPLAY_ORIENTATION = new Key<>("cam1_override_system_display_orientation");
    Key<Boolean> KEY_PHONE_CAMERA_PHOTO_ROTATE_SPECIAL = new Key<>("phone_camera_photo_rotate_special");
    Key<Boolean> KEY_CAMERA_PHOTO_NEED_MIRROR = new Key<>("camera_photo_need_mirror");
    Key<Boolean> KEY_CAMERA_PHOTO_NEED_GRAY = new Key<>("camera_photo_need_gray");
    Key<Boolean> KEY_CAMERA_PHOTO_SCREENSHOT = new Key<>("camera_photo_screenshot");
    Key<Boolean> KEY_CAMERA_FRONT_SUPPORT_1080P = new Key<>("camera_front_support_1080P");
    Key<Boolean> KEY_CAMERA_FORCE_SUPPORT_480P = new Key<>("camera_force_support_480P");
    Key<Boolean> KEY_HAS_FRONT_CAMERA = new Key<>("has_front_camera");
    Key<Boolean> KEY_HAS_AF_CAMERA = new Key<>("has_af_camera");
    Key<Boolean> KEY_CUSTOM_SILENT_MODE = new Key<>("custom_silent_mode");

    Key<Integer> KEY_ZBAR_CAM1_INDEX = new Key<>("zbar_cam1_index");
    Key<Integer> KEY_ZBAR_CAM1_DISPLAY_ORIENTATION = new Key<>("zbar_cam1_display_orientation");
    Key<Size> KEY_ZBAR_CAM1_CUSTOM_PREVIEW_SIZE = new Key<>("zbar_cam1_custom_preview_size");
    Key<Boolean> KEY_UVC_CAM_SELF_CHECK = new Key<>("uvc_camera_self_check");
    Key<Integer> KEY_VIDEO_RECORD_CAMERA1_INDEX = new Key<>("video_record_camera1_index");
    Key<Integer> KEY_VIDEO_RECORD_CAMERA1_DISPLAY_ORIENTATION = new Key<>("video_record_camera1_display_orientation");

    Key<Boolean> KEY_SUPPORT_IRCUT = new Key<>("support_ircut");
    Key<Boolean> KEY_SUPPORT_AUTO_IRCUT = new Key<>("support_auto_ircut");
    Key<Boolean> KEY_IR_TYPE_CAMERA = new Key<>("key_ir_type_camera");
    Key<Boolean> KEY_CAMERA2_NOT_SUPPORT_IR_CAMERA = new Key<>("camera2_not_support_ir_camera");
    Key<Boolean> KEY_CURRENT_IR_CAMERA_STATUS = new Key<>("key_current_ir_camera_status");
    Key<Boolean> KEY_AUTO_OR_MANUAL_IR_TYPE = new Key<>("key_auto_or_manual_ir_type");
    Key<Boolean> KEY_ONLY_CAMERA1_NOT_SUPPORT_AF = new Key<>("only_camera1_not_support_af");
    Key<Boolean> KEY_SPECIAL_AUTO_IR_DEVICE = new Key<>("special_auto_ir_device");
    Key<Boolean> KEY_SPECIAL_IR_DEVICE = new Key<>("special_ir_device");
    Key<Boolean> KEY_CUSTOM_INITIR_1 = new Key<>("custom_initIr_1");


    /**
     * Copies the reported sizes into a new mutable list so the input array is left untouched, then
     * with enhancePhoto set may insert up to two enlarged sizes near the front. No sort follows,
     * so the order is the input order plus these insertions, and an empty array leaves both pixel
     * counts at 0 and adds nothing.
     */
    default List<Size> getCamera2PhotoResolution(Size[] initSupportResolutions, boolean enhancePhoto) {
        List<Size> supportResolutions = new ArrayList<>(Arrays.asList(initSupportResolutions));
        if (enhancePhoto) { // 修正拍照分辨率
            int pixels1 = 0, pixels2 = 0;
            // Length checks keep a one-entry or empty array from being indexed past its end; a
            // missing entry leaves its pixel count at 0, which the checks below skip.
            if (initSupportResolutions.length > 0) {
                pixels1 = initSupportResolutions[0].getWidth() * initSupportResolutions[0].getHeight();
            }
            if (initSupportResolutions.length > 1) {
                pixels2 = initSupportResolutions[1].getWidth() * initSupportResolutions[1].getHeight();
            }
            final int MAX_SIZE1 = 36000000;
            final int MAX_SIZE2 = 30000000;

            // 判断像素大小并调整
            if (pixels1 > 0 && pixels1 < MAX_SIZE1) {
                double scale = MPUSaveJPG.getAmplifyScale(pixels1, 3.6096E07);
                // The int cast truncates, so a fractional scaled width or height is rounded toward
                // zero.
                int newWidth = (int) (initSupportResolutions[0].getWidth() * scale);
                int newHeight = (int) (initSupportResolutions[0].getHeight() * scale);
                supportResolutions.add(0, new Size(newWidth, newHeight));
            }

            // Order matters here: input [a, b, c] with both entries small becomes [A', B', a, b,
            // c], while with only b small it becomes [a, B', b, c].
            if (pixels2 > 0 && pixels2 < MAX_SIZE2) {
                double scale = MPUSaveJPG.getAmplifyScale(pixels2, 3072 * 10000.0);
                int newWidth = (int) (initSupportResolutions[1].getWidth() * scale);
                int newHeight = (int) (initSupportResolutions[1].getHeight() * scale);
                supportResolutions.add(1, new Size(newWidth, newHeight));
            }
        }
        return supportResolutions;
    }

    /**
     * Reads the hardware list from Camera.getParameters and, with enhancePhoto set, adds the fixed
     * sizes 8000 x 4512 and 6400 x 4800 through Camera's inner Size class; the final sort makes
     * their insert positions irrelevant.
     */
    default List<Camera.Size> getCamera1PhotoResolution(Camera camera, boolean enhancePhoto) {
        List<Camera.Size> sizes = camera.getParameters().getSupportedPictureSizes();

        if (enhancePhoto) {
            // Reads the first two entries, so with enhancePhoto set the camera must report at
            // least two picture sizes.
            int size1 = sizes.get(0).height * sizes.get(0).width;
            int size2 = sizes.get(1).height * sizes.get(1).width;
            // 3600 * 10000 is 36,000,000, the same bound as MAX_SIZE1 in the Camera2 path; both
            // checks use the entries in the order the camera reports them, before sorting.
            if (size1 < 3600 * 10000) {
                sizes.add(0, camera.new Size(8000, 4512));
            }

            if (size2 < 3000 * 10000) {
                sizes.add(1, camera.new Size(6400, 4800));
            }
        }
        // Sorts by largest area first by comparing s2 against s1, e.g. 8000 x 4512 (36,096,000)
        // comes before 4000 x 3000 (12,000,000); equal areas keep their order because
        // Collections.sort is stable.
        Collections.sort(sizes, (s1, s2) -> Integer.compare(s2.width * s2.height, s1.width * s1.height));
        return sizes;
    }
}
