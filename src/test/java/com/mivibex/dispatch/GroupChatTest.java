package com.mivibex.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.mivibex.dispatch.entity.ChatMsgEntity;
import com.mivibex.stubs.shadows.PlatformServer;
import com.mivibex.testsupport.TestApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.RandomAccessFile;

/**
 * Job 10: messages in a group chat, through the platform stand-in: sent, and from another member.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void textAndPhotoGoToGroupAndComeBackIntoChat() throws Exception {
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
}
