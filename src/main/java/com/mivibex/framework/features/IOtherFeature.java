/*
 * Declares the non-camera customization contract: a typed Key lookup through getOtherGlobalFeature
 * and an Action hook through interceptOtherAction, which by default return the caller's fallback
 * and false. It also gives defaulted behaviour for key handling, file URIs, Glide image options,
 * album picking and zoom labels, so implementations override only what their device needs. Most
 * defaults do nothing, but isInterceptSystemKeyFunction reads application state through PhlMgr and
 * the shared key-code configuration. jumpAlbumSelectPhoto starts an activity whose result comes
 * back to the given activity under requestCode.
 */
package com.mivibex.framework.features;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;

import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.mivibex.bigwheel.file.FileOpenUtils;
import com.mivibex.common.Utils;
import com.mivibex.framework.phl.PhlMgr;
import com.mivibex.service.MPUApplication;
import com.mivibex.view.RoundedBorderTransformation;

import java.io.File;

public interface IOtherFeature {
    /**
     * Same typed-token shape as the camera interface's Key but a separate type, so camera keys
     * cannot be passed to getOtherGlobalFeature.
     */
    class Key<T> {
        public final String name;

        public Key(String name) {
            this.name = name;
        }
    }

    /**
     * Hook identifiers for interceptOtherAction; any per-action data goes through its varargs,
     * which the default never reads.
     */
    enum Action {
        TEST, CUSTOM_AUTH, RTK_SET_PATH,
        CUSTOM_PU_CONFIG_QUERY_CMD,
        CUSTOM_PU_CONFIG_CONTROL_CMD,
        CUSTOM_PU_MANUALRECORD_CMD,
        CUSTOM_PU_ENCODERCHANNEL_CMD,
        CUSTOM_SCHEMA_GENERATOR_GSON,
        CUSTOM_INIT_NETWORK_INTERFACE,
        CUSTOM_RECV_UNIT_BATTERY,
        CUSTOM_START_LOW_BATTERY_WARN,
        CUSTOM_READ_LIGHT_SENSOR,
        CUSTOM_PROCESS_LIGHT_SENSOR,
        CUSTOM_COMMON_PROCESS_LIGHT_SENSOR,
        CUSTOM_PROCESS_ACCELEROMETER_SENSOR,
        CUSTOM_LOGIN_LOGOUT_SERVER_OTHER_ACTION,
        SILENT_INSTALL_APP,
        CUSTOM_SPECIAL_STORAGE_PATH,
        SOUND_POOL_LOOP_FOREVER,
        H265_NOT_SUPPORT_1080P,
        CUSTOM_ENTRY_MASS_STORAGE,
        CUSTOM_CREATE_DS_FILE,
        CUSTOM_PREVIEW_ON_KEY_UP,
        CUSTOM_MAIN_BASE_DISPATCH_KEY_EVENT,
        CUSTOM_HIDDEN_MODE_IR_TOAST,
        CUSTOM_PREVIEW_SWITCH_CAMERA_RESOLUTION_TOAST,
        CUSTOM_NIGHT_VISION_SETTING_CLICK,
        CUSTOM_NIGHT_VISION_SETTING_ITEM_CLICK,
        CUSTOM_NEAR_ELECTRIC_ALARM_VALUE,
        CUSTOM_DEVICE_INFO_LONG_CLICK,
        CUSTOM_SET_RTK_PARAM,
        CUSTOM_SET_AIRPLANE_MODE,
    }

    // 是否拦截其他操作
    default boolean interceptOtherAction(Action action, Object... objects) {
        return false;
    }

    // 获取其他全局配置参数
    default <T> T getOtherGlobalFeature(Key<T> key, T defaultValue) {
        return defaultValue;
    }

    // IMEI
    Key<String> KEY_GET_CUSTOM_IMEI = new Key<>("get_custom_imei");

    Key<Boolean> KEY_USB_MODE_DISABLE_PREVIEW = new Key<>("usb_mode_disable_preview");

    Key<Boolean> KEY_CANNOT_RECEIVE_ACTION_MEDIA_SHARED = new Key<>("cannot_receive_action_media_shared");

    Key<Integer> KEY_POWER_ON_EVENT_DELAY_TIME = new Key<>("power_on_event_delay_time");

