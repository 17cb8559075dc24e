/*
 * Turns one JSON reply string into a Result by copying its recognition, nlp, ret and uid fields,
 * deriving the success flag from the numeric status and splitting slash-separated recognition
 * candidates. It then passes the reply's nlpSession value to SessionConfig.storeSessionId. Any
 * exception is swallowed, so callers get a Result filled only up to the failing step.
 */
package com.taobao.speech.asr.internal.connector;

import android.text.TextUtils;

import com.taobao.speech.asr.internal.config.SessionConfig;

import org.json.JSONObject;

/**
 * This class responsible for parse data.
 * 
 */
public class WebsocketRecogDataParser {

	public static Result parse(String resp) {
		
		Result result = new Result();
		try {
			JSONObject jsonObj = new JSONObject(resp);

			if (jsonObj.has("ret")) {
				result.hasRet = true;
			}

			// A status of 0 counts as failure and any other number as success; a missing or
			// non-numeric status throws here, leaving the later fields null.
			result.isSucceed = jsonObj.getDouble("status") == 0 ? false : true;
			result.asr = jsonObj.optString("asr_ret");
			result.nlp = jsonObj.optString("nlp_ret");
			result.result = jsonObj.optString("ret");
			result.uid = jsonObj.optString("uid");
			
			String asr = result.asr;
			// For "a/b", results becomes {"a","b"} and asr becomes "a"; an empty value or a lone
			// "/" leaves results null.
			if(!TextUtils.isEmpty(asr) && !"/".equals(asr)){
				result.results = asr.split("/");
				result.asr = result.results[0];
			}
			
			SessionConfig.storeSessionId(jsonObj.optString("nlpSession"));
		} catch (Exception e) {
		}
		return result;
	}

	
	public static class Result {

		public String asr;
		public String nlp;
		public boolean hasRet = false;
		public String result;
		public String uid;
		public String[] results;
		public boolean isSucceed;
	}
}
