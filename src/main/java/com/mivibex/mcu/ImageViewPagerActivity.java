/*
 * Full-screen image viewer: it reads a file path from the launching intent and builds a list of
 * images, either that file alone or every photo in its folder sorted by name, shown through a
 * pager whose pages come from the inner adapter. onCreate binds views before initData, because
 * initData writes to the title and the original-image button, and initAction runs only when
 * initData succeeds; otherwise the activity finishes. The adapter records each page fragment in
 * fragmentMap by position, so the page listener can reset zoom on the page just left and the
 * download callback can swap in the original image. A single tap on any page toggles the toolbar
 * and fades the background.
 */
package com.mivibex.mcu;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.jaeger.library.StatusBarUtil;
import com.mivibex.bigwheel.file.FileUtils;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.common.WorkOrderManager;
import com.mivibex.framework.features.DeviceManager;
import com.mivibex.view.CustomViewPager;
import com.mivibex.view.ImageViewPagerFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

@Route(path = "/app/image_viewpager_activity")
public class ImageViewPagerActivity extends MainBaseActivity implements View.OnClickListener {

    /**
     * Intent extra keys read by initData; a VIEW_MODE of "only" shows the given file alone instead
     * of its whole folder.
     */
    public static final String FILEPATH = "filePath";
    public static final String TITLE = "title";
    public static final String VIEW_MODE = "viewMode";
    public static final String ORIGINAL_UID = "originalUid";

    private Toolbar toolbar;         //标题栏
    private TextView title;          //图片名称
    private RelativeLayout layout;   //图片页面
    private CustomViewPager viewPager;

    private String filePath;
    private List<File> files;

