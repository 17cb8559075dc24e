// Stub: small stand-in for the Lottie animation library (the served 3.x needs AndroidX); no animation is rendered.
package com.airbnb.lottie;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class LottieAnimationView extends ImageView {
    private LottieComposition composition;
    private LottieListener<Throwable> failureListener;
    private ImageAssetDelegate imageAssetDelegate;
    private RenderMode renderMode = RenderMode.AUTOMATIC;
    private boolean playing;

    public LottieAnimationView(Context context) {
        super(context);
    }

    public LottieAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setComposition(LottieComposition composition) {
        this.composition = composition;
    }

    public LottieComposition getComposition() {
        return composition;
    }

    /**
     * Only flags playing when a composition is set; unlike Lottie, nothing is drawn.
     */
    public void playAnimation() {
        playing = composition != null;
    }

    public boolean isAnimating() {
        return playing;
    }

    public void setFailureListener(LottieListener<Throwable> listener) {
        failureListener = listener;
    }

    public void setRenderMode(RenderMode mode) {
        renderMode = mode;
    }

    /**
     * Never asked for bitmaps here, unlike Lottie.
     */
    public void setImageAssetDelegate(ImageAssetDelegate delegate) {
        imageAssetDelegate = delegate;
    }
}
