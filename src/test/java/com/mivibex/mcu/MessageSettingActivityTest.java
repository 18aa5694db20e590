package com.mivibex.mcu;

import static com.mivibex.mcu.Screens2TestSupport.grantAppPermissions;
import static com.mivibex.mcu.Screens2TestSupport.openNext;
import static com.mivibex.mcu.Screens2TestSupport.tapConfigTile;
import static com.mivibex.mcu.Screens2TestSupport.tapTile;
import static com.mivibex.testsupport.TestApp.toastShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.telephony.SmsManager;
import android.widget.EditText;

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
 * Job 22 (SMS configuration): the server address goes to the device's SIM number as a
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
}
