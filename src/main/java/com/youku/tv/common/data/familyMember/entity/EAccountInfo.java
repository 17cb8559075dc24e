/*
 * Holds one family member as parsed from the stored JSON; equality decides whether
 * FamilyMemberManager notifies its listeners.
 */
package com.youku.tv.common.data.familyMember.entity;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.youku.raptor.framework.model.entity.BaseEntity;

@Keep
public class EAccountInfo extends BaseEntity {
    public String id;
    public String gmtCreate;
    public String gmtModified;
    public String nickName;
    public String ytid;
    public String picUrl;

    /**
     * Requires id and ytid to be non-empty; nickName and picUrl may be blank.
     */
    @Override
    public boolean isValid() {
        // true if the entity data is valid, otherwise false
        return !TextUtils.isEmpty(id) && !TextUtils.isEmpty(ytid);
    }

    /**
     * gmtCreate and gmtModified are ignored, so two members that differ only in those fields are
     * equal; TextUtils.equals treats two nulls as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof EAccountInfo)) { // 类型不同或空指针
            return false;
        }
        EAccountInfo info = (EAccountInfo) o;
        return TextUtils.equals(id, info.id)
            && TextUtils.equals(nickName, info.nickName)
            && TextUtils.equals(picUrl, info.picUrl)
            && TextUtils.equals(ytid, info.ytid);
    }

    /**
     * Leaves out picUrl and both timestamps.
     */
    @Override
    public String toString() {
        return "id_" + id
            + ", nickName_" + nickName
            + ", ytid_" + ytid;
    }
}
