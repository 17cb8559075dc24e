/*
 * Drives the in-app update flow on top of a caller activity: it decides whether to prompt, asks
 * for confirmation (and a second confirmation on mobile data), requests storage permission,
 * downloads the APK, checks its MD5 and launches the installer. A single `mStat` field (IDLE,
 * CONFIRM_UPDATE, CONFIRM_3G, DOWNLOAD, FINISHED) orders the steps, and every dialog, permission
 * and network callback checks it before acting. The OkHttp callback runs the download on a worker
 * thread and reports progress, completion or error as messages to a handler bound to the
 * constructing thread. `reset()` is the single exit: it moves to FINISHED, dismisses dialogs,
 * cancels the request and drops queued messages, so late callbacks become no-ops.
 */
package com.yunos.tvhelper.ui.trunk.update.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.ConnectivityMgr;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.JsonUtil;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.PropUtil;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.ui.app.UiAppDef;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.app.permission.BasePermissionActivity;
import com.yunos.tvhelper.ui.app.permission.StdPermissionDeniedUi;
import com.yunos.tvhelper.ui.app.permission.StdPermissionRationaleUi;
import com.yunos.tvhelper.ui.trunk.R;
import com.yunos.tvhelper.ui.trunk.update.biz.UpdateChecker;
import com.yunos.tvhelper.utils.http.OkHttp;
import com.yunos.tvhelper.utils.http.OkHttpDef;
import com.yunos.tvhelper.utils.sharedpreference.SpMgr;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

public class UpdateUiLogic {

    // EXTERNAL

    private BaseActivity mCaller;


    // CTOR

    public UpdateUiLogic(BaseActivity caller) {
        // The caller is required because every dialog is built on it and the permission request is
        // committed through it.
        AssertEx.logic(null != caller);
        mCaller = caller;
    }


    // PUBLIC

    public void closeObj() {
        // Safe to call in any state; after it the object is FINISHED and cannot be started again.
        reset();
    }

    // MUST NOT call this method multiple times for the same UpdateUiLogic object
    public void start(boolean checkAtOnce) {
        // start() is accepted only from IDLE, and reset() leaves FINISHED, never IDLE, so each
        // instance runs the flow at most once.
        AssertEx.logic(checkStat(Stat.IDLE));
        LogEx.i(tag(), "hit");

        // Must precede needShowUpdateNow(), which asserts the info is loaded.
        loadShowUpdateInfo();
        // When checkAtOnce is true the `||` short-circuits, so needShowUpdateNow() is not called
        // and the stored last-show time is not refreshed.
        if (checkAtOnce || needShowUpdateNow()) {
            AssertEx.logic(null == mConfirmUpdateDlg);
            // The dialog is cancelable, and cancelling it reaches mAlertDlgCancelListener, which
            // ends the flow through reset().
            mConfirmUpdateDlg = new AlertDialog.Builder(mCaller)
                    .setTitle(UpdateChecker.getInst().determineUpdatePromptTitle())
                    .setMessage(UpdateChecker.getInst().getUpdateInfo().intro)
                    .setPositiveButton(R.string.update_ok, mAlertDlgClickListener)
                    .setCancelable(true)
                    .setOnCancelListener(mAlertDlgCancelListener)
                    .create();
            mConfirmUpdateDlg.show();
            setStat(Stat.CONFIRM_UPDATE);

            sendUtEvt("show_dlg");
        }
    }


    // PRIVATE

    private enum Stat {
        IDLE,
        CONFIRM_UPDATE,
        CONFIRM_3G,
        DOWNLOAD,
        FINISHED
    }
    /**
     * Only setStat() writes this field, and reset() moves it to FINISHED; callbacks compare it
     * through checkStat() to ignore events from a finished or different stage.
     */
    private Stat mStat = Stat.IDLE;

