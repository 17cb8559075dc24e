/*
 * Abstract page that wraps a subclass's content in a shared page layout, set up by arguments
 * written before the view is built. requestNowbar and setBgType store flags in the arguments; the
 * final onCreateView reads them to inflate a nowbar and to choose a transparent or frosted-glass
 * background, then hands the content area to onCreatePageContentView. The frosted bitmap is kept
 * in a field and written into the activity's shared fragment state on save. On recreation it is
 * read back from there before a new one is built from the previous activity. onResume and onPause
 * report entering and leaving the page to usage tracking whenever getUtPage is not null.
 */
package com.yunos.tvhelper.ui.app.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.app.R;
import com.yunos.tvhelper.ui.app.UiAppDef;
import com.yunos.tvhelper.ui.app.misc.FrostedGlassUtil;
import com.yunos.tvhelper.ui.app.uielem.nowbar.NowbarFragment;
import com.yunos.tvhelper.ui.app.uielem.titlebar.TitlebarFragment;

import java.util.Properties;

public abstract class PageFragment extends BaseFragment {

    private static final String EXTRA_NEED_NOWBAR = "need_nowbar";
    private static final String EXTRA_BG_TYPE = "bg_type";
    private static final String EXTRA_FROST_BG_BITMAP = "frost_bg_bitmap";

    private Bitmap mFrostBgBitmap;

    private PageNowbarContainer mNowbarContainer;

    private String tag() {
        return LogEx.tag(this);
    }

    /**
     * Only records a flag in the arguments, so it must be called before onCreateView to take
     * effect; it returns this for chaining.
     */
    public PageFragment requestNowbar(UiAppDef.NowbarParam param) {
        getArgumentsEx(true).putSerializable(EXTRA_NEED_NOWBAR, true);
        return this;
    }

    /**
     * Like requestNowbar, it must come before onCreateView; with no type set, the layout's own
     * background is kept.
     */
    public PageFragment setBgType(UiAppDef.PageBgType pbt) {
        AssertEx.logic(null != pbt);
        getArgumentsEx(true).putSerializable(EXTRA_BG_TYPE, pbt);
        return this;
    }

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_layout, container, false);

        mNowbarContainer = (PageNowbarContainer) view.findViewById(R.id.page_nowbar_container);
        if (getArgumentsEx(false).getBoolean(EXTRA_NEED_NOWBAR, false)) {
            // The layout is inflated straight into the container, so the container has a child
            // only when a nowbar was requested; its enter, leave and scroll behaviour do nothing
            // while it is empty.
            inflater.inflate(R.layout.nowbar_fragment, mNowbarContainer);
        }

        UiAppDef.PageBgType bgType = (UiAppDef.PageBgType) getArgumentsEx(false).getSerializable(EXTRA_BG_TYPE);
        if (UiAppDef.PageBgType.TRANSPARENT == bgType) {
            view.setBackgroundColor(Color.TRANSPARENT);
        } else if (UiAppDef.PageBgType.FROST_GLASS == bgType) {
            // A bitmap saved in the activity's fragment state is preferred, and one is built from
            // the previous activity only when none was saved; if both are null, no background is
            // set.
            mFrostBgBitmap = tryGetFrostBgFromBundle();

            if (mFrostBgBitmap == null) {
                mFrostBgBitmap = tryGetFrostBgFromPreActivity();
            }

            if (mFrostBgBitmap != null) {
                view.setBackgroundDrawable(
                        new BitmapDrawable(getResources(), mFrostBgBitmap));
            }
        }

        final ViewGroup viewGroup = (ViewGroup) view.findViewById(R.id.page_content);
        onCreatePageContentView(inflater, viewGroup);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A fresh Properties is passed on each resume, for subclasses to fill through
        // getUtPageProp.
        if (null != getUtPage()) {
            SupportApiBu.api().ut().enterPage(this, getUtPage(), getUtPageProp(new Properties()));
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (null != getUtPage()) {
            SupportApiBu.api().ut().leavePage(this);
        }
    }

    protected abstract UtPublic.UtPage getUtPage();

    /**
     * Hook for page properties; the default returns the given empty set unchanged.
     */
    protected Properties getUtPageProp(@NonNull Properties props) {
        return props;
    }

    @Override
    public void onSaveStateToActivity(@NonNull Bundle outState) {
        super.onSaveStateToActivity(outState);

        // Every PageFragment uses this same key in the activity's shared bundle, so when several
        // frosted pages exist, the last one the walk reaches wins.
        if (null != mFrostBgBitmap) {
            outState.putParcelable(EXTRA_FROST_BG_BITMAP, mFrostBgBitmap);
        }
    }

    protected void onCreatePageContentView(final LayoutInflater inflater, final ViewGroup viewGroup) {
        return;
    }

    public boolean haveTitlebar() {
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.page_titlebar);
        return null != fragment;
    }

    public boolean haveNowbar() {
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.page_nowbar);
        return null != fragment;
    }

    /**
     * Asserts that a titlebar is present; for pages where it is optional, check haveTitlebar
     * first.
     */
    @NonNull
    public TitlebarFragment titlebar() {
        TitlebarFragment fragment = (TitlebarFragment) getChildFragmentManager().findFragmentById(R.id.page_titlebar);
        AssertEx.logic(getClass().getSimpleName() + " didn't have titlebar", null != fragment);

        return fragment;
    }

    @NonNull
    public NowbarFragment nowbar() {
        NowbarFragment fragment = (NowbarFragment) getChildFragmentManager().findFragmentById(R.id.page_nowbar);
        AssertEx.logic(getClass().getSimpleName() + " didn't have nowbar", null != fragment);

        return fragment;
    }

    @NonNull
    public PageNowbarContainer nowbarContainer() {
        return mNowbarContainer;
    }

    /**
     * Returns null when nothing was saved under the key.
     */
    private Bitmap tryGetFrostBgFromBundle() {
        return activity().fragmentSavedStat().getParcelable(EXTRA_FROST_BG_BITMAP);
    }

    private Bitmap tryGetFrostBgFromPreActivity() {
        return null == LegoApp.preActivity() ? null
                : FrostedGlassUtil.getFrostedGlassBitmap(LegoApp.preActivity());
    }

}
