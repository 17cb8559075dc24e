/*
 * Drives a one-shot app-update flow as a state machine: IDLE, then CONFIRM_UPDATE, optionally
 * CONFIRM_3G, then DOWNLOAD, and finally FINISHED via reset. start decides, from a JSON record in
 * shared preferences, whether to prompt. Dialog listeners advance the state and start an HTTP
 * download of the new version. The HTTP callback streams the body to a cache file, checks its
 * SHA-1 and reports progress and outcome only through mProgHandler messages. The handler updates
 * the progress dialog and launches the package installer. Every listener and handler message first
 * checks the expected state, so events that arrive after reset are ignored.
 */
package com.yunos.tvhelper.ui.trunk.update;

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
import com.alibaba.fastjson.JSONException;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.yunos.lego.LegoApp;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.ConnectivityMgr;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.trunk.R;
import com.yunos.tvhelper.utils.cipher.CipherUtils;
import com.yunos.tvhelper.utils.http.OkHttp;
import com.yunos.tvhelper.utils.http.OkHttpDef;
import com.yunos.tvhelper.utils.sharedpreference.SpMgr;
import com.yunos.tvhelper.utils.update.UpdateChecker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

public class UpdateUiLogic {

    private String tag() {
        return LogEx.tag(this);
    }

    /**
     * The caller is the context for every dialog and must be non-null. reset drops it, so the
     * object cannot be reused afterwards.
     */
    public UpdateUiLogic(BaseActivity caller) {

        AssertEx.logic(caller != null);
        mCaller = caller;
    }

    /**
     * Must be called when the caller goes away. It dismisses any open dialog, cancels the HTTP
     * request and drops queued handler messages.
     */
    public void closeObj() {

        reset();
    }

    /**
     * Precondition is IDLE, and FINISHED is terminal, so each instance runs at most once.
     * bForceShow skips the throttle check but still records this showing.
     */
    public void start(boolean bForceShow) {

        AssertEx.logic(checkStat(Stat.IDLE));

        LogEx.i(tag(), "hit");

        loadShowUpdateInfo();

        if (!bForceShow &&
            !needShowUpdateNow()) {

            return;
        }

        // The showing is recorded before the dialog appears. Another automatic start within the
        // hour for the same version is therefore suppressed, even if the user dismisses the dialog
        // immediately.
        saveShowUpdateInfo();

        AssertEx.logic(mConfirmUpdateDlg == null);
        // Only a positive button is offered. Back or an outside touch goes to
        // mAlertDlgCancelListener, which ends the flow.
        mConfirmUpdateDlg = new AlertDialog.Builder(mCaller).setTitle(R.string.update_title)
            .setMessage(UpdateChecker.getInst().getNewVersionInfo().intro)
            .setPositiveButton(R.string.update_ok, mAlertDlgClickListener)
            .setCancelable(true)
            .setOnCancelListener(mAlertDlgCancelListener)
            .create();
        mConfirmUpdateDlg.show();

        setStat(Stat.CONFIRM_UPDATE);
    }

    private void reset() {

        LogEx.i(tag(), "hit");

        // Setting FINISHED first makes any listener or handler message that runs later fail its
        // checkStat and return.
        setStat(Stat.FINISHED);
        mCaller = null;
        mShowUpdateInfo = null;

        if (mConfirmUpdateDlg != null) {
            mConfirmUpdateDlg.dismiss();
            mConfirmUpdateDlg = null;
        }

        if (mConfirm3gDlg != null) {
            mConfirm3gDlg.dismiss();
            mConfirm3gDlg = null;
        }

        if (mProgDlg != null) {
            mProgDlg.dismiss();
            mProgDlg = null;
        }

        // The download loop polls the request's canceling flag after each chunk. Cancelling here
        // makes it stop and delete the partial file.
        OkHttp.getInst().cancel(mOkHttpCb);

        // Removing queued messages keeps a late progress or completion message from touching a
        // dismissed dialog.
        mProgHandler.removeMessages(MSG_WHAT_DOWNLOAD_PROG);
        mProgHandler.removeMessages(MSG_WHAT_DOWNLOAD_COMPLETE);
        mProgHandler.removeMessages(MSG_WHAT_DOWNLOAD_ERR);
    }

