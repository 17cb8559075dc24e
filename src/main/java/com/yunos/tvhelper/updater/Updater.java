/*
 * Checks for, downloads, verifies and installs a newer APK of the app. checkUpdate runs UpdateDao
 * in the background and keeps the reply only if its signature passes isUpdateInfoValid and its
 * version is above the installed one, then shows a dialog. Accepting starts downloadApk, whose
 * task streams the file, tracks progress in a ProgressDialog, checks size and SHA-1, and launches
 * the package installer. Outcomes reach an optional UpdateFinishListener. A "HasUpdate" flag and
 * last-check data are kept in the package-named SharedPreferences, and autoCheckForUpdate limits
 * checks to version changes or twelve-hour gaps.
 */
package com.yunos.tvhelper.updater;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.yunos.commons.WorkAsyncTask;
import com.yunos.commons.net.NetworkManager;
import com.yunos.commons.net.http.FileDownload;
import com.yunos.lib.tvhelperengine.util.Global;
import com.yunos.tvhelper.R;
import com.yunos.tvhelper.util.RSAUtil;
import com.yunos.tvhelper.util.Sha1Util;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;

public class Updater {
    private static final String TAG = "Updater";
    /**
     * Total APK size in bytes as announced by the download; compared against the saved file's
     * length once the download ends.
     */
    private int mDownSize = 0;
    /**
     * Guards against starting a second download when the update button is pressed again; reset
     * when the download ends or is cancelled.
     */
    private boolean mIsUpdating;
    protected boolean mDownloadSucceed = false;
    /**
     * Static, so the context and download path are shared by all instances and by the static
     * getters; the most recent constructor or setDownloadPath call wins.
     */
    private static Context mCtx;
    private UpdateFinishListener mUpdateFinishListener;
    protected ProgressDialog mProgressDialog;
    private static String downLoadPath;

    public Updater(Context ctx) {
        mCtx = ctx;
        downLoadPath = Global.getDownloadPath(ctx);
    }

    public Updater(Context context, String savePath) {
        mCtx = context;
        downLoadPath = savePath;
    }

    /**
     * Builds an updater on the given activity context, so its dialogs show there, and runs the
     * throttled check at once.
     */
    public static Updater launchToCheckUpdate(Context ActivityContext) {
        final Updater updater = new Updater(ActivityContext);
        updater.autoCheckForUpdate();
        return updater;
    }

    /**
     * Skips the version and time throttle and always queries the server.
     */
    public void forceToCheckUpdate() {
        checkUpdate();
    }

