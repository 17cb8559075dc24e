package com.yunos.tvhelper.imageutil;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import com.yunos.tvhelper.ui.localprojection.imageutil.ImageResizer;
import com.yunos.tvhelper.ui.localprojection.imageutil.ImageWorker;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A simple subclass of {@link ImageResizer} that loads video thumbnails from
 * the MediaStore, creating them from the video file when missing.
 */
public class VideoFetcher extends ImageResizer {
	private static final String TAG = "VideoFetcher";

	private Context mContext;

	/**
	 * Initialize providing a target image width and height for the processing
	 * images.
	 */
	public VideoFetcher(Context context, int imageWidth, int imageHeight) {
		super(context, imageWidth, imageHeight);
		mContext = context;
	}

	/**
	 * Initialize providing a single target image size (used for both width and
	 * height);
	 */
	public VideoFetcher(Context context, int imageSize) {
		super(context, imageSize);
		mContext = context;
	}

	/**
	 * The main process method, which will be called by the ImageWorker in the
	 * AsyncTask background thread.
	 * 
	 * @param data
	 *            The media item of the video
	 * @return The video thumbnail, or null if none could be loaded
	 */
	@Override
	protected Bitmap processBitmap(Object data) {
		// Data that is not a MediaImageLoadData yields null. Order: the stored thumbnail by id
		// first, then one created from the file at mPath. Only a created one is inserted, so the
		// next load finds it by id.
		Bitmap bitmap = null;
		if (data instanceof ImageWorker.MediaImageLoadData) {
			ImageWorker.MediaImageLoadData videoFetcher = (ImageWorker.MediaImageLoadData) data;
			bitmap = processBitmap(videoFetcher.mId);
			if (bitmap == null) {
				bitmap = processBitmap(videoFetcher.mPath);
				if (bitmap != null) {
					interVideoMediaDataBase(bitmap, videoFetcher.mId);
				}
			}
		}
		return bitmap;
	}

	/**
	 * Creates a thumbnail from the video file.
	 * 
	 * @param data
	 *            The file path of the video
	 * @return The created thumbnail, or null on failure
	 */
	private Bitmap processBitmap(final String data) {
		// No exception handling here; createVideoThumbnail returns null when it cannot build a
		// thumbnail.
		return ThumbnailUtils.createVideoThumbnail(data,
				MediaStore.Video.Thumbnails.MICRO_KIND);
	}

	/**
	 * Exceptions are logged and turned into null, which makes the caller build the thumbnail from
	 * the video file.
	 */
	private Bitmap processBitmap(int videoId) {
		Bitmap bitmap = null;
		try {
			bitmap = MediaStore.Video.Thumbnails.getThumbnail(
					mContext.getContentResolver(), videoId,
					MediaStore.Video.Thumbnails.MICRO_KIND, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Like the image variant, but keyed by VIDEO_ID in the video thumbnails table.
	 * FileNotFoundException and IOException are caught and logged.
	 */
	private void interVideoMediaDataBase(Bitmap bmp, int videoId) {
		try {
			final ContentResolver contentResolver = mContext
					.getContentResolver();
			final Uri thumbnailUri = MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI;
			final ContentValues values = new ContentValues(4);
			values.put(MediaStore.Video.Thumbnails.KIND,
					MediaStore.Video.Thumbnails.MICRO_KIND);
			values.put(MediaStore.Video.Thumbnails.VIDEO_ID, videoId);
			values.put(MediaStore.Video.Thumbnails.HEIGHT, mImageHeight);
			values.put(MediaStore.Video.Thumbnails.WIDTH, mImageWidth);
			final Uri url = contentResolver.insert(thumbnailUri, values);
			if (url == null) {
				Log.e(TAG, "interVideoMediaDataBase insert failed");
				return;
			}
			final OutputStream thumbOut = contentResolver.openOutputStream(url);
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, thumbOut);
			thumbOut.close();
		} catch (FileNotFoundException e) {
			Log.e(TAG, "interVideoMediaDataBase not find");
		} catch (IOException e) {
			Log.e(TAG, "interVideoMediaDataBase error");
		} catch (RuntimeException e) {
			Log.e(TAG, "interVideoMediaDataBase error", e);
		}
	}
}
