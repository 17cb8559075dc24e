/*
 * One page of the image preview pager. It shows a single local image in a zoomable view and
 * mirrors zoom and pan to the TV projection player. The host activity supplies the pager and a
 * shared BitmapCache. The page first asks the cache for its position, and otherwise decodes the
 * file in a background task and stores the result under that position. Pinch, drag and double-tap
 * change the local zoom and send the scale and a normalized focus point to the TV. Destroying the
 * page cancels a pending load and recycles this position's cached bitmap.
 */
package com.yunos.tvhelper.ui.localprojection.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.localprojection.R;
import com.yunos.tvhelper.ui.localprojection.activity.ImagePreviewActivity;
import com.yunos.tvhelper.ui.localprojection.activity.ImagePreviewFragment;
import com.yunos.tvhelper.ui.localprojection.control.BitmapCache;
import com.yunos.tvhelper.ui.localprojection.control.ImageViewTouch;
import com.yunos.tvhelper.ui.localprojection.imageutil.RotateBitmap;
import com.yunos.tvhelper.ui.localprojection.imageutil.Utils;
import com.yunos.tvhelper.ui.localprojection.profile.MutilMediaProfile;

public class ImageDetailFragment extends Fragment {
    private static final String IMAGE_DATA_EXTRA = "extra_image_data";
    private final String TAG = LogEx.tag(this);
    private ImageViewTouch mImageView;
    private View mLoadingFrame;
    private String mImageFilePath;

    /**
     * The last scale sent to the TV during a pinch. It is reset when a pinch begins and used to
     * send only changes larger than 0.1.
     */
    float fLastScaleTV = 0;

    GestureDetector mClickGestureDetector;
    ScaleGestureDetector mScaleGestureDetector;

    ImagePreviewFragment mImageFragment;
    ViewPager mViewPager = null;
    BitmapCache mCache = null;
    int mImagePos = 0;

    BitmapTask mLoadBitmapTask = null;
    /**
     * Overwritten in onCreateView with half the longer screen side; for a 1080x1920 screen that
     * gives 960.
     */
    private int mImageSizse = 1024;

    /**
     * pos keys this page's bitmap in the shared cache, so each page needs its own value.
     */
    public static ImageDetailFragment newInstance(String imageUrl, int pos) {
        final ImageDetailFragment f = new ImageDetailFragment();

        final Bundle args = new Bundle();
        args.putString(IMAGE_DATA_EXTRA, imageUrl);
        args.putInt("pos", pos);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the path stays null and the position falls back to 0; the page then
        // shows only its loading frame.
        mImageFilePath = getArguments() != null ? getArguments().getString(IMAGE_DATA_EXTRA) : null;
        mImagePos = getArguments() != null ? getArguments().getInt("pos", 0) : 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DisplayMetrics metric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        int heightPixels = metric.heightPixels;
        int widthPixels = metric.widthPixels;
        mImageSizse = (heightPixels > widthPixels ? heightPixels : widthPixels) / 2;

        // The cast requires the host to be ImagePreviewActivity. The cache and pager come from its
        // fragment and are shared by all pages.
        mImageFragment = ((ImagePreviewActivity)getActivity()).getFragment();

        LogEx.i("qrs", "qrs mParentFragment is ImagePreviewFragment ");
        mViewPager = mImageFragment.getViewPage();
        mCache = mImageFragment.getBitmapCache();

        // use Ui Widget inner this Package
        final View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
        mImageView = (ImageViewTouch) v.findViewById(R.id.imageView);
        mImageView.setEnableTrackballScroll(true);
        // Bitmaps the view lets go of go back to the cache, which recycles them only if no slot
        // still holds them.
        mImageView.setRecycler(mCache);
        mImageView.setViewPagerParent(mViewPager);

        mLoadingFrame = v.findViewById(R.id.relativelayout_loadingframe);
        mLoadingFrame.setVisibility(View.VISIBLE);

        setupOnTouchListeners(v);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // Loading starts here because onCreateView has already set the cache, view and loading
        // frame.
        loadImage();
    }

    private void loadImage() {
        if (mCache == null) {
            return;
        }

        Bitmap bitmap = mCache.getBitmap(mImagePos);

        if (bitmap != null) {
            Log.d("jdoe", "[ load cache image ] :" + mImagePos + " path:" + mImageFilePath);

            mLoadingFrame.setVisibility(View.GONE);
            // The cache keeps no rotation, so on a cache hit the angle is read from the file
            // again, on the main thread.
            int rotate = mImageFilePath != null ? Utils.readPictureDegree(mImageFilePath) : 0;
            mImageView.setImageRotateBitmapResetBase(new RotateBitmap(bitmap, rotate), true);
        } else {
            Log.d("jdoe", "[ loading  image background ]:" + mImagePos + " path:" + mImageFilePath);

            // A null or empty path starts no task and leaves the loading frame visible.
            if ((mImageFilePath != null) && (mImageFilePath.length() > 0)) {
                mLoadBitmapTask = new BitmapTask(mImageSizse);
                mLoadBitmapTask.execute();
            }
        }
    }

