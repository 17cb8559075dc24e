/*
 * Declares the callback that ShakeBiz calls when it detects a shake.
 */
package com.yunos.tvhelper.utils.shake;

public class ShakeDef {

    public interface IOnShakeListener {
        /**
         * Called on the main thread for each shake, at most once per ShakeBiz.SHAKE_INTERVAL_MS.
         */
        void onShaking();
    }
}
