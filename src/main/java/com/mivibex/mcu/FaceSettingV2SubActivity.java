/*
 * Specialises an inherited face-recognition settings screen for this app. It relabels the base
 * class's widgets and points face data storage at the app's face root path. It blocks some actions
 * until the user is logged in, or until car-plate and face recognition are stopped. A scan button
 * fills four activation-code fields from a QR code. Before the screen is built, the context is
 * rebuilt in a locale chosen from a stored language index; toggling the face-check switch then
 * adds or removes face processing in the preview helper.
 */
package com.mivibex.mcu;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.view.SwitchItem;
import com.mivibex.common.ColorUtils;
import com.mivibex.common.HttpApiManager;
import com.mivibex.common.MCUPath;
import com.mivibex.dispatch.VideoRecordSubActivity;
import com.mivibex.framework.features.DeviceManager;
import com.mivibex.framework.features.IOtherFeature;
import com.mivibex.libbvface.FaceHelper;
import com.mivibex.libbvface.FaceSettingV2Activity;
import com.mivibex.libbvface.common.FaceDataManager;
import com.mivibex.service.MCUApplication;
import com.mivibex.view.zbar.QrConfig;
import com.mivibex.view.zbar.QrManager;

import java.util.Locale;

public class FaceSettingV2SubActivity extends FaceSettingV2Activity {

    /**
     * Set in onCreate from the application context; the overrides below read it, so they rely on
     * onCreate having already run.
     */
    private MCUApplication mcu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ColorUtils.setStatusBarColor(this);

        mcu = (MCUApplication) getApplicationContext();

        // Directs FaceDataManager to keep its files under the app's own face root path.
        FaceDataManager.getInstance(this).setSaveRootPath(MCUPath.MCU_PATH_FACE_ROOT);

        // These widgets come from the base class, so relabelling them must follow super.onCreate,
        // which is where they exist.
        rootLayout.setBackground(getResources().getDrawable(R.drawable.bw_background_all));
        titleText.setText(getString(R.string.BvFaceSetting));
        faceCheckSwitch.setName(getString(R.string.BvFaceEnable));
        faceAutoModeSwitch.setName(getString(R.string.BvFacePatrolAutoMode));
        faceManualModeSwitch.setName(getString(R.string.BvFaceScreeningManualMode));
        faceCompareSwitch.setName(getString(R.string.BvFaceComparisonDevice));
        faceUploadSwitch.setName(getString(R.string.BvFaceUploadAfterComparison));
        faceUploadAllSwitch.setName(getString(R.string.BvFaceUploadAllFace));
        faceRegisterBtn.setText(getString(R.string.BvFaceRegistration));
        faceAddImageBtn.setText(getString(R.string.BvFaceAddImage));
        faceUploadInfoBtn.setText(getString(R.string.BvFaceUploadToServer));
        faceDeleteAllBtn.setText(getString(R.string.BvDeleteLocalFaceDatabase));
        faceDownloadServerFaceBtn.setText(getString(R.string.BvFaceDownload));
        faceShowAlarmSwitch.setName(getString(R.string.DisplayAlarmDialog));
        localFaceAlarmSwitch.setName(getString(R.string.DisplayLocalAlarmDialog));

        // The local alarm switch shows only when the shared data says the face manager is visible;
        // otherwise GONE also frees its layout space.
        if (mcu.getMcuShareDate().isFaceManagerVisible()) {
            localFaceAlarmSwitch.setVisibility(View.VISIBLE);
        } else {
            localFaceAlarmSwitch.setVisibility(View.GONE);
        }

        // 设置手机拍照的照片旋转角度
        FaceHelper.setRegisterTakePhotoRotationAngle(
                DeviceManager.getOtherGlobalFeature(IOtherFeature.KEY_FACE_TAKE_PHOTO_ROTATION_ANGLE, 90).intValue());