    Key<String> KEY_POWER_ON_AUDIO_PLAY_INFO = new Key<>("power_on_audio_play_info");
    Key<String> KEY_POWER_OFF_AUDIO_PLAY_INFO = new Key<>("power_off_audio_play_info");
    Key<Boolean> KEY_SUPPORT_ZFY_INFO_CMD = new Key<>("support_zfy_info_cmd");
    Key<Boolean> KEY_RTK_NEED_REQUEST_LOCATION = new Key<>("rtk_need_request_location");


    /**
     * Default does nothing; neither activity nor isConfigSwitch is read.
     */
    default void splashLanguagePostInitOperation(Activity activity, boolean isConfigSwitch) {
    }

    // 是否拦截虚拟按键输入
    default boolean isInterceptVirtualKeyInput(KeyEvent keyEvent) {
        // Default answers false for every event, so no virtual key is intercepted unless an
        // implementation overrides this.
        return false;
    }

    // 是否不触发系统KeyEvent长按效果
    default boolean isKeyNotTriggerLongPress(KeyEvent keyEvent) {
        return false;
    }

    Key<Boolean> KEY_UPDATE_DESCRIPTION_AFTER_UPLOAD_SUCCESS = new Key<>("update_description_after_upload_success");

    Key<Boolean> KEY_STANDALONE_POC_PTT_BUTTON = new Key<>("standalone_poc_ptt_button");
    Key<Boolean> KEY_NO_STORAGE_CARD_DEVICE = new Key<>("no_storage_card_device");
    Key<String> KEY_FILE_MARK_PREFIX = new Key<>("file_mark_prefix");
    Key<String> KEY_FILE_MARK_SUFFIX = new Key<>("file_mark_suffix");

    Key<Integer> KEY_STATIC_LOW_STORAGE_ALARM_THRESHOLD = new Key<>("static_low_storage_alarm_threshold");

    Key<Boolean> KEY_SOS_EMERGENCY_VOICE_PLAY = new Key<>("sos_emergency_voice_play");

    Key<Boolean> KEY_PRESSURE_SENSOR_REGISTERED = new Key<>("pressure_sensor_registered");
    Key<Boolean> KEY_ACCELEROMETER_SENSOR_REGISTERED = new Key<>("accelerometer_sensor_registered");
    Key<Boolean> KEY_CUSTOM_LIGHT_SENSOR_READ_THREAD = new Key<>("custom_light_sensor_read_thread");

    Key<Boolean> KEY_DELAY_EXIT_APP = new Key<>("delay_exit_app");

    Key<Boolean> KEY_HIDE_MAP_MODULE_IN_ENGLISH = new Key<>("hide_map_module_in_english");
    Key<Boolean> KEY_HIDE_TASK_AND_CONFIG_MODULE_IN_ENGLISH = new Key<>("hide_task_and_config_module_in_english");

    Key<Boolean> KEY_IS_NAME_BADGE_DEVICE = new Key<>("is_name_badge_device");

    Key<Boolean> KEY_SPECIAL_UNWRITABLE_DEVICE = new Key<>("special_unwritable_device");
    Key<String> KEY_CUSTOM_BUILTIN_ROOT_PATH = new Key<>("custom_builtin_root_path");

    Key<Boolean> KEY_PLAY_WITH_MEDIA_PLAYER = new Key<>("play_with_media_player");

    Key<String> KEY_DEFAULT_LANGUAGE = new Key<>("default_language");

    Key<Boolean> KEY_SUPPORT_APPLY_OVERLAY_PERMISSION = new Key<>("support_apply_overlay_permission");

    Key<Boolean> KEY_EXIT_MASS_STORAGE_NEED_RESTORE_MEDIA = new Key<>("exit_mass_storage_need_restore_media");
    Key<Boolean> KEY_ZBAR_FROM_ALBUM_USE_ACTION_PICK = new Key<>("zbar_from_album_use_action_pick");


    Key<Integer> KEY_FACE_TAKE_PHOTO_ROTATION_ANGLE = new Key<>("face_take_photo_rotation_angle");
    Key<Integer> KEY_FACE_TAKE_FULL_PHOTO_ROTATION_ANGLE = new Key<>("face_take_full_photo_rotation_angle");

    Key<Boolean> KEY_UPDATE_SYSTEM_DATABASE = new Key<>("update_system_database");
    Key<Boolean> KEY_PREVIEW_ACTIVITY_OPEN_GREEN_LED = new Key<>("preview_activity_open_green_led");

    Key<Boolean> KEY_CUSTOM_JUMP_PREVIEW_STORAGE_CUSTOM = new Key<>("custom_jump_preview_storage_custom");

