/*
 * Declares UI customisation hooks that screens can query so device-specific builds change layout,
 * text or visibility without editing each screen. Callers pass their usual value into a hook and
 * use what comes back. The defaults here mostly return that value unchanged, or do nothing, so an
 * implementation overrides only the hooks it needs. Typed Key constants pair with
 * getUIGlobalFeature, and Action values pair with interceptUIAction. A few defaults compute real
 * values: an aspect-fitting preview surface size, the call-time text, and a rows-by-columns grid
 * chosen from the screen's shape.
 */
package com.mivibex.framework.features;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.amap.api.maps.model.BitmapDescriptor;
import com.mivibex.bigwheel.util.BVTimeUtils;
import com.mivibex.common.CommonUtils;
import com.mivibex.common.Utils;
import com.mivibex.entity.SixPalaceItem;
import com.mivibex.mcu.R;
import com.mivibex.view.surfaceView.ResizeAbleSurfaceView;

import java.util.List;

/**
 * Every Key field below is implicitly public, static and final, so each is one shared instance,
 * created once when the interface is initialised.
 */
public interface IUIFeature {

    /**
     * Key holds only a name string; the type argument exists at compile time alone and ties each
     * key to the value type of getUIGlobalFeature. Key does not override equals or hashCode, so
     * two keys built with the same name are still different objects under equals.
     */
    class Key<T> {

        /**
         * Set once in the constructor and never changed; it is the only data a key carries, so
         * code needing a text form of a key must read it here.
         */
        public final String name;

        /**
         * Nothing checks the name: null, empty or repeated names are all accepted as given.
         */
        public Key(String name) {
            this.name = name;
        }
    }

    /**
     * Keys in this group are named after a screen, a view and the operation applied to it, and the
     * string matches the field name. The type argument fixes the default a caller must pass:
     * Integer for sizes, Integer[] for multi-value settings, Boolean for on/off flags.
     */
    Key<Integer> MsgActivity_disConnectInfo_setTextSize = new Key<>("MsgActivity_disConnectInfo_setTextSize");
    Key<Integer[]> MsgActivity_videoPreviewLayout_setViewMargin = new Key<>("MsgActivity_videoPreviewLayout_setViewMargin");
    Key<Integer> MsgActivity_callText_setTextSize = new Key<>("MsgActivity_callText_setTextSize");
    Key<Boolean> UserInfoActivity_openVideoLayout_setVisibility = new Key<>("UserInfoActivity_openVideoLayout_setVisibility");

    Key<Integer> SettingActivity_startActivityText_setTextSize = new Key<>("SettingActivity_startActivityText_setTextSize");
    Key<Integer[]> SettingActivity_startActivityText_setViewMargin = new Key<>("SettingActivity_startActivityText_setViewMargin");
    Key<String> SettingActivity_gpsTitleText_setText = new Key<>("SettingActivity_gpsTitleText_setText");
    Key<Integer[]> SettingActivity_deviceInfoAction_deviceIDEditText_changeViewSize = new Key<>("SettingActivity_deviceInfoAction_deviceIDEditText_changeViewSize");
    Key<Integer[]> SettingActivity_deviceInfoAction_deviceNameEditText_changeViewSize = new Key<>("SettingActivity_deviceInfoAction_deviceNameEditText_changeViewSize");
    Key<Integer[]> SettingActivity_deviceInfoAction_autoDeviceIDSwitch_changeViewSize = new Key<>("SettingActivity_deviceInfoAction_autoDeviceIDSwitch_changeViewSize");
    Key<Integer[]> SettingActivity_deviceInfoAction_textView_changeViewSize = new Key<>("SettingActivity_deviceInfoAction_textView_changeViewSize");
    Key<Integer> SettingActivity_deviceInfoAction_textView_setTextSize = new Key<>("SettingActivity_deviceInfoAction_textView_setTextSize");


    Key<Integer> DispatchActivity_disConnectText_setTextSize = new Key<>("DispatchActivity_disConnectText_setTextSize");
    Key<Integer> DispatchActivity_conversationBtn_setTextSize = new Key<>("DispatchActivity_conversationBtn_setTextSize");
    Key<Integer> DispatchActivity_contactsBtn_setTextSize = new Key<>("DispatchActivity_contactsBtn_setTextSize");
    Key<Integer> DispatchActivity_myBtn_setTextSize = new Key<>("DispatchActivity_myBtn_setTextSize");

