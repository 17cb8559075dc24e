/*
 * Reads one Serializable value from an object stream, letting each cache user choose how.
 */
package com.youku.raptor.framework.data.interfaces;

import java.io.ObjectInputStream;
import java.io.Serializable;

/**
 * Reads one cached object back from its stream.
 */
public interface IDeserializer {
    Serializable deserialize(ObjectInputStream ois);
}
