package com.yunos.tvhelper.imageutil;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import com.yunos.tvhelper.ui.localprojection.imageutil.ImageResizer;
import com.yunos.tvhelper.ui.localprojection.imageutil.ImageWorker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;

/**
 * A simple subclass of {@link ImageResizer} that loads and resizes images
 * from local files, preferring existing MediaStore thumbnails.
 */
public class ImageFetcher extends ImageResizer {
	private static final String TAG = "ImageFetcher";

	private Context mContext;

	/**
	 * Initialize providing a target image width and height for the processing
	 * images.
	 */
	public ImageFetcher(Context context, int imageWidth, int imageHeight) {
		super(context, imageWidth, imageHeight);
		mContext = context;
	}

	/**
	 * Initialize providing a single target image size (used for both width and
	 * height);
	 */
	public ImageFetcher(Context context, int imageSize) {
		super(context, imageSize);
		mContext = context;
	}

	/**
	 * The main process method, which will be called by the ImageWorker in the
	 * AsyncTask background thread.
	 * 
	 * @param data
	 *            The data to load the bitmap, either a media item or a file
	 *            path
	 * @return The decoded and resized bitmap
	 */
	@Override
	protected Bitmap processBitmap(Object data) {
		// For media items, an existing MediaStore thumbnail is preferred over decoding the full
		// image at mPath. Any other data is treated as a file path through toString().
		if (data instanceof ImageWorker.MediaImageLoadData) {
			ImageWorker.MediaImageLoadData imageFetcher = (ImageWorker.MediaImageLoadData) data;
			String thumPath = getThubmailPath(imageFetcher.mId);
			String imagePath = imageFetcher.mPath;
			if (thumPath != null) {
				imagePath = thumPath;
			}
			Bitmap bitmap = processBitmap(imagePath);
			if (bitmap != null) {
				// store a thumbnail when the MediaStore had none
				if (thumPath == null) {
					// A thumbnail is stored only when none existed and the decode succeeded, so
					// the next load of this id takes the thumbnail path.
					interImageMediaDataBase(bitmap, imageFetcher.mId);
				}
			}
			return bitmap;
		}
		return processBitmap(data.toString());
	}

	/**
	 * Decodes and resizes the bitmap from a local file.
	 * 
	 * @param data
	 *            The file path of the image
	 * @return The decoded and resized bitmap, or null on failure
	 */
	private Bitmap processBitmap(final String data) {
		Bitmap bitmap = null;
		// Any decode exception is logged and turned into null, and the caller then skips storing a
		// thumbnail.
		try {
			bitmap = decodeSampledBitmapFromFile(data, mImageWidth,
					mImageHeight);
		} catch (Exception e) {
			Log.i(TAG, "processBitmap failed: " + e);
		}
		return bitmap;
	}

	/**
	 * Inserts a MICRO_KIND thumbnail row for imageId, declared at mImageWidth by mImageHeight, and
	 * writes the bitmap into it as JPEG at quality 100. Failures are only logged.
	 */
	private void interImageMediaDataBase(Bitmap bmp, int imageId) {
		try {
			final ContentResolver contentResolver = mContext
					.getContentResolver();
			final Uri thumbnailUri = MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI;
			final ContentValues values = new ContentValues(4);
			values.put(MediaStore.Video.Thumbnails.KIND,
					MediaStore.Video.Thumbnails.MICRO_KIND);
			values.put(MediaStore.Images.Thumbnails.IMAGE_ID, imageId);
			values.put(MediaStore.Video.Thumbnails.HEIGHT, mImageHeight);
			values.put(MediaStore.Video.Thumbnails.WIDTH, mImageWidth);
			final Uri url = contentResolver.insert(thumbnailUri, values);
			final OutputStream thumbOut = contentResolver.openOutputStream(url);
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, thumbOut);
			thumbOut.close();
		} catch (FileNotFoundException e) {
			Log.e(TAG, "interImageMediaDataBase not find");
		} catch (Exception e) {
			Log.e(TAG, "interImageMediaDataBase error");
		}
	}

	/**
	 * Returns the DATA path of the first thumbnail row for imageId, but only if that file exists.
	 * A missing row, a missing file or any exception gives null, so the caller falls back to the
	 * full image.
	 */
	private String getThubmailPath(int imageId) {
		try {
			String thum_whereclause = MediaStore.Images.Thumbnails.IMAGE_ID
					+ "=?";
			String[] thum_whereargs = new String[] { "" + imageId };
			String[] thum_project = new String[] {
					MediaStore.Images.Thumbnails._ID,
					MediaStore.Images.Thumbnails.IMAGE_ID,
					MediaStore.Images.Thumbnails.DATA };
			Cursor thum_cr = mContext.getContentResolver().query(
					MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
					thum_project, thum_whereclause, thum_whereargs, null);
			String thum_filepath = null;
			if (null != thum_cr) {
				// When several thumbnail rows match, only the first one is used.
				if (thum_cr.getCount() > 0 && thum_cr.moveToFirst()) {
					thum_filepath = thum_cr
							.getString(thum_cr
									.getColumnIndex(MediaStore.Images.Thumbnails.DATA));
				}
				thum_cr.close();
			}
			if (thum_filepath != null) {
				File file = new File(thum_filepath);
				if (file.exists()) {
					return thum_filepath;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
