// Stub: small stand-in for the Lottie animation library (the served 3.x needs AndroidX); no animation is rendered.
// The task's result is computed at once; listeners added later get it straight away.
package com.airbnb.lottie;

public class LottieTask<T> {
    private final T result;
    private final Throwable error;

    LottieTask(T result, Throwable error) {
        this.result = result;
        this.error = error;
    }

    /**
     * Lottie delivers on the main thread; here the listener runs at once.
     */
    public LottieTask<T> addListener(LottieListener<T> listener) {
        if (result != null) {
            listener.onResult(result);
        }
        return this;
    }

    public LottieTask<T> addFailureListener(LottieListener<Throwable> listener) {
        if (error != null) {
            listener.onResult(error);
        }
        return this;
    }
}
