package com.mivibex.adapter;

/**
 * One pixel format of an external camera with the frame sizes it offers.
 */
public class BVPU_ExtCamPixelFormats {
	public String szPixelFormat;              // e.g. "YUYV", "MJPEG", "H264"
	public String szDescription;
	public BVPU_ExtCamDiscretes[] stDiscretes; // frame sizes
}
