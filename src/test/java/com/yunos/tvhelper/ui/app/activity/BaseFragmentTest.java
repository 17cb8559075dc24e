/*
 * Runs a minimal BaseActivity subclass under Robolectric and installs BaseFragment subclasses into
 * it. TestFragment builds a three-level view tree with an EvtView at the bottom. EvtView
 * implements the fragment event listener interface and logs each call, so the tests can check that
 * the events reach a view two levels below the fragment's root and in what order. Other tests
 * check that a fragment's onBackPressed result decides whether the activity finishes. They also
 * check that page() resolves to the enclosing PageFragment, both from the page itself and from a
 * child fragment.
 */
package com.yunos.tvhelper.ui.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.yunos.tvhelper.ui.app.UiAppDef;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * BaseFragment hands its lifecycle to the views of its tree, and BaseActivity asks its fragments
 * before handling back.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseFragmentTest {

    public static class TestActivity extends BaseActivity {
        @Override
        protected boolean ignoreRacctReq() {
            return true;
        }

        /**
         * Pending transactions are run at once, so by the time install returns the fragment has
         * its view and the test can read mInner.
         */
        void install(BaseFragment fragment) {
            installFragment(fragment);
            getSupportFragmentManager().executePendingTransactions();
        }
    }

    /**
     * Logs each lifecycle event under a short name in mEvts, keeps the fragment that announced its
     * view, and writes a flag during state saving, which the test later looks for in the
     * activity's bundle.
     */
    public static class EvtView extends FrameLayout implements UiAppDef.IFragmentEvtListenerEx {
        final List<String> mEvts = new ArrayList<>();
        BaseFragment mFragment;

        public EvtView(Context context) {
            super(context);
        }

        @Override
        public void onFragmentViewCreated(BaseFragment fragment) {
            mFragment = fragment;
            mEvts.add("created");
        }

        @Override
        public void onFragmentResume(BaseFragment fragment) {
            mEvts.add("resume");
        }

        @Override
        public void onFragmentPause(BaseFragment fragment) {
            mEvts.add("pause");
        }

        @Override
        public void onFragmentDestroyView(BaseFragment fragment) {
            mEvts.add("destroy");
        }

        @Override
        public void onFragmentSaveStateToActivity(BaseFragment fragment, @NonNull Bundle outState) {
            // The test finds this flag inside the bundle stored under "lego_fragment_saved_stat",
            // which shows the view's state is nested there and not written at the top level.
            outState.putBoolean("saved_by_view", true);
        }
    }

    public static class TestFragment extends BaseFragment {
        EvtView mInner;
        /**
         * This value is what onBackPressed returns; true means the fragment takes the back press
         * and the activity does not handle it.
         */
        boolean mConsumeBack;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            FrameLayout root = new FrameLayout(getContext());
            FrameLayout middle = new FrameLayout(getContext());
            mInner = new EvtView(getContext());
            // The EvtView sits two levels below the returned root, so its events can only arrive
            // through a search of the whole tree.
            middle.addView(mInner);
            root.addView(middle);
            return root;
        }

        @Override
        public boolean onBackPressed() {
            return mConsumeBack;
        }
    }

    @Test
    public void viewsDeepInTheTreeFollowTheFragmentLifecycle() {
        // setup drives the activity to resumed before the fragment is installed, so the fragment
        // goes straight to RESUMED.
        ActivityController<TestActivity> ctrl = Robolectric.buildActivity(TestActivity.class).setup();
        TestFragment fragment = new TestFragment();
        ctrl.get().install(fragment);

        EvtView view = fragment.mInner;
        assertSame(fragment, view.mFragment);
        assertEquals(UiAppDef.FragmentStat.RESUMED, fragment.stat());
        // The view gets exactly one created and one resume event, in that order.
        assertEquals("[created, resume]", view.mEvts.toString());

        Bundle outState = new Bundle();
        // Pausing first puts "pause" in the log before the state is saved into outState.
        ctrl.pause().saveInstanceState(outState);
        assertTrue(outState.getBundle("lego_fragment_saved_stat").getBoolean("saved_by_view"));

        // Only destroy adds "destroy"; stop adds no event of its own, as the expected four-entry
        // log shows.
        ctrl.stop().destroy();
        assertEquals("[created, resume, pause, destroy]", view.mEvts.toString());
        assertEquals(UiAppDef.FragmentStat.IDLE, fragment.stat());
    }

    @Test
    public void backIsOfferedToTheResumedFragmentsFirst() {
        ActivityController<TestActivity> ctrl = Robolectric.buildActivity(TestActivity.class).setup();
        TestFragment fragment = new TestFragment();
        ctrl.get().install(fragment);

        fragment.mConsumeBack = true;
        ctrl.get().onBackPressed();
        // The fragment took the back press, so the activity stays open.
        assertFalse(ctrl.get().isFinishing());

        fragment.mConsumeBack = false;
        ctrl.get().onBackPressed();
        // With the fragment declining, the activity's own back handling runs and finishes it.
        assertTrue(ctrl.get().isFinishing());
    }

    @Test
    public void pageLooksUpThroughParentFragments() {
        ActivityController<TestActivity> ctrl = Robolectric.buildActivity(TestActivity.class).setup();
        TestPage page = new TestPage();
        ctrl.get().install(page);
        TestFragment child = new TestFragment();
        // The child is added by tag only, with no container, and the transaction is run at once
        // before page() is asked.
        page.getChildFragmentManager().beginTransaction().add(child, "child").commit();
        page.getChildFragmentManager().executePendingTransactions();

        assertSame(page, child.page());
        assertSame(page, page.page());
        // The typed lookup finds the same parent page when asked for TestPage.
        assertSame(page, child.page(TestPage.class));
    }

    public static class TestPage extends PageFragment {
        @Override
        protected com.yunos.tvhelper.support.api.UtPublic.UtPage getUtPage() {
            // Only the page's place in the fragment tree matters here; this returns null.
            return null;
        }
    }
}
