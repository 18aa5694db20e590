/*
 * Recording control over native code: start and stop video recording and pre-recording, open and
 * close audio recording, transform JPEG bytes in place, and register a callback for file-info
 * updates.
 */
package com.mivibex.pu.storage;

import com.mivibex.adapter.BVPU_AudioRecordParam;
import com.mivibex.adapter.BVPU_StorageParam;

public interface IStorage {
    void setCallback(StorageCallback cb);

    /**
     * 开始录像
     */
    int openRecord(BVPU_StorageParam param);
    int startPreRecord(BVPU_StorageParam param);
    int stopPreRecord();
    int closeRecord();

    void openAudioRecord(BVPU_AudioRecordParam param);
    void closeAudioRecord();

    void jpgCryption(byte[] jpg, int offset, int length);
}
