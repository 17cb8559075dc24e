/*
 * Types for orange remote config split by namespace: the enum pairs each namespace string with a
 * config class name, IOrange hands out a typed config object per namespace and keeps update
 * listeners, and IAppOCfg is what those config classes implement to receive the new key/value map.
 * A listener names the namespaces it cares about and is told which one changed.
 */
package com.yunos.tvhelper.support.api;

import android.support.annotation.NonNull;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;

import java.util.List;
import java.util.Map;

public class OrangePublic {

    private String tag() {
        return LogEx.tag(this);
    }

    public enum OrangeNamespace {

        /**
         * The four poplayer namespaces share ORawCfg, which keeps the raw key/value pairs; only
         * this common namespace names its own class.
         */
        COMMOM("tvhelper_common",
                "com.yunos.tvhelper.support.api.ocfg.OCfg_common"),

        POPLAYER_PAGE("android_poplayer",
                "com.yunos.tvhelper.support.api.ocfg.ORawCfg"),

        POPLAYER_APP("android_poplayer_app",
                "com.yunos.tvhelper.support.api.ocfg.ORawCfg"),

        POPLAYER_VIEW("android_poplayer_view",
                "com.yunos.tvhelper.support.api.ocfg.ORawCfg"),

        POPLAYER_LAYER("android_poplayer_layer",
                "com.yunos.tvhelper.support.api.ocfg.ORawCfg");

        public final String mNamespace;
        public final String mCls;

        OrangeNamespace(String namespace, String cls) {
            mNamespace = namespace;
            mCls = cls;
        }
    }

    public interface IOListener {
        void onUpdated(OrangeNamespace orangeNamespace);
        List<OrangeNamespace> getInterestedNamespace();
    }

    public interface IOrange {
        <T extends OrangePublic.IAppOCfg> T cfg(OrangeNamespace orangeNamespace, Class<T> rootCls);
        void registerOListener(IOListener IOListener);
        void unregisterOListenerIf(IOListener IOListener);
        String getCfgDebugStr(OrangeNamespace orangeNamespace);
    }

    /**
     * 系统为指定的 name space 提供给开发者的 orange 配置类应当实现此接口
     */
    public interface IAppOCfg {

        /**
         * 当线上配置发生变化，且当前配置对应的 name space 命中变化范围，系统会调用次函数，通知开发者更新配置
         */
        void onUpdated(@NonNull Map<String, String>  map);
    }
}
