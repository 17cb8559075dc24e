/*
 * Static helpers for the dial and calling screens that pass a ContactRecord through a Bundle and
 * load avatars with Glide. The plain-ImageView load crops each avatar to a circle, while the
 * RoundImageView loads show one avatar or a grid of up to four. Single and grid loads both finish
 * in showMultiPicture, which draws only when the view's tag still equals the URL string the load
 * began with. Load results arrive later through Glide targets, so the synchronized methods only
 * serialize starting the loads.
 */
package com.youku.phonevideochat.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.youku.phonevideochat.R;
import com.youku.videochatbase.bean.ContactRecord;
import com.youku.videochatbase.widget.CustRoundImageView;
import com.youku.videochatbase.widget.RoundImageView;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class DialHandler {

    /**
     * Stores the record under the "dial_record" key, the same key convertToDialRecord reads back.
     */
    public static Bundle convertToBundle(ContactRecord record) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("dial_record", record);
        return bundle;
    }

    /**
     * Returns null both for a null bundle and for a bundle without a "dial_record" entry.
     */
    public static ContactRecord convertToDialRecord(Bundle bundle) {
        if (bundle != null && bundle.getParcelable("dial_record") != null) {
            return (ContactRecord) bundle.getParcelable("dial_record");
        }
        return null;
    }

    /**
     * Shows the default avatar as the placeholder, then sets the center-cropped,
     * circle-transformed result; on failure the callback leaves the view as it already is.
     */
    public static synchronized void loadImage(final Context context, final ImageView imageView, String url) {
        Glide.with(context)
                .load(url) //图片地址
                .placeholder(R.drawable.dial_detail_info_default).error(R.drawable.dial_detail_info_default)
                .transform(new CenterCrop(context), new GlideCircleTransform(context))
                .into(new SimpleTarget<GlideDrawable>(){
                    @Override
                    public void onResourceReady(GlideDrawable resource,
                                                GlideAnimation<? super GlideDrawable> glideAnimation) {
                        imageView.setImageDrawable(resource);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    }
                });
    }

    /**
     * Goes through showImage, so a failed load falls back to the default avatar and the view is
     * not checked against its tag.
     */
    public static synchronized void loadImage(final Context context, final RoundImageView imageView, String url) {
        ArrayList<Drawable> list = new ArrayList<>();
        SimpleTarget simpleTarget = new SimpleTarget<GlideBitmapDrawable>() {
            @Override
            public void onResourceReady(GlideBitmapDrawable resource, GlideAnimation<? super GlideBitmapDrawable> glideAnimation) {
                BitmapDrawable drawable = new BitmapDrawable(resource.getBitmap());
                showImage(context, imageView, drawable);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                showImage(context, imageView, null);
            }
        };

        Glide.with(context).load(url).into(simpleTarget);
    }

    /**
     * When no drawable is given but a context is, the default avatar resource is used; with a null
     * context the view gets a null drawable.
     */
    private static void showImage(Context context, RoundImageView view, Drawable drawable) {
        if (drawable == null && context != null) {
            drawable = context.getResources().getDrawable(R.drawable.dial_detail_info_default);
        }
        if (view != null) {
            view.setNeedHandleRoundImage(true);
            // The radius is the view's measured width, or the item-header dimension when the view
            // is not laid out yet; for example, a width of 120 gives a radius of 120.
            int radius = view.getWidth() > 0 ? view.getWidth() :
                    (int) view.getContext().getResources().
                            getDimension(R.dimen.phone_dial_record_item_header_height);
            view.setCornerRadius(radius);
            view.setImageDrawable(drawable);
        }
    }

    /**
     * Builds a one-tile list and passes url as the key, so the image is drawn only if the view's
     * tag equals url.
     */
    public static synchronized void loadSinglePicture(final Context context, final RoundImageView imageView, final String url) {
        if(TextUtils.isEmpty(url)) {
            // An empty url shows the default avatar directly, whatever the view's tag.
            showImage(context, imageView, null);
            return;
        }
        final ArrayList<Drawable> list = new ArrayList<>();
        SimpleTarget simpleTarget = new SimpleTarget<GlideBitmapDrawable>() {
            @Override
            public void onResourceReady(GlideBitmapDrawable resource, GlideAnimation<? super GlideBitmapDrawable> glideAnimation) {
                BitmapDrawable drawable = new BitmapDrawable(resource.getBitmap());
                list.add(drawable.getCurrent());
                showMultiPicture(imageView, list, url);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                // A failed load still produces a tile, the decoded default avatar, so the view is
                // not left blank.
                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.dial_detail_info_default);
                BitmapDrawable dr = new BitmapDrawable(bitmap);
                list.add(dr);
                showMultiPicture(imageView, list, url);
            }
        };
        Glide.with(context).load(url).into(simpleTarget);
    }

    /**
     * Draws a single default-avatar tile, using reason in place of a URL for the tag check, so
     * nothing is drawn unless the view's tag equals reason; any error is printed and swallowed.
     */
    private static void showDefaultImage(Context context, RoundImageView view, Drawable drawable, String reason) {
        try{
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.dial_detail_info_default);
            BitmapDrawable dr = new BitmapDrawable(bitmap);
            ArrayList<Drawable> list = new ArrayList<>();
            list.add(dr);
            showMultiPicture(view, list,  reason);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits avatarUrl on "_" and loads at most the first four parts; for example, "a_b_c" starts
     * three loads keyed "a_0", "b_1" and "c_2".
     */
    public static synchronized void loadMultiPicture(final ContactRecord record, final Context context, final RoundImageView imageView) {
        if(record == null || record.avatarUrl == null) {
            showImage(context, imageView, null);
            return;
        }
        String[] str = record.avatarUrl.split("_");
        int count = 0;
        if(str != null) {
            count = str.length;
        }
        // Caps the grid at four tiles; maxCount is then the number of callbacks that must finish
        // before drawing.
        count = Math.min(count, 4);
        final int maxCount = count;
        // A TreeMap keyed by URL and position, so tiles come out in URL sort order rather than in
        // their avatarUrl order.
        final Map<String, Drawable> list = new TreeMap<>();
        for(int i=0; i<count; i++) {
            final String loadUrl = str[i];
            // The position suffix keeps two equal URLs from overwriting each other's entry and
            // lowering the map size below maxCount.
            final String key = loadUrl + "_" + i;
            SimpleTarget simpleTarget = new SimpleTarget<GlideBitmapDrawable>() {
                @Override
                public void onResourceReady(GlideBitmapDrawable resource, GlideAnimation<? super GlideBitmapDrawable> glideAnimation) {
                    BitmapDrawable drawable = new BitmapDrawable(resource.getBitmap());
                    list.put(key, drawable.getCurrent());
                    // Draws only once every started load has put an entry, so the grid appears
                    // once, in whatever order the loads finish.
                    if (list.size() == maxCount) {
                        showMultiPicture(imageView, new ArrayList<>(list.values()), record.avatarUrl);
                    }
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    // A failed tile becomes a 200x200 solid-colour bitmap, which still counts
                    // toward maxCount.
                    Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.RGB_565);
                    bitmap.eraseColor(Color.parseColor("#24A5FF"));
                    BitmapDrawable dr = new BitmapDrawable(bitmap);
                    list.put(key, dr);

                    if (list.size() == maxCount) {
                        showMultiPicture(imageView, new ArrayList<>(list.values()), record.avatarUrl);
                    }
                }
            };
            Glide.with(context).load(loadUrl).into(simpleTarget);
        }
    }

    /**
     * Does nothing unless the view is a CustRoundImageView, url is non-empty and the view's tag
     * equals url, so a view rebound to another record drops late results.
     */
    public static synchronized void showMultiPicture(RoundImageView view, ArrayList<Drawable> list, String url) {
        if(!(view instanceof CustRoundImageView)) return;
        if(TextUtils.isEmpty(url)) return;
        if(url.equals(view.getTag())) {
            int radius = view.getWidth() > 0 ? view.getWidth() :
                    (int) view.getContext().getResources().
                            getDimension(R.dimen.phone_dial_record_item_header_height);
            view.setNeedHandleRoundImage(true);
            view.setCornerRadius(radius);
            // The tiles are combined into one bitmap that is radius pixels on each side.
            view.setImageBitmap(CustRoundImageView.getMultiPicture(list, radius, radius));
        }
    }
}
