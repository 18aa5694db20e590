package com.mivibex.mcu;

import static com.mivibex.mcu.Screens2TestSupport.grantAppPermissions;
import static com.mivibex.testsupport.TestApp.idleUntil;
import static com.mivibex.mcu.Screens2TestSupport.login;
import static com.mivibex.mcu.Screens2TestSupport.openNext;
import static com.mivibex.mcu.Screens2TestSupport.tapTile;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.widget.CompoundButton;

import com.mivibex.common.EventBusMessage;
import com.mivibex.entity.SixPalaceItem;
import com.mivibex.service.MCUApplication;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.config.Configuration;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Job 13 (map): the map opens from the home grid on the default platform; its settings show all
 * devices and clear the tile cache. On another platform the map tile stays shut.
 */
@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {

    @Test
    public void mapOpensShowsAllDevicesAndClearsTilesButNotOnGb28181() throws Exception {
        grantAppPermissions();
        MCUApplication mcu = login();
        SixPalaceMainActivity home = Robolectric.buildActivity(SixPalaceMainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        // on a GB/T 28181 platform the map tile is shut (the platform screen posts 1401 on a change)
        mcu.getMcuShareDate().setPlatformIndex(1);
        EventBus.getDefault().post(new EventBusMessage(1401));
        ShadowLooper.idleMainLooper();
        assertTrue(tapTile(home, SixPalaceItem.Type.MAP));
        assertNull(shadowOf(home).getNextStartedActivity());

        mcu.getMcuShareDate().setPlatformIndex(0);
        EventBus.getDefault().post(new EventBusMessage(1401));
        ShadowLooper.idleMainLooper();
        assertTrue(tapTile(home, SixPalaceItem.Type.MAP));
        MapActivity map = openNext(home, MapActivity.class);

        map.findViewById(R.id.map_setting_btn).performClick();
        MapSettingActivity settings = openNext(map, MapSettingActivity.class);

        // show all devices: stored, and the open map is told
        boolean before = mcu.getMcuShareDate().isShowAll();
        CompoundButton showAll = findSwitch(settings.findViewById(R.id.show_all_device_switch));
        showAll.setChecked(!before);
        ShadowLooper.idleMainLooper();
        assertTrue(mcu.getMcuShareDate().isShowAll() != before);

        // clearing the cache removes the stored tiles
        File cache = Configuration.getInstance().getOsmdroidTileCache();
        cache.mkdirs();
        File tiles = new File(cache, "tiles");
        tiles.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(tiles, "1.png"))) {
            out.write(1);
        }
        settings.findViewById(R.id.clear_map_cache_layout).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> !tiles.exists());
        assertFalse(new File(tiles, "1.png").exists());
    }

    private static CompoundButton findSwitch(android.view.View view) {
        if (view instanceof CompoundButton) {
            return (CompoundButton) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                CompoundButton found = findSwitch(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
