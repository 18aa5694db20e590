package com.mivibex.mcu;

import static com.mivibex.mcu.Screens2TestSupport.grantAppPermissions;
import static com.mivibex.testsupport.TestApp.idleUntil;
import static com.mivibex.mcu.Screens2TestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mivibex.adapter.BVCU_Event_Source;
import com.mivibex.adapter.BVCU_PUChannelInfo;
import com.mivibex.adapter.BVCU_PUOneChannelInfo;
import com.mivibex.bigwheel.util.BVHandlerUtils;
import com.mivibex.entity.NoticeEventSourceEntity;
import com.mivibex.service.MCUApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

/**
 * Job 14 (alarm notices): alarm events of two platform devices open the notice list; an event of a
 * device the session does not know is not shown; an offline device's video cannot be opened, an
 * online one's opens in the preview screen.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeActivityTest {

    @Test
    public void alarmsOfKnownDevicesAreListedAndOnlyOnlineVideoOpens() throws Exception {
        grantAppPermissions();
        MCUApplication mcu = login();
        // System settings: alarm event prompt on
        mcu.getMcuShareDate().setEventSourceToast(true);
        // the device list answer of the platform
        mcu.getSession().updatePUChannelInfo(device("PU_CAM001", "Gate"));
        mcu.getSession().updatePUChannelInfo(device("PU_CAM002", "Yard"));

        alarm(mcu, "PU_CAM001");
        Intent notice = shadowOf(mcu).getNextStartedActivity();
        assertEquals(NoticeActivity.class.getName(), notice.getComponent().getClassName());
        // a device the session does not know: no notice
        alarm(mcu, "PU_CAM999");
        assertNull(shadowOf(mcu).getNextStartedActivity());
        alarm(mcu, "PU_CAM002");
        notice = shadowOf(mcu).getNextStartedActivity();
        assertNotNull(notice);

        NoticeActivity screen = Robolectric.buildActivity(NoticeActivity.class, notice).setup().get();
        ListView list = screen.findViewById(R.id.notice_activity_list_view);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("PU_CAM001", ((NoticeEventSourceEntity) list.getAdapter().getItem(0)).getId());

        // the gate camera went offline: its video cannot be opened
        mcu.getSession().updatePUOffline("PU_CAM001");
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
    }

    private static BVCU_PUChannelInfo device(String id, String name) {
        BVCU_PUChannelInfo info = new BVCU_PUChannelInfo();
        info.szPUID = id;
        info.szPUName = name;
        info.iOnlineStatus = 1;
        BVCU_PUOneChannelInfo video = new BVCU_PUOneChannelInfo();
        video.szName = name;
        video.iMediaDir = 0x0f;
        info.pChannel = new ArrayList<>(Collections.singletonList(video));
        info.iChannelCount = 1;
        return info;
    }

    /** An alarm event notice from the platform, as the session notify handler passes it on. */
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
