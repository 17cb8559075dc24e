/*
 * Loads Weex image elements through Phenix. setImage moves the work to the UI thread and cancels
 * the view's previous load using the ticket kept in its tag. It then either clears the image for
 * an empty url or starts a new fetch whose ticket replaces that tag. Two listener classes set the
 * drawable on success and report the outcome to the strategy's image listener.
 */
package com.yunos.tvhelper.ui.weex.adapter;

import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.taobao.phenix.animate.AnimatedImageDrawable;
import com.taobao.phenix.intf.Phenix;
import com.taobao.phenix.intf.PhenixCreator;
import com.taobao.phenix.intf.PhenixTicket;
import com.taobao.phenix.intf.event.FailPhenixEvent;
import com.taobao.phenix.intf.event.IPhenixListener;
import com.taobao.phenix.intf.event.SuccPhenixEvent;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.adapter.IWXImgLoaderAdapter;
import com.taobao.weex.common.WXImageStrategy;
import com.taobao.weex.dom.WXImageQuality;
import com.taobao.weex.ui.view.WXImageView;

public class WeexImgAdapter implements IWXImgLoaderAdapter {
    public WeexImgAdapter() {
    }

    @Override
    public void setImage(final String url, final ImageView view, WXImageQuality quality, final WXImageStrategy strategy) {
        WXSDKManager.getInstance().postOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (view != null) {

                    // Cancelling the earlier ticket stops an older, slower load from landing in
                    // this view after a newer url was set.
                    if (view.getTag() instanceof PhenixTicket) {
                        Phenix.instance().cancel((PhenixTicket) view.getTag());
                    }

                    if (TextUtils.isEmpty(url)) {
                        view.setImageDrawable(null);
                    } else {
                        // strategy is only dereferenced on this branch, so it must be non-null
                        // whenever url is non-empty. A non-empty placeholder is fetched on its own
                        // and also passed to secondary() on the main load.
                        if (!TextUtils.isEmpty(strategy.placeHolder)) {
                            Phenix.instance().load(strategy.placeHolder).fetch();
                        }
                        PhenixCreator creator = Phenix.instance().load(url).secondary(strategy.placeHolder).limitSize(view)
                                .notSharedDrawable(true).addLoaderExtra("bundle_biz_code", "70");
                        creator.succListener(new WXSuccPhenixListener(strategy, view, url));
                        creator.failListener(new WXFailPhenixListener(strategy, view, url));
                        // Keeping the ticket in the tag is what lets the next setImage call on
                        // this view cancel this load.
                        view.setTag(creator.fetch());
                    }
                }
            }
        }, 0L);
    }

    /**
     * 加载图片成功后的回调
     */
    private class WXSuccPhenixListener implements IPhenixListener<SuccPhenixEvent> {
        private WXImageStrategy mImageStrategy;
        private ImageView       mImageView;
        private String          mUrl;

        WXSuccPhenixListener(WXImageStrategy strategy, ImageView view, String url) {
            mImageStrategy = strategy;
            mImageView = view;
            mUrl = url;
        }

        @Override
        public boolean onHappen(SuccPhenixEvent succEvent) {
            BitmapDrawable drawable = succEvent.getDrawable();
            if (drawable != null) {

                // Intermediate results still update the view but do not fire onImageFinish; only
                // the final result reports success.
                if (!succEvent.isIntermediate() && mImageStrategy.getImageListener() != null) {
                    mImageStrategy.getImageListener().onImageFinish(mUrl, mImageView, true, null);
                }
                // Animated drawables on a WXImageView go through its two-argument
                // setImageDrawable, and everything else uses the plain ImageView setter.
                if (mImageView instanceof WXImageView && drawable instanceof AnimatedImageDrawable) {
                    ((WXImageView) mImageView).setImageDrawable(drawable, true);
                } else {
                    mImageView.setImageDrawable(drawable);
                }
            }
            return false;
        }
    }

    /**
     * 加载图片失败后的回调
     */
    private class WXFailPhenixListener implements IPhenixListener<FailPhenixEvent> {

        private WXImageStrategy mImageStrategy;
        private ImageView       mImageView;
        private String          mUrl;

        WXFailPhenixListener(WXImageStrategy strategy, ImageView view, String url) {
            mImageStrategy = strategy;
            mImageView = view;
            mUrl = url;
        }

        @Override
        public boolean onHappen(FailPhenixEvent failEvent) {
            // On failure the current drawable is left as it is, and false is reported to the
            // strategy's listener if one is set.
            if (mImageStrategy.getImageListener() != null) {
                mImageStrategy.getImageListener().onImageFinish(mUrl, mImageView, false, null);
            }
            return false;
        }
    }
}
