/*
 * Single-method contract: implementers report through checkValid whether their data is usable.
 */
package com.yunos.tvhelper.ui.weex.data;

public interface IWeexDo {
    boolean checkValid();
}
