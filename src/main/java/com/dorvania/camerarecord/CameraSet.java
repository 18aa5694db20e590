package com.dorvania.camerarecord;

/**
 * Shared recording settings. RecordManager fills them in and MovieEncoderCore reads them: size,
 * audio on or off, and the times, all in seconds.
 */
public class CameraSet {
    private static CameraSet instance;

    public int recordW = 1280;
    public int recordH = 720;
    public boolean recordWithAudio = true;
    /** Seconds kept before the record key; 0 turns pre-recording off. */
    public int preRecTime = 0;
    /** Length of one recording in seconds. */
    public int recordTime = 0;
    /** Seconds still recorded after a delayed stop. */
    public int delayRecTime = 0;
    /** Folder the recordings are written to. */
    public String filePath;

    private CameraSet() {
    }

    public static synchronized CameraSet getInstance() {
        if (instance == null) {
            instance = new CameraSet();
        }
        return instance;
    }

    /** The encoder takes even, positive sizes only. */
    public boolean isValidVideoSize(int width, int height) {
        return width > 0 && height > 0 && width % 2 == 0 && height % 2 == 0;
    }

    public boolean isValidPreRecordTime(int seconds) {
        return seconds >= 0;
    }

    public boolean isValidRecordTime(int seconds) {
        return seconds > 0;
    }
}
