// Stub: small stand-in for the Lottie animation library (the served 3.x needs AndroidX); no animation is rendered.
package com.airbnb.lottie;

import android.graphics.Bitmap;

public interface ImageAssetDelegate {
    Bitmap fetchBitmap(LottieImageAsset asset);
}
