/*
 * Declares a single-method handler contract that takes a JNIMessage and returns a boolean.
 */
package com.mivibex.mcu.process;

import com.mivibex.bean.JNIMessage;

public interface Process {

	boolean process(JNIMessage msg);
}
