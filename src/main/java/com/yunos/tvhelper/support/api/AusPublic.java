/*
 * Contract for sending an uploader task with its listener and Handler, and cancelling that task
 * later.
 */
package com.yunos.tvhelper.support.api;

import android.os.Handler;

import com.uploader.export.ITaskListener;
import com.uploader.export.IUploaderTask;

public class AusPublic {

    public interface IAus {

        void sendReq(IUploaderTask uploaderTask,
                     ITaskListener taskListener, Handler handler);

        void cancelReq(IUploaderTask uploaderTask);
    }

}
