/*
 * Uncaught-exception handler that renders the throwable's stack trace into a string, logs the
 * exception, and hands the text to a caller-supplied callback.
 */
package com.yunos.tv.app.manager;

import android.text.TextUtils;
import android.util.Log;

import com.youku.tv.mws.provider.log.LogProviderProxy;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * May be null; then crashes are only logged.
     */
    private OnCrashInterface onCrashInterface;

    public interface OnCrashInterface {
        public void onCrash(String errorContent);
    }

    public CrashHandler(OnCrashInterface crashInterface) {
        super();
        this.onCrashInterface = crashInterface;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        String errorContent = null;
        PrintStream printStream = null;
        ByteArrayOutputStream baos = null;
        try {
            // The stack trace is printed into an in-memory buffer so it can be passed on as a
            // string; it is decoded with the platform default charset.
            baos = new ByteArrayOutputStream();
            printStream = new PrintStream(baos);
            ex.printStackTrace(printStream);
            if(LogProviderProxy.isLoggable(Log.ERROR)) {
            	LogProviderProxy.e("CrashHandler", "CrashHandler", ex);
            }
            errorContent = new String(baos.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (null != printStream){
                    printStream.close();
                }
                if (null != baos){
                    baos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The callback runs only when the trace text is non-empty, which also excludes the case
        // where building it threw.
        if (onCrashInterface != null && null != errorContent && !TextUtils.isEmpty(errorContent)) {
            onCrashInterface.onCrash(errorContent);
        }

    }

}
