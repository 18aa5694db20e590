/*
 * Decides, each time an intent arrives, whether the app is already up: it counts as running when
 * MCUApplication holds a non-null connection. If it is not running, this starts SplashActivity in
 * a new task and finishes at once. If it is running, this only finishes after 100 ms, on the
 * main-thread handler. The window is fullscreen, untouchable and unfocusable, so it takes no input
 * during its short life.
 */
package com.mivibex.mcu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.mivibex.service.MCUApplication;

/**
 * 无界面的分发 Activity
 *
 * 它的唯一职责是：判断当前主应用（MCUApplication）是否仍在运行
 *
 * ===============================
 *
 * ### 情况 1：主应用未运行
 *
 * - 启动 SplashActivity（主启动页）
 *
 * - 使用 FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
 *
 * - 立即 finish()
 *
 * ### 情况 2：主应用仍在运行
 *
 * - 延迟 100ms 再结束当前 Activity
 *
 * - 不重复启动主页面
 *
 * ===============================
 *
 * - 全屏、无标题、不可触摸、不可聚焦
 *
 * - 禁用过渡动画
 */
public class UsbDispatcherActivity extends Activity {
    private final String TAG = getClass().getSimpleName();
    /**
     * Bound to the main looper so the delayed finish() in processIntent runs on the UI thread;
     * pending posts are dropped in onDestroy.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 禁用系统标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The title feature is requested first because window features must be requested before
        // any content is added to the window.
        super.onCreate(savedInstanceState);
        // 禁止动画：确保此 Activity 不参与任何切换效果
        overridePendingTransition(0, 0);
        Window window = getWindow();
        if (window != null) {
            // 全屏，且窗口不可触摸、不可获取焦点
            window.addFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            // 设置沉浸式并隐藏状态栏与导航栏
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }

        processIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);  // 更新 getIntent 绑定
        processIntent(intent);
    }

    private void processIntent(Intent intent) {
        // 获取全局 Application 实例并检测主应用是否仍活跃
        MCUApplication app = (MCUApplication) getApplication();
        // Running means the application object exists and already holds a connection; a null
        // connection sends control to the SplashActivity branch.
        boolean isAppAlive = app != null && app.getConnection() != null;

        if (!isAppAlive) {
            // 情况 A：主应用未运行 → 拉起 SplashActivity
            Log.d(TAG, "App not running, launching SplashActivity.");
            Intent launch = new Intent(this, SplashActivity.class);
            launch.addFlags(
                    // 创建新任务栈
                    Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            startActivity(launch);
            finish();   // 立即销毁当前 dispatcher Activity
            // Called after finish() so that the exit of this activity also plays no animation.
            overridePendingTransition(0, 0);
        } else {
            // 情况 B：主应用已运行 → 延迟关闭当前 Activity
            mHandler.postDelayed(() -> {
                Log.d(TAG, "App running, finish current activity.");
                finish();
                overridePendingTransition(0, 0);
            }, 100);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending delayed finish, so the lambda cannot run against a destroyed activity,
        // e.g. when the system finishes it within the 100 ms.
        mHandler.removeCallbacksAndMessages(null);
    }
}
