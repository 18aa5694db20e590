package com.mivibex.mcu;

import static com.mivibex.testsupport.TestApp.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.mivibex.framework.system.CPermission;
import com.mivibex.service.MCUApplication;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

/**
 * The first start asks for the runtime permissions; a refused one is named in a dialog and
 * the start waits; once granted, the language is chosen and the home grid opens.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void refusedCameraIsNamedThenLanguageChoiceLeadsHome() throws Exception {
        MCUApplication mcu = (MCUApplication) RuntimeEnvironment.getApplication();
        Application app = mcu;
        // the user allows everything but the camera
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.RECORD_AUDIO);
        // the device's shared storage, where the recordings go
        ShadowEnvironment.addExternalDir(new File(app.getFilesDir(), "sdcard").getPath());
        // all-files access (asked for on Android 11 and later) is allowed
        ((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        ShadowSettings.setCanDrawOverlays(true);

        ActivityController<SplashActivity> splashController =
                Robolectric.buildActivity(SplashActivity.class, launcherIntent(app)).setup();
        SplashActivity splash = splashController.get();

        // the permission screen is started for the missing one
        Intent request = waitForStartedActivity(app, CPermission.CPermissionActivity.class);
        CPermission.CPermissionActivity permissionScreen =
                Robolectric.buildActivity(CPermission.CPermissionActivity.class, request).create().get();
        assertEquals(Manifest.permission.CAMERA, shadowOf(permissionScreen).getLastRequestedPermission().requestedPermissions[0]);
        permissionScreen.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA},
                new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertEquals(mcu.getString(R.string.PermissionRequestToast) + "【" + mcu.getString(R.string.CameraPermission) + "】", message);
        assertFalse(splash.isFinishing());

        // the user allows the camera in the settings and comes back
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        dialog.dismiss();
        splashController.pause().stop();
        splashController.start().resume();
        Intent language = waitForStartedActivity(splash, SplashLanguageActivity.class);
        assertTrue(language.getBooleanExtra("LanguageMark", false));
        assertTrue(splash.isFinishing());

        // first start: the language list; English is chosen
        SplashLanguageActivity languageScreen = Robolectric.buildActivity(SplashLanguageActivity.class, language).setup().get();
        ListView list = languageScreen.findViewById(R.id.splash_language_activity_language_list);
        assertEquals(mcu.getString(R.string.English), list.getAdapter().getItem(2));
        list.performItemClick(null, 2, 2);
        assertEquals("2", mcu.getSharedTools().getShareString(mcu.getString(R.string.KeyLanguage), ""));
        assertFalse(app.getSharedPreferences(mcu.getString(R.string.MCUShareXML), Context.MODE_PRIVATE)
                .getBoolean(mcu.getString(R.string.isFirstUse), true));
        Intent home = shadowOf(languageScreen).getNextStartedActivity();
        assertNotNull(home);
        assertEquals(SixPalaceMainActivity.class.getName(), home.getComponent().getClassName());
    }

    @Test
    public void launchingAgainWhileInTheSettingsStillLeadsOnWhenTheUserComesBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the user allows everything but the camera
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.RECORD_AUDIO);
        ShadowEnvironment.addExternalDir(new File(app.getFilesDir(), "sdcard").getPath());
        ((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        ShadowSettings.setCanDrawOverlays(true);

        ActivityController<SplashActivity> splashController =
                Robolectric.buildActivity(SplashActivity.class, launcherIntent(app)).setup();
        SplashActivity splash = splashController.get();
        Intent request = waitForStartedActivity(app, CPermission.CPermissionActivity.class);
        CPermission.CPermissionActivity permissionScreen =
                Robolectric.buildActivity(CPermission.CPermissionActivity.class, request).create().get();
        permissionScreen.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA},
                new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().dismiss();

        // the user goes to the settings, allows the camera, and taps the app's icon again: the
        // launcher brings the running start to the front, and the new splash closes at once
        splashController.pause().stop();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Intent again = launcherIntent(app).addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        SplashActivity second = Robolectric.buildActivity(SplashActivity.class, again).create().get();
        assertTrue(second.isFinishing());
        splashController.start().resume();
        Intent[] language = new Intent[1];
        idleUntil(() -> {
            Intent next = shadowOf(splash).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && SplashLanguageActivity.class.getName().equals(next.getComponent().getClassName())) {
                language[0] = next;
            }
            return language[0] != null;
        });
        assertTrue(language[0].getBooleanExtra("LanguageMark", false));
    }

    private static Intent launcherIntent(Application app) {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("SplashActivity is the launcher", intent);
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The start runs on a thread of its own, so the next activity may come a little later. */
    private static Intent waitForStartedActivity(android.content.Context from, Class<?> expected) {
        Intent[] found = new Intent[1];
        idleUntil(() -> {
            Intent next = from instanceof android.app.Activity
                    ? shadowOf((android.app.Activity) from).getNextStartedActivity()
                    : shadowOf((Application) from).getNextStartedActivity();
            while (next != null && !expected.getName().equals(next.getComponent().getClassName())) {
                next = from instanceof android.app.Activity
                        ? shadowOf((android.app.Activity) from).getNextStartedActivity()
                        : shadowOf((Application) from).getNextStartedActivity();
            }
            found[0] = next;
            return next != null;
        });
        return found[0];
    }
}
