/*
 * Writes Android log lines with a tag built from a configurable prefix. Each message is led by the
 * calling method's name, which is found by walking the stack for LogEx's own frames. init sets the
 * prefix and mode, and can also supply SharelibCtx with its context. tag builds short names from
 * objects and classes, and other utilities use it too.
 */
package com.yunos.tv.lib.ali_tvsharelib.all.utils;

import android.content.Context;
import android.util.Log;

import com.renretra.tv.lib.ali_tvsharelib.SharelibCtx;

/**
 * Log helper over android.util.Log. Every line is tagged "<prefix>.<tag>" and its message starts
 * with the calling method's name. Verbose and debug lines are written only in dev mode.
 */
public class LogEx {
    private static final String DEF_PREFIX = "ShareLib";
    private static String mPrefix = DEF_PREFIX;
    private static boolean mDevMode = true;

    public static void init(String prefix) {
        // A null or empty prefix falls back to "ShareLib".
        mPrefix = StrUtil.isValidStr(prefix) ? prefix : DEF_PREFIX;
    }

    public static void init(Context ctx, String prefix, boolean devMode) {
        // The shared library's context comes from here when the app sets none itself.
        if (ctx != null && !SharelibCtx.haveCtx()) {
            SharelibCtx.setCtx(ctx);
        }
        init(prefix);
        setMode(devMode);
    }

    /** In dev mode (the default) verbose and debug lines are written too. */
    public static void setMode(boolean devMode) {
        mDevMode = devMode;
    }

    public static boolean isDevMode() {
        return mDevMode;
    }

    /** A short tag for an object: a string as it is, a class by its name, else its class's name. */
    public static String tag(Object obj) {
        if (obj == null) {
            // A null object gives "", and fullTag then uses the prefix alone.
            return "";
        }
        if (obj instanceof String) {
            return (String) obj;
        }
        Class<?> cls = (obj instanceof Class) ? (Class<?>) obj : obj.getClass();
        String name = cls.getName();
        // "com.a.b.Foo" gives "Foo", and a nested class keeps its "Outer$Inner" form. A name with
        // no dot is returned whole, because lastIndexOf gives -1.
        return name.substring(name.lastIndexOf('.') + 1);
    }

    /** Where the method that calls getCaller() was called from. */
    public static String getCaller() {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        // Two frames past getCaller: the next frame is the method that called getCaller, and the
        // one after it is that method's caller.
        int idx = findFrame(stack, "getCaller") + 2;
        // If findFrame returned -1, idx is 1, which gives "unknown"; a stack too short gives the
        // same.
        if (idx < 2 || idx >= stack.length) {
            return "unknown";
        }
        StackTraceElement e = stack[idx];
        return tag(e.getClassName()) + "." + e.getMethodName() + "(" + e.getFileName() + ":" + e.getLineNumber() + ")";
    }

    public static void v(String tag, String msg) {
        if (mDevMode) {
            Log.v(fullTag(tag), fullMsg(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (mDevMode) {
            Log.d(fullTag(tag), fullMsg(msg));
        }
    }

    public static void i(String tag, String msg) {
        Log.i(fullTag(tag), fullMsg(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(fullTag(tag), fullMsg(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(fullTag(tag), fullMsg(msg));
    }

    public static void e(String tag, Throwable t) {
        // The throwable goes to Log.e, so its stack trace is logged along with its string form.
        Log.e(fullTag(tag), fullMsg(String.valueOf(t)), t);
    }

    private static String fullTag(String tag) {
        // With the default prefix, "NioMgr" gives the tag "ShareLib.NioMgr".
        return StrUtil.isValidStr(tag) ? (mPrefix + "." + tag) : mPrefix;
    }

    private static String fullMsg(String msg) {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        // frames: getStackTrace, fullMsg, v/d/i/w/e, the logging method
        int idx = findFrame(stack, "fullMsg") + 2;
        // Searching by name rather than using a fixed index keeps this right however many runtime
        // frames come first. If the frame is not found, the method name is empty, giving "[] msg".
        String method = (idx >= 2 && idx < stack.length) ? stack[idx].getMethodName() : "";
        return "[" + method + "] " + msg;
    }

    private static int findFrame(StackTraceElement[] stack, String method) {
        for (int i = 0; i < stack.length; ++i) {
            // The first frame matching both LogEx's class and the method name wins.
            if (LogEx.class.getName().equals(stack[i].getClassName()) && method.equals(stack[i].getMethodName())) {
                return i;
            }
        }
        return -1;
    }
}
