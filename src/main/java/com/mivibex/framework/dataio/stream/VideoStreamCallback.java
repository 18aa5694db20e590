/*
 * Delivers preview frames to one stream consumer, tagged with that stream's handle.
 */
package com.mivibex.framework.dataio.stream;

import com.mivibex.framework.dataio.bean.VideoData;

public interface VideoStreamCallback {
    void onPreviewData(VideoData data, int iStreamIdx);
}
