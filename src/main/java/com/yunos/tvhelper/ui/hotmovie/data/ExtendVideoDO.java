/*
 * Holds a single string id for an extended video source.
 */
package com.yunos.tvhelper.ui.hotmovie.data;

public class ExtendVideoDO {

    /**
     * id : 0
     */

    // -> 1 的时候是保利威爱奇艺
    public String id;
}
