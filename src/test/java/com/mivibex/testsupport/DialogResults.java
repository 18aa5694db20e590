package com.mivibex.testsupport;

import com.mivibex.common.EventBusMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

/** The results of the dialog events (message 1802) the app posts on its EventBus while listening. */
public class DialogResults {
    public final List<Integer> results = new ArrayList<>();

    @Subscribe
    public void onEvent(EventBusMessage message) {
        if (message.getMessageType() == 1802) {
            results.add((Integer) message.getObjectArray()[0]);
        }
    }

    public void listen() {
        EventBus.getDefault().register(this);
    }

    public void stop() {
        EventBus.getDefault().unregister(this);
    }
}
