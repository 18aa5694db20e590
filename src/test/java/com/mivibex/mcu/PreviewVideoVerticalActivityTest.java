package com.mivibex.mcu;

import static com.mivibex.mcu.LauncherTestSupport.findInWindows;
import static com.mivibex.mcu.LauncherTestSupport.grantAppPermissions;
import static com.mivibex.testsupport.TestApp.idleUntil;
import static com.mivibex.mcu.LauncherTestSupport.login;
import static com.mivibex.mcu.LauncherTestSupport.openNext;
import static com.mivibex.mcu.LauncherTestSupport.tapTile;
import static com.mivibex.testsupport.TestApp.toastShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mivibex.common.DeviceElementEntity;
import com.mivibex.entity.SixPalaceItem;
import com.mivibex.service.MCUApplication;
import com.mivibex.stubs.shadows.PlatformServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Live video of platform devices: after the login the preview screen lists the platform's
 * devices; the tools refuse to work before a device is chosen; a chosen channel is opened and
 * talk reaches its device; a device with a PTZ is turned from its PTZ control, and a press on the
 * PTZ screen of its channel settings that is cancelled stops it.
 */
@RunWith(RobolectricTestRunner.class)
public class PreviewVideoVerticalActivityTest {

    @Test
    public void deviceListOpensAChannelAndToolsWaitForIt() throws Exception {
        grantAppPermissions();
        MCUApplication mcu = login();
        // the device list the platform sends after the login
        idleUntil(() -> mcu.getSession().findPUChannelInfo("PU_TEST01") != null);
        SixPalaceMainActivity home = Robolectric.buildActivity(SixPalaceMainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(tapTile(home, SixPalaceItem.Type.PREVIEW));
        PreviewVideoVerticalActivity preview = openNext(home, PreviewVideoVerticalActivity.class);

        // no device chosen yet: the tools are grey and the snapshot tool refuses
        assertTrue(((TextView) preview.findViewById(R.id.video_snapshot_btn_tip)).getCurrentTextColor()
                != mcu.getResources().getColor(R.color.bw_blue));
        preview.findViewById(R.id.video_snapshot_layout).performClick();
        assertTrue(toastShows(mcu, mcu.getString(R.string.PleaseChooseAPreview)));

        openFirstChannel(mcu, preview, "PU_TEST01");

        // talk to the previewed device (the tools take one tap in 800 ms): after the button's
        // delay a talk invite goes to it
        Thread.sleep(800);
        preview.findViewById(R.id.talk_back_layout).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("PU_TEST01", mcu.getDeviceID());
        assertTrue(mcu.getTalkToken() != 0);
    }

    /**
     * PTZ: on the PTZ screen of a device's channel settings, a held direction whose touch is
     * taken away (cancelled, not let go) stops the camera as a release does.
     */
    @Test
    public void aCancelledPressOnThePtzScreenStopsTheCamera() throws Exception {
        PlatformServer.addDevice("PU_CAM01", "Gate", true, 31.23, 121.47);
        grantAppPermissions();
        MCUApplication mcu = login();
        idleUntil(() -> mcu.getSession().findPUChannelInfo("PU_CAM01") != null);
        // the channel's settings, as the device list opens them, and its PTZ control screen
        Intent channel = new Intent(mcu, ChannelSettingActivity.class);
        channel.putExtra("channelName", "Gate 1");
        channel.putExtra("parentName", "Gate");
        channel.putExtra("parentId", "PU_CAM01");
        channel.putExtra("channelId", 1);
        ChannelSettingActivity settings = Robolectric.buildActivity(ChannelSettingActivity.class, channel).setup().get();
        settings.findViewById(R.id.video_control).performClick();
        VideoControlActivity control = openNext(settings, VideoControlActivity.class);

        View up = control.findViewById(R.id.video_setting_button1_north);
        up.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        up.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
        // a move and a stop, both accepted by the platform
        idleUntil(() -> ShadowLog.getLogsForTag("BVCU_ControlCmdEvent").stream()
                .filter(l -> l.msg.equals("OnControlCmdEvent iSubMethod: 131076 iResult: 0")).count() == 2);
    }

    /** PTZ: the PTZ control of a platform device whose first channel has a PTZ moves it; the platform accepts. */
    @Test
    public void ptzOfADeviceWithAPtzIsControlled() throws Exception {
        PlatformServer.addDevice("PU_CAM01", "Gate", true, 31.23, 121.47);
        grantAppPermissions();
        MCUApplication mcu = login();
        idleUntil(() -> mcu.getSession().findPUChannelInfo("PU_CAM01") != null);
        SixPalaceMainActivity home = Robolectric.buildActivity(SixPalaceMainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(tapTile(home, SixPalaceItem.Type.PREVIEW));
        PreviewVideoVerticalActivity preview = openNext(home, PreviewVideoVerticalActivity.class);
        openFirstChannel(mcu, preview, "PU_CAM01");
        // the device's info (with its PTZ count) comes after the channel opens, and its broadcast
        // reaches the preview (on the main looper, after the answer's thread has set it)
        idleUntil(() -> mcu.getDeviceInfo() != null && "PU_CAM01".equals(mcu.getDeviceInfo().szID)
                && ShadowLog.getLogsForTag("DialogPreview").stream().anyMatch(l -> l.msg.startsWith("get device info")));
        ShadowLooper.idleMainLooper();

        // the PTZ tool (one tap in 800 ms) shows the control; up pressed and let go: a move and a stop
        Thread.sleep(800);
        preview.findViewById(R.id.show_ptz_layout).performClick();
        ShadowLooper.idleMainLooper();
        View up = findInWindows(preview, R.id.ptz_control_button1_north);
        assertNotNull("no PTZ control shown", up);
        up.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        up.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        idleUntil(() -> ShadowLog.getLogsForTag("BVCU_ControlCmdEvent").stream()
                .filter(l -> l.msg.equals("OnControlCmdEvent iSubMethod: 131076 iResult: 0")).count() == 2);
    }

    /**
     * PTZ: a swipe on the picture turns the camera at once (its stop is due 500 ms later);
     * leaving the screen right after the swipe closes the preview, and the screen goes quietly.
     */
    @Test
    public void leavingRightAfterASwipeOnThePicture() throws Exception {
        PlatformServer.addDevice("PU_CAM01", "Gate", true, 31.23, 121.47);
        grantAppPermissions();
        MCUApplication mcu = login();
        idleUntil(() -> mcu.getSession().findPUChannelInfo("PU_CAM01") != null);
        SixPalaceMainActivity home = Robolectric.buildActivity(SixPalaceMainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(tapTile(home, SixPalaceItem.Type.PREVIEW));
        idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        ActivityController<PreviewVideoVerticalActivity> controller = Robolectric.buildActivity(
                PreviewVideoVerticalActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        PreviewVideoVerticalActivity preview = controller.get();
        openFirstChannel(mcu, preview, "PU_CAM01");

        // a quick swipe to the right on the picture, then the screen is left
        View picture = preview.findViewById(R.id.displayScreen11_new);
        long t = SystemClock.uptimeMillis();
        picture.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        picture.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200, 300, 0));
        picture.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 300, 300, 0));
        picture.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 400, 300, 0));
        controller.pause().stop().destroy();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // the turn went to the camera, and the platform accepted it
        idleUntil(() -> ShadowLog.getLogsForTag("BVCU_ControlCmdEvent").stream()
                .anyMatch(l -> l.msg.equals("OnControlCmdEvent iSubMethod: 131076 iResult: 0")));
    }

    /** Opens the first channel of that device from the preview's device list, and waits until its tools turn blue. */
    private static void openFirstChannel(MCUApplication mcu, PreviewVideoVerticalActivity preview, String deviceId) {
        preview.findViewById(R.id.menuBtn).performClick();
        Dialog devices = ShadowDialog.getLatestDialog();
        ListView list = devices.findViewById(R.id.popup_device_list_view);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // the tree opens group, device, channel: the device row is found under the group, and
        // its channel below it
        list.performItemClick(null, 0, 0);
        int deviceRow = rowOf(list, deviceId);
        list.performItemClick(null, deviceRow, deviceRow);
        DeviceElementEntity channel = (DeviceElementEntity) list.getAdapter().getItem(deviceRow + 1);
        assertTrue(!channel.isMhasChild());
        list.performItemClick(null, deviceRow + 1, deviceRow + 1);
        ShadowLooper.idleMainLooper();

        TextView snapshotTip = preview.findViewById(R.id.video_snapshot_btn_tip);
        int blue = mcu.getResources().getColor(R.color.bw_blue);
        idleUntil(() -> snapshotTip.getCurrentTextColor() == blue);
    }

    private static int rowOf(ListView list, String deviceId) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (deviceId.equals(((DeviceElementEntity) list.getAdapter().getItem(i)).getdeviceID())) {
                return i;
            }
        }
        throw new AssertionError("no row for " + deviceId);
    }
}