    private void setStat(Stat newStat) {

        if (mStat == newStat) {
            return;
        }

        LogEx.i(tag(), "old stat: " + mStat + ", new stat: " + newStat);
        mStat = newStat;
    }

    /**
     * A mismatch is logged and returns false; callers treat false as "stale event" and return
     * quietly.
     */
    private boolean checkStat(Stat expected) {

        boolean isSame = (mStat == expected);

        if (!isSame) {
            LogEx.w(tag(), "expected stat is " + expected + ", but current stat is " + mStat);
        }

        return isSame;
    }

    private void loadShowUpdateInfo() {

        AssertEx.logic(mShowUpdateInfo == null);

        String infoStr = SpMgr.getInst().getString(SpMgr.getInst().versionSp(),
            SP_KEY_SHOWUPDATEINFO,"",false);

        // If the stored JSON is malformed, a fresh record is used: version 0 and ticks 0. That
        // state always triggers the prompt.
        try {
            mShowUpdateInfo = JSON.parseObject(infoStr, ShowUpdateInfo.class);
        }
        catch (JSONException e) {
            mShowUpdateInfo = new ShowUpdateInfo();
        }

        // nothing saved yet
        if (mShowUpdateInfo == null) {
            mShowUpdateInfo = new ShowUpdateInfo();
        }

        LogEx.i(tag(), "show update info: " + mShowUpdateInfo);
    }

    private void saveShowUpdateInfo() {

        AssertEx.logic(mShowUpdateInfo != null);

        mShowUpdateInfo.mCurUpdateVer = UpdateChecker.getInst().getNewVersionInfo().ver;
        // Ticks are wall-clock milliseconds, compared in needShowUpdateNow.
        mShowUpdateInfo.mShowUpdateTicks = System.currentTimeMillis();

        LogEx.i(tag(), "show update info: " + mShowUpdateInfo);

        SharedPreferences.Editor editor = SpMgr.getInst().newVersionSpEditor();
        SpMgr.getInst().putString(editor,SP_KEY_SHOWUPDATEINFO,JSON.toJSONString(mShowUpdateInfo),false);

        // apply writes asynchronously. The in-memory record already holds the new values.
        editor.apply();
    }

    /**
     * The prompt is shown if the offered version is newer than the last one shown, or if at least
     * SHOW_UPDATE_INFO_DURATION seconds have passed. Example: last shown 7,200,000 ms ago gives
     * 7200 s, which is at least 3600, so it shows. If shown 600 s ago for the same version, it
     * does not.
     */
    private boolean needShowUpdateNow() {

        AssertEx.logic(mShowUpdateInfo != null);

        // Milliseconds are divided by 1000 to compare against a limit expressed in seconds.
        int durationSec = (int)((System.currentTimeMillis() - mShowUpdateInfo.mShowUpdateTicks) / 1000);

        LogEx.i(tag(), "duration after previous show: " + durationSec + " seconds");
        return (UpdateChecker.getInst().getNewVersionInfo().ver > mShowUpdateInfo.mCurUpdateVer ||
            durationSec >= SHOW_UPDATE_INFO_DURATION);
    }

    /**
     * Only the app's cache directory is used, and only if it exists and is readable and writable.
     * Otherwise an IOException is thrown, which the download callback turns into a download error.
     * The fixed file name means each download replaces the previous one.
     */
    private String determineDownloadFilePath() throws IOException {
      String dlPath = null;
      mDownloadPath = null;

      File innerPath = LegoApp.ctx().getCacheDir();

      if (innerPath != null &&
          innerPath.exists() &&
          innerPath.canRead() &&
          innerPath.canWrite()) {
        dlPath = innerPath.getAbsolutePath();
      }

      if (!StrUtil.isValidStr(dlPath)) {
        throw new IOException("failed to determine download path");
      }

      mDownloadPath = dlPath + File.separatorChar + "tvhelper_update.apk";

      LogEx.w(tag(), "download path: " + mDownloadPath);
      return mDownloadPath;
    }

