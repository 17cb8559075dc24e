// Stub: the maker's URL image view (not served): it loads the image at the URL on a worker thread
// and shows it, telling the success listener.
package com.taobao.uikit.extend.feature.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.taobao.phenix.intf.event.IPhenixListener;
import com.taobao.phenix.intf.event.SuccPhenixEvent;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class TUrlImageView extends ImageView {
    private IPhenixListener<SuccPhenixEvent> mSuccListener;
    private int mErrorImageResId;
    private final Handler mMain = new Handler(Looper.getMainLooper());

    public TUrlImageView(Context context) {
        super(context);
    }

    public TUrlImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void succListener(IPhenixListener<SuccPhenixEvent> listener) {
        mSuccListener = listener;
    }

    public void setErrorImageResId(int resId) {
        mErrorImageResId = resId;
    }

    public void setImageUrl(final String url) {
        if (url == null || url.isEmpty()) {
            showError();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    InputStream in = conn.getInputStream();
                    try {
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                        conn.disconnect();
                    }
                } catch (Exception e) {
                    bitmap = null;
                }
                final Bitmap result = bitmap;
                mMain.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null) {
                            showError();
                            return;
                        }
                        BitmapDrawable d = new BitmapDrawable(getResources(), result);
                        if (mSuccListener == null || !mSuccListener.onHappen(new SuccPhenixEvent(d, false))) {
                            setImageDrawable(d);
                        }
                    }
                });
            }
        }, "TUrlImageView").start();
    }

    private void showError() {
        if (mErrorImageResId != 0) {
            setImageResource(mErrorImageResId);
        }
    }
}
