/*
 * Shows a paged, filterable list of files from the app's storage folders and lets the user open,
 * multi-select and delete them. A single-thread executor rebuilds the full filtered list into
 * allEntityList, then loadMoreData copies it to the screen in pages of up to 40 items, triggered
 * by scrolling near the bottom. The Text type lists log files. The PreviewRecord type lists record
 * folders and, once one is opened, the files inside it. The filter panel edits pending begin/end
 * times that only take effect when applied. The overridden finish() acts as a back button that
 * undoes panel, selection mode and folder navigation one step at a time.
 */
package com.mivibex.mcu;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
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
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivibex.adapter.PlaybackAndSyncAdapter;
import com.mivibex.bigwheel.file.FileUtils;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.bigwheel.util.BVTimeUtils;
import com.mivibex.common.ColorUtils;
import com.mivibex.common.MCUPath;
import com.mivibex.common.PlaybackAndSyncUtils;
import com.mivibex.common.Utils;
import com.mivibex.dialog.DateTimePickerDialog;
import com.mivibex.entity.PlaybackItemEntity;
import com.mivibex.entity.PlaybackMenuItemType;
import com.mivibex.sqlite.MCUDBHelper;
import com.mivibex.sqlite.StorageFileDBTools;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Receives row click and long-click events from PlaybackAndSyncAdapter and button clicks through a
 * single onClick dispatcher. All list state is changed on the UI thread except the full-list
 * rebuild and page slicing, which run on the executor.
 */
public class PlaybackActivity extends MainBaseActivity implements View.OnClickListener, PlaybackAndSyncAdapter.OnEventListener {

    private static final String TAG = "PlaybackTAG";

    /**
     * A single thread runs list rebuilds and page loads in the order they are queued. A page load
     * queued after a refresh therefore always reads the rebuilt allEntityList, never a
     * half-replaced one.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private ActionBar actionBar;

    private TextView titleText;
    private ImageView filterBtn; // 筛选按钮
    private ImageView selectedBtn; // 选中所有按钮
    private ImageView closeBtn; // 关闭按钮

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private PlaybackAndSyncAdapter adapter;
    private TextView emptyText;

    // 筛选
    private LinearLayout filterLayout;
    private EditText searchEdit;
    private ImageView searchClearBtn;
    private TextView beginTimeText;
    private ImageView beginTimeClearBtn;
    private TextView endTimeText;
    private ImageView endTimeClearBtn;
    private Button searchBtn;

    /**
     * Pending values set by the date dialogs and clear buttons. They are copied to beginDateTime
     * and endDateTime only by applyFilter, so closing the panel without applying leaves the active
     * filter unchanged.
     */
    private Calendar tmpBeginDateTime; // 准备应用的筛选日期
    private Calendar tmpEndDateTime; // 准备应用的筛选日期

    /**
     * Active range read by the list builders on the executor thread; null means no bound (0 or
     * Long.MAX_VALUE).
     */
    private Calendar beginDateTime; // 已经应用的筛选日期
    private Calendar endDateTime; // 已经应用的筛选日期
    /**
     * Active, trimmed keyword; null or empty disables name matching in every list builder.
     */
    private String searchStr; // 已经应用的搜索关键字

    private MCUDBHelper helper;

    /**
     * Chosen from the "type" intent extra; decides which list builder runs, the date format and
     * whether long click selects.
     */
    private PlaybackMenuItemType itemType;
    // 全部的列表
    private final List<PlaybackItemEntity> allEntityList = new LinkedList<>();
    /**
     * Selected entries keyed by full path, so selecting the same entry twice keeps one entry. Its
     * size is compared with allEntityList's to pick the select-all icon.
     */
    private final Map<String, PlaybackItemEntity> selectedEntityMap = new HashMap<>();

    /**
     * The loaded prefix of allEntityList that the adapter shows. It is always replaced by a new
     * list, never changed in place. Its size is the index where the next page starts in
     * allEntityList.
     */
    private List<PlaybackItemEntity> entityList;
    /**
     * UI-thread flag set when a page load is queued and cleared after that page is appended; it
     * also stops the scroll listener from queuing duplicates.
     */
    private boolean isLoadingMore = false;

    // 打开各个文件夹后显示的文件夹，非空表示是某个子文件夹显示状态
    private PlaybackItemEntity dirEntity = null;
    /**
     * Used only to redisplay the active times when the filter panel opens; PreviewRecord uses a
     * date-only format because its filter picks whole days.
     */
    private String timeFormat = "yyyy/MM/dd HH:mm:ss";

    private RelativeLayout deleteLayout;
    private ImageView deleteBtn; // 删除按钮

    /**
     * Without a PlaybackMenuItemType in the "type" extra, the activity closes before any view is
     * bound. The overridden finish() tolerates those null views and falls through to
     * super.finish().
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playback);

        ColorUtils.setStatusBarColor(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Shared by the page loader's existence check and the database cleanup after deletion.
        helper = new MCUDBHelper(this);

        Intent intent = getIntent();
        if (intent != null) {
            itemType = (PlaybackMenuItemType) intent.getSerializableExtra("type");
        }
        if (itemType == null) {
            finish();
            return;
        }

        initView();
        initData();
        initAction();
    }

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
        searchBtn = findViewById(R.id.filter_apply_btn);

        deleteLayout = findViewById(R.id.delete_layout);
        deleteBtn = findViewById(R.id.delete_btn);
    }

    /**
     * Sets up the adapter and starts the first load; refreshFileList ends by loading the first
     * page, so the list starts empty and fills asynchronously.
     */
    private void initData() {
        if (itemType == PlaybackMenuItemType.PreviewRecord) {
            timeFormat = "yyyy-MM-dd";
        }

        titleText.setText(itemType.getString(this));
        entityList = new ArrayList<>();
        adapter = new PlaybackAndSyncAdapter(itemType);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // Turns off change animations so that the notifyItemChanged calls made when a checkbox
        // toggles redraw the row without a cross-fade.
        SimpleItemAnimator animator = ((SimpleItemAnimator) recyclerView.getItemAnimator());
        if (animator != null) {
            animator.setSupportsChangeAnimations(false);
        }

        refreshLayout.setRefreshing(true);
        refreshFileList();
    }

