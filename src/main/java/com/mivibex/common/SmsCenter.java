/*
 * Sends command texts to a terminal by SMS and turns the terminal's SMS replies into result codes
 * posted to the Handler supplied by MCUApplication. Each command method sends its text, remembers
 * any values it expects echoed back, and starts a 61-second timeout unless one of that kind is
 * already pending. A ContentObserver on the SMS provider calls getSmsFromPhone, which reads one
 * row, matches the sender and the body's marker text, cancels the matching timeout and posts a
 * code. Call registerReceiver before startObserver, because it creates the observer; stopObserver
 * or unRegisterReceiver tear down. Timer threads, the observer and the receiver share the timer
 * fields and lock on the instance.
 */
package com.mivibex.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.util.Log;

import com.mivibex.service.MCUApplication;

import java.util.Timer;
import java.util.TimerTask;

public class SmsCenter {
	private String TAG = "SmsCenter";

	private Context mContext;
	private static SmsManager smsManager;

	private Receiver mReceiver;
	private MCUApplication mcu;
	private SmsObserver smsObserver;

	/**
	 * Replies may come from the stored phone number with or without this prefix; getSmsFromPhone
	 * accepts both forms.
	 */
	private static final String AREACODE = "+86";
	private static final String PZ1101 	= "pz1101" ;//修改服务器地址，后跟 IP 端口 （例：pz1101 xxx.xxx.xxx 5678）
	private static final String PZ1105 	= "pz1105" ;//系统重启
	private static final String PZ1106 	= "pz1106" ;//修改无线局域网（例：pz1106 SMI-5678 000000）
	private static final String PZ1107 	= "pz1107" ;//选择上线模式（例：pz1107 CMMOD4G） CMMODWIRE, CMMOD4G
	private static final String PZ1109 	= "pz1109" ;//恢复为出厂设置
	private static final String CX1108 	= "cx1108" ;	//查询终端配置信息

	//发送方回调接收广播的消息标题，最好具有独特性，避免和其他广播发生冲突
	private static final String SEND_ACTION = "send";
	/**
	 * sendSMS puts SEND_ACTION and DELIVERED_ACTION in its PendingIntents, and Receiver maps them
	 * to the SMS_SEND_* and SMS_RECEIVE_* codes.
	 */
	private static final String DELIVERED_ACTION = "delivered";


	//短信发送结果
	public static final int SMS_SEND_SUCCESS = 201;
	public static final int SMS_SEND_FAIL = 202;

	/**
	 * These report the carrier delivery report for an outgoing text, not the arrival of a reply.
	 */
	public static final int SMS_RECEIVE_SUCCESS = 301;
	public static final int SMS_RECEIVE_FAIL = 302;

	/**
	 * Posted when a reply from the terminal matches a marker; msg.obj always carries the full
	 * reply body.
	 */
	public static final int SMS_RECEIVED_CHECKONE = 100;
	public static final int SMS_RECEIVED_CHECKTWO = 101;
	public static final int SMS_RECEIVED_SERVER_SUCCESS = 102;
	public static final int SMS_RECEIVED_SERVER_FAIL = 103;
	public static final int SMS_RECEIVED_WIFI_SUCCESS = 104;
	public static final int SMS_RECEIVED_WIFI_FAIL = 105;
	public static final int SMS_RECEIVED_ONLINE_SUCCESS = 106;
	public static final int SMS_RECEIVED_ONLINE_FAIL = 107;
	public static final int SMS_RECEIVED_RESET = 108;
	public static final int SMS_RECEIVED_REBOOT = 109;

	public static final int SMS_RECEIVED_COMMAND_FAIL = 888;//命令失败
	public static final int SMS_RECEIVED_UNKNOWN = 999;//未知命令


	/**
	 * Posted by the startTime tasks when no matching reply cancels the timeout in time; these
	 * messages carry no obj.
	 */
	public static final int SMS_OVER_TIME_CHECK = 401;
	public static final int SMS_OVER_TIME_SERVER = 402;
	public static final int SMS_OVER_TIME_WIFI = 403;
	public static final int SMS_OVER_TIME_ONLINE = 404;
	public static final int SMS_OVER_TIME_RESET = 408;
	public static final int SMS_OVER_TIME_REBOOT = 409;

	public static final int SMS_RECEIVED_SUCCESS = 250;

	private Handler mHandler;