    /**
     * FINISHED is set first so that any callback arriving while or after teardown fails its
     * checkStat() guard.
     */
    private void reset() {
        LogEx.i(tag(), "hit");

        setStat(Stat.FINISHED);
        mCaller = null;
        mShowUpdateInfo = null;

        if (null != mConfirmUpdateDlg) {
            mConfirmUpdateDlg.dismiss();
            mConfirmUpdateDlg = null;
        }

        if (null != mConfirm3gDlg) {
            mConfirm3gDlg.dismiss();
            mConfirm3gDlg = null;
        }

        if (null != mProgDlg) {
            mProgDlg.dismiss();
            mProgDlg = null;
        }

        // mOkHttpCb is the key of the request; cancelling makes the worker loop see isCanceling()
        // and stop after its current chunk.
        OkHttp.getInst().cancel(mOkHttpCb);
        // Queued progress, complete or error messages are removed so none is handled after
        // teardown; the handler's own DOWNLOAD check covers any that slip through.
        mProgHandler.removeMessages(MSG_WHAT_DOWNLOAD_PROG);
        mProgHandler.removeMessages(MSG_WHAT_DOWNLOAD_COMPLETE);
        mProgHandler.removeMessages(MSG_WHAT_DOWNLOAD_ERR);
    }

    private void setStat(Stat newStat) {
        if (mStat != newStat) {
            LogEx.i(tag(), "old stat: " + mStat + ", new stat: " + newStat);
            mStat = newStat;
        }
    }

    /**
     * A mismatch is only logged as a warning; callers decide whether to return.
     */
    private boolean checkStat(Stat state) {
        boolean ret = (mStat == state);
        if (! ret) {
            LogEx.w(tag(), "expected stat is " + state + ", but current stat is " + mStat);
        }

        return ret;
    }

    // update show info

    private static final String SP_KEY_SHOWUPDATEINFO = "show_update_info";

    // seconds
    private static final int SHOW_UPDATE_INFO_DURATION = 60 * 10;

    /**
     * Persisted as JSON under SP_KEY_SHOWUPDATEINFO in the version shared preferences to throttle
     * how often the prompt appears.
     */
    private static class ShowUpdateInfo {

        /**
         * Holds System.currentTimeMillis() of the last prompt; the default 0 makes the first check
         * always pass.
         */
        public long mLastShowTicks;

        @Override
        public String toString() {
            return "[ticks: " + mLastShowTicks + "]";
        }
    }

    private ShowUpdateInfo mShowUpdateInfo;

    private void loadShowUpdateInfo() {
        AssertEx.logic(null == mShowUpdateInfo);
        String str = SpMgr.getInst().getString(SpMgr.getInst().versionSp(),
                SP_KEY_SHOWUPDATEINFO, "", false);
        // An empty or unparsable string gives null, handled just below by starting with a fresh
        // object whose time is 0.
        mShowUpdateInfo = JsonUtil.safeParseObject(str, ShowUpdateInfo.class);
        if (null == mShowUpdateInfo) {
            mShowUpdateInfo = new ShowUpdateInfo();
        }

        LogEx.i(tag(), "show update info: " + mShowUpdateInfo);
    }

    private boolean needShowUpdateNow() {
        AssertEx.logic(null != mShowUpdateInfo);

        long currMillis = System.currentTimeMillis();
        // Example: a prompt shown 300000 ms ago gives 300 s, below the 600 s limit, so no prompt;
        // with the default 0 the difference is huge and the prompt is shown.
        long passedSecs = (currMillis - mShowUpdateInfo.mLastShowTicks) / 1000;
        LogEx.i(tag(), "duration after previous show: " + passedSecs + " seconds");

        boolean ret = (passedSecs >= SHOW_UPDATE_INFO_DURATION);
        if (ret) {
            // Showing is decided and recorded in one step: the new time is kept in memory and
            // written back asynchronously with apply().
            mShowUpdateInfo.mLastShowTicks = currMillis;

            SharedPreferences.Editor editor = SpMgr.getInst().newVersionSpEditor();
            SpMgr.getInst().putString(editor, SP_KEY_SHOWUPDATEINFO,
                    JSON.toJSONString(mShowUpdateInfo), false);
            editor.apply();
        }

        return ret;
    }

