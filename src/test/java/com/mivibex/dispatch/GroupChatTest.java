package com.mivibex.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.mivibex.common.EventBusMessage;
import com.mivibex.dispatch.entity.ChatMsgEntity;
import com.mivibex.mcu.PrimaryActivity;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;
import com.mivibex.service.MainService;
import com.mivibex.sqlite.ChatListDBTools;
import com.mivibex.stubs.shadows.PlatformServer;
import com.mivibex.testsupport.TestApp;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Messages in a group chat, through the platform stand-in: sent, and from another member. The
 * chat opens while the group's members are still on their way.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void textAndPhotoGoToGroupAndShowOnce() throws Exception {
        DispatchTestSupport.login();
        NewMessageActivity chat = DispatchTestSupport.openGroupChat();
        File photo = folder.newFile("photo.jpg");
        try (RandomAccessFile f = new RandomAccessFile(photo, "rw")) {
            f.setLength(2048);
        }

        chat.newMessageChatWindow.mEditTextContent.setText("hello group");
        chat.newMessageChatWindow.getRootView()
                .findViewById(com.mivibex.mcu.R.id.window_new_message_chat_send_btn).performClick();
        chat.sendPhoto(photo.getPath());

        // the server's answer gives each message its ID: they are now in the group's history
        TestApp.idleUntil(() -> sent(chat, ChatMsgEntity.MSG_TYPE_TEXT) != null
                && sent(chat, ChatMsgEntity.MSG_TYPE_PICTURE) != null);
        ChatMsgEntity text = sent(chat, ChatMsgEntity.MSG_TYPE_TEXT);
        assertEquals("hello group", text.getText());
        assertEquals(0, text.getState());
        ChatMsgEntity picture = sent(chat, ChatMsgEntity.MSG_TYPE_PICTURE);
        assertEquals(0, picture.getState());
        assertNotNull(picture.getNruPath());
        assertEquals("", chat.newMessageChatWindow.mEditTextContent.getText().toString());

        // the group's other members get it, not its sender: it shows once, in the chat and in the history (the database)
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(1, count(chat.mDataArrays, "hello group"));
        Intent intent = new Intent(chat, HistoryMsgActivity.class).putExtra("confID", DispatchTestSupport.GROUP);
        HistoryMsgActivity history = Robolectric.buildActivity(HistoryMsgActivity.class, intent).setup().get();
        assertEquals(1, count(history.mDataArrays, "hello group"));
    }

    private static int count(List<ChatMsgEntity> shown, String text) {
        int n = 0;
        for (ChatMsgEntity entity : shown) {
            n += text.equals(entity.getText()) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void aMessageFromAnotherMemberShowsInTheChat() {
        PlatformServer.addUser("bob", "pw2", true);
        DispatchTestSupport.login();
        NewMessageActivity chat = DispatchTestSupport.openGroupChat();

        PlatformServer.userSendsMessage("bob", DispatchTestSupport.GROUP, "hello from bob");
        TestApp.idleUntil(() -> received(chat) != null);
        assertEquals("hello from bob", received(chat).getText());
        assertEquals("UA_BOB", received(chat).getSzSourceID());
    }

    @Test
    public void aOneToOneChatOpensWhileATalkIsStillOn() {
        MCUApplication mcu = DispatchTestSupport.login();
        // a talk started with no chat screen open leaves the flag with the service
        mcu.getConnection().getService().setbSpeak(true);

        // as a user's info opens the chat
        Intent intent = new Intent(mcu, NewMessageActivity.class).putExtra("titleName", "bob(bob)")
                .putExtra("confID", "bob").putExtra("sourceUserName", "bob");
        NewMessageActivity chat = Robolectric.buildActivity(NewMessageActivity.class, intent).setup().get();
        assertFalse(chat.isFinishing());
    }

    /** The first message the chat shows from someone else, or null. */
    private static ChatMsgEntity received(NewMessageActivity chat) {
        for (ChatMsgEntity entity : chat.mDataArrays) {
            if (entity.getMsgType()) {
                return entity;
            }
        }
        return null;
    }

    /** The message of that type this user sent that the server has answered, or null. */
    private static ChatMsgEntity sent(NewMessageActivity chat, int fileType) {
        for (ChatMsgEntity entity : chat.mDataArrays) {
            if (!entity.getMsgType() && entity.getFileType() == fileType && entity.getMsgID() > 0) {
                return entity;
            }
        }
        return null;
    }

    @Test
    public void photoOverTenMegabytesIsRefused() throws Exception {
        DispatchTestSupport.login();
        NewMessageActivity chat = DispatchTestSupport.openGroupChat();
        File photo = folder.newFile("big.jpg");
        try (RandomAccessFile f = new RandomAccessFile(photo, "rw")) {
            f.setLength(10 * 1024 * 1024 + 1);
        }

        int shown = chat.mDataArrays.size();

        // the photo picker answers with the chosen file
        chat.onActivityResult(0, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        assertEquals(shown, chat.mDataArrays.size());
        for (ChatMsgEntity entity : chat.mDataArrays) {
            assertTrue(!photo.getPath().equals(entity.getFilePath()));
        }
    }

    @Test
    public void photosPickedTogetherGoOnPastOneTooLargeToUpload() throws Exception {
        DispatchTestSupport.login();
        NewMessageActivity chat = DispatchTestSupport.openGroupChat();
        File big = folder.newFile("big.jpg");
        try (RandomAccessFile f = new RandomAccessFile(big, "rw")) {
            f.setLength(Integer.MAX_VALUE);
        }
        File photo = folder.newFile("photo.jpg");
        try (RandomAccessFile f = new RandomAccessFile(photo, "rw")) {
            f.setLength(2048);
        }

        // the photo picker answers with both files: the first is over the 2 GB upload limit
        Intent picked = new Intent();
        picked.setClipData(new ClipData("photos", new String[]{"image/jpeg"}, new ClipData.Item(Uri.fromFile(big))));
        picked.getClipData().addItem(new ClipData.Item(Uri.fromFile(photo)));
        chat.onActivityResult(0, Activity.RESULT_OK, picked);

        // the second photo is still sent: the server's answer gives it its ID
        TestApp.idleUntil(() -> {
            for (ChatMsgEntity entity : chat.mDataArrays) {
                if (!entity.getMsgType() && photo.getPath().equals(entity.getFilePath()) && entity.getMsgID() > 0) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void moreWindowShowsAndOpensHistoryAndInvite() {
        DispatchTestSupport.login();
        NewMessageActivity chat = DispatchTestSupport.openGroupChat();

        chat.findViewById(R.id.message_activity_bottom_more_layout).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(chat.newMessageMorePopupWindow.isShowing());
        View more = ((NewMessageMoreWindow) ReflectionHelpers.getField(chat, "newMessageMoreWindow")).getRootView();

        more.findViewById(R.id.dispatch_group_setting_activity_history_layout).performClick();
        Intent history = shadowOf(chat).getNextStartedActivity();
        assertEquals(HistoryMsgActivity.class.getName(), history.getComponent().getClassName());
        Robolectric.buildActivity(HistoryMsgActivity.class, history).setup();

        more.findViewById(R.id.dispatch_group_setting_activity_invite_new_user_layout).performClick();
        Intent invite = shadowOf(chat).getNextStartedActivity();
        assertEquals(AddUserActivity.class.getName(), invite.getComponent().getClassName());
        Robolectric.buildActivity(AddUserActivity.class, invite).setup();
    }

    @Test
    public void historyPagesBackToTheOlderMessagesOfTheDay() {
        MCUApplication mcu = DispatchTestSupport.login();
        // 31 more messages today: the history opens on the newest 30, the page before holds the oldest
        ChatListDBTools db = ChatListDBTools.getInstance();
        db.openDatabase();
        for (int i = 0; i < 31; i++) {
            ChatMsgEntity m = new ChatMsgEntity();
            m.setName("bob");
            m.setDate(String.format("2024-01-01 10:00:%02d", i));
            m.setText("message " + i);
            m.setMsgType(true);
            m.setServerIp(mcu.getServerParam().szServerAddr);
            m.setUserName("bob");
            m.setBelongUser(mcu.getServerParam().szUserName);
            m.setMsgID(1000 + i);
            db.insertMsg(m, DispatchTestSupport.GROUP);
        }
        db.closeDatabase();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HistoryMsgActivity.class)
                .putExtra("confID", DispatchTestSupport.GROUP);
        HistoryMsgActivity history = Robolectric.buildActivity(HistoryMsgActivity.class, intent).setup().get();
        assertEquals(30, history.mDataArrays.size());
        assertEquals(0, count(history.mDataArrays, "message 0"));

        history.findViewById(R.id.history_msg_activity_page_left_btn).performClick();
        assertEquals(1, count(history.mDataArrays, "message 0"));
    }

    @Test
    public void chatOpensBeforeTheGroupsMembersArrive() {
        MCUApplication mcu = (MCUApplication) RuntimeEnvironment.getApplication();
        PlatformServer.addGroup(DispatchTestSupport.GROUP, DispatchTestSupport.GROUP, "user", "bob");
        HoldsGroupDetails hold = new HoldsGroupDetails();
        EventBus.getDefault().register(hold);
        try {
            Robolectric.buildService(MainService.class).create();
            TestApp.login(mcu);
            // the group list has come, the group's details (its members) not yet
            TestApp.idleUntil(() -> hold.holding.getCount() == 0);
            assertNull(PrimaryActivity.getConfInfoForID(DispatchTestSupport.GROUP));

            NewMessageActivity chat = DispatchTestSupport.openGroupChat();
            assertFalse(chat.isFinishing());
        } finally {
            hold.release.countDown();
            EventBus.getDefault().unregister(hold);
        }
    }

    /**
     * Holds back the answers from the platform, as a slow network does, from the moment the group
     * list has arrived (message 603) with the group in it, until released.
     */
    public static class HoldsGroupDetails {
        final CountDownLatch holding = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);

        @Subscribe
        public void onEvent(EventBusMessage message) throws InterruptedException {
            if (message.getMessageType() == 603 && holding.getCount() > 0
                    && PrimaryActivity.getBaseInfoForID(DispatchTestSupport.GROUP) != null) {
                holding.countDown();
                release.await(30, TimeUnit.SECONDS);
            }
        }
    }
}
