/*
 * Static logging facade over android.util.Log that uses a shared prefix and two mode flags. setDev
 * and setDebug record the flags and, when enabling, also switch on the matching mode in the UT
 * analytics classes. The v, d, i, w and e methods each pass a fixed level to _printLog, which
 * filters by log type and the flags and then writes to logcat.
 */
package com.taobao.statistic.core;

import android.util.Log;

import com.taobao.statistic.utils.StringUtils;
import com.ut.mini.UTAnalytics;
import com.ut.mini.internal.utprivate.UTFunctionAdjuster;

/**
 * 输出调试信息工具类
 * 
 */
public class Logger {
	private static String logPrefix = "TBSEngine:";
	private static boolean devMode = false;
	private static boolean debugMode = false;
	
	static {
		// Runs once when the class loads, so the UT adjuster gets the same prefix before any
		// setter or log call.
		UTFunctionAdjuster.getInstance().setLogPrefix(logPrefix);
	}

	public static boolean isDev() {
		return devMode;
	}

	public static void setDev(boolean isDev) {
		// Only true reaches the adjuster; setDev(false) clears the local flag but never turns the
		// adjuster's dev log mode back off.
		if (isDev) {
			UTFunctionAdjuster.getInstance().turnOnDevLogMode();
		}
		
		devMode = isDev;
	}

	public static boolean isDebug() {
		return debugMode;
	}

	public static void setDebug(boolean isDebug) {
		// As with setDev, passing false only changes the local flag.
		if (isDebug) {
			UTAnalytics.getInstance().turnOnDebug();
		}
		
		debugMode = isDebug;
	}

	/**
	 * Content is converted to a string first, and empty content or an empty tag drops the call
	 * silently, before any type or flag check.
	 */
	private static void _printLog(int logType, int level, String tag, Object content, Throwable tr) {
		String sContent = StringUtils.convertObjectToString(content);

		if (StringUtils.isEmpty(sContent)) {
			return;
		}
		
		if (StringUtils.isEmpty(tag)) {
			return;
		}
		
		// type 1 logs in dev or debug mode, type 2 only in dev mode, any other type always
		if (logType == 1) {
			if (devMode == false && debugMode == false) {
				return;
			}
		} 
		else if (logType == 2) {
			if (devMode == false) {
				return;
			}
		} 
		
		sContent = logPrefix + sContent;
		
		// Levels 1 to 5 map to verbose, debug, info, warn and error, and any other level logs
		// nothing; for example, w(2, tag, x, tr) reaches case 4 and calls Log.w with the
		// throwable, but only while devMode is true.
		switch (level) {
		case 1:
			if (tr != null) {
				Log.v(tag, sContent, tr);
			} else {
				Log.v(tag, sContent);
			}
			break;
		case 2:
			if (tr != null) {
				Log.d(tag, sContent, tr);
			} else {
				Log.d(tag, sContent);
			}
			break;
		case 3:
			if (tr != null) {
				Log.i(tag, sContent, tr);
			} else {
				Log.i(tag, sContent);
			}
			break;
		case 4:
			if (tr != null) {
				Log.w(tag, sContent, tr);
			} else {
				Log.w(tag, sContent);
			}
			break;
		case 5:
			if (tr != null) {
				Log.e(tag, sContent, tr);
			} else {
				Log.e(tag, sContent);
			}
			break;
		}
	}

	public static void v(int logType, String tag, Object content) {
		_printLog(logType, 1, tag, content, null);
	}

	public static void d(int logType, String tag, Object content) {
		_printLog(logType, 2, tag, content, null);
	}

	public static void i(int logType, String tag, Object content) {
		_printLog(logType, 3, tag, content, null);
	}

	public static void w(int logType, String tag, Object content) {
		_printLog(logType, 4, tag, content, null);
	}

	public static void e(int logType, String tag, Object content) {
		_printLog(logType, 5, tag, content, null);
	}

	public static void v(int logType, String tag, Object content, Throwable tr) {
		_printLog(logType, 1, tag, content, tr);
	}

	public static void d(int logType, String tag, Object content, Throwable tr) {
		_printLog(logType, 2, tag, content, tr);
	}

	public static void i(int logType, String tag, Object content, Throwable tr) {
		_printLog(logType, 3, tag, content, tr);
	}

	public static void w(int logType, String tag, Object content, Throwable tr) {
		_printLog(logType, 4, tag, content, tr);
	}

	public static void e(int logType, String tag, Object content, Throwable tr) {
		_printLog(logType, 5, tag, content, tr);
	}

}
