/*
 * Plain holder for the TV's identity and version strings, built from a received JSON object or
 * written into an outgoing one. The constructor and preEncode use the same KEY_ constants, so each
 * field survives a round trip under the same name. toString shows only a subset of the fields for
 * logs.
 */
package com.yunos.tv.appstore.idc.pojo;

import com.yunos.tv.appstore.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The TV's system description, sent in the system info packet (ID_SYSTEMINFO). Missing keys come
 * back as null from JsonUtil.
 */
public class SystemInfo {
    /**
     * These are the wire names of the fields; changing one breaks exchange with a peer that still
     * uses the old name.
     */
    static final String KEY_UUID = "uuid";
    static final String KEY_MODEL = "model";
    static final String KEY_PRODUCTID = "productId";
    static final String KEY_PRODUCTVER = "productVer";
    static final String KEY_PRODUCTVERNAME = "productVerName";
    static final String KEY_SYSVER = "sysVer";
    static final String KEY_OSINFO = "OSInfo";
    static final String KEY_FRAMEVER = "frameVer";
    static final String KEY_LANG = "lang";

    public String uuid;
    public String model;
    public String productId;
    public String productVer;
    public String productVerName;
    public String sysVer;
    public String OSInfo;
    public String frameVer;
    public String lang;

    /**
     * Leaves every field null, for filling the public fields by hand before calling preEncode.
     */
    public SystemInfo() {
    }

    public SystemInfo(JSONObject jsRoot) {
        uuid = JsonUtil.getString(jsRoot, KEY_UUID);
        model = JsonUtil.getString(jsRoot, KEY_MODEL);
        productId = JsonUtil.getString(jsRoot, KEY_PRODUCTID);
        productVer = JsonUtil.getString(jsRoot, KEY_PRODUCTVER);
        productVerName = JsonUtil.getString(jsRoot, KEY_PRODUCTVERNAME);
        sysVer = JsonUtil.getString(jsRoot, KEY_SYSVER);
        OSInfo = JsonUtil.getString(jsRoot, KEY_OSINFO);
        frameVer = JsonUtil.getString(jsRoot, KEY_FRAMEVER);
        lang = JsonUtil.getString(jsRoot, KEY_LANG);
    }

    public void preEncode(JSONObject jsRoot) throws JSONException {
        // Null fields are put as-is, and org.json drops the key for a null value, so the receiving
        // constructor reads that field as missing.
        jsRoot.put(KEY_UUID, uuid);
        jsRoot.put(KEY_MODEL, model);
        jsRoot.put(KEY_PRODUCTID, productId);
        jsRoot.put(KEY_PRODUCTVER, productVer);
        jsRoot.put(KEY_PRODUCTVERNAME, productVerName);
        jsRoot.put(KEY_SYSVER, sysVer);
        jsRoot.put(KEY_OSINFO, OSInfo);
        jsRoot.put(KEY_FRAMEVER, frameVer);
        jsRoot.put(KEY_LANG, lang);
    }

    @Override
    public String toString() {
        return "SystemInfo uuid:" + uuid + " model:" + model + " productVer:" + productVer + " sysVer:" + sysVer;
    }
}
