package com.mivibex.mcu;

import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrencoskun.tableview.TableView;
import com.google.gson.Gson;
import com.mivibex.libbvface.FaceAlarmWebSocketListener;
import com.mivibex.libbvface.common.FaceDataManager;
import com.mivibex.libbvface.entity.FaceAlarmRecord;
import com.mivibex.libbvface.entity.LocalFaceAlarmEntity;
import com.mivibex.libbvface.entity.WebSocketAlarmEntity;
import com.mivibex.libbvface.sqlite.FaceAlarmRecordDBTools;
import com.mivibex.libbvface.sqlite.FaceDBAdapter;
import com.mivibex.libbvface.sqlite.FaceDBHelper;
import com.mivibex.libbvface.util.FaceHttpUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The face alarms kept on the device, shown in the alarm record table. */
@RunWith(RobolectricTestRunner.class)
public class FaceAlarmRecordTest {

    @After
    public void tearDown() {
        ServiceTestSupport.tearDown();
    }

    @Test
    public void showsTheStoredAlarmsNewestFirst() throws Exception {
        ServiceTestSupport.dropSingletons();
        try (FaceAlarmRecordDBTools tools = new FaceAlarmRecordDBTools(FaceDBHelper.getInstance(RuntimeEnvironment.getApplication()))) {
            assertTrue(tools.insert(remoteAlarm("A1", System.currentTimeMillis() - 60000, "gate camera", new WebSocketAlarmEntity.Resources())));
            LocalFaceAlarmEntity local = new LocalFaceAlarmEntity();
            local.setDeviceId("PU_TEST01");
            local.setDesc("John");
            FaceAlarmRecord localRecord = new FaceAlarmRecord();
            localRecord.setAlarmUid("L1");
            localRecord.setSource(FaceAlarmRecord.SOURCE_LOCAL);
            localRecord.setLocalEntity(local);
            assertTrue(tools.insert(localRecord));
            // a platform alarm without resources is kept too
            assertTrue(tools.insert(remoteAlarm("A2", System.currentTimeMillis() - 30000, "hall camera", null)));
        }

        // opened as the home grid and the alarm popups open it
        FaceAlarmRecordActivity screen = Robolectric.buildActivity(FaceAlarmRecordActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FaceAlarmRecordActivity.class)).setup().get();
        TableView table = screen.findViewById(R.id.table_view);
        // the table shows from the start: the load has been handled once the spinner stops, and
        // pull-to-refresh stays on to load again
        SwipeRefreshLayout refresh = screen.findViewById(R.id.refresh_layout);
        ServiceTestSupport.idleUntil(() -> !refresh.isRefreshing());
        assertTrue(refresh.isEnabled());
        assertEquals(View.VISIBLE, table.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.empty_text).getVisibility());

        RecyclerView rows = (RecyclerView) table.getChildAt(0);
        assertEquals(3, rows.getAdapter().getItemCount());
        rows.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1280, 720);
        assertEquals("John", text(rows.getChildAt(0), R.id.face_alarm_record_item_desc));
        assertEquals("PU_TEST01", text(rows.getChildAt(0), R.id.face_alarm_record_item_device));
        assertEquals("hall camera", text(rows.getChildAt(1), R.id.face_alarm_record_item_device));
        assertEquals("gate camera", text(rows.getChildAt(2), R.id.face_alarm_record_item_device));
        assertEquals("Face", text(rows.getChildAt(2), R.id.face_alarm_record_item_type));
    }

    @Test
    public void anAlarmClosedBeforeThePersonsPictureArrivesStaysClosed() throws Exception {
        ServiceTestSupport.dropSingletons();
        for (Class<?> c : new Class<?>[]{FaceDBAdapter.class, FaceDataManager.class, FaceAlarmWebSocketListener.class}) {
            ReflectionHelpers.setStaticField(c, "instance", null);
        }
        Application app = RuntimeEnvironment.getApplication();
        // the face database the server sync keeps: person P1 has the picture IMG1, not yet fetched
        File dbFile = new File(app.getFilesDir(), "databases/sqlite.db");
        dbFile.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
        db.execSQL("CREATE TABLE data_sync_ids (last_id INTEGER, data_version INTEGER)");
        db.execSQL("CREATE TABLE people (uid TEXT, name TEXT, id_type TEXT, id_number TEXT, gender_code INTEGER,"
                + " household_register_address TEXT, address TEXT, phone TEXT, email TEXT, qq TEXT, info TEXT)");
        db.execSQL("CREATE TABLE person_images (uid TEXT, fk_person_uid TEXT, third_image_uid TEXT)");
        db.execSQL("INSERT INTO person_images (uid, fk_person_uid) VALUES ('IMG1', 'P1')");
        db.close();
        // the face server sends the picture only once the popup has been closed
        CountDownLatch closed = new CountDownLatch(1);
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                closed.await(20, TimeUnit.SECONDS);
                return new MockResponse().setBody(new Buffer().write(new byte[]{(byte) 0xFF, (byte) 0xD8, 0, 0, (byte) 0xFF, (byte) 0xD9}));
            }
        });
        server.start();
        try {
            String root = server.url("/").toString();
            FaceHttpUtils.updateData(root, root, "token");
            // the alarm as the alarm socket delivers it: a face match of P1
            WebSocketAlarmEntity alarm = remoteAlarm("A3", System.currentTimeMillis(), "gate camera", null).getRemoteEntity();
            alarm.labels.type = "FaceWarn";
            alarm.annotations.source = null;
            alarm.annotations.contentType = "json";
            alarm.annotations.body = "{\"person\":{\"uid\":\"P1\",\"name\":\"John\"},\"similar\":87}";
            FaceAlarmWebSocketListener.getInstance(app).onMessage(null, new Gson().toJson(alarm));

            ActivityController<FaceAlarmSubDialog> controller = Robolectric.buildActivity(FaceAlarmSubDialog.class).setup();
            FaceAlarmSubDialog popup = controller.get();
            assertEquals("John", ((TextView) popup.findViewById(R.id.dialog_face_alarm_name_text)).getText().toString());
            ServiceTestSupport.idleUntil(() -> server.getRequestCount() == 1);
            popup.findViewById(R.id.dialog_face_alarm_cancel_btn).performClick();
            assertTrue(popup.isFinishing());
            controller.pause().stop().destroy();
            closed.countDown();

            // the picture arrives after the popup is gone: it is kept, and nothing is loaded into the closed popup
            FaceDataManager manager = FaceDataManager.getInstance(app);
            File picture = new File(manager.getImageFilePath("IMG1"));
            ServiceTestSupport.idleUntil(() -> picture.length() == 6);
            for (int i = 0; i < 100; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(10);
            }
            assertNull(((ImageView) popup.findViewById(R.id.dialog_face_alarm_original_image)).getDrawable());
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void anAlarmWhosePictureCannotBeStoredStillOpens() {
        ServiceTestSupport.dropSingletons();
        for (Class<?> c : new Class<?>[]{FaceDataManager.class, FaceAlarmWebSocketListener.class}) {
            ReflectionHelpers.setStaticField(c, "instance", null);
        }
        // the alarm's recognized picture comes cut short, so it cannot be stored
        WebSocketAlarmEntity.Resource picture = new WebSocketAlarmEntity.Resource();
        picture.key = "K1";
        picture.fileId = "F1";
        picture.data = "QUJDR";
        WebSocketAlarmEntity.Resources resources = new WebSocketAlarmEntity.Resources();
        WebSocketAlarmEntity alarm = remoteAlarm("A4", System.currentTimeMillis(), "gate camera", resources).getRemoteEntity();
        resources.images.add(picture);
        alarm.labels.type = "FaceWarn";
        alarm.annotations.source = null;
        alarm.annotations.contentType = "json";
        alarm.annotations.body = "{\"sub_image\":{\"data\":\"K1\"},\"person\":{\"name\":\"John\"}}";
        FaceAlarmWebSocketListener.getInstance(RuntimeEnvironment.getApplication()).onMessage(null, new Gson().toJson(alarm));

        FaceAlarmSubDialog popup = Robolectric.buildActivity(FaceAlarmSubDialog.class).setup().get();
        assertEquals("John", ((TextView) popup.findViewById(R.id.dialog_face_alarm_name_text)).getText().toString());
        assertNull(((ImageView) popup.findViewById(R.id.dialog_face_alarm_recognized_image)).getDrawable());
    }

    private static FaceAlarmRecord remoteAlarm(String uid, long time, String camera, WebSocketAlarmEntity.Resources resources) {
        WebSocketAlarmEntity entity = new WebSocketAlarmEntity();
        entity.uid = uid;
        entity.labels = new WebSocketAlarmEntity.Labels();
        entity.labels.type = "Face";
        entity.annotations = new WebSocketAlarmEntity.Annotations();
        entity.annotations.summary = "matched";
        entity.annotations.source = new WebSocketAlarmEntity.Source();
        entity.annotations.source.name = camera;
        if (resources != null) {
            resources.images = new ArrayList<>();
        }
        entity.resources = resources;
        FaceAlarmRecord record = new FaceAlarmRecord();
        record.setAlarmUid(uid);
        record.setCreateTime(time);
        record.setRemoteEntity(entity);
        return record;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
