/*
 * Sample rate and channel count copied into the audio MediaFormat by open.
 */
package com.mivibex.bigwheel.codec.bean;

public class XkCodec_AudioParam {
    public int     iSamplerate;
    public int     iChannelCount;
}
