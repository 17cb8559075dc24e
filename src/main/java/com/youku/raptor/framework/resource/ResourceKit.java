/*
 * Wraps one Context and caches looked-up strings, colors, dimensions, drawables and dp-to-pixel
 * results in small LRU caches of 32 entries each. Every cached getter checks its cache first,
 * reads through Resources on a miss, and stores the result. Gradient drawables built from color
 * strings share the drawable cache with resource drawables and with entries added through
 * setDrawable. The static helpers convert dp and sp to whole pixels without any cache.
 */
package com.youku.raptor.framework.resource;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.util.TypedValue;
import android.view.LayoutInflater;

public class ResourceKit {
    private static final String TAG = "ResourceKit";

    private Context mContext;
    /**
     * Keyed by the float dp value, so 1.5f and 1.50f share one entry.
     */
    private LruCache<Float, Integer> mDpToPxCacheMap;
    private LruCache<Integer, String> mStringCacheMap;
    private LruCache<Integer, Integer> mColorCacheMap;
    private LruCache<Integer, Float> mDimensionCacheMap;
    /**
     * One cache for three kinds of string key: String.valueOf(resId), the gradient key built
     * below, and keys passed to setDrawable.
     */
    private LruCache<String, Drawable> mDrawableCacheMap;

    private static ResourceKit mGlobalInstance;

    /**
     * The caches are created before the null check, so a null context still throws
     * IllegalArgumentException and no instance is returned.
     */
    public ResourceKit(Context context) {
        mDpToPxCacheMap = new LruCache<>(32);
        mStringCacheMap = new LruCache<>(32);
        mColorCacheMap = new LruCache<>(32);
        mDimensionCacheMap = new LruCache<>(32);
        mDrawableCacheMap = new LruCache<>(32);

        if (context == null) {
            throw new IllegalArgumentException("Fail to construct ResourceKit with null context.");
        }
        mContext = context;
    }

    /**
     * Double-checked lock on the class; only the first call's context is used, converted to its
     * application context, and later arguments are ignored.
     */
    public static ResourceKit getGlobalInstance(Context context) {
        if (mGlobalInstance == null) {
            synchronized (ResourceKit.class) {
                if (mGlobalInstance == null) {
                    mGlobalInstance = new ResourceKit(context.getApplicationContext());
                }
            }
        }
        return mGlobalInstance;
    }

    /**
     * Empties all five caches; the Context stays set, so the instance can still be used and
     * refills on demand.
     */
    public void release() {
        mDrawableCacheMap.evictAll();
        mDimensionCacheMap.evictAll();
        mColorCacheMap.evictAll();
        mStringCacheMap.evictAll();
        mDpToPxCacheMap.evictAll();
    }

    public Resources getResources() {
        return mContext.getResources();
    }

    public String getString(int resId) {
        String string = mStringCacheMap.get(resId);
        if (string == null) {
            string = getResources().getString(resId);
            if (string != null) {
                mStringCacheMap.put(resId, string);
            }
        }
        return string;
    }

    /**
     * Formatted strings bypass the cache because the result depends on the arguments.
     */
    public String getString(int resId, Object... formatArgs) {
        return getResources().getString(resId, formatArgs);
    }

    /**
     * The int from Resources is boxed into an Integer, so the null check always passes and every
     * miss is stored.
     */
    public int getColor(int resId) {
        Integer color = mColorCacheMap.get(resId);
        if (color == null) {
            color = getResources().getColor(resId);
            if (color != null) {
                mColorCacheMap.put(resId, color);
            }
        }
        return color;
    }

    public float getDimension(int resId) {
        Float dimension = mDimensionCacheMap.get(resId);
        if (dimension == null) {
            dimension = getResources().getDimension(resId);
            if (dimension != null) {
                mDimensionCacheMap.put(resId, dimension);
            }
        }
        return dimension;
    }

    public Drawable getDrawable(int resId) {
        return getDrawable(resId, true);
    }

    /**
     * With needCache false the cache is neither read nor written, and each call returns a new
     * Drawable from Resources.
     */
    public Drawable getDrawable(int resId, boolean needCache) {
        Drawable drawable = null;
        if (needCache) {
            drawable = mDrawableCacheMap.get(String.valueOf(resId));
        }
        if (drawable == null) {
            drawable = getResources().getDrawable(resId);
            if (needCache && drawable != null) {
                mDrawableCacheMap.put(String.valueOf(resId), drawable);
            }
        }
        return drawable;
    }

