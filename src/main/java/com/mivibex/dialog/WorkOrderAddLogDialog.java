/*
 * Collects a log entry for a work order: a text field and a three-column grid of up to nine
 * selected files that can be reordered by dragging through ItemTouchHelper. Files come in from
 * outside through addFile, and getMaxSelectableCount tells the caller how many slots are left.
 * Save passes the text and the adapter's file list to Callback.onAddLog and closes; cancel only
 * closes. The same callback object is also handed to SelectFileAdapter as its own callback.
 */
package com.mivibex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.mivibex.adapter.SelectFileAdapter;
import com.mivibex.mcu.R;
import com.mivibex.view.NoScrollRecyclerView;
import com.mivibex.view.recyclerviewitem.SimpleItemTouchHelperCallback;

import java.util.ArrayList;
import java.util.List;

public class WorkOrderAddLogDialog extends Dialog {
    private final int MAX_SELECT_COUNT = 9;
    private EditText taskContextEdit;
    private NoScrollRecyclerView selectRecyclerView;
    private SelectFileAdapter selectFileAdapter;
    private Button modifyBtn;
    private Button cancelBtn;
    private final Callback callback;

    /**
     * Extends the adapter's callback so one object can serve both the adapter and this dialog.
     */
    public interface Callback extends SelectFileAdapter.Callback {
        void onAddLog(String logContext, List<String> fileList);
    }

    public WorkOrderAddLogDialog(Context context, Callback callback) {
        super(context, R.style.bw_dialog);
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_work_order_add_log);
        initView();
        initAction();
    }

    private void initView() {
        taskContextEdit = (EditText) findViewById(R.id.dialog_work_order_detail_desciption_text);
        selectRecyclerView = (NoScrollRecyclerView) findViewById(R.id.dialog_work_order_detail_recyclerview);
        modifyBtn = (Button) findViewById(R.id.dialog_task_notify_modify_btn);
        cancelBtn = (Button) findViewById(R.id.dialog_task_notify_cancel_btn);
    }

    private void initAction() {
        modifyBtn.setOnClickListener(view -> onClick(view));
        cancelBtn.setOnClickListener(view -> onClick(view));

        List<String> mList = new ArrayList<>();
        // The adapter is created in onCreate, so addFile and getMaxSelectableCount work only after
        // the dialog has been shown once.
        selectFileAdapter = new SelectFileAdapter(getContext(), mList, MAX_SELECT_COUNT, callback);
        selectRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        selectRecyclerView.setAdapter(selectFileAdapter);

        // This local callback hides the field of the same name; it drives drag handling for the
        // grid, not the save callback.
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(selectFileAdapter);
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(selectRecyclerView);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs on every show, so the width is set again each time the dialog appears.
        Window dialogWindow = this.getWindow();
        if (dialogWindow == null) return;

        // 获取对话框当前的参数值
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        // 获取屏幕尺寸
        WindowManager windowManager = dialogWindow.getWindowManager();
        if (windowManager == null) {
            Log.d("SelectedAddLog", "window manager is null");
            return;
        }
        windowManager.getDefaultDisplay().getMetrics(dm);
        // 宽度设置为屏幕的 85%
        lp.width = (int) (dm.widthPixels * 0.85);
        dialogWindow.setAttributes(lp);
    }

    public int getMaxSelectableCount() {
        // With 4 files selected, 9 - 4 = 5 more can be added.
        return MAX_SELECT_COUNT - selectFileAdapter.getContentList().size();
    }

    public void addFile(String path) {
        selectFileAdapter.addFile(path);
    }

    private void onClick(View view) {
        // Buttons are told apart by view id, so both listeners share this one handler.
        if (view.getId() == modifyBtn.getId()) {
            // 保存, 返回文本内容及所选文件
            callback.onAddLog(taskContextEdit.getText().toString(), selectFileAdapter.getContentList());
            dismiss();
        } else if (view.getId() == cancelBtn.getId()) {
            // 取消, 关闭窗体
            dismiss();
        }
    }
}
