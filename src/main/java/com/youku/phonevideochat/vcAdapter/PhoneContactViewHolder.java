/*
 * View holder for one contact-list row. It keeps the bound ContactRecord for getContactRecord and
 * shows a circle-cropped avatar, the nickname and an area line built from province and city.
 */
package com.youku.phonevideochat.vcAdapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.youku.phonevideochat.R;
import com.youku.phonevideochat.utils.GlideCircleTransform;
import com.youku.videochatbase.bean.ContactRecord;
import com.youku.videochatbase.utils.CommonUtils;

import mtopsdk.common.util.StringUtils;

public class PhoneContactViewHolder extends RecyclerView.ViewHolder
{
	private static String TAG = "ContactViewHolder";
	ImageView mImageView;
	TextView  mNameView;
	TextView mArea;
	ContactRecord mContactRecord;
	View currentView;
	

	/**
	 * Returns the record from the most recent bindData, or null before the first bind.
	 */
	public ContactRecord getContactRecord(){
		return mContactRecord;
	}
	
	public PhoneContactViewHolder(View view) {
		super(view);
		currentView=view;
		mImageView = (ImageView) view.findViewById(R.id.contact_head_img);
		mNameView = (TextView) view.findViewById(R.id.contact_name);
		mArea = (TextView) view.findViewById(R.id.contact_area);
	}

	/**
	 * The type argument is not used; Glide's center crop and circle transform decide how the image
	 * fits.
	 */
	private void setImage(Context context, String path, ImageView.ScaleType type) {
		Glide.with(context)
				.load(path)//图片地址
				.placeholder(R.drawable.contact_no_head).error(R.drawable.contact_no_head)
				.transform(new CenterCrop(context), new GlideCircleTransform(context))
				.into(mImageView);
	}
	
	/**
	 * A null record leaves the row showing whatever it showed before.
	 */
	public void bindData(ContactRecord data) {
		if(data==null)
			return;

		this.mContactRecord=data;
		Log.v(TAG, "bindData:"+data.toString());
		// An empty avatar URL is replaced by the URI of the default-head resource, so Glide always
		// gets a path to load.
		setImage(currentView.getContext(),StringUtils.isEmpty(mContactRecord.getAvatarUrl())?CommonUtils.getResourcesUri(currentView.getContext(),R.drawable.contact_no_head):data.getAvatarUrl(), ImageView.ScaleType.FIT_CENTER);
		if(mNameView!=null)
			mNameView.setText(data.getNickName());
		StringBuilder areaBu=new StringBuilder();
		// Shows the province alone when it equals the city, otherwise "province city"; for example
		// "浙江" and "杭州" give "浙江 杭州", and a null province or city appears as the text null.
		areaBu.append(mContactRecord!=null&&mContactRecord.getProvince()!=null&&mContactRecord.getProvince().equals(mContactRecord.getCity())?mContactRecord.getProvince():mContactRecord.getProvince()+" "+mContactRecord.getCity());
		if(mArea!=null)
			mArea.setText(areaBu.toString());
	}
}
