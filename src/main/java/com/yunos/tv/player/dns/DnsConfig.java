/*
 * Reads the DNS resolution switches for the player from OrangeConfig and keeps them in one shared
 * instance. The constructor loads every switch once and then registers an update listener, so each
 * OrangeConfig change re-runs updateConfig and overwrites all flags in place. Callers read the
 * current values through the getters, or through the package-private fields from within this
 * package.
 */
package com.yunos.tv.player.dns;

import com.yunos.tv.config.OnOrangeConfigUpdateListener;
import com.yunos.tv.config.OrangeConfig;

public class DnsConfig {
    private static DnsConfig stInstance;
    /**
     * These initial values never reach a caller: the constructor runs updateConfig before
     * getInstance returns, so each flag then holds the OrangeConfig value or that lookup's own
     * default.
     */
    private boolean useAliyunDnssdk = true;
    boolean isIpNeedDns = false; //给ip也用dns解析域名
    boolean isLocalDnsPriority;  // 本地DNS优先级
    boolean isNeedHttpDns = true;  //是否查询httpdns
    boolean isHttpDnsAsync = true; //是否httpdns异步
    boolean isNeedNetworkDns = true; //是否需要本地dns解析
    boolean isAmdcAsync = true; //amdc dns 是否异步
    boolean isLocalDnsAsync = true; //本地dns 是否异步

    /**
     * Builds the single instance lazily under the class lock; the second null check stops two
     * threads that both saw null from each building an instance.
     */
    public static DnsConfig getInstance() {
        if (stInstance == null) {
            synchronized (DnsConfig.class) {
                if (stInstance == null) {
                    stInstance = new DnsConfig();
                }
            }
        }

        return stInstance;
    }

    /**
     * Reads the switches first and then listens for changes, so the instance is filled in before
     * any update callback can fire.
     */
    private DnsConfig() {
        updateConfig();
        OrangeConfig.getInstance().registerConfigUpdateListener(new OnOrangeConfigUpdateListener() {
            @Override
            public void onConfigUpdated() {
                DnsConfig.this.updateConfig();
            }
        });
    }

    /**
     * Every okhttp_* key is read as an int through isEnableIntValue with its own int and boolean
     * arguments, while the Aliyun switch is read as a plain boolean.
     */
    public void updateConfig() {
        // [prop=sysplayer.httpdns.aliyun][desc="是否使用阿里云dnssdk"][dataName=bool][def=true]
        useAliyunDnssdk = OrangeConfig.getInstance().getConfigBoolValue("sysplayer.httpdns.aliyun", true);
        // [prop=okhttp_ip_need_dns][desc="okhttp开关，给ip也用dns解析域名"][dataName=int][def=false]
        isIpNeedDns = OrangeConfig.getInstance().isEnableIntValue("okhttp_ip_need_dns",0, false);
        // [prop=okhttp_local_dns_priority][desc="okhttp开关,本地dns的优先级"][dataName=int][def=false]
        isLocalDnsPriority = OrangeConfig.getInstance().isEnableIntValue("okhttp_local_dns_priority",0, false);
        // [prop=okhttp_need_http_dns][desc="okhttp开关，是否需要httpDns解析"][dataName=int][def=true]
        isNeedHttpDns = OrangeConfig.getInstance().isEnableIntValue("okhttp_need_http_dns",1, true);
        // [prop=okhttp_need_http_dns_async][desc="okhttp开关，httpDns是否异步解析"][dataName=int][def=false]
        isHttpDnsAsync = OrangeConfig.getInstance().isEnableIntValue("okhttp_need_http_dns_async",1, false);
        // [prop=okhttp_need_amdc_async][desc="okhttp开关，amdc dns是否异步"][dataName=int][def=false]
        isAmdcAsync = OrangeConfig.getInstance().isEnableIntValue("okhttp_need_amdc_async",1, false);
        // [prop=okhttp_need_local_dns_async][desc="okhttp开关，本地dns是否异步"][dataName=int][def=false]
        isLocalDnsAsync = OrangeConfig.getInstance().isEnableIntValue("okhttp_need_local_dns_async",1, false);
        // [prop=okhttp_need_network_dns][desc="okhttp开关，是否需要本地解析dns"][dataName=int][def=true]
        isNeedNetworkDns = OrangeConfig.getInstance().isEnableIntValue("okhttp_need_network_dns",1, true);
    }

    public boolean isUseAliyunDnssdk() {
        return useAliyunDnssdk;
    }

    public boolean isIpNeedDns() {
        return isIpNeedDns;
    }

    public boolean isNeedHttpDns() {
        return isNeedHttpDns;
    }

    public boolean isHttpDnsAsync() {
        return isHttpDnsAsync;
    }

    public boolean isNeedNetworkDns() {
        return isNeedNetworkDns;
    }

    public boolean isLocalDnsPriority() {
        return isLocalDnsPriority;
    }

    public boolean isAmdcAsync() {
        return isAmdcAsync;
    }

    public boolean isLocalDnsAsync() {
        return isLocalDnsAsync;
    }
}
