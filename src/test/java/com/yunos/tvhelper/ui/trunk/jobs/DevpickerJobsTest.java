/*
 * Runs one device search with no TV listening and one with a TvStandin on localhost, then picks
 * the listed TV. The picker's bottom layers tell the states apart: the layer at index 1 shows
 * after an empty search, and the layer at index 0 shows once a device is listed. Each wait polls
 * IdcApiBu's traversal or connection state, since both change after the click returns.
 */
package com.yunos.tvhelper.ui.trunk.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.tvstandin.TvStandin;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.trunk.R;
import com.yunos.tvhelper.ui.trunk.activitiy.DevpickerActivity;
import com.yunos.tvhelper.ui.trunk.activitiy.PcenterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The device picker: a search finds no TV while none answers, then lists the TV (stand-in);
 * picking it connects and closes the picker.
 */
@RunWith(RobolectricTestRunner.class)
public class DevpickerJobsTest {
    private final Screens mScreens = new Screens();
    /**
     * Created inside the test, after the empty search, so tearDown checks it for null.
     */
    private TvStandin mTv;

    @Before
    public void setUp() {
        LegoApp.init2();
        Screens.wifiOn();
    }

    @After
    public void tearDown() {
        // Disconnects first, so the connection does not outlive the TV stopped below.
        IdcApiBu.api().idcComm().disconnectIf();
        mScreens.finish();
        if (null != mTv) {
            mTv.stop();
        }
    }

    private static boolean shows(View layer) {
        return View.VISIBLE == layer.getVisibility();
    }

    @Test
    public void aSearchListsTheTvAndPickingItConnects() throws Exception {
        PcenterActivity caller = mScreens.open(PcenterActivity.class, new Intent());
        UiApiBu.trunk().openDevpicker(caller);
        Activity picker = mScreens.follow(caller);
        assertEquals(DevpickerActivity.class, picker.getClass());
        ViewGroup bottom = (ViewGroup) picker.findViewById(R.id.devpicker_bottom_layers);
        RecyclerView list = (RecyclerView) picker.findViewById(R.id.devpicker_list);

        // no TV answers: the search ends with the no-device layer
        picker.findViewById(R.id.devpicker_btn_search).performClick();
        // The search is over when traversal stops, and up to 10 s is allowed for that.
        assertTrue(Screens.waitFor(() -> !IdcApiBu.api().idcTraversal().isTraversing(), 10000));
        assertTrue(shows(bottom.getChildAt(1)));

        mTv = new TvStandin("127.0.0.1", TvStandin.COMM_PORT, TvStandin.DETECT_PORT);
        mTv.start();
        picker.findViewById(R.id.devpicker_btn_search).performClick();
        assertTrue(Screens.waitFor(() -> 1 == list.getAdapter().getItemCount(), 10000));
        assertTrue(shows(bottom.getChildAt(0)));

        // The RecyclerView creates row views only once it is measured and laid out; without this
        // step getChildAt(0) would return null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.getChildAt(0).performClick();
        assertTrue(Screens.waitFor(() -> IdcApiBu.api().idcComm().isEstablished(), 10000));
        assertEquals("127.0.0.1", IdcApiBu.api().idcComm().getEstablishedDevInfo().mDevAddr);
        // The picker closes only after the connection is made, so finishing is polled too.
        assertTrue(Screens.waitFor(picker::isFinishing, 3000));
    }
}
