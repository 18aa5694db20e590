package com.mivibex.mcu;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.lang.ref.WeakReference;

/**
 * 监听应用程序生命周期
 */

public class MyLifecycleHandler implements Application.ActivityLifecycleCallbacks {
    /**
     * The counters below are static and shared by every handler instance, while finalCount belongs
     * to this instance only.
     */
    private static final String TAG = "MyLifecycleHandler";
    private Context context;

    // I use two separate variable here. You can, of course, just use one and
    // increment/decrement it instead of using two and incrementing both.
    private static int resumed;
    private static int paused;
    private static int started;
    private static int stopped;

    /**
     * Started minus stopped activities seen by this instance; 1 after the first start, 0 once the
     * last started activity stops.
     */
    private int finalCount;
    // True once "foreground" has been reported, until "background" is reported again.
    private boolean foregroundReported;
    // 记录当前展示的activity
    private static WeakReference<Activity> sCurrentActivityWeakRef;
    // 应用程序状态通知接口
    private static ActivityStatusInterface statusInterface;

    public MyLifecycleHandler(Context context) {
        this.context = context;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.app.Application.ActivityLifecycleCallbacks#onActivityCreated(android
     * .app.Activity, android.os.Bundle)
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Log.i(TAG, "activity create name=" + activity.getLocalClassName());
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.app.Application.ActivityLifecycleCallbacks#onActivityDestroyed(
     * android.app.Activity)
     */
    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.app.Application.ActivityLifecycleCallbacks#onActivityPaused(android
     * .app.Activity)
     */
    @Override
    public void onActivityPaused(Activity activity) {
        // Together with resumed, this drives isApplicationInForeground; neither counter ever goes
        // down.
        paused++;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.app.Application.ActivityLifecycleCallbacks#onActivityResumed(android
     * .app.Activity)
     */
    @Override
    public void onActivityResumed(Activity activity) {
        resumed++;
        // Held only weakly and never cleared on pause or destroy, so getCurrentActivity may return
        // a paused or stopped activity until it is collected.
        setCurrentActivity(activity);

        Log.i(TAG, "activity resume name=" + activity.getLocalClassName());
        Log.i(TAG, "activity resume count =" + finalCount);
        // This fires only on the first resume after launch or after returning from the background,
        // so one activity pausing and resuming does not report "foreground" again.
        if (finalCount == 1 && !foregroundReported) {
            foregroundReported = true;
            if (statusInterface != null) {
                statusInterface.activityStatus("foreground");
            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.app.Application.ActivityLifecycleCallbacks#onActivitySaveInstanceState
     * (android.app.Activity, android.os.Bundle)
     */
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.app.Application.ActivityLifecycleCallbacks#onActivityStarted(android
     * .app.Activity)
     */
    @Override
    public void onActivityStarted(Activity activity) {
        Log.i(TAG, "activity start name=" + activity.getLocalClassName());
        started++;
        finalCount++;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.app.Application.ActivityLifecycleCallbacks#onActivityStopped(android
     * .app.Activity)
     */
    @Override
    public void onActivityStopped(Activity activity) {
        stopped++;
        // Reaching 0 means no activity of the app is visible; a second started activity keeps the
        // count at 1 or more and holds back "background".
        finalCount--;
        Log.i(TAG, "activity stop count =" + finalCount);

        if (finalCount == 0) {
            foregroundReported = false;
            if (statusInterface != null) {
                statusInterface.activityStatus("background");
            }
        }
    }

    /**
     * Checks if the application is visible
     *
     * @return true if started activities > stopped activities, false otherwise.
     */
    public static boolean isApplicationVisible() {
        // Example: three starts and two stops give 3 > 2, so the app counts as visible.
        return started > stopped;
    }

    /**
     * Checks if the application is in foreground (i.e. at least one started
     * activity has been resumed)
     *
     * @return true if resumed activities > paused activities, false otherwise.
     */
    public static boolean isApplicationInForeground() {
        return resumed > paused;
    }

    /**
     * 获取当前APP展示的Activity
     *
     * @return
     */
    public static Activity getCurrentActivity() {
        if (sCurrentActivityWeakRef != null) {
            // Returns null once the activity has been collected, as well as before any resume.
            return sCurrentActivityWeakRef.get();
        }
        return null;
    }

    /**
     * 更新当前展示的Activity
     *
     * @param currentActivity
     */
    private void setCurrentActivity(Activity currentActivity) {
        sCurrentActivityWeakRef = new WeakReference<Activity>(currentActivity);
    }


    /**
     * 应用程序状态通知接口
     */
    public interface ActivityStatusInterface {
        /**
         * 应用程序状态回调接口
         * status "foreground" 表示应用程序在前台，此时相当于 APP launch
         * status "background" 表示应用程序在后台
         */
        void activityStatus(String status);
    }

    public static ActivityStatusInterface getStatusInterface() {
        return statusInterface;
    }

    /**
     * 应用程序状态通知接口
     *
     * @param statusInterface
     */
    public static void setStatusInterface(ActivityStatusInterface statusInterface) {
        // Static, so one listener serves all handler instances; passing null silences both status
        // calls.
        MyLifecycleHandler.statusInterface = statusInterface;
    }
}
