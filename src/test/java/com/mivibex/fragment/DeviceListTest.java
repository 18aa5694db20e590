package com.mivibex.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mivibex.common.DeviceElementEntity;
import com.mivibex.dialog.DialogPreviewDeviceList;
import com.mivibex.mcu.LoginActivity;
import com.mivibex.mcu.PreviewVideoVerticalActivity;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;
import com.mivibex.service.MainService;
import com.mivibex.stubs.shadows.PlatformServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static com.mivibex.testsupport.TestApp.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * After a login, the live-preview screen's device list shows the devices the platform
 * stand-in reports (a camera and the logged-in device itself), and choosing a channel opens its preview.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {

    @Test
    public void listsPlatformDevicesAndChosenChannelOpensPreview() {
        MCUApplication mcu = (MCUApplication) RuntimeEnvironment.getApplication();
        shadowOf(mcu).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // the platform's administrator has registered this account and a camera
        PlatformServer.addUser("user", "pw", false);
        PlatformServer.addDevice("PU_CAM01", "Gate", true, 31.23, 121.47);
        Robolectric.buildService(MainService.class).create();
        // log in from the login form, as a device (PU): a user agent needs the refused licence
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(mcu, LoginActivity.class)).setup().get();
        ((EditText) login.findViewById(R.id.login_edit_ip)).setText("127.0.0.1");
        ((EditText) login.findViewById(R.id.login_edit_port)).setText("9701");
        ((EditText) login.findViewById(R.id.login_edit_name)).setText("user");
        ((EditText) login.findViewById(R.id.login_edit_password)).setText("pw");
        ((CheckBox) login.findViewById(R.id.login_check_box_ua)).setChecked(false);
        login.findViewById(R.id.login_btn_ok).performClick();
        // both devices (the camera and this one), which the app adds to the session one by one
        idleUntil(() -> mcu.getMcuShareDate().isLogin() && mcu.getSession().getPuChannelInfos().size() == 2);
        String device = mcu.getServerParam().szClientID;

        // the home grid's preview tile opens this screen once logged in
        PreviewVideoVerticalActivity screen = Robolectric.buildActivity(PreviewVideoVerticalActivity.class,
                new Intent(mcu, PreviewVideoVerticalActivity.class)).setup().get();
        screen.findViewById(R.id.menuBtn).performClick();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown instanceof DialogPreviewDeviceList);
        assertTrue(shown.isShowing());
        ListView list = shown.findViewById(R.id.popup_device_list_view);

        // the server row opens onto the devices, a device onto its channels
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("127.0.0.1:9701", rowText(list, 0));
        click(list, 0);
        assertEquals(3, list.getAdapter().getCount());
        int self = rowText(list, 1).contains("user") ? 1 : 2;
        int camera = 3 - self;
        assertTrue(rowText(list, self).contains(device.replace("PU_", "")));
        assertTrue(rowText(list, camera).contains("Gate"));
        click(list, camera);
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("Gate 1", rowText(list, camera + 1));

        // choosing the camera's first channel opens its preview and closes the list
        click(list, camera + 1);
        assertFalse(shown.isShowing());
        idleUntil(() -> mcu.getConnection().getVideoPreviewManager().isDisplay("PU_CAM01", 0));
        assertSame(shown, mcu.getDialogPreviewDeviceList());
    }

    @Test
    public void toolBarOfAChannelThatListensAndTalksShowsTheTalkButton() {
        MCUApplication mcu = (MCUApplication) RuntimeEnvironment.getApplication();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        DialogDeviceListFragment fragment = new DialogDeviceListFragment();
        host.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // the previewed channel carries voice (8), talk (4) and video (2)
        DeviceElementEntity channel = new DeviceElementEntity();
        channel.setAVStreamDir(14);
        mcu.setDisplayEntity1(channel);
        mcu.setLastChannelEntity1(channel);

        fragment.showPreviewTool(true);

        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.talk_btn).getVisibility());
    }

    private static void click(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        ShadowLooper.idleMainLooper();
    }

    private static String rowText(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.device_text_view))
                .getText().toString();
    }
}
