/*
 * Holds a node's data as a raw JSON object, a parsed Serializable, or both; the data is valid when
 * either one is set.
 */
package com.youku.raptor.framework.model.entity;

import com.youku.raptor.foundation.xjson.interfaces.IXJsonObject;

import java.io.Serializable;

/**
 * A node's data: the raw json until it is parsed into s_data.
 */
public class EData extends BaseEntity {
    public IXJsonObject xJsonObject;
    public Serializable s_data;

    public EData() {
    }

    public EData(Serializable data) {
        this.s_data = data;
    }

    @Override
    public boolean isValid() {
        return xJsonObject != null || s_data != null;
    }
}
