/*
 * Replaces the platform's built-in typefaces with an app-supplied one by looking up static fields
 * and methods of android.graphics.Typeface by name through reflection. It can also log their
 * current state. replaceSystemDefaultFont overwrites five named typeface fields and re-points the
 * system font map entries that held each old value. It then invokes setDefault. Each reflective
 * helper catches its own lookup and access exceptions and only logs them, so when one member is
 * absent the remaining steps still run.
 */
package com.yunos.tv.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FontsUtils {
	
	/***
	 * Replace the system default typeface fields of the Typeface class with the given typeface.
	 */
	public static void replaceSystemDefaultFont(Context context, Typeface typeface) {
		// A null typeface leaves every field and map entry unchanged.
		if (typeface == null) {
			return;
		}
		// Each call swaps one named field and the map entries that shared that field's old value.
		replaceTypeface("MONOSPACE", typeface);
		replaceTypeface("SANS_SERIF", typeface);
		replaceTypeface("SERIF", typeface);
		replaceTypeface("DEFAULT", typeface);
		replaceTypeface("DEFAULT_BOLD", typeface);
		// Runs after all five fields are replaced; a missing setDefault method is logged and
		// otherwise ignored.
		setDefaultFont(typeface);
	}
	
	/**
	 * Reads the field's current value before overwriting it so the system font map can be matched
	 * by identity. Only entries holding that very object (==) are redirected, not merely equal
	 * ones. Example: if keys a and b both held the old object, both now map to the new typeface,
	 * while a key holding some other typeface is untouched.
	 */
	private static void replaceTypeface(String fieldName, Typeface typeface){
        try {
        	// change the named typeface field
            final Field DEFAULT = Typeface.class.getDeclaredField(fieldName);
            // setAccessible is needed to write a static field that is final or not public through
            // reflection.
            DEFAULT.setAccessible(true);
            Typeface defaultTypeface = (Typeface)DEFAULT.get(null);
            DEFAULT.set(null, typeface);
            
            // change System default typeface Map.
            final Field sSystemFontMap = Typeface.class.getDeclaredField("sSystemFontMap");
            // The font map field is looked up again on every call, once for each of the five field
            // names.
            sSystemFontMap.setAccessible(true);
            Map<String,Typeface> systemFontMap = (Map<String,Typeface>)sSystemFontMap.get(null); 
            
            // Matching keys are gathered in a separate pass before any put, keeping iteration over
            // the entry set apart from writes to the map.
            List<String> keys = new ArrayList<String>();
            Set<Map.Entry<String,Typeface>> sets = systemFontMap.entrySet();
            for(Map.Entry<String,Typeface> e : sets){
            	if(e.getValue() == defaultTypeface){
            		keys.add(e.getKey());
            	}
            }
            
            for(String s : keys){
            	systemFontMap.put(s, typeface);
            }
        } catch (NoSuchFieldException e) {
        	// Only these two exception types are caught; other runtime failures, such as a
        	// ClassCastException on the map, propagate to replaceSystemDefaultFont.
        	Log.e("FontsManager", "replace typeface false: "+e.getMessage());
            e.printStackTrace();
        } catch (IllegalAccessException e) {
        	Log.e("FontsManager", "replace typeface false: "+e.getMessage());
            e.printStackTrace();
        }
	}
	
	/**
	 * Looks up setDefault(Typeface) by reflection and invokes it with a null target, which treats
	 * it as static; each of the three checked failure kinds is logged and swallowed.
	 */
	private static void setDefaultFont(Typeface typeface) {
		try {
			Method method = Typeface.class.getDeclaredMethod("setDefault", Typeface.class);
			method.setAccessible(true);
			method.invoke(null, typeface);
		} catch (NoSuchMethodException e) {
			Log.e("FontsManager", "SetDefaultFont false: "+e.getMessage());
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			Log.e("FontsManager", "SetDefaultFont false: "+e.getMessage());
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			Log.e("FontsManager", "SetDefaultFont false: "+e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Overwrites one static Typeface field with any value and, unlike replaceTypeface, leaves the
	 * system font map alone.
	 */
	private static void replaceTypefaceField(String fieldName, Object value) {
		try {
			final Field declaredField = Typeface.class.getDeclaredField(fieldName);
			declaredField.setAccessible(true);
			declaredField.set(null, value);
			Log.e("FontsManager", "replace typeface = " + fieldName);
		} catch (NoSuchFieldException e) {
			Log.e("FontsManager", "replace typeface false: " + e.getMessage());
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			Log.e("FontsManager", "replace typeface false: " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Logs the five named typefaces, then the sDefaults array, sDefaultTypeface and every system
	 * font map entry. All reads share one try block, so the first missing field stops the listing
	 * at that point.
	 */
	public static void printSystemFontsList() {
		try {

			Log.e("FontsManager", "typeface MONOSPACE = " + Typeface.MONOSPACE);
			Log.e("FontsManager", "typeface SANS_SERIF = " + Typeface.SANS_SERIF);
			Log.e("FontsManager", "typeface SERIF = " + Typeface.SERIF);
			Log.e("FontsManager", "typeface DEFAULT = " + Typeface.DEFAULT);
			Log.e("FontsManager", "typeface DEFAULT_BOLD = " + Typeface.DEFAULT_BOLD);
			final Field sDefaults = Typeface.class.getDeclaredField("sDefaults");
			sDefaults.setAccessible(true);
			for (Typeface t : (Typeface[]) sDefaults.get(null)) {
				Log.e("FontsManager", "sDefaults typeface = " + t);
			}
			final Field sDefaultTypeface = Typeface.class.getDeclaredField("sDefaultTypeface");
			sDefaultTypeface.setAccessible(true);
			Log.e("FontsManager", "sDefaultTypeface = " + (Typeface) sDefaultTypeface.get(null));

			final Field sSystemFontMap = Typeface.class.getDeclaredField("sSystemFontMap");
			sSystemFontMap.setAccessible(true);

			Set<Map.Entry<String, Typeface>> sets = ((Map<String, Typeface>) sSystemFontMap.get(null)).entrySet();
			Iterator<Map.Entry<String, Typeface>> iterator = sets.iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, Typeface> next = iterator.next();
				Log.e("FontsManager", "key = " + next.getKey() + ", value = " + next.getValue());
			}

		} catch (NoSuchFieldException e) {
			Log.e("FontsManager", "printSystemFontsList false: " + e.getMessage());
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			Log.e("FontsManager", "printSystemFontsList false: " + e.getMessage());
			e.printStackTrace();
		}
	}

}
