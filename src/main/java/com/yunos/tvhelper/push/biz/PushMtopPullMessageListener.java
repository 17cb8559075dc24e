/*
 * Receives the result of a message-box pull request and turns each returned message into a JSON
 * string for a callback. onMtopSucc checks that the response is a MtopPushMsgboxDatasResp with a
 * model, then walks model.list and hands each usable item to onReceiveMessageBoxPushMessage with
 * its messageId, built JSON and read flag. It then calls onReceiveMessageBoxPushMessageComplete.
 * When a callback is set, each path through onMtopSucc and onMtopFailed makes one completion call:
 * false for an unusable response or a failed request, true otherwise.
 */
package com.yunos.tvhelper.push.biz;

import android.support.annotation.NonNull;
import android.util.Log;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.MtopPublic;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class PushMtopPullMessageListener implements MtopPublic.IMtopListener {
    private final String TAG = getClass().getSimpleName();

    /**
     * Takes one call per delivered message, then a single completion call per response.
     */
    public static interface IReceiveMessageBoxPushMessage {
        public void onReceiveMessageBoxPushMessage(final String uniqueMsg, final String jsonMsg, final boolean isread);
        public void onReceiveMessageBoxPushMessageComplete(final boolean isSuccess);
    }

    /**
     * May be null; every use checks it first, and with no callback the results are only logged.
     */
    private IReceiveMessageBoxPushMessage mIReceiveMessageBoxPushMessage = null;


    public PushMtopPullMessageListener(IReceiveMessageBoxPushMessage aIReceiveMessageBoxPushMessage){
        mIReceiveMessageBoxPushMessage = aIReceiveMessageBoxPushMessage;
    }
    @Override
    public void onMtopSucc(MtopPublic.MtopBaseReq mtopReq, @NonNull MtopPublic.IMtopDo mtopRespDo, MtopPublic.MtopDataSource emSource) {

        if(! (mtopRespDo instanceof MtopPushMsgboxDatasResp)){
            Log.e(TAG, " onTvhMtopSucc return invalid object ");
            if(null != mIReceiveMessageBoxPushMessage)       mIReceiveMessageBoxPushMessage.onReceiveMessageBoxPushMessageComplete(false);
            return;
        }

        MtopPushMsgboxDatasResp mtopPushMsgResp = (MtopPushMsgboxDatasResp) mtopRespDo;

        if (null == mtopPushMsgResp) {
            Log.e(TAG, "onTvhMtopSucc return null object");
            if(null != mIReceiveMessageBoxPushMessage)       mIReceiveMessageBoxPushMessage.onReceiveMessageBoxPushMessageComplete(false);
            return;
        }

        MtopPushMsgboxDatasResp.MtopPushMsgboxDataModel pushItemModel = mtopPushMsgResp.model;
        if( null == pushItemModel ){
            Log.e(TAG, "onTvhMtopSucc return null model");
            if(null != mIReceiveMessageBoxPushMessage)       mIReceiveMessageBoxPushMessage.onReceiveMessageBoxPushMessageComplete(false);
            return;
        }

        Log.i(TAG, " get mtop data success");
        try {
            // A null list, or any other throw inside the loop, stops the remaining items; it is
            // caught below and still ends in a completion of true.
            for (MtopPushMsgboxDatasResp.MtopPushMsgboxDataModel.MtopPushMsgboxData PushMsgBoxData : pushItemModel.list) {
                // Items without a messageId or msgAttr are skipped without notice.
                if(null != PushMsgBoxData.messageId) {
                    String strContent = PushMsgBoxData.msgAttr;
                    if(null != strContent)
                    {
                        boolean bRead = false;
                        if(null !=PushMsgBoxData.isRead){
                                // Counts as read only when the trimmed value is y in any case, so
                                // " Y " gives true; anything else, or null, means unread.
                                bRead = PushMsgBoxData.isRead.trim().equalsIgnoreCase("y");
                        }

                        // msgAttr is pasted raw as the value of exts, so its escaped quotes are
                        // unescaped first.
                        strContent = strContent.replace("\\\"", "\"");
                        strContent = "{\"exts\":" + strContent;
                        // Leaves exactly one comma before the next field whether or not msgAttr
                        // already ends with one; {"a":1} becomes {"exts":{"a":1}, here.
                        if (!strContent.endsWith(",")) strContent += ",";

                        strContent += "\"title\":";
                        // JSONObject.quote adds the surrounding quotes and escapes the text; a
                        // null field becomes an empty string.
                        if (null != PushMsgBoxData.title)
                            strContent  += JSONObject.quote(PushMsgBoxData.title);
                        else
                            strContent += "\"\"";

                        strContent += ",\"text\":";
                        if(null != PushMsgBoxData.content)
                            strContent += JSONObject.quote(PushMsgBoxData.content);
                        else
                            strContent += "\"\"";

                        strContent += ",\"url\":";
                        if(null != PushMsgBoxData.actionUrl)
                            strContent += JSONObject.quote(PushMsgBoxData.actionUrl);
                        else
                            strContent += "\"\"";

                        strContent += ",\"time\":";
                        if(null != PushMsgBoxData.time)
                        {
                            // Defaults to the current time in seconds, which is kept if parsing
                            // fails; a parsed time is read in the device's default time zone, then
                            // converted from milliseconds to seconds.
                            Long lTime  = System.currentTimeMillis() / 1000;
                            try {
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                Date date = sdf.parse(PushMsgBoxData.time);
                                lTime = date.getTime() / 1000;
                            }catch (Throwable t){
                                t.printStackTrace();
                            }
                            // The time is written as a quoted string of seconds, not as a JSON
                            // number.
                            strContent += "\""+ lTime  +"\"";
                        }
                        else
                        {
                            Long aTime  = System.currentTimeMillis() / 1000;
                            strContent += "\""+ aTime +"\"";
                        }

                        strContent += ",\"sound\":\"1\",\"ticker\":\"\"";

                        // Closes the object; at this point the text ends with the ticker's empty
                        // quotes, so the brace is appended.
                        if (!strContent.endsWith("}")) strContent += "}";

                        if(null != mIReceiveMessageBoxPushMessage) {
                            mIReceiveMessageBoxPushMessage.onReceiveMessageBoxPushMessage(PushMsgBoxData.messageId, strContent, bRead);
                        }
                    }
                }
            }

        } catch (Throwable t) {
            t.printStackTrace();
            LogEx.i(TAG, "request mtop api service update count failed.");
        }

        // Reached after the loop whether it finished or threw.
        if(null != mIReceiveMessageBoxPushMessage)       mIReceiveMessageBoxPushMessage.onReceiveMessageBoxPushMessageComplete(true);

    }

    @Override
    public void onMtopFailed(MtopPublic.MtopBaseReq mtopReq, MtopPublic.MtopErr emErr) {
        LogEx.e(TAG," get data failed");
        if(null != mIReceiveMessageBoxPushMessage)       mIReceiveMessageBoxPushMessage.onReceiveMessageBoxPushMessageComplete(false);
    }
}
