package com.mivibex.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mivibex.entity.BrandParam;
import com.mivibex.mcu.BrandActivity;
import com.mivibex.service.MCUApplication;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The brand (name badge) screen: after displayInterval seconds without a touch BrandActivity is
 * shown; the badge bitmap is drawn from BrandParam; the platform reads and sets the badge texts
 * through the "brand_config" part of the device JSON config.
 */
public class BrandUtils {
    private static final String TAG = "BrandUtils";

    private static final String BRAND_CONFIG = "brand_config";
    private static final String BRAND_NAME = "name";
    private static final String BRAND_JOB = "job";
    private static final String BRAND_NUMBER = "number";
    private static final String BRAND_COMPANY_NAME = "company_name";

    /**
     * File the custom background (background index 3) is kept in.
     */
    private static final String CUSTOM_BACKGROUND_NAME = "brand_background.jpg";

    /**
     * Background colours of the General, State Grid and China Railway badges.
     */
    private static final int[] BACKGROUND_COLORS = {0xFF2B3A4A, 0xFF006B3F, 0xFF1F4E9C};

    private static BrandUtils brandUtils;

    private MCUApplication mcu;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable showBrandRunnable = new Runnable() {
        @Override
        public void run() {
            if (mcu == null || !mcu.getMcuShareDate().getBrandParam().isEnable()) {
                return;
            }
            Intent intent = new Intent(mcu, BrandActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mcu.startActivity(intent);
        }
    };

    private BrandUtils() {
    }

    public static synchronized BrandUtils getInstance() {
        if (brandUtils == null) {
            brandUtils = new BrandUtils();
        }
        return brandUtils;
    }

    public void init(Context context) {
        mcu = (MCUApplication) context.getApplicationContext();
    }

    public void unInit() {
        stopCheckClickTask();
        mcu = null;
    }

    /**
     * Restarts the idle countdown; does nothing while the badge is disabled.
     */
    public void startCheckClickTask() {
        handler.removeCallbacks(showBrandRunnable);
        if (mcu == null) {
            return;
        }
        BrandParam brandParam = mcu.getMcuShareDate().getBrandParam();
        if (brandParam.isEnable() && brandParam.getDisplayInterval() > 0) {
            handler.postDelayed(showBrandRunnable, brandParam.getDisplayInterval() * 1000L);
        }
    }

    public void stopCheckClickTask() {
        handler.removeCallbacks(showBrandRunnable);
    }

    private static File getCustomBackgroundFile(Context context) {
        return new File(context.getFilesDir(), CUSTOM_BACKGROUND_NAME);
    }

    /**
     * Saves the picked picture as the custom background and asks the badge to redraw (3365).
     */
    public void convertUri2Jpg(MCUApplication mcu, Uri uri) {
        try (InputStream in = mcu.getContentResolver().openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                Log.w(TAG, "convertUri2Jpg: not a picture " + uri);
                return;
            }
            try (FileOutputStream out = new FileOutputStream(getCustomBackgroundFile(mcu))) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            EventBus.getDefault().post(new EventBusMessage(3365));
        } catch (Exception e) {
            Log.e(TAG, "convertUri2Jpg: " + e.getMessage());
        }
    }

