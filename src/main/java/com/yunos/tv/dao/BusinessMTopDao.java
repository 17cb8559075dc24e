/*
 * Builds mtop requests from an api name, a version and JSON parameters, runs them synchronously,
 * and turns each answer into the form its caller wants. Every public method funnels into the long
 * getMtopResponse, then hands the result to data for the answer's JSON data object, or to text for
 * the raw bytes as UTF-8. Success is checked with isApiSuccess, except in syncMTopRequestString,
 * which also returns the text of failed answers. A blank ttid falls back to BusinessConfig's ttid;
 * a blank domain leaves the library's default domain in place.
 */
package com.yunos.tv.dao;

import android.text.TextUtils;

import com.youku.tv.mws.provider.log.LogProviderProxy;
import com.yunos.tv.config.BusinessConfig;

import org.json.JSONObject;

import java.io.InputStreamReader;
import java.io.Reader;
import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopRequest;
import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.intf.Mtop;
import mtopsdk.mtop.intf.MtopBuilder;

/**
 * The app's mtop requests: the parameters (with the device uuid) go out as the request data, and
 * the answer's "data" object comes back. A failed or unanswered request gives null.
 */
public class BusinessMTopDao {
    private static final String TAG = "BusinessMTopDao";
    public static final String API_TAG_MAP = "mtop.yunos.tvpublic.tag.map";

    /** Set when the alternate domains must be used instead of the default ones. */
    public static boolean isYoukuDomainFail = false;
    public static boolean iswasuDomainFail = false;

    /** The raw answer, or null when no request could be made. */
    public static MtopResponse getMtopResponse(String api, String version, String uuid, JSONObject params, String ttid,
                                               String domain, boolean post, boolean needSession, boolean needEcode,
                                               boolean useWua, boolean showLoginUI) {
        try {
            // Copying through toString leaves the caller's params untouched when uuid is added.
            JSONObject data = params == null ? new JSONObject() : new JSONObject(params.toString());
            // A uuid already in params wins; an empty uuid adds nothing.
            if (!TextUtils.isEmpty(uuid) && !data.has("uuid")) {
                data.put("uuid", uuid);
            }
            MtopRequest request = new MtopRequest();
            request.setApiName(api);
            request.setVersion(version);
            request.setNeedSession(needSession);
            request.setNeedEcode(needEcode);
            request.setData(data.toString());
            Mtop mtop = Mtop.instance(BusinessConfig.getApplicationContext());
            MtopBuilder builder = mtop.build(request, TextUtils.isEmpty(ttid) ? BusinessConfig.getTtid() : ttid);
            // Without post, the builder keeps the library's default method.
            if (post) {
                builder.reqMethod(MethodEnum.POST);
            }
            if (!TextUtils.isEmpty(domain)) {
                // The same domain is passed for all three setCustomDomain slots.
                builder.setCustomDomain(domain, domain, domain);
            }
            // syncRequest waits for the answer on the calling thread.
            return builder.syncRequest();
        } catch (Exception e) {
            // Any exception while building or sending is logged and becomes null, so callers treat
            // it like an absent answer.
            LogProviderProxy.w(TAG, "request " + api + " failed", e);
            return null;
        }
    }

    public static MtopResponse getMtopResponse(String api, String version, String uuid, JSONObject params, String ttid,
                                               String domain, boolean post, boolean needSession, boolean needEcode,
                                               boolean useWua) {
        // Shorter form with showLoginUI set to false.
        return getMtopResponse(api, version, uuid, params, ttid, domain, post, needSession, needEcode, useWua, false);
    }

    private static JSONObject data(MtopResponse response) {
        // A null response, or one whose api call failed, yields null.
        if (response == null || !response.isApiSuccess()) {
            return null;
        }
        return response.getDataJsonObject();
    }

    private static String text(MtopResponse response) {
        if (response == null || response.getBytedata() == null) {
            return null;
        }
        try {
            return new String(response.getBytedata(), "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return null;
        }
    }

    public static JSONObject requestJSONObject(String api, String version, String uuid, String domain, boolean post, JSONObject params) {
        // Requests run without session or ecode, with the default ttid.
        return data(getMtopResponse(api, version, uuid, params, null, domain, post, false, false, false, false));
    }

    public static JSONObject requestJSONObject(String api, String version, String uuid, boolean post, JSONObject params) {
        // A null domain keeps the library's default domain.
        return requestJSONObject(api, version, uuid, null, post, params);
    }

    public static JSONObject requestJSONObject(String api, String version, String uuid, JSONObject params) {
        // Sends a GET on the default domain.
        return requestJSONObject(api, version, uuid, null, false, params);
    }

    /** The whole answer as text when it succeeded, else null. */
    public static String requestJSONObjectString(String api, String version, String uuid, String domain, boolean post, JSONObject params) {
        MtopResponse response = getMtopResponse(api, version, uuid, params, null, domain, post, false, false, false, false);
        // A failed answer gives null even when it carries text.
        return response != null && response.isApiSuccess() ? text(response) : null;
    }

    public static String requestJSONObjectStringNew(String api, String version, String uuid, JSONObject params, boolean post) {
        return requestJSONObjectString(api, version, uuid, null, post, params);
    }

    /** The whole answer as text, whatever its outcome; null when there was none. */
    public static String syncMTopRequestString(String api, String version, String uuid, JSONObject params, String ttid,
                                               String domain, boolean post, boolean needSession, boolean needEcode) {
        // Failed answers are returned too, so callers must look for errors in the text.
        return text(getMtopResponse(api, version, uuid, params, ttid, domain, post, needSession, needEcode, false, false));
    }

    /** A reader over the successful answer, or null. */
    public static Reader requestJSONObjectStream(String api, String version, String uuid, JSONObject params, boolean post) {
        MtopResponse response = getMtopResponse(api, version, uuid, params, null, null, post, false, false, false, false);
        if (response == null || !response.isApiSuccess() || response.getBytedata() == null) {
            return null;
        }
        // The reader works over bytes already in memory, so no network resource stays open behind
        // it.
        return new InputStreamReader(new ByteArrayInputStream(response.getBytedata()));
    }

    /** The server's tag map for the given device properties; null on failure. */
    public static Map<String, String> getTagMapKeys(JSONObject properties) {
        // Sends properties as the parameters, with no uuid and version 1.0, as a GET.
        JSONObject result = requestJSONObject(API_TAG_MAP, "1.0", null, properties);
        if (result == null) {
            return null;
        }
        JSONObject map = result.optJSONObject("tagMap");
        if (map == null) {
            // An answer without a tagMap child is read as the map itself.
            map = result;
        }
        Map<String, String> out = new HashMap<String, String>();
        Iterator<String> keys = map.keys();
        while (keys.hasNext()) {
            String k = keys.next();
            // optString turns non-string values into text; for example, {"tagMap":{"a":1}} gives a
            // -> "1".
            out.put(k, map.optString(k));
        }
        return out;
    }
}
