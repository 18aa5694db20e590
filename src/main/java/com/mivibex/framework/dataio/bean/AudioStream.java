/*
 * Links a stream handle to a microphone index and its data callback.
 */
package com.mivibex.framework.dataio.bean;

import com.mivibex.framework.dataio.stream.AudioStreamCallback;

public class AudioStream {

    public int handle;
    public int iMicIdx;
    public AudioStreamCallback cb;
}
