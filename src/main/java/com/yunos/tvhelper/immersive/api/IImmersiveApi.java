/*
 * Contract of the immersive bundle: an availability check and access to the controller.
 */
package com.yunos.tvhelper.immersive.api;

public interface IImmersiveApi {

    boolean isImsvAvailable();

    ImmersivePublic.IImmersive imsv();

}
