/*
 * Wraps one MediaPlayer behind a lazily created singleton. Calls go setDataSource, then parpare
 * for asynchronous preparation, then start once the listener's onPrepared fires. On natural
 * completion or on stop, the player is released and the singleton reset, so the next getInstance
 * builds a fresh player. The listener is static and survives that reset.
 */
package com.mivibex.storage;

import android.media.MediaPlayer;

public class AudioPlayerUtils {

    private static AudioPlayerUtils audioPlayerUtils;
    private MediaPlayer player;
    /**
     * Static, so a listener set on one instance also receives callbacks from later instances until
     * it is replaced.
     */
    private static OnListener mOnListener;

    private AudioPlayerUtils() {
        player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                if (mOnListener != null)
                    mOnListener.onPrepared();
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                player.release();
                // Clearing the singleton here keeps getInstance from handing out the released
                // player.
                audioPlayerUtils = null;

                if (mOnListener != null)
                    mOnListener.onCompletion();
            }
        });
    }

    public static AudioPlayerUtils getInstance() {
        if (audioPlayerUtils == null)
            audioPlayerUtils = new AudioPlayerUtils();
        return audioPlayerUtils;
    }

    public void setDataSource(String fd) {
        try {
            player.setDataSource(fd);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setListener(OnListener listener) {
        mOnListener = listener;
    }

    public int getDuration() {
        return player.getDuration();
    }

    public void parpare() {
        try {
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A released or uninitialised player can throw IllegalStateException, which is reported here
     * as not playing.
     */
    public boolean isPlaying() {
        try {
            return player.isPlaying();
        } catch (Exception e) {
            return false;
        }
    }

    public void start() {
        player.start();
    }

    /**
     * Also reports onCompletion, so listeners see the same end event whether playback finished on
     * its own or was stopped.
     */
    public void stop() {
        try {
            player.stop();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        player.release();
        audioPlayerUtils = null;

        if (mOnListener != null)
            mOnListener.onCompletion();
    }


    public interface OnListener {
        void onPrepared();

        void onCompletion();
    }
}
