/*
 * Decodes a JSON string into the given reflective Type with one shared Gson instance.
 */
package com.yunos.tv.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class JsonHelper {
	static Gson mGson=new Gson();
	public static <T> T  decode(final String aJson,final Type type){
		return mGson.fromJson(aJson, type);
	}
}
