/*
 * Static entry point through which UI code reaches the other UI bundles. Each accessor hands a
 * bundle class name to the inherited getLegoBundle and returns the result typed as that bundle's
 * API interface. The open_* helpers first assert that the calling activity is non-null, then
 * delegate to a bundle accessor or open a Weex page directly.
 */
package com.yunos.tvhelper.ui.api;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApiBundle;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.weex.fragment.WeexParams;
import com.yunos.tvhelper.ui.weex.std.StdWeexActivity;

public class UiApiBu extends LegoApiBundle {

    private String tag() {return LogEx.tag(this);}


    @Override
    protected void onBundleCreate() {

    }


    @Override
    protected void onBundleDestroy() {

    }


    /**
     * Here the name comes from the interface's bundle constant. gamestore, hotmovie, lebo, lproj,
     * rc and screenshot pass literal class names instead, so renaming one of those bundle classes
     * means editing its string below.
     */
    public static IUiApi_appstore appstore() {
        return getLegoBundle(IUiApi_appstore.bundle);
    }


    public static IUiApi_gamestore gamestore() {
        return getLegoBundle("com.yunos.tvhelper.ui.gamestore.UiGamestoreBu");
    }


    public static IUiApi_dongle dongle() {
        return getLegoBundle(IUiApi_dongle.bundle);
    }


    public static IUiApi_videochat videochat() {
        return getLegoBundle(IUiApi_videochat.bundle);
    }


    public static IUiApi_h5 h5() {
        return getLegoBundle(IUiApi_h5.bundle);
    }


    public static IUiApi_hotmovie hotmovie() {
        return getLegoBundle("com.yunos.tvhelper.ui.hotmovie.UiHotMovieBu");
    }


    public static IUiApi_lebo lebo() {
        return getLegoBundle("com.yunos.tvhelper.ui.lebo.UiLeboBu");
    }


    public static IUiApi_lproj lproj() {
        return getLegoBundle("com.yunos.tvhelper.ui.localprojection.UiLocalProjectionBu");
    }


    public static IUiApi_rc rc() {
        return getLegoBundle("com.yunos.tvhelper.ui.rc.UiRcBu");
    }

    public static IUiApi_screenshot screenshot() { return getLegoBundle("com.yunos.tvhelper.ui.screenshot.UiScreenshotBu"); }


    public static IUiApi_trunk trunk() {
        return getLegoBundle(IUiApi_trunk.bundle);
    }


    /**
     * Unlike the other helpers this does not go through a bundle: it starts StdWeexActivity on a
     * Weex script URL and tags the page with the HOME_MONITOR UT page.
     */
    public static void open_homemonitor(BaseActivity fromAty) {
        AssertEx.logic(null != fromAty);
        StdWeexActivity.open(fromAty, new WeexParams(
            "https://static.example/pages/family_monitor.js").
            setUtPage(UtPublic.UtPage.HOME_MONITOR));
    }


    /**
     * These helpers take BaseActivity, which is narrower than the plain Activity the bundle
     * interfaces accept.
     */
    public static void open_dongle_entry(BaseActivity fromAty) {
        AssertEx.logic(null != fromAty);
        UiApiBu.dongle().openDongleEntry(fromAty);
    }


    public static void open_dongle_setting(BaseActivity fromAty) {
        AssertEx.logic(null != fromAty);
        UiApiBu.dongle().openDongleSetting(fromAty);
    }


    public static void open_videochat(BaseActivity fromAty) {
        AssertEx.logic(null != fromAty);
        UiApiBu.videochat().open(fromAty);
    }

}
