/*
 * Shows downloaded files in a five-page ViewPager: video, audio, photo and GPS pages list finished
 * downloads, and a fifth page lists downloads still in progress, each page a ListView whose
 * adapter wraps one of the five list fields. selectFromDb clears and refills all five lists from
 * the download table, and callers that run after the adapters exist must then notify every
 * adapter. The activity registers itself with the FileDownloadUtil singleton in initAction and
 * unregisters in onDestroy, and onDownloadProgress moves entries out of the in-progress list and
 * into the category list chosen by file extension. Tab clicks and page swipes both go through
 * changeColor to highlight the current tab, a row tap opens an info dialog, and a long press on a
 * video, audio or photo row opens the local file.
 */
package com.mivibex.mcu;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaeger.library.StatusBarUtil;
import com.mivibex.adapter.DownloadManagerFileListAdapter;
import com.mivibex.adapter.DownloadingManagerFileListAdapter;
import com.mivibex.adapter.ViewPagerAdapter;
import com.mivibex.bigwheel.file.FileOpenUtils;
import com.mivibex.bigwheel.file.FileUtils;
import com.mivibex.bigwheel.util.BVTimeUtils;
import com.mivibex.common.Utils;
import com.mivibex.framework.features.DeviceManager;
import com.mivibex.framework.features.IUIFeature;
import com.mivibex.service.MCUApplication;
import com.mivibex.sqlite.DownloadFileDBTools;
import com.mivibex.sqlite.MCUDBHelper;
import com.mivibex.sync.FileDownloadUtil;
import com.mivibex.view.FileRetrievalTreeListView.DownloadFileInfoEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * ClassName: DownloadManagerActivity <br/>
 * 下载文件界面
 *
 */
public class DownloadManagerActivity extends MainBaseActivity implements View.OnClickListener, FileDownloadUtil.OnFileDownloadHandler  {
	
	/**
	 * Log tag used by the TextWatcher and by onDownloadProgress.
	 */
	private static final String TAG = "DownloadManagerActivity";
	
	/**
	 * Tab labels, in the same order as the pages: video, audio, photo, GPS, downloading; each has
	 * a click handler in onClick.
	 */
	private TextView videoText,audioText,photoText,GPSText,downloadingText;
	/**
	 * Indicator strips under the tab labels; changeColor gives the selected one the button color
	 * and makes the rest transparent.
	 */
	private View videoView,audioView,photoViw,GPSView,downloadingView;
	private ImageButton controlSearchLayoutBtn;
	private RelativeLayout searchLayout;
	private EditText PUIDeditText;
	private ImageView cancelSearchImageView;
	private ViewPager fileListViewPager;
	
	/**
	 * Each page root is inflated separately from the same layout, since one View instance can
	 * belong to only one parent.
	 */
	private View videoLayout,audioLayout,photoLayout,GPSLayout,downloadingLayout;
	private ListView videoListView,audioListView,photoListView,GPSListView,downloadingListView;
	
	/**
	 * Holds the dialog most recently built by createInfoDialog so that its cancel button can
	 * dismiss it.
	 */
	private Dialog fileInfoDialog;
	
	private Toolbar downloadManagerToolbar;
	
	private MCUApplication mcu;
	/**
	 * One helper shared by selectFromDb and onDownloadProgress; each of them wraps it in a new
	 * DownloadFileDBTools and closes that wrapper after its queries.
	 */
	private MCUDBHelper dbHelper;
	private DownloadManagerFileListAdapter downloadManagerVideoFileListAdapter,downloadManagerAudioFileListAdapter
			,downloadManagerPhotoFileListAdapter,downloadManagerGPSFileListAdapter;
	private DownloadingManagerFileListAdapter downloadingManagerFileListAdapter;
	protected LayoutInflater mInflater;
	/**
	 * The five lists are final and never reassigned: the adapters are built over these instances,
	 * so selectFromDb and onDownloadProgress change them in place and then call
	 * notifyDataSetChanged; reassigning a field would leave its adapter showing the old list.
	 */
	private final List<DownloadFileInfoEntity> downloadSuccessVideoFileList     = new ArrayList<DownloadFileInfoEntity>();
	private final List<DownloadFileInfoEntity> downloadSuccessAudioFileList     = new ArrayList<DownloadFileInfoEntity>();
	private final List<DownloadFileInfoEntity> downloadSuccessPhotoFileList     = new ArrayList<DownloadFileInfoEntity>();
	private final List<DownloadFileInfoEntity> downloadSuccessGPSFileList       = new ArrayList<DownloadFileInfoEntity>();
	private final List<DownloadFileInfoEntity> downloadingFileList            	= new ArrayList<DownloadFileInfoEntity>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// requestWindowFeature has to run before setContentView, otherwise Android throws when
		// content has already been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		StatusBarUtil.setColor(this, getResources().getColor(R.color.bw_main_title_bg), 0);
		setContentView(R.layout.activity_download_manager);
		
