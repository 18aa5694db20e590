package com.mivibex.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivibex.mcu.R;

/**
 * The floating bar that shows who is speaking in the group conference: the group's name and the
 * speaker. It is one shared view; callers add it to the window manager with getWmParams and
 * remove it when the speech ends.
 */
public class FloatConfSpeakView extends LinearLayout {
    private final TextView groupNameText;
    private final TextView speakNameText;
    private final WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
    private String confID;
    private String deviceID;
    private static FloatConfSpeakView floatConfSpeakView = null;

    public FloatConfSpeakView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.float_conf_speak_view, this);
        View view = findViewById(R.id.float_conf_speak_view_layout);
        groupNameText = (TextView) findViewById(R.id.float_conf_speak_view_group_name);
        speakNameText = (TextView) findViewById(R.id.float_conf_speak_view_speak_name);

        WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        wmParams.format = PixelFormat.RGBA_8888;
        // The bar never takes focus, and touches outside it pass to the windows beneath.
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // Centred at the top of the screen; the layout's root has a fixed size.
        wmParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        wmParams.x = 0;
        wmParams.y = wm.getDefaultDisplay().getHeight() / 10;
        wmParams.width = view.getLayoutParams().width;
        wmParams.height = view.getLayoutParams().height;
    }

    /** The context is used only when no instance exists yet; its application context is kept. */
    public static FloatConfSpeakView getInstance(Context context) {
        if (floatConfSpeakView == null) {
            floatConfSpeakView = new FloatConfSpeakView(context.getApplicationContext());
        }
        return floatConfSpeakView;
    }

    public WindowManager.LayoutParams getWmParams() {
        return wmParams;
    }

    public void setGroupName(String groupName) {
        groupNameText.setText(groupName);
    }

    public void setSpeakName(String speakName) {
        speakNameText.setText(speakName);
    }

    public String getConfID() {
        return confID;
    }

    public void setConfID(String confID) {
        this.confID = confID;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }
}
