/*
 * Shows the work orders assigned to this client or its user, fetched from the server and narrowed
 * by a filter panel of task name, status and a begin/end time window. onCreate binds views, fills
 * in the defaults, sends the first request and wires up listeners. Each request, whether from the
 * first load, a swipe, the apply button or a detail screen returning OK, hands its result to a
 * main-looper Handler. The Handler keeps only matching orders in listItems, the list the adapter
 * displays. EventBus messages then insert, replace or remove single items in that same list until
 * the next request rebuilds it.
 */
package com.mivibex.mcu;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mivibex.adapter.WorkOrderListAdapter;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.bigwheel.util.BVHandlerUtils;
import com.mivibex.bigwheel.util.BVTimeUtils;
import com.mivibex.common.ColorUtils;
import com.mivibex.common.EventBusMessage;
import com.mivibex.common.HttpApiManager;
import com.mivibex.common.WorkOrderManager;
import com.mivibex.entity.WorkOrderInfo;
import com.mivibex.entity.WorkOrderListItem;
import com.mivibex.entity.WorkOrderUser;
import com.mivibex.playback.common.PlayBackUtils;
import com.mivibex.service.MCUApplication;
import com.mivibex.service.MPUApplication;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WorkOrderActivity extends MainBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Log tag for the request parameters written in requestWorkOrderData.
     */
    private static final String TAG = "WorkOrderTAG";

    /**
     * Values sent as the request's "status" property; requestWorkOrderData maps spinner positions
     * 1 to 4 onto the first four of these.
     */
    public static final String TASK_STATUS_NOT_STARTED = "notstarted";
    public static final String TASK_STATUS_EXECUTING = "executing";
    public static final String TASK_STATUS_INCOMPLETE = "incomplete";
    public static final String TASK_STATUS_COMPLETE = "complete";
    public static final String TASK_STATUS_UNKNOWN = "unknown";

    private Toolbar toolbar;
    private ImageButton filterBtn;
    private ImageButton settingBtn;

    private LinearLayout filterLayout;
    private EditText taskNameEdit;
    private LinearLayout beginTimeLayout;
    private TextView beginDateText;
    private TextView beginTimeText;
    private LinearLayout endTimeLayout;
    private TextView endDateText;
    private TextView endTimeText;
    private AppCompatSpinner taskStatusSpinner;
    private Button filterApplyBtn;

    private TextView noTasksText;
    private ListView listView;
    /**
     * The list the adapter displays; it is final and only changed in place, so every change must
     * be followed by notifyDataSetChanged for the ListView to show it.
     */
    private final List<WorkOrderListItem> listItems = new ArrayList<>();
    private WorkOrderListAdapter listAdapter;

    /**
     * Filter window sent with each request as epoch seconds; the picker callbacks refuse any
     * choice that would put beginTime after endTime.
     */
    private Calendar beginTime;
    private Calendar endTime;

    private SwipeRefreshLayout refreshLayout;

    /**
     * Message code for a finished list request, posted to handler from requestWorkOrderData's
     * callback.
     */
    private static final int REQUEST_WORK_ORDER_LIST = 1;

    private MPUApplication mpu;
    private MCUApplication mcu;

    /**
     * Bound to the main looper so that the list, adapter and views are only touched on the UI
     * thread, whatever thread the request callback runs on.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == REQUEST_WORK_ORDER_LIST) {
                // The spinner is stopped on every outcome, including errors.
                refreshLayout.setRefreshing(false);
                // msg.obj is expected to be an Object[] whose first element is the result list,
                // and arg1 the request's result code.
                Object[] objs = (Object[]) msg.obj;
                int httpCode = msg.arg1;
                // Code 0 means success; 1 and 2 get the "not supported" message and close the
                // screen; any other code only shows a toast and leaves the current list as it is.
                if (httpCode == 0) {
                    List<WorkOrderListItem> result = (List<WorkOrderListItem>) objs[0];
                    // Cleared before refilling, so a response replaces the whole list, including
                    // items added earlier by event messages.
                    listItems.clear();

                    // Keep only orders assigned to this device or user, or where it is an assistant
                    for (WorkOrderListItem listItem : result) {
                        // IDs are compared ignoring case: a "pu" entry must match the server
                        // param's client ID and a "user" entry its user name. For example, a
                        // worker of type "user" with id "abc" matches a user name of "ABC".
                        // Assistants are only checked when the main worker doesn't match, and each
                        // inner branch breaks after adding, so an item is added at most once.
                        if ("pu".equals(listItem.worker.type) &&
                                listItem.worker.id.equalsIgnoreCase(mcu.getServerParam().szClientID))
                            listItems.add(listItem);
                        else {
                            if ("user".equals(listItem.worker.type) &&
                                    listItem.worker.id.equalsIgnoreCase(mcu.getServerParam().szUserName))
                                listItems.add(listItem);
                            else {
                                // A null or empty assistant list adds nothing, so the item is
                                // dropped unless its worker matched.
                                if (listItem.assistUsers != null && !listItem.assistUsers.isEmpty()) {
                                    for (WorkOrderUser workOrderUser : listItem.assistUsers) {
                                        if ("pu".equals(workOrderUser.type) &&
                                                workOrderUser.id.equalsIgnoreCase(mcu.getServerParam().szClientID)) {
                                            listItems.add(listItem);
                                            break;
                                        }

                                        if ("user".equals(workOrderUser.type) &&
                                                workOrderUser.id.equalsIgnoreCase(mcu.getServerParam().szUserName)) {
                                            listItems.add(listItem);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // The empty-state text and the list are shown one at a time.
                    if (listItems.isEmpty()) {
                        noTasksText.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    } else {
                        noTasksText.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    }
                    listAdapter.notifyDataSetChanged();
                } else if (httpCode == 1 || httpCode == 2) {
                    ToastUtils.showToast(WorkOrderActivity.this, getString(R.string.ErrorServerNotSupportWorkOrder));
                    // Waits one second so the toast can appear before the screen closes.
                    postDelayed(() -> finish(), 1000);
                } else {
                    ToastUtils.showToast(WorkOrderActivity.this, getString(R.string.RequestError));
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initData, which writes to the views and sends the first
        // request; mcu is set before that request so the Handler can read server params from it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_order);
        ColorUtils.setStatusBarColor(this);

        toolbar = (Toolbar) findViewById(R.id.activity_work_order_title_layout);
        setSupportActionBar(toolbar);
        // The title is hidden and the up arrow shown; onOptionsItemSelected finishes the screen
        // when it is tapped.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mcu = (MCUApplication) getApplicationContext();
        mpu = mcu.getMPUApplication();

        // Registered here and unregistered in onDestroy, so onEvent only gets messages while the
        // screen exists.
        EventBus.getDefault().register(this);
        initView();
        initData();
        initAction();

        // Raises the toolbar above its sibling views after everything else is set up.
        toolbar.bringToFront();
    }

    /**
     * Looks up every view the other methods use; each later step assumes these fields are set.
     */
    private void initView() {
        filterBtn = (ImageButton) findViewById(R.id.activity_work_order_filter_image_btn);
        settingBtn = (ImageButton) findViewById(R.id.activity_work_order_setting_btn);

        filterLayout = (LinearLayout) findViewById(R.id.activity_work_order_filter_layout);
        taskNameEdit = (EditText) findViewById(R.id.activity_work_order_task_name_edit);
        beginTimeLayout = (LinearLayout) findViewById(R.id.activity_work_order_start_time_layout);
        beginDateText = (TextView) findViewById(R.id.activity_work_order_begin_date_text);
        beginTimeText = (TextView) findViewById(R.id.activity_work_order_begin_time_text);
        endTimeLayout = (LinearLayout) findViewById(R.id.activity_work_order_end_time_layout);
        endDateText = (TextView) findViewById(R.id.activity_work_order_end_date_text);
        endTimeText = (TextView) findViewById(R.id.activity_work_order_end_time_text);
        taskStatusSpinner = (AppCompatSpinner) findViewById(R.id.activity_work_order_task_status_spinner);
        filterApplyBtn = (Button) findViewById(R.id.activity_work_order_filter_apply_btn);

        noTasksText = (TextView) findViewById(R.id.activity_work_order_no_task_text);
        listView = (ListView) findViewById(R.id.activity_work_order_task_listview);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_work_order_refresh_layout);
    }

    /**
     * Sets the default filter to the current calendar month and shows it, attaches the adapter and
     * status choices, and then starts the first request.
     */
    private void initData() {
        beginTime = new GregorianCalendar();
        endTime = new GregorianCalendar();

        // beginTime becomes the first day of this month at 00:00:00. Milliseconds keep their
        // current value, and the request drops them by dividing by 1000.
        beginTime.set(Calendar.DAY_OF_MONTH, beginTime.getActualMinimum(Calendar.DAY_OF_MONTH));
        beginTime.set(Calendar.HOUR_OF_DAY, beginTime.getActualMinimum(Calendar.HOUR_OF_DAY));
        beginTime.set(Calendar.MINUTE, beginTime.getActualMinimum(Calendar.MINUTE));
        beginTime.set(Calendar.SECOND, beginTime.getActualMinimum(Calendar.SECOND));

        // The actual maximums depend on the month, so a date in April gives day 30 and one in a
        // leap-year February gives day 29; endTime ends at 23:59:59 on that day.
        endTime.set(Calendar.DAY_OF_MONTH, endTime.getActualMaximum(Calendar.DAY_OF_MONTH));
        endTime.set(Calendar.HOUR_OF_DAY, endTime.getActualMaximum(Calendar.HOUR_OF_DAY));
        endTime.set(Calendar.MINUTE, endTime.getActualMaximum(Calendar.MINUTE));
        endTime.set(Calendar.SECOND, endTime.getActualMaximum(Calendar.SECOND));

        beginDateText.setText(BVTimeUtils.getFormatTime(beginTime.getTime(), "yyyy-MM-dd"));
        beginTimeText.setText(BVTimeUtils.getFormatTime(beginTime.getTime(), "HH:mm:ss"));
        endDateText.setText(BVTimeUtils.getFormatTime(endTime.getTime(), "yyyy-MM-dd"));
        endTimeText.setText(BVTimeUtils.getFormatTime(endTime.getTime(), "HH:mm:ss"));

        // The adapter is given listItems itself, so it sees every later change to that list.
        listAdapter = new WorkOrderListAdapter(this, listItems);
        listView.setAdapter(listAdapter);

        // The order of these entries must match the position checks in requestWorkOrderData:
        // position 0 (All) sends no status, and positions 1 to 4 send the matching status string.
        List<String> strings = new ArrayList<>();
        strings.add(getString(R.string.All));
        strings.add(getString(R.string.NoStarted));
        strings.add(getString(R.string.Executing));
        strings.add(getString(R.string.Incomplete));
        strings.add(getString(R.string.Completed));
        ArrayAdapter<String> adapter =
                new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, strings);
        taskStatusSpinner.setAdapter(adapter);

        // Shows the spinner before the request; the Handler turns it off when the result arrives.
        refreshLayout.setRefreshing(true);

        requestWorkOrderData();
        HttpApiManager.getInstance().checkToShowWarningDialog(this);
    }

    private void initAction() {
        filterBtn.setOnClickListener(this);
        settingBtn.setOnClickListener(this);
        beginDateText.setOnClickListener(this);
        beginTimeText.setOnClickListener(this);
        endDateText.setOnClickListener(this);
        endTimeText.setOnClickListener(this);
        filterApplyBtn.setOnClickListener(this);

        // A swipe re-sends the request with whatever filter values are currently set; the layout
        // shows its own spinner for the swipe.
        refreshLayout.setOnRefreshListener(() -> requestWorkOrderData());

        listView.setOnItemClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the screen, and the item is still passed on to super.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Handles each clickable view by comparing its ID: the filter toggle, the settings screen, the
     * four date and time fields, and the apply button.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == filterBtn.getId()) {
            // Showing the panel sets its bottom margin to minus its height, makes it visible and
            // runs a 300 ms animation from minus its height to 0, the reverse of the hide
            // animation below.
            if (filterLayout.getVisibility() != View.VISIBLE) {
                TranslateAnimation translateAnimation = PlayBackUtils.getAnimation(300L, 0.0F, 0.0F, -filterLayout.getHeight(), 0.0F);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) filterLayout.getLayoutParams();
                params.bottomMargin = -filterLayout.getHeight();
                filterLayout.setLayoutParams(params);

                filterLayout.setVisibility(View.VISIBLE);
                filterLayout.startAnimation(translateAnimation);
            } else {
                // Hiding sets GONE only in onAnimationEnd, so the panel stays visible while it
                // slides out.
                Animation animation = PlayBackUtils.getAnimation(300L, 0.0F, 0.0F, 0.0F, -filterLayout.getHeight());
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        filterLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                filterLayout.startAnimation(animation);
            }
        } else if (v.getId() == settingBtn.getId()) {
            Intent intent = new Intent(this, WorkOrderSettingActivity.class);
            startActivity(intent);
        } else if (v.getId() == beginDateText.getId()) {
            // The chosen date is first applied to a copy of beginTime, so a rejected choice leaves
            // the field and its text unchanged. If the candidate is after endTime, only a toast is
            // shown. Calendar.MONTH and the picker's month are both zero-based, so they are passed
            // through as they are.
            DatePickerDialog datePickerDialog = new DatePickerDialog(this, (view, year, month, dayOfMonth) -> {
                Calendar calendar = new GregorianCalendar();
                calendar.setTimeInMillis(beginTime.getTimeInMillis());
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                if (calendar.after(endTime)) {
                    ToastUtils.showToast(WorkOrderActivity.this, getString(R.string.BwStartTimeShouldLessEndTime));
                } else {
                    beginTime.set(Calendar.YEAR, year);
                    beginTime.set(Calendar.MONTH, month);
                    beginTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    beginDateText.setText(BVTimeUtils.getFormatTime(beginTime.getTime(), "yyyy-MM-dd"));
                }
            }, beginTime.get(Calendar.YEAR),
                    beginTime.get(Calendar.MONTH),
                    beginTime.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.show();
        } else if (v.getId() == beginTimeText.getId()) {
            // A 24-hour picker; only hour and minute change, so the seconds already set (00 by
            // default) stay as they are.
            TimePickerDialog timePickerDialog = new TimePickerDialog(this, (view, hourOfDay, minute) -> {
                Calendar calendar = new GregorianCalendar();
                calendar.setTimeInMillis(beginTime.getTimeInMillis());
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                if (calendar.after(endTime)) {
                    ToastUtils.showToast(WorkOrderActivity.this, getString(R.string.BwStartTimeShouldLessEndTime));
                } else {
                    beginTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    beginTime.set(Calendar.MINUTE, minute);
                    beginTimeText.setText(BVTimeUtils.getFormatTime(beginTime.getTime(), "HH:mm:ss"));
                }
            }, beginTime.get(Calendar.HOUR_OF_DAY),
                    beginTime.get(Calendar.MINUTE),
                    true);
            timePickerDialog.show();
        } else if (v.getId() == endDateText.getId()) {
            // Same copy-then-check approach as the begin date, but it rejects a candidate that
            // falls before beginTime; equal times are accepted.
            DatePickerDialog datePickerDialog = new DatePickerDialog(this, (view, year, month, dayOfMonth) -> {
                Calendar calendar = new GregorianCalendar();
                calendar.setTimeInMillis(endTime.getTimeInMillis());
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                if (calendar.before(beginTime)) {
                    ToastUtils.showToast(WorkOrderActivity.this, getString(R.string.BwEndTimeShouldOverStartTime));
                } else {
                    endTime.set(Calendar.YEAR, year);
                    endTime.set(Calendar.MONTH, month);
                    endTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    endDateText.setText(BVTimeUtils.getFormatTime(endTime.getTime(), "yyyy-MM-dd"));
                }
            }, endTime.get(Calendar.YEAR),
                    endTime.get(Calendar.MONTH),
                    endTime.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.show();
        } else if (v.getId() == endTimeText.getId()) {
            // Only hour and minute are changed, so by default endTime keeps its 59 seconds.
            TimePickerDialog timePickerDialog = new TimePickerDialog(this, (view, hourOfDay, minute) -> {
                Calendar calendar = new GregorianCalendar();
                calendar.setTimeInMillis(endTime.getTimeInMillis());
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                if (calendar.before(beginTime)) {
                    ToastUtils.showToast(WorkOrderActivity.this, getString(R.string.BwEndTimeShouldOverStartTime));
                } else {
                    endTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    endTime.set(Calendar.MINUTE, minute);
                    endTimeText.setText(BVTimeUtils.getFormatTime(endTime.getTime(), "HH:mm:ss"));
                }
            }, endTime.get(Calendar.HOUR_OF_DAY),
                    endTime.get(Calendar.MINUTE),
                    true);
            timePickerDialog.show();
        } else if (v.getId() == filterApplyBtn.getId()) {
            Animation animation = PlayBackUtils.getAnimation(300L, 0.0F, 0.0F, 0.0F, -filterLayout.getHeight());
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    filterLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            filterLayout.startAnimation(animation);

            refreshLayout.setRefreshing(true);

            requestWorkOrderData();
        }
    }

    /**
     * Opens the detail screen for the tapped order by uid; onActivityResult refreshes the list
     * when that screen returns RESULT_OK.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, WorkOrderDetailActivity.class);
        // The position indexes listItems directly, which is valid because the adapter shows that
        // same list.
        intent.putExtra("uid", listItems.get(position).uid);
        startActivityForResult(intent, REQUEST_CODE_DETAIL);
    }

    /**
     * MAIN thread mode delivers these messages on the UI thread, so listItems and the views can be
     * changed here directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusMessage message) {
        switch (message.getMessageType()) {
            // Type 3203 puts the payload's first element at the top of the list and always shows
            // the list. This item does not go through the worker filter the Handler applies.
            case 3203:
                WorkOrderInfo createWorkOrder = (WorkOrderInfo) message.getObjectArray()[0];
                if (createWorkOrder != null) {
                    listItems.add(0, createWorkOrder);
                    noTasksText.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    listAdapter.notifyDataSetChanged();
                }
                break;
            // Type 3202 replaces the item with the same uid in place; a uid that isn't in the list
            // is ignored.
            case 3202:
                WorkOrderInfo updateWorkOrder = (WorkOrderInfo) message.getObjectArray()[0];
                if (updateWorkOrder != null) {
                    int updateIndex = getListItemIndex(updateWorkOrder.uid);
                    if (updateIndex >= 0) {
                        listItems.set(updateIndex, updateWorkOrder);
                        listAdapter.notifyDataSetChanged();
                    }
                }
                break;
            // Type 3205 needs exactly one String in the payload, used as the uid to remove; when
            // the list becomes empty, the empty-state text is shown again.
            case 3205:
                Object[] objs = message.getObjectArray();
                if (objs != null && objs.length == 1 && objs[0] instanceof String) {
                    int deleteIndex = getListItemIndex((String) objs[0]);
                    if (deleteIndex >= 0) {
                        listItems.remove(deleteIndex);
                        if (listItems.isEmpty()) {
                            noTasksText.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                        }
                        listAdapter.notifyDataSetChanged();
                    }
                }
                break;
            // Type 3206 is handled like 3202: the item with the same uid is swapped for the
            // payload, and the event is ignored if no item matches.
            case 3206:
                WorkOrderInfo changedStateWorkOrder = (WorkOrderInfo) message.getObjectArray()[0];
                if (changedStateWorkOrder != null) {
                    int changedIndex = getListItemIndex(changedStateWorkOrder.uid);
                    if (changedIndex >= 0) {
                        listItems.set(changedIndex, changedStateWorkOrder);
                        listAdapter.notifyDataSetChanged();
                    }
                }
                break;
        }
    }

    /**
     * Returns the index of the first item whose uid equals the given one, or -1 when the uid is
     * null or empty or no item matches; null entries are skipped.
     */
    private int getListItemIndex(String uid) {
        int index = -1;
        if (!TextUtils.isEmpty(uid)) {
            for (int i = 0; i < listItems.size(); ++i) {
                WorkOrderListItem item = listItems.get(i);
                if (item == null) {
                    continue;
                }

                if (uid.equals(item.uid)) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    /**
     * Builds the filter JSON from the current panel values and asks WorkOrderManager for the list;
     * the callback only passes the code and result on to handler.
     */
    private void requestWorkOrderData() {
        JsonObject requestJson = new JsonObject();
        // An empty name field sends no "name" property at all.
        if (!TextUtils.isEmpty(taskNameEdit.getText().toString())) {
            requestJson.addProperty("name", taskNameEdit.getText().toString());
        }
        // Position 0 (All) adds no "status", so the server is not asked to filter by status.
        int position = taskStatusSpinner.getSelectedItemPosition();
        if (position == 1) {
            requestJson.addProperty("status", TASK_STATUS_NOT_STARTED);
        } else if (position == 2) {
            requestJson.addProperty("status", TASK_STATUS_EXECUTING);
        } else if (position == 3) {
            requestJson.addProperty("status", TASK_STATUS_INCOMPLETE);
        } else if (position == 4) {
            requestJson.addProperty("status", TASK_STATUS_COMPLETE);
        }
        // Times are sent in whole seconds; for example, 1700000000123 ms becomes 1700000000.
        requestJson.addProperty("timeBegin", beginTime.getTimeInMillis() / 1000);
        requestJson.addProperty("timeEnd", endTime.getTimeInMillis() / 1000);

        Log.d(TAG, "request order list param: " + requestJson);

        WorkOrderManager.getInstance(this).requestWorkOrderList(requestJson, (executeCode, result) -> {
            BVHandlerUtils.sendMessage(handler, REQUEST_WORK_ORDER_LIST, result, executeCode);
        });
    }

    private static final int REQUEST_CODE_DETAIL = 1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK return from the detail screen triggers a new request; any other result
        // leaves the list as it is.
        if (requestCode == REQUEST_CODE_DETAIL && resultCode == RESULT_OK) {
            requestWorkOrderData();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops event delivery, so onEvent is not called after the screen is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
