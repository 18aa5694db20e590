/*
 * Receives a file from a device over a dedicated Bluetooth socket into a local folder, resuming
 * from a given byte offset. buildSocketForDownload stores the device address and transfer info,
 * registers a receiver and starts the socket. On the connect broadcast, the receiver registers a
 * DownloadFileControl and sends a control command carrying the transfer info. downloadTask then
 * reads the socket stream on a background AsyncTask and appends to the file, reporting progress
 * and a final code to an optional listener. downloadFileEnd closes the socket and removes the
 * receiver and control; it runs after every finished or cancelled task.
 */
package com.mivibex.bluetooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.util.Log;

import com.mivibex.adapter.BVPU_FTP_FileTransferInfoResponse;
import com.mivibex.adapter.LSCT_Command;
import com.mivibex.adapter.LSCT_MajorMethod;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.control.DownloadFileControl;
import com.mivibex.service.MCUApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DownloadFile {
	/**
	 * AsyncTask invokes these callbacks on the main thread; every call in this class passes
	 * DownLoadMode.Bluetooth.
	 */
	public interface OnDownloadChangeListener {
		public void onDownloadProgress(int percent, DownLoadMode mode);

		public void onDownloadResult(int result, String file, DownLoadMode mode);
	}

	public enum DownLoadMode {
		Bluetooth, FTP
	}

	private OnDownloadChangeListener onDownloadChangeListener = null;

	public void setOnDownloadChangeListener(OnDownloadChangeListener l) {
		onDownloadChangeListener = l;
	}

	private BluetoothSocketDownload downloadSocket;
	private AsyncTask<String, Integer, Integer> task;
	private BVPU_FTP_FileTransferInfoResponse infoResponse;
	private DownloadFileControl process;
	private String mac;

	/**
	 * Only the context and the target folder are set here; downloadTask reads from the socket that
	 * buildSocketForDownload creates.
	 */
	public DownloadFile(Context context, String path) {
		mcu = (MCUApplication) context.getApplicationContext();
		this.context = context;
		this.path = path;
	}

	private int MAX_READ_LEN = 5 * 1000;
	private final String TAG = "BTDownload";

	/**
	 * Result codes passed to onDownloadResult; TRANSFER_FINISH means the byte count matched
	 * iTotalSize exactly.
	 */
	public static final int TRANSFER_FINISH = 0;
	public static final int TRANSFER_ERROR = -1;
	public static final int FILEPATH_NOT_EXIST = -2;
	public static final int INFO_PARAM_ERROR = -3;
	public static final int TRANSFER_DATA_ERROR = -4;
	public static final int TRANSFER_CANCEL = -5;

	private MCUApplication mcu;

	private Context context;
	private String path;

	/**
	 * This receiver stays registered after a broadcast; downloadFileEnd unregisters it and sets
	 * the field to null.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("mcu.bluetooth.download.connect")) {
				ToastUtils.showToast(context, "连接成功");
				process = new DownloadFileControl(context, DownloadFile.this);
				mcu.getConnection().getProcessManager().addProcess(process);
				requestDeviceToDownload();
			} else if (intent.getAction().equals(
					"mcu.bluetooth.download.connectfail")) {
				ToastUtils.showToast(context, "连接失败");
				downloadFileEnd();
			}
		}
	};

	public void buildSocketForDownload(String mac,
			BVPU_FTP_FileTransferInfoResponse infoResponse) {
		this.mac = mac;
		this.infoResponse = infoResponse;
		Log.d(TAG, "build socket for download " + infoResponse.szFileName);
		IntentFilter filter = new IntentFilter();
		filter.addAction("mcu.bluetooth.download.connect");
		filter.addAction("mcu.bluetooth.download.connectfail");
		context.registerReceiver(receiver, filter);

		downloadSocket = new BluetoothSocketDownload(context, this.mac);
		downloadSocket.start();
	}

	/**
	 * Sends sub-method 0x0128 with the whole transfer-info object as payload; the send result is
	 * not checked here.
	 */
	private void requestDeviceToDownload() {
		LSCT_Command cmd = new LSCT_Command();
		cmd.destMac = downloadSocket.getDeviceAddress();
		cmd.srcMac = downloadSocket.getLocalAddress();

		cmd.iMethod = LSCT_MajorMethod.LSCT_METHOD_CONTROL;
		cmd.iSubMethod = 0x0128;
		cmd.object = infoResponse;
		downloadSocket.sendMessage(mcu.getConnection().packageCmdData(cmd));
	}

	public void downloadTaskCancel() {
		if (task != null) {
			task.cancel(true);
		}
	}

	/**
	 * The socket is used without a null check, so this needs buildSocketForDownload to have run.
	 * Nulling receiver and process makes a second call skip unregistering and removal.
	 */
	public void downloadFileEnd() {
		downloadSocket.stopListening();
		downloadSocket.disConnectDevice();
		if (receiver != null) {
			context.unregisterReceiver(receiver);
			receiver = null;
		}
		if (process != null) {
			mcu.getConnection().getProcessManager().removeProcess(process);
			process = null;
		}
	}

	/**
	 * Canonical paths resolve "." and ".." segments and symlinks. The appended separator stops a
	 * sibling prefix from matching: with folder /sdcard/dl, /sdcard/dl2/a fails while /sdcard/dl/a
	 * passes, and a name such as "../a" resolves outside the folder and fails.
	 */
	private boolean isWithinFolder(File folder, File file) throws IOException {
		String folderPath = folder.getCanonicalPath();
		if (!folderPath.endsWith(File.separator)) {
			folderPath += File.separator;
		}
		return file.getCanonicalPath().startsWith(folderPath);
	}

	public void downloadTask() {
		task = new AsyncTask<String, Integer, Integer>() {
			@Override
			protected Integer doInBackground(String... params) {
				// This is checked before the socket is touched, so missing info returns
				// INFO_PARAM_ERROR without any read.
				if (infoResponse == null || infoResponse.szFileName == null) {
					return INFO_PARAM_ERROR;
				} else {
					File file = new File(params[0] + "/"
							+ infoResponse.szFileName);
					FileOutputStream writer = null;
					int result = TRANSFER_FINISH;
					InputStream stream = downloadSocket.getInputStream();
					try {
						// A szFileName that resolves outside the folder is rejected before any
						// file is opened.
						if (!isWithinFolder(new File(params[0] + "/"), file)) {
							return INFO_PARAM_ERROR;
						}
						// Append mode keeps the bytes already on disk, matching total starting at
						// iTranslatedBytes.
						writer = new FileOutputStream(file, true);
						int count = 0;
						byte[] buffer = new byte[MAX_READ_LEN];
						// Progress and completion count from the resume offset. For example, with
						// iTranslatedBytes 4000 and iTotalSize 10000, one 5000-byte read publishes
						// 90, and a further 1000-byte read ends the loop at 10000.
						long total= infoResponse.iTranslatedBytes;
						while (total < infoResponse.iTotalSize) {
							if (isCancelled()) {
								return TRANSFER_CANCEL;
							}
							count = stream.read(buffer);
							// If the stream ends before iTotalSize, total stays short and the
							// result becomes TRANSFER_ERROR.
							if (count == -1)
								break;
							writer.write(buffer, 0, count);
							total+=count;
							publishProgress((int) (total * 100 / infoResponse.iTotalSize));
						}
						Log.i(TAG, "totalRead " + total);
						// Only an exact match counts as finished. If the stream delivers more
						// bytes than remained, all of them are written, total overshoots, and the
						// result is TRANSFER_ERROR.
						if (total == infoResponse.iTotalSize) {
							result = TRANSFER_FINISH;
						} else {
							result = TRANSFER_ERROR;
						}

					} catch (FileNotFoundException e) {
						// FileOutputStream throws this when the folder is missing or the file
						// cannot be opened for writing; other I/O failures, including the
						// canonical path check, map to TRANSFER_DATA_ERROR.
						result = FILEPATH_NOT_EXIST;
					} catch (IOException e) {
						result = TRANSFER_DATA_ERROR;
					} finally {
						if (writer != null) {
							try {
								writer.close();
							} catch (IOException e) {
								Log.e(TAG, "close file error");
								e.printStackTrace();
							}
						}
					}
					return result;
				}

			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				if (onDownloadChangeListener != null) {
					onDownloadChangeListener
							.onDownloadProgress(values[0], DownLoadMode.Bluetooth);
				}
			}

			@Override
			protected void onPostExecute(Integer result) {
				// Teardown happens before the listener hears the result, for every code including
				// TRANSFER_FINISH.
				downloadFileEnd();
				if (onDownloadChangeListener != null) {
					onDownloadChangeListener.onDownloadResult(result,
							infoResponse.szFileName, DownLoadMode.Bluetooth);
				}
			}

			@Override
			protected void onCancelled(Integer result) {
				// Ends like any other result, reported as cancelled.
				onPostExecute(TRANSFER_CANCEL);
			}

		};
		// The folder given at construction becomes params[0] and is joined with szFileName.
		task.execute(path);
	}
}