    /**
     * Decodes the image off the main thread and hands the result to the view and the cache; the
     * rotation is read in the same background pass.
     */
    private class BitmapTask extends AsyncTask<Void, Void, Bitmap> {
        private int mImageSize;
        private int mImageRotate;


        BitmapTask(final int size) {

            mImageSize = size;
        }

        protected Bitmap doInBackground(Void... voids ) {
            mImageRotate =  Utils.readPictureDegree(mImageFilePath);
             // Up to three attempts at falling target sizes, for example 960, then 480, then 240.
             // Each attempt passes 3 * 1024 * 1024 = 3,145,728 as the second argument.
             Bitmap mBitmap = Utils.makeBitmap(mImageSize, 3 * 1024 * 1024, mImageFilePath);
            if(mBitmap == null){
                mBitmap = Utils.makeBitmap(mImageSize/2, 3 * 1024 * 1024, mImageFilePath);
            }

            if(mBitmap == null){
                mBitmap = Utils.makeBitmap(mImageSize/4, 3 * 1024 * 1024, mImageFilePath);
            }

            if(mBitmap == null){
                Log.d(TAG, "load full image failed , load smallimage :" + mImagePos + " path:" + mImageFilePath +" bitmap:" + mBitmap);
            }

            return    mBitmap ;
        }



        /**
         * Runs on the main thread. A failed decode is replaced with the broken-photo drawable, and
         * that bitmap is then cached under this position as well.
         */
        protected void onPostExecute(Bitmap bitmap) {
            if(mImageView != null){
                mLoadingFrame.setVisibility(View.GONE);
                if (bitmap == null) {
                    bitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.aui_ic_broken_photo);
                }
                RotateBitmap rotateBitmap = new RotateBitmap(bitmap, mImageRotate);
                mImageView.setImageRotateBitmapResetBase(rotateBitmap,true);
                // put returns without storing if this position is already cached or no slot is
                // free; the bitmap is then held only by the view.
                mCache.put(mImagePos, bitmap);
            }else{
                Log.d("jdoe", "load  image failed :" + mImagePos + " path:" + mImageFilePath);
                if(bitmap != null){
                    // No slot holds this freshly decoded bitmap, so recycle frees it.
                    mCache.recycle(bitmap);
                }
            }

            // Clearing the reference tells onDestroy that no load is pending.
            mLoadBitmapTask = null;
        }

