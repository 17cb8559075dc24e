package com.yunos.tvhelper.ui.weex.fragment;

/**
 * A Weex page inside another page: placed by a layout's fragment tag or added by code, then given
 * its page by render(WeexParams). It tells the page of the app's events (see _WeexFragment_evt).
 */
public class WeexFragment extends _WeexFragment_evt {
}
