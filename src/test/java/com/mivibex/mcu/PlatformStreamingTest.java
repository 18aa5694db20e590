package com.mivibex.mcu;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.mivibex.adapter.BVCU_MediaDir;
import com.mivibex.adapter.BVCU_SubDev;
import com.mivibex.service.MCUApplication;
import com.mivibex.stubs.shadows.PlatformServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.mivibex.mcu.LauncherTestSupport.grantAppPermissions;
import static org.robolectric.Shadows.shadowOf;

/**
 * A viewer on the platform opens a dialog to this device; the device sends its video and
 * sound while the dialog is open, and stops when the viewer closes it; while a dialog on its GPS
 * channel is open, its fixes go to the platform as its position.
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformStreamingTest {

    @After
    public void tearDown() {
        ServiceTestSupport.tearDown();
    }

    @Test
    public void sendsWhileThePlatformHoldsADialogOpen() throws Exception {
        grantAppPermissions();
        LauncherTestSupport.backCamera();
        MCUApplication mcu = ServiceTestSupport.login();

        int both = BVCU_MediaDir.BVCU_MEDIADIR_VIDEOSEND | BVCU_MediaDir.BVCU_MEDIADIR_AUDIOSEND;
        int dialog = PlatformServer.platformOpensDialog(0, both);
        ServiceTestSupport.idleUntil(() -> mcu.getPUDeviceinfo().getMediaDir() == both);

        PlatformServer.platformClosesDialog(dialog);
        ServiceTestSupport.idleUntil(() -> mcu.getPUDeviceinfo().getMediaDir() == 0);
    }

    @Test
    public void sendsItsFixesWhileThePlatformHoldsTheGpsChannelOpen() throws Exception {
        grantAppPermissions();
        MCUApplication mcu = ServiceTestSupport.login();

        int dialog = PlatformServer.platformOpensDialog(BVCU_SubDev.BVCU_SUBDEV_INDEXMAJOR_MIN_GPS,
                BVCU_MediaDir.BVCU_MEDIADIR_DATASEND);
        ServiceTestSupport.idleUntil(mcu::isGpsChannel);
        reaches(31.2304, 121.4737);
        reaches(31.2404, 121.4837);

        PlatformServer.platformClosesDialog(dialog);
        ServiceTestSupport.idleUntil(() -> !mcu.isGpsChannel());
    }

    /** The device's GPS gives this fix, again as fixes come, until the platform holds it as the device's position. */
    private static void reaches(double latitude, double longitude) {
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        ServiceTestSupport.idleUntil(() -> {
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(locations).simulateLocation(fix);
            int[] at = PlatformServer.position("PU_TEST01");
            return Math.abs(at[0] - latitude * 1e7) < 1000 && Math.abs(at[1] - longitude * 1e7) < 1000;
        });
    }
}
