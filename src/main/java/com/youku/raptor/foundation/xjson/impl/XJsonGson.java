/*
 * Holds the one default-configured Gson that XJson and the wrappers use.
 */
package com.youku.raptor.foundation.xjson.impl;

import com.google.gson.Gson;

/**
 * The Gson instance the XJson wrappers share.
 */
public class XJsonGson {
    static final Gson gson = new Gson();
}
