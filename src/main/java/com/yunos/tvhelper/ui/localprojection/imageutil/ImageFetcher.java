/*
 * Loads bitmaps sized to the width and height set in the ImageResizer base, preferring an existing
 * MediaStore thumbnail over the full image. For a MediaImageLoadData, processBitmap looks up a
 * thumbnail file by media id and decodes it if found, otherwise the original path. A bitmap
 * freshly decoded from the original is written back into MediaStore as a micro thumbnail, so the
 * next lookup finds it. Any other data is treated as a file path through toString. Failures are
 * logged and yield null.
 */
package com.yunos.tvhelper.ui.localprojection.imageutil;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;

public class ImageFetcher extends ImageResizer {
    private Context mContext;
    private static final String TAG = "ImageFetcher";
    /**
     * Both constructors keep the context, which the thumbnail lookup and insert need for
     * ContentResolver access.
     */
    public ImageFetcher(Context context, int imageWidth, int imageHeight) {
        super(context, imageWidth, imageHeight);
        mContext = context;
    }

    public ImageFetcher(Context context, int imageSize) {
        super(context, imageSize);
        mContext = context;
    }

    @Override
    protected Bitmap processBitmap(Object data) {
        if (data instanceof ImageWorker.MediaImageLoadData) {
            ImageWorker.MediaImageLoadData imageData = (ImageWorker.MediaImageLoadData)data;
            String thumbailId = getThubmailPath(imageData.mId);
            Bitmap bitmap = processBitmap(thumbailId == null ? (imageData.mPath) : thumbailId);
            // Only a bitmap decoded from the original path is stored back; one read from an
            // existing thumbnail is not inserted again.
            if (bitmap != null && thumbailId == null) {
                interImageMediaDataBase(bitmap, imageData.mId);
            }
            return bitmap;
        } else {
            // data.toString() is a String, so this call resolves to the private String overload
            // rather than back into this method.
            return processBitmap(data.toString());
        }
    }
    private Bitmap processBitmap(String file) {
    /**
     * use decodeSampledBitmapFromFile to get a the image with processed.
     * .mImageWidth mImageHeight you can set in ImageResizer
     */
        Bitmap bitmap = null;
        try {
            bitmap = decodeSampledBitmapFromFile(file, mImageWidth, mImageHeight);
        } catch (Exception e) {
            Log.i(TAG, "processBitmap failed: " + e);
        }
        return bitmap;
    }
    private void interImageMediaDataBase(Bitmap bitmap, int id) {
        try {
            ContentResolver resolver = mContext.getContentResolver();
            Uri thumbnailUri = MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI;
            ContentValues thumbValues = new ContentValues(4);
            thumbValues.put(MediaStore.Images.Thumbnails.KIND, MediaStore.Images.Thumbnails.MICRO_KIND);
            thumbValues.put(MediaStore.Images.Thumbnails.IMAGE_ID, Integer.valueOf(id));
            thumbValues.put(MediaStore.Images.Thumbnails.HEIGHT, mImageHeight);
            thumbValues.put(MediaStore.Images.Thumbnails.WIDTH, mImageWidth);
            // The new row records MICRO_KIND and the requested size; the JPEG at quality 100 is
            // then written to the stream opened on the inserted row's Uri.
            Uri uri = resolver.insert(thumbnailUri, thumbValues);
            OutputStream imageOut = resolver.openOutputStream(uri);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, imageOut);
            imageOut.close();
        } catch (FileNotFoundException e) {
            Log.e(TAG, "interImageMediaDataBase not find");
        } catch (Exception e) {
            Log.e(TAG, "interImageMediaDataBase error");
        }
    }

    /**
     * 根据Media的Id获取缩略图路径
     */
    private String getThubmailPath(int media) {
        String thumbail = null;
        String thumbail_path = null;
        try {
            String[] selectionArgs = { media + "" };
            String[] projection = { MediaStore.Images.Thumbnails._ID, MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA, };
            String selection = MediaStore.Images.Thumbnails.IMAGE_ID + "=?";
            Cursor cursor = mContext.getContentResolver().query(
                    MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, projection,
                    selection, selectionArgs, null);
            if (cursor != null) {
                // If several thumbnails exist for the image, only the first matching row is used.
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    thumbail = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA));
                }
                cursor.close();
            }
            // A path is returned only if the file still exists on disk. A stale row therefore
            // yields null, and the caller decodes the original image instead.
            if (thumbail != null && new File(thumbail).exists()) {
                thumbail_path = thumbail;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return thumbail_path;
    }

}
