/*
 * Shows the details of one face alarm held by the FaceAlarmWebSocketListener singleton, closing at
 * once when it holds no alarm entity. initData decodes the recognized snapshot from the Base64
 * resource whose key matches the alarm JSON, resolves the enrolled person's original image through
 * the local face database, and loads it from disk or queues a download; it then fills time, type,
 * name, score, address and source. The two resolved UIDs are kept in fields so the click handler
 * can open each image full size, and an address with coordinates opens a map popup.
 */
package com.mivibex.mcu;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.bigwheel.util.BVTimeUtils;
import com.mivibex.common.ColorUtils;
import com.mivibex.libbvface.FaceAlarmWebSocketListener;
import com.mivibex.libbvface.common.FaceDataManager;
import com.mivibex.libbvface.entity.WebSocketAlarmEntity;
import com.mivibex.libbvface.entity.WebSocketAlarmJson;
import com.mivibex.libbvface.sqlite.FaceDBAdapter;
import com.mivibex.service.MCUApplication;
import com.mivibex.view.ShowMapPopupWindow;

import java.util.Date;

/**
 * 人脸预警详情
 *
 */
public class FaceAlarmDetailActivity extends MainBaseActivity implements View.OnClickListener {
    private static final String TAG = "FaceAlarmDetailActivity";

    /**
     * Gives access to the server parameters, whose client ID is compared with the alarm's source
     * ID.
     */
    private MCUApplication mcu;
    /**
     * Both alarm objects come from the listener singleton, not from the intent; alarmJson may be
     * null, in which case images, name and score stay as laid out.
     */
    private WebSocketAlarmEntity alarmEntity;
    private WebSocketAlarmJson alarmJson;

    /**
     * UID of the person's enrolled image from the local face database; null or empty when the
     * person is unknown, and read by the original-image click.
     */
    private String originalUid;
    /**
     * File ID of the matched snapshot resource, read by the recognized-image click.
     */
    private String recognizedUid;

