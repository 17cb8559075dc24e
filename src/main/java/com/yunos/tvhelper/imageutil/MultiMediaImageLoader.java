/*
 * Shows photo and video thumbnails in ImageView widgets through the loader that UilMgr.getUil()
 * returns. The constructor passes the item width to UilMgr's downloader and builds two option sets
 * that differ only in their placeholder drawable. displayImage and displayVideo encode the file
 * path and id into a URL with its own scheme and hand it to the loader with the matching options.
 * stop and getImageLoader act on that same loader.
 */
package com.yunos.tvhelper.imageutil;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yunos.tvhelper.R;
import com.yunos.tvhelper.universalimageloader.UilMgr;

public class MultiMediaImageLoader
{
    private Context mContext;

    private ImageLoader mImageLoader;
    private DisplayImageOptions mDisplayImageOptions;
    private DisplayImageOptions mDisplayVideoOptions;

    public MultiMediaImageLoader(Context cxt, int imageItemWidth)
    {
        mContext = cxt;

        // The width is given to UilMgr's downloader before any display call, so it is in place for
        // every load this object starts.
        UilMgr.getInst().getDownloader().setImageSize(imageItemWidth);

        mImageLoader = createImageLoader();

        // The same default drawable is used while loading, for an empty URI and on failure;
        // RGB_565 stores two bytes per pixel, and results are cached in memory and on disk.
        this.mDisplayImageOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.photo_default)
                .showImageForEmptyUri(R.drawable.photo_default).showImageOnFail(R.drawable.photo_default)
                .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory().cacheOnDisc().build();

        this.mDisplayVideoOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.video_default)
                .showImageForEmptyUri(R.drawable.video_default).showImageOnFail(R.drawable.video_default)
                .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory().cacheOnDisc().build();
    }

    public void displayImage(int id, String filePath, ImageView imageView)
    {
        if (imageView != null)
        {
            String url = "image://" + filePath + "|" + id;
            mImageLoader.displayImage(url, imageView, mDisplayImageOptions);
        }
    }

    public void displayVideo(int id, String filePath, ImageView imageView)
    {
        if (imageView != null)
        {
            String url = "video://" + filePath + "|" + id;
            mImageLoader.displayImage(url, imageView, mDisplayVideoOptions);
        }
    }

    public ImageLoader getImageLoader()
    {
        return mImageLoader;
    }

    public void stop() {
        // Passes the call to the loader that UilMgr.getUil() returned at construction.
        mImageLoader.stop();
    }

    private ImageLoader createImageLoader()
    {
        return UilMgr.getUil();
    }

}
