/*
 * Static helpers that wrap a type code, with optional arguments, in an EventBusMessage and post it
 * on the default EventBus.
 */
package com.mivibex.common;

import org.greenrobot.eventbus.EventBus;

public class EventBusCustom {

    //发送EventBus Message
    public static void post (int DefineType){
        EventBusMessage eventBusMessage = new EventBusMessage(DefineType);
        //发送消息
        EventBus.getDefault().post(eventBusMessage);
    }

    //发送EventBus Message
    public static void post (int DefineType,Object... arg){
        // The varargs arrive as an Object array for the two-argument constructor. A call with only
        // a type code picks the one-argument overload instead.
        EventBusMessage eventBusMessage = new EventBusMessage(DefineType,arg);
        //发送消息
        EventBus.getDefault().post(eventBusMessage);
    }
}
