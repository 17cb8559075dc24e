/*
 * Broadcasts the most recently played program and its play position to the desktop app as an
 * intent. Sending is allowed when ENABLE is true or when isNeedSendPlay passes. Both overloads
 * lead into the Program version. That version lazily creates a Handler on its own handler thread
 * and posts each program as a message. The handler turns the program into a JSON string extra and
 * sends the broadcast off the caller's thread. startVideoFrom is static and is read only when a
 * message is handled, so a later setStartVideoFrom call can change the tag of a message still
 * queued.
 */
package com.yunos.tv.manager;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.youku.tv.mws.provider.log.LogProviderProxy;
import com.youku.android.mws.provider.threadpool.ThreadProviderProxy;
import com.yunos.tv.config.BusinessConfig;
import com.yunos.tv.entity.Program;
import com.yunos.tv.entity.ProgramRBO;
import com.yunos.tv.utils.ApkUtils;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理homeshell发送广播
 */
public class HomeshellBroadcastManager {

	/**
	 * True only when the running app's own package name equals the one written here. Otherwise
	 * sending depends on isNeedSendPlay.
	 */
	private static final boolean ENABLE = "com.yunos.tv.yingshi.boutique".equals(BusinessConfig.getApplicationContext().getPackageName());
	private static final String TAG = "HomeshellBroadcastM";

	/** 当前正在播放的节目的广播 */
	private static final String INTENT_CURRENT_PROGRAM = "com.yunos.tv.yingshi.boutique.current.program";
	/** 发送消息的msg标识 */
	private static final int MSG_SEND_TO_HOMESHELL = 101;
	/** 用于序列化数据 **/
	private static Gson mGson = new Gson();

	/**
	 * Source tag sent as the startFrom extra. Null or empty leaves the extra out. It is read on
	 * the handler thread when each message is handled, not when it is posted.
	 */
	private static String startVideoFrom = null;

	public static void setStartVideoFrom(String from) {
		startVideoFrom = from;
	}

	/**
	 * 记录最近播放的节目
	 */
	private static WeakReference<Program> lastProgram = null;
	private static Handler mHandler = null;

	public static void sendLastPlayPosToHomeshell(final Program program) {
		// Returns only when both gates are off. Either one on its own lets the program through.
		if (ENABLE == false && isNeedSendPlay() == false) {
			return;
		}
		if (program == null) {
			return;
		}
		if (mHandler == null) {
			// Created once, on the first call that passes the checks. Its looper belongs to a
			// handler thread from the thread provider, so JSON building and sendBroadcast run
			// there.
			mHandler = new Handler(ThreadProviderProxy.getProxy().newHandlerThread(true).getLooper()) {
				@Override
				public void handleMessage(final Message msg) {
					switch (msg.what) {
						case MSG_SEND_TO_HOMESHELL: {
							Object obj = msg.obj;
							if (obj instanceof Program == false) {
								break;
							}
							Program program = (Program) obj;
							try {
								Intent intent = new Intent();
								intent.setAction(INTENT_CURRENT_PROGRAM);

								// Gson gives every serialized field of Program. The desktop keys
								// below are then added on top or overwrite fields of the same
								// name.
								String programJosn = mGson.toJson(program);
								JSONObject json = new JSONObject(programJosn);
								// 扩展桌面的字段
								json.put("sequence", "");
								json.put("duration", program.duration);
								json.put("lastplayPosition", program.lastplayPosition);
								json.put("fileIndex", program.lastplayFileName);
								intent.putExtra("data", json.toString());
								if (null != startVideoFrom && startVideoFrom.length() > 0) {
									intent.putExtra("startFrom", startVideoFrom);
								}

								// Broadcasts only when duration is positive and both name and id
								// are non-empty. For example, duration 0 is logged as a warning
								// and dropped.
								if (program.duration > 0 && false == TextUtils.isEmpty(program.name) && false == TextUtils
									.isEmpty(program.id)) {
									if (LogProviderProxy.isLoggable(Log.DEBUG)) {
										LogProviderProxy
											.d(TAG, "sendLastPlayPosToHomeshell fileIndex=" + program.lastplayFileName
												+ ",startVideoFrom=" + startVideoFrom + " lastplayPosition=" + program.lastplayPosition + " duration="
												+ program.duration);
									}
									BusinessConfig.getApplication().sendBroadcast(intent);
								} else {
									if (LogProviderProxy.isLoggable(Log.WARN)) {
										LogProviderProxy.w(TAG, "sendLastPlayPosToHomeshell duration < 0 ; not send");
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							} catch (Throwable e) {
								e.printStackTrace();
							}
							break;
						}
					}
				}
			};
		}

		// 完全相同的可以移除前面一个的了
		if (lastProgram != null) {
			Program oldobj = lastProgram.get();
			// If the previous program has the same id and its message is still queued, that
			// message is removed. removeMessages matches obj by identity, so only that exact
			// instance is removed, and the newest position is the one sent.
			if (oldobj != null && oldobj.id.equals(program.id)) {
				mHandler.removeMessages(MSG_SEND_TO_HOMESHELL, oldobj);
			}
		}
		// The weak reference lets the program be collected. Once it has been, the duplicate check
		// above is skipped.
		lastProgram = new WeakReference<>(program);
		Message msg = Message.obtain();
		msg.what = MSG_SEND_TO_HOMESHELL;
		msg.obj = program;
		mHandler.sendMessage(msg);
	}

	public static void sendLastPlayPosToHomeshell(ProgramRBO programRBO) {
		if (ENABLE == false && isNeedSendPlay() == false) {
			return;
		}
		if (programRBO == null) {
			return;
		}
		try {
			Program program = programRBO.getProgram();
			// Copies the id and show name onto the Program from getProgram, because the handler
			// sends only when both are non-empty. A null program throws here and is caught below.
			program.id = programRBO.getProgramId();
			program.name = programRBO.getShow_showName();
			sendLastPlayPosToHomeshell(program);
		} catch (Throwable r) {
			r.printStackTrace();
		}
	}

	private static boolean isNeedSendPlay() {
		// True on a TV device where the desktop package reports a positive version code.
		boolean ret = ApkUtils.isTV(BusinessConfig.getApplicationContext()) && BusinessConfig
			.getAppVersionCode("com.yunos.tv.homeshell") > 0;
		if (BusinessConfig.DEBUG) {
			if (ret) {
				Log.d("HomeshellBroadcast", "isNeedSendPlay true");
			}
		}
		return ret;
	}
}
