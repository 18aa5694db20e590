/*
 * Thin wrapper that forwards requests to start and stop audio recording, audio-video recording and
 * pre-recording to one RecordControl built for the given context. The constructor also caches the
 * MCU and MPU applications, so the context's application must be an MCUApplication or the cast
 * fails.
 */
package com.mivibex.framework.storage;

import android.content.Context;

import com.mivibex.service.MCUApplication;
import com.mivibex.service.MPUApplication;
import com.mivibex.storage.RecordControl;

public class StorageControl {
    private Context context;
    private MCUApplication mcu;
    private MPUApplication mpu;
    private RecordControl recordControl;

    /**
     * Protected, so only classes in the same package or subclasses can create it.
     */
    protected StorageControl(Context context){
        this.context = context;
        mcu = (MCUApplication) context.getApplicationContext();
        mpu = mcu.getMPUApplication();
        recordControl = new RecordControl(context);
    }

    protected void endAudioRecordEvent() {
        recordControl.endAudioRecord();
    }

    protected void startAudioRecordEvent() {
        recordControl.startAudioRecord();
    }

    protected void endRecordProcess() {
        recordControl.endAVRecord();
    }

    protected void startRecordProcess() {
        recordControl.startAVRecord();
    }

    protected void openPreRecord(){
        recordControl.openPreRecord();
    }

    protected void closePreRecord(){
        recordControl.closePreRecord();
    }
}
