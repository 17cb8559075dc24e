/*
 * Pairs a content type with an id and gives the pair value semantics, so it can key hash
 * collections; also builds the combined "type@id" string.
 */
package com.yunos.tv.feiben;

import android.text.TextUtils;

public class ETypeId {

    public String type;

    public String id;

    public ETypeId(String type, String id) {
        this.type = type;
        this.id = id;
    }

    /**
     * 获取type和id组合唯一标志
     * @param type 类型,例如：tvdrama
     * @param id 数据id值,例如：281027801
     * @return 类型+id组合唯一标志
     */
    public static String getTypeId(String type, String id) {
        // For example, ("tvdrama", "281027801") gives "tvdrama@281027801", and a null part becomes
        // the text "null".
        return type + "@" + id;
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(this.type) && !TextUtils.isEmpty(this.id);
    }

    @Override
    public String toString() {
        return "[" + this.type + ", " + this.id + "]";
    }

    @Override
    public boolean equals(Object o) {
        // Compares both fields null-safely; if they differ, falls back to identity equality.
        if (o instanceof ETypeId) {
            if (TextUtils.equals(this.type, ((ETypeId) o).type) && TextUtils.equals(this.id, ((ETypeId) o).id)) {
                return true;
            }
        }

        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // Hashes the same type@id string, so objects that are equal by fields share a hash code.
        String t = getTypeId(type, id);
        return t.hashCode();
    }
}
