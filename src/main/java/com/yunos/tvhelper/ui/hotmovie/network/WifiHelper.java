/*
 * Declares an empty public class with no fields or methods.
 */
package com.yunos.tvhelper.ui.hotmovie.network;

public class WifiHelper {

}
