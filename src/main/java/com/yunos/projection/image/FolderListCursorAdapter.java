/*
 * Fills a list in which each row is one image folder (MediaStore bucket) from a grouped MediaStore
 * query. Each row shows a shortened folder label and a horizontal list of that bucket's images.
 * The image list uses an AdapterImageList created once per bucket_id and cached in
 * MutilMediaProfile. Thumbnail requests from those nested adapters are forwarded to this adapter's
 * listener. Tapping an image opens ImagePreviewActivity; tapping "show all" opens ImageGridView.
 * Labels are made by stripping the mounted storage root from the folder path and fitting the rest
 * into 24 width units, where characters above code point 255 count double.
 */
package com.yunos.projection.image;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.yunos.lib.tvhelperengine.cling.mediaserver.ContentNode;
import com.yunos.lib.tvhelperengine.util.profile;
import com.yunos.tvhelper.R;
import com.yunos.tvhelper.activitys.AdapterImageList;
import com.yunos.tvhelper.activitys.AdapterMediaBase;
import com.yunos.tvhelper.activitys.ImagePreviewActivity;
import com.yunos.tvhelper.activitys.MutilMediaProfile;
import com.yunos.tvhelper.ui.localprojection.imageutil.ImageWorker;
import com.yunos.tvhelper.view.LayerContainerLayout;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;

public class FolderListCursorAdapter extends AdapterMediaBase {

    private static final String TAG = "Folder cursor adapter";
    /**
     * Label budget in the width units computed by getStrLen.
     */
    private static final int SHOW_FOLDER_LENGTH = 24;
    private static int IMAGE_FOLDER_BASETAG_NUM = 1000;

    private MutilMediaProfile mutilMediaProfile;
    private Context mContext = null;
    private String folder_name = "";
    /**
     * Mounted storage roots used as prefixes to strip from folder paths; refreshed on construction
     * and before each query.
     */
    private ArrayList<String> sdcardPathArray = new ArrayList<String>();

    public FolderListCursorAdapter(Context context, int layout, int base_tag) {
        super(context, layout, base_tag);
        this.mContext = context;

        initSdCardPath();
    }

    public FolderListCursorAdapter(Context context) {
        this(context, R.layout.projection_image_category_item, IMAGE_FOLDER_BASETAG_NUM);
    }

    private void initSdCardPath() {
        SDKStorageDeviceManager mStorageDeviceManager = new SDKStorageDeviceManager(this.mContext);
        sdcardPathArray = mStorageDeviceManager.getMountedDevices();
    }

