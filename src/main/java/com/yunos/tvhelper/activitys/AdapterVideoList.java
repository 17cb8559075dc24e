/*
 * Binds rows of a MediaStore video cursor to list items and publishes each requested row into the
 * shared ContentTree as a video item under a "Videos" container with id "1", whose parent is the
 * root "0". requestCursor supplies the rows and bindView fills the title, the duration text and a
 * thumbnail request for each visible row. getContentNodeItem turns a list position into a tree
 * node, creating the container lazily through getContentTreeContainer. Because node ids are
 * derived from the MediaStore _ID, asking twice for the same video returns the same node, with
 * only its resource URI refreshed from the current network address.
 */
package com.yunos.tvhelper.activitys;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.yunos.lib.tvhelperengine.cling.mediaserver.ContentNode;
import com.yunos.lib.tvhelperengine.cling.mediaserver.ContentTree;
import com.yunos.lib.tvhelperengine.util.profile;
import com.yunos.tvhelper.R;
import com.yunos.tvhelper.ui.localprojection.imageutil.ImageWorker;

import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.WriteStatus;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.VideoItem;
import org.teleal.common.util.MimeType;

public class AdapterVideoList extends AdapterMediaBase {
	private String TAG = "AdapterVideoList";
	private static int VIDEO_BASETAG_NUM = 500000;
	
	private int mItemHeight  = 0;

