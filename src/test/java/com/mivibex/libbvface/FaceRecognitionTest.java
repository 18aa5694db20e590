package com.mivibex.libbvface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.util.Base64;
import android.widget.EditText;

import com.arcsoft.face.ErrorInfo;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mivibex.libbvface.common.FaceManager;
import com.mivibex.libbvface.common.FaceStateEntity;
import com.mivibex.libbvface.common.FaceStateType;
import com.mivibex.libbvface.entity.FaceAlarmRecord;
import com.mivibex.libbvface.entity.FaceUploadResult;
import com.mivibex.libbvface.entity.LocalAddPersonImageInfo;
import com.mivibex.libbvface.entity.LocalFaceRegisterInfo;
import com.mivibex.libbvface.entity.PostFacePersonEntity;
import com.mivibex.libbvface.entity.WebSocketAlarmEntity;
import com.mivibex.libbvface.sqlite.FaceAlarmRecordDBTools;
import com.mivibex.libbvface.sqlite.FaceDBAdapter;
import com.mivibex.libbvface.sqlite.FaceDBHelper;
import com.mivibex.libbvface.sqlite.LocalAddPersonImageInfoDBTools;
import com.mivibex.libbvface.sqlite.LocalFaceRegisterInfoDBTools;
import com.mivibex.libbvface.util.FaceHttpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.security.KeyStore;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Face recognition against a local stand-in of the face server: persons registered offline are
 * reported once the server is reachable, alarms pushed by the server are kept with their pictures,
 * and the face engine stays off while its licence is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FaceRecognitionTest {

    private MockWebServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        // The face module keeps process-wide singletons bound to the first context they saw.
        for (Class<?> c : new Class<?>[]{FaceDBHelper.class, FaceManager.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        context = RuntimeEnvironment.getApplication();
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String body = request.getBody().clone().readUtf8();
                if (body.contains("Wang Wu")) {
                    return new MockResponse().setBody("{\"code\":3,\"msg\":\"person already exists\"}");
                }
                return new MockResponse().setBody("{\"code\":0,\"msg\":\"ok\"}");
            }
        });
        server.start();
        String root = server.url("/").toString();
        FaceHttpUtils.updateData(root, root, "token");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private static void clearStatic(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    private static LocalFaceRegisterInfo person(String name, String idNumber) {
        PostFacePersonEntity entity = new PostFacePersonEntity();
        entity.name = name;
        entity.id_type = "111";
        entity.id_number = idNumber;
        LocalFaceRegisterInfo info = new LocalFaceRegisterInfo();
        info.setUid(idNumber);
        info.setUrl(FaceHttpUtils.NEW_API_BVALG_PERSON);
        info.setEntity(entity);
        info.setFaceFeature(new byte[]{1, 2, 3, 4});
        return info;
    }

    @Test
    public void offlineRegistrationsAreReportedAndARefusedOneStaysPending() throws Exception {
        LocalFaceRegisterInfoDBTools tools = new LocalFaceRegisterInfoDBTools(FaceDBHelper.getInstance(context));
        assertTrue(tools.insert(context, person("Zhang San", "110101199001010011")) >= 0);
        assertTrue(tools.insert(context, person("Li Si", "110101199001010022")) >= 0);
        assertTrue(tools.insert(context, person("Wang Wu", "110101199001010033")) >= 0);
        tools.close();
        assertTrue(FaceManager.getInstance(context).hasLocalInfo());

        List<FaceUploadResult> results = FaceManager.getInstance(context).checkFaceRegisterInfo();

        assertEquals(3, results.size());
        int succeeded = 0;
        FaceUploadResult refused = null;
        for (FaceUploadResult result : results) {
            if (result.isSuccess()) {
                succeeded++;
            } else {
                refused = result;
            }
        }
        assertEquals(2, succeeded);
        assertEquals("person already exists", refused.getMessage());
        assertFalse(refused.isNoPermission());
        for (int i = 0; i < 3; i++) {
            RecordedRequest request = server.takeRequest(1, TimeUnit.SECONDS);
            assertEquals("/bvalg/v2/person", request.getPath());
        }

        // The next report purges the two uploaded persons and retries only the refused one.
        results = FaceManager.getInstance(context).checkFaceRegisterInfo();
        assertEquals(1, results.size());
        assertFalse(results.get(0).isSuccess());

        // A picture added offline to a known person is sent with its saved parameters.
        LocalAddPersonImageInfoDBTools imageTools = new LocalAddPersonImageInfoDBTools(FaceDBHelper.getInstance(context));
        LocalAddPersonImageInfo image = new LocalAddPersonImageInfo();
        image.setUid("img-1");
        image.setUrl(FaceHttpUtils.NEW_API_BVALG_PUT_PERSON_IMAGE + "person-7");
        image.setParamJson("{\"image_list_add\":[\"AAEC\"]}");
        assertTrue(imageTools.insert(context, image) >= 0);
        imageTools.close();
        server.takeRequest(1, TimeUnit.SECONDS);
        results = FaceManager.getInstance(context).checkAddPersonImageInfo();
        assertEquals(1, results.size());
        assertTrue(results.get(0).isSuccess());
        RecordedRequest put = server.takeRequest(1, TimeUnit.SECONDS);
        assertEquals("/bvalg/v2/person/add_image/person-7", put.getPath());
        assertEquals("{\"image_list_add\":[\"AAEC\"]}", put.getBody().readUtf8());
    }

    @Test
    public void aSyncStatementTheLocalCopyRefusesIsAskedForAgain() throws Exception {
        // The face database as downloaded from the server: version 1, synced to id 0, holding person p0.
        File file = new File(context.getFilesDir(), "databases/sqlite.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE data_sync_ids (last_id INTEGER, data_version INTEGER)");
        db.execSQL("INSERT INTO data_sync_ids VALUES (0, 1)");
        db.execSQL("CREATE TABLE people (uid TEXT PRIMARY KEY, name TEXT, id_type TEXT, id_number TEXT, gender_code INTEGER,"
                + " household_register_address TEXT, address TEXT, phone TEXT, email TEXT, qq TEXT, info TEXT)");
        db.execSQL("INSERT INTO people (uid, name) VALUES ('p0', 'Zhao Liu')");
        db.execSQL("CREATE TABLE person_images (uid TEXT, fk_person_uid TEXT, third_image_uid TEXT)");
        db.execSQL("CREATE TABLE labels (uid TEXT, name TEXT, info TEXT)");
        db.execSQL("CREATE TABLE person_with_labels (uid TEXT, fk_person_uid TEXT, fk_label_uid TEXT)");
        db.close();
        clearStatic(FaceDBAdapter.class, "instance");
        clearStatic(FaceWebSocketListenerV2.class, "faceWebSocketListener");
        // The server's changes 1 to 3; the local copy refuses 2, as it holds p0 already.
        String[] sql = {"INSERT INTO people (uid, name) VALUES ('p1', 'Li Si')",
                "INSERT INTO people (uid, name) VALUES ('p0', 'Zhao Liu')",
                "INSERT INTO people (uid, name) VALUES ('p3', 'Wang Wu')"};
        List<Integer> asked = new CopyOnWriteArrayList<>();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                int start = new Gson().fromJson(request.getBody().readUtf8(), JsonObject.class).get("start_id").getAsInt();
                asked.add(start);
                StringBuilder list = new StringBuilder();
                for (int id = start; id <= 3; id++) {
                    list.append(id > start ? "," : "").append("{\"id\":").append(id)
                            .append(",\"tab_name\":\"people\",\"crud_type\":\"insert\",\"sql\":\"").append(sql[id - 1]).append("\"}");
                }
                return new MockResponse().setBody("{\"code\":0,\"data_version\":1,\"end_id\":3,\"data_list\":[" + list + "]}");
            }
        });

        // The server pushes change 3; the device pages in what it missed.
        FaceWebSocketListenerV2.getInstance(context).onMessage(null, "{\"type\":\"sqlite_sync\",\"object\":{\"sqlite_sync\":"
                + "{\"id\":3,\"tab_name\":\"people\",\"crud_type\":\"insert\",\"sql\":\"" + sql[2] + "\"}}}");

        // The device stays synced to 1 and asks for 2 again, rather than passing over it.
        assertEquals(Arrays.asList(1, 2), asked);
        assertEquals(1, FaceDBAdapter.getInstance(context).getSqliteDBLastID());
    }

    @Test
    public void serverAlarmsAreKeptWithTheirPicturesAndOneWithoutIdIsDropped() throws Exception {
        FaceManager manager = FaceManager.getInstance(context);
        manager.setSaveAlarm(true);
        Gson gson = new Gson();
        String picture = Base64.encodeToString(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3}, Base64.NO_WRAP);
        for (String uid : new String[]{"alarm-1", "alarm-2", ""}) {
            String json = "{\"uid\":\"" + uid + "\",\"name\":\"face\",\"resources\":{\"images\":[{\"key\":\"lib1\",\"fileId\":\"file-"
                    + uid + "\",\"data\":\"" + picture + "\"}]}}";
            manager.onAlarmMessage(gson.fromJson(json, WebSocketAlarmEntity.class));
        }

        // The pictures are written, and their records stored, on a worker thread.
        File recognized = new File(context.getCacheDir(), "recognized");
        long deadline = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < deadline) {
            String[] names = recognized.list();
            if (names != null && names.length == 2) {
                break;
            }
            Thread.sleep(50);
        }
        Thread.sleep(300);
        FaceAlarmRecordDBTools tools = new FaceAlarmRecordDBTools(FaceDBHelper.getInstance(context));
        List<FaceAlarmRecord> records = tools.getAll();
        tools.close();
        assertEquals(2, records.size());
        for (FaceAlarmRecord record : records) {
            assertEquals(FaceAlarmRecord.SOURCE_REMOTE, record.getSource());
            assertEquals(1, record.getDataRecordList().size());
            File picFile = new File(record.getDataRecordList().get(0).getLocalPath());
            assertTrue(picFile.exists());
            assertEquals(5, picFile.length());
        }
    }

    @Test
    public void aFaceServerWithAnUntrustedCertificateGetsNoRequest() throws Exception {
        // the server's certificate is self-signed, so no authority the device trusts vouches for it
        File store = new File(context.getCacheDir(), "face-server.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keystore", store.getPath(), "-storepass", "secret", "-keyalg", "RSA", "-dname", "CN=localhost")
                .inheritIO().start();
        assertEquals(0, keytool.waitFor());
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            keyStore.load(in, "secret".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "secret".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        server.useHttps(tls.getSocketFactory(), false);

        assertEquals("", FaceHttpUtils.get(server.url("/bvcsp/v1/auth/userinfo").toString()));
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void deletingTheFirstDigitOfThePortClearsTheField() {
        FaceSettingActivity screen = Robolectric.buildActivity(FaceSettingActivity.class).setup().get();
        EditText port = screen.findViewById(R.id.dialog_face_upload_server_port_edit);
        port.setText("10");
        port.setSelection(1);

        // Port 0 is out of range and is removed, as the user's edit left the cursor at the start.
        port.getText().delete(0, 1);

        assertEquals("", port.getText().toString());
    }

    @Test
    public void engineStaysOffWhenItsLicenceIsRefused() {
        List<FaceStateEntity> states = new ArrayList<>();
        FaceHelper.setFaceStateCallBack(states::add);
        FaceHelper.setSzAppID("appId");
        FaceHelper.setSzSdkKey("sdkKey");
        FaceHelper.setSzActiveKey("ABCD-EFGH-IJKL-MNOP");
        FaceConfig.mLocalFaceParam.bFaceCheck = true;

        FaceHelper helper = new FaceHelper(context);
        helper.activeAndInitFace(context, 2);

        long deadline = System.currentTimeMillis() + 5000;
        while (states.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(1, states.size());
        assertEquals(FaceStateType.Active_Result, states.get(0).enumStateType);
        assertTrue((int) states.get(0).object != ErrorInfo.MOK);

        // Without an engine a preview frame finds no face.
        helper.initPreviewData(0, 640, 480, 640, 480);
        helper.previewFrameProcess(new byte[640 * 480 * 3 / 2]);
        assertEquals(FaceStateType.Auto_Face_Detected_Fail, states.get(states.size() - 1).enumStateType);
    }
}