    public void autoCheckForUpdate() {
        SharedPreferences share = mCtx.getSharedPreferences(mCtx.getPackageName(),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();

        long LastBootTime = share.getLong("LastBootTime", 0);
        int lastVersionCode = share.getInt("LastVersionCode", 0);

        int currentVersionCode = getVerCode(mCtx);

        long currTime = System.currentTimeMillis();

        // A version code that differs from the stored one (0 on first run) clears the HasUpdate
        // flag and forces a check regardless of elapsed time.
        if (currentVersionCode != lastVersionCode) {
            /**
             * New version
             */
            editor.putBoolean("HasUpdate", false);
            checkUpdate();
        } else {
            if (LastBootTime == 0) {
                checkUpdate();
            } else if (currTime - LastBootTime >= 12 * 60 * 60 * 1000L) {
                checkUpdate();
            }
        }
        editor.putInt("LastVersionCode", currentVersionCode);
        editor.putLong("LastBootTime", currTime);

        // The HasUpdate, version and time entries are written together in one commit.
        editor.commit();
    }

    public void updateSharedUpdateInfo(boolean hasTaken) {
        SharedPreferences share = mCtx.getSharedPreferences(mCtx.getPackageName(),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();

        editor.putBoolean("HasUpdate", hasTaken);
        editor.commit();
    }

    public static void setDownloadPath(String path) {
        downLoadPath = path;
    }

    public static String getDownloadPath() {
        return downLoadPath;
    }

    /**
     * Returns -1 when the package is not found, which differs from the stored default 0 and so
     * counts as a version change.
     */
    private static int getVerCode(Context context) {
        int verCode = -1;
        try {
            verCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.getMessage());
        }
        return verCode;
    }

    private void runTask(AsyncTask<Object, Object, UpdateInfo> task) {
        if (null != task) {
            task.execute();
        }
    }

    private void showLoading() {

    }

    private void hideLoading() {

    }

    public void checkUpdate() {
        // The check runs in a WorkAsyncTask: doProgress does the network work, and onPost gets a
        // state flag whose false value takes the check-failed path.
        runTask(new WorkAsyncTask<UpdateInfo>(mCtx) {

            @Override
            public void onPre() throws Exception {
                showLoading();
            }

            @Override
            public UpdateInfo doProgress() throws Exception {
                int curVer = getVerCode(mCtx);
                UpdateInfo result = UpdateDao.checkUpdate(curVer);

                // An invalid signature and a version not above the installed one both give null,
                // which onPost reports as no update; for example, installed 120 and server 120
                // yields null.
                boolean bValid = isUpdateInfoValid(result);

                if (!bValid) {
                    Log.i(TAG, "update info is invalid");
                    result = null;
                } else {
                    Log.i(TAG, "current code:" + curVer + "new version code:"
                            + result.getVersionCode());
                    if (result.getVersionCode() <= curVer) {
                        result = null;
                    }
                }

                return result;
            }

            @Override
            public void onPost(boolean resultState, final UpdateInfo info) throws Exception {
                hideLoading();

                if (resultState) {
                    if (info != null) {
                        onCheckSuccess();
                        AlertDialog dialog = new AlertDialog.Builder(mCtx)
                                .setTitle(mCtx.getString(R.string.updater_title))
                                .setMessage(info.getDescription())
                                .setCancelable(false)
                                .setPositiveButton(mCtx.getString(R.string.updater_go_update),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (NetworkManager.isNetworkAvailable(mCtx)) {
                                                    try {
                                                        // Sets a field named mShowing, declared in the
                                                        // dialog's superclass, through reflection. With
                                                        // true, the button's automatic dismissal closes the
                                                        // dialog. With false, in the no-network branch, that
                                                        // dismissal treats the dialog as already hidden, so
                                                        // it stays up for another try. Any reflection
                                                        // failure is printed and ignored.
                                                        Field field = dialog.getClass()
                                                                .getSuperclass()
                                                                .getDeclaredField(
                                                                        "mShowing");
                                                        field.setAccessible(true);
                                                        field.set(dialog, true);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }

                                                    if (!mIsUpdating) {
                                                        mIsUpdating = true;
                                                        downloadApk(info);
                                                    }
                                                } else {
                                                    NetworkManager.showNoNetwork(mCtx);
                                                    try {
                                                        Field field = dialog.getClass()
                                                                .getSuperclass()
                                                                .getDeclaredField(
                                                                        "mShowing");
                                                        field.setAccessible(true);
                                                        field.set(dialog, false);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        })
                                .setNegativeButton(mCtx.getString(R.string.updater_later),
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                                onCancelUpdate();
                                            }
                                        }).create();
                        dialog.show();
                    } else {
                        onCheckNoUpdate();
                    }
                } else {
                    onCheckFail();
                }

            }

        });
    }

    /**
     * Clears the updating guard so the update button works again, then reports an unfinished
     * update followed by the cancellation.
     */
    public void onCancelUpdate() {
        mIsUpdating = false;
        if (mUpdateFinishListener != null) {
            mUpdateFinishListener.updateFinished(false);
            mUpdateFinishListener.cancelUpdate();
        } else {
            Log.i(TAG, "onCancel Update is null");
        }

    }

    /**
     * A found update sets HasUpdate to true, and no update sets it to false; a failed check leaves
     * it untouched.
     */
    public void onCheckSuccess() {
        updateSharedUpdateInfo(true);
        if (mUpdateFinishListener != null) {
            mUpdateFinishListener.checkFinished(true);
        }
    }

    public void onCheckNoUpdate() {
        Toast.makeText(mCtx, mCtx.getString(R.string.updater_noupdate_info), Toast.LENGTH_SHORT)
                .show();
        updateSharedUpdateInfo(false);
        if (mUpdateFinishListener != null) {
            mUpdateFinishListener.checkFinished(false);
            mUpdateFinishListener.updateFinished(false);
        }
    }

