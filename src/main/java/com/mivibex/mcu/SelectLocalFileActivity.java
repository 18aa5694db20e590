/*
 * Lets the user pick local photo and video files and hands the chosen paths back to the caller.
 * onCreate runs initView, initData and initAction in that order. Views and the two pager pages are
 * built first. getFilesData then fills the full path lists from the database, keeping only files
 * that exist on disk, along with the first chunk of each visible list. Last, the click, swipe and
 * load-more listeners are attached. Both adapters report selection changes to onSelectedChanged,
 * which keeps selectedList within the optional maxNum limit. The OK button returns selectedList
 * under "filePathList" with RESULT_OK.
 */
package com.mivibex.mcu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.mivibex.adapter.BVDB_StorageFileInfo;
import com.mivibex.adapter.SelectLocalFileAdapter;
import com.mivibex.adapter.ViewPagerAdapter;
import com.mivibex.bigwheel.ui.MyLinearLayoutManager;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.bigwheel.ui.ZoomOutPageTransformer;
import com.mivibex.common.ColorUtils;
import com.mivibex.common.Utils;
import com.mivibex.sqlite.MCUDBHelper;
import com.mivibex.sqlite.StorageFileDBTools;
import com.mivibex.view.ChangeColorIconWithTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 *  本地文件选择
 */

