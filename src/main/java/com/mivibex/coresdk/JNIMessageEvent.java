package com.mivibex.coresdk;

import com.mivibex.bean.JNIMessage;

/**
 * Receiver of the messages the native core posts back (see CoreSDK.setMessageEvent).
 */
public interface JNIMessageEvent {
    void onMessageFromNative(JNIMessage message);
}