    Key<Integer> DispatchGroupActivity_disConnectText_setTextSize = new Key<>("DispatchGroupActivity_disConnectText_setTextSize");
    Key<Integer[]> ChatMsgViewAdapter_callFileText_setViewMargin = new Key<>("ChatMsgViewAdapter_callFileText_setViewMargin");

    Key<Integer> AnimatedGifDrawable_scale = new Key<>("AnimatedGifDrawable_scale");
    Key<Integer[]> VideoPreviewActivity_relativeLayout2_LayoutParams_setMargins = new Key<>("VideoPreviewActivity_relativeLayout2_LayoutParams_setMargins");
    Key<Integer[]> VideoPreviewActivity_surfaceView_LayoutParams_setMargins = new Key<>("VideoPreviewActivity_surfaceView_LayoutParams_setMargins");
    Key<Boolean> VideoPreviewActivity_mImageViewFlash_setVisibility = new Key<>("VideoPreviewActivity_mImageViewFlash_setVisibility");
    Key<Boolean> VideoPreviewActivity_faceCarOperationLayout_setVisibility = new Key<>("VideoPreviewActivity_faceCarOperationLayout_setVisibility");
    Key<Integer> VideoPreviewActivity_recordLayout_LayoutParams_topMargin = new Key<>("VideoPreviewActivity_recordLayout_LayoutParams_topMargin");
    Key<Integer[]> VideoPreviewActivity_cameraChangeBtn_setViewMargin = new Key<>("VideoPreviewActivity_cameraChangeBtn_setViewMargin");
    Key<Integer[]> VideoPreviewActivity_mImageViewFlash_setViewMargin = new Key<>("VideoPreviewActivity_mImageViewFlash_setViewMargin");
    Key<Integer[]> VideoPreviewActivity_mImageIrSwitch_setViewMargin = new Key<>("VideoPreviewActivity_mImageIrSwitch_setViewMargin");
    Key<Integer[]> VideoPreviewActivity_showThumbnailBtn_setViewMargin = new Key<>("VideoPreviewActivity_showThumbnailBtn_setViewMargin");
    Key<Integer[]> VideoPreviewActivity_previewConfInfoBar_setViewMargin = new Key<>("VideoPreviewActivity_previewConfInfoBar_setViewMargin");
    Key<Integer[]> VideoPreviewActivity_showLatAndLonText_setViewMargin = new Key<>("VideoPreviewActivity_showLatAndLonText_setViewMargin");
    Key<Integer[]> VideoPreviewActivity_recordLayout_setViewMargin = new Key<>("VideoPreviewActivity_recordLayout_setViewMargin");
    Key<Integer[]> VideoPreviewActivity_floatingActionMenu_setViewMargin = new Key<>("VideoPreviewActivity_floatingActionMenu_setViewMargin");
    Key<Integer[]> VideoPreviewActivity_mediaOperationLayout_setViewMargin = new Key<>("VideoPreviewActivity_mediaOperationLayout_setViewMargin");
    Key<Integer[]> VideoPreviewActivity_scanAreaView_setViewMargin = new Key<>("VideoPreviewActivity_scanAreaView_setViewMargin");
    Key<Integer[]> VideoPreviewActivity_showThumbnailBtn_changeViewSize = new Key<>("VideoPreviewActivity_showThumbnailBtn_changeViewSize");
    Key<Integer[]> VideoPreviewActivity_mImageIrSwitch_changeViewSize = new Key<>("VideoPreviewActivity_mImageIrSwitch_changeViewSize");
    Key<Integer[]> VideoPreviewActivity_cameraChangeBtn_changeViewSize = new Key<>("VideoPreviewActivity_cameraChangeBtn_changeViewSize");
    Key<Integer[]> VideoPreviewActivity_mImageViewFlash_changeViewSize = new Key<>("VideoPreviewActivity_mImageViewFlash_changeViewSize");
    Key<Integer[]> VideoPreviewActivity_zoomNarrowBtn_changeViewSize = new Key<>("VideoPreviewActivity_zoomNarrowBtn_changeViewSize");
    Key<Integer[]> VideoPreviewActivity_zoomEnlargeBtn_changeViewSize = new Key<>("VideoPreviewActivity_zoomEnlargeBtn_changeViewSize");
    Key<Integer[]> VideoPreviewActivity_seekbarNumberView_setViewMargin = new Key<>("VideoPreviewActivity_seekbarNumberView_setViewMargin");

