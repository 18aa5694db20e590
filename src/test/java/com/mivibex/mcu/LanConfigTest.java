package com.mivibex.mcu;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mivibex.adapter.BVCU_PUCFG_AudioEncoderParam;
import com.mivibex.adapter.BVCU_PUCFG_EncoderChannel;
import com.mivibex.adapter.BVCU_PUCFG_EncoderParam;
import com.mivibex.adapter.BVPU_PUCFG_GB28181;
import com.mivibex.adapter.LSCT_PlatformAccess;
import com.mivibex.adapter.LSCT_SubMethod;
import com.mivibex.bean.JNIMessage;
import com.mivibex.control.BluetoothControl;
import com.mivibex.service.MCUApplication;
import com.mivibex.stubs.shadows.LanDevice;
import com.mivibex.testsupport.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Configure a nearby device over the LAN. The device is the stand-in on this machine
 * (LanCfgTool is pointed at 127.0.0.1 by the lsct.device.ip setting).
 */
@RunWith(RobolectricTestRunner.class)
public class LanConfigTest {
    private MCUApplication mcu;

    @Before
    public void setUp() throws Exception {
        LanDevice.start();
        mcu = ServiceTestSupport.startService();
    }

    @After
    public void tearDown() {
        if (mcu.getLanSettingActivity() != null) {
            mcu.getLanSettingActivity().finish();
        }
        LanDevice.stop();
        ServiceTestSupport.tearDown();
    }

    @Test
    public void setsTheRegisterServerOfTheDeviceFound() {
        LANDeviceSettingActivity deviceScreen = openDevice(openHub());
        // the screen queries what it lacks and opens the server settings once all answers are in
        LANServerSettingActivity serverScreen = open(deviceScreen, R.id.device_setting_server, LANServerSettingActivity.class);

        EditText ip = serverScreen.findViewById(R.id.server_ip_edit);
        EditText port = serverScreen.findViewById(R.id.server_port_edit);
        Button apply = serverScreen.findViewById(R.id.server_setting_button_ok);
        assertEquals("192.0.2.10", ip.getText().toString());

        // a mistake: not an address
        ip.setText("300.1.1.1");
        apply.performClick();
        assertEquals(serverScreen.getString(R.string.ipNotLawful), ShadowToast.getTextOfLatestToast());
        assertTrue(LanDevice.setting(259).contains("192.0.2.10"));

        // deleting the first digit of 80 leaves 0, which the port field takes out again
        port.setText("80");
        port.getText().delete(0, 1);
        assertEquals("", port.getText().toString());

        ip.setText("127.0.0.1");
        port.setText("9702");
        apply.performClick();
        ServiceTestSupport.idleUntil(() -> LanDevice.setting(259).contains("127.0.0.1"));
        assertTrue(LanDevice.setting(259).contains("\"iPort\":9702"));
        assertFalse(LanDevice.setting(259).contains("192.0.2.10"));
    }