        // Scanning is refused while car-plate recognition (initialised and enabled) or face check
        // (initialised and on) is active, and each case gets its own message.
        scanImageView.setOnClickListener(v -> {
            // 如果打开了车牌识别或人脸识别，需要先关闭才能扫码
            if (VideoPreviewFaceCarHelper.getInstance().isAlreadyInitCar()
                    && mcu.getMcuShareDate().getLocalCarLicensePlateParam().bEnable) {
                // Checked inside the car branch so that when both recognitions run the user sees
                // one combined message rather than only the car one.
                if (VideoPreviewFaceCarHelper.getInstance().isAlreadyInitFace()
                        && FaceHelper.getLocalFaceParam().bFaceCheck) {
                    Toast.makeText(mcu, R.string.CloseCarAndFaceRecognition, Toast.LENGTH_SHORT).show();
                    Log.i("FaceSettingV2", "请先关闭车牌和人脸识别");
                    return;
                }
                Toast.makeText(mcu, R.string.CloseCarRecognition, Toast.LENGTH_SHORT).show();
                Log.i("FaceSettingV2", "请先关闭车牌识别");
                return;
            }
            if (VideoPreviewFaceCarHelper.getInstance().isAlreadyInitFace()
                    && FaceHelper.getLocalFaceParam().bFaceCheck) {
                Toast.makeText(mcu, R.string.CloseFaceRecognition, Toast.LENGTH_SHORT).show();
                Log.i("FaceSettingV2", "请先关闭人脸识别");
                return;
            }

            // Only the title text and title colour come from resources; the description text is
            // set but hidden by setShowDes(false).
            QrConfig options = new QrConfig.Builder()
                    .setDesText("(识别二维码)")
                    .setShowDes(false)
                    .setShowLight(true)
                    .setShowTitle(true)
                    .setShowAlbum(true)
                    .setCornerColor(Color.WHITE)
                    .setLineColor(Color.WHITE)
                    .setLineSpeed(3000)
                    .setScanType(1)
                    .setScanViewType(1)
                    .setCustombarcodeformat(25)
                    .setPlaySound(true)
                    .setNeedCrop(true)
                    .setIsOnlyCenter(false)
                    .setTitleText(getString(R.string.BvFaceSetting))
                    .setTitleTextColor(Color.WHITE)
                    .setShowZoom(false)
                    .create();

            // The result must split on "-" into exactly four parts: "AB-CD-EF-GH" fills the four
            // edits in order, while "AB-CD-EF-" splits to three parts, since Java drops trailing
            // empty strings, and the toast reports len = 3.
            QrManager.getInstance().init(options).startScan(this, result -> {
                // Any exception while parsing or filling the fields, such as a null result, ends
                // in the same format-error toast.
                try {
                    // 校验是否有效激活码
                    String[] results = result.split("-");
                    if (results.length != 4) {
                        ToastUtils.showToast(mcu, getString(R.string.QRcode_format_incorrect) + ", len = " + results.length);
                        return;
                    }
                    faceActiveKeyOneEdit.setText(results[0]);
                    faceActiveKeyTwoEdit.setText(results[1]);
                    faceActiveKeyThreeEdit.setText(results[2]);
                    faceActiveKeyFourEdit.setText(results[3]);

                    // The code is only placed in the edit fields here; the toast tells the user a
                    // reboot is needed for it to take effect.
                    ToastUtils.showToast(mcu, getString(R.string.Reboot_for_enable));
                } catch (Exception e) {
                    ToastUtils.showToast(mcu, getString(R.string.QRcode_format_incorrect));
                }
            });
        });

