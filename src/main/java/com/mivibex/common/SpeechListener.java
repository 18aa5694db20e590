/*
 * Callback with two events: speech detected, or only noise detected.
 */
package com.mivibex.common;

public interface SpeechListener {
    public void onSpeechDetected();
    public void onNoiseDetected();
}
