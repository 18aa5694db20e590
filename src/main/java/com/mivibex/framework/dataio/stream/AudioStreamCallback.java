/*
 * Delivers recorded audio to one stream consumer, tagged with that stream's handle.
 */
package com.mivibex.framework.dataio.stream;

import com.mivibex.framework.dataio.bean.AudioData;

public interface AudioStreamCallback {
    void onRecordData(AudioData data, int iStreamIdx);
}
