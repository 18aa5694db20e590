/*
 * Passes remote audio volume levels from native code to Java listeners on the main thread. The
 * native callback is registered when the first listener arrives and unregistered when the last
 * leaves, so reports flow only while someone listens. Both methods are synchronized so the
 * emptiness check and the native call stay paired.
 */
package com.mivibex.common;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 音频音量分发管理类
 */
public class RemoteAudioWaveformManager {

    // 单例实例
    private static RemoteAudioWaveformManager instance;
    
    // 监听器列表，线程安全
    private final CopyOnWriteArrayList<OnRemoteVolumeUpdateListener> listeners = new CopyOnWriteArrayList<>();
    
    // 主线程Handler，用于将回调切换到主线程
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    // 私有构造函数
    private RemoteAudioWaveformManager() {
    }

    // 获取单例实例
    public static RemoteAudioWaveformManager getInstance() {
        if (instance == null) {
            instance = new RemoteAudioWaveformManager();
        }
        return instance;
    }

    /**
     * 音量更新监听接口
     */
    public interface OnRemoteVolumeUpdateListener {
        void onVolumeUpdate(float volume, int volumePercent);
    }

    /**
     * 注册监听器
     *
     * @param listener 要添加的监听器
     */
    public synchronized void addListener(OnRemoteVolumeUpdateListener listener) {
        // Null and already-registered listeners are ignored, so no listener gets the same update
        // twice.
        if (listener != null && !listeners.contains(listener)) {
            boolean isFirstListener = listeners.isEmpty(); // 是否是第一个监听器
            
            listeners.add(listener);
            
            // 如果是第一个监听器，注册Native回调
            if (isFirstListener) {
                nativeRegisterRemoteWaveformCallback();
            }
        }
    }

    /**
     * 移除监听器
     *
     * @param listener 要移除的监听器
     */
    public synchronized void removeListener(OnRemoteVolumeUpdateListener listener) {
        if (listener != null && listeners.contains(listener)) {
            listeners.remove(listener);
            
            // 如果是最后一个监听器，注销Native回调
            if (listeners.isEmpty()) {
                nativeUnregisterRemoteWaveformCallback();
            }
        }
    }

    /**
     * Native层回调方法，传递音量值和音量百分比
     *
     * @param volume  音量值
     * @param volumePercent 音量百分比
     */
    public void onRemoteAudioVolume(float volume, int volumePercent) {
        // Whatever thread calls this, delivery moves to the main thread. An empty list skips the
        // post. The loop reads the list when the post runs, so a listener removed before then gets
        // no update.
        if (listeners.isEmpty()) {
            return;
        }
        
        // 切换到主线程分发给监听器
        mainHandler.post(() -> {
            for (OnRemoteVolumeUpdateListener listener : listeners) {
                listener.onVolumeUpdate(volume, volumePercent);
            }
        });
    }

    // Native方法：注册远程音频波形回调
    private native void nativeRegisterRemoteWaveformCallback();
    
    // Native方法：注销远程音频波形回调
    private native void nativeUnregisterRemoteWaveformCallback();
}
