/*
 * Shows a centered, dimmed progress dialog whose bar is driven by an external IYkProgessProvider.
 * start() hands the provider mInnerListener, and the three-argument constructor calls start() at
 * once, so progress can arrive before onCreate has inflated the layout. The listener therefore
 * null-checks mProgressBar and skips updates until the views exist. Completion fills the bar to
 * 100 and dismisses only when autoDismiss was set, while failure always dismisses.
 */
package com.youku.resource.widget.progress;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Outline;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.Window;
import android.widget.TextView;

import com.youku.resource.R;
import com.youku.resource.utils.DimenUtils;
import com.youku.resource.widget.YKButton;

public class YKCommonProgressDialog extends Dialog {
    private View mRootView;
    private TextView mTitle;
    private YKButton mButton;
    private DownloadProgressBar mProgressBar;

    /**
     * When true, onComplete also dismisses the dialog; onFailed dismisses regardless of this flag.
     */
    private boolean mAutoDismiss = false;

    private IYkProgessProvider mYkProgressListener;

    /**
     * Bridge handed to the provider; each callback goes through mProgressBar, which stays null
     * until initContentView runs.
     */
    private IYkProgessProvider.ProgressListener mInnerListener = new IYkProgessProvider.ProgressListener() {
        @Override
        public void onComplete() {
            if (mProgressBar != null) {
                // Forces the bar full, so a provider that finishes without sending a final 100
                // still shows completion.
                mProgressBar.setProgress(100);
            }

            if (mAutoDismiss) {
                dismiss();
            }
        }

        @Override
        public void updateProgress(int progress) {
            if (mProgressBar != null) {
                mProgressBar.setProgress(progress);
            }
        }

        @Override
        public void onFailed(String msg) {
            dismiss();
        }
    };

    public YKCommonProgressDialog(@NonNull Context context) {
        super(context);
    }

    /**
     * Calls start() at construction time, so the provider's work may begin before the dialog is
     * shown.
     */
    public YKCommonProgressDialog(@NonNull Context context, IYkProgessProvider progressProvider, boolean autoDismiss) {
        super(context);
        mYkProgressListener = progressProvider;
        mAutoDismiss = autoDismiss;

        start();
    }

    /**
     * Factory that takes autoDismiss before the provider, the reverse of the constructor's
     * argument order.
     */
    public static YKCommonProgressDialog create(Context context, boolean autoDismiss, IYkProgessProvider progressProvider) {
        return new YKCommonProgressDialog(context, progressProvider, autoDismiss);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.yk_CenterDialog);
        window.setDimAmount(0.3f);
        initContentView();
    }

    private void initContentView() {
        setContentView(R.layout.ykdialog_common_progress);
        if (getWindow() != null) {
            mRootView = getWindow().findViewById(R.id.yk_dialog_root);
            // The outline clip needs API 21; the transparent window background lets the root's
            // rounded corners show instead of the window's rectangle.
            if (mRootView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                final int radius = DimenUtils.getDimensionPixelSize(getContext(), R.dimen.radius_secondary_medium);
                // Clipping is enabled only for a positive radius; for example, a radius of 0
                // leaves the root unclipped.
                if (radius > 0) {
                    mRootView.setClipToOutline(true);
                } else {
                    mRootView.setClipToOutline(false);
                }
                mRootView.setOutlineProvider(new ViewOutlineProvider() {
                    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                    @Override
                    public void getOutline(View view, Outline outline) {
                        // Alpha 0 keeps the outline from casting a visible shadow while it still
                        // defines the clip shape.
                        outline.setAlpha(0);
                        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
                    }
                });
            }
        }
        // These fields, and the getters below, stay null until onCreate has run.
        mTitle = (TextView) findViewById(R.id.yk_dialog_title);
        mProgressBar = (DownloadProgressBar) findViewById(R.id.downloadProgressBar);
        mButton = (YKButton) findViewById(R.id.yk_dialog_button);
    }

    public void start() {
        if (mYkProgressListener != null) {
            mYkProgressListener.start(mInnerListener);
        }
    }

    public DownloadProgressBar getProgressBar() {
        return mProgressBar;
    }

    public View getRootView() {
        return mRootView;
    }

    public TextView getTitle() {
        return mTitle;
    }

    public YKButton getButton() {
        return mButton;
    }
}
