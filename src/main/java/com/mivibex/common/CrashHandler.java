package com.mivibex.common;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.mivibex.bigwheel.util.BVTimeUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

/**
 * Writes uncaught exceptions, and crash reports handed in by others, to a file in the log folder,
 * then lets the previous handler end the process.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";
    private static final CrashHandler INSTANCE = new CrashHandler();

    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringWriter writer = new StringWriter();
        ex.printStackTrace(new PrintWriter(writer));
        saveCrashInfo2File("thread = " + thread.getName() + "\n" + writer);
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    /**
     * Saves the report with the device model and time as "crash-<time>.log" in the log folder.
     * Returns the file, or null when it cannot be written.
     */
    public String saveCrashInfo2File(String crashInfo) {
        String time = BVTimeUtils.getCurrentTime("yyyy-MM-dd-HH-mm-ss");
        File dir = new File(MCUPath.MCU_PATH_LOG);
        if (!dir.exists() && !dir.mkdirs()) {
            Log.e(TAG, "cannot create " + dir);
            return null;
        }
        File file = new File(dir, "crash-" + time + ".log");
        String text = "time = " + time + "\nmodel = " + Build.MODEL + "\nsdk = " + Build.VERSION.SDK_INT + "\n" + crashInfo;
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            return file.getAbsolutePath();
        } catch (Exception e) {
            Log.e(TAG, "saveCrashInfo2File: " + e.getMessage());
            return null;
        }
    }
}
