/*
 * Bundles an external camera's device string with its control parameters and its supported pixel
 * formats.
 */
package com.mivibex.adapter;

public class BVPU_ExtCamCapabilities {
	public BVPU_ExtCamControlParam stControlParam;
	public BVPU_ExtCamPixelFormats[] stPixelFormats;
	public String szDevice;
}
