package com.mivibex.mcu;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mivibex.adapter.LSCT_Update_Result;
import com.mivibex.bean.JNIMessage;
import com.mivibex.bluetooth.BluetoothSocketComm;
import com.mivibex.bluetooth.BluetoothSocketUpgrade;
import com.mivibex.bluetooth.BluetoothUpgradeFirmware;
import com.mivibex.common.DeviceElementEntity;
import com.mivibex.entity.SixPalaceItem;
import com.mivibex.service.MCUApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The devices to configure over Bluetooth, from the configuration hub's tile: the
 * platform's, and one added by its address, whose settings open once it is paired and connected.
 * The MPU's Bluetooth screen searches once Bluetooth is turned on and leaves nothing behind
 * when a rotation recreates it; a firmware upgrade whose data can't be sent is ended.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothDeviceTest {

    @After
    public void tearDown() {
        ServiceTestSupport.tearDown();
    }

    @Test
    public void addsADeviceByItsBluetoothAddressAndOpensItsSettings() throws Exception {
        MCUApplication mcu = ServiceTestSupport.login();
        ServiceTestSupport.idleUntil(() -> !mcu.getSession().getPuChannelInfos().isEmpty());
        // the configuration hub's Bluetooth tile: Bluetooth is off, the user lets it be turned on
        LauncherTestSupport.grantAppPermissions();
        SixPalaceMainActivity home = Robolectric.buildActivity(SixPalaceMainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(LauncherTestSupport.tapTile(home, SixPalaceItem.Type.CONFIG));
        AllSettingCenterActivity center = ServiceTestSupport.next(home, AllSettingCenterActivity.class);
        LauncherTestSupport.tapConfigTile(center, mcu.getString(R.string.BluetoothConfigure));
        ShadowActivity.IntentForResult enable = shadowOf(center).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());
        BluetoothAdapter.getDefaultAdapter().enable();
        shadowOf(center).receiveResult(enable.intent, Activity.RESULT_OK, null);
        BluetoothDeviceActivity screen = ServiceTestSupport.next(center, BluetoothDeviceActivity.class);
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

        // tapping it pairs with the device at that address; once paired and connected, its settings open
        devices.performItemClick(null, 0, 0);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        screen.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        BluetoothSettingActivity settings = ServiceTestSupport.next(screen, BluetoothSettingActivity.class);
        assertEquals(screen.getString(R.string.currentDevice) + ":(Camera 2)",
                ((TextView) settings.findViewById(R.id.bluetooth_setting_device_name)).getText().toString());
    }

    @Test
    public void reportsTheConnectionLostWhenTheDeviceClosesItsStream() throws Exception {
        MCUApplication mcu = ServiceTestSupport.login();
        BluetoothAdapter.getDefaultAdapter().enable();
        List<String> lost = new CopyOnWriteArrayList<>();
        mcu.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                lost.add(intent.getStringExtra("MAC"));
            }
        }, new IntentFilter("connectFail"));
        BluetoothSocketComm comm = new BluetoothSocketComm(mcu, "00:11:22:33:44:55");
        comm.start();
        ServiceTestSupport.idleUntil(comm::isConnected);
        assertTrue(comm.isConnected());

        // the device closes its end of the connection
        Field field = BluetoothSocketComm.class.getDeclaredField("clientSocket");
        field.setAccessible(true);
        shadowOf((BluetoothSocket) field.get(comm)).getInputStreamFeeder().close();
        ServiceTestSupport.idleUntil(() -> !lost.isEmpty());
        assertEquals(List.of("00:11:22:33:44:55"), lost);
        comm.join(5000);
        assertFalse(comm.isAlive());
    }

    @Test
    public void theMpuScreenSearchesOnceBluetoothIsTurnedOnFromItsRequest() {
        LauncherTestSupport.grantAppPermissions();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        MPUBluetoothSettingActivity screen = Robolectric.buildActivity(MPUBluetoothSettingActivity.class).setup().get();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(screen).getNextStartedActivity().getAction());
        // Bluetooth is off, so the search the screen asked for does not run (Robolectric's adapter runs it anyway)
        adapter.cancelDiscovery();

        // the user lets it be turned on
        adapter.enable();
        screen.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        ShadowLooper.idleMainLooper();
        assertTrue(adapter.isDiscovering());
    }

    @Test
    public void aRotatedMpuScreenKeepsOneSetOfReceivers() {
        MCUApplication mcu = (MCUApplication) RuntimeEnvironment.getApplication();
        LauncherTestSupport.grantAppPermissions();
        BluetoothAdapter.getDefaultAdapter().enable();
        ActivityController<MPUBluetoothSettingActivity> controller =
                Robolectric.buildActivity(MPUBluetoothSettingActivity.class).setup();

        // a rotation destroys the screen without finish and creates a new one
        controller.recreate();

        for (String action : new String[]{BluetoothAdapter.ACTION_STATE_CHANGED, BluetoothDevice.ACTION_FOUND,
                BluetoothDevice.ACTION_BOND_STATE_CHANGED}) {
            int receivers = 0;
            for (BroadcastReceiver receiver : shadowOf(mcu).getReceiversForIntent(new Intent(action))) {
                if (receiver.getClass().getEnclosingClass() == MPUBluetoothSettingActivity.class) {
                    receivers++;
                }
            }
            assertEquals(action, 1, receivers);
        }
    }

    @Test
    public void aFirmwareUpgradeWhoseDataCannotBeSentIsEnded() throws Exception {
        MCUApplication mcu = ServiceTestSupport.startService();
        BluetoothAdapter.getDefaultAdapter().enable();
        File firmware = new File(mcu.getFilesDir(), "firmware.bin");
        Files.write(firmware.toPath(), new byte[12000]);
        BluetoothUpgradeFirmware upgrade = new BluetoothUpgradeFirmware(mcu, "00:11:22:33:44:55", firmware.getPath());
        upgrade.buildSocketForUpdate();
        // connected, the update requested
        ServiceTestSupport.idleUntil(() -> upgrade.getProcess() != null);
        Field updateSocket = BluetoothUpgradeFirmware.class.getDeclaredField("updateSocket");
        updateSocket.setAccessible(true);
        Field field = BluetoothSocketUpgrade.class.getDeclaredField("socket");
        field.setAccessible(true);
        BluetoothSocket socket = (BluetoothSocket) field.get(updateSocket.get(upgrade));

        // the device takes no more data, then answers that it is ready for the file
        shadowOf(socket).getOutputStreamSink().close();
        JNIMessage ready = new JNIMessage();
        ready.addStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_ID.getName(), "pu.upgrade");
        ready.addIntParam(JNIMessage.Key.JNIMESSAGE_KEY_I_RESULT.getName(), LSCT_Update_Result.UPDATE_RESULT_READY);
        upgrade.getProcess().process(ready);

        // the transfer fails, and the upgrade is ended: its connection closed
        ServiceTestSupport.idleUntil(() -> !socket.isConnected());
        assertFalse(socket.isConnected());
    }

    /** The device rows, without the list's header and footer. */
    private static int rows(ListView list) {
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }
}
