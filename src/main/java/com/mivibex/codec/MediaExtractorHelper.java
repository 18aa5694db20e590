package com.mivibex.codec;

import android.content.Context;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.SystemClock;
import android.util.Log;

import com.mivibex.adapter.BVDB_StorageFileInfo;
import com.mivibex.bv28181.adapter.BVGB28181_PLAYBACK_CMD;
import com.mivibex.bv28181.adapter.RangeTime;
import com.mivibex.bv28181.sdk.BV28181;
import com.mivibex.sqlite.MCUDBHelper;
import com.mivibex.sqlite.StorageFileDBTools;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Plays recorded files into a GB28181 playback/download dialog: startResolve reads the video files
 * recorded in the asked time window with MediaExtractor and feeds their samples, at the pace of
 * their timestamps times the speed, to BV28181.getData(). The platform's RTSP controls (play,
 * pause, teardown, speed, range) steer the running reader.
 */
public class MediaExtractorHelper {
    private static final String TAG = "MediaExtractorHelper";
    private static MediaExtractorHelper instance;

    private final Context context;
    private volatile Thread resolveThread;
    private volatile boolean running = false;
    private volatile boolean paused = false;
    private volatile double speed = 1.0;
    private volatile long seekToUs = -1;

    private MediaExtractorHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized MediaExtractorHelper getInstance(Context context) {
        if (instance == null) {
            instance = new MediaExtractorHelper(context);
        }
        return instance;
    }

    public void controlAction(int action) {
        switch (action) {
            case BVGB28181_PLAYBACK_CMD.BVGB28181_PLAYBACK_CMD_PLAY:
                paused = false;
                break;
            case BVGB28181_PLAYBACK_CMD.BVGB28181_PLAYBACK_CMD_PAUSE:
                paused = true;
                break;
            case BVGB28181_PLAYBACK_CMD.BVGB28181_PLAYBACK_CMD_TEARDOWN:
                stopResolveFile();
                break;
            default:
                break;
        }
    }

    /**
     * 1.0 is normal speed; 0 or less keeps the current speed.
     */
    public void controlSpeed(double scale) {
        if (scale > 0) {
            speed = scale;
        }
    }

    /**
     * Jumps to range.iBegin seconds into the played section; null or a negative begin is ignored.
     */
    public void controlRange(RangeTime range) {
        if (range != null && range.iBegin >= 0) {
            seekToUs = range.iBegin * 1000000L;
        }
    }

    public synchronized void startResolve(final int handle, long beginMs, long endMs) {
        stopResolveFile();
        final ArrayList<BVDB_StorageFileInfo> files = new ArrayList<>();
        StorageFileDBTools dbTools = new StorageFileDBTools(new MCUDBHelper(context));
        dbTools.queryVideoFileInTime(files, beginMs, endMs);
        dbTools.close();
        Log.i(TAG, "startResolve handle=" + handle + " files=" + files.size());
        running = true;
        paused = false;
        seekToUs = -1;
        resolveThread = new Thread(() -> resolve(handle, files), TAG);
        resolveThread.start();
    }

