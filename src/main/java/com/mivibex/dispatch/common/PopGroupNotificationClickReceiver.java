package com.mivibex.dispatch.common;

public class PopGroupNotificationClickReceiver {
}
