/*
 * Holds the action and extra-key names for conference broadcasts, plus helpers that send them and
 * register a receiver for one action. Both sendConfBroadCast overloads also record the sent state
 * in the shared static CURRENT_STATE, so other code can read the last conference state without a
 * receiver. sendDialogBroadCast sends the same extras but leaves that field unchanged.
 */
package com.mivibex.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class MCUBroadCast {
	public static final String ACTION_CHANNEL = "mcu_channel";
	public static final String ACTION_CONF = "mcu_action_conf";
	public static final String CONF_STATE_KEY = "mcu_conf_key";// 状态key
	public static final String PRAM_STR = "pram_str";// 参数
	public static final String CHANNEL_ONLINE = "channel_online";// 通道在线状态
	public static final String CHANNEL_OFFLINE = "channel_offline";// 通道离线状态
	public static final String CONF_STATE_START = "mcu_conf_start";// 会议开始了
	public static final String CONF_STATE_END = "mcu_conf_end";// 会议结束了
	public static final String CONF_STATE_DEL = "mcu_conf_del";// 移除了终端
	public static final String CONF_STATE_ADD = "mcu_conf_add";// 新增

	public static final String CONF_STATE_START_TALK = "mcu_conf_start_talk";// 主席开始讨论
	public static final String CONF_STATE_END_TALK = "mcu_conf_end_talk";// 主席结束讨论
	
	/**
	 * Holds CONF_STATE_DEL before any sendConfBroadCast call, and each such call overwrites it.
	 */
	public static String CURRENT_STATE = CONF_STATE_DEL;

	/**
	 * 会议相关广播1
	 * 
	 * @param action
	 * @param state
	 * @param context
	 */
	public static void sendConfBroadCast(String action, String state, Context context) {
		Intent intent = new Intent(action);
		intent.putExtra(CONF_STATE_KEY, state);
		// Set before sending, so CURRENT_STATE already holds the new state by the time any
		// receiver runs.
		CURRENT_STATE = state;
		context.sendBroadcast(intent);
	}

	/**
	 * 会议相关广播2
	 * 
	 * @param action
	 * @param state
	 * @param context
	 * @param pRam
	 */
	public static void sendConfBroadCast(String action, String state, Context context, String pRam) {
		Intent intent = new Intent(action);
		intent.putExtra(CONF_STATE_KEY, state);
		intent.putExtra(PRAM_STR, pRam);
		CURRENT_STATE = state;
		context.sendBroadcast(intent);
	}

	/**
	 * 会议相关广播3
	 * 
	 * @param action
	 * @param state
	 * @param context
	 * @param pRam
	 */
	public static void sendDialogBroadCast(String action, String state, Context context,String pRam) {
		// Carries the same extras as the second sendConfBroadCast overload but does not touch
		// CURRENT_STATE.
		Intent intent = new Intent(action);
		intent.putExtra(CONF_STATE_KEY, state);
		intent.putExtra(PRAM_STR, pRam);
		context.sendBroadcast(intent);
	}
	/**
	 * 注册会议广播
	 * 
	 * @param acion
	 *            ,action
	 * @param context
	 * @param broadcastReceiver
	 */
	public static void registerBoradcastReceiver(String acion, Context context, BroadcastReceiver broadcastReceiver) {
		// The filter matches only the single given action. The caller keeps the receiver and
		// unregisters it through the same context.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(acion);
		// 注册广播
		context.registerReceiver(broadcastReceiver, myIntentFilter);
	}
}
