package com.mivibex.mcu;

import static com.mivibex.mcu.LauncherTestSupport.backCamera;
import static com.mivibex.mcu.LauncherTestSupport.cameraAndStorage;
import static com.mivibex.mcu.LauncherTestSupport.findInWindows;
import static com.mivibex.mcu.LauncherTestSupport.grantAppPermissions;
import static com.mivibex.mcu.LauncherTestSupport.openNext;
import static com.mivibex.mcu.LauncherTestSupport.tapTile;
import static com.mivibex.testsupport.TestApp.toastShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.support.v7.app.AlertDialog;
import android.util.Size;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.mivibex.camera.Camera2Proxy;
import com.mivibex.camera.CameraHolder;
import com.mivibex.entity.SixPalaceItem;
import com.mivibex.service.MCUApplication;
import com.mivibex.storage.MPUSaveJPG;
import com.mivibex.view.DetailSettingItem;
import com.mivibex.view.SwitchItem;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

/**
 * The local settings hub, opened from the home grid, stores the start screen and the
 * device ID and name; a device ID that is not hexadecimal is refused. Its GPS screen leaves
 * nothing behind when a rotation recreates it. Its other settings send a picture of every
 * 25th camera frame to a server, again once that upload is switched off and back on.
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

    @Test
    public void deletingTheLeadingDigitOfTheOsdAndPhotoFieldsIsRefused() throws Exception {
        MCUApplication mcu = (MCUApplication) RuntimeEnvironment.getApplication();
        grantAppPermissions();
        SixPalaceMainActivity home = Robolectric.buildActivity(SixPalaceMainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(tapTile(home, SixPalaceItem.Type.SETTING));
        SettingActivity setting = openNext(home, SettingActivity.class);

        // OSD font size (video, 1 to 100): "10" without its 1 reads 0, the cursor at the start;
        // it is refused and the size stays 10
        mcu.getMPUApplication().getMpuShareDate().setOsdType(0);
        setting.findViewById(R.id.setting_osd_text).performClick();
        OSDSettingActivity osd = openNext(setting, OSDSettingActivity.class);
        EditText fontSize = osd.findViewById(R.id.osd_text_size_edit);
        fontSize.getText().replace(0, fontSize.length(), "10");
        assertEquals(10, mcu.getMPUApplication().getOSDConfig().iFontSize);
        fontSize.setSelection(1);
        fontSize.getText().delete(0, 1);
        assertEquals("", fontSize.getText().toString());
        assertEquals(10, mcu.getMPUApplication().getOSDConfig().iFontSize);
        osd.finish();

        // photo quality (1 to 100): "100" without its 1 reads 00; refused, the stored quality stays
        int storedQuality = mcu.getMPUApplication().getSnapshotParam().iQuality;
        setting.findViewById(R.id.setting_photo_text).performClick();
        PhotoSettingActivity photo = openNext(setting, PhotoSettingActivity.class);
        EditText quality = photo.findViewById(R.id.photo_quality_edit);
        quality.getText().replace(0, quality.length(), "100");
        quality.setSelection(1);
        quality.getText().delete(0, 1);
        assertEquals("", quality.getText().toString());
        photo.finish();
        assertEquals(storedQuality, mcu.getMPUApplication().getSnapshotParam().iQuality);
    }

    @Test
    public void aStoredH265NotOfferedAtTheSizeIsKeptByTheEncoderPopup() {
        MCUApplication mcu = (MCUApplication) RuntimeEnvironment.getApplication();
        grantAppPermissions();
        // H265 (encoder index 1) stored for transfer and recording; this device offers no H265 encoder
        mcu.getMPUApplication().getMpuShareDate().setTransEncode(1);
        mcu.getMPUApplication().getMpuShareDate().setRecordEncode(1);
        // the phone's back camera, which Camera2 drives only at the legacy level
        backCamera();
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics backShadow = Shadow.extract(back);
        backShadow.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        backShadow.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL,
                CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY);
        backShadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                StreamConfigurationMapBuilder.newBuilder().addOutputSize(new Size(1280, 720)).build());
        shadowOf((CameraManager) mcu.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", back);
        Camera2Proxy.getInstance().init(mcu);     // as MainService does when it starts
        // as the video and audio entry of the settings hub opens it
        MediaSettingActivity media = Robolectric.buildActivity(MediaSettingActivity.class).setup().get();
        DetailSettingItem trans = media.findViewById(R.id.trans_video_encoder_setting);
        DetailSettingItem record = media.findViewById(R.id.record_video_encoder_setting);
        assertEquals("H265", trans.getDetail().toString());

        // the popup lists H264 and MPEG4 and preselects neither; OK keeps H265
        for (DetailSettingItem item : new DetailSettingItem[]{trans, record}) {
            item.performClick();
            ShadowLooper.idleMainLooper();
            findInWindows(media, R.id.common_popup_window_ok).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals("H265", item.getDetail().toString());
        }
        assertEquals(1, mcu.getMPUApplication().getMpuShareDate().getTransEncode());
        assertEquals(1, mcu.getMPUApplication().getMpuShareDate().getRecordEncode());
    }

    @Test
    public void aRotatedGpsScreenKeepsOneFrequencyReceiver() {
        MCUApplication mcu = (MCUApplication) RuntimeEnvironment.getApplication();
        grantAppPermissions();
        ActivityController<GpsSettingActivity> controller =
                Robolectric.buildActivity(GpsSettingActivity.class).setup();

        // a rotation destroys the screen without finish and creates a new one
        controller.recreate();

        int receivers = 0;
        for (BroadcastReceiver receiver : shadowOf(mcu).getReceiversForIntent(new Intent("mcu.gps.upload.interval"))) {
            if (receiver.getClass().getEnclosingClass() == GpsSettingActivity.class) {
                receivers++;
            }
        }
        assertEquals(1, receivers);
    }

    @Test
    public void cameraPicturesReachTheServerAgainOnceTheirUploadIsSwitchedBackOn() throws Exception {
        MCUApplication mcu = (MCUApplication) RuntimeEnvironment.getApplication();
        grantAppPermissions();
        cameraAndStorage();
        MockWebServer server = new MockWebServer();
        server.start();
        // the camera's holder made for this test's app, as at a process's start (not the one an
        // earlier test's app made, which would save its pictures for that app); that one is put back after
        CameraHolder earlier = ReflectionHelpers.getStaticField(CameraHolder.class, "mHolder");
        ReflectionHelpers.setStaticField(CameraHolder.class, "mHolder", null);
        CameraHolder holder = CameraHolder.getCameraHolder(mcu);
        holder.setApplicationTag(mcu);
        holder.startPreviewByCounter();
        byte[] frame = new byte[mcu.getCameraParam().width * mcu.getCameraParam().height * 3 / 2];

        // switched on, off and on again in the other settings: each time it is on, a picture of the
        // 25th frame goes up
        for (boolean on : new boolean[]{true, false, true}) {
            uploadPictures(server.getPort(), on);
            if (on) {
                server.enqueue(new MockResponse());     // the server's answer
                for (int i = 0; i < 25; i++) {
                    shadowOf(holder.getCamera()).invokePreviewCallback(frame);
                }
                ShadowLooper.idleMainLooper();
                assertNotNull(server.takeRequest(5, TimeUnit.SECONDS));
            } else {     // nothing left to send, the upload thread ends
                ServiceTestSupport.idleUntil(() -> Thread.getAllStackTraces().keySet().stream()
                        .noneMatch(thread -> thread instanceof MPUSaveJPG.PictureUploadThread));
            }
        }
        uploadPictures(server.getPort(), false);     // ends the upload threads
        holder.stopPreviewByCounter();
        server.shutdown();
        ReflectionHelpers.setStaticField(CameraHolder.class, "mHolder", earlier);
    }

    /** Other settings: camera pictures uploaded, or not, to this machine's port. */
    private static void uploadPictures(int port, boolean on) {
        OtherSettingActivity other = Robolectric.buildActivity(OtherSettingActivity.class).setup().get();
        ((SwitchItem) other.findViewById(R.id.other_setting_pic_upload_switch)).setChecked(on);
        ((EditText) other.findViewById(R.id.other_setting_pic_upload_ip_edt)).setText("127.0.0.1");
        ((EditText) other.findViewById(R.id.other_setting_pic_upload_port_edt)).setText(String.valueOf(port));
        other.finish();
    }
}
