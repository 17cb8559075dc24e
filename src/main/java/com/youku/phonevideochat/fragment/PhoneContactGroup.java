/*
 * Pairs a section title with its contact list. The fields are final but the list is held by
 * reference, so changes made to that list show in the group.
 */
package com.youku.phonevideochat.fragment;

import com.youku.videochatbase.bean.ContactRecord;

import java.util.List;

public class PhoneContactGroup {
	public final String title;
	public final List<ContactRecord> members;
	public PhoneContactGroup(String title, List<ContactRecord> members) {
		this.title = title;
		this.members = members;
	}
}
