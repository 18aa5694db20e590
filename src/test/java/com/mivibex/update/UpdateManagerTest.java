package com.mivibex.update;

import static com.mivibex.testsupport.TestApp.idleUntil;
import static com.mivibex.testsupport.TestApp.toastShows;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Environment;

import com.mivibex.adapter.BVCU_PUCFG_UpdateStatus;
import com.mivibex.mcu.CheckUpdateDialog;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;
import com.mivibex.service.MainService;
import com.mivibex.stubs.shadows.PlatformServer;
import com.mivibex.testsupport.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The manual update check asks the update server (set as custom server, on this machine) for
 * update.json and offers the update only when the listed version is newer than the installed one.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {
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
    public void aNewerVersionIsOfferedAndTheSameOneIsNot() throws Exception {
        MCUApplication mcu = (MCUApplication) RuntimeEnvironment.getApplication();
        int installed = mcu.getPackageManager().getPackageInfo(mcu.getPackageName(), 0).versionCode;
        mcu.getSharedTools().setShareString("custom_server", "http://127.0.0.1:" + server.getPort());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        server.enqueue(updateList(installed + 1));
        new UpdateManager(activity).checkUpdate();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof CheckUpdateDialog, 500);
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/update.json", request.getPath());
        ShadowDialog.getLatestDialog().dismiss();
        ShadowDialog.reset();

        server.enqueue(updateList(installed));
        new UpdateManager(activity).checkUpdate();
        String noUpdate = mcu.getString(R.string.soft_update_no);
        idleUntil(() -> toastShows(mcu, noUpdate), 500);
        assertFalse(ShadowDialog.getLatestDialog() instanceof CheckUpdateDialog);
    }

    /**
     * The platform pushes an upgrade package: it lands as the app's download (mcp.apk) and, not a
     * newer build of this app, is refused by the check before installing; the platform reads that.
     */
    @Test
    public void aPushedPackageIsDownloadedAndRefusedWhenNotANewerBuildOfThisApp() throws Exception {
        MCUApplication mcu = (MCUApplication) RuntimeEnvironment.getApplication();
        shadowOf(mcu).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildService(MainService.class).create();
        TestApp.login(mcu);

        byte[] pkg = "not a build of this app".getBytes(StandardCharsets.UTF_8);
        PlatformServer.platformPushesUpgrade(pkg, "mcp_v2.apk");
        idleUntil(() -> mcu.getMPUApplication().getMpuShareDate().getUpgradeStateEntity().getError() != 0);
        assertArrayEquals(pkg, Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "mcp.apk").toPath()));
        int query = PlatformServer.platformReadsUpgradeStatus();
        idleUntil(() -> PlatformServer.answer(query) != null);
        BVCU_PUCFG_UpdateStatus status = (BVCU_PUCFG_UpdateStatus) PlatformServer.answer(query).command.stMsgContent.pData;
        assertEquals(-1, status.iPercent);          // no longer downloading or installing
        assertEquals(-65511, status.iSpeed);        // the error: refused by the check (a failed download is -65536)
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