    /**
     * The badge at screen size: the chosen background with name, job, number and company name
     * centred on it.
     */
    public Bitmap drawTextOnBitmap() {
        DisplayMetrics dm = mcu.getResources().getDisplayMetrics();
        int width = Math.max(1, dm.widthPixels);
        int height = Math.max(1, dm.heightPixels);
        BrandParam brandParam = mcu.getMcuShareDate().getBrandParam();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Bitmap custom = null;
        if (brandParam.getBackground() == 3) {
            File file = getCustomBackgroundFile(mcu);
            if (file.exists()) {
                custom = BitmapFactory.decodeFile(file.getAbsolutePath());
            }
        }
        if (custom != null) {
            canvas.drawBitmap(Bitmap.createScaledBitmap(custom, width, height, true), 0, 0, null);
        } else {
            int index = brandParam.getBackground();
            canvas.drawColor(index >= 0 && index < BACKGROUND_COLORS.length ? BACKGROUND_COLORS[index] : BACKGROUND_COLORS[0]);
        }
        List<String> lines = new ArrayList<>();
        for (String text : new String[]{brandParam.getName(), brandParam.getJob(), brandParam.getNumber(), brandParam.getCompanyName()}) {
            if (!TextUtils.isEmpty(text)) {
                lines.add(text);
            }
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(Math.min(width, height) / 10f);
        float lineHeight = paint.getFontSpacing();
        float y = (height - lineHeight * lines.size()) / 2f - paint.ascent();
        for (String line : lines) {
            canvas.drawText(line, width / 2f, y, paint);
            y += lineHeight;
        }
        return bitmap;
    }

    /**
     * Adds the brand_config object to the config schema while the brand item is offered.
     */
    public static void createBrandConfig(MCUApplication mcu, List<SchemaGeneratorGsonNoFile.FieldConfig> fields) {
        if (!mcu.getMcuShareDate().isBrandItemVisible()) {
            return;
        }
        List<SchemaGeneratorGsonNoFile.FieldConfig> children = new ArrayList<>();
        children.add(new SchemaGeneratorGsonNoFile.FieldConfig(BRAND_NAME, "string", null, "", "name", ""));
        children.add(new SchemaGeneratorGsonNoFile.FieldConfig(BRAND_JOB, "string", null, "", "job", ""));
        children.add(new SchemaGeneratorGsonNoFile.FieldConfig(BRAND_NUMBER, "string", null, "", "number", ""));
        children.add(new SchemaGeneratorGsonNoFile.FieldConfig(BRAND_COMPANY_NAME, "string", null, "", "company name", ""));
        fields.add(new SchemaGeneratorGsonNoFile.FieldConfig(BRAND_CONFIG, "object", null, null, "brand", "", children));
    }

    /**
     * Returns jsonString with brand_config set to the current badge texts (unchanged while the
     * brand item is not offered, or when jsonString is not a JSON object).
     */
    public static String getBrandParamJson(MCUApplication mcu, String jsonString) {
        if (!mcu.getMcuShareDate().isBrandItemVisible()) {
            return jsonString;
        }
        try {
            JsonObject jsonObject = TextUtils.isEmpty(jsonString) ? new JsonObject()
                    : JsonParser.parseString(jsonString).getAsJsonObject();
            BrandParam brandParam = mcu.getMcuShareDate().getBrandParam();
            JsonObject brand = new JsonObject();
            brand.addProperty(BRAND_NAME, nonNull(brandParam.getName()));
            brand.addProperty(BRAND_JOB, nonNull(brandParam.getJob()));
            brand.addProperty(BRAND_NUMBER, nonNull(brandParam.getNumber()));
            brand.addProperty(BRAND_COMPANY_NAME, nonNull(brandParam.getCompanyName()));
            jsonObject.add(BRAND_CONFIG, brand);
            return jsonObject.toString();
        } catch (Exception e) {
            Log.e(TAG, "getBrandParamJson: " + e.getMessage());
            return jsonString;
        }
    }

    /**
     * Takes the badge texts from brand_config of a platform config, saves them and redraws the
     * badge. Members missing from brand_config keep their value.
     */
    public static void parseBrandParamJson(MCUApplication mcu, String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            return;
        }
        try {
            JsonObject jsonObject = JsonParser.parseString(jsonString).getAsJsonObject();
            if (!jsonObject.has(BRAND_CONFIG)) {
                return;
            }
            JsonObject brand = jsonObject.getAsJsonObject(BRAND_CONFIG);
            BrandParam brandParam = mcu.getMcuShareDate().getBrandParam();
            if (brand.has(BRAND_NAME)) {
                brandParam.setName(brand.get(BRAND_NAME).getAsString());
            }
            if (brand.has(BRAND_JOB)) {
                brandParam.setJob(brand.get(BRAND_JOB).getAsString());
            }
            if (brand.has(BRAND_NUMBER)) {
                brandParam.setNumber(brand.get(BRAND_NUMBER).getAsString());
            }
            if (brand.has(BRAND_COMPANY_NAME)) {
                brandParam.setCompanyName(brand.get(BRAND_COMPANY_NAME).getAsString());
            }
            MCUSaveConfig.getInstance(mcu).saveBrandParam();
            EventBus.getDefault().post(new EventBusMessage(3365));
        } catch (Exception e) {
            Log.e(TAG, "parseBrandParamJson: " + e.getMessage());
        }
    }

    private static String nonNull(String text) {
        return text == null ? "" : text;
    }
}
