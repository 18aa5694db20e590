/*
 * An Activity shown as a dialog for one local face-match alarm. onCreate may reset the screen
 * orientation through reflection on Android 8.0, then inflates the layout and closes any earlier
 * instance. It then binds the views, fills them from a Gson-parsed LocalFaceAlarmEntity passed as
 * a JSON intent extra, and wires both buttons to finish. A static weak reference holds the single
 * live instance; checkSelf sets it and finish clears it.
 */
package com.mivibex.libbvface.dialog;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.mivibex.libbvface.R;
import com.mivibex.libbvface.entity.FaceDataRecord;
import com.mivibex.libbvface.entity.LocalFaceAlarmEntity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.List;

public class LocalFaceAlarmDialog extends AppCompatActivity implements View.OnClickListener
{
    private static final String TAG = "LocalFaceAlarmDialog";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Only on API 26 exactly: the requested orientation stored in the Activity's private
        // mActivityInfo is forced to unspecified before super.onCreate runs, so the framework
        // setup in that call sees the unspecified value.
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.O)
        {
            try
            {
                Field field = android.app.Activity.class.getDeclaredField("mActivityInfo");
                field.setAccessible(true);
                ActivityInfo info = (ActivityInfo)field.get(this);
                info.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
                field.setAccessible(false);
            }
            catch (Exception e)
            {
                // A reflection failure is only logged; creation goes on with the orientation left
                // as declared.
                Log.e(TAG, "", e);
            }
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_face_alarm);
        // Order matters: initView must run before initData, which writes into the views, and
        // initAction uses the buttons that initView looks up.
        checkSelf();
        initView();
        initData();
        initAction();
    }

    /**
     * Static so each new alarm dialog can find the previous one; weak so this reference alone does
     * not keep a finished Activity in memory.
     */
    private static WeakReference<LocalFaceAlarmDialog> activity;

    /**
     * Finishes an earlier live instance so that only the newest alarm stays on screen.
     * prev.finish() sets the static field to null, which is why the assignment to this comes after
     * it.
     */
    private void checkSelf()
    {
        if(activity != null)
        {
            LocalFaceAlarmDialog prev = activity.get();
            if(prev != null && prev != this)
            {
                prev.finish();
            }
        }
        activity = new WeakReference<>(this);
    }


    /**
     * Set only after the JSON parses; it stays null when initData finishes early.
     */
    protected LocalFaceAlarmEntity localEntity;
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

    private void initView()
    {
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
     * The activity closes itself if the intent is missing, the "entity" extra is null or empty, or
     * Gson throws while parsing it.
     */
    protected void initData()
    {
        if(getIntent() == null)
        {
            finish();
            return;
        }
        String recordStr = getIntent().getStringExtra("entity");
        if(TextUtils.isEmpty(recordStr))
        {
            finish();
            return;
        }
        Log.d(TAG, "recordStr: " + recordStr);

        LocalFaceAlarmEntity entity;
        try
        {
            Gson gson = new Gson();
            entity = gson.fromJson(recordStr, LocalFaceAlarmEntity.class);
        }
        catch(Exception e)
        {
            finish();
            return;
        }
        localEntity = entity;
        typeText.setText(entity.getAlarmType());
        if(!TextUtils.isEmpty(entity.getDesc()))
        {
            // 格式：名称 其他描述，只取空格前的名称
            String[] strList = entity.getDesc().split(" ");
            // Example: a desc of "A B" shows "A". A desc that begins with a space gives an empty
            // first element, so the name shows blank.
            nameText.setText(strList[0]);
        }
        // The similarity is treated as a 0..1 fraction, and the cast truncates: 0.876 becomes
        // 87.6, then 87, then "87%".
        int percent = (int)(entity.getSimilar() * 100);
        scoreText.setText(percent + "%");
        sourceText.setText(entity.getDeviceId());

        // Null records and paths whose file does not exist are skipped. A name starting with
        // "Local_SubImage_" becomes the recognized face, and the last such file wins. The first
        // other file becomes the original image as a fallback. A later name ending in "psi.jpg"
        // and not starting with "Local_" replaces it. Example: [Local_SubImage_1.jpg,
        // Local_frame.jpg, cam_psi.jpg] gives recognized Local_SubImage_1.jpg; the original starts
        // as Local_frame.jpg and ends as cam_psi.jpg.
        List<FaceDataRecord> list = entity.getDataRecordList();
        if(list != null && !list.isEmpty())
        {
            String recognizedPath = null;
            String originalPath = null;
            for(FaceDataRecord record : list)
            {
                if(record == null)
                {
                    continue;
                }
                String path = record.getLocalPath();
                File file = new File(path);
                if(!file.exists())
                {
                    continue;
                }
                String name = file.getName();
                if(name.startsWith("Local_SubImage_"))
                {
                    // 识别出的人脸子图
                    recognizedPath = path;
                    continue;
                }
                if(originalPath == null)
                {
                    originalPath = path;
                }
                if(!name.endsWith("psi.jpg") || name.startsWith("Local_"))
                {
                    continue;
                }
                originalPath = path;
            }
            // An ImageView is loaded only when a matching file was found; otherwise it keeps
            // whatever the layout gives it.
            if(recognizedPath != null)
            {
                Glide.with(this)
                        .load(recognizedPath)
                        .into(recognizedImage);
            }
            if(originalPath != null)
            {
                Glide.with(this)
                        .load(originalPath)
                        .into(originalImage);
            }
        }
    }
    private void initAction()
    {
        okBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        // Both buttons do the same thing, closing the dialog; a click from any other view is
        // ignored.
        if(v.getId() == okBtn.getId())
        {
            finish();
            return;
        }
        if(v.getId() == cancelBtn.getId())
        {
            finish();
            return;
        }
    }

    /**
     * Runs both for the buttons and when checkSelf closes an older instance. Clearing the static
     * field lets the next dialog start without finding this one.
     */
    @Override
    public void finish()
    {
        super.finish();
        activity = null;
    }
}
