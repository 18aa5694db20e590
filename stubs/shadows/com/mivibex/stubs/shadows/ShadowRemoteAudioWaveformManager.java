// Stand-in for the native audio player's waveform hook behind
// com.mivibex.common.RemoteAudioWaveformManager: registering works, and as no remote audio plays,
// no volume is reported.
package com.mivibex.stubs.shadows;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.mivibex.common.RemoteAudioWaveformManager")
public class ShadowRemoteAudioWaveformManager {

    @Implementation
    protected void nativeRegisterRemoteWaveformCallback() {
    }

    @Implementation
    protected void nativeUnregisterRemoteWaveformCallback() {
    }
}
