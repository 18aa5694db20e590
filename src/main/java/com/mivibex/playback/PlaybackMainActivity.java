/*
 * Lists recorded files from every storage root that FileUtils.getAllStorage returns, and lets the
 * user browse them, filter them by date, search them by name, mark them and delete them. An outer
 * pager holds two pages. The local page has an inner pager with photo, audio, video and log
 * RecyclerViews. The preview page has a ListView that shows record folders, and then the files
 * inside one folder. Scans run on background threads and post their results to a main-thread
 * handler, which swaps the list contents and notifies the adapters. onCreate must call
 * setDefaultTime, then initView, then initData and initAction, because each one reads fields that
 * the one before it fills.
 */
package com.mivibex.playback;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.jaeger.library.StatusBarUtil;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.mivibex.bigwheel.file.FileOpenUtils;
import com.mivibex.bigwheel.file.FileUtils;
import com.mivibex.bigwheel.ui.MyLinearLayoutManager;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.bigwheel.ui.ZoomOutPageTransformer;
import com.mivibex.bigwheel.util.BVTimeUtils;
import com.mivibex.playback.adapter.PlaybackAdapter;
import com.mivibex.playback.adapter.PlaybackListViewAdapter;
import com.mivibex.playback.adapter.PlaybackViewPagerAdapter;
import com.mivibex.playback.common.MarkFileHandler;
import com.mivibex.playback.common.PlayBackUtils;
import com.mivibex.playback.common.PlaybackPath;
import com.mivibex.playback.customView.ChangeColorIconWithText;
import com.mivibex.playback.customView.CustomViewPager;
import com.mivibex.playback.entity.PlaybackFileListEntity;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Reachable through the router path. The activity is its own click, item-click, long-click and
 * MarkFileHandler.UpdateCallback listener, so onClick and onItemClick tell their sources apart by
 * comparing view ids.
 */
@Route(path = "/playback/main_activity")
public class PlaybackMainActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, MarkFileHandler.UpdateCallback{
    private static final String TAG = "PlaybackMainActivity";

    /**
     * The two outer pages are localFileLayout and viewPreviewFileLayout. photoView, audioView,
     * videoView and logView are the four inner local pages, and all four are inflated from the
     * same playback_show_layout.
     */
    private View localFileLayout;
    private View viewPreviewFileLayout;
    private View photoView;
    private View audioView;
    private View videoView;
    private View logView;
    /**
     * Outer pager. initData turns off swiping on it, so the two pages change only when the two
     * title texts are clicked.
     */
    private CustomViewPager viewPager;
    private TextView lawEnforcementRecordText;
    private TextView viewPreviewText;
    /**
     * Tab icons whose alpha shows which local tab is selected: 1 for the chosen tab and 0 for the
     * others, with a cross-fade while dragging.
     */
    private ChangeColorIconWithText photoTab;
    private ChangeColorIconWithText audioTab;
    private ChangeColorIconWithText videoTab;
    private ChangeColorIconWithText logTab;
    /**
     * Outer pages in the order local files (0) then preview (1). The setCurrentItem calls in
     * onClick and the LOCAL_TYPE_INDEX and VIDEOPREVIEW_TYPE_INDEX values rely on this order.
     */
    private ArrayList<View> views=new ArrayList<>();
    //本地文件的四个view
    private ArrayList<View> views2=new ArrayList<>();
    /**
     * Holds the four tab icons in the same order as views2, so an inner pager position indexes
     * straight into it.
     */
    private ArrayList<ChangeColorIconWithText> tabIndicator = new ArrayList<>();
    /**
     * Paths currently shown in each local tab. Each list is the same instance its
     * PlaybackListViewAdapter was built with. For that reason the handler and the load-more
     * listeners change these lists in place and never assign new ones.
     */
    private List<String> photoList = new ArrayList<>();
    private List<String> audioList = new ArrayList<>();
    private List<String> videoList = new ArrayList<>();
    private List<String> logList = new ArrayList<>();

    /**
     * Adapter for the preview ListView. It holds videoPreviewList and carries the edit state that
     * decides whether an item tap selects an entry or opens it.
     */
    private PlaybackAdapter mAdapter;

    private RecyclerView photoListView;
    private RecyclerView audioListView;
    private RecyclerView videoListView;
    private RecyclerView logListView;
    /**
     * Shows either record folders (filePage 1) or the files inside one folder (filePage 2).
     */
    private ListView videoPreviewListView;
    /** 视频预览数据 */
    private ArrayList<PlaybackFileListEntity> videoPreviewList = new ArrayList<>();

    /**
     * One adapter per local tab, each bound to its own path list.
     */
    private PlaybackListViewAdapter photoListAdapter;
    private PlaybackListViewAdapter audioListAdapter;
    private PlaybackListViewAdapter videoListAdapter;
    private PlaybackListViewAdapter logListAdapter;

    /**
     * Message codes for handler. The four local codes carry a List<String> of absolute paths, and
     * REFRESH_VIDEO_PREVIEW_FILE_UI carries an ArrayList of PlaybackFileListEntity.
     */
    private static final int REFRESH_LOCAL_PHOTO_UI = 1001;
    private static final int REFRESH_LOCAL_AUDIO_UI = 1002;
    private static final int REFRESH_LOCAL_VIDEO_UI = 1003;
    private static final int REFRESH_LOCAL_LOG_UI = 1004;
    private static final int REFRESH_VIDEO_PREVIEW_FILE_UI = 1005;
    private static final int REFRESH_ALL_LOCAL_FILE_UI = 1006;
    //获取当前页面索引
    private int currentIndex = 0;
    //本地文件页面索引
    private static final int LOCAL_TYPE_INDEX = 0;
    //视频预览页面索引
    private static final int VIDEOPREVIEW_TYPE_INDEX = 1;

    //视频预览页面上一层按钮
    private LinearLayout backPageLayout;

    //视频预览编辑状态的布局item
    private LinearLayout editStateLayout;
    //视频预览编辑状态的Back按钮
    private Button editStateBackBtn;
    //视频预览编辑状态的SelectAll按钮
    private Button editStateSelectAllBtn;
    //视频预览编辑状态的Delete按钮
    private Button editStateDeleteBtn;
    //视频预览，1 录像文件夹页面  2 录像文件页面
    public int filePage = 1;
    /**
     * Folder that SearchVideoPreview2Thread lists. It is set when a deletable folder entry is
     * tapped and is read only while filePage is 2.
     */
    private String filePagePath = "";

    /**
     * Adapters for the outer two-page pager and the inner four-page local pager.
     */
    private PlaybackViewPagerAdapter playbackViewPagerAdapter;
    private PlaybackViewPagerAdapter localFilePlaybackViewPagerAdapter;

    //本地文件里面的viewpager
    private ViewPager localFileViewPager;

    //刷新布局
    private RefreshLayout refreshLayout1;
    private RefreshLayout refreshLayout2;
    private RefreshLayout refreshLayout3;
    private RefreshLayout refreshLayout4;

    //数据源
    private File[] allPhotoFile;
    /**
     * Merged file arrays, sorted newest first. An array stays null until initData finds a
     * non-empty folder of that type. Load-more and ResetLocalFileThread read prefixes of these
     * arrays.
     */
    private File[] allAudioFile;
    private File[] allVideoFile;
    private File[] allLogFile;


    //每一次加载的个数
    private int ONCE_LOAD_NUMBER = 20;

    //四类资源的目前加载个数
    private int photoCount;
    /**
     * Number of entries from the start of each array that are in the tab's list. It is kept
     * between 0 and the array length, and ResetLocalFileThread rebuilds a tab from exactly this
     * prefix.
     */
    private int audioCount;
    private int videoCount;
    private int logCount;

    //播放主界面的ToolBar
    private Toolbar playBackToolbar;

    //toolbar上面的筛选按钮
    private ImageButton timeFilterBtn;
    //toolbar上面搜索按钮
    private ImageButton searchBtn;
    //toolbar上面编辑按钮
    private ImageButton editBtn;
    //toolbar上面标记按钮
    private ImageButton markBtn;
    //toolbar上面搜索的编辑
    private EditText fileSearchEdit;
    //toolbar下面打开的筛选时间的布局
    private LinearLayout timeFilterLayout;
    //toolbar下面打开的搜索布局
    private RelativeLayout searchLayout;
    //toolbar下面输入密码验证
    private  RelativeLayout verifyPasswordLayout;

    /**
     * Password field that okBtn checks against the stored password.
     */
    private EditText passwordEdit;

    private Button okBtn;

    private Button modifyBtn;

    /**
     * Labels that show the chosen start and end dates as year, zero-padded month and zero-padded
     * day.
     */
    private TextView startTimeText;
    private TextView endTimeText;

    //开始时间， 结束时间
    private Button startBtn;
    private Button endBtn;

    //开始日期的年月日
    private int sYear;
    /**
     * Months here are 1-based. The DatePickerDialog calls subtract 1, and the date listeners add 1
     * to the month the picker returns.
     */
    private int sMonth;
    private int sDay;

    //结尾日前的年月日
    private int eYear;
    /**
     * End date fields, 1-based in the same way as the start date fields.
     */
    private int eMonth;
    private int eDay;

    //转成规定的格式比较开始时间和结束时间
    private int startTime;
    /**
     * Each date is packed as an integer by joining the year, the zero-padded month and the
     * zero-padded day, giving an eight-digit number that sorts like the calendar. A file's getTime
     * value can therefore be compared against these directly, bounds included.
     */
    private int endTime;

