package com.mivibex.mcu;

import static com.mivibex.mcu.LauncherTestSupport.grantAppPermissions;
import static com.mivibex.mcu.LauncherTestSupport.openNext;
import static com.mivibex.mcu.LauncherTestSupport.tapTile;
import static com.mivibex.testsupport.TestApp.toastShows;
import static com.mivibex.testsupport.TestApp.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.widget.GridView;

import com.mivibex.common.Utils;
import com.mivibex.entity.SixPalaceItem;
import com.mivibex.service.MCUApplication;
import com.mivibex.service.MainService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The home grid opens the screen of a tapped tile; tiles that need the platform wait for a
 * login. The U-disk tile asks the USB client to share the storage, and its answer is shown.
 */
@RunWith(RobolectricTestRunner.class)
public class SixPalaceMainActivityTest {

    @Test
    public void tilesOpenTheirScreensAndPreviewWaitsForLogin() throws Exception {
        MCUApplication mcu = (MCUApplication) RuntimeEnvironment.getApplication();
        grantAppPermissions();
        SixPalaceMainActivity home = Robolectric.buildActivity(SixPalaceMainActivity.class).setup().get();
        // the grid is built in a posted step of onStart
        ShadowLooper.idleMainLooper();

        assertTrue(tapTile(home, SixPalaceItem.Type.FILE_REPLAY));
        openNext(home, PlaybackMenuActivity.class);

        assertTrue(tapTile(home, SixPalaceItem.Type.SETTING));
        openNext(home, SettingActivity.class);

        // live preview of platform devices needs a login first
        assertFalse(mcu.getMcuShareDate().isLogin());
        assertTrue(tapTile(home, SixPalaceItem.Type.PREVIEW));
        assertNull(shadowOf(home).getNextStartedActivity());
        assertTrue(toastShows(mcu, mcu.getString(R.string.Please_login_first)));
    }

    @Test
    public void appsTileListsTheUsersLauncherAppsAndStartsTheTappedOne() throws Exception {
        MCUApplication mcu = (MCUApplication) RuntimeEnvironment.getApplication();
        grantAppPermissions();
        ShadowPackageManager pm = shadowOf(mcu.getPackageManager());
        install(pm, "com.example.notes", "Notes", 0);
        install(pm, "com.example.maps", "Maps", 0);
        install(pm, "com.example.dialer", "Dialer", ApplicationInfo.FLAG_SYSTEM);
        SixPalaceMainActivity home = Robolectric.buildActivity(SixPalaceMainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        assertTrue(tapTile(home, SixPalaceItem.Type.APPS));
        AppsActivity apps = openNext(home, AppsActivity.class);
        GridView grid = apps.findViewById(R.id.activity_apps_list);
        // the system app and this app's own launcher entry are left out
        idleUntil(() -> grid.getAdapter().getCount() == 2);
        Set<String> labels = new HashSet<>();
        for (int i = 0; i < 2; i++) {
            labels.add(((AppsActivity.AppInfoItem) grid.getAdapter().getItem(i)).getLabel().toString());
        }
        assertEquals(Set.of("Notes", "Maps"), labels);

        String first = ((AppsActivity.AppInfoItem) grid.getAdapter().getItem(0)).getLabel().toString();
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent started = shadowOf(apps).getNextStartedActivity();
        assertEquals(new ComponentName("com.example." + first.toLowerCase(), "com.example.Main"), started.getComponent());
    }

    @Test
    public void uDiskTileAsksTheUsbClientAndShowsItsAnswer() throws Exception {
        MCUApplication mcu = (MCUApplication) RuntimeEnvironment.getApplication();
        grantAppPermissions();
        // the home tabs setting shows the U-disk tile
        mcu.getMcuShareDate().setUsbFlashDiskModeVisible(true);
        SixPalaceMainActivity home = Robolectric.buildActivity(SixPalaceMainActivity.class).setup().get();
        Robolectric.buildService(MainService.class, shadowOf(mcu).getNextStartedService()).create();
        ShadowLooper.idleMainLooper();

        assertTrue(tapTile(home, SixPalaceItem.Type.USB_DISK));
        List<Intent> sent = shadowOf(mcu).getBroadcastIntents();
        Intent ask = sent.get(sent.size() - 1);
        assertEquals("mcu.to.usbClient.enterUDiskMode", ask.getAction());
        assertEquals(Utils.USBCLIENT_PACKAGE_NAME, ask.getPackage());

        // the USB client answers that the storage is shared as a U-disk
        mcu.sendBroadcast(new Intent("usbClient.to.mcu.enterUDiskMode").putExtra("enterDiskValue", 0));
        ShadowLooper.idleMainLooper();
        assertTrue(toastShows(mcu, mcu.getString(R.string.UDiskIsOpen)));
    }

    @Test
    public void uDiskTileBehindThePasswordOffersAPasswordReset() throws Exception {
        MCUApplication mcu = (MCUApplication) RuntimeEnvironment.getApplication();
        grantAppPermissions();
        mcu.getMcuShareDate().setUsbFlashDiskModeVisible(true);
        // the local password protects the device and was not remembered
        mcu.getMcuShareDate().setOpenPasswordProtect(true);
        mcu.setLocalPasswordIsRemember(false);
        SixPalaceMainActivity home = Robolectric.buildActivity(SixPalaceMainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        assertTrue(tapTile(home, SixPalaceItem.Type.USB_DISK));
        Dialog verify = ShadowDialog.getLatestDialog();
        assertTrue(verify instanceof VerifyPasswordDialog);
        verify.findViewById(R.id.reset_password_verify).performClick();
        // the password check gives way to the dialog that changes the password
        assertTrue(ShadowDialog.getLatestDialog() instanceof ResetPasswordDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Installs an app with one launcher activity, com.example.Main. */
    private static void install(ShadowPackageManager pm, String packageName, String label, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = flags;
        pm.installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = packageName;
        launcher.activityInfo.name = "com.example.Main";
        launcher.activityInfo.nonLocalizedLabel = label;
        launcher.activityInfo.applicationInfo = info.applicationInfo;
        pm.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher);
    }
}
