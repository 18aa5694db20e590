/*
 * Lists locally stored video, photo and audio files on three swipeable pages, lets the user select
 * files by long press, and queues the selected files for upload. onCreate builds the pages, fills
 * each list from database records whose file still exists on disk, and then registers this
 * activity as an upload listener with the shared FileSyncUtils instance; finish and onDestroy
 * unregister it. Upload reports reach onUploadProgress, are wrapped in an UploadEntity and handed
 * to handler, which updates the matching list entry and adapter. The type codes 1 (video), 2
 * (photo) and 8 (audio) are used the same way in the database query, the upload queue and the
 * progress callback. Upload state is kept as localized strings and compared by string equality.
 */
package com.mivibex.mcu;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.jaeger.library.StatusBarUtil;
import com.mivibex.adapter.BVDB_StorageFileInfo;
import com.mivibex.adapter.FilePlaybackAndSyncAdapter;
import com.mivibex.adapter.ViewPagerAdapter;
import com.mivibex.bigwheel.file.FileOpenUtils;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.bigwheel.util.BVHandlerUtils;
import com.mivibex.common.NetworkTools;
import com.mivibex.common.Utils;
import com.mivibex.entity.FilePlaybackAndSyncFileListEntity;
import com.mivibex.service.MCUApplication;
import com.mivibex.service.MPUApplication;
import com.mivibex.sqlite.MCUDBHelper;
import com.mivibex.sqlite.StorageFileDBTools;
import com.mivibex.sync.FileSyncUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件回放
 *
 */

