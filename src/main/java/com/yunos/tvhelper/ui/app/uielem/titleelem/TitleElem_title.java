/*
 * The title element of the title bar, backed by TitleElemView_title. It colors the title by the
 * bar's style and passes the title text, left and right images and a click listener on to that
 * view. Calls made before the view exists are stored in fields. onViewCreated replays them and
 * then resets the fields to null or -1.
 */
package com.yunos.tvhelper.ui.app.uielem.titleelem;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.ui.app.R;
import com.yunos.tvhelper.ui.app.UiAppDef;
import com.yunos.tvhelper.ui.app.uielem.titlebar.BaseTitleElem;

public class TitleElem_title extends BaseTitleElem {

    // logcat tag
    private String tag() {
        return LogEx.tag(this);
    }

    // /////////////////////////////////////////////////////////////////////////

    @Override
    @Nullable
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // view(TitleElemView_title.class) below expects this layout's root to be that custom view.
        return inflater.inflate(R.layout.titleelem_title, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Unlike TitleElem_text, this class has no queued color, so the style color is the final
        // one.
        if (UiAppDef.TitlebarStyle.DEFAULT == titlebar().style()) {
            view(TitleElemView_title.class).setTitleColor(R.color.textcolor_5);
        } else if (UiAppDef.TitlebarStyle.DARK == titlebar().style()) {
            view(TitleElemView_title.class).setTitleColor(R.color.textcolor_1);
        } else {
            AssertEx.logic(false);
        }

        if (StrUtil.isValidStr(mTitle)) {
            setTitle(mTitle);
            mTitle = null;
        }

        if (null != mClickListener) {
            setClickListener(mClickListener);
            mClickListener = null;
        }

        // -1 also means "nothing queued", so a setLeftImg(-1) made before the view exists is not
        // replayed. There is no icon to clear at that point anyway.
        if (mLeftDrawableResId != -1) {
            setLeftImg(mLeftDrawableResId);
            mLeftDrawableResId = -1;
        }

        if (mRightDrawableResId != -1) {
            setRightImg(mRightDrawableResId);
            mRightDrawableResId = -1;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void setTitle(String title) {
        // A null or empty title becomes "Untitled", so the view's non-empty check is satisfied.
        if (!StrUtil.isValidStr(title)) {
            title = "Untitled";
        }

        if (stat().haveView()) {
            view(TitleElemView_title.class).setTitle(title);
            // Any queued title is cleared so onViewCreated does not replay an older one over this
            // one.
            mTitle = null;
        } else {
            mTitle = title;
        }
    }

    @Override
    public void setClickListener(final View.OnClickListener listener) {
        AssertEx.logic(null != listener);

        if (stat().haveView()) {
            view().setOnClickListener(listener);
        } else {
            // Only the last listener set before the view exists is kept. It is later put on the
            // root view.
            mClickListener = listener;
        }
    }

    /** -1: no image. */
    public void setLeftImg(final int drawableResId) {
        if (stat().haveView()) {
            view(TitleElemView_title.class).setLeftImg(drawableResId);

        } else {
            mLeftDrawableResId = drawableResId;
        }
    }

    public void setRightImg(final int drawableResId) {
        // -1 is rejected, so a right image cannot be removed once it has been set.
        AssertEx.logic(drawableResId != -1);

        if (stat().haveView()) {
            view(TitleElemView_title.class).setRightImg(drawableResId);
        } else {
            mRightDrawableResId = drawableResId;
        }
    }

    private String mTitle;
    private View.OnClickListener mClickListener;
    /**
     * -1 means no image is queued.
     */
    private int mLeftDrawableResId = -1;
    private int mRightDrawableResId = -1;
}