    /**
     * Wires every clickable control to onClick, plus the keyboard search action, pull-to-refresh
     * and the scroll-driven paging.
     */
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
        deleteBtn.setOnClickListener(this);

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Shows the clear button only while the search box has text.
            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    searchClearBtn.setVisibility(View.GONE);
                } else {
                    searchClearBtn.setVisibility(View.VISIBLE);
                }
            }
        });
        // The keyboard's search key goes through the apply button, so it gets the same validation
        // as tapping it.
        searchEdit.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                searchBtn.callOnClick();
                return true;
            }
            return false;
        });

        // Pull-to-refresh rebuilds the whole list with the current filter and folder, dropping the
        // current selection.
        refreshLayout.setOnRefreshListener(this::refreshFileList);
        adapter.setOnEventListener(this);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Upward scrolls and the state where every entry is already shown never queue a
                // load.
                if (dy > 0) {
                    // 只有向下滚动才考虑加载下一页
                    if (entityList.size() >= allEntityList.size()) {
                        return;
                    }

                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    if (layoutManager == null) {
                        return;
                    }
                    //计算剩余item数量
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    // A load starts when the last visible row is within 5 of the end. For example,
                    // with 40 loaded rows, first visible 30 and 6 visible, 36 ≥ 35 triggers it. No
                    // load starts while a refresh spinner is showing or a page load is pending.
                    int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                    //当滑动到最后5个条目的位置时，发起获取下一页数据请求
                    if (!refreshLayout.isRefreshing() && !isLoadingMore && (visibleItemCount + firstVisibleItemPosition >= (totalItemCount - 5))) {
                        loadMoreData();
                    }
                }
            }
        });
    }

    /**
     * Routes each control by view id. The two time clear buttons only reset the pending value and
     * its label; the active filter changes only through applyFilter.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == filterBtn.getId()) {
            toggleFilterLayout();
        } else if (view.getId() == searchClearBtn.getId()) {
            searchEdit.setText("");
        } else if (view.getId() == beginTimeText.getId()) {
            showSelectBeginTimeDialog();
        } else if (view.getId() == beginTimeClearBtn.getId()) {
            tmpBeginDateTime = null;
            beginTimeText.setText(getString(R.string.NotSet));
        } else if (view.getId() == endTimeText.getId()) {
            showSelectEndTimeDialog();
        } else if (view.getId() == endTimeClearBtn.getId()) {
            tmpEndDateTime = null;
            endTimeText.setText(getString(R.string.NotSet));
        } else if (view.getId() == searchBtn.getId()) {
            applyFilter();
        } else if (view.getId() == closeBtn.getId()) {
            switchSelectedMode(false);
        } else if (view.getId() == selectedBtn.getId()) {
            toggleSelectedAll();
        } else if (view.getId() == deleteBtn.getId()) {
            // 删除选中的文件或文件夹
            showConfirmDeleteFilesDialog();
        }
    }

    /**
     * In selection mode a tap toggles the row's check, keeps selectedEntityMap in step and
     * refreshes the select-all icon. Otherwise files open through PlaybackAndSyncUtils and folders
     * become dirEntity, and the list is rebuilt from inside that folder.
     */
    @Override
    public void onItemClick(int position, PlaybackItemEntity entity) {
        if (adapter.isShowCheckBox()) {
            entity.setChecked(!entity.isChecked());
            if (entity.isChecked()) {
                selectedEntityMap.put(entity.getFullPath(), entity);
            } else {
                selectedEntityMap.remove(entity.getFullPath());
            }
            adapter.notifyItemChanged(position);
            checkSelectedStatus();
            return;
        }

        if (entity.isFile()) {
            PlaybackAndSyncUtils.openFile(this, entity.getFullPath());
        } else if (entity.isDirectory()) {
            // 打开子文件夹
            filterLayout.setVisibility(View.GONE);
            // Once dirEntity is set, getAllFileList lists this folder's files until finish()
            // clears it.
            dirEntity = entity;
            refreshFileList();
        }
    }

    /**
     * A long press enters selection mode with only the pressed row checked. When selection mode is
     * already on, or the type is Text, it opens the file instead and folders are ignored.
     */
    @Override
    public void onItemLongClick(int position, PlaybackItemEntity entity) {
        if (adapter.isShowCheckBox() || itemType == PlaybackMenuItemType.Text) {
            if (entity.isFile()) {
                PlaybackAndSyncUtils.openFile(this, entity.getFullPath());
            }
            return;
        }

        // Ignores events for an entry no longer in the full list, for example one removed by a
        // delete or a page load after the row was bound.
        if (!allEntityList.contains(entity)) {
            return;
        }

        // Clears checks left on entries from an earlier selection session, because leaving
        // selection mode empties the map but not the entries' flags.
        for (PlaybackItemEntity it : allEntityList) {
            it.setChecked(false);
        }

        entity.setChecked(true);
        selectedEntityMap.put(entity.getFullPath(), entity);

        switchSelectedMode(true);
    }

    /**
     * The toolbar up arrow calls the overridden finish(), so it steps back like the back key
     * rather than always closing.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // 返回
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 打开/关闭 过滤条件
     */
    private void toggleFilterLayout() {
        // Animates the show or hide over 300 ms by starting a delayed transition on the panel's
        // parent before the visibility changes.
        ViewGroup viewGroup = (ViewGroup) filterLayout.getParent();
        Transition transition = new AutoTransition();
        transition.setDuration(300);
        TransitionManager.beginDelayedTransition(viewGroup, transition);

        if (filterLayout.getVisibility() == View.VISIBLE) {
            filterLayout.setVisibility(View.GONE);
        } else {
            // Opening the panel reloads the fields from the active filter, so edits that were
            // never applied are not shown.
            filterLayout.setVisibility(View.VISIBLE);
            // 展开的时候，以实际 beginDateTime 和 endDateTime 为准
            searchEdit.setText(searchStr);
            if (beginDateTime != null) {
                beginTimeText.setText(BVTimeUtils.getFormatTime(beginDateTime.getTime(), timeFormat));
            } else {
                beginTimeText.setText(getString(R.string.NotSet));
            }
            if (endDateTime != null) {
                endTimeText.setText(BVTimeUtils.getFormatTime(endDateTime.getTime(), timeFormat));
            } else {
                endTimeText.setText(getString(R.string.NotSet));
            }
        }
    }

    /**
     * Checks against allEntityList, not the loaded page, so select-all also selects entries not
     * yet paged in, and the delete dialog counts them. With an empty list isAll stays true and the
     * selection is simply cleared.
     */
    private void toggleSelectedAll() {
        boolean isAll = true;
        for (PlaybackItemEntity it : allEntityList) {
            if (!it.isChecked()) {
                isAll = false;
                break;
            }
        }

        if (isAll) {
            // 取消全选
            for (PlaybackItemEntity it : allEntityList) {
                it.setChecked(false);
            }
            selectedEntityMap.clear();
        } else {
            // 全选
            for (PlaybackItemEntity it : allEntityList) {
                it.setChecked(true);
                selectedEntityMap.put(it.getFullPath(), it);
            }
        }

        // Only rows already loaded are redrawn; unloaded entries take their checked state when
        // their page is bound.
        adapter.notifyItemRangeChanged(0, entityList.size());
        checkSelectedStatus();
    }

    /**
     * For PreviewRecord a date-only picker starts at the active begin, then the pending begin,
     * then today. Other types use DateTimePickerDialog seeded with the active begin. Either way
     * only tmpBeginDateTime and the label change.
     */
    private void showSelectBeginTimeDialog() {
        if (itemType == PlaybackMenuItemType.PreviewRecord) {
            Calendar time = beginDateTime != null ? beginDateTime : tmpBeginDateTime;
            if (time == null) {
                time = Calendar.getInstance();
            }

            DatePickerDialog dialog = new DatePickerDialog(this, (view, year, month, dayOfMonth) -> {
                Calendar calendar = new GregorianCalendar();
                // Starting from epoch 0 keeps the time-of-day fields fixed, so only the picked
                // date varies. getPreviewRecordList builds folder dates the same way, so choosing
                // the same day for begin and end keeps exactly that day's folder, because both
                // bounds are inclusive.
                calendar.setTimeInMillis(0);
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                tmpBeginDateTime = calendar;
                beginTimeText.setText(BVTimeUtils.getFormatTime(tmpBeginDateTime.getTime(), "yyyy-MM-dd"));
            }, time.get(Calendar.YEAR), time.get(Calendar.MONTH), time.get(Calendar.DAY_OF_MONTH));
            dialog.show();
        } else {
            DateTimePickerDialog dialog = new DateTimePickerDialog(this);
            dialog.setCurrentTime(beginDateTime)
                    .setOnDateTimeSetListener(dateTime -> {
                        tmpBeginDateTime = dateTime;
                        beginTimeText.setText(BVTimeUtils.getFormatTime(tmpBeginDateTime.getTime(), "yyyy/MM/dd HH:mm:ss"));
                    })
                    .show();
        }
    }

    /**
     * Mirror of showSelectBeginTimeDialog for the end bound: same seeding order, same epoch-0 date
     * construction, and it only updates tmpEndDateTime and its label.
     */
    private void showSelectEndTimeDialog() {
        if (itemType == PlaybackMenuItemType.PreviewRecord) {
            Calendar time = endDateTime != null ? endDateTime : tmpEndDateTime;
            if (time == null) {
                time = Calendar.getInstance();
            }

            DatePickerDialog dialog = new DatePickerDialog(this, (view, year, month, dayOfMonth) -> {
                        Calendar calendar = new GregorianCalendar();
                        calendar.setTimeInMillis(0);
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, month);
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        tmpEndDateTime = calendar;
                        endTimeText.setText(BVTimeUtils.getFormatTime(tmpEndDateTime.getTime(), "yyyy-MM-dd"));
                    },
                    time.get(Calendar.YEAR), time.get(Calendar.MONTH), time.get(Calendar.DAY_OF_MONTH));
            dialog.show();
        } else {
            DateTimePickerDialog dialog = new DateTimePickerDialog(this);
            dialog.setCurrentTime(endDateTime)
                    .setOnDateTimeSetListener(dateTime -> {
                        tmpEndDateTime = dateTime;
                        endTimeText.setText(BVTimeUtils.getFormatTime(tmpEndDateTime.getTime(), "yyyy/MM/dd HH:mm:ss"));
                    })
                    .show();
        }
    }

    /**
     * Requires both bounds or neither, and begin not after end; equal bounds pass. Only then does
     * it commit the pending values and the trimmed keyword and rebuild the list. On a rejected
     * filter a toast is shown and the active filter stays unchanged.
     */
    private void applyFilter() {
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

        beginDateTime = tmpBeginDateTime;
        endDateTime = tmpEndDateTime;
        searchStr = searchEdit.getText().toString().trim();

        refreshLayout.setRefreshing(true);
        refreshFileList();
        // The panel is visible when applying, so this toggle closes it.
        toggleFilterLayout();

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
    }

    /**
     * 删除选中的文件或文件夹，显示确认框
     */
    private void showConfirmDeleteFilesDialog() {
        // Builds the deletion list from the selection map's values, skipping nulls; an empty
        // selection shows no dialog.
        List<PlaybackItemEntity> totalDeletedList = new ArrayList<>();
        for (Map.Entry<String, PlaybackItemEntity> entry : selectedEntityMap.entrySet()) {
            if (entry.getValue() != null) {
                totalDeletedList.add(entry.getValue());
            }
        }

        if (totalDeletedList.isEmpty()) {
            return;
        }

        String msg;
        // One item is named in the message; otherwise the count comes from the selection map's
        // size.
        if (totalDeletedList.size() == 1) {
            msg = getString(R.string.ConfirmDeleteSingleFile, totalDeletedList.get(0).getFileName());
        } else {
            msg = getString(R.string.ConfirmDeleteMultipleFile, selectedEntityMap.size());
        }

        // The dialog cannot be dismissed by tapping outside; only Cancel or OK closes it, and OK
        // starts the deletion with the list captured here.
        new AlertDialog.Builder(this)
                .setTitle(R.string.DeleteFile)
                .setMessage(msg)
                .setNegativeButton(R.string.BwCancel, (dialog, which) -> {
                    dialog.dismiss();
                })
                .setPositiveButton(R.string.BW_OK, (dialog, which) -> {
                    executeDeleteFiles(totalDeletedList);
                })
                .setCancelable(false)
                .create()
                .show();
    }

    /**
     * 删除选中的文件，显示等待框
     */
    private void executeDeleteFiles(List<PlaybackItemEntity> totalDeletedList) {
        // Deletes on a plain background thread while a non-cancelable wait dialog is shown. The
        // dialog's button sets a flag that stops the loop before the next item, but the item being
        // deleted still finishes. List, selection and database updates happen afterwards on the UI
        // thread, only for paths confirmed gone.
        if (totalDeletedList.isEmpty()) {
            return;
        }

        AtomicBoolean isCancelled = new AtomicBoolean(false);
        WaitDialog waitDialog = new WaitDialog();
        waitDialog.setCancelable(false);
        waitDialog.setCancelBtnText(getString(R.string.Deleting));
        waitDialog.setOnCancelBtnClickListener(() -> {
            isCancelled.set(true);
            waitDialog.dismiss();
        });
        waitDialog.show(getSupportFragmentManager(), "deleting");

        new Thread(() -> {
            Set<String> deletedFullPaths = new HashSet<>();
            Set<String> deletedFileNames = new HashSet<>();
            Set<String> deletedDirNames = new HashSet<>();
            Set<String> scanFolders = new HashSet<>();

            for (PlaybackItemEntity it : totalDeletedList) {
                // Checked before each item, so after a cancel, everything already deleted is still
                // removed from the lists below.
                if (isCancelled.get()) {
                    break;
                }

                String fullPath = it.getFullPath();
                try {
                    // Success is judged by the path no longer existing rather than by this call,
                    // so an item that survives stays in the list.
                    FileUtils.deleteFile(fullPath);
                    File file = new File(fullPath);
                    if (!file.exists()) {
                        deletedFullPaths.add(fullPath);
                        File parentFile = file.getParentFile();
                        // Database cleanup and the media rescan are recorded only while the parent
                        // folder still exists. Files are keyed by bare name and folders by full
                        // path, matching the two StorageFileDBTools calls below.
                        if (parentFile != null && parentFile.exists()) {
                            if (it.isFile()) {
                                deletedFileNames.add(it.getFileName());
                            } else {
                                deletedDirNames.add(it.getFullPath());
                            }
                            scanFolders.add(it.getFilePath());
                        }
                    }
                } catch (Exception e) {
                    // The first exception stops the loop; items deleted before it are still
                    // processed.
                    Log.e(TAG, "删除文件 " + fullPath + " 时出现异常：", e);
                    break;
                }

            }

            // Runs on the background thread, once per distinct parent folder, after all deletions.
            for (String f : scanFolders) {
                Utils.scanFolder(this, f);
            }

            // Switches to the UI thread because the adapter and entityList are touched only there.
            runOnUiThread(() -> {
                if (waitDialog.isShowing()) {
                    waitDialog.dismiss();
                }

                // If nothing was deleted, only the wait dialog is closed.
                if (deletedFullPaths.isEmpty()) {
                    return;
                }

                // Removing deleted paths from both entityList and allEntityList keeps the shown
                // list a prefix of the full list, which loadMoreData depends on.
                List<PlaybackItemEntity> newEntityList = new ArrayList<>(entityList);
                Iterator<PlaybackItemEntity> it = newEntityList.iterator();
                while (it.hasNext()) {
                    PlaybackItemEntity item = it.next();
                    if (deletedFullPaths.contains(item.getFullPath())) {
                        it.remove();
                    }
                }

                // Locked because a page load on the executor thread may be iterating allEntityList
                // at the same time.
                synchronized (allEntityList) {
                    it = allEntityList.iterator();
                    while (it.hasNext()) {
                        PlaybackItemEntity item = it.next();
                        if (deletedFullPaths.contains(item.getFullPath())) {
                            it.remove();
                        }
                    }
                }

                for (String path : deletedFullPaths) {
                    selectedEntityMap.remove(path);
                }

                // The helper wrapper is created per deletion and closed once both kinds of rows
                // are removed.
                StorageFileDBTools tools = new StorageFileDBTools(helper);
                for (String f : deletedFileNames) {
                    tools.deleteByFileName(f);
                }

                for (String f : deletedDirNames) {
                    tools.deleteByDirectoryName(f);
                }
                tools.close();

                entityList = newEntityList;
                adapter.updateData(newEntityList);
            });
        }).start();
    }

    /**
     * Acts only on a real state change, so a repeated call with the same value does nothing.
     * Entering hides the filter panel and up arrow and shows close, select-all and delete. Leaving
     * clears the selection map and restores the normal toolbar.
     */
    private void switchSelectedMode(boolean isShow) {
        if (adapter == null) {
            return;
        }

        if (adapter.isShowCheckBox() && !isShow) {
            adapter.setShowCheckBox(false);
            adapter.notifyItemRangeChanged(0, entityList.size());
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
            selectedEntityMap.clear();
            closeBtn.setVisibility(View.GONE);
            filterBtn.setVisibility(View.VISIBLE);
            selectedBtn.setVisibility(View.GONE);
            deleteLayout.setVisibility(View.GONE);
        } else if (!adapter.isShowCheckBox() && isShow) {
            adapter.setShowCheckBox(true);
            adapter.notifyItemRangeChanged(0, entityList.size());
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(false);
            }
            closeBtn.setVisibility(View.VISIBLE);
            filterBtn.setVisibility(View.GONE);
            filterLayout.setVisibility(View.GONE);
            selectedBtn.setVisibility(View.VISIBLE);
            deleteLayout.setVisibility(View.VISIBLE);

            checkSelectedStatus();
        }
    }

    /**
     * Shows the "cancel all" icon when the selection count equals the full list size. This also
     * happens when both are zero.
     */
    private void checkSelectedStatus() {
        boolean isAll = selectedEntityMap.size() == allEntityList.size();
        if (isAll) {
            selectedBtn.setImageResource(R.drawable.ic_cancel_selected_all);
        } else {
            selectedBtn.setImageResource(R.drawable.ic_selected_all);
        }
    }

    /**
     * 刷新全部文件列表
     */
    private void refreshFileList() {
        // Rebuilds the full list for the current type, folder and active filter on the executor.
        // Then, on the UI thread, it empties the shown list and selection and loads the first
        // page.
        refreshLayout.setRefreshing(true);
        executor.execute(() -> {
            List<PlaybackItemEntity> totalList = getAllFileList();
            // Contents are replaced in place under the lock rather than reassigned, because the
            // same list object is shared with the page loader and the delete step.
            synchronized (allEntityList) {
                allEntityList.clear();
                allEntityList.addAll(totalList);
            }

            runOnUiThread(() -> {
                entityList = new ArrayList<>();
                selectedEntityMap.clear();
                adapter.updateData(entityList);
                // 加载第一页数据
                loadMoreData();
            });
        });
    }

    /**
     * 获取全部文件列表
     */
    private List<PlaybackItemEntity> getAllFileList() {
        // Types other than Text and PreviewRecord get an empty list, which ends in the empty-state
        // text.
        if (itemType == PlaybackMenuItemType.Text) {
            return getTextList();
        } else if (itemType == PlaybackMenuItemType.PreviewRecord) {
            if (dirEntity == null) {
                return getPreviewRecordList();
            }
            return getPreviewRecordSubList(dirEntity.getFullPath());
        }
        return new ArrayList<>();
    }

    /**
     * Collects regular, non-.tmp files from the "log" folder under each of three roots on every
     * storage volume and keeps those whose modification time is inside the inclusive range. The
     * result is sorted newest first. Returns empty when no storage volume is reported.
     */
    private List<PlaybackItemEntity> getTextList() {
        List<PlaybackItemEntity> result = new ArrayList<>();

        List<String> storageList = FileUtils.getAllStorage(this);
        if (storageList.isEmpty()) {
            return result;
        }

        // Reads the active filter on the executor thread; an unset bound becomes 0 or
        // Long.MAX_VALUE so it never excludes anything.
        String filter = searchStr;
        long beginTime = beginDateTime != null ? beginDateTime.getTimeInMillis() : 0;
        long endTime = endDateTime != null ? endDateTime.getTimeInMillis() : Long.MAX_VALUE;

        FileFilter fileFilter = f -> {
            return !f.getName().endsWith(".tmp") && f.exists() && f.isFile();
        };

        for (String storage : storageList) {
            File commonCustomizeDir = new File(storage, MCUPath.MCU_CUSTOMIZE_PATH);
            File commonLogDir = new File(commonCustomizeDir, "log");
            Log.d(TAG, "commonLogDir: " + commonLogDir.getAbsolutePath());
            // If the keyword occurs in the folder's own path, every file there matches. For
            // example, "og" is part of ".../log", so searching "og" lists all files regardless of
            // name.
            boolean isMainDirMatch = !TextUtils.isEmpty(filter) && commonLogDir.getAbsolutePath().contains(filter);
            if (commonLogDir.exists() && commonLogDir.isDirectory()) {
                File[] files = commonLogDir.listFiles(fileFilter);
                Log.d(TAG, "commonLogDir files: " + Arrays.toString(files));
                if (files != null) {
                    for (File f : files) {
                        long modifyTime = f.lastModified();
                        // Both bounds are inclusive; a file modified exactly at the begin or end
                        // time stays.
                        if (modifyTime < beginTime || modifyTime > endTime) {
                            continue;
                        }

                        // Otherwise a non-empty keyword must appear in the file name itself,
                        // case-sensitively.
                        if (!isMainDirMatch && !TextUtils.isEmpty(filter) && !f.getName().contains(filter)) {
                            continue;
                        }

                        PlaybackItemEntity entity = new PlaybackItemEntity();
                        entity.setFileName(f.getName());
                        entity.setFilePath(commonLogDir.getAbsolutePath());
                        entity.setModifyTime(modifyTime);
                        result.add(entity);
                    }
                }
            }

            // Same scan for the second root's "log" folder; the folder-path match is recomputed
            // for it.
            File rootPath = new File(storage, MCUPath.MCU_ROOT_PATH);
            File rootLogDir = new File(rootPath, "log");
            isMainDirMatch = !TextUtils.isEmpty(filter) && rootLogDir.getAbsolutePath().contains(filter);
            Log.d(TAG, "rootLogDir: " + rootLogDir.getAbsolutePath());
            if (rootLogDir.exists() && rootLogDir.isDirectory()) {
                File[] files = rootLogDir.listFiles(fileFilter);
                Log.d(TAG, "rootLogDir files: " + Arrays.toString(files));
                if (files != null) {
                    for (File f : files) {
                        long modifyTime = f.lastModified();
                        if (modifyTime < beginTime || modifyTime > endTime) {
                            continue;
                        }

                        if (!isMainDirMatch && !TextUtils.isEmpty(filter) && !f.getName().contains(filter)) {
                            continue;
                        }

                        PlaybackItemEntity entity = new PlaybackItemEntity();
                        entity.setFileName(f.getName());
                        entity.setFilePath(rootLogDir.getAbsolutePath());
                        entity.setModifyTime(modifyTime);
                        result.add(entity);
                    }
                }
            }

            // Same scan for the third root's "log" folder.
            File rootPathMCU = new File(storage, MCUPath.MCU_ROOT_PATH_MCU);
            File rootLogDirMCU = new File(rootPathMCU, "log");
            isMainDirMatch = !TextUtils.isEmpty(filter) && rootLogDirMCU.getAbsolutePath().contains(filter);
            Log.d(TAG, "rootLogDirMCU: " + rootLogDirMCU.getAbsolutePath());
            if (rootLogDirMCU.exists() && rootLogDirMCU.isDirectory()) {
                File[] files = rootLogDirMCU.listFiles(fileFilter);
                Log.d(TAG, "rootLogDirMCU files: " + Arrays.toString(files));
                if (files != null) {
                    for (File f : files) {
                        long modifyTime = f.lastModified();
                        if (modifyTime < beginTime || modifyTime > endTime) {
                            continue;
                        }

                        if (!isMainDirMatch && !TextUtils.isEmpty(filter) && !f.getName().contains(filter)) {
                            continue;
                        }

                        PlaybackItemEntity entity = new PlaybackItemEntity();
                        entity.setFileName(f.getName());
                        entity.setFilePath(rootLogDirMCU.getAbsolutePath());
                        entity.setModifyTime(modifyTime);
                        result.add(entity);
                    }
                }
            }
        }

        // 按时间降序排序
        Collections.sort(result, (o1, o2) -> Long.compare(o2.getModifyTime(), o1.getModifyTime()));

        return result;
    }

    /**
     * Collects non-.tmp subfolders of the "record" folder under each of three roots on every
     * storage volume. It then drops folders outside the time range or without any matching file.
     * The result is sorted by name ascending, which puts yyyy-MM-dd folders in date order.
     */
    private List<PlaybackItemEntity> getPreviewRecordList() {
        List<PlaybackItemEntity> result = new ArrayList<>();

        List<String> storageList = FileUtils.getAllStorage(this);
        if (storageList.isEmpty()) {
            return result;
        }

        String filter = searchStr;
        long beginTime = beginDateTime != null ? beginDateTime.getTimeInMillis() : 0;
        long endTime = endDateTime != null ? endDateTime.getTimeInMillis() : Long.MAX_VALUE;

        // This first filter accepts folders only; the keyword is not applied at folder level.
        FileFilter fileFilter = f -> !f.getName().endsWith(".tmp") && f.exists() && f.isDirectory();

        // 找到所有的指定文件夹
        for (String storage : storageList) {
            // The same folder collection repeats for the three roots without time or keyword
            // checks; those happen in the pruning loop below.
            File commonCustomizeDir = new File(storage, MCUPath.MCU_CUSTOMIZE_PATH);
            File commonRecordDir = new File(commonCustomizeDir, "record");
            Log.d(TAG, "commonRecordDir: " + commonRecordDir.getAbsolutePath());
            if (commonRecordDir.exists() && commonRecordDir.isDirectory()) {
                File[] files = commonRecordDir.listFiles(fileFilter);
                Log.d(TAG, "commonRecordDir files: " + Arrays.toString(files));
                if (files != null) {
                    for (File f : files) {
                        long modifyTime = f.lastModified();
                        PlaybackItemEntity entity = new PlaybackItemEntity();
                        entity.setFileName(f.getName());
                        entity.setFilePath(commonRecordDir.getAbsolutePath());
                        entity.setModifyTime(modifyTime);
                        entity.setNodeType(PlaybackItemEntity.NodeType.Directory);
                        result.add(entity);
                    }
                }
            }

            File rootPath = new File(storage, MCUPath.MCU_ROOT_PATH);
            File rootRecordDir = new File(rootPath, "record");
            Log.d(TAG, "rootRecordDir: " + rootRecordDir.getAbsolutePath());
            if (rootRecordDir.exists() && rootRecordDir.isDirectory()) {
                File[] files = rootRecordDir.listFiles(fileFilter);
                Log.d(TAG, "rootRecordDir files: " + Arrays.toString(files));
                if (files != null) {
                    for (File f : files) {
                        long modifyTime = f.lastModified();
                        PlaybackItemEntity entity = new PlaybackItemEntity();
                        entity.setFileName(f.getName());
                        entity.setFilePath(rootRecordDir.getAbsolutePath());
                        entity.setModifyTime(modifyTime);
                        entity.setNodeType(PlaybackItemEntity.NodeType.Directory);
                        result.add(entity);
                    }
                }
            }

            File rootPathMCU = new File(storage, MCUPath.MCU_ROOT_PATH_MCU);
            File rootRecordDirMCU = new File(rootPathMCU, "record");
            Log.d(TAG, "rootRecordDirMCU: " + rootRecordDirMCU.getAbsolutePath());
            if (rootRecordDirMCU.exists() && rootRecordDirMCU.isDirectory()) {
                File[] files = rootRecordDirMCU.listFiles(fileFilter);
                Log.d(TAG, "rootRecordDir files: " + Arrays.toString(files));
                if (files != null) {
                    for (File f : files) {
                        long modifyTime = f.lastModified();
                        PlaybackItemEntity entity = new PlaybackItemEntity();
                        entity.setFileName(f.getName());
                        entity.setFilePath(rootRecordDirMCU.getAbsolutePath());
                        entity.setModifyTime(modifyTime);
                        entity.setNodeType(PlaybackItemEntity.NodeType.Directory);
                        result.add(entity);
                    }
                }
            }
        }

        // The second filter, used inside each folder, accepts non-.tmp regular files whose
        // absolute path contains the keyword. The path includes the folder name, so a keyword
        // matching a folder name keeps all its files.
        fileFilter = f -> {
            if (!TextUtils.isEmpty(filter) && !f.getAbsolutePath().contains(filter)) {
                return false;
            }

            return f.exists() && f.isFile() && !f.getName().endsWith(".tmp");
        };

        // 只保留指定时间范围内且含有文件的文件夹
        Pattern pattern = Pattern.compile("^(\\d{4})-(0[1-9]|1[0-2])-(0[1-9]|[12]\\d|3[01])$");
        // The iterator's remove lets folders be dropped from the result while it is traversed.
        for (Iterator<PlaybackItemEntity> it = result.listIterator(); it.hasNext(); ) {
            PlaybackItemEntity entity = it.next();
            File file = new File(entity.getFullPath());
            // Re-checked because a folder found in the first pass may have been removed since.
            if (!file.isDirectory()) {
                it.remove();
                continue;
            }

            // Starts from the folder's last-modified time, which stays in use when the name is not
            // a date.
            long modifyTime = entity.getModifyTime();
            try {
                // yyyy-MM-dd 格式的文件夹，以文件夹名对应的日期作为其时间
                Matcher matcher = pattern.matcher(entity.getFileName());
                // The pattern is anchored at both ends, so only a name that is exactly yyyy-MM-dd
                // gets a date. Month 01–12 and day 01–31 are checked separately, so day 31 in a
                // shorter month passes and the lenient calendar rolls it into the next month.
                if (matcher.find()) {
                    Calendar calendar = new GregorianCalendar();
                    // Built from epoch 0 like the picked filter dates, so a folder's date and a
                    // picked date for the same day produce equal millis.
                    calendar.setTimeInMillis(0);
                    calendar.set(Calendar.YEAR, Integer.parseInt(Objects.requireNonNull(matcher.group(1))));
                    // The folder name's month is 1-based but Calendar.MONTH is 0-based, hence the
                    // minus one.
                    calendar.set(Calendar.MONTH, Integer.parseInt(Objects.requireNonNull(matcher.group(2))) - 1);
                    calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(Objects.requireNonNull(matcher.group(3))));
                    modifyTime = calendar.getTimeInMillis();
                    entity.setModifyTime(modifyTime);
                }
            } catch (Exception ignored) {
            }

            // Inclusive range, as in the other builders; removed folders are logged with the three
            // times.
            if (modifyTime < beginTime || modifyTime > endTime) {
                it.remove();
                Log.d(TAG, "modify time: " + modifyTime + ", begin time: " + beginTime + ", end time: " + endTime);
                continue;
            }

            // A folder with no file passing the keyword and .tmp checks is dropped, even when its
            // date matches.
            File[] files = file.listFiles(fileFilter);
            if (files == null || files.length == 0) {
                it.remove();
            }
        }

        // 按文件名正序排序
        Collections.sort(result, (o1, o2) -> o1.getFileName().compareTo(o2.getFileName()));

        return result;
    }

    /**
     * Lists the files of one opened record folder with the same keyword and .tmp rules, newest
     * first. No time filter is applied here because the folder already passed it. A missing path
     * or empty folder gives an empty list.
     */
    private List<PlaybackItemEntity> getPreviewRecordSubList(String fullPath) {
        List<PlaybackItemEntity> result = new ArrayList<>();
        File file = new File(fullPath);
        if (!file.isDirectory()) {
            return result;
        }

        String filter = searchStr;
        FileFilter fileFilter = f -> {
            if (!TextUtils.isEmpty(filter) && !f.getAbsolutePath().contains(filter)) {
                return false;
            }

            return f.exists() && f.isFile() && !f.getName().endsWith(".tmp");
        };

        // listFiles returns null when the folder cannot be read, which is treated like an empty
        // folder.
        File[] files = file.listFiles(fileFilter);
        if (files == null || files.length == 0) {
            return result;
        }

        for (File f : files) {
            long modifyTime = f.lastModified();
            PlaybackItemEntity entity = new PlaybackItemEntity();
            entity.setFileName(f.getName());
            entity.setFilePath(fullPath);
            entity.setModifyTime(modifyTime);
            result.add(entity);
        }

        // 按时间降序排序
        Collections.sort(result, (o1, o2) -> Long.compare(o2.getModifyTime(), o1.getModifyTime()));

        return result;
    }

    /**
     * 加载下40条数据
     */
    private void loadMoreData() {
        // This prevents overlapping loads. The flag is cleared on the UI thread only after the
        // page has been appended. After onDestroy the executor takes no more work.
        if (isLoadingMore || executor.isShutdown()) {
            return;
        }

        // Set before queuing so a scroll event arriving before the task runs cannot queue a second
        // load.
        isLoadingMore = true;

        // Slices the next page on the executor so file existence checks stay off the UI thread.
        executor.execute(() -> {
            List<PlaybackItemEntity> newList = new ArrayList<>();
            List<String> removedPaths = new ArrayList<>();
            synchronized (allEntityList) {
                // entityList is the loaded prefix, so its size is where the next page starts. For
                // example, with 40 loaded out of 100, the scan starts at index 40.
                int size = entityList.size();
                if (allEntityList.size() > size) {
                    Iterator<PlaybackItemEntity> it = allEntityList.listIterator(size);
                    while (it.hasNext()) {
                        PlaybackItemEntity entity = it.next();
                        File file = new File(entity.getFullPath());
                        // Entries whose file is reported missing are dropped from the full list as
                        // they are met. They lie after the loaded prefix, so the prefix stays
                        // aligned. For example, if 3 of the next 43 are gone, the page still adds
                        // 40 and the full list shrinks to 97.
                        if (PlaybackAndSyncUtils.checkFileNotExists(this, helper, file)) {
                            // 文件不存在，删除
                            removedPaths.add(entity.getFullPath());
                            it.remove();
                            continue;
                        }
                        newList.add(entity);
                        // Stops at 40 kept entries; skipped missing ones do not count toward the
                        // page.
                        if (newList.size() >= 40) {
                            break;
                        }
                    }
                }
            }

            runOnUiThread(() -> {
                // Appends to a copy so the adapter always receives a new list object.
                List<PlaybackItemEntity> currentList = new ArrayList<>(entityList);
                currentList.addAll(newList);
                entityList = currentList;
                adapter.updateData(entityList);

                // Switches between the list and the empty text after every page, including the
                // first page after a refresh or filter.
                if (entityList.isEmpty()) {
                    recyclerView.setVisibility(View.GONE);
                    emptyText.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyText.setVisibility(View.GONE);
                }

                refreshLayout.setRefreshing(false);
                // Cleared only here, after the page is appended, which also ends the refresh
                // spinner started by refreshFileList.
                isLoadingMore = false;
                // Entries pruned as missing are dropped from the selection so the select-all count
                // stays comparable with the full list size.
                for (String path : removedPaths) {
                    selectedEntityMap.remove(path);
                }
                checkSelectedStatus();
            });
        });
    }

    /**
     * shutdown lets already queued tasks finish but refuses new ones; loadMoreData checks
     * isShutdown for that reason.
     */
    @Override
    protected void onDestroy() {
        executor.shutdown();
        super.onDestroy();
    }

    /**
     * Back, the up arrow and the early exit in onCreate all come here. Each call undoes one level,
     * in this order: closes an open filter panel, leaves selection mode, returns from an opened
     * record folder to the folder list, and only then really closes. The null checks cover the
     * call from onCreate before views and adapter exist.
     */
    @Override
    public void finish() {
        if (filterLayout != null && filterLayout.getVisibility() == View.VISIBLE) {
            toggleFilterLayout();
            return;
        }

        if (adapter == null || !adapter.isShowCheckBox()) {
            // Clearing dirEntity before the refresh makes getAllFileList list the top-level record
            // folders again.
            if (dirEntity != null) {
                dirEntity = null;
                refreshFileList();
            } else {
                super.finish();
            }
        } else {
            switchSelectedMode(false);
        }
    }
}
