/*
 * Opens an RFCOMM connection to one remote device on channel 11 and keeps receiving framed
 * messages on its own thread until stopped. run() tries to connect up to three times and
 * broadcasts the update connect or connectfail action carrying the MAC. On success
 * listenForMessages repeatedly reads an 8-byte header, takes the body length from its int at
 * offset 4, reads that body and hands header plus body, with the MAC, to the connection's
 * parseUpDownLoadCmd. A bad length, end of stream or read error ends the loop with a connectfail
 * broadcast; callers write through sendMessage and stop with stopListening or disConnectDevice.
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

public class BluetoothSocketUpgrade extends Thread {
	/**
	 * The body length is the int at offset 4 of this 8-byte header.
	 */
	private final int Header = 8;
	/**
	 * A body length of zero or above 4096 ends the receive loop.
	 */
	private final int MaxDataLen = 1024 * 4;

	private BluetoothSocket socket = null;
	private BluetoothDevice device = null;
	private String deviceMac = "00:00:00:00:00:00";
	private String address = "00:00:00:00:00:00";
	private final String TAG = "BTUpgrade";
	private OutputStream outputStream = null;
	private byte[] recvDataByte = null;
	private int recvLen = 0;
	private MCUApplication mcu = null;
	private boolean bConnected = false;
	/**
	 * volatile because stopListening runs on another thread while the read loop polls the flag.
	 */
	private volatile boolean listening = false;

	private Context context;
	private InputStream inputStream = null;

	public BluetoothSocketUpgrade(Context _context, String _deviceMac) {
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

	// 发送消息, msg为消息内容
	public int sendMessage(byte[] msg, int length) {
		// Writes only the first length bytes of msg; returns -1 and broadcasts connectfail on an
		// IOException.
		try {
			Log.d(TAG, "socket " + socket);
			outputStream = socket.getOutputStream();
			// write()是阻塞的
			outputStream.write(msg, 0, length);
		} catch (IOException e) {
			Log.e(TAG, "Message send failed");
			sendBluetoothConnectFailBroadCastForUpdate();
			e.printStackTrace();
			return -1;
		}
		return 0;
	}

	// 发送消息, send为消息内容
	public int sendMessage(byte[] send) {
		try {
			outputStream = socket.getOutputStream();
			outputStream.write(send);
		} catch (IOException e) {
			Log.e(TAG, "Message send failed");
			sendBluetoothConnectFailBroadCastForUpdate();
			e.printStackTrace();
			return -1;
		}
		return 0;
	}

	// 使消息读取循环结束
	public void stopListening() {
		listening = false;
	}

	public void disConnectDevice() {
		// 关闭连接socket
		if (socket == null) {
			return;
		}
		try {
			socket.close();
			socket = null;
			Log.d(TAG, "close socket ###");
		} catch (Exception e) {
			Log.e(TAG, "close socket failed");
			e.printStackTrace();
		}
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
	private void sendBluetoothConnectBroadCastForUpdate() {
		Intent intent = new Intent();
		intent.setAction("mcu.bluetooth.update.connect");
		intent.putExtra("MAC", deviceMac);
		context.sendBroadcast(intent);
	}

	private void sendBluetoothConnectFailBroadCastForUpdate() {
		Intent intent = new Intent();
		intent.setAction("mcu.bluetooth.update.connectfail");
		intent.putExtra("MAC", deviceMac);
		context.sendBroadcast(intent);
	}

	// 建立连接
	private void connectToServerSocketForUpdate() {
		try {
			int port = 11;
			// 反射获得socket
			socket = (BluetoothSocket) device.getClass()
					.getMethod("createRfcommSocket", new Class[] { int.class })
					.invoke(device, port);

			// Blocks until connected or throws, so bConnected and the success broadcast follow
			// only a real connection.
			socket.connect();

			Log.d("BTUpgrade", "-----socket " + socket);
			bConnected = true;
			sendBluetoothConnectBroadCastForUpdate();
		} catch (Exception e) {
			bConnected = false;
			Log.w(TAG, String.format("connect bt failed"));
			e.printStackTrace();
		}
	}

	// 监听数据
	private void listenForMessages() {
		// Set on entry; the loop ends when stopListening clears it or an exception jumps to the
		// catch.
		listening = true;
		try {
			inputStream = socket.getInputStream();
			while (listening) {
				Log.d(TAG, "+++ socket " + socket);
				byte[] header = new byte[Header];
				// Each pass reads one whole frame into fresh arrays.
				int bytesRead = inputStream.read(header);
				if (bytesRead != -1) {

					// 接收数据
					// 异常时考虑inputStream.available();读取接收缓存中全部数据
					Log.d(TAG, "bytesRead " + bytesRead);
					// read 8 bytes
					while (bytesRead < Header) {
						// read can return fewer bytes than asked, so this fills the rest of the
						// header, e.g. 5 then 3.
						int cnt = inputStream.read(header, bytesRead, Header
								- bytesRead);
						bytesRead += cnt;
						Log.d(TAG, "----------" + Header + " > bytesRead "
								+ bytesRead);
					}

					int length = Utils.bytesToInt(header, 4);
					Log.d(TAG, "length is " + length);

					// 数据越界
					if (length <= 0 || length > MaxDataLen) {
						// A bad length is not skipped but ends listening with a connectfail
						// broadcast.
						throw (new Exception("error length"));
					}

					// read protobuf data
					byte[] protobufbyte = new byte[length];
					int r = inputStream.read(protobufbyte);
					Log.d(TAG, "r---- " + r);
					if (r != -1) {
						while (r < length) {
							int cnt = inputStream.read(protobufbyte, r, length
									- r);
							r += cnt;
							Log.d(TAG, "--------length > bytesRead " + r);
						}
						// e.g. length 100 gives a 108-byte frame, header then body.
						recvLen = Header + length;
						recvDataByte = new byte[recvLen];
						System.arraycopy(header, 0, recvDataByte, 0,
								Header);
						System.arraycopy(protobufbyte, 0, recvDataByte,
								Header, length);
						Log.d(TAG, "recvlen " + recvLen);
						parseCmdData();
					}
				} else {
					// End of stream becomes an exception so the catch reports it like any read
					// failure.
					throw (new Exception("end of stream"));
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Message received failed");
			sendBluetoothConnectFailBroadCastForUpdate();
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		// Up to three attempts, closing each failed socket first; a failed close is only printed
		// and ends the retries through the break.
		int count = 3;
		int i = 0;
		while (i < count) {
			try {
				connectToServerSocketForUpdate();
				if (!bConnected) {
					if (socket != null) {
						socket.close();
						socket = null;
					}
					++i;
					continue;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}

		if (!bConnected) {
			sendBluetoothConnectFailBroadCastForUpdate();
		} else {
			listenForMessages();
		}
	}
}
