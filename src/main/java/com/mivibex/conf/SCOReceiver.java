package com.mivibex.conf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.Log;

import com.mivibex.common.RunningAppTool;
import com.mivibex.service.AudioHelper;

public class SCOReceiver extends BroadcastReceiver {

    private static final String TAG = "SCOReceiver";

    private AudioManager mAudioManager;
    private ConfSpeakPost conf = ConfSpeakPost.getConfSpeakPostInstance();

    @Override
    public void onReceive(Context context, Intent intent) {

        //只在MCU运行时才处理以下的广播
        if(!RunningAppTool.isRunningApp(context, "com.mivibex.mcu")){
            return;
        }

        // 蓝牙耳机的操作
        int extra = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE,
                -1);
        intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_PREVIOUS_STATE,
                -1);

        // The state defaults to -1 when the extra is absent. Any state other than connected or
        // disconnected falls through and nothing changes.
        mAudioManager = (AudioManager) context.getSystemService(
                Context.AUDIO_SERVICE);
        // SCO通道已打开

        if (AudioManager.SCO_AUDIO_STATE_CONNECTED == extra) {

            // Bluetooth SCO routing is turned on and the empty AudioTrack is started.
            Log.d(TAG, "SCO--------------------->通道打开 ");
            mAudioManager.setBluetoothScoOn(true);

            // 播放一段空的AudioTrack
            AudioHelper.GetAudioHelper().initEmptyAudioTrack();

        }
        // SCO通道已关闭
        else if (extra == AudioManager.SCO_AUDIO_STATE_DISCONNECTED) {
            // This undoes both steps of the connected branch.
            Log.d(TAG, "SCO--------------------->通道关闭 ");
            mAudioManager.setBluetoothScoOn(false);

            AudioHelper.GetAudioHelper().releaseEmptyAudioPlayer();

        }
    }

}
