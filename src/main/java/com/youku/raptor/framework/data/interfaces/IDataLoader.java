package com.youku.raptor.framework.data.interfaces;

import com.youku.raptor.framework.data.CacheUnit;

import java.io.ObjectInputStream;
import java.io.Serializable;

/**
 * Methods identify an entry by key and moduleName, but onLoaded takes them in the reverse order,
 * moduleName first. Callers and implementations must keep that order straight when passing them.
 */
public interface IDataLoader {
    Serializable deserialize(String key, String moduleName, ObjectInputStream ois);

    boolean isPresetEnabled(String key, String moduleName);

    boolean isCdnEnabled(String key, String moduleName);

    /**
     * 从预置数据中获取数据
     *
     * @param key
     * @param moduleName
     */
    String loadFromPreset(String key, String moduleName);
    
    /**
     * 从Cdn中获取数据.
     * @param key
     * @param moduleName
     * @return
     */
    String loadFromCdn(String key, String moduleName);

    /**
     * 从服务器获取数据.
     * @param key
     * @param moduleName
     * @return
     */
    String loadFromServer(String key, String moduleName);

    Serializable stringToEntity(String key, String moduleName, String data, String from);
    
    /**
     * 数据获取成功.
     * @param moduleName
     * @param key
     * @param cacheUnit
     * @param data
     * @param timeStamp
     */
    void onLoaded(String moduleName, String key, CacheUnit cacheUnit, String data, long timeStamp);

}
