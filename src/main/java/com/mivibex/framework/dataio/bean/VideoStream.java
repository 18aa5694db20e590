/*
 * Links a stream handle to a camera index and its data callback.
 */
package com.mivibex.framework.dataio.bean;

import com.mivibex.framework.dataio.stream.VideoStreamCallback;

public class VideoStream {

    public int handle;
    public int iCamIdx;
    public VideoStreamCallback cb;
}
