/*
 * Opens an RFCOMM connection to one remote device on channel 11 and receives one framed message on
 * its own thread. run() tries to connect up to three times and broadcasts the download connect or
 * connectfail action carrying the MAC. Once connected, listenForMessages reads an 8-byte header
 * whose int at offset 4 gives the body length, reads that body and passes header plus body, with
 * the MAC, to the connection's parseUpDownLoadCmd. Callers write through the sendMessage
 * overloads, and the open input stream is exposed through getInputStream.
 */
package com.mivibex.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.mivibex.common.Utils;
import com.mivibex.service.MCUApplication;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BluetoothSocketDownload extends Thread {
	/**
	 * The body length is the int at offset 4 of this 8-byte header.
	 */
	private final int Header = 8;
	/**
	 * A body length of zero or above 4096 aborts the receive.
	 */
	private final int MaxDataLen = 1024 * 4;

	private BluetoothSocket socket = null;
	private BluetoothDevice device = null;
	private String deviceMac = "00:00:00:00:00:00";
	private String address = "00:00:00:00:00:00";
	private final String TAG = "BTDownload";
	private InputStream inputStream = null;
	private OutputStream outputStream = null;
	private byte[] recvDataByte = null;
	private int recvLen = 0;
	private MCUApplication mcu = null;
	private boolean bConnected = false;
	private boolean listening = false;
	private Context context;

	public BluetoothSocketDownload(Context _context, String _deviceMac) {
		mcu = (MCUApplication) (_context.getApplicationContext());
		this.context = _context;
		deviceMac = _deviceMac;
		// Get BluetoothAdapter
		BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mAdapter != null) {
			device = mAdapter.getRemoteDevice(deviceMac);
			address = mAdapter.getAddress();
		}
	}

	public String getLocalAddress() {
		return address;
	}

	public String getDeviceAddress() {
		return deviceMac;
	}

	/**
	 * Null until listenForMessages has opened the stream.
	 */
	public InputStream getInputStream() {
		return inputStream;
	}

	// 发送消息, msg为消息内容
	public int sendMessage(byte[] msg, int length) {
		// Writes only the first length bytes of msg although the whole array size is logged;
		// returns -1 and broadcasts connectfail on an IOException.
		try {
			Log.d(TAG, "send len " + msg.length);
			outputStream = socket.getOutputStream();
			outputStream.write(msg, 0, length);
		} catch (IOException e) {
			Log.e(TAG, "Message send failed");
			sendBluetoothConnectFailBroadCastForDownload();
			e.printStackTrace();
			return -1;
		}
		return 0;
	}

	// 发送消息, send为消息内容
	public int sendMessage(byte[] send) {
		try {
			Log.d(TAG, "----send len " + send.length);
			outputStream = socket.getOutputStream();
			outputStream.write(send);
		} catch (IOException e) {
			Log.e(TAG, "Message send failed");
			sendBluetoothConnectFailBroadCastForDownload();
			e.printStackTrace();
			return -1;
		}
		return 0;
	}

	public void disConnectDevice() {
		// 关闭连接socket
		if (socket == null) {
			return;
		}

		try {
			socket.close();
			socket = null;
			Log.d(TAG, "close socket");
		} catch (Exception e) {
			Log.e(TAG, "close socket failed");
			e.printStackTrace();
		}
	}

	public void stopListening() {
		listening = false;
	}

	// 解析通讯数据
	private int parseCmdData() {
		if (recvDataByte != null) {
			mcu.getConnection().parseUpDownLoadCmd(deviceMac, recvDataByte,
					recvLen);
			recvDataByte = null;
			recvLen = 0;
		}

		// Always returns -1; the parser's own result is not passed back.
		return -1;
	}

	// 发送连接成功的广播
	private void sendBluetoothConnectBroadCastForDownload() {
		Intent intent = new Intent();
		intent.setAction("mcu.bluetooth.download.connect");
		intent.putExtra("MAC", deviceMac);
		context.sendBroadcast(intent);
	}

	/**
	 * Public, so code outside the class can raise the same failure broadcast.
	 */
	public void sendBluetoothConnectFailBroadCastForDownload() {
		Intent intent = new Intent();
		intent.setAction("mcu.bluetooth.download.connectfail");
		intent.putExtra("MAC", deviceMac);
		context.sendBroadcast(intent);

	}

	// 建立连接
	private void connectToServerSocketForDownload() {
		try {
			int port = 11;
			// createRfcommSocket(int) is reached by reflection to open channel 11 directly;
			// reflection and connect errors both land in the catch below.
			socket = (BluetoothSocket) device.getClass()
					.getMethod("createRfcommSocket", new Class[] { int.class })
					.invoke(device, port);
			Log.d("BTDownload", "-----socket " + socket);
			socket.connect();
			bConnected = true;
			sendBluetoothConnectBroadCastForDownload();
		} catch (Exception e) {
			bConnected = false;
			Log.w(TAG, String.format("connect bt failed"));
			e.printStackTrace();
		}
	}

	// 监听数据
	private void listenForMessages() {
		try {
			inputStream = socket.getInputStream();
			byte[] header = new byte[Header];
			// Only one frame is read per connection; there is no outer read loop.
			int bytesRead = inputStream.read(header);
			if (bytesRead != -1) {

				// 接收数据
				// 异常时考虑inputStream.available();读取接收缓存中全部数据
				Log.d(TAG, "bytesRead " + bytesRead);
				// read 8 bytes
				while (bytesRead < Header) {
					// Fills the rest of the header when read returns fewer than 8 bytes.
					int cnt = inputStream.read(header, bytesRead, Header
							- bytesRead);
					bytesRead += cnt;
					Log.d(TAG, "---------" + Header + " > bytesRead "
							+ bytesRead);
				}

				int length = Utils.bytesToInt(header, 4);
				Log.d(TAG, "length is " + length);

				// 数据越界
				if (length <= 0 || length > MaxDataLen) {
					// A bad length is not skipped; it ends listening with a connectfail broadcast.
					throw (new Exception("error length"));
				}

				// read protobuf data
				byte[] protobufbyte = new byte[length];
				int r = inputStream.read(protobufbyte);
				Log.d(TAG, "r---- " + r);
				if (r != -1) {
					while (r < length) {
						int cnt = inputStream.read(protobufbyte, r, length - r);
						r += cnt;
						Log.d(TAG, "---------length > bytesRead " + r);
					}
					// e.g. length 100 gives a 108-byte frame, header then body.
					recvLen = Header + length;
					recvDataByte = new byte[recvLen];
					System
							.arraycopy(header, 0, recvDataByte, 0,
									Header);
					System
							.arraycopy(protobufbyte, 0, recvDataByte, 8,
									length);
					Log.d(TAG, "recvLen " + recvLen);
					parseCmdData();
				}
				// 等待停止监听
				while (listening) {
				}
			}
		} catch (Exception e) {
			// Reached on a bad length or read error; the thread then ends.
			Log.e(TAG, "Message received failed");
			sendBluetoothConnectFailBroadCastForDownload();
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		// Up to three attempts, closing each failed socket before retrying; a failed close ends
		// the retries through the break below.
		int count = 3;
		int i = 0;
		while (i < count) {
			try {
				connectToServerSocketForDownload();
				if (!bConnected) {
					if (socket != null) {
						socket.close();
						socket = null;
					}
					++i;
					continue;
				}
			} catch (Exception e) {
				Log.e(TAG, "close socket failed");
				e.printStackTrace();
			}
			break;
		}

		if (!bConnected) {
			sendBluetoothConnectFailBroadCastForDownload();
		} else {
			listenForMessages();
		}
	}
}
