/*
 * Keeps a draggable push-to-talk overlay button, and a speaking dialog, on screen above other
 * apps. Both views are shown only when the shared settings enable the button and the platform
 * index is 0. The touch listener tells taps, drags and long presses apart. A long press posts a
 * start event on EventBus and releasing it posts an end event. All state is static and shared: the
 * window manager, the button and its layout params, the dialog, and the touch-tracking fields.
 * Touch callbacks and the long-press runnable read and write this state on the main looper.
 */
package com.mivibex.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.mivibex.framework.common.SystemAction;
import com.mivibex.service.MCUApplication;
import com.mivibex.view.PTTFloatingButton;
import com.mivibex.view.SpeakingDialog;

import org.greenrobot.eventbus.EventBus;

public class PTTFloatingButtonManager {
    private static WindowManager windowManager;
    private static WindowManager.LayoutParams pttFloatingButtonParams;

    private static PTTFloatingButton pttFloatingButton;
    private static SpeakingDialog speakingDialog;

    /**
     * Window position and raw screen position captured at ACTION_DOWN. Drag offsets are measured
     * from them, so the button follows the finger without drifting.
     */
    private static int downParamX, downParamY;
    private static float downRawX, downRawY;
    private static final int TOUCH_SLOP = 10;
    private static final long LONG_PRESS_TIME = 500;

    private static boolean isDragging = false;
    private static boolean isLongPressed = false;

    private static Vibrator vibrator;
    /**
     * Bound to the main looper so the long-press runnable runs on the UI thread, where it can
     * touch the button view.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void showPttFloatingButton(Context context) {
        MCUApplication mcuApplication = (MCUApplication) context.getApplicationContext();
        // When the button is disabled, or the platform index is not 0, the method takes down any
        // existing button and dialog instead of showing them.
        if (!mcuApplication.getMcuShareDate().isPttFloatingButtonEnable() || mcuApplication.getMcuShareDate().getPlatformIndex() != 0) {
            removePttFloatingButton();
            removeSpeakingDialog();
            return;
        }
        if (windowManager == null) {
            windowManager = (WindowManager) mcuApplication.getSystemService(Context.WINDOW_SERVICE);
        }
        if (vibrator == null) {
            vibrator = (Vibrator) mcuApplication.getSystemService(Context.VIBRATOR_SERVICE);
        }
        // Detaches any previous button first, so repeated calls leave exactly one button attached.
        removePttFloatingButton();
        pttFloatingButton = new PTTFloatingButton(mcuApplication);
        pttFloatingButton.setCenterText("PTT");
        pttFloatingButton.setOnTouchListener(touchListener);

        pttFloatingButtonParams = new WindowManager.LayoutParams();

        pttFloatingButtonParams.height = getFloatingButtonSize(mcuApplication);
        pttFloatingButtonParams.width = getFloatingButtonSize(mcuApplication);

        int widthPixels = mcuApplication.getResources().getDisplayMetrics().widthPixels;
        // Starts at the right screen edge, offset by the button width. CENTER_VERTICAL gravity
        // keeps it vertically centred until the user drags it.
        pttFloatingButtonParams.x = widthPixels - pttFloatingButtonParams.width;

        pttFloatingButtonParams.format = PixelFormat.TRANSLUCENT;
        pttFloatingButtonParams.gravity = Gravity.CENTER_VERTICAL;
        // Not focusable, so key input keeps going to the windows behind the overlay.
        pttFloatingButtonParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        // From Android O on, overlay windows must use TYPE_APPLICATION_OVERLAY. Older releases use
        // the phone-level types.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            pttFloatingButtonParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            pttFloatingButtonParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
        }

        windowManager.addView(pttFloatingButton, pttFloatingButtonParams);
    }

    public static void removePttFloatingButton() {
        if (windowManager != null && pttFloatingButton != null) {
            windowManager.removeViewImmediate(pttFloatingButton);
            pttFloatingButton = null;
        }
    }

    public static void showSpeakingDialog(Context context) {
        MCUApplication mcuApplication = (MCUApplication) context.getApplicationContext();
        // Uses the same gate as the button, so the dialog cannot appear while the button is
        // disabled.
        if (!mcuApplication.getMcuShareDate().isPttFloatingButtonEnable() || mcuApplication.getMcuShareDate().getPlatformIndex() != 0) {
            removeSpeakingDialog();
            return;
        }
        if (windowManager == null) {
            windowManager = (WindowManager) mcuApplication.getSystemService(Context.WINDOW_SERVICE);
        }
        removeSpeakingDialog();
        speakingDialog = new SpeakingDialog(mcuApplication);
        speakingDialog.startSpeaking();

        // This local shadows the static button params, so showing the dialog never changes the
        // button's position fields.
        WindowManager.LayoutParams pttFloatingButtonParams = new WindowManager.LayoutParams();
        pttFloatingButtonParams.width = mcuApplication.getResources().getDisplayMetrics().widthPixels / 2;
        // Width is half the screen and height is three quarters of that width, capped at three
        // quarters of the screen height. Example: on a 2000×600 screen the width is 1000, the
        // height of 750 reaches 600, so it becomes 450.
        pttFloatingButtonParams.height = (pttFloatingButtonParams.width * 3) / 4;
        if (pttFloatingButtonParams.height >= mcuApplication.getResources().getDisplayMetrics().heightPixels) {
            pttFloatingButtonParams.height = (mcuApplication.getResources().getDisplayMetrics().heightPixels * 3 / 4);
        }

        pttFloatingButtonParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        pttFloatingButtonParams.gravity = Gravity.CENTER;
        pttFloatingButtonParams.format = PixelFormat.TRANSLUCENT;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            pttFloatingButtonParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            pttFloatingButtonParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        windowManager.addView(speakingDialog, pttFloatingButtonParams);
    }

    public static void removeSpeakingDialog() {
        if (windowManager != null && speakingDialog != null) {
            windowManager.removeViewImmediate(speakingDialog);
            speakingDialog = null;
        }
    }

    /**
     * Returns a square side based on the shorter screen dimension. Example: on 1080×1920 the
     * result is 540 on isNameBadgeDevice devices, otherwise 1080/3.5 = 308.57, truncated to 308.
     */
    private static int getFloatingButtonSize(Context context) {
        int widthPixels = context.getResources().getDisplayMetrics().widthPixels;
        int heightPixels = context.getResources().getDisplayMetrics().heightPixels;
        if (Utils.isNameBadgeDevice()) {
            return Math.min(widthPixels, heightPixels) / 2;
        } else {
            return (int) (Math.min(widthPixels, heightPixels) / 3.5);
        }
    }

