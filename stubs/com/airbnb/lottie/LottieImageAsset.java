// Stub: small stand-in for the Lottie animation library (the served 3.x needs AndroidX); no animation is rendered.
package com.airbnb.lottie;

public class LottieImageAsset {
    /**
     * Lottie's asset also has an id and a size.
     */
    private final String fileName;

    public LottieImageAsset(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }
}
