/*
 * A rating value with its max and min bounds, all as strings.
 */
package com.yunos.tvhelper.ui.hotmovie.data;

public class RatingDO {
    public String max;
    public String min;
    public String value;
}
