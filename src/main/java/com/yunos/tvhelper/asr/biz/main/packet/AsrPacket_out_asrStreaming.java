/*
 * Outgoing asr_streaming packet built as a JSON object from a status code and an optional
 * RecogResult.
 */
package com.yunos.tvhelper.asr.biz.main.packet;

import android.os.Build;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.asr.biz.main.jni.RecogResult;

import org.json.JSONException;
import org.json.JSONObject;

public class AsrPacket_out_asrStreaming extends BaseAsrPacket {

    private String tag() {
        return LogEx.tag(this);
    }

    public int mStatus;
    public RecogResult mResult;

    public AsrPacket_out_asrStreaming() {
        super("asr_streaming");
    }

    @Override
    protected void param_pre_encode_as_json(JSONObject jobj) throws JSONException {
        super.param_pre_encode_as_json(jobj);

        jobj.put("result_code", mStatus);
        jobj.put("device", Build.MODEL);

        if (null != mResult) {
            String q = "";
            if (StrUtil.isValidStr(mResult.asr_out)) {
                try {
                    // asr_out is JSON text whose result field becomes the question, so
                    // {"result":"hi"} gives "hi"; a parse error or a missing field leaves the
                    // question empty.
                    JSONObject j = new JSONObject(mResult.asr_out);
                    q = j.getString("result");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            jobj.put("question", q);
            // finish is written here as the text "true" or "false", but below as a JSON boolean
            // true when there is no result.
            jobj.put("finish", String.valueOf(mResult.finish));
        }

        // Only question can be missing at this point, since device is always put above; a missing
        // question is filled with an empty string.
        final String[] req_keys = {
                "device",
                "question",
        };

        for (String k : req_keys) {
            if (!jobj.has(k)) {
                jobj.put(k, "");
            }
        }

        if (!jobj.has("finish")) {
            jobj.put("finish", true);
        }
    }
}
