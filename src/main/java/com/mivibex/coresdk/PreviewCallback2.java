/*
 * Receives frame data, width, height and size from the setPreviewCb hooks of BVPU and CoreSDK.
 */
package com.mivibex.coresdk;

public interface PreviewCallback2 {
	void onPreviewFrame2(byte[] data, int w, int h, int size);
}
