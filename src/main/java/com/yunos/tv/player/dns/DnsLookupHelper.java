/*
 * Resolves host names to IP addresses for okhttp, either as a list of InetAddress through lookup()
 * or as a single address string through getIpByDns(). Both entry points run the same chain: IP
 * literals and debug overrides return at once, then the HTTP DNS path (the HttpDnsService SDK when
 * DnsConfig selects it, otherwise the HttpDns SDK), then AMDC through HttpDnsAdapter, and finally
 * the system resolver. DnsConfig switches decide which stages run and whether each one answers
 * from a static cache while refreshing it on ThreadPool. The caches and success counters are
 * static, so all instances share them, and getDnsSucCount() reads and clears the counters.
 */
package com.yunos.tv.player.dns;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import anet.channel.strategy.HttpDnsAdapter;

import com.alibaba.sdk.android.httpdns.HttpDnsService;
import com.spdu.httpdns.HttpDns;
import com.spdu.httpdns.HttpDnsLog;
import com.yunos.tv.common.common.ThreadPool;
import com.yunos.tv.common.common.YLog;
import com.yunos.tv.common.utils.DebugConfig;
import com.yunos.tv.common.utils.DnsUtils;
import com.yunos.tv.common.utils.SystemUtil;
import com.yunos.tv.config.OrangeConfig;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

import okhttp3.Dns;

import org.json.JSONObject;

/**
 * DnsLookupHelper provides:
 * <p/>
 * 1. initialization of DNSLookupService.
 * 2. the lookup() method that conforms to the Dns behavior for internal use by okhttp.
 * <p/>
 * It also keeps success statistics (total and per domain) for the change-ip lookups,
 * the new HttpDns SDK, the old HttpDns SDK and AMDC.
 */
public class DnsLookupHelper implements Dns {

    /**
     * Debug-only overrides from host name to address, consulted by lookup() and getIpByDns() only
     * when isDebug is true; this is a plain HashMap and is filled through addDomainMap().
     */
    public static Map<String, String> stDomainMap = new HashMap<String, String>();
    /**
     * Process-wide totals; increaseIpCount() picks the pair by type code: 0 for the overall chain,
     * 1 for HttpDnsService, 2 for HttpDns and 3 for AMDC.
     */
    private static AtomicLong mChangeCount = new AtomicLong(0);
    private static AtomicLong mChangeSuc = new AtomicLong(0);
    private static AtomicLong mHdnsOldCount = new AtomicLong(0);
    private static AtomicLong mHdnsOldSuc = new AtomicLong(0);
    private static AtomicLong mHdnsNewCount = new AtomicLong(0);
    private static AtomicLong mHdnsNewSuc = new AtomicLong(0);
    private static AtomicLong mHdnsNewSdkSuc = new AtomicLong(0);
    private static AtomicLong mAmdcCount = new AtomicLong(0);
    private static AtomicLong mAmdcSuc = new AtomicLong(0);
    /**
     * Per-host-name copies of the totals, keyed by the exact host string passed in; entries are
     * never removed, only zeroed by getDnsSucCount().
     */
    private static ConcurrentHashMap<String, ChangeIpSuc> mChangeIpSuc = new ConcurrentHashMap<String, ChangeIpSuc>();

    /**
     * One set of attempt/success counters for a single host name, mirroring the static totals
     * field for field.
     */
    private static class ChangeIpSuc {
        private AtomicLong mChangeCount = new AtomicLong(0);
        private AtomicLong mChangeSuc = new AtomicLong(0);
        private AtomicLong mHdnsOldCount = new AtomicLong(0);
        private AtomicLong mHdnsOldSuc = new AtomicLong(0);
        private AtomicLong mHdnsNewCount = new AtomicLong(0);
        private AtomicLong mHdnsNewSuc = new AtomicLong(0);
        private AtomicLong mHdnsNewSdkSuc = new AtomicLong(0);
        private AtomicLong mAmdcCount = new AtomicLong(0);
        private AtomicLong mAmdcSuc = new AtomicLong(0);
    }

    /**
     * Passes isHttpDnsAsync as true, so through this overload a type 1 success lands in
     * mHdnsNewSuc, never in mHdnsNewSdkSuc.
     */
    private static void increaseIpCount(String domain, boolean isCount, int type) {
        increaseIpCount(domain, isCount, type, true);
    }

