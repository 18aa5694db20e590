package com.mivibex.mcu;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.mivibex.common.DeviceElementEntity;
import com.mivibex.service.MCUApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 22: the devices to configure over Bluetooth: the platform's, and one added by its address. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothDeviceTest {

    @After
    public void tearDown() {
        Screens1TestSupport.tearDown();
    }

    @Test
    public void addsADeviceByItsBluetoothAddress() {
        MCUApplication mcu = Screens1TestSupport.login();
        Screens1TestSupport.idleUntil(() -> !mcu.getSession().getPuChannelInfos().isEmpty());
        // opened from the configuration hub
        BluetoothDeviceActivity screen = Robolectric.buildActivity(BluetoothDeviceActivity.class,
                new Intent(mcu, BluetoothDeviceActivity.class)).setup().get();
        ListView devices = screen.findViewById(R.id.bluetooth_device_center_listview);
        assertEquals(1, rows(devices));     // the platform's device

        screen.findViewById(R.id.bluetooth_device_center_add_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_bluetooth_name_edit)).setText("Camera 2");
        // a mistake: not a Bluetooth address
        ((EditText) dialog.findViewById(R.id.dialog_bluetooth_address_edit)).setText("00:11:22");
        dialog.findViewById(R.id.bluetooth_edittext_dialog_set_ok).performClick();
        assertEquals(screen.getString(R.string.MACFormat), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.dialog_bluetooth_address_edit)).setText("00:11:22:33:44:55");
        dialog.findViewById(R.id.bluetooth_edittext_dialog_set_ok).performClick();
        assertEquals(2, rows(devices));
        assertEquals("Camera 2", ((DeviceElementEntity) devices.getItemAtPosition(devices.getHeaderViewsCount())).getOutlineTitle());
        assertEquals("user", ((DeviceElementEntity) devices.getItemAtPosition(devices.getHeaderViewsCount() + 1)).getOutlineTitle());
    }

    /** The device rows, without the list's header and footer. */
    private static int rows(ListView list) {
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }
}
