/*
 * Wraps an upload library behind the IAus interface. The constructor sets the library's global
 * context, app key and dependency bundle, then obtains its manager, and sendReq and cancelReq
 * forward tasks to that manager. The single instance is built by createInst and dropped by
 * freeInst.
 */
package com.yunos.tvhelper.support.biz.aus;

import android.os.Handler;

import com.uploader.export.ITaskListener;
import com.uploader.export.IUploaderManager;
import com.uploader.export.IUploaderTask;
import com.uploader.export.UploaderCreator;
import com.uploader.export.UploaderGlobal;
import com.uploader.portal.UploaderDependencyImpl;
import com.uploader.portal.UploaderEnvironmentImpl2;
import com.uploader.portal.UploaderLogImpl;
import com.uploader.portal.UploaderStatisticsImpl;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.support.api.AusPublic;
import com.yunos.tvhelper.support.api.SupportApiBu;

public class Aus implements AusPublic.IAus {

    // -- COMMON --
    private static Aus mInst;

    public static void createInst() {
        if (null == mInst) {
            mInst = new Aus();
        }
    }

    public static Aus getInst() {
        return mInst;
    }

    public static void freeInst() {
        if (null == mInst) {
            return;
        }

        // The static field is cleared before close runs, so getInst already returns null during
        // shutdown.
        Aus inst = mInst;
        mInst = null;
        inst.close();
    }
    // -- COMMON --


    public Aus() {

        initUploader();
    }

    @Override
    public void sendReq(IUploaderTask task, ITaskListener cb, Handler workerHandler) {

        // Passes the task, listener and worker handler unchanged to the manager.
        mUploadManager.uploadAsync(task, cb, workerHandler);
    }

    @Override
    public void cancelReq(IUploaderTask task) {

        mUploadManager.cancelAsync(task);
    }

    // -- BIZ --

    private IUploaderManager mUploadManager;

    private void initUploader() {
        // The context, the app key and the dependency are all put into UploaderGlobal here before
        // UploaderCreator.get() is called, so the manager is obtained only after the library is
        // configured.
        UploaderGlobal.setContext(LegoApp.ctx());
        // element 0 holds the app key
        UploaderGlobal.putElement(0,
                SupportApiBu.api().secguard().appKey());

        UploaderLogImpl logger = new UploaderLogImpl();
        UploaderEnvironmentImpl2 environment = new UploaderEnvironmentImpl2(LegoApp.ctx());
        // Turns off the logger's TLog output before the logger is handed to the dependency.
        logger.setEnableTLog(false);

        UploaderDependencyImpl dependency = new UploaderDependencyImpl(
                LegoApp.ctx(), environment, logger, new UploaderStatisticsImpl()
        );

        UploaderGlobal.putDependency(dependency);

        mUploadManager = UploaderCreator.get();
    }

    // -- BIZ --

    // -- COMMON --

    private void close() {

    }
    // -- COMMON --
}