    Key<Integer> VideoPreviewActivity_resolutionView_setTextSize = new Key<>("VideoPreviewActivity_resolutionView_setTextSize");
    Key<Integer> VideoPreviewActivity_remainView_setTextSize = new Key<>("VideoPreviewActivity_remainView_setTextSize");
    Key<Boolean> VideoPreviewActivity_onResume_Orientation_Landscape = new Key<>("VideoPreviewActivity_onResume_Orientation_Landscape");
    Key<Integer[]> PopupGroupDialog_layout_changeViewSize = new Key<>("PopupGroupDialog_layout_changeViewSize");
    Key<Integer[]> LoginFragment_inputLinearLayout_setViewMargin = new Key<>("LoginFragment_inputLinearLayout_setViewMargin");
    Key<Integer[]> LoginFragment_mLoginCheckBox_setViewMargin = new Key<>("LoginFragment_mLoginCheckBox_setViewMargin");
    Key<Integer[]> LoginFragment_mCheckBoxUA_setViewMargin = new Key<>("LoginFragment_mCheckBoxUA_setViewMargin");
    /**
     * This key and the one for operateDiv carry whole LayoutParams objects rather than numbers, so
     * an implementation can return a different params instance for the caller to apply.
     */
    Key<FrameLayout.LayoutParams> CheckUpdateDialog_rootLayout_setLayoutParams = new Key<>("CheckUpdateDialog_rootLayout_setLayoutParams");
    Key<Integer> DownloadManagerActivity_text_setTextSize = new Key<>("DownloadManagerActivity_text_setTextSize");
    Key<Boolean> SystemSettingActivity_irCutSwitch_setVisibility = new Key<>("SystemSettingActivity_irCutSwitch_setVisibility");
    Key<Boolean> SystemSettingActivity_systemPreviewSwitch_setVisibility = new Key<>("SystemSettingActivity_systemPreviewSwitch_setVisibility");
    Key<Integer[]> StatusBarView_batteryText_changeViewSize = new Key<>("StatusBarView_batteryText_changeViewSize");
    Key<Integer[]> StatusBarView_batteryImage_changeViewSize = new Key<>("StatusBarView_batteryImage_changeViewSize");
    Key<Integer[]> StatusBarView_batteryImage2_changeViewSize = new Key<>("StatusBarView_batteryImage2_changeViewSize");
    Key<Integer[]> StatusBarView_sdcardImage_changeViewSize = new Key<>("StatusBarView_sdcardImage_changeViewSize");
    Key<Integer[]> StatusBarView_wifiImage_changeViewSize = new Key<>("StatusBarView_wifiImage_changeViewSize");
    Key<Integer[]> StatusBarView_m4GImage_changeViewSize = new Key<>("StatusBarView_m4GImage_changeViewSize");
    Key<Integer[]> StatusBarView_loginSuccessImage_changeViewSize = new Key<>("StatusBarView_loginSuccessImage_changeViewSize");
    Key<Integer[]> StatusBarView_faceAndCarImage_changeViewSize = new Key<>("StatusBarView_faceAndCarImage_changeViewSize");
    Key<Integer> StatusBarView_remainTimeView_setTextSize = new Key<>("StatusBarView_remainTimeView_setTextSize");
    Key<Integer> StatusBarView_batteryText_setTextSize = new Key<>("StatusBarView_batteryText_setTextSize");
    Key<Integer[]> StatusBarView_rootLayout_setPaddingRelative = new Key<>("StatusBarView_rootLayout_setPaddingRelative");
    Key<Integer> SixPalaceAllSettingAdapter_configure_name_setTextSize = new Key<>("SixPalaceAllSettingAdapter_configure_name_setTextSize");
    Key<Integer[]> PreviewVideoVerticalActivity_showCurrentUserLayout_setViewMargin = new Key<>("PreviewVideoVerticalActivity_showCurrentUserLayout_setViewMargin");
    Key<Integer[]> PreviewVideoVerticalActivity_showCurrentUserLayout_changeViewSize = new Key<>("PreviewVideoVerticalActivity_showCurrentUserLayout_changeViewSize");
    Key<Integer[]> PreviewVideoVerticalActivity_topBarLayout_changeViewSize = new Key<>("PreviewVideoVerticalActivity_topBarLayout_changeViewSize");
    Key<Integer> PreviewVideoVerticalActivity_showCurrentUserTitle_setTextSize = new Key<>("PreviewVideoVerticalActivity_showCurrentUserTitle_setTextSize");
    Key<Integer[]> PreviewVideoVerticalActivity_showCurrentUserTitle_changeViewSize = new Key<>("PreviewVideoVerticalActivity_showCurrentUserTitle_changeViewSize");
    Key<Integer> PreviewVideoVerticalActivity_showCurrentUserAccount_setTextSize = new Key<>("PreviewVideoVerticalActivity_showCurrentUserAccount_setTextSize");
    Key<Integer[]> PreviewVideoVerticalActivity_showCurrentUserAccount_changeViewSize = new Key<>("PreviewVideoVerticalActivity_showCurrentUserAccount_changeViewSize");
    Key<LinearLayout.LayoutParams> PreviewVideoVerticalActivity_operateDiv_LayoutParams = new Key<>("PreviewVideoVerticalActivity_operateDiv_LayoutParams");
    Key<Boolean> DispatchUserUiView_sideBar_setVisibility = new Key<>("DispatchUserUiView_sideBar_setVisibility");
    /**
     * These two keys use Float, matching the float weight field of LinearLayout.LayoutParams.
     */
    Key<Float> VideoPreviewFragment_onlineDeviceLayout_LayoutParam_weight = new Key<>("VideoPreviewFragment_onlineDeviceLayout_LayoutParam_weight");
    Key<Float> VideoPreviewFragment_fragment_LayoutParam_weight = new Key<>("VideoPreviewFragment_fragment_LayoutParam_weight");
    Key<Boolean> StorageSettingActivity_recordTypeLayout_setVisibility = new Key<>("StorageSettingActivity_recordTypeLayout_setVisibility");
    Key<Boolean> StorageSettingActivity_storageSdOnly_setEnable = new Key<>("StorageSettingActivity_storageSdOnly_setEnable");
    Key<Boolean> StorageSettingActivity_storageSdOnly_setClickable = new Key<>("StorageSettingActivity_storageSdOnly_setClickable");
    Key<Boolean> DisplayScreen_searchButton_setVisibility = new Key<>("DisplayScreen_searchButton_setVisibility");
    Key<Integer> SideBar_paint_setTextSize = new Key<>("SideBar_paint_setTextSize");
    Key<Boolean> GpsSettingActivity_rtkRootLayout_setVisibility = new Key<>("GpsSettingActivity_rtkRootLayout_setVisibility");
    Key<Boolean> PhotoSettingActivity_burstPhotoNum_setVisibility = new Key<>("PhotoSettingActivity_burstPhotoNum_setVisibility");
    Key<Boolean> PhotoSettingActivity_burstModeSwitchItem_setVisibility = new Key<>("PhotoSettingActivity_burstModeSwitchItem_setVisibility");
    Key<Boolean> PhotoSettingActivity_tvBurstNums_setVisibility = new Key<>("PhotoSettingActivity_tvBurstNums_setVisibility");
    Key<Boolean> AlarmTypeSettingActivity_sosAlarmTimeLayout_setVisibility = new Key<>("AlarmTypeSettingActivity_sosAlarmTimeLayout_setVisibility");
    Key<Boolean> AlarmTypeSettingActivity_nearElectricAlarmLayout_setVisibility = new Key<>("AlarmTypeSettingActivity_nearElectricAlarmLayout_setVisibility");
    Key<String> OSDTouchSettingActivity_mChannelNameTV_setText = new Key<>("OSDTouchSettingActivity_mChannelNameTV_setText");
    Key<Integer> MPUBluetoothListAdapter_connectBtn_setTextSize = new Key<>("MPUBluetoothListAdapter_connectBtn_setTextSize");
    Key<Integer> MessageSettingActivity_configureServer_setTextSize = new Key<>("MessageSettingActivity_configureServer_setTextSize");
    Key<Integer> MessageSettingActivity_configureRouter_setTextSize = new Key<>("MessageSettingActivity_configureRouter_setTextSize");
    Key<Integer> MessageSettingActivity_configureOnlineMode_setTextSize = new Key<>("MessageSettingActivity_configureOnlineMode_setTextSize");
    Key<Integer> MessageSettingActivity_deviceNumberText_setTextSize = new Key<>("MessageSettingActivity_deviceNumberText_setTextSize");
    Key<Integer> MessageSettingActivity_passwordText_setTextSize = new Key<>("MessageSettingActivity_passwordText_setTextSize");
    Key<Integer> MessageSettingActivity_onLineModeRadio_group_setTextSize = new Key<>("MessageSettingActivity_onLineModeRadio_group_setTextSize");
    Key<Boolean> PrimarySettingActivity_usbDiskModeFlip_setVisibility = new Key<>("PrimarySettingActivity_usbDiskModeFlip_setVisibility");
    //隐藏考勤设置
    Key<Boolean> PrimarySettingActivity_attendanceFlip_setVisibility = new Key<>("PrimarySettingActivity_attendanceFlip_setVisibility");
    //隐藏设置页面按钮
    Key<Boolean> PrimarySettingActivity_settingFlip_setVisibility = new Key<>("PrimarySettingActivity_settingFlip_setVisibility");
    //隐藏任务
    Key<Boolean> PrimarySettingActivity_taskFlip_setVisibility = new Key<>("PrimarySettingActivity_taskFlip_setVisibility");
    Key<Boolean> QRActivity_sv_setEnableAnimation = new Key<>("QRActivity_sv_setEnableAnimation");
    Key<Boolean> MainBaseActivity_onResume_Orientation_Landscape = new Key<>("MainBaseActivity_onResume_Orientation_Landscape");
    Key<Boolean> MainBaseActivity_onCreate_Orientation_Landscape = new Key<>("MainBaseActivity_onCreate_Orientation_Landscape");
    Key<Boolean> GoogleMapActivity_onCreate_Orientation_PORTRAIT = new Key<>("GoogleMapActivity_onCreate_Orientation_PORTRAIT");
    /**
     * 特殊对讲降噪
     */
    Key<Boolean> KEY_SPECIAL_AUDIO_DENOISE = new Key<>("special.audio.denoise");
    /**
     * From here the key strings use lower-case dotted names instead of repeating the field name,
     * so the field name and the string no longer match.
     */
    Key<Boolean> KEY_HIDE_RECORD_UI = new Key<>("hide.record.ui");
    Key<Boolean> KEY_HIDE_LOCATION_INFO = new Key<>("hide.location.info");
    //播放列表显示设备名称
    Key<Boolean> KEY_BFTD_SHOW_DEVICE_NAME = new Key<>("bftd.show.device.name");
    Key<Boolean> KEY_HIDE_DEVICE_CONFIGURE_START_ACTIVITY = new Key<>("hide.device.configure.start.activity");
    Key<Boolean> KEY_DEVICE_NOT_HAVE_RECEIVER = new Key<>("device.not.have.receiver");
    Key<Boolean> KEY_HIDE_GPS_TEXT = new Key<>("hide.gps.text");
    Key<Boolean> KEY_NEED_DELAY_INIT_UI = new Key<>("need.delay.init.ui");
    Key<Boolean> KEY_SUPPORT_SHOW_PRESSURE_AND_TEMPERATURE = new Key<>("support.show.pressure.and.temperature");
    //电子防抖
    Key<Boolean> KEY_SPECIAL_VIDEO_STABILIZATION = new Key<>("special.video.stabilization");

