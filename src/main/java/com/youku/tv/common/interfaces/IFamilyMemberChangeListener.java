/*
 * FamilyMemberManager fires this when its current member changes; info is null when no member
 * remains.
 */
package com.youku.tv.common.interfaces;

import com.youku.tv.common.data.familyMember.entity.EAccountInfo;

public interface IFamilyMemberChangeListener {
    public void onFamilyMemberChanged(EAccountInfo info);
}
