/*
 * Maps five device actions (video, audio, photo, talk and SOS) to key codes, each with a
 * long-press flag, and tells which binding a key event matches. containsKeyCode checks membership.
 * isAdapterLongPress consumes a long-press binding the first time it matches, zeroing that key
 * code and flag. isAdapterShortPressPTT reports the talk key when it is not set to long press.
 * Because of that consumption, the order in which these methods are called changes later answers.
 */
package com.mivibex.entity;

public class KeyCodeConfigEntity {
    //录像
    private int videoKeyCode;
    //录音
    private int audioKeyCode;
    //拍照
    private int photoKeyCode;
    //对讲
    private int pttKeyCode;
    //sos
    private int sosKeyCode;

    //录像是否长按
    private boolean isVideoLongPress;
    //录音是否长按
    private boolean isAudioLongPress;
    //拍照是否长按
    private boolean isPhotoLongPress;
    //对讲是否长按
    private boolean isPTTLongPress;
    //sos是否长按
    private boolean isSOSLongPress;


    public int getVideoKeyCode() {
        return videoKeyCode;
    }

    public void setVideoKeyCode(int videoKeyCode) {
        this.videoKeyCode = videoKeyCode;
    }

    public int getAudioKeyCode() {
        return audioKeyCode;
    }

    public void setAudioKeyCode(int audioKeyCode) {
        this.audioKeyCode = audioKeyCode;
    }

    public int getPhotoKeyCode() {
        return photoKeyCode;
    }

    public void setPhotoKeyCode(int photoKeyCode) {
        this.photoKeyCode = photoKeyCode;
    }

    public int getPttKeyCode() {
        return pttKeyCode;
    }

    public void setPttKeyCode(int pttKeyCode) {
        this.pttKeyCode = pttKeyCode;
    }

    public int getSosKeyCode() {
        return sosKeyCode;
    }

    public void setSosKeyCode(int sosKeyCode) {
        this.sosKeyCode = sosKeyCode;
    }

    public boolean isVideoLongPress() {
        return isVideoLongPress;
    }

    public void setVideoLongPress(boolean videoLongPress) {
        isVideoLongPress = videoLongPress;
    }

    public boolean isAudioLongPress() {
        return isAudioLongPress;
    }

    public void setAudioLongPress(boolean audioLongPress) {
        isAudioLongPress = audioLongPress;
    }

    public boolean isPhotoLongPress() {
        return isPhotoLongPress;
    }

    public void setPhotoLongPress(boolean photoLongPress) {
        isPhotoLongPress = photoLongPress;
    }

    public boolean isPTTLongPress() {
        return isPTTLongPress;
    }

    public void setPTTLongPress(boolean PTTLongPress) {
        isPTTLongPress = PTTLongPress;
    }

    public boolean isSOSLongPress() {
        return isSOSLongPress;
    }

    public void setSOSLongPress(boolean SOSLongPress) {
        isSOSLongPress = SOSLongPress;
    }
    /**
     * Unset key codes are 0, so an event code of 0 matches whenever any binding is 0, including
     * one cleared by isAdapterLongPress.
     */
    public boolean containsKeyCode(int eventKeyCode) {
        return eventKeyCode == videoKeyCode || eventKeyCode == audioKeyCode || eventKeyCode == photoKeyCode
                || eventKeyCode == pttKeyCode || eventKeyCode == sosKeyCode;
    }
    /**
     * Checks video, audio, photo and then SOS, and stops at the first key code that matches with
     * its long-press flag set; PTT is never examined here. With videoKeyCode 24 and
     * isVideoLongPress true, event 24 returns true and leaves videoKeyCode 0 and the flag false. A
     * second event 24 then returns false, unless another long-press binding also uses 24.
     */
    public boolean isAdapterLongPress(int eventKeyCode) {
        if (eventKeyCode == videoKeyCode && isVideoLongPress) {
            // Clearing both makes this a one-shot match; the binding must be set again through the
            // setters to match once more.
            videoKeyCode = 0;
            isVideoLongPress = false;
            return true;
        } else if (eventKeyCode == audioKeyCode && isAudioLongPress) {
            audioKeyCode = 0;
            isAudioLongPress = false;
            return true;
        } else if (eventKeyCode == photoKeyCode && isPhotoLongPress) {
            photoKeyCode = 0;
            isPhotoLongPress = false;
            return true;
        } else if (eventKeyCode == sosKeyCode && isSOSLongPress) {
            sosKeyCode = 0;
            isSOSLongPress = false;
            return true;
        }
        return false;
    }

    /**
     * True only when the event is the PTT key and PTT is not set to long press; this method
     * changes no state.
     */
    public boolean isAdapterShortPressPTT(int eventKeyCode) {
        return (eventKeyCode == pttKeyCode && !isPTTLongPress);
    }
}