		downloadManagerToolbar = (Toolbar) findViewById(R.id.file_manager_title);
		setSupportActionBar(downloadManagerToolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// The steps below run in a fixed order: initView looks up every view, initAction attaches
		// listeners to those views, and initData loads the lists and builds the adapters that the
		// listeners later notify.
		mcu = (MCUApplication)getApplicationContext();
		dbHelper = new MCUDBHelper(this);
		mInflater = LayoutInflater.from(this);
		initView();
		initAction();
		initData();
	}

	private void initView(){
		LayoutInflater inflater = LayoutInflater.from(this);
		
		// The tab labels and indicators are found in the activity layout, while the five ListViews
		// are looked up inside their own inflated page roots, because all five share the id
		// file_list_id.
		videoText 								= (TextView)findViewById(R.id.video_text_id);
		audioText 								= (TextView)findViewById(R.id.audio_text_id);
		photoText 								= (TextView)findViewById(R.id.photo_text_id);
		GPSText   								= (TextView)findViewById(R.id.GPS_text_id);
		downloadingText							= (TextView)findViewById(R.id.downloading_text_id);
		//文字大小
		int ts = DeviceManager.getUIGlobalFeature(IUIFeature.DownloadManagerActivity_text_setTextSize,-1);
		
		// -1 is the default given to getUIGlobalFeature, so a size is applied only when the
		// feature is configured; for example, a value of 14 sets all five tab labels to 14 sp
		// through setTextSize(float).
		if(ts != -1){
			videoText.setTextSize(ts);
			audioText.setTextSize(ts);
			photoText.setTextSize(ts);
			GPSText.setTextSize(ts);
			downloadingText.setTextSize(ts);
		}
		videoView 								= findViewById(R.id.view_video);
		audioView 								= findViewById(R.id.view_audio);
		photoViw  								= findViewById(R.id.view_photo);
		GPSView   								= findViewById(R.id.view_GPS);
		downloadingView							= findViewById(R.id.view_downloading);
		
		controlSearchLayoutBtn					= (ImageButton)findViewById(R.id.filemanager_search_image_btn);
		searchLayout							= (RelativeLayout)findViewById(R.id.search_body_layout);
		PUIDeditText							= (EditText)findViewById(R.id.file_search_edit);
		cancelSearchImageView					= (ImageView)findViewById(R.id.cancel_search_image_btn);
		fileListViewPager						= (ViewPager)findViewById(R.id.file_list_manager);
		
		videoLayout								= inflater.inflate(R.layout.download_manager_filelist, null);
		audioLayout								= inflater.inflate(R.layout.download_manager_filelist, null);
		photoLayout								= inflater.inflate(R.layout.download_manager_filelist, null);
		GPSLayout								= inflater.inflate(R.layout.download_manager_filelist, null);
		downloadingLayout						= inflater.inflate(R.layout.download_manager_filelist, null);
		
		// The lookup is done on each page root rather than through the activity, so each page gets
		// its own ListView despite the shared id.
		videoListView							= (ListView)videoLayout.findViewById(R.id.file_list_id);
		audioListView							= (ListView)audioLayout.findViewById(R.id.file_list_id);
		photoListView							= (ListView)photoLayout.findViewById(R.id.file_list_id);
		GPSListView								= (ListView)GPSLayout.findViewById(R.id.file_list_id);
		downloadingListView						= (ListView)downloadingLayout.findViewById(R.id.file_list_id);
	}