    Key<Integer> KEY_PREVIEW_CLOSE_CAMERA1_RENDER_DELAY_TIME = new Key<>("preview_close_camera1_render_delay_time");

    Key<Integer> KEY_VIDEO_CALL_DISPLAY_DEFAULT_ROTATION = new Key<>("video_call_display_default_rotation");
    Key<Boolean> KEY_SPLASH_RUN_THREAD_SLEEP = new Key<>("splash_run_thread_sleep");
    Key<Boolean> KEY_CREATE_DEVICE_ID_FILE = new Key<>("create_device_id_file");
    Key<Boolean> KEY_SWITCH_SILENT_MODE_NEED_REBOOT = new Key<>("switch_silent_mode_need_reboot");
    Key<Boolean> KEY_CUSTOM_HANDLER_INIT_ZOOM_PROGRESS = new Key<>("custom_handler_init_zoom_progress");
    Key<Boolean> KEY_NEED_CHECK_KEY_ID_COUNT = new Key<>("need_check_key_id_count");
    /**
     * Name strings do not follow one style: this key and the ones below are dotted while the
     * earlier ones use underscores, so any code that matches on name must use the exact string.
     */
    Key<Float> KEY_INTI_MEDIA_VOLUME_SCALE = new Key<>("init.media.volume.scale");

    Key<Boolean> KEY_SPECIAL_BRAND_SHOW = new Key<>("key.special.brand.show");
    Key<Boolean> KEY_USE_TTS_BROADCAST = new Key<>("key.use.tts.broadcast");
    Key<Boolean> KEY_USE_NMEA_LOCATION_LISTENER = new Key<>("key.use.nmea.location.listener");
    Key<Boolean> KEY_USE_SYSTEM_CONNECT_NTRIP = new Key<>("key.use.system.connect.ntrip");
    Key<Boolean> KEY_SPECIAL_AIRPLANE_MODE = new Key<>("key.special.airplane.mode");

    // 是否允许拦截系统按键功能
    default boolean isInterceptSystemKeyFunction(MPUApplication application, KeyEvent keyEvent) {
        // True only when the child from PhlMgr.getChildPhl reports it is not adapted and the
        // event's key code appears in the application's key-code configuration; because &&
        // short-circuits, an adapted child skips the configuration lookup entirely.
        return !PhlMgr.getChildPhl().isAdapted() && application.getMpuShareDate().getKeyCodeConfigEntity().containsKeyCode(keyEvent.getKeyCode());
    }

    default Uri getUriByFile(Context context, File file) {
        // Delegates to FileOpenUtils.getUri, passing null as its second argument.
        return FileOpenUtils.getUri(context, null, file);
    }

    default RequestOptions getGlideRequestOptions() {
        RequestOptions requestOptions = new RequestOptions();

        requestOptions.centerCrop();
        // CenterCrop is repeated inside the MultiTransformation so the crop runs before
        // RoundedBorderTransformation, which then works on the cropped bitmap; the border
        // arguments 8, 1 and white are passed through unchanged.
        requestOptions.transform(new MultiTransformation<>(new CenterCrop(), new RoundedBorderTransformation(8, 1, Color.WHITE)));
        return requestOptions;
    }

    default void jumpAlbumSelectPhoto(Activity activity, int requestCode) {
        Intent intent = null;
        // Utils.isMIUI selects ACTION_PICK on the external images collection, while other systems
        // use ACTION_OPEN_DOCUMENT with CATEGORY_OPENABLE so only image documents that can be
        // opened are offered.
        if (Utils.isMIUI(activity)) {
            intent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // setDataAndType sets both at once because calling setType alone would clear the data
            // URI the constructor set.
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        } else {
            intent = new Intent();
            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
        }
        // Wrapping the intent in createChooser always shows a picker, and the chosen image comes
        // back to the activity's onActivityResult under requestCode.
        activity.startActivityForResult(Intent.createChooser(intent, ""), requestCode);
    }

    default String getZoomContent(int zoom, double aiZoom) {
        // Default ignores zoom and builds the label by string concatenation: aiZoom 2.5 gives " x
        // 2.5", and a whole value 2.0 still prints as " x 2.0".
        return " x " + aiZoom;
    }

    /**
     * Default does nothing, so only an implementation that keeps its own preview state needs to
     * override it.
     */
    default void customVideoPreviewHelperClear() {
    }
}
