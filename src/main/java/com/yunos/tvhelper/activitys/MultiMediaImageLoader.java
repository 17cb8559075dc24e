/*
 * Shows image and video thumbnails through the ImageLoader that UilMgr supplies, picking each item
 * by a numeric id and a file path. The constructor passes the requested size to UilMgr's
 * downloader, takes the loader, and then builds two option sets. The two option sets differ only
 * in their placeholder drawable, which is used while loading, for an empty URI and on failure.
 * Both display methods pack a scheme, the path and the id into a single URI string and hand it to
 * the loader. A null view is ignored.
 */
package com.yunos.tvhelper.activitys;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yunos.tvhelper.R;
import com.yunos.tvhelper.universalimageloader.UilMgr;

public class MultiMediaImageLoader {
    private Context mContext;

    private ImageLoader mImageLoader;
    private DisplayImageOptions mDisplayImageOptions;
    private DisplayImageOptions mDisplayVideoOptions;


    public MultiMediaImageLoader(final Context ctx, final int nImageSize) {
        mContext = ctx;
        // The size is given to UilMgr's downloader rather than kept in this object, so it is not a
        // per-instance setting.
        UilMgr.getInst().getDownloader().setImageSize(nImageSize);

        mImageLoader = createImageLoader();

        mDisplayImageOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.photo_default)
                .showImageForEmptyUri(R.drawable.photo_default).showImageOnFail(R.drawable.photo_default)
                .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisc(true).build();

        mDisplayVideoOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.video_default)
                .showImageForEmptyUri(R.drawable.video_default).showImageOnFail(R.drawable.video_default)
                .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisc(true).build();

    }

    public void displayImage(final int nId, final String strPath, final ImageView imageView) {
        if (imageView != null) {
            final String sURL = "image://" + strPath + "|" + nId;
            mImageLoader.displayImage(sURL, imageView, mDisplayImageOptions);
        }
    }

    public void displayVideo(final int nId, final String strPath, final ImageView imageView) {
        if (imageView != null) {
            final String sURL = "video://" + strPath + "|" + nId;
            mImageLoader.displayImage(sURL, imageView, mDisplayVideoOptions);
        }
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }

    public void stop() {
        mImageLoader.stop();
    }

    private ImageLoader createImageLoader() {
        return UilMgr.getUil();
    }
}