	private void initData(){
		// The lists are filled before the adapters are created below, so the first display needs
		// no notifyDataSetChanged.
		selectFromDb(null);
		
		ArrayList<View> viewPagerList = new ArrayList<View>();
		
		// The views are added after the adapter is constructed but before setAdapter; the order in
		// which they are added (video, audio, photo, GPS, downloading) defines page indexes 0 to
		// 4, which onClick and changeColor both depend on.
		ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(viewPagerList);
		viewPagerList.add(videoLayout);
		viewPagerList.add(audioLayout);
		viewPagerList.add(photoLayout);
		viewPagerList.add(GPSLayout);
		viewPagerList.add(downloadingLayout);
		fileListViewPager.setAdapter(viewPagerAdapter);
		
		// Each adapter is built over the list that its page's click handlers read by position, so
		// a row position always indexes the same list that is on screen.
		downloadManagerVideoFileListAdapter = new DownloadManagerFileListAdapter(this, downloadSuccessVideoFileList);
		videoListView.setAdapter(downloadManagerVideoFileListAdapter);
		downloadManagerAudioFileListAdapter = new DownloadManagerFileListAdapter(this, downloadSuccessAudioFileList);
		audioListView.setAdapter(downloadManagerAudioFileListAdapter);
		downloadManagerPhotoFileListAdapter = new DownloadManagerFileListAdapter(this, downloadSuccessPhotoFileList);
		photoListView.setAdapter(downloadManagerPhotoFileListAdapter);
		downloadManagerGPSFileListAdapter = new DownloadManagerFileListAdapter(this, downloadSuccessGPSFileList);
		GPSListView.setAdapter(downloadManagerGPSFileListAdapter);
		downloadingManagerFileListAdapter = new DownloadingManagerFileListAdapter(this, downloadingFileList);
		downloadingListView.setAdapter(downloadingManagerFileListAdapter);
	}
	
