/*
 * Shows a dialog that attaches a file, given by path in the intent, and optionally more files to a
 * log entry on an unfinished task of an executing work order. The dialog closes at once if the
 * path is not a regular file or no work order is executing. Choosing a work order rebuilds the
 * task spinner and fills taskUidList in step with it. The adapter's callbacks start pickers whose
 * results come back through onActivityResult and are added to the adapter's list. OK submits the
 * log through WorkOrderManager and writes the auto-add choice and the chosen uids back into the
 * shared WorkOrderParam.
 */
package com.mivibex.mcu;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.mivibex.adapter.SelectFileAdapter;
import com.mivibex.bigwheel.file.FileOpenUtils;
import com.mivibex.bigwheel.util.BVCommonUtils;
import com.mivibex.common.WorkOrderManager;
import com.mivibex.common.WorkOrderParam;
import com.mivibex.dispatch.VideoRecordSubActivity;
import com.mivibex.entity.WorkOrderInfo;
import com.mivibex.entity.WorkOrderJobInfo;
import com.mivibex.framework.features.DeviceManager;
import com.mivibex.libbvface.util.GetPathFromUri4kitkat;
import com.mivibex.service.MCUApplication;
import com.mivibex.view.NoScrollRecyclerView;
import com.mivibex.view.recyclerviewitem.SimpleItemTouchHelperCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 关联工单弹窗
 *
 */
public class WorkOrderAssociateDialog extends MainBaseActivity implements View.OnClickListener, SelectFileAdapter.Callback {

    /**
     * Log tag for the stack traces written in initData and onActivityResult.
     */
    private static final String TAG = "WorkOrderAddLogDialog";

    /**
     * The three request codes tell onActivityResult which picker the result came from.
     */
    protected static final int REQUEST_ADD_IMAGE_LOCAL = 21;

    protected static final int REQUEST_ADD_IMAGE_TAKE_PHOTO = 22;

    protected static final int REQUEST_ADD_IMAGE_FILE = 23;

    private AppCompatSpinner workOrderSpinner;
    private AppCompatSpinner taskSpinner;
    private EditText contentEdit;
    private CheckBox saveContentCB;
    private CheckBox autoAddCB;
    private ImageView imageView;
    private ImageView iconImageView;
    private NoScrollRecyclerView recyclerView;
    private Button okBtn;
    private Button cancelBtn;

    private List<WorkOrderInfo> workOrderInfoList;

    /**
     * Runs parallel to the task spinner: the name at spinner position i belongs to the job whose
     * uid is at index i. It is rebuilt on every work-order selection.
     */
    private final List<String> taskUidList = new ArrayList<>();

    /**
     * Path from the "filePath" extra. It becomes the first entry of the adapter list and is the
     * file opened when the preview is tapped.
     */
    private String filePath;

    private SelectFileAdapter selectFileAdapter;

