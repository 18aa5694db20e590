package com.mivibex.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.mivibex.adapter.BVCU_CONF_MODE;
import com.mivibex.adapter.BVCU_Conf_Participator_Info;
import com.mivibex.adapter.BVCU_Conf_Participator_Join;
import com.mivibex.adapter.BVCU_PUOneChannelInfo;
import com.mivibex.common.VideoPreviewEntity;
import com.mivibex.conf.ConfObserver;
import com.mivibex.conf.ConfUtils;
import com.mivibex.conf.IMControl;
import com.mivibex.dispatch.adapter.UserAdapter;
import com.mivibex.dispatch.entity.GroupEntity;
import com.mivibex.dispatch.entity.UserEntity;
import com.mivibex.mcu.PrimaryActivity;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;
import com.mivibex.stubs.shadows.PlatformServer;
import com.mivibex.testsupport.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * A group conference with push-to-talk, and all its members invited, through the platform
 * stand-in; its meeting type switched while it runs; member rows of devices with their channels;
 * a group joined with its password; the group list's "other groups" tab; deleting groups, and
 * the deleted ones.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupConferenceTest {

    @Test
    public void conferenceStartsSpeakerChangesAndItEnds() {
        speakerInConference();
        String group = DispatchTestSupport.GROUP;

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
    public void switchingTheMeetingTypeKeepsTheGroupsOtherModes() {
        DispatchTestSupport.login();
        NewMessageActivity chat = DispatchTestSupport.openGroupChat();
        String group = DispatchTestSupport.GROUP;
        IMControl.confStart(group);
        TestApp.idleUntil(() -> chat.confBaseInfo.iConfStatus == 1);

        // the administrator switches the running conference from chairman to discussion mode
        switchToDiscussion(chat);
        // its other mode stays: requests are still granted without the others agreeing
        assertEquals(BVCU_CONF_MODE.BVCU_CONF_MODE_APPLY_AUTOAGREE, PrimaryActivity.getBaseInfoForID(group).iMode);
    }

    @Test
    public void switchingToDiscussionWhileTalkingEndsTheTalk() {
        NewMessageActivity chat = speakerInConference();
        String group = DispatchTestSupport.GROUP;

        // the administrator switches to discussion mode while this user talks
        String speechEnd = "-----[ cmd conf participator apply end speak notify ]-----";
        int ends = handled("BVCU_SessionNotifyCmd", speechEnd);
        switchToDiscussion(chat);
        // the screen ends this user's talk after its short delay: the platform announces its end
        TestApp.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return handled("BVCU_SessionNotifyCmd", speechEnd) > ends;
        });
        assertEquals(2, ConfUtils.getMeParticipatorInfo(group).iStatus);
    }

    /**
     * Logged in, the group's chat open and its conference started, with this user its speaker.
     */
    private static NewMessageActivity speakerInConference() {
        MCUApplication mcu = DispatchTestSupport.login();
        NewMessageActivity chat = DispatchTestSupport.openGroupChat();
        String group = DispatchTestSupport.GROUP;

        IMControl.confStart(group);
        // the talk button reads the conference's base info, stored when the chat screen handles the start
        TestApp.idleUntil(() -> PrimaryActivity.getBaseInfoForID(group).iConfStatus == 1
                && ConfUtils.getMeParticipatorInfo(group).iStatus == 2 && mcu.getBVCU_Conf_BaseInfo() != null);

        // pressing the talk button makes this user the speaker
        assertTrue(chat.startTalk());
        TestApp.idleUntil(() -> ConfUtils.getMeParticipatorInfo(group).iStatus == 3);
        return chat;
    }

    /** How many of the platform's messages of that kind the app has handled, as it logs each one at its end. */
    private static int handled(String tag, String log) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            n += item.msg.equals(log) ? 1 : 0;
        }
        return n;
    }

    /** The more window's meeting type switch, pressed in a chairman conference, as the administrator does. */
    private static void switchToDiscussion(NewMessageActivity chat) {
        chat.findViewById(R.id.message_activity_bottom_more_layout).performClick();
        ShadowLooper.idleMainLooper();
        View more = ((NewMessageMoreWindow) ReflectionHelpers.getField(chat, "newMessageMoreWindow")).getRootView();
        more.findViewById(R.id.window_new_message_meeting_type_layout).performClick();
        TestApp.idleUntil(() -> BVCU_CONF_MODE.getModeSpeak(PrimaryActivity.getBaseInfoForID(DispatchTestSupport.GROUP).iMode)
                == BVCU_CONF_MODE.BVCU_CONF_MODE_SPEAK_DISCUSSIONGROUP);
    }

    @Test
    public void aDevicesPtzSupportIsKeptWithItsOwnVideo() {
        PlatformServer.addDevice("PU_CAM01", "Gate", true, 31.23, 121.47);
        MCUApplication mcu = DispatchTestSupport.login();
        DispatchTestSupport.openGroupChat();

        // the camera's video shows in the conference view, no one is speaking; the video layer reports it open
        VideoPreviewEntity video = new VideoPreviewEntity();
        video.setTokenVideo(7);
        video.setConfId(DispatchTestSupport.GROUP);
        mcu.getConnection().getVideoPreviewManager().putVideoInfo("PU_CAM01", video);
        mcu.sendBroadcast(new Intent("com.mivibex.Screen").putExtra("status", 0).putExtra("token", 7)
                .putExtra("deviceID", "PU_CAM01"));

        // the camera has a PTZ: the screen lets its controls open
        TestApp.idleUntil(() -> video.isSupportPTZ()
                && handled("BVCU_QueryCmdEvent", "-----[ cmd query pu device info response ]-----") > 0);
    }

    @Test
    public void eachOnlineDeviceRowListsItsOwnChannels() {
        PlatformServer.addDevice("PU_CAM01", "Gate", true, 31.23, 121.47);
        PlatformServer.addDevice("PU_CAM02", "Yard", true, 31.24, 121.48);
        MCUApplication mcu = DispatchTestSupport.login();
        TestApp.idleUntil(() -> mcu.getSession().findPUChannelInfo("PU_CAM02") != null);
        UserAdapter adapter = new UserAdapter(mcu, new ArrayList<>(List.of(device("PU_CAM01"), device("PU_CAM02"))));
        adapter.setShowChannel(true);

        // both rows are on screen: the first one still lists the first device's channels
        ListView rows = new ListView(mcu);
        View gate = adapter.getView(0, null, rows);
        adapter.getView(1, null, rows);
        ListView channels = gate.findViewById(R.id.user_list_view_item_more_channel_list_view);
        assertEquals("Gate 1", ((BVCU_PUOneChannelInfo) channels.getAdapter().getItem(0)).szName);
    }

    private static UserEntity device(String id) {
        BVCU_Conf_Participator_Info p = new BVCU_Conf_Participator_Info();
        p.szID = id;
        p.szUserName = "";
        p.iStatus = 1;
        UserEntity entity = new UserEntity();
        entity.setID(id);
        entity.setName(id);
        entity.setpInfo(p);
        return entity;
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

    @Test
    public void onlyItsCreatorDeletesAGroupAndItIsListedAsDeleted() {
        PlatformServer.addUser("bob", "pw2", true);
        PlatformServer.addGroup("CONF_BOB1", "bob1", "bob", "user");
        PlatformServer.addGroup("CONF_BOB2", "bob2", "bob", "user");
        MCUApplication mcu = DispatchTestSupport.login();
        TestApp.idleUntil(() -> ConfObserver.getBaseInfosWithinMe().size() == 3);
        DispatchGroupActivity screen = Robolectric.buildActivity(DispatchGroupActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.dispatch_group_view_listview);

        // nothing deleted yet: the deleted groups tab shows an empty list
        screen.findViewById(R.id.dispatch_group_view_deleted_btn).performClick();
        TestApp.idleUntil(() -> list.getAdapter().getCount() == 0);
        screen.findViewById(R.id.dispatch_group_view_inside_btn).performClick();

        // the group this user created, deleted from the long-press menu; one of bob's is refused
        deleteFromMenu(list, DispatchTestSupport.GROUP);
        TestApp.idleUntil(() -> TestApp.toastShows(mcu, mcu.getString(R.string.Dispatch_delete_successfully)));
        assertFalse(ids(list).contains(DispatchTestSupport.GROUP));
        deleteFromMenu(list, "CONF_BOB1");
        TestApp.idleUntil(() -> TestApp.toastShows(mcu, mcu.getString(R.string.Dispatch_delete_group_failed)));
        assertTrue(ids(list).contains("CONF_BOB1"));

        // bob deletes his other group: it leaves this user's list
        PlatformServer.userDeletesGroup("bob", "CONF_BOB2");
        TestApp.idleUntil(() -> PrimaryActivity.getBaseInfoForID("CONF_BOB2") == null && !ids(list).contains("CONF_BOB2"));
        assertEquals(List.of("CONF_BOB1"), ids(list));

        screen.findViewById(R.id.dispatch_group_view_deleted_btn).performClick();
        TestApp.idleUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals(List.of(DispatchTestSupport.GROUP, "CONF_BOB2"), ids(list));
    }

    @Test
    public void invitingEveryoneReachesEachOnlineMemberWhileTheListIsRefreshed() {
        PlatformServer.addUser("ann", "pw1", true);
        PlatformServer.addUser("bob", "pw2", true);
        PlatformServer.addUser("cat", "pw3", true);
        PlatformServer.addGroup("CONF_ALL", "all", "user", "ann", "bob", "cat");
        DispatchTestSupport.login();
        TestApp.idleUntil(() -> PrimaryActivity.getBaseInfoForID("CONF_ALL") != null);
        IMControl.confStart("CONF_ALL");
        TestApp.idleUntil(() -> PrimaryActivity.getBaseInfoForID("CONF_ALL").iConfStatus == 1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewMessageActivity.class)
                .putExtra("confID", "CONF_ALL").putExtra("titleName", "all");
        NewMessageActivity chat = Robolectric.buildActivity(NewMessageActivity.class, intent).setup().get();

        chat.inviteEveryone();
        TestApp.idleUntil(() -> invited().contains("ann"));
        // ann logs out while the invites go on: the refreshed member list puts her last
        PlatformServer.addUser("ann", "pw1", false);
        IMControl.getConfInfo("CONF_ALL");
        TestApp.idleUntil(() -> invited().contains("cat"));
        assertEquals(List.of("ann", "bob", "cat"), invited());
    }

    /** The members invited so far, as the chat screen logs each invite. */
    private static List<String> invited() {
        List<String> names = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("NewMessageActivityTAG")) {
            if (item.msg.startsWith("邀请 ：")) {
                names.add(item.msg.substring("邀请 ：".length()));
            }
        }
        return names;
    }

    private static void deleteFromMenu(ListView list, String confID) {
        int row = ids(list).indexOf(confID);
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
        Dialog menu = ShadowDialog.getLatestDialog();
        ListView items = menu.findViewById(R.id.chat_msg_dialog_listview);
        items.performItemClick(null, 0, 0);   // delete
    }

    private static List<String> ids(ListView list) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ids.add(((GroupEntity) list.getAdapter().getItem(i)).getID());
        }
        return ids;
    }

    private static BVCU_Conf_Participator_Join join(String password) {
        BVCU_Conf_Participator_Join join = new BVCU_Conf_Participator_Join();
        join.szAliasName = "";
        join.szPassword = password;
        return join;
    }
}
