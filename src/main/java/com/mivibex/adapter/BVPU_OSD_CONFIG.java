/*
 * Configures on-screen text overlays: an id names each overlay kind, and per-overlay items sit in
 * stItem, with a shared custom text, font size and count.
 */
package com.mivibex.adapter;

public class BVPU_OSD_CONFIG {

    /**
     * Ids run from 0 to 9; OSD_ID_FINAL is 10, one past the last, so it can bound a loop over the
     * ids.
     */
    static public final int OSD_ID_TIME              = 0;
    static public final int OSD_ID_CUSTOM            = 1;
    static public final int OSD_ID_GPS               = 2;
    static public final int OSD_ID_ALARM             = 3;
    static public final int OSD_ID_CHANNEL_NAME      = 4;
    static public final int OSD_ID_ZFY_INFO          = 5;
    static public final int OSD_ID_STATUS            = 6;
    static public final int OSD_ID_BATTERY           = 7;
    static public final int OSD_ID_DEVICE_STATE_LIST = 8; //format: Recording Downloading IO-1 IO-2
    static public final int OSD_ID_ADDRESS           = 9;
    static public final int OSD_ID_FINAL             = 10;

    /**
     * Values for switching an overlay off (0) or on (1).
     */
    static public final int OSD_CMD_DISABLE       = 0;
    static public final int OSD_CMD_ENABLE        = 1;

    /**
     * Values for BVPU_OSD_CONFIG_ITEM.iRenderStyle, with 0 meaning unknown.
     */
    static public final int OSD_RENDER_STYLE_UNKNOWN       = 0;
    static public final int OSD_RENDER_STYLE_NORMAL        = 1;
    static public final int OSD_RENDER_STYLE_MONO_WHITE    = 2;
    static public final int OSD_RENDER_STYLE_CONTRAST      = 3;

    public BVPU_OSD_CONFIG_ITEM [] stItem;
    public String szCustomText;
    public int iFontSize;
    public int iCount;
}
