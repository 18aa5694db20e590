package com.mivibex.dispatch.adapter;

public class ConversationAdapter {
}
