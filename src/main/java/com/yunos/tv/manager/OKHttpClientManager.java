/*
 * Builds a new OkHttp client on each call. It first sets the HttpDns report flag through
 * reflection, then adds a logging interceptor whose verbosity follows BusinessConfig.DEBUG, an
 * OrangeControlRetryOKHttpInterceptor and a DnsLookupHelper resolver. On API level 19 and below it
 * also replaces the connection specs, so that both TLS 1.0 to 1.2 with all cipher suites and
 * cleartext connections are allowed.
 */
package com.yunos.tv.manager;

import android.os.Build;
import android.util.Log;

import com.spdu.httpdns.HttpDnsLog;
import com.spdu.httpdns.HttpDnsReport;
import com.youku.tv.mws.provider.log.LogProviderProxy;

import com.yunos.tv.config.BusinessConfig;
import com.yunos.tv.player.dns.DnsLookupHelper;
import com.yunos.tv.yingshi.boutique.OrangeControlRetryOKHttpInterceptor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;
import okhttp3.logging.HttpLoggingInterceptor;

public class OKHttpClientManager {

    /**
     * Delegates to the overload with trustAllCerts set to false.
     */
    public static OkHttpClient createHttpClient() {
        return createHttpClient(false);
    }


    public static OkHttpClient createHttpClient(boolean trustAllCerts) {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(
                new HttpLoggingInterceptor.Logger() {
                    @Override
                    public void log(String message) {
                        // Messages reach the log provider only when it accepts DEBUG, so the
                        // interceptor's output can still be suppressed at runtime whatever level
                        // is set below.
                        if (LogProviderProxy.isLoggable(Log.DEBUG)) {
                            LogProviderProxy.d("network.msg", message);
                        }
                    }
                });

        // Runs on every client creation; repeated calls just set the same static flag again.
        disableHttpDnsUTReport();
        boolean debug = BusinessConfig.DEBUG;
        // HEADERS logs request and response lines plus their headers in debug builds; BASIC logs
        // only the request and response lines.
        if (debug) {
            logging.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        } else {
            logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
        }

        OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();
        // Interceptors run in the order they are added, so logging wraps the retry interceptor and
        // records the outer call rather than each attempt made inside it.
        okHttpBuilder.addInterceptor(logging);
        okHttpBuilder.addInterceptor(new OrangeControlRetryOKHttpInterceptor());
        okHttpBuilder.dns(new DnsLookupHelper(BusinessConfig.getApplicationContext(), debug, 0));

        // Supplying a list replaces OkHttp's default specs, so the cleartext spec has to be
        // included or plain http URLs would be refused on these devices.
        if (Build.VERSION.SDK_INT <= 19) {//旧版本系统上显式启用 TLS 1.0 - 1.2 及明文连接
            List<ConnectionSpec> specs = new ArrayList<>();
            ConnectionSpec connectionSpecTLS = new ConnectionSpec.Builder(ConnectionSpec.COMPATIBLE_TLS)
                    .tlsVersions(TlsVersion.TLS_1_2, TlsVersion.TLS_1_1, TlsVersion.TLS_1_0)
                    .allEnabledCipherSuites()
                    .build();
            specs.add(connectionSpecTLS);
            ConnectionSpec connectionSpecCleartext = new ConnectionSpec.Builder(ConnectionSpec.CLEARTEXT)
                    .build();
            specs.add(connectionSpecCleartext);
            okHttpBuilder.connectionSpecs(specs);
        }
        return okHttpBuilder.build();
    }
    /**
     * 设置关闭HttpDns的UT上报
     */
    private static void disableHttpDnsUTReport() {
        try {
            HttpDnsLog.enableLog(true);
            // Sets the private static HttpDnsReport field "reported" to true; the target is null
            // because the field is static. If the field is missing or inaccessible, the error is
            // only logged and the client is still built.
            Field field = HttpDnsReport.class.getDeclaredField("reported");
            field.setAccessible(true);
            field.setBoolean((Object) null, true);
            if (LogProviderProxy.isLoggable(Log.INFO)) {
                LogProviderProxy.i("init.http", "Disable Httpdns reporting is finished");
            }
        } catch (IllegalAccessException e) {
            if (LogProviderProxy.isLoggable(Log.INFO)) {
                LogProviderProxy.i("init.http", "Disable Httpdns reporting is error");
            }
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            if (LogProviderProxy.isLoggable(Log.INFO)) {
                LogProviderProxy.i("init.http", "Disable Httpdns reporting is error");
            }
            e.printStackTrace();
        }
    }
}
