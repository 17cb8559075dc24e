/*
 * Exercises the app store activities against OldStoreRig: setUp starts the rig before each test
 * and tearDown stops it, while connectTv, mTv and mStore give the tests the TV link, the TV's
 * package list and the store server. A test opens the store with openStore, follows each activity
 * it starts with mRig.follow, and then polls a view tree with waitTexts or the latest toast with
 * waitToast. Both lay the views out first, since nothing else measures them. Popups are read from
 * the application's latest PopupWindow, and list rows are clicked through clickItem.
 */
package com.yunos.tvhelper.appstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.yunos.tvhelper.R;
import com.yunos.tvhelper.TVHelperApplication;
import com.yunos.tvhelper.activitys.ShadowInputBoostClient;
import com.yunos.tvhelper.appstore.activity.AppCategoryActivity;
import com.yunos.tvhelper.appstore.activity.AppDetailActivity;
import com.yunos.tvhelper.appstore.activity.AppForSimActivity;
import com.yunos.tvhelper.appstore.activity.AppSearchActivity;
import com.yunos.tvhelper.appstore.activity.AppstoreActivity;
import com.yunos.tvhelper.appstore.util.AsCommon;
import com.yunos.tvhelper.ui.appstore.jobs.StoreScreens;
import com.yunos.tvhelper.ui.trunk.jobs.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The old program's app store screens: the store's lists, categories, search, pad games and
 * app details from its HTTP API (the local stand-in), and install, open and uninstall on the TV
 * (the TV stand-in, reached by the old engine's link); plus no TV and a failed request.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TVHelperApplication.class, shadows = ShadowInputBoostClient.class)
public class OldAppStoreJobsTest {
    /**
     * JUnit builds a new instance for each test, so every test gets its own rig, started in setUp
     * and stopped in tearDown.
     */
    private final OldStoreRig mRig = new OldStoreRig();

    @Before
    public void setUp() throws Exception {
        mRig.start();
    }

    @After
    public void tearDown() {
        mRig.stop();
    }

    /**
     * With a package in select_pkg the store goes on to start that app's detail, which openDetail
     * relies on; with null the extra is left out and the home list shows.
     */
    private AppstoreActivity openStore(String selectPkg) {
        Intent intent = new Intent();
        if (null != selectPkg) {
            intent.putExtra("select_pkg", selectPkg);
        }
        return mRig.open(AppstoreActivity.class, intent);
    }

    private AppDetailActivity openDetail(String pkg) {
        return mRig.follow(openStore(pkg), AppDetailActivity.class);
    }

    private static void waitTexts(String what, View root, String... texts) {
        OldStoreRig.waitFor(what, () -> {
            // Each poll lays the tree out again, because rows filled in after a response only
            // become children once laid out.
            OldStoreRig.layout(root);
            // containsAll requires every given text to be present, in any order, with other texts
            // allowed.
            return StoreScreens.texts(root).containsAll(java.util.Arrays.asList(texts));
        });
    }

    private static void waitToast(int res) {
        String text = RuntimeEnvironment.getApplication().getString(res);
        // Only the latest toast counts, so an older toast with the same text that was followed by
        // another one doesn't satisfy the wait.
        OldStoreRig.waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static View popup() {
        PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Fails at once instead of waiting: the popup must already be showing when this is called.
        assertTrue("no popup shown", null != pw && pw.isShowing());
        OldStoreRig.layout(pw.getContentView());
        return pw.getContentView();
    }

    private static void clickItem(AbsListView list, int pos) {
        OldStoreRig.layout(list);
        // getChildAt takes an index among the visible children, so the adapter position is shifted
        // by the first visible one; for example, position 5 with 3 first visible is child 2.
        list.performItemClick(list.getChildAt(pos - list.getFirstVisiblePosition()), pos, list.getItemIdAtPosition(pos));
        // Idling runs the work the click posted, such as starting an activity or showing a popup,
        // before the caller looks.
        OldStoreRig.idle();
    }

    @Test
    public void homeListsTheStoresCategoriesAndOpensAnAppAndACategory() throws Exception {
        mRig.connectTv();
        AppstoreActivity store = openStore(null);
        View home = store.findViewById(R.id.as_recommendapp_list);
        waitTexts("the categories", home, "Video apps", "Film Box", "Live TV", "Games", "Road Racer");

        ListView rows = (ListView) home;
        // Row 0 is the search bar and row 1 is the video row, so index 2 is the games row.
        View games = rows.getChildAt(2); // after the search bar and the video row
        assertEquals("Games", ((TextView) games.findViewById(R.id.as_category_name)).getText().toString());
        ViewGroup row = games.findViewById(R.id.as_category_content);
        ((ViewGroup) row.getChildAt(0)).getChildAt(0).performClick(); // Road Racer
        AppDetailActivity detail = mRig.follow(store, AppDetailActivity.class);
        waitTexts("the app's detail", detail.findViewById(R.id.as_appdetail_layer), "Road Racer");

        games.findViewById(R.id.as_category_showall).performClick();
        AppCategoryActivity category = mRig.follow(store, AppCategoryActivity.class);
        View grid = category.findViewById(R.id.as_appcategory_grid);
        waitTexts("the category's apps", grid, "Road Racer", "Tennis Match");
        // The category screen lists only its own apps, so an app from the video row must be
        // absent.
        assertFalse(StoreScreens.texts(grid).contains("Film Box"));
    }

    @Test
    public void theDetailInstallsOnTheTvAndShowsTheTvsAnswer() throws Exception {
        mRig.connectTv();
        AppDetailActivity detail = openDetail("com.example.racer");
        waitTexts("the app's detail", detail.findViewById(R.id.as_appdetail_layer), "Road Racer",
                "Race through the city with the steering wheel.", detail.getString(R.string.as_appdetail_installapp));

        detail.findViewById(R.id.as_appdetail_action_btn).performClick();
        // The success toast only says the TV took the request; the button's change to open follows
        // the TV's progress reports.
        waitToast(R.string.as_install_app_succ);

        // the TV's store reports the install's course until installed: the button then opens the app
        waitTexts("the installed state", detail.findViewById(R.id.as_appdetail_layer), detail.getString(R.string.as_appdetail_openapp));
    }

    @Test
    public void anAppOnTheTvOpensFromItsDetail() throws Exception {
        mRig.connectTv();
        mRig.mTv.installPackage("com.example.filmbox", 21);
        AppDetailActivity detail = openDetail("com.example.filmbox");
        waitTexts("the open button", detail.findViewById(R.id.as_appdetail_layer), "Film Box",
                detail.getString(R.string.as_appdetail_openapp));

        detail.findViewById(R.id.as_appdetail_action_btn).performClick();
        waitToast(R.string.as_open_app_succ);
    }

    @Test
    public void myAppsListsTheTvsAppsAndOpensAndUninstallsOne() throws Exception {
        mRig.connectTv();
        mRig.mTv.installPackage("com.example.livetv", 14);
        AppstoreActivity store = openStore(null);
        store.findViewById(R.id.as_tab_my_apps).performClick();
        AbsListView grid = store.findViewById(R.id.as_myapps_grid);
        waitTexts("the TV's apps", grid, "com.example.livetv");
        // The index among the grid's texts is used as the cell's adapter position for clickItem
        // and getChildAt.
        int pos = StoreScreens.texts(grid).indexOf("com.example.livetv");
        // no request is in flight for it: its cell is drawn usable
        assertTrue(grid.getChildAt(pos - grid.getFirstVisiblePosition()).isEnabled());

        clickItem(grid, pos);
        // the actions of an app the TV can remove: uninstall, open
        clickItem((AbsListView) popup().findViewById(R.id.as_popup_myappaction_list), 1);
        waitToast(R.string.as_open_app_succ);

        clickItem(grid, pos);
        // Row 0 of the action list is uninstall; it asks for confirmation in a new popup,
        // confirmed here with OK.
        clickItem((AbsListView) popup().findViewById(R.id.as_popup_myappaction_list), 0);
        Screens.withText(popup(), store.getString(R.string.ok)).performClick();
        waitToast(R.string.as_uninstall_succ);
        // the TV reports it uninstalled: My apps drops it
        OldStoreRig.waitFor("the app gone", () -> {
            OldStoreRig.layout(grid);
            return !StoreScreens.texts(grid).contains("com.example.livetv");
        });
    }

    @Test
    public void anotherAppsInstallLeavesTheOpenButtonUsable() throws Exception {
        mRig.connectTv();
        mRig.mTv.installPackage("com.example.filmbox", 21);
        AppDetailActivity racer = openDetail("com.example.racer");
        waitTexts("the install button", racer.findViewById(R.id.as_appdetail_layer), "Road Racer",
                racer.getString(R.string.as_appdetail_installapp));
        AppDetailActivity filmbox = openDetail("com.example.filmbox");
        waitTexts("the open button", filmbox.findViewById(R.id.as_appdetail_layer), "Film Box",
                filmbox.getString(R.string.as_appdetail_openapp));

        // Road Racer installs, and Film Box is opened while the TV reports that install's course
        racer.findViewById(R.id.as_appdetail_action_btn).performClick();
        filmbox.findViewById(R.id.as_appdetail_action_btn).performClick();
        waitToast(R.string.as_open_app_succ);
        waitTexts("the installed state", racer.findViewById(R.id.as_appdetail_layer), racer.getString(R.string.as_appdetail_openapp));

        // Film Box can be opened again
        assertTrue(filmbox.findViewById(R.id.as_appdetail_action_btn).isEnabled());
    }

    @Test
    public void aKeywordFindsAppsAndOneOpensItsDetail() throws Exception {
        mRig.connectTv();
        AppstoreActivity store = openStore(null);
        View home = store.findViewById(R.id.as_recommendapp_list);
        waitTexts("the search bar", home, "Video apps");
        home.findViewById(R.id.as_search_edit).performClick();
        AppSearchActivity search = mRig.follow(store, AppSearchActivity.class);

        ((EditText) search.findViewById(R.id.as_search_edit)).setText("road");
        ListView list = search.findViewById(R.id.as_search_list);
        waitTexts("the found app", list, "Road Racer");
        assertFalse(StoreScreens.texts(list).contains("Film Box"));
        // Position 0 is the first, and here the only matching, app; following then expects its
        // detail to start.
        clickItem(list, 0);
        mRig.follow(search, AppDetailActivity.class);
    }

    @Test
    public void aPadsGamesFillFromTheStore() throws Exception {
        mRig.connectTv();
        AppstoreActivity store = openStore(null);
        AppForSimActivity.open(store, AsCommon.AsAppForSimType.GAMEPAD, false);
        AppForSimActivity games = mRig.follow(store, AppForSimActivity.class);
        View grid = games.findViewById(R.id.as_appforsim_grid);
        waitTexts("the gamepad games", grid, "Road Racer", "ABC Songs");
        // The gamepad list holds only games made for a pad, so a game from the same category
        // without pad support must be absent.
        assertFalse(StoreScreens.texts(grid).contains("Tennis Match"));
    }

    @Test
    public void withNoTvTheDetailAndMyAppsSaySo() {
        // No connectTv call here, so the store runs without any TV link.
        AppstoreActivity store = openStore("com.example.racer");
        AppDetailActivity detail = mRig.follow(store, AppDetailActivity.class);
        // Lets the detail's start-up work run before polling for the not-connected text.
        OldStoreRig.idle();
        waitTexts("no TV", detail.findViewById(R.id.as_appdetail_layer), detail.getString(R.string.as_not_connected));
        assertFalse(StoreScreens.texts(detail.findViewById(R.id.as_appdetail_layer)).contains("Road Racer"));

        store.findViewById(R.id.as_tab_my_apps).performClick();
        waitTexts("no TV", store.findViewById(R.id.as_myapps_layer),
                store.getString(R.string.game_store_not_connected_to_device));
    }

    @Test
    public void theTvDroppingTakesTheDetailOffline() throws Exception {
        mRig.connectTv();
        AppDetailActivity detail = openDetail("com.example.racer");
        View layer = detail.findViewById(R.id.as_appdetail_layer);
        waitTexts("the app's detail", layer, "Road Racer");

        // Stopping the TV drops the link while the detail is open; the layer must switch to the
        // not-connected text and drop the app's details.
        mRig.mTv.stop();
        waitTexts("no TV", layer, detail.getString(R.string.as_not_connected));
        assertFalse(StoreScreens.texts(layer).contains("Road Racer"));
    }

    @Test
    public void aFailedRequestShowsItsError() throws Exception {
        mRig.connectTv();
        // A package the store server doesn't know makes the detail request fail and show its error
        // text.
        AppDetailActivity detail = openDetail("com.example.unknown");
        waitTexts("the error", detail.findViewById(R.id.as_appdetail_layer),
                detail.getString(R.string.as_fetch_app_detail_failed));

        // With the store server stopped, a freshly opened home fails its recommendation request.
        mRig.mStore.stop();
        AppstoreActivity again = openStore(null);
        waitTexts("the error", again.findViewById(R.id.as_recommendapp_layer),
                again.getString(R.string.as_fetch_recommend_app_failed));
    }
}
