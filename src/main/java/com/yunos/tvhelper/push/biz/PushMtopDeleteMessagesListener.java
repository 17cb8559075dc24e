/*
 * Receives the outcome of a message-box delete request and passes it to two optional callbacks:
 * the push clear-result listener and a delete-complete listener. Success is reported only when the
 * response is a MtopPushMsgboxDataDeleteResp; a response of any other type, or a failed call,
 * reports false. The owner can also match this listener against a clear-result callback and send
 * that callback a cancel notice.
 */
package com.yunos.tvhelper.push.biz;

import android.support.annotation.NonNull;
import android.util.Log;

import com.yunos.tvhelper.push.api.IPushApi;
import com.yunos.tvhelper.support.api.MtopPublic;

public class PushMtopDeleteMessagesListener implements MtopPublic.IMtopListener {

    private final String TAG = getClass().getSimpleName();

    private IPushApi.IPushMsgClearResult mIPushMsgClearResult = null;
    private IDeleteMessageBoxPushMessage mIDeleteMessageBoxPushMessage = null;

    // APIs begin

    public PushMtopDeleteMessagesListener(IPushApi.IPushMsgClearResult iPushMsgClearResult,
            IDeleteMessageBoxPushMessage iDeleteMessageBoxPushMessage) {
        mIPushMsgClearResult = iPushMsgClearResult;
        mIDeleteMessageBoxPushMessage = iDeleteMessageBoxPushMessage;
    }

    /**
     * Compares the held callback with the given one and treats null on both sides as equal: both
     * null is equal, exactly one null is unequal, otherwise equals decides.
     */
    public boolean isPushMessageClearResultEqual(IPushApi.IPushMsgClearResult iPushMsgClearResult) {
        boolean eqResutl = false;
        if (mIPushMsgClearResult == null && iPushMsgClearResult == null) {
            eqResutl = true;
        } else if ((mIPushMsgClearResult == null && iPushMsgClearResult != null)
            || (mIPushMsgClearResult != null && iPushMsgClearResult == null)) {
        } else {
            eqResutl = mIPushMsgClearResult.equals(iPushMsgClearResult);
        }

        return eqResutl;
    }

    /**
     * Sends the clear-result callback the same arguments as a failed delete; the delete-complete
     * callback is not notified.
     */
    public void SendCancelToResultListener() {
        if (mIPushMsgClearResult != null) {
            mIPushMsgClearResult.onClearPushMsgFinish(false, true, false);
        }
    }

    // APIs end

    // Internal begin

    private void onDeleteMessageBoxPushMessageComplete(boolean success) {
        // Calls the clear-result callback first, then the delete-complete one. Any throwable is
        // caught and printed, so an exception in the first call skips the second.
        try {
            if (mIPushMsgClearResult != null) {
                mIPushMsgClearResult.onClearPushMsgFinish(false, true, success);

            }
            if (mIDeleteMessageBoxPushMessage != null) {
                mIDeleteMessageBoxPushMessage.onDeleteMessageBoxPushMessageComplete(success);
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    // Internal end

    public interface IDeleteMessageBoxPushMessage {
        void onDeleteMessageBoxPushMessageComplete(boolean bHasValidData);
    }

    @Override
    public void onMtopSucc(MtopPublic.MtopBaseReq reqDo, @NonNull MtopPublic.IMtopDo respDo,
            MtopPublic.MtopDataSource emSource) {
        // A response of another type counts as a failed delete, and both callbacks receive false.
        if (!(respDo instanceof MtopPushMsgboxDataDeleteResp)) {
            Log.e(TAG, " removeMsgboxDatasFromServer return invalid object ");
            onDeleteMessageBoxPushMessageComplete(false);
            return;
        }

        MtopPushMsgboxDataDeleteResp mtopPushMsgResp = (MtopPushMsgboxDataDeleteResp) respDo;
        if (mtopPushMsgResp == null) {
            Log.e(TAG, "removeMsgboxDatasFromServer return null object");
            onDeleteMessageBoxPushMessageComplete(false);
            return;
        }

        Log.i(TAG, " removeMsgboxDatasFromServer mtop data success");
        onDeleteMessageBoxPushMessageComplete(true);
        return;

    }

    @Override
    public void onMtopFailed(MtopPublic.MtopBaseReq reqDo, MtopPublic.MtopErr err) {
        onDeleteMessageBoxPushMessageComplete(false);
    }
}
