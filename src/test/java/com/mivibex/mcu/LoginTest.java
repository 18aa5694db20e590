package com.mivibex.mcu;

import android.Manifest;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.mivibex.service.MCUApplication;
import com.mivibex.stubs.shadows.PlatformServer;
import com.mivibex.testsupport.TestApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Log in to the platform (the stand-in on this machine) from the login screen. The licence
 * server always refuses, so the app stays on the login screen and says so.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @After
    public void tearDown() {
        ServiceTestSupport.tearDown();
    }

    @Test
    public void logsInWithAddressUserAndPassword() throws InterruptedException {
        PlatformServer.addUser("user", "pw", false);     // the account the platform's administrator registered
        MCUApplication mcu = ServiceTestSupport.startService();
        shadowOf(mcu).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // opened from the home grid
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class,
                new Intent(mcu, LoginActivity.class)).setup().get();
        EditText ip = screen.findViewById(R.id.login_edit_ip);
        EditText port = screen.findViewById(R.id.login_edit_port);
        EditText name = screen.findViewById(R.id.login_edit_name);
        EditText password = screen.findViewById(R.id.login_edit_password);
        ip.setText("127.0.0.1");
        port.setText("9701");
        name.setText("user");

        // as a user agent (UA) device, the app needs the licence the licence server refuses
        password.setText("pw");
        screen.findViewById(R.id.login_btn_ok).performClick();
        assertTrue(TestApp.message().startsWith(screen.getString(R.string.AuthFailed)));
        ((CheckBox) screen.findViewById(R.id.login_check_box_ua)).setChecked(false);

        // a mistake: no password
        password.setText("");
        Thread.sleep(850);     // the button takes one click in 800 ms
        screen.findViewById(R.id.login_btn_ok).performClick();
        assertEquals(screen.getString(R.string.LoginInfoToast), TestApp.message());
        assertFalse(mcu.getMcuShareDate().isLogin());

        // a wrong password: the platform refuses it
        password.setText("wrong");
        Thread.sleep(850);     // the button takes one click in 800 ms
        screen.findViewById(R.id.login_btn_ok).performClick();
        String refused = screen.getString(R.string.LoginFail) + ": " + screen.getString(R.string.UserInfoError);
        ServiceTestSupport.idleUntil(() -> refused.equals(TestApp.message()));
        assertFalse(mcu.getMcuShareDate().isLogin());

        password.setText("pw");
        Thread.sleep(850);     // the button takes one click in 800 ms
        screen.findViewById(R.id.login_btn_ok).performClick();
        ServiceTestSupport.idleUntil(() -> mcu.getMcuShareDate().isLogin());
        assertEquals("user", mcu.getServerParam().szUserName);
        // the licence is refused: no home screen, a message instead
        ServiceTestSupport.idleUntil(() -> TestApp.message().startsWith(screen.getString(R.string.AuthFailed)));
        assertNull(shadowOf(mcu).getNextStartedActivity());
        assertTrue(!screen.isFinishing());
    }
}
