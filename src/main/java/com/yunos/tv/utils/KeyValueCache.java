/*
 * Process-wide static key/value store with two independent maps. One holds values through weak
 * references, so an entry may read as null once its value is garbage collected. The other holds
 * values strongly until they are removed or cleared. Neither map is synchronized.
 */
package com.yunos.tv.utils;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class KeyValueCache {
	private static HashMap<Object,WeakReference<Object>>mKeyValueMap=new HashMap<Object,WeakReference<Object>>();
	public static void putValue(final Object aKey,final Object aValue){
		if(null!=aKey){
			// A null aKey is ignored, while a null aValue is stored as a reference to null. The
			// key itself is held strongly.
			mKeyValueMap.put(aKey, new WeakReference<Object>(aValue));
		}
	}
	
	public static Object  getValue(final Object aKey){
		
		WeakReference<Object> value = mKeyValueMap.get(aKey);
		
		if(null!=value){
			// Returns null both for unknown keys and for values that have already been collected.
			return value.get();
		}else{
			return null;
		}
	}
	
	private static void removeValue(final Object aKey){
		mKeyValueMap.remove(aKey);
	}
	
	public static void clear(){
		mKeyValueMap.clear();
	}
	
	
	
	
	private static HashMap<Object,Object>mKeyValueStrongMap=new HashMap<Object,Object>();
	public static void putStrongValue(final Object aKey,final Object aValue){
		if(null!=aKey){
			mKeyValueStrongMap.put(aKey, aValue);
		}
	}
	
	public static Object  getStrongValue(final Object aKey){
		// Null comes back both for absent keys and for keys stored with a null value.
		Object value = mKeyValueStrongMap.get(aKey);
		if(null!=value){
			return value;
		}else{
			return null;
		}
	}
	
	public static void removeStrongValue(final Object aKey){
		mKeyValueStrongMap.remove(aKey);
	}
	
	public static void clearStrongMap(){
		mKeyValueStrongMap.clear();
	}
}
