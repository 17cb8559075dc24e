/*
 * Downloads one URL into a folder with resume support and reports each event to a listener on the
 * main thread. start marks the instance as running and runs download on ThreadPool. download
 * checks the URL and folder, writes into a name.bak temp file, asks the server only for the
 * missing bytes when that file already has data, and renames the temp file to the final name on
 * success. Each event is sent as a Message to a main-looper Handler whose callback is this object,
 * and handleMessage turns it into the matching OnDownloadListener call. pause and stop only set
 * flags that the read loop checks after each chunk; the finally block clears mStart, so a later
 * start resumes from the temp file.
 */
package com.yunos.tv.utils.download;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.youku.tv.mws.provider.log.LogProviderProxy;
import com.yunos.tv.common.common.ThreadPool;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * desc : 文件下载
 */
public class OTTDownload implements Handler.Callback {

    // log tag
    private static final String TAG = "OTTDownload";

    /**
     * Sent as Message.obj with ERR and handed to onError; TIMEOUT is also what download reports
     * for any response code outside 200 to 300.
     */
    public enum ERROR {
        TIMEOUT, // 连接超时
        MKDIR_FAILED, // 创建文件夹失败
        IO_EXCEPTION, // 文件操作异常
        NO_URL // 无下载url
    }

    // start status
    private static final int START = 1;
    // progress status
    private static final int PROGRESS = 2;
    // pause status
    private static final int PAUSE = 3;
    // stop status
    private static final int STOP = 4;
    // error status
    private static final int ERR = 5;
    // finished status
    private static final int FINISHED = 6;

    // temp file suffix
    private static final String SUFFIX = "bak";

    // 文件保存文件夹
    private String mSaveFolder;
    // 文件下载地址
    private String mUrl;

    // 是否暂停(true:是, false:否)
    private boolean isPause = false;
    // 是否停止下载(true:是, false:否)
    private boolean mIsStop = false;
    // 是否开始下载
    private boolean mStart = false;

    /**
     * Used only as the connect timeout in download, in milliseconds, 30 seconds by default.
     */
    private int mTimeOut = 30 * 1000;// 超时时间

    // 下载状态监听
    private OnDownloadListener mListener;

    // 本地文件地址
    private String mLocalFilePath;

    /**
     * Set by download from the last path segment of the URL; null until a run passes
     * checkBeforeDownload.
     */
    private String mFileName;

    /**
     * Bound to the main looper with this object as callback, so every message sent from the worker
     * thread is handled by handleMessage on the UI thread.
     */
    private Handler mUiHandler = new Handler(Looper.getMainLooper(), this);

    public OTTDownload() {

    }

    public OTTDownload(String url, String savefolder) {
        this.mUrl = url;
        this.mSaveFolder = savefolder;
    }

    public void setSaveFolder(String folder) {
        this.mSaveFolder = folder;
    }

