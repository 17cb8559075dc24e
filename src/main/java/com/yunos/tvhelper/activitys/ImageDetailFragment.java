/*
 * Shows one image of a pager-based preview full screen, filling it from a position-keyed bitmap
 * cache shared by the host activity or decoding it in the background, and mirrors the user's zoom
 * and pan to a TV projection player. newInstance stores the path and position, onCreate reads them
 * back, and onCreateView sizes the decode target and takes the pager and cache from
 * ImagePreviewActivity. onActivityCreated then shows the cached bitmap or starts a BitmapTask,
 * whose result is shown and cached under the same position. Gesture listeners on the root view
 * drive the on-screen zoom and call zoomTV to send the new scale and centre to the TV. onDestroy
 * cancels a pending load and evicts this position's bitmap from the cache.
 */
package com.yunos.tvhelper.activitys;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

import com.yunos.tvhelper.R;
import com.yunos.tvhelper.control.BitmapCache;
import com.yunos.tvhelper.ui.localprojection.control.ImageViewTouch;
import com.yunos.tvhelper.ui.localprojection.imageutil.RotateBitmap;
import com.yunos.tvhelper.ui.localprojection.imageutil.Utils;

/**
 * This fragment will populate the children of the ViewPager from
 * {@link ImagePreviewActivity}.
 */
public class ImageDetailFragment extends Fragment {
	private String mImageFilePath;
	private int mImagePos;
	private static final String IMAGE_DATA_EXTRA = "extra_image_data";
	ViewPager mViewPager;
	ScaleGestureDetector mScaleGestureDetector;
	GestureDetector mClickGestureDetector;

	private ImageViewTouch mImageView;
	private View mLoadingFrame;// 载入框指示器
	FragmentActivity mParentActivity;

	BitmapCache mCache;// 缓存
	private int mImageSizse;// 图片的预载尺寸

	BitmapTask mLoadBitmapTask;// 异步图片加载
	private static String TAG = "tvhelper";


	/**
	 * Factory method to generate a new instance of the fragment given an image
	 * path and its position.
	 * 
	 * @param imagePath
	 *            The image file path to load
	 * @param pos
	 *            The position of the image
	 * @return A new instance of ImageDetailFragment with the path and position extras
	 */
	public static ImageDetailFragment newInstance(String imagePath, int pos) {
		final ImageDetailFragment f = new ImageDetailFragment();
		final Bundle args = new Bundle();
		args.putString(IMAGE_DATA_EXTRA, imagePath);
		args.putInt("pos", pos);
		f.setArguments(args);

		return f;
	}

	/**
	 * Empty constructor, required as per Fragment docs
	 */
	public ImageDetailFragment() {
		mViewPager = null;
		mCache = null;
		mParentActivity = null;
		mImagePos = 0;
		mLoadBitmapTask = null;
		mImageSizse = 1024;//默认大小
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments the path is null and the position 0, which later skips the background
		// load.
		mImageFilePath = getArguments() != null ? getArguments().getString(IMAGE_DATA_EXTRA) : null;
		mImagePos = getArguments() != null ? getArguments().getInt("pos", 0) : 0;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mParentActivity = getActivity();
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int max_width = 0;
		if (dm.heightPixels > dm.widthPixels) {
			max_width = dm.heightPixels;
		} else {
			max_width = dm.widthPixels;
		}
		// The decode target is half the longer screen side; on a 1080x1920 screen it becomes 960.
		mImageSizse = max_width / 2;
		// mCache is set only here and is dereferenced in onActivityCreated and onDestroy, so the
		// host is expected to be ImagePreviewActivity.
		if (mParentActivity instanceof ImagePreviewActivity) {
			mViewPager = ((ImagePreviewActivity) mParentActivity).getViewPage();
			mCache = ((ImagePreviewActivity) mParentActivity).getBitmapCache();
		}
		final View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
		
		//取得控件，开启滚轮
		mImageView = (ImageViewTouch) v.findViewById(R.id.imageView);
		mImageView.setEnableTrackballScroll(true);

		//设置缓存
		mImageView.setRecycler(mCache);
		//设置父ViewPager，用于左右滑动
		mImageView.setViewPagerParent(mViewPager);
		//载入指示控件
		mLoadingFrame = v.findViewById(R.id.relativelayout_loadingframe);
		// The loading frame stays visible until a bitmap is shown, and stays up for good when
		// there is no path to load.
		mLoadingFrame.setVisibility(View.VISIBLE);

		/**
		 * 触摸事件交给手势检测器处理，缩放和平移会同步到TV投屏
		 */
		setupOnTouchListeners(v);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		/**
		 * 加载图片
		 * 如果有图片缓存，则使用
		 * 如果没有，尝试在后台加载
		 */
		Bitmap bmp = mCache.getBitmap(mImagePos);
		if (bmp != null) {
			Log.d("mike", "[ load cache image ] :" + mImagePos + " path:" + mImageFilePath);
			mLoadingFrame.setVisibility(View.GONE);
			// The cached bitmap is shown with the rotation read from the file, so the same image
			// turns the same way whether it came from cache or a fresh decode.
			int rotate = mImageFilePath != null ? Utils.readPictureDegree(mImageFilePath) : 0;
			mImageView.setImageRotateBitmapResetBase(new RotateBitmap(bmp, rotate), true);
		} else {
			Log.d("mike", "[ loading  image background ]:" + mImagePos + " path:" + mImageFilePath);
			if (mImageFilePath != null && mImageFilePath.length() > 0) {
				mLoadBitmapTask = new BitmapTask(mImageSizse);
				mLoadBitmapTask.execute();
			}
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy  :" + mImagePos + " path:" + mImageFilePath);
		if (mImageView != null) { //注意，这里清理了不可见的缓存,不能保证不再使用
			// cancel(false) lets a running decode finish; its bitmap then arrives in onCancelled
			// and is recycled instead of shown.
			if (mLoadBitmapTask != null) {
				mLoadBitmapTask.cancel(false);
				mLoadBitmapTask = null;
			}

			// Eviction is by position, so a neighbouring fragment that reuses this position will
			// decode again.
			if (mCache.hasBitmap(mImagePos)) {
				Log.d(TAG, "onDestroy remove cache image :" + mImagePos);
				mCache.remove(mImagePos);
			}

		}
	}

	private void setupOnTouchListeners(View rootView) {
		mScaleGestureDetector = new ScaleGestureDetector(getActivity(), new ScaleGestureListener());
		mClickGestureDetector = new GestureDetector(getActivity(), new ClickGestureListener());

		// Pass the touch events to the gesture detectors
		View.OnTouchListener rootListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Both detectors see every event, but only the scale detector's result decides
				// whether the touch is consumed.
				mClickGestureDetector.onTouchEvent(event);
				return mScaleGestureDetector.onTouchEvent(event);
			}
		};