	//定时任务
	private Timer timerCheck, timerSetServer, timerSetWifi, timerSetOnline, timerReSet, timerReBoot;
	/**
	 * Each task compares its field with itself before firing, so a task whose field was cleared or
	 * replaced does nothing.
	 */
	private TimerTask taskCheck, taskSetServer, taskSetWifi, taskSetOnline, taskReSet,
			taskReBoot;


	/**
	 * Marker substrings searched in reply bodies; getSmsFromPhone tests them in a fixed order and
	 * acts only on the first one found.
	 */
	private String REBOOT = "系统重启";
	private String RERET = "已恢复出厂设置";
	private String SETSERVER = "配置服务器成功";
	private String SETWIFI = "配置路由器成功";
	private String SETONLINE = "配置上线模式成功";
	private String CHECKONE = "查询1成功";
	private String CHECKTWO = "查询2成功";

	/**
	 * Values from the latest set* call, kept so the reply can be checked for an echo of them.
	 */
	private String IP, port;//设置网络信息
	private String ssid, password;
	private String type;
	/**
	 * Set by the first query reply; the query timeout is cancelled only when the second reply
	 * follows it.
	 */
	private boolean bCheck = false;
	/**
	 * The observer can fire several times for one message, so a row whose _id equals this value is
	 * skipped.
	 */
	private long lastSmsId = -1;//最近处理过的短信 _id

	private Uri SMS_INBOX = Uri.parse("content://sms/");

	/**
	 * The application context must be an MCUApplication or the cast throws; the Handler is read
	 * once here.
	 */
	public SmsCenter(Context context){
		mContext = context;
		mcu = (MCUApplication) context.getApplicationContext();
		mHandler = mcu.getSmsHandler();
	}

	/**
	 * The query timeout stays pending until both query replies have arrived.
	 */
	public void checkInfo(String num){
		//查询终端信息
		sendSMS(num, CX1108);

		if(timerCheck == null)
			startTime(1);//开始计时
	}

	/**
	 * ip and port are stored after sending so the reply can be checked for them.
	 */
	public void setServer(String num, String ip, String port){
		//配置服务器
		sendSMS(num, PZ1101 + " " + ip + " " + port);

		IP = ip;
		this.port = port;

		if(timerSetServer == null)
			startTime(2);//开始计时
	}

	/**
	 * A password of "*" means no password and changes how the reply is matched.
	 */
	public void setWifi(String num, String ssid, String password){
		//配置路由器
		sendSMS(num, PZ1106 + " " + ssid + " " + password);

		this.ssid = ssid;
		this.password = password;

		if(timerSetWifi == null)
			startTime(3);//开始计时
	}

	public void setOnline(String num, String type){
		//配置上线模式
		sendSMS(num, PZ1107 + " " + type);

		this.type = type;

		if(timerSetOnline == null)
			startTime(4);//开始计时
	}

	public void reSet(String num){
		//恢复出厂设置
		sendSMS(num, PZ1109);

		if(timerReSet == null)
			startTime(5);//开始计时
	}

	public void reBoot(String num){
		//重启
		sendSMS(num, PZ1105);

		if(timerReBoot == null)
			startTime(6);//开始计时
	}

	/**
	 * Both PendingIntents use request code 0 with FLAG_CANCEL_CURRENT, so each send replaces the
	 * previous ones of the same action.
	 */
	private void sendSMS(String number,String text){
        smsManager = SmsManager.getDefault();

        PendingIntent sentPI = PendingIntent.getBroadcast(mContext, 0, new Intent(SEND_ACTION), PendingIntent.FLAG_CANCEL_CURRENT);
        PendingIntent backPI = PendingIntent.getBroadcast(mContext, 0, new Intent(DELIVERED_ACTION), PendingIntent.FLAG_CANCEL_CURRENT);

        smsManager.sendTextMessage(number, null, text, sentPI, backPI);
	}