public class SelectLocalFileActivity extends MainBaseActivity
        implements View.OnClickListener, SelectLocalFileAdapter.Callback {
    private static final String TAG = "SelectLocalFile";
    /**
     * Chunk size for lazy loading: getFilesData shows at most this many entries per list, and each
     * load-more gesture appends up to this many more from the full list.
     */
    private static final int ONCE_LOAD_NUMBER = 20; // 每次加载的信息数

    /**
     * Created in onCreate before initData, because getFilesData opens a StorageFileDBTools on it.
     */
    private MCUDBHelper helper;

    private LinearLayout typesLayout;
    private ChangeColorIconWithTextView photoText;
    private ChangeColorIconWithTextView videoText;
    private ChangeColorIconWithTextView audioText;
    // 标签指示器
    private final List<ChangeColorIconWithTextView> tabIndicator = new ArrayList<>();
    /**
     * Holds two pages, photo at index 0 and video at index 1, in the same order as tabIndicator,
     * so indicator i always matches page i.
     */
    private ViewPager viewPager;

    private View photoView;
    private RecyclerView photoRecyclerView;
    private RefreshLayout refreshPhotoLayout;
    private View videoView;
    private RecyclerView videoRecyclerView;
    private RefreshLayout refreshVideoLayout;

    private RelativeLayout okLayout;
    private TextView countText;

    /**
     * The full lists are filled once in getFilesData. photoList and videoList below are prefixes
     * of them that grow through load-more, so a visible list's size is also the index of the next
     * path to copy.
     */
    private final List<String> allPhotoList = new ArrayList<>();   // 所有照片的路径列表
    private final List<String> allVideoList = new ArrayList<>();   // 所有视频的路径列表
    // 每次只加载部分信息
    private final List<String> photoList = new ArrayList<>();
    // 视频列表
    private final List<String> videoList = new ArrayList<>();

    // 选择项目
    private final ArrayList<String> selectedList = new ArrayList<>();

    /**
     * Both adapters call back into onSelectedChanged, which tells them apart by reference.
     */
    private SelectLocalFileAdapter photoAdapter, videoAdapter;

    // 可选择的最大个数
    private int maxNum = -1;

    /**
     * Order matters: helper must exist before getFilesData runs in initData, initData needs the
     * RecyclerViews from initView, and the simulated tab click in initAction needs the pager
     * adapter set by initData.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_local_file);

        ColorUtils.setStatusBarColor(this);

        Toolbar toolbar = findViewById(R.id.select_local_file_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        helper = new MCUDBHelper(this);

        initView();

        initData();

        initAction();
    }

    private void initView() {
        typesLayout = findViewById(R.id.select_local_file_types_layout);
        photoText = (ChangeColorIconWithTextView) findViewById(R.id.select_local_file_photo);
        videoText = (ChangeColorIconWithTextView) findViewById(R.id.select_local_file_video);
        audioText = (ChangeColorIconWithTextView) findViewById(R.id.select_local_file_audio);
        viewPager = (ViewPager) findViewById(R.id.select_local_file_view_pager);
        okLayout = findViewById(R.id.select_local_file_ok_layout);
        countText = findViewById(R.id.select_local_file_count_text);

        tabIndicator.add(photoText);
        tabIndicator.add(videoText);

        // attachToRoot is false so the page is not added to viewPager directly; it is handed to
        // the pager adapter in initData instead.
        photoView = LayoutInflater.from(this).inflate(R.layout.item_smart_refresh_pager, viewPager, false);
        refreshPhotoLayout = photoView.findViewById(R.id.smart_refresh_layout);
        // Pull-to-refresh is turned off, so only the load-more gesture at the bottom of the list
        // is used.
        refreshPhotoLayout.setEnableRefresh(false);
        photoRecyclerView = photoView.findViewById(R.id.smart_refresh_list);
        videoView = LayoutInflater.from(this).inflate(R.layout.item_smart_refresh_pager, viewPager, false);
        refreshVideoLayout = videoView.findViewById(R.id.smart_refresh_layout);
        refreshVideoLayout.setEnableRefresh(false);
        videoRecyclerView = videoView.findViewById(R.id.smart_refresh_list);

        setLayoutManager(photoRecyclerView);
        setLayoutManager(videoRecyclerView);
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // A missing intent or extra leaves maxNum at -1, which means the number of selections
            // is not limited.
            maxNum = intent.getIntExtra("maxNum", -1);
        }

        // Must run before the adapters are built, since they are given photoList and videoList;
        // load-more later grows those same lists and announces the additions with
        // notifyItemRangeInserted.
        getFilesData();
        photoAdapter = new SelectLocalFileAdapter(this, photoList, this);
        photoRecyclerView.setAdapter(photoAdapter);
        videoAdapter = new SelectLocalFileAdapter(this, videoList, this);
        videoRecyclerView.setAdapter(videoAdapter);
        updateCountText();

        List<View> viewList = new ArrayList<>();
        viewList.add(photoView);
        viewList.add(videoView);

        ViewPagerAdapter pagerAdapter = new ViewPagerAdapter(viewList);
        // The limit equals the page count (2), so neither list page is discarded while the other
        // is shown.
        viewPager.setOffscreenPageLimit(viewList.size());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setPageTransformer(true, new ZoomOutPageTransformer());
    }

    /**
     * Shared list setup: a custom linear layout manager with vertical dividers, and
     * setHasFixedSize(false) because the adapter contents grow as chunks are loaded.
     */
    private void setLayoutManager(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new MyLinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setHasFixedSize(false);
    }

    private void initAction() {
        okLayout.setOnClickListener(this);
        photoText.setOnClickListener(this);
        videoText.setOnClickListener(this);

        // Simulates a tap on the photo tab, so the photo indicator starts fully highlighted and
        // the pager starts on page 0.
        photoText.callOnClick();

        // 设置当前滑动页面的缓存页面
        viewPager.setOffscreenPageLimit(tabIndicator.size());
        viewPager.setPageTransformer(true, new ZoomOutPageTransformer());
        // 当前滑动页面监听事件
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // 将相邻页面的透明度发生变化
                if (positionOffset > 0) {
                    // While swiping between page position and position+1, the two indicators
                    // cross-fade: at positionOffset 0.3 the left one gets alpha 0.7 and the right
                    // one 0.3. The offset is only nonzero between two pages, so position+1 stays
                    // within tabIndicator.
                    ChangeColorIconWithTextView left = tabIndicator.get(position);
                    ChangeColorIconWithTextView right = tabIndicator.get(position + 1);
                    left.setIconAlpha(1 - positionOffset);
                    right.setIconAlpha(positionOffset);
                }
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Appends the next chunk of allPhotoList to photoList. Example with 45 photos and 20
        // shown: the first load adds indices 20 to 39 and notifies 20 inserted at 20. The next
        // load adds 40 to 44 (5 items). A further load only shows the no-more-data toast.
        refreshPhotoLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                if (photoList.size() >= allPhotoList.size()) {
                    ToastUtils.showToast(SelectLocalFileActivity.this, getString(R.string.BwNoMoreData));
                } else {
                    int size = photoList.size();
                    if (allPhotoList.size() - photoList.size() >= ONCE_LOAD_NUMBER) {
                        for (int i = size; i < size + ONCE_LOAD_NUMBER; i++) {
                            photoList.add(allPhotoList.get(i));
                        }

                        photoAdapter.notifyItemRangeInserted(size, ONCE_LOAD_NUMBER);
                    } else if (allPhotoList.size() - photoList.size() < ONCE_LOAD_NUMBER) {
                        for (int i = size; i < allPhotoList.size(); i++) {
                            photoList.add(allPhotoList.get(i));
                        }

                        photoAdapter.notifyItemRangeInserted(size, allPhotoList.size() - size);
                    }
                }

                // Ends the load-more animation in every case, including when nothing was added.
                refreshlayout.finishLoadmore(true);
            }
        });

        // The same chunked loading as the photo list, applied to allVideoList and videoList.
        refreshVideoLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                if (videoList.size() >= allVideoList.size()) {
                    ToastUtils.showToast(SelectLocalFileActivity.this, getString(R.string.BwNoMoreData));
                } else {
                    int size = videoList.size();
                    if (allVideoList.size() - videoList.size() >= ONCE_LOAD_NUMBER) {
                        for (int i = size; i < size + ONCE_LOAD_NUMBER; i++) {
                            videoList.add(allVideoList.get(i));
                        }

                        videoAdapter.notifyItemRangeInserted(size, ONCE_LOAD_NUMBER);
                    } else if (allVideoList.size() - videoList.size() < ONCE_LOAD_NUMBER) {
                        for (int i = size; i < allVideoList.size(); i++) {
                            videoList.add(allVideoList.get(i));
                        }

                        videoAdapter.notifyItemRangeInserted(size, allVideoList.size() - size);
                    }
                }

                refreshlayout.finishLoadmore(true);
            }
        });
    }

    // 获取文件数据
    private void getFilesData() {
        // The records from the query with 2 fill the photo lists, and those from the query with 1
        // fill the video lists. Each path is the stored folder, "/" and the file name. Records
        // whose file is gone from disk are dropped, so the lists can be shorter than the query
        // results.
        ArrayList<BVDB_StorageFileInfo> fileInfos = new ArrayList<>();
        StorageFileDBTools fileDBTools = new StorageFileDBTools(helper);
        fileDBTools.queryAllFilePath(fileInfos, 2, "");
        for (BVDB_StorageFileInfo fileInfo : fileInfos) {
            String photoPath = fileInfo.szFilePath + "/" + fileInfo.szFileName;
            if ((new File(photoPath)).exists()) {
                allPhotoList.add(photoPath);
            }
        }

        // First chunk: the first ONCE_LOAD_NUMBER paths, or all of them when there are 20 or
        // fewer. For example, 45 photos give 20 visible and 7 give all 7.
        if (allPhotoList.size() > ONCE_LOAD_NUMBER) {
            for (int i = 0; i < ONCE_LOAD_NUMBER; i++) {
                photoList.add(allPhotoList.get(i));
            }
        } else {
            photoList.addAll(allPhotoList);
        }

        // The same list is reused for the video query, so it is cleared first to keep photo
        // records from being read again as videos.
        fileInfos.clear();
        fileDBTools.queryAllFilePath(fileInfos, 1, "");
        for (BVDB_StorageFileInfo fileInfo : fileInfos) {
            String videoPath = fileInfo.szFilePath + "/" + fileInfo.szFileName;
            if ((new File(videoPath)).exists()) {
                allVideoList.add(videoPath);
            }
        }

        if (allVideoList.size() > ONCE_LOAD_NUMBER) {
            for (int i = 0; i < ONCE_LOAD_NUMBER; i++) {
                videoList.add(allVideoList.get(i));
            }
        } else {
            videoList.addAll(allVideoList);
        }

        Log.d(TAG, "all photo size： " + allPhotoList.size() + ", all video size: " + allVideoList.size());
        fileDBTools.close();
    }

    /**
     * Shows "selected/limit" when a limit is set, such as "2/5", and otherwise just the count,
     * such as "2".
     */
    private void updateCountText() {
        if (maxNum >= 0) {
            countText.setText(selectedList.size() + "/" + maxNum);
        } else {
            countText.setText(Integer.toString(selectedList.size()));
        }
    }

    /**
     * OK returns the selection. Each tab resets every indicator to alpha 0, fully highlights its
     * own, and jumps to its page without a scroll animation.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() ==  okLayout.getId()) {
            okLayout.startAnimation(Utils.getAnimation(100, 0, 0, 0, 50));
            // 返回选中的文件路径
            Intent intent = new Intent();
            // An empty selectedList is still returned with RESULT_OK, as an empty list.
            intent.putStringArrayListExtra("filePathList", selectedList);
            setResult(RESULT_OK, intent);
            finish();
        } else if (view.getId() == photoText.getId()) {
            // 更改tabItem的颜色
            for (int i = 0; i < tabIndicator.size(); i++) {
                tabIndicator.get(i).setIconAlpha(0);
            }

            tabIndicator.get(0).setIconAlpha(1);

            // 设置tab指向到第0个位置
            viewPager.setCurrentItem(0, false);
        } else if (view.getId() == videoText.getId()) {
            // 更改tabItem的颜色
            for (int i = 0; i < tabIndicator.size(); i++) {
                tabIndicator.get(i).setIconAlpha(0);
            }

            tabIndicator.get(1).setIconAlpha(1);

            // 设置tab指向到第1个位置
            viewPager.setCurrentItem(1, false);
        }
    }

    /**
     * Maps the adapter position back to a path through the list that adapter shows, then adds it
     * to or removes it from selectedList. Reaching maxNum makes both adapters non-addable, and
     * falling below it makes them addable again. With maxNum 2, for example, selecting a second
     * file disables adding and unselecting one enables it again. A selection made when the limit
     * is already reached is rejected with a toast, and the count is left unchanged.
     */
    @Override
    public void onSelectedChanged(SelectLocalFileAdapter adapter, int position, boolean isChecked) {
        String path;
        if (adapter == photoAdapter) {
            path = photoList.get(position);
        } else if (adapter == videoAdapter) {
            path = videoList.get(position);
        } else {
            // A callback from any other adapter changes nothing.
            return;
        }

        if (isChecked) {
            if (maxNum < 0 || selectedList.size() < maxNum) {
                selectedList.add(path);

                if (maxNum >= 0 && selectedList.size() >= maxNum) {
                    photoAdapter.setAddable(false);
                    videoAdapter.setAddable(false);
                }
            } else {
                ToastUtils.showToast(this, "选择数已达最大值");
                return;
            }
        } else {
            // Removes by value, so only the first matching path is dropped.
            selectedList.remove(path);

            if (maxNum < 0 || selectedList.size() < maxNum) {
                photoAdapter.setAddable(true);
                videoAdapter.setAddable(true);
            }
        }

        updateCountText();
    }

    /**
     * The home (up) arrow closes the activity; false is returned for every item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return false;
    }
}
