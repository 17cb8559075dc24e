/*
 * Runs the search screen against a local Mtop stub server: the personal centre opens search
 * through the trunk UI API, an empty keyword shows a toast instead of searching, and a keyword's
 * results appear in the categories view once the stub answers.
 */
package com.yunos.tvhelper.ui.trunk.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.start.StartFlow;
import com.yunos.tvhelper.ui.api.IUiApi_trunk.SearchTarget;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.trunk.R;
import com.yunos.tvhelper.ui.trunk.activitiy.PcenterActivity;
import com.yunos.tvhelper.ui.trunk.activitiy.SearchActivity;

import mtopserver.MtopStubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Search: an empty keyword is refused, a keyword lists what the cloud finds under its category.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {
    private final Screens mScreens = new Screens();
    private MtopStubServer mServer;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, and the property then points at this server
        // before LegoApp.init2 runs.
        mServer = MtopStubServer.start(0);
        System.setProperty("mtop.server.url", mServer.url());
        LegoApp.init2();
    }

    @After
    public void tearDown() {
        mScreens.finish();
        mServer.stop();
    }

    @Test
    public void aKeywordListsWhatTheCloudFinds() {
        PcenterActivity caller = mScreens.open(PcenterActivity.class, new Intent());
        UiApiBu.trunk().openSearch(caller, SearchTarget.VIDEO, SearchTarget.GAME, SearchTarget.APP);
        Activity search = mScreens.follow(caller);
        assertEquals(SearchActivity.class, search.getClass());

        search.findViewById(R.id.search_btn).performClick();
        // The refusal is seen only as the latest toast, so this must be checked before any other
        // toast appears.
        assertEquals(search.getString(R.string.search_empty_keyword), ShadowToast.getTextOfLatestToast());

        ((EditText) search.findViewById(R.id.search_input)).setText("Mountain");
        search.findViewById(R.id.search_btn).performClick();
        // Results arrive from another thread, so waitFor keeps running the main looper for up to 5
        // s until the category texts contain the expected title.
        assertTrue(Screens.waitFor(() -> StartFlow.texts(search.findViewById(R.id.search_result_categories))
                .contains("Mountain Road"), 5000));
    }
}
