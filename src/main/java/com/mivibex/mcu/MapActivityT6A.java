package com.mivibex.mcu;

import com.mivibex.common.EventBusMessage;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Portrait-device variant of MapActivity, as MainActivityT6A is of MainActivity. It shows the same
 * map screen and registers with EventBus under its own class.
 */
public class MapActivityT6A extends MapActivity {

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusMessage event) {
        super.onEvent(event);
    }
}
