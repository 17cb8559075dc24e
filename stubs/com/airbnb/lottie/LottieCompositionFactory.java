// Stub: small stand-in for the Lottie animation library (the served 3.x needs AndroidX); no animation is rendered.
package com.airbnb.lottie;

import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class LottieCompositionFactory {
    /** Takes the first .json entry of the zip as the animation. */
    public static LottieTask<LottieComposition> fromZipStream(ZipInputStream in, String cacheKey) {
        // Ignores cacheKey and images in the zip, unlike Lottie, and runs synchronously.
        try {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                if (entry.getName().endsWith(".json")) {
                    return new LottieTask<>(new LottieComposition(LottieComposition.read(in)), null);
                }
            }
            return new LottieTask<>(null, new IllegalArgumentException("no animation json in zip"));
        } catch (Exception e) {
            return new LottieTask<>(null, e);
        }
    }
}
