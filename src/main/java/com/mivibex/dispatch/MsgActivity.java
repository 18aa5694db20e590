package com.mivibex.dispatch;

public class MsgActivity {
}
