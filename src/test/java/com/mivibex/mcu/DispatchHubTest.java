package com.mivibex.mcu;

import static com.mivibex.mcu.LauncherTestSupport.grantAppPermissions;
import static com.mivibex.mcu.LauncherTestSupport.login;
import static com.mivibex.mcu.LauncherTestSupport.openNext;
import static com.mivibex.mcu.LauncherTestSupport.tapTile;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.Toolbar;
import android.view.Menu;

import com.mivibex.dispatch.DispatchActivity;
import com.mivibex.dispatch.DispatchSettingActivity;
import com.mivibex.dispatch.DispatchUserActivity;
import com.mivibex.entity.SixPalaceItem;
import com.mivibex.playback.PlaybackMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The dispatch hub opens from the home grid's POC tile after a login; its menu leads to
 * group creation, the full call and the dispatch settings, and its "my" page to
 * the other screens, playback through its route.
 */
@RunWith(RobolectricTestRunner.class)
public class DispatchHubTest {

    @Test
    public void hubMenuAndMyPageLeadOn() throws Exception {
        grantAppPermissions();
        login();
        SixPalaceMainActivity home = Robolectric.buildActivity(SixPalaceMainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(tapTile(home, SixPalaceItem.Type.POC));
        DispatchActivity hub = openNext(home, DispatchActivity.class);
        // the toolbar's menu is built in a posted step; its items are tapped there
        ShadowLooper.idleMainLooper();
        Menu menu = ((Toolbar) hub.findViewById(R.id.dispatch_activity_toolbar)).getMenu();

        assertTrue(menu.performIdentifierAction(R.id.dispatch_menu_create_group, 0));
        DispatchUserActivity create = openNext(hub, DispatchUserActivity.class);
        assertFalse(create.getIntent().getBooleanExtra("isFullCall", false));

        assertTrue(menu.performIdentifierAction(R.id.dispatch_menu_full_calling, 0));
        DispatchUserActivity fullCall = openNext(hub, DispatchUserActivity.class);
        assertTrue(fullCall.getIntent().getBooleanExtra("isFullCall", false));

        assertTrue(menu.performIdentifierAction(R.id.dispatch_menu_setting, 0));
        openNext(hub, DispatchSettingActivity.class);

        // the "my" page leads on to the app's other screens
        hub.findViewById(R.id.dispatch_activity_my_btn).performClick();
        ShadowLooper.idleMainLooper();
        hub.findViewById(R.id.dispatch_my_layout_file_retrieve_layout).performClick();
        openNext(hub, FileRetrievalActivity.class);
        // playback is reached through its ARouter route
        hub.findViewById(R.id.dispatch_my_layout_replay_layout).performClick();
        openNext(hub, PlaybackMainActivity.class);
    }
}