	/**
	 * Synchronized because timer tasks and Receiver change the same timer fields.
	 */
	public synchronized void getSmsFromPhone() {
		ContentResolver cr = mContext.getContentResolver();
		//查询Uri
		String[] projection = new String[] { "_id", "address", "body" };//要获取的字段信息
		Cursor cursor = cr.query(SMS_INBOX, projection, null, null, null);
		if (null == cursor)
			return;

		//只处理第一条短信
		if (cursor.moveToNext() && cursor.getLong(cursor.getColumnIndex("_id")) != lastSmsId) {
			lastSmsId = cursor.getLong(cursor.getColumnIndex("_id"));
			String address = cursor.getString(cursor.getColumnIndex("address"));
			String body = cursor.getString(cursor.getColumnIndex("body"));

			Log.i(TAG, "number-->" + address);

			Log.i(TAG, "number-->" + mcu.getPhoneNumber());
			// For a stored number N, an address of "+86N" or of N is accepted; any other sender is
			// ignored.
			if (address.equals(AREACODE + mcu.getPhoneNumber()) || address.equals(mcu.getPhoneNumber())) {

				Log.i(TAG, "Receive the message!");

				if(body.contains(REBOOT)){

					// The timeout is cancelled before the code is posted, so no over-time code
					// follows a matched reply.
					if(timerReBoot != null){
						timerReBoot.cancel();
						taskReBoot = null;
						timerReBoot = null;
					}

					Message msg = mHandler.obtainMessage();
					msg.what = SMS_RECEIVED_REBOOT;
					msg.obj = body;
					mHandler.sendMessage(msg);
				}else if(body.contains(RERET)){

					if(timerReSet != null){
						timerReSet.cancel();
						taskReSet = null;
						timerReSet = null;
					}

					Message msg = mHandler.obtainMessage();
					msg.what = SMS_RECEIVED_RESET;
					msg.obj = body;
					mHandler.sendMessage(msg);
				}else if(body.contains(SETSERVER)){

					if(timerSetServer != null){
						timerSetServer.cancel();
						taskSetServer = null;
						timerSetServer = null;
					}

					//匹配回复中的 IP 和端口
					if (IP != null && port != null && body.contains(IP) && body.contains(port)) {
						Message msg = mHandler.obtainMessage();
						msg.what = SMS_RECEIVED_SERVER_SUCCESS;
						msg.obj = body;
						mHandler.sendMessage(msg);
					}else{
						Message msg = mHandler.obtainMessage();
						msg.what = SMS_RECEIVED_SERVER_FAIL;
						msg.obj = body;
						mHandler.sendMessage(msg);
					}


				}else if(body.contains(SETWIFI)){

					if(timerSetWifi != null){
						timerSetWifi.cancel();
						taskSetWifi = null;
						timerSetWifi = null;
					}

					//匹配回复中的 SSID 和密码，"*" 表示无密码
					if ("*".equals(password)) {
						if (body.contains(ssid) && body.contains("无密码")) {
							Message msg = mHandler.obtainMessage();
							msg.what = SMS_RECEIVED_WIFI_SUCCESS;
							msg.obj = body;
							mHandler.sendMessage(msg);
						} else {
							Message msg = mHandler.obtainMessage();
							msg.what = SMS_RECEIVED_WIFI_FAIL;
							msg.obj = body;
							mHandler.sendMessage(msg);
						}
					} else {
						if (password != null && ssid != null && body.contains(ssid) && body.contains(password)) {
							Message msg = mHandler.obtainMessage();
							msg.what = SMS_RECEIVED_WIFI_SUCCESS;
							msg.obj = body;
							mHandler.sendMessage(msg);
						} else {
							Message msg = mHandler.obtainMessage();
							msg.what = SMS_RECEIVED_WIFI_FAIL;
							msg.obj = body;
							mHandler.sendMessage(msg);
						}
					}

				}else if(body.contains(SETONLINE)){

					if(timerSetOnline != null){
						timerSetOnline.cancel();
						taskSetOnline = null;
						timerSetOnline = null;
					}

					//匹配回复中的上线模式
					if (type != null){
						if (body.contains(type)) {
							Message msg = mHandler.obtainMessage();
							msg.what = SMS_RECEIVED_ONLINE_SUCCESS;
							msg.obj = body;
							mHandler.sendMessage(msg);
						} else {
							Message msg = mHandler.obtainMessage();
							msg.what = SMS_RECEIVED_ONLINE_FAIL;
							msg.obj = body;
							mHandler.sendMessage(msg);
						}
					}
				}else if(body.contains(CHECKONE)){

					bCheck = true;
					// Each value is cut out between single marker characters by getMessageFromBody
					// and stored on MCUApplication.
					String ip = getMessageFromBody(body, "器", "端");
					String port = getMessageFromBody(body, "口", null);
					String id = getMessageFromBody(body, "号", "模");
					String type, sub="";
					// If the body has "强度", the mode lies between "式" and "强" ("4G" becomes
					// "wireless") and the signal between "度" and "服"; otherwise the mode lies
					// between "式" and "服" and the signal is set to null.
					if(body.contains("强度")){
						type = getMessageFromBody(body, "式", "强");
						if (type.equals("4G"))
							type = "wireless";
						sub = getMessageFromBody(body, "度", "服");
						mcu.setSmsType(type);
						mcu.setSmsSignal(sub);
					}else{
						sub = getMessageFromBody(body, "式", "服");
						mcu.setSmsType(sub);
						mcu.setSmsSignal(null);

					}

					mcu.setSmsIP(ip);
					mcu.setSmsPort(port);
					mcu.setSmsID(id);

					Message msg = mHandler.obtainMessage();
					msg.what = SMS_RECEIVED_CHECKONE;
					msg.obj = body;
					mHandler.sendMessage(msg);
				}else if(body.contains(CHECKTWO)){

					// If the second reply arrives without the first, the timeout is left running.
					if(bCheck){
						if(timerCheck != null){
							timerCheck.cancel();
							taskCheck = null;
							timerCheck = null;

							bCheck = false;
						}
					}

					// These locals hide the fields, so the values stored by setWifi stay
					// unchanged.
					String name, password;

					// Without a password, the name ends at "无" and an empty password is stored.
					if(body.contains("无密码")){
						name = getMessageFromBody(body, "器", "无");
						password = "";
					}else{
						name = getMessageFromBody(body, "器", "密");
						password = getMessageFromBody(body, "码", null);
					}

					mcu.setSmsSSID(name);
					mcu.setSmsPassword(password);


					Message msg = mHandler.obtainMessage();
					msg.what = SMS_RECEIVED_CHECKTWO;
					msg.obj = body;
					mHandler.sendMessage(msg);

				}
				//“未知命令”短信回复识别
				else if (body.contains ("未知命令")) {

					Message msg = mHandler.obtainMessage();
					msg.what = SMS_RECEIVED_UNKNOWN;
					msg.obj = body;
					mHandler.sendMessage(msg);

				}//“命令失败”短信回复识别
				else if (body.contains ("命令失败")) {
					Message msg = mHandler.obtainMessage();
					msg.what = SMS_RECEIVED_COMMAND_FAIL;
					msg.obj = body;
					mHandler.sendMessage(msg);
				}
			}
		}

		// Reached on every path once the query returned a cursor, whether or not a row was
		// handled.
		cursor.close();
		return;
	}

