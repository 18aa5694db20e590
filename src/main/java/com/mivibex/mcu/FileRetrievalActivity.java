/*
 * Lets the user pick a device channel from a tree and list the recorded files found for it, with
 * each row showing any download progress already saved locally. The tree is rebuilt from the
 * session's PU channel list: online devices only in front-end mode, or offline ones too in
 * platform mode, and two broadcasts trigger the same rebuild. Tapping a channel node builds a
 * search filter from the shared time window and type mask, sends a 50-item query through the
 * command manager and starts an 8-second countdown under a wait view. onFileInfoResponse merges
 * the results with the download database and appends them to the list adapter. It then posts a
 * message that the main-thread handler uses to stop the countdown, hide the wait view and redraw;
 * in platform mode, scrolling to the end requests the next page from startIndex.
 */
package com.mivibex.mcu;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaeger.library.StatusBarUtil;
import com.mivibex.adapter.BVCU_PUChannelInfo;
import com.mivibex.adapter.BVCU_Search_FileFilter;
import com.mivibex.adapter.BVCU_Search_FileInfo;
import com.mivibex.adapter.FileRetrievalFileListAdapter;
import com.mivibex.adapter.ViewPagerAdapter;
import com.mivibex.bigwheel.file.FileUtils;
import com.mivibex.bigwheel.ui.ZoomOutPageTransformer;
import com.mivibex.bigwheel.util.BVHandlerUtils;
import com.mivibex.bigwheel.util.BVTimeUtils;
import com.mivibex.common.CmdManager;
import com.mivibex.common.MCUBroadCast;
import com.mivibex.common.MCUPath;
import com.mivibex.common.ScrollLoadListView;
import com.mivibex.common.Utils;
import com.mivibex.service.MCUApplication;
import com.mivibex.sqlite.DownloadFileDBTools;
import com.mivibex.sqlite.MCUDBHelper;
import com.mivibex.sync.FileDownloadUtil;
import com.mivibex.sync.FileSync2;
import com.mivibex.view.FileRetrievalSelectTime.ScreenInfo;
import com.mivibex.view.FileRetrievalSelectTime.WheelMain;
import com.mivibex.view.FileRetrievalTreeListView.DownloadFileInfoEntity;
import com.mivibex.view.FileRetrievalTreeListView.FileRetrievalBean;
import com.mivibex.view.FileRetrievalTreeListView.FileRetrievalNode;
import com.mivibex.view.FileRetrievalTreeListView.FileRetrievalTreeAdapter;
import com.mivibex.view.FileRetrievalTreeListView.FileRetrievalTreeListViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity implements the listener interfaces itself, so onClick and onCheckedChanged dispatch
 * by comparing view IDs, and this one instance receives query results, download progress and tree
 * load-more requests.
 */
