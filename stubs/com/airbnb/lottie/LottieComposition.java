// Stub: small stand-in for the Lottie animation library (the served 3.x needs AndroidX); no animation is rendered.
// A composition only keeps the animation's JSON text.
package com.airbnb.lottie;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class LottieComposition {
    private final String json;

    LottieComposition(String json) {
        this.json = json;
    }

    public String getJson() {
        return json;
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    public static class Factory {
        /**
         * Unlike Lottie's background parse, this reads raw text and calls back at once on the
         * caller's thread.
         */
        public static void fromInputStream(InputStream in, OnCompositionLoadedListener listener) {
            LottieComposition composition = null;
            try {
                composition = new LottieComposition(read(in));
            } catch (IOException e) {
                composition = null;
            }
            listener.onCompositionLoaded(composition);
        }
    }
}
