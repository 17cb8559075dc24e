/*
 * Hosts the titlebar. It reads its size and style from XML attributes on inflation, then inflates
 * a TitlebarView and sets its height, background and divider once the view exists. Title elements
 * are child fragments placed into slots with setElemAt and tracked in a map keyed by slot. Typed
 * accessors such as center or r1 read that map back and cast to the requested class. The map is
 * cleared along with the view, so elements must be set again after each view recreation.
 */
package com.yunos.tvhelper.ui.app.uielem.titlebar;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yunos.lego.LegoApp;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.app.R;
import com.yunos.tvhelper.ui.app.UiAppDef.TitlebarSize;
import com.yunos.tvhelper.ui.app.UiAppDef.TitlebarStyle;
import com.yunos.tvhelper.ui.app.activity.BaseFragment;
import com.yunos.tvhelper.ui.app.uielem.titlebar.TitlebarDef.TitlebarRoomId;

import java.util.HashMap;

public class TitlebarFragment extends BaseFragment {

    private HashMap<TitlebarRoomId, BaseTitleElem> mElems
                    = new HashMap<TitlebarRoomId, BaseTitleElem>();

    private TitlebarSize mTitlebarSize;
    private TitlebarStyle mTitlebarStyle;

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    public void onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(context, attrs, savedInstanceState);

