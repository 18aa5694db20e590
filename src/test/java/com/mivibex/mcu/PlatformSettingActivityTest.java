package com.mivibex.mcu;

import static com.mivibex.mcu.LauncherTestSupport.grantAppPermissions;
import static com.mivibex.mcu.LauncherTestSupport.openNext;
import static com.mivibex.mcu.LauncherTestSupport.tapTile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mivibex.entity.Login28181Param;
import com.mivibex.entity.SixPalaceItem;
import com.mivibex.service.MCUApplication;
import com.mivibex.service.MainService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Platform type: from the login screen's menu the platform is switched to GB/T 28181 and
 * its registration parameters are saved; a password confirmation that differs is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformSettingActivityTest {

    @Test
    public void gb28181IsChosenAndSavedAndAMismatchedPasswordIsRefused() throws Exception {
        MCUApplication mcu = (MCUApplication) RuntimeEnvironment.getApplication();
        grantAppPermissions();
        SixPalaceMainActivity home = Robolectric.buildActivity(SixPalaceMainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(tapTile(home, SixPalaceItem.Type.LOGIN));
        LoginActivity login = openNext(home, LoginActivity.class);
        shadowOf(login).clickMenuItem(R.id.action_platformSetting);
        PlatformSettingActivity platform = openNext(login, PlatformSettingActivity.class);

        // the platform list: GB/T 28181
        platform.findViewById(R.id.platform_switch_layout).performClick();
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        choice.getListView().performItemClick(null, 1, 1);
        assertEquals(1, mcu.getMcuShareDate().getPlatformIndex());
        assertEquals(mcu.getString(R.string._28181), ((TextView) platform.findViewById(R.id.platform_text)).getText().toString());
        assertEquals(View.VISIBLE, platform.findViewById(R.id._28181_config_layout).getVisibility());
        assertEquals(View.GONE, platform.findViewById(R.id.miviBex_platform_setting_layout).getVisibility());

        // server and device codes are saved; the password confirmation differs and is refused
        String oldPassword = mcu.getMcuShareDate().getLogin28181Param().getPassWord();
        text(platform, R.id.sip_server_id_edit, "34020000002000000001");
        text(platform, R.id.device_coding_id_edit, "34020000001320000007");
        text(platform, R.id.password_edit, "secret1");
        text(platform, R.id.password_confirm_edit, "secret2");
        platform.findViewById(R.id.save_button).performClick();
        assertEquals(mcu.getString(R.string.Dispatch_two_password_is_inconsistent), ShadowToast.getTextOfLatestToast());
        Login28181Param param = mcu.getMcuShareDate().getLogin28181Param();
        assertEquals("34020000002000000001", param.getServerId());
        assertEquals("34020000001320000007", param.getDeviceCodingId());
        assertEquals(oldPassword, param.getPassWord());

        text(platform, R.id.password_confirm_edit, "secret1");
        platform.findViewById(R.id.save_button).performClick();
        assertEquals("secret1", mcu.getMcuShareDate().getLogin28181Param().getPassWord());
    }

    @Test
    public void theRunningRtspServerShowsItsUrl() throws Exception {
        MCUApplication mcu = (MCUApplication) RuntimeEnvironment.getApplication();
        grantAppPermissions();
        Robolectric.buildService(MainService.class).create();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent(mcu, LoginActivity.class)).setup().get();
        shadowOf(login).clickMenuItem(R.id.action_platformSetting);
        PlatformSettingActivity platform = openNext(login, PlatformSettingActivity.class);
        platform.findViewById(R.id.platform_switch_layout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        assertEquals(mcu.getString(R.string.OnvifServer), ((TextView) platform.findViewById(R.id.platform_text)).getText().toString());
        ShadowLooper.idleMainLooper();
        TextView url = login.findViewById(R.id.rtsp_url_id);
        assertEquals("URL：", url.getText().toString());

        // the login screen's start button needs the licence the licence server refuses: past it,
        // the service starts the server with the port and suffix of the form
        assertEquals(0, mcu.getConnection().startRtspServer());
        ShadowLooper.idleMainLooper();
        // this machine's address, the default port and suffix
        assertTrue(url.getText().toString().matches("URL：rtsp://[0-9.]+:9554/live"));
    }

    private static void text(PlatformSettingActivity screen, int id, String value) {
        ((EditText) screen.findViewById(id)).setText(value);
    }
}
