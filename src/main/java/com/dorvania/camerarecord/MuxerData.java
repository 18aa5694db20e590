package com.dorvania.camerarecord;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

/**
 * One encoded packet waiting for the muxer: the track (0 video, MediaSource.AUDIO audio), its
 * bytes and its timing.
 */
public class MuxerData {
    public int trackIndex;
    public ByteBuffer byteBuf;
    public MediaCodec.BufferInfo bufferInfo;

    public MuxerData(int trackIndex, ByteBuffer byteBuf, MediaCodec.BufferInfo bufferInfo) {
        this.trackIndex = trackIndex;
        this.byteBuf = byteBuf;
        this.bufferInfo = bufferInfo;
    }
}