public class FileSyncAndPlaybackActivity extends MainBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, ViewPager.OnPageChangeListener,
        FileSyncUtils.OnFileUploadHandler
{

    private static final String TAG = "FileSyncAndPlaybackActivity";

    /**
     * UI控件
     */
    private LinearLayout backLayout;//返回按钮

    private ListView videoListView, photoListView, audioListView; //文件列表
    private ImageButton videoSyncImageButton, photoSyncImageButton, audioSyncImageButton; //上传ImageButton
    private FilePlaybackAndSyncAdapter videoListAdapter, photoListAdapter, audioListAdapter;
    private View videoView, photoView, audioView;//滑动视图
    private Button videoButton, photoButton, audioButton;//标题按钮组
    private View oneView, twoView, threeView;//下侧指示线
    private ViewPager fileViewPager;//滑动视图
    /**
     * Page order fixes the page indexes: 0 is video, 1 is photo and 2 is audio. The title buttons
     * in onClick and the indicator lines in onPageScrolled rely on this order.
     */
    private ArrayList<View> views = new ArrayList<View>();
    private ViewPagerAdapter viewPagerAdapter;

    /**
     * The what code of progress messages. onUploadProgress sends it and handler acts only on
     * messages carrying it.
     */
    private static final int UPLOAD_SEND_MSG = 1;

    /**
     * Used only to build dbTools, which runs the record queries and the upload status updates.
     */
    private MCUDBHelper helper;

    private StorageFileDBTools dbTools;

    /**
     * mcu supplies the login state checked before an upload; mpu supplies isUploading and the auto
     * re-upload setting.
     */
    private MCUApplication mcu;
    private MPUApplication mpu;

    /**
     * The three lists back the three ListViews by position: onItemClick and onItemLongClick index
     * them with the row position. Entries are changed in place, and the adapter is then told to
     * redraw.
     */
    private ArrayList<FilePlaybackAndSyncFileListEntity> photoFileList = new ArrayList<>();
    private ArrayList<FilePlaybackAndSyncFileListEntity> audioFileList = new ArrayList<>();
    private ArrayList<FilePlaybackAndSyncFileListEntity> videoFileList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setColor(FileSyncAndPlaybackActivity.this, getResources().getColor(R.color.bw_main_title_bg), 0);
        setContentView(R.layout.file_sync_and_playback_activity);

        helper = new MCUDBHelper(getApplicationContext());
        dbTools = new StorageFileDBTools(helper);
        mcu = (MCUApplication) getApplication();
        mpu = mcu.getMPUApplication();

        // initView must run first, because initData attaches listeners and adapters to the views
        // it finds. The upload listener is registered last, so progress reports only arrive once
        // the lists and adapters exist.
        initView();
        initData();
        FileSyncUtils.getFileSyncUtilsInstance(FileSyncAndPlaybackActivity.this).addOnFileUploadHandler(this);
    }

    private void initView() {
        backLayout = findViewById(R.id.file_sync_playback_layout);

        videoButton = findViewById(R.id.sync_playback_indicator_one);
        photoButton = findViewById(R.id.sync_playback_indicator_two);
        audioButton = findViewById(R.id.sync_playback_indicator_three);

        oneView = findViewById(R.id.sync_playback_index_one);
        twoView = findViewById(R.id.sync_playback_index_two);
        threeView = findViewById(R.id.sync_playback_index_three);

        LayoutInflater mInflater = LayoutInflater.from(this);
        // Each page is inflated without a parent and kept in a field, so its list and upload
        // button can be reached directly. The ViewPager adapter later places it in the pager.
        videoView = mInflater.inflate(R.layout.sync_video_playback_pager, null);
        videoListView = videoView.findViewById(R.id.video_sync_playback_list);
        videoSyncImageButton = videoView.findViewById(R.id.video_sync_playback_up);//上传ImageButton

        //照片
        photoView = mInflater.inflate(R.layout.sync_photo_playback_pager, null);
        photoListView = photoView.findViewById(R.id.photo_sync_playback_list);
        photoSyncImageButton = photoView.findViewById(R.id.photo_sync_playback_up);

        //语音
        audioView = mInflater.inflate(R.layout.sync_audio_playback_pager, null);
        audioListView = audioView.findViewById(R.id.audio_sync_playback_list);
        audioSyncImageButton = audioView.findViewById(R.id.audio_sync_playback_up);

        fileViewPager = findViewById(R.id.sync_playback_view_pager);

        views.add(videoView);
        views.add(photoView);
        views.add(audioView);

        viewPagerAdapter = new ViewPagerAdapter(views);

        // With only three pages, a limit of three keeps every page retained while the user
        // switches between them.
        fileViewPager.setOffscreenPageLimit(3);
        fileViewPager.setAdapter(viewPagerAdapter);
        // This listener only drives the indicator lines under the title buttons, through
        // onPageScrolled.
        fileViewPager.setOnPageChangeListener(FileSyncAndPlaybackActivity.this);
    }

    public void initData() {
        backLayout.setOnClickListener(FileSyncAndPlaybackActivity.this);
        videoSyncImageButton.setOnClickListener(FileSyncAndPlaybackActivity.this);
        photoSyncImageButton.setOnClickListener(FileSyncAndPlaybackActivity.this);
        audioSyncImageButton.setOnClickListener(FileSyncAndPlaybackActivity.this);
        videoButton.setOnClickListener(FileSyncAndPlaybackActivity.this);
        photoButton.setOnClickListener(FileSyncAndPlaybackActivity.this);
        audioButton.setOnClickListener(FileSyncAndPlaybackActivity.this);

        // Each loader builds its list and sets its adapter before the item listeners below are
        // attached.
        getUploadPhotoList();
        getUploadVideoList();
        getUploadAudioList();

        //视频
        videoListView.setOnItemClickListener(FileSyncAndPlaybackActivity.this);
        videoListView.setOnItemLongClickListener(FileSyncAndPlaybackActivity.this);

        //照片
        photoListView.setOnItemClickListener(FileSyncAndPlaybackActivity.this);
        photoListView.setOnItemLongClickListener(FileSyncAndPlaybackActivity.this);

        //语音
        audioListView.setOnItemClickListener(FileSyncAndPlaybackActivity.this);
        audioListView.setOnItemLongClickListener(FileSyncAndPlaybackActivity.this);
    }

    /**
     * 获取上传照片列表
     */
    private void getUploadPhotoList() {
        //获取本地所有照片
        ArrayList<BVDB_StorageFileInfo> all = new ArrayList<BVDB_StorageFileInfo>();
        // Fills all with the stored records of type 2. The same code is passed as the upload type
        // for photos, so progress reports for photos carry type 2.
        dbTools.queryAllFilePath(all, 2, "");
        for (BVDB_StorageFileInfo bF : all) {
            //判断本地是否存在照片
            File exitsFile = new File(bF.szFilePath + "/" + bF.szFileName);
            if (!exitsFile.exists()) {
                continue;
            }
            String uploadStatus = null;

            // Stored codes map to labels as -1 failed, 0 not uploaded, 1 waiting and 2 uploaded.
            // Any other code leaves uploadStatus null. onClick writes code 1 when it queues a
            // file, which matches the waiting label used here.
            if (bF.iUpLoadStatus == -1) {
                uploadStatus = getString(R.string.UploadFailed);
            } else if (bF.iUpLoadStatus == 0) {
                uploadStatus = getString(R.string.FileNotUpload);
            } else if (bF.iUpLoadStatus == 1) {
                uploadStatus = getString(R.string.WaitUpload);
            } else if (bF.iUpLoadStatus == 2) {
                uploadStatus = getString(R.string.UploadedSuccessfully);
            }
            FilePlaybackAndSyncFileListEntity entity = new FilePlaybackAndSyncFileListEntity
                    (bF.szFileName, bF.szFilePath + "/" + bF.szFileName, uploadStatus, false, 1);
            photoFileList.add(entity);
        }

        // The adapter is created once here. Later changes mutate entries in photoFileList and then
        // call notifyDataSetChanged.
        photoListAdapter = new FilePlaybackAndSyncAdapter(FileSyncAndPlaybackActivity.this, photoFileList);
        photoListView.setAdapter(photoListAdapter);
    }

    private void getUploadVideoList() {
        //获取本地所有视频
        ArrayList<BVDB_StorageFileInfo> all = new ArrayList<BVDB_StorageFileInfo>();
        // Type 1 selects video records, the same code that upLoadFileNRU receives for videos.
        dbTools.queryAllFilePath(all, 1, "");
        int count = all.size();
        for (BVDB_StorageFileInfo bF : all) {
            //判断本地是否存在视频
            File exitsFile = new File(bF.szFilePath + "/" + bF.szFileName);
            if (!exitsFile.exists()) {
                continue;
            }

            String uploadStatus = null;

            if (bF.iUpLoadStatus == -1) {
                uploadStatus = getString(R.string.UploadFailed);
            } else if (bF.iUpLoadStatus == 0) {
                uploadStatus = getString(R.string.FileNotUpload);
            } else if (bF.iUpLoadStatus == 1) {
                uploadStatus = getString(R.string.WaitUpload);
            } else if (bF.iUpLoadStatus == 2) {
                uploadStatus = getString(R.string.UploadedSuccessfully);
            }
            FilePlaybackAndSyncFileListEntity entity = new FilePlaybackAndSyncFileListEntity
                    (bF.szFileName, bF.szFilePath + "/" + bF.szFileName, uploadStatus, false, 1);
            videoFileList.add(entity);
        }

        //设置填充列表内容
        videoListAdapter = new FilePlaybackAndSyncAdapter(FileSyncAndPlaybackActivity.this, videoFileList);
        videoListView.setAdapter(videoListAdapter);
    }

    private void getUploadAudioList() {
        //获取本地所有语音
        ArrayList<BVDB_StorageFileInfo> all = new ArrayList<BVDB_StorageFileInfo>();
        // Type 8 selects audio records, the same code that upLoadFileNRU receives for audio.
        dbTools.queryAllFilePath(all, 8, "");
        for (BVDB_StorageFileInfo bF : all) {
            //判断本地是否存在语音
            File exitsFile = new File(bF.szFilePath + "/" + bF.szFileName);
            if (!exitsFile.exists()) {
                continue;
            }
            String uploadStatus = null;

            if (bF.iUpLoadStatus == -1) {
                uploadStatus = getString(R.string.UploadFailed);
            } else if (bF.iUpLoadStatus == 0) {
                uploadStatus = getString(R.string.FileNotUpload);
            } else if (bF.iUpLoadStatus == 1) {
                uploadStatus = getString(R.string.WaitUpload);
            } else if (bF.iUpLoadStatus == 2) {
                uploadStatus = getString(R.string.UploadedSuccessfully);
            }

            FilePlaybackAndSyncFileListEntity entity = new FilePlaybackAndSyncFileListEntity
                    (bF.szFileName, bF.szFilePath + "/" + bF.szFileName, uploadStatus, false, 1);
            audioFileList.add(entity);

        }

        audioListAdapter = new FilePlaybackAndSyncAdapter(FileSyncAndPlaybackActivity.this, audioFileList);
        audioListView.setAdapter(audioListAdapter);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the id of the clicked view, compared with the id of each field. The first
        // match wins.
        if (v.getId() == backLayout.getId()) {
            //返回主页面
            finish();
        } else if (v.getId() == videoButton.getId()) {
            //视频列表显示
            fileViewPager.setCurrentItem(0, false);
        } else if (v.getId() == photoButton.getId()) {
            //照片列表显示
            fileViewPager.setCurrentItem(1, false);
        } else if (v.getId() == audioButton.getId()) {
            //语音列表显示
            fileViewPager.setCurrentItem(2, false);
        } else if (v.getId() == videoSyncImageButton.getId()) {
            //视频上传
            videoSyncImageButton.startAnimation(Utils.getAnimation(100, 0, 0, 0, 50));
            //判断是否可以上传
            if (!getUploadReady()) {
                return;
            }
            ArrayList<File> listUpload = new ArrayList<>();
            File file;
            //如果正在上传添加到上传列表中
            for (FilePlaybackAndSyncFileListEntity entity : videoFileList) {
                file = new File(entity.getFilePath());
                // Selected entries are queued, except one whose name equals the upload title
                // string. While an upload is already running, entries that are waiting, uploaded
                // or uploading are skipped so they are not queued twice. When idle, every selected
                // entry is queued whatever its label. Example: three selected entries labeled
                // failed, waiting and not uploaded give three queued files when idle, but only the
                // failed and not uploaded ones during an upload.
                if (mpu.isUploading() && entity.isCheck() && !entity.getFileName().equals(getString(R.string.SyncVideoUploadTitle))) {
                    if (entity.getUpdateStatus().equals(getString(R.string.WaitUpload))
                            || entity.getUpdateStatus().equals(getString(R.string.UploadedSuccessfully))
                            || entity.getUpdateStatus().equals(getString(R.string.Uploading))) {
                        continue;
                    }
                    entity.setUploadStatus(getString(R.string.WaitUpload));
                    // The status row is found by file name alone. Code 1 is the stored form of the
                    // waiting label.
                    dbTools.updateUploadStatus(file.getName(), 1);
                    listUpload.add(file);
                } else if (!mpu.isUploading() && entity.isCheck() && !entity.getFileName().equals(getString(R.string.SyncVideoUploadTitle))) {
                    entity.setUploadStatus(getString(R.string.WaitUpload));
                    dbTools.updateUploadStatus(file.getName(), 1);
                    listUpload.add(file);
                }
            }

            // With nothing selected, the method returns without redrawing. Past this point the
            // list is never empty.
            if (listUpload.size() == 0) {
                return;
            }

            if (!listUpload.isEmpty()) {
                videoListAdapter.notifyDataSetChanged();
                // Redrawing first shows the new waiting labels before the queue starts.
                upLoadFileNRU(1, listUpload);
            }
        } else if (v.getId() == photoSyncImageButton.getId()) {
            //照片上传
            photoSyncImageButton.startAnimation(Utils.getAnimation(100, 0, 0, 0, 50));
            //判断是否可以上传
            if (!getUploadReady()) {
                return;
            }
            ArrayList<File> listUpload = new ArrayList<>();
            //如果正在上传添加到上传列表中
            File file;
            for (FilePlaybackAndSyncFileListEntity entity : photoFileList) {
                file = new File(entity.getFilePath());
                // Same selection rules as the video branch, with the photo title string excluded
                // and type 2 queued.
                if (mpu.isUploading() && entity.isCheck() && !entity.getFileName().equals(getString(R.string.SyncPhotoUploadTitle))) {
                    if (entity.getUpdateStatus().equals(getString(R.string.WaitUpload))
                            || entity.getUpdateStatus().equals(getString(R.string.UploadedSuccessfully))
                            || entity.getUpdateStatus().equals(getString(R.string.Uploading))) {
                        continue;
                    }
                    entity.setUploadStatus(getString(R.string.WaitUpload));
                    dbTools.updateUploadStatus(file.getName(), 1);
                    listUpload.add(file);
                } else if (!mpu.isUploading() && entity.isCheck() && !entity.getFileName().equals(getString(R.string.SyncPhotoUploadTitle))) {
                    entity.setUploadStatus(getString(R.string.WaitUpload));
                    dbTools.updateUploadStatus(file.getName(), 1);
                    listUpload.add(file);
                }
            }

            if (listUpload.size() == 0) {
                return;
            }

            if (!listUpload.isEmpty()) {
                photoListAdapter.notifyDataSetChanged();
                upLoadFileNRU(2, listUpload);
            }
        } else if (v.getId() == audioSyncImageButton.getId()) {
            //音频上传
            audioSyncImageButton.startAnimation(Utils.getAnimation(100, 0, 0, 0, 50));
            //判断是否可以上传
            if (!getUploadReady()) {
                return;
            }
            ArrayList<File> listUpload = new ArrayList<>();
            //如果正在上传添加到上传列表中
            File file;
            for (FilePlaybackAndSyncFileListEntity entity : audioFileList) {
                file = new File(entity.getFilePath());
                // Same selection rules as the video branch, with the audio title string excluded
                // and type 8 queued.
                if (mpu.isUploading() && entity.isCheck() && !entity.getFileName().equals(getString(R.string.SyncAudioUploadTitle))) {
                    if (entity.getUpdateStatus().equals(getString(R.string.WaitUpload))
                            || entity.getUpdateStatus().equals(getString(R.string.UploadedSuccessfully))
                            || entity.getUpdateStatus().equals(getString(R.string.Uploading))) {
                        continue;
                    }
                    entity.setUploadStatus(getString(R.string.WaitUpload));
                    dbTools.updateUploadStatus(file.getName(), 1);
                    listUpload.add(file);
                } else if (!mpu.isUploading() && entity.isCheck() && !entity.getFileName().equals(getString(R.string.SyncAudioUploadTitle))) {
                    entity.setUploadStatus(getString(R.string.WaitUpload));
                    dbTools.updateUploadStatus(file.getName(), 1);
                    listUpload.add(file);
                }
            }

            if (listUpload.size() == 0) {
                return;
            }

            if (!listUpload.isEmpty()) {
                audioListAdapter.notifyDataSetChanged();
                upLoadFileNRU(8, listUpload);
            }
        }
    }

    /**
     * 判断是否可以上传
     *
     * @return 有网络且已登录时返回true
     */
    private boolean getUploadReady() {
        // Network is checked before login. Each failed check shows its own toast and refuses the
        // upload.
        if (!NetworkTools.isNetworkAvailable(FileSyncAndPlaybackActivity.this)) {
            //如果不存在网络环境
            ToastUtils.showToastInCenter(FileSyncAndPlaybackActivity.this, getString(R.string.soft_update_no_network));
            return false;
        }

        if (!mcu.getMcuShareDate().isLogin()) {
            //如果未登录
            Toast.makeText(FileSyncAndPlaybackActivity.this, getString(R.string.Please_login_first), Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * Adds each file with its type to the shared upload queue, then asks the queue to start
     * uploading. The int it returns comes from uploadFile2FromQueue, and all callers ignore it.
     */
    private int upLoadFileNRU(int type, List<File> listUpload) {
        for (File file : listUpload) {
            FileSyncUtils.getFileSyncUtilsInstance(FileSyncAndPlaybackActivity.this).addToUploadQueue(file, type);
        }

        return FileSyncUtils.getFileSyncUtilsInstance(getApplicationContext()).uploadFile2FromQueue();
    }

    /**
     * Only the first entry with a matching name is updated. Clearing the selection keeps a
     * finished file out of the next upload press, and the uploaded label also blocks it from being
     * selected again by long press.
     */
    private void changeStateForSuccess(List<FilePlaybackAndSyncFileListEntity> list, String fileName) {
        for (FilePlaybackAndSyncFileListEntity entity : list) {
            if (entity.getFileName().equals(fileName)) {
                entity.setUploadStatus(getString(R.string.UploadedSuccessfully));
                entity.setOk(true);
                entity.setCheck(false);
                break;
            }
        }
    }

    /**
     * The selection is cleared only when auto re-upload is on. Otherwise the entry stays selected,
     * so the next upload press queues it again.
     */
    private void changeStateForFail(List<FilePlaybackAndSyncFileListEntity> list, String fileName) {
        for (FilePlaybackAndSyncFileListEntity entity : list) {
            if (entity.getFileName().equals(fileName)) {
                entity.setUploadStatus(getString(R.string.UploadFailed));
                if (mpu.getMpuShareDate().isAutoReUpload()) {
                    entity.setCheck(false);
                }
                break;
            }
        }
    }

    /**
     * 文件上传进度回调
     *
     * @param uploadType 上传类型 1视频列表 2照片列表 8:语音
     * @param fileName   上传文件名
     * @param precent    上传进度
     */
    @Override
    public void onUploadProgress(int uploadType, String fileName, int precent) {
        // Copies the report into a new object and passes it through handler, so the list changes
        // run on the handler's thread and not inside this callback.
        UploadEntity entity = new UploadEntity();
        entity.setFileName(fileName);
        entity.setPercent(precent);
        entity.setUploadType(uploadType);
        BVHandlerUtils.sendMessage(handler, UPLOAD_SEND_MSG, entity);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // position is the page at the left edge of the screen. While dragging from video toward
        // photo, the video line stays highlighted until the photo page is fully in place.
        if (position == 0) {
            oneView.setBackground(getDrawable(R.color.bw_BadgeBlue));
            twoView.setBackground(getDrawable(R.color.bw_transparent));
            threeView.setBackground(getDrawable(R.color.bw_transparent));
        } else if (position == 1) {
            oneView.setBackground(getDrawable(R.color.bw_transparent));
            twoView.setBackground(getDrawable(R.color.bw_BadgeBlue));
            threeView.setBackground(getDrawable(R.color.bw_transparent));
        } else if (position == 2) {
            oneView.setBackground(getDrawable(R.color.bw_transparent));
            twoView.setBackground(getDrawable(R.color.bw_transparent));
            threeView.setBackground(getDrawable(R.color.bw_BadgeBlue));
        }
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list is identified by the parent's id, and position indexes the matching backing
        // list directly.
        if (parent.getId() == videoListView.getId()) {
            FileOpenUtils.openFile(getApplicationContext(), videoFileList.get(position).getFilePath());
        } else if (parent.getId() == photoListView.getId()) {
            FileOpenUtils.openFile(getApplicationContext(), photoFileList.get(position).getFilePath());
        } else if (parent.getId() == audioListView.getId()) {
            FileOpenUtils.openFile(getApplicationContext(), audioFileList.get(position).getFilePath());
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getId() == videoListView.getId()) {
            // Entries labeled waiting or uploaded cannot be toggled; the long press is consumed
            // without a change. Entries labeled uploading can still be toggled.
            if (videoFileList.get(position).getUpdateStatus().equals(getString(R.string.WaitUpload)) ||
                    videoFileList.get(position).getUpdateStatus().equals(getString(R.string.UploadedSuccessfully))) {
                return true;
            }

            // Toggles the selection that onClick reads when building the upload list.
            if (videoFileList.get(position).isCheck()) {
                videoFileList.get(position).setCheck(false);
            } else {
                videoFileList.get(position).setCheck(true);
            }
            videoListAdapter.notifyDataSetChanged();

        } else if (parent.getId() == photoListView.getId()) {
            if (photoFileList.get(position).getUpdateStatus().equals(getString(R.string.WaitUpload)) ||
                    photoFileList.get(position).getUpdateStatus().equals(getString(R.string.UploadedSuccessfully))) {
                return true;
            }

            if (photoFileList.get(position).isCheck()) {
                photoFileList.get(position).setCheck(false);
            } else {
                photoFileList.get(position).setCheck(true);
            }
            photoListAdapter.notifyDataSetChanged();

        } else if (parent.getId() == audioListView.getId()) {
            if (audioFileList.get(position).getUpdateStatus().equals(getString(R.string.WaitUpload)) ||
                    audioFileList.get(position).getUpdateStatus().equals(getString(R.string.UploadedSuccessfully))) {
                return true;
            }

            if (audioFileList.get(position).isCheck()) {
                audioFileList.get(position).setCheck(false);
            } else {
                audioFileList.get(position).setCheck(true);
            }
            audioListAdapter.notifyDataSetChanged();

        }
        // Returning true consumes every long press, so no item click follows it.
        return true;
    }

    @Override
    public void finish() {
        super.finish();
        // Unregistering as soon as the screen closes stops further progress callbacks to this
        // activity. onDestroy repeats the call.
        FileSyncUtils.getFileSyncUtilsInstance(FileSyncAndPlaybackActivity.this).removeOnFileUploadHandler(this);
    }

    @Override
    protected void onDestroy() {
        // Also covers a destroy without finish, such as a configuration change.
        FileSyncUtils.getFileSyncUtilsInstance(FileSyncAndPlaybackActivity.this).removeOnFileUploadHandler(this);
        super.onDestroy();
    }

    /**
     * Carries one progress report (file name, percent and type code) from onUploadProgress to
     * handler.
     */
    private class UploadEntity {
        private String fileName;
        private int percent;
        private int uploadType;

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
     * Created during the activity's construction, so it uses that thread's looper. Messages with
     * any other what code, or with an unknown type code, change nothing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == UPLOAD_SEND_MSG) {
                UploadEntity entity = (UploadEntity) msg.obj;
                //进度101表示上传成功，-1表示上传失败
                if (entity.getUploadType() == 2) {
                    if (entity.getPercent() == 101) {
                        changeStateForSuccess(photoFileList, entity.getFileName());
                    } else if (entity.getPercent() == -1) {
                        changeStateForFail(photoFileList, entity.getFileName());
                    }
                    // The null check skips the redraw if a report arrives before this adapter
                    // exists.
                    if (photoListAdapter != null) {
                        // The adapter also receives the final values 101 and -1, not only the ones
                        // in between. It redraws after the entry's label has been changed above.
                        photoListAdapter.setPercent(entity.getFileName(), entity.getPercent());
                        photoListAdapter.notifyDataSetChanged();
                    }
                } else if (entity.getUploadType() == 1) {
                    if (entity.getPercent() == 101) {
                        changeStateForSuccess(videoFileList, entity.getFileName());
                    } else if (entity.getPercent() == -1) {
                        changeStateForFail(videoFileList, entity.getFileName());
                    }

                    if (videoListAdapter != null) {
                        videoListAdapter.setPercent(entity.getFileName(), entity.getPercent());
                        videoListAdapter.notifyDataSetChanged();
                    }
                } else if (entity.getUploadType() == 8) {
                    if (entity.getPercent() == 101) {
                        changeStateForSuccess(audioFileList, entity.getFileName());
                    } else if (entity.getPercent() == -1) {
                        changeStateForFail(audioFileList, entity.getFileName());
                    }

                    if (audioListAdapter != null) {
                        audioListAdapter.setPercent(entity.getFileName(), entity.getPercent());
                        audioListAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };
}
