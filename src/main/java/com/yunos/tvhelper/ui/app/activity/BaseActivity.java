/*
 * Routes back presses and state saving through a recursive walk of the support fragment tree,
 * forwards the volume keys to a connected TV, and switches the shake gesture and the remote
 * account on and off with resume and pause. onCreate restores one Bundle of fragment state before
 * calling super, and fragments read it through fragmentSavedStat(). onSaveInstanceState walks
 * every BaseFragment with the ALL strategy into a fresh bundle. onBackPressed walks with OR and
 * passes to the system only when no resumed fragment takes the press. Subclasses tune the
 * behaviour by overriding getScreenOrient, enableYay and ignoreRacctReq.
 */
package com.yunos.tvhelper.ui.app.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;

import com.renretra.tv.lib.ali_tvsharelib.all.appcfgs.Appcfgs;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.KeyEventUtil;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.inputboost.api.IbApiBu;
import com.yunos.tvhelper.inputboost.api.IbPublic;
import com.yunos.tvhelper.remoteaccount.api.RacctApiBu;
import com.yunos.tvhelper.ui.app.yay.YayHelper;
import com.yunos.tvhelper.ui.app.permission.BasePermissionActivity;

import java.util.List;

public class BaseActivity extends BasePermissionActivity {

    static private final String EXTRA_FRAGMENT_SAVED_STAT = "lego_fragment_saved_stat";

    /**
     * ALL visits every fragment in the tree, while OR stops at the first fragment or subtree whose
     * processor returns true.
     */
    private enum TraverseStrategy {
        ALL, OR
    }

    /**
     * Applied to each BaseFragment found by the walk; the return value marks that node as
     * processed, and extra is passed unchanged to every call.
     */
    private interface ITraverseFragmentTreeProcessor {
        public boolean processTraversedFragment(BaseFragment fragment, Object extra);
    }

    /**
     * Only a resumed fragment may take the press, so added but paused fragments are passed over; a
     * true result ends the OR walk.
     */
    private ITraverseFragmentTreeProcessor mProcessor_onBackPressed = new ITraverseFragmentTreeProcessor() {
        @Override
        public boolean processTraversedFragment(BaseFragment fragment, Object extra) {
            AssertEx.logic(null != fragment);

            boolean handled = false;
            if (fragment.isResumed() && fragment.onBackPressed()) {
                LogEx.d(tag(), "onBackPressed handled by: " + fragment);
                handled = true;
            }

            return handled;
        }
    };

    /**
     * Every fragment writes into the one Bundle passed as extra; the true result does not stop the
     * walk, because it runs with ALL.
     */
    private ITraverseFragmentTreeProcessor mProcessor_onSaveStat = new ITraverseFragmentTreeProcessor() {
        @Override
        public boolean processTraversedFragment(BaseFragment fragment, Object extra) {
            AssertEx.logic(null != fragment);

            Bundle bundle = (Bundle) extra;
            AssertEx.logic(null != bundle);

            fragment.onSaveStateToActivity(bundle);

            return true;
        }
    };

    /**
     * Fragment state from the last save; after onCreate it is never null, and it is empty on a
     * fresh start.
     */
    private Bundle mFragmentSavedStat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (null != savedInstanceState) {
            mFragmentSavedStat = savedInstanceState.getBundle(EXTRA_FRAGMENT_SAVED_STAT);
        } else {
            mFragmentSavedStat = null;
        }

        // The key is missing when nothing was saved, because onSaveInstanceState skips an empty
        // bundle, so an empty bundle takes its place; this runs before super.onCreate, which
        // restores the fragments.
        if (null == mFragmentSavedStat) {
            mFragmentSavedStat = new Bundle();
        }

        super.onCreate(savedInstanceState);

        LogEx.i(tag(), "hit, " + this.getClass().getSimpleName());

        // -1 means no fixed orientation, so the activity keeps whatever orientation it already
        // has.
        if (this.getScreenOrient() != -1) {
            setRequestedOrientation(this.getScreenOrient());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogEx.i(tag(), "hit, " + this.getClass().getSimpleName());
    }

    /**
     * Returning true skips the remote-account enable and disable in onResume and onPause; the
     * shake handling runs first and is not affected.
     */
    protected boolean ignoreRacctReq() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (enableYay() && YayHelper.haveInst()) {
            YayHelper.getInst().resume();
        }

        if (ignoreRacctReq()) {
            return;
        }

        // It is enabled on resume and disabled on pause, so the remote account is on only while an
        // activity that does not ignore it is in the foreground.
        if (RacctApiBu.api().isRacctAvailable()) {
            RacctApiBu.api().racct().enable();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (enableYay() && YayHelper.haveInst()) {
            YayHelper.getInst().pause();
        }

        if (ignoreRacctReq()) {
            return;
        }

        if (RacctApiBu.api().isRacctAvailable()) {
            RacctApiBu.api().racct().disable();
        }
    }

