package com.mivibex.mcu;

import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.mivibex.service.MCUApplication;
import com.mivibex.stubs.shadows.LanDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 21: configure a nearby device over the LAN. The device is the stand-in on this machine
 * (LanCfgTool is pointed at 127.0.0.1 by the lsct.device.ip setting).
 */
@RunWith(RobolectricTestRunner.class)
public class LanConfigTest {
    private MCUApplication mcu;

    @Before
    public void setUp() throws Exception {
        LanDevice.start();
        mcu = Screens1TestSupport.startService();
    }

    @After
    public void tearDown() {
        if (mcu.getLanSettingActivity() != null) {
            mcu.getLanSettingActivity().finish();
        }
        LanDevice.stop();
        Screens1TestSupport.tearDown();
    }

    @Test
    public void setsTheRegisterServerOfTheDeviceFound() {
        AllSettingCenterActivity center = Robolectric.buildActivity(AllSettingCenterActivity.class).setup().get();
        GridView tiles = center.findViewById(R.id.all_setting_grid_view);
        tiles.performItemClick(null, 3, 3);     // Local config
        LANSettingActivity hub = Screens1TestSupport.next(center, LANSettingActivity.class);

        ListView devices = hub.findViewById(R.id.lan_setting_device_list);
        Screens1TestSupport.idleUntil(() -> devices.getAdapter().getCount() == 1);
        assertEquals("LAN device (0A:1B:2C:3D:4E:5F)", devices.getAdapter().getItem(0));

        shadowOf(devices).performItemClick(0);
        LANDeviceSettingActivity deviceScreen = Screens1TestSupport.next(hub, LANDeviceSettingActivity.class);
        deviceScreen.findViewById(R.id.device_setting_server).performClick();
        // the screen queries what it lacks and opens the server settings once all answers are in
        Screens1TestSupport.idleFastUntil(() -> shadowOf(deviceScreen).peekNextStartedActivity() != null);
        LANServerSettingActivity serverScreen = Screens1TestSupport.next(deviceScreen, LANServerSettingActivity.class);

        EditText ip = serverScreen.findViewById(R.id.server_ip_edit);
        EditText port = serverScreen.findViewById(R.id.server_port_edit);
        Button apply = serverScreen.findViewById(R.id.server_setting_button_ok);
        assertEquals("192.0.2.10", ip.getText().toString());

        // a mistake: not an address
        ip.setText("300.1.1.1");
        apply.performClick();
        assertEquals(serverScreen.getString(R.string.ipNotLawful), ShadowToast.getTextOfLatestToast());
        assertTrue(LanDevice.setting(259).contains("192.0.2.10"));

        ip.setText("127.0.0.1");
        port.setText("9702");
        apply.performClick();
        Screens1TestSupport.idleUntil(() -> LanDevice.setting(259).contains("127.0.0.1"));
        assertTrue(LanDevice.setting(259).contains("\"iPort\":9702"));
        assertFalse(LanDevice.setting(259).contains("192.0.2.10"));
    }
}
