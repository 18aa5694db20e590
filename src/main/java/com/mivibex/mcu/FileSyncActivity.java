/*
 * Shows four paged lists of local files (photos, videos, audio and GPS tracks) read from the
 * storage-file database, and lets the user pick files and queue them for upload over FTP or
 * through FileSyncUtils, as the shared upload setting selects. Each page holds a header row plus
 * up to 20 file rows, and pulling up appends the next 20 from the cached query result and rebuilds
 * that page's adapter. Uploader callbacks wrap each progress or result event in an UploadEntity
 * and post it to the handler, which updates the matching row and redraws the list on the
 * activity's thread. onCreate builds views, then data, then listeners, and only then registers the
 * two callbacks; finish and onDestroy unregister them.
 */
package com.mivibex.mcu;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jaeger.library.StatusBarUtil;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.mivibex.adapter.BVDB_StorageFileInfo;
import com.mivibex.adapter.UploadListViewAdapter;
import com.mivibex.adapter.ViewPagerAdapter;
import com.mivibex.bigwheel.ui.DensityUtil;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.bigwheel.ui.ZoomOutPageTransformer;
import com.mivibex.bigwheel.util.BVCommonUtils;
import com.mivibex.bigwheel.util.BVHandlerUtils;
import com.mivibex.common.FTPManager;
import com.mivibex.common.NetworkTools;
import com.mivibex.common.PlaybackAndSyncUtils;
import com.mivibex.common.SharedTools;
import com.mivibex.common.Utils;
import com.mivibex.control.FtpControl;
import com.mivibex.service.MCUApplication;
import com.mivibex.service.MPUApplication;
import com.mivibex.service.MainService;
import com.mivibex.sqlite.MCUDBHelper;
import com.mivibex.sqlite.StorageFileDBTools;
import com.mivibex.sync.FileSync2;
import com.mivibex.sync.FileSyncUtils;
import com.mivibex.view.ChangeColorIconWithTextView;
import com.mivibex.view.tree.ExpandItemEntity;
import com.mivibex.view.tree.Node;
import com.mivibex.view.tree.TreeListViewAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Acts as its own page-change, click and upload listener, so the single onClick below tells tab
 * taps and the four upload buttons apart by view id, and both upload callback interfaces feed the
 * same onUploadProgress path.
 */
public class FileSyncActivity extends MainBaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, FileSyncUtils.OnFileUploadHandler, FTPManager.OnFileUploadCallback {
    private static final String TAG = "FileSyncActivity";

    /**
     * The upload mode (FTP or MiviBex), FTP parameters, auto re-upload flag and whether an upload
     * is running are all read through mpu, which comes from the mcu Application object.
     */
    private MPUApplication mpu;
    private MCUApplication mcu;
    private ViewPager viewPager;
    /**
     * Tab views in page order: index 0 photo, 1 video, 2 audio, 3 GPS. This matches the order
     * pages are added to views, and onPageScrolled relies on page index and tab index being the
     * same.
     */
    private ArrayList<ChangeColorIconWithTextView> mTabIndicator = new ArrayList<ChangeColorIconWithTextView>();
    private ChangeColorIconWithTextView oneTab, twoTab, threeTab, fourTab;
    /**
     * Page views handed to the ViewPager adapter; their order decides which page each tab index
     * opens.
     */
    private ArrayList<View> views = new ArrayList<View>();
    private ViewPagerAdapter viewPagerAdapter;
    private ListView videoListView, photoListView, audioListView, gpsListView;
    private View syncVideoView, syncPhotoView, syncAudioView, syncGPSView;
    private LinearLayout videoLayout, photoLayout, audioLayout, gpsLayout;
    private MainService.Connection mConnection;
    /**
     * Full query results per media type, loaded once in initData; rows are turned into list
     * entries from these in slices of ONCE_LOAD_NUMBER.
     */
    private ArrayList<BVDB_StorageFileInfo> videoInfos, photoInfos, audioInfos, gpsInfos;
    private StorageFileDBTools dbTools;
    /**
     * How many rows of the matching Infos list have been consumed so far. Load-more and the upload
     * buttons compare it with the list size to tell whether unloaded rows remain; it stays 0 when
     * the list is empty.
     */
    private int videoCount, photoCount, audioCount, gpsCount;
    /**
     * Adapter data for the photo page: index 0 is the header row, then one entry per consumed file
     * that still exists on disk. The video, audio and GPS lists below use the same layout.
     */
    private List<ExpandItemEntity> upLoadPhoto = new ArrayList<ExpandItemEntity>();
    private UploadListViewAdapter upPhotoAdapter;
    private List<ExpandItemEntity> upLoadVideo = new ArrayList<ExpandItemEntity>();
    private UploadListViewAdapter upVideoAdapter;
    private List<ExpandItemEntity> upLoadAudio = new ArrayList<ExpandItemEntity>();
    private UploadListViewAdapter upAudioAdapter;
    private List<ExpandItemEntity> upLoadGPS = new ArrayList<ExpandItemEntity>();
    private UploadListViewAdapter upGPSAdapter;
    private FtpControl process;
    private ImageButton upLoadVideoBtn, upLoadPhotoBtn, upLoadAudioBtn, upLoadGPSBtn;
    /**
     * Shown by an upload button only when no upload was already running; the handler dismisses and
     * clears it on the first event, and an upload button dismisses it when the uploader fails to
     * start.
     */
    private CheckUpdateWaitDialog waitDialog;
    private Context context;
    /**
     * At most one countdown runs at a time, because startTimer cancels any earlier one before
     * creating a new one.
     */
    private CountDownTimer timer;
    /**
     * Cleared by startTimer while the wait dialog is up and set back when the dialog is gone or
     * after 3 seconds; it is public, so it can be read from outside this class.
     */
    public boolean returnClickable = true;
    /**
     * Slice size for the initial fill and for each load-more, so the first screen holds at most 20
     * file rows per page.
     */
    private int ONCE_LOAD_NUMBER = 20;
    /**
     * The type's consumed count as it was before the latest load-more; it is the row the list
     * scrolls back to once the adapter has been rebuilt.
     */
    private int currentVideoCount, currentPhotoCount, currentAudioCount, currentGpsCount;
    private Uri uri;
    /**
     * Check markers indexed by list position, sized size+1 so slot 0 belongs to the header. A slot
     * holds its own index when that row is checked and 0 when not, so for i of 1 or more slot i
     * counts as checked when its value equals i.
     */
    private int[] photoCheckedValue, videoCheckedValue, audioCheckedValue, gpsCheckedValue;
    /**
     * Set when the header row checks every row. The upload buttons then also queue rows not yet
     * loaded, and the checkbox restore after load-more starts at slot 0 instead of slot 1.
     */
    private boolean bAllVideoChecked, bAllPhotoChecked, bAllAudioChecked, bAllGpsChecked;
    private RefreshLayout refreshVideoLayout, refreshPhotoLayout, refreshAudioLayout, refreshGpsLayout;
    private SharedTools shareTools;
    private MCUDBHelper helper;
    private Toolbar toolbar;

    /**
     * Handler message code whose obj must be a Boolean: true moves failed rows back to waiting,
     * false marks waiting or uploading rows as failed.
     */
    public static final int RESET_UPLOAD_STATUS = 2;
    /**
     * Special percent values carried in UploadEntity. All three lie outside 1 to 99, so
     * setExpandItemPercent stores them without switching the row to Uploading, and the handler
     * maps each one to a row state.
     */
    public static final int UPLOAD_PROCESS_CANCEL = -2;
    public static final int UPLOAD_PROCESS_FAILED = -1;
    public static final int UPLOAD_PROCESS_SUCCESS = 101;
    /**
     * Handler message code for one progress or result event; its obj is always an UploadEntity
     * built in onUploadProgress.
     */
    private static final int UPLOAD_SEND_MSG = 1;

    /**
     * Time of the last accepted press of each upload button; a press less than 800 ms after it is
     * ignored and does not move the time forward.
     */
    private long lastClickVideoBtnTime = 0;
    private long lastClickPhotoBtnTime = 0;
    private long lastClickAudioBtnTime = 0;
    private long lastClickGPSBtnTime = 0;

    /**
     * Carries one uploader event from a callback to the handler: the media type code, the file
     * name to match against row names, and either a real percent or one of the UPLOAD_PROCESS
     * codes.
     */
    private class UploadEntity {
        private int uploadType;
        private String fileName;
        private int percent;

        public int getUploadType() {
            return uploadType;
        }

        public void setUploadType(int uploadType) {
            this.uploadType = uploadType;
        }

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public int getPercent() {
            return percent;
        }

        public void setPercent(int percent) {
            this.percent = percent;
        }
    }

    /**
     * Builds the screen and registers this activity, its handler target and its upload callbacks
     * with the application and the two uploaders.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.bw_main_title_bg), 0);
        setContentView(R.layout.file_sync_activity);
        toolbar = (Toolbar) findViewById(R.id.activity_file_sync_title);
        setSupportActionBar(toolbar);
        // The title text is hidden and the up arrow shown; the arrow arrives as android.R.id.home
        // in onOptionsItemSelected, which calls finish.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mcu = (MCUApplication) getApplication();
        mpu = mcu.getMPUApplication();
        // Registers this activity with the application so other code can reach its handler.
        // finish() and onDestroy() clear it again.
        mcu.setFileSyncActivity(this);
        mConnection = mcu.getConnection();

        // The application context is used for the database helper, string lookups and toasts,
        // while dialogs and started activities use the activity itself.
        context = this.getApplicationContext();

        // dbTools stays open for the activity's lifetime and is closed in onDestroy;
        // getUploadListByType opens its own short-lived instance on the same helper.
        helper = new MCUDBHelper(context);
        dbTools = new StorageFileDBTools(helper);
        shareTools = new SharedTools(this);

        // Order matters: initView finds the list views, initData fills the lists and attaches
        // adapters to them, and initAction attaches load-more listeners that read the counts
        // initData set.
        initView();
        initData();
        initAction();
        // These listeners are removed in finish() and again in onDestroy().
        FileSyncUtils.getFileSyncUtilsInstance(this).addOnFileUploadHandler(this);
        FTPManager.getInstance(this).addUploadCallback(this);
    }

    /**
     * Inflates one page per media type without a parent so each can be handed to the ViewPager
     * adapter, and keeps each page's list, bottom bar, upload button and refresh layout in fields.
     */
    private void initView() {
        LayoutInflater mInflater = LayoutInflater.from(this);
        syncPhotoView = mInflater.inflate(R.layout.sync_photo_pager, null);
        photoListView = (ListView) syncPhotoView.findViewById(R.id.photo_sync_list);
        photoLayout = (LinearLayout) syncPhotoView.findViewById(R.id.sync_photo_layout);
        upLoadPhotoBtn = (ImageButton) syncPhotoView.findViewById(R.id.photo_sync_up);

        syncVideoView = mInflater.inflate(R.layout.sync_video_pager, null);
        videoListView = (ListView) syncVideoView.findViewById(R.id.video_sync_list);
        videoLayout = (LinearLayout) syncVideoView.findViewById(R.id.sync_video_layout);
        upLoadVideoBtn = (ImageButton) syncVideoView.findViewById(R.id.video_sync_up);

        syncAudioView = mInflater.inflate(R.layout.sync_audio_pager, null);
        audioListView = (ListView) syncAudioView.findViewById(R.id.audio_sync_list);
        audioLayout = (LinearLayout) syncAudioView.findViewById(R.id.sync_audio_layout);
        upLoadAudioBtn = (ImageButton) syncAudioView.findViewById(R.id.audio_sync_up);

        syncGPSView = mInflater.inflate(R.layout.sync_gps_pager, null);
        gpsListView = (ListView) syncGPSView.findViewById(R.id.gps_sync_list);
        gpsLayout = (LinearLayout) syncGPSView.findViewById(R.id.sync_gps_layout);
        upLoadGPSBtn = (ImageButton) syncGPSView.findViewById(R.id.gps_sync_up);

        // Pins each page's button bar to the bottom of its parent so it stays below the list.
        setLayoutParams(photoLayout);
        setLayoutParams(videoLayout);
        setLayoutParams(audioLayout);
        setLayoutParams(gpsLayout);

        viewPager = (ViewPager) findViewById(R.id.sync_view_pager);
        refreshPhotoLayout = (RefreshLayout) syncPhotoView.findViewById(R.id.photo_sync_smartRefreshLayout);
        // Pull-down refresh is turned off on all four pages; only pull-up load-more is used, wired
        // in initAction.
        refreshPhotoLayout.setEnableRefresh(false);

        refreshVideoLayout = (RefreshLayout) syncVideoView.findViewById(R.id.video_sync_smartRefreshLayout);
        refreshVideoLayout.setEnableRefresh(false);

        refreshAudioLayout = (RefreshLayout) syncAudioView.findViewById(R.id.audio_sync_smartRefreshLayout);
        refreshAudioLayout.setEnableRefresh(false);

        refreshGpsLayout = (RefreshLayout) syncGPSView.findViewById(R.id.gps_sync_smartRefreshLayout);
        refreshGpsLayout.setEnableRefresh(false);
    }

