package com.mivibex.dispatch;

import android.os.Bundle;

import com.mivibex.common.EventBusMessage;
import com.mivibex.conf.ConfEventBean;
import com.mivibex.service.MCUApplication;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 聊天消息界面的旧入口：与 NewMessageActivity 是同一个界面，另外登记为 MCUApplication 的
 * msgActivity。Its EventBus index entry names its own two onEvent methods, so they are declared
 * here and hand the events to the chat screen.
 */
public class MsgActivity extends NewMessageActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((MCUApplication) getApplicationContext()).setMsgActivity(this);
    }

    @Override
    protected void onDestroy() {
        MCUApplication mcu = (MCUApplication) getApplicationContext();
        if (mcu.getMsgActivity() == this) {
            mcu.setMsgActivity(null);
        }
        super.onDestroy();
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusMessage msg) {
        super.onEvent(msg);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConfEventBean confEventBean) {
        super.onEvent(confEventBean);
    }
}
