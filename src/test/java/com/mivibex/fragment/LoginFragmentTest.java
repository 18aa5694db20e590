package com.mivibex.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.mivibex.camera.CameraHolder;
import com.mivibex.common.AuthUtils;
import com.mivibex.entity.Login28181Param;
import com.mivibex.mcu.LoginActivity;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;
import com.mivibex.service.MainService;
import com.mivibex.stubs.shadows.PlatformServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;


import static com.mivibex.testsupport.TestApp.idleUntil;
import static com.mivibex.testsupport.TestApp.licensed;
import static com.mivibex.testsupport.TestApp.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The login form, hosted by the login screen, logs in to the platform stand-in on this
 * machine; a form without server address or user name is refused with the form's message.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {

    @Test
    public void logsInAndRefusesEmptyAddressOrUserName() throws InterruptedException {
        MCUApplication mcu = (MCUApplication) RuntimeEnvironment.getApplication();
        shadowOf(mcu).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PlatformServer.addUser("user", "pw", false);     // the account the platform's administrator registered
        Robolectric.buildService(MainService.class).create();
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class,
                new Intent(mcu, LoginActivity.class)).setup().get();
        EditText ip = screen.findViewById(R.id.login_edit_ip);
        EditText name = screen.findViewById(R.id.login_edit_name);
        ((EditText) screen.findViewById(R.id.login_edit_port)).setText("9701");
        ((EditText) screen.findViewById(R.id.login_edit_password)).setText("pw");
        // a device (PU) login: the user-agent login needs the licence the licence server refuses
        ((CheckBox) screen.findViewById(R.id.login_check_box_ua)).setChecked(false);
        View login = screen.findViewById(R.id.login_btn_ok);

        ip.setText("");
        name.setText("user");
        login.performClick();
        assertEquals(screen.getString(R.string.LoginInfoToast), message());

        ip.setText("127.0.0.1");
        name.setText("");
        Thread.sleep(850);     // the button takes one click in 800 ms
        login.performClick();
        assertEquals(screen.getString(R.string.LoginInfoToast), message());
        assertFalse(mcu.getMcuShareDate().isLogin());

        name.setText("user");
        Thread.sleep(850);
        login.performClick();
        idleUntil(() -> mcu.getMcuShareDate().isLogin());
        assertEquals("127.0.0.1", mcu.getServerParam().szServerAddr);
        assertEquals("user", mcu.getServerParam().szUserName);
        // the form keeps the address and user it logged in with for the next start
        idleUntil(() -> "user".equals(screen.getSharedPreferences(screen.getString(R.string.MCUShareXML), Context.MODE_PRIVATE)
                .getString("loginName", "")));
        assertEquals("127.0.0.1", screen.getSharedPreferences(screen.getString(R.string.MCUShareXML), Context.MODE_PRIVATE)
                .getString("loginIP", ""));
    }

    /**
     * On a GB/T 28181 platform, behind the licence gate (the state a granted licence
     * leaves): the device the server's administrator registered registers with its password, not
     * with a wrong one, and the server's stream request opens the camera.
     */
    @Test
    public void gb28181RegistersWithTheRegisteredPasswordAndTheStreamRequestOpensTheCamera() throws InterruptedException {
        MCUApplication mcu = (MCUApplication) RuntimeEnvironment.getApplication();
        shadowOf(mcu).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        licensed(mcu, AuthUtils.MODULE_28181);
        Robolectric.buildService(MainService.class).create();
        mcu.getMcuShareDate().setPlatformIndex(1);
        Login28181Param param = mcu.getMcuShareDate().getLogin28181Param();
        PlatformServer.addGb28181Device(param.getAuthenticationId(), "secret1");
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class,
                new Intent(mcu, LoginActivity.class)).setup().get();
        ((EditText) screen.findViewById(R.id.edit_28181_ip_id)).setText("127.0.0.1");
        ((EditText) screen.findViewById(R.id.edit_28181_port_id)).setText("5060");
        View login = screen.findViewById(R.id.login_btn_ok);

        // a wrong password; auto login off, as the app retries a refused registration on its own
        // thread every 5 s (SystemClock.sleep, which does not wait in this host)
        mcu.getMcuShareDate().setAutoLogin(false);
        param.setPassWord("wrong");
        login.performClick();
        String refused = mcu.getString(R.string.RegisterFailed);
        idleUntil(() -> message() != null && message().startsWith(refused));
        assertFalse(mcu.getMcuShareDate().isLogin());

        param.setPassWord("secret1");
        Thread.sleep(850);     // the button takes one click in 800 ms
        login.performClick();
        idleUntil(() -> mcu.getMcuShareDate().isLogin());

        PlatformServer.gb28181ServerRequestsStream();
        idleUntil(() -> CameraHolder.getCameraHolder(mcu).getCamera() != null);
    }

    /** The RTSP server form (ONVIF platform) with its port field left empty refuses the start with its message. */
    @Test
    public void rtspServerWithAnEmptyPortIsRefused() {
        MCUApplication mcu = (MCUApplication) RuntimeEnvironment.getApplication();
        licensed(mcu, AuthUtils.MODULE_ONVIF);
        Robolectric.buildService(MainService.class).create();
        mcu.getMcuShareDate().setPlatformIndex(2);
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class,
                new Intent(mcu, LoginActivity.class)).setup().get();
        ((EditText) screen.findViewById(R.id.edit_rtsp_port_id)).setText("");
        screen.findViewById(R.id.start_rtsp_btn).performClick();
        assertEquals(screen.getString(R.string.InvalidPort), message());
    }
}
