package com.mivibex.mcu;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mivibex.adapter.BVCU_PUCFG_EncoderParam;
import com.mivibex.service.MCUApplication;
import com.mivibex.stubs.shadows.PlatformServer;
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

/** Read, change and read back a platform device's Wi-Fi, encoder and capture settings through the platform (the stand-in on this machine). */
@RunWith(RobolectricTestRunner.class)
public class RemoteDeviceConfigTest {

    @After
    public void tearDown() {
        ServiceTestSupport.tearDown();
    }

    @Test
    public void changesTheWifiAndEncoderOfAPlatformDevice() {
        PlatformServer.addDevice("PU_CAM01", "Gate", true, 31.23, 121.47);
        MCUApplication mcu = ServiceTestSupport.startService();
        AllSettingCenterActivity center = Robolectric.buildActivity(AllSettingCenterActivity.class).setup().get();
        GridView tiles = center.findViewById(R.id.all_setting_grid_view);
        // a mistake: remote configuration (the third tile) needs the platform
        tiles.performItemClick(null, 2, 2);
        assertEquals(center.getString(R.string.deviceNotConnect), TestApp.message());
        assertNull(shadowOf(center).getNextStartedActivity());

        ServiceTestSupport.login();
        tiles.performItemClick(null, 2, 2);
        assertEquals(SettingCenterActivity.class.getName(),
                shadowOf(center).getNextStartedActivity().getComponent().getClassName());

        DeviceSettingActivity device = openGate(mcu);
        device.findViewById(R.id.s_device_setting_server_wifi).performClick();
        assertEquals(device.getString(R.string.acquisitionFailure), ShadowToast.getTextOfLatestToast());
        ServiceTestSupport.idleUntil(() -> mcu.getWifi() != null);
        device.findViewById(R.id.s_device_setting_server_wifi).performClick();
        DeviceWifiActivity wifiScreen = ServiceTestSupport.next(device, DeviceWifiActivity.class);

        EditText ssid = wifiScreen.findViewById(R.id.server_dialog_bluetooth_name_edit_wifi2);
        EditText password = wifiScreen.findViewById(R.id.server_dialog_bluetooth_address_edit_wifi2);
        assertEquals("", ssid.getText().toString());     // the device's plain setting
        ssid.setText("lab");
        // a mistake: no password
        password.setText("");
        wifiScreen.findViewById(R.id.server_wifi_setting_button_ok).performClick();
        assertEquals(wifiScreen.getString(R.string.SecretKeyCanNotBeEmpty), ShadowToast.getTextOfLatestToast());

        password.setText("pass1234");
        wifiScreen.findViewById(R.id.server_wifi_setting_button_ok).performClick();
        ServiceTestSupport.idleUntil(() -> wifiScreen.getString(R.string.BwSuccessfulApplication).equals(TestApp.message()));

        // read again, the platform answers with the new Wi-Fi
        mcu.setWifi(null);
        device.findViewById(R.id.s_device_setting_server_wifi).performClick();
        ServiceTestSupport.idleUntil(() -> mcu.getWifi() != null);
        assertEquals("lab", mcu.getWifi().stGeneral.szSSID);
        assertEquals("pass1234", mcu.getWifi().stGeneral.szWPAKey);

        // the encoder: its screen opens once the platform has answered
        device.findViewById(R.id.s_remote_video_encoding).performClick();
        VideoEncodingActivity encoding = ServiceTestSupport.next(device, VideoEncodingActivity.class);
        EditText interval = encoding.findViewById(R.id.interval_edit);
        assertEquals("50", interval.getText().toString());     // the device's plain setting
        interval.setText("75");
        encoding.findViewById(R.id.encoding_button_ok).performClick();

        mcu.setEncoderChannel(null);
        device.findViewById(R.id.s_remote_video_encoding).performClick();
        encoding = ServiceTestSupport.next(device, VideoEncodingActivity.class);
        assertEquals("75", ((EditText) encoding.findViewById(R.id.interval_edit)).getText().toString());

        // the capture settings: the brightness saved (both time slices) and read back
        device.findViewById(R.id.s_remote_video_capture).performClick();
        VideoCaptureActivity capture = ServiceTestSupport.next(device, VideoCaptureActivity.class);
        ((SeekBar) capture.findViewById(R.id.video_setting_brightness_seekbar)).setProgress(128);
        capture.findViewById(R.id.video_setting_capture_button).performClick();

        mcu.setbVideoIn(null);
        device.findViewById(R.id.s_remote_video_capture).performClick();
        capture = ServiceTestSupport.next(device, VideoCaptureActivity.class);
        assertEquals(128, ((SeekBar) capture.findViewById(R.id.video_setting_brightness_seekbar)).getProgress());
        assertEquals(128, mcu.getbVideoIn().stVCC[1].cBrightness);
    }