    public String getLocalFilePath() {
        return mLocalFilePath;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    /**
     * 设置下载监听
     * 
     * @param listener 监听器
     */
    public void setDownloadListener(OnDownloadListener listener) {
        this.mListener = listener;
    }

    public String getFileName() {
        return mFileName;
    }

    public void setTimeOut(int time) {
        this.mTimeOut = time;
    }

    /**
     * 开始下载
     */
    public void start() {
        // Blocks a second concurrent run; mStart is cleared only in download's finally block, so
        // calls made during a run are ignored.
        if (this.mStart) {
            return;
        }

        this.mStart = true;
        // Clears an earlier stop request so the new run is not cancelled after its first chunk.
        this.mIsStop = false;
        
        ThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                download();
            }
        });
    }
    
    private static String LOCAL_FILE_PATH(String savefolder, String name) {
        return savefolder + File.separator + name;
    }

    /**
     * 下载文件
     */
    private void download() {
        if (LogProviderProxy.isLoggable(Log.DEBUG)) {
            LogProviderProxy.d(TAG, "download, start downloading, url is " + mUrl
                    + ", filename is " + mFileName);
        }

        InputStream inputStream = null;
        RandomAccessFile randomAccessFile = null;
        HttpURLConnection connection = null;
        File tempFile = null;
        try {
            // A failed check has already sent an ERR message; returning here still passes through
            // finally, which resets mStart.
            if (!this.checkBeforeDownload()) {
                return;
            }

            //  文件名
            mFileName = Uri.parse(mUrl).getLastPathSegment();
            // 本地文件地址
            mLocalFilePath = LOCAL_FILE_PATH(mSaveFolder, mFileName);

            // 创建临时文件
            tempFile = new File(mLocalFilePath + "." + SUFFIX);
            // 随机存取文件流，以读写的方式
            randomAccessFile = new RandomAccessFile(tempFile, "rwd");

            // 读取缓冲区大小
            byte[] buffer = new byte[1024];
            // 已下载大小
            int downLoadedFileLength = (int) this.getTempFileLength(tempFile);
            // 文件总大小
            int totalFileLength = 0;
            // 本批次读取大小
            int bufferLength = 0;

            // 创建连接，默认是GET请求
            URL aUrl = new URL(mUrl);
            connection = (HttpURLConnection) aUrl.openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(mTimeOut);// 连接超时

            // 通知开始下载，如果是断点续传，需要从断点开始
            if (downLoadedFileLength > 0) {
                // Requests only the bytes after what the temp file already holds; e.g. a 4096-byte
                // temp file sends bytes=4096-.
                connection.setRequestProperty("Range", "bytes=" + downLoadedFileLength + "-");
            }
            // Sends START with the resume offset before connecting, so onStart gets 0 for a fresh
            // download and the byte count for a resumed one.
            this.handleStart(downLoadedFileLength);

            // 连接不一定这时真正的连接，需要等到读取数据或者connection.getResponseCode()
            connection.connect();

            // Accepts status codes 200 through 300 inclusive, which covers both 200 and 206; every
            // other code is reported as TIMEOUT and ends the run.
            if (HttpURLConnection.HTTP_OK <= connection.getResponseCode()
                    && HttpURLConnection.HTTP_OK + 100 >= connection.getResponseCode()) {
                // A 200 answer to a Range request carries the whole file, so the temp file is
                // truncated and counting restarts at zero.
                if (downLoadedFileLength > 0 && HttpURLConnection.HTTP_OK == connection.getResponseCode()) {
                    // Range was not honoured: the full content is sent, so start over
                    downLoadedFileLength = 0;
                    randomAccessFile.setLength(0);
                }
                // 文件总大小
                totalFileLength = downLoadedFileLength + connection.getContentLength();

                // totalFileLength is the offset plus the body length, e.g. 4096 + 6000 = 10096; a
                // zero-length body makes the two equal, so the temp file is renamed and FINISHED
                // is sent without reading anything.
                if (downLoadedFileLength == totalFileLength) {
                    this.handleFinished(true, tempFile);
                    return;
                }
            } else {
                this.handleError(ERROR.TIMEOUT);
                return;
            }

            // 跳到文件末尾
            randomAccessFile.seek(downLoadedFileLength);
            // 获取输入流
            inputStream = connection.getInputStream();

            // Reads up to 1024 bytes per pass until end of stream; after the loop, success is
            // declared when the content length was unknown (reported as -1) or the byte count
            // matches totalFileLength.
            while ((bufferLength = inputStream.read(buffer)) != -1) {
                // 按偏移量，写入文件
                randomAccessFile.write(buffer, 0, bufferLength);
                // 已下载文件总长度
                downLoadedFileLength += bufferLength;

                if (LogProviderProxy.isLoggable(Log.DEBUG)) {
                    LogProviderProxy.d(TAG, "download, downloaded file : " + downLoadedFileLength + ", total : " + totalFileLength);
                }

                // 更新进度
                this.handleProgress(downLoadedFileLength, totalFileLength);

                // 暂停下载
                if (this.isPause) {
                    // Checked after the chunk has been written, so the temp file holds every byte
                    // from the last progress message and a later start resumes from exactly there.
                    this.handlePause();
                    if (LogProviderProxy.isLoggable(Log.DEBUG)) {
                        LogProviderProxy.d(TAG, "download, paused!");
                    }
                    return;
                }

                // 停止下载
                if (this.mIsStop) {
                    if (LogProviderProxy.isLoggable(Log.DEBUG)) {
                        LogProviderProxy.d(TAG, "download, stopped!");
                    }
                    // The temp file is left in place, so a later start on the same URL resumes
                    // from it instead of starting over.
                    this.handleStop();
                    return;
                }
            }

            // 下载完成
            this.handleFinished(connection.getContentLength() < 0 || downLoadedFileLength == totalFileLength, tempFile);

        } catch (Exception e) {
            // 文件下载异常
            this.handleError(ERROR.IO_EXCEPTION);
        } finally {
            try {
                if (connection != null) {
                    connection.disconnect();
                }
                if (randomAccessFile != null) {
                    randomAccessFile.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
                // Clearing mStart here lets start launch a new run; pause(false) depends on this
                // to resume.
                mStart = false;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 下载前检查
     * 
     * @return true:通过 false:不通过
     */
    private boolean checkBeforeDownload() {
        if (LogProviderProxy.isLoggable(Log.DEBUG)) {
            LogProviderProxy.d(TAG, "download, checkBeforeDownload, save folder = " + mSaveFolder + ", url = " + mUrl);
        }

        // A null or empty URL reports NO_URL before anything touches the filesystem.
        if (TextUtils.isEmpty(this.mUrl)) {
            this.handleError(ERROR.NO_URL);
            return false;
        }

        if (LogProviderProxy.isLoggable(Log.DEBUG)) {
            LogProviderProxy.d(TAG, "download, checkBeforeDownload,1111");
        }

        // 判断保存文件夹是否存在
        File savefoldPath = new File(mSaveFolder);
        if (!savefoldPath.exists()) {
            if (LogProviderProxy.isLoggable(Log.DEBUG)) {
                LogProviderProxy.d(TAG, "download, checkBeforeDownload,savefolder not exists!");
            }
            // mkdirs also creates missing parent folders; a false result reports MKDIR_FAILED and
            // stops the run.
            boolean ret = savefoldPath.mkdirs();
            if (!ret) {
                if (LogProviderProxy.isLoggable(Log.DEBUG)) {
                    LogProviderProxy.d(TAG, "download, checkBeforeDownload,savefolder not exists!make dir failed!!!");
                }
                this.handleError(ERROR.MKDIR_FAILED);
                return false;
            }
        }

        if (LogProviderProxy.isLoggable(Log.DEBUG)) {
            LogProviderProxy.d(TAG, "download, checkBeforeDownload,success to return!!");
        }
        return true;
    }

    /**
     * The argument is the resume offset from download, not a total size; it reaches the listener
     * as onStart's downloadFrom.
     */
    private void handleStart(int totalFileLength) {
        Message message = Message.obtain();
        message.what = START;
        message.arg1 = totalFileLength;
        this.mUiHandler.sendMessage(message);
    }

    /**
     * One message is queued per chunk read, so progress callbacks arrive on the main thread as
     * often as the read loop writes.
     */
    private void handleProgress(int downLoadedFileLength, int totalFileLength) {
        Message message = Message.obtain();
        message.what = PROGRESS;
        message.arg1 = downLoadedFileLength;
        message.arg2 = totalFileLength;
        this.mUiHandler.sendMessage(message);
    }

    private void handlePause() {
        this.mUiHandler.sendEmptyMessage(PAUSE);
    }

    private void handleStop() {
        this.mUiHandler.sendEmptyMessage(STOP);
    }

    /**
     * arg1 is 1 for success and 0 otherwise; the .bak file is renamed to mLocalFilePath only on
     * success, so after a failure the temp file stays for a later resume.
     */
    private void handleFinished(boolean isSuccess, File tempFile) {
        Message message = Message.obtain();
        message.what = FINISHED;
        message.arg1 = 0;

        if (isSuccess) {
            if (null != tempFile) {
                // 下载完成后，把temp重命名, bak->extension
                tempFile.renameTo(new File(mLocalFilePath));

            }
            message.arg1 = 1;
        }

        this.mUiHandler.sendMessage(message);
    }

    private void handleError(ERROR err) {
        Message message = Message.obtain();
        message.what = ERR;
        message.obj = err;
        this.mUiHandler.sendMessage(message);
    }

    /**
     * 暂停或继续下载
     *
     * @param isPause 是否暂停(true:是, false:继续)
     * @return true是暂停, false是继续下载
     */
    public synchronized boolean pause(boolean isPause) {
        // pause(false) clears the flag and calls start, which does nothing while the previous run
        // has not yet reached its finally block; pause(true) only sets the flag, and the loop acts
        // on it after its current chunk. The return value is the flag as it is now set.
        if (!isPause) {
            if (LogProviderProxy.isLoggable(Log.DEBUG)) {
                LogProviderProxy.d(TAG, "继续下载");
            }
            this.isPause = false;
            this.start();
        } else {
            if (LogProviderProxy.isLoggable(Log.DEBUG)) {
                LogProviderProxy.d(TAG, "暂停下载");
            }
            this.isPause = true;
        }

        return this.isPause;
    }

    /**
     * Only sets the flag; the read loop sends STOP after its next chunk, and the next start clears
     * the flag again.
     */
    public synchronized void stop() {
        this.mIsStop = true;
    }

    /**
     * 读取已下载文件大小
     * 
     * @return 已下载文件大小(单位:字节)
     */
    private long getTempFileLength(File file) {
        // 已下载文件大小
        long downLoadedFileLength = 0;

        // A missing temp file gives offset 0, so the download starts from the beginning.
        if (file.exists()) {
            downLoadedFileLength = file.length();
        }
        if (LogProviderProxy.isLoggable(Log.DEBUG)) {
            LogProviderProxy.d(TAG, "download, temp file size = " + downLoadedFileLength);
        }

        return downLoadedFileLength;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning false lets Handler fall back to its own handleMessage, so events sent while no
        // listener is set are dropped.
        if (null == this.mListener) {
            return false;
        }

        switch (msg.what) {
            case PROGRESS: {
                this.mListener.onProgress(msg.arg1, msg.arg2);
                break;
            }
            case START: {
                this.mListener.onStart(msg.arg1);
                break;
            }
            case PAUSE: {
                this.mListener.onPause();
                break;
            }
            case STOP: {
                this.mListener.onCancel();
                break;
            }
            case ERR: {
                this.mListener.onError((ERROR) msg.obj);
                break;
            }
            case FINISHED: {
                // arg1 is 1 only when handleFinished was called with success.
                this.mListener.onFinished(1 == msg.arg1);
                break;
            }

            default:
                break;
        }

        return true;
    }

    /**
     * @desc : 下载监听类
     */
    public interface OnDownloadListener {

        /**
         * 开始下载
         */
        public void onStart(int downloadFrom);

        /**
         * 更新进度
         * 
         * @param downLoadedFileLength 已下载大小
         * @param totalFileLength 文件总大小
         */
        public void onProgress(int downLoadedFileLength, int totalFileLength);

        /**
         * 取消下载
         */
        public void onCancel();

        /**
         * 下载完成
         */
        public void onFinished(boolean isSuccess);

        /**
         * 文件下载异常
         * 
         * @param err 异常码
         */
        public void onError(OTTDownload.ERROR err);

        /**
         * 暂停下载
         */
        public void onPause();

    }
}
