/*
 * Stores, reads and removes Serializable values by key on disk, reading each one through a
 * caller-given IDeserializer; the whole cache can be closed or deleted.
 */
package com.youku.raptor.framework.data.interfaces;

import java.io.Serializable;

/**
 * Disk cache of serialized objects by key; writes may be deferred.
 */
public interface IDiskCache {
    Serializable read(String key, IDeserializer deserializer);

    void requestWrite(String cacheKey, Serializable data);

    void remove(String cacheKey);

    void close();

    void delete();
}
