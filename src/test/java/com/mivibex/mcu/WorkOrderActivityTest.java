package com.mivibex.mcu;

import static com.mivibex.mcu.LauncherTestSupport.grantAppPermissions;
import static com.mivibex.testsupport.TestApp.idleUntil;
import static com.mivibex.mcu.LauncherTestSupport.login;
import static com.mivibex.mcu.LauncherTestSupport.openNext;
import static com.mivibex.mcu.LauncherTestSupport.tapTile;
import static com.mivibex.testsupport.TestApp.toastShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mivibex.baidumap.GlobalTool;
import com.mivibex.common.EventBusMessage;
import com.mivibex.common.HttpApiManager;
import com.mivibex.common.WorkOrderManager;
import com.mivibex.entity.SixPalaceItem;
import com.mivibex.entity.WorkOrderInfo;
import com.mivibex.entity.WorkOrderListItem;
import com.mivibex.service.MCUApplication;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.InetAddress;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The work orders of this device come from the platform's HTTP API (a stand-in on this
 * machine that answers from the posted filter); orders of other workers are left out, and a
 * begin date after the end date is refused. A task of an order shows its logs with their photos.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkOrderActivityTest {
    private MockWebServer server;
    /** The last filter posted for the order list. */
    private volatile JsonObject postedFilter;
    /** Whether the jobs of the listed orders are all done. */
    private volatile boolean jobsDone;
    /** The place of each job, when it has one. */
    private static volatile JsonObject jobAddress;

    @Before
    public void setUp() throws Exception {
        jobAddress = null;
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().startsWith("/bvworkorder/v1/workorder/orders/wo-1?log=true")) {
                    return new MockResponse().setBody(detailOfWo1());
                }
                if (!request.getPath().startsWith("/bvworkorder/v1/workorder/orders/list")) {
                    return new MockResponse().setResponseCode(404).setBody("404 page not found");
                }
                JsonObject posted = JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject();
                JsonObject filter = posted.getAsJsonObject("filter");
                postedFilter = filter;
                String name = filter != null && filter.has("name") ? filter.get("name").getAsString() : "";
                JsonArray data = new JsonArray();
                addOrder(data, name, "wo-1", "Check gate 3", "pu", "PU_TEST01", null);
                addOrder(data, name, "wo-2", "Patrol car park", "user", "other", "user");
                addOrder(data, name, "wo-3", "Inspect store room", "user", "other", null);
                for (int i = 0; jobsDone && i < data.size(); i++) {
                    data.get(i).getAsJsonObject().getAsJsonArray("jobs").get(0).getAsJsonObject().addProperty("jobComplete", true);
                }
                JsonObject pageInfo = new JsonObject();
                pageInfo.addProperty("totalCount", data.size());
                JsonObject body = new JsonObject();
                body.addProperty("code", 0);
                body.add("pageInfo", pageInfo);
                body.add("data", data);
                return new MockResponse().setBody(body.toString());
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** Logs in, the platform giving the HTTP API's address, and opens the work orders from the home grid. */
    private WorkOrderActivity openOrders() throws Exception {
        grantAppPermissions();
        // the platform's HTTP API is served on this machine: the platform answers the app's query with it
        String api = server.url("").toString().replaceAll("/$", "");
        System.setProperty("platform.http.api.url", api);
        login();
        idleUntil(() -> HttpApiManager.getInstance().getHttpApi() != null
                && api.equals(HttpApiManager.getInstance().getHttpApi().szHttpUrl));

        SixPalaceMainActivity home = Robolectric.buildActivity(SixPalaceMainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(tapTile(home, SixPalaceItem.Type.TASK));
        return openNext(home, WorkOrderActivity.class);
    }

    @Test
    public void ordersOfThisDeviceAreListedAndABadRangeIsRefused() throws Exception {
        WorkOrderActivity orders = openOrders();
        MCUApplication mcu = (MCUApplication) orders.getApplication();

        // wo-1 is this device's, wo-2 has this user as assistant, wo-3 belongs to someone else
        ListView list = orders.findViewById(R.id.activity_work_order_task_listview);
        idleUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals("wo-1", ((WorkOrderListItem) list.getAdapter().getItem(0)).uid);
        assertEquals("wo-2", ((WorkOrderListItem) list.getAdapter().getItem(1)).uid);
        assertTrue(postedFilter.has("timeBegin") && postedFilter.has("timeEnd"));

        // a begin date after the end of the range is refused
        TextView beginDate = orders.findViewById(R.id.activity_work_order_begin_date_text);
        String before = beginDate.getText().toString();
        beginDate.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(picker.getDatePicker().getYear() + 1, 0, 1);
        picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(toastShows(mcu, mcu.getString(R.string.BwStartTimeShouldLessEndTime)));
        assertEquals(before, beginDate.getText().toString());

        // the name filter goes to the server, which answers with the matching order
        orders.findViewById(R.id.activity_work_order_filter_image_btn).performClick();
        ((EditText) orders.findViewById(R.id.activity_work_order_task_name_edit)).setText("car park");
        orders.findViewById(R.id.activity_work_order_filter_apply_btn).performClick();
        idleUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals("wo-2", ((WorkOrderListItem) list.getAdapter().getItem(0)).uid);
        assertEquals("car park", postedFilter.get("name").getAsString());
    }

    @Test
    public void taskOfAnOrderShowsItsLogWithThePhoto() throws Exception {
        TaskDetailActivity task = openTaskOfWo1();
        ListView logs = task.findViewById(R.id.activity_task_detail_log_listview);
        assertEquals(1, logs.getAdapter().getCount());
        View row = logs.getAdapter().getView(0, null, logs);
        row.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        row.layout(0, 0, 480, row.getMeasuredHeight());
        assertEquals("Gate 3 closed", ((TextView) row.findViewById(R.id.item_work_order_log_content_text)).getText().toString());
        // the log's photo is a tile in the row
        ViewGroup files = row.findViewById(R.id.item_work_order_log_file_recyclerview);
        assertEquals(1, files.getChildCount());
        assertEquals(R.id.item_work_order_log_file_layout, files.getChildAt(0).getId());
    }

    @Test
    public void anOrderPushedToAnEmptyListIsShownAndDeletingItShowsNoTasks() throws Exception {
        WorkOrderActivity orders = openOrders();
        ListView list = orders.findViewById(R.id.activity_work_order_task_listview);
        View noTasks = orders.findViewById(R.id.activity_work_order_no_task_text);
        idleUntil(() -> list.getAdapter().getCount() == 2);
        // a name that no order has: the list is empty
        orders.findViewById(R.id.activity_work_order_filter_image_btn).performClick();
        ((EditText) orders.findViewById(R.id.activity_work_order_task_name_edit)).setText("boiler");
        orders.findViewById(R.id.activity_work_order_filter_apply_btn).performClick();
        idleUntil(() -> list.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, noTasks.getVisibility());

        // the platform pushes a new order for this device
        WorkOrderInfo created = new Gson().fromJson(order("wo-4", "Check boiler", "pu", "PU_TEST01", null), WorkOrderInfo.class);
        EventBus.getDefault().post(new EventBusMessage(3203, new Object[]{created}));
        ShadowLooper.idleMainLooper();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, noTasks.getVisibility());

        // and deletes it again
        EventBus.getDefault().post(new EventBusMessage(3205, new Object[]{"wo-4"}));
        ShadowLooper.idleMainLooper();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, noTasks.getVisibility());
    }

    @Test
    public void processOnTheNewOrderNoticeOpensTheOrder() throws Exception {
        WorkOrderActivity orders = openOrders();
        MCUApplication mcu = (MCUApplication) orders.getApplication();
        ListView list = orders.findViewById(R.id.activity_work_order_task_listview);
        idleUntil(() -> list.getAdapter().getCount() == 2);

        // the notice of a new order, as the platform's push opens it
        WorkOrderNoticeActivity notice = Robolectric.buildActivity(WorkOrderNoticeActivity.class,
                new Intent(mcu, WorkOrderNoticeActivity.class).putExtra("uid", "wo-1").putExtra("type", "add")).setup().get();
        notice.findViewById(R.id.dialog_work_order_notify_process_btn).performClick();
        WorkOrderDetailActivity detail = openNext(notice, WorkOrderDetailActivity.class);
        assertEquals("Check gate 3", ((TextView) detail.findViewById(R.id.activity_work_order_detail_name_text)).getText().toString());
        assertTrue(notice.isFinishing());
    }

    @Test
    public void okOnAFileOfAnOrderWithAllJobsDoneKeepsTheDialogOpen() throws Exception {
        jobsDone = true;
        WorkOrderActivity orders = openOrders();
        MCUApplication mcu = (MCUApplication) orders.getApplication();
        ListView list = orders.findViewById(R.id.activity_work_order_task_listview);
        idleUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals(2, WorkOrderManager.getInstance(mcu).getAllExecutingWorkOrder().size());

        // a photo taken during the order is offered for its log: no job is left to log it under
        File photo = new File(mcu.getFilesDir(), "IMG_0001.jpg");
        assertTrue(photo.createNewFile() || photo.isFile());
        WorkOrderAssociateDialog dialog = Robolectric.buildActivity(WorkOrderAssociateDialog.class,
                new Intent(mcu, WorkOrderAssociateDialog.class).putExtra("filePath", photo.getPath())).setup().get();
        ShadowLooper.idleMainLooper();
        dialog.findViewById(R.id.dialog_work_order_log_file_ok_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isFinishing());
    }

    @Test
    public void theAddressOfATaskShowsItsPlaceOnTheMap() throws Exception {
        // the platform keeps the place in WGS-84; the map shows it in GCJ-02
        jobAddress = new JsonObject();
        jobAddress.addProperty("title", "Gate 3");
        jobAddress.addProperty("lat", 39.9042);
        jobAddress.addProperty("lng", 116.4074);
        TaskDetailActivity task = openTaskOfWo1();
        task.findViewById(R.id.activity_task_detail_address).performClick();
        MapView map = shadowOf(task.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.osm_map);
        Marker marker = null;
        for (Overlay overlay : map.getOverlays()) {
            marker = overlay instanceof Marker ? (Marker) overlay : marker;
        }
        double[] gcj02 = GlobalTool.WGS84_to_GCJ02(39.9042, 116.4074);
        assertEquals(gcj02[0], marker.getPosition().getLatitude(), 1e-7);
        assertEquals(gcj02[1], marker.getPosition().getLongitude(), 1e-7);
    }

    @Test
    public void theAddressOfATaskWithoutCoordinatesOpensNoMap() throws Exception {
        jobAddress = new JsonObject();
        jobAddress.addProperty("title", "Gate 3");
        jobAddress.addProperty("address", "North side");
        TaskDetailActivity task = openTaskOfWo1();
        task.findViewById(R.id.activity_task_detail_address).performClick();
        assertNull(shadowOf(task.getApplication()).getLatestPopupWindow());
    }

    /** Opens the task of wo-1 from the order's detail, once the order's logs have come with it. */
    private TaskDetailActivity openTaskOfWo1() throws Exception {
        WorkOrderActivity orders = openOrders();
        MCUApplication mcu = (MCUApplication) orders.getApplication();
        ListView list = orders.findViewById(R.id.activity_work_order_task_listview);
        idleUntil(() -> list.getAdapter().getCount() == 2);
        list.performItemClick(null, 0, 0);
        WorkOrderDetailActivity detail = openNext(orders, WorkOrderDetailActivity.class);
        idleUntil(() -> WorkOrderManager.getInstance(mcu).getWorkOrderListItem("wo-1").orderLogs != null);
        ((ListView) detail.findViewById(R.id.activity_work_order_detail_jobs_listview)).performItemClick(null, 0, 0);
        return openNext(detail, TaskDetailActivity.class);
    }

    /** The platform's detail of wo-1: its job, and a log of that job with a photo. */
    private static String detailOfWo1() {
        JsonObject order = order("wo-1", "Check gate 3", "pu", "PU_TEST01", null);
        JsonObject log = new JsonObject();
        log.addProperty("content", "Gate 3 closed");
        log.addProperty("time", System.currentTimeMillis() / 1000);
        JsonArray images = new JsonArray();
        images.add("img-1");
        log.add("images", images);
        log.add("worker", order.get("worker"));
        log.add("jobInfo", order.getAsJsonArray("jobs").get(0));
        JsonArray logs = new JsonArray();
        logs.add(log);
        order.add("orderLogs", logs);
        JsonObject body = new JsonObject();
        body.addProperty("code", 0);
        body.add("data", order);
        return body.toString();
    }

    private static void addOrder(JsonArray data, String nameFilter, String uid, String name, String workerType,
                                 String workerId, String assistUser) {
        if (name.toLowerCase().contains(nameFilter.toLowerCase())) {
            data.add(order(uid, name, workerType, workerId, assistUser));
        }
    }

    private static JsonObject order(String uid, String name, String workerType, String workerId, String assistUser) {
        JsonObject order = new JsonObject();
        order.addProperty("uid", uid);
        order.addProperty("name", name);
        order.addProperty("status", "executing");
        long now = System.currentTimeMillis() / 1000;
        order.addProperty("beginTime", now - 3600);
        order.addProperty("endTime", now + 3600);
        JsonObject address = new JsonObject();
        address.addProperty("title", "Site");
        address.addProperty("address", name);
        order.add("address", address);
        JsonObject worker = new JsonObject();
        worker.addProperty("type", workerType);
        worker.addProperty("id", workerId);
        worker.addProperty("name", workerId);
        order.add("worker", worker);
        JsonArray assist = new JsonArray();
        if (assistUser != null) {
            JsonObject a = new JsonObject();
            a.addProperty("type", "user");
            a.addProperty("id", assistUser);
            a.addProperty("name", assistUser);
            assist.add(a);
        }
        order.add("assistUsers", assist);
        JsonObject job = new JsonObject();
        job.addProperty("uid", uid + "-job");
        job.addProperty("name", name);
        job.addProperty("content", name);
        JsonObject jobInfo = new JsonObject();
        jobInfo.add("job", job);
        jobInfo.addProperty("jobComplete", false);
        if (jobAddress != null) {
            jobInfo.add("address", jobAddress);
        }
        JsonArray jobs = new JsonArray();
        jobs.add(jobInfo);
        order.add("jobs", jobs);
        return order;
    }
}
