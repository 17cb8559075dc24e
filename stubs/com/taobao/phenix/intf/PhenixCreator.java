/*
 * Stand-in for the Phenix image loader's request builder (maker's SDK, not served).
 */
package com.taobao.phenix.intf;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.taobao.phenix.intf.event.FailPhenixEvent;
import com.taobao.phenix.intf.event.IPhenixListener;
import com.taobao.phenix.intf.event.SuccPhenixEvent;
import com.taobao.phenix.request.SchemeInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class PhenixCreator {
    private final Phenix mPhenix;
    private final String mUrl;
    private String mSecondary;
    private final HashMap<String, String> mExtras = new HashMap<>();
    private IPhenixListener<SuccPhenixEvent> mSucc;
    private IPhenixListener<FailPhenixEvent> mFail;

    PhenixCreator(Phenix phenix, String url) {
        mPhenix = phenix;
        mUrl = url;
    }

    public PhenixCreator secondary(String url) {
        mSecondary = url;
        return this;
    }

    public PhenixCreator limitSize(View view) {
        return this;
    }

    public PhenixCreator notSharedDrawable(boolean notShared) {
        return this;
    }

    public PhenixCreator addLoaderExtra(String key, String value) {
        mExtras.put(key, value);
        return this;
    }

    public PhenixCreator succListener(IPhenixListener<SuccPhenixEvent> listener) {
        mSucc = listener;
        return this;
    }

    public PhenixCreator failListener(IPhenixListener<FailPhenixEvent> listener) {
        mFail = listener;
        return this;
    }

    /**
     * Starts loading; the main url first, the secondary one when the main fails.
     */
    public PhenixTicket fetch() {
        final PhenixTicket ticket = new PhenixTicket();
        mPhenix.mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bmp = null;
                Throwable cause = null;
                try {
                    bmp = decode(mUrl);
                    if (null == bmp && null != mSecondary) {
                        bmp = decode(mSecondary);
                    }
                } catch (IOException | RuntimeException e) {
                    cause = e;
                }
                final Bitmap result = bmp;
                final Throwable err = cause;
                mPhenix.mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ticket.isCancelled()) {
                            return;
                        }
                        if (null != result) {
                            if (null != mSucc) {
                                Resources res = null == mPhenix.context() ? null : mPhenix.context().getResources();
                                mSucc.onHappen(new SuccPhenixEvent(new BitmapDrawable(res, result), false));
                            }
                        } else if (null != mFail) {
                            mFail.onHappen(new FailPhenixEvent(mUrl, err));
                        }
                    }
                });
            }
        });
        return ticket;
    }

    private Bitmap decode(String url) throws IOException {
        if (null == url || url.isEmpty()) {
            return null;
        }
        int resId = SchemeInfo.parseRes(url);
        if (0 != resId) {
            return null == mPhenix.context() ? null
                    : BitmapFactory.decodeResource(mPhenix.context().getResources(), resId);
        }
        if (url.startsWith("http://") || url.startsWith("https://")) {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            try (InputStream in = conn.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            } finally {
                conn.disconnect();
            }
        }
        return BitmapFactory.decodeFile(url);
    }
}
