/*
 * Holds a single integer result field and has no behaviour.
 */
package com.yunos.tvhelper.ui.hotmovie.data;

public class DataDo {
    public int result;
}