		rootView.setOnTouchListener(rootListener);
		rootView.setLongClickable(true);

	}

	/**
	 * Last scale sent to the TV during a pinch, reset to 0 at each pinch start so the first change
	 * is always sent.
	 */
	float fLastScaleTV = 0.0f;

	public void zoomTV() {
		float[] matrix = new float[9];
		mImageView.getImageMatrix().getValues(matrix);

		float[] baseMatrix = new float[9];
		mImageView.getBaseMatrix().getValues(baseMatrix);

		float px = 0.0f;
		float py = 0.0f;
		float scalex = 1.0f;
		// The magnitudes of MSCALE_X and MSKEW_X show whether the image is drawn upright or turned
		// a quarter; when turned, width and height swap and the scale is read from the skew entry.
		if ((Math.abs(matrix[0]) - Math.abs(matrix[1])) >= 0.0f) {
			px = mImageView.getDisplayImageWidth() / 2;
			py = mImageView.getDisplayImageHeight() / 2;
			// Scale is relative to the base fit: a base of 0.5 and a current 1.0 gives 2.
			scalex = matrix[Matrix.MSCALE_X] / baseMatrix[Matrix.MSCALE_X];

		} else {
			px = mImageView.getDisplayImageHeight() / 2;
			py = mImageView.getDisplayImageWidth() / 2;
			scalex = matrix[Matrix.MSKEW_X] / baseMatrix[Matrix.MSKEW_X];
		}

		// A zero-sized display image has nothing to send, so the TV is left unchanged.
		if (px == 0.0f && py == 0.0f) {
			return;
		}

		// Maps the image centre through the current matrix to find where it sits in view
		// coordinates.
		float tx = (px * matrix[Matrix.MSCALE_X] + py * matrix[Matrix.MSKEW_X] + matrix[Matrix.MTRANS_X]);
		float ty = (px * matrix[Matrix.MSKEW_Y] + py * matrix[Matrix.MSCALE_Y] + matrix[Matrix.MTRANS_Y]);

		// Normalised to the view size, so a centre at (540, 960) in a 1080x1920 view sends 0.5,
		// 0.5.
		float fTVX = tx / (float) (mImageView.getWidth());
		float fTVY = ty / (float) (mImageView.getHeight());
		MutilMediaProfile.getInstance().getTVProjectionPlayer().zoom(scalex, fTVX, fTVY);
	}

	// The gesture listener, used for panning and double-tap zooming
	private class ClickGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			//保证了viewpager不会滚动
			if (mImageView.getScale() > 1f) {
				// Panning moves the image and syncs the TV only while zoomed in; at scale 1 the
				// scroll is consumed without moving anything.
				mImageView.postTranslateCenter(-distanceX, -distanceY);
				zoomTV(); //投屏缩放
			}
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return false;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			if (mImageView.getScale() > 1f) {
				//缩放正常大小
				mImageView.zoomTo(1f);
				// Resets the TV to scale 1 centred, matching the local zoomTo(1f).
				MutilMediaProfile.getInstance().getTVProjectionPlayer().zoom(1f, 0.5f, 0.5f);
				Log.d(TAG, "onDoubleTap Matrix:" + mImageView.getImageMatrix().toString());
			} else {
				//放大
				mImageView.zoomToPoint(3f, e.getX(), e.getY());
				zoomTV();
			}

			return true;
		}
	}

	public class ScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener {
		float oldscale = 0.0f;

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			processScale(detector);
			// Returning false makes the detector keep accumulating, so each scale factor is
			// measured from the start of the pinch rather than from the previous event.
			return false;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			fLastScaleTV = 0.0f;
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			processScale(detector);
		}

		// Resize the image based on the scale provided by the ScaleGestureDetector
		void processScale(ScaleGestureDetector detector) {
			// oldscale is set only while it is 0, so the first factor this listener receives
			// becomes the baseline for every later comparison.
			float scale = detector.getScaleFactor();
			if (oldscale == 0.0f) {
				oldscale = scale;
				return;
			}

			// Example: baseline 1.0, factor 1.5 and image scale 2 give 2 + 0.5 * 0.1 = 2.05;
			// factor 0.5 gives 2 - 0.5 * 0.3 = 1.85, and anything below 1 is clamped to 1.
			float scaledchange = Math.abs(scale - oldscale);
			float ClickScale = mImageView.getScale();
			float destScale = 1.0f;

			if (scale > oldscale) {
				float delta_scale = scaledchange * 0.1f;
				destScale = ClickScale + delta_scale;
			} else {
				float delta_scale = scaledchange * 0.3f;
				destScale = ClickScale - delta_scale;
			}

			if (destScale < 1.0f) {
				destScale = 1.0f;
			}

			mImageView.zoomTo(destScale, detector.getFocusX(), detector.getFocusY());

			// The TV is updated only after the scale moves more than 0.1 from the last value sent,
			// which limits how often the projection is told to zoom.
			if (Math.abs(destScale - fLastScaleTV) > 0.1) {
				fLastScaleTV = destScale;
				zoomTV();
			}
		}
	}

	private class BitmapTask extends AsyncTask<Void, Void, Bitmap> {
		private int mImageSize;
		//注意：这个mImageRotate会传递到主线程,目前认为这是安全的
		private int mImageRotate;

		BitmapTask(int imageSize) {
			mImageSize = imageSize;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			// Runs off the main thread, reading the rotation and decoding the file there.
			mImageRotate = Utils.readPictureDegree(mImageFilePath);
			Bitmap bmp = Utils.makeBitmap(mImageSize, 3145728, mImageFilePath);//尝试读取了3次
			if (bmp == null) {
				// Each retry halves the target size, so a 960 target falls back to 480 and then
				// 240; null after all three decodes is returned as is.
				bmp = Utils.makeBitmap(mImageSize / 2, 3145728, mImageFilePath);
				if (bmp == null) {
					bmp = Utils.makeBitmap(mImageSize / 4, 3145728, mImageFilePath);
				}
				if (bmp == null) {
					Log.d(TAG, "load full image failed , load smallimage :" + mImagePos + " path:" + mImageFilePath + " bitmap:" + bmp);
				}
			}

			return bmp;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// If mImageView is unset the decoded bitmap is not shown and is returned to the cache
			// for recycling.
			if (mImageView != null) {
				mLoadingFrame.setVisibility(View.GONE);
				// A failed decode is replaced by the broken-photo drawable, which is then shown
				// and cached under this position like a real image.
				if (bitmap == null)
					bitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.aui_ic_broken_photo);
				//注意：保存图片的旋转角度，投影的时候需要旋转
				
				mImageView.setImageRotateBitmapResetBase(new RotateBitmap(bitmap, mImageRotate), true);
				mCache.put(mImagePos, bitmap);
			} else {
				Log.d("mike", "load  image failed :" + mImagePos + " path:" + mImageFilePath);
				if (bitmap != null) {
					mCache.recycle(bitmap);
				}

			}
			// Clearing the reference keeps onDestroy from cancelling a task that has already
			// finished.
			mLoadBitmapTask = null;
		}

		@Override
		protected void onCancelled(Bitmap bitmap) {
			Log.d("mike", "onCancelled  :" + mImagePos + " path:" + mImageFilePath);
			// A bitmap decoded after cancellation is handed back to the cache for recycling, since
			// nothing will display it.
			if (bitmap != null) {
				mCache.recycle(bitmap);
			}
		}
	}

}
