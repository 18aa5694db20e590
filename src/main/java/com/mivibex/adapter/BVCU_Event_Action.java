package com.mivibex.adapter;

/**
 * Example: iCount 3, iInterval 10, iDelay 5 fires at 5, 15 and 25 seconds.
 */
public class BVCU_Event_Action {
    public int iAction;            //动作类型，见 BVCU_EVENT_ACTION_ENUM，需与 pAction 的动作结构对应
    public Object pAction;             //指向各种不同具体的动作结构对象
    public int iCount;             //重复次数（一次也是一次，等于0无效）
    public int iInterval;          //两次动作之间的间隔时间（单位：秒）
    public int iDelay;             //动作延迟时间（单位：秒）
}
