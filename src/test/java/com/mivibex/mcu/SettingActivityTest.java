package com.mivibex.mcu;

import static com.mivibex.mcu.Screens2TestSupport.grantAppPermissions;
import static com.mivibex.mcu.Screens2TestSupport.openNext;
import static com.mivibex.mcu.Screens2TestSupport.tapTile;
import static com.mivibex.testsupport.TestApp.toastShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.mivibex.entity.SixPalaceItem;
import com.mivibex.service.MCUApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Job 19: the local settings hub, opened from the home grid, stores the start screen and the
 * device ID and name; a device ID that is not hexadecimal is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void startScreenAndDeviceIdAreStoredAndABadIdIsRefused() throws Exception {
        MCUApplication mcu = (MCUApplication) RuntimeEnvironment.getApplication();
        grantAppPermissions();
        SixPalaceMainActivity home = Robolectric.buildActivity(SixPalaceMainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(tapTile(home, SixPalaceItem.Type.SETTING));
        SettingActivity setting = openNext(home, SettingActivity.class);

        // start screen: video recording
        setting.findViewById(R.id.setting_start_activity_text).performClick();
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        choice.getListView().performItemClick(choice.getListView().getChildAt(1), 1, 1);
        assertEquals(1, mcu.getMcuShareDate().getStartActivity());
        assertEquals(1, mcu.getSharedTools().getShareInt("start_activity_index", 0));
        assertEquals(mcu.getString(R.string.StartActivity) + ": " + mcu.getString(R.string.VideoRecording),
                ((TextView) setting.findViewById(R.id.setting_start_activity_text)).getText().toString());

        // device ID and name: "G7" is not hexadecimal and is refused, the dialog stays open
        setting.findViewById(R.id.setting_device_info_text).performClick();
        AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
        ((Switch) info.findViewById(R.id.setting_auto_device_id_switch)).setChecked(false);
        ((EditText) info.findViewById(R.id.setting_device_id_edit)).setText("G7");
        ((EditText) info.findViewById(R.id.setting_device_name_edit)).setText("Gate camera");
        info.getButton(Dialog.BUTTON_POSITIVE).performClick();
        assertTrue(toastShows(mcu, mcu.getString(R.string.DeviceIdFormatError)));
        assertTrue(info.isShowing());

        ((EditText) info.findViewById(R.id.setting_device_id_edit)).setText("1a2b");
        info.getButton(Dialog.BUTTON_POSITIVE).performClick();
        assertTrue(!info.isShowing());
        assertEquals(0x1a2b, mcu.getSharedTools().getShareInt("device_id", -1));
        assertEquals("1A2B", mcu.getMcuShareDate().getDeviceID());
        assertEquals("Gate camera", mcu.getSharedTools().getShareString("device_name", ""));
        assertEquals(mcu.getString(R.string.device_id) + ": 1A2B\n" + mcu.getString(R.string.Device_name) + ": Gate camera",
                ((TextView) setting.findViewById(R.id.setting_device_info_text)).getText().toString());
    }
}
