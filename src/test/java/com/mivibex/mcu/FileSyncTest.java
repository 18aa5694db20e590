package com.mivibex.mcu;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.mivibex.adapter.BVDB_StorageFileInfo;
import com.mivibex.service.MCUApplication;
import com.mivibex.sqlite.MCUDBHelper;
import com.mivibex.sqlite.StorageFileDBTools;
import com.mivibex.testsupport.TestApp;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A photo waiting at start goes up to the platform; two photos go up from the upload
 * screen, after choosing an FTP server (on this machine) in the upload settings.
 */
@RunWith(RobolectricTestRunner.class)
public class FileSyncTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private FtpServer server;
    private int port;
    private File home;

    @Before
    public void setUp() throws Exception {
        home = temp.newFolder("ftp");
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        FtpServerFactory serverFactory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(port);
        serverFactory.addListener("default", listener.createListener());
        serverFactory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
        BaseUser user = new BaseUser();
        user.setName("mcp");
        user.setPassword("secret");
        user.setHomeDirectory(home.getAbsolutePath());
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        serverFactory.getUserManager().save(user);
        server = serverFactory.createServer();
        server.start();
    }

    @After
    public void tearDown() {
        ServiceTestSupport.tearDown();
        server.stop();
    }

    @Test
    public void aPhotoWaitingAtStartIsUploadedToThePlatform() throws Exception {
        // the storage has room; a photo waits for its upload
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19);
        MCUApplication mcu = (MCUApplication) RuntimeEnvironment.getApplication();
        File dir = temp.newFolder("photos");
        Files.write(new File(dir, "20260101_080000.jpg").toPath(), new byte[]{1, 2, 3, 4});
        BVDB_StorageFileInfo info = new BVDB_StorageFileInfo();
        info.szFileName = "20260101_080000.jpg";
        info.szFilePath = dir.getPath();
        info.iFileType = 2;     // photo
        info.iUpLoadStatus = 1;     // waiting for its upload
        StorageFileDBTools tools = new StorageFileDBTools(new MCUDBHelper(mcu));
        tools.insert(info);
        tools.close();

        // from the start (the phone's storage mounted): once logged in, the start-up check uploads
        // it to the platform (the default upload)
        LauncherTestSupport.startFromLauncher();
        TestApp.login(mcu);
        StorageFileDBTools check = new StorageFileDBTools(new MCUDBHelper(mcu));
        ServiceTestSupport.idleUntil(() -> check.queryFileUploadStatus("20260101_080000.jpg") == 2);
        check.close();
    }

    @Test
    public void uploadsTwoPhotosToTheFtpServer() throws Exception {
        // the storage has room (else the app's circular storage deletes the oldest files)
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19);
        MCUApplication mcu = ServiceTestSupport.startService();
        File dir = temp.newFolder("photos");
        StorageFileDBTools tools = new StorageFileDBTools(new MCUDBHelper(mcu));
        for (String name : new String[]{"20260101_080000.jpg", "20260101_080100.jpg"}) {
            Files.write(new File(dir, name).toPath(), new byte[]{1, 2, 3, 4});
            BVDB_StorageFileInfo info = new BVDB_StorageFileInfo();
            info.szFileName = name;
            info.szFilePath = dir.getPath();
            info.iFileType = 2;     // photo
            info.iUpLoadStatus = 0;
            tools.insert(info);
        }
        tools.close();

        // the upload settings: FTP, to the server on this machine
        FileSyncSettingActivity settings = Robolectric.buildActivity(FileSyncSettingActivity.class,
                new Intent(mcu, FileSyncSettingActivity.class)).setup().get();
        settings.findViewById(R.id.sync_type_switch_layout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        ServiceTestSupport.idleUntil(() -> settings.findViewById(R.id.ftp_server_ip_edit).isShown());
        ((EditText) settings.findViewById(R.id.ftp_server_ip_edit)).setText("127.0.0.1");
        ((EditText) settings.findViewById(R.id.ftp_server_port_edit)).setText(String.valueOf(port));
        ((EditText) settings.findViewById(R.id.ftp_username_edit)).setText("mcp");
        ((EditText) settings.findViewById(R.id.ftp_file_path_edit)).setText("upload");
        // a mistake: no password
        settings.findViewById(R.id.save_btn).performClick();
        assertEquals(settings.getString(R.string.BwInfoNotEmpty), TestApp.message());
        ((EditText) settings.findViewById(R.id.ftp_password_edit)).setText("secret");
        settings.findViewById(R.id.save_btn).performClick();
        assertEquals(settings.getString(R.string.SaveSuccess), TestApp.message());

        // the upload screen, opened from the home grid: select all, through the title row, and upload
        FileSyncActivity screen = Robolectric.buildActivity(FileSyncActivity.class,
                new Intent(mcu, FileSyncActivity.class)).setup().get();
        ListView photos = screen.findViewById(R.id.sync_view_pager).findViewById(R.id.photo_sync_list);
        assertEquals(3, photos.getAdapter().getCount());     // the title row and the two photos
        View title = photos.getAdapter().getView(0, null, photos);
        title.findViewById(R.id.expandable_checkbox).performClick();
        screen.findViewById(R.id.sync_view_pager).findViewById(R.id.photo_sync_up).performClick();

        File remote = new File(home, "upload/UA_" + mcu.getMcuShareDate().getDeviceID() + "/Photos");
        StorageFileDBTools check = new StorageFileDBTools(new MCUDBHelper(mcu));
        ServiceTestSupport.idleUntil(() -> check.queryFileUploadStatus("20260101_080000.jpg") == 2
                && check.queryFileUploadStatus("20260101_080100.jpg") == 2);
        check.close();
        assertTrue(new File(remote, "20260101_080000.jpg").isFile());
        assertTrue(new File(remote, "20260101_080100.jpg").isFile());
    }
}
