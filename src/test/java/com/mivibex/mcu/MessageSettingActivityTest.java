package com.mivibex.mcu;

import static com.mivibex.mcu.LauncherTestSupport.grantAppPermissions;
import static com.mivibex.mcu.LauncherTestSupport.openNext;
import static com.mivibex.mcu.LauncherTestSupport.tapConfigTile;
import static com.mivibex.mcu.LauncherTestSupport.tapTile;
import static com.mivibex.testsupport.TestApp.toastShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.telephony.SmsManager;
import android.os.Handler;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.mivibex.common.SmsCenter;
import com.mivibex.entity.SixPalaceItem;
import com.mivibex.service.MCUApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * SMS configuration: the server address goes to the device's SIM number as a
 * configuration SMS; an address that is not an IP is refused, and a second command waits for the
 * device's reply.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageSettingActivityTest {

    @Test
    public void serverAddressIsSentBySmsAndABadAddressIsRefused() throws Exception {
        MCUApplication mcu = (MCUApplication) RuntimeEnvironment.getApplication();
        grantAppPermissions();
        shadowOf(mcu).grantPermissions(Manifest.permission.SEND_SMS, Manifest.permission.READ_SMS);
        SixPalaceMainActivity home = Robolectric.buildActivity(SixPalaceMainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(tapTile(home, SixPalaceItem.Type.CONFIG));
        AllSettingCenterActivity center = openNext(home, AllSettingCenterActivity.class);
        tapConfigTile(center, mcu.getString(R.string.MessageConfigure));
        MessageSettingActivity sms = openNext(center, MessageSettingActivity.class);
        ShadowSmsManager smsManager = shadowOf(SmsManager.getDefault());

        ((EditText) sms.findViewById(R.id.cardNumberEditText)).setText("13800000001");
        // not an IP address: refused, nothing is sent
        ((EditText) sms.findViewById(R.id.serverIPEditText)).setText("300.1.2.3");
        ((EditText) sms.findViewById(R.id.portEditText)).setText("9701");
        sms.findViewById(R.id.configureServer).performClick();
        assertTrue(toastShows(mcu, mcu.getString(R.string.IP_input_illegal)));
        assertNull(smsManager.getLastSentTextMessageParams());

        ((EditText) sms.findViewById(R.id.serverIPEditText)).setText("127.0.0.1");
        sms.findViewById(R.id.configureServer).performClick();
        ShadowSmsManager.TextSmsParams sent = smsManager.getLastSentTextMessageParams();
        assertEquals("13800000001", sent.getDestinationAddress());
        assertTrue(sent.getText().endsWith(" 127.0.0.1 9701"));
        assertEquals("13800000001", mcu.getPhoneNumber());

        // a second command waits until the device has answered the first
        sms.findViewById(R.id.reboot_btu).performClick();
        assertTrue(toastShows(mcu, mcu.getString(R.string.message_acitvity_wait)));
    }

    @Test
    public void theDevicesRepliesAndTimeoutsEndTheirOwnCommand() throws Exception {
        MCUApplication mcu = (MCUApplication) RuntimeEnvironment.getApplication();
        grantAppPermissions();
        shadowOf(mcu).grantPermissions(Manifest.permission.SEND_SMS, Manifest.permission.READ_SMS);
        SixPalaceMainActivity home = Robolectric.buildActivity(SixPalaceMainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(tapTile(home, SixPalaceItem.Type.CONFIG));
        AllSettingCenterActivity center = openNext(home, AllSettingCenterActivity.class);
        tapConfigTile(center, mcu.getString(R.string.MessageConfigure));
        MessageSettingActivity sms = openNext(center, MessageSettingActivity.class);
        ShadowSmsManager smsManager = shadowOf(SmsManager.getDefault());
        smsManager.clearLastSentTextMessageParams();
        // SmsCenter hands the sent reports, the replies read from the inbox and its timeouts to
        // this handler
        Handler device = mcu.getSmsHandler();
        TextView state = sms.findViewById(R.id.messageState);
        Button check = sms.findViewById(R.id.configureDevice);
        Button server = sms.findViewById(R.id.configureServer);
        String checkLabel = check.getText().toString();

        ((EditText) sms.findViewById(R.id.cardNumberEditText)).setText("13800000001");
        ((EditText) sms.findViewById(R.id.serverIPEditText)).setText("127.0.0.1");
        // a port past the int range is refused like any other bad port
        ((EditText) sms.findViewById(R.id.portEditText)).setText("99999999999");
        server.performClick();
        assertTrue(toastShows(mcu, mcu.getString(R.string.port_input_illegal)));
        assertNull(smsManager.getLastSentTextMessageParams());

        // online mode set with no check before: the device accepts it
        ((RadioGroup) sms.findViewById(R.id.onLineModeRadio_group)).check(R.id.mode_WiFi);
        sms.findViewById(R.id.configureOnlineMode).performClick();
        device.sendEmptyMessage(SmsCenter.SMS_SEND_SUCCESS);
        device.obtainMessage(SmsCenter.SMS_RECEIVED_ONLINE_SUCCESS, "配置上线模式成功 wifi").sendToTarget();
        ShadowLooper.idleMainLooper();
        assertEquals(mcu.getString(R.string.sms_receive_online_success), state.getText().toString());

        // a check that times out, then the server command: its own button counts down
        check.performClick();
        device.sendEmptyMessage(SmsCenter.SMS_SEND_SUCCESS);
        device.sendEmptyMessage(SmsCenter.SMS_OVER_TIME_CHECK);
        ShadowLooper.idleMainLooper();
        // (a check clears the server fields)
        ((EditText) sms.findViewById(R.id.serverIPEditText)).setText("127.0.0.1");
        ((EditText) sms.findViewById(R.id.portEditText)).setText("9701");
        server.performClick();
        device.sendEmptyMessage(SmsCenter.SMS_SEND_SUCCESS);
        ShadowLooper.idleMainLooper();
        assertEquals(checkLabel, check.getText().toString());
        assertTrue(check.isEnabled());
        assertTrue(server.getText().toString().startsWith("("));
        device.sendEmptyMessage(SmsCenter.SMS_OVER_TIME_SERVER);
        ShadowLooper.idleMainLooper();

        // a check whose SMS is not delivered, then its timeout
        check.performClick();
        device.sendEmptyMessage(SmsCenter.SMS_SEND_SUCCESS);
        device.sendEmptyMessage(SmsCenter.SMS_RECEIVE_FAIL);
        device.sendEmptyMessage(SmsCenter.SMS_OVER_TIME_CHECK);
        ShadowLooper.idleMainLooper();
        assertEquals(mcu.getString(R.string.sms_over_time_check), state.getText().toString());
        assertEquals(checkLabel, check.getText().toString());
        assertTrue(check.isEnabled());
    }
}