    @Override
    public void onBackPressed() {
        LogEx.i(tag(), "hit, " + this.getClass().getSimpleName());

        // The walk is depth first and visits a parent before its children, so an outer page gets
        // the first chance to take the press.
        boolean handled = traverseFragmentTree(this.getSupportFragmentManager(), mProcessor_onBackPressed,
                TraverseStrategy.OR, null);

        if (!handled) {
            // super.onBackPressed can throw IllegalStateException, for example after state has
            // been saved; it is logged rather than crashing, and "handled by system" is still
            // logged.
            try {
                super.onBackPressed();
            } catch (IllegalStateException e) {
                LogEx.w(tag(), "IllegalStateException: " + e);
            }

            LogEx.d(tag(), "handled by system");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        Bundle tmpBundle = new Bundle();
        // Every BaseFragment at every depth writes into one bundle, so fragments that use the same
        // key overwrite each other in walk order.
        traverseFragmentTree(this.getSupportFragmentManager(), mProcessor_onSaveStat, TraverseStrategy.ALL, tmpBundle);

        // An empty bundle is not stored; onCreate then finds no entry and makes a new empty one.
        if (!tmpBundle.isEmpty()) {
            outState.putBundle(EXTRA_FRAGMENT_SAVED_STAT, tmpBundle);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the link is established, the volume keys go to the TV and return true, so the
        // phone's own volume does not change. Only the first down of a press sends the key, and
        // auto-repeat downs are taken but not sent again, so one press gives one down and one up.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP: {
                // forward volume keys to the TV while connected
                if (IdcApiBu.api().idcComm().isEstablished()) {
                    if (KeyEventUtil.isFirstKeyDown(event))
                        IbApiBu.api().rc().sendKeyEventIf(IbPublic.IbKey.VOLUP, true);
                    return true;
                }
                break;
            }

            case KeyEvent.KEYCODE_VOLUME_DOWN: {
                // forward volume keys to the TV while connected
                if (IdcApiBu.api().idcComm().isEstablished()) {
                    if (KeyEventUtil.isFirstKeyDown(event))
                        IbApiBu.api().rc().sendKeyEventIf(IbPublic.IbKey.VOLDOWN, true);
                    return true;
                }
                break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Sends the release half; if the link dropped between down and up, the up goes to super
        // instead.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP: {
                // forward volume keys to the TV while connected
                if (IdcApiBu.api().idcComm().isEstablished()) {
                    IbApiBu.api().rc().sendKeyEventIf(IbPublic.IbKey.VOLUP, false);
                    return true;
                }
                break;
            }

            case KeyEvent.KEYCODE_VOLUME_DOWN: {
                // forward volume keys to the TV while connected
                if (IdcApiBu.api().idcComm().isEstablished()) {
                    IbApiBu.api().rc().sendKeyEventIf(IbPublic.IbKey.VOLDOWN, false);
                    return true;
                }
                break;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Returns -1 (no lock) only when the app config exists and ALLOW_SCREEN_ROTATION is true;
     * otherwise, including when there is no config, it returns portrait.
     */
    protected int getScreenOrient() {
        if (Appcfgs.haveInst() && Appcfgs.getInst().getBoolean("ALLOW_SCREEN_ROTATION", false)) {
            return -1;
        }

        // default to portrait
        return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    /**
     * Whether this page takes the shake gesture (YayHelper); a page that uses the phone's motion
     * itself answers false.
     */
    protected boolean enableYay() {
        return true;
    }

    /**
     * Set in onCreate, so it returns null if called before onCreate has run.
     */
    @NonNull
    public Bundle fragmentSavedStat() {
        return mFragmentSavedStat;
    }

    private String tag() {
        return LogEx.tag(this);
    }

    /**
     * Replaces whatever is in android.R.id.content without adding to the back stack, so back does
     * not bring back the previous fragment; commit is asynchronous, so the fragment is not
     * attached yet when this returns.
     */
    protected void installFragment(BaseFragment fragment) {
        AssertEx.logic(fragment != null);

        LogEx.i(tag(), "hit, install " + fragment.getClass().getSimpleName());

        this.getSupportFragmentManager()
                .beginTransaction()
                .replace(android.R.id.content, fragment)
                .commit();
    }

    /**
     * Pre-order walk: a BaseFragment runs the processor first, then its child manager is walked
     * whatever the fragment's type. It returns true if any node or subtree was processed; under
     * OR, a true node skips its own children and the siblings that remain.
     */
    private boolean traverseFragmentTree(FragmentManager fragmentMgr, ITraverseFragmentTreeProcessor processor,
            TraverseStrategy ts, Object extra) {
        AssertEx.logic(null != fragmentMgr);
        AssertEx.logic(null != processor);
        AssertEx.logic(null != ts);

        boolean processed = false;
        boolean stop = false;

        final List<Fragment> list = fragmentMgr.getFragments();

        // A null list counts as nothing processed.
        if (null == list) {
            return false;
        }

        // The walk runs over an array copy, so a processor that adds or removes fragments does not
        // change the sequence being walked.
        Object[] array = list.toArray();

        for (Object fragment: array) {
            if (null == fragment) {
                continue;
            }

            Fragment frag = (Fragment) fragment;

            if (frag instanceof BaseFragment) {
                boolean processed_self = processor.processTraversedFragment((BaseFragment) frag, extra);

                if (processed_self) {
                    processed = true;

                    if (TraverseStrategy.OR == ts) {
                        stop = true;
                        break;
                    }
                }
            }

            // Fragments that are not BaseFragment are still searched, so BaseFragments nested
            // inside plain fragments are reached.
            boolean processed_inner = traverseFragmentTree(frag.getChildFragmentManager(), processor, ts, extra);

            if (processed_inner) {
                processed = true;

                if (TraverseStrategy.OR == ts) {
                    stop = true;
                    break;
                }
            }
        }

        if (stop) {
            processed = true;
        }

        return processed;
    }

}
