/*
 * A three-slot title bar whose left, center and right containers are found by id after inflation
 * and then filled by inflating layout resources into them. Measurement first sizes the two side
 * containers to a common width so the center slot stays centered, then lets LinearLayout do the
 * rest. The setters clear a slot before inflating into it, and the getters expect exactly one
 * child per slot, so each slot holds a single root view. Container lookups depend on
 * onFinishInflate having run.
 */
package com.yunos.tvhelper.view.titlebar;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.R;

/***
 * 布局：
 * <p/>
 * L--------------C--------------R
 * '      '        '       '      '
 * __L__  '  __W__   =  __R__
 * '     '   '     '
 * <p/>
 * ----- '   '     '
 * |   |   'W'     'W'
 * T   C   'A'     'A'  T=TitlebarView
 * |   |   'S'     'S'  R=Right
 * ----- '   '     '    L=Left
 * <p/>
 * '     '   'H'     'H'  C=Center
 * '  W  '   'A'     'A'  H=HalfWidth
 * '     '   'S'     'S'  W=OneWidth
 * - - - - - - ',' - - - ,
 * '     '   'w'     'w'
 * '     '   'i'     'i'
 * '  !  '   'd'     'd'
 * '     '   't'     't'
 * '     '   'h'     'h'
 * '--L--'-----C-----'-R-'
 * <p/>
 * 布局要保证'C'始终居于'T'的中心位置
 */
public class TitlebarView extends LinearLayout implements TitleBarCommon.ITitlebarController {

    private ViewGroup mLContainer;
    private ViewGroup mRContainer;
    private ViewGroup mCenterContainer;

    private String tag() {
        return LogEx.tag(this);
    }

    ///////////////////////////////////////////////////////////////////////////

    @TargetApi(11)
    public TitlebarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        constructor();
    }

    public TitlebarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }

    public TitlebarView(Context context) {
        super(context);
        constructor();
    }

    public void constructor() {
    }

    /**
     * The three ids must exist in this view's subtree, because measuring and every slot call use
     * these fields.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mCenterContainer = (ViewGroup) findViewById(R.id.titlebar_center);
        mLContainer = (ViewGroup) findViewById(R.id.titlebar_left);
        mRContainer = (ViewGroup) findViewById(R.id.titlebar_right);
    }

    /**
     * The height must arrive in EXACTLY mode, since the side containers reuse that same spec.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // following layout documentation
        AssertEx.logic(MeasureSpec.EXACTLY == MeasureSpec.getMode(heightMeasureSpec));

        // A width spec of 0 is UNSPECIFIED mode with size 0, so each side reports its natural
        // width.
        mLContainer.measure(0, heightMeasureSpec);
        mRContainer.measure(0, heightMeasureSpec);
        // Both sides get the wider of the two, e.g. a left of 80 px and a right of 120 px both
        // become 120, leaving equal space on either side of the center.
        int w = Math.max(mLContainer.getMeasuredWidth(), mRContainer.getMeasuredWidth());
        mLContainer.getLayoutParams().width = w;
        mRContainer.getLayoutParams().width = w;

        // Runs after the widths are written, so LinearLayout measures the children with the
        // equalized sizes.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    ///////////////////////////////////////////////////////////////////////////

    private enum TitleBarElem {
        CENTER,
        LEFT,
        RIGHT
    }

    @Override
    public void setCenterView(int layoutResID) {
        AssertEx.logic(layoutResID > 0);
        setElementView(TitleBarElem.CENTER, layoutResID);
    }

    /**
     * An id of 0 or less skips that side and leaves its current content in place.
     */
    @Override
    public void setLeftRightView(int lLayoutResID, int rLayoutResID) {
        if (lLayoutResID > 0) {
            setElementView(TitleBarElem.LEFT, lLayoutResID);
        }

        if (rLayoutResID > 0) {
            setElementView(TitleBarElem.RIGHT, rLayoutResID);
        }
    }

    @Override
    public View getCenterView() {
        return getElementView(TitleBarElem.CENTER);
    }

    @Override
    public View getLeftView() {
        return getElementView(TitleBarElem.LEFT);
    }

    @Override
    public View getRightView() {
        return getElementView(TitleBarElem.RIGHT);
    }

    /**
     * Replaces the center content with the title layout on every call, then sets the text on that
     * layout's root, which the cast requires to be a TextView.
     */
    @Override
    public void setTitle(String title) {
        if (!StrUtil.isValidStr(title)) {
            title = "<Untitled>";
        }

        setElementView(TitleBarElem.CENTER, R.layout.titlebar_elem_title);
        TextView text = (TextView) getElementView(TitleBarElem.CENTER);
        text.setText(title);
    }

    /**
     * removeAllViews runs first so that inflating leaves exactly one child in the slot, which
     * getElementView requires.
     */
    private void setElementView(TitleBarElem emElem, int layoutResID) {
        ViewGroup container = getElementViewContainer(emElem);
        container.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResID, container);
    }

    /**
     * Returns the slot's single root; zero or several children pass false to AssertEx.logic before
     * child 0 is read.
     */
    private View getElementView(TitleBarElem emElem) {
        ViewGroup container = getElementViewContainer(emElem);
        AssertEx.logic(emElem + " should have only one and only one child", 1 == container.getChildCount());
        return container.getChildAt(0);
    }

    private ViewGroup getElementViewContainer(TitleBarElem emElem) {
        ViewGroup container;
        if (TitleBarElem.CENTER == emElem) {
            container = mCenterContainer;
        } else if (TitleBarElem.LEFT == emElem) {
            container = mLContainer;
        } else if (TitleBarElem.RIGHT == emElem) {
            container = mRContainer;
        } else {
            // Not reached with the three enum values; any other case leaves the container null.
            AssertEx.logic(false);
            container = null;
        }

        return container;
    }

}
