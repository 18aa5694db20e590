package com.mivibex.mcu;

import static com.mivibex.mcu.Screens2TestSupport.grantAppPermissions;
import static com.mivibex.mcu.Screens2TestSupport.openNext;
import static com.mivibex.mcu.Screens2TestSupport.tapTile;
import static com.mivibex.testsupport.TestApp.toastShows;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.mivibex.entity.SixPalaceItem;
import com.mivibex.service.MCUApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Job 2: the home grid opens the screen of a tapped tile; tiles that need the platform wait for a
 * login.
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
}