	public AdapterVideoList(Context context) {
		super(context, R.layout.fragment_multimedia_video_dummy_item, VIDEO_BASETAG_NUM);
		// Read once in pixels and applied as the minimum height of every row in bindView.
		mItemHeight = mContext.getResources().getDimensionPixelSize(R.dimen.video_item_height);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		view.setMinimumHeight(mItemHeight);
		
		TextView textview_title = (TextView) view.findViewById(R.id.textView_videoitem_title);
		// The Images column constant names a column that image and video tables share, so it
		// resolves against this video cursor.
		String title = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME));
		textview_title.setText(title);

		TextView textview_description = (TextView) view.findViewById(R.id.textView_videoitem_description);
		// DURATION is in milliseconds and is formatted by the shared profile helper, then appended
		// to the localized description prefix.
		String duration = profile.getInstance().stringForTime(cursor.getLong(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION)));
		String strdescription = mContext.getString(R.string.title_videoitem_desc) + duration;
		textview_description.setText(strdescription);

		ImageView imageview = (ImageView) view.findViewById(R.id.imageView_videoitem);

		// Thumbnail loading is handed off only when a listener is registered; the request carries
		// the row's _ID and file path together with the ImageView to fill.
		if (mMediaImageLoadRequestListener != null) {
			ImageWorker.MediaImageLoadData fetcher = new ImageWorker.MediaImageLoadData();
			fetcher.mId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
			fetcher.mPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
			mMediaImageLoadRequestListener.onMediaImageLoadRequest(fetcher, imageview);
		}

	}

	@Override
	public ContentNode getContentNodeItem(int pos) {
		ContentNode contentnode_ret = null;
		Container videoContainer = getContentTreeContainer();
		// The item at pos is read as a cursor; a null cursor is logged and makes the method return
		// null.
		Cursor cur = (Cursor) getItem(pos);
		if (cur == null) {
			Log.w(TAG, "[AdapterVideoList] getContentNodeItem error cur == null :" + pos);
		} else {
			long idx = cur.getLong(cur.getColumnIndex(MediaStore.Video.VideoColumns._ID));
			String title = cur.getString(cur.getColumnIndex(MediaStore.Video.VideoColumns.TITLE));
			String display_name = cur.getString(cur.getColumnIndex(MediaStore.Video.VideoColumns.DISPLAY_NAME));
			String filePath = cur.getString(cur.getColumnIndex(MediaStore.Video.Media.DATA));
			String author = cur.getString(cur.getColumnIndex(MediaStore.Video.VideoColumns.ARTIST));
			String mimeType = cur.getString(cur.getColumnIndex(MediaStore.Video.VideoColumns.MIME_TYPE));
			long fileSize = cur.getLong(cur.getColumnIndex(MediaStore.Video.VideoColumns.SIZE));
			long duration = cur.getLong(cur.getColumnIndex(MediaStore.Video.VideoColumns.DURATION));
			String resolution = cur.getString(cur.getColumnIndex(MediaStore.Video.VideoColumns.RESOLUTION));

			String id = "video-item-" + idx;
			String uri = "";
			if (mNetAddress != null) uri = "http://" + mNetAddress + "/" + id;
			// The first request for a video builds its item; later requests take the else branch
			// and reuse the stored node.
			if (!ContentTree.hasNode(id)) {
				int slash = -1;
				// For "video/mp4" major becomes "video" and sub "mp4"; a type with no slash, or a
				// null type, leaves the whole value as major and sub as null.
				if (mimeType != null) slash = mimeType.indexOf('/');

				String major = mimeType;
				String sub = null;
				if (slash != -1) {
					major = mimeType.substring(0, slash);
					sub = mimeType.substring(slash + 1);
				}
				MimeType mime = new MimeType(major, sub);
				Res res = new Res(mime, fileSize, uri);
				res.setDuration(profile.getInstance().stringForTime((int) duration));
				res.setResolution(resolution);
				// Parent id "1" matches the container created in getContentTreeContainer, and the
				// Res built above is the item's only resource.
				VideoItem videoitem = new VideoItem(id, "1", display_name, author, res);

				videoContainer.addItem(videoitem);
				// The child count is raised by hand next to addItem, so the container's count
				// grows by one for each new item added here.
				videoContainer.setChildCount(videoContainer.getChildCount().intValue() + 1);

				contentnode_ret = new ContentNode(id, videoitem, filePath);
				ContentTree.addNode(id, contentnode_ret);
			} else {
				// Only the first resource's URI is rewritten, so a change of mNetAddress reaches a
				// node built under an older address.
				contentnode_ret = ContentTree.getNode(id);
				Res res = ((VideoItem)contentnode_ret.getItem()).getResources().get(0);
				res.setValue(uri);
			}
		}

		return contentnode_ret;
	}

	/**
	 * Returns the "Videos" container, creating it under the root on first use; any later call
	 * finds node "1" and returns the same container.
	 */
	public Container getContentTreeContainer() {
		ContentNode rootNode = ContentTree.getRootNode();
		Container videoContainer;
		if (!ContentTree.hasNode("1")) {
			videoContainer = new Container();
			videoContainer.setClazz(new DIDLObject.Class("object.container"));
			videoContainer.setId("1");
			videoContainer.setParentID("0");
			videoContainer.setTitle("Videos");
			videoContainer.setRestricted(true);
			videoContainer.setWriteStatus(WriteStatus.NOT_WRITABLE);
			videoContainer.setChildCount(0);

			rootNode.getContainer().addContainer(videoContainer);
			// The root's child count is raised in step with addContainer, which happens only on
			// creation, so repeated calls do not inflate it.
			rootNode.getContainer().setChildCount(rootNode.getContainer().getChildCount().intValue() + 1);

			ContentTree.addNode("1", new ContentNode("1", videoContainer));
		} else {
			videoContainer = ContentTree.getNode("1").getContainer();
		}

		return videoContainer;
	}

	@Override
	public Cursor requestCursor() {
		Uri mediaUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		// Rows without a file path and rows of type "video/mp2ts" are left out; the type is passed
		// as a bound argument for the "?" placeholder.
		String where = MediaStore.Video.VideoColumns.DATA + " is not null and " + MediaStore.Video.VideoColumns.MIME_TYPE + "!=?";
		String[] selectionArgsVideo = { "video/mp2ts" };
		// The projection lists every column getContentNodeItem reads, and the rows come
		// newest-modified first.
		Cursor cursor = mContext.getContentResolver().query(mediaUri, new String[] { MediaStore.Video.VideoColumns._ID, MediaStore.Video.VideoColumns.TITLE, MediaStore.Video.VideoColumns.DISPLAY_NAME, MediaStore.Video.Media.DATA,
				MediaStore.Video.VideoColumns.ARTIST, MediaStore.Video.VideoColumns.MIME_TYPE, MediaStore.Video.VideoColumns.SIZE, MediaStore.Video.VideoColumns.DURATION, MediaStore.Video.VideoColumns.RESOLUTION }, where,
				selectionArgsVideo, MediaStore.MediaColumns.DATE_MODIFIED + " desc");
		return cursor;
	}

}