    //需要申请的权限
    private String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Created on the main thread, so it handles messages there. Background threads post to it
     * through PlayBackUtils.sendMessage, and each case copies the posted data into an
     * adapter-bound list and then notifies that adapter.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                // Clearing and refilling in place keeps photoList the same object the adapter
                // holds. The audio, video and log cases follow the same pattern.
                case REFRESH_LOCAL_PHOTO_UI:
                    photoList.clear();
                    photoList.addAll((List<String>) msg.obj);
                    photoListAdapter.notifyDataSetChanged();
                    break;
                case REFRESH_LOCAL_AUDIO_UI:
                    audioList.clear();
                    audioList.addAll((List<String>) msg.obj);
                    audioListAdapter.notifyDataSetChanged();
                    break;
                case REFRESH_LOCAL_VIDEO_UI:
                    videoList.clear();
                    videoList.addAll((List<String>) msg.obj);
                    videoListAdapter.notifyDataSetChanged();
                    break;
                case REFRESH_LOCAL_LOG_UI:
                    logList.clear();
                    logList.addAll((List<String>) msg.obj);
                    logListAdapter.notifyDataSetChanged();
                    break;
                // This case assumes the lists are already filled, so it only asks all four
                // adapters to redraw.
                case REFRESH_ALL_LOCAL_FILE_UI:
                    photoListAdapter.notifyDataSetChanged();
                    audioListAdapter.notifyDataSetChanged();
                    videoListAdapter.notifyDataSetChanged();
                    logListAdapter.notifyDataSetChanged();
                    break;
                // Replaces the whole preview list at either level; both preview threads post their
                // results here.
                case REFRESH_VIDEO_PREVIEW_FILE_UI:
                    videoPreviewList.clear();
                    videoPreviewList.addAll((ArrayList<PlaybackFileListEntity>) msg.obj);
                    mAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Filter modes used by the preview threads. NO_FILTER keeps every entry. TIME_FILTER keeps
     * entries whose last-modified day lies within startTime..endTime, bounds included.
     * KEYWORD_FILTER keeps names that contain the trimmed search text.
     */
    private static final int TIME_FILTER_INDEX = 1;
    private static final int KEYWORD_FILTER_INDEX = 2;
    private static final int NO_FILTER_INDEX = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //隐藏原来的title栏
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_playback_main);
        //状态栏背景色
        StatusBarUtil.setColor(this,getResources().getColor(R.color.bw_main_title_bg),0);
        // Making the toolbar the action bar sends the home arrow to onOptionsItemSelected, which
        // finishes the activity.
        playBackToolbar = (Toolbar) findViewById(R.id.file_replay_title);
        setSupportActionBar(playBackToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Must be set before anything calls getShareString or setShareString. The name it uses is
        // the same string as SHARE_KEY.
        shared = getSharedPreferences("mcushared",MODE_PRIVATE);
        // Registers this activity so that path changes from MarkFileHandler arrive in
        // updateVideoList; onDestroy removes the registration.
        MarkFileHandler.getInstance().setCallback(this);

        changeStoragePath();

        // Must run before initView, which writes sYear through eDay into the date labels.
        setDefaultTime();

        //初始化控件
        initView();
        //检测权限
        if (ActivityCompat.checkSelfPermission(this, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
            //申请权限
            ActivityCompat.requestPermissions(this, permissions, 11);
        } else {
            // Without the storage permission, initData waits for onRequestPermissionsResult.
            // initAction runs in both cases, so the listeners are attached before any data
            // arrives.
            initData();
        }
        //初始化动作
        initAction();
    }
    private void changeStoragePath(){
    }
    /**
     * 初始化控件
     */
    private void initView(){
        // Pages are inflated with no parent; the pager adapters add them to their containers
        // later.
        LayoutInflater inflater = LayoutInflater.from(this);
        //toolBar上 筛选按钮
        timeFilterBtn = (ImageButton) findViewById(R.id.file_filter_image_btn);
        //toolBar上 搜索按钮
        searchBtn = (ImageButton) findViewById(R.id.file_search_image_btn);
        //toolBar上 搜索输入框
        fileSearchEdit = (EditText) findViewById(R.id.file_replay_search_edit);
        //toolBar上 编辑按钮
        editBtn = (ImageButton) findViewById(R.id.file_replay_edit_btn);
        //ToolBar上 标记按钮
        markBtn = (ImageButton) findViewById(R.id.file_replay_mark_btn);
        //时间筛选输入框布局
        timeFilterLayout = (LinearLayout) findViewById(R.id.time_filter_layout);
        //开始日期TextView
        startTimeText = (TextView) findViewById(R.id.start_time);
        //开始时间
        startBtn = (Button) findViewById(R.id.start_btn);
        //结尾时间TextView
        endTimeText = (TextView) findViewById(R.id.end_time);
        //结尾时间
        endBtn = (Button) findViewById(R.id.end_btn);
        //搜索输入框布局
        searchLayout = (RelativeLayout) findViewById(R.id.search_layout);
        verifyPasswordLayout = (RelativeLayout)findViewById(R.id.verifyPassword_layout);
        //密码输入框
        passwordEdit = (EditText)findViewById(R.id.password_edit_id);
        //确认按钮
        okBtn = (Button)findViewById(R.id.ok_btn);
        //修改密码
        modifyBtn = (Button)findViewById(R.id.modify_password_btn);
        // The labels read the fields that setDefaultTime filled, with month and day zero-padded by
        // getMonth and getDay.
        startTimeText.setText(sYear + "-" + getMonth(sMonth) + "-" + getDay(sDay));
        endTimeText.setText(eYear + "-" + getMonth(eMonth) + "-" + getDay(eDay));
        // Removes the last character from each button's label as it comes from the layout.
        startBtn.setText(startBtn.getText().toString().substring(0,startBtn.getText().toString().length()-1));
        endBtn.setText(endBtn.getText().toString().substring(0,endBtn.getText().toString().length()-1));
        //执法记录tab
        lawEnforcementRecordText = (TextView) findViewById(R.id.lawEnforcementRecord_text_id);
        //视频预览tab
        viewPreviewText = (TextView) findViewById(R.id.video_preview_id);
        //切换不同类型文件的viewpager
        viewPager  = (CustomViewPager) findViewById(R.id.view_pager_storage_type);

        //本地文件布局
        localFileLayout = inflater.inflate(R.layout.playback_local_file_layout, null);
        //视频预览文件布局
        viewPreviewFileLayout = inflater.inflate(R.layout.playback_videopreview_file_layout, null);
        //视频文件预览listView
        videoPreviewListView = (ListView) viewPreviewFileLayout.findViewById(R.id.video_preview_list_id);

        //视频预览最上面返回上一级布局
        backPageLayout = (LinearLayout) viewPreviewFileLayout.findViewById(R.id.file_replay_back_page_layout);
        //视频预览编辑状态布局
        editStateLayout = (LinearLayout) viewPreviewFileLayout.findViewById(R.id.video_replay_editstate_layout);
        //编辑状态返回按钮
        editStateBackBtn = (Button) viewPreviewFileLayout.findViewById(R.id.video_replay_editstate_back);
        //编辑状态全选按钮
        editStateSelectAllBtn = (Button) viewPreviewFileLayout.findViewById(R.id.video_replay_editstate_select_all);
        //编辑状态删除按钮
        editStateDeleteBtn = (Button) viewPreviewFileLayout.findViewById(R.id.video_replay_editstate_delete);

        //本地文件和视频预览的视图view存起来
        views.add(localFileLayout);
        views.add(viewPreviewFileLayout);

        // Outer pager gets two pages: local files at 0 and preview at 1.
        playbackViewPagerAdapter = new PlaybackViewPagerAdapter(views);
        viewPager.setAdapter(playbackViewPagerAdapter);

        // The adapter is built on videoPreviewList itself, which is why the handler refills that
        // list instead of replacing it.
        mAdapter = new PlaybackAdapter(this,videoPreviewList);
        videoPreviewListView.setAdapter(mAdapter);

        // The tab icons live inside the local page, not in the activity layout, so they are found
        // through localFileLayout.
        photoTab = (ChangeColorIconWithText) localFileLayout.findViewById(R.id.show_photo_image);
        audioTab = (ChangeColorIconWithText) localFileLayout.findViewById(R.id.show_audio_image);
        videoTab = (ChangeColorIconWithText) localFileLayout.findViewById(R.id.show_video_image);
        logTab = (ChangeColorIconWithText) localFileLayout.findViewById(R.id.show_log_image);
        // Insertion order must match views2, because onPageScrolled and onPageSelected index
        // tabIndicator by inner pager position.
        tabIndicator.add(photoTab);
        tabIndicator.add(audioTab);
        tabIndicator.add(videoTab);
        tabIndicator.add(logTab);
        //默认选中图片tab
        photoTab.setIconAlpha(1.0f);

        //本地文件4个tab的对应的
        photoView = inflater.inflate(R.layout.playback_show_layout, null);
        // The same layout is inflated four times. Each copy has its own file_replay_list and
        // refreshLayout ids, so the views are looked up per copy.
        audioView = inflater.inflate(R.layout.playback_show_layout, null);
        videoView = inflater.inflate(R.layout.playback_show_layout, null);
        logView = inflater.inflate(R.layout.playback_show_layout, null);

        //4种类型文件显示的列表
        photoListView = (RecyclerView) photoView.findViewById(R.id.file_replay_list);
        audioListView = (RecyclerView) audioView.findViewById(R.id.file_replay_list);
        videoListView = (RecyclerView) videoView.findViewById(R.id.file_replay_list);
        logListView = (RecyclerView) logView.findViewById(R.id.file_replay_list);

        //刷新控件
        refreshLayout1 = (RefreshLayout)photoView.findViewById(R.id.refreshLayout);
        // Pull-to-refresh is turned off on all four lists; only load-more at the bottom is used,
        // and initAction wires it.
        refreshLayout1.setEnableRefresh(false);
        refreshLayout2 = (RefreshLayout)audioView.findViewById(R.id.refreshLayout);
        refreshLayout2.setEnableRefresh(false);
        refreshLayout3 = (RefreshLayout)videoView.findViewById(R.id.refreshLayout);
        refreshLayout3.setEnableRefresh(false);
        refreshLayout4 = (RefreshLayout)logView.findViewById(R.id.refreshLayout);
        refreshLayout4.setEnableRefresh(false);

        setLayoutManager(photoListView);
        setLayoutManager(audioListView);
        setLayoutManager(videoListView);
        setLayoutManager(logListView);

        // Each adapter is given the list instance that the handler and the load-more code later
        // change.
        photoListAdapter = new PlaybackListViewAdapter(this,photoList);
        photoListView.setAdapter(photoListAdapter);

        audioListAdapter = new PlaybackListViewAdapter(this,audioList);
        audioListView.setAdapter(audioListAdapter);

        videoListAdapter = new PlaybackListViewAdapter(this,videoList);
        videoListView.setAdapter(videoListAdapter);

        logListAdapter = new PlaybackListViewAdapter(this,logList);
        logListView.setAdapter(logListAdapter);

        // Inner page order: photo 0, audio 1, video 2, log 3. onPageSelected and the tab clicks
        // assume this order.
        views2.add(photoView);
        views2.add(audioView);
        views2.add(videoView);
        views2.add(logView);
        // The inner pager belongs to the local page layout, not to the activity layout.
        localFileViewPager = (ViewPager)localFileLayout.findViewById(R.id.local_file_viewpager_id);
        localFilePlaybackViewPagerAdapter = new PlaybackViewPagerAdapter(views2);
        localFileViewPager.setAdapter(localFilePlaybackViewPagerAdapter);
    }

    /**
     * Common setup for the four local lists: a vertical MyLinearLayoutManager and a vertical
     * divider between rows. setHasFixedSize(false) tells RecyclerView that its size may change
     * with its contents.
     */
    private void setLayoutManager(RecyclerView recyclerView) {
        //设置布局管理器
        recyclerView.setLayoutManager(new MyLinearLayoutManager(this));
        //添加分割线
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        //设置Item改变时，不重新绘制Item的内容
        recyclerView.setHasFixedSize(false);
    }
    /**
     * 初始化数据
     */
    private void initData() {
        // The scan runs off the main thread. It writes the all*File arrays and the counts
        // directly, and hands only the first page of each type to the handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                /******************************* 读取存储设备 *****************************/
                //存储sd卡根目录及配置项

                List<String> rootPths = FileUtils.getAllStorage(PlaybackMainActivity.this);
                // With no storage root the thread returns without posting the first pages, so the
                // local lists stay empty.
                if (rootPths.size() <= 0){
                    return;
                }
                // For each root, both the common and the customize directory are checked, and
                // their Photo, Video, Audio and log subfolders are merged into one array per type.
                // Files from several roots therefore mix in one tab.
                for (int i = 0; i < rootPths.size(); ++i) {
                    Log.d(TAG, "根目录 "+i+ " : " +rootPths.get(i));

                    // A failure on one root is logged and the loop continues with the next root.
                    try {
                        String rootPath1 = rootPths.get(i) + PlaybackPath.PLAYBACK_PATH_COMMON;
                        Log.d(TAG, "rootPath1 ："+rootPath1);
                        if (new File(rootPath1).exists()) {
                            //获取指定类型的文件
                            allPhotoFile = addFile(allPhotoFile, new File(rootPath1 + "/Photo").listFiles());
                            // listFiles returns null for a missing folder; addFile then passes the
                            // other array through unchanged.
                            allVideoFile = addFile(allVideoFile, new File(rootPath1 + "/Video").listFiles());
                            allAudioFile = addFile(allAudioFile, new File(rootPath1 + "/Audio").listFiles());
                            allLogFile = addFile(allLogFile, new File(rootPath1 + "/log").listFiles());
                        }

                        String rootPath2 = rootPths.get(i) + PlaybackPath.PLAYBACK_PATH_CUSTOMIZE;
                        Log.d(TAG, "rootPath2 ："+rootPath2);
                        if (new File(rootPath2).exists()) {
                            allPhotoFile = addFile(allPhotoFile, new File(rootPath2 + "/Photo").listFiles());
                            allVideoFile = addFile(allVideoFile, new File(rootPath2 + "/Video").listFiles());
                            allAudioFile = addFile(allAudioFile, new File(rootPath2 + "/Audio").listFiles());
                            allLogFile = addFile(allLogFile, new File(rootPath2 + "/log").listFiles());
                        }

                    } catch (Exception e){
                        Log.e(TAG, "initData error : " + e.getMessage());
                    }
                }
                //给每种类型的数据源排序
                sortFile(allPhotoFile);
                // Sorting happens once, after all roots are merged, so the newest file across
                // every root comes first.
                sortFile(allVideoFile);
                sortFile(allAudioFile);
                sortFile(allLogFile);
                // New lists are posted to the handler, which copies them into the adapter-bound
                // lists on the main thread.
                List<String> startPhotoList = new ArrayList<>();
                List<String> startAudioList = new ArrayList<>();
                List<String> startVideoList = new ArrayList<>();
                List<String> startLogList = new ArrayList<>();
                // The first page takes min(length, ONCE_LOAD_NUMBER) paths. With 7 photos,
                // photoCount becomes 7; with 45, it becomes 20 and load-more fetches the rest.
                if (allPhotoFile != null && allPhotoFile.length > 0 ){
                    Log.d(TAG, "photoFile  : " + allPhotoFile.length);
                    if (allPhotoFile.length >= ONCE_LOAD_NUMBER){
                        photoCount = ONCE_LOAD_NUMBER;
                    } else {
                        photoCount = allPhotoFile.length;
                    }

                    for (int i = 0;i < photoCount;i++){
                        startPhotoList.add(allPhotoFile[i].getAbsolutePath());
                    }
                }

                if (allAudioFile != null && allAudioFile.length > 0){
                    Log.d(TAG, "audioFile  : " + allAudioFile.length);
                    if (allAudioFile.length >= ONCE_LOAD_NUMBER){
                        audioCount = ONCE_LOAD_NUMBER;
                    } else {
                        audioCount = allAudioFile.length;
                    }

                    for (int i = 0;i < audioCount;i++){
                        startAudioList.add(allAudioFile[i].getAbsolutePath());
                    }
                }

                if (allVideoFile != null && allVideoFile.length > 0){
                    Log.d(TAG, "videoFile  : " + allVideoFile.length);
                    if (allVideoFile.length >= ONCE_LOAD_NUMBER){
                        videoCount = ONCE_LOAD_NUMBER;
                    } else {
                        videoCount = allVideoFile.length;
                    }
                    for (int i = 0;i < videoCount;i++){
                        startVideoList.add(allVideoFile[i].getAbsolutePath());
                    }
                }

                if (allLogFile != null && allLogFile.length > 0){
                    Log.d(TAG, "logFile    : " + allLogFile.length);
                    if (allLogFile.length >= ONCE_LOAD_NUMBER){
                        logCount = ONCE_LOAD_NUMBER;
                    } else {
                        logCount = allLogFile.length;
                    }
                    for (int i = 0;i < logCount;i++){
                        startLogList.add(allLogFile[i].getAbsolutePath());
                    }
                }
                // One message per tab. An empty list is still posted, so that tab ends up empty.
                PlayBackUtils.sendMessage(handler, REFRESH_LOCAL_PHOTO_UI, startPhotoList);
                PlayBackUtils.sendMessage(handler, REFRESH_LOCAL_AUDIO_UI, startAudioList);
                PlayBackUtils.sendMessage(handler, REFRESH_LOCAL_VIDEO_UI, startVideoList);
                PlayBackUtils.sendMessage(handler, REFRESH_LOCAL_LOG_UI, startLogList);
            }
        }).start();
        // The preview scan starts at once on its own thread, running alongside the local scan
        // above.
        searchVideoPreviewFolder(NO_FILTER_INDEX);
        //设置viewpager不能左右滑动
        viewPager.setScanScroll(false);
    }

    /**
     * Joins two listFiles results. If arr1 is null or empty, arr2 is returned as it is, even if it
     * is null. Otherwise, if arr2 is null or empty, arr1 is returned. Otherwise a new array holds
     * arr1 followed by arr2; for example, lengths 3 and 5 give 8 entries, with arr2 starting at
     * index 3.
     */
    private File[] addFile(File[] arr1, File[] arr2) {
        //判断合并文件是否为空
        if((arr1 == null) || (arr1.length == 0)){
            return arr2;
        } else if ((arr2 == null) || (arr2.length == 0)){
            return arr1;
        }
        Log.d(TAG, "arr1 : "  + arr1.length + " arr2 : " + arr2.length);
        //合并文件
        File[] newArr = new File[arr1.length + arr2.length];
        System.arraycopy(arr1, 0, newArr, 0, arr1.length);
        System.arraycopy(arr2, 0, newArr, arr1.length, arr2.length);
        return newArr;
    }
    /**
     * 设置动作
     */
    private void initAction(){
        //时间筛选按钮点击事件
        timeFilterBtn.setOnClickListener(this);

        //搜索按钮点击事件
        searchBtn.setOnClickListener(this);
        //编辑按钮点击事件
        editBtn.setOnClickListener(this);
        //标记按钮点击事件
        markBtn.setOnClickListener(this);

        // The two title texts are the only way to switch outer pages, because swiping is turned
        // off.
        lawEnforcementRecordText.setOnClickListener(this);
        viewPreviewText.setOnClickListener(this);
        //本地文件图片tab
        photoTab.setOnClickListener(this);
        //本地文件音频tab
        audioTab.setOnClickListener(this);
        //本地文件视频tab
        videoTab.setOnClickListener(this);
        //本地文件日志tab
        logTab.setOnClickListener(this);
        /******时间筛选******/
        startBtn.setOnClickListener(this);
        endBtn.setOnClickListener(this);
        /*******编辑状态*******/
        editStateBackBtn.setOnClickListener(this);
        editStateSelectAllBtn.setOnClickListener(this);
        editStateDeleteBtn.setOnClickListener(this);
        videoPreviewListView.setOnItemClickListener(this);
        videoPreviewListView.setOnItemLongClickListener(this);
        backPageLayout.setOnClickListener(this);
        okBtn.setOnClickListener(this);
        modifyBtn.setOnClickListener(this);


        // Search runs only on the IME search action with non-blank text. Any other action returns
        // false, so the editor handles it as usual.
        fileSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                //搜索功能
                if (actionId == EditorInfo.IME_ACTION_SEARCH && !fileSearchEdit.getText().toString().trim().equals("")){
                    //隐藏键盘
                    InputMethodManager inputManager =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the keyboard and then filters the outer page currently shown by
                    // keyword.
                    inputManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                    refreshAllFile(true);
                    return true;
                }
                return false;
            }
        });


        //设置viewpager可预加载的个数
        localFileViewPager.setOffscreenPageLimit(4);
        //设置viewpager滑动效果
        localFileViewPager.setPageTransformer(true, new ZoomOutPageTransformer());

        // Keeps the tab icon alphas and the mark button in step with the inner pager.
        localFileViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                //左右滑动的时候改变文件类型图标的透明度实现动画渐变效果
                if (positionOffset > 0) {
                    // While dragging from page position toward position+1, the two icons
                    // cross-fade; at offset 0.25 the left icon is 0.75 and the right is 0.25. The
                    // offset is 0 once a page settles, so position+1 is read only while moving
                    // toward a next page.
                    ChangeColorIconWithText left = tabIndicator.get(position);
                    ChangeColorIconWithText right = tabIndicator.get(position + 1);
                    left.setIconAlpha(1 - positionOffset);
                    right.setIconAlpha(positionOffset);
                }

            }

            // Index 2 is the video page in views2. Only that page shows the mark button, because
            // marking acts on videoListAdapter.
            @Override
            public void onPageSelected(int position) {
                //当切换到视频的时候显示标记按钮
                if (position == 2){
                    markBtn.setVisibility(View.VISIBLE);
                }else {
                    markBtn.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        // Appends the next sorted photos to photoList and notifies only the inserted range. While
        // search or the date filter is open, the list holds filtered results rather than a prefix
        // of the array, so paging is skipped.
        refreshLayout1.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                //有筛选条件的时候不加载更多
                if (searchLayout.getVisibility() == View.VISIBLE || timeFilterLayout.getVisibility() == View.VISIBLE){
                    refreshlayout.finishLoadmore(true);
                    return;
                }
                //刷新
                if (allPhotoFile == null || photoCount == allPhotoFile.length) {
                    // Nothing was scanned, or every photo is already shown, so only a toast
                    // appears.
                    ToastUtils.showToast(PlaybackMainActivity.this,getString(R.string.BwNoMoreData));
                } else if (allPhotoFile.length - photoCount >= ONCE_LOAD_NUMBER) {
                    // Full page. With 45 files and photoCount 20, indices 20 to 39 are added, the
                    // inserted range starts at 20, and photoCount becomes 40.
                    for (int i = photoCount;i < photoCount + ONCE_LOAD_NUMBER;i++) {
                        photoList.add(allPhotoFile[i].getAbsolutePath());
                    }
                    //刷新当前新增的部分
                    photoListAdapter.notifyItemRangeInserted(photoCount, ONCE_LOAD_NUMBER);
                    photoCount += ONCE_LOAD_NUMBER;

                } else if (allPhotoFile.length - photoCount < ONCE_LOAD_NUMBER) {
                    // Last partial page. With 45 files and photoCount 40, indices 40 to 44 are
                    // added and photoCount becomes 45, so the next pull shows the toast.
                    for (int i = photoCount; i < allPhotoFile.length; i++) {
                        photoList.add(allPhotoFile[i].getAbsolutePath());
                    }
                    //刷新当前新增的部分
                    photoListAdapter.notifyItemRangeInserted(photoCount, allPhotoFile.length - photoCount);
                    photoCount = allPhotoFile.length;
                }
                // Ends the load-more state on every path, the early return above included.
                refreshlayout.finishLoadmore(true);
            }
        });

        // Same paging as the photo tab, using allAudioFile, audioList and audioCount.
        refreshLayout2.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                //有筛选条件的时候不加载更多
                if (searchLayout.getVisibility() == View.VISIBLE || timeFilterLayout.getVisibility() == View.VISIBLE){
                    refreshlayout.finishLoadmore(true);
                    return;
                }
                //刷新
                if (allAudioFile == null || audioCount == allAudioFile.length) {
                    ToastUtils.showToast(PlaybackMainActivity.this,getString(R.string.BwNoMoreData));
                } else if (allAudioFile.length - audioCount >= ONCE_LOAD_NUMBER) {
                    for (int i = audioCount;i < audioCount + ONCE_LOAD_NUMBER;i++) {
                        audioList.add(allAudioFile[i].getAbsolutePath());
                    }
                    //刷新当前新增的部分
                    audioListAdapter.notifyItemRangeInserted(audioCount, ONCE_LOAD_NUMBER);
                    audioCount += ONCE_LOAD_NUMBER;

                } else if (allAudioFile.length - audioCount < ONCE_LOAD_NUMBER) {
                    for (int i = audioCount; i < allAudioFile.length; i++) {
                        audioList.add(allAudioFile[i].getAbsolutePath());
                    }
                    //刷新当前新增的部分
                    audioListAdapter.notifyItemRangeInserted(audioCount, allAudioFile.length - audioCount);
                    audioCount = allAudioFile.length;
                }
                refreshlayout.finishLoadmore(true);
            }
        });
        // Same paging as the photo tab, using allVideoFile, videoList and videoCount.
        refreshLayout3.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                //有筛选条件的时候不加载更多
                if (searchLayout.getVisibility() == View.VISIBLE || timeFilterLayout.getVisibility() == View.VISIBLE){
                    refreshlayout.finishLoadmore(true);
                    return;
                }
                //刷新
                if (allVideoFile == null || videoCount == allVideoFile.length) {
                    ToastUtils.showToast(PlaybackMainActivity.this, getString(R.string.BwNoMoreData));
                } else if (allVideoFile.length - videoCount >= ONCE_LOAD_NUMBER) {
                    for (int i = videoCount; i < videoCount + ONCE_LOAD_NUMBER; i++) {
                        videoList.add(allVideoFile[i].getAbsolutePath());
                    }
                    //刷新当前新增的部分
                    videoListAdapter.notifyItemRangeInserted(videoCount, ONCE_LOAD_NUMBER);
                    videoCount += ONCE_LOAD_NUMBER;
                } else if (allVideoFile.length - videoCount < ONCE_LOAD_NUMBER) {
                    for (int i = videoCount; i < allVideoFile.length; i++) {
                        videoList.add(allVideoFile[i].getAbsolutePath());
                    }
                    //刷新当前新增的部分
                    videoListAdapter.notifyItemRangeInserted(videoCount, allVideoFile.length - videoCount);
                    videoCount = allVideoFile.length;
                }
                refreshlayout.finishLoadmore(true);
            }
        });

        // Same paging as the photo tab, using allLogFile, logList and logCount.
        refreshLayout4.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                //有筛选条件的时候不加载更多
                if (searchLayout.getVisibility() == View.VISIBLE || timeFilterLayout.getVisibility() == View.VISIBLE){
                    refreshlayout.finishLoadmore(true);
                    return;
                }
                //刷新
                if (allLogFile == null || logCount == allLogFile.length) {
                    ToastUtils.showToast(PlaybackMainActivity.this,getString(R.string.BwNoMoreData));
                } else if (allLogFile.length - logCount >= ONCE_LOAD_NUMBER) {
                    for (int i = logCount;i < logCount + ONCE_LOAD_NUMBER;i++) {
                        logList.add(allLogFile[i].getAbsolutePath());
                    }
                    //刷新当前新增的部分
                    logListAdapter.notifyItemRangeInserted(logCount, ONCE_LOAD_NUMBER);
                    logCount += ONCE_LOAD_NUMBER;
                } else if (allLogFile.length - logCount < ONCE_LOAD_NUMBER) {
                    for (int i = logCount; i < allLogFile.length; i++) {
                        logList.add(allLogFile[i].getAbsolutePath());
                    }
                    //刷新当前新增的部分
                    logListAdapter.notifyItemRangeInserted(logCount, allLogFile.length - logCount);
                    logCount = allLogFile.length;
                }
                refreshlayout.finishLoadmore(true);
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Matches the request code passed to requestPermissions in onCreate. On denial the lists
        // stay empty, but the preview scan started by initData does not run either.
        if (requestCode == 11) {
            //请求被中断时结果为空
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //初始化数据
                initData();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow closes the activity. False is returned for every item.
        super.onOptionsItemSelected(item);
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return false;
    }

    /**
     * Single handler for every registered view, chosen by id. position matters only in the four
     * tab branches.
     */
    @Override
    public void onClick(View v) {
        int position = 0;
        // Compares the trimmed input with the stored password, or with defaultPassword when none
        // is stored. Empty input is ignored without any message.
        if (v.getId() == okBtn.getId()) {
            if (!TextUtils.isEmpty(passwordEdit.getText().toString())) {
                if (passwordEdit.getText().toString().trim().equals(getShareString("mcu_replay_password",defaultPassword))) {
                    //隐藏键盘
                    InputMethodManager inputManager =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                    // On a match, the keyboard is hidden, the pager is shown and the password
                    // layout is hidden.
                    viewPager.setVisibility(View.VISIBLE);
                    verifyPasswordLayout.setVisibility(View.GONE);
                } else {
                    ToastUtils.showToast(PlaybackMainActivity.this,getString(R.string.BwPasswordError));
                }
            }
        } else if (v.getId() == modifyBtn.getId()) {
            // Password changes go through the dialog, which checks the old password itself.
            showModifyPasswordDialog();
        } else if (v.getId() == timeFilterBtn.getId()){
            //如果当前时间筛选打开的
            if (timeFilterLayout.getVisibility() == View.VISIBLE) {
                //时间筛选收起
                timeFilterBtn.setImageDrawable(getDrawable(R.drawable.bw_fileretrieval_file_filter));
                // Closing the date filter restores the unfiltered lists of the current page
                // through reSetAllFile.
                timeFilterLayout.setVisibility(View.GONE);
                //重新加载当前文件夹，更新了数据可能有点卡
                reSetAllFile();
            } else {
                //搜索打开的 筛选时间的话搜索收起
                if (searchLayout.getVisibility() == View.VISIBLE) {
                    // Only one of search and date filter is open at a time. Opening the filter
                    // first closes search, clears its text and restores the lists.
                    searchLayout.setVisibility(View.GONE);
                    searchBtn.setImageDrawable(getDrawable(R.drawable.bw_ic_search_dialog_search_image_white));
                    //清空搜索
                    fileSearchEdit.setText("");
                    //重新加载当前文件夹
                    reSetAllFile();
                }
                timeFilterBtn.setImageDrawable(getDrawable(R.drawable.bw_pick_search_image));
                timeFilterLayout.setVisibility(View.VISIBLE);
                timeFilterLayout.startAnimation(PlayBackUtils.getAnimation(300, timeFilterLayout.getWidth(), 0, 0, 0));
            }
        } else if(v.getId() == startBtn.getId()){
            // DatePickerDialog months are 0-based while sMonth is 1-based, hence the minus 1.
            new DatePickerDialog(this, startDateListener, sYear, sMonth - 1, sDay).show();
        } else if(v.getId() == endBtn.getId()){
            new DatePickerDialog(this, endDateListener, eYear, eMonth - 1, eDay).show();
        } else if (v.getId() == searchBtn.getId()) {
            //搜索是否已打开
            if (searchLayout.getVisibility() == View.VISIBLE) {
                // Closing search clears its text and restores the lists of the current page.
                searchLayout.setVisibility(View.GONE);
                //清空搜索
                fileSearchEdit.setText("");
                searchBtn.setImageDrawable(getDrawable(R.drawable.bw_ic_search_dialog_search_image_white));
                //重新加载当前文件夹
                reSetAllFile();
            } else {
                //筛选时间打开的
                if (timeFilterLayout.getVisibility() == View.VISIBLE) {
                    // Opening search closes the date filter first, the mirror image of the filter
                    // branch.
                    timeFilterBtn.setImageDrawable(getDrawable(R.drawable.bw_fileretrieval_file_filter));
                    timeFilterLayout.setVisibility(View.GONE);
                    //重新加载当前文件夹
                    reSetAllFile();
                }
                searchBtn.setImageDrawable(getDrawable(R.drawable.bw_pick_search_image));
                searchLayout.setVisibility(View.VISIBLE);
                searchLayout.startAnimation(PlayBackUtils.getAnimation(300, searchLayout.getWidth(), 0, 0, 0));
            }
        } else if (v.getId() == markBtn.getId()){
            // Toggles the check boxes on the video tab. Turning them off hands the marks to
            // MarkFileHandler, which holds this activity as its UpdateCallback, so any path
            // changes it reports come back through updateVideoList.
            videoListAdapter.setShowCheck(!videoListAdapter.isShowCheck());
            videoListAdapter.notifyDataSetChanged();
            if (videoListAdapter.isShowCheck()) {
                markBtn.setImageResource(R.mipmap.playback_file_mark_confirm);
            } else {
                markBtn.setImageResource(R.mipmap.playback_file_mark);
                MarkFileHandler.getInstance().handlerVideoFileMark();
            }
        } else if (v.getId() == editBtn.getId()){
            // Edit mode is refused when the preview list is empty. Leaving edit mode clears every
            // selection and resets the select-all label, so the next time edit mode starts fresh.
            if (videoPreviewList == null || videoPreviewList.size() == 0) {
                return;
            }
            if (mAdapter.getEditState()) {
                editBtn.setImageResource(R.mipmap.playback_file_edit);
                editStateLayout.setVisibility(View.GONE);
                mAdapter.setEditState(false);
                editStateSelectAllBtn.setText(getString(R.string.BwSelectAll));
                for (PlaybackFileListEntity entity:videoPreviewList) {
                    entity.setSelect(false);
                }
            } else {
                editBtn.setImageResource(R.mipmap.playback_file_edit_cancel);
                editStateLayout.setVisibility(View.VISIBLE);
                mAdapter.setEditState(true);
            }
            mAdapter.notifyDataSetChanged();
        } else if (v.getId() == lawEnforcementRecordText.getId()) {
            // Shows the local page. The mark button comes back only if the inner pager is on the
            // video page, and the edit button, which acts only on preview entries, is hidden.
            viewPager.setCurrentItem(0);
            //此时UI在本地文件页面
            currentIndex = LOCAL_TYPE_INDEX;
            lawEnforcementRecordText.setTextColor(getResources().getColor(R.color.bw_main_title_bg));
            viewPreviewText.setTextColor(getResources().getColor(R.color.bw_text_black));
            // currentIndex is set before this call, so if a filter or search was open the reload
            // in reSetAllFile targets the page just shown.
            hideFilterSearchUI();
            //在视频页时显示标记按钮
            markBtn.setVisibility(localFileViewPager.getCurrentItem() == 2 ? View.VISIBLE : View.GONE);
            editBtn.setVisibility(View.GONE);
        } else if (v.getId() == viewPreviewText.getId()) {
            // Shows the preview page: the edit button is visible and the mark button is hidden.
            viewPager.setCurrentItem(1);
            currentIndex = VIDEOPREVIEW_TYPE_INDEX;
            lawEnforcementRecordText.setTextColor(getResources().getColor(R.color.bw_text_black));
            viewPreviewText.setTextColor(getResources().getColor(R.color.bw_main_title_bg));
            hideFilterSearchUI();
            //视频预览页隐藏标记按钮，显示编辑按钮
            markBtn.setVisibility(View.GONE);
            editBtn.setVisibility(View.VISIBLE);
        } else if (v.getId() == photoTab.getId()) {
            // Sets every icon to 0 and the chosen one to 1, then jumps to that page without smooth
            // scrolling.
            position = 0;
            resetOtherTabs();
            tabIndicator.get(0).setIconAlpha(1.0f);
            //文件切换后实现的效果
            localFileViewPager.setCurrentItem(position, false);
        } else if (v.getId() == audioTab.getId()) {
            position = 1;
            resetOtherTabs();
            tabIndicator.get(1).setIconAlpha(1.0f);
            //文件切换后实现的效果
            localFileViewPager.setCurrentItem(position, false);
        } else if (v.getId() == videoTab.getId()) {
            position = 2;
            resetOtherTabs();
            tabIndicator.get(2).setIconAlpha(1.0f);
            //文件切换后实现的效果
            localFileViewPager.setCurrentItem(position, false);
        } else if (v.getId() == logTab.getId()) {
            position = 3;
            resetOtherTabs();
            tabIndicator.get(3).setIconAlpha(1.0f);
            //文件切换后实现的效果
            localFileViewPager.setCurrentItem(position, false);
        } else if (v.getId() == backPageLayout.getId()) {
            returnUpperLevel();
        }else if (v.getId() == editStateBackBtn.getId()){
            // Same reset as leaving edit mode through editBtn: no selections and the label back to
            // select all.
            editBtn.setImageResource(R.mipmap.playback_file_edit);
            mAdapter.setEditState(false);
            editStateLayout.setVisibility(View.GONE);
            editStateSelectAllBtn.setText(getString(R.string.BwSelectAll));
            for (PlaybackFileListEntity entity:videoPreviewList) {
                entity.setSelect(false);
            }
            mAdapter.notifyDataSetChanged();
        } else if (v.getId() == editStateSelectAllBtn.getId()){
            // The button's label text doubles as the select-all state. Select all marks only
            // entries whose isDelete is set; unselect clears every entry.
            if (editStateSelectAllBtn.getText().equals(getString(R.string.BwSelectAll))) {
                for (PlaybackFileListEntity entity:videoPreviewList) {
                    if (entity.isDelete()) {
                        entity.setSelect(true);
                    }
                }
                editStateSelectAllBtn.setText(getString(R.string.BwUnSelectAll));
            } else {
                for (PlaybackFileListEntity entity:videoPreviewList) {
                    entity.setSelect(false);
                }
                editStateSelectAllBtn.setText(getString(R.string.BwSelectAll));
            }
            mAdapter.notifyDataSetChanged();
        } else if (v.getId() == editStateDeleteBtn.getId()){
            // num counts selected entries; failNum counts deletable selected entries whose
            // DeleteFolder returned false. A selected entry without isDelete counts toward num but
            // is not deleted.
            int num = 0;
            int failNum = 0;
            for (PlaybackFileListEntity entity:videoPreviewList) {
                if (entity.isSelect()){
                    if (entity.isDelete()) {
                        if (!PlayBackUtils.DeleteFolder(entity.getFilePath())){
                            failNum++;
                        }
                    }
                    num++;
                }
            }
            // If nothing is selected, a toast appears and there is no reload.
            if (num == 0) {
                ToastUtils.showToast(PlaybackMainActivity.this,getString(R.string.BwSelectOneAtLeast));
                return;
            }
            if (failNum > 0){
                ToastUtils.showToast(PlaybackMainActivity.this,getString(R.string.BwDeleteFail) + " : " + failNum);
            } else {
                ToastUtils.showToast(PlaybackMainActivity.this,getString(R.string.BwDeleteSuccess));
            }

            // Reloads the level currently shown, keeping the active filter from getFilterIndex.
            // Edit mode stays on.
            if (filePage == 1){
                searchVideoPreviewFolder(getFilterIndex());
            } else if (filePage == 2){
                searchVideoPreview2Folder(getFilterIndex());
            }

        }
    }

    /**
     * 列表监听
     * @param parent
     * @param view
     * @param position
     * @param id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Handles the preview list only. In edit mode, a tap toggles the selection of a deletable
        // entry or opens any other entry. Outside edit mode, a deletable folder (type 1) is
        // entered and anything else is opened.
        int num = 0;
        if (parent.getId() == videoPreviewListView.getId()){
            //文件类型  1 视频录像文件夹  2录像文件
            int fileType = videoPreviewList.get(position).getType();
            //文件路径
            String filePath = videoPreviewList.get(position).getFilePath();
            //是否编辑状态
            if (mAdapter.getEditState()){
                //是否可以删除
                if (videoPreviewList.get(position).isDelete()) {
                    // Flips the selection of this one entry.
                    if (videoPreviewList.get(position).isSelect()) {
                        videoPreviewList.get(position).setSelect(false);
                    } else {
                        videoPreviewList.get(position).setSelect(true);
                    }
                    mAdapter.notifyDataSetChanged();
                    // Recounts after every tap and shows unselect only when every entry is
                    // selected. setSelect(true) is applied only to entries with isDelete, so one
                    // non-deletable entry keeps the label on select all.
                    for (PlaybackFileListEntity entity:videoPreviewList) {
                        if (entity.isSelect()){
                            num++;
                        }
                    }
                    if (num == videoPreviewList.size()) {
                        editStateSelectAllBtn.setText(getString(R.string.BwUnSelectAll));
                    } else {
                        editStateSelectAllBtn.setText(getString(R.string.BwSelectAll));
                    }
                } else {
                    FileOpenUtils.openFile(this, filePath);
                }
                // Edit mode never navigates into a folder.
                return;
            }

            if (fileType == 1) {
                if (videoPreviewList.get(position).isDelete()){
                    // filePage and filePagePath are set before SearchVideoPreview2Thread starts,
                    // because that thread reads filePagePath. The new level is always listed
                    // unfiltered, whatever filter is open.
                    filePage = 2;
                    filePagePath = filePath;
                    backPageLayout.setVisibility(View.VISIBLE);
                    searchVideoPreview2Folder(NO_FILTER_INDEX);
                } else {
                    FileOpenUtils.openFile(this, filePath);
                }

            } else if (fileType == 2){
                // A type 2 entry is a file inside a folder, so it is opened.
                FileOpenUtils.openFile(this, filePath);
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // A long press enters edit mode. Returning true consumes the press, so no item click
        // follows it.
        if (parent.getId() == videoPreviewListView.getId()){
            //已经是编辑状态
            if (mAdapter.getEditState()) {
                return true;
            }
            editBtn.setImageResource(R.mipmap.playback_file_edit_cancel);
            editStateLayout.setVisibility(View.VISIBLE);
            mAdapter.setEditState(true);
            mAdapter.notifyDataSetChanged();
            return true;
        }
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is handled in order: first leave edit mode, then climb from a folder's files to the
        // folder list, and only then fall through to the default behaviour.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mAdapter.getEditState()) {
                editBtn.setImageResource(R.mipmap.playback_file_edit);
                mAdapter.setEditState(false);
                editStateLayout.setVisibility(View.GONE);
                editStateSelectAllBtn.setText(getString(R.string.BwSelectAll));
                for (PlaybackFileListEntity entity:videoPreviewList) {
                    entity.setSelect(false);
                }
                mAdapter.notifyDataSetChanged();
                return true;
            }
            if (currentIndex == VIDEOPREVIEW_TYPE_INDEX && filePage == 2) {
                returnUpperLevel();
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the callback means MarkFileHandler no longer holds this destroyed activity.
        PlayBackUtils.clearZeroDuration();
        MarkFileHandler.getInstance().setCallback(null);
    }

    /**
     * The picker reports a 0-based month. The new start is accepted unless it is later than the
     * current end, so a start equal to the end passes. The label, startTime and the filtered lists
     * are then refreshed.
     */
    public DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            //修改日历控件的年，月，日
            Log.d(TAG, "start_time : " + year + " " +month + " "+dayOfMonth);
            //判断开始时间必须小等于结束时间
            if (!isDateOneBigger(year + "-" + (month + 1) + "-" + dayOfMonth, eYear + "-" + eMonth + "-" + eDay)){
                sYear = year;
                sMonth = (month + 1);
                sDay = dayOfMonth;
                //将选择的日期显示到TextView中，控件的月份从0开始，所以上面+1
                startTimeText.setText(sYear + "-" + getMonth(sMonth) + "-" + getDay(sDay));
                // Packs the start as an eight-digit year, month and day number, using the
                // zero-padding helpers.
                startTime = Integer.parseInt(sYear + getMonth(sMonth) + getDay(sDay));
                refreshAllFile(false);
            } else {
                ToastUtils.showToast(PlaybackMainActivity.this, getString(R.string.BwStartTimeShouldLessEndTime));
            }
        }
    };

    /**
     * The new end is accepted only when it is strictly later than the start. Picking the start day
     * itself as the end is therefore rejected, unlike in the start listener.
     */
    public DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            //修改日历控件的年，月，日
            Log.d(TAG, "end_time : " + year + " " +month + " "+dayOfMonth);
            //判断结束时间必须大于开始时间
            if (isDateOneBigger(year + "-" + (month + 1) + "-" + dayOfMonth, sYear + "-" + sMonth + "-" + sDay)){
                eYear = year;
                eMonth = (month + 1);
                eDay = dayOfMonth;
                //将选择的日期显示到TextView中，控件的月份从0开始，所以上面+1
                endTimeText.setText(eYear + "-" + getMonth(eMonth) + "-" + getDay(eDay));
                endTime = Integer.parseInt(eYear + getMonth(eMonth) + getDay(eDay));
                refreshAllFile(false);
            } else {
                ToastUtils.showToast(PlaybackMainActivity.this, getString(R.string.BwEndTimeShouldOverStartTime));
            }
        }
    };

    //设置默认显示时间的候选框
    private void setDefaultTime() {
        //开始日期 昨天的时间
        //开始时间年月日
        String yesterday = BVTimeUtils.getFormatTime(BVTimeUtils.datePlus(new Date(), -1), "yyyyMMdd");
        // Cuts yesterday's yyyyMMdd string at fixed positions: 0 to 4 is the year, 4 to 6 the
        // month, 6 to 8 the day.
        sYear = Integer.parseInt(yesterday.substring(0, 4));
        sMonth = Integer.parseInt(yesterday.substring(4, 6));
        sDay = Integer.parseInt(yesterday.substring(6, 8));
        //结尾日期，今天日期
        String today = BVTimeUtils.getCurrentTime("yyyyMMdd");
        //结尾时间年月日
        eYear = Integer.parseInt(today.substring(0, 4));
        eMonth = Integer.parseInt(today.substring(4, 6));
        eDay = Integer.parseInt(today.substring(6, 8));

        // Default range is yesterday through today, both days included.
        startTime = Integer.parseInt(sYear + getMonth(sMonth) + getDay(sDay));
        endTime = Integer.parseInt(eYear + getMonth(eMonth) + getDay(eDay));
    }
    /*变日期格式为标准
     * */
    public String getDay(int day) {
        // Zero-pads one-digit values: 7 gives 07, while 12 stays 12.
        return day < 10 ? "0" + day : "" + day;
    }

    public String getMonth(int month) {
        // Same padding as getDay, used for months.
        return month < 10 ? "0" + month : "" + month;
    }

    //判断第一个日期是否大于第二个日期
    private boolean isDateOneBigger(String str1, String str2) {
        // Parses both yyyy-MM-dd strings and returns true only when the first is strictly later,
        // so equal dates give false. The callers pass month and day without padding, which the
        // numeric pattern fields still parse.
        boolean isBigger = false;
        boolean isEqual = false;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date dt1 = null;
        Date dt2 = null;
        try {
            dt1 = sdf.parse(str1);
            dt2 = sdf.parse(str2);
        } catch (ParseException e) {
            Log.d(TAG, e.getMessage());
            e.printStackTrace();
        }
        // Compares the millisecond values of the two parsed dates.
        if (dt1.getTime() > dt2.getTime()) {
            isBigger = true;
            isEqual = false;
        } else if (dt1.getTime() < dt2.getTime()) {
            isBigger = false;
            isEqual = false;
        } else {
            isBigger = false;
            isEqual = true;
        }
        return isBigger;
    }

    /**
     * 按修改时间倒序排序文件
     *
     * @param files 文件源
     */
    private void sortFile(File[] files) {
        // Sorts the array in place by lastModified, newest first. A null array is left as it is.
        if (files == null) {
            return ;
        }
        //排序
        Arrays.sort(files, new Comparator<File>() {
            public int compare(File o1, File o2) {
                // The result is taken from the sign of the long difference, so the difference is
                // never cast to int. A newer o1 returns -1 and therefore sorts earlier.
                long diff = o1.lastModified() - o2.lastModified();
                if (diff > 0) {
                    return -1;
                } else if (diff == 0) {
                    return 0;
                } else {
                    return 1;
                }
            }
        });
    }


    /**
     * Clears the search text, then reloads the current outer page with no filter. The local tabs
     * are rebuilt from their loaded prefixes; the preview page reloads whichever level is shown.
     */
    private  void reSetAllFile() {
        fileSearchEdit.setText("");
        if (currentIndex == LOCAL_TYPE_INDEX) {
            resetLocalFolder();
        } else if (currentIndex == VIDEOPREVIEW_TYPE_INDEX){
            if (filePage == 1) {
                searchVideoPreviewFolder(NO_FILTER_INDEX);
            } else if (filePage == 2){
                searchVideoPreview2Folder(NO_FILTER_INDEX);
            }
        }
    }




    /**刷新展示文件*/
    private void refreshAllFile(boolean isKeyWord) {
        //本地文件
        if (currentIndex == LOCAL_TYPE_INDEX) {
            // Applies the keyword or date filter to the page currently shown. The local search
            // covers every file in the arrays, not just the loaded prefix.
            searchLocalFolder(isKeyWord);
        } else if (currentIndex == VIDEOPREVIEW_TYPE_INDEX){
            int filterIndex = (isKeyWord ? KEYWORD_FILTER_INDEX : TIME_FILTER_INDEX);
            if (filePage == 1) {
                searchVideoPreviewFolder(filterIndex);
            } else if (filePage == 2){
                searchVideoPreview2Folder(filterIndex);
            }
        }
    }

    /**隐藏筛选、搜索界面*/
    private  void hideFilterSearchUI() {
        // Closes whichever of the filter and search layouts is open, and reloads only if one of
        // them was open.
        boolean isReset = false;
        if (timeFilterLayout.getVisibility() == View.VISIBLE) {
            timeFilterLayout.setVisibility(View.GONE);
            timeFilterBtn.setImageDrawable(getDrawable(R.drawable.bw_fileretrieval_file_filter));
            isReset = true;
        }
        if (searchLayout.getVisibility() == View.VISIBLE) {
            searchLayout.setVisibility(View.GONE);
            searchBtn.setImageDrawable(getDrawable(R.drawable.bw_ic_search_dialog_search_image_white));
            isReset = true;
        }
        if (isReset) {
            reSetAllFile();
        }
    }

    /**
     * 设置其他tab透明度为0
     */
    private void resetOtherTabs() {
        // Clears every icon; the tab click handlers then raise the chosen one back to 1.
        for (int i = 0;i < tabIndicator.size();i++) {
            tabIndicator.get(i).setIconAlpha(0.0f);
        }
    }

    /**
     * 恢复本地文件数据
     */
    private void resetLocalFolder() {
        // Rebuilds the local tabs on a background thread and posts them to the handler.
        new ResetLocalFileThread().start();
    }
    /**
     * ResetLocalFileThread
     */
    private class ResetLocalFileThread extends Thread {
        @Override
        public void run() {
            // Rebuilds each tab from the first count entries of its array, bringing back what
            // paging had shown before a filter replaced it. A count of 0 skips the loop, so an
            // array that was never scanned is not read.
            List<String> localPhotoList = new ArrayList<>();
            List<String> localAudioList = new ArrayList<>();
            List<String> localVideoList = new ArrayList<>();
            List<String> localLogList = new ArrayList<>();

            for (int i = 0;i < photoCount;i++){
                localPhotoList.add(allPhotoFile[i].getAbsolutePath());
            }

            PlayBackUtils.sendMessage(handler, REFRESH_LOCAL_PHOTO_UI, localPhotoList);


            for (int i = 0;i < audioCount;i++){
                localAudioList.add(allAudioFile[i].getAbsolutePath());
            }

            PlayBackUtils.sendMessage(handler, REFRESH_LOCAL_AUDIO_UI, localAudioList);

            for (int i = 0;i < videoCount;i++){
                localVideoList.add(allVideoFile[i].getAbsolutePath());
            }
            PlayBackUtils.sendMessage(handler, REFRESH_LOCAL_VIDEO_UI, localVideoList);

            for (int i = 0;i < logCount;i++){
                localLogList.add(allLogFile[i].getAbsolutePath());
            }
            PlayBackUtils.sendMessage(handler, REFRESH_LOCAL_LOG_UI, localLogList);
        }
    }
    /**
     * 按条件搜索本地文件数据
     */
    private void searchLocalFolder(boolean isKeyWord) {
        new SearchLocalFileThread(isKeyWord).start();
    }
    private class SearchLocalFileThread extends Thread {
        /**
         * Chooses keyword mode when true and date mode when false.
         */
        private boolean isKeyWord = false;
        private SearchLocalFileThread(boolean isKeyWord) {
            this.isKeyWord = isKeyWord;
        }

        @Override
        public void run() {
            //搜索关键词
            String keyword = fileSearchEdit.getText().toString().trim();
            // The search text is read on this background thread, trimmed; an empty keyword matches
            // nothing.
            List<String> localPhotoList = new ArrayList<>();
            List<String> localAudioList = new ArrayList<>();
            List<String> localVideoList = new ArrayList<>();
            List<String> localLogList = new ArrayList<>();
            if (allPhotoFile != null && allPhotoFile.length > 0) {
                for (File photoF : allPhotoFile) {
                    // Keyword mode keeps file names that contain the keyword as a case-sensitive
                    // substring. Date mode keeps files whose modified day, as yyyyMMdd, falls
                    // within startTime..endTime.
                    if (isKeyWord) {
                        if (!TextUtils.isEmpty(keyword) && photoF.getName().contains(keyword)) {
                            localPhotoList.add(photoF.getAbsolutePath());
                        }
                    } else {
                        if (getTime(photoF.lastModified()) >= startTime
                                && getTime(photoF.lastModified()) <= endTime) {
                            localPhotoList.add(photoF.getAbsolutePath());
                        }
                    }
                }
            }
            // Each tab's result is posted as soon as it is built, before the next type is scanned.
            PlayBackUtils.sendMessage(handler, REFRESH_LOCAL_PHOTO_UI, localPhotoList);
            if (allAudioFile != null && allAudioFile.length > 0) {
                for (File audioF : allAudioFile) {
                    if (isKeyWord) {
                        if (!TextUtils.isEmpty(keyword) && audioF.getName().contains(keyword)) {
                            localAudioList.add(audioF.getAbsolutePath());
                        }
                    } else {
                        if (getTime(audioF.lastModified()) >= startTime
                                && getTime(audioF.lastModified()) <= endTime) {
                            localAudioList.add(audioF.getAbsolutePath());
                        }
                    }
                }
            }
            PlayBackUtils.sendMessage(handler, REFRESH_LOCAL_AUDIO_UI, localAudioList);
            if (allVideoFile != null && allVideoFile.length > 0) {
                for (File videoF : allVideoFile) {
                    if (isKeyWord) {
                        if (!TextUtils.isEmpty(keyword) && videoF.getName().contains(keyword)) {
                            localVideoList.add(videoF.getAbsolutePath());
                        }
                    } else {
                        if (getTime(videoF.lastModified()) >= startTime
                                && getTime(videoF.lastModified()) <= endTime) {
                            localVideoList.add(videoF.getAbsolutePath());
                        }
                    }
                }
            }
            PlayBackUtils.sendMessage(handler, REFRESH_LOCAL_VIDEO_UI, localVideoList);
            if (allLogFile != null && allLogFile.length > 0) {
                for (File logF : allLogFile) {
                    if (isKeyWord) {
                        if (!TextUtils.isEmpty(keyword) && logF.getName().contains(keyword)) {
                            localLogList.add(logF.getAbsolutePath());
                        }
                    } else {
                        if (getTime(logF.lastModified()) >= startTime
                                && getTime(logF.lastModified()) <= endTime) {
                            localLogList.add(logF.getAbsolutePath());
                        }
                    }
                }
            }
            PlayBackUtils.sendMessage(handler, REFRESH_LOCAL_LOG_UI, localLogList);
        }
    }
    /**
     * 获取时间对应的日期(yyyyMMdd)
     */
    private int getTime(long time) {
        // Formats a millisecond timestamp as yyyyMMdd through BVTimeUtils and parses it as an int,
        // so it compares directly with startTime and endTime.
        String boxType = "yyyyMMdd";
        String fileTime = BVTimeUtils.getFormatTime(time, boxType);
        return Integer.parseInt(fileTime);
    }

    /**
     * 获取视频预览数据
     */
    private void searchVideoPreviewFolder(int filteIndex) {
        // The folder-level scan runs on its own thread and posts REFRESH_VIDEO_PREVIEW_FILE_UI.
        new SearchVideoPreviewThread(filteIndex).start();
    }

    private class SearchVideoPreviewThread extends Thread {
        private int filterIndex = NO_FILTER_INDEX;

        private SearchVideoPreviewThread(int filterIndex) {
            this.filterIndex = filterIndex;
        }
        @Override
        public void run() {
            // Collects folder entries from the record directory under both the customize and the
            // common path on each root. Each listVideoPreviewFile call sorts only its own batch,
            // so entries are ordered within one directory but not across directories.
            ArrayList<PlaybackFileListEntity> previewList = new ArrayList<>();
            String keyword = fileSearchEdit.getText().toString().trim();
            List<String> rootPths = FileUtils.getAllStorage(PlaybackMainActivity.this);
            // With no storage roots nothing is posted, and the preview list keeps its previous
            // contents.
            if (rootPths.size() <= 0){
                return;
            }
            for (int i = 0; i < rootPths.size(); ++i) {
                try {
                    String rootPath1 = rootPths.get(i) + PlaybackPath.PLAYBACK_PATH_CUSTOMIZE + "/record";
                    if (new File(rootPath1).exists()) {
                        previewList.addAll(listVideoPreviewFile(rootPath1, filterIndex, keyword));
                    }
                    String rootPath2 = rootPths.get(i) + PlaybackPath.PLAYBACK_PATH_COMMON + "/record";
                    if (new File(rootPath2).exists()) {
                        previewList.addAll(listVideoPreviewFile(rootPath2, filterIndex, keyword));
                    }
                } catch (Exception e){
                    Log.e(TAG, "VideoPreviewThread error : " + e.getMessage());
                }
            }
            // Results from every root and both paths go out together in one message.
            PlayBackUtils.sendMessage(handler, REFRESH_VIDEO_PREVIEW_FILE_UI, previewList);
        }
    }

    /**
     * 获取视频预览文件夹内的文件
     */
    private void searchVideoPreview2Folder(int filteIndex) {
        new SearchVideoPreview2Thread(filteIndex).start();

    }

    private class SearchVideoPreview2Thread extends Thread {
        private int filterIndex = NO_FILTER_INDEX;

        private SearchVideoPreview2Thread(int filterIndex) {
            this.filterIndex = filterIndex;
        }
        @Override
        public void run() {
            // Lists the files inside filePagePath as type 2 entries, each deletable and
            // unselected, in listFiles order with no sorting.
            ArrayList<PlaybackFileListEntity> list = new ArrayList<>();
            File file = new File(filePagePath);

            //返回文件夹中有的数据
            File[] files = file.listFiles();
            //搜索关键词
            String keyword = fileSearchEdit.getText().toString().trim();
            // All three filter modes build the same entity; only the test for keeping it differs.
            for (File f:files) {
                if (filterIndex == NO_FILTER_INDEX) {
                    PlaybackFileListEntity entity = new PlaybackFileListEntity();
                    entity.setType(2);
                    entity.setFileName(f.getName());
                    entity.setFilePath(f.getAbsolutePath());
                    entity.setSelect(false);
                    entity.setDelete(true);
                    list.add(entity);
                } else if (filterIndex == TIME_FILTER_INDEX) {
                    if (getTime(f.lastModified()) >= startTime
                            && getTime(f.lastModified()) <= endTime) {
                        PlaybackFileListEntity entity = new PlaybackFileListEntity();
                        entity.setType(2);
                        entity.setFileName(f.getName());
                        entity.setFilePath(f.getAbsolutePath());
                        entity.setSelect(false);
                        entity.setDelete(true);
                        list.add(entity);
                    }
                } else if (filterIndex == KEYWORD_FILTER_INDEX) {
                    // Keyword mode: a non-empty trimmed keyword that appears as a substring of the
                    // file name.
                    if (!TextUtils.isEmpty(keyword) && f.getName().contains(keyword)) {
                        PlaybackFileListEntity entity = new PlaybackFileListEntity();
                        entity.setType(2);
                        entity.setFileName(f.getName());
                        entity.setFilePath(f.getAbsolutePath());
                        entity.setSelect(false);
                        entity.setDelete(true);
                        list.add(entity);
                    }
                }
            }
            PlayBackUtils.sendMessage(handler, REFRESH_VIDEO_PREVIEW_FILE_UI, list);
        }
    }

    /**
     * 获取视频预览列表
     *
     * @param rootPath 路径
     */
    private ArrayList<PlaybackFileListEntity> listVideoPreviewFile(String rootPath, int filterIndex, String keyWord) {
        // Treats each child of rootPath as a record folder and keeps it only when its own
        // listFiles returns a non-empty array, so plain files and empty folders are skipped. Kept
        // folders become deletable type 1 entries, filtered by date or keyword in the same way as
        // the local search.
        File root = new File(rootPath);
        //返回文件夹中有的数据
        File[] files = root.listFiles();
        ArrayList<PlaybackFileListEntity> list = new ArrayList<>();
        if (files != null) {
            for (File file : files) {
                //文件
                File[] fileName = file.listFiles();
                // A child is listed only when it contains at least one entry.
                if (fileName != null && fileName.length > 0) {
                    if (filterIndex == NO_FILTER_INDEX) {
                        PlaybackFileListEntity entity = new PlaybackFileListEntity();
                        entity.setType(1);
                        entity.setFileName(file.getName());
                        entity.setFilePath(file.getAbsolutePath());
                        entity.setSelect(false);
                        entity.setDelete(true);
                        list.add(entity);
                    } else if (filterIndex == TIME_FILTER_INDEX) {
                        if (getTime(file.lastModified()) >= startTime
                                && getTime(file.lastModified()) <= endTime) {
                            PlaybackFileListEntity entity = new PlaybackFileListEntity();
                            entity.setType(1);
                            entity.setFileName(file.getName());
                            entity.setFilePath(file.getAbsolutePath());
                            entity.setSelect(false);
                            entity.setDelete(true);
                            list.add(entity);
                        }
                    } else if (filterIndex == KEYWORD_FILTER_INDEX) {
                        if (!TextUtils.isEmpty(keyWord) && file.getName().contains(keyWord)) {
                            PlaybackFileListEntity entity = new PlaybackFileListEntity();
                            entity.setType(1);
                            entity.setFileName(file.getName());
                            entity.setFilePath(file.getAbsolutePath());
                            entity.setSelect(false);
                            entity.setDelete(true);
                            list.add(entity);
                        }
                    }
                }
            }
        }
        // Sorts ascending by the folder name read as a number once the dashes are removed, so
        // 12-34 becomes 1234. A name that is not numeric after that makes parseInt throw, and the
        // caller's catch logs it, so that directory's batch is not added.
        Collections.sort(list, new Comparator<PlaybackFileListEntity>() {
            @Override
            public int compare(PlaybackFileListEntity entity1, PlaybackFileListEntity entity2) {
                if (Integer.parseInt(entity1.getFileName().replace("-", "")) >
                        Integer.parseInt(entity2.getFileName().replace("-", ""))) {
                    return 1;
                }
                return -1;
            }
        });
        // Sorted ascending, oldest-numbered first, unlike the local arrays.
        return list;
    }

    /**
     * 回到上一级视频预览文件夹
     */
    private void returnUpperLevel() {
        // Leaves edit mode, returns to the folder level (filePage 1), hides the back row and
        // reloads the folders with the filter that is currently active. The reload replaces every
        // entry, so old selections disappear with it.
        editBtn.setImageResource(R.mipmap.playback_file_edit);
        mAdapter.setEditState(false);
        if (editStateLayout.getVisibility() == View.VISIBLE) {
            editStateLayout.setVisibility(View.GONE);
        }
        editStateSelectAllBtn.setText(getString(R.string.BwSelectAll));

        filePage = 1;
        backPageLayout.setVisibility(View.GONE);
        searchVideoPreviewFolder(getFilterIndex());
    }

    /**获取当前页面筛选条件状态*/
    private int getFilterIndex() {
        // An open date filter takes priority. Otherwise non-blank search text means keyword mode,
        // even when the search layout is closed.
        if (timeFilterLayout.getVisibility() == View.VISIBLE) {
            return TIME_FILTER_INDEX;
        } else {
            if (!TextUtils.isEmpty(fileSearchEdit.getText().toString().trim())) {
                return KEYWORD_FILTER_INDEX;
            } else {
                return NO_FILTER_INDEX;
            }
        }
    }

    /**
     * 文件列表改变刷新数据
     *
     * @param oldFilePath 原文件路径
     * @param newFilePath 新文件路径
     */
    @Override
    public void updateVideoList(String oldFilePath, String newFilePath) {
        // Replaces oldFilePath with newFilePath both in the shown video list and in allVideoFile,
        // so later paging and resets use the new path. Only the last matching row is redrawn; with
        // no match, index stays 0 and row 0 is redrawn.
        int index = 0;
        for (int i = 0; i < videoList.size(); i++) {
            if (videoList.get(i).equals(oldFilePath)) {
                videoList.set(i, newFilePath);
                index = i;
            }
        }
        // Swaps in a new File for the old path, so the sorted order of the array is kept.
        for (int i = 0; i < allVideoFile.length; i++) {
            if (allVideoFile[i].getAbsolutePath().equals(oldFilePath)) {
                allVideoFile[i] = new File(newFilePath);
            }
        }
        videoListAdapter.notifyItemChanged(index);
    }
    /**修改密码*/
    private AlertDialog alertDialog;
    private  void showModifyPasswordDialog() {
        // A dialog that is still showing is dismissed first, so at most one is open.
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
        // The dialog's content view is inflated from its own layout, which holds the three
        // password fields.
        View v = getLayoutInflater().inflate(R.layout.playback_dialog_modify_password_view,
                (ViewGroup) findViewById(R.id.dialog_modify_password_id));
        //旧密码
        final EditText oldPasswordEditText = (EditText) v.findViewById(R.id.old_password__edit_id);
        final EditText newPasswordEditText = (EditText) v.findViewById(R.id.new_password__edit_id);
        final EditText passwordConfirmEditText = (EditText) v.findViewById(R.id.password_confirm_edit_id);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.BwSetting));
        builder.setView(v);
        builder.setCancelable(false);
        // The positive button gets its real listener only after show(), because getButton returns
        // it only once the dialog exists. Setting it on the button directly keeps the dialog open
        // when a check fails.
        builder.setPositiveButton(getString(R.string.BW_OK), null);
        builder.setNegativeButton(getString(R.string.BwCancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (alertDialog != null) {
                    alertDialog.dismiss();
                    alertDialog = null;
                }
            }
        });
        alertDialog = builder.create();
        alertDialog.show();
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If any of the three fields is empty, the click returns with no message.
                if (TextUtils.isEmpty(oldPasswordEditText.getText().toString())){
                    return;
                }

                if (TextUtils.isEmpty(newPasswordEditText.getText().toString())) {
                    return;
                }

                if (TextUtils.isEmpty(passwordConfirmEditText.getText().toString())) {
                    return;
                }

                String oldPassword = oldPasswordEditText.getText().toString().trim();
                String newPassword = newPasswordEditText.getText().toString().trim();
                String passwordConfirm = passwordConfirmEditText.getText().toString().trim();

                // The old password must match the stored one (or the default when none is stored),
                // and the two new entries must match each other. The new password is then saved
                // and the dialog closes.
                if (oldPassword.equals(getShareString("mcu_replay_password",defaultPassword))) {
                    if (newPassword.equals(passwordConfirm)) {
                        //成功提示
                        setShareString("mcu_replay_password",newPassword);
                        ToastUtils.showToast(PlaybackMainActivity.this,getString(R.string.BwSuccessfulApplication));
                        alertDialog.dismiss();
                        alertDialog = null;
                    } else {
                        // 新密码与确认密码不一致
                        ToastUtils.showToast(PlaybackMainActivity.this,getString(R.string.BwPasswordNotSame));
                    }

                } else {
                    ToastUtils.showToast(PlaybackMainActivity.this,getString(R.string.BwPasswordError));
                }
            }
        });
    }
    //shared preferences
    private final String SHARE_KEY = "mcushared";
    /**
     * Opened in onCreate under the same name as SHARE_KEY. getShareString and setShareString must
     * not be called before that.
     */
    private SharedPreferences shared;
    /**
     * Fallback whenever no password is stored under mcu_replay_password, both for the unlock check
     * and for the old-password check.
     */
    private String defaultPassword = "123456";

    public String getShareString(String key, String defaultValue){
        return shared.getString(key,defaultValue);
    }
    public void setShareString(String key,String value){
        // commit writes the value synchronously on the calling thread, here the main thread.
        SharedPreferences.Editor sharedEdit = shared.edit();
        sharedEdit.putString(key,value);
        sharedEdit.commit();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // On API 24 and later, the locale comes from a language index stored in a separate
        // preferences file, read through newBase because this activity has no base context yet.
        // Below API 24 the base context is used unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            SharedPreferences shared = newBase.getSharedPreferences(newBase.getString(R.string.MCUShareXML), Context.MODE_PRIVATE);
            String language =shared.getString(newBase.getString(R.string.KeyLanguage),"-1");
            Locale locale = Locale.SIMPLIFIED_CHINESE;
            // Indices 0 to 13 each pick a locale. The stored default of -1, or any other number,
            // falls to simplified Chinese.
            switch (Integer.parseInt(language)){
                case 0:
                    locale =  Locale.SIMPLIFIED_CHINESE;
                    break;
                case 1:
                    locale =  Locale.TAIWAN;
                    break;
                case 2:
                    locale = Locale.US;
                    break;
                case 3:
                    locale = new Locale("ru", "RU");
                    break;
                case 4:
                    locale =  new Locale("ka", "KA");
                    break;
                case 5:
                    locale = new Locale("pt", "PT");
                    break;
                case 6:
                    locale = new Locale("iw", "IL");
                    break;
                case 7:
                    locale = new Locale("ar", "EG");
                    break;
                case 8:
                    locale = new Locale("in", "ID");
                    break;
                case 9:
                    locale =  new Locale("es", "ES");
                    break;
                case 10:
                    locale =  new Locale("vi", "VN");
                    break;
                case 11:
                    locale = new Locale("sr", "RS");
                    break;
                case 12:
                    locale = Locale.FRANCE;
                    break;
                case 13:
                    locale = Locale.JAPANESE;
                    break;
                default:
                    locale = Locale.SIMPLIFIED_CHINESE;
                    break;
            }

            // Sets the chosen locale on the base configuration, both as the single locale and as a
            // one-entry LocaleList, and attaches a context built from that configuration, so this
            // activity's resources resolve in that language.
            Configuration config = newBase.getResources().getConfiguration();
            config.setLocale(locale);
            config.setLocales(new LocaleList(locale));
            Context context = newBase.createConfigurationContext(config);
            super.attachBaseContext(context);
        }else{
            super.attachBaseContext(newBase);
        }

    }
}