    /**
     * Default does nothing, so the toolbar keeps whatever padding it already has.
     */
    default void setMainBaseActivityToolbarPadding(Toolbar toolbar) {
    }

    /**
     * Returns false for every action by default. When a caller passes no extra arguments, the
     * varargs params arrives as an empty array, so an override can check its length before reading
     * it.
     */
    default boolean interceptUIAction(Action action, Object... params) {
        return false;
    }

    /**
     * Returns the same list object it received, and neither flag is read by default.
     */
    default List<String> getFileFormatList(List<String> list, boolean only_zfy_photo) {
        return list;
    }

    /**
     * Returns the given resource id unchanged; getPlatformArrItemId below behaves the same way.
     */
    default int getInfraredArrItemId(int R_id) {
        return R_id;
    }

    default int getPlatformArrItemId(int R_id) {
        return R_id;
    }

    /**
     * Both flags are ignored here, so the position passes straight through.
     */
    default int getFileFormatPosition(int position, boolean bftd_only_showZFY_photo, boolean need_Infrared_tc) {
        return position;
    }

    /**
     * Returns the same LayoutParams instance, so any change an override makes to it also affects
     * the caller's object.
     */
    default LinearLayout.LayoutParams getConfigureLogoLayoutParam(LinearLayout.LayoutParams layoutParams) {
        return layoutParams;
    }

