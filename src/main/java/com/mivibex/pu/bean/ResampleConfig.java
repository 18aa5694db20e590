/*
 * A plain holder that pairs input and output values for channel count, sample rate, sample count
 * and sample format.
 */
package com.mivibex.pu.bean;

public class ResampleConfig {
    public int inChannelCount;
    public int inSampleRate;
    public int inSamples;
    public int inSampleFormat;
    public int outChannelCount;
    public int outSampleRate;
    public int outSamples;
    public int outSampleFormat;
}
