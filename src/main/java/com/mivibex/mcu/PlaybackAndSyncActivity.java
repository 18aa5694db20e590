/*
 * Lists the stored playback files of one menu type from the local file database, pages them into a
 * RecyclerView, and lets the user filter, select, upload, mark, reset and delete them.
 * refreshFileList runs the filtered query on the single-thread executor into allEntityList, and
 * loadMoreData then appends pages of up to 40 entries to entityList, which is the adapter's data.
 * The selection lives in selectedEntityMap, keyed by full path, and checkSelectedStatus recomputes
 * the bottom toolbar and upload button after each change to it. Upload progress and results arrive
 * from FileSyncUtils and FTPManager callbacks on other threads and are posted to the UI thread,
 * while renames arrive through MarkFileHandler. The back path first closes the filter panel, then
 * leaves selection mode, and only then unregisters the callbacks.
 */
package com.mivibex.mcu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.transition.AutoTransition;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivibex.adapter.BVDB_StorageFileInfo;
import com.mivibex.adapter.PlaybackAndSyncAdapter;
import com.mivibex.bigwheel.file.FileUtils;
import com.mivibex.bigwheel.log.BVLog;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.bigwheel.util.BVCommonUtils;
import com.mivibex.bigwheel.util.BVTimeUtils;
import com.mivibex.common.ColorUtils;
import com.mivibex.common.FTPManager;
import com.mivibex.common.NetworkTools;
import com.mivibex.common.PlaybackAndSyncUtils;
import com.mivibex.common.Utils;
import com.mivibex.dialog.DateTimePickerDialog;
import com.mivibex.dialog.PlaybackFileInfoDialog;
import com.mivibex.entity.PlaybackItemEntity;
import com.mivibex.entity.PlaybackMenuItemType;
import com.mivibex.playback.common.MarkFileHandler;
import com.mivibex.service.MCUApplication;
import com.mivibex.service.MPUApplication;
import com.mivibex.sqlite.MCUDBHelper;
import com.mivibex.sqlite.StorageFileDBTools;
import com.mivibex.sync.FileSync2;
import com.mivibex.sync.FileSyncUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Receives row clicks from the adapter, view clicks, bottom toolbar menu clicks, and three outside
 * callback sources. The outside callbacks are registered in initAction and removed in both finish
 * and onDestroy, so they stop reaching a closing screen whichever of the two runs.
 */
public class PlaybackAndSyncActivity extends MainBaseActivity implements View.OnClickListener, Toolbar.OnMenuItemClickListener, PlaybackAndSyncAdapter.OnEventListener, FileSyncUtils.OnFileUploadHandler, MarkFileHandler.UpdateCallback, FTPManager.OnFileUploadCallback {

    private static final String TAG = "PlaybackAndSyncTAG";

    /**
     * Runs the database query and the page scans one at a time, in the order they are submitted.
     * onDestroy shuts it down, and after that loadMoreData refuses to queue work.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Holds every database row that matches the applied filters, with duplicate paths removed.
     * entityList holds the leading part of it that has been loaded into the adapter, so a position
     * found here is a valid adapter position only when it is below entityList.size(). Code on
     * background threads locks on this list before reading or rewriting it.
     */
    private final List<PlaybackItemEntity> allEntityList = new LinkedList<>();          // 包含所有文件，存在数据库
    /**
     * Maps full path to entity for the checked rows. It can hold entries that are not loaded yet,
     * because select-all walks allEntityList. Any rename must move the entry to its new path key.
     */
    private final Map<String, PlaybackItemEntity> selectedEntityMap = new HashMap<>();

    private TextView titleText;
    private ImageView filterBtn;
    private ImageView selectedBtn;
    private ImageView closeBtn;
    private SwipeRefreshLayout refreshLayout;

    private MCUApplication mcu;
    private MPUApplication mpu;
    private ActionBar actionBar;
    private PlaybackAndSyncAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Is not changed in place: each change builds a new list, assigns it here, and passes it to
     * adapter.updateData.
     */
    private List<PlaybackItemEntity> entityList;
    private TextView emptyText;

    // 搜索栏
    private LinearLayout filterLayout;
    private EditText searchEdit;
    private ImageView searchClearBtn;
    private TextView beginTimeText;
    private ImageView beginTimeClearBtn;
    private TextView endTimeText;
    private ImageView endTimeClearBtn;
    private AppCompatSpinner uploadStatusSpinner;
    private Button searchBtn;

    // 底部操作栏
    private Toolbar bottomToolbar;
    private ImageView uploadBtn;

    /**
     * Holds the time range used by the current query. It changes only when the apply button passes
     * validation.
     */
    private Calendar beginDateTime;
    private Calendar endDateTime;
    /**
     * Holds the times picked in the open filter panel. They are copied to the applied pair on
     * apply and are null when cleared.
     */
    private Calendar tmpBeginDateTime;
    private Calendar tmpEndDateTime;
    /**
     * Comes from the "type" intent extra. It selects the database file type, the title, and
     * whether the upload menu logic runs at all.
     */
    private PlaybackMenuItemType itemType;
    private String searchStr;
    /**
     * Stores the spinner position: 0 is all, 1 is not uploaded, 2 is uploaded, and 3 is failed.
     * getAllFileList turns it into an UploadStatus condition.
     */
    private int statusIndex = 0;

