/*
 * Adapts the shared face-settings screen to this app. It sets the status bar, background and label
 * text, and reads the rotation for registration photos from a device feature, with 90 as the
 * fallback. Photo capture is refused when bit 0 of the device's media dir is set, and otherwise
 * opens the video capture screen in mode 2. Validation results from the parent become toasts.
 * Toggling the face-check switch adjusts the camera count in VideoPreviewFaceCarHelper.
 * attachBaseContext maps a stored language index to a Locale before any resources load.
 */
package com.mivibex.mcu;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.view.View;
import android.widget.Toast;

import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.common.ColorUtils;
import com.mivibex.dispatch.VideoRecordSubActivity;
import com.mivibex.framework.features.DeviceManager;
import com.mivibex.framework.features.IOtherFeature;
import com.mivibex.libbvface.FaceHelper;
import com.mivibex.libbvface.FaceSettingActivity;
import com.mivibex.service.MCUApplication;

import java.util.Locale;

public class FaceSettingSubActivity extends FaceSettingActivity {
    private MCUApplication mcu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ColorUtils.setStatusBarColor(this);

        // mcu is kept so that takePhotoAction can read the device's media dir.
        mcu = (MCUApplication) getApplicationContext();

        registerCancelBtn.setText(R.string.BwCancel);

        //设置背景
        Drawable drawable = getResources().getDrawable(R.drawable.bw_background_all);
        rootLayout.setBackground(drawable);

        titleText.setText(getString(R.string.BvFaceSetting));
        faceCheckSwitch.setName(getString(R.string.BvFaceEnable));
        faceAutoModeSwitch.setName(getString(R.string.BvFacePatrolAutoMode));
        faceManualModeSwitch.setName(getString(R.string.BvFaceScreeningManualMode));
        faceCompareSwitch.setName(getString(R.string.BvFaceComparisonDevice));
        faceUploadSwitch.setName(getString(R.string.BvFaceUploadAfterComparison));
        faceUploadAllSwitch.setName(getString(R.string.BvFaceUploadAllFace));
        faceRegisterBtn.setText(getString(R.string.BvFaceRegistration));
        faceDeleteAllBtn.setText(getString(R.string.BvDeleteLocalFaceDatabase));
        faceDownloadServerFaceBtn.setText(getString(R.string.BvFaceDownload));
        updateIpWarningText.setText("*" + getString(R.string.BvFaceUpdateIPWarningText));
        faceUploadPortEdit.setHint(getString(R.string.port));

        int faceCaptureRotation = DeviceManager.getOtherGlobalFeature(IOtherFeature.KEY_FACE_TAKE_PHOTO_ROTATION_ANGLE, 90).intValue();
        // The value is passed to FaceHelper before any registration photo is taken, so every
        // capture from this screen uses it.
        FaceHelper.setRegisterTakePhotoRotationAngle(faceCaptureRotation);
    }

    @Override
    protected void takePhotoAction() {
        // Only bit 0 is tested. For example, a media dir of 0x03 gives 0x03 & 0x01 = 1 and shows
        // the toast, while 0x02 gives 0 and opens capture.
        if (((mcu.getPUDeviceinfo().getMediaDir()) & 0x01) == 0x01) {
            Toast.makeText(this, getString(R.string.TraningNotRecord), Toast.LENGTH_SHORT).show();
        } else {
            // 2:从人脸设置界面跳转到人脸视频抓拍界面
            VideoRecordSubActivity.start(this, 2, true);
        }
    }

    @Override
    protected void actionDetail(FaceSettingActivity.ACTION_ENUM result) {
        // Only InfoIsNull and PortOutOfRange produce a toast. Every other result is ignored here.
        switch (result) {
            case InfoIsNull:
                ToastUtils.showToast(FaceSettingSubActivity.this, getString(R.string.BwInfoNotEmpty));
                break;
            case PortOutOfRange:
                ToastUtils.showToast(FaceSettingSubActivity.this, getString(R.string.portRange));
                break;
            default:
                break;
        }
    }

    @Override
    public void onSwitchItemCheckedChange(View view, boolean isCheck) {
        // The parent's handling runs first, and only then is the camera count for face detection
        // adjusted.
        super.onSwitchItemCheckedChange(view, isCheck);

        if (view.getId() == faceCheckSwitch.getId()) {
            // Turning the switch on raises the camera count and then calls initFace. Turning it
            // off only changes the count.
            if (isCheck) {
                VideoPreviewFaceCarHelper.getInstance().changeCameraCountForFace(true);
                VideoPreviewFaceCarHelper.getInstance().initFace();
            } else {
                VideoPreviewFaceCarHelper.getInstance().changeCameraCountForFace(false);
            }
        }
    }

    @Override
    protected void attachBaseContext(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The stored language comes from the preferences file named by MCUShareXML under the
            // KeyLanguage key. The fallback is the device's default-language feature, or "-1" when
            // that feature is not set.
            SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.MCUShareXML), 0);
            String defaultLang = DeviceManager.getOtherGlobalFeature(IOtherFeature.KEY_DEFAULT_LANGUAGE, "-1");
            String langStr = prefs.getString(context.getString(R.string.KeyLanguage), defaultLang);

            // A stored string that is not numeric makes parseInt throw NumberFormatException. The
            // "-1" fallback parses to -1 and takes the default branch.
            int lang = Integer.parseInt(langStr);

            Locale language;
            // Indexes 0 to 13 each choose a fixed locale. Any other value, such as -1, falls back
            // to Simplified Chinese.
            switch (lang) {
                case 0:
                    language = Locale.SIMPLIFIED_CHINESE;
                    break;
                case 1:
                    language = Locale.TAIWAN;
                    break;
                case 2:
                    language = Locale.US;
                    break;
                case 3:
                    language = new Locale("ru", "RU");
                    break;
                case 4:
                    language = new Locale("ka", "KA");
                    break;
                case 5:
                    language = new Locale("pt", "PT");
                    break;
                case 6:
                    language = new Locale("iw", "IL");
                    break;
                case 7:
                    language = new Locale("ar", "EG");
                    break;
                case 8:
                    language = new Locale("in", "ID");
                    break;
                case 9:
                    language = new Locale("es", "ES");
                    break;
                case 10:
                    language = new Locale("vi", "VN");
                    break;
                case 11:
                    language = new Locale("sr", "RS");
                    break;
                case 12:
                    language = Locale.FRANCE;
                    break;
                case 13:
                    language = Locale.JAPANESE;
                    break;
                default:
                    language = Locale.SIMPLIFIED_CHINESE;
                    break;
            }

            Configuration configuration = context.getResources().getConfiguration();
            configuration.setLocale(language);
            // Setting the locale list to this single locale makes resource lookups resolve against
            // it alone.
            configuration.setLocales(new LocaleList(language));
            context = context.createConfigurationContext(configuration);
            super.attachBaseContext(context);
        } else {
            // Below API 24 the context is passed on unchanged, so the stored language is not
            // applied here.
            super.attachBaseContext(context);
        }
    }

}
