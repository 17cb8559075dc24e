/*
 * Declares the now bar controller contract: show or hide, each optionally animated.
 */
package com.yunos.tvhelper.immersive;

public class ImmersiveCommon {

    public static interface INowbarController {

        public void show(boolean bSmoothly);

        public void hide(boolean bSmoothly);

    }

}
