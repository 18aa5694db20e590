// Stand-in for the native PU core behind com.mivibex.coresdk.BVPU (libpucore): the device-side
// encoder, OSD and storage engine. It takes the media and settings it is given. Its storage engine
// records: it opens the video or audio file the app names, writes the media the app feeds it there
// as it comes (not encoded or muxed), and tells the app of the file ("storage.file.info") when it
// opens and when it closes, through CoreSDK's delivery like the other events. Its motion detector
// compares each frame's luma plane with the one before.
package com.mivibex.stubs.shadows;

import android.graphics.Rect;

import com.google.gson.Gson;
import com.mivibex.adapter.BVCU_PUCFG_GPSData;
import com.mivibex.adapter.BVDB_StorageFileInfo;
import com.mivibex.adapter.BVPU_AudioRecordParam;
import com.mivibex.adapter.BVPU_StorageParam;
import com.mivibex.adapter.BVPU_VideoControl_Encode;
import com.mivibex.bean.JNIMessage;
import com.mivibex.coresdk.BVPU;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

@Implements(BVPU.class)
public class ShadowBVPU {
    private static final Map<Integer, Integer> intOptions = new HashMap<>();
    private static final Map<Integer, String> stringOptions = new HashMap<>();
    private static boolean useEncodeVideoData;
    private static final String S_ID = JNIMessage.Key.JNIMESSAGE_KEY_S_ID.getName();
    private static final String S_RESULT = JNIMessage.Key.JNIMESSAGE_KEY_S_RESULT.getName();
    /** The video file and the audio file being recorded, or null. */
    private static Recording video, audio;
    /** A change of luma above this counts as motion. */
    private static final int MOTION_THRESHOLD = 25;
    /** The luma plane of the frame the motion detector saw last, or null. */
    private static byte[] lastLuma;

    /** An open recording: the file's row as the app reads it, and where its media goes. */
    private static final class Recording {
        final BVDB_StorageFileInfo info = new BVDB_StorageFileInfo();
        final long begin = System.currentTimeMillis();
        FileOutputStream out;
    }

    @Resetter
    public static synchronized void reset() {
        intOptions.clear();
        stringOptions.clear();
        useEncodeVideoData = false;
        for (Recording r : new Recording[] {video, audio}) {
            if (r != null) {
                try {
                    r.out.close();
                } catch (IOException ignored) {
                }
            }
        }
        video = audio = null;
        lastLuma = null;
    }

    @Implementation
    protected void registerSelf() {
    }

    @Implementation
    protected static void Initialize() {
    }

    @Implementation
    protected static int InitializeSDK26() {
        return 0;
    }

    @Implementation
    protected static void Finish() {
    }

    @Implementation
    protected static void setContext(Object obj) {
    }

    /**
     * "pu.storage" opens a video recording (an empty path closes it), "record.audio" an audio
     * recording (its parameters as JSON); an open recording is closed before the next one opens.
     * "bvpu.ping.cmd" is answered with "bvpu.ping.cmd.rsp".
     */
    @Implementation
    protected static synchronized int PostMessageToNative(JNIMessage m) {
        String id = m.getStrParam(S_ID);
        if ("pu.storage".equals(id)) {
            BVPU_StorageParam p = (BVPU_StorageParam) m.getObj();
            video = close(video);
            if (p == null || p.szFilePath == null) {
                return 0;
            }
            // container 0 is MKV, 1 MP4
            video = open(p.szFilePath, p.szFileName, p.iContainerFormat == 0 ? ".mkv" : ".mp4", 1,
                    p.iFileEncryption, p.iChannel, p.stVideoEncode);
            return video == null ? -1 : 0;
        }
        if ("record.audio".equals(id)) {
            BVPU_AudioRecordParam p = new Gson().fromJson(m.getStrParam(S_RESULT), BVPU_AudioRecordParam.class);
            audio = close(audio);
            if (p == null || p.szFilePath == null) {
                return 0;
            }
            audio = open(p.szFilePath, p.szFileName, ".aac", 8, p.iFileEncryption, 0, null);
            return audio == null ? -1 : 0;
        }
        if ("bvpu.ping.cmd".equals(id)) {
            // the core is alive: it answers the app's watchdog ping
            JNIMessage rsp = new JNIMessage();
            rsp.addStrParam(S_ID, "bvpu.ping.cmd.rsp");
            NativeDelivery.post(rsp);
        }
        return 0;
    }

