/*
 * Connects to a device over a dedicated Bluetooth socket and pushes a firmware file to it.
 * buildSocketForUpdate registers a broadcast receiver and starts the socket. When the connect
 * broadcast arrives, the receiver registers an UpgradeDeviceControl with the shared process
 * manager and sends a control command carrying the file length. firmwareTask then streams the file
 * through the same socket on a background AsyncTask. firmwareUpgradeEnd closes the socket and
 * removes the control after a failed connection, a failed send, a cancellation or any unsuccessful
 * transfer; the socket must be built before the request or the transfer runs.
 */
package com.mivibex.bluetooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.mivibex.adapter.LSCT_Command;
import com.mivibex.adapter.LSCT_MajorMethod;
import com.mivibex.adapter.LSCT_Update;
import com.mivibex.control.UpgradeDeviceControl;
import com.mivibex.service.MCUApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class BluetoothUpgradeFirmware {
	private BluetoothSocketUpgrade updateSocket;
	private AsyncTask<String, Integer, Integer> task;
	private UpgradeDeviceControl process;
	/**
	 * Chunk size in bytes for each read from the firmware file and each matching socket write.
	 */
	private int MAX_READ_LEN = 5000;
	private final String TAG = "BTUpgrade";
	private MCUApplication mcu;

	/**
	 * Result codes returned by doInBackground; only TRANSFER_FINISH leaves the connection open in
	 * onPostExecute.
	 */
	private final int TRANSFER_FINISH = 0;
	private final int TRANSFER_ERROR = -1;
	private final int FILE_NOT_EXIST = -2;
	private final int FILE_IS_EMPTY = -3;
	private final int TRANSFER_DATA_ERROR = -4;
	private final int TRANSFER_CANCEL = -5;

	private Context context;
	private String path;
	private String mac;

	public BluetoothUpgradeFirmware(Context context, String mac, String path) {
		// The application object must be an MCUApplication; its connection supplies both the
		// process manager and the command packer.
		mcu = (MCUApplication) context.getApplicationContext();
		this.context = context;
		this.mac = mac;
		this.path = path;
	}

	/**
	 * One-shot receiver: after handling either action it unregisters itself, so it sees no further
	 * broadcast until buildSocketForUpdate registers it again.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("mcu.bluetooth.update.connect")) {
				Toast.makeText(context, "连接成功", Toast.LENGTH_SHORT).show();
				// The control is registered with the process manager before the request is sent,
				// and firmwareUpgradeEnd removes it again.
				process = new UpgradeDeviceControl(context,
						BluetoothUpgradeFirmware.this);
				mcu.getConnection().getProcessManager().addProcess(process);
				requestDeviceToUpdate();
			} else if (intent.getAction().equals(
					"mcu.bluetooth.update.connectfail")) {
				Toast.makeText(context, "连接失败", Toast.LENGTH_SHORT).show();
				firmwareUpgradeEnd();
			}
			context.unregisterReceiver(receiver);
		}
	};

	public void buildSocketForUpdate() {
		Log.d(TAG, "build socket for update");
		IntentFilter filter = new IntentFilter();
		filter.addAction("mcu.bluetooth.update.connect");
		filter.addAction("mcu.bluetooth.update.connectfail");
		// The receiver is registered before the socket starts, so it is already listening when a
		// connect result is broadcast.
		context.registerReceiver(receiver, filter);

		updateSocket = new BluetoothSocketUpgrade(context, mac);
		Log.d(TAG, "upgrade socket " + updateSocket);
		updateSocket.start();
	}

	/**
	 * Builds a control command with sub-method 0x011d whose payload holds only the file length,
	 * packs it through the shared connection and sends it; a non-zero send result or any exception
	 * tears the connection down.
	 */
	private void requestDeviceToUpdate() {
		File file = new File(path);
		LSCT_Command cmd = new LSCT_Command();
		cmd.destMac = updateSocket.getDeviceAddress();
		cmd.srcMac = updateSocket.getLocalAddress();

		cmd.iMethod = LSCT_MajorMethod.LSCT_METHOD_CONTROL;
		cmd.iSubMethod = 0x011d;
		LSCT_Update object = new LSCT_Update();
		object.iFileLength = (int) file.length();
		cmd.object = object;
		Log.d(TAG, "total " + file.length());
		try {
			if (updateSocket.sendMessage(mcu.getConnection().packageCmdData(cmd)) == 0) {
				Log.d(TAG, "send success");
			} else {
				firmwareUpgradeEnd();
				Log.d(TAG, "send failed");
			}
		} catch (Exception e) {
			firmwareUpgradeEnd();
			Log.d(TAG, "send failed");
			e.printStackTrace();
		}
	}

	public UpgradeDeviceControl getProcess() {
		return process;
	}

	/**
	 * Cancelling with interruption makes the loop return TRANSFER_CANCEL at its next check, and
	 * AsyncTask then calls onCancelled instead of onPostExecute.
	 */
	public void firmwareTaskCancel() {
		if (task != null) {
			task.cancel(true);
		}
	}

	/**
	 * Both fields are null-checked, so this may run before the socket exists or before a
	 * connection succeeded; the process field keeps its reference after removal.
	 */
	public void firmwareUpgradeEnd() {
		if (updateSocket != null) {
			updateSocket.stopListening();
			updateSocket.disConnectDevice();
		}
		if (process != null) {
			mcu.getConnection().getProcessManager().removeProcess(process);
		}
	}

	public void firmwareTask() {
		task = new AsyncTask<String, Integer, Integer>() {

			@Override
			protected Integer doInBackground(String... params) {
				File file = new File(params[0]);
				FileInputStream reader = null;
				int result = TRANSFER_FINISH;
				try {
					reader = new FileInputStream(file);
					int count = 0;
					byte[] buffer = new byte[MAX_READ_LEN];
					// A float total makes count / total a floating-point division: a 12000-byte
					// file sent as 5000, 5000 and 2000 bytes publishes 41, 83 and 100.
					float total = file.length();
					Log.d(TAG, "total " + total);
					// The stream is opened first, so a missing file already ended as
					// FILE_NOT_EXIST; only an existing empty file reaches FILE_IS_EMPTY.
					if (total <= 0) {
						result = FILE_IS_EMPTY;
					} else {
						// The loop ends when the sent bytes reach the file length or the file ends
						// early. A short count becomes TRANSFER_ERROR; a failed write ends the
						// transfer with TRANSFER_DATA_ERROR.
						while (count < total) {
							if (isCancelled()) {
								return TRANSFER_CANCEL;
							}
							int read = reader.read(buffer);
							if (read == -1) {
								break;
							}

							// Passing read as the length sends only the filled part of the buffer
							// on a short final chunk.
							if (updateSocket.sendMessage(buffer, read) != 0) {
								return TRANSFER_DATA_ERROR;
							}
							count += read;
							publishProgress((int) (count / total * 100));
						}
						if (count != total) {
							result = TRANSFER_ERROR;
						}
					}
				} catch (FileNotFoundException e) {
					result = FILE_NOT_EXIST;
				} catch (IOException e) {
					result = TRANSFER_DATA_ERROR;
				} finally {
					if (reader != null) {
						try {
							reader.close();
						} catch (IOException e) {
							Log.e(TAG, "close file error");
							e.printStackTrace();
						}
					}
				}
				return result;

			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				Log.d(TAG, "on progress " + values[0]);
			}

			@Override
			protected void onPostExecute(Integer result) {
				// A completed transfer keeps the socket open and the control registered; every
				// other code tears both down.
				if (result != TRANSFER_FINISH) {
					firmwareUpgradeEnd();
				}
				Log.d(TAG, "on result " + result);
			}

			@Override
			protected void onCancelled(Integer result) {
				firmwareUpgradeEnd();
				Log.d(TAG, "on cancelled " + result);
			}

		};
		// The constructor's path becomes params[0]; AsyncTask requires execute to be called on the
		// main thread.
		task.execute(path);
	}
}