	private void initAction(){
		videoText.setOnClickListener(this);
		audioText.setOnClickListener(this);
		photoText.setOnClickListener(this);
		GPSText.setOnClickListener(this);
		downloadingText.setOnClickListener(this);
		controlSearchLayoutBtn.setOnClickListener(this);
		// Registers this activity for onDownloadProgress callbacks; onDestroy makes the matching
		// removeFileDownloadListener call.
		FileDownloadUtil.getInstance(this).addFileDownloadListener(this);
		cancelSearchImageView.setOnClickListener(this);
		
		PUIDeditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {//编辑框点击搜索按钮
			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
				// Only the keyboard search action with non-blank trimmed text triggers a query;
				// blank input returns false, so the editor's default handling still runs.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {//点击搜索按钮
					if (!PUIDeditText.getText().toString().trim().equals("")) {//判断是否有输入内容
						Toast.makeText(DownloadManagerActivity.this, PUIDeditText.getText().toString().trim(), Toast.LENGTH_SHORT).show();
						// selectFromDb clears and refills all five lists with the keyword, so all
						// five adapters are notified, not only the visible page.
						selectFromDb(PUIDeditText.getText().toString().trim());
						downloadManagerVideoFileListAdapter.notifyDataSetChanged();
						downloadManagerAudioFileListAdapter.notifyDataSetChanged();
						downloadManagerPhotoFileListAdapter.notifyDataSetChanged();
						downloadManagerGPSFileListAdapter.notifyDataSetChanged();
						downloadingManagerFileListAdapter.notifyDataSetChanged();
						return true;
					}
				}
				return false;
			}
		});
		
		// The watcher only ever shows the clear icon; it is hidden again in the clear branch of
		// onClick.
		PUIDeditText.addTextChangedListener(new EditChangedListener());//设置文本输入改变监听器
		
		// Keeps the tab highlight in step with swipes, because onPageSelected calls changeColor
		// with the new page index.
		fileListViewPager.addOnPageChangeListener(new MyOnPageChangeListener());//设置ViewPger页面改变监听器
		
		videoListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent,View view, int position, long id){
				// position comes from the ListView and indexes the same list its adapter shows.
				createInfoDialog(downloadSuccessVideoFileList, position);//显示视频文件信息对话框
			}
		});
		
		videoListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Returning true consumes the long press, so the item click and its dialog do not
				// also fire.
				FileOpenUtils.openFile(DownloadManagerActivity.this,downloadSuccessVideoFileList.get(position).getLocalStoragePath());//打开视频文件
				return true;
			}
		});
		
		audioListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent,View view, int position, long id){
				createInfoDialog(downloadSuccessAudioFileList, position);//显示音频文件信息对话框
			}
		});
		audioListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				FileOpenUtils.openFile(DownloadManagerActivity.this,downloadSuccessAudioFileList.get(position).getLocalStoragePath());//打开音频文件
				return true;
			}
		});
		
		photoListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent,View view, int position, long id){
				createInfoDialog(downloadSuccessPhotoFileList, position);//显示照片文件信息对框
			}
		});
		photoListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				FileOpenUtils.openFile(DownloadManagerActivity.this,downloadSuccessPhotoFileList.get(position).getLocalStoragePath());//打开照片文件
				return true;
			}
		});
		
		// The GPS page registers only a tap handler, which opens the info dialog.
		GPSListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent,View view, int position, long id){
				createInfoDialog(downloadSuccessGPSFileList, position);//显示GPS文件信息对话框
			}
		});
		
		downloadingListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent,View view, int position, long id){
				// Rows on the in-progress page open the same dialog, built from that page's
				// entries.
				createInfoDialog(downloadingFileList, position);//显示正在下载文件信息对话框
			}
		});
	}
	/*
	 * 添加文件URI到打开文件的应用程序
	 */
	private void grantUriPermission(Context context, Uri fileUri, Intent intent){
		// Finds every activity that can handle the intent with MATCH_DEFAULT_ONLY and grants each
		// one's package read and write access to fileUri.
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> resInfoList = pm.queryIntentActivities(intent,PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo resolveInfo : resInfoList) {
			String packageName = resolveInfo.activityInfo.packageName;
			context.grantUriPermission(packageName, fileUri,Intent.FLAG_GRANT_READ_URI_PERMISSION| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		}
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            // The home id comes from the up arrow enabled in onCreate with
            // setDisplayHomeAsUpEnabled; pressing it finishes the activity.
            case android.R.id.home:
                DownloadManagerActivity.this.finish();
                break;
        }
        return false;
    }
	public void onClick(View v) {
		// Each tab passes the same index to changeColor and to setCurrentItem, matching the page
		// order set in initData.
		if(v.getId() == videoText.getId()){//当前选中为视频文件列表
			changeColor(0);
			fileListViewPager.setCurrentItem(0);
		}else if(v.getId() == audioText.getId()){//当前选中为音频文件列表
			changeColor(1);
			fileListViewPager.setCurrentItem(1);
		}else if(v.getId() == photoText.getId()){//当前选中为照片文件列表
			changeColor(2);
			fileListViewPager.setCurrentItem(2);
		}else if(v.getId() == GPSText.getId()){//当前选中为GPS信息文件列表
			changeColor(3);
			fileListViewPager.setCurrentItem(3);
		}else if(v.getId() == downloadingText.getId()){//当前选中为正在下载文件列表
			changeColor(4);
			fileListViewPager.setCurrentItem(4);
		}else if(v.getId() == controlSearchLayoutBtn.getId()){//设置显示搜索栏按钮点击事件
			// Toggles the search bar: hiding it takes effect at once, while showing it also starts
			// the animation built by Utils.getAnimation from the bar's current width.
			if (searchLayout.getVisibility() == View.VISIBLE) {//搜索栏为显示状态
				searchLayout.setVisibility(View.GONE);
			}else{//搜索栏为隐藏状态
				searchLayout.setVisibility(View.VISIBLE);
				searchLayout.startAnimation(Utils.getAnimation(200L, searchLayout.getWidth(), 0, 0, 0));//带动画显示
			}
		}else if(v.getId() == cancelSearchImageView.getId()){//清空按钮点击事件
			// Clears the query, hides the clear icon, reloads the lists with a null keyword, and
			// notifies all five adapters, as the search action does.
			PUIDeditText.setText("");
			cancelSearchImageView.setVisibility(View.GONE);
			selectFromDb(null);
			downloadManagerVideoFileListAdapter.notifyDataSetChanged();
			downloadManagerAudioFileListAdapter.notifyDataSetChanged();
			downloadManagerPhotoFileListAdapter.notifyDataSetChanged();
			downloadManagerGPSFileListAdapter.notifyDataSetChanged();
			downloadingManagerFileListAdapter.notifyDataSetChanged();
		}
	}
	
	/** 监听EditText编辑状态改变 */
	class EditChangedListener implements TextWatcher {
		/**
		 * Holds the sequence received in beforeTextChanged; afterTextChanged reads it to decide
		 * whether to show the clear icon.
		 */
		private CharSequence temp;
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
			Log.i(TAG, "输入文本之前的状态");
			temp = s;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			Log.i(TAG, "输入文字中的状态，count是一次性输入字符数");
		}

		@Override
		public void afterTextChanged(Editable s) {
			Log.i(TAG, "输入文字后的状态");
			// A length above zero makes the clear icon visible; nothing in this watcher sets it
			// back to GONE.
			if (temp.length() > 0) {
				cancelSearchImageView.setVisibility(View.VISIBLE);
			}
		}
	};

	
	/** 监听ViewPager显示页变化 */
	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{
		@Override
		public void onPageScrollStateChanged(int index) {
			
		}

		@Override
		public void onPageScrolled(int index, float positionOffset, int positionOffsetPixels) {
			
		}

		@Override
		public void onPageSelected(int index) {
			// Only page selection is handled; the two scroll callbacks are empty.
			changeColor(index);
		}
		
	}
	
	@Override
	public void onDownloadProgress(String szFilePath, int iPercent, int iResult, int iMode) {
		// iResult 2 means in progress, 3 means finished, and any other value is treated as a
		// failure. A row matches when the file name of its stored path equals the reported name.
		if (iResult == 2) {//传输中
			Log.i(TAG, "传输中···进度 = " + iPercent + "  name= " + szFilePath + "  token= " + iMode);
			// Stops at the first row whose stored path has the reported file name, so at most one
			// row changes; removing inside the loop is fine because the loop exits right after.
			for(int i=0;i<downloadingFileList.size();i++){
				if(Utils.getFileName(downloadingFileList.get(i).getSzFilePath()).equals(szFilePath)){
					// A progress report of 100 removes the row while the result is still 2; any
					// other percent, for example 40, is stored on the row for the adapter to show.
					if(iPercent == 100){
						downloadingFileList.remove(downloadingFileList.get(i));
					}else{
						downloadingFileList.get(i).setDownLoadPercent(iPercent);
					}
					break;
				}
			}
			// Notified even when no row matched.
			downloadingManagerFileListAdapter.notifyDataSetChanged();
		}else if(iResult == 3) {//传输成功
			Log.i(TAG, "传输成功···进度= " + iPercent + "  name= " + szFilePath + "  token= " + iMode);
			for(int i=0;i<downloadingFileList.size();i++){
				if(Utils.getFileName(downloadingFileList.get(i).getSzFilePath()).equals(szFilePath)){
					downloadingFileList.remove(downloadingFileList.get(i));
					break;
				}
			}
			downloadingManagerFileListAdapter.notifyDataSetChanged();
			// The finished entry is read back from the database by the reported name, and a
			// short-lived DownloadFileDBTools is closed right after that one query.
			DownloadFileDBTools dbTools = new DownloadFileDBTools(dbHelper);
			DownloadFileInfoEntity downloadFileInfoEntity = dbTools.selectFileInfoEntityByFileName(szFilePath);
			dbTools.close();
			
			// The extension picks the target list: .mkv or .mp4 goes to video, .aac to audio, .jpg
			// to photo, .gps to GPS. String.endsWith is case-sensitive, so a name such as clip.MP4
			// matches none of these and is added to no list.
			if (szFilePath.endsWith(".mkv") || szFilePath.endsWith(".mp4")) {
				Log.d(TAG, "视频文件<----> ： " + szFilePath);
				// Duplicate guard: if the reported name is, for example, x.mp4 and the video list
				// already has a row whose path's file name is x.mp4, the method returns without
				// adding or notifying.
				for(int i=0;i<downloadSuccessVideoFileList.size();i++){
					if(Utils.getFileName(downloadSuccessVideoFileList.get(i).getSzFilePath()).equals(szFilePath)){
						Log.d(TAG, "视频列表已包含该文件");
						return;
					}
				}
				// Appended at the end of the list, so a newly finished file appears below the rows
				// loaded by selectFromDb.
				downloadSuccessVideoFileList.add(downloadFileInfoEntity);
				downloadManagerVideoFileListAdapter.notifyDataSetChanged();
			}else if (szFilePath.endsWith(".aac")) {
				Log.d(TAG, "音频文件<----> ： " + szFilePath);
				for(int i=0;i<downloadSuccessAudioFileList.size();i++){
					if(Utils.getFileName(downloadSuccessAudioFileList.get(i).getSzFilePath()).equals(szFilePath)){
						return;
					}
				}
				downloadSuccessAudioFileList.add(downloadFileInfoEntity);
				downloadManagerAudioFileListAdapter.notifyDataSetChanged();
			}else if (szFilePath.endsWith(".jpg")) {
				Log.d(TAG, "照片文件<----> ： " + szFilePath);
				for(int i=0;i<downloadSuccessPhotoFileList.size();i++){
					if(Utils.getFileName(downloadSuccessPhotoFileList.get(i).getSzFilePath()).equals(szFilePath)){
						return;
					}
				}
				downloadSuccessPhotoFileList.add(downloadFileInfoEntity);
				downloadManagerPhotoFileListAdapter.notifyDataSetChanged();
			}else if (szFilePath.endsWith(".gps")) {
				Log.d(TAG, "GPS文件<----> ： " + szFilePath);
				for(int i=0;i<downloadSuccessGPSFileList.size();i++){
					// Only the GPS check skips entries with an empty path before matching its name.
					if(!TextUtils.isEmpty(downloadSuccessGPSFileList.get(i).getSzFilePath()) && Utils.getFileName(downloadSuccessGPSFileList.get(i).getSzFilePath()).equals(szFilePath)){
						return;
					}
				}
				downloadSuccessGPSFileList.add(downloadFileInfoEntity);
				downloadManagerGPSFileListAdapter.notifyDataSetChanged();
			}
		}else {
			// Any result other than 2 or 3 is logged as a failure, and the matching row is removed
			// from the in-progress list, with no entry added to a finished list.
			Log.w(TAG, "传输失败···进度= " + iPercent + "  name= " + szFilePath + "  token= " + iMode);
			for(int i=0;i<downloadingFileList.size();i++){
				if(Utils.getFileName(downloadingFileList.get(i).getSzFilePath()).equals(szFilePath)){
					downloadingFileList.remove(downloadingFileList.get(i));
					break;
				}
			}
			Log.d(TAG, "移除下载失败的文件");
			downloadingManagerFileListAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Pairs with the addFileDownloadListener call in initAction, so the singleton stops
		// delivering progress to this activity after it is destroyed.
		FileDownloadUtil.getInstance(this).removeFileDownloadListener(this);
	}
	
	/*
	 * 从数据库中查询与keyword相关的文件列表
	 * 
	 */
	private void selectFromDb(String keyword){
		// All five lists are cleared in place before the queries, so a search replaces the
		// previous results rather than adding to them.
		downloadSuccessVideoFileList.clear();
		downloadSuccessAudioFileList.clear();
		downloadSuccessPhotoFileList.clear();
		downloadSuccessGPSFileList.clear();
		downloadingFileList.clear();
		DownloadFileDBTools downloadFileDBTools = new DownloadFileDBTools(dbHelper);
		// The category codes 1, 8, 2 and 4 passed here are the same iFileType values that
		// createInfoDialog maps to the video, audio, photo and GPS labels; the unfinished query
		// takes no type code and fills the in-progress list.
		downloadFileDBTools.selectFinishedFromDownloadFileTable(downloadSuccessVideoFileList, 1,keyword);//视频
		downloadFileDBTools.selectFinishedFromDownloadFileTable(downloadSuccessAudioFileList, 8,keyword);//音频
		downloadFileDBTools.selectFinishedFromDownloadFileTable(downloadSuccessPhotoFileList, 2,keyword);//照片
		downloadFileDBTools.selectFinishedFromDownloadFileTable(downloadSuccessGPSFileList  , 4,keyword);//GPS
		downloadFileDBTools.selectUnFinishedFromDownloadFileTable(downloadingFileList,keyword);
		// One DownloadFileDBTools serves all five queries and is closed only after the last one.
		downloadFileDBTools.close();
	}
	
	/** 改变文件列表分类字段颜色 */
	private void changeColor(int index){
		// Indexes 0 to 4 follow the page order. The selected tab gets bw_main_button_bg for both
		// its text and its indicator, and every other tab gets half-transparent text and a
		// transparent indicator; any other index changes nothing.
		switch (index) {
		case 0://当前选中为视频文
			videoText.setTextColor(getResources().getColor(R.color.bw_main_button_bg));
			videoView.setBackgroundResource(R.color.bw_main_button_bg);
			audioText.setTextColor(getResources().getColor(R.color.bw_half_transparent));
			audioView.setBackgroundResource(R.color.bw_transparent);
			photoText.setTextColor(getResources().getColor(R.color.bw_half_transparent));
			photoViw.setBackgroundResource(R.color.bw_transparent);
			GPSText.setTextColor(getResources().getColor(R.color.bw_half_transparent));
			GPSView.setBackgroundResource(R.color.bw_transparent);
			downloadingText.setTextColor(getResources().getColor(R.color.bw_half_transparent));
			downloadingView.setBackgroundResource(R.color.bw_transparent);
			break;
		case 1://当前选中为音频文件
			videoText.setTextColor(getResources().getColor(R.color.bw_half_transparent));
			videoView.setBackgroundResource(R.color.bw_transparent);
			audioText.setTextColor(getResources().getColor(R.color.bw_main_button_bg));
			audioView.setBackgroundResource(R.color.bw_main_button_bg);
			photoText.setTextColor(getResources().getColor(R.color.bw_half_transparent));
			photoViw.setBackgroundResource(R.color.bw_transparent);
			GPSText.setTextColor(getResources().getColor(R.color.bw_half_transparent));
			GPSView.setBackgroundResource(R.color.bw_transparent);
			downloadingText.setTextColor(getResources().getColor(R.color.bw_half_transparent));
			downloadingView.setBackgroundResource(R.color.bw_transparent);
			break;
		case 2://当前选中照片文件
			videoText.setTextColor(getResources().getColor(R.color.bw_half_transparent));
			videoView.setBackgroundResource(R.color.bw_transparent);
			audioText.setTextColor(getResources().getColor(R.color.bw_half_transparent));
			audioView.setBackgroundResource(R.color.bw_transparent);
			photoText.setTextColor(getResources().getColor(R.color.bw_main_button_bg));
			photoViw.setBackgroundResource(R.color.bw_main_button_bg);
			GPSText.setTextColor(getResources().getColor(R.color.bw_half_transparent));
			GPSView.setBackgroundResource(R.color.bw_transparent);
			downloadingText.setTextColor(getResources().getColor(R.color.bw_half_transparent));
			downloadingView.setBackgroundResource(R.color.bw_transparent);
			break;
		case 3://当前选中GPS信息文件
			videoText.setTextColor(getResources().getColor(R.color.bw_half_transparent));
			videoView.setBackgroundResource(R.color.bw_transparent);
			audioText.setTextColor(getResources().getColor(R.color.bw_half_transparent));
			audioView.setBackgroundResource(R.color.bw_transparent);
			photoText.setTextColor(getResources().getColor(R.color.bw_half_transparent));
			photoViw.setBackgroundResource(R.color.bw_transparent);
			GPSText.setTextColor(getResources().getColor(R.color.bw_main_button_bg));
			GPSView.setBackgroundResource(R.color.bw_main_button_bg);
			downloadingText.setTextColor(getResources().getColor(R.color.bw_half_transparent));
			downloadingView.setBackgroundResource(R.color.bw_transparent);
			break;
		case 4://当前选中为正在下载文件列表
			videoText.setTextColor(getResources().getColor(R.color.bw_half_transparent));
			videoView.setBackgroundResource(R.color.bw_transparent);
			audioText.setTextColor(getResources().getColor(R.color.bw_half_transparent));
			audioView.setBackgroundResource(R.color.bw_transparent);
			photoText.setTextColor(getResources().getColor(R.color.bw_half_transparent));
			photoViw.setBackgroundResource(R.color.bw_transparent);
			GPSText.setTextColor(getResources().getColor(R.color.bw_half_transparent));
			GPSView.setBackgroundResource(R.color.bw_transparent);
			downloadingText.setTextColor(getResources().getColor(R.color.bw_main_button_bg));
			downloadingView.setBackgroundResource(R.color.bw_main_button_bg);
			break;
		default:
			break;	
		}
	}
	
	/** 显示文件基本信息对话框 */
	private void createInfoDialog(List<DownloadFileInfoEntity> downloadList, int position){ 
			// A new view and a new Dialog are built on every call, and the dialog is stored in
			// fileInfoDialog so the cancel listener below can dismiss it.
			View fileInfoDialogView  = mInflater.inflate(R.layout.fileretrieval_fileinfo_dialog_layout, null);
			fileInfoDialog = new Dialog(this, R.style.bw_recordbutton_alert_dialog);  
	        fileInfoDialog.setContentView(fileInfoDialogView);
	        Button    cancel     	    = (Button)fileInfoDialogView.findViewById(R.id.cancel);
	        TextView  fileNameTextView  = (TextView)fileInfoDialogView.findViewById(R.id.text_file_name);
	        TextView  fileTypeTextView  = (TextView)fileInfoDialogView.findViewById(R.id.text_file_type);
	        TextView  fileSizeTextView  = (TextView)fileInfoDialogView.findViewById(R.id.text_file_size);
	        TextView  recordTypeTextView= (TextView)fileInfoDialogView.findViewById(R.id.text_record_type);
	        TextView  startTimeTextView = (TextView)fileInfoDialogView.findViewById(R.id.text_file_start_time);
	        TextView  endTimeTextView   = (TextView)fileInfoDialogView.findViewById(R.id.text_file_end_time);
	        TextView  storagePathTextView   = (TextView)fileInfoDialogView.findViewById(R.id.text_file_storage_path);
	        TextView  localStoragePathTextView   = (TextView)fileInfoDialogView.findViewById(R.id.text_file_local_storage_path);
	        TextView  describe1TextView    = (TextView)fileInfoDialogView.findViewById(R.id.text_file_describe1);
	        TextView  describe2TextView    = (TextView)fileInfoDialogView.findViewById(R.id.text_file_describe2);
	        // Every field is read from downloadList at position, so the caller must pass the list
	        // that the clicked page's adapter displays.
	        fileNameTextView.setText(Utils.getFileName(downloadList.get(position).szFilePath));
	        // Type codes 1, 8, 2 and 4 map to the video, audio, photo and GPS strings; any other
	        // code leaves the type text as the layout defines it.
	        if(downloadList.get(position).iFileType == 1){//视频
	        	fileTypeTextView.setText(R.string.videoFile);
	        }else if(downloadList.get(position).iFileType == 8){//音频
	        	fileTypeTextView.setText(R.string.audioFile);
	        }else if(downloadList.get(position).iFileType == 2){//照片
	        	fileTypeTextView.setText(R.string.photoFile);
	        }else if(downloadList.get(position).iFileType == 4){//GPS
	        	fileTypeTextView.setText(R.string.GPSFile);
	        }
	        fileSizeTextView.setText(FileUtils.getPrintSize(downloadList.get(position).iFileSize));
	        // Record type codes 256, 1, 0, 4 and 2 each map to one label string; any other code
	        // leaves the text unchanged.
	        if(downloadList.get(position).iRecordType == 256){//全部
	        	recordTypeTextView.setText(R.string.allRecordType);
	        }else if(downloadList.get(position).iRecordType == 1){//手动
	        	recordTypeTextView.setText(R.string.manualRecordType);
	        }else if(downloadList.get(position).iRecordType == 0){//无
	        	recordTypeTextView.setText(R.string.noneRecordType);
	        }else if(downloadList.get(position).iRecordType == 4){//报警
	        	recordTypeTextView.setText(R.string.onAlarmRecordType);
	        }else if(downloadList.get(position).iRecordType == 2){//定时
	        	recordTypeTextView.setText(R.string.onTimeRecordType);
	        }
	        // Begin and end values are multiplied by 1000L before formatting as yyyy-MM-dd
	        // HH:mm:ss. The long literal makes the product a long: 3,000,000 × 1000 =
	        // 3,000,000,000, which is more than the int maximum of 2,147,483,647 and would wrap if
	        // computed as int.
	        startTimeTextView.setText(BVTimeUtils.getFormatTime(downloadList.get(position).iTimeBegin*1000L, "yyyy-MM-dd HH:mm:ss"));
	        endTimeTextView.setText(BVTimeUtils.getFormatTime(downloadList.get(position).iTimeEnd*1000L, "yyyy-MM-dd HH:mm:ss"));
	        // Shows both the stored path from the file record and the local path that the
	        // long-press handlers open.
	        storagePathTextView.setText(downloadList.get(position).szFilePath);
	        localStoragePathTextView.setText(downloadList.get(position).getLocalStoragePath());
	        describe1TextView.setText(downloadList.get(position).szDesc1);
	        describe2TextView.setText(downloadList.get(position).szDesc2);
	        
	        	
	        cancel.setOnClickListener(new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Dismisses the dialog held in the field, which is the one this call just
					// created and showed.
					fileInfoDialog.dismiss();
				}
			});
	        fileInfoDialog.show();
	}
}
