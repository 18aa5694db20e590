/*
 * Encoder limits: frame width and height, frame-rate cap and bitrate cap.
 */
package com.mivibex.adapter;

public class ONVIF_EncoderConfig {
    public int Width;
    public int Height;
    public int FrameRateLimit;
    public int BitrateLimit;
}