        HttpApiManager.getInstance().checkToShowWarningDialog(this);
    }

    /**
     * Passes the same request code on, so the base class can match the album result to its
     * request.
     */
    @Override
    protected void fromAlbum(int reqCode) {
        DeviceManager.jumpAlbumSelectPhoto(this, reqCode);
    }

    @Override
    protected void takePhotoAction(int reqCode) {
        // 当前录制视频和人脸训练模型冲突
        if ((mcu.getPUDeviceinfo().getMediaDir() & 1) == 1) {
            Toast.makeText(this, getString(R.string.TraningNotRecord), Toast.LENGTH_SHORT).show();
            return;
        }
        // Opens the recording activity with the caller's request code so the photo result returns
        // to the base class.
        VideoRecordSubActivity.start(this, reqCode, true);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Below Android N the context is passed through unchanged, so the app's language setting
        // does not apply there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            SharedPreferences sp = base.getSharedPreferences(
                    base.getString(R.string.MCUShareXML), MODE_PRIVATE);
            // 出厂默认语言
            String defaultLanguage = DeviceManager.getOtherGlobalFeature(IOtherFeature.KEY_DEFAULT_LANGUAGE, "-1");
            // 菜单语言设置
            String language = sp.getString(base.getString(R.string.KeyLanguage), defaultLanguage);
            // 未知的语言类型，也是默认中文
            Locale locale;
            // Index 0 and any unlisted index both map to Simplified Chinese: a stored "2" gives
            // Locale.US, while "14" gives Simplified Chinese.
            switch (Integer.parseInt(language)) {
                case 0:
                default:
                    locale = Locale.SIMPLIFIED_CHINESE;
                    break;
                case 1:
                    locale = Locale.TAIWAN;
                    break;
                case 2:
                    locale = Locale.US;
                    break;
                case 3:
                    locale = new Locale("ru", "RU");
                    break;
                case 4:
                    locale = new Locale("ka", "KA");
                    break;
                case 5:
                    locale = new Locale("pt", "PT");
                    break;
                case 6:
                    locale = new Locale("iw", "IL");
                    break;
                case 7:
                    locale = new Locale("ar", "EG");
                    break;
                case 8:
                    locale = new Locale("in", "ID");
                    break;
                case 9:
                    locale = new Locale("es", "ES");
                    break;
                case 10:
                    locale = new Locale("vi", "VN");
                    break;
                case 11:
                    locale = new Locale("sr", "RS");
                    break;
                case 12:
                    locale = Locale.FRANCE;
                    break;
                case 13:
                    locale = Locale.JAPANESE;
                    break;
            }
            // The configuration taken from base's resources is changed in place and then used to
            // derive a new context, so this activity's resources resolve in the chosen locale.
            Configuration configuration = base.getResources().getConfiguration();
            configuration.setLocale(locale);
            configuration.setLocales(new LocaleList(locale));
            base = base.createConfigurationContext(configuration);
            // The base class receives the locale-wrapped context rather than the original one.
            super.attachBaseContext(base);
        } else {
            super.attachBaseContext(base);
        }
    }

    @Override
    public boolean isLogin() {
        // Login state comes from the app's shared data, not from anything held by this screen.
        return mcu.getMcuShareDate().isLogin();
    }

    @Override
    public void onClick(View v) {
        // Only the upload and download buttons need a login; every other click, and these two once
        // logged in, goes on to the base class.
        if ((v.getId() == faceUploadInfoBtn.getId()
                || v.getId() == faceDownloadServerFaceBtn.getId())
                && !mcu.getMcuShareDate().isLogin()) {
            ToastUtils.showToast(mcu, getString(R.string.Please_login_first));
            return;
        }

        super.onClick(v);
    }

    @Override
    public void onSwitchItemCheckedChange(View v, boolean checkedOrOpen) {
        // Only turning an upload switch on needs a login; switching either one off is always
        // passed through.
        if (!mcu.getMcuShareDate().isLogin()
                && checkedOrOpen
                && (v.getId() == faceUploadSwitch.getId() || v.getId() == faceUploadAllSwitch.getId())) {
            ToastUtils.showToast(mcu, getString(R.string.Please_login_first));
            ((SwitchItem) v).setChecked(false);
            return;
        }

        // The base class handles the switch first, and the face-check handling below runs after
        // it.
        super.onSwitchItemCheckedChange(v, checkedOrOpen);

        // Turning face check on raises the camera count for face and then initialises face
        // recognition; turning it off only lowers the count and does not undo the initialisation.
        if (v.getId() == faceCheckSwitch.getId()) {
            if (checkedOrOpen) {
                // 通知底层开始人脸识别
                VideoPreviewFaceCarHelper.getInstance().changeCameraCountForFace(true);
                VideoPreviewFaceCarHelper.getInstance().initFace();
            } else {
                // 通知底层关闭人脸识别
                VideoPreviewFaceCarHelper.getInstance().changeCameraCountForFace(false);
            }
        }
    }
}
