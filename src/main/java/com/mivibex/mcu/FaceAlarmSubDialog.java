/*
 * Fills the inherited face-alarm dialog with this app's labels and with values from the inherited
 * alarmEntity and alarmJson, which are read after super.initData. The recognized face comes from
 * the alarm's embedded image resources. The registered face comes from the local face cache, or
 * from a queued download when it is not cached. The type and source lines come from the entity's
 * labels and annotations. The source is resolved against this client's id and the session's
 * channel list. The Detail button opens one of two screens depending on a shared flag, and
 * attachBaseContext applies the app's own locale on API 24 and above.
 */
package com.mivibex.mcu;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.mivibex.adapter.BVCU_PUChannelInfo;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.common.MCULanguage;
import com.mivibex.common.Utils;
import com.mivibex.libbvface.common.FaceDataManager;
import com.mivibex.libbvface.dialog.FaceAlarmDialog;
import com.mivibex.libbvface.entity.FaceDataRecord;
import com.mivibex.libbvface.entity.WebSocketAlarmEntity;
import com.mivibex.libbvface.sqlite.FaceDBAdapter;
import com.mivibex.service.MCUApplication;

import java.util.Locale;

public class FaceAlarmSubDialog extends FaceAlarmDialog {
    private MCUApplication mcu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These labels run after super.onCreate, so they replace whatever text the parent dialog
        // set.
        titleText.setText(R.string.FaceRecognition);
        typeLabel.setText(R.string.WarningType);
        nameLabel.setText(R.string.FaceName);
        scoreLabel.setText(R.string.Similarity);
        sourceLabel.setText(R.string.Source);
        okBtn.setText(R.string.Detail);
        cancelBtn.setText(R.string.Close);

        okBtn.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initData() {
        super.initData();

        // mcu is set here because the source lookup below and onClick both depend on it.
        mcu = (MCUApplication) getApplication();

        // Without an alarm entity the dialog closes at once and none of the fields are filled.
        if (alarmEntity == null) {
            finish();
            return;
        }

        if (alarmJson != null) {
            // The sub_image data string works as a key that setImage matches against the entity's
            // image resources.
            if (alarmJson.sub_image != null) {
                setImage(recognizedImage, alarmJson.sub_image.data);
            }
            if (alarmJson.person != null && alarmJson.person.uid != null) {
                String imageUid = FaceDBAdapter.getInstance(FaceAlarmSubDialog.this).getImageUidByPersonUid(alarmJson.person.uid);
                // When the person has no image uid in the local face database, a toast is shown
                // and the original image view is left unchanged.
                if (TextUtils.isEmpty(imageUid)) {
                    Log.d(TAG, "person uid: " + alarmJson.person.uid + ", uid: [" + imageUid + "]");
                    ToastUtils.showToast(FaceAlarmSubDialog.this, getString(R.string.NoPersonInfoInLocalFaceDB));
                } else {
                    FaceDataManager manager = FaceDataManager.getInstance(FaceAlarmSubDialog.this);
                    // A cached file loads at once. Otherwise a download is queued, and its
                    // callback reaches the views through runOnUiThread, unless the dialog has been
                    // destroyed by then. A result of 0 loads the file, and any other result shows
                    // the load-failed picture.
                    if (manager.isExistImageFile(imageUid)) {
                        Glide.with(FaceAlarmSubDialog.this)
                                .load(manager.getImageFileBitmap(imageUid))
                                .into(originalImage);
                    } else {
                        manager.addDownloadImageFileTask(imageUid, result -> runOnUiThread(() -> {
                            if (isDestroyed()) {
                                return;
                            }
                            if (result == 0) {
                                Glide.with(FaceAlarmSubDialog.this)
                                        .load(manager.getImageFileBitmap(imageUid))
                                        .into(originalImage);
                            } else {
                                originalImage.setImageResource(R.drawable.ic_picture_loadfailed);
                            }
                        }));
                    }
                }
            }
            if (alarmJson.person != null && alarmJson.person.name != null) {
                nameText.setText(alarmJson.person.name);
            }
            if (alarmJson.similar != null) {
                // A percent sign is appended, so a similarity of 87 shows as "87%".
                String similar = alarmJson.similar + "%";
                scoreText.setText(similar);
            }
        }
        if (alarmEntity.labels != null && alarmEntity.labels.type != null) {
            typeText.setText(alarmEntity.labels.type);
        }
        // An alarm with no source id counts as coming from the local face database.
        if (alarmEntity.annotations != null && alarmEntity.annotations.source != null && !TextUtils.isEmpty(alarmEntity.annotations.source.id)) {
            String sourceId = alarmEntity.annotations.source.id;
            // A source id that matches this client's id, ignoring case, is shown as the current
            // device.
            if (sourceId != null && mcu.getServerParam() != null && sourceId.equalsIgnoreCase(mcu.getServerParam().szClientID)) {
                sourceText.setText(R.string.currentDevice);
            } else {
                // For any other id, the session's channel list is searched. A match with a name
                // shows that name followed by the id in parentheses, and without one only the raw
                // id is shown.
                BVCU_PUChannelInfo puChannelInfo = mcu.getSession().findPUChannelInfo(sourceId);
                if (puChannelInfo != null && puChannelInfo.szPUName != null) {
                    String puName = puChannelInfo.szPUName;
                    sourceText.setText(Utils.changeTextColor(new String[]{"", "#9e9e9e"}, puName, "(" + sourceId + ")"));
                } else {
                    sourceText.setText(sourceId);
                }
            }
        } else {
            sourceText.setText(R.string.LocalFaceDatabase);
        }
    }

