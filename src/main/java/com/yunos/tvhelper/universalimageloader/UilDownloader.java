package com.yunos.tvhelper.universalimageloader;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.yunos.lib.tvhelperui.R;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.localprojection.imageutil.ImageResizer;
import com.yunos.tvhelper.ui.localprojection.imageutil.ImageWorker;
import com.yunos.tvhelper.ui.localprojection.imageutil.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UilDownloader extends BaseImageDownloader {

    private String tag() {
        return LogEx.tag(UilDownloader.this);
    }

    private Context mCtx;
    /**
     * Pixel sizes read once from dimension resources in the constructor and written into every
     * stored thumbnail row.
     */
    private int mVideoWidth;
    private int mVideoHeigth;

    public UilDownloader(Context ctx) {
        super(ctx);
        mCtx = ctx;
        mVideoWidth = mCtx.getResources().getDimensionPixelSize(R.dimen.video_pic_width);
        mVideoHeigth = mCtx.getResources().getDimensionPixelSize(R.dimen.video_pic_height);
    }

    /**
     * Called by the base downloader for URIs it does not handle itself. It returns null for a null
     * URI or one with neither custom prefix. The prefix is taken to start at index 0, since its
     * length is cut from the front. A URI containing both prefixes is treated as an image, because
     * that check runs first.
     */
    @Override
    protected InputStream getStreamFromOtherSource(String imageUri, Object extra)
            throws IOException {
        InputStream resultStream = null;
        if (null == imageUri) {
            return resultStream;
        }

        if (imageUri.contains(UilCommon.IMAGE_TYPE)) {
            resultStream = loadImageBitmap(imageUri.substring(UilCommon.IMAGE_TYPE.length()));
        } else if (imageUri.contains(UilCommon.VIDEO_TYPE)) {
            resultStream = loadVideoBitmap(imageUri.substring(UilCommon.VIDEO_TYPE.length()));
        }
        return resultStream;
    }

    /**
     * Target width and height for decoded images; stays 0 until setImageSize is called.
     */
    private int mImageSize;

    public void setImageSize(int size) {
        mImageSize = size;
    }

    private InputStream loadImageBitmap(String imageUri) throws FileNotFoundException {
        // The separator is escaped because split takes a regex, and a bare "|" would match the
        // empty string everywhere. Only the first field, the file path, is used: for
        // "/sdcard/a.jpg|3" that is "/sdcard/a.jpg".
        String[] splitString = imageUri.split("\\" + UilCommon.SPLIT_WORD);
        Bitmap save_bmp = null;
        InputStream stream = null;
        if (splitString.length > 0) {
            String filePath = splitString[0];

            if (filePath != null) {
                save_bmp = ImageResizer.decodeSampledBitmapFromFile(filePath,
                        mImageSize,
                        mImageSize);
                // The file's rotation in degrees is applied only when positive, so an orientation
                // of 0 leaves the decoded bitmap as is.
                int orientation = Utils.readPictureDegree(filePath);
                if (orientation > 0) {
                    save_bmp = ImageWorker.convertBitmapToCorrectOrientation(save_bmp,
                            orientation);
                }
            }
            
            if (save_bmp != null) {
                // Re-encoding as JPEG at quality 100 gives the loader a stream it can decode like
                // a downloaded file; a failed decode returns null instead.
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                save_bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                stream = new ByteArrayInputStream(baos.toByteArray());
            }
        }
        return stream;
    }

    private InputStream loadVideoBitmap(String videoUri) {
        // expected form: path|videoId
        String[] splitString = videoUri.split("\\" + UilCommon.SPLIT_WORD);
        Bitmap bmp = null;
        String filePath = null;
        InputStream inputStream = null;
        if (splitString.length > 0) {
            int id = -1;
            // A missing id leaves -1, and any id of 0 or less skips both thumbnail creation and
            // storage, so the method returns null. For "/sdcard/v.mp4|42" the thumbnail is made
            // and filed under video id 42. A non-numeric id throws NumberFormatException out of
            // the loader call.
            if (splitString.length > 1) {
                id = Integer.parseInt(splitString[1]);
            }
            if (id > 0) {
                filePath = splitString[0];

                bmp = loadVideoFromFile(filePath);

                if (bmp != null) {
                    interVideoMediaDataBase(bmp, id);
                }
            }
        }

        if (bmp != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            inputStream = new ByteArrayInputStream(baos.toByteArray());
        }
        return inputStream;
    }

    private Bitmap loadVideoFromFile(String filePath) {
        // MICRO_KIND asks the platform for its smallest thumbnail; the result is null if no frame
        // can be extracted.
        return ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Video.Thumbnails.MICRO_KIND);
    }

    /**
     * Inserts a MICRO_KIND row for the video id, then writes the JPEG bytes into the stream the
     * resolver opens for that new row. An insert returning null stops early, and IO or runtime
     * failures are only logged, so the caller still gets its stream either way.
     */
    private void interVideoMediaDataBase(Bitmap filterBmp, int id) {
    	OutputStream outStream = null;
    	ContentResolver contentResolver = mCtx.getContentResolver();
        Uri thumbnailUri = MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI;
        ContentValues contentValues = new ContentValues(4);
        contentValues.put(MediaStore.Video.Thumbnails.KIND, MediaStore.Video.Thumbnails.MICRO_KIND);
        contentValues.put(MediaStore.Video.Thumbnails.VIDEO_ID, id);
        contentValues.put(MediaStore.Video.Thumbnails.HEIGHT, mVideoWidth);
        contentValues.put(MediaStore.Video.Thumbnails.WIDTH, mVideoHeigth);

        try {
            Uri url = contentResolver.insert(thumbnailUri, contentValues);
            if (url == null) {
                LogEx.e(tag(), "interVideoMediaDataBase insert failed");
                return;
            }
            outStream = contentResolver.openOutputStream(url);
            filterBmp.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
        } catch (IOException e) {
            LogEx.e(tag(), "interVideoMediaDataBase error");
        } catch (RuntimeException e) {
            LogEx.e(tag(), "interVideoMediaDataBase error");
        }

        // The stream is closed outside the try so it is released even when compressing into it
        // threw; close errors are ignored.
        if (outStream != null) {
            try {
                outStream.close();
            } catch (IOException e) {
            }
        }
    }
}
