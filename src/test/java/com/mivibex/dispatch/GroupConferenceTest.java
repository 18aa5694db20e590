package com.mivibex.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mivibex.conf.ConfUtils;
import com.mivibex.conf.IMControl;
import com.mivibex.mcu.PrimaryActivity;
import com.mivibex.testsupport.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 11: a group conference with push-to-talk, through the platform stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupConferenceTest {

    @Test
    public void conferenceStartsSpeakerChangesAndItEnds() {
        DispatchTestSupport.login();
        NewMessageActivity chat = DispatchTestSupport.openGroupChat();
        String group = DispatchTestSupport.GROUP;

        IMControl.confStart(group);
        TestApp.idleUntil(() -> PrimaryActivity.getBaseInfoForID(group).iConfStatus == 1
                && ConfUtils.getMeParticipatorInfo(group).iStatus == 2);

        // pressing the talk button makes this user the speaker
        assertTrue(chat.startTalk());
        TestApp.idleUntil(() -> ConfUtils.getMeParticipatorInfo(group).iStatus == 3);

        IMControl.confStop(group);
        TestApp.idleUntil(() -> PrimaryActivity.getBaseInfoForID(group).iConfStatus == 0);
        assertEquals(1, ConfUtils.getMeParticipatorInfo(group).iStatus);
    }
}