    /**
     * Valid only after the download callback has called determineDownloadFilePath.
     */
    private String getDownloadFilePath() {
        AssertEx.logic(StrUtil.isValidStr(mDownloadPath));
        return mDownloadPath;
    }

    private DialogInterface.OnClickListener mAlertDlgClickListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {

            // One listener serves both confirmation dialogs, so the dialog instance tells which
            // step the click belongs to.
            if (mConfirmUpdateDlg == dialog) {
                if (!checkStat(Stat.CONFIRM_UPDATE)) {
                    return;
                }

                if (DialogInterface.BUTTON_POSITIVE != which) {
                    return;
                }

                ConnectivityMgr.ConnectivityType ctype = ConnectivityMgr.getInst().getCurrentConnectivity();
                // On a mobile connection a second, non-cancelable dialog makes the user explicitly
                // choose between downloading now and delaying.
                if (ctype == ConnectivityMgr.ConnectivityType.MOBILE) {
                    mConfirm3gDlg = new AlertDialog.Builder(mCaller).setTitle(R.string.update_title)
                        .setMessage(R.string.update_use_3g)
                        .setPositiveButton(R.string.update_ok, mAlertDlgClickListener)
                        .setNegativeButton(R.string.update_delay, mAlertDlgClickListener)
                        .setCancelable(false)
                        .create();

                    mConfirm3gDlg.show();

                    setStat(Stat.CONFIRM_3G);
                }
                else {
                    startDownload();
                }
            }
            else if (mConfirm3gDlg == dialog) {
                if (!checkStat(Stat.CONFIRM_3G)) {
                    return;
                }

                if (DialogInterface.BUTTON_POSITIVE == which) {
                    startDownload();
                }
                else if (DialogInterface.BUTTON_NEGATIVE == which) {
                    // Choosing to delay ends the whole flow. A later prompt needs a new instance.
                    reset();
                }
            }
        }

