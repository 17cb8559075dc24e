/*
 * Holds a node's style as raw JSON or as a parsed Serializable; it is valid when either one is
 * set.
 */
package com.youku.raptor.framework.model.entity;

import com.youku.raptor.foundation.xjson.interfaces.IXJsonObject;

import java.io.Serializable;

/**
 * A node's style: the raw json until it is parsed into s_style.
 */
public class EStyle extends BaseEntity {
    public IXJsonObject xJsonObject;
    public Serializable s_style;

    @Override
    public boolean isValid() {
        return xJsonObject != null || s_style != null;
    }
}
