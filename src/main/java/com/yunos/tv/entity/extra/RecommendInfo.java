/*
 * Serializable holder of a recommended programme's id, name, poster address and reason text;
 * RecommendInfoDeserializer fills it.
 */
package com.yunos.tv.entity.extra;

import java.io.Serializable;

/**
 * A recommended programme: its id, name and poster.
 */
public class RecommendInfo implements Serializable {
    public String id;
    public String name;
    public String picUrl;
    public String recReason;
}
