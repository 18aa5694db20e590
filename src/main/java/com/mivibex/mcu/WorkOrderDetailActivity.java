/*
 * Shows one work order — its name, worker, times, assisting users, status and job list — and lets
 * its assigned worker mark it complete. The cached list entry is drawn first. The detail request's
 * result then reaches the main-thread handler, which replaces item and redraws. EventBus events
 * delivered on the main thread can also replace item, close the screen or hide the complete
 * button. updateView is the single redraw path. setIdJump turns each worker and helper into a
 * label that opens a user profile when online info for that user is found.
 */
package com.mivibex.mcu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivibex.adapter.BVCU_UCFG_User_Online;
import com.mivibex.adapter.WorkOrderTaskAdapter;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.bigwheel.util.BVCommonUtils;
import com.mivibex.bigwheel.util.BVHandlerUtils;
import com.mivibex.bigwheel.util.BVTimeUtils;
import com.mivibex.common.ColorUtils;
import com.mivibex.common.EventBusMessage;
import com.mivibex.common.WorkOrderManager;
import com.mivibex.common.WorkOrderUtils;
import com.mivibex.dispatch.UserInfoActivity;
import com.mivibex.entity.WorkOrderInfo;
import com.mivibex.entity.WorkOrderJobInfo;
import com.mivibex.entity.WorkOrderUser;
import com.mivibex.service.MCUApplication;
import com.mivibex.usermanager.UserObserver;
import com.mivibex.view.NoScrollListView;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 工单详情
 *
 */
public class WorkOrderDetailActivity extends MainBaseActivity {

    private static final String TAG = "WorkOrderTAG";

    /**
     * The "what" codes the handler uses to tell a detail reply from a completion reply.
     */
    private static final int REQUEST_WORK_ORDER_DETAIL = 0x01;
    private static final int PUT_WORK_ORDER = 0x03;

    private TextView taskNameText;
    private TextView taskExecutorText;
    private TextView taskBeginTimeText;
    private TextView taskEndTimeText;
    private LinearLayout taskHelperLayout;
    private TextView taskStatusText;
    private NoScrollListView jobListView;
    private Button completeBtn;

