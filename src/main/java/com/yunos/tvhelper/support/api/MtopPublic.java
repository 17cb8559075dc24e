/*
 * Defines the contract between the app's features and the cloud request layer: data objects,
 * request descriptions, error kinds, listeners and the sender interface. A request object is read
 * by reflection to find its API and its parameters. The sender reports the outcome to a listener,
 * either from the network or from a stored answer. The system info types describe the app and
 * device that some requests send along.
 */
package com.yunos.tvhelper.support.api;

import android.support.annotation.NonNull;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The cloud API as the rest of the app sees it. A request class names its API in the fields
 * API_NAME, VERSION, NEED_ECODE and NEED_SESSION; its other public fields are the API's
 * parameters. The response is parsed into the class the caller names and handed to the caller's
 * listener on the main thread.
 */
public class MtopPublic {

    /**
     * A data object that came from (or goes to) the server as JSON.
     */
    public interface IMtopDo extends Serializable {
        /**
         * Mtoper checks this on a request before sending it and on a parsed or cached answer
         * before delivering it; false turns the outcome into an error.
         */
        boolean checkValidMtopDo();
    }

    /**
     * Tells onMtopSucc whether the answer just came from the server or from the stored copy.
     */
    public enum MtopDataSource {
        NETWORK,
        CACHE,
    }

    public enum MtopErr {
        /** no more exact reason */
        ERR_TVH_UNDEFINE,
        /** the request object failed checkValidMtopDo, nothing was sent */
        ERR_TVH_INVALID_REQ,
        /** the server could not be reached */
        ERR_MTOP_NETWORK,
        /** the server answered with a failure code (unknown API, business failure ...) */
        ERR_MTOP_API,
        /** the answer could not be parsed into the response class, or failed checkValidMtopDo */
        ERR_TVH_INVALID_RESP,
    }

    public interface IMtopListener<T extends IMtopDo> {
        void onMtopSucc(MtopBaseReq req, @NonNull T resp, MtopDataSource dataSrc);

        void onMtopFailed(MtopBaseReq req, MtopErr err);
    }

    /**
     * Base of every request. The API name and version are read from the subclass's fields, so
     * they may be instance or static fields.
     */
    public static abstract class MtopBaseReq implements IMtopDo {
        /**
         * These are looked up by name with getField, so they must be public. API_NAME and VERSION
         * are required; the two NEED fields are optional.
         */
        public static final String FIELD_API_NAME = "API_NAME";
        public static final String FIELD_VERSION = "VERSION";
        public static final String FIELD_NEED_ECODE = "NEED_ECODE";
        public static final String FIELD_NEED_SESSION = "NEED_SESSION";

        /**
         * Private and transient, so isParamField skips it and it is never sent.
         */
        private transient Object[] mAtts;

        public String _getApiName() {
            // A null field value comes out as the text "null".
            return String.valueOf(fieldVal(FIELD_API_NAME, true));
        }

        public String _getApiVer() {
            return String.valueOf(fieldVal(FIELD_VERSION, true));
        }

        public boolean _needEcode() {
            // Only a Boolean true counts: a missing field, null, or a String "true" all give
            // false.
            return Boolean.TRUE.equals(fieldVal(FIELD_NEED_ECODE, false));
        }

        public boolean _needSession() {
            return Boolean.TRUE.equals(fieldVal(FIELD_NEED_SESSION, false));
        }

        /**
         * A request that returns true has its last network answer stored, for tryGetCachedResp.
         */
        public boolean _needCache() {
            return false;
        }

        /**
         * Tells apart cached answers of the same API; null when one entry per API is enough.
         */
        public String _getCacheKey() {
            return null;
        }

        /**
         * Caller's own objects, carried with the request and read back in the listener. Never
         * sent.
         */
        public void _setAtt(Object... atts) {
            // With no arguments, this stores an empty array, so any later _getAttAt fails its
            // assertion.
            mAtts = atts;
        }

        public Object _getAttAt(int idx) {
            // After _setAtt(a, b), index 1 returns b, while index 2 trips the assertion.
            AssertEx.logic(null != mAtts && idx >= 0 && idx < mAtts.length);
            return mAtts[idx];
        }

        /**
         * Decides what Mtoper sends. A field qualifies only if it is public, non-static and
         * non-transient, and its name is not one of the four description names. So an instance
         * API_NAME field is never sent as a parameter.
         */
        public static boolean isParamField(Field field) {
            int mod = field.getModifiers();
            String name = field.getName();
            return Modifier.isPublic(mod) && !Modifier.isStatic(mod) && !Modifier.isTransient(mod)
                    && !FIELD_API_NAME.equals(name) && !FIELD_VERSION.equals(name)
                    && !FIELD_NEED_ECODE.equals(name) && !FIELD_NEED_SESSION.equals(name);
        }

        private Object fieldVal(String name, boolean required) {
            try {
                // getField sees public fields, inherited ones included. A static field is read
                // with a null target, so the description may be class constants.
                Field field = getClass().getField(name);
                return field.get(Modifier.isStatic(field.getModifiers()) ? null : this);
            } catch (NoSuchFieldException | IllegalAccessException e) {
                // A missing optional field passes silently and yields null, while a missing
                // required one trips the assertion.
                AssertEx.logic("no public field " + name + " in " + getClass().getName(), !required);
                return null;
            }
        }

        @Override
        public String toString() {
            return "[" + _getApiName() + ", " + _getApiVer() + "]";
        }
    }

    /**
     * A request that also carries the app's system info (see ITvhSysinfo) as the parameter
     * "system_info".
     */
    public static abstract class TvhMtopReq extends MtopBaseReq {
    }

    /**
     * Implemented by Mtoper.
     */
    public interface IMtoper {
        /**
         * Sends the request; the listener hears onMtopSucc or onMtopFailed once, on the main
         * thread, unless cancelReqIf takes it off before.
         */
        <T extends IMtopDo> void sendReq(MtopBaseReq req, Class<T> respCls, IMtopListener<T> listener);

        /**
         * Calls the listener's onMtopSucc with CACHE when an answer of this request is stored.
         * Does nothing otherwise.
         */
        <T extends IMtopDo> void tryGetCachedResp(MtopBaseReq req, Class<T> respCls, IMtopListener<T> listener);

        /**
         * Drops every pending request of this listener; the listener hears nothing of them.
         */
        void cancelReqIf(IMtopListener<?> listener);

        /**
         * In Mtoper, this is true while a request of this listener has been neither answered nor
         * cancelled.
         */
        boolean isPendingReq(IMtopListener<?> listener);
    }

    /**
     * The app's and the device's description that requests send as "system_info".
     */
    public static class TvhSysinfo implements Serializable {
        /**
         * The field names are the JSON keys, since fastjson writes public fields under their own
         * names.
         */
        public String app_package;
        public String app_version;
        public int app_version_code;
        public String ttid;
        public String taid;
        public String device_model;
        public String device_brand;
        public String os_version;
        public int os_api;
    }

    /**
     * TvhSysinfoUtil builds a new object on every call.
     */
    public interface ITvhSysinfo {
        @NonNull
        TvhSysinfo getTvhSysinfo();
    }
}
