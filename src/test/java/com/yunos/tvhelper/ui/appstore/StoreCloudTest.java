/*
 * Before each test, starts MtopStubServer on a free port, routes requests to it through the
 * mtop.server.url property, and calls LegoApp.init2. The app store test chains three requests the
 * way a screen does. It feeds the first category's id and type into the list request, and the
 * first listed app's package name into the detail request. The game store test goes through
 * GameStore's callbacks instead of the mtop client directly. Every wait spins the main looper
 * until a condition holds, for at most 15 seconds.
 */
package com.yunos.tvhelper.ui.appstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.ui.appstore.data.AppDO;
import com.yunos.tvhelper.ui.appstore.data.CategoryDO;
import com.yunos.tvhelper.ui.appstore.mtop.MtopTaGetAppCategoryReq;
import com.yunos.tvhelper.ui.appstore.mtop.MtopTaGetAppCategoryResp;
import com.yunos.tvhelper.ui.appstore.mtop.MtopTaGetAppInfoReq;
import com.yunos.tvhelper.ui.appstore.mtop.MtopTaGetAppInfoResp;
import com.yunos.tvhelper.ui.appstore.mtop.MtopTaGetAppListReq;
import com.yunos.tvhelper.ui.appstore.mtop.MtopTaGetAppListResp;
import com.yunos.tvhelper.ui.gamestore.model.GameCategory;
import com.yunos.tvhelper.ui.gamestore.model.GameInfo;
import com.yunos.tvhelper.ui.gamestore.model.GameRecommendedCategory;
import com.yunos.tvhelper.ui.gamestore.model.GameStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;

import mtopserver.MtopStubServer;

