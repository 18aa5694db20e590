/*
 * Handler for a JNIMessage; returns true when it consumed it.
 */
package com.mivibex.pu;

import com.mivibex.bean.JNIMessage;

public interface IHandleMsg {
    boolean handleMsg(JNIMessage jniMessage);
}
