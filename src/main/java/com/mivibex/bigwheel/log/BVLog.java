/*
 * Formats tagged log messages, echoes them to logcat, and appends them to per-day info and debug
 * text files in two configured directories. Every file operation is queued on one background
 * thread, so the cached file paths, writable flags and last-write date are only touched there. On
 * the first write of each new day, log resolves or creates that day's files, reports new file
 * names to the optional database callback and deletes files older than the retention period.
 * Nothing is written until setLogEnable(true); debug-file output also needs
 * setDebugLogEnable(true), and file output of either kind needs a non-empty directory from
 * setLogPath.
 */
package com.mivibex.bigwheel.log;

import android.text.TextUtils;
import android.util.Log;

import com.mivibex.bigwheel.file.FileUtils;
import com.mivibex.bigwheel.util.BVTimeUtils;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

public class BVLog {

    private static final String TAG = "BVLog";
    /**
     * Entries whose level index is below this level's index are dropped inside log before any file
     * work; setLogConfig sets it from an int.
     */
    static private Level MIN_OUTPUT_LEVEL = Level.DEBUG;
    static private boolean OUTPUT_FILE = false;
    /**
     * Retention in days, used by deleteOverdueLog to compute the deletion cutoff.
     */
    static private int LOG_SAVE_TIME = 10;
    private static boolean logEnable = false;
    private static boolean debugLogEnable = false;
    /**
     * An empty directory path means no file is ever resolved for that channel.
     */
    private static String INFO_LOG_PATH = "";
    private static String DEBUG_LOG_PATH = "";
    /**
     * These become the second and third bracketed fields of every Info line.
     */
    private static String FINAL_INFO_1 = "";
    private static String FINAL_INFO_2 = "";
    private static ManageLogInDatabase manageLogInDatabase;

    /**
     * A single worker runs tasks in submission order, which keeps file writes ordered and the
     * static state below free of concurrent access.
     */
    private static final ExecutorService logExecutor = Executors.newSingleThreadExecutor();
    private static String infoLogFilePath;
    private static String debugLogFilePath;
    /**
     * Holds the yyyyMMdd of the last daily resolution; it starts null, so the first queued entry
     * always triggers file resolution and cleanup.
     */
    private static String lastWriteDateStr;
    /**
     * When a channel has no resolved path and its flag is false, log skips that channel's entries
     * rather than repeating a failed directory lookup on every message; configureFileAppender,
     * setLogPath or a new day re-enables the attempt.
     */
    private static boolean infoLogFileWritableFlag = true;
    private static boolean debugLogFileWritableFlag = true;

    public static void configureFileAppender() {
        // Queued rather than set directly, so the reset takes effect in order with any writes
        // already waiting on the executor.
        logExecutor.execute(() -> {
            infoLogFileWritableFlag = true;
            debugLogFileWritableFlag = true;
        });
    }

    public static void setFinalInfo(String text1, String text2) {
        FINAL_INFO_1 = text1;
        FINAL_INFO_2 = text2;
    }

    /**
     * Example: type STATUS, final info "A" and "B", text "boot", params 1 and 2 produce "[STATUS]
     * [A] [B] [boot] [1, 2]", which is sent to the info file at INFO level.
     */
    public static void Info(MessageType type, String text, Object... params) {
        if (!logEnable) return;
        if (params == null || params.length <= 0) {
            text = String.format("[%s] [%s] [%s] [%s]", type, FINAL_INFO_1, FINAL_INFO_2, text);
        } else {
            text = String.format("[%s] [%s] [%s] [%s]", type, FINAL_INFO_1, FINAL_INFO_2, text) + " " + Arrays.asList(params);
        }
        Log.i(TAG, "Log Info=" + text);
        log(BVLog.class.getSimpleName(), text, Level.INFO, false);

    }

    /**
     * Appends params like Info but adds no prefix and no logcat echo, and routes the text to the
     * info file at INFO level.
     */
    public static void Debug(String text, Object... params) {
        if (!logEnable) return;
        if (params != null && params.length > 0) {
            text += " " + Arrays.asList(params);
        }
        log(BVLog.class.getSimpleName(), text, Level.INFO, false);
    }

