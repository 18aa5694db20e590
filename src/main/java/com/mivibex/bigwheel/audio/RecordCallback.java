/*
 * Receives start, PCM data, stop and error events from an audio recorder.
 */
package com.mivibex.bigwheel.audio;

/**
 * 用于处理音频采集
 */
public interface RecordCallback {

    void OnStart();

    void OnReadData(byte[] data, int length);

    void OnStop();

    void OnError(String msg);
}