    @Override
    public void onClick(View v) {
        // The Detail button opens the record list when the shared face-manager flag is set, and
        // the detail screen otherwise. super.onClick runs for every click, including this one.
        if (v.getId() == okBtn.getId()) {
            if (mcu.getMcuShareDate().isFaceManagerVisible()) {
                startActivity(new Intent(this, FaceAlarmRecordActivity.class));
            } else {
                startActivity(new Intent(this, FaceAlarmDetailActivity.class));
            }
        }
        super.onClick(v);
    }

    @Override
    protected void attachBaseContext(Context context) {
        // Only on API 24 and above is the context replaced by one using the locale from
        // MCULanguage. Older versions get the context unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Locale language = MCULanguage.getLocale(context);
            Configuration configuration = context.getResources().getConfiguration();
            configuration.setLocale(language);
            context = context.createConfigurationContext(configuration);
            super.attachBaseContext(context);
        } else {
            super.attachBaseContext(context);
        }
    }

    /**
     * Returns null when Base64.decode throws on malformed input, and also when BitmapFactory
     * cannot decode the bytes into an image.
     */
    private Bitmap getBase64Bitmap(String imageStr) {
        try {
            byte[] b = Base64.decode(imageStr, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(b, 0, b.length);
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
        return null;
    }

    /**
     * A null key does nothing. Each entity image with a non-empty key and data equal to the key is
     * saved through FaceDataManager. The saved local path is loaded when there is one, and
     * otherwise the base64 data is decoded straight into a bitmap. Every matching entry is handled
     * in turn.
     */
    protected void setImage(ImageView recognizedImage, String key) {
        if (key != null) {
            if (alarmEntity.resources != null && alarmEntity.resources.images != null && !alarmEntity.resources.images.isEmpty()) {
                for (WebSocketAlarmEntity.Resource image : alarmEntity.resources.images) {
                    if (image != null && !TextUtils.isEmpty(image.key) && !TextUtils.isEmpty(image.data) && image.key.equals(key)) {
                        FaceDataRecord record = FaceDataManager.getInstance(this).saveRecognizedFileBitmap(image.key, image.fileId, image.data);
                        if (record != null && !TextUtils.isEmpty(record.getLocalPath())) {
                            Glide.with(this).load(record.getLocalPath()).into(recognizedImage);
                        } else {
                            Bitmap bmp = getBase64Bitmap(image.data);
                            if (bmp != null) {
                                Glide.with(this).load(bmp).into(recognizedImage);
                            }
                        }
                    }
                }
            }
        }
    }
}
