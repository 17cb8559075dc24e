/*
 * Supplies the device's images for a grid of thumbnails. requestCursor queries MediaStore for
 * images that have a file path and are larger than 15000 bytes, newest first. bindView loads each
 * thumbnail from that path with Glide. getContentNodeItem turns a row into a ContentNode kept in
 * the shared ContentTree under the key "image-item-<_ID>", with an HTTP URL built from the net
 * address set on the base adapter.
 */
package com.yunos.tvhelper.ui.localprojection.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.ui.localprojection.R;
import com.yunos.tvhelper.ui.localprojection.mediaserver.ContentNode;
import com.yunos.tvhelper.ui.localprojection.mediaserver.ContentTree;
import com.yunos.tvhelper.ui.localprojection.mediaserver.MediaItem;

public class AdapterImageList extends AdapterMediaBase {
    private static int IMAGE_BASETAG_NUM = 800000;

    private final String TAG = LogEx.tag(this);
	Context mContext = null;

	public AdapterImageList(Context context) {
		super(context, R.layout.image_grid_fragment_item, IMAGE_BASETAG_NUM);

        mContext = context;
	}

    @Override
    public void bindView(View row, Context ctx, Cursor c) {
        ImageView imageView = (ImageView) row.findViewById(R.id.image_item_pic);
        // The DATA column holds the file path, which Glide loads directly, showing the placeholder
        // until the image is ready.
        String filepath = c.getString(c.getColumnIndex(MediaStore.Images.Media.DATA));

        Glide.with(mContext)
                .load(filepath)
                .centerCrop()
                .dontAnimate()
                .placeholder(R.drawable.image_default)
                .into(imageView);
    }
    
	//URL: http://<net address>/image-item-<id>
    @Override
    public ContentNode getContentNodeItem(int position) {
        ContentNode itemNode = null;
        Cursor cur = (Cursor) getItem(position);
        if (cur == null) {
            Log.w(TAG, "[AdapterImageList] getContentNodeItem error cur == null :" + position);
            return itemNode;
        }
        
        // _ID is read as an int and widened to long; it forms the node key and the URL path.
        long entry = cur.getInt(cur.getColumnIndex(MediaStore.Images.Media._ID));
        String title = cur.getString(cur.getColumnIndex(MediaStore.Images.Media.TITLE));
        String name = cur.getString(cur.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));


        // A null title falls back to DISPLAY_NAME if that is a valid string, otherwise to
        // "unknown".
        if (title == null) {
            if (StrUtil.isValidStr(name))
                title = name;
            else
                title = "unknown";
        }
        String format = "";
        long size = 0;
        long ts = 0;

        String path = cur.getString(cur.getColumnIndex(MediaStore.Images.Media.DATA));
        format = cur.getString(cur.getColumnIndex(MediaStore.Images.Media.MIME_TYPE));
        size = cur.getInt(cur.getColumnIndex(MediaStore.Images.Media.SIZE));
        ts = cur.getInt(cur.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED));

        String imageID = "image-item-" + entry;
		String netURL = "";
		if (mNetAddress != null) {
			netURL = "http://" + mNetAddress + "/" + imageID;
        }
        //create item Node
        if (!ContentTree.hasNode(imageID)) {

    		MediaItem newItem = new MediaItem(imageID,
                    "3",
    				title, netURL);
            itemNode = new ContentNode(imageID, newItem, path);
            ContentTree.addNode(imageID, itemNode);
        }
        else
        {
    		itemNode = ContentTree.getNode(imageID);
    		MediaItem item =itemNode.getItem();
    		item.setUrl(netURL);
        }

        return itemNode;
    }

    @Override
    public Cursor requestCursor() {
        Uri allImg = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver resolver = mContext.getContentResolver();
        String[] projections = { MediaStore.Images.Media._ID, MediaStore.Images.Media.TITLE,
                MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA, MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.DATE_MODIFIED };

        // SIZE is in bytes, so images of 15000 bytes or less are left out. The sort puts the most
        // recently modified first. This runs on AdapterMediaBase's worker thread and may return
        // null, which the base retries.
        String where = MediaStore.Images.Media.DATA + " is not NULL and "
                        + MediaStore.Images.Media.SIZE + ">15000";
        Cursor cur = resolver.query(allImg, projections, where, null,
                MediaStore.Images.Media.DATE_MODIFIED + " desc");

        return cur;
    }



}
