/*
 * Base for microphone devices that ties the reference count to the device lifecycle. The first
 * increment opens the mic and starts recording, and the count returning to zero stops recording
 * and closes it. Each instance takes an index from a static counter when it is built, and MicMgr
 * looks mics up by that index.
 */
package com.mivibex.framework.dataio.mic;

import com.mivibex.framework.dataio.common.ReferenceCounter;

public abstract class IMic extends ReferenceCounter {

    public static final int MIC_EVENT_CONNECT = 0x1;
    public static final int MIC_EVENT_DISCONNECT = 0x2;
    public static final int MIC_EVENT_OPEN = 0x3;
    public static final int MIC_EVENT_CLOSE = 0x4;
    public static final int MIC_EVENT_START_RECORD = 0x5;
    public static final int MIC_EVENT_STOP_RECORD = 0x6;

    public static final int MIC_TYPE_PHONE = 0x1;
    public static final int MIC_TYPE_HEADSET = 0x1;
    public static final int MIC_TYPE_USB = 0x2;
    public static final int MIC_TYPE_BLUETOOTH = 0x3;
    public static final int MIC_TYPE_RTSP = 0x4;

    /**
     * Shared by all instances and never reset: the first mic built gets 16, the next 17, and so
     * on.
     */
    private static int iMicIdxMagic = 0x10;
    private int mMicIdx;


    public IMic() {
        mMicIdx = iMicIdxMagic++;
    }


    public abstract int getType();

    abstract void setCallback(MicCallback cb);

    public abstract void open();

    public abstract void startRecord();

    public abstract void stopRecord();

    public abstract void close();

    public abstract void loop();

    public int getIndex() {
        return mMicIdx;
    }


    @Override
    public void doSomethingRelease() {
        stopRecord();
        close();
    }

    @Override
    public void doSomethingInitialize() {
        open();
        startRecord();
    }

}
