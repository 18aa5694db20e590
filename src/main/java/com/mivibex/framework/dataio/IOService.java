/*
 * Named I/O service holding the shared camera, microphone and stream manager singletons. Each loop
 * call gives every camera, then every microphone, then the stream manager one turn of work; init
 * and deinit do nothing.
 */
package com.mivibex.framework.dataio;

import com.mivibex.framework.dataio.camera.CamMgr;
import com.mivibex.framework.dataio.camera.ICam;
import com.mivibex.framework.dataio.mic.IMic;
import com.mivibex.framework.dataio.mic.MicMgr;
import com.mivibex.framework.dataio.stream.StreamMgr;

public class IOService {
    private static final String szName = "service.io";

    // Manager
    private CamMgr mCamMgr = CamMgr.getInst();
    private MicMgr mMicMgr = MicMgr.getInst();
    private StreamMgr mStreamMgr = StreamMgr.getInst();

    public String getName(){
        return szName;
    }

    public void init(){

    }

    public void deinit(){

    }

    /**
     * Iterates the camera manager's live ArrayList, so adding or removing a camera during this
     * loop makes the for-each throw ConcurrentModificationException.
     */
    public void loop(){
        for (ICam cam:mCamMgr.getCameraList()) {
            cam.loop();
        }

        for(IMic mic:mMicMgr.getMics()){
            mic.loop();
        }

        mStreamMgr.loop();
    }

    public CamMgr getCamMgr() { return mCamMgr; }

    public MicMgr getMicMgr() { return mMicMgr; }

    public StreamMgr getStreamMgr() { return mStreamMgr; }
}
