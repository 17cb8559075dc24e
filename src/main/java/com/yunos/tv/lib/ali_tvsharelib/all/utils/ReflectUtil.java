/*
 * Reads an int field by name through reflection, walking from the object's runtime class up the
 * superclass chain.
 */
package com.yunos.tv.lib.ali_tvsharelib.all.utils;

import java.lang.reflect.Field;

public class ReflectUtil {
    /** An int field of obj, or of its class, found in the class or a super class at any visibility. */
    public static int getPrivateInt(Object obj, String fieldName) throws NoSuchFieldException, IllegalAccessException {
        AssertEx.logic(obj != null);
        AssertEx.logic(StrUtil.isValidStr(fieldName));
        // The first declaration found wins, so a subclass field hides a super class field of the
        // same name; after Object the loop ends and the name is reported missing.
        for (Class<?> cls = obj.getClass(); cls != null; cls = cls.getSuperclass()) {
            try {
                Field field = cls.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.getInt(obj);
            } catch (NoSuchFieldException e) {
                // look in the super class
            }
        }
        throw new NoSuchFieldException(fieldName);
    }
}
