package com.mivibex.mcu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.hardware.Camera;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;

import com.mivibex.common.MCUPath;
import com.mivibex.entity.SixPalaceItem;
import com.mivibex.framework.storage.StorageMgr;
import com.mivibex.service.MCUApplication;
import com.mivibex.service.MainService;
import com.mivibex.testsupport.TestApp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.lang.reflect.Field;

/**
 * Test side of the screens started from the launcher: opens screens the way the app does (from the intent the
 * previous screen started) and taps home-grid tiles; waiting and toasts are in testsupport.TestApp.
 */
final class LauncherTestSupport {

    private LauncherTestSupport() {
    }

    /**
     * The device state the home screen expects of an installed app: its runtime permissions and
     * the overlay permission granted.
     */
    static void grantAppPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                Manifest.permission.RECORD_AUDIO);
        ShadowSettings.setCanDrawOverlays(true);
    }

    /**
     * The start as a device launches the app: an installed app whose permissions were granted and
     * whose language was chosen before, on a phone whose own storage is mounted (no mount broadcast
     * comes while the app runs). The launcher's SplashActivity starts MainService, which is run, and
     * opens the home grid, which is returned.
     */
    static SixPalaceMainActivity startFromLauncher() throws InterruptedException {
        MCUApplication app = (MCUApplication) RuntimeEnvironment.getApplication();
        grantAppPermissions();
        ShadowEnvironment.addExternalDir(new File(app.getFilesDir(), "sdcard").getPath());
        ((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        app.getSharedPreferences(app.getString(R.string.MCUShareXML), Context.MODE_PRIVATE).edit()
                .putBoolean(app.getString(R.string.isFirstUse), false).commit();
        mountPhoneStorage();

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(launch);
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        Robolectric.buildActivity(SplashActivity.class, launch).setup();
        Intent service = null;
        Intent next = null;
        for (int i = 0; i < 500 && next == null; i++) {
            ShadowLooper.idleMainLooper();
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null && SixPalaceMainActivity.class.getName().equals(started.getComponent().getClassName())) {
                next = started;
            }
            if (service == null) {
                service = shadowOf(app).getNextStartedService();
            }
            Thread.sleep(10);
        }
        if (next == null) {
            fail("the home grid did not open");
        }
        assertNotNull(service);
        assertEquals(MainService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(MainService.class, service).create().startCommand(0, 1);
        return Robolectric.buildActivity(SixPalaceMainActivity.class, next).setup().get();
    }

    /** The phone's own storage volume (primary, emulated) is mounted; returns its folder. */
    static File mountPhoneStorage() {
        Context app = RuntimeEnvironment.getApplication();
        File volume = new File(app.getFilesDir(), "emulated0");
        volume.mkdirs();
        StorageManager sm = (StorageManager) app.getSystemService(Context.STORAGE_SERVICE);
        shadowOf(sm).addStorageVolume(new StorageVolumeBuilder("primary", volume, "Internal storage",
                UserHandle.getUserHandleForUid(0), Environment.MEDIA_MOUNTED).setIsPrimary(true).setIsEmulated(true).build());
        return volume;
    }

    /** The phone's back camera. */
    static void backCamera() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
    }

    /**
     * The device's back camera, and the phone's storage mounted with the app's folders for photos
     * and videos, writable and with about 4 GB free in each.
     */
    static void cameraAndStorage() {
        backCamera();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StorageMgr.getInst().setmExternalStorageWriteable(true);
        for (String folder : new String[]{MCUPath.MPU_PATH_IMAGE, MCUPath.MPU_PATH_VIDEO}) {
            new File(folder).mkdirs();
            ShadowStatFs.registerStats(folder, 1000000, 1000000, 1000000);
        }
    }

    /** The photos saved, the JPEG files in the app's photo folder. */
    static File[] photos() {
        File[] files = new File(MCUPath.MPU_PATH_IMAGE).listFiles((dir, name) -> name.endsWith(".jpg"));
        return files == null ? new File[0] : files;
    }

    /**
     * Starts MainService and logs in to the platform stand-in on this machine, as the login screen
     * does with these parameters.
     */
    static MCUApplication login() {
        MCUApplication mcu = (MCUApplication) RuntimeEnvironment.getApplication();
        Robolectric.buildService(MainService.class).create();
        return TestApp.login(mcu);
    }

    /** A view with this id in the windows shown over the activities (popups, toasts), or null. */
    static View findInWindows(Context context, int id) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        ShadowWindowManagerImpl shadow = Shadow.extract(wm);
        View found = null;
        for (View view : shadow.getViews()) {
            View v = view.findViewById(id);
            if (v != null) {
                found = v;
            }
        }
        return found;
    }

    /** The activity the given one started last, built from that intent, waited for as ServiceTestSupport.next does. */
    static <T extends Activity> T openNext(Activity from, Class<T> expected) {
        return ServiceTestSupport.next(from, expected);
    }

    /** Taps the home-grid tile of this type on the page that holds it. */
    static boolean tapTile(SixPalaceMainActivity home, SixPalaceItem.Type type) throws Exception {
        ViewPager pager = home.findViewById(R.id.root_view_pager);
        Field position = ViewPager.LayoutParams.class.getDeclaredField("position");
        position.setAccessible(true);
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            // onItemClick reads the item from the pager's current page
            pager.setCurrentItem(page, false);
            ShadowLooper.idleMainLooper();
            for (int c = 0; c < pager.getChildCount(); c++) {
                View pageView = pager.getChildAt(c);
                if ((int) position.get(pageView.getLayoutParams()) != page) {
                    continue;
                }
                GridView grid = pageView.findViewById(R.id.six_palace_grid_view);
                for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                    SixPalaceItem item = (SixPalaceItem) grid.getAdapter().getItem(i);
                    if (item.getType() == type) {
                        grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** Taps the configuration tile with this label on the device configuration screen. */
    static void tapConfigTile(AllSettingCenterActivity center, String label) {
        GridView grid = center.findViewById(R.id.all_setting_grid_view);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (label.equals(grid.getAdapter().getItem(i))) {
                grid.performItemClick(null, i, i);
                return;
            }
        }
        fail("no tile " + label);
    }
}