/**
 * The app store's and game store's screens' requests against the cloud-API stand-in, sent as the
 * screens send them: the app categories, one category's apps, an app's details (and an unknown
 * app), the game store's home page, categories and a game's details.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreCloudTest {
    private MtopStubServer mServer;

    /**
     * Either callback sets mDone; mResp stays null and mErr is set when the request fails.
     */
    private static class Result<T extends MtopPublic.IMtopDo> implements MtopPublic.IMtopListener<T> {
        T mResp;
        MtopPublic.MtopErr mErr;
        boolean mDone;

        @Override
        public void onMtopSucc(MtopPublic.MtopBaseReq req, T resp, MtopPublic.MtopDataSource dataSrc) {
            mResp = resp;
            mDone = true;
        }

        @Override
        public void onMtopFailed(MtopPublic.MtopBaseReq req, MtopPublic.MtopErr err) {
            mErr = err;
            mDone = true;
        }
    }

    @Before
    public void setUp() throws Exception {
        mServer = MtopStubServer.start(0);
        // Requests made through SupportApiBu in these tests reach the server at this address.
        System.setProperty("mtop.server.url", mServer.url());
        // the privacy terms accepted: the app loads its bundles, the cloud client among them
        // (the app's end, onTerminate, unloads them)
        LegoApp.init2();
    }

    @After
    public void tearDown() {
        // Only the server and the property are reset here; nothing is done to undo init2.
        mServer.stop();
        System.clearProperty("mtop.server.url");
    }

    /**
     * Sends the request through the client reached from SupportApiBu and waits until either
     * callback has run. It returns after a failure as well, so callers check mErr themselves.
     */
    private static <T extends MtopPublic.IMtopDo> Result<T> send(MtopPublic.MtopBaseReq req, Class<T> respCls) {
        final Result<T> result = new Result<T>();
        SupportApiBu.api().mtop().sendReq(req, respCls, result);
        waitFor(() -> result.mDone);
        return result;
    }

    @Test
    public void appCategoriesListAndDetailFillFromTheCloud() {
        Result<MtopTaGetAppCategoryResp> cats = send(new MtopTaGetAppCategoryReq(), MtopTaGetAppCategoryResp.class);
        assertNull(cats.mErr);
        assertFalse(cats.mResp.result.isEmpty());
        CategoryDO first = cats.mResp.result.get(0);
        assertNotNull(first.catId);
        assertNotNull(first.name);

        MtopTaGetAppListReq listReq = new MtopTaGetAppListReq();
        listReq.catId = first.catId;
        listReq.catType = first.catType;
        // Page and page size are sent as strings, while the answer's curPage is read as an int.
        listReq.page = "1";
        listReq.page_size = "24";
        Result<MtopTaGetAppListResp> list = send(listReq, MtopTaGetAppListResp.class);
        assertNull(list.mErr);
        assertFalse(list.mResp.list.isEmpty());
        // The answer echoes the requested page 1.
        assertEquals(1, list.mResp.curPage);
        AppDO app = list.mResp.list.get(0);
        assertNotNull(app.packageName);

        MtopTaGetAppInfoReq infoReq = new MtopTaGetAppInfoReq();
        infoReq.package_name = app.packageName;
        Result<MtopTaGetAppInfoResp> info = send(infoReq, MtopTaGetAppInfoResp.class);
        assertNull(info.mErr);
        // The detail answer must describe the same app as the list entry, by package name and by
        // name.
        assertEquals(app.packageName, info.mResp.packageName);
        assertEquals(app.name, info.mResp.name);
    }

    @Test
    public void detailOfAnUnknownAppFails() {
        MtopTaGetAppInfoReq infoReq = new MtopTaGetAppInfoReq();
        // The server has no entry for this package name.
        infoReq.package_name = "com.example.no.such.app";
        Result<MtopTaGetAppInfoResp> info = send(infoReq, MtopTaGetAppInfoResp.class);
        assertNotNull(info.mErr);
        // Only the failure callback ran, so no response object was kept.
        assertNull(info.mResp);
    }

    @Test
    public void gameStoreHomeCategoriesAndDetailFillFromTheCloud() {
        // One-element arrays let the anonymous callbacks store results in locals that must be
        // effectively final.
        final List<?>[] home = {null};
        final boolean[] homeErr = {false};
        GameStore.getInstance().getHomePage(new GameStore.GetHomePageCallback() {
            @Override
            public void onGetHomePageDone(List<GameRecommendedCategory> categoryList) {
                home[0] = categoryList;
            }

            @Override
            public void onGetHomePageError() {
                homeErr[0] = true;
            }
        });
        // The wait ends on either outcome, so an error fails the assertion below instead of
        // running into the timeout.
        waitFor(() -> null != home[0] || homeErr[0]);
        assertFalse(homeErr[0]);
        assertFalse(home[0].isEmpty());

        final List<?>[] cats = {null};
        final boolean[] catsErr = {false};
        GameStore.getInstance().getCategoryList("0", new GameStore.GetCategoryListCallback() {
            @Override
            public void onGetCategoryListDone(List<GameCategory> categoryList) {
                cats[0] = categoryList;
            }

            @Override
            public void onGetCategoryListError() {
                catsErr[0] = true;
            }
        });
        waitFor(() -> null != cats[0] || catsErr[0]);
        assertFalse(catsErr[0]);
        assertFalse(cats[0].isEmpty());

        final GameInfo[] game = {null};
        final boolean[] gameErr = {false};
        // The expected name and icon below are what the server returns for game id "7000" with two
        // empty arguments.
        GameStore.getInstance().getGameDetail("7000", "", "", new GameStore.GetGameDetailCallback() {
            @Override
            public void onGetGameDetailDone(GameInfo gameInfo) {
                game[0] = gameInfo;
            }

            @Override
            public void onGetGameDetailError() {
                gameErr[0] = true;
            }
        });
        waitFor(() -> null != game[0] || gameErr[0]);
        assertFalse(gameErr[0]);
        assertEquals("Bubble Pop", game[0].mName);
        assertTrue(game[0].mIcon.startsWith("http"));
    }

    /**
     * The condition is checked before each sleep, so waitFor returns at once if it already holds.
     * A timeout's AssertionError is rethrown as it is, and any other exception from the condition
     * or the sleep is wrapped in one.
     */
    private static void waitFor(Callable<Boolean> cond) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!cond.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out");
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
