package com.yunos.tvhelper.ui.hotmovie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.videopush.MovieConstants;
import com.yunos.tvhelper.videopush.ProductDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The video-push product page, opened with the intent the video-push page sends when its web page
 * asks for a product's detail: it loads that product's URL, and its close button leaves.
 * (The video-push page itself runs on the old TV engine, which the app doesn't start: see the
 * report to the lead.)
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPushProductTest {
    private final MovieScreens mScreens = new MovieScreens();

    @Before
    public void setUp() {
        LegoApp.init2();
    }

    @After
    public void tearDown() {
        mScreens.finishAll();
    }

    @Test
    public void productPageLoadsTheProductUrlAndClosesOnClose() {
        String url = "http://shop.example/item?id=42";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class);
        intent.putExtra("productUrl", url);
        ProductDetailActivity product = mScreens.start(ProductDetailActivity.class, intent);

        WebView view = (WebView) product.findViewById(com.yunos.tvhelper.R.id.movie_product_view);
        assertEquals(url + MovieConstants.TVHELPER_TAOBAO_TTID, shadowOf(view).getLastLoadedUrl());

        product.findViewById(com.yunos.tvhelper.R.id.web_close).performClick();
        assertTrue(product.isFinishing());
    }
}
