/*
 * A ContactRecord with one extra action string, built either from six separate fields or by
 * copying the six fields of an existing record.
 */
package com.youku.videochatbase.bean;

public class ContactInfo extends ContactRecord{
    private String action;

    public ContactInfo(String id, String phone, String nick, String avatar, String province, String city , String action){
        super(id, phone, nick, avatar, province, city);
        this.action = action;
    }

    public ContactInfo(ContactRecord record, String action){
        super(record.id, record.phoneNo, record.nickName, record.avatarUrl, record.province, record.city);
        this.action = action;
    }

    public String getAction() {
        return action;
    }
}