    /**
     * Generic lookup for the Key constants above. It returns obj, the caller's default, unchanged.
     * Because T comes from the key, Key<Boolean> forces a Boolean default and a Boolean result, so
     * the call needs no cast.
     */
    default <T> T getUIGlobalFeature(Key<T> key, T obj) {
        return obj;
    }

    /**
     * Fits a wh_width:wh_height frame inside the view. Only for a portrait ratio does it narrow
     * the width to height times ratio, capped at view_width. For example, view 1920x1080 with
     * ratio 9:16 gives min(1080*9/16, 1920) = min(607, 1920) = 607, where integer division drops
     * the .5. A square or landscape ratio returns view_width unchanged.
     */
    default int getPreviewSurfaceWidth(int view_width, int view_height, int wh_width, int wh_height) {
        // A square ratio (equal sides) takes the landscape path here and in
        // getPreviewSurfaceHeight, so both dimensions are then decided by the height method alone.
        if (wh_width < wh_height) {
            // Multiplying before dividing keeps precision, but view_height * wh_width is int
            // arithmetic and can overflow for very large inputs.
            view_width = Math.min(view_height * wh_width / wh_height, view_width);
        }
        return view_width;
    }

    /**
     * Partner of getPreviewSurfaceWidth; the two split the work. A portrait ratio keeps the full
     * view_height. Otherwise height is width divided by the ratio, capped at view_height. For
     * example, view 1080x1920 with ratio 16:9 gives min(1080*9/16, 1920) = 607.
     */
    default int getPreviewSurfaceHeight(int view_width, int view_height, int wh_width, int wh_height) {
        if (wh_width < wh_height) {
            return view_height;
        } else {
            // When both wh_width and wh_height are 0, the test above is false and this line
            // divides by zero, throwing ArithmeticException.
            return Math.min(view_width * wh_height / wh_width, view_height);
        }
    }