    private WorkOrderManager manager;
    /**
     * The work order currently shown. It is replaced by the detail reply and by update events, and
     * it is read by the job click listener and the complete button.
     */
    private WorkOrderInfo item;

    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // arg1 carries the status code and obj an Object[] with the detail first. On
                // success the field is replaced and the view is redrawn.
                case REQUEST_WORK_ORDER_DETAIL: {
                    int statusCode = msg.arg1;
                    Object[] dataArgs = (Object[]) msg.obj;
                    if (statusCode == 0) {
                        item = (WorkOrderInfo) dataArgs[0];
                        updateView(item);
                    } else {
                        Log.e(TAG, "获取工单详情失败");
                    }
                    break;
                }
                // The button was disabled when it was tapped, so it is re-enabled whatever the
                // result. An arg1 of zero means success.
                case PUT_WORK_ORDER:
                    int errorCode = msg.arg1;
                    completeBtn.setEnabled(true);
                    if (errorCode == 0) {
                        ToastUtils.showToast(WorkOrderDetailActivity.this, "标记成功");
                        // Hands RESULT_OK back to the starting activity, if it asked for a result,
                        // and closes.
                        setResult(Activity.RESULT_OK);
                        finish();
                    } else {
                        ToastUtils.showToast(WorkOrderDetailActivity.this, "标记失败");
                    }
                    break;
                default:
                    break;
            }
        }

    };
    private MCUApplication mcu;

    @SuppressLint("StringFormatInvalid")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_work_order_detail);

        ColorUtils.setStatusBarColor(this);

        Toolbar toolbar = findViewById(R.id.activity_work_order_detail_title_layout);
        // The toolbar serves as the action bar, with its title hidden and an up arrow that
        // onOptionsItemSelected handles.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // setIdJump and updateView use mcu to compare ids with this device's client ID and this
        // account's user name.
        mcu = (MCUApplication) getApplication();

        manager = WorkOrderManager.getInstance(this);

        // Registration happens before the detail request is made, and is balanced by unregister in
        // onDestroy.
        EventBus.getDefault().register(this);

        initView();
        initData();
        initAction();
    }

    private void initView() {
        taskNameText = findViewById(R.id.activity_work_order_detail_name_text);
        taskExecutorText = findViewById(R.id.activity_work_order_detail_executor_text);
        taskBeginTimeText = findViewById(R.id.activity_work_order_detail_begin_time_text);
        taskEndTimeText = findViewById(R.id.activity_work_order_detail_end_time_text);
        taskHelperLayout = findViewById(R.id.activity_work_order_detail_helper_layout);
        taskStatusText = findViewById(R.id.activity_work_order_detail_status_text);
        jobListView = findViewById(R.id.activity_work_order_detail_jobs_listview);
        completeBtn = findViewById(R.id.activity_work_order_detail_update_btn);
    }

    private void initData() {
        Intent intent = getIntent();
        String uid = intent.getStringExtra("uid");
        // The uid extra is looked up among the manager's cached list items. If it is unknown or
        // missing, the screen closes.
        item = manager.getWorkOrderListItem(uid);
        if (item == null) {
            finish();
            return;
        }
        jobListView.setFocusable(false);
        updateView(item);
        // The cached entry is shown first. The callback posts its code as arg1 and its data as obj
        // to the handler.
        manager.requestWorkOrderDetail(item.uid, (code, datas) -> {
            BVHandlerUtils.sendMessage(handler, REQUEST_WORK_ORDER_DETAIL, datas, code);
        });
    }

    @SuppressLint("StringFormatInvalid")
    private void updateView(WorkOrderInfo item) {
        taskNameText.setText(item.name);

        setIdJump(taskExecutorText, item.worker);

        // beginTime and endTime are in seconds and are turned into milliseconds. For example, 90
        // becomes 90 * 1000L = 90000 ms.
        taskBeginTimeText.setText(BVTimeUtils.getFormatTime(new Date(item.beginTime.intValue() * 1000L), "yyyy-MM-dd HH:mm:ss"));
        taskEndTimeText.setText(BVTimeUtils.getFormatTime(new Date(item.endTime.intValue() * 1000L), "yyyy-MM-dd HH:mm:ss"));
        // Old rows are removed so that repeated redraws do not pile up helper rows.
        taskHelperLayout.removeAllViews();
        // With no helpers, a single placeholder row showing a string resource in parentheses is
        // added.
        if (item.assistUsers == null || item.assistUsers.isEmpty()) {
            TextView textView = new TextView(WorkOrderDetailActivity.this);
            textView.setHeight(BVCommonUtils.dip2px(this, 24));
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setText("(" + getString(R.string.SyncNoneFilesUpload) + ")");
            taskHelperLayout.addView(textView);
        } else {
            for (WorkOrderUser helper : item.assistUsers) {
                TextView textView = new TextView(WorkOrderDetailActivity.this);
                textView.setMinHeight(BVCommonUtils.dip2px(this, 24));
                textView.setGravity(Gravity.CENTER_VERTICAL);

                setIdJump(textView, helper);

                // The view is added before its params are read because addView assigns the
                // LinearLayout.LayoutParams. Before that, getLayoutParams returns null.
                taskHelperLayout.addView(textView);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
                layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                textView.setLayoutParams(layoutParams);
                int padding = BVCommonUtils.dip2px(this, 2);
                textView.setPadding(0, padding, 0, padding);
            }
        }
        WorkOrderUtils.setTextStatus(this, taskStatusText, item.status);

        // A new adapter is built on each redraw from the current status and jobs.
        WorkOrderTaskAdapter adapter = new WorkOrderTaskAdapter(this, item.status, item.jobs);
        jobListView.setAdapter(adapter);
        jobListView.setOnItemClickListener((parent, view, position, id) -> {
            // The listener reads the field item when the click happens, so it always uses the
            // latest job list. The intent's work-order uid comes from the updateView argument.
            if (position < 0 || position >= WorkOrderDetailActivity.this.item.jobs.size()) {
                return;
            }
            WorkOrderJobInfo workOrderJobInfo = WorkOrderDetailActivity.this.item.jobs.get(position);
            Intent intent = new Intent(WorkOrderDetailActivity.this, TaskDetailActivity.class);
            intent.putExtra("workOrderUid", item.uid);
            intent.putExtra("jobUid", workOrderJobInfo.job.uid);
            startActivity(intent);
        });

        // Only executing orders keep the button. Nothing in updateView ever makes it visible
        // again.
        if (!item.status.equals("executing")) {
            completeBtn.setVisibility(View.GONE);
        }

        // The 60dp bottom margin leaves room for a visible button. 15dp is used when the button is
        // gone.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) jobListView.getLayoutParams();
        if (completeBtn.getVisibility() == View.GONE) {
            layoutParams.bottomMargin = BVCommonUtils.dip2px(this, 15);
        } else {
            layoutParams.bottomMargin = BVCommonUtils.dip2px(this, 60);
        }
        jobListView.setLayoutParams(layoutParams);

        // 更新完成按钮状态
        boolean isWorker = "pu".equals(item.worker.type) && item.worker.id.equalsIgnoreCase(mcu.getServerParam().szClientID);
        // The worker matches when the type is "pu" and the id equals this device's client ID, or
        // the type is "user" and the id equals this account's user name. Both compare
        // case-insensitively. Anyone else sees the button disabled.
        boolean isWorkerByUser = "user".equals(item.worker.type) && item.worker.id.equalsIgnoreCase(mcu.getServerParam().szUserName);
        if (!isWorker && !isWorkerByUser) {
            completeBtn.setEnabled(false);
        }
    }

    private void initAction() {
        completeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays disabled until the PUT_WORK_ORDER reply arrives, which blocks
                // repeated taps.
                completeBtn.setEnabled(false);
                manager.setWorkOrderComplete(item.uid, (code, datas) -> BVHandlerUtils.sendMessage(handler, PUT_WORK_ORDER, datas, code));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen. The item is then also passed to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusMessage message) {
        switch (message.getMessageType()) {
            case 3202: {
                // 更新工单详情
                Object[] objectArray = message.getObjectArray();
                WorkOrderInfo workOrderInfo = (WorkOrderInfo) objectArray[0];
                // Updates for other work orders are ignored.
                if (workOrderInfo != null && item.uid.equals(workOrderInfo.uid)) {
                    item = workOrderInfo;
                    updateView(workOrderInfo);
                }
                break;
            }
            case 3205: {
                // 工单被删除，退回上级页面
                Object[] objectArray = message.getObjectArray();
                // Only a payload made of a single String is acted on.
                if (objectArray != null && objectArray.length == 1 && objectArray[0] instanceof String) {
                    String workOrderUid = (String) objectArray[0];
                    if (workOrderUid.equals(item.uid)) {
                        finish();
                    }
                }
                break;
            }
            case 3206: {
                WorkOrderInfo workOrderInfo = (WorkOrderInfo) message.getObjectArray()[0];
                // When the event's work order matches the one shown, the complete button is
                // hidden.
                if (workOrderInfo != null && item.uid.equals(workOrderInfo.uid)) {
                    completeBtn.setVisibility(View.GONE);
                }
                break;
            }
        }
    }

    /**
     * If the user is this device or this account, the view shows a fixed label in black, with no
     * tag and no click action. Otherwise it shows "name(id)" in the title color and keeps the
     * looked-up online info as its tag. Only when the lookup finds an entry does it become
     * clickable, underlined and italic. Types other than "pu" and "user" get no lookup.
     */
    public void setIdJump(TextView textView, WorkOrderUser user) {
        BVCU_UCFG_User_Online userOnline = null;
        if ("pu".equals(user.type)) {
            if (user.id.equalsIgnoreCase(mcu.getServerParam().szClientID)) {
                textView.setText(getString(R.string.currentDevice));
                textView.setTextColor(getResources().getColor(R.color.black));
                textView.setTag(null);
                return;
            } else {
                userOnline = UserObserver.getUserOnlineForDeviceID(user.id);
            }
        } else if ("user".equals(user.type)) {
            if (user.id.equalsIgnoreCase(mcu.getServerParam().szUserName)) {
                textView.setText(getString(R.string.currentAccount));
                textView.setTextColor(getResources().getColor(R.color.black));
                textView.setTag(null);
                return;
            } else {
                userOnline = UserObserver.getUserOnlineForUserName(user.id);
            }
        }
        textView.setText(user.name + "(" + user.id + ")");
        textView.setTag(userOnline);
        textView.setTextColor(mcu.getResources().getColor(R.color.bw_main_title_bg));
        if (userOnline != null) {
            textView.setOnClickListener(this::onWorkerClick);
            textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
            textView.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
        }
    }

    /**
     * Opens the profile only for views whose tag holds online info, passing that user's id as
     * "userName". Any other tag does nothing.
     */
    public void onWorkerClick(View v) {
        if (v instanceof TextView) {
            Object tag = v.getTag();
            if (tag instanceof BVCU_UCFG_User_Online) {
                BVCU_UCFG_User_Online userOnline = (BVCU_UCFG_User_Online) tag;
                if (userOnline != null) {
                    Intent intent = new Intent(this, UserInfoActivity.class);
                    intent.putExtra("userName", userOnline.sUserId);
                    startActivity(intent);
                }
            }
        }
    }

}
