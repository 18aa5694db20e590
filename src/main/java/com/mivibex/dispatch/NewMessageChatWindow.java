package com.mivibex.dispatch;

public class NewMessageChatWindow {
}
