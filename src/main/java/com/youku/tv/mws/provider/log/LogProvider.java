package com.youku.tv.mws.provider.log;

/**
 * @deprecated use {@link com.youku.android.mws.provider.log.LogProvider}
 */
@Deprecated
public interface LogProvider extends com.youku.android.mws.provider.log.LogProvider {
}
