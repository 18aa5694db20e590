/*
 * Shows one job of a work order and lets the user mark it complete or add logs with text, photos,
 * videos or files. onCreate looks the order up in WorkOrderManager using the intent's uids, and
 * updateView renders the job, its address and the logs that belong to it. Manager callbacks are
 * forwarded as messages to a main-looper handler, which updates the screen. A posted log triggers
 * a delayed reload of the order, which rebuilds the whole view. EventBus messages, including the
 * one this screen posts on completion, replace, finish or close the order shown, and FileSyncUtils
 * upload progress is mapped onto matching log rows.
 */
package com.mivibex.mcu;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.google.gson.Gson;
import com.mivibex.adapter.WorkOrderLogAdapter;
import com.mivibex.baidumap.GlobalTool;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.bigwheel.util.BVCommonUtils;
import com.mivibex.bigwheel.util.BVHandlerUtils;
import com.mivibex.common.ColorUtils;
import com.mivibex.common.EventBusMessage;
import com.mivibex.common.WorkOrderManager;
import com.mivibex.common.WorkOrderUtils;
import com.mivibex.dialog.WorkOrderAddLogDialog;
import com.mivibex.dispatch.VideoRecordSubActivity;
import com.mivibex.entity.WorkOrderInfo;
import com.mivibex.entity.WorkOrderJobInfo;
import com.mivibex.entity.WorkOrderLog;
import com.mivibex.framework.features.DeviceManager;
import com.mivibex.libbvface.util.GetPathFromUri4kitkat;
import com.mivibex.service.MCUApplication;
import com.mivibex.sync.FileSyncUtils;
import com.mivibex.view.NoScrollListView;
import com.mivibex.view.ShowMapPopupWindow;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TaskDetailActivity extends MainBaseActivity implements View.OnClickListener, WorkOrderAddLogDialog.Callback, FileSyncUtils.OnFileUploadHandler {

    private static final String TAG = "WorkOrderTAG";
    /**
     * Set by updateView to the element of workOrderInfo.jobs whose job uid equals jobUid, and null
     * until then.
     */
    private WorkOrderJobInfo jobInfo;//工单子单
    //任务控件
    private TextView taskNameText, taskStatusText, taskDetailText, taskAddressText;
    private NoScrollListView logListView;
    private LinearLayout taskBtnLayout;
    private Button completeBtn, addLogBtn;
    private WorkOrderManager manager;
    private MCUApplication mcu;
    /**
     * These three are message what codes for the handler, not activity request codes. Each manager
     * callback picks one.
     */
    private static final int REQUEST_WORK_ORDER_DETAIL = 1;
    private static final int POST_WORK_ORDER_LOG = 2;
    private static final int PUT_WORK_ORDER = 3;

    private String jobUid; //子单的id
    private WorkOrderInfo workOrderInfo;//工单
    private WorkOrderLogAdapter logAdapter;
    /**
     * Holds the filtered logs for the current job. It is final, so every adapter built in
     * updateView receives this same list object, and code that clears or scans it locks on it.
     */
    private final List<WorkOrderLog> logList = new ArrayList<>();
    /**
     * Null until the add-log button is first tapped. The file-picking callbacks and
     * onActivityResult feed files into this instance.
     */
    private WorkOrderAddLogDialog addLogDialog;
    /**
     * These are activity request codes, and onActivityResult routes on them.
     */
    protected final static int REQUEST_ADD_IMAGE_LOCAL = 21;        //上传本地文件返回
    protected final static int REQUEST_ADD_IMAGE_TAKE_PHOTO = 22;  //拍摄照片返回
    protected final static int REQUEST_ADD_IMAGE_FILE = 23;        //文件上传返回

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_detail);
        ColorUtils.setStatusBarColor(this);

        Toolbar taskDetailToolbar = (Toolbar) findViewById(R.id.activity_task_detail_title_layout);
        setSupportActionBar(taskDetailToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mcu = (MCUApplication) getApplication();
        manager = WorkOrderManager.getInstance(this);

        // Both registrations happen before initData, which may finish early. onDestroy undoes both
        // in either case.
        EventBus.getDefault().register(this);
        FileSyncUtils.getFileSyncUtilsInstance(this).addOnFileUploadHandler(this);
        // initView must run first, because updateView, reached through initData, writes into those
        // views.
        initView();
        initData();
        initAction();
    }

    private void initView() {
        taskNameText = (TextView) this.findViewById(R.id.activity_task_detail_name);
        taskStatusText = (TextView) this.findViewById(R.id.activity_task_detail_status);
        taskDetailText = (TextView) this.findViewById(R.id.activity_task_detail_text);
        taskAddressText = (TextView) this.findViewById(R.id.activity_task_detail_address);
        logListView = (NoScrollListView) this.findViewById(R.id.activity_task_detail_log_listview);
        taskBtnLayout = (LinearLayout) this.findViewById(R.id.activity_task_detail_btn_layout);
        completeBtn = (Button) this.findViewById(R.id.activity_task_detail_complete_btn);
        addLogBtn = (Button) this.findViewById(R.id.activity_task_detail_add_log_btn);
    }

    /**
     * Needs the extras workOrderUid and jobUid. The order comes from the manager's list, and any
     * missing piece (no intent, no order, no jobs, empty jobUid) closes the screen.
     */
    private void initData() {
        Intent intent = getIntent();

        if (intent == null) {
            finish();
            return;
        }

        String workOrderUid = intent.getStringExtra("workOrderUid");
        workOrderInfo = manager.getWorkOrderListItem(workOrderUid);

        if (workOrderInfo == null || workOrderInfo.jobs == null || workOrderInfo.jobs.isEmpty()) {
            finish();
            return;
        }

        jobUid = intent.getStringExtra("jobUid");

        if (TextUtils.isEmpty(jobUid)) {
            finish();
            return;
        }

        updateView();
    }

    /**
     * Rebuilds the screen from workOrderInfo, so it runs at start and after each refreshed or
     * replaced order. It finds the job by uid and closes the screen if the order no longer has it.
     */
    private void updateView() {
        jobInfo = null;
        for (WorkOrderJobInfo jobInfoItem: workOrderInfo.jobs) {
            if (jobInfoItem.job.uid.equals(jobUid)) {
                jobInfo = jobInfoItem;
                break;
            }
        }

        if (jobInfo == null) {
            finish();
            return;
        }

        //设置任务名
        taskNameText.setText(jobInfo.job.name);
        //设置任务状态
        if (jobInfo.jobComplete) {
            // A completed job shows the fixed completed label in green. Otherwise the text and
            // colour come from the order's overall status.
            taskStatusText.setTextColor(getResources().getColor(R.color.bw_green));
            taskStatusText.setText(getString(R.string.Completed));
        } else {
            WorkOrderUtils.setTextStatus(TaskDetailActivity.this, taskStatusText, workOrderInfo.status);
        }

        //设置任务描述
        taskDetailText.setText(jobInfo.job.content);

        //设置任务地点
        if (jobInfo.address == null) {
            // With no address, a bracketed placeholder is shown in the default style, and onClick
            // returns early for it.
            String address = "(" + getString(R.string.SyncNoneFilesUpload) + ")";
            taskAddressText.setText(address);
        } else {
            // With an address, the text is underlined and italic to mark it as tappable for the
            // map popup.
            String address = jobInfo.address.title + " " + jobInfo.address.address;
            taskAddressText.setText(address);
            taskAddressText.setTextColor(mcu.getResources().getColor(R.color.bw_main_title_bg));
            taskAddressText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            taskAddressText.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
        }

        //如果工单状态为非执行中或者任务完成,则隐藏任务按钮布局
        if (!workOrderInfo.status.equals("executing") || jobInfo.jobComplete) {
            // This only hides the layout. Nothing here makes it visible again, so once hidden it
            // stays hidden on this screen.
            taskBtnLayout.setVisibility(View.GONE);
        }

        // Must follow the visibility change so the margin matches it.
        updateLogListMargin();

        //初始化日志数据
        List<WorkOrderLog> list = new ArrayList<>();

        // Keeps only non-null logs tied to this job that carry images, videos or non-empty
        // content. For example, a log for this job with empty content and empty image and video
        // lists is dropped.
        if (workOrderInfo.orderLogs != null && !workOrderInfo.orderLogs.isEmpty()) {
            for (WorkOrderLog log: workOrderInfo.orderLogs) {
                if (log == null || log.jobInfo == null) {
                    continue;
                }
                if (!log.jobInfo.job.uid.equals(jobInfo.job.uid)) {
                    continue;
                }
                boolean hasPicture = log.images != null && !log.images.isEmpty();
                boolean hasVideo = log.videos != null && !log.videos.isEmpty();
                boolean hasContent = !TextUtils.isEmpty(log.content);

                if (hasPicture || hasVideo || hasContent) {
                    list.add(log);
                }
            }
        }

        // Uses the same lock as onUploadProgress, which scans this list.
        synchronized (logList) {
            logList.clear();
            logList.addAll(list);
        }

        // A fresh adapter is set on every rebuild.
        logAdapter = new WorkOrderLogAdapter(this, logList);
        logListView.setAdapter(logAdapter);
        logListView.setFocusable(false);
    }

    /** 更新日志列表控件与底部的距离 */
    private void updateLogListMargin() {
        // 更新日志列表控件与底部的距离
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) logListView.getLayoutParams();
        // 如果任务按钮布局隐藏,则将日志View的底边距离设小些
        if (taskBtnLayout.getVisibility() == View.GONE) {
            layoutParams.bottomMargin = BVCommonUtils.dip2px(this, 10);
        } else {
            // 给任务按钮布局留出空间
            layoutParams.bottomMargin = BVCommonUtils.dip2px(this, 60);
        }
        // Reapplies the params object so the new bottom margin, converted by dip2px for the screen
        // density, takes effect.
        logListView.setLayoutParams(layoutParams);
    }

    private void initAction() {
        taskAddressText.setOnClickListener(this);
        completeBtn.setOnClickListener(this);
        addLogBtn.setOnClickListener(this);
    }

    //Toolbar中的返回按钮监听
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == android.R.id.home){
            // The home arrow closes the screen. The item is still passed to the superclass.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id among the three views given this listener in initAction.
        if (v.getId() == taskAddressText.getId()) {
            //任务没有地点时不显示地图
            if (jobInfo.address == null || jobInfo.address.lat == null || jobInfo.address.lng == null) {
                return;
            }
            // The location object only carries the job's coordinates through the conversion below.
            BDLocation bdLocation = new BDLocation();
            bdLocation.setLatitude(jobInfo.address.lat);
            bdLocation.setLongitude(jobInfo.address.lng);

            // The job's coordinates are WGS-84, as the platform's are; the conversion changes
            // bdLocation in place to the map's GCJ-02 before the popup reads its coordinates.
            GlobalTool.WGS84_to_GCJ02(bdLocation);

            // The popup receives the converted coordinates, while the log line below prints the
            // unconverted ones.
            ShowMapPopupWindow showMapPopupWindow = new ShowMapPopupWindow(
                    this, 2, bdLocation.getLatitude(), bdLocation.getLongitude());

            Log.d(TAG, "address: " + jobInfo.address.lat + ", " + jobInfo.address.lng);
            showMapPopupWindow.showAtLocation((View) findViewById(android.R.id.content), Gravity.BOTTOM, 0, 0);
        } else if (v.getId() == addLogBtn.getId()) {
            // A new dialog is made on each tap. Its callbacks return to this activity, and this
            // field is the dialog onActivityResult adds files to.
            addLogDialog = new WorkOrderAddLogDialog(this, this);
            addLogDialog.show();
        } else if (v.getId() == completeBtn.getId()) {
            //将请求中控制按钮disable
            completeBtn.setEnabled(false);
            // Both buttons stay disabled until PUT_WORK_ORDER arrives, and only its failure branch
            // enables them again.
            addLogBtn.setEnabled(false);
            // The callback only forwards the code and result as a handler message, so all view
            // work happens on the main looper.
            manager.setTaskComplete(workOrderInfo.uid, jobUid, (resultCode, result) -> {
                BVHandlerUtils.sendMessage(handler, PUT_WORK_ORDER, result, resultCode);
            });
        }
    }

    /**
     * Runs on the main looper, so every branch may touch views. The result code is read from arg1:
     * 0 means success, 1 or 2 show the server-not-supported string, and any other value shows a
     * generic failure toast.
     */
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REQUEST_WORK_ORDER_DETAIL:
                    int resultCode = msg.arg1;

                    Object[] resultObject = (Object[]) msg.obj;
                    if (resultCode == 0) {
                        // The detail result is the first element of an Object array. It replaces
                        // the order wholesale before the screen is rebuilt.
                        workOrderInfo = (WorkOrderInfo) resultObject[0];
                        Log.d(TAG, "work order detail: " + new Gson().toJson(workOrderInfo.orderLogs));
                        updateView();
                    } else if (resultCode == 1 || resultCode == 2) {
                        ToastUtils.showToast(TaskDetailActivity.this,
                                TaskDetailActivity.this.getString(R.string.ErrorServerNotSupportWorkOrder));
                    } else {
                        ToastUtils.showToast(TaskDetailActivity.this, "请求失败");
                    }
                    break;
                case POST_WORK_ORDER_LOG:
                    resultCode = msg.arg1;

                    if (resultCode == 0) {
                        ToastUtils.showToast(TaskDetailActivity.this, "发送成功");
                    } else if (resultCode == 1 || resultCode == 2) {
                        ToastUtils.showToast(TaskDetailActivity.this,
                                TaskDetailActivity.this.getString(R.string.ErrorServerNotSupportWorkOrder));
                    } else {
                        ToastUtils.showToast(TaskDetailActivity.this, "请求失败");
                    }

                    //延迟一秒后加载工单详情
                    handler.postDelayed(() -> {
                        // Runs one second later whatever the post result was, so the new log
                        // appears through REQUEST_WORK_ORDER_DETAIL.
                        manager.requestWorkOrderDetail(workOrderInfo.uid, (requestCode, result) -> {
                            BVHandlerUtils.sendMessage(handler, REQUEST_WORK_ORDER_DETAIL, result, requestCode);
                        });
                    }, 1000);
                    break;
                case PUT_WORK_ORDER:
                    resultCode = msg.arg1;
                    if (resultCode == 0) {
                        ToastUtils.showToast(TaskDetailActivity.this, "标记成功");
                        //隐藏任务完成布局
                        taskBtnLayout.setVisibility(View.GONE);
                        //更新日志列表控件与底部的距离
                        updateLogListMargin();
                        // jobInfo is the element inside workOrderInfo.jobs, so the order posted
                        // next carries the completed flag.
                        jobInfo.jobComplete = true;
                        //刷新列表
                        EventBus.getDefault().post(new EventBusMessage(3202,
                                new Object[] {workOrderInfo}));

                        // Since this activity is subscribed, the 3202 post also reaches onEvent
                        // here and reruns updateView with the same order. These two lines then set
                        // the completed label again.
                        taskStatusText.setTextColor(getResources().getColor(R.color.bw_green));
                        taskStatusText.setText(getString(R.string.Completed));
                    } else {
                        ToastUtils.showToast(TaskDetailActivity.this, "标记失败");
                        //恢复控制按钮
                        completeBtn.setEnabled(true);
                        addLogBtn.setEnabled(true);
                    }
                    break;
            }
        }
    };

    ///
    /// Override methods
    ///

    @Override
    public void selectLocalFile() {
        // The dialog reports how many more files fit. At zero or below, no picker opens.
        int maxNum = addLogDialog.getMaxSelectableCount();

        if (maxNum <= 0) {
            return;
        }

        // The limit goes to the picker as maxNum, and its result returns with
        // REQUEST_ADD_IMAGE_LOCAL.
        Intent intent = new Intent(this, SelectLocalFileActivity.class);
        intent.putExtra("maxNum", maxNum);
        startActivityForResult(intent, REQUEST_ADD_IMAGE_LOCAL);
    }

    @Override
    public void takePhoto() {
        // The capture returns with REQUEST_ADD_IMAGE_TAKE_PHOTO, and onActivityResult reads its
        // fileUrl extra.
        VideoRecordSubActivity.start(this, REQUEST_ADD_IMAGE_TAKE_PHOTO, true);
    }

    @Override
    public void selectPhoto() {
        // The album result returns with REQUEST_ADD_IMAGE_FILE and carries a content Uri.
        DeviceManager.jumpAlbumSelectPhoto(this, REQUEST_ADD_IMAGE_FILE);
    }

    @Override
    public void onAddLog(String text, List<String> filePathList) {
        // Text is required even when files are attached.
        if (TextUtils.isEmpty(text)) {
            ToastUtils.showToast(this, "描述不能为空");
            return;
        }

        // Only the result code is forwarded. POST_WORK_ORDER_LOG ignores the payload and reloads
        // the order.
        manager.addLog(workOrderInfo.uid, jobInfo.job.uid, text, filePathList, (resultCode, result) -> {
            BVHandlerUtils.sendMessage(handler, POST_WORK_ORDER_LOG, null, resultCode);
        });
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Results are ignored unless they are OK, carry data, and the add-log dialog exists to
        // receive the files.
        if (resultCode == RESULT_OK && data != null && addLogDialog != null) {
            if (requestCode == REQUEST_ADD_IMAGE_LOCAL) { //上传已有文件
                if (data.getExtras() != null ) {
                    // Each returned path is added in order. A missing or empty list adds nothing.
                    ArrayList<String> filePathList = data.getStringArrayListExtra("filePathList");
                    if (filePathList != null && !filePathList.isEmpty()) {
                        for (String path : filePathList) {
                            addLogDialog.addFile(path);
                        }
                    }
                }
            } else if (requestCode == REQUEST_ADD_IMAGE_TAKE_PHOTO) { //拍摄照片
                if (data.getExtras() != null) {
                    String fileUrl = (String) data.getExtras().get("fileUrl");
                    addLogDialog.addFile(fileUrl);
                }
            } else if (requestCode == REQUEST_ADD_IMAGE_FILE) {
                if (data.getData() != null) {
                    // Resolving the Uri to a path can throw. The file is then skipped after
                    // logging.
                    try {
                        // 选择图片后返回
                        String imagePath = GetPathFromUri4kitkat.getPath(this, data.getData());
                        addLogDialog.addFile(imagePath);
                    } catch (Exception e) {
                        Log.e(TAG, Log.getStackTraceString(e));
                    }
                }
            }

        }

        // Always forwarded, whichever branch ran.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the two registrations made in onCreate.
        EventBus.getDefault().unregister(this);

        FileSyncUtils.getFileSyncUtilsInstance(TaskDetailActivity.this).removeOnFileUploadHandler(this);
    }

    @Override
    public void onUploadProgress(int uploadState, String fileName, int percent) {
        // Progress may arrive on another thread. Posting to the main-looper handler keeps the list
        // scan and adapter update on the main thread.
        handler.post(() -> {
            // The manager maps the uploaded file name to a sipId. A name that yields an empty id
            // is ignored.
            String sipId = manager.getUploadFileSipId(fileName);

            Log.d(TAG, "upload file: " + fileName + ", percent: " + percent + ", sipId: " + sipId);
            if (TextUtils.isEmpty(sipId)) {
                return;
            }
            synchronized (logList) {
                // Every log whose images or videos contain that sipId has its row updated. For
                // example, if rows 0 and 2 both hold it, both get the same percent.
                for (int i = 0; i < logList.size(); i++) {
                    WorkOrderLog workOrderLog = logList.get(i);
                    if ((workOrderLog.images != null && workOrderLog.images.contains(sipId))
                            || (workOrderLog.videos != null && workOrderLog.videos.contains(sipId))) {
                        Log.d(TAG, "upload file update. index: " + i);
                        logAdapter.notifyItemUploadProgressUpdate(i, sipId, percent);
                    }
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusMessage eventBusMessage) {
        // Type 3202 replaces and re-renders the order, 3206 hides the buttons, and 3205 closes the
        // screen. Each applies only when the uid matches this order.
        int messageType = eventBusMessage.getMessageType();
        Object[] paramsList = eventBusMessage.getObjectArray();
        switch (messageType) {
            //工单更新好后,更新View
            case 3202:
                // Expects the order as the first array element and skips a null element.
                WorkOrderInfo updateOrder = (WorkOrderInfo) paramsList[0];
                if(updateOrder != null && workOrderInfo.uid.equals(updateOrder.uid)) {
                    workOrderInfo = updateOrder;
                    updateView();
                }
                break;

            //工单结束,隐藏控制按钮布局
            case 3206:
                WorkOrderInfo finishOrder = (WorkOrderInfo) paramsList[0];
                if (finishOrder != null && workOrderInfo.uid.equals(finishOrder.uid)) {
                    taskBtnLayout.setVisibility(View.GONE);
                }
                break;

            //工单被删除,关闭页面
            case 3205:
                // The deleted order's uid arrives as the single String parameter.
                if (paramsList != null && paramsList.length == 1 && paramsList[0] instanceof String
                        && ((String) paramsList[0]).equals(workOrderInfo.uid)) {
                    finish();
                }
                break;
        }
    }
}