        // The progress dialog's only button is labeled as cancel and is handled by
        // mProgDlgClickListener. The state becomes DOWNLOAD before the request is issued, so
        // handler messages from the callback pass their state check.
        private void startDownload() {
            AssertEx.logic(mProgDlg == null);
            mProgDlg = new ProgressDialog(mCaller);
            mProgDlg.setTitle(R.string.update_downloading);
            mProgDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgDlg.setButton(DialogInterface.BUTTON_POSITIVE,
                mCaller.getString(R.string.update_cancel), mProgDlgClickListener);
            mProgDlg.setCancelable(false);

            mProgDlg.show();

            setStat(Stat.DOWNLOAD);

            Request req = new Request.Builder().url(UpdateChecker.getInst().getNewVersionInfo().url)
                .build();
            OkHttp.getInst().request(req, mOkHttpCb);
        }
    };

    /**
     * Back or an outside tap on the first dialog ends the flow. The 3G dialog is not cancelable,
     * so it never reaches here.
     */
    private DialogInterface.OnCancelListener mAlertDlgCancelListener = new DialogInterface.OnCancelListener() {

        @Override
        public void onCancel(DialogInterface dialog) {

            if (mConfirmUpdateDlg == dialog) {
                if (!checkStat(Stat.CONFIRM_UPDATE)) {
                    return;
                }

                reset();
            }
        }
    };

    private DialogInterface.OnClickListener mProgDlgClickListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {

            if (!checkStat(Stat.DOWNLOAD)) {
                return;
            }

            // Cancelling from the progress dialog reuses reset. That dismisses the dialog and
            // cancels the request, which the download loop notices on its next chunk.
            if (DialogInterface.BUTTON_POSITIVE == which) {
                reset(); // dismiss prog dlg and cancel http will be handled in reset()
            }
        }
    };

    /**
     * Runs the blocking download: it writes each 4 KB chunk to the file while feeding the SHA-1
     * digest. complete becomes true only when the digest matches the expected sha1. Any other
     * outcome deletes the file and sends MSG_WHAT_DOWNLOAD_ERR.
     */
    private OkHttpDef.IOkHttpCb.IOkHttpWorkerThreadCb mOkHttpCb = new OkHttpDef.IOkHttpCb.IOkHttpWorkerThreadCb() {

            @Override
            public void onHttpResp(Request request, Response response) {

                InputStream iputStream = null;
                FileOutputStream fos = null;
                File downLoadFile = null;
                boolean complete = false;

                long downLoadLen = 0;
                byte[] bytes = new byte[1024*4];

                // The do/while(false) lets a null response break straight to the final message,
                // which then reports an error.
                do {
                    if (response == null) {
                        break;
                    }

                    try {
                        downLoadFile = new File(determineDownloadFilePath());

                        // A leftover file from an earlier attempt is removed before writing
                        // starts.
                        if (downLoadFile.exists()) {
                            downLoadFile.delete();
                        }

                        MessageDigest sha1Digest = MessageDigest.getInstance("SHA-1");

                        fos = new FileOutputStream(downLoadFile);
                        iputStream = response.body().byteStream();

                        int count;
                        while ((count = iputStream.read(bytes)) != -1) {
                            fos.write(bytes, 0, count);

                            sha1Digest.update(bytes, 0, count);

                            downLoadLen += count;

                            // This is checked after each chunk has been written and hashed.
                            // Breaking here leaves complete false, so the finally block deletes
                            // the partial file.
                            if (OkHttp.getInst().getReqStat(this).isCanceling()) {
                                LogEx.e(tag(), "has been cancelled");
                                break;
                            }

                            {
                                // Progress is sent per chunk, as total length in arg1 and bytes so
                                // far in arg2. Example: a 10,240-byte body gives progress messages
                                // with arg2 values of 4096, 8192 and 10240.
                                Message msg = mProgHandler.obtainMessage(MSG_WHAT_DOWNLOAD_PROG);
                                msg.arg1 = (int)response.body().contentLength();
                                msg.arg2 = (int)downLoadLen;
                                mProgHandler.sendMessage(msg);
                            }

                            // When the length is known, verification happens once the byte count
                            // reaches it. On a match the loop reads on until end of stream. On a
                            // mismatch it breaks early.
                            if (downLoadLen == response.body().contentLength()) {
                                String sha1 = CipherUtils.convertHashToString(sha1Digest.digest());
                                if (sha1.equalsIgnoreCase(UpdateChecker.getInst().getNewVersionInfo().sha1)) {
                                    complete = true;
                                } else {
                                  LogEx.e(tag(), "sha1 verify failed");
                                  break;
                                }
                            }
                        }

                        // When the server gives no length, the digest is checked only after end of
                        // stream.
                        if (count == -1 && response.body().contentLength() < 0) {
                            String sha1 = CipherUtils.convertHashToString(sha1Digest.digest());
                            if (sha1.equalsIgnoreCase(UpdateChecker.getInst().getNewVersionInfo().sha1)) {
                                complete = true;
                            } else {
                                LogEx.e(tag(), "sha1 verify failed");
                            }
                        }
                    } catch (IOException eio) {
                        LogEx.w(tag(), "IOException: " + eio.toString());
                    } catch (GeneralSecurityException gs) {
                        LogEx.e(tag(), "GeneralSecurityException: " + gs.toString());
                        complete = false;
                    } finally {
                        if (iputStream != null) {
                            try {
                                iputStream.close();
                            } catch (IOException e) {
                                LogEx.w(tag(), "IOException while close input stream: " + e);
                            }
                        }

                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException e) {
                                LogEx.w(tag(), "IOException while close file stream: " + e);
                            }
                        }

                        // Runs for every failure, including an exception, cancellation, SHA-1
                        // mismatch or early stream end, so no unverified file remains.
                        if (!complete && downLoadFile != null) {
                            downLoadFile.delete();
                        }
                    }
                } while (false);

                mProgHandler.sendEmptyMessage(complete ? MSG_WHAT_DOWNLOAD_COMPLETE : MSG_WHAT_DOWNLOAD_ERR);
            }
        };

    /**
     * A static class holding an explicit owner reference, used only through the owner's own fields
     * and methods.
     */
    private static class DownloadProgHandler extends Handler
    {
        public DownloadProgHandler(UpdateUiLogic owner)
        {
            mThis = owner;
        }

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            // Messages arriving after reset or before download began are dropped, because the
            // state is no longer DOWNLOAD.
            if (!mThis.checkStat(Stat.DOWNLOAD)) {
                return;
            }

            if (MSG_WHAT_DOWNLOAD_PROG == msg.what) {

                // The maximum is reset on every message from the callback's reported total.
                mThis.mProgDlg.setMax(msg.arg1);
                mThis.mProgDlg.setProgress(msg.arg2);
            }
            else if (MSG_WHAT_DOWNLOAD_COMPLETE == msg.what) {

                mThis.mProgDlg.dismiss();

                Toast.makeText(LegoApp.ctx(),
                    LegoApp.ctx().getString(R.string.update_download_complete),
                    Toast.LENGTH_SHORT).show();

                // The state stays DOWNLOAD after completion or error. The flow only reaches
                // FINISHED through reset.
                installApk();
            }
            else if (MSG_WHAT_DOWNLOAD_ERR == msg.what) {

                mThis.mProgDlg.dismiss();

                Toast.makeText(LegoApp.ctx(),
                    LegoApp.ctx().getString(R.string.update_download_failed),
                    Toast.LENGTH_SHORT).show();
            }
            else {
                AssertEx.logic("invalid msg: " + msg.what, false);
            }
        }

        /**
         * The file in the private cache is made readable by everyone so the installer can read it
         * through a file URI. NEW_TASK is required because the activity is started from the
         * application context.
         */
        @SuppressLint("SetWorldReadable")
        private void installApk() {
            File downFile = new File(mThis.getDownloadFilePath());
            if (downFile.exists()) {

                downFile.setReadable(true, false);
                downFile.setWritable(true, true);
                downFile.setExecutable(false);

                Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(downFile),
                        MimeTypeMap.getSingleton().getMimeTypeFromExtension("apk")).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                LegoApp.ctx().startActivity(intent);
            }else {
                Toast.makeText(LegoApp.ctx(),
                    LegoApp.ctx().getString(R.string.update_install_openfailed),
                    Toast.LENGTH_SHORT).show();
            }
        }

        private UpdateUiLogic mThis;
    };

    /**
     * Persisted as JSON under SP_KEY_SHOWUPDATEINFO. The public fields and default constructor let
     * fastjson fill it.
     */
    private static class ShowUpdateInfo {

        public int mCurUpdateVer;
        public long mShowUpdateTicks;

        @Override
        public String toString() {
            return "[cur update ver: " + mCurUpdateVer + ", ticks: " + mShowUpdateTicks + "]";
        }
    }

    private enum Stat {
        IDLE, CONFIRM_UPDATE, CONFIRM_3G, DOWNLOAD, FINISHED,
    }

    /**
     * A throttle in seconds (3600 s is one hour) between repeated prompts for the same version.
     */
    private static final int SHOW_UPDATE_INFO_DURATION = 3600;
    private static final String SP_KEY_SHOWUPDATEINFO="show_update_info";

    private Stat mStat = Stat.IDLE;
    private BaseActivity mCaller;

    /**
     * Created in the field initializer, so it uses the looper of the thread that builds this
     * object. UI updates therefore run there.
     */
    private Handler mProgHandler = new DownloadProgHandler(UpdateUiLogic.this);
    private String mDownloadPath;

    private AlertDialog mConfirmUpdateDlg;
    private AlertDialog mConfirm3gDlg;
    private ProgressDialog mProgDlg;

    private static final int MSG_WHAT_DOWNLOAD_PROG = 1;
    private static final int MSG_WHAT_DOWNLOAD_COMPLETE = 2;
    private static final int MSG_WHAT_DOWNLOAD_ERR = 3;

    private ShowUpdateInfo mShowUpdateInfo;
}
