/*
 * View holder for a contact-list section header that only shows the group's title text.
 */
package com.youku.phonevideochat.vcAdapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.youku.phonevideochat.R;
import com.youku.phonevideochat.fragment.PhoneContactGroup;

public class PhoneContactGroupViewHolder extends RecyclerView.ViewHolder
{
	private static String TAG = PhoneContactGroupViewHolder.class.getSimpleName();
	TextView mTitle;

	public PhoneContactGroupViewHolder(View itemView) {
		super(itemView);
		mTitle = (TextView) itemView.findViewById(R.id.title);
	}

	/**
	 * Expects a non-null group whose title fills the header's TextView.
	 */
	public void bindData(PhoneContactGroup phoneContactGroup) {
		mTitle.setText(phoneContactGroup.title);
	}
}
