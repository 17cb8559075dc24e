/*
 * Keeps mStat in step with the fragment lifecycle, rising from IDLE to RESUMED and falling back in
 * mirror order. At view creation, resume, pause, view destruction, configuration change and state
 * saving, it walks the view tree and calls every view that implements
 * UiAppDef.IFragmentEvtListener. Rising events are sent after super, and falling ones before super
 * and before the state drops. The walk stops at the root views of child fragments. Typed helpers
 * reach the host BaseActivity, the root view and the nearest enclosing fragment of a given class.
 */
package com.yunos.tvhelper.ui.app.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.app.UiAppDef;

/**
 * Base of the app's fragments. It tracks the fragment's state (UiAppDef.FragmentStat), hands its
 * lifecycle to every view of its tree that implements UiAppDef.IFragmentEvtListener, and gives
 * typed access to its activity, view and enclosing page.
 */
public class BaseFragment extends Fragment {

    /**
     * Updated in the lifecycle callbacks below. Start and stop have no step, so a started but not
     * yet resumed fragment reads VIEW_CREATED.
     */
    private UiAppDef.FragmentStat mStat = UiAppDef.FragmentStat.IDLE;

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mStat = UiAppDef.FragmentStat.ATTACHED;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mStat = UiAppDef.FragmentStat.CREATED;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mStat = UiAppDef.FragmentStat.VIEW_CREATED;
        // Listeners run after super, so stat() already reads VIEW_CREATED when they are called.
        dispatchEvt(view, Evt.VIEW_CREATED, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        mStat = UiAppDef.FragmentStat.RESUMED;
        // getView() is null for a fragment that made no view, and then the walk is skipped.
        if (null != getView()) {
            dispatchEvt(getView(), Evt.RESUME, null);
        }
    }

    @Override
    public void onPause() {
        // Listeners are told before the state drops and before super, so stat() still reads
        // RESUMED inside onFragmentPause.
        if (null != getView()) {
            dispatchEvt(getView(), Evt.PAUSE, null);
        }
        // Falls back to VIEW_CREATED, not CREATED, because the view lives on until onDestroyView.
        mStat = UiAppDef.FragmentStat.VIEW_CREATED;
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (null != getView()) {
            // Sent before super and before the state drops to CREATED, mirroring how onViewCreated
            // dispatches after super.
            dispatchEvt(getView(), Evt.DESTROY_VIEW, null);
        }
        mStat = UiAppDef.FragmentStat.CREATED;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        mStat = UiAppDef.FragmentStat.ATTACHED;
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        mStat = UiAppDef.FragmentStat.IDLE;
        super.onDetach();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (null != getView()) {
            dispatchEvt(getView(), Evt.CONFIG_CHANGED, newConfig);
        }
    }

    /**
     * Called by BaseActivity on back; true when this fragment consumed it.
     */
    public boolean onBackPressed() {
        // The default consumes nothing, so the back press goes on to the caller's own handling.
        return false;
    }

    /**
     * Called by BaseActivity while it saves its state: the bundle is shared by every fragment of
     * the activity and comes back through BaseActivity.fragmentSavedStat().
     */
    public void onSaveStateToActivity(@NonNull Bundle outState) {
        if (null != getView()) {
            // Every fragment's listeners write into the same bundle, so keys must differ across
            // fragments.
            dispatchEvt(getView(), Evt.SAVE_STATE, outState);
        }
    }

    @NonNull
    public UiAppDef.FragmentStat stat() {
        return mStat;
    }

    /**
     * The arguments; with create set, an empty bundle is made when there is none yet. Without it,
     * a missing bundle reads as an empty one.
     */
    @NonNull
    public Bundle getArgumentsEx(boolean create) {
        Bundle args = getArguments();
        // Example: with no arguments, getArgumentsEx(false) returns a fresh Bundle that is not
        // attached, so anything put into it is lost. getArgumentsEx(true) attaches it, and later
        // getArguments() returns that same bundle.
        if (null == args) {
            args = new Bundle();
            if (create) {
                setArguments(args);
            }
        }
        return args;
    }

    @NonNull
    public BaseActivity activity() {
        // Fails both for a host of another type and when detached, since null is no instance of
        // BaseActivity.
        AssertEx.logic("not attached to a BaseActivity", getActivity() instanceof BaseActivity);
        return (BaseActivity) getActivity();
    }

