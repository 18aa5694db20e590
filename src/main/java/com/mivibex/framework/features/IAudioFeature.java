/*
 * Optional audio hook that a device layer can implement: typed Key constants name the settings,
 * and the default getAudioGlobalFeature returns defaultValue for every key.
 */
package com.mivibex.framework.features;

public interface IAudioFeature {

    class Key<T> {
        public final String name;

        public Key(String name) {
            this.name = name;
        }
    }

    default <T> T getAudioGlobalFeature(Key<T> key, T defaultValue) {
        return defaultValue;
    }

    Key<Integer> KEY_MIC_AUDIO_SOURCE = new Key<>("mic_audio_source");
    Key<Boolean> KEY_PLAY_MODE_RECEIVER_SHOULD_DISABLE_SPEAKERPHONE = new Key<>("play_mode_receiver_should_disable_speakerphone");

}
