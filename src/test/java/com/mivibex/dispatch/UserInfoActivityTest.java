package com.mivibex.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Looper;

import com.mivibex.common.EventBusMessage;
import com.mivibex.mcu.R;
import com.mivibex.mcu.SplashActivity;
import com.mivibex.sdk.BVCU;
import com.mivibex.sdk.bean.BVDialog_Type;
import com.mivibex.service.MCUApplication;
import com.mivibex.testsupport.DialogResults;
import com.mivibex.testsupport.TestApp;
import com.mivibex.view.CircleIconViews;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A user's info, opened from a group's member list, names the user; a user who is not
 * online can't be called, but gets a one-to-one chat. The video screen it opens for a user
 * leaves nothing behind when it closes, not even an invite still to be sent, nor when it is
 * destroyed and made again (rotation); made again without its permissions, it goes back to the
 * start.
 */
@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {

    @Test
    public void offlineUserIsNamedNotCallableAndGetsAChat() {
        DispatchTestSupport.login();
        // as the group's member list opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class);
        intent.putExtra("userName", "other");
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class, intent).setup().get();

        // the head shows the user's initial in the offline colour
        CircleIconViews head = info.findViewById(R.id.activity_user_info_head_icon);
        assertEquals("O", head.getText());
        assertEquals(info.getResources().getColor(R.color.bw_head_offline), head.getBgColor());
        assertFalse(info.findViewById(R.id.activity_user_info_call_btn).isEnabled());

        info.findViewById(R.id.activity_user_info_send_msg_btn).performClick();
        Intent chat = shadowOf(info).getNextStartedActivity();
        assertEquals(NewMessageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("other", chat.getStringExtra("confID"));
    }

    @Test
    public void rotatedScreenLeavesNoOldInstanceBehind() {
        MCUApplication mcu = DispatchTestSupport.login();
        // as a device that granted what the splash screen asks
        shadowOf(mcu).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECORD_AUDIO);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class);
        intent.putExtra("userName", "other");
        ActivityController<UserInfoActivity> controller =
                Robolectric.buildActivity(UserInfoActivity.class, intent).setup();
        UserInfoActivity before = controller.get();

        // a rotation destroys the screen without finish and creates a new one
        controller.recreate();

        assertFalse(EventBus.getDefault().isRegistered(before));
        assertSame(controller.get(), mcu.getUserInfoActivity());
    }

    @Test
    public void closedVideoScreenLeavesNoReceiverBehind() {
        MCUApplication mcu = DispatchTestSupport.login();
        // the video screen opens over the dispatch hub, whose size it takes
        Robolectric.buildActivity(DispatchActivity.class).setup();
        Intent intent = new Intent(mcu, OpenVideoActivity.class);
        intent.putExtra("deviceID", "PU_TEST01");
        ActivityController<OpenVideoActivity> controller =
                Robolectric.buildActivity(OpenVideoActivity.class, intent).setup();

        // the toolbar's back arrow closes it
        shadowOf(controller.get()).clickMenuItem(android.R.id.home);
        controller.pause().stop().destroy();

        for (BroadcastReceiver receiver : shadowOf(mcu).getReceiversForIntent(new Intent("com.mivibex.Screen"))) {
            assertNotEquals(OpenVideoActivity.class, receiver.getClass().getEnclosingClass());
        }
    }

    @Test
    public void videoScreenLeftAtOnceOpensNoDialog() {
        ActivityController<OpenVideoActivity> controller = openVideoScreen();

        // the back arrow, before the half second after which the screen sends its invite
        shadowOf(controller.get()).clickMenuItem(android.R.id.home);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertTrue(videoTokens().isEmpty());
    }

    @Test
    public void rotatedVideoScreenClosesItsDialog() {
        DialogResults opened = new DialogResults();
        DialogInfos infos = new DialogInfos();
        opened.listen();
        EventBus.getDefault().register(infos);
        try {
            ActivityController<OpenVideoActivity> controller = openVideoScreen();
            // as a device that granted what the splash screen asks
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECORD_AUDIO);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            TestApp.idleUntil(() -> opened.results.size() == 1);

            // a rotation destroys the screen without finish; the new one opens its own dialog
            controller.recreate();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            TestApp.idleUntil(() -> opened.results.size() == 2);
            assertEquals(List.of(0, 0), opened.results);

            // the platform, asked about both dialogs in turn, answers only for the open ones
            List<Integer> tokens = videoTokens();
            BVCU.getSDK().getDialogInfo(tokens.get(0), BVDialog_Type.DIALOG_CU);
            BVCU.getSDK().getDialogInfo(tokens.get(1), BVDialog_Type.DIALOG_CU);
            TestApp.idleUntil(() -> infos.tokens.contains(tokens.get(1)));
            assertEquals(List.of(tokens.get(1)), infos.tokens);
        } finally {
            opened.stop();
            EventBus.getDefault().unregister(infos);
        }
    }

    @Test
    public void videoScreenRestoredWithoutItsPermissionsGoesBackToTheStart() {
        ActivityController<OpenVideoActivity> controller = openVideoScreen();

        // made again from its saved state after the permissions were taken back
        controller.recreate();

        assertTrue(controller.get().isFinishing());
        Intent start = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), start.getComponent().getClassName());
    }

    /** The video screen for this device itself, opened over the dispatch hub (whose size it takes). */
    private static ActivityController<OpenVideoActivity> openVideoScreen() {
        MCUApplication mcu = DispatchTestSupport.login();
        Robolectric.buildActivity(DispatchActivity.class).setup();
        Intent intent = new Intent(mcu, OpenVideoActivity.class);
        intent.putExtra("deviceID", "PU_TEST01");
        return Robolectric.buildActivity(OpenVideoActivity.class, intent).setup();
    }

    /** The dialogs the video screens have invited, as they log each one. */
    private static List<Integer> videoTokens() {
        List<Integer> tokens = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DispatchActivity")) {
            if (item.msg.startsWith("vtoken----->")) {
                tokens.add(Integer.valueOf(item.msg.substring("vtoken----->".length())));
            }
        }
        return tokens;
    }

    /** The dialogs the platform has given details of (message 2101). */
    public static class DialogInfos {
        final List<Integer> tokens = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onEvent(EventBusMessage message) {
            if (message.getMessageType() == 2101) {
                tokens.add((Integer) message.getObjectArray()[0]);
            }
        }
    }
}
