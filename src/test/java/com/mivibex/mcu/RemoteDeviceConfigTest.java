package com.mivibex.mcu;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import com.mivibex.adapter.BVCU_CmdMsgContent;
import com.mivibex.adapter.BVCU_Command;
import com.mivibex.adapter.BVCU_PUCFG_Wifi;
import com.mivibex.adapter.BVCU_PUCFG_WifiGeneral;
import com.mivibex.service.MCUApplication;
import com.mivibex.testsupport.TestApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 20: configure a platform device's Wi-Fi through the platform (the stand-in on this machine). */
@RunWith(RobolectricTestRunner.class)
public class RemoteDeviceConfigTest {

    @After
    public void tearDown() {
        Screens1TestSupport.tearDown();
    }

    @Test
    public void changesTheWifiOfAPlatformDevice() {
        MCUApplication mcu = Screens1TestSupport.startService();
        AllSettingCenterActivity center = Robolectric.buildActivity(AllSettingCenterActivity.class).setup().get();
        GridView tiles = center.findViewById(R.id.all_setting_grid_view);
        // a mistake: remote configuration (the third tile) needs the platform
        tiles.performItemClick(null, 2, 2);
        assertEquals(center.getString(R.string.deviceNotConnect), TestApp.message());
        assertNull(shadowOf(center).getNextStartedActivity());

        Screens1TestSupport.login();
        tiles.performItemClick(null, 2, 2);
        assertEquals(SettingCenterActivity.class.getName(),
                shadowOf(center).getNextStartedActivity().getComponent().getClassName());

        // what the platform keeps of the device's Wi-Fi
        BVCU_PUCFG_Wifi wifi = new BVCU_PUCFG_Wifi();
        wifi.stGeneral = new BVCU_PUCFG_WifiGeneral();
        wifi.stGeneral.szSSID = "office";
        wifi.stGeneral.szWPAKey = "secret12";
        wifi.iSignalLevel = 3;
        mcu.getConnection().sendCmd(control("PU_TEST01", wifi));

        // opened from the device list as PreviewDeviceListFragment opens it
        Intent intent = new Intent(mcu, DeviceSettingActivity.class);
        intent.putExtra("name", "user");
        intent.putExtra("deviceId", "PU_TEST01");
        DeviceSettingActivity device = Robolectric.buildActivity(DeviceSettingActivity.class, intent).setup().get();
        device.findViewById(R.id.s_device_setting_server_wifi).performClick();
        assertEquals(device.getString(R.string.acquisitionFailure), ShadowToast.getTextOfLatestToast());
        Screens1TestSupport.idleUntil(() -> mcu.getWifi() != null);
        device.findViewById(R.id.s_device_setting_server_wifi).performClick();
        DeviceWifiActivity wifiScreen = Screens1TestSupport.next(device, DeviceWifiActivity.class);

        EditText ssid = wifiScreen.findViewById(R.id.server_dialog_bluetooth_name_edit_wifi2);
        EditText password = wifiScreen.findViewById(R.id.server_dialog_bluetooth_address_edit_wifi2);
        assertEquals("office", ssid.getText().toString());
        ssid.setText("lab");
        // a mistake: no password
        password.setText("");
        wifiScreen.findViewById(R.id.server_wifi_setting_button_ok).performClick();
        assertEquals(wifiScreen.getString(R.string.SecretKeyCanNotBeEmpty), ShadowToast.getTextOfLatestToast());

        password.setText("pass1234");
        wifiScreen.findViewById(R.id.server_wifi_setting_button_ok).performClick();
        Screens1TestSupport.idleUntil(() -> wifiScreen.getString(R.string.BwSuccessfulApplication).equals(TestApp.message()));

        // the platform now answers with the new Wi-Fi
        mcu.setWifi(null);
        BVCU_Command query = new BVCU_Command();
        query.iMethod = 1;
        query.iSubMethod = 65541;
        query.szTargetID = "PU_TEST01";
        mcu.getConnection().sendCmd(query);
        Screens1TestSupport.idleUntil(() -> mcu.getWifi() != null);
        assertEquals("lab", mcu.getWifi().stGeneral.szSSID);
        assertEquals("pass1234", mcu.getWifi().stGeneral.szWPAKey);
    }

    private static BVCU_Command control(String target, BVCU_PUCFG_Wifi wifi) {
        BVCU_Command command = new BVCU_Command();
        command.iMethod = 2;
        command.iSubMethod = 65541;
        command.szTargetID = target;
        command.stMsgContent = new BVCU_CmdMsgContent();
        command.stMsgContent.pData = wifi;
        command.stMsgContent.iDataCount = 1;
        return command;
    }
}
