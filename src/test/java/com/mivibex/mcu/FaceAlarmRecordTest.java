package com.mivibex.mcu;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evrencoskun.tableview.TableView;
import com.mivibex.libbvface.entity.FaceAlarmRecord;
import com.mivibex.libbvface.entity.LocalFaceAlarmEntity;
import com.mivibex.libbvface.entity.WebSocketAlarmEntity;
import com.mivibex.libbvface.sqlite.FaceAlarmRecordDBTools;
import com.mivibex.libbvface.sqlite.FaceDBHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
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
