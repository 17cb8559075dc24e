/*
 * Lists local images from MediaStore, optionally limited to one bucket, and shows each row as a
 * square thumbnail. The same rows are published as DLNA items in the shared ContentTree.
 * requestCursor supplies the rows, newest first. bindView sizes each cell and asks the listener to
 * load the thumbnail. getContentNodeItem turns a row into a ContentNode under the container that
 * getContentTreeContainer creates once under id "3". Because ContentTree is keyed by
 * "image-item-<_ID>", an image is added only once and later calls only refresh its URL.
 */
package com.yunos.tvhelper.activitys;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.yunos.lib.tvhelperengine.cling.mediaserver.ContentNode;
import com.yunos.lib.tvhelperengine.cling.mediaserver.ContentTree;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.R;
import com.yunos.tvhelper.ui.localprojection.imageutil.ImageWorker;

import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.WriteStatus;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.ImageItem;
import org.teleal.common.util.MimeType;

public class AdapterImageList extends AdapterMediaBase {
    private static String TAG = "tvhelper";

    /**
     * Passed to the base adapter's constructor.
     */
    private static int IMAGE_BASETAG_NUM = 800000;

    private int mItemHeight = 0;
    private boolean mLoadImageEnable = true;
    private int bucket_id;
    /**
     * Stays false until the public constructor has set bucket_id, and gates the overridden
     * startRequestCursor.
     */
    private boolean mBucketSet;

    /**
     * Starts both cached layout params at MATCH_PARENT; once the first real height is known,
     * setItemHeight replaces them.
     */
    private AdapterImageList(Context context) {
        super(context, R.layout.image_grid_fragment_item, IMAGE_BASETAG_NUM);
        bucket_id = 0;
        mImageFrameLayoutParams = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);

        mImageViewLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        mContext = context;
    }

    public AdapterImageList(Context context, int bucket_id) {
        this(context);
        this.bucket_id = bucket_id;
        mBucketSet = true;
        startRequestCursor();
    }

    /** The base constructor's load would run before bucket_id is set, so the first load starts here. */
    @Override
    public void startRequestCursor() {
        if (mBucketSet)
            super.startRequestCursor();
    }

    public void setLoadImageEnable(boolean enable) {
        mLoadImageEnable = enable;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ImageView imageView;
        imageView = (ImageView)view.findViewById(R.id.imageView_item);
        // Takes the cell height from the item layout's own image params. For example, with
        // mItemHeight 0 and an image height of 200, setItemHeight(200) builds a 200x200 image size
        // and a full-width frame 200 high, then refreshes the list.
        if (imageView.getLayoutParams().height != mItemHeight) {
            setItemHeight(imageView.getLayoutParams().height);
            imageView.setLayoutParams(mImageViewLayoutParams);
        }
        if (view.getLayoutParams().height != mItemHeight) {
            view.setLayoutParams(mImageFrameLayoutParams);
        }
        // Without a listener nothing is loaded or tagged. The tag records whether a real load was
        // requested (true) or only the blank placeholder was set (false).
        if (mMediaImageLoadRequestListener != null) {
            if (mLoadImageEnable) {
                ImageWorker.MediaImageLoadData data = new ImageWorker.MediaImageLoadData();
                data.mId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
                data.mPath = cursor
                        .getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                mMediaImageLoadRequestListener.onMediaImageLoadRequest(data, imageView);
                imageView.setTag(true);
            } else {
                imageView.setImageResource(R.drawable.aui_ic_blank_image);
                imageView.setTag(false);
            }
        }
    }

    private AbsListView.LayoutParams mImageFrameLayoutParams;
    private RelativeLayout.LayoutParams mImageViewLayoutParams;

    public void setItemHeight(int height) {
        if (height == mItemHeight)
            return;
        mItemHeight = height;
        mImageFrameLayoutParams = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, mItemHeight);

        mImageViewLayoutParams = new RelativeLayout.LayoutParams(mItemHeight, mItemHeight);

        notifyDataSetChanged();
    }

    /**
     * Returns null when no row exists at pos; otherwise returns the node for that image, creating
     * and registering it on first use.
     */
    @Override
    public ContentNode getContentNodeItem(int pos) {
        Container imageContainer = getContentTreeContainer();
        Cursor cur = (Cursor)getItem(pos);

        ContentNode ret = null;

        if (cur == null) {
            Log.w(TAG, "[AdapterImageList] getContentNodeItem error cur == null :" + pos);
            return ret;
        }

        long id = cur.getInt(cur.getColumnIndex(MediaStore.Images.ImageColumns._ID));
        String title = cur.getString(cur.getColumnIndex(MediaStore.Images.ImageColumns.TITLE));
        String displayname = cur.getString(cur
                .getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME));

        // A null title falls back to the display name, then to "unknown" if that is also not a
        // valid string.
        if (title == null) {
            if (StrUtil.isValidStr(displayname)) {
                title = displayname;
            } else {
                title = "unknown";
            }
        }
        String filePath = cur.getString(cur.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
        String mimeType = cur.getString(cur.getColumnIndex(MediaStore.Images.ImageColumns.MIME_TYPE));
        long size = cur.getInt(cur.getColumnIndex(MediaStore.Images.ImageColumns.SIZE));
        long time = cur
                .getInt(cur.getColumnIndex(MediaStore.Images.ImageColumns.DATE_MODIFIED));
        String creator = "unkown";

        String strID = "image-item-" + id;
        String address;
        // A null network address gives an empty resource URL rather than a malformed one.
        if (mNetAddress != null) {
            address = "http://" + mNetAddress + "/" + strID;
        } else {
            address = "";
        }
        // A new node is built only when the id is absent, so repeated calls for one image do not
        // add duplicate items or raise the child count twice.
        if (!ContentTree.hasNode(strID)) {
            String type;
            String subType;
            int slashPos = -1;
            // Splits the MIME type at its first slash, so "image/jpeg" becomes "image" and "jpeg";
            // a null type or one with no slash keeps the whole value as the type with a null
            // subtype.
            if (mimeType != null) {
                slashPos = mimeType.indexOf('/');
            }
            if (slashPos != -1) {
                type = mimeType.substring(0, slashPos);
                subType = mimeType.substring(slashPos + 1);
            } else {
                type = mimeType;
                subType = null;
            }
            MimeType theMimeType = new MimeType(type, subType);

            Res res = new Res(theMimeType, Long.valueOf(size), address);
            res.setDuration(Long.toString(time));

            // The parent id "3" matches the container id made in getContentTreeContainer.
            ImageItem imageItem = new ImageItem(strID, "3", title, creator, res);
            imageContainer.addItem(imageItem);
            imageContainer.setChildCount(imageContainer.getChildCount() + 1);

            ContentNode node = new ContentNode(strID, imageItem, filePath);
            ContentTree.addNode(strID, node);
            ret = node;
        } else {
            // For a node that already exists, only the first resource's URL is rewritten, so a
            // changed network address is picked up; the other metadata stays as first recorded.
            ContentNode node = ContentTree.getNode(strID);
            ImageItem imageItem = (ImageItem)node.getItem();
            ret = node;
            Res res = imageItem.getResources().get(0);

            res.setValue(address);
        }
        return ret;
    }

    /**
     * Creates the images container under root "0" on the first call, registers it under "3" and
     * raises the root's child count once. Later calls return the registered container.
     */
    public Container getContentTreeContainer() {
        ContentNode rootNode = ContentTree.getRootNode();

        Container imageContainer;
        boolean isCreated = ContentTree.hasNode("3");
        if (!isCreated) {
            imageContainer = new Container("3", "0", "Images", "GNaP MediaServer",
                    new DIDLObject.Class("object.container"), 0);
            imageContainer.setRestricted(true);
            imageContainer.setWriteStatus(WriteStatus.NOT_WRITABLE);

            rootNode.getContainer().addContainer(imageContainer);
            rootNode.getContainer().setChildCount(rootNode.getContainer().getChildCount() + 1);
            ContentTree.addNode("3", new ContentNode("3", imageContainer));
        } else {
            imageContainer = ContentTree.getNode("3").getContainer();

        }
        return imageContainer;
    }

    @Override
    public Cursor requestCursor() {
        Uri picUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver mResolver = mContext.getContentResolver();
        String columns[] = new String[]{
                MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.TITLE,
                MediaStore.Images.ImageColumns.DISPLAY_NAME, MediaStore.Images.ImageColumns.DATA,
                MediaStore.Images.ImageColumns.MIME_TYPE, MediaStore.Images.ImageColumns.SIZE,
                MediaStore.Images.ImageColumns.DATE_MODIFIED
        };
        // Keeps only rows with a file path and a size over 15000 bytes. With bucket_id 42 this
        // becomes "bucket_id=42 AND _data is not NULL and _size>15000", and a bucket_id of 0 means
        // all buckets.
        String selection = MediaStore.Images.ImageColumns.DATA
                + " is not NULL and " + MediaStore.Images.ImageColumns.SIZE + ">15000";
        if (bucket_id != 0)
            selection = "bucket_id=" + bucket_id + " AND " + selection;
        // The projection holds every column that bindView and getContentNodeItem read, and sorting
        // by modification date puts the newest images first.
        Cursor cur = mResolver.query(picUri, columns, selection, null,
                MediaStore.Images.ImageColumns.DATE_MODIFIED + " desc");

        return cur;
    }

    public int getBucketId() {
        return bucket_id;
    }
}
