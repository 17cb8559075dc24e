// Stub: stand-in for the maker's Motu crash reporter (not served). enable installs an uncaught
// exception handler that writes each crash (app identity, the crashing thread's stack and, when
// asked, every thread's stack) to files/motu_crash/crash_<time>.txt and then hands the crash to the
// handler that was there before. Reports are kept on the device; there is no report server here.
// With deduplication on, a crash whose stack matches an earlier one of this run is not written again.
package com.alibaba.motu.crashreporter;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MotuCrashReporter {
    private static final MotuCrashReporter sInst = new MotuCrashReporter();

    private boolean mEnabled;
    private File mDir;
    private String mHeader;
    private ReporterConfigure mCfg;
    private final Set<String> mSeen = new HashSet<>();
    private boolean mLifeCallbacks;
    private volatile String mTopActivity;

    public static MotuCrashReporter getInstance() {
        return sInst;
    }

    private IUTCrashCaughtListener mCrashCaughtListener;

    /** Asked for extra data when a crash is reported. */
    public synchronized void setCrashCaughtListener(IUTCrashCaughtListener listener) {
        mCrashCaughtListener = listener;
    }

    public synchronized IUTCrashCaughtListener getCrashCaughtListener() {
        return mCrashCaughtListener;
    }

    public synchronized boolean enable(Context ctx, String appId, String appKey, String appVersion,
                                       String channel, String userNick, ReporterConfigure cfg) {
        if (mEnabled || ctx == null) {
            return mEnabled;
        }
        mDir = new File(ctx.getFilesDir(), "motu_crash");
        mCfg = cfg != null ? cfg : new ReporterConfigure();
        mHeader = "appId=" + appId + "\nappKey=" + appKey + "\nappVersion=" + appVersion
                + "\nchannel=" + channel + "\nuserNick=" + userNick + "\n";
        final Thread.UncaughtExceptionHandler prev = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                writeReport(t, e);
                if (prev != null) {
                    prev.uncaughtException(t, e);
                }
            }
        });
        mEnabled = true;
        return true;
    }

    /**
     * Reports name the activity shown at the crash from then on.
     */
    public synchronized void registerLifeCallbacks(android.app.Application app) {
        if (app == null || mLifeCallbacks) {
            return;
        }
        mLifeCallbacks = true;
        app.registerActivityLifecycleCallbacks(new android.app.Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(android.app.Activity a, android.os.Bundle b) { }
            @Override public void onActivityStarted(android.app.Activity a) { }
            @Override public void onActivityResumed(android.app.Activity a) { mTopActivity = a.getClass().getName(); }
            @Override public void onActivityPaused(android.app.Activity a) { }
            @Override public void onActivityStopped(android.app.Activity a) { }
            @Override public void onActivitySaveInstanceState(android.app.Activity a, android.os.Bundle b) { }
            @Override public void onActivityDestroyed(android.app.Activity a) { }
        });
    }

    /**
     * Native signal catching is not done here, so there is nothing to close.
     */
    public void closeNativeSignalTerm() {
    }

    synchronized void writeReport(Thread t, Throwable e) {
        StringWriter stack = new StringWriter();
        e.printStackTrace(new PrintWriter(stack));
        if (mCfg.enableDeduplication && !mSeen.add(stack.toString())) {
            return;
        }
        StringBuilder sb = new StringBuilder(mHeader);
        sb.append("thread=").append(t.getName()).append('\n');
        if (mTopActivity != null) {
            sb.append("activity=").append(mTopActivity).append('\n');
        }
        sb.append(stack);
        if (mCfg.enableDumpAllThread) {
            for (Map.Entry<Thread, StackTraceElement[]> en : Thread.getAllStackTraces().entrySet()) {
                sb.append("\n--- ").append(en.getKey().getName()).append('\n');
                for (StackTraceElement el : en.getValue()) {
                    sb.append("\tat ").append(el).append('\n');
                }
            }
        }
        if (!mDir.isDirectory() && !mDir.mkdirs()) {
            return;
        }
        File f = new File(mDir, "crash_" + System.currentTimeMillis() + ".txt");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception ignore) {
            // nothing more can be done while crashing
        }
    }
}