    public synchronized void stopResolveFile() {
        running = false;
        Thread t = resolveThread;
        resolveThread = null;
        if (t != null && t != Thread.currentThread()) {
            t.interrupt();
            try {
                t.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private boolean active() {
        return running && resolveThread == Thread.currentThread();
    }

    private void resolve(int handle, ArrayList<BVDB_StorageFileInfo> files) {
        long baseUs = 0; // timestamp offset of the current file within the whole section
        long[] bases = new long[files.size()];
        for (int f = 0; f < files.size() && active(); f++) {
            String path = files.get(f).szFilePath + "/" + files.get(f).szFileName;
            boolean lastFile = f == files.size() - 1;
            bases[f] = baseUs;
            baseUs = feedFile(handle, path, baseUs, lastFile);
            long to = seekToUs;
            if (to >= 0 && to < bases[f]) { // a range in an earlier file: go on from the file it lies in
                while (to < bases[f]) f--;
                baseUs = bases[f--];
            }
        }
        if (files.isEmpty() && active()) {
            BV28181.getData().inputFileVideoData(handle, new byte[0], 0, 0, 0, 0, false, true);
        }
        if (resolveThread == Thread.currentThread()) {
            running = false;
        }
    }

    /**
     * Returns the base timestamp for the next file.
     */
    private long feedFile(int handle, String path, long baseUs, boolean lastFile) {
        MediaExtractor extractor = new MediaExtractor();
        long lastPts = baseUs;
        try {
            extractor.setDataSource(path);
            int width = 0, height = 0;
            int videoTrack = -1, audioTrack = -1;
            long endUs = Long.MAX_VALUE; // where the next file starts, when the video track gives its duration
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime == null) continue;
                if (mime.startsWith("video/") && videoTrack < 0) {
                    videoTrack = i;
                    width = format.getInteger(MediaFormat.KEY_WIDTH);
                    height = format.getInteger(MediaFormat.KEY_HEIGHT);
                    if (format.containsKey(MediaFormat.KEY_DURATION)) endUs = baseUs + format.getLong(MediaFormat.KEY_DURATION);
                    extractor.selectTrack(i);
                } else if (mime.startsWith("audio/") && audioTrack < 0) {
                    audioTrack = i;
                    extractor.selectTrack(i);
                }
            }
            ByteBuffer buffer = ByteBuffer.allocate(2 * 1024 * 1024);
            byte[] data = new byte[buffer.capacity()];
            long startClock = SystemClock.elapsedRealtime();
            long startPts = -1;
            double pace = speed; // the speed that startPts and startClock pace at
            while (active()) {
                if (paused) {
                    SystemClock.sleep(50);
                    startPts = -1;
                    continue;
                }
                if (seekToUs >= 0) {
                    if (seekToUs < baseUs || !lastFile && seekToUs >= endUs) {
                        lastPts = endUs;
                        break; // the range lies in another file: resolve() goes on to it, which seeks
                    }
                    extractor.seekTo(Math.max(0, seekToUs - baseUs), MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                    seekToUs = -1;
                    startPts = -1;
                }
                buffer.clear();
                int size = extractor.readSampleData(buffer, 0);
                if (size < 0) {
                    break;
                }
                long pts = baseUs + extractor.getSampleTime();
                int track = extractor.getSampleTrackIndex();
                boolean key = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0;
                buffer.get(data, 0, size);
                boolean isEnd = lastFile && !extractor.advance();
                // pace by timestamp: wait until (pts - startPts) / speed has passed; a change of speed
                // goes on from the last frame's time at the new speed
                if (startPts >= 0 && pace != speed) {
                    startClock += (long) ((lastPts - startPts) / 1000 / pace);
                    startPts = lastPts;
                }
                pace = speed;
                if (startPts < 0) {
                    startPts = pts;
                    startClock = SystemClock.elapsedRealtime();
                }
                long due = startClock + (long) ((pts - startPts) / 1000 / pace);
                long wait = due - SystemClock.elapsedRealtime();
                if (wait > 0) {
                    SystemClock.sleep(wait);
                }
                if (track == videoTrack) {
                    BV28181.getData().inputFileVideoData(handle, data, size, pts, width, height, key, isEnd);
                } else if (track == audioTrack) {
                    BV28181.getData().inputFileAudioData(handle, data, size, pts);
                }
                if (isEnd && track != videoTrack) {
                    BV28181.getData().inputFileVideoData(handle, new byte[0], 0, pts, width, height, false, true);
                }
                lastPts = pts;
                if (isEnd) {
                    break;
                }
                if (lastFile) {
                    continue; // already advanced above
                }
                extractor.advance();
            }
        } catch (Exception e) {
            Log.e(TAG, "resolve " + path + " failed", e);
            if (lastFile && active()) {
                BV28181.getData().inputFileVideoData(handle, new byte[0], 0, lastPts, 0, 0, false, true);
            }
        } finally {
            extractor.release();
        }
        return lastPts;
    }
}