    private final static View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // Each new gesture clears the flags left by the previous one, then schedules
                    // the long press 500 ms ahead.
                    isDragging = false;
                    isLongPressed = false;
                    downRawX = event.getRawX();
                    downRawY = event.getRawY();
                    // Reads the static button params, so the listener assumes the button has
                    // already been shown.
                    downParamX = pttFloatingButtonParams.x;
                    downParamY = pttFloatingButtonParams.y;
                    handler.removeCallbacks(longPressRunnable);
                    handler.postDelayed(longPressRunnable, LONG_PRESS_TIME);
                    break;
                case MotionEvent.ACTION_MOVE:
                    float offsetX = event.getRawX() - downRawX;
                    float offsetY = event.getRawY() - downRawY;
                    // Movement past 10 px in either axis before the long press fires turns the
                    // gesture into a drag and cancels the long press. Once a long press has fired,
                    // movement never starts a drag.
                    if (!isDragging && !isLongPressed && (Math.abs(offsetX) > TOUCH_SLOP || Math.abs(offsetY) > TOUCH_SLOP)) {
                        isDragging = true;
                        handler.removeCallbacks(longPressRunnable);
                    }
                    if (isDragging) {
                        // Position is the down position plus the total finger offset, not a
                        // running sum of move deltas.
                        pttFloatingButtonParams.x = (int) (downParamX + offsetX);
                        pttFloatingButtonParams.y = (int) (downParamY + offsetY);
                        if (windowManager != null && pttFloatingButton != null) {
                            windowManager.updateViewLayout(pttFloatingButton, pttFloatingButtonParams);
                        }
                    }
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Cancelling here stops a quick tap from turning into a long press after
                    // release. The end event is posted only if a start event was posted.
                    handler.removeCallbacks(longPressRunnable);
                    if (isLongPressed) {
                        pttFloatingButton.setLongPress(false);
                        EventBus.getDefault().post(new SystemAction("sys.ptt.end"));
                    }
                    break;

            }
            return true;
        }
    };

    private static final Runnable longPressRunnable = () -> {
        // Sets the flag before posting, so the touch listener sends the matching end event on
        // release. The vibration lasts 100 ms and is skipped on devices without a vibrator.
        isLongPressed = true;
        pttFloatingButton.setLongPress(true);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(100);
        }
        EventBus.getDefault().post(new SystemAction("sys.ptt.start"));
    };


    public static void updateSpeakingDialogStatus(Context context, boolean speaking) {
        // While speaking, the button ring gets one press colour and the dialog is shown. Otherwise
        // it gets the other colour and the dialog is removed. The colour is skipped when no button
        // exists.
        if (speaking) {
            if (pttFloatingButton != null){
                pttFloatingButton.setRingPressColor(Color.parseColor("#5000ff00"));
            }
            showSpeakingDialog(context);
        } else {
            if (pttFloatingButton != null){
                pttFloatingButton.setRingPressColor(Color.parseColor("#50ff0000"));
            }
            removeSpeakingDialog();
        }
    }


    public static void removeAllViews() {
        // Cancels the pending long press first, so it cannot fire on a button that has just been
        // removed.
        handler.removeCallbacks(longPressRunnable);
        removeSpeakingDialog();
        removePttFloatingButton();
    }
}
