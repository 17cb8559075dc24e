/*
 * Keeps button descriptions in a map keyed by DlgBtnId and rebuilds every child view from that map
 * whenever a button, the highlight or the orientation changes. doInflate lays out NEGATIVE and
 * then POSITIVE with a one-pixel divider between them. It marks the highlighted button as selected
 * and hides the whole row when no button is set. A click goes to whichever listener is set at
 * click time, with the button's id and attachment.
 */
package com.yunos.tvhelper.ui.app.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.app.R;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Row (or column) of dialog buttons. setBtn adds a button with its text and attachment; a click
 * reports the button's id and attachment to the click listener.
 */
public class DlgBtnsView extends LinearLayout {

    /**
     * Text and attachment of one button, kept so the views can be rebuilt any number of times.
     */
    private static class BtnInfo {
        String mText;
        Object mAtt;
    }

    /**
     * Setting the same id again replaces its entry. The map's insertion order plays no part in the
     * layout.
     */
    private Map<DlgDef.DlgBtnId, BtnInfo> mBtns = new LinkedHashMap<DlgDef.DlgBtnId, BtnInfo>();
    /**
     * null means no button is selected; an id with no button set selects nothing.
     */
    private DlgDef.DlgBtnId mHighlightedBtn;
    private boolean mHorizontal = true;
    private DlgDef.IDlgBtnsClickListener mClickListener;

    private String tag() {
        return LogEx.tag(this);
    }

    public DlgBtnsView(Context context) {
        super(context);
        constructor();
    }

    public DlgBtnsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }

    public DlgBtnsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructor();
    }

    private void constructor() {
        // Horizontal from the start, matching mHorizontal until setBtnsOrient changes it.
        setOrientation(HORIZONTAL);
    }

    /**
     * Drops every button and the highlight; the click listener stays.
     */
    public DlgBtnsView reset() {
        mBtns.clear();
        mHighlightedBtn = null;
        // Orientation goes back to horizontal too, and the rebuild leaves the view empty and GONE.
        mHorizontal = true;
        doInflate();
        return this;
    }

    public DlgBtnsView setBtn(DlgDef.DlgBtnId btnId, int textResId, Object att) {
        return setBtn(btnId, getContext().getString(textResId), att);
    }

    public DlgBtnsView setBtn(DlgDef.DlgBtnId btnId, String text, Object att) {
        AssertEx.logic(null != btnId);
        BtnInfo info = new BtnInfo();
        info.mText = text;
        info.mAtt = att;
        // Each call rebuilds all buttons. E.g. setting POSITIVE and then NEGATIVE builds one view,
        // then three: NEGATIVE, divider, POSITIVE.
        mBtns.put(btnId, info);
        doInflate();
        return this;
    }

    public DlgBtnsView setHighlightedBtn(DlgDef.DlgBtnId btnId) {
        mHighlightedBtn = btnId;
        doInflate();
        return this;
    }

    /**
     * true lays the buttons out side by side, false one above the other.
     */
    public DlgBtnsView setBtnsOrient(boolean horizontal) {
        mHorizontal = horizontal;
        doInflate();
        return this;
    }

    public DlgBtnsView setClickListener(DlgDef.IDlgBtnsClickListener listener) {
        mClickListener = listener;
        return this;
    }

    /**
     * Builds the button views from what was set; the NEGATIVE button comes first.
     */
    public DlgBtnsView doInflate() {
        // Starts from nothing each time, so repeated calls never duplicate buttons or dividers.
        removeAllViews();
        setOrientation(mHorizontal ? HORIZONTAL : VERTICAL);
        setVisibility(mBtns.isEmpty() ? GONE : VISIBLE);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (DlgDef.DlgBtnId id : new DlgDef.DlgBtnId[] {DlgDef.DlgBtnId.NEGATIVE, DlgDef.DlgBtnId.POSITIVE}) {
            final BtnInfo info = mBtns.get(id);
            if (null == info) {
                continue;
            }
            // A divider goes only between buttons, before a button when one is already added. It
            // is 1 px wide and full height in a row, 1 px high and full width in a column.
            if (0 < getChildCount()) {
                inflater.inflate(R.layout.dialog_btn_divider, this);
                getChildAt(getChildCount() - 1).setLayoutParams(mHorizontal
                        ? new LayoutParams(1, LayoutParams.MATCH_PARENT)
                        : new LayoutParams(LayoutParams.MATCH_PARENT, 1));
            }
            inflater.inflate(R.layout.dialog_btn_item, this);
            // The item just inflated is the last child, and the cast needs the item layout to be a
            // TextView.
            TextView btn = (TextView) getChildAt(getChildCount() - 1);
            // In a row each button gets width 0 and weight 1, so two buttons share the width
            // equally. In a column each button spans the full width.
            LayoutParams lp = mHorizontal ? new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1)
                    : new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            btn.setLayoutParams(lp);
            btn.setText(info.mText);
            btn.setSelected(id == mHighlightedBtn);
            // Final copies let each click handler report its own button's id and attachment.
            final DlgDef.DlgBtnId btnId = id;
            btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogEx.i(tag(), "clicked: " + btnId);
                    // mClickListener is read at click time, so a listener set after the buttons
                    // were built still receives the clicks.
                    if (null != mClickListener) {
                        mClickListener.onDlgBtnClicked(DlgBtnsView.this, btnId, info.mAtt);
                    }
                }
            });
        }
        return this;
    }
}
