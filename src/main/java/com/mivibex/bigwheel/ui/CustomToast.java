/*
 * Shows one text message at a time as a centred overlay window added straight through
 * WindowManager, then removes it after a given number of milliseconds. Both public methods re-post
 * themselves to the main looper when called from another thread, so the static view, window
 * manager, showing flag and pending removal are changed only on the main thread. show first
 * removes any view that is still displayed and cancels the earlier removal timer, so only the
 * newest message and its timer remain.
 */
package com.mivibex.bigwheel.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

public class CustomToast {
    private static WindowManager windowManager;
    private static View toastView;
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static boolean isShowing = false;
    private static Runnable removeRunnable;

    public static void show(Context context, String message, int duration) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(() -> show(context, message, duration));
            return;
        }
        // The application context is used so that the static fields never hold an activity.
        Context appContext = context.getApplicationContext();
        windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        remove();
        // 创建 Toast 视图
        TextView textView = new TextView(appContext);
        textView.setText(message);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(16);
        textView.setPadding(40, 20, 40, 20);
        textView.setBackground(createRoundDrawable());
        textView.setGravity(Gravity.CENTER);
        textView.setAlpha(0.9f);
        toastView = textView;

        // 窗口参数配置
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.format = PixelFormat.TRANSLUCENT;
        params.windowAnimations = android.R.style.Animation_Toast;
        params.gravity = Gravity.CENTER;
        // The window cannot be touched or focused, so taps pass through to the app underneath.
        params.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        // 设置窗口类型
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O this overlay type requires the draw-over-other-apps permission; if
            // addView throws, the catch leaves isShowing false.
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_TOAST;
        }

        // 显示 Toast
        try {
            windowManager.addView(toastView, params);
            isShowing = true;
            // 取消之前的自动消失任务
            if (removeRunnable != null) {
                handler.removeCallbacks(removeRunnable);
            }
            removeRunnable = CustomToast::remove;
            // duration is in milliseconds; ToastUtils passes 3000.
            handler.postDelayed(removeRunnable, duration);
        } catch (Exception e) {
            e.printStackTrace();
            isShowing = false;
        }
    }

    public static void remove() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(CustomToast::remove);
            return;
        }
        // This guard makes repeated or late removals harmless, including a removal timer that
        // fires after a newer show.
        if (!isShowing || toastView == null || windowManager == null) {
            return;
        }
        try {
            windowManager.removeViewImmediate(toastView);
        } catch (IllegalArgumentException | IllegalStateException e) {

        } finally {
            // The state is cleared even if removal threw, so the next show starts from nothing.
            toastView = null;
            isShowing = false;
        }
    }

    private static Drawable createRoundDrawable() {
        GradientDrawable drawable = new GradientDrawable();
        // Opaque black, shown at 0.9 alpha by the text view.
        drawable.setColor(Color.parseColor("#FF000000"));
        drawable.setCornerRadius(32);
        return drawable;
    }
}
