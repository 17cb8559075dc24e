/*
 * An OkHttp interceptor that runs one request several times until it succeeds or the attempt limit
 * is reached, sleeping a random short time between attempts. The limit comes from remote config on
 * every call, defaults to 3, is capped at 10, and is forced to 0 for loopback URLs. A
 * non-successful response is retried and finally returned as it is, while I/O exceptions are
 * rethrown once the limit is exceeded. When the alternate-URL switch is on, each retry goes
 * through getReplaceRequest, which can move a request for the main video-info host to another
 * host.
 */
package com.yunos.tv.yingshi.boutique;

import android.text.TextUtils;
import android.util.Log;

import com.youku.tv.mws.provider.log.LogProviderProxy;
import com.yunos.tv.common.http.HttpRequestManager;
import com.yunos.tv.common.utils.SystemProp;
import com.yunos.tv.config.BusinessConfig;
import com.yunos.tv.config.OrangeConfig;
import com.yunos.tv.utils.SystemProUtils;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Locale;
import java.util.Random;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class OrangeControlRetryOKHttpInterceptor implements Interceptor {

    /**
     * Seeded once per interceptor and used only for the pause lengths in randomSleep.
     */
    private final Random random = new Random(System.currentTimeMillis());

    private static final String TAG = "OrangeOKHttpInterceptor";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = null;
        int tryCount = 0;
        int maxRetry = 3;//default max retry count is 3
        // Read on every intercept call, so a config change applies to the next request; "5" gives
        // 5, "15" is capped to 10, and "-1" keeps 3.
        String tmpConf = OrangeConfig.getInstance().getOrangeConfValue("yingshi_video_data_connect_retry_count", "3");
        if(!TextUtils.isEmpty(tmpConf)) {
            try {
                int tmpCnt = Integer.parseInt(tmpConf.trim());
                if(tmpCnt >= 0) {
                    maxRetry = Math.min(10, tmpCnt);
                }
            } catch (NumberFormatException e) {
                // a non-numeric value keeps the default
            }
        }
        String use_alternate = OrangeConfig.getInstance().getOrangeConfValue("yingshi_ups_use_alternate_url", "false");
        if (BusinessConfig.DEBUG) {
            // Debug builds let a system property override the remote switch.
            use_alternate = SystemProp.get("debug.ups.use_alternate", use_alternate);
            if (LogProviderProxy.isLoggable(Log.INFO)) {
                LogProviderProxy.i(TAG, " debug ups alternate: " + use_alternate);
            }
        }

        if (LogProviderProxy.isLoggable(Log.INFO)) {
            LogProviderProxy.i(TAG, "maxRetryCnt=" + maxRetry);
        }

        if(request != null && request.url() != null) {
            String url = request.url().toString();
            // Loopback URLs get exactly one attempt.
            if(!TextUtils.isEmpty(url) && url.startsWith("http://127.0.0.1:") && maxRetry > 0) {
                maxRetry = 0;//set max retry count to zero
                if (LogProviderProxy.isLoggable(Log.INFO)) {
                    LogProviderProxy.i(TAG, "local url!!! no retry!!! maxRetryCnt=" + 0);
                }
            }
        }

        do {
            Request newRequest = request;
            try {

                if ("true".equals(use_alternate)) {
                    if (tryCount > 0) {
                        // The retry is always rebuilt from the original request, so tryCount alone
                        // picks the host.
                        newRequest = getReplaceRequest(request, tryCount);
                    }

                    if (LogProviderProxy.isLoggable(Log.ERROR))
                        LogProviderProxy.e(TAG, "newRequest:" + newRequest.url().toString());
                }

                try {
                    // The previous unsuccessful response's body is closed so its connection is
                    // released before the next attempt.
                    if(response!=null && response.body()!=null) {
                        response.body().close();
                    }
                }catch(Throwable e){

                }
                response = chain.proceed(newRequest);
                tryCount++;
                // A non-2xx reply throws nothing, so it counts as an attempt and is retried; after
                // the last attempt it is returned to the caller.
                if (!response.isSuccessful()) {
                    if (LogProviderProxy.isLoggable(Log.ERROR))
                        LogProviderProxy.e(TAG, String.format(Locale.ENGLISH, "retry::Request cur_count: %d URL:%s"
                                , tryCount, request.url().toString()));

                    //sleep
                    randomSleep();
                } else {
                    if(LogProviderProxy.isLoggable(Log.INFO)){
                        LogProviderProxy.i(TAG,"proceed success");
                    }
                    break;
                }
            } catch (SocketTimeoutException socket_exception) {
                if (LogProviderProxy.isLoggable(Log.ERROR))
                    LogProviderProxy.e(TAG, "SocketTimeoutException" +
                            " when http request: " + request.url().toString() + " ", socket_exception);

                // time out: close the shared default client's idle connections. OkHttp itself
                // drops the connection that timed out; calls in flight are left alone.
                HttpRequestManager.getDefaultHttpClient().connectionPool().evictAll();

                tryCount++;

                // With maxRetry 3, the fourth failure makes tryCount 4 and the exception reaches
                // the caller.
                if(tryCount > maxRetry){
                    throw socket_exception;
                }

                //sleep
                randomSleep();
            } catch (IOException e) {
                if (LogProviderProxy.isLoggable(Log.ERROR)) {
                    LogProviderProxy.e(TAG, "error when http request: " + request.url().toString() + " ", e);
                }

                tryCount++;

                if(tryCount > maxRetry){
                    throw e;
                }

                //sleep
                randomSleep();
            } catch (Throwable e) {
                // any other failure ends the retry loop with the current response
                return response;
            }

            if (LogProviderProxy.isLoggable(Log.DEBUG))
                LogProviderProxy.d(TAG, "tryCount=" + tryCount + " maxRetryCnt=" + maxRetry);

            // With maxRetry 3, attempts run at tryCount 0 through 3, which is four calls in all;
            // with 0 there is one.
            if (tryCount > maxRetry) {
                break;
            }

        } while (true);
        return response;
    }

    /**
     * 产生[0,300)随机数，睡眠
     */
    private void randomSleep() {
        // Pause of 0 to 299 milliseconds.
        long sleepTime = random.nextInt(300);
        try {
            // An interrupt only cuts the pause short, and the retry loop carries on.
            Thread.sleep(sleepTime);
        } catch (InterruptedException e1) {

        }
    }

    private Request getReplaceRequest(Request request, int tryCount) {
        if (request == null) {
            if (LogProviderProxy.isLoggable(Log.ERROR))
                LogProviderProxy.e(TAG, "getReplaceRequest request null");
            return null;
        }
        // Hosts are swapped only against the online server environment.
        if (BusinessConfig.SERVER_TYPE != BusinessConfig.SERVER_TYPE_ONLINE) {
            if (LogProviderProxy.isLoggable(Log.ERROR))
                LogProviderProxy.e(TAG, "getReplaceRequest env ont online ,do nothing");
            return request;
        }
        // Only requests whose host equals the compliance domain of the main video-info host are
        // rewritten; any other host is sent unchanged.
        if (!request.url().host().equals(SystemProUtils.getComplianceDomain("ups.youku.com"))) {
            if (LogProviderProxy.isLoggable(Log.ERROR))
                LogProviderProxy.e(TAG, "getReplaceRequest not ups domain ,do nothing");
            return request;
        }
        Request.Builder builder = request.newBuilder();
        String replaceHost = null;
        // Odd tries (1, 3) use the license-specific alternate host, and even tries (2) go back to
        // the default host; for licenses other than 7 and 1, odd tries keep the original URL.
        if (tryCount % 2 == 1) {
            if (7 == BusinessConfig.getLicense())
                replaceHost = "ups.cp12.wasu.tv";
            else if (1 == BusinessConfig.getLicense())
                replaceHost = "ups.cp31.ott.cibntv.net";
            else {
                if (LogProviderProxy.isLoggable(Log.ERROR))
                    LogProviderProxy.e(TAG, "getReplaceRequest neither wasu licence nor cibn license");
            }
        } else {
            replaceHost = "ups.youku.com";
        }
        if (replaceHost == null) {
            return request;
        }
        return builder.url(request.url().newBuilder().host(replaceHost).build()).build();
    }
}
