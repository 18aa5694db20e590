/*
 * Describes a system action as a string name plus an optional payload. The constants hold the
 * names of the known actions, from recording and push-to-talk to zoom, login and video upload.
 */
package com.mivibex.framework.common;

public class SystemAction {

    public static final String SYS_ACTION_RECORD = "sys.record";
    public static final String SYS_ACTION_PTT_START = "sys.ptt.start";
    public static final String SYS_ACTION_PTT_END = "sys.ptt.end";
    public static final String SYS_ACTION_SNAPSHOT = "sys.snapshot";
    public static final String SYS_ACTION_VOLUME_UP = "sys.volume.up";
    public static final String SYS_ACTION_VOLUME_DOWN = "sys.volume.down";
    public static final String SYS_ACTION_MARK_FILE = "sys.mark.file";
    public static final String SYS_ACTION_POC_START = "sys.poc.start";
    public static final String SYS_ACTION_POC_END = "sys.poc.end";
    public static final String SYS_ACTION_LED_CONTROL = "sys.led.control";
    public static final String SYS_ACTION_NIGHT_VISION = "sys.night.vision";
    public static final String SYS_ACTION_SOS = "sys.sos";
    public static final String SYS_ACTION_PTZ_ZOOM_INC = "sys.zoom.inc";
    public static final String SYS_ACTION_PTZ_ZOOM_DEC = "sys.zoom.dec";
    public static final String SYS_ACTION_AUDIO_RECORD = "sys.record.audio";
    public static final String SYS_ACTION_LOGIN = "sys.login";
    public static final String SYS_ACTION_UPLOAD_VIDEO = "sys.upload.video";

    public static final String SYS_ACTION_CUSTOMIZED = "sys.customized";

    /**
     * Stores the name and payload as given, without checking the name against the constants above.
     */
    public SystemAction(String szAction, Object obj) {
        this.szAction = szAction;
        this.param = obj;
    }

    /**
     * Leaves param null, for actions that carry no payload.
     */
    public SystemAction(String szAction) {
        this.szAction = szAction;
    }

    /**
     * Both fields are public and not final, so holders can read or replace them directly.
     */
    public String szAction;
    public Object param;
}
