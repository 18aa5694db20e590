/*
 * Exchanges command objects as JSON over Bluetooth RFCOMM, as a listening server or as a client,
 * using one fixed service UUID. startAcceptService registers a Bluetooth state receiver and starts
 * AcceptThread. AcceptThread accepts one client, reads UTF-8 lines, parses each into a
 * BVPU_BLUETOOTH_CMD and passes it to OnReceiveCMD. When that loop ends without
 * closeAcceptService, the handler starts a new listener. startConnectService runs ConnectThread,
 * which connects to a device and reads the same way. Both roles share the btIs/btOs streams and
 * the cached writer. Listeners must be set before starting, because the threads call them
 * directly.
 */
package com.mivibex.bvpubc;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class BVPUBC {
	private static final String TAG = "BVPUBC";
	/**
	 * Service status codes delivered to OnServiceStatus.
	 */
	public static final int BVPUBC_SERVICE_STATUS_STARTSUCCESS = 1;// 开启服务连接成功
	public static final int BVPUBC_SERVICE_STATUS_CLIENTCONNECT = 2;// 有客户端连接
	public static final int BVPUBC_SERVICE_STATUS_CLOSE = 3;// 服务关闭
	public static final int BVPUBC_SERVICE_STATUS_BTCLOSE = 4;// 手机蓝牙被关闭后蓝牙服务被关闭
	public static final int BVPUBC_SERVICE_STATUS_SENDFAIL = 5;//服务端发送回执失败

	/**
	 * Client status codes delivered to OnClientStatus together with the device.
	 */
	public static final int BVPUBC_CLIENT_STATUS_CONNECTED_SUCCESS = 1;// 已连接到服务端
	public static final int BVPUBC_CLIENT_STATUS_CONNECTED_FAIL = 2;// 连接服务端失败
	public static final int BVPUBC_CLIENT_STATUS_SENDCOMMAND_FAIL = 3;// 客户端发送命令失败

	public static final int REQUEST_BT_ENABLE_CODE = 200;

	/**
	 * The server listens on this UUID and the client connects to it, so both peers must use the
	 * same value.
	 */
	public static final String BT_UUID = "ec345c68-06bc-4034-9dc1-c7e1c63a8496";
	/**
	 * The `what` code AcceptThread posts when it ends on its own; handler answers it by starting a
	 * new listener.
	 */
	private static final int BVPUBC_ACTION_RESTART_ACCEPTSERVER = 11;
	/**
	 * Created on the first getInstance call; later calls return it and ignore their context
	 * argument.
	 */
	private static BVPUBC bvpubc = null;
	/**
	 * Null on a device without Bluetooth; startAcceptService then returns at once.
	 */
	private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	/**
	 * Streams of the socket connected most recently, by either role; both write methods send
	 * through btOs.
	 */
	private InputStream btIs;
	private OutputStream btOs;
	private Context context;
	private AcceptThread mAcceptThread;
	private ConnectThread mConnectThread;
	private OnReceiveCMD onReceiveCMD;
	private OnServiceStatus onServiceStatus;
	private OnClientStatus onClientStatus;
	/**
	 * Lazily created by write around btOs. It is set to null when a connection ends, so the next
	 * write wraps the new stream.
	 */
	private PrintWriter writer;
	private final Gson gson = new Gson();
	/**
	 * Client command counter; it is pre-incremented, so the first token sent is 1.
	 */
	private int token;

	public BVPUBC(Context context) {
		this.context = context;
	}

	public static BVPUBC getInstance(Context context) {
		if (bvpubc == null) {
			bvpubc = new BVPUBC(context);
		}
		return bvpubc;
	}

	/**
	 * 开启服务监听
	 */
	public void startAcceptService() {
		if (bluetoothAdapter == null) {
			return;
		}
		IntentFilter intentFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
		// Registered on each call; closeAcceptService unregisters it.
		context.registerReceiver(BTStatusReceive, intentFilter);

		// 开启服务监听
		if (bluetoothAdapter.isEnabled()) {
			mAcceptThread = new AcceptThread();
			mAcceptThread.start();
		}
	}

	private BroadcastReceiver BTStatusReceive = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
				// A missing extra yields 0, which is neither STATE_ON nor STATE_OFF, so the
				// broadcast is ignored.
				int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
				if (state == BluetoothAdapter.STATE_ON) {// 打开蓝牙广播，启动服务端
					// A thread with a connected socket is left alone; otherwise a new listener is
					// started.
					if (mAcceptThread != null && mAcceptThread.mSocket != null) {

					} else {
						Log.d(TAG, "蓝牙打开广播， 启动服务");

						mAcceptThread = new AcceptThread();
						mAcceptThread.start();

					}
				} else if (state == BluetoothAdapter.STATE_OFF) {// 蓝牙被关闭
					onServiceStatus.onServiceStatus(BVPUBC_SERVICE_STATUS_BTCLOSE);// 蓝牙关闭
				}
			}
		}
	};

	public void startConnectService(BluetoothDevice device) {
		mConnectThread = new ConnectThread(device);
		mConnectThread.start();
	}

	public void setOnReceiveCMD(OnReceiveCMD onReceiveCMD) {
		this.onReceiveCMD = onReceiveCMD;
	}

	public void setOnServiceStatus(OnServiceStatus onServiceStatus) {
		this.onServiceStatus = onServiceStatus;
	}

	public void setOnClientStatus(OnClientStatus onClientStatus) {
		this.onClientStatus = onClientStatus;
	}

	class AcceptThread extends Thread {

		private BluetoothServerSocket mServerSocket;
		private BluetoothSocket mSocket;
		/**
		 * volatile because closeAcceptService clears it from another thread. The finally block
		 * also reads it to decide whether to restart.
		 */
		private volatile boolean canRecv = true;

		public AcceptThread() {
		}

		@Override
		public void run() {
			try {
				Log.d(TAG, "<------------->服务线程启动");
				mServerSocket = bluetoothAdapter.listenUsingInsecureRfcommWithServiceRecord("TEST",
						UUID.fromString(BT_UUID));
				if (mServerSocket != null) {
					Log.d(TAG, "执行，调accept");
					onServiceStatus.onServiceStatus(BVPUBC_SERVICE_STATUS_STARTSUCCESS);// 开启服务成功
					// Blocks until a client connects. Closing the server socket from
					// closeAcceptService ends the wait with an IOException.
					mSocket = mServerSocket.accept();
					Log.d(TAG, "有客户端连接");
					onServiceStatus.onServiceStatus(BVPUBC_SERVICE_STATUS_CLIENTCONNECT);// 有客户端连接
				}
				// Published to the shared fields so write and sendMessageToBC can reach this
				// connection.
				btIs = mSocket.getInputStream();
				btOs = mSocket.getOutputStream();

				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(btIs, "UTF-8"));
				while (canRecv) {
					// Each message is one line, matching println in write. null means the peer
					// closed the link, which ends the loop.
					String cmddata = bufferedReader.readLine();
					if (cmddata == null) {
						// 对端已断开
						break;
					}
					Log.d(TAG, "<------------->收到消息：" + cmddata);
					BVPU_BLUETOOTH_CMD bluetooth_cmd = gson.fromJson(cmddata, BVPU_BLUETOOTH_CMD.class);

					onReceiveCMD.onReceiveCMD(bluetooth_cmd);
				}

			} catch (IOException e) {
				e.printStackTrace();
				Log.e(TAG, "server error 1 :" + e.getMessage());
			} finally {
				try {
					// Reported on every exit: a peer disconnect, an I/O error or
					// closeAcceptService.
					onServiceStatus.onServiceStatus(BVPUBC_SERVICE_STATUS_CLOSE);// 服务异常关闭
					if (mSocket != null) {
						mSocket.close();
						mSocket = null;
						Log.e(TAG, "<------------->" + "出现异常 关闭服务端Socket");
					}
					if (mServerSocket != null) {
						mServerSocket.close();
						mServerSocket = null;
					}
					// Clears the cached writer so the next connection gets one wrapping its own
					// stream.
					writer = null;
					// canRecv still true means the loop ended by disconnect or error, not by
					// closeAcceptService. The flag is cleared and a restart is posted. Example:
					// client hangs up, readLine returns null, the loop breaks, this branch posts
					// 11, and handler starts a new AcceptThread.
					if (canRecv) {
						canRecv = false;
						sendMessage(BVPUBC_ACTION_RESTART_ACCEPTSERVER);
					}
				} catch (IOException e) {
					e.printStackTrace();
					Log.e(TAG, "server error 2 :" + e.getMessage());
				}
			}
		}

		/**
		 * Does nothing until a connection has set btOs. PrintWriter with autoflush sends each
		 * println at once and swallows IOExceptions, so a failed send is caught only through
		 * checkError and reported as SENDFAIL.
		 */
		public void write(final String str) {
			if (btOs != null) {
				try {
					PrintWriter w = writer;
					if (w == null) {
						w = new PrintWriter(new OutputStreamWriter(btOs, "UTF-8"), true);
						writer = w;
					}
					w.println(str);
					if (w.checkError()) {
						Log.e(TAG, "server write error 3: send failed");
						onServiceStatus.onServiceStatus(BVPUBC_SERVICE_STATUS_SENDFAIL);
					}
					
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					writer.close();
					onServiceStatus.onServiceStatus(BVPUBC_SERVICE_STATUS_SENDFAIL);
					Log.e(TAG, "server write error 3 :" + e.getMessage());
				}

			}

		}
	}

	/**
	 * 服务端发送消息（将BVPU_BLUETOOTH_CMD转成json字串发送）
	 */
	public synchronized void sendMessageToBC(BVPU_BLUETOOTH_CMD CMD) {
		// Returns silently when no accept service was started; the message is then dropped.
		String json = gson.toJson(CMD, BVPU_BLUETOOTH_CMD.class);
		if (mAcceptThread == null)
			return;
		mAcceptThread.write(json);
	}

	public void closeAcceptService() {
		// Call only after startAcceptService; unregistering a receiver that is not registered
		// throws IllegalArgumentException.
		context.unregisterReceiver(BTStatusReceive);
		if (mAcceptThread != null) {
			// canRecv is cleared before the sockets are closed, so the thread's finally sees false
			// and does not restart. Closing the sockets unblocks accept or readLine.
			mAcceptThread.canRecv = false;
			try {
				if (mAcceptThread.mSocket != null) {
					mAcceptThread.mSocket.close();
				}
				if (mAcceptThread.mServerSocket != null) {
					mAcceptThread.mServerSocket.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				Log.e(TAG, "server close error 4 :" + e.getMessage());
			}
		}
	}

	/**
	 * 客户端发送消息（分配token，将BVPU_BLUETOOTH_CMD转成json字串发送）
	 * 
	 * @return 本次命令的token，未连接时返回-1
	 */
	public synchronized int sendMessageToMPU(BVPU_BLUETOOTH_CMD CMD) {
		// -1 only when startConnectService was never called or closeConnectService has cleared the
		// thread.
		if (mConnectThread == null)
			return -1;

		// The token written into CMD is the value returned, for example 1, then 2, then 3 on
		// successive calls.
		CMD.token = ++token;

		String json = gson.toJson(CMD, BVPU_BLUETOOTH_CMD.class);

		mConnectThread.write(json);

		return token;
	}

	class ConnectThread extends Thread {
		private BluetoothSocket mSocket;
		private BluetoothDevice mDevice;
		private boolean canRecv;

		public ConnectThread(BluetoothDevice device) {
			mDevice = device;
			canRecv = true;
		}

		public void run() {

			if (mDevice != null) {

				try {
					mSocket = mDevice.createInsecureRfcommSocketToServiceRecord(UUID.fromString(BT_UUID));

					if (mSocket != null) {
						Log.d(TAG, "连接服务器端 " + mDevice.getName());
						// Blocks until connected; a failure throws IOException and is reported as
						// CONNECTED_FAIL in the catch.
						mSocket.connect();
					}
					Log.d(TAG, "连接 " + mDevice.getName() + "成功！");
					btIs = mSocket.getInputStream();
					btOs = mSocket.getOutputStream();
					// Success is reported only after btIs and btOs are set, so the listener may
					// send at once.
					onClientStatus.onClientStatus(mDevice, BVPUBC_CLIENT_STATUS_CONNECTED_SUCCESS);

					BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(btIs, "UTF-8"));
					while (canRecv) {
						String cmddata = bufferedReader.readLine();
						if (cmddata == null) {
							// 对端已断开
							break;
						}
						Log.d(TAG, "收到消息 ：" + cmddata);
						BVPU_BLUETOOTH_CMD bluetooth_cmd = gson.fromJson(cmddata, BVPU_BLUETOOTH_CMD.class);
						onReceiveCMD.onReceiveCMD(bluetooth_cmd);
					}

				} catch (IOException e) {
					e.printStackTrace();
					Log.e(TAG, mDevice.getName() + "连接失败！client error 1: " + e.getMessage());
					// Reported for any IOException in this thread, including a read error after a
					// successful connect.
					onClientStatus.onClientStatus(mDevice, BVPUBC_CLIENT_STATUS_CONNECTED_FAIL);
				} finally {
					try {
						if (mSocket != null) {
							mSocket.close();
							mSocket = null;
						}
						// Unlike the server side, nothing restarts here; the caller must call
						// startConnectService again.
						canRecv = false;
						writer = null;

					} catch (IOException e) {
						e.printStackTrace();
						Log.e(TAG, "client error 2: " + e.getMessage());
					}

				}
			}
		}

		/**
		 * Mirrors the server write, but a failed send is reported as SENDCOMMAND_FAIL with the
		 * target device.
		 */
		public void write(final String str) {
			if (btOs != null) {
				try {
					PrintWriter w = writer;
					if (w == null) {
						w = new PrintWriter(new OutputStreamWriter(btOs, "UTF-8"), true);
						writer = w;
					}
					w.println(str);
					if (w.checkError()) {
						Log.e(TAG, "client write error 3: send failed");
						onClientStatus.onClientStatus(mDevice, BVPUBC_CLIENT_STATUS_SENDCOMMAND_FAIL);
					}

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					writer.close();
					Log.e(TAG, "client write error 3: " + e.getMessage());
					onClientStatus.onClientStatus(mDevice, BVPUBC_CLIENT_STATUS_SENDCOMMAND_FAIL);
				}

			}

		}

	}

	public void closeConnectService() {

		// Acts only when a client socket exists. Closing it makes the blocked readLine throw,
		// which ends the thread.
		if (mConnectThread != null && mConnectThread.mSocket != null) {
			mConnectThread.canRecv = false;
			try {
				mConnectThread.mSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
				Log.e(TAG, "client close error 4: " + e.getMessage());
			}
			// With the thread reference cleared, sendMessageToMPU returns -1 until a new connect.
			mConnectThread = null;
			writer = null;
		}

	}

	public interface OnReceiveCMD {
		public void onReceiveCMD(BVPU_BLUETOOTH_CMD CMD);
	}

	public interface OnServiceStatus {
		public void onServiceStatus(int Servicestatus);
	}

	public interface OnClientStatus {
		public void onClientStatus(BluetoothDevice device, int ClientStatus);
	}

	/**
	 * Built without an explicit Looper, so it binds to the thread that constructs BVPUBC. That
	 * thread must have a Looper. Restarts then run there, not on the exiting accept thread.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int action = msg.what;

			if (action == BVPUBC_ACTION_RESTART_ACCEPTSERVER) {
				// Restarts only while Bluetooth is still on; otherwise BTStatusReceive restarts on
				// STATE_ON.
				if (bluetoothAdapter.isEnabled()) {
					Log.d(TAG, "重新启动服务线程");
					mAcceptThread = null;
					mAcceptThread = new AcceptThread();
					mAcceptThread.start();
				}
			}

		}

	};

	/**
	 * Posts the code to handler, whose handleMessage acts on it on the handler's thread.
	 */
	private void sendMessage(int what) {
		Message message = new Message();
		message.what = what;
		handler.sendMessage(message);
	}

}