    /**
     * Image opened first; in "only" mode it is replaced by the cached or downloaded original when
     * one is available.
     */
    private File targetFile;
    /**
     * Position of the requested path within files; stays 0 when no entry matches.
     */
    private int targetIndex = 0;
    /**
     * Filled by the adapter's getItem, keyed by page position; a recreated page overwrites its
     * entry and nothing is ever removed.
     */
    private final Map<Integer, ImageViewPagerFragment> fragmentMap = new HashMap<>();
    private ScreenSlidePagerAdapter adapter;
    private Button originalFileBtn;
    private ProgressBar progressBar;
    private String originalUid;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//隐藏电池栏等信息
        setContentView(R.layout.activity_image_viewpager);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.bw_main_title_bg), 0);
        toolbar = (Toolbar) findViewById(R.id.activity_image_viewpager_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Views must be bound first, since initData sets the title text and may show
        // originalFileBtn.
        initView();
        // initData returns false for an empty path, a missing file, a directory, or a folder with
        // no photos.
        if (initData()) {
            initAction();
        } else {
            finish();
        }
    }

    private boolean initData() {
        Intent intent = getIntent();

        //检查路径
        filePath = intent.getStringExtra(FILEPATH);
        if (TextUtils.isEmpty(filePath))
            return false;
        targetFile = new File(filePath);
        if (!targetFile.exists() || targetFile.isDirectory())
            return false;
        title.setSelected(true);

        //设置标题
        String titleStr = intent.getStringExtra(TITLE);
        if (!TextUtils.isEmpty(titleStr))
            title.setText(titleStr);
        else
            title.setText(targetFile.getName());


        String viewMode = intent.getStringExtra(VIEW_MODE);
        // Objects.equals tolerates a missing extra, so an absent VIEW_MODE falls through to folder
        // mode.
        if (Objects.equals(viewMode, "only")) {     //只有一个文件的时候不需要检查列表
            this.files = new ArrayList<>();
            targetIndex = 0;

            // 兼容小图原图
            originalUid = intent.getStringExtra(ORIGINAL_UID);
            Log.d("WorkOrderLogFileTAG", "mini image path: " + filePath);
            if (!TextUtils.isEmpty(originalUid)) {
                // 检车是否存在原图
                String path = getCacheDir().getAbsolutePath() + "/workOrderLog/images/" + originalUid + ".0";
                File originalFile = new File(path);
                if (originalFile.exists()) {

                    // The original is already cached, so it is shown directly and the button stays
                    // hidden.
                    targetFile = originalFile;
                } else {
                    // 显示查看原图按钮, 点击后加载
                    originalFileBtn.setVisibility(View.VISIBLE);
                    originalFileBtn.setOnClickListener(originalFileListener);
                }
            }

            files.add(targetFile);
            return true;
        }

        //获取当前列表
        File[] tempFile = targetFile.getParentFile().listFiles();
        files = new ArrayList<>();
        for (File file : tempFile) {
            // Only regular files whose name maps to the photo type are kept, so the target itself
            // drops out if it is not a photo.
            if (file.isFile() && FileUtils.getFileType(file.getName()) == FileUtils.file_type_photo)
                files.add(file);
        }
        if (files.isEmpty())
            return false;
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                // Arguments are swapped for descending order, e.g. "b.jpg" before "a.jpg";
                // String.compareTo is case-sensitive, so uppercase names sort after lowercase ones
                // here.
                return o2.getName().compareTo(o1.getName());
            }
        });
        // Matches the absolute path against the raw extra; a relative or non-canonical extra never
        // matches, leaving targetIndex at 0. The last match wins.
        for (int i = 0; i < files.size(); i++) {
            if (files.get(i).getAbsolutePath().equals(filePath))
                targetIndex = i;
        }
        return true;
    }

    private void initView() {
        title = (TextView) findViewById(R.id.activity_image_viewpager_title);
        layout = (RelativeLayout) findViewById(R.id.activity_image_viewpager_layout);
        viewPager = (CustomViewPager) findViewById(R.id.activity_image_viewpager_custom_viewpager);
        originalFileBtn = findViewById(R.id.activity_image_viewpager_original_file_btn);
        progressBar = findViewById(R.id.activity_image_viewpager_progressbar);
    }

    private void initAction() {
        // The activity itself is passed as the click listener, so single taps on a page reach
        // onClick.
        adapter = new ScreenSlidePagerAdapter(getSupportFragmentManager(), this);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(targetIndex);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            private int newPageIndex;
            // Starts at the page shown first, so the first swipe away from it resets that page's
            // zoom.
            private int oldPageIndex = targetIndex;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                newPageIndex = position;
                // The title follows the visible file name, replacing any TITLE extra after the
                // first page change.
                title.setText(files.get(position).getName());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Resetting waits until scrolling settles on a different page; going from page 2
                // to 3, fragment 2 is reset at idle and oldPageIndex becomes 3.
                if (state == ViewPager.SCROLL_STATE_IDLE && oldPageIndex != newPageIndex) { //只有滑下一页的时候才重置页面
                    ImageViewPagerFragment fragment = fragmentMap.get(oldPageIndex);
                    // With no recorded fragment, the method returns before oldPageIndex is
                    // updated.
                    if (fragment == null)       //找不到不做重置操作
                        return;

                    fragment.resetScale();

                    oldPageIndex = newPageIndex;
                }

            }
        });

        viewPager.setScanScroll(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        if (item.getItemId() == android.R.id.home)
            finish();
        // Always reports the item as unhandled; only the home button finishes the activity.
        return false;
    }

    @Override
    public void onClick(View view) {
        // Visible toolbar: hide it and fade the background white to black over 150 ms; hidden:
        // show it and fade back. ArgbEvaluator blends each colour channel separately, which plain
        // int interpolation would not.
        if (toolbar.getVisibility() == View.VISIBLE) {
            toolbar.setVisibility(View.INVISIBLE);
            ValueAnimator colorAnim = ObjectAnimator.ofInt(layout, "backgroundColor", new int[]{getResources().getColor(R.color.bw_white), getResources().getColor(R.color.bw_black)});
            colorAnim.setDuration(150);
            colorAnim.setEvaluator(new ArgbEvaluator());
            colorAnim.start();
        } else {
            toolbar.setVisibility(View.VISIBLE);
            ValueAnimator colorAnim = ObjectAnimator.ofInt(layout, "backgroundColor", new int[]{getResources().getColor(R.color.bw_black), getResources().getColor(R.color.bw_white)});
            colorAnim.setDuration(150);
            colorAnim.setEvaluator(new ArgbEvaluator());
            colorAnim.start();
        }
    }

    /**
     * FragmentStatePagerAdapter calls getItem for a fresh fragment whenever a page is needed, and
     * getCount follows the current size of files.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

        private final View.OnClickListener listener;

        ScreenSlidePagerAdapter(FragmentManager fm, View.OnClickListener listener) {
            super(fm);
            this.listener = listener;
        }

        @Override
        public Fragment getItem(int position) {
            ImageViewPagerFragment fragment = new ImageViewPagerFragment();
            fragment.setUri(DeviceManager.getUriByFile(ImageViewPagerActivity.this, files.get(position)));
            fragment.setOnSingleClick(listener);
            // Recorded so the page listener and the download callback can reach the live page.
            fragmentMap.put(position, fragment);
            return fragment;

        }

        @Override
        public int getCount() {
            return files.size();
        }
    }

    /**
     * Downloads the full image for originalUid into the cache path checked in initData, then shows
     * it on page 0.
     */
    private final View.OnClickListener originalFileListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Disabled while the download runs to block repeat taps; re-enabled only on failure.
            originalFileBtn.setEnabled(false);
            progressBar.setVisibility(View.VISIBLE);

            String path = getCacheDir().getAbsolutePath() + "/workOrderLog/images/" + originalUid + ".0";

            Context context = getApplicationContext();
            WorkOrderManager.getInstance(context).downloadFile(originalUid, path, (code, result) -> {
                Log.d("WorkOrderTAG", "download original code: " + code);

                // The result callback's UI changes are posted to the main thread with
                // runOnUiThread.
                runOnUiThread(() -> {
                    progressBar.setVisibility(View.GONE);


                    // A code of 0 counts as success; any other code shows a toast and lets the
                    // user retry.
                    if (code == 0) {
                        originalFileBtn.setVisibility(View.GONE);
                        targetFile = new File(path);

                        // The list is changed in place so the adapter count stays 1, and the
                        // page-0 fragment gets the new URI directly instead of through a
                        // data-change notification.
                        files.clear();
                        files.add(targetFile);

                        ImageViewPagerFragment fragment = fragmentMap.get(0);
                        if (fragment != null) {
                            fragment.setUri(DeviceManager.getUriByFile(ImageViewPagerActivity.this, targetFile));
                        }
                    } else {
                        originalFileBtn.setEnabled(true);
                        ToastUtils.showToast(context, getString(R.string.FailedDownloadOriginalImage));
                    }

                });

            });

            // Logged right after the download is started, before any result arrives.
            Log.d("WorkOrderTAG", "show original photo");
        }
    };
}
