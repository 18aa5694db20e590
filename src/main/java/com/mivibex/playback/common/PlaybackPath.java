/*
 * Root paths for playback configuration; both are static fields that can be reassigned.
 */
package com.mivibex.playback.common;

public class PlaybackPath {
    //定制配置路径
    public static String PLAYBACK_PATH_CUSTOMIZE = "/MCP";
    //通用配置路径
    public static String PLAYBACK_PATH_COMMON =  "/Android/data/com.mivibex.mcu";


}
