/*
 * Adapts the shared peripheral layer to one device model: it maps hardware keys to system actions,
 * sets camera rotations, drives LEDs by writing single bytes to sysfs nodes, and draws a 250x128
 * monochrome screen image. init must run first, because every other method reads the application
 * object it stores. The screen path draws a bitmap in updateConfig or showTime, then showBitmap
 * scales it, rotates it by 180 degrees, packs it to one bit per pixel and sends it through the
 * consumer IR service's transmit call. The name, job text and icon path are kept in the
 * application's share-data object: parserConfigJsonString and getUserIcon write them, and
 * getConfigJsonString and updateConfig read them back.
 */
package com.mivibex.framework.phl;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.hardware.ConsumerIrManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mivibex.bigwheel.util.BVTimeUtils;
import com.mivibex.common.SchemaGeneratorGsonNoFile;
import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.features.ICameraFeature;
import com.mivibex.framework.features.IOtherFeature;
import com.mivibex.framework.phl.bean.PhlKeyEvent;
import com.mivibex.mcu.R;
import com.mivibex.sdk.bean.BVAuth_Request;
import com.mivibex.service.MCUApplication;
import com.mivibex.usermanager.UserObserver;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class V10Phl extends IPhl implements ICameraFeature, IOtherFeature {
    private static final String TAG = "V10Phl";

    // 红色LED灯控制节点
    private static final String NODE_RED1 = "/sys/devices/platform/sprd-panel-if/display/panel0/red1";
    private static final String NODE_RED2 = "/sys/devices/platform/sprd-panel-if/display/panel0/red2";
    private static final String NODE_RED1_FAST = "/sys/devices/platform/sprd-panel-if/display/panel0/red1_fast";
    private static final String NODE_RED1_SLOW = "/sys/devices/platform/sprd-panel-if/display/panel0/red1_slow";
    private static final String NODE_RED2_FAST = "/sys/devices/platform/sprd-panel-if/display/panel0/red2_fast";
    private static final String NODE_RED2_SLOW = "/sys/devices/platform/sprd-panel-if/display/panel0/red2_slow";

    // 绿色LED灯控制节点
    private static final String NODE_GREEN1 = "/sys/devices/platform/sprd-panel-if/display/panel0/green1";
    private static final String NODE_GREEN2 = "/sys/devices/platform/sprd-panel-if/display/panel0/green2";
    private static final String NODE_GREEN1_FAST = "/sys/devices/platform/sprd-panel-if/display/panel0/green1_fast";
    private static final String NODE_GREEN1_SLOW = "/sys/devices/platform/sprd-panel-if/display/panel0/green1_slow";
    private static final String NODE_GREEN2_FAST = "/sys/devices/platform/sprd-panel-if/display/panel0/green2_fast";
    private static final String NODE_GREEN2_SLOW = "/sys/devices/platform/sprd-panel-if/display/panel0/green2_slow";

    // 蓝色LED灯控制节点
    private static final String NODE_BLUE1 = "/sys/devices/platform/sprd-panel-if/display/panel0/blue1";
    private static final String NODE_BLUE2 = "/sys/devices/platform/sprd-panel-if/display/panel0/blue2";
    private static final String NODE_BLUE1_FAST = "/sys/devices/platform/sprd-panel-if/display/panel0/blue1_fast";
    private static final String NODE_BLUE1_SLOW = "/sys/devices/platform/sprd-panel-if/display/panel0/blue1_slow";
    private static final String NODE_BLUE2_FAST = "/sys/devices/platform/sprd-panel-if/display/panel0/blue2_fast";
    private static final String NODE_BLUE2_SLOW = "/sys/devices/platform/sprd-panel-if/display/panel0/blue2_slow";

    // 视频按键
    private static final int KEYCODE_VIDEO = 134;
    // 拍照按键
    private static final int KEYCODE_CAMERA = 132;
    // 录音按键
    private static final int KEYCODE_AUDIO = 133;
    // PTT按键
    private static final int KEYCODE_PTT = 131;
    // 第二个PTT按键
    private static final int KEYCODE_PTT2 = 135;

    private static final String CONFIG_JSON_NAME = "configJsonName";
    private static final String CONFIG_JSON_JOB = "configJsonJob";

    /**
     * Application object set in init; the LED, preference, share-data and IR-service calls all go
     * through it, so any call made before init fails on null.
     */
    private MCUApplication mcu;
    /**
     * One parser instance reused by all three JSON methods below.
     */
    private final JsonParser jsonParser = new JsonParser();
    /**
     * Non-null only while startShowTimer's per-minute clock is running; exitAppCloseLed uses it to
     * decide whether to stop the clock and blank the screen.
     */
    private Timer showTimer;

    @Override
    public boolean isMatchDevice() {
        // Exact, case-sensitive match on the build model string.
        return Build.MODEL.equals("V10");
    }

    @Override
    public void init(Context context) {
        mcu = (MCUApplication) context.getApplicationContext();
        // 半双工
        pttHdxEnable = true;
        // 屏幕常亮
        screenOn = true;
        // 显示的比例选项
        displayScale = "4/3";
        // 不应该显示悬浮窗功能的操作(音量调整、退出应用等)
        floatingFunction = false;
        // 不支持视频会议
        bSupportVideoMeeting = false;

        // Each entry pairs a key code and an action value with the system action to fire; one key
        // can have several entries for different action values.
        mKeyEvents = new ArrayList<>();
        // 视频按键
        mKeyEvents.add(new PhlKeyEvent(KEYCODE_VIDEO, KeyEvent.ACTION_UP, new SystemAction("sys.record")));
        mKeyEvents.add(new PhlKeyEvent(KEYCODE_VIDEO, 3, new SystemAction("sys.mark.file")));
        // 录音按键
        mKeyEvents.add(new PhlKeyEvent(KEYCODE_AUDIO, KeyEvent.ACTION_UP, new SystemAction("sys.record.audio")));
        // 拍照按键
        mKeyEvents.add(new PhlKeyEvent(KEYCODE_CAMERA, KeyEvent.ACTION_UP, new SystemAction("sys.snapshot")));
        // PTT按键
        mKeyEvents.add(new PhlKeyEvent(KEYCODE_PTT, 3, new SystemAction("sys.ptt.start")));
        mKeyEvents.add(new PhlKeyEvent(KEYCODE_PTT, 4, new SystemAction("sys.ptt.end")));
        mKeyEvents.add(new PhlKeyEvent(KEYCODE_PTT2, 3, new SystemAction("sys.ptt.start")));
        mKeyEvents.add(new PhlKeyEvent(KEYCODE_PTT2, 4, new SystemAction("sys.ptt.end")));

        // 前面板绿灯常亮
        openLED(3, 1);

        // The first screen draw runs on a separate thread after a 3000 ms sleep, so init returns
        // at once; if the sleep is interrupted, the draw still happens.
        new Thread(() -> {
            try {
                Thread.sleep(3000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            updateConfig();
        }).start();
    }

    // 相机旋转
    @Override
    public int getCamera1Rotation(int cameraIndex) {
        // Only index 0 is remapped, to 180; every other value keeps the interface behaviour.
        return cameraIndex == 0 ? 180 : ICameraFeature.super.getCamera1Rotation(cameraIndex);
    }

    @Override
    public int getCamera2Rotation(int cameraIndex) {
        // Same rule as the Camera1 rotation: only index 0 becomes 180.
        return cameraIndex == 0 ? 180 : ICameraFeature.super.getCamera2Rotation(cameraIndex);
    }

    @Override
    public int getCameraPhotoRotation(int cameraId, boolean useCamera2) {
        if (cameraId == 0) {
            // Camera 0 photos use 90 with Camera2 and 180 otherwise. Other cameras fall through.
            return useCamera2 ? 90 : 180;
        }
        return ICameraFeature.super.getCameraPhotoRotation(cameraId, useCamera2);
    }

    /**
     * Keys are compared by reference, so only the exact constant instances are overridden, and
     * their defaultValue is ignored; every other key falls through to the interface default.
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public <T> T getCameraGlobalFeature(ICameraFeature.Key<T> key, T defaultValue) {
        // 拍照抓拍时不停止 Camera2 预览
        if (key == ICameraFeature.KEY_CAM2_STOP_PREVIEW_FOR_CAPTURE) return (T) Boolean.FALSE;
        // Zbar扫码的显示旋转角度
        if (key == ICameraFeature.KEY_ZBAR_CAM1_DISPLAY_ORIENTATION) return (T) Integer.valueOf(180);
        return ICameraFeature.super.getCameraGlobalFeature(key, defaultValue);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public <T> T getOtherGlobalFeature(IOtherFeature.Key<T> key, T defaultValue) {
        // 是否特种品牌样式显示
        if (key == IOtherFeature.KEY_SPECIAL_BRAND_SHOW) return (T) Boolean.TRUE;
        return IOtherFeature.super.getOtherGlobalFeature(key, defaultValue);
    }

    @Override
    public boolean interceptOtherAction(IOtherFeature.Action action, Object... args) {
        switch (action) {
            case CUSTOM_INIT_NETWORK_INTERFACE:
                // 获取用户头像信息并显示
                getUserIcon();
                return true;
            case CUSTOM_AUTH:
                // args[0] must be the auth request; it is changed in place and the method returns
                // true so the default handling is skipped.
                BVAuth_Request request = (BVAuth_Request) args[0];
                // szDeviceID为默认值时不设置KeyID
                if (request.getStEntity().szDeviceID.startsWith("00") ||
                        request.getStEntity().szDeviceID.startsWith("0123456789") ||
                        request.getStEntity().szDeviceID.startsWith("osid_")) {
                    Log.e("BillTool", "Need input KeyID (Copy szDeviceID). But szDeviceID is Default (00/osid), " + request.getStEntity().szDeviceID);
                } else {
                    // 设置KeyID（激活流程设置内部KeyID）
                    request.setSzKeyID(request.getStEntity().szDeviceID);
                }
                return true;
            case CUSTOM_RECV_UNIT_BATTERY:
                // args[0] is the battery level and args[1] the charging flag; they are passed to
                // controlChargeLed in the opposite order.
                int battery = (int) args[0];
                controlChargeLed((boolean) args[1], battery);
                return true;
            case CUSTOM_PU_CONFIG_QUERY_CMD:
                // args[0] is a one-element in/out array: element 0 holds the incoming config JSON
                // and is replaced with the merged result.
                String[] queryResult = (String[]) args[0];
                queryResult[0] = getConfigJsonString(queryResult[0]);
                return true;
            case CUSTOM_PU_CONFIG_CONTROL_CMD:
                String controlResult = (String) args[0];
                parserConfigJsonString(controlResult);
                return true;
            case CUSTOM_SCHEMA_GENERATOR_GSON:
                // Adds the name and job as string fields, labelled from the app's string
                // resources, to the schema list the caller builds.
                List<SchemaGeneratorGsonNoFile.FieldConfig> fieldConfigs = (List<SchemaGeneratorGsonNoFile.FieldConfig>) args[0];
                fieldConfigs.add(new SchemaGeneratorGsonNoFile.FieldConfig(CONFIG_JSON_NAME, "string", null, "", mcu.getString(R.string.BwName), ""));
                fieldConfigs.add(new SchemaGeneratorGsonNoFile.FieldConfig(CONFIG_JSON_JOB, "string", null, "", mcu.getString(R.string.Job), ""));
                return true;
            default:
                return IOtherFeature.super.interceptOtherAction(action, args);
        }
    }

    // 屏蔽按键的长按功能
    @Override
    public boolean isKeyNotTriggerLongPress(KeyEvent event) {
        // Only the first PTT key opts out of long press; KEYCODE_PTT2 goes to the interface
        // default.
        if (event.getKeyCode() == KEYCODE_PTT) {
            return true;
        } else {
            return IOtherFeature.super.isKeyNotTriggerLongPress(event);
        }
    }

    @Override
    public void openAutoIR() {
    }

    @Override
    public void closeAutoIR() {
    }

    @Override
    public void openIRCUT() {
    }

    @Override
    public void closeIRCUT() {
    }

    /**
     * The mode argument is ignored, and any led value other than 1, 3 or 8 does nothing. For
     * example, openLED(8, x) lights blue1 and turns green1 off, and red1 is left as it was.
     */
    @Override
    public void openLED(int led, int mode) {
        switch (led) {
            case 1:
                controlLed(NODE_RED1, true);
                break;
            case 3:
                controlLed(NODE_GREEN1, true);
                controlLed(NODE_RED1, false);
                break;
            case 8:
                controlLed(NODE_BLUE1, true);
                controlLed(NODE_GREEN1, false);
                break;
        }
    }

    @Override
    public void closeLED(int led) {
        // Closing 1 or 8 clears both red1 and blue1 and lights green1 again, so the front panel
        // returns to the green state that init sets.
        switch (led) {
            case 3:
                controlLed(NODE_GREEN1, false);
                break;
            case 1:
            case 8:
                controlLed(NODE_RED1, false);
                controlLed(NODE_BLUE1, false);
                controlLed(NODE_GREEN1, true);
                break;
        }
    }

    @Override
    public void exitAppCloseLed() {
        // Acts only while the clock timer is running; otherwise the screen image is left as it is.
        if (showTimer != null) {
            showTimer.cancel();
            showTimer = null;
            showEmpty();
        }
    }

    /**
     * 控制电池充电过程中右侧的LED
     * 充电过程中红灯常亮显示，充满电绿灯常亮显示
     * 未充电且低电量情况下红灯慢闪烁显示
     *
     * @param isCharging   是否在充电
     * @param batteryLevel 电量
     */
    public void controlChargeLed(boolean isCharging, int batteryLevel) {
        // Example: charging at 50 turns red2_slow off and red2 on; charging at 100 turns green2 on
        // and red2 off; not charging at 10 turns both steady LEDs off and red2_slow on.
        if (isCharging) {
            controlLed(NODE_RED2_SLOW, false);
            if (batteryLevel == 100) {
                controlLed(NODE_GREEN2, true);
                controlLed(NODE_RED2, false);
            } else {
                controlLed(NODE_GREEN2, false);
                controlLed(NODE_RED2, true);
            }
        } else {
            controlLed(NODE_GREEN2, false);
            controlLed(NODE_RED2, false);
            // At 15 or above, red2_slow is not written when not charging, so only the charging
            // branch clears it.
            if (batteryLevel < 15) {
                controlLed(NODE_RED2_SLOW, true);
            }
        }
    }

    /**
     * 控制LED灯逻辑
     *
     * @param path         控制LED灯节点路径
     * @param isTurnOnLed: True 表示点亮；False 表示关闭
     */
    private void controlLed(String path, boolean isTurnOnLed) {
        try {
            // An empty or null path is skipped without writing.
            if (TextUtils.isEmpty(path))
                return;
            // Each call opens the node, writes one byte (49 to light, 48 to turn off) and closes
            // it; a missing node or a denied write is only logged.
            try (FileOutputStream fileOutputStream = new FileOutputStream(path)) {
                int data = isTurnOnLed ? 49 : 48;
                fileOutputStream.write(data);
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Packs one bit per pixel, scanning column by column (x outer, y inner) and shifting each bit
     * in from the right. A pixel counts as 1 when the mean of its R, G and B is above 128, so
     * white (255,255,255) gives 1, mid-grey (128,128,128) gives 0, and alpha is ignored. For
     * 250x128 this gives 32000 bits in 4000 bytes, and each 128-pixel column fills exactly 16
     * bytes. If width*height is not a multiple of 8, the last byte holds its bits in the low
     * positions.
     */
    public static byte[] convertBitmapToOneBitBitmap(Bitmap inputBitmap) {
        int width = inputBitmap.getWidth();
        int height = inputBitmap.getHeight();
        byte[] dataBuffer = new byte[(int) Math.ceil(width * height / 8.0)];
        int bit = 0;
        int byteIndex = 0;

        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                int pixel = inputBitmap.getPixel(i, j);
                int r = (pixel >> 16) & 0xFF;
                int g = (pixel >> 8) & 0xFF;
                int b = pixel & 0xFF;

                int avg = (r + g + b) / 3;
                int bitValue = (avg > 128) ? 1 : 0;

                dataBuffer[byteIndex] = (byte) ((dataBuffer[byteIndex] << 1) | bitValue);

                bit++;
                if (bit == 8) {
                    bit = 0;
                    byteIndex++;
                }
            }
        }
        return dataBuffer;
    }

    public static int[] toHexIntArray(byte[] bytes) {
        int[] hexIntArray = new int[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            // Masks each signed byte to 0..255, so a byte of -16 becomes 240.
            hexIntArray[i] = bytes[i] & 0xFF;
        }
        return hexIntArray;
    }

    private void startShowTimer() {
        // 对齐到下一个整分钟后每分钟刷新一次
        long nextUpdateTime = 60000L - (System.currentTimeMillis() % 60000L) + 100;
        // Draws once right away, so the screen is filled before the first timer run.
        showTime();
        showTimer = new Timer();
        showTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                showTime();
            }
        }, nextUpdateTime, 60000L);
    }

    private void showTime() {
        String formatStr = "yyyy/MM/dd HH:mm:ss";
        String dateTime = BVTimeUtils.getCurrentTime(formatStr);
        String[] dateText = dateTime.split(" ");
        String date = dateText[0];
        // The format puts a single space between date and time, so part 1 is HH:mm:ss, and the
        // first five characters leave HH:mm.
        String time = dateText[1].substring(0, 5);
        // 创建一个可以绘制到LCD上的Bitmap对象
        Bitmap bitmap = Bitmap.createBitmap(250, 128, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setTextSize(30f);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setFakeBoldText(true);
        canvas.drawText(time, 125f, 60f, paint);

        float textSize = 22f;
        // Dates of 14 or more characters are drawn at size 16 instead of 22.
        if (date.length() >= 14) {
            textSize = 16f;
        }
        paint.setTextSize(textSize);
        paint.setFakeBoldText(false);
        canvas.drawText(date, 125, 92f, paint);

        // Drawing errors such as a missing IR service are logged so the timer thread keeps
        // running.
        try {
            showBitmap(bitmap);
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }

    /**
     * Current avatar file, set by the download callback or taken from the saved last path in
     * updateConfig.
     */
    private File iconFile;

    // 初始化 获取图标
    public void getUserIcon() {
        // Downloads the avatar for the server user name; the callback swaps the tracked file and
        // redraws the screen when result is 0.
        String szUserName = mcu.getServerParam().szUserName;
        UserObserver.downloadUserIcon(mcu, szUserName, (result, values) -> {
            Log.d(TAG, "下载头像结果：" + result);
            if (values != null && values.length > 0 && values[0] instanceof String) {
                String newLabel = (String) values[0];
                File newIconFile = UserObserver.getUserIconFile(mcu, newLabel);
                // The old file is deleted, and the new path saved, only when both files exist and
                // their paths differ; iconFile is then pointed at the new file in every case where
                // a label comes back.
                if (iconFile != null && iconFile.exists() && newIconFile.exists() && !iconFile.getAbsolutePath().equals(newIconFile.getAbsolutePath())) {
                    iconFile.delete();
                    mcu.getMcuShareDate().setLastIconFilePath(newIconFile.getAbsolutePath());
                }
                iconFile = newIconFile;
            }
            if (result == 0) {
                updateConfig();
            }
        });
    }

    /**
     * Adds name and job string properties to definitions.Config.properties and lists both in its
     * required array. Labels follow the language preference: "1" and "0" (the default) give the
     * two Chinese label sets, and any other value gives English. If the input is not JSON or lacks
     * definitions, Config, properties or required, the exception is logged and the input is
     * returned unchanged.
     */
    public String getConfigSchemaString(String input) {
        try {
            SharedPreferences preferences = mcu.getSharedPreferences(mcu.getString(R.string.MCUShareXML), Context.MODE_PRIVATE);
            String language = preferences.getString(mcu.getString(R.string.KeyLanguage), "0");
            String fieldNameName = "Name";
            String fieldNameJob = "Job";
            if (language.equals("1")) {
                fieldNameName = "姓名";
                fieldNameJob = "職務";
            } else if (language.equals("0")) {
                fieldNameName = "姓名";
                fieldNameJob = "职务";
            }
            JsonObject jsonObject = jsonParser.parse(input).getAsJsonObject();
            JsonObject definitions = jsonObject.getAsJsonObject("definitions");
            JsonObject config = definitions.getAsJsonObject("Config");
            JsonObject properties = config.getAsJsonObject("properties");
            JsonArray required = config.getAsJsonArray("required");
            JsonObject appendNameField = new JsonObject();
            appendNameField.addProperty("type", "string");
            appendNameField.addProperty("title", fieldNameName);
            appendNameField.addProperty("description", fieldNameName);
            JsonObject appendJobField = new JsonObject();
            appendJobField.addProperty("type", "string");
            appendJobField.addProperty("title", fieldNameJob);
            appendJobField.addProperty("description", fieldNameJob);
            properties.add(CONFIG_JSON_NAME, appendNameField);
            properties.add(CONFIG_JSON_JOB, appendJobField);
            required.add(CONFIG_JSON_NAME);
            required.add(CONFIG_JSON_JOB);
            Log.i(TAG, "getConfigSchemaString json = " + jsonObject);
            return jsonObject.toString();
        } catch (Exception e) {
            Log.e(TAG, "", e);
            return input;
        }
    }

    public String getConfigJsonString(String input) {
        try {
            JsonObject jsonObject = jsonParser.parse(input).getAsJsonObject();
            // Removing the keys before adding them puts both fields at the end of the object,
            // whatever values the input held.
            if (jsonObject.has(CONFIG_JSON_NAME)) {
                jsonObject.remove(CONFIG_JSON_NAME);
            }
            if (jsonObject.has(CONFIG_JSON_JOB)) {
                jsonObject.remove(CONFIG_JSON_JOB);
            }
            jsonObject.addProperty(CONFIG_JSON_NAME, mcu.getMcuShareDate().getConfigJsonName());
            jsonObject.addProperty(CONFIG_JSON_JOB, mcu.getMcuShareDate().getConfigJsonJob());
            Log.i(TAG, "getConfigJsonString json = " + jsonObject);
            return jsonObject.toString();
        } catch (Exception e) {
            Log.e(TAG, "", e);
            return input;
        }
    }

    /**
     * Stores only the keys present, then redraws the screen. A non-string value throws from
     * getAsString; the exception is logged and no redraw happens, though a name stored before the
     * failure stays stored.
     */
    public void parserConfigJsonString(String input) {
        try {
            JsonObject jsonObject = jsonParser.parse(input).getAsJsonObject();
            if (jsonObject.has(CONFIG_JSON_NAME)) {
                mcu.getMcuShareDate().setConfigJsonName(jsonObject.get(CONFIG_JSON_NAME).getAsString());
            }
            if (jsonObject.has(CONFIG_JSON_JOB)) {
                mcu.getMcuShareDate().setConfigJsonJob(jsonObject.get(CONFIG_JSON_JOB).getAsString());
            }
            updateConfig();
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }

    /**
     * Rebuilds the screen from the saved name and job. Language "1" or "0" (the default) gives
     * Chinese prefixes with a full-width colon; any other value gives "Name: " and "Job: ".
     */
    public void updateConfig() {
        try {
            SharedPreferences preferences = mcu.getSharedPreferences(mcu.getString(R.string.MCUShareXML), Context.MODE_PRIVATE);
            String language = preferences.getString(mcu.getString(R.string.KeyLanguage), "0");
            // Job is passed first, so it is drawn on the upper line.
            String nameLine = "Name: " + mcu.getMcuShareDate().getConfigJsonName();
            String jobLine = "Job: " + mcu.getMcuShareDate().getConfigJsonJob();
            if ("1".equals(language)) {
                nameLine = "姓名：" + mcu.getMcuShareDate().getConfigJsonName();
                jobLine = "職務：" + mcu.getMcuShareDate().getConfigJsonJob();
            } else if ("0".equals(language)) {
                nameLine = "姓名：" + mcu.getMcuShareDate().getConfigJsonName();
                jobLine = "职务：" + mcu.getMcuShareDate().getConfigJsonJob();
            }
            // With no icon tracked yet, for example after a restart, the path saved by getUserIcon
            // is used so the avatar shows before any new download.
            if (iconFile == null && !TextUtils.isEmpty(mcu.getMcuShareDate().getLastIconFilePath())) {
                iconFile = new File(mcu.getMcuShareDate().getLastIconFilePath());
            }
            Log.d(TAG, "iconFile: " + iconFile);
            Bitmap overlayBitmap;
            if (iconFile != null && iconFile.exists()) {
                // 显示个人信息
                overlayBitmap = createBitmapWithOverlay(iconFile, jobLine, nameLine);
            } else {
                // 显示默认
                overlayBitmap = createBitmapWithOverlay(jobLine, nameLine);
            }
            // Only the icon variant returns null, when the icon cannot be decoded or scaled; in
            // that case nothing is sent and the previous screen stays.
            if (overlayBitmap == null) {
                return;
            }
            showBitmap(overlayBitmap);
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }

    /**
     * Any bitmap that is not 250x128 is rescaled without filtering, and the caller's bitmap is
     * recycled when a new one is made, so callers must not reuse what they pass in. The image is
     * rotated 180 degrees about its centre into a new bitmap of the same size, packed to 4000
     * bytes for 250x128, widened to ints and passed as the pattern to transmit at carrier 38000.
     */
    public void showBitmap(Bitmap overlayBitmap) {
        // 设置为裸屏固定宽高250x128
        if (overlayBitmap.getWidth() != 250 || overlayBitmap.getHeight() != 128) {
            Bitmap newBitmap = Bitmap.createScaledBitmap(overlayBitmap, 250, 128, false);
            if (overlayBitmap != newBitmap && !overlayBitmap.isRecycled()) {
                overlayBitmap.recycle();
            }
            overlayBitmap = newBitmap;
        }
        // 创建与原图尺寸相同的新Bitmap
        Bitmap rotatedBitmap = Bitmap.createBitmap(overlayBitmap.getWidth(), overlayBitmap.getHeight(), overlayBitmap.getConfig());
        // 创建Canvas对象用于旋转和绘制
        Canvas canvas = new Canvas(rotatedBitmap);
        // 旋转180度
        canvas.rotate(180, overlayBitmap.getWidth() / 2f, overlayBitmap.getHeight() / 2f);
        // 绘制到旋转后的画布
        canvas.drawBitmap(overlayBitmap, 0, 0, null);
        // 转换为1bit并发送
        byte[] oneBitData = convertBitmapToOneBitBitmap(rotatedBitmap);
        int[] data = toHexIntArray(oneBitData);
        // A device without the consumer IR service gives null here, and the transmit call then
        // throws to the caller.
        ConsumerIrManager mConsumerIrManager = (ConsumerIrManager) mcu.getSystemService(Context.CONSUMER_IR_SERVICE);
        mConsumerIrManager.transmit(38000, data);
    }

    // 显示纯文字信息
    private Bitmap createBitmapWithOverlay(String text1, String text2) {
        // 创建一个可以绘制到LCD上的Bitmap对象
        Bitmap bitmap = Bitmap.createBitmap(250, 128, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setTextSize(25f);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setFakeBoldText(true);
        canvas.drawText(text1, 125f, 60f, paint);
        canvas.drawText(text2, 125f, 92f, paint);
        return bitmap;
    }

    // 显示图片图标
    private Bitmap createBitmapWithOverlay(File iconFile, String text1, String text2) {
        // 创建一个可以绘制到LCD上的Bitmap对象
        Bitmap bitmap = Bitmap.createBitmap(250, 128, Bitmap.Config.ARGB_8888);
        if (bitmap == null) {
            Log.e(TAG, "Failed to create target bitmap");
            return null;
        }
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        Bitmap iconBitmap;
        try {
            iconBitmap = BitmapFactory.decodeFile(iconFile.getAbsolutePath());
        } catch (Exception e) {
            Log.e(TAG, "Error decoding image file: " + e.getMessage());
            return null;
        }
        if (iconBitmap == null) {
            Log.e(TAG, "Failed to decode image file, bitmap is null");
            return null;
        }
        int width = iconBitmap.getWidth();
        int height = iconBitmap.getHeight();
        int newWidth = 80, newHeight = 80;
        // Non-square icons keep their aspect ratio: 160x120 scales by 80/160=0.5 to 80x60. Square
        // icons of any size become 80x80.
        if (width != height) {
            // 非正方形时按宽高比缩放（确保原有的图宽高比不变）
            float scaleFactor = (float) newWidth / Math.max(width, height);
            newWidth = (int) (width * scaleFactor);
            newHeight = (int) (height * scaleFactor);
        }
        // 按比例缩放图标
        Bitmap newBitmap = Bitmap.createScaledBitmap(iconBitmap, newWidth, newHeight, true);
        if (newBitmap == null) {
            Log.e(TAG, "Failed to scale bitmap");
            iconBitmap.recycle();
            return null;
        }
        // 绘制到左侧并垂直居中
        canvas.drawBitmap(newBitmap, 10, (128 - newHeight) / 2 - 2, null);
        // Both icon bitmaps are freed once drawn; only the target bitmap is returned.
        iconBitmap.recycle();
        newBitmap.recycle();
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setTextSize(20f);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setAntiAlias(true);
        Rect bounds1 = new Rect();
        paint.getTextBounds(text1, 0, text1.length(), bounds1);
        Rect bounds2 = new Rect();
        paint.getTextBounds(text2, 0, text2.length(), bounds2);
        int padding = 8;
        // Example with both text heights 20: total 48, first baseline (128-48)/2+20=60, second
        // baseline 60+20+8=88.
        int totalTextHeight = bounds1.height() + padding + bounds2.height();
        int startY = (128 - totalTextHeight) / 2 + bounds1.height();
        int textX1 = 90 + (160 - bounds1.width()) / 2;
        int textX2 = 90 + (160 - bounds2.width()) / 2;
        canvas.drawText(text1, textX1, startY, paint);
        canvas.drawText(text2, textX2, startY + bounds1.height() + padding, paint);
        return bitmap;
    }

    private void showEmpty() {
        // 4000 zeros match the packed size of a 250x128 frame (32000 bits / 8), sent as an
        // all-zero frame.
        int[] data = new int[4000];
        ConsumerIrManager mConsumerIrManager = (ConsumerIrManager) mcu.getSystemService(Context.CONSUMER_IR_SERVICE);
        mConsumerIrManager.transmit(38000, data);
    }
}
