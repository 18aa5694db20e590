package com.mivibex.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.mivibex.adapter.BVCU_Conf_Participator_Join;
import com.mivibex.conf.ConfObserver;
import com.mivibex.conf.ConfUtils;
import com.mivibex.conf.IMControl;
import com.mivibex.dispatch.entity.GroupEntity;
import com.mivibex.mcu.PrimaryActivity;
import com.mivibex.mcu.R;
import com.mivibex.stubs.shadows.PlatformServer;
import com.mivibex.testsupport.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 11: a group conference with push-to-talk, through the platform stand-in; a group joined
 * with its password; the group list's "other groups" tab.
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

        // leaving the conference for a while, and coming back
        IMControl.requestLeaveConf(group);
        TestApp.idleUntil(() -> ConfUtils.getMeParticipatorInfo(group).iStatus == 1);
        IMControl.requestReturnConf(group, ConfUtils.getMeParticipatorInfo(group));
        TestApp.idleUntil(() -> ConfUtils.getMeParticipatorInfo(group).iStatus == 2);

        IMControl.confStop(group);
        TestApp.idleUntil(() -> PrimaryActivity.getBaseInfoForID(group).iConfStatus == 0);
        assertEquals(1, ConfUtils.getMeParticipatorInfo(group).iStatus);
    }

    @Test
    public void joinsAGroupOnlyWithItsPassword() {
        PlatformServer.addUser("bob", "pw2", true);
        PlatformServer.addGroupWithPassword("CONF_SEC1", "sec1", "pw9", "bob");
        PlatformServer.addGroupWithPassword("CONF_SEC2", "sec2", "pw9", "bob");
        DispatchTestSupport.login();

        // joining groups it is not in, as the group search does: a wrong password is refused
        TestApp.idleUntil(() -> ConfObserver.getBaseInfosWithoutMe().size() == 2);
        IMControl.confParticipatorJoin("CONF_SEC1", join("bad"));
        IMControl.confParticipatorJoin("CONF_SEC2", join("pw9"));
        TestApp.idleUntil(() -> PrimaryActivity.getBaseInfoForID("CONF_SEC2") != null);
        assertNull(PrimaryActivity.getBaseInfoForID("CONF_SEC1"));
    }

    @Test
    public void otherGroupsTabListsAGroupThisUserIsNotIn() {
        PlatformServer.addUser("bob", "pw2", true);
        PlatformServer.addGroup("CONF_OTHER", "other", "bob");
        DispatchTestSupport.login();
        TestApp.idleUntil(() -> ConfObserver.getBaseInfosWithoutMe().size() == 1);

        // the group list, opened from the dispatch contacts: its own groups first
        DispatchGroupActivity screen = Robolectric.buildActivity(DispatchGroupActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.dispatch_group_view_listview);
        assertEquals(DispatchTestSupport.GROUP, ((GroupEntity) list.getAdapter().getItem(0)).getID());

        screen.findViewById(R.id.dispatch_group_view_outside_btn).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("CONF_OTHER", ((GroupEntity) list.getAdapter().getItem(0)).getID());
    }

    private static BVCU_Conf_Participator_Join join(String password) {
        BVCU_Conf_Participator_Join join = new BVCU_Conf_Participator_Join();
        join.szAliasName = "";
        join.szPassword = password;
        return join;
    }
}