    public void onCheckFail() {
        Toast.makeText(mCtx, mCtx.getString(R.string.updater_check_update_failed),
                Toast.LENGTH_SHORT).show();
        if (mUpdateFinishListener != null) {
            mUpdateFinishListener.updateFinished(false);
        }
    }

    public void onUpdateFail() {
        if (mUpdateFinishListener != null) {
            mUpdateFinishListener.updateFinished(false);
        }
    }

    public void onDownLoadSuccess() {
        if (mUpdateFinishListener != null) {
            mUpdateFinishListener.updateFinished(true);
        }
    }

    public void setUpdateListener(UpdateFinishListener l) {
        mUpdateFinishListener = l;
    }

    /**
     * The dialog is created once and reused, and every call resets its progress, title and
     * message. Cancel dismisses it, cancels the download in field task, and reports the
     * cancellation. downloadApk assigns task before execute, so task is set by the time onPre
     * shows this dialog.
     */
    protected void showProgressDialog(String title, String msg) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mCtx);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        }
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setProgress(0);
        mProgressDialog.setTitle(title);
        mProgressDialog.setMessage(msg);

        mProgressDialog.setButton(mCtx.getString(android.R.string.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                            task.cancel(true);
                            onCancelUpdate();
                        }
                    }
                });

        mProgressDialog.show();
    }

    protected void downloadApk(UpdateInfo info) {
        // The expected SHA-1 and the URL are captured as finals for the task's callbacks.
        final String mSha1 = info.getSha1();
        final String updateUrl = info.getUpdateUrl();
        Log.i(TAG, "downloadApk, updateUrl: " + updateUrl);
        task = new WorkAsyncTask<Boolean>(mCtx) {
            @Override
            public void onPre() throws Exception {
                showProgressDialog("", mCtx.getString(R.string.updater_connecting));
            }

            @Override
            public Boolean doProgress() throws Exception {
                // Counters are reset on each run so a retry does not reuse the previous size or
                // success flag.
                mDownloadSucceed = false;
                mDownSize = 0;
                FileDownload.download(updateUrl, getDownloadPath() + Global.APP_APK_FILE_NAME,
                        new FileDownload.FileDowningListener() {
                            @Override
                            public void downing(Object... objects) {
                                // The listener's argument count encodes the event: two values are
                                // a message and the total size in bytes, and one value is the
                                // bytes received so far. Sizes are compared in whole kilobytes:
                                // for a total of 5,242,880 bytes, 5,242,000 received gives 5119 <
                                // 5120, while the full file gives 5120 and marks success.
                                if (objects.length == 2) {
                                    mDownSize = (Integer) objects[1];
                                } else if (objects.length == 1 && mDownSize > 0
                                        && (Integer) objects[0] / 1024 >= mDownSize / 1024) {
                                    mDownloadSucceed = true;
                                }
                                // The same arguments are published so that onUpdate can branch on
                                // their count as well.
                                publishProgress(objects);
                            }
                        });

                return mDownloadSucceed;
            }

            @Override
            public void onUpdate(Object... msg) throws Exception {
                switch (msg.length) {
                    // No arguments closes the progress dialog and drops it, so the next
                    // showProgressDialog creates a new one.
                    case 0:
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                            mProgressDialog = null;
                        }
                        break;
                    case 1:
                        // The bar runs in kilobytes, matching the max set in the two-value case.
                        mProgressDialog.setProgress((Integer) msg[0] / 1024);
                        if ((Integer) msg[0] / 1024 >= mProgressDialog.getMax()) {
                            mDownloadSucceed = true;
                        }
                        break;
                    case 2:
                        mProgressDialog.setMessage(msg[0].toString());
                        mProgressDialog.setMax((Integer) msg[1] / 1024);
                        mDownSize = (Integer) msg[1];
                        break;
                }
            }

            @Override
            public void onPost(boolean resultState, Boolean result) throws Exception {
                if (result) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    File file = new File(getDownloadPath()
                            + Global.APP_APK_FILE_NAME);
                    Log.i(TAG, "savepath:" + file.getAbsolutePath());

                    // The saved file must have exactly the announced byte count; a mismatch
                    // reports failure and leaves the dialog open with an error message.
                    if (mDownSize != file.length()) {
                        mProgressDialog.setMessage("下载失败,请重新升级！");
                        mIsUpdating = false;
                        onUpdateFail();
                        return;
                    }
                    // Mode 604 gives the owner read and write and everyone else read, so the
                    // installer started below can open a file in the app's own storage. The
                    // process is started without waiting for it to finish.
                    String[] arg = {
                            "chmod", "604", file.getAbsolutePath()
                    };

                    ProcessBuilder builder = new ProcessBuilder(arg);
                    try {
                        builder.start();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    String sha1 = Sha1Util.getShaValue(file.getAbsolutePath());
                    Log.i(TAG, "download apk sha1 value:" + sha1);
                    // Only a SHA-1 matching the value from the verified update info, compared
                    // ignoring case, opens the installer. A mismatch ends with no listener call,
                    // and only the guard is reset.
                    if (mSha1.equalsIgnoreCase(sha1)) {
                        intent.setDataAndType(Uri.fromFile(file),
                                "application/vnd.android.package-archive");
                        // setFlags replaces CLEAR_TOP with NEW_TASK, which the platform requires
                        // when starting an activity from a context that may not be an activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        onDownLoadSuccess();
                        mCtx.startActivity(intent);
                    }
                } else {
                    mProgressDialog.dismiss();
                    onUpdateFail();
                    Toast.makeText(mCtx, R.string.updater_failed, Toast.LENGTH_SHORT).show();
                }
                // Reached after both an installer launch and a failure, so the button can start a
                // new download.
                mIsUpdating = false;
            }
        };
        task.execute();
    }

    /**
     * The sign field, decrypted with the embedded public key, must equal the MD5 of the URL,
     * version code and SHA-1 concatenated. For URL "u", version 5 and SHA-1 "ab", the MD5 is taken
     * of "u5ab". An exception in either step leaves a null and makes the info invalid.
     */
    public boolean isUpdateInfoValid(UpdateInfo info) {
        String rasDecrypt = null;
        String md5Encrypt = null;
        String sign = info.getSign();
        String md5Source = info.getUpdateUrl() + info.getVersionCode() + info.getSha1();
        try {
            rasDecrypt = RSAUtil
                    .decrypt(
                            sign,
                            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAp+HeI4WeIwHcYc/AZ3OGWsOxN1Vv0ZjlSgJ7e6BfRamawiKtR+lnuZHdEbkMZrh5D2uG6uTi3Tcp2VhOujD8XVYfgiJEo3B7i/GEemdAE9K5GlixIyLPQZD1hH+S01RkwdPC6OlWi/aSV6HcvkZpEJXfcdAXv0/Ez//hppYOnG5PY1juzQyFJ+ifm+MlPsC52KGN4F1nSHrFjynQISHbCR9lxDe/cEX/hatIx1YGoW8koTbJ/jNGGPLKqkgnQHJp6+TOEPCTuueyyg6Yz6AxKi5grD1rI5DSrtpzJwP+GYFjpN6hXvGNR4CwdWHyeA/srUV/H/0t9bPZ7dOQZbXgtwIDAQAB");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i(TAG, "rsaDecrypt:" + rasDecrypt);
        try {
            md5Encrypt = RSAUtil.md5(md5Source);
        } catch (Exception e) {
            Log.e(TAG, "RSA encrypt exception:" + e.getMessage());
            e.printStackTrace();
        }
        Log.i(TAG, "md5Encrypt:" + md5Encrypt);
        if (rasDecrypt == null || md5Encrypt == null) {
            Log.i(TAG, "rasDecrypt or md5Encrypt:");
            return false;
        }

        return rasDecrypt.equals(md5Encrypt) ? true : false;
    }

    /**
     * Callbacks for check and update outcomes; a cancellation calls updateFinished(false) before
     * cancelUpdate.
     */
    public interface UpdateFinishListener {
        public void updateFinished(boolean result);

        public void checkFinished(boolean result);

        public void cancelUpdate();
    }

    /**
     * The running download task, kept so the progress dialog's cancel button can stop it.
     */
    protected WorkAsyncTask<Boolean> task;

}
