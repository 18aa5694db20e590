/*
 * Action type codes for event linkage, stored in BVCU_Event_Action.iAction and matched to the
 * structure in pAction. The codes are grouped by hex blocks: 0 and 1 for no action and a message
 * box, 0x1000 to 0x1005 for device-side actions, single codes stepping by 0x1000 from 0x2000 to
 * 0x5000, and 0x10000000 for custom.
 */
package com.mivibex.adapter;

public class BVCU_EVENT_ACTION_ENUM {

    //各种动作类型
    public static final int BVCU_EVENT_ACTION_NONE =         0x00000000;    //无动作
    public static final int BVCU_EVENT_ACTION_SHOWMSG =      0x00000001;    //动作：弹出需要手工点击的报警框

    /**
     * Device-side actions share the 0x1000 block and count up from it, 0x1000 through 0x1005.
     */
    public static final int BVCU_EVENT_ACTION_PURECORD =     0x00001000;    //动作：纯录像
    public static final int BVCU_EVENT_ACTION_ALERTOUT =     0x00001001;    //动作：输出报警
    public static final int BVCU_EVENT_ACTION_SNAPSHOT =     0x00001002;    //动作：抓图
    public static final int BVCU_EVENT_ACTION_PTZ =          0x00001003;    //动作：云台
    public static final int BVCU_EVENT_ACTION_AUDIOOUT =     0x00001004;    //动作：语音播报
    public static final int BVCU_EVENT_ACTION_SMS =          0x00001005;    //动作：短信

    public static final int BVCU_EVENT_ACTION_ONLINE =       0x00002000;    //动作：上下线通知
    public static final int BVCU_EVENT_ACTION_EMAIL =        0x00003000;    //动作：邮件
    public static final int BVCU_EVENT_ACTION_EventRECORD =  0x00004000;    //事件联动录像
    public static final int BVCU_EVENT_ACTION_OPENDIALOG =   0x00005000;    //动作：打开高清会话

    /**
     * Custom sits at bit 28, far above every standard code.
     */
    public static final int BVCU_EVENT_ACTION_CUSTOM =       0x10000000;    //自定义动作，以上定义均无效，需要自己根据定义进行处理
}
