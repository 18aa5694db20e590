package com.mivibex.mcu;

import android.content.Intent;
import android.view.KeyEvent;

import com.mivibex.conf.ConfUtils;
import com.mivibex.conf.IMControl;
import com.mivibex.dispatch.NewMessageActivity;
import com.mivibex.service.MCUApplication;
import com.mivibex.stubs.shadows.PlatformServer;
import com.mivibex.testsupport.TestApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Talk in a group conference with the volume-down key (PTT) of the conference screen. */
@RunWith(RobolectricTestRunner.class)
public class ConfPttKeyTest {
    private static final String GROUP = "CONF_TEST01";

    @After
    public void tearDown() {
        ServiceTestSupport.tearDown();
    }

    @Test
    public void theKeyTalksOnlyInAStartedConference() {
        // a group the platform's administrator set up, with this user as member
        PlatformServer.addGroup(GROUP, GROUP, "user");
        MCUApplication mcu = ServiceTestSupport.login();
        ServiceTestSupport.idleUntil(() -> PrimaryActivity.getBaseInfoForID(GROUP) != null);
        // opened from the legacy home screen
        ConfActivity screen = Robolectric.buildActivity(ConfActivity.class, new Intent(mcu, ConfActivity.class)).setup().get();

        // a mistake: no conference has started
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertEquals(screen.getString(R.string.Dispatch_call_not_started_or_not_joined), TestApp.message());

        // the group's chat screen follows the conference (as the dispatch screens open it)
        Intent chat = new Intent(mcu, NewMessageActivity.class);
        chat.putExtra("confID", GROUP);
        chat.putExtra("titleName", GROUP);
        Robolectric.buildActivity(NewMessageActivity.class, chat).setup();
        IMControl.confStart(GROUP);
        // the key reads the conference's base info, stored when the main thread handles the start
        ServiceTestSupport.idleUntil(() -> PrimaryActivity.getBaseInfoForID(GROUP).iConfStatus == 1
                && ConfUtils.getMeParticipatorInfo(GROUP).iStatus == 2 && mcu.getBVCU_Conf_BaseInfo() != null);
        screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        ServiceTestSupport.idleUntil(() -> ConfUtils.getMeParticipatorInfo(GROUP).iStatus == 3);     // speaking
        screen.onKeyUp(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        ServiceTestSupport.idleUntil(() -> ConfUtils.getMeParticipatorInfo(GROUP).iStatus == 2);
    }
}