    private MCUDBHelper helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playback_and_sync);
        ColorUtils.setStatusBarColor(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        mcu = (MCUApplication) getApplication();
        mpu = mcu.getMPUApplication();
        helper = new MCUDBHelper(this);
        // Registers for rename callbacks before the type check. An early finish below still clears
        // this registration, because the overridden finish skips its panel and selection steps
        // while filterLayout and adapter are still null.
        MarkFileHandler.getInstance().setCallback(this);

        Intent intent = getIntent();
        if (intent != null) {
            itemType = (PlaybackMenuItemType) intent.getSerializableExtra("type");
        }
        // Without a menu type there is nothing to query, so the screen closes before any views are
        // bound.
        if (itemType == null) {
            finish();
            return;
        }

        // The order matters: initView binds the fields that initData uses to start the first load,
        // and that initAction uses to attach listeners.
        initView();
        initData();
        initAction();
    }

    /**
     * Is set and cleared only on the UI thread. It keeps both scrolling and refresh from starting
     * a second page load while one is running.
     */
    private boolean isLoadingMore = false;

    private void initView() {
        titleText = findViewById(R.id.title_text);
        filterBtn = findViewById(R.id.filter_btn);
        selectedBtn = findViewById(R.id.select_all_btn);
        closeBtn = findViewById(R.id.close_btn);
        refreshLayout = findViewById(R.id.refresh_layout);
        recyclerView = findViewById(R.id.recycler_view);
        emptyText = findViewById(R.id.empty_text);

        filterLayout = findViewById(R.id.filter_layout);
        searchEdit = findViewById(R.id.search_name_edit);
        searchClearBtn = findViewById(R.id.search_clear_btn);
        beginTimeText = findViewById(R.id.begin_time_text);
        beginTimeClearBtn = findViewById(R.id.begin_time_clear_btn);
        endTimeText = findViewById(R.id.end_time_text);
        endTimeClearBtn = findViewById(R.id.end_time_clear_btn);
        uploadStatusSpinner = findViewById(R.id.upload_status_spinner);
        searchBtn = findViewById(R.id.filter_apply_btn);

        bottomToolbar = findViewById(R.id.bottom_toolbar);
        uploadBtn = findViewById(R.id.upload_btn);
    }

    private void initData() {
        titleText.setText(itemType.getString(this));

        // The order of these labels must match the statusIndex mapping in getAllFileList, since
        // the spinner position is stored as-is.
        String[] items = new String[]{getString(R.string.All), getString(R.string.NotUpload), getString(R.string.Uploaded), getString(R.string.UploadFailed)};
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, R.layout.spinner_item_right, items);
        uploadStatusSpinner.setAdapter(arrayAdapter);

        entityList = new ArrayList<>();
        adapter = new PlaybackAndSyncAdapter(itemType);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        // Turning off change animations lets the frequent notifyItemChanged calls from upload
        // progress redraw rows without the cross-fade animation.
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        if (itemAnimator != null) {
            itemAnimator.setSupportsChangeAnimations(false);
        }

        // Shows the spinner right away. loadMoreData hides it once the first page has been handed
        // to the adapter.
        refreshLayout.setRefreshing(true);
        refreshFileList();
    }

    private void initAction() {
        filterBtn.setOnClickListener(this);
        searchClearBtn.setOnClickListener(this);
        beginTimeText.setOnClickListener(this);
        beginTimeClearBtn.setOnClickListener(this);
        endTimeText.setOnClickListener(this);
        endTimeClearBtn.setOnClickListener(this);
        searchBtn.setOnClickListener(this);

        closeBtn.setOnClickListener(this);
        selectedBtn.setOnClickListener(this);

        bottomToolbar.inflateMenu(R.menu.playback_and_sync_menu);
        bottomToolbar.setOnMenuItemClickListener(this);
        uploadBtn.setOnClickListener(this);

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is shown only while the search field holds text.
                if (TextUtils.isEmpty(s.toString())) {
                    searchClearBtn.setVisibility(View.GONE);
                } else {
                    searchClearBtn.setVisibility(View.VISIBLE);
                }
            }
        });
        // The keyboard search action takes the same validated path as tapping the apply button.
        searchEdit.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                searchBtn.callOnClick();
                return true;
            }
            return false;
        });

        // Pull-to-refresh reruns the query with the applied filters, which also drops the current
        // selection in refreshFileList.
        refreshLayout.setOnRefreshListener(this::refreshFileList);
        adapter.setOnEventListener(this);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolls can trigger paging, and paging stops once every queried
                // row is loaded.
                if (dy > 0) {
                    if (entityList.size() >= allEntityList.size()) {
                        return;
                    }
                    LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    if (manager == null) {
                        return;
                    }
                    int childCount = manager.getChildCount();
                    int itemCount = manager.getItemCount();
                    int firstVisibleItemPos = manager.findFirstVisibleItemPosition();
                    final int ADVANCE_SIZE = 5; // 预加载数量
                    // 视图没在刷新中&&没有在加载更多中&&滚动距离大于等于临界点
                    if (!refreshLayout.isRefreshing() && !isLoadingMore && (childCount + firstVisibleItemPos) >= (itemCount - ADVANCE_SIZE)) {
                        loadMoreData();
                    }
                }
            }
        });

        // These registrations are undone in finish and in onDestroy.
        FileSyncUtils.getFileSyncUtilsInstance(this).addOnFileUploadHandler(this);
        FTPManager.getInstance(this).addUploadCallback(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Goes through the overridden finish, so the first presses only close the filter panel
            // or leave selection mode.
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == filterBtn.getId()) {
            toggleFilterLayout();
        } else if (view.getId() == searchClearBtn.getId()) {
            searchEdit.setText("");
        } else if (view.getId() == beginTimeText.getId()) {
            // The picker opens at the applied begin time, and the chosen value stays pending until
            // apply.
            new DateTimePickerDialog(this).setCurrentTime(beginDateTime).setOnDateTimeSetListener(calendar -> {
                tmpBeginDateTime = calendar;
                beginTimeText.setText(BVTimeUtils.getFormatTime(calendar.getTime(), "yyyy/MM/dd HH:mm:ss"));
            }).show();
        } else if (view.getId() == beginTimeClearBtn.getId()) {
            tmpBeginDateTime = null;
            beginTimeText.setText(getString(R.string.NotSet));
        } else if (view.getId() == endTimeText.getId()) {
            new DateTimePickerDialog(this).setCurrentTime(endDateTime).setOnDateTimeSetListener(calendar -> {
                tmpEndDateTime = calendar;
                endTimeText.setText(BVTimeUtils.getFormatTime(calendar.getTime(), "yyyy/MM/dd HH:mm:ss"));
            }).show();
        } else if (view.getId() == endTimeClearBtn.getId()) {
            tmpEndDateTime = null;
            endTimeText.setText(getString(R.string.NotSet));
        } else if (view.getId() == searchBtn.getId()) {
            // Both ends must be set, or neither. With a begin time of 10:00 and an end time of
            // 09:00 the third check rejects the filter, while equal times are accepted because
            // after() is false.
            if (tmpBeginDateTime == null && tmpEndDateTime != null) {
                ToastUtils.showToast(this, getString(R.string.NoStartTimeSet));
                return;
            }
            if (tmpBeginDateTime != null && tmpEndDateTime == null) {
                ToastUtils.showToast(this, getString(R.string.NoEndTimeSet));
                return;
            }
            if (tmpBeginDateTime != null && tmpBeginDateTime.after(tmpEndDateTime)) {
                ToastUtils.showToast(this, getString(R.string.BwStartTimeShouldLessEndTime));
                return;
            }

            // Copies the pending filter into the applied state that getAllFileList reads, then
            // closes the panel, which is open because the apply button is inside it.
            beginDateTime = tmpBeginDateTime;
            endDateTime = tmpEndDateTime;
            searchStr = searchEdit.getText().toString().trim();
            statusIndex = uploadStatusSpinner.getSelectedItemPosition();
            refreshLayout.setRefreshing(true);
            refreshFileList();
            toggleFilterLayout();
            InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        } else if (view.getId() == closeBtn.getId()) {
            switchSelectedMode(false);
        } else if (view.getId() == selectedBtn.getId()) {
            toggleSelectedAll();
        } else if (view.getId() == uploadBtn.getId()) {
            checkUploadFile();
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.select_all) {
            // Marks every queried entity, including rows not loaded yet, but notifies only the
            // loaded range. When the map is already as large as the list, nothing is done.
            if (selectedEntityMap.size() != allEntityList.size()) {
                for (PlaybackItemEntity entity : allEntityList) {
                    entity.setChecked(true);
                    selectedEntityMap.put(entity.getFullPath(), entity);
                }
                adapter.notifyItemRangeChanged(0, entityList.size());
                checkSelectedStatus();
            }
        } else if (item.getItemId() == R.id.cancel_select_all) {
            // Clears the check flag on all queried entities, not only the loaded ones, so later
            // pages do not appear checked.
            if (!selectedEntityMap.isEmpty()) {
                for (PlaybackItemEntity entity : allEntityList) {
                    entity.setChecked(false);
                }
                selectedEntityMap.clear();
                adapter.notifyItemRangeChanged(0, entityList.size());
                checkSelectedStatus();
            }
        } else if (item.getItemId() == R.id.reset_upload_status) {
            resetSelectedFileUploadStatus();
        } else if (item.getItemId() == R.id.batch_mark_files) {
            batchExecuteMark(true);
        } else if (item.getItemId() == R.id.batch_cancel_mark_files) {
            batchExecuteMark(false);
        } else if (item.getItemId() == R.id.file_detail) {
            showSelectedFileDetail();
        } else if (item.getItemId() == R.id.delete_files) {
            showConfirmDeleteFilesDialog();
        } else if (item.getItemId() == R.id.file_sync_setting) {
            // Changing sync settings is refused while an upload is running.
            if (FileSyncSettingActivity.isUploading(this)) {
                ToastUtils.showToast(this, getString(R.string.FileUploadingNotAllowModifySettings));
                return false;
            }
            startActivity(new Intent(this, FileSyncSettingActivity.class));
        }
        return false;
    }

    @Override
    public void onItemClick(int position, PlaybackItemEntity entity) {
        // In selection mode a tap toggles the row and keeps the map in step with its flag. Outside
        // selection mode a tap opens the file.
        if (adapter.isShowCheckBox()) {
            entity.setChecked(!entity.isChecked());
            if (entity.isChecked()) {
                selectedEntityMap.put(entity.getFullPath(), entity);
            } else {
                selectedEntityMap.remove(entity.getFullPath());
            }
            adapter.notifyItemChanged(position);
            checkSelectedStatus();
        } else {
            PlaybackAndSyncUtils.openFile(this, entity.getFullPath());
        }
    }

    @Override
    public void onItemLongClick(int position, PlaybackItemEntity entity) {
        // Long press swaps roles with a tap. In selection mode it opens the file; otherwise it
        // enters selection mode with only this row checked, after clearing stale check flags left
        // on other entities.
        if (adapter.isShowCheckBox()) {
            PlaybackAndSyncUtils.openFile(this, entity.getFullPath());
        } else {
            if (!allEntityList.contains(entity)) {
                return;
            }
            for (PlaybackItemEntity item : allEntityList) {
                item.setChecked(false);
            }
            entity.setChecked(true);
            selectedEntityMap.put(entity.getFullPath(), entity);
            switchSelectedMode(true);
        }
    }

    @Override
    public void onUploadProgress(int fileType, String fileName, int progress) {
        // Updates for other file types are ignored, since this screen lists one type only.
        if (fileType != PlaybackAndSyncUtils.getDBFilterFileType(itemType)) {
            return;
        }
        runOnUiThread(() -> {
            int index = -1;
            PlaybackItemEntity updatedEntity = null;

            // Matches by file name across all queried entities, so entities not loaded yet also
            // get their status updated.
            for (int i = 0; i < allEntityList.size(); i++) {
                updatedEntity = allEntityList.get(i);
                if (updatedEntity.getFileName().equals(fileName)) {
                    index = i;
                    break;
                }
            }
            if (index < 0) {
                return;
            }

            Log.d(TAG, "file " + fileName + " update progress: " + progress);

            // Turns progress into a status. For example, 57 gives uploading (1) at 57%, 101 gives
            // uploaded (2) at 100% and unchecks the row, -2 gives paused, back to not uploaded
            // (0), and any other negative value gives failed (-1).
            if (progress >= 0 && progress <= 100) {
                updatedEntity.setProgress(progress);
                updatedEntity.setStatus(1);
            } else if (progress > 100) {
                updatedEntity.setProgress(100);
                updatedEntity.setStatus(2);
                updatedEntity.setChecked(false);
            } else if (progress == -2) { // 上传暂停
                updatedEntity.setProgress(0);
                updatedEntity.setStatus(0);
            } else { // 上传失败
                updatedEntity.setProgress(0);
                updatedEntity.setStatus(-1);
            }

            // Only loaded rows have an adapter position to refresh.
            if (index < entityList.size()) {
                adapter.notifyItemChanged(index);
            }
            checkSelectedStatus();
        });
    }

    @Override
    public void onUploadProgress(String filePath, int fileType, int progress) {
        // Forwards to the other overload with the arguments reordered.
        onUploadProgress(fileType, filePath, progress);
    }

    @Override
    public void onUploadResult(String fileName, String filePath, int fileType, int result) {
        if (fileType != PlaybackAndSyncUtils.getDBFilterFileType(itemType)) {
            return;
        }
        // Unlike the progress callback, this one looks up the file only among the loaded rows, so
        // results for rows not loaded yet are dropped here.
        runOnUiThread(() -> {
            int index = -1;
            PlaybackItemEntity updatedEntity = null;

            for (int i = 0; i < entityList.size(); i++) {
                updatedEntity = entityList.get(i);
                if (updatedEntity.getFileName().equals(fileName)) {
                    index = i;
                    break;
                }
            }
            if (index < 0) {
                return;
            }

            // 如果文件被删除，且开启了同步删除设置，则从列表中删除
            if (mpu.getMpuShareDate().getFtpSetting().isSyncDelete() && !new File(updatedEntity.getFullPath()).exists()) {
                // Builds a new list rather than removing from the adapter's current one, which
                // matches how every other change to entityList is made.
                List<PlaybackItemEntity> tmpList = new ArrayList<>(entityList);
                tmpList.remove(index);
                synchronized (allEntityList) {
                    allEntityList.remove(updatedEntity);
                }
                selectedEntityMap.remove(updatedEntity.getFullPath());
                adapter.updateData(tmpList);
                entityList = tmpList;
                checkSelectedStatus(); // 删除同步数据后也需要更新
                return;
            }

            // Maps the result code to a status: 0 means uploaded (2), 1 (paused) and 3 (canceled)
            // reset the row to not uploaded (0), and any other code is treated as failed (-1).
            if (result == 0) { // 上传完成
                updatedEntity.setChecked(false);
                updatedEntity.setProgress(100);
                updatedEntity.setStatus(2);
            } else if (result == 1) { // 上传暂停
                Log.d(TAG, "file upload pause. file: " + fileName);
                updatedEntity.setProgress(0);
                updatedEntity.setStatus(0);
            } else if (result == 3) { // 上传取消
                Log.d(TAG, "file upload cancel. file: " + fileName);
                updatedEntity.setProgress(0);
                updatedEntity.setStatus(0);
            } else { // 上传失败
                updatedEntity.setProgress(0);
                updatedEntity.setStatus(-1);
            }
            adapter.notifyItemChanged(index);
            checkSelectedStatus();
        });
    }

    @Override
    public void updateVideoList(String oldFilePath, String newFilePath) {
        // Reacts to a rename made through MarkFileHandler. It finds the first entity whose name
        // matches the old file name, points it at the new name and folder, clears its marked flag,
        // and moves its selection key to the new full path.
        runOnUiThread(() -> {
            File file = new File(oldFilePath);
            String oldName = file.getName();
            for (int i = 0; i < allEntityList.size(); i++) {
                PlaybackItemEntity updatedEntity;
                // If get throws, the update is abandoned quietly.
                try {
                    updatedEntity = allEntityList.get(i);
                } catch (Exception e) {
                    return;
                }

                if (!oldName.equals(updatedEntity.getFileName())) {
                    continue;
                }

                File newFile = new File(newFilePath);
                // The old full path is read before the setters run, because it is the selection
                // key that has to be replaced.
                String path = updatedEntity.getFullPath();
                updatedEntity.setFileName(newFile.getName());
                updatedEntity.setFilePath(newFile.getParent());
                updatedEntity.setMarked(false);
                if (selectedEntityMap.containsKey(path)) {
                    selectedEntityMap.remove(path);
                    selectedEntityMap.put(updatedEntity.getFullPath(), updatedEntity);
                }
                if (adapter != null && i < entityList.size()) {
                    adapter.notifyItemChanged(i);
                }
                checkSelectedStatus();
                break;
            }
        });
    }

    /**
     * 切换显示或隐藏搜索栏
     */
    private void toggleFilterLayout() {
        // Animates the panel show or hide on its parent over 300 ms.
        ViewGroup parent = (ViewGroup) filterLayout.getParent();
        Transition transition = new AutoTransition();
        transition.setDuration(300);
        TransitionManager.beginDelayedTransition(parent, transition);

        if (filterLayout.getVisibility() == View.VISIBLE) {
            filterLayout.setVisibility(View.GONE);
        } else {
            filterLayout.setVisibility(View.VISIBLE);
            // When opening, the fields are refilled from the applied filter, so text typed but not
            // applied last time is replaced.
            searchEdit.setText(searchStr);
            if (beginDateTime != null) {
                beginTimeText.setText(BVTimeUtils.getFormatTime(beginDateTime.getTime(), "yyyy/MM/dd HH:mm:ss"));
            } else {
                beginTimeText.setText(getString(R.string.NotSet));
            }
            if (endDateTime != null) {
                endTimeText.setText(BVTimeUtils.getFormatTime(endDateTime.getTime(), "yyyy/MM/dd HH:mm:ss"));
            } else {
                endTimeText.setText(getString(R.string.NotSet));
            }
            uploadStatusSpinner.setSelection(statusIndex);
        }
    }

    /**
     * 全选/取消全选
     */
    private void toggleSelectedAll() {
        // Decides the direction from the check flags of all queried entities. For example, if 3 of
        // 4 are checked, all 4 become checked; if the list is empty, allSelected stays true and
        // the selection is simply cleared.
        boolean allSelected = true;
        for (PlaybackItemEntity entity : allEntityList) {
            if (!entity.isChecked()) {
                allSelected = false;
                break;
            }
        }
        if (allSelected) { // 全选=>取消全选
            for (PlaybackItemEntity entity : allEntityList) {
                entity.setChecked(false);
            }
            selectedEntityMap.clear();
        } else {
            for (PlaybackItemEntity entity : allEntityList) {
                entity.setChecked(true);
                selectedEntityMap.put(entity.getFullPath(), entity);
            }

        }
        adapter.notifyItemRangeChanged(0, entityList.size());
        checkSelectedStatus();
    }

    /**
     * 重置上传状态
     */
    private void resetSelectedFileUploadStatus() {
        // With nothing selected, the reset and mark items are disabled or hidden and no dialog is
        // shown.
        if (selectedEntityMap.isEmpty()) {
            try {
                bottomToolbar.getMenu().findItem(R.id.reset_upload_status).setEnabled(false);
                bottomToolbar.getMenu().findItem(R.id.batch_mark_files).setVisible(false);
                bottomToolbar.getMenu().findItem(R.id.batch_cancel_mark_files).setVisible(false);
            } catch (Exception e) {
            }
            return;
        }
        // Works on a copy, so changes to the selection while the dialog is open or the reset is
        // running do not affect which files are reset.
        final Map<String, PlaybackItemEntity> selectedMap = new HashMap<>(selectedEntityMap);
        // On confirmation the reset runs on the executor. Each file gets status 0 in the database
        // and on its entity, and is then dropped from the queue of whichever upload route is
        // active; in sync mode a running transfer is also stopped.
        new AlertDialog.Builder(this).setTitle(getString(R.string.ResetUploadStatus)).setMessage(getString(R.string.ResetUploadStatusConfirmMessage)).setPositiveButton(getString(R.string.BW_OK), (dialog, which) -> executor.execute(() -> {
            StorageFileDBTools tools = new StorageFileDBTools(helper);
            for (Map.Entry<String, PlaybackItemEntity> entry : selectedMap.entrySet()) {
                tools.updateUploadStatus(entry.getValue().getFileName(), 0);
                entry.getValue().setStatus(0);
                if (mpu.getMpuShareDate().isFTPUpload()) {
                    FTPManager.getInstance(this).removeFromUploadQueue(entry.getKey());
                    FTPManager.getInstance(this).removeFromFailedQueue(entry.getKey());
                } else {
                    FileSyncUtils.getFileSyncUtilsInstance(this).removeElementFromQueue(entry.getKey());
                    if (mpu.isUploading()) {
                        FileSync2.getInstance(this).stopTransfer(entry.getKey());
                    }
                }
                Log.d(TAG, "reset upload status: " + entry.getKey());
            }
            tools.close();
            // Refreshes only the rows that are loaded, then the toolbar state.
            runOnUiThread(() -> {
                for (Map.Entry<String, PlaybackItemEntity> entry : selectedMap.entrySet()) {
                    int index = allEntityList.indexOf(entry.getValue());
                    if (index < 0 || index >= entityList.size()) {
                        continue;
                    }
                    adapter.notifyItemChanged(index);
                }
                checkSelectedStatus();
                ToastUtils.showToast(this, getString(R.string.ResetComplete));
            });
        })).setNegativeButton(getString(R.string.BwCancel), null).create().show();
    }

    /**
     * 显示文件详情
     */
    private void showSelectedFileDetail() {
        String filePath = "";
        // Takes the first non-null selected entity. The detail item is shown only when exactly one
        // file is selected, so that entity is the one meant.
        for (Map.Entry<String, PlaybackItemEntity> entry : selectedEntityMap.entrySet()) {
            PlaybackItemEntity entity = entry.getValue();
            if (entity != null) {
                filePath = entity.getFullPath();
                break;
            }
        }

        // The extension is the text after the last dot of the file name, for example "/a/b.mp4"
        // gives "mp4". With no selection the path is empty, and a name without a dot has no
        // extension, so it returns here; text and log files get no detail dialog either.
        String name = new File(filePath).getName();
        String extension = name.lastIndexOf(".") < 0 ? "" : name.substring(name.lastIndexOf(".") + 1);
        if (TextUtils.isEmpty(extension) || extension.equals("txt") || extension.equals("log")) {
            return;
        }

        PlaybackFileInfoDialog dialog = new PlaybackFileInfoDialog(this, filePath);
        // Opens the detail dialog with its re-upload action hidden.
        dialog.setReUploadVisible(false);
        dialog.show();
    }

    /**
     * 显示删除文件确认
     */
    private void showConfirmDeleteFilesDialog() {
        // Collects the selected entities, so a single confirmation covers the whole selection.
        List<PlaybackItemEntity> entityList = new ArrayList<>();
        for (Map.Entry<String, PlaybackItemEntity> entry : selectedEntityMap.entrySet()) {
            if (entry.getValue() != null) {
                entityList.add(entry.getValue());
            }
        }
        if (entityList.isEmpty()) {
            return;
        }

        String message;
        // Names the file when there is one; otherwise shows the selection count.
        if (entityList.size() == 1) {
            PlaybackItemEntity entity = entityList.get(0);
            message = getString(R.string.ConfirmDeleteSingleFile, entity.getFileName());
        } else {
            message = getString(R.string.ConfirmDeleteMultipleFile, selectedEntityMap.size());
        }
        // The dialog cannot be dismissed by tapping outside. Only the OK button starts the
        // deletion.
        new AlertDialog.Builder(this).setTitle(R.string.DeleteFile).setMessage(message).setNegativeButton(R.string.BwCancel, (dialog, which) -> dialog.dismiss()).setPositiveButton(R.string.BW_OK, (dialog, which) -> executeDeleteFiles(entityList)).setCancelable(false).create().show();
    }

    /**
     * 执行删除文件操作
     */
    private void executeDeleteFiles(List<PlaybackItemEntity> entityList) {
        if (entityList.isEmpty()) {
            return;
        }

        // The cancel button only stops files that have not been started. Files deleted before it
        // is pressed stay deleted and are still removed from the lists.
        AtomicBoolean canceled = new AtomicBoolean(false);
        WaitDialog waitDialog = new WaitDialog();
        waitDialog.setCancelable(false);
        waitDialog.setCancelBtnText(getString(R.string.Deleting));
        waitDialog.setOnCancelBtnClickListener(() -> {
            canceled.set(true);
            waitDialog.dismiss();
        });
        waitDialog.show(getSupportFragmentManager(), "deleting");

        new Thread(() -> {
            Set<String> deletedFilePaths = new HashSet<>();
            Set<String> deletedFileNames = new HashSet<>();
            Set<String> deleteDirSet = new HashSet<>(); // 记录删除的文件所在目录的所有路径
            for (PlaybackItemEntity entity : entityList) {
                if (canceled.get()) {
                    break;
                }

                String filePath = entity.getFullPath();
                try {
                    // A file counts as deleted when it no longer exists afterwards. Its database
                    // row and folder rescan are queued only when its parent folder still exists.
                    // An exception stops the loop, and files handled before it keep their results.
                    FileUtils.deleteFile(filePath);
                    File file = new File(filePath);
                    if (!file.exists()) {
                        deletedFilePaths.add(filePath);
                        File parent = file.getParentFile();
                        if (parent != null && parent.exists()) {
                            deletedFileNames.add(entity.getFileName());
                            deleteDirSet.add(entity.getFilePath());
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "删除文件 " + filePath + " 时出现异常：", e);
                    break;
                }
            }
            // Each affected folder is rescanned once, since the set drops repeated folders.
            for (String fileDir : deleteDirSet) {
                Utils.scanFolder(this, fileDir);
            }
            // Back on the UI thread the deleted paths are removed from the loaded list, the full
            // list, and the selection, and their rows are deleted from the database by file name.
            runOnUiThread(() -> {
                if (waitDialog.isShowing()) {
                    waitDialog.dismiss();
                }
                if (deletedFilePaths.isEmpty()) {
                    return;
                }

                List<PlaybackItemEntity> tmpList = new ArrayList<>(this.entityList);
                for (Iterator<PlaybackItemEntity> iterator = tmpList.iterator(); iterator.hasNext(); ) {
                    PlaybackItemEntity item = iterator.next();
                    if (deletedFilePaths.contains(item.getFullPath())) {
                        iterator.remove();
                    }
                }
                synchronized (allEntityList) {
                    for (Iterator<PlaybackItemEntity> iterator = allEntityList.iterator(); iterator.hasNext(); ) {
                        PlaybackItemEntity item = iterator.next();
                        if (deletedFilePaths.contains(item.getFullPath())) {
                            iterator.remove();
                        }
                    }
                }
                for (String filePath : deletedFilePaths) {
                    selectedEntityMap.remove(filePath);
                }
                StorageFileDBTools tools = new StorageFileDBTools(helper);
                for (String fileName : deletedFileNames) {
                    tools.deleteByFileName(fileName);
                }
                tools.close();
                this.entityList = tmpList;
                adapter.updateData(tmpList);
            });
        }).start();
    }

    /**
     * 批量上传文件
     */
    private void checkUploadFile() {
        // Needs a selection and a network. MiviBex upload also needs platform index 0 and a
        // logged-in session.
        if (selectedEntityMap.isEmpty()) {
            return;
        }
        if (!NetworkTools.isNetworkAvailable(this)) {
            ToastUtils.showToast(this, getString(R.string.soft_update_no_network));
            return;
        }

        if (mpu.getMpuShareDate().isMiviBexUpload()) {
            if (mcu.getMcuShareDate().getPlatformIndex() != 0) {
                ToastUtils.showToast(this, getString(R.string.CurrentPlatformIsNotMiviBex));
                return;
            }
            if (!mcu.getMcuShareDate().isLogin()) {
                ToastUtils.showToast(this, getString(R.string.Please_login_first));
                return;
            }
        }

        // Files already uploaded (status 2) are skipped, so re-selecting finished files does not
        // queue them again.
        List<PlaybackItemEntity> entityList = new ArrayList<>();
        for (Map.Entry<String, PlaybackItemEntity> entry : selectedEntityMap.entrySet()) {
            PlaybackItemEntity item = entry.getValue();
            if (item.getStatus() != 2) {
                entityList.add(item);
            }
        }

        // Queues the newest files first. For example, modify times 1000 and 2000 are queued as
        // 2000, then 1000.
        Collections.sort(entityList, (o1, o2) -> Long.compare(o2.getModifyTime(), o1.getModifyTime()));

        List<File> fileList = new ArrayList<>();
        for (PlaybackItemEntity entity : entityList) {
            fileList.add(new File(entity.getFullPath()));
        }

        // The FTP route needs stored parameters and takes the whole list in one call. The sync
        // route queues files one by one and then starts working through the queue.
        if (mpu.getMpuShareDate().isFTPUpload()) {
            if (mpu.getMpuShareDate().getFtpParam() == null) {
                ToastUtils.showToast(this, getString(R.string.FTPParametersAreEmpty));
                return;
            }
            FTPManager.getInstance(this).addToUploadQueue(fileList, PlaybackAndSyncUtils.getDBFilterFileType(itemType));
            FTPManager.getInstance(this).startUpload();
        } else {
            for (File file : fileList) {
                FileSyncUtils.getFileSyncUtilsInstance(this).addToUploadQueue(file, PlaybackAndSyncUtils.getDBFilterFileType(itemType));
            }
            FileSyncUtils.getFileSyncUtilsInstance(this).uploadFile2FromQueue();
        }

        // Marks the queued files as uploading (1) in both the database and the entities, so the
        // upload button and row states change at once instead of waiting for the first progress
        // callback.
        StorageFileDBTools tools = new StorageFileDBTools(helper);
        for (PlaybackItemEntity entity : entityList) {
            entity.setStatus(1);
            tools.updateUploadStatus(entity.getFileName(), 1);

            int index = allEntityList.indexOf(entity);
            if (index >= 0) {
                if (index < this.entityList.size()) {
                    adapter.notifyItemChanged(index);
                }
            } else {
                Log.e(TAG, "find index failed. file name: " + entity.getFileName() + ", index: " + index);
            }
        }
        tools.close();
        checkSelectedStatus();
    }

    /**
     * 重点（重点视频标记）
     */
    private void batchExecuteMark(boolean mark) {
        // XOR keeps only the files whose mark state differs from the target. Marking picks
        // unmarked files, and unmarking picks marked ones.
        List<PlaybackItemEntity> list = new ArrayList<>();
        for (Map.Entry<String, PlaybackItemEntity> entry : selectedEntityMap.entrySet()) {
            PlaybackItemEntity entity = entry.getValue();
            if (entity.isUploadWaiting()) {
                continue; // 等待上传的不能标记
            }
            if (entity.isMarked() ^ mark) {
                list.add(entity);
            }
        }

        // When nothing needs changing, the toolbar is still refreshed so stale mark items are
        // hidden.
        if (list.isEmpty()) {
            checkSelectedStatus();
            return;
        }

        AtomicBoolean canceled = new AtomicBoolean(false);
        WaitDialog waitDialog = new WaitDialog();
        waitDialog.setCancelable(false);
        waitDialog.setCancelBtnText(getString(R.string.Dispatch_being_processed));
        waitDialog.setOnCancelBtnClickListener(() -> {
            canceled.set(true);
            waitDialog.dismiss();
        });
        waitDialog.show(getSupportFragmentManager(), "marking");

        // Renames on a worker thread. A file is skipped if it is missing, if the target name
        // already exists, or if the rename fails. When the new name equals the old one, the file
        // counts as done without renaming.
        new Thread(() -> {
            List<PlaybackItemEntity> successList = new ArrayList<>();
            Map<String, String> names = new LinkedHashMap<>();
            for (PlaybackItemEntity entity : list) {
                if (canceled.get()) {
                    break;
                }
                String oldName = entity.getFileName();
                String newName = PlaybackAndSyncUtils.getMarkNewFileName(oldName, mark);
                File oldFile = new File(entity.getFilePath(), oldName);
                File newFile = new File(entity.getFilePath(), newName);
                String oldFilePath = oldFile.getAbsolutePath();
                String newFilePath = newFile.getAbsolutePath();
                if (!oldFile.exists()) {
                    Log.e(TAG, "标记处理失败，文件不存在：" + oldFilePath);
                    continue;
                }
                if (!newName.equals(oldName)) {
                    if (newFile.exists()) {
                        Log.e(TAG, "标记处理失败，文件已存在，新文件：" + newFilePath + "，旧文件：" + oldFilePath);
                        BVLog.Info(BVLog.MessageType.ACTION, "MarkFileFailed", "New file exist.", newFilePath);
                        continue;
                    }
                    boolean bResult = oldFile.renameTo(newFile);
                    if (!bResult) {
                        Log.e(TAG, "标记处理失败，重命名文件失败，新文件：" + newFilePath + "，旧文件：" + oldFilePath);
                        BVLog.Info(BVLog.MessageType.ACTION, "MarkFileFailed", "Rename file failed.", oldFilePath, newFilePath);
                        continue;
                    }
                }
                successList.add(entity);
                names.put(oldName, newName);
            }
            // Writes the new name and mark flag to the database for each renamed file, keyed by
            // its old name.
            StorageFileDBTools tools = new StorageFileDBTools(helper);
            for (Map.Entry<String, String> entry : names.entrySet()) {
                tools.updateFileNameAndMark(entry.getKey(), entry.getValue(), mark);
            }
            tools.close();

            runOnUiThread(() -> {
                if (waitDialog.isShowing()) {
                    waitDialog.dismiss();
                }
                if (successList.isEmpty()) {
                    return;
                }

                // The entity objects still carry their old names here, so the new name is looked
                // up by old name. A marked copy then replaces the entity at the same position in
                // both the loaded list and the full list, found by its old full path.
                List<PlaybackItemEntity> tmpList = new ArrayList<>(entityList);
                for (PlaybackItemEntity entity : successList) {
                    String oldFile = entity.getFileName();
                    String newFile = names.get(oldFile);
                    if (TextUtils.isEmpty(newFile)) {
                        continue;
                    }

                    String filePath = entity.getFullPath();
                    PlaybackItemEntity updatedEntity = entity.copy();
                    updatedEntity.setMarked(mark);
                    updatedEntity.setFileName(newFile);

                    for (int i = 0; i < tmpList.size(); i++) { // 更新RV数据
                        if (filePath.equals(tmpList.get(i).getFullPath())) {
                            tmpList.set(i, updatedEntity);
                            break;
                        }
                    }

                    for (int i = 0; i < allEntityList.size(); i++) { // 更新已加载数据
                        if (filePath.equals(allEntityList.get(i).getFullPath())) {
                            allEntityList.set(i, updatedEntity);
                            break;
                        }
                    }

                    // 重命名后保持选中状态
                    if (selectedEntityMap.containsKey(filePath)) {
                        selectedEntityMap.remove(filePath);
                        selectedEntityMap.put(updatedEntity.getFullPath(), updatedEntity);
                    }
                }
                entityList = tmpList;
                adapter.updateData(tmpList);
                checkSelectedStatus();
            });
        }).start();
    }

    /**
     * 切换到普通模式或者选中模式
     */
    private void switchSelectedMode(boolean showSelected) {
        // Acts only on a real change of mode. Leaving selection mode clears the map, and entering
        // it hides the filter panel, swaps the header buttons, and shows the bottom toolbar.
        if (adapter == null) {
            return;
        }
        if (adapter.isShowCheckBox() && !showSelected) { // 从显示checkBox状态到普通状态
            adapter.setShowCheckBox(false);
            adapter.notifyItemRangeChanged(0, entityList.size());
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }

            selectedEntityMap.clear();
            closeBtn.setVisibility(View.GONE);
            filterBtn.setVisibility(View.VISIBLE);
            selectedBtn.setVisibility(View.GONE);

            bottomToolbar.setVisibility(View.GONE);
        } else if (!adapter.isShowCheckBox() && showSelected) { // 从普通状态到显示checkBox状态
            adapter.setShowCheckBox(true);
            adapter.notifyItemRangeChanged(0, entityList.size());
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(false);
            }

            closeBtn.setVisibility(View.VISIBLE);
            filterBtn.setVisibility(View.GONE);
            filterLayout.setVisibility(View.GONE);
            selectedBtn.setVisibility(View.VISIBLE);

            bottomToolbar.setVisibility(View.VISIBLE);
            checkSelectedStatus();
        }
    }

    /**
     * 检查选中情况
     * 更新全选按钮的UI
     */
    private void checkSelectedStatus() {
        // isAllSelected is true when both the map and the list are empty. notUploading becomes
        // true when at least one selected file is neither uploading (1) nor uploaded (2). For
        // example, statuses {2, 1} disable upload, while {2, 0} enable it.
        boolean noSelected = selectedEntityMap.isEmpty();
        boolean isAllSelected = selectedEntityMap.size() == allEntityList.size();

        boolean notUploading = false;
        if (!noSelected) { // 没有文件上传中（已上传完成和上传中不允许）
            for (Map.Entry<String, PlaybackItemEntity> entry : selectedEntityMap.entrySet()) {
                int status = entry.getValue().getStatus();
                if (status != 2 && status != 1) {
                    notUploading = true;
                }
            }
        }

        boolean enabled = notUploading;

        if (isAllSelected) {
            selectedBtn.setImageResource(R.drawable.ic_cancel_selected_all);
        } else {
            selectedBtn.setImageResource(R.drawable.ic_selected_all);
        }

        // For types that do not allow upload the method stops here, so the menu and the upload
        // button are left as they are.
        if (itemType.isNotAllowUpload()) {
            return;
        }

        try {
            bottomToolbar.getMenu().findItem(R.id.reset_upload_status).setEnabled(!noSelected);
            bottomToolbar.getMenu().findItem(R.id.file_detail).setVisible(selectedEntityMap.size() == 1);
            if (itemType == PlaybackMenuItemType.Video) {
                MenuItem markItem = bottomToolbar.getMenu().findItem(R.id.batch_mark_files);
                MenuItem cancelMarkItem = bottomToolbar.getMenu().findItem(R.id.batch_cancel_mark_files);
                // Files waiting to upload are ignored. oneSelected stays true only if every other
                // file is marked, and allSelected stays true only if none is. With one marked and
                // one unmarked file both items show; if every file is waiting, both items hide.
                boolean oneSelected = true;
                boolean allSelected = true;
                for (Map.Entry<String, PlaybackItemEntity> entry : selectedEntityMap.entrySet()) {
                    PlaybackItemEntity entity = entry.getValue();
                    if (entity.isUploadWaiting()) {
                        continue;
                    }
                    if (entity.isMarked()) {
                        Log.d(TAG, "有文件重点标记：" + entity.getFullPath());
                        allSelected = false;
                    } else {
                        oneSelected = false;
                    }
                }
                markItem.setVisible(!noSelected && !oneSelected);
                cancelMarkItem.setVisible(!noSelected && !allSelected);

                // A single file gets the singular titles, and more than one gets the batch titles.
                if (selectedEntityMap.size() == 1) {
                    markItem.setTitle(getString(R.string.MarkFile));
                    cancelMarkItem.setTitle(getString(R.string.CancelMark));
                } else {
                    markItem.setTitle(getString(R.string.BatchMarkFiles));
                    cancelMarkItem.setTitle(getString(R.string.BatchCancelMarkFiles));
                }
            }
        } catch (Exception ignored) {
        }
        uploadBtn.setEnabled(enabled);
    }

    private void refreshFileList() {
        // The query runs on the executor, and allEntityList is replaced under its lock. The UI
        // step then empties the loaded list and the selection and asks for the first page, which
        // the single-thread executor runs after this task.
        executor.execute(() -> {
            List<PlaybackItemEntity> list = getAllFileList();
            synchronized (allEntityList) {
                allEntityList.clear();
                allEntityList.addAll(list);
            }

            runOnUiThread(() -> {
                entityList = new ArrayList<>();
                selectedEntityMap.clear();
                adapter.updateData(entityList);

                loadMoreData();
            });
        });
    }

    private List<PlaybackItemEntity> getAllFileList() {
        // Each condition starts with " AND" and binds its values through ? placeholders, so the
        // search text is never spliced into the SQL.
        int fileType = PlaybackAndSyncUtils.getDBFilterFileType(itemType);
        ArrayList<BVDB_StorageFileInfo> list = new ArrayList<>();
        StringBuilder selectionBuilder = new StringBuilder();
        List<String> args = new ArrayList<>();

        // 根据文件名称搜索
        if (!TextUtils.isEmpty(searchStr)) {
            selectionBuilder.append(" AND (FileName LIKE ? OR FilePath LIKE ?)");
            // Wraps the text for a substring match. For example, "cam1" becomes "%cam1%" and
            // matches either the file name or the folder path.
            String searchPattern = "%" + searchStr + "%";
            args.add(searchPattern);
            args.add(searchPattern);
        }

        // 根据时间搜索
        if (beginDateTime != null && endDateTime != null) {
            // A row must start at or after the begin bound and end at or before the end bound. The
            // bounds use the yyyyMMdd_HHmmss form that szEndTime is parsed with below.
            String formatStart = BVTimeUtils.getFormatTime(beginDateTime.getTimeInMillis(), "yyyyMMdd_HHmmss");
            String formatEnd = BVTimeUtils.getFormatTime(endDateTime.getTimeInMillis(), "yyyyMMdd_HHmmss");
            selectionBuilder.append(" AND (BeginTime >= ? AND EndTime <= ?)");
            args.add(formatStart);
            args.add(formatEnd);
        }

        // 根据上传状态搜索
        // 0-未上传  1-上传中  2-已上传  -1-上传失败
        int index = statusIndex;
        // Maps the spinner position to the status column: 1 to 0, 2 to 2, and 3 to -1. Position 0
        // adds no condition.
        if (index == 1) {
            selectionBuilder.append(" AND UploadStatus = ?");
            args.add(String.valueOf(0));
        } else if (index == 2) {
            selectionBuilder.append(" AND UploadStatus = ?");
            args.add(String.valueOf(2));
        } else if (index == 3) {
            selectionBuilder.append(" AND UploadStatus = ?");
            args.add(String.valueOf(-1));
        }

        // 排除指定record目录下的文件
        selectionBuilder.append(" AND FilePath NOT LIKE ?");
        // Files under these two record folders are left out whatever filter is applied.
        args.add("%/MCP/record/%");
        selectionBuilder.append(" AND FilePath NOT LIKE ?");
        args.add("%/Android/data/com.mivibex.mcu/record/%");

        String selection = selectionBuilder.toString();
        String[] selectionArgs = args.toArray(new String[0]);

        StorageFileDBTools tools = new StorageFileDBTools(helper);
        tools.queryAllFilePath(list, fileType, selection, selectionArgs);
        tools.close();

        List<PlaybackItemEntity> entityList = new ArrayList<>();
        Set<String> pathSet = new HashSet<>();
        for (BVDB_StorageFileInfo info : list) {
            // Duplicate rows for the same path, after simplifyPath, are kept only once, in the
            // order the query returned them.
            String filePath = BVCommonUtils.simplifyPath(info.szFilePath + "/" + info.szFileName);
            if (pathSet.contains(filePath)) {
                continue;
            } else {
                pathSet.add(filePath);
            }

            PlaybackItemEntity entity = new PlaybackItemEntity();
            entity.setFileName(info.szFileName);
            entity.setFilePath(info.szFilePath);
            entity.setStatus(info.iUpLoadStatus);
            entity.setMarked(info.bFileMark);
            try {
                // The row's end time becomes the modify time used to sort uploads. If it cannot be
                // parsed, the entity keeps its default value and is still listed.
                entity.setModifyTime(BVTimeUtils.getMilliseconds(info.szEndTime, "yyyyMMdd_HHmmss"));
            } catch (Exception e) {
                Log.e(TAG, "get modify time failed. file name: " + info.szFileName + ", szEndTime: " + info.szEndTime);
            }
            entityList.add(entity);
        }
        return entityList;
    }

    /**
     * 从所有数据中加载指定条目
     */
    private void loadMoreData() {
        // Sets the page size: at most 40 existing files are added per call.
        final int ITEM_MAX_SIZE = 40;
        // Set and cleared on the UI thread, so at most one page is in flight at a time. After
        // onDestroy the executor takes no more work.
        if (isLoadingMore || executor.isShutdown()) {
            return;
        }
        isLoadingMore = true;
        executor.execute(() -> {
            List<PlaybackItemEntity> tmpEntityList = new ArrayList<>();
            List<PlaybackItemEntity> missingList = new ArrayList<>();
            synchronized (allEntityList) {
                // Continues from the first entity that is not loaded yet.
                int rvDataSize = entityList.size();
                if (allEntityList.size() > rvDataSize) {
                    // Starts right after the shown prefix, so the later removals never shift
                    // positions that are already shown.
                    ListIterator<PlaybackItemEntity> iterator = allEntityList.listIterator(rvDataSize);
                    while (iterator.hasNext()) {
                        PlaybackItemEntity entity = iterator.next();
                        File file = new File(entity.getFullPath());
                        // Missing files are collected instead of shown and do not count toward the
                        // 40, so a page may scan further. For example, if 3 of the next 43
                        // entities are missing, 40 rows are still added.
                        if (PlaybackAndSyncUtils.checkFileNotExists(this, helper, file)) { // 检测当前文件是否不存在，不存在直接删除
                            missingList.add(entity);
                            continue;
                        }
                        tmpEntityList.add(entity);
                        if (tmpEntityList.size() >= ITEM_MAX_SIZE) {
                            break;
                        }
                    }
                }
            }
            runOnUiThread(() -> {
                synchronized (allEntityList) {
                    // Missing files leave the full list and the selection only here on the UI
                    // thread. They sit after the loaded part, so loaded positions are not shifted.
                    allEntityList.removeAll(missingList);
                }
                for (PlaybackItemEntity entity : missingList) {
                    selectedEntityMap.remove(entity.getFullPath());
                }
                List<PlaybackItemEntity> totalList = new ArrayList<>(entityList); // 需要复制RV数据到新集合后再添加，避免Adapter局部刷新问题
                totalList.addAll(tmpEntityList);
                entityList = totalList;
                adapter.updateData(totalList);
                // An empty result swaps the list for the empty-state text.
                if (entityList.isEmpty()) {
                    recyclerView.setVisibility(View.GONE);
                    emptyText.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyText.setVisibility(View.GONE);
                }
                // Clearing the flag last re-enables paging only after the new page is in the
                // adapter.
                refreshLayout.setRefreshing(false);
                isLoadingMore = false;
                checkSelectedStatus();
            });
        });
    }

    @Override
    public void finish() {
        // Each back step undoes one layer: an open filter panel closes first, then selection mode
        // ends, and only then are the callbacks removed and the screen finished.
        if (filterLayout != null && filterLayout.getVisibility() == View.VISIBLE) {
            toggleFilterLayout();
            return;
        }
        if (adapter != null && adapter.isShowCheckBox()) {
            switchSelectedMode(false);
            return;
        }
        FileSyncUtils.getFileSyncUtilsInstance(this).removeOnFileUploadHandler(this);
        MarkFileHandler.getInstance().setCallback(null);
        FTPManager.getInstance(this).removeUploadCallback(this);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Repeats the unregistration so it also happens when the screen is destroyed without going
        // through finish. Shutting down the executor makes loadMoreData refuse further pages.
        FileSyncUtils.getFileSyncUtilsInstance(this).removeOnFileUploadHandler(this);
        MarkFileHandler.getInstance().setCallback(null);
        FTPManager.getInstance(this).removeUploadCallback(this);
        executor.shutdown();
        super.onDestroy();
    }
}