    @Override
    public void bindView(View view, Context context, final Cursor cursor) {

        if(cursor == null || context == null || view == null) {
            Log.w(TAG, "bind view failed.");
            return ;
        }

        // Final so that the item-click listener below captures this row's bucket.
        final int bucket_id = cursor
                .getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID));
        AdapterImageList adapterImageList;
        if (mutilMediaProfile == null)
            mutilMediaProfile = MutilMediaProfile.getInstance();
        // The nested adapter's listener reads mMediaImageLoadRequestListener at request time, so a
        // listener set on this adapter later still receives the requests.
        if (mutilMediaProfile.getAdapterImage(bucket_id) == null) {
            adapterImageList = new AdapterImageList(mContext, bucket_id);
            adapterImageList
                    .setMediaImageLoadRequestListener(new ImageWorker.MediaImageLoadRequestListener() {

                        @Override
                        public void onMediaImageLoadRequest(Object data, ImageView imageview) {
                            if (mMediaImageLoadRequestListener != null && data instanceof ImageWorker.MediaImageLoadData) {
                                ImageWorker.MediaImageLoadData tmpData = (ImageWorker.MediaImageLoadData) data;
                                mMediaImageLoadRequestListener.onMediaImageLoadRequest(tmpData, imageview);
                            }
                        }
                    });
            mutilMediaProfile.add2ImageAdapterMap(bucket_id, adapterImageList);

        } else {
            adapterImageList = mutilMediaProfile.getAdapterImage(bucket_id);
        }

        // Relies on the tag set in newView, so bindView only works on views built by this adapter.
        ListViewTag mViewTag = (ListViewTag) view.getTag();

        mViewTag.mShowAll.setOnClickListener(mViewTag.mShowAllClickListener);
        // getImageFolderPath ignores the title and uses the parent directory of DATA. folder_name
        // is a shared field overwritten on every bind.
        folder_name = reFormatPath(getImageFolderPath(
                cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.TITLE)),
                cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA))));
        mViewTag.mCategoryName.setText(folder_name);
        // A new listener is set on each bind, so a recycled row always opens the bucket it
        // currently shows.
        mViewTag.mCategoryHListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                    int pos, long id) {
                // If the cached adapter reports the file at pos missing, only a status message is
                // shown and no preview opens.
                if (mutilMediaProfile.getAdapterImage(bucket_id) != null
                        && !mutilMediaProfile.getAdapterImage(bucket_id).checkFileIsExist(pos)) {
                    profile.getInstance().showStatusInfo(R.string.selected_file_not_exist, mContext);
                    return;
                }

                Intent intent = new Intent(v.getContext(), ImagePreviewActivity.class);
                Bundle extras = new Bundle();
                extras.putInt("typeid", 0);
                extras.putInt("pos", pos);
                extras.putInt("bucket_id", bucket_id);
                intent.putExtras(extras);
                // Starting an activity from a Context that is not an Activity requires
                // FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        });

        mViewTag.mCategoryHListView.setAdapter(adapterImageList);
        // The row's single click listener is given the current bucket and label, so "show all"
        // opens whatever this recycled row was last bound to.
        mViewTag.mShowAllClickListener.updateCatCode(cursor.getInt(cursor
                .getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID)), folder_name);

        mViewTag.mCategoryLayerLayout
                .showLayer(LayerContainerLayout.LAYER_CONTENT);
    }

    @Override
    public ContentNode getContentNodeItem(int position) {
        return null;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final View mView = super.newView(context, cursor, parent);
        // The view holder is built once per view, and bindView reuses it when the view is
        // recycled.
        ListViewTag mViewTag = new ListViewTag();
        mViewTag.mCategoryName = (TextView) mView.findViewById(R.id.projection_image_category_name);
        mViewTag.mShowAll = mView.findViewById(R.id.projection_image_category_showall);
        mViewTag.mCategoryHListView = (HListView) mView
                .findViewById(R.id.projection_images_list_view);
        mViewTag.mCategoryLayerLayout = (LayerContainerLayout) mView
                .findViewById(R.id.projection_images_list_layer);
        mViewTag.mShowAllClickListener = new ListElementClickListener();
        mView.setTag(mViewTag);

        return mView;
    }

    private class ListElementClickListener implements View.OnClickListener {
        private int mCatCode;
        private String mFolderName;

        public void updateCatCode(final int catCode, final String folderName) {
            this.mCatCode = catCode;
            this.mFolderName = folderName;
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();

            if (R.id.projection_image_category_showall == id) {
                Intent intent = new Intent(v.getContext(),
                        ImageGridView.class);
                Bundle extras = new Bundle();
                extras.putInt("bucket_id", this.mCatCode);
                extras.putString("folder_name", this.mFolderName);
                intent.putExtras(extras);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                v.getContext().startActivity(intent);
            }
        }
    }

    private class ListViewTag {
        public TextView mCategoryName;
        public View mShowAll;
        public HListView mCategoryHListView;
        public LayerContainerLayout mCategoryLayerLayout;
        public ListElementClickListener mShowAllClickListener;

    }

    @Override
    public Cursor requestCursor() {
        // Refreshing the roots first keeps the labels in line with the volumes mounted at query
        // time.
        initSdCardPath();
        Uri IMAGE_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // With the GROUP BY in the selection, count(_id) gives the number of images per bucket,
        // and _ID, TITLE and DATA come from one of that bucket's images.
        String[] project = {
                MediaStore.Images.ImageColumns._ID,
                MediaStore.Images.ImageColumns.BUCKET_ID,
                MediaStore.Images.ImageColumns.TITLE,
                MediaStore.Images.Media.DATA,
                "count(" + MediaStore.Images.ImageColumns._ID + ")"
        };

        // The selection closes the provider's WHERE parenthesis to append a GROUP BY;
        // the trailing "--(" comments out the closing parenthesis added by the provider.
        String selection = MediaStore.Images.Media.DATA + " is not NULL and _size>15000"
                + ") group by bucket_id --(";
        // Buckets whose path matches DCIM/Camera sort first, then the rest by date_modified,
        // newest first.
        Cursor cursor = mContext.getContentResolver().query(IMAGE_URI, project, selection, null,
                "case when _data like '%DCIM/Camera%' then 0 else 1 end, date_modified DESC");
        return cursor;
    }

    /**
     * Example: root "/storage/emulated/0" and path "/storage/emulated/0/DCIM/Camera" give
     * "DCIM/Camera", which fits in 24 units. For "A/bbbbbbbbbbbb/cccccccccccc/Album" (33 units)
     * the first and last segments total 6 ≤ 19, so the label is "A/.../Album".
     */
    private String reFormatPath(String fullPath) {
        if (fullPath == null) {
            return "default";
        }

        String baseSDPath = "";
        for (int i = 0; i < sdcardPathArray.size(); i++) {
            if (sdcardPathArray.get(i) != null && fullPath.startsWith(sdcardPathArray.get(i))) {
                baseSDPath = sdcardPathArray.get(i);
                break;
            }
        }

        // When no root is a prefix, the whole path is shortened as it stands.
        if (baseSDPath == "") {
            baseSDPath = fullPath;
        } else {
            try {
                baseSDPath = fullPath.substring(baseSDPath.length());
            } catch (Exception ex) {
                baseSDPath = "";
            }
        }
        // An empty remainder (the path equals a root) or a lone "/" yields "default".
        if (baseSDPath.length() <= 1) {
            return "default";
        }

        String folderOne = baseSDPath;
        if (folderOne.startsWith("/")) {
            folderOne = folderOne.substring(1);
        }

        if (getStrLen(folderOne) > SHOW_FOLDER_LENGTH) {
            int lastSlash = folderOne.lastIndexOf("/");
            // With no slash the name is cut to 21 units and "..." added, for 24 in total.
            if (lastSlash < 0) {
                String name = getSubStr(folderOne, SHOW_FOLDER_LENGTH - 3);
                folderOne = name + "...";
                return folderOne;
            }

            String folderLast = folderOne.substring(lastSlash + 1);
            // lastSlash ≥ 0, so indexOf also finds a slash and folderFirst is the first segment.
            String folderFirst = folderOne.substring(0, folderOne.indexOf("/"));

            int lenOfLast = getStrLen(folderLast);
            int lenOfFirst = getStrLen(folderFirst);

            if (lenOfLast >= SHOW_FOLDER_LENGTH) {
                String name = getSubStr(folderLast, SHOW_FOLDER_LENGTH - 3);
                folderOne = name + "...";
                return folderOne;
            }

            // "/.../" costs 5 units and ".../" costs 4. Example: a 21-unit last segment with an
            // 8-unit first one fails both tests and becomes ".../" plus its first 20 units.
            if (lenOfLast + lenOfFirst <= SHOW_FOLDER_LENGTH - 5) {
                folderOne = folderFirst + "/.../" + folderLast;
            } else if (lenOfLast <= SHOW_FOLDER_LENGTH - 4) {
                folderOne = ".../" + folderLast;
            } else {
                String name = getSubStr(folderLast, SHOW_FOLDER_LENGTH - 4);
                folderOne = ".../" + name;
            }

        }

        return folderOne;
    }

    /**
     * Returns the directory part of the path, or "" when it is null, empty or has no slash.
     */
    private String getImageFolderPath(String title, String fileName) {
        if (fileName == null || fileName.length() == 0) {
            return "";
        }

        String filePath = "";
        int lastSlash = fileName.lastIndexOf("/");
        if (lastSlash >= 0) {
            filePath = fileName.substring(0, lastSlash);
        }

        return filePath;
    }

    /**
     * Counts per UTF-16 index: "ab中" is 1+1+2 = 4. A character outside the BMP counts 4, because
     * both of its surrogate positions exceed 255.
     */
    private int getStrLen(String nameStr) {
        if (nameStr == null) {
            return 0;
        }

        int lenOfLastStr = 0;
        for (int i = 0; i < nameStr.length(); i++) {
            int j = Character.codePointAt(nameStr, i);
            if (j >= 0 && j <= 255) {
                lenOfLastStr += 1;
            } else {
                lenOfLastStr += 2;
            }
        }

        return lenOfLastStr;
    }

    /**
     * Returns the shortest prefix whose width reaches lenOfDisplay, or the whole string if it
     * never does. The result can exceed the limit by one: "中文字" with 3 gives "中文", which is 4
     * units wide.
     */
    private String getSubStr(String nameStr, int lenOfDisplay) {
        if (nameStr == null || lenOfDisplay <= 0 || nameStr.length() == 0) {
            return "";
        }

        int lenOfLastStr = 0;
        for (int i = 0; i < nameStr.length(); i++) {
            int j = Character.codePointAt(nameStr, i);
            if (j >= 0 && j <= 255) {
                lenOfLastStr += 1;
            } else {
                lenOfLastStr += 2;
            }
            if (lenOfLastStr >= lenOfDisplay) {
                nameStr = nameStr.substring(0, i + 1);
                break;
            }
        }
        return nameStr;
    }
}