        /**
         * After cancel(false) the decode runs to completion and its result arrives here instead of
         * in onPostExecute, so it is recycled rather than shown.
         */
        protected void onCancelled(Bitmap bitmap) {
            Log.d("jdoe", "onCancelled  :" + mImagePos + " path:" + mImageFilePath);
            if(bitmap != null){
                mCache.recycle(bitmap);
            }
        }
    }

    public void onDestroy() {
        super.onDestroy();

        Log.d(TAG, "onDestroy  :" + mImagePos + " path:" + mImageFilePath);

        if (mImageView != null) {
            if(mLoadBitmapTask != null){
                // false lets a decode that is already running finish; its bitmap is then released
                // through onCancelled.
                mLoadBitmapTask.cancel(false);
                mLoadBitmapTask = null;
            }

            // Only this page's position is freed; bitmaps cached for other pages stay.
            if(mCache != null && mCache.hasBitmap(mImagePos)){
                Log.d(TAG, "onDestroy remove cache image :" + mImagePos);
                mCache.remove(mImagePos);
            }
        }
    }

    /**
     * Sets up scale and click gesture detection on the given view.
     */
    private void setupOnTouchListeners(View v) {
        mScaleGestureDetector = new ScaleGestureDetector(getActivity(), new ScaleGestureListener());
        mClickGestureDetector = new GestureDetector(getActivity(), new ClickGestureListener());

        // Every event reaches both detectors. Only the scale detector's result decides whether the
        // event is consumed.
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mClickGestureDetector.onTouchEvent(event);
                return mScaleGestureDetector.onTouchEvent(event);
            }
        });
        // Being long-clickable lets the view's own onTouchEvent take ACTION_DOWN when the listener
        // returns false, so later events of the gesture still reach the listener.
        v.setLongClickable(true);
    }

    /**
     * Sends the TV the current scale relative to the base matrix, plus the displayed image centre
     * mapped into view coordinates and normalized by the view size. Example: base scale 0.5 and
     * current scale 1.5 give scale 3. A centre of (400,300) with translation (-100,-50) maps to
     * (500,400), and in a 1000x800 view that is x=0.5, y=0.5.
     */
    public void zoomTV() {
        float[] curImageMatrix = new float[9];
        mImageView.getImageMatrix().getValues(curImageMatrix);

        float baseValues[] = new float[9];
        mImageView.getBaseMatrix().getValues(baseValues);

        // 使用mBaseMatrix和当前matrix比较scale，
        float destXAxis;
        float destYAxis;
        float scale;
        // When the image is turned 90 or 270 degrees, the scale sits in the skew entries, so width
        // and height swap and the scale is read from MSKEW_X.
        if (Math.abs(curImageMatrix[Matrix.MSCALE_X]) >= Math.abs(curImageMatrix[Matrix.MSKEW_X])) {
            destXAxis = mImageView.getDisplayImageWidth() / 2;
            destYAxis = mImageView.getDisplayImageHeight() / 2;
            scale = curImageMatrix[Matrix.MSCALE_X] / baseValues[Matrix.MSCALE_X];
        } else {
            destXAxis = mImageView.getDisplayImageHeight() / 2;
            destYAxis = mImageView.getDisplayImageWidth() / 2;
            scale = curImageMatrix[Matrix.MSKEW_X] / baseValues[Matrix.MSKEW_X];
        }

        // A zero width and height means nothing is displayed, so nothing is sent to the TV.
        if (destXAxis == 0 && destYAxis == 0) {
            return;
        }

        float realX = curImageMatrix[Matrix.MSCALE_X] * destXAxis + curImageMatrix[Matrix.MSKEW_X] * destYAxis
                + curImageMatrix[Matrix.MTRANS_X];
        float realY = curImageMatrix[Matrix.MSKEW_Y] * destXAxis + curImageMatrix[Matrix.MSCALE_Y] * destYAxis
                + curImageMatrix[Matrix.MTRANS_Y];

        float x = realX / mImageView.getWidth();
        float y = realY / mImageView.getHeight();

        MutilMediaProfile.getInstance().getTVProjectionPlayer().zoom(scale, x, y);
    }

    /**
     * oldscale is set by the first event this listener processes and is never reset, so every
     * later step compares the detector's factor with that first value.
     */
    public class ScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener {

        float oldscale = 0;

        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            processScale(detector);

            // Returning false keeps the detector's factor measured from the start of the gesture
            // rather than from the previous event.
            return false;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {

            fLastScaleTV = 0;

            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {

            processScale(detector);
        }
        
        /**
         * Moves the current scale by a fraction of the factor change, with growth slower than
         * shrink. Example: at scale 2 with oldscale 1.0, a factor of 1.5 gives 2 + 0.5*0.1 = 2.05,
         * and a factor of 0.5 gives 2 - 0.5*0.3 = 1.85. The result never goes below 1.
         */
        void processScale(ScaleGestureDetector detector){
            
            float newscale = detector.getScaleFactor();
            
            if (oldscale == 0) {
                oldscale = newscale;
            } else {
                float dist = Math.abs(newscale - oldscale);
                float add = 0;
                float curscale = mImageView.getScale();
                if (newscale > oldscale) {
                    add = curscale + dist * 0.1f;
                } else {
                    add = curscale - dist * 0.3f;
                }
                if (add < 1)
                    add = 1;

                // 本地缩放
                mImageView.zoomTo(add, detector.getFocusX(), detector.getFocusY());

                // 遥控tv缩放。
                if (Math.abs(add - fLastScaleTV) > 0.1d) {
                    fLastScaleTV = add;
                    zoomTV();
                }
            }
        }
        
    }

    /**
     * Handles panning while zoomed and double-tap zooming, mirroring both to the TV.
     */
    private class ClickGestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Pans only while zoomed in. The distances point opposite to the finger's movement, so
         * they are negated. Every pan step also updates the TV.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distX, float distY) {
            if (mImageView.getScale() > 1f) {
                mImageView.postTranslateCenter(-distX, -distY);
                zoomTV();
            }
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Returning false leaves flings unhandled, so a fling does not keep the image moving.
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent ev) {
            return true;
        }

        /**
         * When zoomed in, resets both the view and the TV to scale 1 centred at (0.5,0.5).
         * Otherwise zooms to 3x at the tap point and sends the resulting state to the TV.
         */
        @Override
        public boolean onDoubleTap(MotionEvent ev) {

            if (mImageView.getScale() > 1f) {
                mImageView.zoomTo(1f);
                MutilMediaProfile.getInstance().getTVProjectionPlayer().zoom(1f, 0.5f, 0.5f);

                Log.d(TAG, "onDoubleTap Matrix:" + mImageView.getImageMatrix().toString());
            } else {
                mImageView.zoomToPoint(3f, ev.getX(), ev.getY());

                zoomTV();
            }
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return true;
        }
    }

}
