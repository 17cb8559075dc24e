/*
 * Replacement for the maker's commons HTTP answer (stub of an outside library, called members
 * only).
 */
package com.yunos.commons.net.http;

import org.json.JSONException;
import org.json.JSONObject;

public class Response {
    private final int mCode;
    private final String mBody;

    Response(int code, String body) {
        mCode = code;
        mBody = body;
    }

    public int getCode() {
        return mCode;
    }

    public String getString() {
        return mBody;
    }

    /** The body as a JSON object; throws when it is not one. */
    public JSONObject getJSONObject() throws JSONException {
        return new JSONObject(mBody);
    }
}