	/**
	 * 从Body中提取出命名
	 * Body示例  查询成功！最后登录服务器 IP：0583.0345端口：6587模式：4G信号强度：87
	 *  命名示例  127.0.0.1
	 */
	private String getMessageFromBody(String body, String key1, String key2){
		String message;

		if(key2 == null)
			message = body.substring(body.indexOf(key1) + 1).trim();
		else
			message = body.substring(body.indexOf(key1) + 1, body.indexOf(key2)).trim();

		return message;
	}

	/**
	 * Creates smsObserver, so it must run before startObserver; onChange callbacks run on
	 * mHandler's thread.
	 */
	public void registerReceiver(){
		mReceiver = new Receiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(SEND_ACTION);
		filter.addAction(DELIVERED_ACTION);
		mContext.registerReceiver(mReceiver, filter);

		smsObserver = new SmsObserver(mHandler);
	}

	public void startObserver(){
		// true also reports changes under child URIs of the SMS provider.
		mContext.getContentResolver().registerContentObserver(SMS_INBOX,true,smsObserver);
	}

	public void stopObserver(){
		mContext.getContentResolver().unregisterContentObserver(smsObserver);
	}

	public void unRegisterReceiver(){
		mContext.unregisterReceiver(mReceiver);
		mContext.getContentResolver().unregisterContentObserver(smsObserver);
	}

	/**
	 * 短信变化监听
	 */
	class SmsObserver extends ContentObserver{

		public SmsObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);

			Log.i(TAG, "--SmsObserver--onChange--");

