package com.mivibex.adapter;

/**
 * Packs four mode fields into one int: speak in bits 0-3, join in bits 4-6, apply in bit 7, start
 * in bit 8. Example: JOIN_PASSWORD | APPLY_AUTOAGREE | SPEAK_CHAIRMAN = 0x10 | 0x80 | 0x01 = 0x91.
 */
public class BVCU_CONF_MODE {
    /// <summary>
    /// 终止模式 - 系统管理员终止
    /// </summary>
    public static final int BVCU_CONF_MODE_START_STOPADMIN = (0x0 << 8);
    /// <summary>
    /// 终止模式 - 永远不结束
    /// </summary>
    public static final int BVCU_CONF_MODE_START_FOREVER = (0x1 << 8);
    /// <summary>
    /// 参与模式 - 必须受邀加入
    /// </summary>
    public static final int BVCU_CONF_MODE_JOIN_INVITE = (0x0 << 4);
    /// <summary>
    /// 参与模式 - 需要密码才能加入
    /// </summary>
    public static final int BVCU_CONF_MODE_JOIN_PASSWORD = (0x1 << 4);
    /// <summary>
    /// 参与模式 - 可以自由加入，如果有密码则需要密码
    /// </summary>
    public static final int BVCU_CONF_MODE_JOIN_FREE = (0x2 << 4);
    /// <summary>
    /// 申请模式 - 申请时需要其它参与者同意
    /// </summary>
    public static final int BVCU_CONF_MODE_APPLY_NEEDAGREE = (0x0 << 7);
    /// <summary>
    /// 申请模式 - 申请时不需要其它参与者同意
    /// </summary>
    public static final int BVCU_CONF_MODE_APPLY_AUTOAGREE = (0x1 << 7);
    /// <summary>
    /// 发言模式 - 同一讨论组或特定成员间才能相互语音
    /// </summary>
    public static final int BVCU_CONF_MODE_SPEAK_DISCUSSIONGROUP = (0x0 << 0);
    /// <summary>
    /// 发言模式 - 必须经会议主席同意才可发言
    /// </summary>
    public static final int BVCU_CONF_MODE_SPEAK_CHAIRMAN = (0x1 << 0);
    /// <summary>
    /// 发言模式 - 任何人均可以发言
    /// </summary>
    public static final int BVCU_CONF_MODE_SPEAK_PUBLIC = (0x2 << 0);

    /// <summary>
    /// 获取会议模式中的“参与模式”
    /// </summary>
    public static int getModeJoin(int iMode) {
        // Returns the field in place, not shifted, so compare it with JOIN_* constants; 0x91 gives
        // 0x10.
        return (iMode & (0x7<<4));
    }

    /// <summary>
    /// 设置会议模式中的“参与模式”
    /// </summary>
    public static int setModeJoin(int iMode, int iJoinMode) {
        // The new value is OR-ed in without masking, so it must be a JOIN_* constant; other bits
        // would leak into other fields.
        int iNewMode = iMode;
        //参与模式掩码： 0x7<<4，取反 ~(0x7<<4) 的值为：1111 1111 1111 1111 1111 1111 1000 1111
        //先清除参与模式位，然后再设置参与模式的值(位或运算)
        iNewMode = (iNewMode & ~(0x7<<4)) | iJoinMode;
        return iNewMode;
    }

    /// <summary>
    /// 获取会议模式中的“发言模式”
    /// </summary>
    public static int getModeSpeak(int iMode) {
        // Returns bits 0-3 unshifted; SPEAK_* values already sit there.
        return iMode & 0xf;
    }

    /// <summary>
    /// 设置会议模式中的“发言模式”
    /// </summary>
    public static int setModeSpeak(int iMode, int iSpeakMode) {
        int iNewMode = iMode;
        //发言模式掩码： 0xf， 取反 ~(0xf) 的值为：1111 1111 1111 1111 1111 1111 1111 0000
        //先清除发言模式位，然后再设置发言模式的值（位或运算）
        iNewMode = (iNewMode & (~0xf)) | iSpeakMode;
        return iNewMode;
    }

    /// <summary>
    /// 获取会议模式中的“申请模式”
    /// </summary>
    public static int getModeApply(int iMode) {
        return iMode & (0x1 << 7);
    }

    /// <summary>
    /// 设置会议模式中的“申请模式”
    /// </summary>
    public static int setModeApply(int iMode, int iApplyMode) {
        // Same rule as the join setter: pass only APPLY_* values.
        int iNewMode = iMode;
        //申请模式掩码： 0x1<<7，取反 ~(0x1<<7) 的值为：1111 1111 1111 1111 1111 1111 0111 1111
        //先清除申请模式位，然后再设置申请模式的值（位或运算）
        iNewMode = (iNewMode & ~(0x1 << 7)) | iApplyMode;
        return iNewMode;
    }

    /// <summary>
    /// 获取会议模式中的“起止模式”
    /// </summary>
    public static int getModeStart(int iMode) {
        return iMode & (0x1 << 8);
    }

    /// <summary>
    /// 设置会议模式中的“起止模式”
    /// </summary>
    public static int setModeStart(int iMode, int iStartMode) {
        int iNewMode = iMode;
        //起止模式掩码： 0x1<<8，取反~(0x1<<8) 的值为：1111 1111 1111 1111 1111 1110 1111 1111
        //先清除起止模式位，然后再设置起止模式的值（位或运算）
        iNewMode = (iNewMode & ~(0x1 << 8)) | iStartMode;
        return iNewMode;
    }
}
