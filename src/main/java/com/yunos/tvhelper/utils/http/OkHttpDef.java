/*
 * Declares the callback kinds OkHttp dispatches on, the check a fastjson response class must
 * offer, and the per-request state OkHttp marks when a request is cancelled.
 */
package com.yunos.tvhelper.utils.http;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import org.json.JSONObject;

public class OkHttpDef {

    /**
     * A response object parsed from JSON by fastjson; an invalid one is handed on as null.
     */
    public interface IOkHttpDo {
        boolean checkValid();
    }

    /**
     * What OkHttp hands a response to. A failed request (no response, an HTTP error, a body that
     * doesn't parse) gives null. The Json and FastJson forms are called on the main thread and
     * not after cancel; the WorkerThread form is called on the request's thread with the open
     * response, which is closed when it returns.
     */
    public interface IOkHttpCb {

        interface IOkHttpJsonCb extends IOkHttpCb {
            void onHttpResp(Request req, JSONObject jsonResp, Object userData);
        }

        interface IOkHttpFastJsonCb<T extends IOkHttpDo> extends IOkHttpCb {
            void onHttpResp(Request req, T resp);

            Class<T> getRespCls();
        }

        interface IOkHttpWorkerThreadCb extends IOkHttpCb {
            /**
             * OkHttp calls this three-argument form; a worker-thread callback that doesn't need
             * userData can override the two-argument one instead.
             */
            default void onHttpResp(Request req, Response resp, Object userData) {
                onHttpResp(req, resp);
            }

            default void onHttpResp(Request req, Response resp) {
            }
        }
    }

    /**
     * The state of the request a callback waits for.
     */
    public static class ReqStat {
        /**
         * Volatile because cancel sets the flag on the caller's thread while OkHttp's threads and
         * the main thread read it.
         */
        private volatile boolean mCanceling;

        /**
         * Package-private, so only OkHttp can mark a request canceling; nothing ever clears the
         * flag.
         */
        void setCanceling() {
            mCanceling = true;
        }

        public boolean isCanceling() {
            return mCanceling;
        }
    }
}
