/*
 * Keeps raw JSON until parse converts it once into a typed object, which then replaces the JSON.
 */
package com.youku.raptor.framework.model.entity;

import com.youku.raptor.foundation.xjson.interfaces.IXJsonObject;

import java.io.Serializable;

/**
 * 未知数据，框架不需要解析的数据使用
 * 用于框架外层做进一步解析。
 */

public class EUnknown extends BaseEntity {

    public IXJsonObject xJsonObject;

    public Serializable s_data;

    public EUnknown() {
    }

    public EUnknown(IXJsonObject xJsonObject) {
        this.xJsonObject = xJsonObject;
    }

    @Override
    public boolean isValid() {
        return (xJsonObject != null || s_data != null);
    }

    public <T> T parse(Class<T> cls) {
        // Once an object is cached, a request for a different class returns null and does not
        // touch the JSON.
        if (s_data != null && s_data.getClass().equals(cls)) {
            return (T) s_data;
        }
        if (xJsonObject != null && s_data == null) {
            final Object data = xJsonObject.fromJson(cls);
            if (data instanceof Serializable) {
                s_data = (Serializable) data;
                // After a successful parse the JSON is gone, so EReport's getters and getMap no
                // longer see it. isValid stays true through s_data.
                xJsonObject = null;
                return (T) s_data;
            }
        }
        return null;
    }

}