    /**
     * Adds one to an attempt counter (isCount true) or a success counter (isCount false) for the
     * given type code, first in the totals and then in the host's own entry. For type 1, a success
     * with isHttpDnsAsync false goes to the SDK-direct counter instead; e.g. (host, false, 1,
     * false) bumps mHdnsNewSdkSuc, while (host, false, 1) bumps mHdnsNewSuc. Any other type code
     * changes nothing.
     */
    private static void increaseIpCount(String domain, boolean isCount, int type, boolean isHttpDnsAsync) {
        if (type == 0) {
            if (isCount) {
                mChangeCount.incrementAndGet();
            } else {
                mChangeSuc.incrementAndGet();
            }
        } else if (type == 1) {
            // a direct success of the new SDK is counted separately
            if (!isCount && !isHttpDnsAsync) {
                mHdnsNewSdkSuc.incrementAndGet();
            } else {
                if (isCount) {
                    mHdnsNewCount.incrementAndGet();
                } else {
                    mHdnsNewSuc.incrementAndGet();
                }
            }
        } else if (type == 2) {
            if (isCount) {
                mHdnsOldCount.incrementAndGet();
            } else {
                mHdnsOldSuc.incrementAndGet();
            }
        } else if (type == 3) {
            if (isCount) {
                mAmdcCount.incrementAndGet();
            } else {
                mAmdcSuc.incrementAndGet();
            }
        }
        // An empty domain still updates the totals above but gets no per-host entry.
        if (!TextUtils.isEmpty(domain)) {
            ChangeIpSuc changeIpSuc = mChangeIpSuc.get(domain);
            // The host entry is created on first use, so any name that reaches the counters gets
            // an entry.
            if (changeIpSuc == null) {
                changeIpSuc = new ChangeIpSuc();
                mChangeIpSuc.put(domain, changeIpSuc);
            }
            if (type == 0) {
                if (isCount) {
                    changeIpSuc.mChangeCount.incrementAndGet();
                } else {
                    changeIpSuc.mChangeSuc.incrementAndGet();
                }
            } else if (type == 1) {
                // a direct success of the new SDK is counted separately
                if (!isCount && !isHttpDnsAsync) {
                    changeIpSuc.mHdnsNewSdkSuc.incrementAndGet();
                } else {
                    if (isCount) {
                        changeIpSuc.mHdnsNewCount.incrementAndGet();
                    } else {
                        changeIpSuc.mHdnsNewSuc.incrementAndGet();
                    }
                }
            } else if (type == 2) {
                if (isCount) {
                    changeIpSuc.mHdnsOldCount.incrementAndGet();
                } else {
                    changeIpSuc.mHdnsOldSuc.incrementAndGet();
                }
            } else if (type == 3) {
                if (isCount) {
                    changeIpSuc.mAmdcCount.incrementAndGet();
                } else {
                    changeIpSuc.mAmdcSuc.incrementAndGet();
                }
            }
        }
    }