        if (null != attrs) {
            final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TitlebarFragment);
            // The attribute's integer indexes the enum's declaration order; 0, the fallback when
            // the attribute is missing, selects the first constant.
            mTitlebarSize = TitlebarSize.values()[ta.getInt(R.styleable.TitlebarFragment_titlebarSize, 0)];
            mTitlebarStyle = TitlebarStyle.values()[ta.getInt(R.styleable.TitlebarFragment_titlebarStyle, 0)];
            ta.recycle();
        } else {
            // Without attributes both settings fall back to DEFAULT.
            mTitlebarSize = TitlebarSize.DEFAULT;
            mTitlebarStyle = TitlebarStyle.DEFAULT;
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.titlebar_view, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The height has to be set here, before the first measure pass, because TitlebarView
        // asserts a positive height in onMeasure.
        if (TitlebarSize.DEFAULT == mTitlebarSize) {
            view(TitlebarView.class).setTitlebarHeight(
                    getResources().getDimensionPixelSize(R.dimen.titlebar_height));
        } else if (TitlebarSize.LARGE == mTitlebarSize) {
            view(TitlebarView.class).setTitlebarHeight(
                    getResources().getDimensionPixelSize(R.dimen.titlebar_height_large));
        } else {
            AssertEx.logic(false);
        }

        // Styles other than DEFAULT leave the background and divider unset.
        if (TitlebarStyle.DEFAULT == mTitlebarStyle) {
            view(TitlebarView.class).setBackgroundResource(R.drawable.titlebar_default_bg);
            view(TitlebarView.class).setTitlebarDivider(getResources().getDrawable(R.drawable.divider_default));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Child element views go with this view, so the slot map is reset to match and haveElemAt
        // then reports every slot empty.
        mElems.clear();
    }

    @NonNull
    public TitlebarStyle style() {
        AssertEx.logic(null != mTitlebarStyle);
        return mTitlebarStyle;
    }

    public TitlebarFragment setElemAt(BaseTitleElem elem, TitlebarDef.TitlebarRoomId emRoomId) {
        AssertEx.logic(null != elem);
        // Each slot takes one element; call removeElemAt first to change it.
        AssertEx.logic("duplicated set elem at " + emRoomId, !haveElemAt(emRoomId));

        final FragmentTransaction ft = getChildFragmentManager()
                .beginTransaction().replace(emRoomId.mViewId, elem);

        // commit throws IllegalStateException once the fragment's state is saved; the exception is
        // only logged, and the element is still recorded in the map below.
        try {
            ft.commit();
        } catch (IllegalStateException e) {
            LogEx.w(tag(), "IllegalArgumentException: " + e.toString()
                           + ", fragment stat: " + stat());
        }

        mElems.put(emRoomId, elem);

        return this;
    }

    public void removeElemAt(TitlebarDef.TitlebarRoomId emRoomId) {
        // The element is found through the fragment manager rather than the map, so whatever
        // fragment occupies the slot is removed; the map entry is dropped either way.
        final BaseTitleElem elem = (BaseTitleElem)getChildFragmentManager()
                .findFragmentById(emRoomId.mViewId);
        if (null != elem) {
            final FragmentTransaction ft = getChildFragmentManager()
                    .beginTransaction().remove(elem);
            try {
                ft.commit();
            } catch (IllegalStateException e) {
                LogEx.w(tag(), "IllegalArgumentException: " + e.toString()
                               + ", fragment stat: " + stat());
            }
        }

        mElems.remove(emRoomId);
    }

    public boolean haveElemAt(TitlebarDef.TitlebarRoomId emRoomId) {
        return mElems.containsKey(emRoomId);
    }

    /**
     * Each slot accessor asserts that the slot was filled with setElemAt.
     */
    @NonNull
    public <T extends BaseTitleElem> T center(Class<T> cls) {
        return elemAt(TitlebarRoomId.CENTER, cls);
    }

    @NonNull
    public <T extends BaseTitleElem> T l1(Class<T> cls) {
        return elemAt(TitlebarRoomId.LEFT_1, cls);
    }

    @NonNull
    public <T extends BaseTitleElem> T l2(Class<T> cls) {
        return elemAt(TitlebarRoomId.LEFT_2, cls);
    }

    @NonNull
    public <T extends BaseTitleElem> T l3(Class<T> cls) {
        return elemAt(TitlebarRoomId.LEFT_3, cls);
    }

    @NonNull
    public <T extends BaseTitleElem> T r1(Class<T> cls) {
        return elemAt(TitlebarRoomId.RIGHT_1, cls);
    }

    @NonNull
    public <T extends BaseTitleElem> T r2(Class<T> cls) {
        return elemAt(TitlebarRoomId.RIGHT_2, cls);
    }

    @NonNull
    public <T extends BaseTitleElem> T r3(Class<T> cls) {
        return elemAt(TitlebarRoomId.RIGHT_3, cls);
    }

    /**
     * Shows the bar again, fading in when animation is asked for.
     */
    public void enter(boolean animation) {
        if (!stat().haveView()) {
            return;
        }
        view().setVisibility(View.VISIBLE);
        // Alpha is reset to 0 before animating to 1 to give the fade-in; without animation the
        // current alpha is left as it is.
        if (animation) {
            view().setAlpha(0f);
            view().animate().alpha(1f).start();
        }
    }

    /**
     * Hides the bar.
     */
    public void leave(boolean animation) {
        if (stat().haveView()) {
            view().setVisibility(View.GONE);
        }
    }

    public TitlebarFragment requestMargin(TitlebarRoomId emRoomId) {
        // Needs the view to exist, since the slot's layout params are read from it.
        final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view().findViewById(emRoomId.mViewId).getLayoutParams();

        // Only the inner side slots, LEFT_2/LEFT_3 on the left and RIGHT_2/RIGHT_3 on the right,
        // get the standard gap, on their outer-facing side; any other slot fails the assertion.
        if (TitlebarRoomId.LEFT_2 == emRoomId
                || TitlebarRoomId.LEFT_3 == emRoomId) {
            lp.leftMargin = LegoApp.ctx().getResources().getDimensionPixelSize(R.dimen.titlebar_elem_gap);
        } else if (TitlebarRoomId.RIGHT_2 == emRoomId
                    || TitlebarRoomId.RIGHT_3 == emRoomId) {
            lp.rightMargin = LegoApp.ctx().getResources().getDimensionPixelSize(R.dimen.titlebar_elem_gap);
        } else {
            AssertEx.logic("cannot set margin to " + emRoomId, false);
        }

        return this;
    }

    @NonNull
    private <T extends BaseTitleElem> T elemAt(TitlebarRoomId emRoomId, Class<T> cls) {
        final BaseTitleElem elem = mElems.get(emRoomId);
        AssertEx.logic("no elem at " + emRoomId, null != elem);
        // cast throws ClassCastException if the element in the slot is not of the requested class.
        return cls.cast(elem);
    }

}
