// Stand-in for the platform's media extractor (android.media.MediaExtractor) over the videos this
// device recorded: a file named by record() holds one H.264 track of that many seconds, a key
// frame at each whole second, and reads, seeks and advances as the platform's extractor does (a
// seek to the previous key frame past the end lands on the last one). Taken only by a test that
// names it in its @Config.
package com.mivibex.stubs.shadows;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

@Implements(MediaExtractor.class)
public class ShadowRecordedVideo {
    private static final Map<String, Integer> recorded = new HashMap<>();   // path -> its seconds

    private int seconds;
    private int frame;      // the current frame, one a second

    /** The video at that path is a recording of that many seconds. */
    public static synchronized void record(String path, int seconds) {
        recorded.put(path, seconds);
    }

    static synchronized void reset() {
        recorded.clear();
    }

    @Implementation
    protected void setDataSource(String path) throws IOException {
        synchronized (ShadowRecordedVideo.class) {
            if (!recorded.containsKey(path)) {
                throw new IOException("not a recorded video: " + path);
            }
            seconds = recorded.get(path);
        }
    }

    @Implementation
    protected int getTrackCount() {
        return 1;
    }

    @Implementation
    protected MediaFormat getTrackFormat(int index) {
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 640, 480);
        format.setLong(MediaFormat.KEY_DURATION, seconds * 1_000_000L);
        return format;
    }

    @Implementation
    protected void selectTrack(int index) {
    }

    @Implementation
    protected void seekTo(long timeUs, int mode) {
        frame = (int) Math.max(0, Math.min(timeUs / 1_000_000L, seconds - 1));
    }

    @Implementation
    protected int readSampleData(ByteBuffer buffer, int offset) {
        if (frame >= seconds) {
            return -1;
        }
        byte[] sample = {0, 0, 0, 1, 0x65, (byte) frame};
        buffer.position(offset);
        buffer.put(sample);
        buffer.limit(offset + sample.length).position(offset);
        return sample.length;
    }

    @Implementation
    protected long getSampleTime() {
        return frame < seconds ? frame * 1_000_000L : -1;
    }

    @Implementation
    protected int getSampleTrackIndex() {
        return frame < seconds ? 0 : -1;
    }

    @Implementation
    protected int getSampleFlags() {
        return frame < seconds ? MediaExtractor.SAMPLE_FLAG_SYNC : -1;
    }

    @Implementation
    protected boolean advance() {
        frame++;
        return frame < seconds;
    }

    @Implementation
    protected void release() {
    }
}
