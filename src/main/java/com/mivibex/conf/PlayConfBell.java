/*
 * Plays conference prompt sounds and a looping SOS alarm, keeping all playback state in static
 * fields shared across callers. playBell either hands the resource to a self-releasing MediaPlayer
 * or builds a fresh SoundPool. Playback from that pool starts later in the shared load listener,
 * so a true result means playback was requested, not begun. The alarm uses its own pool and
 * listener and is controlled independently of prompts. Silence mode or quiet mode suppresses both
 * and makes the start methods return false.
 */
package com.mivibex.conf;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import com.mivibex.bigwheel.log.BVLog;
import com.mivibex.framework.features.DeviceManager;
import com.mivibex.framework.features.IOtherFeature;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;

/**
 * 功能：播放会议提示音
 */
public class PlayConfBell {

    private static final String TAG = "PlayConfBell";

    private static SoundPool soundPool;

    private static SoundPool sosAlarmPool;

    /**
     * -99 marks an ID not yet assigned; stopPlay skips releasing the pool while loopForeverID
     * still holds it.
     */
    private static int awmID = -99;
    private static int loopForeverID = -99;
    /**
     * Written by playBell just before load, so the listener, which runs later, knows which
     * resource it is playing.
     */
    private static int sourceID;
    private static int playID = -99;

    private final static SoundPool.OnLoadCompleteListener onLoadCompleteListener = new SoundPool.OnLoadCompleteListener() {
        @Override
        public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
            float volume;
            // The transmission prompt plays at 0.2 volume, and every other prompt plays at 0.5.
            if (sourceID == R.raw.transmission_prompt) {
                volume = 0.2f;
            } else {
                volume = 0.5f;
            }
            int id;
            // When the device feature asks for this resource to loop, loop count -1 repeats it
            // until stopped and keeps its stream ID for stopPlay; otherwise 0 plays it once.
            if (DeviceManager.interceptOtherAction(IOtherFeature.Action.SOUND_POOL_LOOP_FOREVER, sourceID)) {
                id = soundPool.play(1, volume, volume, 0, -1, 1f);
                loopForeverID = id;
            } else {
                id = soundPool.play(1, volume, volume, 0, 0, 1f);
            }
            playID = id;

        }
    };

    /**
     * 播放指定的提示音资源
     */
    public synchronized static boolean playBell(Context context, int ringResID) {

        MCUApplication mcu = (MCUApplication) context.getApplicationContext();

        if (mcu.getMcuShareDate().isSilenceModeEnable()) {
            Log.i(TAG, "静默模式");
            return false;
        }

        if (mcu.getMcuShareDate().isQuiteMode()) {
            return false;
        }
        // In this mode the player releases itself on completion and no SoundPool state changes, so
        // stopPlay cannot stop this sound.
        if (DeviceManager.getOtherGlobalFeature(IOtherFeature.KEY_PLAY_WITH_MEDIA_PLAYER, false)) {
            final MediaPlayer mediaPlayer = MediaPlayer.create(context, ringResID);
            mediaPlayer.setOnCompletionListener(MediaPlayer::release);
            mediaPlayer.start();
            return true;
        }

        sourceID = ringResID;

        int hfUsage = AudioAttributes.USAGE_MEDIA;
        int speakUsage = AudioAttributes.USAGE_NOTIFICATION_RINGTONE;
        int usage;
        // Audio usage is fixed when a pool is built: a headset count above zero picks media usage,
        // otherwise ringtone usage. Because a new pool is built on every call, the usage matches
        // the headset state at that call.
        if (mcu.getMcuShareDate().getiTotalHeadsetCount() > 0) {
            // 设备外接耳机
            usage = hfUsage;
        } else {
            usage = speakUsage;
        }

        if (soundPool == null) {
            soundPool = new SoundPool.Builder()
                    .setMaxStreams(10)
                    .setAudioAttributes(new AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .setUsage(usage)
                            .build())
                    .build();
            soundPool.setOnLoadCompleteListener(onLoadCompleteListener);
            soundPool.load(context, ringResID, 1);
        } else {
            if (soundPool != null) {
                // 在后台线程释放旧的 SoundPool
                SoundPool tempPool = soundPool;
                // The old pool is stopped and released on a separate thread so playBell does not
                // wait for it; releases over 500 ms are also written to BVLog.
                new Thread(() -> {
                    long time = System.currentTimeMillis();
                    tempPool.stop(playID);
                    tempPool.unload(playID);
                    tempPool.release();
                    long duration = System.currentTimeMillis() - time;
                    if (duration > 500) {
                        BVLog.Info(BVLog.MessageType.STATUS, "释放SoundPool耗时过长：" + duration + " ms");
                    }
                    Log.d(TAG, "release sound pool spend time: " + duration + " ms");

                }).start();
            }

            soundPool = new SoundPool.Builder()
                    .setMaxStreams(10)
                    .setAudioAttributes(new AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .setUsage(usage)
                            .build())
                    .build();
            soundPool.setOnLoadCompleteListener(onLoadCompleteListener);
            soundPool.load(context, ringResID, 1);
        }
        return true;
    }

    /**
     * 停止播放
     */
    public static void stopPlay() {
        // Acts only after some prompt has looped. The pool is then released and set to null, so
        // the next playBell takes the creation branch.
        if (loopForeverID != -99) {
            if (soundPool != null) {
                soundPool.unload(loopForeverID);
                soundPool.release();
                soundPool = null;
            }
        }

    }

    public static boolean startSOSAlarm(Context context) {
        MCUApplication mcu = (MCUApplication) context.getApplicationContext();
        if (mcu.getMcuShareDate().isSilenceModeEnable()) {
            Log.i(TAG, "静默模式");
            return false;
        }

        if (mcu.getMcuShareDate().isQuiteMode()) {
            return false;
        }

        int hfUsage = AudioAttributes.USAGE_MEDIA;
        int speakUsage = AudioAttributes.USAGE_NOTIFICATION_RINGTONE;
        int usage;
        if (mcu.getMcuShareDate().getiTotalHeadsetCount() > 0) {
            // 设备外接耳机
            usage = hfUsage;
        } else {
            usage = speakUsage;
        }

        // Releasing any running alarm first keeps at most one alarm pool alive.
        stopSOSAlarm();
        sosAlarmPool = new SoundPool.Builder()
                .setMaxStreams(10)
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(usage)
                        .build())
                .build();
        sosAlarmPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // Loop count -1 repeats the alarm until stopSOSAlarm releases the pool.
                awmID = soundPool.play(1, 0.5f, 0.5f, 0, -1, 1f);
            }
        });
        sosAlarmPool.load(context, R.raw.police_alarm_bftd, 1);
        return true;
    }

    public static void stopSOSAlarm() {
        // The null check makes repeated calls harmless, which startSOSAlarm relies on.
        if (sosAlarmPool != null) {
            sosAlarmPool.unload(awmID);
            sosAlarmPool.release();
            sosAlarmPool = null;
        }
    }
}