    /** Names the file prefix_yyyyMMdd_HHmmss.ext in the folder given, creates it and tells the app. */
    private static Recording open(String dir, String prefix, String ext, int fileType, int encryption,
                                  int channel, BVPU_VideoControl_Encode encode) {
        Recording r = new Recording();
        BVDB_StorageFileInfo info = r.info;
        info.szBeginTime = info.szEndTime = time(r.begin);
        info.szFilePath = dir;
        info.szFileName = (prefix == null || prefix.isEmpty() ? "" : prefix + "_") + info.szBeginTime + ext;
        info.iFileType = fileType;        // 1 video, 8 audio
        info.iRecordType = 1;
        info.iFileEncryption = encryption;
        info.iChannelIndex = channel;
        if (encode != null) {
            info.iEncoderType = encode.iEncoderType;
            info.iResolutionWidth = encode.iWidth;
            info.iResolutionHeight = encode.iHeight;
        }
        try {
            r.out = new FileOutputStream(new File(dir, info.szFileName));
        } catch (IOException e) {
            return null;
        }
        info.iFileStatus = 1;             // created
        tell(info);
        return r;
    }

    /** Closes the file and tells the app its end time and length; always null. */
    private static Recording close(Recording r) {
        if (r == null) {
            return null;
        }
        try {
            r.out.close();
        } catch (IOException ignored) {
        }
        long end = System.currentTimeMillis();
        r.info.szEndTime = time(end);
        r.info.iFileDuration = (int) ((end - r.begin) / 1000);
        r.info.iFileStatus = 0;           // done
        tell(r.info);
        return null;
    }

    private static void tell(BVDB_StorageFileInfo info) {
        JNIMessage m = new JNIMessage();
        m.addStrParam(S_ID, "storage.file.info");
        m.addStrParam(S_RESULT, new Gson().toJson(info));
        NativeDelivery.post(m);
    }

    private static String time(long millis) {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date(millis));
    }

    private static void write(Recording r, byte[] data, int len) {
        if (r != null && data != null) {
            try {
                r.out.write(data, 0, Math.min(len, data.length));
            } catch (IOException ignored) {
                // a full or removed storage: the frame is lost, as on a device
            }
        }
    }

    @Implementation
    protected static void setUseEncodeVideoData(boolean use) {
        useEncodeVideoData = use;
    }

    @Implementation
    protected static boolean isUseEncodeVideoData() {
        return useEncodeVideoData;
    }

    @Implementation
    protected static synchronized int GetSDKOptionInt(int i) {
        Integer v = intOptions.get(i);
        return v == null ? 0 : v;
    }

    @Implementation
    protected static synchronized int SetSDKOptionInt(int i, int j) {
        intOptions.put(i, j);
        return 0;
    }

    @Implementation
    protected synchronized String GetSDKOptionString(int i) {
        return stringOptions.get(i);
    }

    @Implementation
    protected synchronized int SetSDKOptionString(int i, String str) {
        stringOptions.put(i, str);
        return 0;
    }

    @Implementation
    protected static int SetAudioRecorderParam(int sampleRate, int channels, int format, int save) {
        return 0;
    }

    @Implementation
    protected static void UVCAudioInit() {
    }

    @Implementation
    protected static synchronized int InputAudioData(byte[] data, int len, long pts) {
        write(audio, data, len);
        write(video, data, len);
        return 0;
    }

    @Implementation
    protected static synchronized int InputEncodeVideoData(byte[] data, int len, long pts, int flags, int encodeType, int streamID) {
        write(video, data, len);
        return 0;
    }

    @Implementation
    protected static synchronized int InputVideoData(byte[] data, int dw, long pts, int width, int height) {
        write(video, data, dw);
        return 0;
    }

    @Implementation
    protected static synchronized int InputUSBCamVideoData(byte[] data, int dw, long pts, int videoType) {
        write(video, data, dw);
        return 0;
    }

    @Implementation
    protected static int InputGPSData(BVCU_PUCFG_GPSData gpsdata) {
        return 0;
    }

    @Implementation
    protected static void RenderOSD(byte[] argbArr, int width, int height, int stride, boolean is420) {
    }

    /**
     * The box of the pixels whose luma (the first width x height bytes of the NV21 frame) changed
     * by more than MOTION_THRESHOLD since the frame before, or null when none did or there was no
     * frame of that size before.
     */
    @Implementation
    protected static synchronized Rect detectMotionFrame(byte[] frame, int width, int height) {
        int size = width * height;
        if (frame == null || size <= 0 || frame.length < size) {
            return null;
        }
        byte[] last = lastLuma;
        lastLuma = Arrays.copyOf(frame, size);
        if (last == null || last.length != size) {
            return null;
        }
        int left = width, top = height, right = -1, bottom = -1;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = y * width + x;
                if (Math.abs((frame[i] & 0xff) - (last[i] & 0xff)) > MOTION_THRESHOLD) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = y;
                }
            }
        }
        return right < 0 ? null : new Rect(left, top, right + 1, bottom + 1);
    }

    /** Pictures are kept as they are. */
    @Implementation
    protected static void jpgCryption(byte[] frame, int offset, int count) {
    }

    /** Nothing to restore. */
    @Implementation
    protected static boolean restoreVideoFile(String dirPath, String file) {
        return false;
    }
}
