package com.mivibex.common;

import static com.mivibex.testsupport.TestApp.idleUntil;
import static com.mivibex.testsupport.TestApp.toastShows;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mivibex.adapter.BVCU_ServerParam;
import com.mivibex.adapter.BVDB_StorageFileInfo;
import com.mivibex.adapter.BVPU_FtpInfo;
import com.mivibex.entity.FTPParam;
import com.mivibex.mcu.R;
import com.mivibex.photosync.SnapPhotoSync;
import com.mivibex.service.MCUApplication;
import com.mivibex.sqlite.MCUDBHelper;
import com.mivibex.sqlite.StorageFileDBTools;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * FTP upload of recorded files to an FTP server on this machine (its address set in the FTP
 * settings): the files land in the device's Videos folder there and their rows are marked
 * uploaded; a login the server refuses is reported to the user; photos synced one after another
 * each reach the server.
 */
@RunWith(RobolectricTestRunner.class)
public class FTPManagerUploadTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private FtpServer server;
    private int port;
    private File home;
    private MCUApplication mcu;

    @Before
    public void setUp() throws Exception {
        clearStatic(FTPManager.class, "instance");
        mcu = (MCUApplication) RuntimeEnvironment.getApplication();
        home = temp.newFolder("ftp");
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        FtpServerFactory serverFactory = new FtpServerFactory();
        ListenerFactory listenerFactory = new ListenerFactory();
        listenerFactory.setServerAddress("127.0.0.1");
        listenerFactory.setPort(port);
        serverFactory.addListener("default", listenerFactory.createListener());
        serverFactory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
        BaseUser user = new BaseUser();
        user.setName("mcp");
        user.setPassword("secret");
        user.setHomeDirectory(home.getAbsolutePath());
        List<Authority> authorities = Collections.singletonList(new WritePermission());
        user.setAuthorities(authorities);
        serverFactory.getUserManager().save(user);
        server = serverFactory.createServer();
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        clearStatic(FTPManager.class, "instance");
    }

    @Test
    public void twoRecordedFilesReachTheServer() throws Exception {
        File dir = new File(MCUPath.MPU_PATH_VIDEO);
        assertTrue(dir.isDirectory() || dir.mkdirs());
        File first = record(dir, "20240101_120000.mp4", 70000);
        File second = record(dir, "20240101_121000.mp4", 1000);
        mcu.getMPUApplication().getMpuShareDate().setFtpParam(param("secret"));

        List<String> uploaded = new CopyOnWriteArrayList<>();
        FTPManager manager = FTPManager.getInstance(mcu);
        manager.addUploadCallback(new FTPManager.OnFileUploadCallback() {
            @Override
            public void onUploadProgress(String filename, int fileType, int progress) {
            }

            @Override
            public void onUploadResult(String filename, String remoteName, int fileType, int status) {
                if (status == FTPManager.ResultCodeSuccess) {
                    uploaded.add(filename);
                }
            }
        });
        manager.addToUploadQueue(Arrays.asList(first, second), 1);
        assertEquals(FTPManager.ResultCodeSuccess, manager.startUpload());
        idleUntil(() -> uploaded.size() == 2 && !manager.isUploading(), 1000);

        File remoteDir = new File(home, "upload/UA_" + mcu.getMcuShareDate().getDeviceID() + "/Videos");
        assertArrayEquals(Files.readAllBytes(first.toPath()), Files.readAllBytes(new File(remoteDir, first.getName()).toPath()));
        assertArrayEquals(Files.readAllBytes(second.toPath()), Files.readAllBytes(new File(remoteDir, second.getName()).toPath()));
        StorageFileDBTools tools = new StorageFileDBTools(new MCUDBHelper(mcu));
        assertEquals(2, tools.queryFileUploadStatus(first.getName()));
        assertEquals(2, tools.queryFileUploadStatus(second.getName()));
        tools.close();
    }

    @Test
    public void aQueuedFileDeletedBeforeItsUploadIsReportedOnce() throws Exception {
        File dir = new File(MCUPath.MPU_PATH_VIDEO);
        assertTrue(dir.isDirectory() || dir.mkdirs());
        File gone = record(dir, "20240103_090000.mp4", 800);
        File kept = record(dir, "20240103_091000.mp4", 900);
        mcu.getMPUApplication().getMpuShareDate().setFtpParam(param("secret"));

        List<String> results = new CopyOnWriteArrayList<>();
        FTPManager manager = FTPManager.getInstance(mcu);
        manager.addUploadCallback(new FTPManager.OnFileUploadCallback() {
            @Override
            public void onUploadProgress(String filename, int fileType, int progress) {
            }

            @Override
            public void onUploadResult(String filename, String remoteName, int fileType, int status) {
                results.add(filename + ":" + status);
            }
        });
        manager.addToUploadQueue(Arrays.asList(gone, kept), 1);
        assertTrue(gone.delete());
        manager.startUpload();
        idleUntil(() -> results.contains(kept.getName() + ":" + FTPManager.ResultCodeSuccess) && !manager.isUploading(), 1000);

        assertEquals(Arrays.asList(gone.getName() + ":" + FTPManager.ResultCodeNoExist,
                kept.getName() + ":" + FTPManager.ResultCodeSuccess), results);
    }

    @Test
    public void aRefusedLoginIsReported() throws Exception {
        File dir = new File(MCUPath.MPU_PATH_VIDEO);
        assertTrue(dir.isDirectory() || dir.mkdirs());
        File file = record(dir, "20240102_080000.mp4", 500);
        mcu.getMPUApplication().getMpuShareDate().setFtpParam(param("wrong"));

        FTPManager manager = FTPManager.getInstance(mcu);
        manager.addToUploadQueue(Collections.singletonList(file), 1);
        manager.startUpload();
        String refused = mcu.getString(R.string.LoginFTPServerFailed);
        idleUntil(() -> !manager.isUploading() && toastShows(mcu, refused), 1000);
        assertEquals(0, home.list().length);
    }

    @Test
    public void aSecondPhotoSyncReachesTheServerToo() throws Exception {
        BVCU_ServerParam serverParam = new BVCU_ServerParam();
        serverParam.szClientID = "PU_TEST01";
        mcu.setServerParam(serverParam);
        BVPU_FtpInfo ftp = new BVPU_FtpInfo();
        ftp.szAddr = "127.0.0.1";
        ftp.iPort = port;
        ftp.szUserName = "mcp";
        ftp.szPassword = "secret";
        SnapPhotoSync sync = new SnapPhotoSync(mcu, ftp);
        List<Integer> results = new CopyOnWriteArrayList<>();
        sync.setOnResultHandler(new SnapPhotoSync.OnNRUResultHandler() {
            @Override
            public void onDownloadResult(int token, int result, String filePath) {
            }

            @Override
            public void onUploadProgress(int token, int progress, String filePath) {
            }

            @Override
            public void onUploadResult(int token, int result, String remotePath, String FTPID) {
                results.add(result);
            }
        });
        File dir = new File(MCUPath.MCU_PATH_TEMP);
        assertTrue(dir.isDirectory() || dir.mkdirs());
        File first = new File(dir, "snap1.jpg");
        File second = new File(dir, "snap2.jpg");
        Files.write(first.toPath(), new byte[300]);
        Files.write(second.toPath(), new byte[400]);

        // Each sync logs in and out again on the same client.
        sync.upSingleFileToNRU(first.getPath(), 1);
        idleUntil(() -> results.size() == 1, 1000);
        sync.upSingleFileToNRU(second.getPath(), 2);
        idleUntil(() -> results.size() == 2, 1000);

        assertEquals(Arrays.asList(0, 0), results);
    }

    private FTPParam param(String password) {
        FTPParam param = new FTPParam();
        param.setServerIPAddr("127.0.0.1");
        param.setServerPort(port);
        param.setUsername("mcp");
        param.setPassword(password);
        param.setFilePath("upload/");
        return param;
    }

    /** A recorded file and its row in the storage database, as the recorder leaves them. */
    private File record(File dir, String name, int size) throws Exception {
        File file = new File(dir, name);
        byte[] data = new byte[size];
        for (int i = 0; i < size; i++) {
            data[i] = (byte) (i * 31 + name.length());
        }
        Files.write(file.toPath(), data);
        BVDB_StorageFileInfo info = new BVDB_StorageFileInfo();
        info.szFileName = name;
        info.szFilePath = dir.getAbsolutePath();
        info.iFileType = 1;
        info.iUpLoadStatus = 1;
        StorageFileDBTools tools = new StorageFileDBTools(new MCUDBHelper(mcu));
        tools.insert(info);
        tools.close();
        return file;
    }

    private static void clearStatic(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
