package com.mivibex.mcu;

import static com.mivibex.mcu.LauncherTestSupport.grantAppPermissions;
import static com.mivibex.testsupport.TestApp.idleUntil;
import static com.mivibex.mcu.LauncherTestSupport.openNext;
import static com.mivibex.mcu.LauncherTestSupport.tapTile;
import static com.mivibex.testsupport.TestApp.toastShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceFragment;
import android.widget.EditText;

import com.mivibex.entity.SixPalaceItem;
import com.mivibex.service.MCUApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.InetAddress;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/**
 * Software update: the version screen, reached from the local settings, asks the update
 * server given as custom server (on this machine) for update.json; a newer version is offered, the
 * installed one is not, and without a network nothing is asked.
 */
@RunWith(RobolectricTestRunner.class)
public class VersionActivityTest {
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void newerVersionIsOfferedSameIsNotAndNoNetworkIsRefused() throws Exception {
        MCUApplication mcu = (MCUApplication) RuntimeEnvironment.getApplication();
        grantAppPermissions();
        int installed = mcu.getPackageManager().getPackageInfo(mcu.getPackageName(), 0).versionCode;
        SixPalaceMainActivity home = Robolectric.buildActivity(SixPalaceMainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(tapTile(home, SixPalaceItem.Type.SETTING));
        SettingActivity setting = openNext(home, SettingActivity.class);
        // the "software update" entry of the settings list
        PreferenceFragment preferences = (PreferenceFragment) setting.getFragmentManager().findFragmentById(R.id.setting_fragment_layout);
        Intent entry = preferences.findPreference("Updated").getIntent();
        assertEquals(VersionActivity.class.getName(), entry.getComponent().getClassName());
        VersionActivity version = Robolectric.buildActivity(VersionActivity.class, entry).setup().get();

        // the update server of this site
        ((EditText) version.findViewById(R.id.custom_server_edit)).setText("http://127.0.0.1:" + server.getPort());
        assertEquals("http://127.0.0.1:" + server.getPort(), mcu.getSharedTools().getShareString("custom_server", ""));

        // without a network nothing is asked
        ConnectivityManager cm = (ConnectivityManager) mcu.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo info : cm.getAllNetworkInfo()) {
            shadowOf(cm).setNetworkInfo(info.getType(), ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    info.getType(), 0, false, NetworkInfo.State.DISCONNECTED));
        }
        version.findViewById(R.id.check_update).performClick();
        assertTrue(toastShows(mcu, mcu.getString(R.string.soft_update_no_network)));
        assertEquals(0, server.getRequestCount());

        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        server.enqueue(updateList(installed + 1));
        version.findViewById(R.id.check_update).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof CheckUpdateDialog);
        assertEquals("/update.json", server.takeRequest(5, TimeUnit.SECONDS).getPath());
        ShadowDialog.getLatestDialog().dismiss();
        ShadowDialog.reset();

        server.enqueue(updateList(installed));
        version.findViewById(R.id.check_update).performClick();
        idleUntil(() -> toastShows(mcu, mcu.getString(R.string.soft_update_no)));
        assertFalse(ShadowDialog.getLatestDialog() instanceof CheckUpdateDialog);
    }

    /** One entry for each build name, so the check finds its own whatever the build. */
    private static MockResponse updateList(int version) {
        StringBuilder json = new StringBuilder("{\"update\":[");
        String[] names = {"MCP", "MCP_S", "MCP_Launcher"};
        for (int i = 0; i < names.length; i++) {
            if (i > 0) {
                json.append(',');
            }
            json.append("{\"name\":\"").append(names[i]).append("\",\"version\":").append(version)
                    .append(",\"url\":\"http://127.0.0.1/mcu.apk\"}");
        }
        json.append("]}");
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(json.toString());
    }
}