    private MCUApplication mcu;
    /**
     * Shared settings object taken from the application's share data. It is changed here and
     * handed back through setWorkOrderParam after each change.
     */
    private WorkOrderParam workOrderParam;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_work_order_log_file);

        // mcu and workOrderParam are read by initData and by the listeners, so they are fetched
        // before the init steps run.
        mcu = (MCUApplication) getApplicationContext();
        workOrderParam = mcu.getMcuShareDate().getWorkOrderParam();
        // Views must be bound before initData fills them, and initData must set workOrderInfoList
        // before the spinner listener can index into it.
        initView();
        initData();
        initAction();
    }

    private void initView() {
        workOrderSpinner = findViewById(R.id.dialog_work_order_log_file_work_order_spinner);
        taskSpinner = findViewById(R.id.dialog_work_order_log_file_task_spinner);
        contentEdit = findViewById(R.id.dialog_work_order_log_file_desciption_edit);
        saveContentCB = findViewById(R.id.dialog_work_order_log_file_save_des_cb);
        autoAddCB = findViewById(R.id.dialog_work_order_log_file_auto_add_cb);
        imageView = findViewById(R.id.dialog_work_order_log_file_imageview);
        iconImageView = findViewById(R.id.dialog_work_order_log_file_icon);
        recyclerView = findViewById(R.id.dialog_work_order_log_file_recyclerview);
        okBtn = findViewById(R.id.dialog_work_order_log_file_ok_btn);
        cancelBtn = findViewById(R.id.dialog_work_order_log_file_cancel_btn);

        // Moving focus from the description field to its parent LinearLayout keeps the field from
        // holding focus when the dialog opens.
        contentEdit.clearFocus();
        ((LinearLayout) contentEdit.getParent()).requestFocus();
    }

    private void initData() {
        File file;

        // If the extra is missing, new File(null) throws a NullPointerException, which is caught
        // below. A path that is missing or names a directory fails isFile. In every failing case
        // the dialog closes.
        try {
            filePath = getIntent().getStringExtra("filePath");
            file = new File(filePath);
            if (!file.isFile()) {
                finish();
                return;
            }
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            finish();
            return;
        }

        // With no executing work order there is nothing to attach to, so the dialog closes.
        workOrderInfoList = WorkOrderManager.getInstance(this).getAllExecutingWorkOrder();
        if (workOrderInfoList.isEmpty()) {
            finish();
            return;
        }

        Window window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The window is 85% of the display width, so a 1080 px wide screen gives 918 px.
        params.width = (int) (dm.widthPixels * 0.85);
        window.setAttributes(params);

        int iDefaultWantedSide = BVCommonUtils.dip2px(this, 60);
        // The side is a third of the shorter screen dimension, but never less than 60dp. On a
        // 1080x1920 screen at density 3 that is max(360, 180) = 360 px.
        int dyh = dm.widthPixels < dm.heightPixels ? dm.widthPixels / 3 : dm.heightPixels / 3;
        int iWantedSide = dyh > iDefaultWantedSide ? dyh : iDefaultWantedSide;
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        lp.width = iWantedSide;
        lp.height = iWantedSide;
        imageView.setLayoutParams(lp);
        // The preview and the overlay icon share one LayoutParams object, so they are always the
        // same size.
        iconImageView.setLayoutParams(lp);

        List<String> workOrderNameList = new ArrayList<>();
        // Null entries are skipped when the spinner names are built.
        for (WorkOrderInfo workOrderInfo : workOrderInfoList) {
            if (workOrderInfo != null) {
                workOrderNameList.add(workOrderInfo.name);
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, workOrderNameList);
        workOrderSpinner.setAdapter(adapter);

        // The saved description is filled in only when the save option is on.
        saveContentCB.setChecked(workOrderParam.isSaveLogContent());
        if (saveContentCB.isChecked()) {
            contentEdit.setText(workOrderParam.getLogContent());
        }

        autoAddCB.setChecked(workOrderParam.isAutoAddLog());

        Glide.with(this).load(Uri.fromFile(file)).into(imageView);
        // The overlay icon is shown for paths ending in ".mkv" or ".mp4". The check is
        // case-sensitive.
        if (filePath.endsWith(".mkv") || filePath.endsWith(".mp4")) {
            iconImageView.setVisibility(View.VISIBLE);
        }

        // The list starts with just the passed file. Picker results are appended to it later
        // through addFile.
        List<String> contentList = new ArrayList<>();
        contentList.add(filePath);

        selectFileAdapter = new SelectFileAdapter(this, contentList, this);
        // Files are laid out in a 3-column grid. The ItemTouchHelper is given a callback that
        // wraps the adapter, so touch gestures on items reach the adapter.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setAdapter(selectFileAdapter);
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(selectFileAdapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    private void initAction() {
        workOrderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position comes from workOrderSpinner and is checked against
                // workOrderInfoList before it is used.
                if (position >= 0
                        && position < workOrderInfoList.size()) {
                    WorkOrderInfo workOrderInfo = workOrderInfoList.get(position);
                    // A work order with no jobs gets an empty task spinner and an empty uid list.
                    // The task position is then negative, and OK returns without doing anything.
                    if (workOrderInfo.jobs == null || workOrderInfo.jobs.isEmpty()) {
                        taskUidList.clear();
                        taskSpinner.setAdapter(new ArrayAdapter<String>(WorkOrderAssociateDialog.this, android.R.layout.simple_spinner_item, new ArrayList<String>()));
                        return;
                    }

                    List<String> taskNameList = new ArrayList<>();
                    taskUidList.clear();
                    // Only jobs that are not complete are listed. Each job's name and uid are
                    // appended together, so both lists stay index-aligned.
                    for (WorkOrderJobInfo workOrderJobInfo : workOrderInfo.jobs) {
                        if (workOrderJobInfo != null
                                && !workOrderJobInfo.jobComplete) {
                            taskNameList.add(workOrderJobInfo.job.name);
                            taskUidList.add(workOrderJobInfo.job.uid);
                        }
                    }
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(WorkOrderAssociateDialog.this, android.R.layout.simple_spinner_item, taskNameList);
                    taskSpinner.setAdapter(adapter);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The text is stored at the moment the box is ticked, and cleared when it is unticked.
        // Edits made after ticking are not picked up by this listener.
        saveContentCB.setOnCheckedChangeListener((buttonView, isChecked) -> {
            workOrderParam.setSaveLogContent(isChecked);
            if (isChecked) {
                workOrderParam.setLogContent(contentEdit.getText().toString());
            } else {
                workOrderParam.setLogContent("");
            }
            mcu.getMcuShareDate().setWorkOrderParam(workOrderParam);
        });

        okBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        imageView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks are routed by comparing the clicked view's id with the ids of the preview, OK and
        // cancel views.
        if (v.getId() == imageView.getId()) {
            FileOpenUtils.openFile(WorkOrderAssociateDialog.this, filePath);
        } else if (v.getId() == okBtn.getId()) {
            // The work order is looked up by the spinner position in workOrderInfoList.
            WorkOrderInfo workOrderInfo = workOrderInfoList.get(workOrderSpinner.getSelectedItemPosition());
            int taskPosition = taskSpinner.getSelectedItemPosition();
            // The position is negative when the task spinner is empty. In that case OK does
            // nothing and the dialog stays open.
            if (taskPosition < 0) {
                return;
            }
            String taskUid = taskUidList.get(taskPosition);
            // The description and every file in the adapter, in adapter order, are sent as one
            // log.
            WorkOrderManager.getInstance(this).addLog(workOrderInfo.uid, taskUid,
                    contentEdit.getText().toString(),
                    selectFileAdapter.getContentList());
            workOrderParam.setAutoAddLog(autoAddCB.isChecked());
            // associateFile is always the opposite of the auto-add choice.
            workOrderParam.setAssociateFile(!autoAddCB.isChecked());
            // With auto-add on, the chosen work order and job uids are kept for later use. With it
            // off, both are reset to empty strings.
            if (autoAddCB.isChecked()) {
                workOrderParam.setWorkOrderUid(workOrderInfo.uid);
                workOrderParam.setJobUid(taskUid);
            } else {
                workOrderParam.setWorkOrderUid("");
                workOrderParam.setJobUid("");
            }
            mcu.getMcuShareDate().setWorkOrderParam(workOrderParam);

            finish();
        } else if (v.getId() == cancelBtn.getId()) {
            finish();
        }
    }

    @Override
    public void selectLocalFile() {
        Intent intent = new Intent(this, SelectLocalFileActivity.class);
        // At most 9 files in total. With 1 file already listed, the picker is allowed 9 - 1 = 8
        // more.
        intent.putExtra("maxNum", 9 - selectFileAdapter.getContentList().size());
        startActivityForResult(intent, REQUEST_ADD_IMAGE_LOCAL);
    }

    @Override
    public void takePhoto() {
        VideoRecordSubActivity.start(this, REQUEST_ADD_IMAGE_TAKE_PHOTO, true);
    }

    @Override
    public void selectPhoto() {
        DeviceManager.jumpAlbumSelectPhoto(this, REQUEST_ADD_IMAGE_FILE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without data are ignored.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }

        // The adapter is null if initData closed the dialog before creating it.
        if (selectFileAdapter == null) {
            return;
        }

        if (requestCode == REQUEST_ADD_IMAGE_LOCAL) {
            if (data.getExtras() != null) {
                ArrayList<String> filePathList = data.getStringArrayListExtra("filePathList");
                if (filePathList != null && !filePathList.isEmpty()) {
                    // Every returned path is appended in the order it was returned.
                    for (String path : filePathList) {
                        selectFileAdapter.addFile(path);
                    }
                }
            }
        } else if (requestCode == REQUEST_ADD_IMAGE_TAKE_PHOTO) {
            if (data.getExtras() != null) {
                // The recording screen returns the new file's path under the "fileUrl" extra.
                String filePath = (String) data.getExtras().get("fileUrl");
                selectFileAdapter.addFile(filePath);
            }
        } else if (requestCode == REQUEST_ADD_IMAGE_FILE) {
            if (data.getData() != null) {
                try {
                    // The album result is a content Uri, which is turned into a file path here. On
                    // failure the exception is logged and nothing is added.
                    String file_path = GetPathFromUri4kitkat.getPath(this, data.getData());
                    selectFileAdapter.addFile(file_path);
                } catch (Exception e) {
                    Log.e(TAG, Log.getStackTraceString(e));
                }
            }
        }
    }

}
