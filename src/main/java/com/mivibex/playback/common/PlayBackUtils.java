/*
 * Static helpers for playback screens: resizing and sliding views, deleting files and folders
 * recursively, posting Handler messages, sorting file names into type codes, and reading media
 * durations. Durations live in a shared cache. The callback form of getVideoOrAudioDuration
 * returns a cached value, or returns null and schedules a MediaMetadataRetriever read on a pool it
 * creates on first use. The pool task stores the result and then runs the caller's runnable, so
 * callers ask again after the runnable fires. A failed read is cached as 0; clearZeroDuration
 * drops those entries so they get retried.
 */
package com.mivibex.playback.common;

import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import java.io.File;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PlayBackUtils {
    /**
     * Created inside the synchronized duration lookup on the first cache miss and kept for the
     * life of the process.
     */
    private static ThreadPoolExecutor executor;
    /**
     * Maps each path to milliseconds. Pool threads write it and callers read it; 0 marks a failed
     * or empty read.
     */
    private static final Map<String, Long> fileDurationMap = new ConcurrentHashMap<>();
    /**
     * The file_type_* values match the numbers getFileType returns; 0 means unrecognised.
     */
    public static final int file_type_photo = 1;
    public static final int file_type_audio = 2;
    public static final int file_type_video = 3;
    public static final int file_type_txt = 4;
    public static final int file_type_apk = 5;
    public static final int file_type_doc = 6;

    /**
     * Passing -1 leaves that dimension as it is, so changeViewSize(v, 200, -1) sets the height to
     * 200 and keeps the width. The view must already have layout params.
     */
    public static void changeViewSize(View view, int height, int width) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (height != -1) {
            layoutParams.height = height;
        }
        if (width != -1) {
            layoutParams.width = width;
        }
        view.setLayoutParams(layoutParams);
    }

    /**
     * Deltas are in pixels relative to the view, and duration is in milliseconds. A repeat count
     * of 0 makes the animation play once.
     */
    public static TranslateAnimation getAnimation(long duration, float fromXDelta, float toXDelta, float fromYDelta, float toYDelta) {
        TranslateAnimation animation = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
        animation.setDuration(duration);// 动画持续时间
        animation.setRepeatCount(0);// 动画的重复次数
        animation.setRepeatMode(Animation.REVERSE);// 反向执行
        return animation;
    }

    /**
     * 删除文件夹和文件夹里面的文件
     *
     * @param pPath 要删除的文件夹的所在位置
     */
    public static boolean DeleteFolder(String pPath) {
        // Chooses deleteFile or deleteDirectory by what is on disk; a missing path gives false.
        File dir = new File(pPath);
        if (!dir.exists()) {
            return false;
        }
        if (dir.isFile()) {
            return deleteFile(pPath);
        } else {
            return deleteDirectory(pPath);
        }
    }

    /**
     * 删除单个文件
     *
     * @param filePath 被删除文件的文件名
     */
    public static boolean deleteFile(String filePath) {
        File file = new File(filePath);
        // Directories and missing paths give false and are left untouched.
        if (file.isFile() && file.exists()) {
            return file.delete();
        } else {
            return false;
        }
    }

    /**
     * 删除目录以及目录下的文件
     *
     * @param dir 被删除目录的文件路径
     */
    public static boolean deleteDirectory(String dir) {
        //如果dir不以文件分隔符结尾，自动添加文件分隔符
        if (!dir.endsWith(File.separator)) {
            dir = dir + File.separator;
        }
        File dirFile = new File(dir);
        //如果dir对应的文件不存在，或者不是一个目录，则退出
        if (!(dirFile.exists()) || !(dirFile.isDirectory())) {
            return false;
        }
        // Holds the result of the last child delete. The first failure stops the loop and leaves
        // the remaining entries and this directory in place.
        boolean flag = true;
        //删除文件夹下的所有文件(包括子目录)
        File[] files = dirFile.listFiles();
        // listFiles returns null when the directory can't be read; that counts as failure.
        if (files == null) {
            return false;
        }
        for (int i = 0; i < files.length; i++) {
            //删除子文件
            if (files[i].isFile()) {
                flag = deleteFile(files[i].getAbsolutePath());
                if (!flag) {
                    break;
                }
            } //删除子目录
            else {
                // Recursion empties each subdirectory before deleting it, so the final delete
                // below only runs on an empty directory.
                flag = deleteDirectory(files[i].getAbsolutePath());
                if (!flag) {
                    break;
                }
            }
        }
        if (!flag) {
            return false;
        }
        //删除当前目录
        return dirFile.delete();
    }

    public static void sendMessage(Handler mHandler, int what, Object obj) {
        Message message = new Message();
        message.what = what;
        message.obj = obj;
        mHandler.sendMessage(message);
    }

    public static int getFileType(String fileName) {
        // Null or empty names get type 0.
        if (fileName == null || fileName.equals("")) {
            return 0;
        }
        // Matching is by substring, not suffix, and runs in this order, so "a.jpg.mp4" counts as a
        // photo. Case is ignored, so "A.MP4" counts as a video.
        fileName = fileName.toLowerCase(Locale.ROOT);
        if (fileName.contains(".jpg") || fileName.contains(".jpeg") || fileName.contains(".png") || fileName.contains(".gif")) {
            //图片格式
            return 1;
        }
        if (fileName.contains(".aac") || fileName.contains(".wav") || fileName.contains(".mp3") || fileName.contains(".wma") || fileName.contains(".amr")) {
            //音频格式
            return 2;
        }
        if (fileName.contains(".mp4") || fileName.contains(".wmv") || fileName.contains(".rmvb") || fileName.contains(".3gp") || fileName.contains(".avi") || fileName.contains(".mkv")) {
            // 视频格式
            return 3;
        }
        if (fileName.contains(".txt") || fileName.contains(".log")) {
            // 文本格式
            return 4;
        }
        // This check runs before the apk check, so "x.doc.apk" is type 6.
        if(fileName.contains(".doc") || fileName.contains(".docx")){
            return 6;
        }
        if (fileName.contains(".apk")) {
            //apk文件格式
            return 5;
        }
        return 0;
    }

    /**
     * 获取视频或音频时长，未缓存时在后台计算
     * @param path 文件路径
     * @param runnable 计算完成后的回调
     * @return 已缓存的时长，未缓存时返回null
     */
    public static synchronized Long getVideoOrAudioDuration(String path, Runnable runnable) {
        // On a cache hit the value returns at once and no task is scheduled.
        Long aLong = fileDurationMap.get(path);
        if (aLong != null)
            return aLong;
        if (executor == null) {
            // With 4 cores: 5 core threads, at most 9, and extra threads end after 3 s idle. The
            // queue holds 50 tasks. When it is full, the oldest queued task is dropped, and that
            // task's runnable never runs.
            int def = Runtime.getRuntime().availableProcessors();
            executor = new ThreadPoolExecutor(def + 1, def * 2 + 1, 3, TimeUnit.SECONDS, new ArrayBlockingQueue<>(50), Executors.defaultThreadFactory(), new ThreadPoolExecutor.DiscardOldestPolicy());
        }
        // Every miss schedules a read, even when one is already pending for the same path. The
        // runnable runs on a pool thread, not the caller's thread.
        executor.execute(() -> {
            long videoOrAudioDuration = getVideoOrAudioDuration(path);
            fileDurationMap.put(path, videoOrAudioDuration);
            runnable.run();
        });
        // null means the duration is not known yet. Call again after the runnable has run to get
        // the cached value.
        return null;
    }

    /**
     * Synchronized with the lookup so entries aren't removed while a request checks the cache. The
     * next request for a removed path reads the file again.
     */
    public static synchronized void clearZeroDuration() {
        Iterator<Map.Entry<String, Long>> iterator = fileDurationMap.entrySet().iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getValue() == 0) {
                iterator.remove();
            }
        }
    }

    // 获取文件时长，失败时返回0
    public static long getVideoOrAudioDuration(String filePath) {
        MediaMetadataRetriever retriever = null;
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(filePath);

            String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // Files with no duration tag give 0 without logging.
            if (durationStr == null) {
                return 0;
            }
            // A non-numeric value throws here and is caught below, which also gives 0.
            long duration = Long.parseLong(durationStr);
            return duration;

        } catch (Exception e) {
            Log.e("PlayBackUtils", "获取文件时长失败：" + filePath, e);
            return 0;
        } finally {
            // retriever is null only if the constructor threw. Release runs on every other path,
            // including the early returns.
            if (retriever != null) {
                try {
                    retriever.release();
                } catch (Exception e) {
                    Log.e("PlayBackUtils", "释放 MediaMetadataRetriever 失败", e);
                }
            }
        }
    }
}