    /**
     * Builds a report of all counters since the last call: nine "other_" total keys plus
     * "other_domains", a JSON object string mapping each host name to its nine counters. Any
     * exception makes it return null, so callers must accept null.
     */
    public static HashMap<String, String> getDnsSucCount() {
        HashMap<String, String> hashMap = null;
        try {
            // getAndSet(0) reads and clears each counter, so every report holds only what was
            // counted since the previous call; e.g. 5 attempts and 4 successes give
            // other_changeCount=5 and other_changeSuc=4, and an immediate second call reports 0
            // for both.
            long changeCount = mChangeCount.getAndSet(0);
            long changeSuc = mChangeSuc.getAndSet(0);
            long hdnsNewCount = mHdnsNewCount.getAndSet(0);
            long hdnsNewSuc = mHdnsNewSuc.getAndSet(0);
            long hdnsNewSdkSuc = mHdnsNewSdkSuc.getAndSet(0);
            long hdnsOldCount = mHdnsOldCount.getAndSet(0);
            long hdnsOldSuc = mHdnsOldSuc.getAndSet(0);
            long amdcCount = mAmdcCount.getAndSet(0);
            long amdcSuc = mAmdcSuc.getAndSet(0);
            hashMap = new HashMap<String, String>();
            hashMap.put("other_changeCount", String.valueOf(changeCount));
            hashMap.put("other_changeSuc", String.valueOf(changeSuc));
            hashMap.put("other_hdnsNewCount", String.valueOf(hdnsNewCount));
            hashMap.put("other_hdnsNewSuc", String.valueOf(hdnsNewSuc));
            hashMap.put("other_hdnsNewSdkSuc", String.valueOf(hdnsNewSdkSuc));
            hashMap.put("other_hdnsOldCount", String.valueOf(hdnsOldCount));
            hashMap.put("other_hdnsOldSuc", String.valueOf(hdnsOldSuc));
            hashMap.put("other_amdcCount", String.valueOf(amdcCount));
            hashMap.put("other_amdcSuc", String.valueOf(amdcSuc));
            JSONObject jsonObjectTotal = new JSONObject();
            Iterator<Map.Entry<String, ChangeIpSuc>> iterator = mChangeIpSuc.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, ChangeIpSuc> entry = iterator.next();
                String domain = entry.getKey();
                ChangeIpSuc value = entry.getValue();
                if (value == null) {
                    continue;
                }
                // Host entries are zeroed rather than removed, so once a host has been counted it
                // appears in every later report, with zeros if it saw no lookups.
                changeCount = value.mChangeCount.getAndSet(0);
                changeSuc = value.mChangeSuc.getAndSet(0);
                hdnsNewCount = value.mHdnsNewCount.getAndSet(0);
                hdnsNewSuc = value.mHdnsNewSuc.getAndSet(0);
                hdnsNewSdkSuc = value.mHdnsNewSdkSuc.getAndSet(0);
                hdnsOldCount = value.mHdnsOldCount.getAndSet(0);
                hdnsOldSuc = value.mHdnsOldSuc.getAndSet(0);
                amdcCount = value.mAmdcCount.getAndSet(0);
                amdcSuc = value.mAmdcSuc.getAndSet(0);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("changeCount", changeCount);
                jsonObject.put("changeSuc", changeSuc);
                jsonObject.put("hdnsNewCount", hdnsNewCount);
                jsonObject.put("hdnsNewSuc", hdnsNewSuc);
                jsonObject.put("hdnsNewSdkSuc", hdnsNewSdkSuc);
                jsonObject.put("hdnsOldCount", hdnsOldCount);
                jsonObject.put("hdnsOldSuc", hdnsOldSuc);
                jsonObject.put("amdcCount", amdcCount);
                jsonObject.put("amdcSuc", amdcSuc);
                jsonObjectTotal.put(domain, jsonObject);
            }
            // The per-host data is sent as one JSON string because the returned map holds only
            // string values.
            hashMap.put("other_domains", jsonObjectTotal.toString());
            return hashMap;
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Puts a debug override into stDomainMap; it only takes effect when isDebug is true.
     */
    public static void addDomainMap(String domain, String ip) {
        stDomainMap.put(domain, ip);
    }

    /**
     * Used as the log tag and also as the tag whose Log.isLoggable(VERBOSE) state turns the SDK
     * logs on or off after a successful resolve.
     */
    protected final String TAG = "HDNS2";

    // Options for DNSLookupService
    protected HttpDnsService hdns_client = null;

    /**
     * isDebug enables the stDomainMap/SystemUtil overrides; isDebugLog enables the detailed cache
     * logging in the resolver methods.
     */
    protected boolean isDebug = false;
    protected boolean isDebugLog = false;

    /**
     * A delay of 0 sets up both HTTP DNS SDKs synchronously in the constructor.
     */
    public DnsLookupHelper(final Context context, final boolean enable_log) {
        this(context, enable_log, 0);
    }

    /**
     * @param context         It is recommended to pass in the global context
     * @param enable_log      Whether to open the log model
     * @param initHDNSDelayed Delayed initialization of DNSLookupService，unit in milliseconds
     */
    public DnsLookupHelper(final Context context, final boolean enable_log, int initHDNSDelayed) {
        // With a positive delay, setup runs later on ThreadPool, and hdns_client stays null until
        // then; during that window, the HttpDnsService path returns null and resolution moves on
        // to AMDC or the system resolver.
        if (initHDNSDelayed <= 0) {
            initHDNService(context, enable_log);
        } else {
            ThreadPool.schedule(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    initHDNService(context, enable_log);
                    return null;
                }
            }, initHDNSDelayed, TimeUnit.MILLISECONDS);
        }
        // Set right away, whatever the setup delay, so debug overrides work from the first lookup.
        this.isDebug = DebugConfig.getLocalDebugSwitch("debug.ottsdk.dns_host", false);
        this.isDebugLog = enable_log;
    }

    /**
     * Sets up both SDKs with the same pre-resolve list from getPreloadHDnsList(). hdns_client is
     * assigned only when DnsUtils returns a service, so it can remain null; HttpDnsService is also
     * told to pre-resolve again after network changes and to keep cached IPs.
     */
    private void initHDNService(Context context, final boolean enable_log) {
        HttpDnsService httpDns = DnsUtils.getService(context);
        if (httpDns != null) {
            httpDns.setLogEnabled(enable_log);
            this.hdns_client = httpDns;
            ArrayList<String> hosts = new ArrayList<String>();
            hosts.addAll(Arrays.asList(getPreloadHDnsList()));
            this.hdns_client.setPreResolveHosts(hosts);
            this.hdns_client.setPreResolveAfterNetworkChanged(true);
            this.hdns_client.setCachedIPEnabled(true);
        }
        // The HttpDns SDK is set up independently of the first one, so it is ready even when
        // DnsUtils returns no service.
        com.spdu.httpdns.HttpDns httpDns2 = HttpDns.getInstance();
        if (httpDns2 != null) {
            httpDns2.enableHttpdnsLog(enable_log);
            ArrayList<String> hosts = new ArrayList<String>();
            hosts.addAll(Arrays.asList(getPreloadHDnsList()));
            httpDns2.setHosts(hosts);

            // The application context is passed rather than the given context, so the SDK holds no
            // reference to a shorter-lived context.
            httpDns2.setHttpDnsContext(context.getApplicationContext());
            HttpDns.turnOnPersistenceStorage();
        }
    }

    /**
     * supply a domain list to preload
     */
    protected String[] getPreloadHDnsList() {
        // Host names given to both SDKs to resolve ahead of time. A new array is built on each
        // call, and the method is protected, so a subclass can return its own list.
        return new String[]{
                "galitv.alicdn.com",
                "wwc.alicnd.com",
                "cn-vmc-images.alicdn.com",
                "ups.cp12.wasu.tv",
                "ups.youku.com",
                "ups.cp31.ott.cibntv.net",
                "vali.cp12.wasu.tv",
                "vali.cp31.ott.cibntv.net",
                "valipl.cp12.wasu.tv",
                "valipl.cp31.ott.cibntv.net",
                "pl-ali.youku.com",
                "pl.cp12.wasu.tv",
                "pl.cp31.ott.cibntv.net",
                "valipl-vip.cp12.wasu.tv",
                "valipl-vip.cp31.ott.cibntv.net",
                "cibn.api.3g.cp31.ott.cibntv.net",
                "lvo.cp31.ott.cibntv.net",
                "lvo.cp12.wasu.tv",
                "vali-bk.cp12.wasu.tv",
                "valipl-bk.cp12.wasu.tv",
                "vali-bk.cp31.ott.cibntv.net",
                "valipl-bk.cp31.ott.cibntv.net",
                "liangcang-material.alicdn.com",
                "ykpic.alicdn.com",
                "r1.cp31.ott.cibntv.net",
                "pl.youku.com",
                "stun.cp12.wasu.tv",
                "stun.cp12.ott.cibntv.net"
        };
    }

    /**
     * Implements okhttp's Dns contract. Returns the first non-empty answer of HTTP DNS, then AMDC,
     * then the system resolver, each converted with InetAddress.getByName; an UnknownHostException
     * from that conversion or from Dns.SYSTEM propagates to okhttp.
     */
    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        if (YLog.isEnable()) {
            YLog.d(TAG, "lookup() called with: hostname = [" + hostname + "]");
        }

        // An empty host name gives null, not an empty list or an exception.
        if (TextUtils.isEmpty(hostname)) {
            return null;
        }

        // When local DNS has priority and the remote flag "okhttp_local_dns_domain" is enabled,
        // the system resolver is the only source: no counters, no HTTP DNS, no fallback.
        if (DnsConfig.getInstance().isLocalDnsPriority() &&
                OrangeConfig.getInstance().isEnableString("okhttp_local_dns_domain", "true")) {
            try {
                // Dns.SYSTEM throws UnknownHostException itself for unknown hosts; only a
                // SecurityException is turned into one here.
                List<InetAddress> list = Dns.SYSTEM.lookup(hostname);
                YLog.e(TAG, "HTTP DNS local Dns priority: local DNS: " + hostname + " -> " + list);
                return list;
            } catch (SecurityException e) {
                YLog.e(TAG, "SYSTEM DNS failed: fallback to local DNS: " + hostname, e);
                throw new UnknownHostException(hostname);
            }
        }

        boolean isIpNeedDns = DnsConfig.getInstance().isIpNeedDns();
        if (isIP(hostname) && !isIpNeedDns) {
            if (YLog.isEnable()) {
                YLog.i(TAG, "IP DNS Success:  " + hostname + " -> " + hostname);
            }
            List<InetAddress> addressList = new ArrayList<InetAddress>();
            // InetAddress.getByName parses a literal address without a network query.
            addressList.add(InetAddress.getByName(hostname));
            return addressList;
        }

        // Debug override: a value from stDomainMap wins, otherwise SystemUtil.get(hostname) is
        // used, and a non-empty result is returned directly without touching the counters.
        if (isDebug) {
            if (!TextUtils.isEmpty(hostname)) {
                String hostAddress = null;
                if (stDomainMap.containsKey(hostname)) {
                    hostAddress = stDomainMap.get(hostname);
                } else {
                    hostAddress = SystemUtil.get(hostname);
                }
                if (!TextUtils.isEmpty(hostAddress)) {
                    Log.i(TAG, hostname + " host=" + hostAddress);
                    List<InetAddress> addressList = new ArrayList<InetAddress>();
                    addressList.add(InetAddress.getByName(hostAddress));
                    return addressList;
                }
            }
        }
        // One type 0 attempt per call that reaches the resolver chain; a success is counted at
        // most once more below.
        increaseIpCount(hostname, true, 0);

        boolean isNeedHttpDns = DnsConfig.getInstance().isNeedHttpDns();
        boolean isNeedNetworkDns = DnsConfig.getInstance().isNeedNetworkDns();

        List<String> list = null;
        // The HTTP DNS result is kept even if empty; an empty or null list counts as a miss in the
        // next check.
        if (isNeedHttpDns) {
            list = getIpFromDomainNameByHttpdns(hostname);
            if (YLog.isEnable()) {
                YLog.i(TAG, "HTTP DNS Success:  " + hostname + " -> " + list);
            }
        }

        // AMDC is asked only when HTTP DNS was disabled or produced nothing.
        if (list == null || list.size() == 0) {
            if (isNeedNetworkDns) {
                list = getIpFromDomainNameByAMDC(hostname);
                if (YLog.isEnable()) {
                    YLog.i(TAG, "NETWORK DNS Success:  " + hostname + " -> " + list);
                }
            }
        }

        // Every returned string is converted in order; one entry that InetAddress.getByName
        // rejects throws UnknownHostException out of lookup().
        if (list != null && list.size() > 0) {
            List<InetAddress> addressList = new ArrayList<InetAddress>();
            for (String ipaddress : list) {
                addressList.add(InetAddress.getByName(ipaddress));
            }

            // 根据日志级别开关httpdns日志
            if (DnsConfig.getInstance().isUseAliyunDnssdk()) {
                // Syncs the active SDK's logging with whether TAG is loggable at VERBOSE, as set
                // for TAG on the device.
                if (this.hdns_client != null) {
                    if (Log.isLoggable(TAG, Log.VERBOSE)) {
                        this.hdns_client.setLogEnabled(true);
                    } else {
                        this.hdns_client.setLogEnabled(false);
                    }
                }
            } else {
                if (Log.isLoggable(TAG, Log.VERBOSE)) {
                    HttpDnsLog.enableLog(true);
                } else {
                    HttpDnsLog.enableLog(false);
                }
            }
            // Counts the type 0 success paired with the attempt counted before the chain.
            increaseIpCount(hostname, false, 0);
            return addressList;
        } else {
            // Last resort: the system resolver, through the local cache when enabled.
            // getIpFromDomainNameByLocalDns catches its own exceptions and returns null.
            try {
                List<InetAddress> addressList = new ArrayList<InetAddress>();
                List<String> ips = getIpFromDomainNameByLocalDns(hostname);
                // When the system resolver also finds nothing, no success is counted and an empty
                // list is returned rather than an exception.
                if (ips != null && ips.size() > 0) {
                    increaseIpCount(hostname, false, 0);
                    for (String ip : ips) {
                        addressList.add(InetAddress.getByName(ip));
                    }
                }
                YLog.e(TAG, "HTTP DNS failed: fallback to local DNS: " + hostname + " -> " + addressList);
                return addressList;
            } catch (SecurityException e) {
                YLog.e(TAG, "SYSTEM DNS failed: fallback to local DNS: " + hostname, e);
                throw new UnknownHostException(hostname);
            }
        }
    }

    /**
     * Checks by pattern only, with no network access, whether addr is a dotted IPv4 address or an
     * IPv6 address in full or "::"-compressed form.
     */
    private boolean isIP(String addr) {
        if (TextUtils.isEmpty(addr)) {
            return false;
        }
        // check valid ipv4
        if (Pattern.matches("((25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d)))\\.){4}", addr + ".")) {
            return true;
        }
        // check valid ipv6 (0:0:0:0:0:0:0:0 == ::)
        if ("::".equals(addr)) {
            return true;
        }
        // 0:0:0:0:0:0:0:0
        if (Pattern.matches("(([\\da-fA-F]{1,4}):){8}", addr + ":")) {
            // Full IPv6: a ":" is appended and exactly eight hex groups of 1–4 digits must follow,
            // e.g. "0:0:0:0:0:0:0:0".
            return true;
        }

        // Compressed IPv6: only one "::" is allowed, giving exactly two parts, and the parts are
        // joined with a single ":". For "::1", the first part is empty, so the text checked is
        // just "1".
        String[] ips = (addr.split("::"));
        if (ips.length == 2) {
            StringBuilder sb = new StringBuilder();
            if (ips[0] != null && ips[0].length() > 0) {
                sb.append(ips[0]).append(":");
            }
            sb.append(ips[1]);
            String ipv6 = sb.toString();
            // 0:0:0:0:0:0:0 | ff12:fc0:1ec0::4510
            if (Pattern.matches("(([\\da-fA-F]{1,4}):){1,7}", (ipv6 + ":"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same chain as lookup(), but without the local-priority branch, and it returns only the first
     * address as a string, or null when nothing resolves or the system fallback throws.
     */
    public String getIpByDns(String hostname) {
        if (YLog.isEnable()) {
            YLog.d(TAG, "getIpByDns() called with: hostname = [" + hostname + "]");
        }

        if (TextUtils.isEmpty(hostname)) {
            return null;
        }

        boolean isIpNeedDns = DnsConfig.getInstance().isIpNeedDns();
        // An IP literal comes back unchanged as the answer.
        if (isIP(hostname) && !isIpNeedDns) {
            if (YLog.isEnable()) {
                YLog.i(TAG, "IP DNS Success:  " + hostname + " -> " + hostname);
            }
            return hostname;
        }

        if (isDebug) {
            if (!TextUtils.isEmpty(hostname)) {
                String hostAddress = null;
                if (stDomainMap.containsKey(hostname)) {
                    hostAddress = stDomainMap.get(hostname);
                } else {
                    hostAddress = SystemUtil.get(hostname);
                }
                if (!TextUtils.isEmpty(hostAddress)) {
                    Log.i(TAG, hostname + " host=" + hostAddress);
                    return hostAddress;
                }
            }
        }
        // Counted like lookup(); the success below is counted only when the chosen first entry is
        // non-empty.
        increaseIpCount(hostname, true, 0);

        boolean isNeedHttpDns = DnsConfig.getInstance().isNeedHttpDns();
        boolean isNeedNetworkDns = DnsConfig.getInstance().isNeedNetworkDns();

        List<String> list = null;
        if (isNeedHttpDns) {
            list = getIpFromDomainNameByHttpdns(hostname);
            if (YLog.isEnable()) {
                YLog.i(TAG, "HTTP DNS Success:  " + hostname + " -> " + list);
            }
        }

        if (list == null || list.size() == 0) {
            if (isNeedNetworkDns) {
                list = getIpFromDomainNameByAMDC(hostname);
                if (YLog.isEnable()) {
                    YLog.i(TAG, "NETWORK DNS Success:  " + hostname + " -> " + list);
                }
            }
        }

        if (list != null && list.size() > 0) {
            if (DnsConfig.getInstance().isUseAliyunDnssdk()) {
                if (this.hdns_client != null) {
                    if (Log.isLoggable(TAG, Log.VERBOSE)) {
                        this.hdns_client.setLogEnabled(true);
                    } else {
                        this.hdns_client.setLogEnabled(false);
                    }
                }
            } else {
                if (Log.isLoggable(TAG, Log.VERBOSE)) {
                    HttpDnsLog.enableLog(true);
                } else {
                    HttpDnsLog.enableLog(false);
                }
            }
            // Only the first entry is checked and returned; any other addresses from the stage are
            // dropped.
            if (!TextUtils.isEmpty(list.get(0))) {
                increaseIpCount(hostname, false, 0);
            }
            return list.get(0);
        } else {
            // The system fallback gives the first address, or null when it finds none.
            try {
                List<String> ips = getIpFromDomainNameByLocalDns(hostname);
                YLog.e(TAG, "HTTP DNS failed: fallback to local DNS: " + hostname + " -> " + ips);
                if (ips != null && ips.size() > 0) {
                    if (!TextUtils.isEmpty(ips.get(0))) {
                        increaseIpCount(hostname, false, 0);
                    }
                    return ips.get(0);
                } else {
                    return null;
                }
            } catch (Throwable e) {
                YLog.e(TAG, "SYSTEM DNS failed: fallback to local DNS: " + hostname, e);
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 通过域名获取到IP（HttpDns）
     *
     * @param domainname 域名
     * @return 返回ip
     */
    public List<String> getIpFromDomainNameByHttpdns(final String domainname) {
        // Resolves through whichever SDK DnsConfig selects and returns a list or null. The HttpDns
        // SDK yields at most one IP and can follow a cache-then-refresh scheme; the HttpDnsService
        // SDK may return several and falls back to the last non-empty answer for that host.
        // Exceptions are logged and give null.
        String ip = null;
        try {
            // hdns_client is needed only for the HttpDnsService path, which returns null while
            // setup is pending or has not produced a client.
            if (DnsConfig.getInstance().isUseAliyunDnssdk()) {
                if (hdns_client == null) {
                    YLog.e(TAG, "getIpFromDomainNameByHttpdns no client");
                    return null;
                }
            }
            if (TextUtils.isEmpty(domainname)) {
                YLog.e(TAG, "getIpFromDomainNameByHttpdns Domain is null.");
                return null;
            }
            if (!DnsConfig.getInstance().isUseAliyunDnssdk()) {
                // 使用异步模式：优先取缓存，后台刷新
                if (DnsConfig.getInstance().isHttpDnsAsync()) {
                    // Async mode: a cached IP is returned at once and refreshed in the background,
                    // so callers may get a value that is one refresh old.
                    ip = sHttpDnsDomIPMap.get(domainname);
                    if (isDebugLog && YLog.isEnable()) {
                        YLog.d(TAG, "getIpFromDomainNameByHttpdns 1 cache Domain:" + domainname + " ,IP : " + ip);
                    }
                    if (TextUtils.isEmpty(ip)) {
                        // On a cache miss, the SDK is asked synchronously on the calling thread,
                        // and the answer is cached for later calls.
                        ip = HttpDns.getInstance().getIpByHttpDns(domainname);
                        increaseIpCount(domainname, true, 2);
                        if (!TextUtils.isEmpty(ip)) {
                            increaseIpCount(domainname, false, 2);
                            sHttpDnsDomIPMap.put(domainname, ip);
                        } else {
                            // A failed answer clears the entry, so the next call queries
                            // synchronously instead of reusing an old IP.
                            sHttpDnsDomIPMap.remove(domainname);
                        }
                        if (isDebugLog && YLog.isEnable()) {
                            YLog.d(TAG, "getIpFromDomainNameByHttpdns 2 cache Domain:" + domainname + " ,IP : " + ip);
                        }
                    } else {
                        // Each cache hit queues one refresh, so the type 2 counters include
                        // background refreshes as well as direct caller requests.
                        ThreadPool.execute(new Runnable() {
                            @Override
                            public void run() {
                                String ip = HttpDns.getInstance().getIpByHttpDns(domainname);
                                increaseIpCount(domainname, true, 2);
                                if (!TextUtils.isEmpty(ip)) {
                                    increaseIpCount(domainname, false, 2);
                                    sHttpDnsDomIPMap.put(domainname, ip);
                                } else {
                                    sHttpDnsDomIPMap.remove(domainname);
                                }
                                if (isDebug && YLog.isEnable()) {
                                    YLog.d(TAG, "refresh Http Dns Domain:" + domainname + " ,IP : " + ip);
                                }
                            }
                        });
                    }
                } else {
                    // 使用同步模式
                    ip = HttpDns.getInstance().getIpByHttpDns(domainname);
                    // Sync mode: no cache is read or written; each call asks the SDK and counts
                    // one attempt plus a success if it got an IP.
                    increaseIpCount(domainname, true, 2);
                    if (!TextUtils.isEmpty(ip)) {
                        increaseIpCount(domainname, false, 2);
                    }
                }

                if (isDebugLog && YLog.isEnable()) {
                    YLog.d(TAG, "getIpFromDomainNameByHttpdns Domain:" + domainname + " ,IP : " + ip);
                }
                // The HttpDns path returns null or a one-element list.
                if (TextUtils.isEmpty(ip)) {
                    return null;
                } else {
                    List<String> ips = new ArrayList<String>();
                    ips.add(ip);
                    return ips;
                }
            } else {
                // A non-empty answer replaces the stored answer for this host; that store is never
                // cleared, so the last good answer stays usable.
                String[] ips = hdns_client.getIpsByHostAsync(domainname);
                if (ips != null && ips.length != 0) {
                    sHttpDnsIpForNewSdk.put(domainname, ips);
                    // Counts a success that came straight from the SDK, not from the stored
                    // fallback.
                    increaseIpCount(domainname, false, 1, false);
                } else {
                    // SDK未返回结果时使用上次缓存的IP
                    ips = sHttpDnsIpForNewSdk.get(domainname);
                }

                // The attempt is counted after the fallback so that each call adds exactly one
                // type 1 attempt.
                increaseIpCount(domainname, true, 1);
                if (isDebugLog && YLog.isEnable()) {
                    YLog.d(TAG, "getIpFromDomainNameByHttpdns Domain:" + domainname + " ,IP : " + Arrays.toString(ips));
                }

                if (ips == null || ips.length <= 0) {
                    return null;
                } else {
                    // Successes here include answers from the stored fallback; e.g. the SDK
                    // returns nothing but an earlier answer exists: attempts +1, mHdnsNewSuc +1,
                    // mHdnsNewSdkSuc +0.
                    increaseIpCount(domainname, false, 1);
                    return Arrays.asList(ips);
                }
            }
        } catch (Exception e) {
            // Any exception, including one from the SDK, is logged and gives null, so the chain
            // moves on to AMDC or the system resolver.
            e.printStackTrace();
            YLog.e(TAG, "getIpFromDomainNameByHttpdns Exception:" + e.getMessage());
        }
        return null;
    }

    /**
     * Static caches shared by all instances and background refreshes, keyed by the exact host
     * string: one IP per host from the HttpDns SDK.
     */
    static ConcurrentHashMap<String, String> sHttpDnsDomIPMap = new ConcurrentHashMap<String, String>();
    /**
     * Last non-empty HttpDnsService answer per host, read when the SDK returns nothing.
     */
    static ConcurrentHashMap<String, String[]> sHttpDnsIpForNewSdk = new ConcurrentHashMap<String, String[]>();
    /**
     * AMDC answers per host, used only in AMDC async mode.
     */
    static ConcurrentHashMap<String, List<String>> sNetworkDomIPMap = new ConcurrentHashMap<String, List<String>>();
    /**
     * System resolver answers per host, used only in local-DNS async mode.
     */
    static ConcurrentHashMap<String, List<String>> sLocalDomIPMap = new ConcurrentHashMap<String, List<String>>();

    /**
     * 通过域名动态获取IP（网络解析库）
     */
    public List<String> getIpFromDomainNameByAMDC(final String domainname) {
        // AMDC stage with the same cache-then-refresh scheme as the HttpDns path, under
        // DnsConfig.isAmdcAsync(), counting type 3 attempts and successes. It may return null, or
        // an empty list when AMDC knows no origin.
        try {
            if (TextUtils.isEmpty(domainname)) {
                YLog.e(TAG, "getIpFromDomainNameByHttpdns Domain is null.");
                return null;
            }

            List<String> ips;
            if (DnsConfig.getInstance().isAmdcAsync()) {
                // A cached list is returned at once while a background task replaces or removes
                // it.
                ips = sNetworkDomIPMap.get(domainname);
                if (isDebugLog && YLog.isEnable()) {
                    YLog.d(TAG, "getIpFromDomainNameByNetWork 1 cache Domain:" + domainname + " ,IP : " + ips);
                }
                if (ips == null || ips.size() == 0) {
                    ips = getIpsByAMDC(domainname);
                    increaseIpCount(domainname, true, 3);
                    if (ips != null && ips.size() > 0) {
                        increaseIpCount(domainname, false, 3);
                        sNetworkDomIPMap.put(domainname, ips);
                    } else {
                        sNetworkDomIPMap.remove(domainname);
                    }
                    if (isDebugLog && YLog.isEnable()) {
                        YLog.d(TAG, "getIpFromDomainNameByNetWork 2 cache Domain:" + domainname + " ,IP : " + ips);
                    }
                } else {
                    // Each cache hit queues one refresh, which also adds to the type 3 counters.
                    ThreadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            List<String> ips = getIpsByAMDC(domainname);
                            increaseIpCount(domainname, true, 3);
                            if (ips != null && ips.size() > 0) {
                                increaseIpCount(domainname, false, 3);
                                sNetworkDomIPMap.put(domainname, ips);
                            } else {
                                sNetworkDomIPMap.remove(domainname);
                            }
                            if (isDebugLog && YLog.isEnable()) {
                                YLog.d(TAG, "refresh network cache Domain:" + domainname + " ,IP : " + ips);
                            }
                        }
                    });
                }
                if (isDebugLog && YLog.isEnable()) {
                    YLog.d(TAG, "getIpFromDomainNameByNetWork 2 cache Domain:" + domainname + " ,IP : " + ips);
                }
            } else {
                // Sync mode asks AMDC on each call and leaves the cache unchanged.
                ips = getIpsByAMDC(domainname);
                increaseIpCount(domainname, true, 3);
                if (ips != null && ips.size() > 0) {
                    increaseIpCount(domainname, false, 3);
                }
            }

            if (isDebugLog && YLog.isEnable()) {
                YLog.d(TAG, "getIpFromDomainNameByNetWork Domain:" + domainname + " ,IP : " + ips);
            }

            // Callers test both null and size, since getIpsByAMDC returns an empty list rather
            // than null.
            return ips;
        } catch (Exception e) {
            e.printStackTrace();
            YLog.e(TAG, "getIpFromDomainNameByNetWork Exception:" + e.getMessage());
        }
        return null;
    }

    /**
     * Collects each origin IP that HttpDnsAdapter reports for the host, skipping null or empty
     * entries and repeats while keeping first-seen order; a null adapter result gives an empty
     * list.
     */
    private List<String> getIpsByAMDC(String domainname) {
        if (TextUtils.isEmpty(domainname)) {
            return null;
        }

        List<String> ips = new ArrayList<String>();
        //获取AMDC结果
        ArrayList<HttpDnsAdapter.HttpDnsOrigin> lsHttpDnsOrigin = HttpDnsAdapter.getOriginsByHttpDns(domainname);
        int size = lsHttpDnsOrigin != null ? lsHttpDnsOrigin.size() : 0;
        for (int i = 0; i < size; i++) {
            HttpDnsAdapter.HttpDnsOrigin httpDnsOrigin = lsHttpDnsOrigin.get(i);
            String originIP = httpDnsOrigin != null ? httpDnsOrigin.getOriginIP() : null;
            // Duplicates are dropped with a linear contains check, which is fine for the short
            // lists an origin query returns.
            if (!TextUtils.isEmpty(originIP) && !ips.contains(originIP)) {
                ips.add(originIP);
            }
        }
        return ips;
    }

    /**
     * 通过域名获取到IP（系统自带）
     */
    public List<String> getIpFromDomainNameByLocalDns(final String domainname) {
        // System resolver stage, cached like the other stages when DnsConfig.isLocalDnsAsync() is
        // true but not counted. An unknown host makes getIpByLocalDns throw; that is caught here
        // and gives null.
        try {
            if (TextUtils.isEmpty(domainname)) {
                YLog.e(TAG, "getIpFromDomainNameByLocalDns Domain is null.");
                return null;
            }
            List<String> ips;
            // A cached list is returned while a background task re-resolves it; an empty result
            // removes the entry, so the next call resolves synchronously.
            if (DnsConfig.getInstance().isLocalDnsAsync()) {
                ips = sLocalDomIPMap.get(domainname);
                if (isDebugLog && YLog.isEnable()) {
                    YLog.d(TAG, "getIpFromDomainNameByLocalDns 1 cache Domain:" + domainname + " ,IP : " + ips);
                }
                if (ips == null || ips.size() == 0) {
                    ips = getIpByLocalDns(domainname);
                    if (ips != null && ips.size() > 0) {
                        sLocalDomIPMap.put(domainname, ips);
                    } else {
                        sLocalDomIPMap.remove(domainname);
                    }
                    if (isDebugLog && YLog.isEnable()) {
                        YLog.d(TAG, "getIpFromDomainNameByLocalDns 2 cache Domain:" + domainname + " ,IP : " + ips);
                    }
                } else {
                    ThreadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            // The task catches Throwable itself because getIpByLocalDns throws
                            // UnknownHostException and nothing else on the pool thread would catch
                            // it.
                            try {
                                List<String> ips = getIpByLocalDns(domainname);
                                if (ips != null && ips.size() > 0) {
                                    sLocalDomIPMap.put(domainname, ips);
                                } else {
                                    sLocalDomIPMap.remove(domainname);
                                }
                                if (isDebugLog && YLog.isEnable()) {
                                    YLog.d(TAG, "refresh local cache Domain:" + domainname + " ,IP : " + ips);
                                }
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                if (isDebugLog && YLog.isEnable()) {
                    YLog.d(TAG, "getIpFromDomainNameByLocalDns 2 cache Domain:" + domainname + " ,IP : " + ips);
                }
            } else {
                // Sync mode resolves on each call and leaves the cache unchanged.
                ips = getIpByLocalDns(domainname);
            }
            if (isDebugLog && YLog.isEnable()) {
                YLog.d(TAG, "getIpFromDomainNameByLocalDns Domain:" + domainname + " ,IP : " + ips);
            }
            return ips;
        } catch (Exception e) {
            e.printStackTrace();
            YLog.e(TAG, "getIpFromDomainNameByLocalDns Exception:" + e.getMessage());
        }
        return null;
    }

    /**
     * Resolves with okhttp's Dns.SYSTEM and turns the answers into distinct address strings in
     * order; an UnknownHostException goes to the caller.
     */
    private List<String> getIpByLocalDns(String domainname) throws UnknownHostException {
        if (TextUtils.isEmpty(domainname)) {
            return null;
        }
        List<String> ips = new ArrayList<String>();
        //获取local DNS IP
        List<InetAddress> lsLocalDns = null;
        //调用系统方法
        lsLocalDns = Dns.SYSTEM.lookup(domainname);
        // Guards against a null answer by treating it as size 0, so an empty list is returned.
        int size = lsLocalDns != null ? lsLocalDns.size() : 0;
        for (int i = 0; i < size; i++) {
            InetAddress address = lsLocalDns.get(i);
            String originIP = address != null ? address.getHostAddress() : null;
            // getHostAddress gives the textual form, and repeats are skipped; e.g. two InetAddress
            // entries for the same IPv4 address give a single string.
            if (!TextUtils.isEmpty(originIP) && !ips.contains(originIP)) {
                ips.add(originIP);
            }
        }
        return ips;
    }

}