    private TextView titleText;
    private ImageView originalImage;
    private ImageView recognizedImage;
    private TextView timeText;
    private TextView typeText;
    private TextView nameText;
    private TextView addressText;
    private TextView scoreText;
    private TextView sourceText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_alarm_detail);
        ColorUtils.setStatusBarColor(this);

        Toolbar toolbar = findViewById(R.id.activity_face_alarm_detail_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mcu = (MCUApplication) getApplication();

        // The entity must exist before the views are filled, because initData dereferences
        // alarmEntity without checking it.
        if (!initIntentData()) {
            finish();
            return;
        }

        initView();
        initData();
        initAction();
    }

    private boolean initIntentData() {
        alarmEntity = FaceAlarmWebSocketListener.getInstance(this).getAlarmEntity();
        alarmJson = FaceAlarmWebSocketListener.getInstance(this).getAlarmJson();
        // Only the entity decides success; a missing alarmJson merely leaves its fields empty.
        return alarmEntity != null;
    }

    private void initView() {
        titleText = findViewById(R.id.activity_face_alarm_detail_title_text);
        originalImage = findViewById(R.id.activity_face_alarm_detail_original_image);
        recognizedImage = findViewById(R.id.activity_face_alarm_detail_recognized_image);
        timeText = findViewById(R.id.activity_face_alarm_detail_time_text);
        typeText = findViewById(R.id.activity_face_alarm_detail_type_text);
        nameText = findViewById(R.id.activity_face_alarm_detail_name_text);
        addressText = findViewById(R.id.activity_face_alarm_detail_address_text);
        scoreText = findViewById(R.id.activity_face_alarm_detail_score_text);
        sourceText = findViewById(R.id.activity_face_alarm_detail_source_text);
    }

    private void initData() {
        if (alarmJson != null) {
            // A do-while(false) block lets each missing piece leave with break and move on to the
            // next section without nesting the checks.
            do {
                // sub_image.data == resources.images[@index].key
                if (alarmJson.sub_image == null || alarmJson.sub_image.data == null) {
                    break;
                }

                if (alarmEntity.resources == null || alarmEntity.resources.images == null) {
                    break;
                }

                if (alarmEntity.resources.images.isEmpty()) {
                    break;
                }

                String key = alarmJson.sub_image.data;

                // Entries with a null resource, empty key or empty data are skipped; only the
                // first entry whose key matches is used, then the loop stops.
                for (WebSocketAlarmEntity.Resource res : alarmEntity.resources.images) {
                    if (res == null || TextUtils.isEmpty(res.key) || TextUtils.isEmpty(res.data)) {
                        continue;
                    }

                    if (!res.key.equals(key)) {
                        continue;
                    }

                    // The file ID is recorded even if the Base64 fails to decode, so the click can
                    // still open a stored file.
                    recognizedUid = res.fileId;
                    // 预警抓拍原始缩略图Base64数据转换成Bitmap
                    Bitmap recognizedImageBitmap = getBase64Bitmap(res.data);
                    if (recognizedImageBitmap != null) {
                        recognizedImage.setImageBitmap(recognizedImageBitmap);
                    }
                    break;
                }
            } while (false);

            do {
                // Resolves the original image through the person UID; any missing step leaves the
                // image as laid out.
                if (alarmJson.person == null || alarmJson.person.uid == null) {
                    break;
                }

                // 获取原图UID
                originalUid = FaceDBAdapter.getInstance(this).getImageUidByPersonUid(alarmJson.person.uid);
                // An empty UID means the person is not in the local face database; a toast says so
                // and originalUid stays empty.
                if (TextUtils.isEmpty(originalUid)) {
                    Log.d(TAG, "person uid: " + alarmJson.person.uid + ", uid: [" + originalUid + "]");
                    ToastUtils.showToast(this, getString(R.string.NoPersonInfoInLocalFaceDB));
                    break;
                }

                FaceDataManager faceDataManager = FaceDataManager.getInstance(this);
                // A stored image is shown at once; otherwise a download is queued, and its
                // callback switches to the UI thread before touching the view, where result 0
                // loads the downloaded file and any other value shows the load-failed drawable.
                if (faceDataManager.isExistImageFile(originalUid)) {
                    Bitmap originalImageBitmap = faceDataManager.getImageFileBitmap(originalUid);
                    originalImage.setImageBitmap(originalImageBitmap);
                } else {
                    faceDataManager.addDownloadImageFileTask(originalUid, result -> {
                        FaceAlarmDetailActivity.this.runOnUiThread(() ->{
                            if (result == 0) {
                                Bitmap originalImageBitmap = faceDataManager.getImageFileBitmap(originalUid);
                                originalImage.setImageBitmap(originalImageBitmap);
                            } else {
                                originalImage.setImageResource(R.drawable.ic_picture_loadfailed);
                            }
                        });
                    });
                }
            } while (false);

            if (alarmJson.person != null && alarmJson.person.name != null) {
                nameText.setText(alarmJson.person.name);
            }

            if (alarmJson.similar != null) {
                // A percent sign is appended, so a similarity of 87 shows as "87%".
                scoreText.setText(alarmJson.similar + "%");
            }
        }

        /**
        行为类型
         */
        if (alarmEntity.labels != null && alarmEntity.labels.type != null) {
            // Type, time, address and source come from alarmEntity and are filled even when
            // alarmJson is null.
            typeText.setText(alarmEntity.labels.type);
        }

        /**
         * 附加标注信息
         */
        if (alarmEntity.annotations != null) {
            /**
             * 行为发生的时间
             */
            if (alarmEntity.annotations.timestamp != null) {
                // The timestamp is in seconds and Date takes milliseconds; multiplying by a long
                // literal keeps the product in long arithmetic, so 60 becomes 60000 ms.
                Date date = new Date(alarmEntity.annotations.timestamp * 1000L);
                timeText.setText(BVTimeUtils.getFormatTime(date, "yyyy-MM-dd HH:mm:ss"));
            }

            /**
             * 数据来源
             */
            if (alarmEntity.annotations.source != null) {
                if (alarmEntity.annotations.source.address != null) {
                    addressText.setText(alarmEntity.annotations.source.address);
                    // 行为发生位置
                    WebSocketAlarmEntity.GPS gps = alarmEntity.annotations.source.gps;
                    // The address is styled as a link and made clickable only when both
                    // coordinates exist, which lets onClick read annotations.source.gps without
                    // checking its parents.
                    if (gps != null && gps.lat != null && gps.lng != null) {
                        addressText.setTextColor(getResources().getColor(R.color.bw_main_title_bg));
                        addressText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                        addressText.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
                        addressText.setOnClickListener(this);
                    }
                }

                if (!TextUtils.isEmpty(alarmEntity.annotations.source.id)) {
                    // A source ID equal to this client's ID, ignoring case, shows as the current
                    // device; any other ID is shown as is.
                    if (alarmEntity.annotations.source.id.equalsIgnoreCase(mcu.getServerParam().szClientID)) {
                        sourceText.setText(R.string.currentDevice);
                    } else {
                        sourceText.setText(alarmEntity.annotations.source.id);
                    }
                }
            }
        }
    }

    private void initAction() {
        originalImage.setOnClickListener(this);
        recognizedImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Views are told apart by ID; the address branch rechecks the coordinates before opening
        // the map popup at the bottom of the content view.
        if (view.getId() == addressText.getId()) {
            final WebSocketAlarmEntity.GPS gps = alarmEntity.annotations.source.gps;
            if (gps == null || gps.lat == null || gps.lng == null) {
                return;
            }

            ShowMapPopupWindow showMapPopupWindow =
                new ShowMapPopupWindow(FaceAlarmDetailActivity.this,
                    2, gps.lat, gps.lng);

            Log.d(TAG, "address: " + gps.lat + ", " + gps.lng);
            showMapPopupWindow.showAtLocation((View) findViewById(android.R.id.content),
                Gravity.BOTTOM, 0, 0);
        } else if (view.getId() == originalImage.getId()) {
            FaceDataManager faceDataManager = FaceDataManager.getInstance(this);
            // The viewer opens only when the original image exists locally, for example after the
            // download started in initData has finished.
            if (faceDataManager.isExistImageFile(originalUid)) {
                Intent intent = new Intent(this, ImageViewPagerActivity.class);
                intent.putExtra("filePath", faceDataManager.getImageFilePath(originalUid));
                intent.putExtra("viewMode", "only");
                intent.putExtra("title", getString(R.string.OriginalImage));
                startActivity(intent);
            }
        } else if (view.getId() == recognizedImage.getId()) {
            FaceDataManager faceDataManager = FaceDataManager.getInstance(this);
            // The recognized image opens only when a stored file exists for recognizedUid, which
            // stays unset when no resource key matched.
            if (faceDataManager.isExistRecognizedFile(recognizedUid)) {
                Intent intent = new Intent(this, ImageViewPagerActivity.class);
                intent.putExtra("filePath", faceDataManager.getRecognizedFilePath(recognizedUid));
                intent.putExtra("viewMode", "only");
                intent.putExtra("title", getString(R.string.IdentificationImage));
                startActivity(intent);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        // Up finishes the activity and still passes the item on to the superclass.
        if (i == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Malformed Base64 throws and is logged, and bytes that are not an image make BitmapFactory
     * return null, so callers get null in both cases and keep their current image.
     */
    private Bitmap getBase64Bitmap(String base64) {
        try {
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
        return null;
    }

    /**
     * Sets view from every image resource whose key equals szKey, so with several matches the last
     * decodable one is shown; a null key or no resources leaves the view unchanged.
     */
    private void setImage(ImageView view, String szKey) {
        do {
            if (szKey == null) {
                break;
            }

            if (alarmEntity.resources == null || alarmEntity.resources.images == null) {
                break;
            }

            if (alarmEntity.resources.images.isEmpty()) {
                break;
            }

            for (WebSocketAlarmEntity.Resource res : alarmEntity.resources.images) {
                if (res == null || TextUtils.isEmpty(res.key) || TextUtils.isEmpty(res.data)) {
                    continue;
                }

                if (!res.key.equals(szKey)) {
                    continue;
                }

                // 预警抓拍原始缩略图Base64数据转换成Bitmap
                Bitmap recognizedImageBitmap = getBase64Bitmap(res.data);
                if (recognizedImageBitmap != null) {
                    view.setImageBitmap(recognizedImageBitmap);
                }
            }
        }while(false);
    }

}