    /**
     * The layout's parent must be a RelativeLayout, since its params are cast to
     * RelativeLayout.LayoutParams; the cast throws ClassCastException otherwise. The params are
     * set back on the view so the new rule takes effect on the next layout.
     */
    private void setLayoutParams(View mLayout) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLayout.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mLayout.setLayoutParams(params);
    }

    /**
     * Fills each page's entry list from the database, builds its tree adapter with click,
     * long-click and check listeners, then puts the four pages into the ViewPager.
     */
    private void initData() {
        initTabIndicator();
        // The list must be filled before the adapter is built, because the adapter is created over
        // upLoadPhoto.
        getUploadPhotoList();
        try {
            // The constructor can throw IllegalAccessException; the exception is only printed,
            // which leaves upPhotoAdapter null and the list with no adapter.
            upPhotoAdapter = new UploadListViewAdapter(photoListView, this, upLoadPhoto, 1, false);
            upPhotoAdapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
                @Override
                public void onClick(Node node, int position) {
                    // Position 0 is the header row, which onCheckChange handles; rows already
                    // marked uploaded keep their check state.
                    if (position > 0) {
                        if (!upLoadPhoto.get(position).isUploadSuccess()) {
                            upLoadPhoto.get(position).setCheck(node.isChecked());
                            if (node.isChecked()) {
                                // Marks slot position as checked by storing the position itself;
                                // storing 0 marks it unchecked.
                                photoCheckedValue[position] = position;
                            } else {
                                bAllPhotoChecked = false;
                                photoCheckedValue[position] = 0;
                            }
                        }
                    }
                }
                @Override
                public void onLongClick(Node node, int position) {
                    // Only file rows react, not the header. Waiting or uploading rows get a
                    // cancel-or-open dialog; any other row opens the file directly.
                    if (node.isLeaf()) {
                        checkListLongClick(upPhotoAdapter, upLoadPhoto.get(position));
                    }
                }
                @Override
                public void onCheckChange(Node node, int position, boolean isChecked, List<Node> nodes) {
                    // Header toggle: every row not yet uploaded takes the new state, then all
                    // size+1 slots are filled, covering rows not loaded yet as well.
                    if (position == 0) {
                        for (ExpandItemEntity expandItemEntity : upLoadPhoto) {
                            if (!expandItemEntity.isUploadSuccess()) {
                                expandItemEntity.setCheck(isChecked);
                            }
                        }
                        if (isChecked) {
                            for (int i = 0; i <= photoInfos.size(); i++) {
                                // With 3 photos the slots become 0, 1, 2, 3, so every slot equals
                                // its index and every row counts as checked, header included.
                                photoCheckedValue[i] = i;
                            }
                            bAllPhotoChecked = true;
                        } else {
                            for (int i = 0; i <= photoInfos.size(); i++) {
                                photoCheckedValue[i] = 0;
                            }
                            bAllPhotoChecked = false;
                        }
                    } else {
                        upLoadPhoto.get(position).setCheck(isChecked);
                        if (isChecked) {
                            photoCheckedValue[position] = position;
                        } else {
                            photoCheckedValue[position] = 0;
                        }
                        // In this listener any single-row change clears the all flag, whether it
                        // checks or unchecks the row.
                        bAllPhotoChecked = false;
                    }
                } });
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // Attaches the adapter, or no adapter if construction failed above.
        photoListView.setAdapter(upPhotoAdapter);

        // Video page: the same list building, adapter and listener logic as the photo page, on
        // upLoadVideo, videoCheckedValue and bAllVideoChecked.
        getUploadVideoList();
        try {
            upVideoAdapter = new UploadListViewAdapter(videoListView, this, upLoadVideo, 1, false);
            upVideoAdapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
                @Override
                public void onClick(Node node, int position) {
                    if (position > 0) {
                        if (!upLoadVideo.get(position).isUploadSuccess()) {
                            upLoadVideo.get(position).setCheck(node.isChecked());
                            if (node.isChecked()) {
                                videoCheckedValue[position] = position;
                            } else {
                                bAllVideoChecked = false;
                                videoCheckedValue[position] = 0;
                            }
                        }
                    }
                }
                @Override
                public void onLongClick(Node node, int position) {
                    if (node.isLeaf()) {
                        checkListLongClick(upVideoAdapter, upLoadVideo.get(position));
                    }
                }

                @Override
                public void onCheckChange(Node node, int position, boolean isChecked, List<Node> nodes) {
                    if (position == 0) {
                        for (ExpandItemEntity expandItemEntity : upLoadVideo) {
                            if (!expandItemEntity.isUploadSuccess()) {
                                expandItemEntity.setCheck(isChecked);
                            }
                        }
                        if (isChecked) {
                            for (int i = 0; i <= videoInfos.size(); i++) {
                                videoCheckedValue[i] = i;
                            }
                            bAllVideoChecked = true;
                        } else {
                            for (int i = 0; i <= videoInfos.size(); i++) {
                                videoCheckedValue[i] = 0;
                            }
                            bAllVideoChecked = false;
                        }
                    } else {
                        upLoadVideo.get(position).setCheck(isChecked);
                        if (isChecked) {
                            videoCheckedValue[position] = position;
                        } else {
                            videoCheckedValue[position] = 0;
                        }
                        bAllVideoChecked = false;
                    }

                }
            });
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        videoListView.setAdapter(upVideoAdapter);

        // Audio page, built the same way on upLoadAudio, audioCheckedValue and bAllAudioChecked.
        getUploadAudioList();
        try {
            upAudioAdapter = new UploadListViewAdapter(audioListView, this, upLoadAudio, 1, false);
            upAudioAdapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
                @Override
                public void onClick(Node node, int position) {
                    if (position > 0) {
                        if (!upLoadAudio.get(position).isUploadSuccess()) {
                            upLoadAudio.get(position).setCheck(node.isChecked());
                            if (node.isChecked()) {
                                audioCheckedValue[position] = position;
                            } else {
                                bAllAudioChecked = false;
                                audioCheckedValue[position] = 0;
                            }
                        }
                    }
                }

                @Override
                public void onLongClick(Node node, int position) {
                    if (node.isLeaf()) {
                        checkListLongClick(upAudioAdapter, upLoadAudio.get(position));
                    }
                }

                @Override
                public void onCheckChange(Node node, int position, boolean isChecked, List<Node> nodes) {
                    if (position == 0) {
                        for (ExpandItemEntity expandItemEntity : upLoadAudio) {
                            if (!expandItemEntity.isUploadSuccess()) {
                                expandItemEntity.setCheck(isChecked);
                            }
                        }
                        if (isChecked) {
                            for (int i = 0; i <= audioInfos.size(); i++) {
                                audioCheckedValue[i] = i;
                            }
                            bAllAudioChecked = true;
                        } else {
                            for (int i = 0; i <= audioInfos.size(); i++) {
                                audioCheckedValue[i] = 0;
                            }
                            bAllAudioChecked = false;
                        }
                    } else {
                        upLoadAudio.get(position).setCheck(isChecked);
                        if (isChecked) {
                            audioCheckedValue[position] = position;
                        } else {
                            audioCheckedValue[position] = 0;
                        }
                        bAllAudioChecked = false;
                    }
                }
            });
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        audioListView.setAdapter(upAudioAdapter);

        // GPS page, built the same way on upLoadGPS, gpsCheckedValue and bAllGpsChecked.
        getUploadPGSList();
        try {
            upGPSAdapter = new UploadListViewAdapter(gpsListView, this, upLoadGPS, 1, false);
            upGPSAdapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
                @Override
                public void onClick(Node node, int position) {
                    if (position > 0) {
                        if (!upLoadGPS.get(position).isUploadSuccess()) {
                            upLoadGPS.get(position).setCheck(node.isChecked());
                            if (node.isChecked()) {
                                gpsCheckedValue[position] = position;
                            } else {
                                bAllGpsChecked = false;
                                gpsCheckedValue[position] = 0;
                            }
                        }
                    }
                }

                @Override
                public void onLongClick(Node node, int position) {
                    if (node.isLeaf()) {
                        checkListLongClick(upGPSAdapter, upLoadGPS.get(position));
                    }
                }

                @Override
                public void onCheckChange(Node node, int position, boolean isChecked, List<Node> nodes) {
                    if (position == 0) {
                        for (ExpandItemEntity expandItemEntity : upLoadGPS) {
                            if (!expandItemEntity.isUploadSuccess()) {
                                expandItemEntity.setCheck(isChecked);
                            }
                        }
                        if (isChecked) {
                            for (int i = 0; i <= gpsInfos.size(); i++) {
                                gpsCheckedValue[i] = i;
                            }
                            bAllGpsChecked = true;
                        } else {
                            for (int i = 0; i <= gpsInfos.size(); i++) {
                                gpsCheckedValue[i] = 0;
                            }
                            bAllGpsChecked = false;
                        }
                    } else {
                        upLoadGPS.get(position).setCheck(isChecked);
                        if (isChecked) {
                            gpsCheckedValue[position] = position;
                        } else {
                            gpsCheckedValue[position] = 0;
                        }
                        bAllGpsChecked = false;
                    }
                }
            });
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        gpsListView.setAdapter(upGPSAdapter);

        // Page order is photo, video, audio, GPS, which matches tab indexes 0 to 3 and the
        // setCurrentItem calls in onClick.
        views.add(syncPhotoView);
        views.add(syncVideoView);
        views.add(syncAudioView);
        views.add(syncGPSView);
        viewPagerAdapter = new ViewPagerAdapter(views);
        // A limit of 4 is at least the 3 neighbours a page can have, so all four pages stay
        // created while the user switches tabs.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(viewPagerAdapter);

        // The first argument asks the pager to draw the transformed pages in reverse order.
        viewPager.setPageTransformer(true, new ZoomOutPageTransformer());
    }

    /**
     * Connects the pager and the four upload buttons to this activity and gives each page a
     * load-more listener; the tab clicks were already wired in initTabIndicator.
     */
    private void initAction() {
        viewPager.setOnPageChangeListener(this);
        upLoadVideoBtn.setOnClickListener(this);
        upLoadPhotoBtn.setOnClickListener(this);
        upLoadAudioBtn.setOnClickListener(this);
        upLoadGPSBtn.setOnClickListener(this);

        // Appends the next slice of photo rows. With 45 photos, photoCount starts at 20; the first
        // pull loads 20 to 39 and sets it to 40; the second loads 40 to 44 and sets it to 45; the
        // third only shows the no-more-data toast.
        refreshPhotoLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                // Every row is already consumed, so the no-more-data toast is shown and the
                // load-more footer is stopped before returning.
                if (photoCount == photoInfos.size()) {
                    ToastUtils.showToast(FileSyncActivity.this, getString(R.string.BwNoMoreData));
                    refreshLayout.finishLoadmore();
                    return;
                }
                // A full slice remains, so exactly ONCE_LOAD_NUMBER rows are read from photoInfos.
                if (photoInfos.size() - photoCount >= ONCE_LOAD_NUMBER) {
                    for (int i = photoCount; i < photoCount + ONCE_LOAD_NUMBER; i++) {
                        File file = new File(photoInfos.get(i).szFilePath + "/" + photoInfos.get(i).szFileName);
                        // Status is read from the database at load time rather than from
                        // photoInfos, so uploads finished since the activity opened show up in the
                        // new rows.
                        BVDB_StorageFileInfo info = dbTools.queryInfoForFileName(photoInfos.get(i).szFileName);
                        int status = info.iUpLoadStatus;
                        // A missing file gets no row. Its database record is deleted only when its
                        // folder still exists; if the folder is gone too, the record is kept.
                        if (!file.exists()) {
                            if (file.getParentFile().exists()) {
                                dbTools.deleteByFileName(photoInfos.get(i).szFileName);
                            }
                        } else {
                            String detail = null;
                            boolean checked = false;
                            if (status == -1) {
                                detail = getString(R.string.UploadFailed);
                            } else if (status == 0) {
                                detail = getString(R.string.FileNotUpload);
                            } else if (status == 1) {
                                detail = getString(R.string.WaitUpload);
                            } else if (status == 2) {
                                detail = getString(R.string.UploadedSuccessfully);
                                // Rows whose record says uploaded are created checked in this
                                // path, whereas the initial fill creates every row unchecked.
                                checked = true;
                            }
                            ExpandItemEntity expandItemEntity = new ExpandItemEntity(photoInfos.get(i).szFileName, detail, checked, 0);
                            expandItemEntity.setFilePath(photoInfos.get(i).szFilePath);
                            expandItemEntity.setId(2);
                            expandItemEntity.setpId(1);
                            upLoadPhoto.add(expandItemEntity);
                        }
                    }
                    // Keeps where this slice began for the scroll below, then advances by a full
                    // slice.
                    currentPhotoCount = photoCount;
                    photoCount += ONCE_LOAD_NUMBER;
                } else if (photoInfos.size() - photoCount < ONCE_LOAD_NUMBER) {
                    for (int i = photoCount; i < photoInfos.size(); i++) {
                        File file = new File(photoInfos.get(i).szFilePath + "/" + photoInfos.get(i).szFileName);
                        int status = dbTools.queryInfoForFileName(photoInfos.get(i).szFileName).iUpLoadStatus;
                        if (!file.exists()) {
                            if (file.getParentFile().exists()) {
                                dbTools.deleteByFileName(photoInfos.get(i).szFileName);
                            }
                        } else {
                            String detail = null;
                            boolean checked = false;
                            if (status == -1) {
                                detail = getString(R.string.UploadFailed);
                            } else if (status == 0) {
                                detail = getString(R.string.FileNotUpload);
                            } else if (status == 1) {
                                detail = getString(R.string.WaitUpload);
                            } else if (status == 2) {
                                detail = getString(R.string.UploadedSuccessfully);
                                checked = true;
                            }
                            ExpandItemEntity expandItemEntity = new ExpandItemEntity(photoInfos.get(i).szFileName, detail, checked, 0);
                            expandItemEntity.setFilePath(photoInfos.get(i).szFilePath);
                            expandItemEntity.setId(2);
                            expandItemEntity.setpId(1);
                            upLoadPhoto.add(expandItemEntity);
                        }
                    }
                    currentPhotoCount = photoCount;
                    photoCount = photoInfos.size();
                }
                try {
                    // The adapter is rebuilt over the grown list rather than refreshed, so the
                    // click listener has to be attached to the new instance again.
                    upPhotoAdapter = new UploadListViewAdapter(photoListView, FileSyncActivity.this, upLoadPhoto, 1, false);
                    upPhotoAdapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
                        @Override
                        public void onClick(Node node, int position) {
                            if (position > 0) {
                                if (!upLoadPhoto.get(position).isUploadSuccess()) {
                                    upLoadPhoto.get(position).setCheck(node.isChecked());
                                    if (node.isChecked()) {
                                        photoCheckedValue[position] = position;
                                    } else {
                                        bAllPhotoChecked = false;
                                        photoCheckedValue[position] = 0;
                                    }
                                }
                            }
                        }

                        @Override
                        public void onLongClick(Node node, int position) {
                            if (node.isLeaf()) {
                                checkListLongClick(upPhotoAdapter, upLoadPhoto.get(position));
                            }
                        }

                        @Override
                        public void onCheckChange(Node node, int position, boolean isChecked, List<Node> nodes) {
                            if (position == 0) {
                                for (ExpandItemEntity expandItemEntity : upLoadPhoto) {
                                    if (!expandItemEntity.isUploadSuccess()) {
                                        expandItemEntity.setCheck(isChecked);
                                    }
                                }
                                if (isChecked) {
                                    for (int i = 0; i <= photoInfos.size(); i++) {
                                        photoCheckedValue[i] = i;
                                    }
                                    bAllPhotoChecked = true;
                                } else {
                                    for (int i = 0; i <= photoInfos.size(); i++) {
                                        photoCheckedValue[i] = 0;
                                    }
                                    bAllPhotoChecked = false;
                                }
                            } else {
                                upLoadPhoto.get(position).setCheck(isChecked);
                                if (isChecked) {
                                    photoCheckedValue[position] = position;
                                } else {
                                    // In this listener a single-row change clears the all flag
                                    // only when it unchecks the row.
                                    bAllPhotoChecked = false;
                                    photoCheckedValue[position] = 0;
                                }
                            }
                        }
                    });
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                photoListView.setAdapter(upPhotoAdapter);
                /**
                 * 数据遍历完成后，滑动到当前一屏数据的最后一条，使界面看起来高度统一，有数据刷新了的感觉
                 */
                int listViewHeight = photoListView.getHeight();
                // Scrolls so the first new rows appear near the bottom. If the list is 1200 px
                // tall and dip2px(context, 60) returns 180, then 1200 / 180 = 6 and 6 - 1 = 5, so
                // with currentPhotoCount 20 the selection is row 15.
                photoListView.setSelection(currentPhotoCount - (listViewHeight / DensityUtil.dip2px(context, 60) - 1));
                // Copies the recorded checks onto the new adapter. Slot 0 always holds 0, so it
                // would always match; the loop therefore starts at 1 unless everything is checked.
                // With slots 0, 0, 2 the loop marks row 2 and skips row 1.
                for(int i = bAllPhotoChecked ? 0 : 1; i < photoCount + 1; i++){
                    if (i == photoCheckedValue[i]){
                        upPhotoAdapter.setViewCheckBox(i);
                    }
                }
                // Redraws and then ends the load-more animation, which must be done on every path
                // or the footer keeps spinning.
                upPhotoAdapter.notifyDataSetChanged();
                refreshLayout.finishLoadmore();
            }
        });

        // Video load-more, the same slicing, rebuild, scroll and checkbox restore as the photo
        // one, on videoInfos, videoCount and currentVideoCount.
        refreshVideoLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                if (videoCount == videoInfos.size()) {
                    ToastUtils.showToast(FileSyncActivity.this, getString(R.string.BwNoMoreData));
                    refreshLayout.finishLoadmore();
                    return;
                }
                if (videoInfos.size() - videoCount >= ONCE_LOAD_NUMBER) {
                    for (int i = videoCount; i < videoCount + ONCE_LOAD_NUMBER; i++) {
                        File file = new File(videoInfos.get(i).szFilePath + "/" + videoInfos.get(i).szFileName);
                        int status = dbTools.queryInfoForFileName(videoInfos.get(i).szFileName).iUpLoadStatus;
                        if (!file.exists()) {
                            if (file.getParentFile().exists()) {
                                dbTools.deleteByFileName(videoInfos.get(i).szFileName);
                            }
                        } else {
                            String detail = null;
                            boolean checked = false;
                            if (status == -1) {
                                detail = getString(R.string.UploadFailed);
                            } else if (status == 0) {
                                detail = getString(R.string.FileNotUpload);
                            } else if (status == 1) {
                                detail = getString(R.string.WaitUpload);
                            } else if (status == 2) {
                                detail = getString(R.string.UploadedSuccessfully);
                                checked = true;
                            }
                            ExpandItemEntity expandItemEntity = new ExpandItemEntity(videoInfos.get(i).szFileName, detail, checked, 0);
                            expandItemEntity.setFilePath(videoInfos.get(i).szFilePath);
                            expandItemEntity.setId(2);
                            expandItemEntity.setpId(1);
                            upLoadVideo.add(expandItemEntity);
                        }
                    }
                    currentVideoCount = videoCount;
                    videoCount += ONCE_LOAD_NUMBER;
                } else if (videoInfos.size() - videoCount < ONCE_LOAD_NUMBER) {
                    for (int i = videoCount; i < videoInfos.size(); i++) {
                        File file = new File(videoInfos.get(i).szFilePath + "/" + videoInfos.get(i).szFileName);
                        int status = dbTools.queryInfoForFileName(videoInfos.get(i).szFileName).iUpLoadStatus;
                        if (!file.exists()) {
                            if (file.getParentFile().exists()) {
                                dbTools.deleteByFileName(videoInfos.get(i).szFileName);
                            }
                        } else {
                            String detail = null;
                            boolean checked = false;
                            if (status == -1) {
                                detail = getString(R.string.UploadFailed);
                            } else if (status == 0) {
                                detail = getString(R.string.FileNotUpload);
                            } else if (status == 1) {
                                detail = getString(R.string.WaitUpload);
                            } else if (status == 2) {
                                detail = getString(R.string.UploadedSuccessfully);
                                checked = true;
                            }
                            ExpandItemEntity expandItemEntity = new ExpandItemEntity(videoInfos.get(i).szFileName, detail, checked, 0);
                            expandItemEntity.setFilePath(videoInfos.get(i).szFilePath);
                            expandItemEntity.setId(2);
                            expandItemEntity.setpId(1);
                            upLoadVideo.add(expandItemEntity);
                        }
                    }
                    currentVideoCount = videoCount;
                    videoCount = videoInfos.size();
                }
                try {
                    upVideoAdapter = new UploadListViewAdapter(videoListView, FileSyncActivity.this, upLoadVideo, 1, false);
                    upVideoAdapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
                        @Override
                        public void onClick(Node node, int position) {
                            if (position > 0) {
                                if (!upLoadVideo.get(position).isUploadSuccess()) {
                                    upLoadVideo.get(position).setCheck(node.isChecked());
                                    if (node.isChecked()) {
                                        videoCheckedValue[position] = position;
                                    } else {
                                        bAllVideoChecked = false;
                                        videoCheckedValue[position] = 0;
                                    }
                                }
                            }
                        }

                        @Override
                        public void onLongClick(Node node, int position) {
                            if (node.isLeaf()) {
                                checkListLongClick(upVideoAdapter, upLoadVideo.get(position));
                            }
                        }

                        @Override
                        public void onCheckChange(Node node, int position, boolean isChecked, List<Node> nodes) {
                            if (position == 0) {
                                for (ExpandItemEntity expandItemEntity : upLoadVideo) {
                                    if (!expandItemEntity.isUploadSuccess()) {
                                        expandItemEntity.setCheck(isChecked);
                                    }
                                }
                                if (isChecked) {
                                    // Here the all flag is set before the slots are filled; either
                                    // order leaves the same state.
                                    bAllVideoChecked = true;
                                    for (int i = 0; i <= videoInfos.size(); i++) {
                                        videoCheckedValue[i] = i;
                                    }
                                } else {
                                    bAllVideoChecked = false;
                                    for (int i = 0; i <= videoInfos.size(); i++) {
                                        videoCheckedValue[i] = 0;
                                    }
                                }
                            } else {
                                upLoadVideo.get(position).setCheck(isChecked);
                                if (isChecked) {
                                    videoCheckedValue[position] = position;
                                } else {
                                    bAllVideoChecked = false;
                                    videoCheckedValue[position] = 0;
                                }
                            }
                        }
                    });
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                videoListView.setAdapter(upVideoAdapter);
                /**
                 * 数据遍历完成后，滑动到当前一屏数据的最后一条，使界面看起来高度统一，有数据刷新了的感觉
                 */
                int listViewHeight = videoListView.getHeight();
                // Same scroll step as the photo page: the row count that fits the list height,
                // minus one, is subtracted from the slice start.
                videoListView.setSelection(currentVideoCount - (listViewHeight / DensityUtil.dip2px(context, 60) - 1));
                // Restores checks from videoCheckedValue, including the header slot only when
                // every row is checked.
                for(int i = bAllVideoChecked ? 0 : 1; i < videoCount + 1; i++ ){
                    if (i == videoCheckedValue[i]){
                        upVideoAdapter.setViewCheckBox(i);
                    }
                }
                upVideoAdapter.notifyDataSetChanged();
                refreshLayout.finishLoadmore();
            }
        });

        // Audio load-more, the same slicing, rebuild, scroll and checkbox restore as the photo
        // one, on audioInfos, audioCount and currentAudioCount.
        refreshAudioLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                if (audioCount == audioInfos.size()) {
                    ToastUtils.showToast(FileSyncActivity.this, getString(R.string.BwNoMoreData));
                    refreshLayout.finishLoadmore();
                    return;
                }
                if (audioInfos.size() - audioCount >= ONCE_LOAD_NUMBER) {
                    for (int i = audioCount; i < audioCount + ONCE_LOAD_NUMBER; i++) {
                        File file = new File(audioInfos.get(i).szFilePath + "/" + audioInfos.get(i).szFileName);
                        int status = dbTools.queryInfoForFileName(audioInfos.get(i).szFileName).iUpLoadStatus;
                        if (!file.exists()) {
                            if (file.getParentFile().exists()) {
                                dbTools.deleteByFileName(audioInfos.get(i).szFileName);
                            }
                        } else {
                            String detail = null;
                            boolean checked = false;
                            if (status == -1) {
                                detail = getString(R.string.UploadFailed);
                            } else if (status == 0) {
                                detail = getString(R.string.FileNotUpload);
                            } else if (status == 1) {
                                detail = getString(R.string.WaitUpload);
                            } else if (status == 2) {
                                detail = getString(R.string.UploadedSuccessfully);
                                checked = true;
                            }
                            ExpandItemEntity expandItemEntity = new ExpandItemEntity(audioInfos.get(i).szFileName, detail, checked, 0);
                            expandItemEntity.setFilePath(audioInfos.get(i).szFilePath);
                            expandItemEntity.setId(2);
                            expandItemEntity.setpId(1);
                            upLoadAudio.add(expandItemEntity);
                        }
                    }
                    currentAudioCount = audioCount;
                    audioCount += ONCE_LOAD_NUMBER;
                } else if (audioInfos.size() - audioCount < ONCE_LOAD_NUMBER) {
                    for (int i = audioCount; i < audioInfos.size(); i++) {
                        File file = new File(audioInfos.get(i).szFilePath + "/" + audioInfos.get(i).szFileName);
                        int status = dbTools.queryInfoForFileName(audioInfos.get(i).szFileName).iUpLoadStatus;
                        if (!file.exists()) {
                            if (file.getParentFile().exists()) {
                                dbTools.deleteByFileName(audioInfos.get(i).szFileName);
                            }
                        } else {
                            String detail = null;
                            boolean checked = false;
                            if (status == -1) {
                                detail = getString(R.string.UploadFailed);
                            } else if (status == 0) {
                                detail = getString(R.string.FileNotUpload);
                            } else if (status == 1) {
                                detail = getString(R.string.WaitUpload);
                            } else if (status == 2) {
                                detail = getString(R.string.UploadedSuccessfully);
                                checked = true;
                            }
                            ExpandItemEntity expandItemEntity = new ExpandItemEntity(audioInfos.get(i).szFileName, detail, checked, 0);
                            expandItemEntity.setFilePath(audioInfos.get(i).szFilePath);
                            expandItemEntity.setId(2);
                            expandItemEntity.setpId(1);
                            upLoadAudio.add(expandItemEntity);
                        }
                    }
                    currentAudioCount = audioCount;
                    audioCount = audioInfos.size();
                }
                try {
                    upAudioAdapter = new UploadListViewAdapter(audioListView, FileSyncActivity.this, upLoadAudio, 1, false);
                    upAudioAdapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
                        @Override
                        public void onClick(Node node, int position) {
                            if (position > 0) {
                                if (!upLoadAudio.get(position).isUploadSuccess()) {
                                    upLoadAudio.get(position).setCheck(node.isChecked());
                                    if (node.isChecked()) {
                                        audioCheckedValue[position] = position;
                                    } else {
                                        bAllAudioChecked = false;
                                        audioCheckedValue[position] = 0;
                                    }
                                }
                            }
                        }

                        @Override
                        public void onLongClick(Node node, int position) {
                            if (node.isLeaf()) {
                                checkListLongClick(upAudioAdapter, upLoadAudio.get(position));
                            }
                        }

                        @Override
                        public void onCheckChange(Node node, int position, boolean isChecked, List<Node> nodes) {
                            if (position == 0) {
                                for (ExpandItemEntity expandItemEntity : upLoadAudio) {
                                    if (!expandItemEntity.isUploadSuccess()) {
                                        expandItemEntity.setCheck(isChecked);
                                    }
                                }
                                if (isChecked) {
                                    bAllAudioChecked = true;
                                    for (int i = 0; i <= audioInfos.size(); i++) {
                                        audioCheckedValue[i] = i;
                                    }
                                } else {
                                    bAllAudioChecked = false;
                                    for (int i = 0; i <= audioInfos.size(); i++) {
                                        audioCheckedValue[i] = 0;
                                    }
                                }
                            } else {
                                upLoadAudio.get(position).setCheck(isChecked);
                                if (isChecked) {
                                    audioCheckedValue[position] = position;
                                } else {
                                    bAllAudioChecked = false;
                                    audioCheckedValue[position] = 0;
                                }
                            }
                        }
                    });
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                audioListView.setAdapter(upAudioAdapter);
                /**
                 * 数据遍历完成后，滑动到当前一屏数据的最后一条，使界面看起来高度统一，有数据刷新了的感觉
                 */
                int listViewHeight = audioListView.getHeight();
                // Scrolls back near the start of the new audio slice, as on the photo page.
                audioListView.setSelection(currentAudioCount - (listViewHeight / DensityUtil.dip2px(context, 60) - 1));
                // Restores audio checks; slot 0 is included only when bAllAudioChecked is set.
                for(int i = bAllAudioChecked ? 0 : 1; i < audioCount + 1; i++){
                    if (i == audioCheckedValue[i]){
                        upAudioAdapter.setViewCheckBox(i);
                    }
                }
                upAudioAdapter.notifyDataSetChanged();
                refreshLayout.finishLoadmore();
            }
        });

        // GPS load-more, the same slicing, rebuild, scroll and checkbox restore as the photo one,
        // on gpsInfos, gpsCount and currentGpsCount.
        refreshGpsLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                if (gpsCount == gpsInfos.size()) {
                    ToastUtils.showToast(FileSyncActivity.this, getString(R.string.BwNoMoreData));
                    refreshLayout.finishLoadmore();
                    return;
                }
                if (gpsInfos.size() - gpsCount >= ONCE_LOAD_NUMBER) {
                    for (int i = gpsCount; i < gpsCount + ONCE_LOAD_NUMBER; i++) {
                        File file = new File(gpsInfos.get(i).szFilePath + "/" + gpsInfos.get(i).szFileName);
                        int status = dbTools.queryInfoForFileName(gpsInfos.get(i).szFileName).iUpLoadStatus;
                        if (!file.exists()) {
                            if (file.getParentFile().exists()) {
                                dbTools.deleteByFileName(gpsInfos.get(i).szFileName);
                            }
                        } else {
                            String detail = null;
                            boolean checked = false;
                            if (status == -1) {
                                detail = getString(R.string.UploadFailed);
                            } else if (status == 0) {
                                detail = getString(R.string.FileNotUpload);
                            } else if (status == 1) {
                                detail = getString(R.string.WaitUpload);
                            } else if (status == 2) {
                                detail = getString(R.string.UploadedSuccessfully);
                                checked = true;
                            }
                            ExpandItemEntity expandItemEntity = new ExpandItemEntity(gpsInfos.get(i).szFileName, detail, checked, 0);
                            expandItemEntity.setFilePath(gpsInfos.get(i).szFilePath);
                            expandItemEntity.setId(2);
                            expandItemEntity.setpId(1);
                            upLoadGPS.add(expandItemEntity);
                        }
                    }
                    currentGpsCount = gpsCount;
                    gpsCount += ONCE_LOAD_NUMBER;
                } else if (gpsInfos.size() - gpsCount < ONCE_LOAD_NUMBER) {
                    for (int i = gpsCount; i < gpsInfos.size(); i++) {
                        File file = new File(gpsInfos.get(i).szFilePath + "/" + gpsInfos.get(i).szFileName);
                        int status = dbTools.queryInfoForFileName(gpsInfos.get(i).szFileName).iUpLoadStatus;
                        if (!file.exists()) {
                            if (file.getParentFile().exists()) {
                                dbTools.deleteByFileName(gpsInfos.get(i).szFileName);
                            }
                        } else {
                            String detail = null;
                            boolean checked = false;
                            if (status == -1) {
                                detail = getString(R.string.UploadFailed);
                            } else if (status == 0) {
                                detail = getString(R.string.FileNotUpload);
                            } else if (status == 1) {
                                detail = getString(R.string.WaitUpload);
                            } else if (status == 2) {
                                detail = getString(R.string.UploadedSuccessfully);
                                checked = true;
                            }
                            ExpandItemEntity expandItemEntity = new ExpandItemEntity(gpsInfos.get(i).szFileName, detail, checked, 0);
                            expandItemEntity.setFilePath(gpsInfos.get(i).szFilePath);
                            expandItemEntity.setId(2);
                            expandItemEntity.setpId(1);
                            upLoadGPS.add(expandItemEntity);
                        }
                    }
                    currentGpsCount = gpsCount;
                    gpsCount = gpsInfos.size();
                }
                try {
                    upGPSAdapter = new UploadListViewAdapter(gpsListView, FileSyncActivity.this, upLoadGPS, 1, false);
                    upGPSAdapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
                        @Override
                        public void onClick(Node node, int position) {
                            if (position > 0) {
                                if (!upLoadGPS.get(position).isUploadSuccess()) {
                                    upLoadGPS.get(position).setCheck(node.isChecked());
                                    if (node.isChecked()) {
                                        gpsCheckedValue[position] = position;
                                    } else {
                                        bAllGpsChecked = false;
                                        gpsCheckedValue[position] = 0;
                                    }
                                }
                            }
                        }

                        @Override
                        public void onLongClick(Node node, int position) {
                            if (node.isLeaf()) {
                                checkListLongClick(upGPSAdapter, upLoadGPS.get(position));
                            }
                        }

                        @Override
                        public void onCheckChange(Node node, int position, boolean isChecked, List<Node> nodes) {
                            if (position == 0) {
                                for (ExpandItemEntity expandItemEntity : upLoadGPS) {
                                    if (!expandItemEntity.isUploadSuccess()) {
                                        expandItemEntity.setCheck(isChecked);
                                    }
                                }
                                if (isChecked) {
                                    bAllGpsChecked = true;
                                    for (int i = 0; i <= gpsInfos.size(); i++) {
                                        gpsCheckedValue[i] = i;
                                    }
                                } else {
                                    bAllGpsChecked = false;
                                    for (int i = 0; i <= gpsInfos.size(); i++) {
                                        gpsCheckedValue[i] = 0;
                                    }
                                }
                            } else {
                                upLoadGPS.get(position).setCheck(isChecked);
                                if (isChecked) {
                                    gpsCheckedValue[position] = position;
                                } else {
                                    bAllGpsChecked = false;
                                    gpsCheckedValue[position] = 0;
                                }
                            }
                        }
                    });
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                gpsListView.setAdapter(upGPSAdapter);
                /**
                 * 数据遍历完成后，滑动到当前一屏数据的最后一条，使界面看起来高度统一，有数据刷新了的感觉
                 */
                int listViewHeight = gpsListView.getHeight();
                // Scrolls back near the start of the new GPS slice, as on the photo page.
                gpsListView.setSelection(currentGpsCount - (listViewHeight / DensityUtil.dip2px(context, 60) - 1));
                // Restores GPS checks; slot 0 is included only when bAllGpsChecked is set.
                for(int i = bAllGpsChecked ? 0 : 1; i < gpsCount + 1; i++){
                    if (i == gpsCheckedValue[i]){
                        upGPSAdapter.setViewCheckBox(i);
                    }
                }
                upGPSAdapter.notifyDataSetChanged();
                refreshLayout.finishLoadmore();
            }
        });
    }

    /**
     * Created in a field initializer on the thread that constructs the activity, so messages run
     * on that thread's looper, where the lists and adapters can be changed. Upload callbacks post
     * here instead of editing rows themselves.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPLOAD_SEND_MSG:
                    // The first event of an upload closes the wait dialog opened by an upload
                    // button; later events find it already null.
                    if (waitDialog != null) {
                        waitDialog.dismiss();
                        waitDialog = null;
                    }
                    UploadEntity uploadEntity = (UploadEntity) msg.obj;
                    // Types 2, 1, 8 and 4 select the photo, video, audio and GPS lists, the same
                    // codes passed to getUploadListByType and upLoadFileNRU.
                    if (uploadEntity.getUploadType() == 2) {
                        // Success, failure and cancel codes change the row's state; any other
                        // value is a plain percent that only setExpandItemPercent handles.
                        if (uploadEntity.getPercent() == UPLOAD_PROCESS_SUCCESS) {
                            changeStateForSuccess(upLoadPhoto, uploadEntity.getFileName());
                        } else if (uploadEntity.getPercent() == UPLOAD_PROCESS_FAILED) {
                            changeStateForFail(upLoadPhoto, uploadEntity.getFileName());
                        } else if (uploadEntity.getPercent() == UPLOAD_PROCESS_CANCEL) {
                            changeStateForNormal(upLoadPhoto, uploadEntity.getFileName());
                        }
                        // The percent is stored for every event. The null check covers an adapter
                        // whose construction failed.
                        if (upPhotoAdapter != null) {
                            setExpandItemPercent(upLoadPhoto, uploadEntity);
                            upPhotoAdapter.notifyDataSetChanged();
                        }
                    } else if (uploadEntity.getUploadType() == 1) {
                        if (uploadEntity.getPercent() == UPLOAD_PROCESS_SUCCESS) {
                            changeStateForSuccess(upLoadVideo, uploadEntity.getFileName());
                        } else if (uploadEntity.getPercent() == UPLOAD_PROCESS_FAILED) {
                            changeStateForFail(upLoadVideo, uploadEntity.getFileName());
                        } else if (uploadEntity.getPercent() == UPLOAD_PROCESS_CANCEL) {
                            changeStateForNormal(upLoadVideo, uploadEntity.getFileName());
                        }
                        if (upVideoAdapter != null) {
                            setExpandItemPercent(upLoadVideo, uploadEntity);
                            upVideoAdapter.notifyDataSetChanged();
                        }
                    } else if (uploadEntity.getUploadType() == 8) {
                        if (uploadEntity.getPercent() == UPLOAD_PROCESS_SUCCESS) {
                            changeStateForSuccess(upLoadAudio, uploadEntity.getFileName());
                        } else if (uploadEntity.getPercent() == UPLOAD_PROCESS_FAILED) {
                            changeStateForFail(upLoadAudio, uploadEntity.getFileName());
                        } else if (uploadEntity.getPercent() == UPLOAD_PROCESS_CANCEL) {
                            changeStateForNormal(upLoadAudio, uploadEntity.getFileName());
                        }
                        if (upAudioAdapter != null) {
                            setExpandItemPercent(upLoadAudio, uploadEntity);
                            upAudioAdapter.notifyDataSetChanged();
                        }
                    } else if (uploadEntity.getUploadType() == 4) {
                        if (uploadEntity.getPercent() == UPLOAD_PROCESS_SUCCESS) {
                            changeStateForSuccess(upLoadGPS, uploadEntity.getFileName());
                        } else if (uploadEntity.getPercent() == UPLOAD_PROCESS_FAILED) {
                            changeStateForFail(upLoadGPS, uploadEntity.getFileName());
                        } else if (uploadEntity.getPercent() == UPLOAD_PROCESS_CANCEL) {
                            changeStateForNormal(upLoadGPS, uploadEntity.getFileName());
                        }
                        if (upGPSAdapter != null) {
                            setExpandItemPercent(upLoadGPS, uploadEntity);
                            upGPSAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case RESET_UPLOAD_STATUS:
                    // A message whose obj is not a Boolean is ignored; otherwise all four pages
                    // are reset with the same flag.
                    if (msg.obj instanceof Boolean) {
                        boolean allowUpload = (Boolean) msg.obj;
                        resetUploadFileStatus(upLoadPhoto, upPhotoAdapter, allowUpload);
                        resetUploadFileStatus(upLoadVideo, upVideoAdapter, allowUpload);
                        resetUploadFileStatus(upLoadAudio, upAudioAdapter, allowUpload);
                        resetUploadFileStatus(upLoadGPS, upGPSAdapter, allowUpload);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Tab views are added in page order and share this activity as click listener; only the first
     * tab starts lit, matching the pager's first page.
     */
    private void initTabIndicator() {

        oneTab = (ChangeColorIconWithTextView) findViewById(R.id.sync_indicator_one);
        twoTab = (ChangeColorIconWithTextView) findViewById(R.id.sync_indicator_two);
        threeTab = (ChangeColorIconWithTextView) findViewById(R.id.sync_indicator_three);
        fourTab = (ChangeColorIconWithTextView) findViewById(R.id.sync_gps_four);

        mTabIndicator.add(oneTab);
        mTabIndicator.add(twoTab);
        mTabIndicator.add(threeTab);
        mTabIndicator.add(fourTab);
        oneTab.setOnClickListener(this);
        twoTab.setOnClickListener(this);
        threeTab.setOnClickListener(this);
        fourTab.setOnClickListener(this);

        oneTab.setIconAlpha(1.0f);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        // Returns true for every item, so items other than home are also reported as handled.
        return true;
    }

    /**
     * Cross-fades the two tabs around a page swipe. At position 0 with offset 0.3 the photo tab
     * gets alpha 0.7 and the video tab 0.3; position + 1 exists because the offset is above 0 only
     * while a next page exists.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        if (positionOffset > 0) {
            ChangeColorIconWithTextView left = mTabIndicator.get(position);
            ChangeColorIconWithTextView right = mTabIndicator.get(position + 1);
            left.setIconAlpha(1 - positionOffset);
            right.setIconAlpha(positionOffset);
        }
    }

    /**
     * Tab alpha is driven only by onPageScrolled and by onClick, so nothing is needed when a page
     * settles.
     */
    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == oneTab.getId()) {
            resetOtherTabs();
            mTabIndicator.get(0).setIconAlpha(1.0f);
            // Tab taps turn every tab off, light the chosen one and jump to its page without
            // animation.
            viewPager.setCurrentItem(0, false);

        } else if (v.getId() == twoTab.getId()) {
            resetOtherTabs();
            mTabIndicator.get(1).setIconAlpha(1.0f);
            viewPager.setCurrentItem(1, false);
        } else if (v.getId() == threeTab.getId()) {
            resetOtherTabs();
            mTabIndicator.get(2).setIconAlpha(1.0f);
            viewPager.setCurrentItem(2, false);
        } else if (v.getId() == fourTab.getId()) {
            resetOtherTabs();
            mTabIndicator.get(3).setIconAlpha(1.0f);
            viewPager.setCurrentItem(3, false);
        } else if (v.getId() == upLoadVideoBtn.getId()) {

            // Debounce: a press at 10,000 ms is accepted, one at 10,500 ms is ignored since 500 is
            // under 800, and one at 10,900 ms is accepted since 900 is not.
            long timeD = System.currentTimeMillis();
            if (timeD - lastClickVideoBtnTime < 800) {
                return;
            } else {
                lastClickVideoBtnTime = timeD;
            }

            upLoadVideoBtn.startAnimation(Utils.getAnimation(100, 0, 0, 0, 50));

            // Nothing is queued unless there is a network and, for MiviBex upload, a login and a
            // finished startup check.
            if (!getUploadReady()) {
                return;
            }

            // When everything is checked but some rows are not loaded yet, those rows are appended
            // for now as checked entries so they are queued too; they are removed again below.
            if (bAllVideoChecked) {
                if (videoCount != videoInfos.size()) {
                    for (int i = videoCount; i < videoInfos.size(); i++) {
                        File file = new File(videoInfos.get(i).szFilePath + "/" + videoInfos.get(i).szFileName);
                        if (!file.exists()) {
                            if (file.getParentFile().exists()) {
                                dbTools.deleteByFileName(videoInfos.get(i).szFileName);
                            }
                        } else {
                            String detail = null;
                            // Unlike load-more, this uses the status cached in videoInfos when the
                            // activity opened.
                            if (videoInfos.get(i).iUpLoadStatus == -1) {
                                detail = getString(R.string.UploadFailed);
                            } else if (videoInfos.get(i).iUpLoadStatus == 0) {
                                detail = getString(R.string.FileNotUpload);
                            } else if (videoInfos.get(i).iUpLoadStatus == 1) {
                                detail = getString(R.string.WaitUpload);
                            } else if (videoInfos.get(i).iUpLoadStatus == 2) {
                                detail = getString(R.string.UploadedSuccessfully);
                            }
                            ExpandItemEntity expandItemEntity = new ExpandItemEntity(videoInfos.get(i).szFileName, detail, false, 0);
                            expandItemEntity.setFilePath(videoInfos.get(i).szFilePath);
                            expandItemEntity.setCheck(true);
                            expandItemEntity.setId(2);
                            expandItemEntity.setpId(1);
                            upLoadVideo.add(expandItemEntity);
                        }
                    }
                }
            }
            // Collects the files to upload; each queued row is marked waiting in the list and gets
            // status 1 in the database.
            List<File> list = new ArrayList<>();
            for (ExpandItemEntity expandItemEntity : upLoadVideo) {
                final File file = new File(expandItemEntity.getFilePath() + "/" + expandItemEntity.getName());
                if (!file.exists()) {
                    continue; // 忽略不存在的文件
                }

                // While an upload is running, rows already waiting, uploading or uploaded are
                // skipped so they are not queued twice; when idle, every checked file row is
                // queued whatever its detail says.
                if (mpu.isUploading()) {
                    // The header row is told apart by its title text and is never queued.
                    if (expandItemEntity.isCheck()
                            && !expandItemEntity.getName().equals(getString(R.string.SyncVideoUploadTitle))) {
                        if (!expandItemEntity.getDetail().equals(getString(R.string.WaitUpload))
                                && !expandItemEntity.getDetail().equals(getString(R.string.UploadedSuccessfully))
                                && !expandItemEntity.getDetail().equals(getString(R.string.Uploading))) {
                            expandItemEntity.setDetail(getString(R.string.WaitUpload));
                            dbTools.updateUploadStatus(file.getName(), 1);
                            list.add(file);
                        }
                    }
                } else {
                    if (expandItemEntity.isCheck()
                            && !expandItemEntity.getName().equals(getString(R.string.SyncVideoUploadTitle))) {
                        expandItemEntity.setDetail(getString(R.string.WaitUpload));
                        dbTools.updateUploadStatus(file.getName(), 1);
                        list.add(file);
                    }
                }
            }
            // Drops the temporary rows. With 50 videos and videoCount 20 the list holds a header
            // plus 20 rows, indexes 0 to 20; 30 are appended, and the loop removes indexes 50 down
            // to 21, leaving 0 to 20.
            if (bAllVideoChecked) {
                if (videoCount != videoInfos.size()) {
                    for (int i = upLoadVideo.size() - 1; i > videoCount; i--) {
                        upLoadVideo.remove(i);
                    }
                }
            }
            // With nothing to queue, the method returns before any dialog or timer starts.
            if (list.size() == 0) {
                return;
            }
            // The wait dialog and timer appear only when no upload was running; the handler closes
            // the dialog on the first event.
            if (!mpu.isUploading()) {
                startTimer();
                waitDialog = new CheckUpdateWaitDialog(this);
                waitDialog.show();
            }

            if (!list.isEmpty()) {
                upVideoAdapter.notifyDataSetChanged();
                // Type 1 is video. A negative start result means the uploader did not start, so
                // the dialog is dismissed here.
                if (upLoadFileNRU(1, list) < 0) {
                    if (waitDialog != null) {
                        waitDialog.dismiss();
                    }
                }
            }

        } else if (v.getId() == upLoadPhotoBtn.getId()) {
            long timeD = System.currentTimeMillis();
            if (timeD - lastClickPhotoBtnTime < 800) {
                return;
            } else {
                lastClickPhotoBtnTime = timeD;
            }

            upLoadPhotoBtn.startAnimation(Utils.getAnimation(100, 0, 0, 0, 50));

            if (!getUploadReady()) {
                return;
            }

            // Photo upload: the same steps as the video button, on photoInfos, photoCount and
            // upLoadPhoto, queued as type 2.
            if (bAllPhotoChecked) {
                if (photoCount != photoInfos.size()) {
                    for (int i = photoCount; i < photoInfos.size(); i++) {
                        File file = new File(photoInfos.get(i).szFilePath + "/" + photoInfos.get(i).szFileName);
                        if (!file.exists()) {
                            if (file.getParentFile().exists()) {
                                dbTools.deleteByFileName(photoInfos.get(i).szFileName);
                            }
                        } else {
                            String detail = null;
                            if (photoInfos.get(i).iUpLoadStatus == -1) {
                                detail = getString(R.string.UploadFailed);
                            } else if (photoInfos.get(i).iUpLoadStatus == 0) {
                                detail = getString(R.string.FileNotUpload);
                            } else if (photoInfos.get(i).iUpLoadStatus == 1) {
                                detail = getString(R.string.WaitUpload);
                            } else if (photoInfos.get(i).iUpLoadStatus == 2) {
                                detail = getString(R.string.UploadedSuccessfully);
                            }
                            ExpandItemEntity expandItemEntity = new ExpandItemEntity(photoInfos.get(i).szFileName, detail, false, 0);
                            expandItemEntity.setFilePath(photoInfos.get(i).szFilePath);
                            expandItemEntity.setCheck(true);
                            expandItemEntity.setId(2);
                            expandItemEntity.setpId(1);
                            upLoadPhoto.add(expandItemEntity);
                        }
                    }
                }
            }
            // Builds the photo queue, applying the same running-upload rule as the video button.
            List<File> list = new ArrayList<>();
            for (ExpandItemEntity expandItemEntity : upLoadPhoto) {
                final File file = new File(expandItemEntity.getFilePath() + "/" + expandItemEntity.getName());
                if (!file.exists()) {
                    continue; // 忽略不存在的文件
                }

                if (mpu.isUploading()) {
                    if (expandItemEntity.isCheck()
                            && !expandItemEntity.getName().equals(getString(R.string.SyncPhotoUploadTitle))) {
                        if (!expandItemEntity.getDetail().equals(getString(R.string.WaitUpload))
                                && !expandItemEntity.getDetail().equals(getString(R.string.UploadedSuccessfully))
                                && !expandItemEntity.getDetail().equals(getString(R.string.Uploading))) {
                            expandItemEntity.setDetail(getString(R.string.WaitUpload));
                            dbTools.updateUploadStatus(file.getName(), 1);
                            list.add(file);
                        }
                    }
                } else {
                    if (expandItemEntity.isCheck()
                            && !expandItemEntity.getName().equals(getString(R.string.SyncPhotoUploadTitle))) {
                        expandItemEntity.setDetail(getString(R.string.WaitUpload));
                        dbTools.updateUploadStatus(file.getName(), 1);
                        list.add(file);
                    }
                }
            }
            // Removes the temporarily appended photo rows past index photoCount.
            if (bAllPhotoChecked) {
                if (photoCount != photoInfos.size()) {
                    for (int i = upLoadPhoto.size() - 1; i > photoCount; i--) {
                        upLoadPhoto.remove(i);
                    }
                }
            }
            if (list.size() == 0) {
                return;
            }
            if (!mpu.isUploading()) {
                startTimer();
                waitDialog = new CheckUpdateWaitDialog(this);
                waitDialog.show();
            }

            if (!list.isEmpty()) {
                upPhotoAdapter.notifyDataSetChanged();
                // Type 2 is photo; on a failed start the dialog is dismissed.
                if (upLoadFileNRU(2, list) < 0) {
                    if (waitDialog != null) {
                        waitDialog.dismiss();
                    }
                }
            }

        } else if (v.getId() == upLoadAudioBtn.getId()) {
            long timeD = System.currentTimeMillis();
            if (timeD - lastClickAudioBtnTime < 800) {
                return;
            } else {
                lastClickAudioBtnTime = timeD;
            }

            upLoadAudioBtn.startAnimation(Utils.getAnimation(100, 0, 0, 0, 50));

            if (!getUploadReady()) {
                return;
            }

            // Audio upload: the same steps as the video button, on audioInfos, audioCount and
            // upLoadAudio, queued as type 8.
            if (bAllAudioChecked) {
                if (audioCount != audioInfos.size()) {
                    for (int i = audioCount; i < audioInfos.size(); i++) {
                        File file = new File(audioInfos.get(i).szFilePath + "/" + audioInfos.get(i).szFileName);
                        if (!file.exists()) {
                            if (file.getParentFile().exists()) {
                                dbTools.deleteByFileName(audioInfos.get(i).szFileName);
                            }
                        } else {
                            String detail = null;
                            if (audioInfos.get(i).iUpLoadStatus == -1) {
                                detail = getString(R.string.UploadFailed);
                            } else if (audioInfos.get(i).iUpLoadStatus == 0) {
                                detail = getString(R.string.FileNotUpload);
                            } else if (audioInfos.get(i).iUpLoadStatus == 1) {
                                detail = getString(R.string.WaitUpload);
                            } else if (audioInfos.get(i).iUpLoadStatus == 2) {
                                detail = getString(R.string.UploadedSuccessfully);
                            }
                            ExpandItemEntity expandItemEntity = new ExpandItemEntity(audioInfos.get(i).szFileName, detail, false, 0);
                            expandItemEntity.setFilePath(audioInfos.get(i).szFilePath);
                            expandItemEntity.setCheck(true);
                            expandItemEntity.setId(2);
                            expandItemEntity.setpId(1);
                            upLoadAudio.add(expandItemEntity);
                        }
                    }
                }
            }
            // Builds the audio queue, applying the same running-upload rule as the video button.
            List<File> list = new ArrayList<>();
            for (ExpandItemEntity expandItemEntity : upLoadAudio) {
                final File file = new File(expandItemEntity.getFilePath() + "/" + expandItemEntity.getName());
                if (!file.exists()) {
                    continue; // 忽略不存在的文件
                }

                if (mpu.isUploading()) {
                    if (expandItemEntity.isCheck()
                            && !expandItemEntity.getName().equals(getString(R.string.SyncAudioUploadTitle))) {
                        if (!expandItemEntity.getDetail().equals(getString(R.string.WaitUpload))
                                && !expandItemEntity.getDetail().equals(getString(R.string.UploadedSuccessfully))
                                && !expandItemEntity.getDetail().equals(getString(R.string.Uploading))) {
                            expandItemEntity.setDetail(getString(R.string.WaitUpload));
                            dbTools.updateUploadStatus(file.getName(), 1);
                            list.add(file);
                        }
                    }
                } else {
                    if (expandItemEntity.isCheck()
                            && !expandItemEntity.getName().equals(getString(R.string.SyncAudioUploadTitle))) {
                        expandItemEntity.setDetail(getString(R.string.WaitUpload));
                        dbTools.updateUploadStatus(file.getName(), 1);
                        list.add(file);
                    }
                }
            }
            if (bAllAudioChecked) {
                if (audioCount != audioInfos.size()) {
                    for (int i = upLoadAudio.size() - 1; i > audioCount; i--) {
                        upLoadAudio.remove(i);
                    }
                }
            }
            if (list.size() == 0) {
                return;
            }
            if (!mpu.isUploading()) {
                startTimer();
                waitDialog = new CheckUpdateWaitDialog(this);
                waitDialog.show();
            }

            if (!list.isEmpty()) {
                upAudioAdapter.notifyDataSetChanged();
                // Type 8 is audio; on a failed start the dialog is dismissed.
                if (upLoadFileNRU(8, list) < 0) {
                    if (waitDialog != null) {
                        waitDialog.dismiss();
                    }
                }
            }

        } else if (v.getId() == upLoadGPSBtn.getId()) {
            long timeD = System.currentTimeMillis();
            if (timeD - lastClickGPSBtnTime < 800) {
                return;
            } else {
                lastClickGPSBtnTime = timeD;
            }

            upLoadGPSBtn.startAnimation(Utils.getAnimation(100, 0, 0, 0, 50));

            if (!getUploadReady()) {
                return;
            }

            // GPS upload: the same steps as the video button, on gpsInfos, gpsCount and upLoadGPS,
            // queued as type 4.
            if (bAllGpsChecked) {
                if (gpsCount != gpsInfos.size()) {
                    for (int i = gpsCount; i < gpsInfos.size(); i++) {
                        File file = new File(gpsInfos.get(i).szFilePath + "/" + gpsInfos.get(i).szFileName);

                        if (!file.exists()) {
                            if (file.getParentFile().exists()) {
                                dbTools.deleteByFileName(gpsInfos.get(i).szFileName);
                            }
                        } else {
                            String detail = null;
                            if (gpsInfos.get(i).iUpLoadStatus == -1) {
                                detail = getString(R.string.UploadFailed);
                            } else if (gpsInfos.get(i).iUpLoadStatus == 0) {
                                detail = getString(R.string.FileNotUpload);
                            } else if (gpsInfos.get(i).iUpLoadStatus == 1) {
                                detail = getString(R.string.WaitUpload);
                            } else if (gpsInfos.get(i).iUpLoadStatus == 2) {
                                detail = getString(R.string.UploadedSuccessfully);
                            }
                            ExpandItemEntity expandItemEntity = new ExpandItemEntity(gpsInfos.get(i).szFileName, detail, false, 0);
                            expandItemEntity.setFilePath(gpsInfos.get(i).szFilePath);
                            expandItemEntity.setCheck(true);
                            expandItemEntity.setId(2);
                            expandItemEntity.setpId(1);
                            upLoadGPS.add(expandItemEntity);
                        }
                    }
                }
            }
            // Builds the GPS queue, applying the same running-upload rule as the video button.
            List<File> list = new ArrayList<>();
            for (ExpandItemEntity expandItemEntity : upLoadGPS) {
                final File file = new File(expandItemEntity.getFilePath() + "/" + expandItemEntity.getName());
                if (!file.exists()) {
                    continue; // 忽略不存在的文件
                }

                if (mpu.isUploading()) {
                    if (expandItemEntity.isCheck()
                            && !expandItemEntity.getName().equals(getString(R.string.SyncGPSUploadTitle))) {
                        if (!expandItemEntity.getDetail().equals(getString(R.string.WaitUpload))
                                && !expandItemEntity.getDetail().equals(getString(R.string.UploadedSuccessfully))
                                && !expandItemEntity.getDetail().equals(getString(R.string.Uploading))) {
                            expandItemEntity.setDetail(getString(R.string.WaitUpload));
                            dbTools.updateUploadStatus(file.getName(), 1);
                            list.add(file);
                        }
                    }
                } else {
                    if (expandItemEntity.isCheck()
                            && !expandItemEntity.getName().equals(getString(R.string.SyncGPSUploadTitle))) {
                        expandItemEntity.setDetail(getString(R.string.WaitUpload));
                        dbTools.updateUploadStatus(file.getName(), 1);
                        list.add(file);
                    }
                }
            }
            if (bAllGpsChecked) {
                if (gpsCount != gpsInfos.size()) {
                    for (int i = upLoadGPS.size() - 1; i > gpsCount; i--) {
                        upLoadGPS.remove(i);
                    }
                }
            }
            if (list.size() == 0) {
                return;
            }
            if (!mpu.isUploading()) {
                startTimer();
                waitDialog = new CheckUpdateWaitDialog(this);
                waitDialog.show();
            }

            if (!list.isEmpty()) {
                upGPSAdapter.notifyDataSetChanged();
                // Type 4 is GPS; on a failed start the dialog is dismissed.
                if (upLoadFileNRU(4, list) < 0) {
                    if (waitDialog != null) {
                        waitDialog.dismiss();
                    }
                }
            }

        }
    }

    /**
     * Sets every tab to alpha 0, so the caller can then light exactly one.
     */
    private void resetOtherTabs() {
        for (int i = 0; i < mTabIndicator.size(); i++) {
            mTabIndicator.get(i).setIconAlpha(0);
        }
    }

    /**
     * A row that is waiting or uploading gets a single-choice dialog to cancel its upload or open
     * it; any other row is opened directly.
     */
    private void checkListLongClick(final UploadListViewAdapter adapter, final ExpandItemEntity entity){
        if (entity.getDetail().equals(context.getString(R.string.WaitUpload))
                || entity.getDetail().equals(context.getString(R.string.Uploading))) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // The holder lets the choice lambda change the selection and the OK lambda read it,
            // since lambdas can only capture effectively final locals; it starts at 0, matching
            // the preselected cancel item.
            AtomicInteger which = new AtomicInteger();
            builder.setTitle(entity.getName());
            builder.setSingleChoiceItems(new String[]{getString(R.string.CancelUpload), getString(R.string.OpenFile)},
                    which.get(), (di, item) -> which.set(item));
            // OK runs the chosen action, where choice 0 is cancel and 1 is open.
            builder.setPositiveButton(R.string.BW_OK, (di, button) -> {
                // 点击确认
                if (which.get() == 0) { // 取消上传
                    cancelUpload(adapter, entity);
                } else { // 查看文件
                    openFile(entity);
                }
            });
            // Cancel just dismisses the dialog.
            builder.setNegativeButton(R.string.BwCancel, null);
            builder.create().show();
        } else { // 查看文件
            openFile(entity);
        }
    }

    /**
     * Takes a waiting or uploading row out of the uploader and returns it to the not-uploaded
     * state in the database, the row and the list; uploaded rows and rows that were never queued
     * only get a toast.
     */
    private void cancelUpload(final UploadListViewAdapter adapter, final ExpandItemEntity entity){
        if (entity.getDetail().equals(context.getString(R.string.UploadedSuccessfully))) {
            ToastUtils.showToast(context, getString(R.string.FileUploaded));
        } else if (!entity.getDetail().equals(context.getString(R.string.WaitUpload))
                && !entity.getDetail().equals(context.getString(R.string.Uploading))) {
            ToastUtils.showToast(context, getString(R.string.FileNotUpload));
        } else {
            String filePath = entity.getFilePath()+"/"+entity.getName();
            // In FTP mode the path is removed from both the upload queue and the failed queue.
            if (mpu.getMpuShareDate().isFTPUpload()) {
                // 将当前文件从上传队列中移除
                FTPManager.getInstance(this).removeFromUploadQueue(filePath);
                FTPManager.getInstance(this).removeFromFailedQueue(filePath);
            }
            else { // 取消上传
                // Otherwise removeElementFromQueue returning true means the file was still
                // waiting; when it returns false, FileSync2 is asked to stop the transfer for that
                // path.
                if (!FileSyncUtils.getFileSyncUtilsInstance(context).removeElementFromQueue(filePath)) {
                    FileSync2.getInstance(context).stopTransfer(filePath);
                    Log.d(TAG, "upload file stop from uploading: " + filePath);
                }
                else {
                    Log.d(TAG, "upload file stop from waiting: " + filePath);
                }
            }
            // Status 0 matches the not-uploaded text shown in the row, and unchecking the row
            // keeps the next button press from queueing it again.
            dbTools.updateUploadStatus(entity.getName(), 0);
            entity.setDetail(getString(R.string.FileNotUpload));
            entity.setCheck(false);
            adapter.notifyDataSetChanged();
            ToastUtils.showToast(context, getString(R.string.SendCloseDialogSuccess)+": "+filePath);
        }
    }

    /**
     * Encrypted JPEGs ending in _ENC.jpg open in PlayEncryptionImageActivity with the full path as
     * extra "filePath", .gps files open nothing, and other files go to
     * PlaybackAndSyncUtils.openFile.
     */
    private void openFile(ExpandItemEntity entity) {
        String filePath = entity.getFilePath() + File.separator + entity.getName();
        if (entity.getName().endsWith("_ENC.jpg")) {
            Intent intent = new Intent(this, PlayEncryptionImageActivity.class);
            intent.putExtra("filePath",filePath);
            startActivity(intent);
        } else if (entity.getName().endsWith(".gps")) { // 无法查看文件
        }
        else {
            PlaybackAndSyncUtils.openFile(this, filePath);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The system can destroy the activity without finish(), so its registrations are undone
        // here too.
        mcu.setFileSyncActivity(null);
        FileSyncUtils.getFileSyncUtilsInstance(this).removeOnFileUploadHandler(this);
        FTPManager.getInstance(this).removeUploadCallback(this);
        // Closes the long-lived dbTools opened in onCreate; nothing in this activity uses it after
        // this point.
        dbTools.close();
        super.onDestroy();
    }

    public void initDownListFile(List<File> downlist) {
    }

    public void initUpListFile(List<File> uplist) {
    }

    public void onDownFileFinsh() {
    }

    public void onUpFileFinsh() {
    }

    public void onProgressUpFile(int currentUp, boolean isCompress) {
    }

    /**
     * Reached from the up arrow via onOptionsItemSelected, and on back through the default
     * Activity handling.
     */
    @Override
    public void finish() {
        mcu.setFileSyncActivity(null);
        FileSyncUtils.getFileSyncUtilsInstance(this).removeOnFileUploadHandler(this);
        FTPManager.getInstance(this).removeUploadCallback(this);
        super.finish();
    }

    /**
     * Loads the photo records, sizes the check slots, and builds the header plus the first slice
     * of rows from the cached statuses.
     */
    private void getUploadPhotoList() {
        photoInfos = getUploadListByType(2);
        // One slot per record plus slot 0 for the header.
        photoCheckedValue = new int[photoInfos.size() + 1];
        if (!photoInfos.isEmpty()) {
            // With 7 photos the first slice is 7, with 45 it is 20; with none the count stays 0
            // and only the header row is added.
            photoCount = Math.min(photoInfos.size(), ONCE_LOAD_NUMBER);
        }

        // The header row always sits at index 0, ahead of every file row.
        upLoadPhoto.add(new ExpandItemEntity(1, 0, getString(R.string.SyncPhotoUploadTitle), "", -1));
        for (int i = 0; i < photoCount; i++) {
            File file = new File(photoInfos.get(i).szFilePath + "/" + photoInfos.get(i).szFileName);
            String detail = null;
            boolean checked = false;
            // As in load-more, a missing file gets no row, so the list can end up shorter than
            // photoCount + 1; its record is deleted only when the folder still exists.
            if (!file.exists()) {
                if (file.getParentFile().exists()) {
                    dbTools.deleteByFileName(photoInfos.get(i).szFileName);
                }
            }
            else {
                if (photoInfos.get(i).iUpLoadStatus == -1) {
                    detail = getString(R.string.UploadFailed);
                } else if (photoInfos.get(i).iUpLoadStatus == 0) {
                    detail = getString(R.string.FileNotUpload);
                } else if (photoInfos.get(i).iUpLoadStatus == 1) {
                    detail = getString(R.string.WaitUpload);
                } else if (photoInfos.get(i).iUpLoadStatus == 2) {
                    detail = getString(R.string.UploadedSuccessfully);
                }
                // Rows start unchecked; the text comes from the status cached in photoInfos, and a
                // status outside -1 to 2 leaves it null.
                ExpandItemEntity expandItemEntity = new ExpandItemEntity(photoInfos.get(i).szFileName, detail, checked, 0);
                expandItemEntity.setFilePath(photoInfos.get(i).szFilePath);
                expandItemEntity.setId(2);
                expandItemEntity.setpId(1);
                upLoadPhoto.add(expandItemEntity);
            }
        }
    }

    /**
     * Video counterpart of getUploadPhotoList, for type 1 records.
     */
    private void getUploadVideoList() {
        videoInfos = getUploadListByType(1);
        videoCheckedValue = new int[videoInfos.size() + 1];
        if (!videoInfos.isEmpty()) {
            videoCount = Math.min(videoInfos.size(), ONCE_LOAD_NUMBER);
        }
        upLoadVideo.add(new ExpandItemEntity(1, 0, getString(R.string.SyncVideoUploadTitle), "", -1));
        for (int i = 0; i < videoCount; i++) {
            File file = new File(videoInfos.get(i).szFilePath + "/" + videoInfos.get(i).szFileName);
            String detail = null;
            boolean checked = false;
            if (!file.exists()) {
                if (file.getParentFile().exists()) {
                    dbTools.deleteByFileName(videoInfos.get(i).szFileName);
                }
            }
            else {
                if (videoInfos.get(i).iUpLoadStatus == -1) {
                    detail = getString(R.string.UploadFailed);
                } else if (videoInfos.get(i).iUpLoadStatus == 0) {
                    detail = getString(R.string.FileNotUpload);
                } else if (videoInfos.get(i).iUpLoadStatus == 1) {
                    detail = getString(R.string.WaitUpload);
                } else if (videoInfos.get(i).iUpLoadStatus == 2) {
                    detail = getString(R.string.UploadedSuccessfully);
                }
                ExpandItemEntity expandItemEntity = new ExpandItemEntity(videoInfos.get(i).szFileName, detail, checked, 0);
                expandItemEntity.setFilePath(videoInfos.get(i).szFilePath);
                expandItemEntity.setId(2);
                expandItemEntity.setpId(1);
                upLoadVideo.add(expandItemEntity);
            }
        }
    }

    /**
     * Audio counterpart of getUploadPhotoList, for type 8 records.
     */
    private void getUploadAudioList() {
        audioInfos = getUploadListByType(8);
        audioCheckedValue = new int[audioInfos.size() + 1];
        if (!audioInfos.isEmpty()) {
            audioCount = Math.min(audioInfos.size(), ONCE_LOAD_NUMBER);
        }
        upLoadAudio.add(new ExpandItemEntity(1, 0, getString(R.string.SyncAudioUploadTitle), "", -1));
        for (int i = 0; i < audioCount; i++) {
            File file = new File(audioInfos.get(i).szFilePath + "/" + audioInfos.get(i).szFileName);
            String detail = null;
            boolean checked = false;
            if (!file.exists()) {
                if (file.getParentFile().exists()) {
                    dbTools.deleteByFileName(audioInfos.get(i).szFileName);
                }
            }
            else {
                if (audioInfos.get(i).iUpLoadStatus == -1) {
                    detail = getString(R.string.UploadFailed);
                } else if (audioInfos.get(i).iUpLoadStatus == 0) {
                    detail = getString(R.string.FileNotUpload);
                } else if (audioInfos.get(i).iUpLoadStatus == 1) {
                    detail = getString(R.string.WaitUpload);
                } else if (audioInfos.get(i).iUpLoadStatus == 2) {
                    detail = getString(R.string.UploadedSuccessfully);
                }
                ExpandItemEntity expandItemEntity = new ExpandItemEntity(audioInfos.get(i).szFileName, detail, checked, 0);
                expandItemEntity.setFilePath(audioInfos.get(i).szFilePath);
                expandItemEntity.setId(2);
                expandItemEntity.setpId(1);
                upLoadAudio.add(expandItemEntity);
            }
        }
    }

    /**
     * GPS counterpart of getUploadPhotoList, for type 4 records.
     */
    private void getUploadPGSList() {
        gpsInfos = getUploadListByType(4);
        gpsCheckedValue = new int[gpsInfos.size() + 1];
        if (!gpsInfos.isEmpty()) {
            gpsCount = Math.min(gpsInfos.size(), ONCE_LOAD_NUMBER);
        }
        upLoadGPS.add(new ExpandItemEntity(1, 0, getString(R.string.SyncGPSUploadTitle), "", -1));
        for (int i = 0; i < gpsCount; i++) {
            File file = new File(gpsInfos.get(i).szFilePath + "/" + gpsInfos.get(i).szFileName);
            String detail = null;
            boolean checked = false;
            if (!file.exists()) {
                if (file.getParentFile().exists()) {
                    dbTools.deleteByFileName(gpsInfos.get(i).szFileName);
                }
            }
            else {
                if (gpsInfos.get(i).iUpLoadStatus == -1) {
                    detail = getString(R.string.UploadFailed);
                } else if (gpsInfos.get(i).iUpLoadStatus == 0) {
                    detail = getString(R.string.FileNotUpload);
                } else if (gpsInfos.get(i).iUpLoadStatus == 1) {
                    detail = getString(R.string.WaitUpload);
                } else if (gpsInfos.get(i).iUpLoadStatus == 2) {
                    detail = getString(R.string.UploadedSuccessfully);
                }
                ExpandItemEntity expandItemEntity = new ExpandItemEntity(gpsInfos.get(i).szFileName, detail, checked, 0);
                expandItemEntity.setFilePath(gpsInfos.get(i).szFilePath);
                expandItemEntity.setId(2);
                expandItemEntity.setpId(1);
                upLoadGPS.add(expandItemEntity);
            }
        }
    }

    /**
     * Queries the records of one media type, leaving out two record folders, and drops repeats
     * whose simplified full path was already seen, keeping the first one in query order.
     */
    private ArrayList<BVDB_StorageFileInfo> getUploadListByType(int type) {
        ArrayList<BVDB_StorageFileInfo> list = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        List<String> args = new ArrayList<>();

        // Each clause starts with AND and takes a LIKE pattern argument; the percent signs let
        // each pattern match any path containing that folder.
        sb.append(" AND FilePath NOT LIKE ?");
        args.add("%/MCP/record/%");

        sb.append(" AND FilePath NOT LIKE ?");
        args.add("%/Android/data/com.mivibex.mcu/record/%");

        String selection = sb.toString();
        String[] selectionArgs = args.toArray(new String[0]);
        // A separate tools object is opened and closed here, so the query does not depend on the
        // activity-wide dbTools.
        StorageFileDBTools dbTools = new StorageFileDBTools(helper);
        dbTools.queryAllFilePath(list, type, selection, selectionArgs);
        dbTools.close();

        ArrayList<BVDB_StorageFileInfo> returnlist = new ArrayList<>();
        Set<String> filePathSet = new HashSet<>();
        // Two records count as duplicates when their folder and name, joined and passed through
        // simplifyPath, give the same string.
        for (BVDB_StorageFileInfo bvdbStorageFileInfo : list) {
            String filePath = BVCommonUtils.simplifyPath(bvdbStorageFileInfo.szFilePath + "/" + bvdbStorageFileInfo.szFileName);
            if (filePathSet.contains(filePath)) {
                continue;
            }
            filePathSet.add(filePath);
            returnlist.add(bvdbStorageFileInfo);
        }

        return returnlist;
    }

    /**
     * Returns the uploader's start result, where below zero means it did not start. Returns -1 when
     * FTP is selected but has no parameters, after showing a toast and resetting the records.
     */
    private int upLoadFileNRU(int uploadFileType, List<File> list) {
        if (mpu.getMpuShareDate().isFTPUpload()) {
            if (mpu.getMpuShareDate().getFtpParam() == null) {
                ToastUtils.showToast(this, getString(R.string.FTPParametersAreEmpty));
                // Puts each file's record back to status 0, undoing the 1 the upload button just
                // wrote.
                for (File file : list) {
                    dbTools.updateUploadStatus(file.getName(), 0);
                }
                return -1;
            }

            // The FTP path queues the whole list at once, then returns startUpload's result.
            FTPManager.getInstance(this).addToUploadQueue(list, uploadFileType);
            return FTPManager.getInstance(this).startUpload();
        }
        else {
            // The other path queues files one at a time, then starts sending from the queue and
            // returns that result.
            for (File file : list) {
                FileSyncUtils.getFileSyncUtilsInstance(this).addToUploadQueue(file, uploadFileType);
            }
            return FileSyncUtils.getFileSyncUtilsInstance(context).uploadFile2FromQueue();
        }
    }

    /**
     * The handler that onUploadProgress posts to; being public, it also lets code holding this
     * activity post a RESET_UPLOAD_STATUS message.
     */
    public Handler getHandler() {
        return handler;
    }

    /**
     * With allowUpload true, failed rows become waiting and negative percents become 0. With
     * false, waiting rows become failed, and uploading rows become failed with percent -1, so a
     * row at 40 percent ends up failed at -1.
     */
    private void resetUploadFileStatus(List<ExpandItemEntity> listExpandItemEntity,
                                       UploadListViewAdapter uploadListViewAdapter, boolean allowUpload) {
        for (ExpandItemEntity expandItemEntity : listExpandItemEntity) {
            if (allowUpload) { // 允许上传文件 重置所有失败的文件的状态
                if (expandItemEntity.getDetail().equals(getString(R.string.UploadFailed))) {
                    expandItemEntity.setDetail(getString(R.string.WaitUpload));
                }
                if (expandItemEntity.getPercent() < 0) {
                    expandItemEntity.setPercent(0);
                }
            } else { // 不允许上传文件
                if (expandItemEntity.getDetail().equals(getString(R.string.Uploading))
                    || expandItemEntity.getDetail().equals(getString(R.string.WaitUpload))) {
                    if (expandItemEntity.getDetail().equals(getString(R.string.Uploading))) {
                        expandItemEntity.setPercent(UPLOAD_PROCESS_FAILED);
                    }
                    expandItemEntity.setDetail(getString(R.string.UploadFailed));
                }
            }
        }
        uploadListViewAdapter.notifyDataSetChanged();
    }

    /**
     * Only the first row with that name changes. It is marked uploaded, so the click listeners
     * leave it alone, and unchecked, so later button presses do not queue it.
     */
    private void changeStateForSuccess(final List<ExpandItemEntity> listExpandItemEntity, final String fileName) {
        for (ExpandItemEntity expandItemEntity : listExpandItemEntity) {
            if (expandItemEntity.getName().equals(fileName)) {
                expandItemEntity.setDetail(getString(R.string.UploadedSuccessfully));
                expandItemEntity.setUploadSuccess(true);
                expandItemEntity.setCheck(false);
                break;
            }
        }
    }

    /**
     * Blocks returnClickable for up to 3 seconds, checking every 100 ms; if the dialog is
     * dismissed after 0.5 seconds, the next tick cancels the timer and restores the flag.
     */
    private void startTimer() {
        closeTimer();
        returnClickable = false;
        timer = new CountDownTimer(3000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (waitDialog == null || !waitDialog.isShowing()) {
                    closeTimer();
                    returnClickable = true;
                }
            }

            @Override
            public void onFinish() {
                closeTimer();
                returnClickable = true;
            }
        }.start();
    }

    /**
     * Cancels and forgets the running countdown, if any; calling it with no timer does nothing.
     */
    private void closeTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Marks the first row with that name as failed. When auto re-upload is on, the row is also
     * unchecked so the button does not queue it again.
     */
    private void changeStateForFail(final List<ExpandItemEntity> listExpandItemEntity, final String fileName) {
        for (ExpandItemEntity expandItemEntity : listExpandItemEntity) {
            if (expandItemEntity.getName().equals(fileName)) {
                expandItemEntity.setDetail(getString(R.string.UploadFailed));
                if (mpu.getMpuShareDate().isAutoReUpload()) {
                    expandItemEntity.setCheck(false);
                }
                break;
            }
        }
    }

    /**
     * Used for pause and cancel results: the first row with that name goes back to not uploaded
     * and is unchecked.
     */
    private void changeStateForNormal(final List<ExpandItemEntity> listExpandItemEntity, final String fileName) {
        for (final ExpandItemEntity expandItemEntity : listExpandItemEntity) {
            if (expandItemEntity.getName().equals(fileName)) {
                expandItemEntity.setDetail(getString(R.string.FileNotUpload));
                expandItemEntity.setCheck(false);
                break;
            }
        }
    }

    /**
     * Can be called from the uploader's side; it only wraps the values and posts them, and all row
     * changes happen later in the handler.
     */
    @Override
    public void onUploadProgress(final String fileName, final int uploadFileType, final int percent) {
        final UploadEntity uploadEntity = new UploadEntity();
        uploadEntity.setFileName(fileName);
        uploadEntity.setPercent(percent);
        uploadEntity.setUploadType(uploadFileType);
        BVHandlerUtils.sendMessage(getHandler(), UPLOAD_SEND_MSG, uploadEntity);
    }

    /**
     * The second callback signature only reorders the arguments and forwards to the one above.
     */
    @Override
    public void onUploadProgress(final int uploadFileType, final String fileName, final int percent) {
        onUploadProgress(fileName, uploadFileType, percent);
    }

    // 上传结束（成功、暂停、取消或失败）后调用
    @Override
    public void onUploadResult(String fileName, String serverFilePath, int uploadFileType, int percent) {
        // 上传成功
        if (percent == 0) {
            // Result codes become handler percents: 0 becomes 101, 1 and 3 become -2, and anything
            // else, including 2, becomes -1. The row then reads uploaded, not uploaded or failed.
            onUploadProgress(uploadFileType, fileName, UPLOAD_PROCESS_SUCCESS);
        } else if (percent == 1) { // 上传暂停
            Log.d(TAG, "file upload pause. file: " + fileName);
            onUploadProgress(uploadFileType, fileName, UPLOAD_PROCESS_CANCEL);
        }
        else if (percent == 3) { // 上传取消
            Log.d(TAG, "file upload cancel. file: " + fileName);
            onUploadProgress(uploadFileType, fileName, UPLOAD_PROCESS_CANCEL);
        }
        else { // 上传失败 上传异常
            onUploadProgress(uploadFileType, fileName, UPLOAD_PROCESS_FAILED);
        }
    }

    /**
     * Stores the percent on the first row with that name; an empty name is logged and ignored.
     */
    private void setExpandItemPercent(final List<ExpandItemEntity> listExpandItemEntity, UploadEntity uploadEntity) {
        if (TextUtils.isEmpty(uploadEntity.getFileName())) {
            Log.e(TAG, "file name is null");
            return;
        }
        String fileName = uploadEntity.getFileName();
        for (ExpandItemEntity expandItemEntity : listExpandItemEntity) {
            if (fileName.equals(expandItemEntity.getName())) {
                expandItemEntity.setPercent(uploadEntity.getPercent());
                // Only real progress changes the text: 45 switches the row to Uploading, while 0,
                // 100 and the codes 101, -1 and -2 keep the text the handler just set.
                if (expandItemEntity.getPercent() > 0 &&
                        expandItemEntity.getPercent() < 100) {
                    expandItemEntity.setDetail(getString(R.string.Uploading));
                }
                break;
            }
        }
    }

    /**
     * 检查是否可以进行文件上传
     * @return true 允许进行文件上传 false 不允许进行文件上传
     */
    private boolean getUploadReady() {
        // The network check comes first, and the login and startup checks apply only to MiviBex
        // upload.
        if (!NetworkTools.isNetworkAvailable(this)) {
            ToastUtils.showToastInCenter(this, getString(R.string.soft_update_no_network));
            return false;
        }

        if (mpu.getMpuShareDate().isMiviBexUpload()) {
            if (!mcu.getMcuShareDate().isLogin()) {
                Toast.makeText(this, getString(R.string.Please_login_first), Toast.LENGTH_SHORT).show();
                return false;
            }

            if (!mcu.getMcuShareDate().isStartupAndCheckUploadFileTimerEnded()) {
                ToastUtils.showToast(this, getString(R.string.WaitForCheckUploadFileState));
                return false;
            }
        }
        return true;
    }

    /**
     * Lets other code read or replace the dialog that the handler dismisses on the first upload
     * event.
     */
    public CheckUpdateWaitDialog getWaitDialog() {
        return waitDialog;
    }

    public void setWaitDialog(CheckUpdateWaitDialog waitDialog) {
        this.waitDialog = waitDialog;
    }

}
