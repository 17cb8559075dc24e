/*
 * Process-wide singleton that holds player settings in memory: player type, segment proxy, H.265
 * switch, debug flag and public tracking properties. Callers write them through the setters and
 * read them back through the getters. Nothing here acts on the values, and CloudConfigProxy reads
 * the segment-proxy switch from here.
 */
package com.yunos.tv.player.proxy;

import android.app.Application;

import com.yunos.tv.common.listener.IAbilityAdapter;
import com.yunos.tv.player.entity.PlayerType;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings bridge to the video player engine. The engine is not part of this build, so this plain
 * stand-in keeps the settings it is given and reports the basic abilities of the system player.
 */
public class OTTPlayerProxy {
    private static final OTTPlayerProxy sInstance = new OTTPlayerProxy();

    /**
     * Shared tracking properties, accessed only under this object's lock by addPublicUTProp and
     * getPublicUTProps.
     */
    private final Map<String, String> mPublicUtProps = new HashMap<String, String>();
    private PlayerType mPlayerType = PlayerType.AUTO;
    private boolean mTsProxyEnabled;
    private boolean mCibnCertEnabled;
    private boolean mDebug;

    public static OTTPlayerProxy getInstance() {
        return sInstance;
    }

    /** Abilities as "name:value" pairs joined by commas; the system player has none extra. */
    public IAbilityAdapter getAbilityAdapter(Application app) {
        return new IAbilityAdapter() {
            @Override
            public String getAbility() {
                // An empty string means no abilities beyond the basic ones.
                return "";
            }
        };
    }

    /** DRM schemes the player can play; 0 is none. */
    public int getSupportDrmType() {
        return 0;
    }

    /** A generic switch of the engine (0 is its debug overlay); kept without effect here. */
    public void commonApi(int api, boolean enable) {
        // Only api 0, the debug switch, is recorded. Any other id is ignored.
        if (api == 0) {
            mDebug = enable;
        }
    }

    public synchronized void addPublicUTProp(Map<String, String> props) {
        if (props != null) {
            // putAll means a key added again replaces its old value, and a null map is ignored.
            mPublicUtProps.putAll(props);
        }
    }

    public synchronized Map<String, String> getPublicUTProps() {
        // A copy is returned, so callers can iterate or change it without touching the shared map
        // or holding the lock.
        return new HashMap<String, String>(mPublicUtProps);
    }

    public PlayerType getAliPlayerType() {
        return mPlayerType;
    }

    public void setPlayerType(PlayerType type) {
        // A null type is ignored and the previous choice stays.
        if (type != null) {
            mPlayerType = type;
        }
    }

    public void setEnableTsProxy(boolean enable) {
        mTsProxyEnabled = enable;
    }

    public boolean isTsProxyEnabled() {
        return mTsProxyEnabled;
    }

    public void setEnableCibnCert(boolean enable) {
        mCibnCertEnabled = enable;
    }

    private boolean mH265Closed;

    /** Whether the player must not use H.265 streams. */
    public void closeH265(boolean close) {
        mH265Closed = close;
    }

    public boolean isH265Closed() {
        return mH265Closed;
    }

    public void openDebug() {
        mDebug = true;
    }
}
