package com.mivibex.mcu;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.TextView;

import com.mivibex.adapter.BVCU_ServerParam;
import com.mivibex.adapter.BVPU_ServerParam;
import com.mivibex.conf.ConfManager;
import com.mivibex.conf.ConfObserver;
import com.mivibex.entity.SixPalaceItem;
import com.mivibex.service.MCUApplication;
import com.mivibex.service.MainService;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Test side of the screens M to Z: opens screens the way the app does (from the intent the
 * previous screen started), taps home-grid tiles and reads the app's toasts, which CustomToast adds
 * to the window manager.
 */
final class Screens2TestSupport {

    private Screens2TestSupport() {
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
     * Starts MainService and logs in to the platform stand-in on this machine, as the login screen
     * does with these parameters.
     */
    static MCUApplication login() {
        MCUApplication mcu = (MCUApplication) RuntimeEnvironment.getApplication();
        Robolectric.buildService(MainService.class).create();
        BVCU_ServerParam serverParam = new BVCU_ServerParam();
        serverParam.szServerAddr = "127.0.0.1";
        serverParam.iServerPort = 9701;
        serverParam.szClientID = "PU_TEST01";
        serverParam.szUserName = "user";
        serverParam.szPassword = "pw";
        mcu.setServerParam(serverParam);
        mcu.getConnection().login(serverParam, new BVPU_ServerParam());
        idleUntil(() -> mcu.getMcuShareDate().isLogin());
        return mcu;
    }

    /**
     * Drops what a test's app left in static state: the default EventBus, which init() installs
     * once per process, and the conference manager and lists that MainService sets up.
     */
    static void resetEventBus() throws Exception {
        Field field = EventBus.class.getDeclaredField("defaultInstance");
        field.setAccessible(true);
        field.set(null, null);
        ReflectionHelpers.setStaticField(ConfManager.class, "bInitialize", false);
        ConfObserver.clearAllListsAboutConf();
    }

    /** Runs the main looper until the condition holds; answers may come from other threads. */
    static void idleUntil(BooleanSupplier condition) {
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("condition not reached");
    }

    /** True while a toast with this text is shown. */
    static boolean toastShows(Context context, String text) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        ShadowWindowManagerImpl shadow = Shadow.extract(wm);
        for (View view : shadow.getViews()) {
            if (findText(view, text)) {
                return true;
            }
        }
        return false;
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

    private static boolean findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (findText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The activity the given one started last, built from that intent, or fails if none. */
    static <T extends Activity> T openNext(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + expected.getSimpleName() + " to be started, got " + intent);
        }
        return Robolectric.buildActivity(expected, intent).setup().get();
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