			// Each change rereads the first row; lastSmsId keeps one message from being handled
			// twice.
			getSmsFromPhone();

		}
	}

	public class Receiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(TAG, "Receiver-getAction-->" + intent.getAction());

			if (intent.getAction().equals(SEND_ACTION)) {

				// Any send result other than RESULT_OK posts SMS_SEND_FAIL and cancels every
				// pending timeout, not only the one for the failed text.
				switch (getResultCode()) {
					case Activity.RESULT_OK:
						mHandler.sendEmptyMessage(SMS_SEND_SUCCESS);
						break;
					default:
						mHandler.sendEmptyMessage(SMS_SEND_FAIL);
						// Same lock as getSmsFromPhone and the timer tasks, so no task can fire
						// halfway through this cancellation.
						synchronized (SmsCenter.this) {

						if(timerReBoot != null){
							timerReBoot.cancel();
							taskReBoot = null;
							timerReBoot = null;
						}


						if(timerReSet != null){
							timerReSet.cancel();
							taskReSet = null;
							timerReSet = null;
						}

						if(timerSetServer != null){
							timerSetServer.cancel();
							taskSetServer = null;
							timerSetServer = null;
						}

						if(timerSetWifi != null){
							timerSetWifi.cancel();
							taskSetWifi = null;
							timerSetWifi = null;
						}

						if(timerSetOnline != null){
							timerSetOnline.cancel();
							taskSetOnline = null;
							timerSetOnline = null;
						}

						if(timerCheck != null){
							timerCheck.cancel();
							taskCheck = null;
							timerCheck = null;

							bCheck = false;
						}
						}

						break;
				}
			} else if (intent.getAction().equals(DELIVERED_ACTION)) {

				switch (getResultCode()) {
					case Activity.RESULT_OK:
						mHandler.sendEmptyMessage(SMS_RECEIVE_SUCCESS);
						break;
					default:
						mHandler.sendEmptyMessage(SMS_RECEIVE_FAIL);
						break;
				}
			}

		}
	}


	/**
	 * Task numbers 1 to 6 select check, server, wifi, online, reset and reboot; any other number
	 * does nothing. Each task first runs after 60 * 1000 + 1000 = 61000 ms and, although it is
	 * scheduled with a 10000 ms period, cancels its own Timer on that first run, so it fires at
	 * most once.
	 */
	private void startTime(int task) {

		if (task == 1) {
			timerCheck = new Timer();
			taskCheck = new TimerTask() {
				public void run() {
					synchronized (SmsCenter.this) {
						// If a reply or a send failure already cleared taskCheck, or a later
						// checkInfo replaced it, this stale run posts nothing.
						if (taskCheck != this)
							return;
						mHandler.sendEmptyMessage(SMS_OVER_TIME_CHECK);

						timerCheck.cancel();
						taskCheck = null;
						timerCheck = null;
					}
				}
			};
			timerCheck.schedule(taskCheck, 60 * 1000 + 1000, 10000);
		} else if (task == 2) {
			timerSetServer = new Timer();
			taskSetServer = new TimerTask() {
				public void run() {
					synchronized (SmsCenter.this) {
						if (taskSetServer != this)
							return;
						mHandler.sendEmptyMessage(SMS_OVER_TIME_SERVER);

						timerSetServer.cancel();
						taskSetServer = null;
						timerSetServer = null;
					}
				}
			};
			timerSetServer.schedule(taskSetServer, 60 * 1000 + 1000, 10000);
		} else if (task == 3) {
			timerSetWifi = new Timer();
			taskSetWifi = new TimerTask() {
				public void run() {
					synchronized (SmsCenter.this) {
						if (taskSetWifi != this)
							return;
						mHandler.sendEmptyMessage(SMS_OVER_TIME_WIFI);

						timerSetWifi.cancel();
						taskSetWifi = null;
						timerSetWifi = null;
					}
				}
			};
			timerSetWifi.schedule(taskSetWifi, 60 * 1000 + 1000, 10000);
		} else if (task == 4) {
			timerSetOnline = new Timer();
			taskSetOnline = new TimerTask() {
				public void run() {
					synchronized (SmsCenter.this) {
						if (taskSetOnline != this)
							return;
						mHandler.sendEmptyMessage(SMS_OVER_TIME_ONLINE);

						timerSetOnline.cancel();
						taskSetOnline = null;
						timerSetOnline = null;
					}
				}
			};
			timerSetOnline.schedule(taskSetOnline, 60 * 1000 + 1000, 10000);
		}else if (task == 5){
			timerReSet = new Timer();
			taskReSet = new TimerTask() {
				public void run() {
					synchronized (SmsCenter.this) {
						if (taskReSet != this)
							return;
						mHandler.sendEmptyMessage(SMS_OVER_TIME_RESET);

						timerReSet.cancel();
						taskReSet = null;
						timerReSet = null;
					}
				}
			};
			timerReSet.schedule(taskReSet, 60 * 1000 + 1000, 10000);
		}else if(task == 6){
			timerReBoot = new Timer();
			taskReBoot = new TimerTask() {
				public void run() {
					synchronized (SmsCenter.this) {
						if (taskReBoot != this)
							return;
						mHandler.sendEmptyMessage(SMS_OVER_TIME_REBOOT);

						timerReBoot.cancel();
						taskReBoot = null;
						timerReBoot = null;
					}
				}
			};
			timerReBoot.schedule(taskReBoot, 60 * 1000 + 1000, 10000);
		}
	}

}