    @Test
    public void aWifiRefreshShowsWhatTheDeviceAnswers() {
        PlatformServer.addDevice("PU_CAM01", "Gate", true, 31.23, 121.47);
        MCUApplication mcu = ServiceTestSupport.login();
        DeviceSettingActivity device = openGate(mcu);
        device.findViewById(R.id.s_device_setting_server_wifi).performClick();
        ServiceTestSupport.idleUntil(() -> mcu.getWifi() != null);
        device.findViewById(R.id.s_device_setting_server_wifi).performClick();
        DeviceWifiActivity wifiScreen = ServiceTestSupport.next(device, DeviceWifiActivity.class);
        EditText ssid = wifiScreen.findViewById(R.id.server_dialog_bluetooth_name_edit_wifi2);

        // typed but not applied: the refresh shows the device's own setting again
        ssid.setText("lab");
        wifiScreen.findViewById(R.id.server_wifi_setting_button_refresh).performClick();
        ServiceTestSupport.idleUntil(() -> wifiScreen.getString(R.string.obtainSuccess).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", ssid.getText().toString());

        // the device has gone offline: the refresh gets no answer and says so
        PlatformServer.deviceGoesOffline("PU_CAM01");
        wifiScreen.findViewById(R.id.server_wifi_setting_button_refresh).performClick();
        ServiceTestSupport.idleUntil(() -> wifiScreen.getString(R.string.obtainFail).equals(ShadowToast.getTextOfLatestToast()));

        // logged out: the screen closes
        mcu.getConnection().logout();
        ServiceTestSupport.idleUntil(wifiScreen::isFinishing);
    }

    @Test
    public void anEmptyOrRefusedKeyFrameIntervalKeepsTheDevicesOwn() {
        PlatformServer.addDevice("PU_CAM01", "Gate", true, 31.23, 121.47);
        MCUApplication mcu = ServiceTestSupport.login();
        DeviceSettingActivity device = openGate(mcu);
        device.findViewById(R.id.s_remote_video_encoding).performClick();
        VideoEncodingActivity encoding = ServiceTestSupport.next(device, VideoEncodingActivity.class);
        EditText interval = encoding.findViewById(R.id.interval_edit);
        assertEquals("50", interval.getText().toString());

        // "1000" without its leading 1 reads 000, under 1: refused, down to an empty field
        interval.getText().replace(0, interval.length(), "1000");
        interval.setSelection(1);
        interval.getText().delete(0, 1);
        assertEquals("", interval.getText().toString());
        // a 0 typed into the empty field is refused too
        interval.getText().append("0");
        assertEquals("", interval.getText().toString());
        assertEquals(0, interval.getSelectionStart());
        // applied with the field empty: the device keeps its interval
        encoding.findViewById(R.id.encoding_button_ok).performClick();

        mcu.setEncoderChannel(null);
        device.findViewById(R.id.s_remote_video_encoding).performClick();
        encoding = ServiceTestSupport.next(device, VideoEncodingActivity.class);
        assertEquals("50", ((EditText) encoding.findViewById(R.id.interval_edit)).getText().toString());
    }

    @Test
    public void theEncoderShowsAndAppliesTheRightCodecBesideAnUnnamedOne() {
        PlatformServer.addDevice("PU_CAM01", "Gate", true, 31.23, 121.47);
        MCUApplication mcu = ServiceTestSupport.login();
        DeviceSettingActivity device = openGate(mcu);
        device.findViewById(R.id.s_remote_video_encoding).performClick();
        ServiceTestSupport.next(device, VideoEncodingActivity.class);
        // the device's answer offers MPEG-4 (a codec the screen has no name for), H.264 (in use) and H.265
        BVCU_PUCFG_EncoderParam stream = mcu.getEncoderChannel().pParams[0].pstParams[0];
        stream.iVideoCodecAll = new int[]{12, 28, 174};
        stream.iVideoCodecIndex = 1;
        device.findViewById(R.id.s_remote_video_encoding).performClick();
        VideoEncodingActivity encoding = ServiceTestSupport.next(device, VideoEncodingActivity.class);
        assertEquals("H264", ((TextView) encoding.findViewById(R.id.click_item_select1_name)).getText().toString());

        // H.265 chosen and applied: the device is told its third codec
        ((ListView) encoding.findViewById(R.id.select1_list)).performItemClick(null, 2, 2);
        encoding.findViewById(R.id.encoding_button_ok).performClick();
        mcu.setEncoderChannel(null);
        device.findViewById(R.id.s_remote_video_encoding).performClick();
        encoding = ServiceTestSupport.next(device, VideoEncodingActivity.class);
        assertEquals("H265", ((TextView) encoding.findViewById(R.id.click_item_select1_name)).getText().toString());
        assertEquals(2, mcu.getEncoderChannel().pParams[0].pstParams[0].iVideoCodecIndex);
    }

    /** Opens the settings of the platform device Gate, as PreviewDeviceListFragment opens them from the device list. */
    private static DeviceSettingActivity openGate(MCUApplication mcu) {
        Intent intent = new Intent(mcu, DeviceSettingActivity.class);
        intent.putExtra("name", "Gate");
        intent.putExtra("deviceId", "PU_CAM01");
        return Robolectric.buildActivity(DeviceSettingActivity.class, intent).setup().get();
    }
}
