package com.mivibex.mcu;

import static com.mivibex.mcu.LauncherTestSupport.grantAppPermissions;
import static com.mivibex.testsupport.TestApp.idleUntil;
import static com.mivibex.mcu.LauncherTestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mivibex.adapter.BVCU_Event_Source;
import com.mivibex.bigwheel.util.BVHandlerUtils;
import com.mivibex.entity.NoticeEventSourceEntity;
import com.mivibex.service.MCUApplication;
import com.mivibex.stubs.shadows.PlatformServer;
import com.mivibex.usermanager.UserObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/**
 * Alarm notices: alarms of two platform devices open the notice list; an event of a
 * device the session does not know is not shown; an offline device's video cannot be opened, an
 * online one's opens in the preview screen, and its invite panel lists the users online.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeActivityTest {

    @Test
    public void alarmsOfKnownDevicesAreListedAndOnlyOnlineVideoOpens() throws Exception {
        grantAppPermissions();
        PlatformServer.addDevice("PU_CAM001", "Gate", true, 31.23, 121.47);
        PlatformServer.addDevice("PU_CAM002", "Yard", false, 31.24, 121.48);
        PlatformServer.addUser("bob", "pw2", true);
        MCUApplication mcu = login();
        // System settings: alarm event prompt on
        mcu.getMcuShareDate().setEventSourceToast(true);
        // the device list and the online users the platform sends after the login; the yard camera comes online
        idleUntil(() -> mcu.getSession().findPUChannelInfo("PU_CAM002") != null
                && UserObserver.getUserOnlineForUserName("bob") != null);
        PlatformServer.deviceComesOnline("PU_CAM002");
        idleUntil(() -> mcu.getSession().findPUChannelInfo("PU_CAM002").iOnlineStatus == 1);

        PlatformServer.deviceRaisesAlarm("PU_CAM001", 5);
        Intent notice = nextStarted(mcu);
        assertEquals(NoticeActivity.class.getName(), notice.getComponent().getClassName());
        // a device the session does not know: no notice
        alarm(mcu, "PU_CAM999");
        assertNull(shadowOf(mcu).getNextStartedActivity());
        PlatformServer.deviceRaisesAlarm("PU_CAM002", 5);
        notice = nextStarted(mcu);

        NoticeActivity screen = Robolectric.buildActivity(NoticeActivity.class, notice).setup().get();
        ListView list = screen.findViewById(R.id.notice_activity_list_view);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("PU_CAM001", ((NoticeEventSourceEntity) list.getAdapter().getItem(0)).getId());

        // the gate camera went offline: its video cannot be opened
        PlatformServer.deviceGoesOffline("PU_CAM001");
        idleUntil(() -> mcu.getSession().findPUChannelInfo("PU_CAM001").iOnlineStatus == 0);
        row(list, 0).findViewById(R.id.notice_event_source_item_image).performClick();
        assertEquals(mcu.getString(R.string.device_offline), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
        row(list, 0).findViewById(R.id.notice_event_source_item_delete).performClick();
        assertEquals(1, list.getAdapter().getCount());

        // the yard camera's video opens in the preview screen with its alarm
        row(list, 0).findViewById(R.id.notice_event_source_item_image).performClick();
        Intent preview = shadowOf(screen).getNextStartedActivity();
        assertEquals(PreviewVideoVerticalActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("PU_CAM002", ((NoticeEventSourceEntity) preview.getSerializableExtra(NoticeActivity.KEY_DATA)).getId());
        PreviewVideoVerticalActivity video = Robolectric.buildActivity(PreviewVideoVerticalActivity.class, preview).setup().get();
        // the alarm's device is found in the device list and its channel opens: the tools turn blue
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        TextView snapshotTip = video.findViewById(R.id.video_snapshot_btn_tip);
        int blue = mcu.getResources().getColor(R.color.bw_blue);
        idleUntil(() -> snapshotTip.getCurrentTextColor() == blue);

        // there, others are invited to the alarm: the panel lists the users online
        View invite = video.findViewById(R.id.event_source_inviting_others_btn_vertical);
        ServiceTestSupport.idleFastUntil(() -> invite.getVisibility() == View.VISIBLE);
        invite.performClick();
        ShadowLooper.idleMainLooper();
        ListView online = mcu.getDialogPreviewDeviceList().findViewById(R.id.event_source_inviting_list_view);
        assertEquals(2, online.getAdapter().getCount());     // bob and this user
    }

    /** The screen the app started next, waited for. */
    private static Intent nextStarted(MCUApplication mcu) {
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(mcu).getNextStartedActivity()) != null);
        return next[0];
    }

    /** An alarm event notice, as the session notify handler passes it on. */
    private static void alarm(MCUApplication mcu, String deviceId) {
        BVCU_Event_Source source = new BVCU_Event_Source();
        source.iEventType = 5;
        source.szDevID = deviceId;
        BVHandlerUtils.sendMessage(mcu.getConnection().getHandler(), 3000, source);
        ShadowLooper.idleMainLooper();
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }
}