    public static void e(String tag, String text, Object... params) {
        Debug(Level.ERROR, tag, text, params);
    }

    public static void w(String tag, String text, Object... params) {
        Debug(Level.WARN, tag, text, params);
    }

    public static void i(String tag, String text, Object... params) {
        Debug(Level.INFO, tag, text, params);
    }

    public static void d(String tag, String text, Object... params) {
        Debug(Level.DEBUG, tag, text, params);
    }

    /**
     * The logcat echo happens whenever logging is enabled, but the debug file is written only when
     * debugLogEnable is also set. Example: WARN, tag "Net", text "x" becomes " WARN/ Net: x"; an
     * empty tag falls back to the class's simple name.
     */
    private static void Debug(Level level,String tag, String text, Object... params){
        if (!logEnable) return;

        if (params != null && params.length > 0) {
            text += " " + Arrays.asList(params);
        }
        if (TextUtils.isEmpty(tag)) {
            tag = BVLog.class.getSimpleName();
        }
        Log.i(tag, "Log Debug=" + text);
        if (!debugLogEnable) return;
        text = String.format(" %s/ %s: %s", level, tag, text);
        log(tag, text, level, true);
    }

    private static void log(String tag, String text, Level level, boolean isDebug) {
        logExecutor.execute(() -> {
            // The level check runs on the worker thread, so a setLogConfig call made after queuing
            // still applies. Example: with minimum INFO (index 3), a DEBUG entry (index 2) is
            // dropped.
            if (getIndexByLevel(level) < getIndexByLevel(MIN_OUTPUT_LEVEL)) {
                return;
            }
            String dateStr = BVTimeUtils.getFormatTime(Calendar.getInstance().getTime(), "yyyyMMdd_HHmmss");
            // The first eight characters of the timestamp are the calendar day, which is the unit
            // for file rotation.
            String dateOnly = dateStr.substring(0, 8);
            if (!dateOnly.equals(lastWriteDateStr)) {
                // Both channels are reset before re-resolving, so a channel whose directory is now
                // missing or unwritable stays disabled instead of keeping the previous day's path.
                infoLogFileWritableFlag = false;
                debugLogFileWritableFlag = false;
                infoLogFilePath = null;
                debugLogFilePath = null;

                if (!TextUtils.isEmpty(INFO_LOG_PATH)) {
                    String path = findOrCreateLogFile(INFO_LOG_PATH, "_info", dateStr);
                    if (!TextUtils.isEmpty(path)) {
                        infoLogFilePath = path;
                        infoLogFileWritableFlag = true;
                    }
                }

                if (!TextUtils.isEmpty(DEBUG_LOG_PATH)) {
                    String path = findOrCreateLogFile(DEBUG_LOG_PATH, "_debug", dateStr);
                    if (!TextUtils.isEmpty(path)) {
                        debugLogFilePath = path;
                        debugLogFileWritableFlag = true;
                    }
                }

                // The date is recorded even if resolution failed, so the full resolve-and-cleanup
                // runs only once per day; later failures are handled by the lazy lookup below.
                lastWriteDateStr = dateOnly;
                deleteOverdueLog();
            }
            // isDebug picks the file: non-debug entries at INFO or above go to the info file,
            // debug entries at DEBUG or above go to the debug file.
            if (!isDebug && getIndexByLevel(level) >= getIndexByLevel(Level.INFO)) {
                if (TextUtils.isEmpty(infoLogFilePath)) {
                    if (!infoLogFileWritableFlag) return;
                    // The flag is cleared before the attempt and restored only on success, so one
                    // failed lookup disables this channel until something resets the flag.
                    infoLogFileWritableFlag = false;
                    if (!TextUtils.isEmpty(INFO_LOG_PATH)) {
                        String path = findOrCreateLogFile(INFO_LOG_PATH, "_info", dateStr);
                        if (!TextUtils.isEmpty(path)) {
                            infoLogFilePath = path;
                            infoLogFileWritableFlag = true;
                        }
                    }
                    if (!infoLogFileWritableFlag) return;
                }
                // Each line gets a millisecond time-of-day prefix; the day is already in the file
                // name.
                String line = "[" + BVTimeUtils.getCurrentTime("HH:mm:ss:SSS") + "] " + text;
                FileUtils.writeTxtFile(infoLogFilePath, line);
            }
            if (isDebug && getIndexByLevel(level) >= getIndexByLevel(Level.DEBUG)) {
                if (TextUtils.isEmpty(debugLogFilePath)) {
                    if (!debugLogFileWritableFlag) return;
                    debugLogFileWritableFlag = false;
                    if (!TextUtils.isEmpty(DEBUG_LOG_PATH)) {
                        String path = findOrCreateLogFile(DEBUG_LOG_PATH, "_debug", dateStr);
                        if (!TextUtils.isEmpty(path)) {
                            debugLogFilePath = path;
                            debugLogFileWritableFlag = true;
                        }
                    }
                    if (!debugLogFileWritableFlag) return;
                }
                String line = "[" + BVTimeUtils.getCurrentTime("HH:mm:ss:SSS") + "] " + text;
                FileUtils.writeTxtFile(debugLogFilePath, line);
            }
        });
    }

