package com.mivibex.playback.common;

/**
 * <p>
 * 功能描述 : 回放常量类
 * </p>
 */

public class PlaybackDefine  {
    /**
     * Only the key name is kept here. Callers read and write the value.
     */
    public static final String PLAYBACK_SHARE_KET_REPLAY_PASSWORD = "mcu_replay_password";  //回放密码
}