    /**
     * The activity attached to, as a context.
     */
    public Context ctx() {
        // Unlike activity(), there is no assertion here: when detached, getActivity() gives null.
        return getActivity();
    }

    @NonNull
    public View view() {
        AssertEx.logic(getClass().getSimpleName() + " has no view", null != getView());
        return getView();
    }

    @NonNull
    public <T extends View> T view(Class<T> cls) {
        // cls.cast throws ClassCastException when the root is of another type, e.g.
        // view(ListView.class) on a FrameLayout root.
        return cls.cast(view());
    }

    /**
     * The nearest PageFragment: this fragment itself or one of its parents.
     */
    @NonNull
    public PageFragment page() {
        return page(PageFragment.class);
    }

    /**
     * The nearest fragment of the given class, looking from this fragment up through its parents.
     */
    @NonNull
    public <T extends Fragment> T page(Class<T> cls) {
        // The walk starts at this fragment, so a PageFragment that calls page() gets itself.
        // Example: a child fragment inside page P, which sits inside page Q, gets P, the nearest
        // one.
        Fragment fragment = this;
        while (null != fragment && !cls.isInstance(fragment)) {
            fragment = fragment.getParentFragment();
        }
        // Reaching the top with no match leaves fragment null; the assertion message names both
        // classes.
        AssertEx.logic(getClass().getSimpleName() + " is not inside " + cls.getSimpleName(), null != fragment);
        return cls.cast(fragment);
    }

    /**
     * The lifecycle points that dispatchEvt forwards. SAVE_STATE and CONFIG_CHANGED carry an
     * extra, the Bundle or the Configuration.
     */
    private enum Evt {
        VIEW_CREATED, RESUME, PAUSE, DESTROY_VIEW, SAVE_STATE, CONFIG_CHANGED
    }

    /**
     * Depth first over the view tree, each view before its children. The root views of child
     * fragments are skipped, so each listener hears only the fragment whose tree holds it.
     */
    private void dispatchEvt(View view, Evt evt, Object extra) {
        // A view is called before its children, so a parent hears each event before anything
        // inside it.
        if (view instanceof UiAppDef.IFragmentEvtListener) {
            UiAppDef.IFragmentEvtListener listener = (UiAppDef.IFragmentEvtListener) view;
            switch (evt) {
                case VIEW_CREATED:
                    listener.onFragmentViewCreated(this);
                    break;
                case RESUME:
                    listener.onFragmentResume(this);
                    break;
                case PAUSE:
                    listener.onFragmentPause(this);
                    break;
                case DESTROY_VIEW:
                    listener.onFragmentDestroyView(this);
                    break;
                case SAVE_STATE:
                    // Only IFragmentEvtListenerEx listeners get this; plain listeners are passed
                    // over, but their children are still walked.
                    if (listener instanceof UiAppDef.IFragmentEvtListenerEx) {
                        ((UiAppDef.IFragmentEvtListenerEx) listener).onFragmentSaveStateToActivity(this, (Bundle) extra);
                    }
                    break;
                case CONFIG_CHANGED:
                    // Same rule as SAVE_STATE: only the extended listener interface receives
                    // configuration changes.
                    if (listener instanceof UiAppDef.IFragmentEvtListenerEx) {
                        ((UiAppDef.IFragmentEvtListenerEx) listener).onFragmentConfigurationChanged(this, (Configuration) extra);
                    }
                    break;
            }
        }

        // Children are visited in index order, and a listener that is also a ViewGroup still has
        // its subtree walked.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                // Skipping a child fragment's root also skips its whole subtree, with any nested
                // fragments in it.
                if (isChildFragmentRoot(child)) {
                    continue;
                }
                dispatchEvt(child, evt, extra);
            }
        }
    }

    private boolean isChildFragmentRoot(View view) {
        // When not added, no view is taken as a child fragment root, so the whole tree is walked.
        if (!isAdded()) {
            return false;
        }
        // Checked at every level of the walk, so a child fragment whose root sits deep in this
        // tree is still found. Null entries in the list are passed over.
        for (Fragment child : getChildFragmentManager().getFragments()) {
            if (null != child && child.getView() == view) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        // Example: a resumed MainFragment prints MainFragment[RESUMED].
        return getClass().getSimpleName() + "[" + mStat + "]";
    }
}
