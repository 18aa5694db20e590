package com.mivibex.mcu;

import static com.mivibex.mcu.Screens2TestSupport.grantAppPermissions;
import static com.mivibex.testsupport.TestApp.idleUntil;
import static com.mivibex.mcu.Screens2TestSupport.login;
import static com.mivibex.mcu.Screens2TestSupport.openNext;
import static com.mivibex.mcu.Screens2TestSupport.tapTile;
import static com.mivibex.testsupport.TestApp.toastShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.mivibex.common.DeviceElementEntity;
import com.mivibex.entity.SixPalaceItem;
import com.mivibex.service.MCUApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Job 6 (live video of platform devices): after the login the preview screen lists the platform's
 * devices; the tools refuse to work before a device is chosen; a chosen channel is opened and
 * talk reaches its device.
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

        // the device list: the platform's device, then its channel
        preview.findViewById(R.id.menuBtn).performClick();
        Dialog devices = ShadowDialog.getLatestDialog();
        ListView list = devices.findViewById(R.id.popup_device_list_view);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // the tree opens group, device, channel: the device row of the logged-in unit is found
        // under the group, and its channel below it
        list.performItemClick(null, 0, 0);
        int deviceRow = rowOf(list, "PU_TEST01");
        list.performItemClick(null, deviceRow, deviceRow);
        DeviceElementEntity channel = (DeviceElementEntity) list.getAdapter().getItem(deviceRow + 1);
        assertTrue(!channel.isMhasChild());
        list.performItemClick(null, deviceRow + 1, deviceRow + 1);
        ShadowLooper.idleMainLooper();

        // the channel opens; the tools turn blue for it
        TextView snapshotTip = preview.findViewById(R.id.video_snapshot_btn_tip);
        int blue = mcu.getResources().getColor(R.color.bw_blue);
        idleUntil(() -> snapshotTip.getCurrentTextColor() == blue);

        // talk to the previewed device (the tools take one tap in 800 ms): after the button's
        // delay a talk invite goes to it
        Thread.sleep(800);
        preview.findViewById(R.id.talk_back_layout).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("PU_TEST01", mcu.getDeviceID());
        assertTrue(mcu.getTalkToken() != 0);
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
