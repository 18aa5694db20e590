package com.dorvania.camerarecord;

import com.videowalkieApi.VideoCallback;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Names the recording files and keeps the caller's video callback.
 */
public class FileUtils {
    private static FileUtils instance;
    private VideoCallback videoCallback;

    private FileUtils() {
    }

    public static synchronized FileUtils getInstance() {
        if (instance == null) {
            instance = new FileUtils();
        }
        return instance;
    }

    public void setVideoCallback(VideoCallback callback) {
        videoCallback = callback;
    }

    /**
     * A new file name from the current time, with a leading separator so it can be appended to
     * the folder path: "/VID_20240101_120000.mp4".
     */
    public String getVideoName() {
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        return File.separator + "VID_" + time + ".mp4";
    }
}
