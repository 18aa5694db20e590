package com.mivibex.bv28181.sdk;

/**
 * Media fed to the GB28181 streams.
 */
public interface IData {
    int inputVideoData(byte[] data, int size, long timestamp, int width, int height);
    int inputAudioData(byte[] data, int size, long timestamp);
    /**
     * Playback/download dialogs: frames of a recorded file for the dialog handler.
     */
    int inputFileVideoData(int handler, byte[] data, int size, long timestamp, int width, int height, boolean isKeyFrame, boolean isEnd);
    int inputFileAudioData(int handler, byte[] data, int size, long timestamp);
    int setPttState(boolean pttState, boolean valid);
}
