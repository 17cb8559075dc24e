/*
 * Checks the remote assistance entry and history screen under Robolectric with the MMP module
 * forced on. setUp does the following: changes the module state through reflection on LegoApp's
 * config, initialises the app, grants the phone-state permission, stores the guide as seen, and
 * empties the saved history, so every test starts with no numbers. host and follow create the
 * screens and record their controllers in mScreens, which tearDown destroys. delete works a row's
 * delete button and then the confirmation popup.
 */
package com.yunos.tvhelper.ui.remoteassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_imgbtn;
import com.yunos.tvhelper.ui.remoteassistant.activity.RaCallActivity;
import com.yunos.tvhelper.ui.remoteassistant.activity.RaHistoryActivity;
import com.yunos.tvhelper.ui.remoteassistant.fragment.RaHistoryFragment;
import com.yunos.tvhelper.ui.remoteassistant.util.RaHistoryManager;
import com.yunos.tvhelper.ui.app.view.LayerLayout;
import com.yunos.tvhelper.ui.trunk.jobs.Screens;
import com.yunos.tvhelper.utils.sharedpreference.SpMgr;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * The remote assistance history (MMP module on, as RemoteAssistFlowTest runs it): once the guide
 * was seen, the entry opens the history when numbers were saved on connect, else the number pad;
 * the history lists the numbers newest first, and deleting them changes the list and what is
 * stored, the last one leaving for the number pad.
 */
@RunWith(RobolectricTestRunner.class)
public class RaHistoryScreenTest {
    /**
     * Every controller built in a test; Screens.destroyAll takes them down afterwards.
     */
    private final List<ActivityController<? extends Activity>> mScreens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // mCfg is a static field reached by reflection. The module state is set on it before
        // LegoApp.init2 runs.
        java.lang.reflect.Field cfg = LegoApp.class.getDeclaredField("mCfg");
        cfg.setAccessible(true);
        ((com.yunos.lego.LegoCfg) cfg.get(null)).setMstat("MMP", com.yunos.lego.LegoAppDef.LegoModStat.AVAIL_AND_NEEDINIT);
        LegoApp.init2();
        // The grant is made on the application's shadow, so permission checks made through the app
        // see READ_PHONE_STATE as granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // the user has seen the guide page (nothing in the tree writes this key; the entry reads it)
        SpMgr.getInst().versionSp().edit().putBoolean("show_remote_assist_guide", false).apply();
        // An empty update clears the stored list; RaHistoryTest shows getRaHistory returns null
        // afterwards.
        RaHistoryManager.updateRaHistory("");
    }

    @After
    public void tearDown() {
        Screens.destroyAll(mScreens);
        ShadowLooper.idleMainLooper();
    }

    private BaseActivity host() {
        // Set up but not made visible; it only serves as a screen to start others from.
        ActivityController<BaseActivity> ctl = Robolectric.buildActivity(BaseActivity.class).setup();
        mScreens.add(ctl);
        return ctl.get();
    }

    private Activity follow(Activity from, Class<? extends Activity> expected) throws Exception {
        // Takes the host's next started intent, which must name the expected class.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        ActivityController<? extends Activity> ctl = Robolectric.buildActivity(expected, next).setup().visible();
        mScreens.add(ctl);
        // Runs work the new screen posted while it was being set up.
        ShadowLooper.idleMainLooper();
        return ctl.get();
    }

    private static void layout(RecyclerView list) {
        // Exact 1080 by 1920 specs give the list a real size so its rows are created, and
        // getChildAt only finds rows after this.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    /** Deletes the row of number in delete mode and confirms. */
    private static void delete(Activity screen, RecyclerView list, String number) {
        layout(list);
        // The number's TextView sits two levels below the row view, so two getParent calls reach
        // the row.
        View row = (View) Screens.withText(list, number).getParent().getParent();
        View del = row.findViewById(R.id.ra_number_del_view);
        // The delete button is visible only once delete mode is on, so the test switches that mode
        // on before deleting.
        assertEquals(View.VISIBLE, del.getVisibility());
        del.performClick();
        ShadowLooper.idleMainLooper();
        // The confirmation is the application's latest popup window. Its OK text is found and
        // clicked.
        Screens.withText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(),
                screen.getString(R.string.ok)).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void historyListsSavedNumbersAndDeletingChangesIt() throws Exception {
        // numbers saved as RaConnectFragment saves them once a connection is established
        RaHistoryManager.saveRaHistroyItem("12345678");
        RaHistoryManager.saveRaHistroyItem("87654321");

        BaseActivity host = host();
        // The guide is marked as seen and numbers are stored, so the entry must lead to the
        // history screen.
        new UiRemoteAssistantBu().open(host);
        Activity history = follow(host, RaHistoryActivity.class);
        LayerLayout layers = (LayerLayout) history.findViewById(R.id.ra_history_layer);
        RecyclerView list = (RecyclerView) history.findViewById(R.id.ra_history_recyclerview);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(2, list.getAdapter().getItemCount());
        layout(list);
        TextView first = (TextView) list.getChildAt(0).findViewById(R.id.tv_history_item_number);
        assertEquals("87654321", first.getText().toString());

        // the title bar's clean button switches to delete mode
        RaHistoryFragment page = (RaHistoryFragment) ((BaseActivity) history).getSupportFragmentManager().getFragments().get(0);
        page.titlebar().r1(TitleElem_imgbtn.class).getView().performClick();
        // The idle lets the list redraw in delete mode before a row is looked for.
        ShadowLooper.idleMainLooper();

        delete(history, list, "87654321");
        // The adapter and the stored list both drop to one entry, the remaining 12345678.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(1, RaHistoryManager.getRaHistory().size());
        assertEquals("12345678", RaHistoryManager.getRaHistory().get(0).id);

        // the last one cleared: nothing stored, the page leaves for the number pad
        delete(history, list, "12345678");
        // Removing the last number stores nothing, so getRaHistory gives null, not an empty list.
        assertNull(RaHistoryManager.getRaHistory());
        // With the list empty, layer 0 of the history's LayerLayout is the one showing.
        assertEquals(View.VISIBLE, layers.getChildAt(0).getVisibility());
        assertTrue(history.isFinishing());
        // The intent that starts RaCallActivity is read from the application's shadow.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(RaCallActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void withoutHistoryTheEntryOpensTheNumberPad() throws Exception {
        // setUp saved no numbers, so the entry goes straight to the number pad.
        BaseActivity host = host();
        new UiRemoteAssistantBu().open(host);
        follow(host, RaCallActivity.class);
    }
}