    /**
     * Returns the first file in the directory whose name contains the day followed by "_", digits
     * and the suffix, whatever its time part. Otherwise it returns a new path named with the full
     * timestamp, which is not created here. Any failure returns null, which the caller treats as
     * unwritable.
     */
    private static String findOrCreateLogFile(String dirPath, String suffix, String dateStr) {
        if (TextUtils.isEmpty(dirPath)) {
            Log.w(TAG, "dir path is empty");
            return null;
        }
        // A zero result from the parser is treated as an unparseable timestamp.
        if (BVTimeUtils.getMilliseconds(dateStr, "yyyyMMdd_HHmmss") == 0) {
            Log.e(TAG, "dateStr format failed: " + dateStr);
            return null;
        }
        try {
            File dir = new File(dirPath);
            if (!dir.exists() || !dir.isDirectory()) {
                Log.w(TAG, "dir is not exists: " + dirPath);
                return null;
            }
            if (!FileUtils.isCanWriteDir(dirPath)) {
                Log.w(TAG, "dir can't write: " + dirPath);
                return null;
            }
            File[] files = dir.listFiles();
            if (files != null) {
                // find() matches anywhere in the name, and the first match in listing order wins,
                // so the day keeps writing to its first file.
                Pattern pattern = Pattern.compile(dateStr.substring(0, 8) + "_\\d+" + suffix + "\\.txt");
                for (File file : files) {
                    if (pattern.matcher(file.getName()).find()) {
                        return file.getAbsolutePath();
                    }
                }
            }
            // Only a name that does not exist yet reaches the callback, so the database hears
            // about each day's file once per directory unless the pattern later fails to match it.
            String file = dateStr + suffix + ".txt";
            if (manageLogInDatabase != null) {
                manageLogInDatabase.logFileInfoSaveDataBase(dirPath, file, dateStr);
            }
            return new File(dir, file).getAbsolutePath();
        } catch (Exception e) {
            Log.e(TAG, "check log file path failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * level is mapped 0 to ERROR, 1 to WARN, 2 to INFO, and any other value to DEBUG.
     */
    public static void setLogConfig(boolean isFile, int saveDays, int level) {
        OUTPUT_FILE = isFile;
        LOG_SAVE_TIME = saveDays;
        MIN_OUTPUT_LEVEL = getLevelByIndex(level);
    }

    public static void setLogEnable(boolean log) {
        Log.i(TAG, "BVLog Enable:" + log);
        logEnable = log;
    }

    public static void setDebugLogEnable(boolean log) {
        debugLogEnable = log;
    }

    public static void setLogPath(String infoPath, String debugPath) {
        // The directories change at once for callers, while the cached file paths are cleared on
        // the worker. The next write then goes through the lazy lookup in log, because
        // lastWriteDateStr is unchanged.
        INFO_LOG_PATH = infoPath;
        DEBUG_LOG_PATH = debugPath;
        logExecutor.execute(() -> {
            infoLogFilePath = null;
            debugLogFilePath = null;
        });
        configureFileAppender();
    }

    private static Level getLevelByIndex(int level) {
        switch (level) {
            case 0:
                return Level.ERROR;
            case 1:
                return Level.WARN;
            case 2:
                return Level.INFO;
            default:
                return Level.DEBUG;

        }
    }

    /**
     * Higher index means more severe, the reverse of the enum's declaration order; a level not
     * listed ranks as DEBUG.
     */
    private static int getIndexByLevel(Level level) {
        if (level == Level.OFF) {
            return 7;
        } else if (level == Level.FATAL) {
            return 6;
        } else if (level == Level.ERROR) {
            return 5;
        } else if (level == Level.WARN) {
            return 4;
        } else if (level == Level.INFO) {
            return 3;
        } else if (level == Level.DEBUG) {
            return 2;
        } else if (level == Level.TRACE) {
            return 1;
        } else if (level == Level.ALL) {
            return 0;
        }
        return 2;
    }

    private static void deleteOverdueLog() {
        Date noTime = new Date();
        // The cutoff is now minus LOG_SAVE_TIME days; with 10 days, any matching file last
        // modified more than 10 days ago is deleted.
        Date date = BVTimeUtils.datePlus(noTime, -(LOG_SAVE_TIME));
        File file = new File(INFO_LOG_PATH);
        File[] files = file.listFiles();
        if (files != null) {
            for (File file1 : files) {
                // 如果文件超过保留事件,删除,否则跳过
                if (file1.isFile() && file1.getName().contains("info.txt")) {
                    // Age comes from the file's modification time, not from the date in its name.
                    long editTime = file1.lastModified();
                    Date date1 = new Date(editTime);
                    if (date1.before(date)) {
                        file1.delete();
                        // The callback receives only the bare file name, not the directory.
                        if (manageLogInDatabase != null) {
                            manageLogInDatabase.deleteFileByName(file1.getName());
                        }
                    }
                }
            }
        }
        file = new File(DEBUG_LOG_PATH);
        files = file.listFiles();
        if (files != null) {
            for (File file1 : files) {
                // 如果文件超过保留事件,删除,否则跳过
                if (file1.isFile() && file1.getName().contains("debug.txt")) {
                    long editTime = file1.lastModified();
                    Date date1 = new Date(editTime);
                    if (date1.before(date)) {
                        file1.delete();
                        if (manageLogInDatabase != null) {
                            manageLogInDatabase.deleteFileByName(file1.getName());
                        }
                    }
                }
            }
        }
    }

    /**
     * Rendered as the first bracketed field of Info lines.
     */
    public enum MessageType {
        STATUS,
        ACTION,
        CONFIG
    }

    /**
     * Only the index from getIndexByLevel orders these levels; the ordinal is not used.
     */
    public enum Level {
        OFF,
        FATAL,
        ERROR,
        WARN,
        INFO,
        DEBUG,
        TRACE,
        ALL
    }

    /**
     * Optional; while it is null, file creation and deletion are not reported anywhere.
     */
    public static void setManageLogInDatabase(ManageLogInDatabase manageLogInDatabase) {
        BVLog.manageLogInDatabase = manageLogInDatabase;
    }

    /**
     * 自行处理文件保存信息，保存到数据库
     */
    public interface ManageLogInDatabase {
        /**
         * Called with the directory, the new file name and the full timestamp string when
         * findOrCreateLogFile builds a new path.
         */
        void logFileInfoSaveDataBase(String logDir, String fileName, String time);

        /**
         * Called after an expired log file is deleted, with its name only.
         */
        void deleteFileByName(String name);
    }
}
