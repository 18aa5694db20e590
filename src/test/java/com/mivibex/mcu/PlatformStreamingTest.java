package com.mivibex.mcu;

import android.hardware.Camera;

import com.mivibex.adapter.BVCU_MediaDir;
import com.mivibex.service.MCUApplication;
import com.mivibex.stubs.shadows.PlatformServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import static com.mivibex.mcu.Screens2TestSupport.grantAppPermissions;

/**
 * Job 5: a viewer on the platform opens a dialog to this device; the device sends its video and
 * sound while the dialog is open, and stops when the viewer closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformStreamingTest {

    @After
    public void tearDown() {
        Screens1TestSupport.tearDown();
    }

    @Test
    public void sendsWhileThePlatformHoldsADialogOpen() throws Exception {
        grantAppPermissions();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        MCUApplication mcu = Screens1TestSupport.login();

        int both = BVCU_MediaDir.BVCU_MEDIADIR_VIDEOSEND | BVCU_MediaDir.BVCU_MEDIADIR_AUDIOSEND;
        int dialog = PlatformServer.platformOpensDialog(0, both);
        Screens1TestSupport.idleUntil(() -> mcu.getPUDeviceinfo().getMediaDir() == both);

        PlatformServer.platformClosesDialog(dialog);
        Screens1TestSupport.idleUntil(() -> mcu.getPUDeviceinfo().getMediaDir() == 0);
    }
}
