/*
 * Receives a mic's events and recorded audio, each tagged with the IMic it came from.
 */
package com.mivibex.framework.dataio.mic;

import com.mivibex.framework.dataio.bean.AudioData;

public interface MicCallback {
    void onEvent(int event, int infoValue, IMic mic);

    void onRecordData(AudioData data, IMic mic);
}