    /**
     * Builds a two-color gradient and, when needCache is true, returns a cached drawable for the
     * same colors, orientation and radii. Empty colors give null.
     */
    public Drawable getDrawable(String startColor, String endColor, GradientDrawable.Orientation orientation, int topLeftRadius,
                                int topRightRadius, int bottomRightRadius, int bottomLeftRadius, boolean needCache) {

        if (TextUtils.isEmpty(startColor) || TextUtils.isEmpty(endColor)) {
            return null;
        }

        // The key is both color strings, the orientation and the four radii, joined by commas. For
        // example, "#FF000000", "#FFFFFFFF", TOP_BOTTOM with radii 4,4,0,0 gives
        // "#FF000000,#FFFFFFFF,TOP_BOTTOM,4,4,0,0".
        String cacheKey = startColor + "," + endColor + "," + orientation + "," + topLeftRadius + "," +
                topRightRadius + "," + bottomRightRadius + "," + bottomLeftRadius;
        Drawable drawable = mDrawableCacheMap.get(cacheKey);
        // The cache is read even when needCache is false, but a hit is used only when caching is
        // on.
        if (needCache && drawable != null) {
            return drawable;
        }

        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so a bad
        // color escapes this method rather than returning null.
        GradientDrawable gradientDrawable = new GradientDrawable(orientation, new int[]{Color.parseColor(startColor), Color.parseColor(endColor)});
        // When all four radii are zero or negative, no shape or corner radii are set on the
        // drawable.
        if (topLeftRadius > 0 || topRightRadius > 0 || bottomRightRadius > 0 || bottomLeftRadius > 0) {
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
            // setCornerRadii takes an x and y radius per corner, in the order top-left, top-right,
            // bottom-right, bottom-left, so each corner fills two slots with the same value.
            float[] radiusArray = new float[8];
            radiusArray[0] = radiusArray[1] = topLeftRadius;
            radiusArray[2] = radiusArray[3] = topRightRadius;
            radiusArray[4] = radiusArray[5] = bottomRightRadius;
            radiusArray[6] = radiusArray[7] = bottomLeftRadius;
            gradientDrawable.setCornerRadii(radiusArray);
        }

        if (needCache) {
            mDrawableCacheMap.put(cacheKey, gradientDrawable);
        }

        return gradientDrawable;
    }

    /**
     * Reads the shared drawable cache directly. A resource drawable cached as, for example, resId
     * 123 can be fetched with the key "123".
     */
    public Drawable getDrawable(String key) {
        if (!TextUtils.isEmpty(key)) {
            return mDrawableCacheMap.get(key);
        }
        return null;
    }

    /**
     * An empty key or a null drawable is silently ignored.
     */
    public void setDrawable(String key, Drawable drawable) {
        if (!TextUtils.isEmpty(key) && drawable != null) {
            mDrawableCacheMap.put(key, drawable);
        }
    }

    /**
     * Static and never cached. It takes float radii and otherwise builds the same gradient as the
     * cached version.
     */
    public static Drawable getDrawable(String startColor, String endColor, GradientDrawable.Orientation orientation, float topLeftRadius,
                                       float topRightRadius, float bottomRightRadius, float bottomLeftRadius) {

        if (TextUtils.isEmpty(startColor) || TextUtils.isEmpty(endColor)) {
            return null;
        }

        GradientDrawable gradientDrawable = new GradientDrawable(orientation, new int[]{Color.parseColor(startColor), Color.parseColor(endColor)});
        if (topLeftRadius > 0 || topRightRadius > 0 || bottomRightRadius > 0 || bottomLeftRadius > 0) {
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
            gradientDrawable.setCornerRadii(new float[]{topLeftRadius, topLeftRadius, topRightRadius, topRightRadius, bottomRightRadius, bottomRightRadius, bottomLeftRadius, bottomLeftRadius});
        }
        return gradientDrawable;
    }

    public DisplayMetrics getDisplayMetrics() {
        return getResources().getDisplayMetrics();
    }

    public AssetManager getAssets() {
        return mContext.getAssets();
    }

    public ContentResolver getContentResolver() {
        return mContext.getContentResolver();
    }

    public LayoutInflater getLayoutInflater() {
        return (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Same as the static dpToPixel but memoized per dp value. Results use this instance's Context
     * display metrics.
     */
    public int dpToPixel(float dp) {
        Integer pixel = mDpToPxCacheMap.get(dp);
        if (pixel == null) {
            pixel = dpToPixel(mContext, dp);
            if (pixel != null) {
                mDpToPxCacheMap.put(dp, pixel);
            }
        }
        return pixel;
    }

    public static int dpToPixel(Context context, float dp) {
        return applyDimensionInt(context, TypedValue.COMPLEX_UNIT_DIP, dp);
    }

    public static int spToPixel(Context context, float sp) {
        return applyDimensionInt(context, TypedValue.COMPLEX_UNIT_SP, sp);
    }

    /**
     * Converts the absolute value and restores the sign afterward, so rounding is half away from
     * zero. At density 1.5, data -3 gives 4.5 + 0.5 = 5, truncated to 5, then -5; data 1 at
     * density 2 gives 2.5 truncated to 2. Zero returns 0 without reading display metrics.
     */
    public static int applyDimensionInt(Context context, int type, float data) {
        boolean isNeg = false;
        if (data < 0) {
            isNeg = true;
            data = data * -1;
        } else if (data == 0) {
            return 0;
        }
        int value = (int) (TypedValue.applyDimension(type, data, context.getResources().getDisplayMetrics()) + 0.5f);
        if (isNeg) {
            value = value * -1;
        }
        return value;
    }
}