public class FileRetrievalActivity extends MainBaseActivity implements View.OnClickListener,
        ScrollLoadListView.ILoadListener,AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener,CompoundButton.OnCheckedChangeListener,CmdManager.OnQueryFileInfoResponseListener,FileDownloadUtil.OnFileDownloadHandler {
	private final String TAG = "FileRetrievalActivity";
    private WheelMain wheelMain;
    private TextView waitTextView;
    private ImageView waitImage;
    private Animation operatingAnim;
	/**
	 * Flat node list for the device tree: one root bean, then one bean per device, then one per
	 * channel. setDevideDate refills it in place, and the tree adapter is refreshed from it.
	 */
	private final List<FileRetrievalBean> datas = new ArrayList<>();
	private FileRetrievalTreeAdapter myTreeAdapter;
	private Button deviceListBtn;
	private Button fileListBtn;
	private ViewPager listViewPager;
	private View deviceListView;
	private View fileListView;
	private ImageView filterImage;//筛选图标
    private Button startTimeBtn;
    private Button endTimeBtn;
	private Button platformBtn;
	private Button frontEndBtn;
	private MCUApplication mcu;
	private ScrollLoadListView deviceNameListView;
	private  MCUDBHelper dbHelper;
    //文件过滤条件
    private long filterStartTime;
    /**
     * Both ends of the search window are kept in milliseconds and shown that way in the filter
     * dialog; they are divided by 1000 into seconds whenever a query filter is built.
     */
    private long filterEndTime;
    /**
     * Type bit mask sent as iFileType; onCheckedChanged keeps it in step with the four selection
     * flags below.
     */
    private int filterFileType;
    private CheckBox videoCbx;
    private CheckBox audioCbx;
    private CheckBox photoCbx;
    private CheckBox GPSCbx;
    private boolean vdieoSelect = true;
    private boolean audioSelect = true;
    private boolean photoSelect = true;
    private boolean GPSSelect   = true;
    private Button filterBtn;

    private String currentDeviceId;
    private String currentDeviceName;

    private LayoutInflater inflater;

	private final ChannelReceiver channelReceiver = new ChannelReceiver();

	/**
	 * 0 is front-end mode and 1 is platform mode. The mode decides whether queries carry the
	 * device PUID or null, whether the tree includes offline devices, and whether scrolling to the
	 * end loads another page.
	 */
	private int frontendOrplatform;//判断前端或者平台运行
	private CountDownTimer timer;
	/**
	 * 1 while the start time is being picked and 2 for the end time; createDialog and the confirm
	 * branch of onClick both read it.
	 */
	private int startOrendTime = 0;//判断是开头时间还是结束时间
    private int deviceOrfile = 0;//0表示显示设备列表，1表示显示文件列表

    private Dialog filterSelectTimeDiglog;
	private Dialog filterDialog;

	private LinearLayout backLayout;
	private Toolbar fileRetrievalToolbar;
    private FileRetrievalFileListAdapter fileRetrievalFileListAdapter;
    private final List<DownloadFileInfoEntity> fileList = new ArrayList<>();
    /**
     * Offset of the next file query. It is reset to 0 when a channel is tapped and advanced by
     * each response's iCount, so paged requests continue after the rows already received.
     */
    private int startIndex = 0;

    private Button confirmBtn;
    private Button cancleBtn;

    private ListView fileInfoList;
    /**
     * Set by onScroll so that onScrollStateChanged can tell when the last row is on screen.
     */
    private  int last_index;
    private  int total_index;
    /**
     * Blocks a second page request while one is pending; onFileInfoResponse clears it whatever the
     * result code.
     */
    private boolean isLoading = false;

    private Receiver mReceiver;

    private ImageView downloadManagerImage;

    private FileSync2 fileSync2;

    private static final int REFRESH_FILELIST_UI = 1;
    /**
     * Bound to the main looper, so the adapter notify and the wait-view changes run on the UI
     * thread whichever thread sends REFRESH_FILELIST_UI. Cancelling the timer here keeps its
     * timeout toast from appearing after results have arrived.
     */
    private Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == REFRESH_FILELIST_UI) {
                if (timer != null) {
                    timer.cancel();
                }
	            waitViewVisible(false, getString(R.string.loading));
                fileRetrievalFileListAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature is requested before setContentView, as the framework requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarUtil.setColor(FileRetrievalActivity.this,getResources().getColor(R.color.bw_main_title_bg),0);
        setContentView(R.layout.activity_file_retrieval);
        StatusBarUtil.setColor(FileRetrievalActivity.this,getResources().getColor(R.color.bw_main_title_bg),0);
        fileRetrievalToolbar=findViewById(R.id.fileRetrieval_activity_back_layout1);
        setSupportActionBar(fileRetrievalToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mcu = (MCUApplication) getApplicationContext();
        dbHelper = new MCUDBHelper(this);
        mcu.setFileRetrievalActivity(this);
        initView();
        initData();
        initAction();

		// The filter window is read only when a channel is tapped or a page is loaded, so setting
		// it after initData is early enough.
		filterEndTime = System.currentTimeMillis();
		// One day is 1000 * 60 * 60 * 24 = 86,400,000 ms, which fits in int before it is widened
		// to long for the subtraction.
		filterStartTime = filterEndTime - 1000 *60 *60 * 24;//默认查询最近一天的文件

        registerReceiver();

	    MCUBroadCast.registerBoradcastReceiver("mcu_channel", FileRetrievalActivity.this, channelReceiver);
    }

	@Override
	protected void onDestroy() {
		// Each registration made in onCreate and initAction is undone here, so broadcasts, query
		// responses and download progress stop reaching this activity once it is destroyed.
		unregisterReceiver(mReceiver);
		unregisterReceiver(channelReceiver);
		FileDownloadUtil.getInstance(this).removeFileDownloadListener(this);
		mcu.getmCmdManager().setOnQueryFileInfoResponseListener(null);
		mcu.setFileRetrievalActivity(null);
		super.onDestroy();
	}

	//初始化
    private void initView() {
	    LayoutInflater inflater = LayoutInflater.from(FileRetrievalActivity.this);
    	//初始化layoutInflater
        this.inflater = LayoutInflater.from(FileRetrievalActivity.this);

        filterImage    = findViewById(R.id.fileRetrieval_activity_right_image_setting);
        deviceListBtn  = findViewById(R.id.fileRetrieval_activity_deviceList_btn);
        fileListBtn    = findViewById(R.id.fileRetrieval_activity_fileList_btn);
        listViewPager  = findViewById(R.id.fileRetrieval_activity_page);
        // Both pages are inflated without a parent. initData puts them at index 0 and 1 of the
        // ViewPagerAdapter list, which is the page numbering that setCurrentItem and changeColor1
        // use.
        deviceListView = inflater.inflate(R.layout.fileretrieval_devicelist_view, null);
        fileListView   = inflater.inflate(R.layout.fileretrieval_filelist_view, null);
        fileInfoList   = fileListView.findViewById(R.id.file_List);//获取到文件列表
        frontEndBtn    = deviceListView.findViewById(R.id.fileretrieval_view_front_end_btn);
        platformBtn    = deviceListView.findViewById(R.id.fileretrieval_view_platform_btn);
        deviceNameListView = deviceListView.findViewById(R.id.fileretrieva_device_list);
	    waitImage = findViewById(R.id.update_wait_image);
	    waitTextView = findViewById(R.id.update_wait_text);

	    downloadManagerImage = findViewById(R.id.fileRetrieval_activity_download_manager);

	    operatingAnim = AnimationUtils.loadAnimation(mcu.getApplicationContext(), R.anim.bw_rotate_wait);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
    }

	//初始数据
    private void initData() {
	    ArrayList<View> listViews = new ArrayList<>();
	    ViewPagerAdapter adapter = new ViewPagerAdapter(listViews);
	    listViews.add(deviceListView);
	    listViews.add(fileListView);
	    listViewPager.setAdapter(adapter);
        //设置界面切换动画
	    listViewPager.setPageTransformer(true, new ZoomOutPageTransformer());
        deviceNameListView.setInterface(this);
        // The first tree is built for front-end mode (online devices only), matching
        // frontendOrplatform's default of 0.
        setDevideDate(mcu.getSession().getPuChannelInfos(),true);
        try {
            myTreeAdapter = new FileRetrievalTreeAdapter<>(deviceNameListView, FileRetrievalActivity.this, datas, 1);
            myTreeAdapter.setOnTreeNodeClickListener(new FileRetrievalTreeListViewAdapter.OnTreeNodeClickListener() {
                @Override
                public void onClick(FileRetrievalNode node, int position) {
                    // 点击这个节点的事件发生
	                int flag = node.getpId();
                    // The root has pId 0 and devices have pId 1, so any other pId is a channel
                    // node whose pId is its device's id.
                    if(flag != 0 && flag != 1){//只有点击通道才会有响应，点击为设备名称没有响应
                        // A new channel search starts at offset 0, and the previous channel's rows
                        // are cleared before the query goes out.
                        startIndex = 0;
                        BVCU_Search_FileFilter fileFilter = new BVCU_Search_FileFilter();
                        fileFilter.szPUID    = node.getPUID();
                        fileFilter.iTimeBegin = filterStartTime / 1000;
                        fileFilter.iTimeEnd   = filterEndTime / 1000;
                        fileFilter.iFileType  = filterFileType;
                        Log.d(TAG, "PUID     <---------> " + fileFilter.szPUID);
                        Log.d(TAG, "开始时间 <---------> " + fileFilter.iTimeBegin);
                        Log.d(TAG, "结束时间 <---------> " + fileFilter.iTimeEnd);
                        Log.d(TAG, "文件类型 <---------> " + fileFilter.iFileType);
                        Log.d(TAG, "通道号   <---------> " + node.getTargetIndex());
                        Log.d(TAG, "开始索引 <---------> " + startIndex);
                        
                        fileRetrievalFileListAdapter.fileList.clear();
                        currentDeviceName = node.getpName();
                        currentDeviceId = fileFilter.szPUID;
                        // Front-end mode passes the device PUID, while platform mode passes null
                        // with the same filter, whose szPUID still names the device. Both ask for
                        // 50 files from startIndex on the tapped channel. The channel index is
                        // also handed to the adapter, and scroll loading later reads it back as
                        // targetIndex.
                        if (frontendOrplatform == 0) {
                        	Log.d(TAG, "<-------------->前端查询");
	                        fileRetrievalFileListAdapter.setStartIndex(node.getTargetIndex());
	                        mcu.getmCmdManager().quaryFileInfo(fileFilter.szPUID, node.getTargetIndex(), startIndex, 50, fileFilter);//获取文件里表信息,这里传递的应该是通道ID
		                } else if (frontendOrplatform == 1) {
	                        Log.d(TAG, "<-------------->平台查询");
	                        fileRetrievalFileListAdapter.setStartIndex(node.getTargetIndex());
	                        mcu.getmCmdManager().quaryFileInfo(null, node.getTargetIndex(), startIndex, 50, fileFilter);//获取文件里表信息,这里传递的应该是通道ID
                        }
                        //切换listView显示
                        listViewPager.setCurrentItem(1);
                        changeColor1(1);
	                    startCountdown();
	                    waitViewVisible(true, getString(R.string.obtaining));
	                }
                }
            });
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        deviceNameListView.setAdapter(myTreeAdapter);//可折叠列表
        fileRetrievalFileListAdapter = new FileRetrievalFileListAdapter(this, fileList);
        fileInfoList.setAdapter(fileRetrievalFileListAdapter);//文件列表
    }

    private void initAction() {
	    deviceListBtn.setOnClickListener(this);
        fileListBtn.setOnClickListener(this);
        frontEndBtn.setOnClickListener(this);
        platformBtn.setOnClickListener(this);
        filterImage.setOnClickListener(this);
	    listViewPager.addOnPageChangeListener(new MyOnPageChangeListener());

	    // 设置文件查询结果监听器
	    mcu.getmCmdManager().setOnQueryFileInfoResponseListener(this);

	    fileSync2 = FileSync2.getInstance(this);
	    // 设置下载事件监听器
	    FileDownloadUtil.getInstance(this).addFileDownloadListener(this);
	    // 打开下载列表
	    downloadManagerImage.setOnClickListener(this);
	    // 对文件列表的长按时间进行设置
	    fileInfoList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
		    @Override
		    public boolean onItemLongClick(AdapterView<?>parent, View view, int position, long id) {
			    DownloadFileInfoEntity entity = fileList.get(position);
			    String filePath = entity.szFilePath;
			    // Only .mkv and .mp4 paths open the player, and only when the source ID lacks
			    // "NRU_". The begin and end times go to the player as decimal strings, and every
			    // long press is consumed by returning true.
			    if(filePath.endsWith(".mkv")||filePath.endsWith(".mp4")){
				    // 如果是平台不让他进行播放
				    if (!entity.szSourceID.contains("NRU_")) {
					    //打开视频播放界面
					    Intent intent = new Intent(FileRetrievalActivity.this, VideoPlayerActivity.class);
					    Bundle bundle = new Bundle();
					    bundle.putString("deviceID", entity.szSourceID);
					    bundle.putString("filePath", entity.szFilePath);
					    bundle.putString("iTimeBegin", "" + entity.iTimeBegin);
					    bundle.putString("iTimeEnd", "" + entity.iTimeEnd);
					    intent.putExtras(bundle);
					    startActivity(intent);
				    }
			    }

			    return true;
		    }
	    });
	    //上拉加载
	    fileInfoList.setOnScrollListener(new AbsListView.OnScrollListener() {
		    @Override
		    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			    // last_index is one past the last visible row. Example: first 45, 5 visible and 50
			    // in total gives 50, equal to total_index, so the end of the list is showing.
			    last_index = firstVisibleItem + visibleItemCount;
			    total_index = totalItemCount;
		    }
		    // 上拉加载
		    @Override
		    public void onScrollStateChanged(AbsListView view, int scrollState) {
			    // A page is requested only once scrolling stops with the last row visible;
			    // front-end mode just reports that there is no more data.
			    if(last_index == total_index && scrollState == SCROLL_STATE_IDLE){
				    if (frontendOrplatform == 0) {
					    //前端查询滑动到底部时提示没有更多数据
					    Toast.makeText(FileRetrievalActivity.this,getString(R.string.BwNoMoreData),Toast.LENGTH_SHORT).show();
				    }else{
					    // Here frontendOrplatform is 1, so the request goes out in platform form:
					    // null PUID, the stored device ID and channel, and startIndex from earlier
					    // responses. For example, after a first page of 50 the next request begins
					    // at 50.
					    if(!isLoading){
						    isLoading = true;
						    BVCU_Search_FileFilter fileFilter = new BVCU_Search_FileFilter();
						    fileFilter.szPUID = currentDeviceId;
						    fileFilter.iTimeBegin = filterStartTime / 1000;
						    fileFilter.iTimeEnd = filterEndTime / 1000;
						    fileFilter.iFileType = filterFileType;
						    Log.d(TAG, "查询条件 ：PUID : " + fileFilter.szPUID + " 通道号 ：" + fileRetrievalFileListAdapter.targetIndex+" 开始索引 ："+ startIndex);
						    if (frontendOrplatform == 0) {
							    mcu.getmCmdManager().quaryFileInfo(fileFilter.szPUID, fileRetrievalFileListAdapter.targetIndex, startIndex, 50, fileFilter);//获取文件里表信息,这里传递的应该是通道ID
						    } else if (frontendOrplatform == 1) {
							    mcu.getmCmdManager().quaryFileInfo(null, fileRetrievalFileListAdapter.targetIndex, startIndex, 50, fileFilter);//获取文件里表信息,这里传递的应该是通道ID
						    }
							waitViewVisible(true, getString(R.string.obtaining));
					    }
				    }
			    }
			    }
    });
    }

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume<-------->执行");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.d(TAG, "onRestart<-------->执行");
		if (fileRetrievalFileListAdapter != null){
			fileRetrievalFileListAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
			case android.R.id.home://点击返回后运行当前代码
				// Home behaves exactly as back does in onKeyUp.
				if (deviceOrfile == 0) {//判断当前是显示设备界面还是文件界面
					this.finish();
				} else if (deviceOrfile == 1) {
					listViewPager.setCurrentItem(0);
					changeColor1(0);
				}
				break;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		// The dialog buttons are compared last. startTimeBtn and endTimeBtn stay null until
		// initFilterDialog runs, and confirmBtn and cancleBtn until createDialog runs, so a click
		// on any earlier view is matched before those fields are read.
		if (v.getId() == deviceListBtn.getId()) {
			listViewPager.setCurrentItem(0);
			changeColor1(0);
		} else if (v.getId() == filterImage.getId()) {
			initFilterDialog();
		} else if (v.getId() == fileListBtn.getId()) {
			listViewPager.setCurrentItem(1);
			changeColor1(1);
		} else if (v.getId() == frontEndBtn.getId()) {
			frontendOrplatform = 0;
			changeColor2(0);
			// Front-end mode rebuilds the tree synchronously, with online devices only.
			setDevideDate(mcu.getSession().getPuChannelInfos(),true);
            try {
                myTreeAdapter.refreshUI(datas);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            myTreeAdapter.notifyDataSetChanged();
		} else if (v.getId() == platformBtn.getId()) {
			frontendOrplatform = 1;
			changeColor2(1);
			waitViewVisible(true, getString(R.string.loading));
			// Platform mode lists offline devices too, rebuilt by LoadDeciveList behind the wait
			// view.
			new LoadDeciveList().execute();
		} else if (v.getId() == downloadManagerImage.getId()) {
			Intent intent = new Intent(this, DownloadManagerActivity.class);
			startActivity(intent);
		} else if (v.getId() == startTimeBtn.getId()) {
			startOrendTime = 1;
			createDialog();
		} else if (v.getId() == endTimeBtn.getId()) {
			startOrendTime = 2;
			createDialog();
		} else if (v.getId() == filterBtn.getId()) {
			filterDialog.dismiss();
		} else if (v.getId() == confirmBtn.getId()) {
			// The picker string is zero-padded into yyyy-MM-dd HH:mm:ss before parsing. A parse
			// result of 0 is rejected, as is any start not strictly before the end or any end not
			// strictly after the start, which keeps filterStartTime below filterEndTime. On
			// rejection the time dialog stays open and a toast is shown.
			String date = wheelMain.getTime();
			date = getFormattime(date);
			long currentTime = BVTimeUtils.getMilliseconds(date, "yyyy-MM-dd HH:mm:ss");
			if (startOrendTime == 1) {//判断是开始时间还是结束时间
				if (currentTime < filterEndTime && currentTime != 0) {
					filterStartTime = currentTime;
					startTimeBtn.setText(date);
					filterSelectTimeDiglog.dismiss();
				} else {
					Toast.makeText(mcu.getApplicationContext(), getString(R.string.BwStartTimeShouldLessEndTime), Toast.LENGTH_SHORT).show();
				}
			} else if (startOrendTime == 2) {
				if (currentTime > filterStartTime && currentTime != 0) {
					filterEndTime = currentTime;
					endTimeBtn.setText(date);
					filterSelectTimeDiglog.dismiss();
				} else {
					Toast.makeText(mcu.getApplicationContext(), getString(R.string.BwEndTimeShouldOverStartTime), Toast.LENGTH_SHORT).show();
				}
			}
		} else if (v.getId() == this.cancleBtn.getId()) {
			filterSelectTimeDiglog.dismiss();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// isPressed is true only for a touch on the box, so a state set from code leaves the mask
		// unchanged.
		if (!buttonView.isPressed()) {
			return;
		}
        // The mask treats 0 and 15 as the same selection, all four types. A zero mask with all
        // four boxes checked is widened to 15 before a bit changes and narrowed back to 0
        // afterwards. Bits: video 1, photo 2,
        // GPS 4, audio 8. Example: 0 becomes 15, then unchecking audio gives 15 ^ 8 = 7.
        if(filterFileType == 0 && vdieoSelect && audioSelect && photoSelect && GPSSelect){
            filterFileType = 15;
        }
        if (buttonView.getId() == videoCbx.getId()) {
            if (isChecked) {
                filterFileType |= 1;
                vdieoSelect = true;
            } else {
                filterFileType ^= 1;
                vdieoSelect = false;
            }
        } else if (buttonView.getId() == audioCbx.getId()) {
            if (isChecked) {
                filterFileType |= 8;
                audioSelect = true;
            } else {
                filterFileType ^= 8;
                audioSelect = false;
            }
        } else if (buttonView.getId() == photoCbx.getId()) {
            if (isChecked) {
                filterFileType |= 2;
                photoSelect = true;
            } else {
                filterFileType ^= 2;
                photoSelect = false;
            }
        } else if(buttonView.getId() == GPSCbx.getId()){
            if (isChecked) {
                filterFileType |= 4;
                GPSSelect = true;
            } else {
                filterFileType ^= 4;
                GPSSelect = false;
            }
        }
        if(filterFileType == 15){
            filterFileType = 0;
        }
	}

    @Override
    public void onFileInfoResponse(ArrayList<BVCU_Search_FileInfo> fileInfo, int iCount, int iTotalCount, int iResultCode) {
        Log.d(TAG ,"startIndex : " + startIndex);
        Log.d(TAG ,"iCount : " + iCount);
        Log.d(TAG ,"iTotalCount : " + iTotalCount);
        // 查询到的条数+上初始索引
        startIndex += iCount;
        isLoading = false;
        if (iResultCode == 0) {
        	//判断文件列表是否为0
	        if (fileInfo.size() == 0) {
		        Toast.makeText(FileRetrievalActivity.this,getString(R.string.no_search_result),Toast.LENGTH_SHORT).show();
		        BVHandlerUtils.sendMessage(handler, REFRESH_FILELIST_UI);
		        return;
	        }
            List<DownloadFileInfoEntity> myList  = new ArrayList<>();
            DownloadFileDBTools tools = new DownloadFileDBTools(dbHelper);
            // This local list shadows the field of the same name. It is a snapshot of every saved
            // download, read once per response rather than once per file.
            List<DownloadFileInfoEntity> fileList = new ArrayList<>();
            tools.selectAllFileInfoEntity(fileList);
            tools.close();
            int[]progressAndStatus = new int[2];
            for (BVCU_Search_FileInfo node : fileInfo) {
	            // Progress and status reset to 0 for each file, so a file with no saved download
	            // starts at zero; when several saved rows share the path, the last one matched
	            // wins.
	            progressAndStatus[0] = 0;
	            progressAndStatus[1] = 0;
                for (DownloadFileInfoEntity entity : fileList) {
                    if (node.szFilePath.equals(entity.getSzFilePath())) {
                        progressAndStatus = new int[]{entity.getDownLoadPercent(), entity.getDownLoadStatus()};
                    }
                }
                myList.add(new DownloadFileInfoEntity(
                        node.iRecordType,
                        node.iFileType,
                        node.iFileSize,
                        node.iTimeBegin,
                        node.iTimeEnd,
                        node.iTimeRecord,
                        node.szFilePath,
                        getLocalStoragePath(node),
                        node.szDesc1,
                        node.szDesc2,
                        node.szSourceID,
		                progressAndStatus[0],
		                progressAndStatus[1]
                ));
            }
            // 添加到adapter列表
            fileRetrievalFileListAdapter.fileList.addAll(myList);
	        BVHandlerUtils.sendMessage(handler, REFRESH_FILELIST_UI);
        } else {
        	// A non-zero result code still triggers a refresh so the wait view hides, and the code
        	// itself is shown in the toast.
        	BVHandlerUtils.sendMessage(handler, REFRESH_FILELIST_UI);
            Toast.makeText(mcu.getApplicationContext(), getString(R.string.acquisitionFailure) + ": " + iResultCode, Toast.LENGTH_SHORT).show();
        }
    }

	/**
	 * Builds the local path for a result from the download root chosen by source ID, the device
	 * name joined by "_" to the device ID with "UA_" and "PU_" removed, the type folder picked
	 * from the file name, the start day as yyyyMMdd, and the file name. Example: device "Cam1"
	 * with ID "PU_ABC" and a video from a device source gives MCU_PATH_PUDOWNLOAD +
	 * "Cam1_ABC/Video/<yyyyMMdd>/" + the file name.
	 */
	private String getLocalStoragePath(BVCU_Search_FileInfo node) {
		String fileName = Utils.getFileName(node.szFilePath);
		Log.d(TAG,"filePath : " + node.szFilePath);
		int type = FileUtils.getFileType(fileName);
		String typeFolder;
		switch (type){
			case FileUtils.file_type_video :
				typeFolder = "Video";
				break;
			case FileUtils.file_type_photo :
				typeFolder = "Photo";
				break;
			case FileUtils.file_type_audio :
				typeFolder = "Audio";
				break;
			case FileUtils.file_type_gps :
				typeFolder = "GPS";
				break;
			case FileUtils.file_type_txt :
				typeFolder = "Log";
				break;
			default:
				typeFolder = "File";
				break;
		}
		// The device name and ID come from the last tapped channel, not from the result, so they
		// are set before a response is processed.
		String deviceId = currentDeviceId.replace("UA_","");
		deviceId = deviceId.replace("PU_","");
		// iTimeBegin is in seconds, and multiplying by 1000L keeps the product in long arithmetic
		// before the day is formatted.
		String fileStorePath = currentDeviceName + "_" + deviceId + "/" + typeFolder + "/" + BVTimeUtils.getFormatTime(node.iTimeBegin * 1000L,"yyyyMMdd") + "/" + fileName;
		Log.d(TAG , "currentDeviceName = " + currentDeviceName + ", currentDeviceId = " + currentDeviceId + "tempPath = " + fileStorePath);
		String folderPath ;
		// Source IDs containing "NRU_" go under the platform download root and all others under
		// the device download root; the long-press handler checks the same marker.
		if (node.szSourceID.contains("NRU_")) {
			folderPath = MCUPath.MCU_PATH_PLATFORMDOWNLOAD + fileStorePath;
		} else {
			folderPath = MCUPath.MCU_PATH_PUDOWNLOAD + fileStorePath;
		}
		return folderPath;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		return false;
	}

	@Override
	public void onDownloadProgress(String szSourceID, int iTotalSize, int iCurrentSize, int iResult) {
		// Progress is forwarded keyed by source ID; the null check skips calls that arrive while
		// no adapter is set.
		if(fileRetrievalFileListAdapter != null)
		fileRetrievalFileListAdapter.setPercent(szSourceID, iTotalSize, iCurrentSize);
	}

	/**
	 * Shows or hides the spinner and its label together; hiding clears the rotation animation
	 * before the views are set to GONE.
	 */
	private void waitViewVisible(boolean show, String string) {
		if (show) {
			waitImage.setVisibility(View.VISIBLE);
			waitTextView.setText(string);
			waitTextView.setVisibility(View.VISIBLE);
			waitImage.startAnimation(operatingAnim); // 开始动画
		} else {
			waitImage.clearAnimation();
			waitImage.setVisibility(View.GONE);
			waitTextView.setVisibility(View.GONE);
		}
	}

	private String getServiceString() {
		// The root label is "ip : port" from the login preferences; if the entries are missing,
		// both parts are empty and the label is just " : ".
		SharedPreferences share = getSharedPreferences(getString(R.string.MCUShareXML), Context.MODE_PRIVATE);
		String Sip = share.getString("loginIP", "");
		String Sport = share.getString("loginPort", "");
		return Sip + " : " + Sport;
	}

	private void registerReceiver() {
		mReceiver = new Receiver();
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("com.mivibex.deviceList");
		registerReceiver(mReceiver, iFilter);
	}

	/**
	 * Page 0 is the device tree and page 1 is the file list. deviceOrfile records which one is
	 * showing for back handling, and the filter icon appears only on the device page.
	 * onPageSelected also calls this, so swipes update it too.
	 */
	private void changeColor1(int pNo) {
		switch (pNo) {
			case 0:
				deviceOrfile = 0;
				//是显示设备的值，显示搜索按钮
				filterImage.setVisibility(View.VISIBLE);
				deviceListBtn.setBackgroundColor(this.getResources().getColor(R.color.bw_main_button_bg));
				deviceListBtn.setTextColor(this.getResources().getColor(R.color.bw_white));
				fileListBtn.setBackgroundColor(this.getResources().getColor(R.color.bw_primary_white));
				fileListBtn.setTextColor(this.getResources().getColor(R.color.bw_black));
				deviceListBtn.startAnimation(Utils.getAnimation(100, 0, 0, 0, 50));
				break;
			case 1:
				//不显示搜索按钮
				deviceOrfile = 1;
				filterImage.setVisibility(View.GONE);
				fileListBtn.setBackgroundColor(this.getResources().getColor(R.color.bw_main_button_bg));
				fileListBtn.setTextColor(this.getResources().getColor(R.color.bw_white));
				deviceListBtn.setBackgroundColor(this.getResources().getColor(R.color.bw_primary_white));
				deviceListBtn.setTextColor(this.getResources().getColor(R.color.bw_black));
				fileListBtn.startAnimation(Utils.getAnimation(100, 0, 0, 0, 50));
				break;
		}
	}

	/**
	 * Highlights the mode button; only colours change here, while the caller sets
	 * frontendOrplatform and reloads the tree.
	 */
	private void changeColor2(int pNo) {
		switch (pNo) {
			case 0:
				frontEndBtn.setBackgroundColor(this.getResources().getColor(R.color.bw_main_button_bg));
				frontEndBtn.setTextColor(this.getResources().getColor(R.color.bw_white));
				platformBtn.setBackgroundColor(this.getResources().getColor(R.color.bw_primary_white));
				platformBtn.setTextColor(this.getResources().getColor(R.color.bw_black));
				frontEndBtn.startAnimation(Utils.getAnimation(100, 0, 0, 0, 50));
				break;
			case 1:
				platformBtn.setBackgroundColor(this.getResources().getColor(R.color.bw_main_button_bg));
				platformBtn.setTextColor(this.getResources().getColor(R.color.bw_white));
				frontEndBtn.setBackgroundColor(this.getResources().getColor(R.color.bw_primary_white));
				frontEndBtn.setTextColor(this.getResources().getColor(R.color.bw_black));
				platformBtn.startAnimation(Utils.getAnimation(100, 0, 0, 0, 50));
				break;
		}
	}

	/**
	 * Front-end rebuild used by both receivers; loadComplete ends any pending load-more on the
	 * tree list.
	 */
	private void reFrontEndUI(){
		setDevideDate(mcu.getSession().getPuChannelInfos(),true);
		try {
            myTreeAdapter.refreshUI(datas);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
		myTreeAdapter.notifyDataSetChanged();
		deviceNameListView.loadComplete();
	}

	/**
	 * Any running timer is cancelled first, so only one countdown exists; it runs 8000 ms with a
	 * 500 ms tick that only logs.
	 */
	private void startCountdown() {
		if (timer != null) {
			timer.cancel();
		}
		timer = new CountDownTimer(8000, 500) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (millisUntilFinished > 0) {
                    Log.d(TAG, "剩余时间 ： " + millisUntilFinished / 1000);
                }
            }

            //计时结束执行的函数
            @Override
            public void onFinish() {
                // The finished timer is dropped, so the handler's null check skips it later.
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                // The timeout acts only if the wait view is still visible, meaning no response has
                // hidden it within the 8 seconds.
                if (waitTextView.getVisibility() == View.VISIBLE) {
                    waitImage.clearAnimation();
                    waitImage.setVisibility(View.GONE);
                    waitTextView.setVisibility(View.GONE);
	                Toast.makeText(FileRetrievalActivity.this,getString(R.string.no_search_result),Toast.LENGTH_SHORT).show();
                }
            }
        }.start();
    }

	/**
	 * Rebuilds datas in place. The root gets id 1 and parent 0, devices get ids 2, 3, ... with
	 * parent 1, and channels are numbered on from there with parent i + 2, the id of device i.
	 * Example: two devices get ids 2 and 3, and device 0's first valid channel gets id 4 with
	 * parent 2.
	 */
	private void setDevideDate(List<BVCU_PUChannelInfo> pu, boolean online) {
        // 清空设备列表
        datas.clear();
        // 加入平台地址作为根节点
        datas.add(new FileRetrievalBean(1, 0, getServiceString(), null, 0, 0,null));
        if (pu.size() > 0) {
        	// 创建一个PUList列表
            List<BVCU_PUChannelInfo> droneList = new ArrayList<>();
            //遍历在线设备
            for (BVCU_PUChannelInfo aPu : pu) {
                // The first pass keeps devices whose iOnlineStatus is not 0; when online is false,
                // a second pass appends those whose status is not 1.
                if (aPu.iOnlineStatus == 0) {
                    continue;
                }
                droneList.add(aPu);
            }
            // 是否显示离线设备
            if (!online) {
                for (BVCU_PUChannelInfo aPu : pu) {
                    if (aPu.iOnlineStatus == 1) {
                        continue;
                    }
                    droneList.add(aPu);
                }
            }
            int index = 2;
            for (int i = 0; i < droneList.size(); i++) {
                datas.add(new FileRetrievalBean(index, 1, droneList.get(i).szPUName,
                        droneList.get(i).szPUID, droneList.get(i).iOnlineStatus, 0, null));
                index++;
            }

            for (int i = 0; i < droneList.size(); i++) {
                for (int j = 0; j < droneList.get(i).pChannel.size(); j++) {
                    // Only channel indexes from 0 to 65535 become nodes. Each channel bean also
                    // carries its channel index and its device's name, which the click handler
                    // reads back.
                    if(droneList.get(i).pChannel.get(j).iChannelIndex >= 0 && droneList.get(i).pChannel.get(j).iChannelIndex <= 65535){
                        datas.add(new FileRetrievalBean(index, i + 2, droneList.get(i).pChannel.get(j).szName,
                                droneList.get(i).szPUID, 0, droneList.get(i).pChannel.get(j).iChannelIndex, droneList.get(i).szPUName));//将获取到的通道名称添加到列表
                        index++;
                    }
                }
            }
        }
    }

	/**
	 * Creates a new filter dialog each time, seeded from the stored times and the four selection
	 * flags. Checkbox listeners are attached after setChecked, and each change writes straight to
	 * the shared filter fields; the filter button only dismisses the dialog.
	 */
	private void initFilterDialog() {
		filterDialog = new Dialog(FileRetrievalActivity.this, R.style.bw_recordbutton_alert_dialog);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		View view = LayoutInflater.from(this).inflate(R.layout.fileretrieval_filter, null);
		filterDialog.setContentView(view, params);
        filterBtn = view.findViewById(R.id.filter_btn);
        filterBtn.setOnClickListener(this);
		filterDialog.show();
        startTimeBtn = view.findViewById(R.id.start_time_btn);
        endTimeBtn   = view.findViewById(R.id.end_time_btn);
        // The times are shown as yyyy-MM-dd HH:mm:ss, the exact layout that createDialog parses by
        // fixed character offsets.
        startTimeBtn.setText(BVTimeUtils.getFormatTime(filterStartTime, "yyyy-MM-dd HH:mm:ss"));
        endTimeBtn.setText(BVTimeUtils.getFormatTime(filterEndTime, "yyyy-MM-dd HH:mm:ss"));
        videoCbx = view.findViewById(R.id.video_check);//视频
        audioCbx = view.findViewById(R.id.audio_check);//音频
        GPSCbx = view.findViewById(R.id.GPS_check);
        photoCbx = view.findViewById(R.id.photo_check);//图片
        videoCbx.setChecked(vdieoSelect);
        audioCbx.setChecked(audioSelect);
        photoCbx.setChecked(photoSelect);
        GPSCbx.setChecked(GPSSelect);
        videoCbx.setOnCheckedChangeListener(this);
        audioCbx.setOnCheckedChangeListener(this);
        photoCbx.setOnCheckedChangeListener(this);
        GPSCbx.setOnCheckedChangeListener(this);
        startTimeBtn.setOnClickListener(this);
        endTimeBtn.setOnClickListener(this);
	}
    public void createDialog() {
        View dateTimeLayout = inflater.inflate(R.layout.timepick_dialog, null);
        ScreenInfo screenInfo = new ScreenInfo(this);
        wheelMain = new WheelMain(dateTimeLayout, this);
        wheelMain.screenheight = screenInfo.getHeight();
        // initFilterDialog must already have set both buttons, since their text seeds the picker.
        String schedule_start_time = (String) startTimeBtn.getText();
        String schedule_end_time = (String) endTimeBtn.getText();
        int currentYear ;
        int monthOfYear ;
        int dayOfMonth ;
        int hour ;
        int minute ;
        int second ;
        if (startOrendTime == 1) {//判断选择是开始时间还是结束时间
            currentYear = Integer.parseInt(schedule_start_time.substring(0, 4));
            // Characters 5 and 6 hold the month, and 1 is subtracted before it goes to the picker,
            // so "03" is passed as 2.
            monthOfYear = Integer.parseInt(schedule_start_time.substring(5, 7)) - 1;
            dayOfMonth = Integer.parseInt(schedule_start_time.substring(8, 10));
            hour = Integer.parseInt(schedule_start_time.substring(11, 13));
            minute = Integer.parseInt(schedule_start_time.substring(14, 16));
            second = Integer.parseInt(schedule_start_time.substring(17, 19));
            wheelMain.initDateTimePicker(currentYear, monthOfYear, dayOfMonth, hour, minute, second);
        } else if (startOrendTime == 2) {
            currentYear = Integer.parseInt(schedule_end_time.substring(0, 4));
            monthOfYear = Integer.parseInt(schedule_end_time.substring(5, 7)) - 1;
            dayOfMonth = Integer.parseInt(schedule_end_time.substring(8, 10));
            hour = Integer.parseInt(schedule_end_time.substring(11, 13));
            minute = Integer.parseInt(schedule_end_time.substring(14, 16));
            second = Integer.parseInt(schedule_end_time.substring(17, 19));
            wheelMain.initDateTimePicker(currentYear, monthOfYear, dayOfMonth, hour, minute, second);
        }
        filterSelectTimeDiglog = new Dialog(this, R.style.bw_recordbutton_alert_dialog);
        filterSelectTimeDiglog.setContentView(dateTimeLayout);
        // The confirm and cancel buttons are reassigned for every picker, so onClick compares
        // against the current dialog's buttons.
        this.confirmBtn = (Button) filterSelectTimeDiglog.findViewById(R.id.register_confirm);
        this.cancleBtn = (Button) filterSelectTimeDiglog.findViewById(R.id.register_cancle);
        this.confirmBtn.setOnClickListener(this);
        this.cancleBtn.setOnClickListener(this);
        filterSelectTimeDiglog.show();
    }

    /**
     * Zero-pads the month, the day and the three time fields to two digits and leaves the year as
     * given. Example: "year-3-5 9:7:2" becomes "year-03-05 09:07:02", the layout that onClick
     * hands to BVTimeUtils.getMilliseconds.
     */
    public String getFormattime(String time) {
        String[] dateParts = time.split("-");
        String newYear = dateParts[0];
        String newMonth = dateParts[1];
        String newDay = null;
        String newTime = null;

        if (newMonth.length() == 1) {
            newMonth = "0" + newMonth;
        }
        String[] dayAndTime = dateParts[2].trim().split(" ");
        newDay = dayAndTime[0];
        if (newDay.length() == 1) {
            newDay = "0" + newDay;
        }

        // The time part must have three colon-separated fields, or timeFields[2] fails.
        String[] timeFields = dayAndTime[1].split(":");
        for (int i = 0; i < timeFields.length; i++) {
            if (timeFields[i].length() == 1) {
                timeFields[i] = "0" + timeFields[i];
            }
        }

        newTime = newDay + " " + timeFields[0] + ":" + timeFields[1] + ":" + timeFields[2];
        String newDate = newYear + "-" + newMonth + "-" + newTime;
        return newDate;
    }
	// 上拉加载
	@Override
	public void onLoad() {
		// The tree's load-more fetches the offline device list 256 at a time. Once the stored
		// position reaches the stored total, the tree is marked complete instead of being queried
		// again.
		if (mcu.getPuListOfflinePosition() >= mcu.getPuListOfflineTotal()) {
			Toast.makeText(this, getString(R.string.BwNoMoreData), Toast.LENGTH_SHORT).show();
			deviceNameListView.loadComplete();
			return;
		}
		// The position advances right after the request is sent, before any reply; the
		// connection's query-response object is passed as the handler.
		mcu.getmCmdManager().QueryPUListByParam(2, mcu.getPuListOfflinePosition(), 256, mcu.getConnection().getIQueryResponse());
		mcu.setPuListOfflinePosition(mcu.getPuListOfflinePosition() + 256);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// From the file page, back returns to the device page; from the device page, it closes the
		// activity. Returning true keeps the default back handling from also running.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (deviceOrfile == 0) {
                finish();
            } else if (deviceOrfile == 1) {
                listViewPager.setCurrentItem(0);
                changeColor1(0);
            }
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Receives the "com.mivibex.deviceList" action registered in registerReceiver, and is
	 * unregistered in onDestroy.
	 */
	public class Receiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (frontendOrplatform == 0) {
				// A device-list broadcast rebuilds the tree for the current mode: online front-end
				// devices directly, or the full list through LoadDeciveList.
				reFrontEndUI();
			} else if (frontendOrplatform == 1) {
				waitViewVisible(true, getString(R.string.loading));
				new LoadDeciveList().execute();
			}
		}
	}

	/**
	 * Registered through MCUBroadCast for "mcu_channel" and handled exactly like Receiver.
	 */
	private class ChannelReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (frontendOrplatform == 0) {
				reFrontEndUI();
			} else if (frontendOrplatform == 1) {
				waitViewVisible(true, getString(R.string.loading));
				new LoadDeciveList().execute();
			}
		}
	}

	@Override
	public void finish() {
		super.finish();
	}

	class LoadDeciveList extends AsyncTask<Void, Void, Boolean> {//异步

		@Override
		protected Boolean doInBackground(Void... params) {
			// publishProgress moves the tree rebuild, notify, load-complete and wait-view
			// updates onto the UI thread.
			publishProgress();
			return true;
		}

		@Override
		protected void onProgressUpdate(Void... progres) {
			// Runs on the UI thread, and the wait view the caller showed is hidden only after the
			// rebuilt tree is drawn.
			setDevideDate(mcu.getSession().getPuChannelInfos(),false);
            try {
                myTreeAdapter.refreshUI(datas);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
			myTreeAdapter.notifyDataSetChanged();
			deviceNameListView.loadComplete();
			waitViewVisible(false, getString(R.string.loading));
		}
	}

	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int page) {
			changeColor1(page);
		}

	}
}
