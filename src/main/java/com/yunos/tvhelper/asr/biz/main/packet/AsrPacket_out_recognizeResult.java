/*
 * Outgoing result packet carrying the status code, the device model, the recognized question and,
 * when present, an answer taken from the NLP output.
 */
package com.yunos.tvhelper.asr.biz.main.packet;

import android.os.Build;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.asr.biz.main.jni.RecogResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AsrPacket_out_recognizeResult extends BaseAsrPacket {

    private String tag() {
        return LogEx.tag(this);
    }

    public int mStatus;
    public RecogResult mResult;

    public AsrPacket_out_recognizeResult() {
        super("result");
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
                    JSONObject j = new JSONObject(mResult.asr_out);
                    q = j.getString("result");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The question is the result field of asr_out's JSON text, or empty if that field is
            // missing or the text cannot be parsed.
            jobj.put("question", q);

            if (StrUtil.isValidStr(mResult.nlp_out)) {
                try {
                    // nlp_out's result field is itself JSON text: an array yields its first
                    // element and an object is used whole, so "[{\"a\":1}]" gives {"a":1}. Any
                    // other value, an empty array or a parse error leaves answer unset.
                    String nlpResultText = new JSONObject(mResult.nlp_out).getString("result");
                    Object nlpResult = new JSONTokener(nlpResultText).nextValue();
                    if (nlpResult instanceof JSONArray) {
                        jobj.put("answer", ((JSONArray) nlpResult).get(0));
                    } else if (nlpResult instanceof JSONObject) {
                        jobj.put("answer", nlpResult);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // uid is never set in this class, so it always goes out as an empty string; question and
        // answer also go out empty when absent.
        final String[] req_keys = {
                "device",
                "uid",
                "question",
                "answer",
        };

        for (String k : req_keys) {
            if (!jobj.has(k)) {
                jobj.put(k, "");
            }
        }
    }
}
