/*
 * Lists local videos from MediaStore, newest-modified first, excluding rows with no path or with
 * MIME type video/mp2ts. Each list row shows the display name, an HH:MM:SS duration and a Glide
 * image loaded from the file path. getContentNodeItem turns a row into a ContentNode, cached in
 * ContentTree under "video-item-<_ID>", with an HTTP URL built from mNetAddress. The node is
 * created once, and later lookups only refresh its URL.
 */
package com.yunos.tvhelper.ui.localprojection.adapter;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Video;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.yunos.tvhelper.ui.localprojection.R;
import com.yunos.tvhelper.ui.localprojection.mediaserver.ContentNode;
import com.yunos.tvhelper.ui.localprojection.mediaserver.ContentTree;
import com.yunos.tvhelper.ui.localprojection.mediaserver.MediaItem;

import java.util.Locale;

public class AdapterVideoList extends AdapterMediaBase {
	
	private String TAG = AdapterVideoList.class.getSimpleName();
	private static int VIDEO_BASETAG_NUM = 500000;
	/**
	 * Minimum row height in pixels, read once from resources in the constructor and applied on
	 * every bind.
	 */
	private int mItemHeight; 
	public AdapterVideoList(Context ctx) {
		super(ctx, R.layout.fragment_multimedia_video_dummy_item,
				VIDEO_BASETAG_NUM);
		mItemHeight = mContext.getResources().getDimensionPixelSize(R.dimen.video_item_height);
	}


	@Override
	public void bindView(View v, Context ctx, Cursor cur) {
		v.setMinimumHeight(mItemHeight);
		TextView videoName = (TextView) v.findViewById(R.id.video_item_name);
		String title = cur.getString(cur.getColumnIndex(Video.Media.DISPLAY_NAME));
		videoName.setText(title);

		TextView duration = (TextView) v.findViewById(R.id.video_item_time);
		long lDuration = cur.getLong(cur.getColumnIndex(Video.Media.DURATION));
		String strDuration = formateSecond(lDuration);
		duration.setText(strDuration);
		
		final ImageView picture = (ImageView) v
				.findViewById(R.id.video_item_pic);
		
		final String path = cur.getString(cur.getColumnIndex(Video.Media.DATA));
		// Glide is given the video file path itself; no separate thumbnail is queried.
		Glide.with(mContext).load(path).centerCrop().dontAnimate().into(picture);
	}

	@Override
	public ContentNode getContentNodeItem(int position) {
		Cursor cur = (Cursor) getItem(position);
		if (cur == null) {
			Log.w(TAG, "[AdapterVideoList] getContentNodeItem error cur == null :" + position);
			return null;
		}
		long sourceMediaId = cur.getLong(cur.getColumnIndex(Video.Media._ID));
		String title = cur.getString(cur.getColumnIndex(Video.Media.TITLE));
		String displayName = cur.getString(cur.getColumnIndex(Video.Media.DISPLAY_NAME));
		String filePath = cur.getString(cur.getColumnIndex(Video.Media.DATA));
		String artist = cur.getString(cur.getColumnIndex(Video.Media.ARTIST));
		String mimeType = cur.getString(cur.getColumnIndex(Video.Media.MIME_TYPE));
		long size = cur.getLong(cur.getColumnIndex(Video.Media.SIZE));
		long duration = cur.getLong(cur.getColumnIndex(Video.Media.DURATION));
		String resolution = cur.getString(cur.getColumnIndex(Video.Media.RESOLUTION));
		
		String strID = "video-item-" + sourceMediaId;

		MediaItem videoItem = null;
		ContentNode videoNode = null;
		
		String address = "";
		if (mNetAddress != null) {
			 address = "http://" + mNetAddress + "/" + strID;
		}
		
		if (ContentTree.hasNode(strID) == false) {
			
			int split = -1;
			if (mimeType != null) {
				split = mimeType.indexOf('/');	
			}
			
			if (split != -1) {
				String upnpClass = mimeType.substring(0, split);
				String protocalInfo = mimeType.substring(split + 1);
			}
			
			// The item is titled with DISPLAY_NAME, matching what bindView shows, not with TITLE.
			videoItem = new MediaItem(strID, "1", displayName, address);
			String formateDuration = formateSecond(duration);
			videoItem.setDuration(formateDuration);
			videoNode = new ContentNode(strID, videoItem, filePath);
			ContentTree.addNode(strID, videoNode);
		} else {
			
			videoNode = ContentTree.getNode(strID);
			videoItem = videoNode.getItem();
			if (videoItem != null) {
				videoItem.setUrl(address);
			}
		}
		
		return videoNode;
	}
	
	/**
	 * Converts milliseconds to zero-padded HH:MM:SS. For example, 3725000 ms is 3725 s, which
	 * gives "01:02:05". Hours are not wrapped, so 90000000 ms gives "25:00:00". Locale.US keeps
	 * the digits ASCII whatever the device locale.
	 */
	public String formateSecond(long duration) {
		int totalSecond = (int)(duration / 1000);
		long second = totalSecond % 60;
		long minutes = (totalSecond / 60) % 60;
		long hours = totalSecond / 3600;
		return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, second);
	}


	@Override
	public Cursor requestCursor() {
		Uri externalContent = Video.Media.EXTERNAL_CONTENT_URI;
		// The MIME type is bound through the ? argument. In SQL a NULL MIME_TYPE makes != evaluate
		// to NULL, so such rows are excluded as well.
		String selection = Video.Media.DATA + " is not null and " + Video.Media.MIME_TYPE + "!=?";
		String[] selectionArgs = {"video/mp2ts"};

		Cursor cur = mContext.getContentResolver().query(externalContent,
				new String[] { Video.Media._ID, Video.Media.TITLE, Video.Media.DISPLAY_NAME, Video.Media.DATA,
						Video.Media.ARTIST, Video.Media.MIME_TYPE,
						Video.Media.SIZE, Video.Media.DURATION,
						Video.Media.RESOLUTION },
				selection,
				selectionArgs,
				Video.Media.DATE_MODIFIED + " desc");
		return cur;
	}

}
