/*
 * An activity styled as a dialog that shows a face alarm received over a WebSocket. It reads the
 * current alarm entity and JSON from the FaceAlarmWebSocketListener singleton. A static weak
 * reference ensures that opening a new instance finishes the previous one. On start and on every
 * configuration change, the window width is set to a fraction of the screen width. The view fields
 * and initData are protected, and initData here only stores the alarm data without writing it to
 * the views. Both buttons just finish the activity.
 */
package com.mivibex.libbvface.dialog;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivibex.libbvface.FaceAlarmWebSocketListener;
import com.mivibex.libbvface.R;
import com.mivibex.libbvface.entity.WebSocketAlarmEntity;
import com.mivibex.libbvface.entity.WebSocketAlarmJson;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

public class FaceAlarmDialog extends AppCompatActivity implements View.OnClickListener {

    /**
     * Uses the runtime class name, so a subclass logs under its own name.
     */
    protected final String TAG = getClass().getSimpleName();
    /**
     * Points to the most recent instance. Because the reference is weak, the static field does not
     * keep a finished activity in memory.
     */
    private static WeakReference<FaceAlarmDialog> activity;

    protected TextView titleText;
    protected ImageView recognizedImage;
    protected ImageView originalImage;
    protected TextView typeLabel;
    protected TextView numberLabel;
    protected TextView nameLabel;
    protected TextView scoreLabel;
    protected TextView sourceLabel;
    protected TextView typeText;
    protected TextView numberText;
    protected TextView nameText;
    protected TextView scoreText;
    protected TextView sourceText;
    protected Button okBtn;
    protected Button cancelBtn;

    protected WebSocketAlarmEntity alarmEntity;
    protected WebSocketAlarmJson alarmJson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Applies only on API level 26 exactly, and runs before super.onCreate. A reflection
        // failure is only logged, and the requested orientation stays as it was.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            try {
                // Clear the requested orientation through the activity's info
                Field field = Activity.class.getDeclaredField("mActivityInfo");
                field.setAccessible(true);
                ActivityInfo activityInfo = (ActivityInfo) field.get(this);
                activityInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
                field.setAccessible(false);
            } catch (Exception e) {
                Log.e(TAG, "", e);
            }
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_face_alarm);

        // The previous instance's finish() sets the static field to null, and this instance then
        // registers itself.
        if (activity != null) {
            FaceAlarmDialog lastDialog = activity.get();
            if (lastDialog != null) {
                lastDialog.finish();
            }
        }
        activity = new WeakReference<>(this);

        initView();

        initData();

        initAction();
    }

    @Override
    protected void onStart() {
        super.onStart();
        refreshWindowParam();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        refreshWindowParam();
    }

    /**
     * In landscape the window takes 55% of the screen width, in portrait 85%. For example,
     * 1920×1080 gives 1056 px and 1080×1920 gives 918 px.
     */
    private void refreshWindowParam() {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        if (metrics.widthPixels > metrics.heightPixels) {
            lp.width = (int) (metrics.widthPixels * 0.55);
        } else {
            lp.width = (int) (metrics.widthPixels * 0.85);
        }
        window.setAttributes(lp);
    }

    private boolean initIntentData() {
        alarmEntity = FaceAlarmWebSocketListener.getInstance(this).getAlarmEntity();
        alarmJson = FaceAlarmWebSocketListener.getInstance(this).getAlarmJson();
        return alarmEntity != null;
    }

    private void initView() {
        titleText = findViewById(R.id.dialog_face_alarm_title_text);
        recognizedImage = findViewById(R.id.dialog_face_alarm_recognized_image);
        originalImage = findViewById(R.id.dialog_face_alarm_original_image);
        typeLabel = findViewById(R.id.dialog_face_alarm_type_label);
        numberLabel = findViewById(R.id.dialog_face_alarm_num_label);
        nameLabel = findViewById(R.id.dialog_face_alarm_name_label);
        scoreLabel = findViewById(R.id.dialog_face_alarm_score_label);
        sourceLabel = findViewById(R.id.dialog_face_alarm_source_label);
        typeText = findViewById(R.id.dialog_face_alarm_type_text);
        numberText = findViewById(R.id.dialog_face_alarm_num_text);
        nameText = findViewById(R.id.dialog_face_alarm_name_text);
        scoreText = findViewById(R.id.dialog_face_alarm_score_text);
        sourceText = findViewById(R.id.dialog_face_alarm_source_text);
        okBtn = findViewById(R.id.dialog_face_alarm_ok_btn);
        cancelBtn = findViewById(R.id.dialog_face_alarm_cancel_btn);
    }

    /**
     * Reads whatever alarm the listener holds at this moment, which may be null.
     */
    protected void initData() {
        alarmEntity = FaceAlarmWebSocketListener.getInstance(this).getAlarmEntity();
        alarmJson = FaceAlarmWebSocketListener.getInstance(this).getAlarmJson();
    }

    private void initAction() {
        okBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == okBtn.getId()) {
            finish();
        } else if (v.getId() == cancelBtn.getId()) {
            finish();
        }
    }

    /**
     * Clears the static reference so a later onCreate has no older instance to finish.
     */
    @Override
    public void finish() {
        super.finish();
        activity = null;
    }
}
