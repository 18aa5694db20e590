package com.mivibex.mcu;

import static com.mivibex.mcu.LauncherTestSupport.grantAppPermissions;
import static com.mivibex.testsupport.TestApp.idleUntil;
import static com.mivibex.mcu.LauncherTestSupport.login;
import static com.mivibex.mcu.LauncherTestSupport.openNext;
import static com.mivibex.mcu.LauncherTestSupport.tapTile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.mivibex.common.EventBusMessage;
import com.mivibex.entity.SixPalaceItem;
import com.mivibex.service.MCUApplication;
import com.mivibex.stubs.shadows.PlatformServer;
import com.mivibex.view.MapBottomFuncBar;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.config.Configuration;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
import org.osmdroid.util.MapTileIndex;
import org.osmdroid.views.MapView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Map: the map opens from the home grid on the default platform; its settings show all
 * devices and clear the tile cache. On another platform the map tile stays shut. The map source
 * chosen in the local settings is the one the map screen loads its tiles from, and the fence
 * drawing tools show only while a fence is drawn.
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

    @Test
    public void chosenMapSourceIsUsedAndFenceToolsShowOnlyWhileDrawing() throws Exception {
        grantAppPermissions();
        login();

        // local settings: tap "Map" and choose the Google tiles
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        PreferenceFragment settings = (PreferenceFragment) setting.getFragmentManager().findFragmentById(R.id.setting_fragment_layout);
        ListPreference choice = (ListPreference) settings.findPreference("KeyMap");
        ListView rows = settings.getView().findViewById(android.R.id.list);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (rows.getAdapter().getItem(i) == choice) {
                rows.performItemClick(null, i, i);
            }
        }
        android.app.AlertDialog sources = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(setting.getString(R.string.MapGoogleTiles), sources.getListView().getAdapter().getItem(2).toString());
        sources.getListView().performItemClick(null, 2, 2);
        // the choice closes the list through a step posted to its window, which this host leaves
        // pending: closed here as it is on a device
        sources.dismiss();
        ShadowLooper.idleMainLooper();
        assertEquals("2", choice.getValue());

        // the map screen loads Google's tiles
        MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        MapView mapView = map.findViewById(R.id.osm_map);
        String tile = ((OnlineTileSourceBase) mapView.getTileProvider().getTileSource()).getTileURLString(MapTileIndex.getTileIndex(10, 1, 2));
        assertEquals("http://www.google.com/maps/vt?lyrs=m@189&hl=en&x=1&y=2&z=10", tile);

        // fence tools: hidden until a fence is set up and drawn, hidden again on cancel
        View fence = map.findViewById(R.id.osm_map_electronic_fence_btn);
        View cancel = map.findViewById(R.id.osm_map_electronic_fence_cancel_btn);
        assertTrue(fence.isShown());
        assertFalse(cancel.isShown());
        fence.performClick();
        Dialog fenceSetting = ShadowDialog.getLatestDialog();
        ((EditText) fenceSetting.findViewById(R.id.et_fence_name)).setText("Yard");
        fenceSetting.findViewById(R.id.btn_save).performClick();
        assertTrue(cancel.isShown());
        assertTrue(map.findViewById(R.id.osm_map_electronic_fence_create_btn).isShown());
        assertFalse(fence.isShown());
        cancel.performClick();
        assertFalse(cancel.isShown());
        assertTrue(fence.isShown());
    }

    @Test
    public void failedTalkFromTheVideoPreviewLeavesThePreviewOpen() {
        PlatformServer.addDevice("PU_CAM01", "Gate", true, 31.23, 121.47);
        grantAppPermissions();
        MCUApplication mcu = login();
        idleUntil(() -> mcu.getSession().findPUChannelInfo("PU_CAM01") != null);
        MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        MapBottomFuncBar bar = map.findViewById(R.id.map_activity_bottom_func_bar);
        // the camera chosen in the map's device list
        mcu.getSharedTools().setShareString("deviceID", "PU_CAM01");
        bar.findViewById(R.id.map_bottom_func_bar_video_audio_image).performClick();
        PopupWindow preview = shadowOf(mcu).getLatestPopupWindow();
        assertTrue(preview.isShowing());

        // the camera drops off the platform; talk from the preview's own talk button then fails
        PlatformServer.deviceGoesOffline("PU_CAM01");
        android.view.ViewGroup content = (android.view.ViewGroup) preview.getContentView();
        content.getChildAt(content.getChildCount() - 1).performClick();
        idleUntil(() -> mcu.getTalkToken() == 0);

        // the video is still open, and so is its window
        assertTrue(bar.bOpenAudioVideo());
        assertTrue(preview.isShowing());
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
