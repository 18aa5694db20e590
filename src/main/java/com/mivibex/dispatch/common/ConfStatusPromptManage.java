package com.mivibex.dispatch.common;

import android.content.Context;

import com.mivibex.conf.PlayConfBell;
import com.mivibex.mcu.R;

/**
 * 对讲状态提示：发言或操作失败时播放失败提示音。
 */
public class ConfStatusPromptManage {

    /**
     * @param failed true 为发言失败，播放失败提示音；false 为正常结束发言，不提示
     */
    public static void speakFailedTohesControl(Context context, boolean failed) {
        if (failed) {
            PlayConfBell.playBell(context, R.raw.speak_failed);
        }
    }

    /**
     * 操作（申请发言等）失败
     */
    public static void operationFailedTohesControl(Context context) {
        speakFailedTohesControl(context, true);
    }
}