    default String getDeviceName(String name) {
        return name;
    }

    /**
     * Joins the CallTime string resource, one space, and the seconds formatted by
     * BVTimeUtils.secToTime. The context must be non-null because getString is called on it.
     */
    default String getChatMsgViewAlreadyAnswerText(Context context, int timeToSec) {
        return context.getString(R.string.CallTime) + " " + BVTimeUtils.secToTime(timeToSec);
    }

    /**
     * Chooses grid rows from the screen's shape and must stay in step with getSixPalaceGideCol,
     * which runs the same test. A near-square screen gives 2 rows, landscape gives 2 and portrait
     * gives 3, so with the column counts the grid holds 4, 6 or 6 cells.
     */
    default int getSixPalaceGridRow(Activity activity) {
        int rows;
        int screenWidth = CommonUtils.getWidthPixels(activity);
        int screenHeight = CommonUtils.getHeightPixels(activity);
        // Using max and min makes the squareness test independent of orientation; only the later
        // branch looks at which side is longer.
        int maxPel = Math.max(screenWidth, screenHeight);
        int minPel = Math.min(screenWidth, screenHeight);
        // Near-square means the sides differ by less than an eighth of the short side, using
        // integer division. For 1080x1200: 120 < 1080/8 = 135, so 2 rows. For 1920x1080: 840 is
        // not below 135, so orientation decides. Equal sides give 0 < min/8, which is near-square
        // for any side of 8 pixels or more.
        if (maxPel - minPel < minPel / 8) {
            rows = 2;
        } else {
            if (screenWidth > screenHeight) {
                rows = 2;
            } else {
                rows = 3;
            }
        }
        return rows;
    }

