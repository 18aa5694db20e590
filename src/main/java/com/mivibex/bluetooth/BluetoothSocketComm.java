/*
 * Runs a client RFCOMM connection to one remote device on its own thread and turns the incoming
 * byte stream into framed commands. run() tries to connect up to three times, broadcasts success
 * or failure with the device MAC, and on success stays in listenForMessages. That loop reads a
 * 32-byte header, takes a command code and a body length from it, then reads whatever trailing
 * data that command carries. Each complete frame is built in recvDataByte/recvLen and handed to
 * the application's connection object. Other threads write through sendMessage and end the loop
 * with stopListening or disConnectDevice.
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
import java.util.UUID;

public class BluetoothSocketComm extends Thread{
	/**
	 * Every frame starts with this many header bytes; the command code is the int at offset 24 and
	 * the body length the int at offset 28.
	 */
	private final int Header = 32;
	/**
	 * Largest accepted body or string length, 51200 bytes; values outside the range count as a
	 * corrupt frame.
	 */
	private final int MaxDataLen = 1024 * 50;
	private final int MaxSkipCount = 100;
	private final String TAG = "BlueToothComm";
	
	private Context context = null;
	private UUID uuid = null;
	private BluetoothDevice device = null;
	private BluetoothSocket clientSocket = null;
	private String address = "00:00:00:00:00:00";
	private String deviceMac = "00:00:00:00:00:00";
	private String name = "Bluetooth";
	private OutputStream outputStream = null;
	private InputStream inputStream = null;
	private byte[] recvDataByte = null;
	private int recvLen = 0;
	private MCUApplication mcu = null;
	private boolean bConnected = false;
	/**
	 * volatile because stopListening runs on another thread while this thread's read loop polls
	 * the flag.
	 */
	private volatile boolean listening = false;

	public BluetoothSocketComm(Context _context, String _deviceMac) {
		uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
		// The application context must be an MCUApplication or this cast throws; device stays null
		// when there is no Bluetooth adapter.
		mcu = (MCUApplication)(_context.getApplicationContext());
		context = _context;
		deviceMac = _deviceMac;
		// Get BluetoothAdapter
		BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
		if(mAdapter != null){
			device = mAdapter.getRemoteDevice(deviceMac);
			address = mAdapter.getAddress();
			if(mAdapter.getName() != null)
				name = mAdapter.getName();
		}
	}
	
	public String getLocalName(){
		return name;
	}
	
	public String getLocalAddress(){
		return address;
	}
	
	public String getDeviceAddress(){
		return deviceMac;
	}
	
	/**
	 * False before run() has created the socket and again after disConnectDevice clears it.
	 */
	public boolean isConnected(){
		if(clientSocket == null){
			return false;
		}
		
		return clientSocket.isConnected();
	}
	
	// 发送消息, sMsg为消息内容
	public int sendMessage(String sMsg) {
		// Any exception here, including a call made before connecting, returns -1 and sends the
		// connectFail broadcast.
		try {
			// 获得BluetoothSocket的outputStream
			outputStream = clientSocket.getOutputStream();
			// The appended space only reserves the last byte, which is overwritten with NUL; e.g.
			// "ab" goes out as a, b, 0. Uses the platform default charset.
			byte[] bytes = (sMsg + " ").getBytes();
			// 以'\0'标识消息已结束
			bytes[bytes.length - 1] = (byte) '\0';
			// write()是阻塞的
			outputStream.write(bytes);
		} catch (Exception e) {
			Log.e(TAG, "message send failed");
			sendBluetoothConnectFailBroadCast();
			e.printStackTrace();
			return -1;
		}
		return 0;
	}

	// 发送消息, send为消息内容
	public int sendMessage(byte[] send) {
		// Writes the array unchanged with no terminator; returns -1 and broadcasts connectFail on
		// any exception.
		int sendlen = send.length;
		Log.d(TAG, "len--->" + sendlen);
		try {
			outputStream = clientSocket.getOutputStream();
			outputStream.write(send);
		} catch (Exception e) {
			Log.e(TAG, "Message send failed");
			sendBluetoothConnectFailBroadCast();
			e.printStackTrace();
			return -1;
		}
		return 0;
	}

	// 使消息读取循环结束
	public void stopListening() {
		// Takes effect only after the current blocking read returns.
		listening = false;
	}

	public void disConnectDevice() {
		// 关闭连接socket
		if (clientSocket != null) {
			try {
				clientSocket.close();
				clientSocket = null;
				Log.i(TAG, "close socket");
			} catch (Exception e) {
				Log.e(TAG, "close socket failed");
				e.printStackTrace();
			}
		}
	}

	// 解析通讯数据
	private int parseCmdData() {
		int ret = -1;
		if (recvDataByte != null) {
			// Returns the parser's result, or -1 when no frame is pending; clearing the pair
			// afterwards stops a frame being parsed twice.
			ret = mcu.getConnection().parseCmdData(recvDataByte, recvLen);
			recvDataByte = null;
			recvLen = 0;
		}

		return ret;
	}

	// 发送连接成功的广播
	private void sendBluetoothConnectBroadCast() {
		Intent intent = new Intent();
		intent.setAction("mcu.bluetooth.connect");
		intent.putExtra("MAC", deviceMac);
		context.sendBroadcast(intent);
	}

	private void sendBluetoothConnectFailBroadCast() {
		Intent intent = new Intent();
		intent.setAction("connectFail");
		intent.putExtra("MAC", deviceMac);
		context.sendBroadcast(intent);
	}

	// 建立连接
	private void connectToServerSocket() {
		try {
			clientSocket = device.createRfcommSocketToServiceRecord(uuid);
			// connect() blocks until the link is up or throws, so bConnected and the success
			// broadcast happen only after a real connection.
			clientSocket.connect();
			bConnected = true;
			sendBluetoothConnectBroadCast();
			Log.i(TAG, "connect bt success");
		} catch (IOException e) {
			// clientSocket may still hold the unconnected socket here; run() closes it before the
			// next attempt.
			bConnected = false;
			Log.w(TAG, String.format("connect bluetooth failed"));
			e.printStackTrace();
		}
	}

	// 监听数据
	private void listenForMessages(){
		listening = true;
		try {
			inputStream = clientSocket.getInputStream();
			
			while (listening) {
				// After the header comes nothing, a 4-byte string length plus string, a body of
				// length bytes, or a body then a length-prefixed string, chosen by command and
				// length.
				byte[] header = new byte[Header];
				int bytesRead = inputStream.read(header);
				// End of stream becomes an exception so the catch broadcasts connectFail and the
				// thread ends.
				if (bytesRead == -1) {
					throw new IOException("end of stream");
				}
				if (bytesRead != -1) {
					// 接收数据
					// 异常时考虑inputStream.available();读取接收缓存中全部数据
					
					Log.d(TAG, "bytesRead " + bytesRead);
					// read 32 bytes
					while(bytesRead < Header){
						// read can return fewer bytes than asked, so this keeps reading until all
						// 32 header bytes are in, e.g. 20 then 12.
						int cnt = inputStream.read(header, bytesRead, Header - bytesRead);
						bytesRead += cnt;
						Log.d(TAG, "------------" + Header + " > bytesRead " + bytesRead);
					}
					int cmd = Utils.bytesToInt(header, 24);
					Log.d(TAG, "cmd " + cmd);
					int length = Utils.bytesToInt(header, 28);
					Log.d(TAG, "length is " + length);

					// 数据越界
					if (length < 0 || length > MaxDataLen) {
						// Skips up to 100 bytes to move past the damaged data, then reads a new
						// header; the logged value is the count actually skipped.
						Log.w(TAG, "skip count " + inputStream.skip(MaxSkipCount));
						continue;
					}
					
					// No body: command 232 ends at the header, any other command is followed by a
					// 4-byte string length and the string.
					if(length == 0){
						// no protobuf data
						if (hasNoString(cmd)) {
							recvLen = Header;
							recvDataByte = new byte[recvLen];
							System.arraycopy(header, 0, recvDataByte, 0,
									Header);
							// parse data
							parseCmdData();
						} else {
							// read 4 bytes
							byte[] bytes = new byte[4];
							bytesRead = inputStream.read(bytes);
							// This loop stops on -1, so an early end of stream leaves bytesRead at
							// -1 and the frame is dropped.
							while (bytesRead > 0 && bytesRead < 4) {
								int cnt = inputStream.read(bytes, bytesRead, 4 - bytesRead);
								bytesRead = (cnt == -1) ? -1 : bytesRead + cnt;
							}
							Log.d(TAG, "try to read 4 bytes, return " + bytesRead);
							if (bytesRead != -1) {
								int strLen = Utils.bytesToInt(bytes, 0);
								Log.d(TAG, "string len " + strLen);
								
								// 数据越界
								if (strLen <= 0 || strLen > MaxDataLen) {
									// Unlike the body length, a string length of zero is also
									// rejected.
									Log.w(TAG, "skip count " + inputStream.skip(MaxSkipCount));
									continue;
								}
								
								byte[] strbyte = new byte[strLen];
								
								// read string
								bytesRead = inputStream.read(strbyte);
								while(bytesRead < strLen){
									int cnt = inputStream.read(strbyte, bytesRead, strLen - bytesRead);
									bytesRead += cnt;
									Log.d(TAG, "----------string length > bytesRead " + bytesRead);
								}
								
								// e.g. strLen 10 gives 32 + 4 + 10 = 46 bytes: header, the raw
								// length bytes, then the string.
								recvLen = Header + 4 + strLen;	//4个字节存放strLen
								recvDataByte = new byte[recvLen];
								System.arraycopy(header, 0, recvDataByte, 0,
										Header);
								System.arraycopy(bytes, 0, recvDataByte, Header,
										4);
								System.arraycopy(strbyte, 0, recvDataByte, Header + 4,
										strLen);

								// 调用数据处理函数
								parseCmdData();
							}
						}
					}else{
						// read protobuf data
						byte[] protobufbyte = new byte[length];
						bytesRead = inputStream.read(protobufbyte);
						if (bytesRead != -1) {
							while (bytesRead < length) {
								int cnt = inputStream.read(protobufbyte, bytesRead,	length - bytesRead);
								bytesRead += cnt;
								Log.d(TAG, "------------length > bytesRead " + bytesRead);
							}
							
							//children has string
							if (hasProtoAndString(cmd)) {
								// read 4 bytes
								byte[] bytes = new byte[4];
								// Commands listed in hasProtoAndString carry a 4-byte string
								// length and the string after the body.
								bytesRead = inputStream.read(bytes);
								while (bytesRead > 0 && bytesRead < 4) {
									int cnt = inputStream.read(bytes, bytesRead, 4 - bytesRead);
									bytesRead = (cnt == -1) ? -1 : bytesRead + cnt;
								}
								Log.d(TAG, "try to read 4 bytes after read protobuf data " + bytesRead);
								if (bytesRead != -1) {
									int strLen = Utils.bytesToInt(bytes, 0);
									Log.d(TAG, "string len " + strLen);
									
									// 数据越界
									if (strLen <= 0 || strLen > MaxDataLen) {
										Log.w(TAG, "skip count " + inputStream.skip(MaxSkipCount));
										continue;
									}
									
									byte[] strbyte = new byte[strLen];
									
									// read string
									bytesRead = inputStream.read(strbyte);
									while(bytesRead < strLen){
										int cnt = inputStream.read(strbyte, bytesRead, strLen - bytesRead);
										bytesRead += cnt;
										Log.d(TAG, "-------string length > bytesRead " + bytesRead);
									}
									
									// e.g. length 100 and strLen 20 give 32 + 100 + 4 + 20 = 156
									// bytes in the order header, body, length bytes, string.
									recvLen = Header + length + 4 + strLen;	//4个字节存放strLen
									recvDataByte = new byte[recvLen];
									System.arraycopy(header, 0, recvDataByte, 0,
											Header);
									System.arraycopy(protobufbyte, 0,
											recvDataByte, Header, length);
									System.arraycopy(bytes, 0, recvDataByte, Header + length,
											4);
									System.arraycopy(strbyte, 0, recvDataByte, Header + length + 4,
											strLen);

									// 调用数据处理函数
									parseCmdData();
								}
							} else {
								// Any other command with a body ends after it, e.g. 32 + 100 = 132
								// bytes.
								recvLen = Header + length;
								recvDataByte = new byte[recvLen];
								System.arraycopy(header, 0, recvDataByte, 0,Header);
								System.arraycopy(protobufbyte, 0, recvDataByte,
										Header, length);
								parseCmdData();
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// The loop is not resumed; the thread finishes after this broadcast.
			Log.e(TAG, "Message recevied failed");
			sendBluetoothConnectFailBroadCast();
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		// Up to three attempts, each failed one closing its socket so the next starts with a new
		// one.
		int count = 3;
		int i = 0;
		while (i < count) {
			try {
				connectToServerSocket();
				if (!bConnected) {
					if (clientSocket != null) {
						Log.i(TAG, "connect failed, close socket");
						clientSocket.close();
						clientSocket = null;
					}
					++i;
					continue;
				}
			} catch (IOException e) {
				// Only closing a failed socket throws here; the break that follows ends the
				// retries.
				Log.e(TAG, "close socket failed");
				e.printStackTrace();
			}
			break;
		}

		if (!bConnected) {
			sendBluetoothConnectFailBroadCast();
		} else {
			listenForMessages();
		}
	}
	
	/**
	 * 232 is the only command whose zero-length frame is the header alone.
	 */
	private boolean hasNoString(int cmd){
		switch(cmd){
			case 232:
				return true;
			default:
				return false;
		}
	}
	
	private boolean hasProtoAndString(int cmd){
		switch(cmd){
			case 216:
			case 217:
			case 233:
			case 370:
			case 371:
			case 372:
			case 373:
			case 374:
			case 375:
				return true;
			default:
				return false;
		}
	}
}
