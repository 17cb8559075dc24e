// Stub: small stand-in for the Lottie animation library (the served 3.x needs AndroidX); no animation is rendered.
package com.airbnb.lottie;

public enum RenderMode {
    AUTOMATIC, HARDWARE, SOFTWARE
}