    /**
     * Mirror of getSixPalaceGridRow with the same near-square test: near-square gives 2 columns,
     * landscape (width greater than height) gives 3 and portrait gives 2. For example, 1920x1080
     * gives 2 rows by 3 columns and 1080x1920 gives 3 rows by 2 columns.
     */
    default int getSixPalaceGideCol(Activity activity) {
        int columns;
        int screenWidth = CommonUtils.getWidthPixels(activity);
        int screenHeight = CommonUtils.getHeightPixels(activity);
        int maxPel = Math.max(screenWidth, screenHeight);
        int minPel = Math.min(screenWidth, screenHeight);
        if (maxPel - minPel < minPel / 8) {
            columns = 2;
        } else {
            if (screenWidth > screenHeight) {
                columns = 3;
            } else {
                columns = 2;
            }
        }
        return columns;
    }

    /**
     * Spacing is 15 when Utils.isZFY() is true and 20 otherwise; the value is returned as a plain
     * number and the caller decides its unit.
     */
    default int getSixPalaceGridViewSpacing() {
        return Utils.isZFY() ? 15 : 20;
    }

    /**
     * Returns the size stored by the last measure pass, so calling this before the ViewPager has
     * been measured yields 0. The argument must be non-null.
     */
    default int getSixPalaceViewPagerHeight(ViewPager sixPalaceViewPager) {
        return sixPalaceViewPager.getMeasuredHeight();
    }

    /**
     * The sidebar's left edge is not read by default, so the touch x comes back unchanged;
     * getSideBarYPos does the same for top and y.
     */
    default float getSideBarXPos(int sideBarLeft, float x) {
        return x;
    }

    default float getSideBarYPos(int sideBarTop, float y) {
        return y;
    }

    /**
     * Text passes through unchanged, including null.
     */
    default String getChatMsgViewCallFileText(String text) {
        return text;
    }

    default String getChannelOSDItemName(String originalName) {
        return originalName;
    }

    /**
     * Returns 0 for every item type, including null, because the type is never read.
     */
    default int getSixPalaceItemTextSize(SixPalaceItem.Type type) {
        return 0;
    }

    /**
     * Position passes through unchanged; getShowMapOrPTZPopupWindowWidthScale below does the same
     * for the width scale.
     */
    default int getOSDSettingSeekbarYPos(int seekbar_ypos) {
        return seekbar_ypos;
    }

    default float getShowMapOrPTZPopupWindowWidthScale(float width_scale) {
        return width_scale;
    }

    /**
     * Returns the descriptor it was given, so the caller's existing icon stays in use.
     */
    default BitmapDescriptor getGaoDeMapLocationIcon(BitmapDescriptor loc_icon_exist) {
        return loc_icon_exist;
    }

    /**
     * Default does nothing, leaving the surface view's size as the caller set it.
     */
    default void fixPreviewSurfaceStretch(ResizeAbleSurfaceView surfaceView) {
    }

    /**
     * The same Menu instance comes back with no items added or removed;
     * specialDialogPreviewDeviceMenu below behaves the same way.
     */
    default Menu specialDisplayScreenMenu(Menu menu) {
        return menu;
    }

    default Menu specialDialogPreviewDeviceMenu(Menu menu) {
        return menu;
    }

    /**
     * Values passed as the action argument of interceptUIAction; with the default there, no value
     * is handled.
     */
    enum Action {//需要特色功能的行为
        TEST, ADD_70_MINUTES_RECORD_TIME
    }
}
