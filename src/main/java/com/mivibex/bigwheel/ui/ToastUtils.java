/*
 * Chooses how short messages appear. On devices whose model matches a fixed list, it uses the
 * platform Toast with its internal handler swapped for a wrapper that catches dispatch exceptions.
 * On all other devices it delegates to CustomToast for 3000 ms. The static block looks up the
 * private Toast fields by reflection once; if that fails, hook's calls throw and are logged, and
 * the toast is shown unwrapped. It also shows a banner ToastView at the top of an activity, with
 * at most one at a time, removed later by a message to a main-looper handler.
 */
package com.mivibex.bigwheel.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.lang.reflect.Field;

public class ToastUtils {

    private final static String TAG = "ToastUtils";
    /**
     * Message code for the delayed banner removal, carrying the activity as obj.
     */
    private final static int STOP_TOAST_VIEW = 111;
    private static Field sField_TN;
    private static Field sField_TN_Handler;
    private static Toast toast;
    private static Toast centerToast;
    private static ToastView toastView;
    private static Handler handler;

    static {
        try {
            // These are private platform fields; where they are missing, the exception is only
            // logged and both fields stay null.
            sField_TN = Toast.class.getDeclaredField("mTN");
            sField_TN.setAccessible(true);
            sField_TN_Handler = sField_TN.getType().getDeclaredField("mHandler");
            sField_TN_Handler.setAccessible(true);
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        }

        // Runs on the main thread, so the banner is removed on the thread that owns the activity's
        // views.
        handler = new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    case STOP_TOAST_VIEW:
                        removeToastView((Activity) msg.obj);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * @param toast
     *
     * 替换 Toast 内部的 Handler，捕获消息分发时的异常
     **/
    private static void hook(Toast toast) {
        try {
            // The TN object's handler is replaced by a wrapper that keeps the original handler for
            // the real handling.
            Object tn = sField_TN.get(toast);
            Handler preHandler = (Handler) sField_TN_Handler.get(tn);
            sField_TN_Handler.set(tn, new SafelyHandlerWarpper(preHandler));
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        }
    }

    private static boolean specialDevice() {
        // Compares the exact, case-sensitive model string against the listed values.
        if (Build.MODEL.equals("TW8") ||
                Build.MODEL.equals("BT280T") ||
                Build.MODEL.equals("TW8H") ||
                Build.MODEL.equals("WZ128") ||
                Build.MODEL.equals("THOR 5") ||
                Build.MODEL.equals("w8u0") ||
                Build.MODEL.equals("C6Pro") ||
                Build.MODEL.equals("DSJ-UNIR5A1")) {
            return true;
        }
        return false;
    }

    /**
     * Synchronized on the class and cancels the previous toast, so rapid calls replace the message
     * instead of queueing it.
     */
    public static synchronized void showToast(Context context, String showStr) {
        if (specialDevice()) {
            try {
                if (toast != null) {
                    toast.cancel();
                    toast = null;
                }
                toast = Toast.makeText(context, showStr, Toast.LENGTH_SHORT);
                hook(toast);
                toast.show();
            } catch (Exception ex) {
                Log.e(TAG, ex.getMessage());
            }
        } else {
            CustomToast.show(context, showStr, 3000);
        }
    }

    /**
     * Same as showToast, but uses its own toast instance placed at screen centre; the CustomToast
     * path is centred in both methods.
     */
    public synchronized static void showToastInCenter(Context context, String showStr) {
        if (specialDevice()) {
            try {
                if (centerToast != null) {
                    centerToast.cancel();
                    centerToast = null;
                }
                centerToast = Toast.makeText(context, showStr, Toast.LENGTH_SHORT);
                centerToast.setGravity(Gravity.CENTER, 0, 0);
                ToastUtils.hook(centerToast);
                centerToast.show();
            } catch (Exception ex) {
                Log.e(TAG, ex.getMessage());
            }
        } else {
            CustomToast.show(context, showStr, 3000);
        }
    }

    /**
     * 自定义Toast，顶部展示
     *
     * @param activity
     * @param text
     * @param pMiliSeconds 弹窗时长
     */
    public static void showToastView(Activity activity, String text, long pMiliSeconds) {
        if(activity == null){
            return;
        }
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = activity.getWindowManager();
        wm.getDefaultDisplay().getMetrics(dm);

        // While a banner is shown, new calls are ignored and their text is dropped until the
        // scheduled removal clears toastView.
        if (toastView != null) {
            return;
        }

        toastView = new ToastView(activity);
        toastView.setText(text);

        // The banner is full screen width and 100 dp high, and slides down from -100 dp to its
        // place over 500 ms.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dm.widthPixels, DensityUtil.dip2px(activity, 100));
        activity.addContentView(toastView, params);
        toastView.startAnimation(getAnimation(500, 0, 0, DensityUtil.dip2px(activity, -100), 20));
        // Removal is scheduled pMiliSeconds after display through STOP_TOAST_VIEW.
        sendMessageDelayed(handler, STOP_TOAST_VIEW, activity, pMiliSeconds);
    }

    private static void removeToastView(Context context) {

        if (toastView != null) {
            try {
                // The exit animation is started and the view is detached from its parent in the
                // same call; exceptions are caught, and in that case toastView is not cleared.
                toastView.startAnimation(getAnimation(500, 0, 0, 0, DensityUtil.dip2px(context, -100)));
                ((ViewGroup) toastView.getParent()).removeView(toastView);
                toastView = null;
            } catch (Exception e) {
                e.getMessage();
            }
        }
    }

    /**
     * 补间Toast进入退出动画
     *
     * @param pMilion
     * @param fromXdelta
     * @param toXdelta
     * @param fromYdelta
     * @param toYdelta
     * @return
     */
    public static TranslateAnimation getAnimation(long pMilion, float fromXdelta, float toXdelta,float fromYdelta, float toYdelta) {
        // 设置平移动画
        TranslateAnimation mDisappearAnimation = new TranslateAnimation(fromXdelta, toXdelta, fromYdelta, toYdelta);
        // 设置动画的持续时间
        mDisappearAnimation.setDuration(pMilion);
        // 设置动画重复次数
        mDisappearAnimation.setRepeatCount(0);
        //设置动画重复模式-反向
        mDisappearAnimation.setRepeatMode(Animation.REVERSE);
        return mDisappearAnimation;
    }

    /**
     * 延迟发送消息
     *
     * @param handler
     * @param pWhat
     * @param pContext
     * @param pMiliSecond
     */
    public static void sendMessageDelayed(Handler handler, int pWhat, Object pContext, long pMiliSecond) {
        // The target is passed in obj, and the handler delivers the message after pMiliSecond
        // milliseconds.
        Message msg1 = new Message();
        msg1.what = pWhat;
        msg1.obj = pContext;
        handler.sendMessageDelayed(msg1, pMiliSecond);
    }

    /**
     * Its implicit no-argument Handler constructor binds it to the looper of the thread that
     * creates the wrapper.
     */
    public static class SafelyHandlerWarpper extends Handler {

        private Handler impl;

        public SafelyHandlerWarpper(Handler impl) {
            this.impl = impl;
        }

        @Override
        public void dispatchMessage(Message msg) {
            try {
                // Exceptions thrown while handling a toast message are logged and swallowed, so
                // they do not reach the looper.
                super.dispatchMessage(msg);
            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
            }
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages without a callback are forwarded to the original handler's logic.
            impl.handleMessage(msg);
        }
    }
}