    @Test
    public void aSearchListsEveryDeviceThatAnswers() {
        ListView devices = openHub().findViewById(R.id.lan_setting_device_list);
        ServiceTestSupport.idleUntil(() -> devices.getAdapter().getCount() == 1);
        // a second device on the network answers the same search
        JNIMessage answer = new JNIMessage();
        answer.addStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_ID.getName(), "pu.device.check");
        answer.addStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_RESULT.getName(),
                "{\"chDeviceMac\":\"0A1B2C3D4E60\",\"szName\":\"Second device\"}");
        new BluetoothControl(mcu).process(answer);
        ServiceTestSupport.idleUntil(() -> devices.getAdapter().getCount() == 2);
    }

    @Test
    public void serverScreenTakesAnEmptyPortAndARestartDuringARefresh() {
        LANDeviceSettingActivity deviceScreen = openDevice(openHub());
        LANServerSettingActivity serverScreen = open(deviceScreen, R.id.device_setting_server, LANServerSettingActivity.class);

        // the port is cleared before applying: the screen asks for one and sends nothing
        ((EditText) serverScreen.findViewById(R.id.server_port_edit)).setText("");
        serverScreen.findViewById(R.id.server_setting_button_ok).performClick();
        assertEquals(serverScreen.getString(R.string.portRange), ShadowToast.getTextOfLatestToast());
        assertTrue(LanDevice.setting(259).contains("\"iPort\":9701"));

        // a refresh, then a restart before the refresh redraws the screen 3 s later
        serverScreen.findViewById(R.id.server_setting_button_refresh).performClick();
        serverScreen.findViewById(R.id.server_setting_button_reStrat).performClick();
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertTrue(serverScreen.isFinishing());
        assertEquals(AllSettingCenterActivity.class.getName(),
                shadowOf(serverScreen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wifiScreenTakesARestartDuringARefresh() throws Exception {
        LANWifiSettingActivity wifi = open(openDevice(openHub()), R.id.device_setting_server_wifi, LANWifiSettingActivity.class);
        // a refresh, then a restart before the refresh redraws the screen 1.5 s later
        wifi.findViewById(R.id.wifi_setting_button_refresh).performClick();
        wifi.findViewById(R.id.wifi_setting_button_reStrat).performClick();
        Thread.sleep(2000);
        ShadowLooper.idleMainLooper();
        assertTrue(wifi.isFinishing());
    }

    @Test
    public void fourGEntryAsksAgainWhenTheDeviceListedNoRadioNetwork() {
        LANDeviceSettingActivity deviceScreen = openDevice(openHub());
        // an earlier answer of the device listed no radio network
        mcu.setRadioNetworkList(new ArrayList<>());
        LAN4GConnectSettingActivity fourG = open(deviceScreen, R.id.network_4g_connect_parameter_layout, LAN4GConnectSettingActivity.class);
        assertEquals("internet", text(fourG, R.id.network_4g_connect_parameter_apn));
    }

    @Test
    public void wifiEncodingAndTimeAreReadChangedAndReadBack() {
        LANSettingActivity hub = openHub();
        LANDeviceSettingActivity deviceScreen = openDevice(hub);
        LANWifiSettingActivity wifi = open(deviceScreen, R.id.device_setting_server_wifi, LANWifiSettingActivity.class);
        EditText ssid = wifi.findViewById(R.id.dialog_bluetooth_name_edit_wifi2);
        EditText key = wifi.findViewById(R.id.dialog_bluetooth_address_edit_wifi2);
        assertEquals("office", ssid.getText().toString());
        assertEquals("office-key", key.getText().toString());
        ssid.setText("lab");
        key.setText("lab-key");
        wifi.findViewById(R.id.wifi_setting_button_ok).performClick();
        ServiceTestSupport.idleUntil(() -> LanDevice.setting(265).contains("\"szSSID\":\"lab\""));

        LANChannelSettingActivity channel = open(deviceScreen, R.id.device_param_config_layout, LANChannelSettingActivity.class);
        LANVideoEncodingActivity encoding = open(channel, R.id.video_encoding, LANVideoEncodingActivity.class);
        assertEquals("25", text(encoding, R.id.video_framerate_set_text));
        ((SeekBar) encoding.findViewById(R.id.video_framerate_seekbar)).setProgress(14);
        encoding.findViewById(R.id.encoding_button_ok).performClick();
        ServiceTestSupport.idleUntil(() -> LanDevice.setting(262).contains("\"iFramesPerSec\":15000"));

        // the device's clock is this machine's, in UTC; the screen sends what is typed in UTC too
        LANSysTimeSettingActivity time = open(channel, R.id.system_time_setting_layout, LANSysTimeSettingActivity.class);
        assertEquals(String.valueOf(LocalDate.now(ZoneOffset.UTC).getYear()), text(time, R.id.year_edit));
        LocalDateTime typed = LocalDateTime.of(2027, 3, 4, 5, 6, 7);
        int[] fields = {R.id.year_edit, R.id.month_edit, R.id.day_edit, R.id.hour_edit, R.id.minute_edit, R.id.second_edit};
        int[] values = {typed.getYear(), typed.getMonthValue(), typed.getDayOfMonth(), typed.getHour(), typed.getMinute(), typed.getSecond()};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) time.findViewById(fields[i])).setText(String.valueOf(values[i]));
        }
        time.findViewById(R.id.sys_time_setting_ok_btn).performClick();
        ServiceTestSupport.idleUntil(() -> LanDevice.setting(273) != null);

        // back out of every screen and find the device again: each screen asks it afresh
        for (Activity screen : new Activity[] {time, encoding, wifi, channel, deviceScreen}) {
            screen.finish();
        }
        assertTrue(hub.isFinishing());
        deviceScreen = openDevice(openHub());
        wifi = open(deviceScreen, R.id.device_setting_server_wifi, LANWifiSettingActivity.class);
        assertEquals("lab", text(wifi, R.id.dialog_bluetooth_name_edit_wifi2));
        assertEquals("lab-key", text(wifi, R.id.dialog_bluetooth_address_edit_wifi2));
        channel = open(deviceScreen, R.id.device_param_config_layout, LANChannelSettingActivity.class);
        encoding = open(channel, R.id.video_encoding, LANVideoEncodingActivity.class);
        assertEquals("15", text(encoding, R.id.video_framerate_set_text));
        LANSysTimeSettingActivity timeAgain = open(channel, R.id.system_time_setting_layout, LANSysTimeSettingActivity.class);
        LocalDateTime utc = typed.atZone(ZoneId.systemDefault()).withZoneSameInstant(ZoneOffset.UTC).toLocalDateTime();
        assertEquals(String.format(Locale.ROOT, "%04d-%02d-%02d %02d:%02d", utc.getYear(), utc.getMonthValue(),
                utc.getDayOfMonth(), utc.getHour(), utc.getMinute()), text(timeAgain, R.id.year_edit) + "-"
                + text(timeAgain, R.id.month_edit) + "-" + text(timeAgain, R.id.day_edit) + " "
                + text(timeAgain, R.id.hour_edit) + ":" + text(timeAgain, R.id.minute_edit));
    }

    @Test
    public void encodingKeepsTheImageSizeThatIsNotPickedAgain() {
        LANChannelSettingActivity channel = open(openDevice(openHub()), R.id.device_param_config_layout, LANChannelSettingActivity.class);
        LANVideoEncodingActivity encoding = open(channel, R.id.video_encoding, LANVideoEncodingActivity.class);
        ((ListView) encoding.findViewById(R.id.select3_list)).performItemClick(null, 1, 1);     // 1920x1080
        encoding.findViewById(R.id.encoding_button_ok).performClick();
        ServiceTestSupport.idleUntil(() -> LanDevice.setting(262).contains("\"iImageSizeIndex\":1"));
        encoding.finish();

        // opened again, only the frame rate is changed
        encoding = open(channel, R.id.video_encoding, LANVideoEncodingActivity.class);
        ((SeekBar) encoding.findViewById(R.id.video_framerate_seekbar)).setProgress(14);
        encoding.findViewById(R.id.encoding_button_ok).performClick();
        ServiceTestSupport.idleUntil(() -> LanDevice.setting(262).contains("\"iFramesPerSec\":15000"));
        assertTrue(LanDevice.setting(262).contains("\"iImageSizeIndex\":1"));
    }

    @Test
    public void channelNameIsSentAgainAfterAnApplyThatGotNoAnswer() throws Exception {
        LANChannelSettingActivity channel = open(openDevice(openHub()), R.id.device_param_config_layout, LANChannelSettingActivity.class);
        channel.findViewById(R.id.modify_device_name_layout).performClick();
        ServiceTestSupport.idleFastUntil(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        Dialog names = ShadowDialog.getLatestDialog();
        ((EditText) names.findViewById(R.id.dialog_lan_modify_channel_name_edit)).setText("Studio");
        // the device is out of reach: the apply gets no answer and fails
        LanDevice.stop();
        names.findViewById(R.id.dialog_lan_modify_device_name_apply_btn).performClick();
        ServiceTestSupport.idleFastUntil(() -> TestApp.toastShows(mcu, mcu.getString(R.string.applicationOfFailure)));

        // back in reach with its old name, the device is sent the same name again
        LanDevice.start();
        names.findViewById(R.id.dialog_lan_modify_device_name_apply_btn).performClick();
        ServiceTestSupport.idleUntil(() -> LanDevice.setting(262).contains("\"szName\":\"Studio\""));
    }

    @Test
    public void deviceNameChangedAndChangedBackIsSentBothTimes() {
        LANChannelSettingActivity channel = open(openDevice(openHub()), R.id.device_param_config_layout, LANChannelSettingActivity.class);
        channel.findViewById(R.id.modify_device_name_layout).performClick();
        ServiceTestSupport.idleFastUntil(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        Dialog names = ShadowDialog.getLatestDialog();
        EditText deviceName = names.findViewById(R.id.dialog_lan_modify_device_name_edit);
        deviceName.setText("Studio");
        names.findViewById(R.id.dialog_lan_modify_device_name_apply_btn).performClick();
        ServiceTestSupport.idleFastUntil(() -> TestApp.toastShows(mcu, mcu.getString(R.string.BwSuccessfulApplication)));
        assertTrue(LanDevice.setting(301).contains("Studio"));

        deviceName.setText("LAN device");
        names.findViewById(R.id.dialog_lan_modify_device_name_apply_btn).performClick();
        ServiceTestSupport.idleUntil(() -> LanDevice.setting(301).contains("LAN device"));
    }

    @Test
    public void wifiValuesAreSentAgainAfterAnApplyThatGotNoAnswer() throws Exception {
        LANWifiSettingActivity wifi = open(openDevice(openHub()), R.id.device_setting_server_wifi, LANWifiSettingActivity.class);
        ((EditText) wifi.findViewById(R.id.dialog_bluetooth_name_edit_wifi2)).setText("lab");
        // the device is out of reach: the apply gets no answer and fails
        LanDevice.stop();
        wifi.findViewById(R.id.wifi_setting_button_ok).performClick();
        ServiceTestSupport.idleFastUntil(() -> TestApp.toastShows(mcu, mcu.getString(R.string.applicationOfFailure)));

        // back in reach with its old network, the device is sent the same values again
        LanDevice.start();
        wifi.findViewById(R.id.wifi_setting_button_ok).performClick();
        ServiceTestSupport.idleUntil(() -> LanDevice.setting(265).contains("\"szSSID\":\"lab\""));
    }

    @Test
    public void audioEncodingShowsAndAppliesTheRightCodecBesideAnUnnamedOne() {
        LANDeviceSettingActivity deviceScreen = openDevice(openHub());
        // the device's stream 1 offers G711 mu-law (a codec the screen has no name for), AAC (in use) and G711A
        deviceEncodes(settings -> {
            settings.pParams[0].iStreamType = 1;
            BVCU_PUCFG_EncoderParam stream = settings.pParams[0].pstParams[0];
            String aac = new Gson().toJson(stream.iAudioCodecAll[0]);
            stream.iAudioCodecAll = new Gson().fromJson("[" + aac.replace("86018", "65542") + "," + aac + ","
                    + aac.replace("86018", "65543") + "]", BVCU_PUCFG_AudioEncoderParam[].class);
            stream.iAudioCodecIndex = 1;
        });
        LANChannelSettingActivity channel = open(deviceScreen, R.id.device_param_config_layout, LANChannelSettingActivity.class);
        LANAudioEncodingActivity audio = open(channel, R.id.audio_encoding, LANAudioEncodingActivity.class);
        Spinner codecs = audio.findViewById(R.id.audio_encoder_spinner);
        assertEquals("AAC", codecs.getSelectedItem());
        codecs.setSelection(((ArrayAdapter<String>) codecs.getAdapter()).getPosition("G711A"));
        audio.findViewById(R.id.audio_setting_apply_btn).performClick();
        ServiceTestSupport.idleUntil(() -> LanDevice.setting(262).contains("\"iAudioCodecIndex\":2"));
    }

    @Test
    public void encodingAppliesTheRateControlPickedFromModesListedTwice() {
        LANDeviceSettingActivity deviceScreen = openDevice(openHub());
        // the device lists CBR twice, then VBR
        deviceEncodes(settings -> settings.pParams[0].pstParams[0].iRateControlAll = new int[] {0, 0, 1});
        LANChannelSettingActivity channel = open(deviceScreen, R.id.device_param_config_layout, LANChannelSettingActivity.class);
        LANVideoEncodingActivity encoding = open(channel, R.id.video_encoding, LANVideoEncodingActivity.class);
        ListView modes = encoding.findViewById(R.id.select2_list);
        assertEquals("VBR", modes.getAdapter().getItem(1));
        modes.performItemClick(null, 1, 1);
        encoding.findViewById(R.id.encoding_button_ok).performClick();
        ServiceTestSupport.idleUntil(() -> LanDevice.setting(262).contains("\"iRateControl\":2"));
    }

    @Test
    public void encodingShowsAndAppliesTheRightCodecBesideAnUnnamedOne() {
        LANDeviceSettingActivity deviceScreen = openDevice(openHub());
        // the device offers MPEG-4 (a codec the screen has no name for), H264 and H265 (in use)
        deviceEncodes(settings -> {
            settings.pParams[0].pstParams[0].iVideoCodecAll = new int[] {13, 28, 174};
            settings.pParams[0].pstParams[0].iVideoCodecIndex = 2;
        });
        LANChannelSettingActivity channel = open(deviceScreen, R.id.device_param_config_layout, LANChannelSettingActivity.class);
        LANVideoEncodingActivity encoding = open(channel, R.id.video_encoding, LANVideoEncodingActivity.class);
        assertEquals("H265", text(encoding, R.id.click_item_select1_name));
        ((ListView) encoding.findViewById(R.id.select1_list)).performItemClick(null, 1, 1);     // H264
        encoding.findViewById(R.id.encoding_button_ok).performClick();
        ServiceTestSupport.idleUntil(() -> LanDevice.setting(262).contains("\"iVideoCodecIndex\":1"));
    }

    @Test
    public void gb28181ParamsShowAndSendTheAuthIdIntervalsDomainsAndLocalAddress() {
        LANDeviceSettingActivity deviceScreen = openDevice(openHub());
        // the device's second platform slot is a GB28181 client
        deviceKeeps(LSCT_SubMethod.LSCT_SUBMETHOD_PLATFORM, new Gson().fromJson(LanDevice.setting(282)
                .replace("[0],\"pa_type_count\":1", "[0,4],\"pa_type_count\":2"), LSCT_PlatformAccess.class));
        deviceKeeps(LSCT_SubMethod.LSCT_SUBMETHOD_GB28181_REGISTER_SERVERS, new Gson().fromJson("{\"iLocalSipPort\":5060,"
                + "\"iServerSipPort\":5060,\"szSipAuthenticateID\":\"auth-1\",\"iRegisterInterval\":60,\"iHeartbeatInterval\":30,"
                + "\"iMaxHeartbeatTimeOut\":3,\"szDeviceDomain\":\"3402000000\",\"iRegisterValid\":3600,"
                + "\"szSipLocalAddress\":\"0.0.0.0\"}", BVPU_PUCFG_GB28181.class));
        LANServerSettingActivity serverScreen = open(deviceScreen, R.id.device_setting_server, LANServerSettingActivity.class);
        ListView platforms = serverScreen.findViewById(R.id.platform_list_view_id);
        platforms.getAdapter().getView(1, null, platforms).findViewById(R.id.platform_edit_image_view).performClick();
        Dialog params = ShadowDialog.getLatestDialog();
        int[] fields = {R.id.dialog_lan_setting_platform_28181_sip_user_auth_id, R.id.dialog_lan_setting_platform_28181_sip_register_interval,
                R.id.dialog_lan_setting_platform_28181_sip_heartbeat_interval, R.id.dialog_lan_setting_platform_28181_sip_heartbeat_max_timeout,
                R.id.dialog_lan_setting_platform_28181_sip_device_domain, R.id.dialog_lan_setting_platform_28181_sip_register_valid,
                R.id.dialog_lan_setting_platform_28181_sip_local_address};
        String[] shown = {"auth-1", "60", "30", "3", "3402000000", "3600", "0.0.0.0"};
        String[] typed = {"auth-2", "90", "20", "5", "4401000000", "7200", "127.0.0.1"};
        for (int i = 0; i < fields.length; i++) {
            EditText field = params.findViewById(fields[i]);
            assertEquals(shown[i], field.getText().toString());
            field.setText(typed[i]);
        }
        params.findViewById(R.id.dialog_lan_setting_platform_28181_ok).performClick();
        ServiceTestSupport.idleUntil(() -> LanDevice.setting(300).contains("\"szSipAuthenticateID\":\"auth-2\""));
        String sent = LanDevice.setting(300);
        for (String value : new String[] {"\"iRegisterInterval\":90", "\"iHeartbeatInterval\":20", "\"iMaxHeartbeatTimeOut\":5",
                "\"szDeviceDomain\":\"4401000000\"", "\"iRegisterValid\":7200", "\"szSipLocalAddress\":\"127.0.0.1\""}) {
            assertTrue(sent, sent.contains(value));
        }
    }

    /** Gives the device another setting, as its maker might have. */
    private void deviceKeeps(int subMethod, Object setting) {
        String json = new Gson().toJson(setting);
        mcu.getLanCfgTool().sendControlCmd(subMethod, LanDevice.MAC, setting);
        ServiceTestSupport.idleUntil(() -> json.equals(LanDevice.setting(subMethod)));
    }

    /** Gives the device other encoding settings, as its maker might have. */
    private void deviceEncodes(Consumer<BVCU_PUCFG_EncoderChannel> change) {
        BVCU_PUCFG_EncoderChannel settings = new Gson().fromJson(LanDevice.setting(262), BVCU_PUCFG_EncoderChannel.class);
        change.accept(settings);
        deviceKeeps(LSCT_SubMethod.LSCT_SUBMETHOD_ENCODER_CHANNEL, settings);
    }

    private LANSettingActivity openHub() {
        AllSettingCenterActivity center = Robolectric.buildActivity(AllSettingCenterActivity.class).setup().get();
        GridView tiles = center.findViewById(R.id.all_setting_grid_view);
        tiles.performItemClick(null, 3, 3);     // Local config
        return ServiceTestSupport.next(center, LANSettingActivity.class);
    }

    private static LANDeviceSettingActivity openDevice(LANSettingActivity hub) {
        ListView devices = hub.findViewById(R.id.lan_setting_device_list);
        ServiceTestSupport.idleUntil(() -> devices.getAdapter().getCount() == 1);
        assertEquals("LAN device (0A:1B:2C:3D:4E:5F)", devices.getAdapter().getItem(0));
        shadowOf(devices).performItemClick(0);
        return ServiceTestSupport.next(hub, LANDeviceSettingActivity.class);
    }

    /** Taps an entry of a screen and waits for the screen it opens once the device has answered. */
    private static <T extends Activity> T open(Activity from, int entry, Class<T> type) {
        from.findViewById(entry).performClick();
        ServiceTestSupport.idleFastUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return ServiceTestSupport.next(from, type);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
