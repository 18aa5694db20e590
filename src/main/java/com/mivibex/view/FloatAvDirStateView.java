/*
 * Floating overlay that shows a line of state text with a close button, kept as a single instance
 * in a static field. The constructor inflates the layout and prepares WindowManager.LayoutParams,
 * which getWmParams hands out, and changeTextState updates the text. The close button removes the
 * instance from the window manager and clears the static field, so the next getInstance builds a
 * new view.
 */
package com.mivibex.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivibex.mcu.R;

public class FloatAvDirStateView extends LinearLayout {
    private TextView textView;
    private ImageView closeImage;
    /**
     * Field initialisers run after the superclass constructor, so getContext is already available
     * here. The window manager comes from the application context.
     */
    private WindowManager wm = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    private WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
    private int sW = wm.getDefaultDisplay().getWidth();
    /**
     * sH sets the vertical position in the constructor.
     */
    private int sH = wm.getDefaultDisplay().getHeight();
    private static FloatAvDirStateView floatAvDirStateView = null;

    public FloatAvDirStateView(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.float_av_dir_state_view, this);
        View view = findViewById(R.id.float_av_dir_state_view_layout);
        textView = (TextView) findViewById(R.id.float_av_dir_state_view_text_view);
        closeImage = (ImageView) findViewById(R.id.float_av_dir_state_view_close_image);

        // API 26 and above use the application overlay window type; older versions use the system
        // alert type.
        if (Build.VERSION.SDK_INT >= 26) {
            wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;  //8.0新特性
        } else {
            wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        wmParams.format = PixelFormat.RGBA_8888;
        // Not focusable and not touch-modal, so key input and touches outside the view go to the
        // windows behind it.
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        wmParams.gravity = Gravity.LEFT | Gravity.TOP;
        wmParams.x = 0;
        // Centres the view vertically on the left edge: a 1920 px screen and a 200 px view give y
        // = 860.
        wmParams.y = sH / 2 - view.getLayoutParams().height / 2;
        wmParams.width = view.getLayoutParams().width;
        wmParams.height = view.getLayoutParams().height;

        closeImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the singleton from the window. Clearing the field lets getInstance
                // create a fresh view afterwards.
                wm.removeView(floatAvDirStateView);
                floatAvDirStateView = null;
            }
        });
    }

    public static FloatAvDirStateView getInstance(Context context) {
        // The context is used only on first creation; later calls return the existing view
        // whatever context is passed.
        if (floatAvDirStateView == null) {
            floatAvDirStateView = new FloatAvDirStateView(context);
        }
        return floatAvDirStateView;
    }

    public void changeTextState(String state) {
        this.textView.setText(state);
    }

    public WindowManager.LayoutParams getWmParams() {
        // Returns the same params object the view was built with, not a copy.
        return wmParams;
    }
}
