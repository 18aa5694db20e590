/*
 * Queues local files for upload to a remote server and starts one transfer at a time through
 * FileSync2 and FileTransfer2Helper. Transfer callbacks update the storage-file database, notify
 * registered OnFileUploadHandler listeners and post to the handler, which shows results, schedules
 * retries and starts the next queued file. A timer posts QueryFileToUpload, which loads pending
 * database records, queues them and stops the timer. The queue, mpu's uploading flag and
 * uploadingFilePath are shared by callbacks, the handler and public callers, and
 * addTransferListener must run before results are recorded or the queue advances.
 */
package com.mivibex.sync;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.mivibex.adapter.BVCU_File_TransferInfos;
import com.mivibex.adapter.BVCU_File_TransferParam;
import com.mivibex.adapter.BVDB_StorageFileInfo;
import com.mivibex.bigwheel.file.FileUtils;
import com.mivibex.bigwheel.log.BVLog;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.bigwheel.util.BVHandlerUtils;
import com.mivibex.bigwheel.util.BVNetworkUtils;
import com.mivibex.bigwheel.util.BVTimeUtils;
import com.mivibex.common.MCUPath;
import com.mivibex.common.NetworkTools;
import com.mivibex.common.Utils;
import com.mivibex.framework.storage.StorageMgr;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;
import com.mivibex.service.MPUApplication;
import com.mivibex.sqlite.MCUDBHelper;
import com.mivibex.sqlite.StorageFileDBTools;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class FileSyncUtils {

	private static final String TAG = "FileSyncUtils";

	private Context context;

	private MCUDBHelper helper;

	private MCUApplication mcu;

	private MPUApplication mpu;

	private Timer timer;

	/**
	 * Pending uploads, taken from the head by uploadFile2FromQueue; failed files are put back at
	 * the front, and a second entry with the same absolute path is refused.
	 */
	private final LinkedList<UploadFileAndTypeEntity> uploadQueue = new LinkedList<UploadFileAndTypeEntity>();

	/**
	 * Values of Message.what handled by the handler below; ResetUploadStatus is public so other
	 * classes can post it through getHandler().
	 */
	private final int QueryFileToUpload = 1;
	private final int ToastTransferResult = 3;
	private final int OperateUIModule = 4;
	private final int DetectQueueUploadFile = 5;
	public static final int ResetUploadStatus = 6;
	private final int ToastTransferResultFiled = 7;

	private FileSync2 fileSync2;

	/**
	 * Lazily created shared instance; only the Context given on the first getFileSyncUtilsInstance
	 * call is kept.
	 */
	private static FileSyncUtils fileSyncUtils;

	private ArrayList<BVDB_StorageFileInfo> allInfos;

	private final Set<OnFileUploadHandler> handlerList = new HashSet<OnFileUploadHandler>();

	public interface OnFileUploadHandler {
		public void onUploadProgress(int type, String fileName, int percent);
	}

	/**
	 * Local path of the file currently being transferred, or "" when none; set by the transfer
	 * callback and read through getUploadingFilePath.
	 */
	private String uploadingFilePath = "";

	/**
	 * The application context is cast to MCUApplication, so constructing this with any other
	 * application class throws ClassCastException.
	 */
	public FileSyncUtils(Context context) {
		this.context = context;
		this.helper = new MCUDBHelper(context);
		mcu = ((MCUApplication) context.getApplicationContext());
		this.mpu = mcu.getMPUApplication();
		fileSync2 = FileSync2.getInstance(context);
	}

	/**
	 * Listeners are held in a HashSet, so adding the same listener twice notifies it once per
	 * event.
	 */
	public void addOnFileUploadHandler(OnFileUploadHandler handler) {
		if (handler != null) {
			handlerList.add(handler);
		}
	}

	public void removeOnFileUploadHandler(OnFileUploadHandler handler) {
		if (handler != null) {
			handlerList.remove(handler);
		}
	}

	/**
	 * Later calls return the existing instance and ignore their context argument.
	 */
	public static FileSyncUtils getFileSyncUtilsInstance(Context context) {
		if (fileSyncUtils == null) {
			fileSyncUtils = new FileSyncUtils(context);
		}

		return fileSyncUtils;
	}

	/**
	 * Registers the upload listener that records transfer results and
	 * starts the next queued upload.
	 */
	public void addTransferListener() {
		FileSync2.OnFileTransferListener onFileTransferListener = new FileSync2.OnFileTransferListener() {

			// Called for every transfer event registered under key 103; uploadHelper is looked up
			// by token and dereferenced without a null check, so the token must belong to a helper
			// added in uploadFile2.
			@Override
			public void onFileTransfer(int hSession, int event, String token,
					BVCU_File_TransferInfos i) {
				// Null info and download events (bUpload 0) are ignored, so listeners hear only
				// about uploads.
				if (null == i || i.info.stParam.bUpload == 0) {
					return;
				}

				boolean bSuccess = false;
				StorageFileDBTools dbTools = new StorageFileDBTools(helper);
				FileTransfer2Helper uploadHelper = fileSync2
						.findFileHelperByToken(i.token);

				BVLog.d(
						TAG,
						"pLocalFilePathName = "
								+ uploadHelper.getTransfer2Entity()
										.getTransferParam().pLocalFilePathName
								+ ", i.info.stParam.hSession="
								+ i.info.stParam.hSession + ", event="
								+ i.event + ", result=" + i.result + ", token="
								+ i.token + ", bUpload="
								+ i.info.stParam.bUpload);
				String fileName = "";
				// A negative session handle in the callback's param takes the result branch, which
				// classifies the event as success, stop, failure or start; any other handle is a
				// progress report that only updates speed and the current path.
				if (i.info.stParam.hSession < 0) {
					FileTransferResult result = new FileTransferResult();
					String filePath = uploadHelper.getTransfer2Entity()
							.getTransferParam().pLocalFilePathName;
					uploadingFilePath = filePath;
					// Keeps the last path segment, so "/sdcard/Video/a.mp4" gives "a.mp4".
					fileName = filePath.split("/")[filePath.split("/").length - 1];

					result.setName(fileName);
					// Event 3 with a non-negative result is handled as a finished upload, which
					// gets status 2 and event 101 for the listeners.
					if (i.event == 3
							&& i.result >= 0) {
						uploadingFilePath = "";
						// upload success
						result.setUploadStatus(2);
						BVNetworkUtils.getInstance().removeData(fileName);
						BVLog.Info(BVLog.MessageType.ACTION, "Upload Success",
								filePath);

						// When this upload is the pending remote snapshot, the result is reported
						// once through sendTakeAPictureRemotelyCmd and the snapshot flag is
						// cleared so later uploads of that path are not reported again.
						if (mpu.getSnapshotOne().isSnapshot
								&& uploadHelper.getTransfer2Entity()
										.getTransferParam().pLocalFilePathName
										.equals(mpu.getSnapshotOne().jpgPath)) {
							mpu.getSnapshotOne().isSnapshot = false;
							String pRemoteFilePathName = uploadHelper
									.getTransfer2Entity().getTransferParam().pRemoteFilePathName;
							boolean bResult = true;
							Utils.sendTakeAPictureRemotelyCmd(mcu,
									dbTools.queryInfoForFileName(result.getName()),
									pRemoteFilePathName, bResult);
						}

						// With sync-delete enabled the local file is removed; the database row is
						// deleted and the folder rescanned only if the file deletion succeeded.
						boolean isDelete = mpu.getMpuShareDate()
								.isSyncFileDelete();
						if (isDelete && filePath != null && !"".equals(filePath)) {
							if (FileUtils.deleteFile(filePath)) {
								dbTools.deleteByFileName(fileName);
								Utils.scanFolder(context, filePath);
								BVLog.Info(BVLog.MessageType.ACTION,
										"Upload Success Deleted File", filePath);
							}
						}

						// progress value reported to the handlers for a finished upload
						event = 101;
					} else if (uploadHelper.isStopped()) {
						// A stopped helper gets status 0 and event -2; status 0 still gets a
						// database write below because isStopped() is checked again there.
						uploadingFilePath = "";
						// stop upload
						result.setUploadStatus(0);
						BVNetworkUtils.getInstance().removeData(fileName);
						BVLog.Info(BVLog.MessageType.ACTION, "Upload Stopped",
								filePath + "  Result:" + i.result);
						event = -2;
					} else {
						// A negative result is a failure: status -1 and event -1, and event -1
						// later keeps DetectQueueUploadFile from being posted when auto re-upload
						// is on, leaving the delayed retry to restart the queue.
						if (i.result < 0) {
							uploadingFilePath = "";
							// some err occur, mark as failed!
							result.setUploadStatus(-1);
							BVNetworkUtils.getInstance().removeData(fileName);
							BVLog.Info(BVLog.MessageType.ACTION,
									"Upload Failed", filePath + "  Result:"
											+ i.result);

							if (mpu.getSnapshotOne().isSnapshot
									&& uploadHelper.getTransfer2Entity()
											.getTransferParam().pLocalFilePathName
											.equals(mpu.getSnapshotOne().jpgPath)) {
								mpu.getSnapshotOne().isSnapshot = false;
								String pRemoteFilePathName = uploadHelper
										.getTransfer2Entity().getTransferParam().pRemoteFilePathName;
								boolean bResult = false;
								Utils.sendTakeAPictureRemotelyCmd(mcu,
										dbTools.queryInfoForFileName(result.getName()),
										pRemoteFilePathName, bResult);

							}
							event = -1;
						} else {
							Log.i(TAG, "event " + i.event + ", result "
									+ i.result);
							// progress
							if (i.event == 1
									&& i.result == 0) {
								// Event 1 with result 0 is the only result-branch case that leaves
								// bSuccess true, so the uploading flag stays set; any other
								// non-negative event with status 0 writes nothing to the database
								// and clears the flag below.
								bSuccess = true;
								uploadingFilePath = uploadHelper
										.getTransfer2Entity().getTransferParam().pLocalFilePathName;
								BVNetworkUtils.getInstance().addData(fileName);
							}
						}
					}
					// The name is taken again from the helper's local path, so the database update
					// and handler message use the same name even when the progress branch was not
					// taken.
					result.setbUpload(i.info.stParam.bUpload);
					String filePathDirectory = uploadHelper
							.getTransfer2Entity().getTransferParam().pLocalFilePathName;
					String fileNameShort = filePathDirectory.split("/")[filePathDirectory
							.split("/").length - 1];
					result.setName(fileNameShort);
					result.setFilePath(uploadHelper.getTransfer2Entity()
							.getTransferParam().pLocalFilePathName);
					// Status 2 records the server address with the success; -1 is written as the
					// status; 0 is written only for a stopped helper, so the start event 1 leaves
					// the row untouched.
					if (result.getUploadStatus() != 0) {
						if (result.getUploadStatus() == 2) {
							dbTools.updateUploadSuccessInfo(result.getName(),
									mcu.getServerParam().szServerAddr);
						} else {
							dbTools.updateUploadStatus(result.getName(),
									result.getUploadStatus());
						}
					} else if (uploadHelper.isStopped()
							&& result.getUploadStatus() == 0) {
						dbTools.updateUploadStatus(result.getName(),
								result.getUploadStatus());
					}
					// Every result-branch event is posted to the handler; it shows a toast for
					// status 2 and -1 only and ignores 0.
					BVHandlerUtils.sendMessage(handler, ToastTransferResult,
							result);
				} else {
					// The progress branch takes the path from the callback itself and passes the
					// transferred byte count to the speed calculation.
					uploadingFilePath = i.info.stParam.pLocalFilePathName;
					Log.d(TAG, "---percent " + event + ", token = " + i.token
							+ ", pLocalFilePathName = "
							+ uploadHelper.getTransfer2Entity().getTransferParam().pLocalFilePathName);
					String filePath = i.info.stParam.pLocalFilePathName;
					fileName = filePath.split("/")[filePath.split("/").length - 1];
					BVNetworkUtils.getInstance().calculateUploadSpeed(fileName,
							i.info.iTransferBytes);
					bSuccess = true;
				}

				// Listeners get the mapped file type and either the replaced event code (101, -2,
				// -1) or, for progress reports, the callback's event unchanged.
				int type = getFileTypeBySuffix(fileName);
				for (Iterator<OnFileUploadHandler> iterator = handlerList
						.iterator(); iterator.hasNext();) {
					OnFileUploadHandler onFileUploadHandler = iterator.next();
					onFileUploadHandler
							.onUploadProgress(type, fileName, event);
				}

				// Any event that leaves bSuccess false ends the upload: the uploading flag and
				// current path are cleared, the wait dialog is dismissed, and the next queued file
				// is started, except after a failure with auto re-upload on, where the 10 to 20
				// second retry restarts the queue instead.
				dbTools.close();
				mpu.setUploading(bSuccess);
				if (!mpu.isUploading()) {
					uploadingFilePath = "";

					BVHandlerUtils.sendMessage(handler, OperateUIModule);
					if (!(mpu.getMpuShareDate().isAutoReUpload() && event == -1)) {
						BVHandlerUtils.sendMessage(handler,
								DetectQueueUploadFile);
					}
				}
			}

		};

		// Key 103 matches the value passed to fileSync2.addToken in uploadFile2 when a transfer
		// starts.
		fileSync2.addFileTransferListener(103, onFileTransferListener);
	}

	/**
	 * Only queues the file and returns false if its absolute path is already queued; nothing is
	 * uploaded until uploadFile2FromQueue runs.
	 */
	public boolean addToUploadQueue(File file, int type) {
		BVLog.i(TAG, "addToUploadQueue(public) = " + file.getAbsolutePath());
		UploadFileAndTypeEntity entity = new UploadFileAndTypeEntity();
		entity.setUploadFile(file);
		entity.setUpLoadType(type);
		return addToUploadQueue(entity);
	}

	/**
	 * The duplicate check and the add run under one lock, so two concurrent adds of the same path
	 * cannot both succeed.
	 */
	private boolean addToUploadQueue(UploadFileAndTypeEntity entity) {
		synchronized (uploadQueue) {
			if (exists(entity)) {
				BVLog.w(TAG, "addToUploadQueue, but already exists = "
						+ entity.getUploadFile().getAbsolutePath()
						+ ", return.");
				return false;
			}

			return uploadQueue.add(entity);
		}
	}

	/**
	 * Used for automatic retries so the failed file is the next one polled; ignored if the path is
	 * already queued.
	 */
	private void addToUploadQueueFirst(UploadFileAndTypeEntity entity) {
		synchronized (uploadQueue) {
			if (exists(entity)) {
				BVLog.w(TAG, "addToUploadQueueFirst, but already exists = "
						+ entity.getUploadFile().getAbsolutePath()
						+ ", return.");
				return;
			}

			uploadQueue.addFirst(entity);
			return;
		}
	}

	/**
	 * Callers hold the uploadQueue lock; entries match on absolute path.
	 */
	private boolean exists(UploadFileAndTypeEntity entity) {
		for (Iterator<UploadFileAndTypeEntity> iterator = uploadQueue
				.iterator(); iterator.hasNext();) {
			UploadFileAndTypeEntity uploadFileAndTypeEntity = iterator.next();
			if (uploadFileAndTypeEntity.getUploadFile().getAbsolutePath()
					.equals(entity.getUploadFile().getAbsolutePath())) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Matches on getPath(), not the absolute path, so a relative path only matches an entry
	 * created from that same relative string; only the first match is removed.
	 */
	public boolean removeElementFromQueue(String filePath) {
		synchronized (uploadQueue) {
			for (Iterator<UploadFileAndTypeEntity> iterator = uploadQueue
					.iterator(); iterator.hasNext();) {
				UploadFileAndTypeEntity uploadFileAndTypeEntity = iterator
						.next();
				if (uploadFileAndTypeEntity.getUploadFile().getPath()
						.equals(filePath)) {
					return uploadQueue.remove(uploadFileAndTypeEntity);
				}
			}
		}

		return false;
	}

	/**
	 * LinkedList.remove(int) throws IndexOutOfBoundsException for an index outside 0 to size-1.
	 */
	public boolean removeElementFromQueue(int index) {
		synchronized (uploadQueue) {
			return uploadQueue.remove(index) != null;
		}
	}

	public boolean removeElementFromQueue(UploadFileAndTypeEntity entity) {
		if (entity == null) {
			return false;
		}

		synchronized (uploadQueue) {
			return uploadQueue.remove(entity);
		}
	}

	/**
	 * Returns the queue object itself, so changes the caller makes to it change the upload queue.
	 */
	public List<UploadFileAndTypeEntity> getUploadQueue() {
		return uploadQueue;
	}

	/**
	 * Returns 0 while an upload is running, -1 when the queue is empty or uploading is disabled
	 * (the queue is then cleared), otherwise uploadFile2's result. The entry is removed before the
	 * upload starts and is not put back if starting fails.
	 */
	public int uploadFile2FromQueue() {
		if (mpu.getMpuShareDate().isMiviBexUpload()) {
			if (mpu.isUploading()) {
				return 0;
			}

			synchronized (uploadQueue) {
				UploadFileAndTypeEntity entity = uploadQueue.poll();
				if (entity != null) {
					return uploadFile2(entity.getUploadFile().getPath());
				} else {
					return -1;
				}
			}
		} else {
			synchronized (uploadQueue) {
				uploadQueue.clear();
				return -1;
			}
		}
	}

	/**
	 * Returns the transfer token when the upload starts, -1 when the file is missing or too large,
	 * 0 when uploading is disabled, or the non-positive token when starting fails.
	 */
	public int uploadFile2(String filePath) {
		BVLog.d(TAG, "uploadFile2 filePath = " + filePath);

		if (!mpu.getMpuShareDate().isMiviBexUpload()) {
			synchronized (uploadQueue) {
				uploadQueue.clear();
				return 0;
			}
		}

		File file = new File(filePath);
		if (file.exists()) {
			// Lengths of Integer.MAX_VALUE (2147483647 bytes) or more are refused, the row is
			// marked failed (-1) and listeners get event -1.
			if (file.length() >= Integer.MAX_VALUE) {
				ToastUtils.showToast(
						mcu,
						mcu.getString(R.string.File_size_cannot_over_2GB) + ":"
								+ file.getName());
				notifyUploadFailure(file);

				StorageFileDBTools dbTools = new StorageFileDBTools(helper);
				dbTools.updateUploadStatus(file.getName(), -1);
				dbTools.close();

				return -1;
			}

			BVCU_File_TransferParam param = new BVCU_File_TransferParam();
			param.bUpload = 1;
			param.pLocalFilePathName = filePath;

			String fileName = filePath
					.split("/")[filePath.split("/").length - 1];
			String fileNameTemp = fileName;
			// Names with these five extensions that are outside the customize and common folders
			// are rewritten with the device ID before upload.
			boolean addExtension = fileNameTemp.endsWith(".mkv")
					|| fileNameTemp.endsWith(".aac")
					|| fileNameTemp.endsWith(".mp4")
					|| fileNameTemp.endsWith(".jpg")
					|| fileNameTemp.endsWith(".gps");

			if (addExtension
					&& filePath.contains(MCUPath.MCU_PATH_CUSTOMIZE) == false
					&& filePath.contains(MCUPath.MCU_PATH_COMMON) == false) {
				fileNameTemp = Utils.getFixName2ForUpload(fileNameTemp, mcu
						.getMcuShareDate().getDeviceID());
			}

			// Takes the eight characters ending 11 before the end of the name, so a 30-character
			// name gives substring(11, 19); a name shorter than 19 characters throws and today's
			// date in yyyyMMdd is used instead.
			String time;
			try {
				int indexStart = fileNameTemp.length() - 19;
				int indexEnd = fileNameTemp.length() - 11;
				time = fileNameTemp.substring(indexStart, indexEnd);
			} catch (Exception e) {
				Log.w(TAG, "uploadFile2 get time from name error = "
						+ e.getMessage());
				time = BVTimeUtils.getCurrentTime("yyyyMMdd");
			}

			// Remote paths are <remote dir>/<time>/<name>, for example
			// "/PU_<id>/Video/<time>/<name>"; .gps files go under "/temp/<id>/<time>/" instead.
			String fileRemoteType = getRemoteFileDirectory(filePath);

			if (fileNameTemp.endsWith(".gps")) {
				param.pRemoteFilePathName = "/temp/"
						+ mcu.getMcuShareDate().getDeviceID() + "/" + time
						+ "/" + fileNameTemp;
			} else {
				param.pRemoteFilePathName = fileRemoteType + "/" + time + "/"
						+ fileNameTemp;
			}

			// This local variable hides the helper field, which is why the database code below
			// uses this.helper.
			FileTransfer2Helper helper = new FileTransfer2Helper(context, param);
			Log.d(TAG, "localPath : " + param.pLocalFilePathName
					+ " remotePath : " + param.pRemoteFilePathName);

			// A positive token marks the upload as running and registers the helper and token so
			// the callback can find the helper by token later.
			int hToken = helper.startFileTransfer();
			if (hToken > 0) {
				mpu.setUploading(true);

				fileSync2.addFileTransfer2Helper(helper);
				fileSync2.addToken(hToken, 103);
			} else {
				Log.e(TAG, "startTransfer upload failed");
				// A start failure is reported like a failed upload, so with auto re-upload on the
				// handler puts the file back at the front of the queue.
				FileTransferResult result = new FileTransferResult();
				// file name with extension
				result.setName(fileName);
				result.setUploadStatus(-1);
				result.setFilePath(filePath);
				result.setbUpload(1);

				notifyUploadFailure(file);

				BVHandlerUtils
						.sendMessage(this.handler, ToastTransferResult, result);

				StorageFileDBTools dbTools = new StorageFileDBTools(this.helper);
				dbTools.updateUploadStatus(fileName, -1);
				dbTools.close();
			}

			return hToken;
		} else {
			// For a missing file, the database row is deleted if its folder still exists and
			// marked failed otherwise; then the next queued file is tried, recursing once per
			// consecutive missing file.
			ToastUtils.showToast(mcu, mcu.getString(R.string.File_does_not_exist)
					+ ":" + file.getName());
			notifyUploadFailure(file);
			StorageFileDBTools dbTools = new StorageFileDBTools(helper);
			if (file.getParentFile().exists()) {
				dbTools.deleteByFileName(file.getName());
			} else {
				dbTools.updateUploadStatus(file.getName(), -1);
			}
			dbTools.close();

			uploadFile2FromQueue();
			return -1;
		}
	}

	/**
	 * Passed as msg.obj with ToastTransferResult; uploadStatus 2 means success, -1 failure and 0
	 * stopped or not yet finished.
	 */
	private class FileTransferResult {
		private String filename;
		private int uploadStatus;
		private String filePath;
		public int bUpload;

		public String getName() {
			return filename;
		}

		public void setName(String filename) {
			this.filename = filename;
		}

		public int getUploadStatus() {
			return uploadStatus;
		}

		public void setUploadStatus(int uploadStatus) {
			this.uploadStatus = uploadStatus;
		}

		public String getFilePath() {
			return filePath;
		}

		public void setFilePath(String filePath) {
			this.filePath = filePath;
		}

		public int getbUpload() {
			return bUpload;
		}

		public void setbUpload(int bUpload) {
			this.bUpload = bUpload;
		}

	}

	public Handler getHandler() {
		return handler;
	}

	/**
	 * Built with the no-argument Handler constructor, so messages run on the looper of the thread
	 * that created this object.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// While the network is down, the platform index is not 0, uploading is disabled or the
			// user is logged out, the check returns and the timer keeps firing every 10 seconds.
			case QueryFileToUpload: {
				if (!NetworkTools.isNetworkAvailable(context)
						|| mcu.getMcuShareDate().getPlatformIndex() != 0
						|| mpu.getMpuShareDate().isMiviBexUpload() == false
						|| !mcu.getMcuShareDate().isLogin()) {
					return;
				}

				BVLog.i(TAG, "开机检测等待上传文件开始.");
				allInfos = new ArrayList<BVDB_StorageFileInfo>();

				StorageFileDBTools dbTools = new StorageFileDBTools(helper);
				// 查询待上传的文件
				if (mpu.getMpuShareDate().isAutoReUpload()) {
					dbTools.queryWaitingAndFailUploadStoargeFilePath(allInfos,
							0, "");
				} else {
					dbTools.queryWaitingUploadStoargeFilePath(allInfos, 0, "");
				}

				// With nothing pending the timer is stopped, so the check does not run again until
				// startTimer is called.
				if (allInfos.isEmpty()) {
					stopTimer();
					dbTools.close();
					BVLog.i(TAG, "没有检测到等待上传文件, stop timer");
					return;
				}

				ArrayList<UploadFileAndTypeEntity> entities = new ArrayList<UploadFileAndTypeEntity>();
				for (Iterator<BVDB_StorageFileInfo> iterator = allInfos
						.iterator(); iterator.hasNext();) {
					BVDB_StorageFileInfo type = iterator.next();

					// 如果不是上传状态，将其修改为上传状态
					if (type.iUpLoadStatus != 1) {
						dbTools.updateUploadStatus(type.szFileName, 1);
					}

					File file = new File(type.szFilePath + "/"
							+ type.szFileName);
					UploadFileAndTypeEntity entity = new UploadFileAndTypeEntity();
					entity.setUpLoadType(type.iFileType);
					entity.setUploadFile(file);
					entities.add(entity);

					BVLog.i(TAG, "检测到等待上传文件 = " + file.getAbsolutePath());
				}

				// Tells the file-sync screen through message 2 with true that uploading has begun;
				// ResetUploadStatus sends false.
				if (null != mcu.getFileSyncActivity()) {
					BVHandlerUtils.sendMessage(mcu.getFileSyncActivity()
							.getHandler(), 2,
							true);
				}

				dbTools.close();

				// Queues every found file (duplicates skipped) and starts the first one, then
				// stops the timer so the startup check runs once.
				upLoadFileNRU(entities);

				// 如果有启动文件上传，则暂停定时器
				stopTimer();
				BVLog.i(TAG, "检测到等待上传文件并执行完成, stop timer");
				break;
			}
			case DetectQueueUploadFile: {
				uploadFile2FromQueue();
				break;
			}
			case ToastTransferResult: {
				FileTransferResult result = (FileTransferResult) msg.obj;
				if (result == null) {
					return;
				}

				if (result.getUploadStatus() == 2) {
					BVLog.i(TAG, "上传成功=" + result.getFilePath());
					ToastUtils.showToast(context, context.getString(R.string.UploadedSuccessfully));
					// A successful .gps file is renamed by replacing its last four characters, so
					// "track.gps" becomes "track_uploaded.gps".
					if (result.getName().endsWith(".gps")) {
						new File(result.getFilePath())
								.renameTo(new File(result.getFilePath()
										.substring(
												0,
												result.getFilePath().length() - 4)
										+ "_uploaded.gps"));
					}
					if (result.getName().contains("IMP")) {
						BVHandlerUtils.sendMessage(mcu.getConnection()
								.getHandler(), 302, result
								.getName());
					}
				} else if (result.getUploadStatus() == -1) {
					BVLog.w(TAG, "上传失败=" + result.getFilePath());
					ToastUtils.showToast(context, result.getName()
							+  context.getString(R.string.UploadFailed));

					// With auto re-upload and login, the failed file goes back to the head of the
					// queue and one retry is scheduled; the hasMessages check keeps at most one
					// retry pending.
					if (mpu.getMpuShareDate().isAutoReUpload()
							&& mcu.getMcuShareDate().isLogin()) {
						UploadFileAndTypeEntity uploadFileAndTypeEntity = new UploadFileAndTypeEntity();
						uploadFileAndTypeEntity.setUploadFile(new File(result
								.getFilePath()));
						addToUploadQueueFirst(uploadFileAndTypeEntity);

						if (!handler.hasMessages(ToastTransferResultFiled)) {
							// The delay is drawn from 10000 to 20000 ms and clamped to that range;
							// a random value of 0.37 gives 13700 ms.
							long delaytime = (long) (Math.random() * 10000) + 10000;
							delaytime = Math.min(delaytime, 20000);
							delaytime = Math.max(delaytime, 10000);
							Log.i(TAG, "auto reUpload delay time = " + delaytime);
							BVHandlerUtils.sendMessageDelayed(handler,
									ToastTransferResultFiled,
									result.getFilePath(), delaytime);
						}
					}
				}

				break;
			}
			case OperateUIModule: {
				if (mcu.getFileSyncActivity() != null
						&& mcu.getFileSyncActivity().getWaitDialog() != null) {
					mcu.getFileSyncActivity().getWaitDialog().dismiss();
					mcu.getFileSyncActivity().setWaitDialog(null);
				}
				break;
			}
			// The path in msg.obj is only logged; the retry polls the queue head, which is the
			// requeued file unless another file was put in front of it.
			case ToastTransferResultFiled: {
				if (mpu.getMpuShareDate().isAutoReUpload()
						&& mcu.getMcuShareDate().isLogin()) {
					String filePath = (String) msg.obj;
					try {
						BVLog.i(TAG, "重新上传(自动续传) = " + filePath);
						uploadFile2FromQueue();
					} catch (Exception e) {
						Log.w(TAG, "auto reUpload error:" + e.toString());
					}
				}
				break;
			}

			// Clears the uploading flag and marks every waiting row still in status 1 as failed,
			// then tells the file-sync screen through message 2 with false.
			case ResetUploadStatus: {
				mpu.setUploading(false);
				ArrayList<BVDB_StorageFileInfo> nfilinfos = new ArrayList<BVDB_StorageFileInfo>();
				StorageFileDBTools files = new StorageFileDBTools(helper);
				files.queryWaitingUploadStoargeFilePath(nfilinfos, 0, "");
				for (BVDB_StorageFileInfo bvdb_StorageFileInfo : nfilinfos) {
					if (bvdb_StorageFileInfo.iUpLoadStatus == 1) {
						files.updateUploadStatus(
								bvdb_StorageFileInfo.szFileName,
								-1);
					}
				}
				files.close();
				if (null != mcu.getFileSyncActivity()) {
					BVHandlerUtils.sendMessage(mcu.getFileSyncActivity()
							.getHandler(), 2,
							false);
				}
				break;
			}
			default:
				break;

			}
		}
	};

	/**
	 * Runs the database update on a new thread so it stays off the handler's thread.
	 */
	public void checkErrorFileStatus() {

		new Thread(new Runnable() {
			@Override
			public void run() {
				StorageFileDBTools dbTools = new StorageFileDBTools(helper);
				dbTools.updateErrorFileStatus(mpu);
				dbTools.close();
			}
		}).start();
	}

	/**
	 * Does nothing without writable external storage or while a timer already exists; the first
	 * check runs after 5 seconds and then every 10 seconds, posted to the handler so the query
	 * runs on its thread.
	 */
	public void startTimer() {
		if (!StorageMgr.getInst().ismExternalStorageWriteable()) {
			return;
		}

		if (timer == null) {
			mcu.getMcuShareDate().setStartupAndCheckUploadFileTimerEnded(false);

			timer = new Timer();
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					handler.sendEmptyMessage(QueryFileToUpload);
				}

			}, 5 * 1000, 10 * 1000);
		}
	}

	/**
	 * Removing pending QueryFileToUpload messages keeps an already posted check from running after
	 * the timer stops.
	 */
	private void stopTimer() {
		handler.removeMessages(QueryFileToUpload);
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		mcu.getMcuShareDate().setStartupAndCheckUploadFileTimerEnded(true);
	}

	private void upLoadFileNRU(List<UploadFileAndTypeEntity> entities) {
		for (UploadFileAndTypeEntity uploadFileAndTypeEntity : entities) {
			addToUploadQueue(uploadFileAndTypeEntity);
		}

		uploadFile2FromQueue();
	}

	/**
	 * ".mkv" and names ending "mp4" give 1, ".jpg" 2, ".gps" 4, ".aac" 8, ".txt" 16, ".bin" 256;
	 * empty, null or other names give -1.
	 */
	public static int getFileTypeBySuffix(String fileName) {
		if (TextUtils.isEmpty(fileName)) {
			return -1;
		}

		boolean isMedia = fileName.endsWith(".mkv") || fileName.endsWith("mp4");
		if (isMedia) {
			return 1;
		} else if (fileName.endsWith(".jpg")) {
			return 2;
		} else if (fileName.endsWith(".gps")) {
			return 4;
		} else if (fileName.endsWith(".aac")) {
			return 8;
		} else if (fileName.endsWith(".bin")) {
			return 256;
		} else if (fileName.endsWith(".txt")) {
			return 16;
		}

		return -1;
	}

	/**
	 * 根据filePath Item ID不同，返回不同的remotePath。 例：/PU_xxxx/Video,
	 *      /PU_xxxx/Photo, /PU_xxxx/Audio, /PU_xxxx/Gps,
	 * @param localFilePath
	 *            folderPath+fileName
	 * @return
	 */
	private String getRemoteFileDirectory(String localFilePath) {
		// Folders are checked in the order Photo, Video, Audio, Gps and the first match wins; a
		// null or unmatched path returns "/PU_<id>/" with no type folder.
		String fileRemoteType = "/PU_" + mcu.getMcuShareDate().getDeviceID()
				+ "/";
		if (localFilePath == null) {
			return fileRemoteType;
		} else if (localFilePath.contains(MCUPath.MPU_PATH_IMAGE)
				|| localFilePath.contains(MCUPath.MPU_PATH_IMAGE_MCU)) {
			// Photo
			fileRemoteType += "Photo";
		} else if (localFilePath.contains(MCUPath.MPU_PATH_VIDEO)
				|| localFilePath.contains(MCUPath.MPU_PATH_VIDEO_MCU)) {
			// Video
			fileRemoteType += "Video";
		} else if (localFilePath.contains(MCUPath.MPU_PATH_AUDIO)
				|| localFilePath.contains(MCUPath.MPU_PATH_AUDIO_MCU)) {
			// Audio
			fileRemoteType += "Audio";
		} else if (localFilePath.contains(MCUPath.MPU_PATH_GPS)
				|| localFilePath.contains(MCUPath.MPU_PATH_GPS_MCU)) {
			// Gps
			fileRemoteType += "Gps";
		}

		return fileRemoteType;
	}
	
	/**
	 * Listeners get event -1, the same code the transfer callback uses for a failed upload.
	 */
	private void notifyUploadFailure(File file) {
		for (Iterator<OnFileUploadHandler> iterator = handlerList
				.iterator(); iterator.hasNext();) {
			OnFileUploadHandler onFileUploadHandler = iterator.next();
			onFileUploadHandler
					.onUploadProgress(
							getFileTypeBySuffix(file.getName()),
							file.getName(), -1);
		}
	}

	/**
	 * 判断文件是否在上传队列中
	 * @param fileLocalPath
	 * @return
	 */
	public boolean bInUploadQueue(String fileLocalPath) {
		// Matches on absolute path, while removeElementFromQueue(String) matches on getPath().
		if (TextUtils.isEmpty(fileLocalPath)) {
			return false;
		}

		if (uploadQueue.isEmpty()) {
			return false;
		}

		for (UploadFileAndTypeEntity entity : uploadQueue) {
			if (entity.getUploadFile().getAbsolutePath()
					.equals(fileLocalPath)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns "" when no upload is running.
	 */
	public String getUploadingFilePath() {
		return uploadingFilePath;
	}

}