    // alert dlg

    private AlertDialog mConfirmUpdateDlg;

    /**
     * Only exists while the flow is in CONFIRM_3G; it is not cancelable, so it ends only through
     * its buttons or reset().
     */
    private AlertDialog mConfirm3gDlg;

    // cancel listener of the confirm update dlg
    private DialogInterface.OnCancelListener mAlertDlgCancelListener =
            new DialogInterface.OnCancelListener() {

        // Identity check so only the confirm-update dialog ends the flow here; the 3G dialog
        // cannot be cancelled.
        public void onCancel(DialogInterface dialog) {
            if (mConfirmUpdateDlg == dialog) {
                // set stat to finish state
                if (checkStat(Stat.CONFIRM_UPDATE))
                    reset();
            }
        }
    };

    // this anonymous OnClickListener is used for:
    //     (1).confirm update dlg's [ok] button
    //     (2).3g confirm dlg's [yes] and [cancel] button
    private DialogInterface.OnClickListener mAlertDlgClickListener =
            new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The same listener serves both alert dialogs, so the dialog object identifies which
            // one was clicked.
            if (mConfirmUpdateDlg == dialog) {
                // confirm dlg's button listener

                if (! checkStat(Stat.CONFIRM_UPDATE))
                    return;

                // assume it's only [ok] button

                if (DialogInterface.BUTTON_POSITIVE != which)
                    return;

                // check current connectivity,
                // if connectivity is 3g, confirm twice
                if (ConnectivityMgr.getInst().getCurrentConnectivity()
                        == ConnectivityMgr.ConnectivityType.MOBILE) {
                    // On mobile data a second, non-cancelable dialog asks again; its OK and delay
                    // buttons come back to this same listener under the `mConfirm3gDlg` branch.
                    mConfirm3gDlg = new AlertDialog.Builder(mCaller)
                            .setTitle(R.string.update_title)
                            .setMessage(R.string.update_use_3g)
                            .setPositiveButton(R.string.update_ok, mAlertDlgClickListener)
                            .setNegativeButton(R.string.update_delay, mAlertDlgClickListener)
                            .setCancelable(false)
                            .create();
                    mConfirm3gDlg.show();
                    setStat(Stat.CONFIRM_3G);

                } else {
                    // On any other connectivity the download path starts directly, without a
                    // second prompt.
                    startDownload();
                }

            } else if (mConfirm3gDlg == dialog) {
                // 3g dlg's button listener

                if (! checkStat(Stat.CONFIRM_3G))
                    return;

                // Any other button value is ignored and the state stays CONFIRM_3G.
                switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    startDownload();
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    // Choosing to delay ends the whole flow; the object cannot prompt again.
                    reset();
                    break;
                }
            }
        }

        // The download does not start here: the permission request is committed and
        // mDownloadPermissionReq.onFinished starts it; the event is reported right after the
        // commit.
        private void startDownload() {
            LogEx.i(tag(), "hit");
            mCaller.commitPermissionReq(mDownloadPermissionReq);

            sendUtEvt("start_download");
        }
    };


    // I/F Own - IPermissionReq

    private UiAppDef.IPermissionReq mDownloadPermissionReq = new UiAppDef.IPermissionReq() {

        // Only external-storage write permission is requested for the download.
        public List<String> getExpectedPermissions() {
            return Collections.singletonList(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        public void onShowPermissionRationale(BasePermissionActivity caller, String perm) {
            new StdPermissionRationaleUi().show(caller, perm);
        }

        public void onPermissionDenied(BasePermissionActivity caller, String perm) {
            new StdPermissionDeniedUi().show(caller, perm);
        }

        // allGranted is only logged; the progress dialog and the request follow whether or not the
        // permission was granted.
        public void onFinished(BasePermissionActivity caller, boolean allGranted, Object... args) {
            LogEx.i(tag(), "hit, all granted: " + allGranted);

            // Only one progress dialog may exist per flow.
            AssertEx.logic(null == mProgDlg);
            mProgDlg = new ProgressDialog(mCaller);
            mProgDlg.setTitle(R.string.update_downloading);
            mProgDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // The single cancel button sits in the positive slot, which is why
            // mProgDlgClickListener checks for BUTTON_POSITIVE.
            mProgDlg.setButton(DialogInterface.BUTTON_POSITIVE,
                    mCaller.getString(R.string.update_cancel), mProgDlgClickListener);
            mProgDlg.setCancelable(false);
            mProgDlg.show();

            // DOWNLOAD is set before the request is sent so that the first handler messages pass
            // its state check.
            setStat(Stat.DOWNLOAD);
            Request request = new Request.Builder()
                    .url(UpdateChecker.getInst().getUpdateInfo().url)
                    .build();
            // mOkHttpCb is both the response callback and the key later used by cancel() and
            // getReqStat().
            OkHttp.getInst().request(request, mOkHttpCb, null);
        }
    };


    // DlgClickListener

    // invoke .setButton(DialogInterface.BUTTON_POSITIVE, mCaller.getString(R.string.update_cancel),
    //     this) against mProgDlg
    private DialogInterface.OnClickListener mProgDlgClickListener =
            new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Cancelling relies on reset(): the request is cancelled, the worker loop stops at the
            // next chunk and pending messages are dropped.
            if (checkStat(Stat.DOWNLOAD)) {
                // assume it's only [cancel] button

                if (DialogInterface.BUTTON_POSITIVE != which)
                    return;

                // set stat to finish state,
                // download thread will quiet atonce
                reset();
            }
        }
    };

    // download

    private static final int MSG_WHAT_DOWNLOAD_PROG = 1;

    private static final int MSG_WHAT_DOWNLOAD_COMPLETE = 2;

    private static final int MSG_WHAT_DOWNLOAD_ERR = 3;

    /**
     * Created during field initialisation with the default Handler constructor, so messages are
     * handled on the thread that constructs UpdateUiLogic; the worker thread only posts messages
     * here.
     */
    private static class DownloadProgHandler extends Handler {

        private UpdateUiLogic mThis;

        DownloadProgHandler(UpdateUiLogic thiz) {
            mThis = thiz;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Every message is ignored unless the flow is still downloading, so nothing touches
            // the dismissed mProgDlg after reset().
            if (mThis.checkStat(Stat.DOWNLOAD)) {
                if (MSG_WHAT_DOWNLOAD_PROG == msg.what) {
                    // arg1 is the content length and arg2 the bytes received so far, both already
                    // cast to int by the worker.
                    mThis.mProgDlg.setMax(msg.arg1);
                    mThis.mProgDlg.setProgress(msg.arg2);

                } else if (MSG_WHAT_DOWNLOAD_COMPLETE == msg.what) {
                    try {
                        // An IllegalArgumentException from dismiss() is only logged so the toast
                        // and install still happen.
                        mThis.mProgDlg.dismiss();
                    } catch (IllegalArgumentException e) {
                        LogEx.w("", "dismiss dlg exception: " + e.toString());
                    }

                    Toast.makeText(LegoApp.ctx(),
                            LegoApp.ctx().getString(R.string.update_download_complete),
                            Toast.LENGTH_SHORT).show();
                    installApk();
                    mThis.sendUtEvt("install_apk");

                } else if (MSG_WHAT_DOWNLOAD_ERR == msg.what) {
                    mThis.mProgDlg.dismiss();

                    Toast.makeText(LegoApp.ctx(),
                            LegoApp.ctx().getString(R.string.update_download_failed),
                            Toast.LENGTH_SHORT).show();
                    mThis.sendUtEvt("download_err");

                } else {
                    AssertEx.logic("invalid msg: " + msg.what,
                            false);
                }
            }
        }

        @SuppressLint("SetWorldReadable")
        private void installApk() {
            // The path was set on the worker thread by determineDownloadFilePath() before the
            // complete message was sent.
            File apk = new File(mThis.getDownloadFilePath());
            if (apk.exists()) {
                // Readable by everyone and writable only by the owner, so the activity that
                // handles the view intent can read the file from this app's cache directory.
                apk.setReadable(true, false);
                apk.setWritable(true, true);
                apk.setExecutable(false);

                // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
                // application context rather than from an activity.
                Intent intent = new Intent(Intent.ACTION_VIEW)
                        .setDataAndType(Uri.fromFile(apk), MimeTypeMap.getSingleton()
                                .getMimeTypeFromExtension("apk"))
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    // A failure to start the installer is only logged; the user sees no message.
                    LegoApp.ctx().startActivity(intent);
                } catch (Exception e) {
                    LogEx.e("", "install apk failed: " + e.toString());
                }

            } else {
                // A missing file means the download was deleted or never written, and the user
                // gets the open-failed toast.
                Toast.makeText(LegoApp.ctx(),
                        LegoApp.ctx().getString(R.string.update_install_openfailed),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    private Handler mProgHandler = new DownloadProgHandler(this);

    private ProgressDialog mProgDlg;

    /**
     * Runs on an OkHttp worker thread, so it never touches the UI and reports only through
     * mProgHandler.
     */
    private OkHttpDef.IOkHttpCb.IOkHttpWorkerThreadCb mOkHttpCb = new OkHttpDef.IOkHttpCb.IOkHttpWorkerThreadCb() {

        @Override
        public void onHttpResp(Request req, Response resp, Object tag) {
            File toFile = null;
            InputStream fromStream = null;
            FileOutputStream toStream = null;
            byte buf[] = new byte[4096];
            int readBytes;
            long totalBytes;
            boolean downloadRet = false;

            // The do/while(false) lets each failure `break` straight to the single result message
            // at the end.
            do {
                // A null response is treated as a download error.
                if (null == resp)
                    break;

                try {
                    // An IOException here (no usable cache directory) is caught below and reported
                    // as an error.
                    determineDownloadFilePath();
                    toFile = new File(getDownloadFilePath());
                    // A leftover file from an earlier run is removed so the new content is not
                    // mixed with it.
                    if (toFile.exists()) {
                        toFile.delete();
                    }
                    MessageDigest md5 = MessageDigest.getInstance("MD5");
                    toStream = new FileOutputStream(toFile);

                    fromStream = resp.body().byteStream();
                    totalBytes = 0;
                    while (true) {
                        readBytes = fromStream.read(buf);
                        if (-1 == readBytes)
                            break;

                        toStream.write(buf, 0, readBytes);
                        md5.update(buf, 0, readBytes);
                        totalBytes += readBytes;

                        // The cancel check runs after each chunk is written; breaking here leaves
                        // downloadRet false, so the partial file is deleted in finally.
                        if (OkHttp.getInst().getReqStat(this).isCanceling()) {
                            LogEx.e(tag(), "has been cancelled");
                            break;
                        }

                        Message msg = mProgHandler.obtainMessage(MSG_WHAT_DOWNLOAD_PROG);
                        // contentLength() is -1 when the length is unknown, so the progress dialog
                        // then gets -1 as its maximum.
                        msg.arg1 = (int) resp.body().contentLength();
                        msg.arg2 = (int) totalBytes;
                        mProgHandler.sendMessage(msg);

                        // Verification happens once the byte count reaches the known length, e.g.
                        // chunks of 4096, 4096 and 1808 reaching 10000; the loop then reads again
                        // and exits on -1 with downloadRet already true.
                        if (totalBytes == resp.body().contentLength()) {
                            String md5Str = StrUtil.hex2String(md5.digest());
                            if (! md5Str.equalsIgnoreCase(UpdateChecker.getInst().getUpdateInfo().md5)) {
                                LogEx.e(tag(), "hash verify failed");
                                break;
                            }

                            downloadRet = true;
                        }
                    }

                    // With an unknown length (-1) the equality above never holds, so the digest is
                    // checked only after the stream ends.
                    if (-1 == readBytes && resp.body().contentLength() < 0) {
                        downloadRet = StrUtil.hex2String(md5.digest())
                                .equalsIgnoreCase(UpdateChecker.getInst().getUpdateInfo().md5);
                    }

                } catch (IOException e) {
                    LogEx.w(tag(), "IOException: " + e.toString());
                    break;
                } catch (GeneralSecurityException e) {
                    LogEx.e(tag(), "GeneralSecurityException: " + e.toString());
                    break;
                } finally {
                    if (null != fromStream) {
                        try {
                            fromStream.close();
                        } catch (IOException e) {
                            LogEx.w(tag(), "IOException while close input stream: " + e);
                        }
                    }

                    if (null != toStream) {
                        try {
                            toStream.close();
                        } catch (IOException e) {
                            LogEx.w(tag(), "IOException while close file stream: " + e);
                        }
                    }

                    // Any failed, cancelled or mismatched download leaves no file behind, so
                    // installApk() cannot open a bad file.
                    if (! downloadRet) {
                        if (toFile != null)
                            toFile.delete();
                    }
                }
            } while (false);

            // Exactly one terminal message is sent for each response, including null, exception
            // and cancel paths.
            mProgHandler.sendEmptyMessage(downloadRet ? MSG_WHAT_DOWNLOAD_COMPLETE : MSG_WHAT_DOWNLOAD_ERR);
        }

    };


    // MISC

    private String tag() {
        return LogEx.tag(this);
    }

    private String mDownloadPath;

    /**
     * Prefers the internal cache directory and falls back to the external one; a directory must
     * exist and be readable and writable to be used.
     */
    private void determineDownloadFilePath() throws IOException {
        mDownloadPath = null;

        String path = null;
        do {
            File cachePath = LegoApp.ctx().getCacheDir();
            if (null != cachePath && cachePath.exists()
                    && cachePath.canRead() && cachePath.canWrite()) {
                path = cachePath.getAbsolutePath();
                break;
            }

            cachePath = LegoApp.ctx().getExternalCacheDir();
            if (null != cachePath && cachePath.exists()
                    && cachePath.canRead() && cachePath.canWrite()) {
                path = cachePath.getAbsolutePath();
                break;
            }
        } while (false);

        // Neither directory was usable, so the caller's catch turns this into a download error.
        if (! StrUtil.isValidStr(path)) {
            throw new IOException("failed to determine download path");
        }

        // A fixed file name, so each download replaces the previous one.
        mDownloadPath = path + File.separatorChar + "tvhelper_update.apk";
        LogEx.w(tag(), "download path: " + mDownloadPath);
    }

    private String getDownloadFilePath() {
        // Valid only after determineDownloadFilePath() has succeeded for the current response.
        AssertEx.logic(StrUtil.isValidStr(mDownloadPath));
        return mDownloadPath;
    }

    /**
     * Reports a flow step under "update_ui" together with the target version name and the current
     * connectivity type.
     */
    private void sendUtEvt(String evt) {
        AssertEx.logic(StrUtil.isValidStr(evt));
        Properties props = PropUtil.get(new Properties(),
                "update_evt", evt,
                "update_ver", UpdateChecker.getInst().getUpdateInfo().verName,
                "update_network", ConnectivityMgr.getInst().getCurrentConnectivity().name());
        SupportApiBu.api().ut().commitEvt("update_ui", props);
    }

}
