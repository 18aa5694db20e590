/*
 * Checks task state through ActivityManager.getRunningTasks, which since Android 5.0 reports only
 * the caller's own tasks and possibly the home screen.
 */
package com.mivibex.common;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class RunningAppTool {
    public static boolean isRunningApp(Context context, String packageName){
        // True only when one of the first 100 tasks returned has both its top and base activity in
        // the given package; a task started from another app does not count.
        boolean isAppRunning = false;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = manager.getRunningTasks(100);
        for (ActivityManager.RunningTaskInfo info : list) {
            if (info.topActivity != null && info.baseActivity!= null && info.topActivity.getPackageName().equals(packageName)
                    && info.baseActivity.getPackageName().equals(packageName)) {
                isAppRunning = true;
                break;
            }
        }
        return isAppRunning;
    }
    /*
    *
    * 判断栈顶activity的类名是否包含className
    * */
    public static boolean isTopActivity(Context context,String className){
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runTask = activityManager.getRunningTasks(1);
        // Returns false if no task or no top activity is returned. The check is a substring match, so "Main" also
        // matches "MainActivity".
        if (runTask == null || runTask.isEmpty()) {
            return false;
        }
        // Only the first returned task, the foreground one, is inspected.
        ActivityManager.RunningTaskInfo cinfo = runTask.get(0);
        if (cinfo.topActivity == null) {
            return false;
        }
        String cmp = cinfo.topActivity.getClassName();
        return cmp.contains(className);
    }
}
