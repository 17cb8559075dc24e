package com.youku.ai.sdk.common.tools;

import android.text.TextUtils;
import android.util.Log;

/**
 * @Description : AiSdk日志打印
 */
public class AiSdkLogTools {

    private static final String TAG = "AiSdkLogTools";
    private static boolean DEBUG = true; //true:日志全开    false:日志全关

    public static void v(String log) {
        if (isDebugClose()) {
            return;
        }

        Log.v(TAG, log);
    }

    public static void d(String log) {
        if (isDebugClose()) {
            return;
        }

        Log.d(TAG, log);
    }

    /**
     * Unlike v and d, i and w ignore the debug switch and use only the fixed tag.
     */
    public static void i(String log) {
        Log.i(TAG, log);
    }

    public static void w(String log) {
        Log.w(TAG, log);
    }


    //Verbose 冗余的信息
    public static void V(String message) {
        if (isDebugClose()) {
            return;
        }

        String[] logInfos = getAutoJumpLogInfos();
        if (logInfos == null) {
            return;
        }
        Log.v(String.format("%s[%s]", TAG, logInfos[3]), message + " : " + logInfos[2]);
    }

    //Debug 调试信息  android studio 底部 logcat 点击具体信息，可以直接跳转到代码
    public static void D(String message) {
        if (isDebugClose()) {
            return;
        }

        String[] logInfos = getAutoJumpLogInfos();
        if (logInfos == null) {
            return;
        }
        Log.d(String.format("%s[%s]", TAG, logInfos[3]), message + " : " + logInfos[2]);
    }

    //Debug 调试信息，超过 size 的部分截断
    public static void D_SIZE(String message, int size) {
        if (isDebugClose()) {
            return;
        }

        String[] logInfos = getAutoJumpLogInfos();
        if (logInfos == null) {
            return;
        }

        try {
            // With size 3, "abcdef" is logged as "abc"; if truncation throws, the error is logged
            // and the message is then logged untruncated.
            if (message != null && message.length() > size) {
                message = TextUtils.substring(message, 0, size);
            }
        } catch (Throwable e) {
            printStackTrace(e);
        }
        Log.d(String.format("%s[%s]", TAG, logInfos[3]), message + " : " + logInfos[2]);
    }

    //Info 信息，不受调试开关控制
    public static void I(String message) {
        String[] logInfos = getAutoJumpLogInfos();
        if (logInfos == null) {
            return;
        }
        Log.i(String.format("%s[%s]", TAG, logInfos[3]), message + " : " + logInfos[2]);
    }

    //Warning 警告
    public static void W(String message) {
        if (isDebugClose()) {
            return;
        }

        String[] logInfos = getAutoJumpLogInfos();
        if (logInfos == null) {
            return;
        }
        Log.w(String.format("%s[%s]", TAG, logInfos[3]), message + " : " + logInfos[2]);
    }

    // Error 错误，不受调试开关控制
    public static void E(String message) {
        String[] logInfos = getAutoJumpLogInfos();
        if (logInfos == null) {
            return;
        }
        Log.e(String.format("%s[%s]", TAG, logInfos[3]), message + " : " + logInfos[2]);
    }

    /**
     * Goes through E, so stack traces are logged even while debug is closed.
     */
    public static void printStackTrace(Throwable e) {
        E(Log.getStackTraceString(e));
    }

    public static void openDebug() {
        DEBUG = true;
    }

    public static void closeDebug() {
        DEBUG = false;
    }

    private static boolean isDebugClose() {
        return !DEBUG;
    }

    /**
     * 得到调用日志方法处的代码位置，用于 logcat 中点击跳转
     * 格式：AiSdkLogTools[func]：log message : at (Class.java:222)
     */
    private static String[] getAutoJumpLogInfos() {
        // 栈下标4为调用日志方法的代码位置
        StackTraceElement[] trace = Thread.currentThread()
                .getStackTrace();
        // Index 4 must exist to read the caller's frame; a shallower stack logs an error under the
        // plain tag and the message itself is dropped.
        if (trace.length < 5) {
            Log.e(TAG, "Stack is too shallow!!!");
            return null;
        }

        String[] logInfos = {"", "", "", ""};
        logInfos[0] = trace[4].getClassName().substring(
                trace[4].getClassName().lastIndexOf(".") + 1); // 简单类名
        logInfos[1] = trace[4].getMethodName() + "()"; // 方法名()
        logInfos[2] = " at (" + trace[4].getClassName() + ".java:"
                + trace[4].getLineNumber() + ")"; // 跳转位置
        logInfos[3] = trace[4].getMethodName(); //func
        return logInfos;
    }
}
