/*
 * Uploads local files to an FTP server and downloads single files from it, each transfer running
 * as an AsyncTask on one static single-thread executor. Every task first connects and logs in
 * through ConnectNRU, which leaves the client inside a per-client directory. The task then moves
 * through remote folders, transfers, and logs out. Results reach OnNRUResultHandler and, for
 * uploads without a token, toasts. The public entry points set mTaskToken and mTaskType, and tasks
 * read these fields when they run and report, not when they are queued.
 */
package com.mivibex.photosync;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.mivibex.adapter.BVPU_FtpInfo;
import com.mivibex.bigwheel.file.FileUtils;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.bigwheel.util.BVTimeUtils;
import com.mivibex.common.MCUPath;
import com.mivibex.ftp4j.Ftp4J;
import com.mivibex.ftp4j.TransferListener;
import com.mivibex.service.MCUApplication;

import it.sauronsoftware.ftp4j.FTPException;
import it.sauronsoftware.ftp4j.FTPIllegalReplyException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SnapPhotoSync {
	private MCUApplication mcu;
	private Context context;
	private BVPU_FtpInfo bvpu_FtpInfo;
	/**
	 * One FTP client per instance, reused by both task types; each task logs out when it ends.
	 */
	private Ftp4J mFtp4j = new Ftp4J();
	/**
	 * Set by ConnectNRU, read by the background tasks to decide whether to transfer, and cleared
	 * after logout.
	 */
	private boolean mConnect = false;
	private String szClientID;
	private String TAG = "SnapPhotoSync";
	/**
	 * Static, so tasks from every instance run one after another on a single background thread.
	 */
	private static final ExecutorService SYNC_EXECUTOR = Executors.newSingleThreadExecutor();

	public void setOnResultHandler(OnNRUResultHandler mOnResultHandler) {
		this.mOnResultHandler = mOnResultHandler;
	}

	/**
	 * -1 marks an upload without a token: the remote folder comes from the file name, and toasts
	 * are shown.
	 */
	private int mTaskToken = -1;
	private int mTaskType = -1;

	private final int TASK_TYPE_DOWNLOAD = 0;
	private final int TASK_TYPE_UPLOAD = 1;

	public interface OnNRUResultHandler {
		void onDownloadResult(int token, int result, String filePath);

		void onUploadProgress(int token, int progress, String filePath);

		void onUploadResult(int token, int result, String remotePath, String FTPID);
	}

	private OnNRUResultHandler mOnResultHandler = null;

	/**
	 * The application context must be an MCUApplication, or the cast throws ClassCastException.
	 */
	public SnapPhotoSync(Context context, BVPU_FtpInfo bvpu_FtpInfo) {
		this.mcu = (MCUApplication) context.getApplicationContext();
		this.bvpu_FtpInfo = bvpu_FtpInfo;
		this.context = context;
	}

	// Tries up to three times; the failure is reported only after the last attempt.
	private boolean ConnectNRU() {
		// Reset so a success from an earlier task cannot carry over.
		mConnect = false;
		// Read again on each connect; this value names the remote directory that every later path
		// is relative to.
		szClientID = mcu.getServerParam().szClientID;
		for (int i = 0; i < 3; i++) {
			try {
				mFtp4j.connect(bvpu_FtpInfo.szAddr, bvpu_FtpInfo.iPort);
				mFtp4j.login(bvpu_FtpInfo.szUserName, bvpu_FtpInfo.szPassword);
				// A failure here is ignored because the directory may already exist;
				// changeDirectory below decides success.
				try {
					mFtp4j.createDirectory(szClientID);
				} catch (Exception e) {
				}
				mFtp4j.changeDirectory(szClientID);
				mConnect = true;
			} catch (Exception e) {

				Log.e(TAG, "连接失败---->" + e.toString());
				// i == 2 is the third and last attempt; with no token type set, no failure
				// callback is sent.
				if (mOnResultHandler != null && i == 2) {
					if (mTaskType == TASK_TYPE_DOWNLOAD) {
						mOnResultHandler.onDownloadResult(mTaskToken, -0x10000, null);
					} else if (mTaskType == TASK_TYPE_UPLOAD) {
						mOnResultHandler.onUploadResult(mTaskToken, -0x10000, null, null);
					}
				}
			}
			if (mConnect)
				break;
		}
		return mConnect;
	}

	/**
	 * Maps the local parent folder to a remote subfolder, Photo or Temp; errors are only logged,
	 * so the upload goes on from the current directory.
	 */
	private void EnterFileDirectory(String path) {
		Log.i(TAG, "上传文件的路径---->" + path);
		String changeDIR = null;
		// The path must match the MCUPath constant exactly as a string.
		if (path.equals(MCUPath.MCU_PATH_PHOTO)) {
			changeDIR = "Photo";
		}
		if (path.equals(MCUPath.MCU_PATH_TEMP)) {
			changeDIR = "Temp";
		}
		try {
			mFtp4j.createDirectory(changeDIR);
		} catch (Exception e) {
		}
		try {
			mFtp4j.changeDirectory(changeDIR);
		} catch (Exception e) {
			Log.e(TAG, "进入路径失败---->" + e.toString());
		}
	}

	private class SyncFileNRU extends AsyncTask<Void, Integer, Void> {
		private List<File> upFiles;
		/**
		 * Index of the current file, starting at -1 and incremented before each file, so
		 * onProgressUpdate can look the file up.
		 */
		private int i = -1;
		private String mNRUPath;
		/**
		 * Running byte total for the current file, reset before each upload.
		 */
		private long fileLengthSum;

		public SyncFileNRU(List<File> upFiles) {
			this.upFiles = upFiles;
		}

		@Override
		protected Void doInBackground(Void... params) {

			ConnectNRU();
			if (null != upFiles && upFiles.size() > 0 && mConnect) {
				// Default remote folder, the current day in yyyy-MM-dd form.
				String folderName = BVTimeUtils.getCurrentTime("yyyy-MM-dd");

				for (File tempFile : upFiles) {
					i++;
					fileLengthSum = 0;
					try {
						EnterFileDirectory(tempFile.getParent());
						// Token uploads climb two levels out of Photo or Temp and the client
						// directory, then use temp/day/name, which is reported as mNRUPath.
						if (mTaskToken != -1) {
							mFtp4j.changeDirectoryUp();
							mFtp4j.changeDirectoryUp();
							try {
								mFtp4j.createDirectory("temp");
							} catch (Exception e) {
							}

							mFtp4j.changeDirectory("temp");
							mNRUPath = new StringBuilder().append("/temp/").append(folderName).append("/")
									.append(tempFile.getName()).toString();
						} else {
							// The folder is the fourth underscore-separated field of the name,
							// e.g. "a_b_c_d_e.jpg" gives "d"; fewer fields throw and are reported
							// as a failure below.
							folderName = tempFile.getName().split("_")[3];
						}

						try {
							mFtp4j.createDirectory(folderName);
						} catch (Exception e) {
						}

						mFtp4j.changeDirectory(folderName);
						mFtp4j.upload(tempFile, new TransferListener() {
							@Override
							public void transferred(int length) {
								fileLengthSum += length;
								// Percent of the file's length, e.g. 512000 of 1024000 bytes gives
								// 50; the long sum keeps the multiplication by 100 from
								// overflowing.
								int progress = (int) (fileLengthSum * 100 / FileUtils
										.getFileLength(new File(tempFile.getAbsolutePath())));
								if (mOnResultHandler != null) {
									mOnResultHandler.onUploadProgress(mTaskToken, progress, tempFile.getAbsolutePath());
								}
							}

							@Override
							public void started() {
								Log.i(TAG, "started");
							}

							@Override
							public void completed(int result) {
								Log.i(TAG, "upload completed " + result);
								// 单个文件上传完毕时从这里进行上报
								publishProgress(i, result);
							}
						});
						// Climbs out of folderName and its parent, so for uploads without a token
						// the next file starts again in the client directory.
						mFtp4j.changeDirectoryUp();
						mFtp4j.changeDirectoryUp();
					} catch (Exception e) {
						Log.e(TAG, e.toString());
						// Code 1 marks a failure for this index; onProgressUpdate treats any
						// non-zero code as failure.
						publishProgress(i, 1);
					}
				}
			} else if (!mConnect && mTaskType != TASK_TYPE_UPLOAD) {
				// Token uploads skip this because ConnectNRU already sent their failure after the
				// third attempt.
				publishProgress(0, 1);
			}

			// Logout is attempted whether or not the transfer ran; its errors are only printed.
			try {
				mFtp4j.logout();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (FTPIllegalReplyException e) {
				e.printStackTrace();
			} catch (FTPException e) {
				e.printStackTrace();
			}
			mConnect = false;
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Values arrive as (index, result) pairs and are handled on the UI thread.
			int index = values[0];
			File file = upFiles.get(index);
			int result = 0;
			if (values[1] == 0) {
				if (mTaskToken == -1) {
					ToastUtils.showToast(context, file.getName() + "上传成功");
				}
			} else {
				result = -0x10000;
				if (mTaskToken == -1) {
					ToastUtils.showToast(context, file.getName() + "上传失败");
				}
			}
			if (mOnResultHandler != null) {
				// mNRUPath stays null for uploads without a token, since only the token branch
				// sets it.
				mOnResultHandler.onUploadResult(mTaskToken, result, mNRUPath, bvpu_FtpInfo.szFTPID);
			}
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

	}

	private class DownloadFileFromNRU extends AsyncTask<Void, Integer, Void> {

		private String mLocalPath;
		private String mNRUPath;
		private String mRemoteFileName;

		public DownloadFileFromNRU(String nruPath, String localPath) {
			mLocalPath = localPath;
			mNRUPath = nruPath;
			// The name is the last path segment, e.g. "/temp/day/x.jpg" gives "x.jpg".
			String[] paths = mNRUPath.split("/");
			mRemoteFileName = paths[paths.length - 1];
		}

		@Override
		protected Void doInBackground(Void... params) {
			ConnectNRU();

			if (null != mNRUPath && mConnect) {
				try {
					// Goes from the client directory up to the login directory, then walks the
					// middle segments: "/temp/day/x.jpg" splits to "", "temp", "day", "x.jpg", so
					// the loop enters temp then day.
					mFtp4j.changeDirectoryUp();
					String[] paths = mNRUPath.split("/");
					for (int i = 1; i < paths.length - 1; i++) {
						mFtp4j.changeDirectory(paths[i]);
					}
					File localFolder = new File(mLocalPath);
					if (!localFolder.exists()) {
						localFolder.mkdirs();
					}
					// The file is written to localPath + "/" + the remote name, and the same path
					// is reported in the callback.
					mFtp4j.download(mRemoteFileName, new File(mLocalPath + "/" + mRemoteFileName), new TransferListener() {
						@Override
						public void transferred(int length) {

						}

						@Override
						public void started() {
							Log.d(TAG, "started");
						}

						@Override
						public void completed(int result) {
							Log.d(TAG, "download completed " + result);
							publishProgress(result);
						}
					});
				} catch (Exception e) {
					Log.e(TAG, e.toString());
					publishProgress(1);
				}
			}
			try {
				mFtp4j.logout();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (FTPIllegalReplyException e) {
				e.printStackTrace();
			} catch (FTPException e) {
				e.printStackTrace();
			}
			mConnect = false;
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			int result = 0;
			// Any non-zero code maps to -0x10000; the local path is reported even when the
			// download fails.
			if (values[0] == 0) {
				Log.d(TAG, "success");
			} else {
				result = -0x10000;
				Log.d(TAG, "failed");
			}
			if (mOnResultHandler != null) {
				mOnResultHandler.onDownloadResult(mTaskToken, result, mLocalPath + "/" + mRemoteFileName);
			}
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
	}

	/**
	 * A null list is ignored; the list is copied so later changes by the caller do not affect the
	 * queued task.
	 */
	public void upListFileToNRU(List<File> files) {
		if (files == null)
			return;
		List<File> upFiles = new ArrayList<File>();
		for (File file : files) {
			upFiles.add(file);
		}
		SyncFileNRU syncFot = new SyncFileNRU(upFiles);
		try {
			// Errors thrown while queuing are logged, not rethrown.
			syncFot.executeOnExecutor(SYNC_EXECUTOR, (Void) null);
		} catch (Exception e) {
			Log.e(TAG, "executeOnExecutor---->" + e.getMessage());
		}
	}

	/**
	 * Does not reset mTaskToken or mTaskType, so they keep any values from earlier calls on this
	 * instance.
	 */
	public void upSingleFileToNRU(String filePath) {
		List<File> files = new ArrayList<File>();
		files.add(new File(filePath));
		upListFileToNRU(files);
	}

	public void upSingleFileToNRU(String filePath, int taskToken) {
		mTaskToken = taskToken;
		mTaskType = TASK_TYPE_UPLOAD;
		List<File> files = new ArrayList<File>();
		files.add(new File(filePath));
		upListFileToNRU(files);
	}

	/**
	 * Sets the token and type before queuing, since the task reads both only when it runs.
	 */
	public void downloadSingleFileFromNRU(String nruPath, String localPath, int taskToken) {
		mTaskToken = taskToken;
		mTaskType = TASK_TYPE_DOWNLOAD;
		DownloadFileFromNRU nru = new DownloadFileFromNRU(nruPath, localPath);
		try {
			nru.executeOnExecutor(SYNC_EXECUTOR, (Void) null);
		} catch (Exception e) {
			Log.e(TAG, "executeOnExecutor---->" + e.getMessage());
		}
	}
}
