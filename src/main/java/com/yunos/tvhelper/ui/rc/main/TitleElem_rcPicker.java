/*
 * Titlebar element that shows the current remote-control mode as its title and opens a dropdown
 * popup listing every RcCommon.RcMode. The owner calls init with a listener and an initial mode
 * before the element's view exists, and the mode is applied when the view is created. Tapping an
 * item dismisses the popup carrying that mode, and the dismissal applies it. The title, the
 * popup's selected item and the listener are updated only when the mode actually changes. The
 * popup is prepared in onCreate and closed in onDestroy.
 */
package com.yunos.tvhelper.ui.rc.main;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.app.popup.PopupBase;
import com.yunos.tvhelper.ui.app.popup.PopupDef;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_title;
import com.yunos.tvhelper.ui.rc.R;

public class TitleElem_rcPicker extends TitleElem_title {

    /**
     * Mode currently applied; null until the first applyMode.
     */
    private RcCommon.RcMode mRcMode;

    /**
     * Held between init and onViewCreated, then cleared.
     */
    private RcCommon.RcMode mInitRcMode;

    private RcPickerPopup mPopup = new RcPickerPopup();

    private IRcPickerListener mPickerListener;

    public interface IRcPickerListener {

        void onRcModeSelected(RcCommon.RcMode emMode);
    }

    private String tag() {

        return LogEx.tag(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        mPopup.setCaller(activity());
        mPopup.prepare(new PopupDef.PopupOpt().setCloseOnTouchOutside(true));
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        mPopup.closeObj();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        setRightImg(R.drawable.ic_titlebar_arrow_selector);
        setClickListener(mClickListener);

        if (null != mInitRcMode) {
            RcCommon.RcMode emMode = mInitRcMode;
            // Clearing it lets getRcMode fall back to mRcMode and keeps a later onViewCreated from
            // re-applying the initial mode over a mode the user chose.
            mInitRcMode = null; // important
            applyMode(emMode);
        }
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
    }

    public void init(IRcPickerListener listener,
            RcCommon.RcMode emInitMode) {

        AssertEx.logic(null != listener);
        AssertEx.logic(null != emInitMode);

        // init is one-shot and must run before the view exists: a second call, or a call after the
        // view exists, fails these checks.
        AssertEx.logic(!stat().haveView());
        AssertEx.logic(null == mPickerListener);
        mPickerListener = listener;

        AssertEx.logic(null == mInitRcMode);
        mInitRcMode = emInitMode;
    }

    // can be called after model's init()
    @NonNull
    public RcCommon.RcMode getRcMode() {

        RcCommon.RcMode emRet;

        // Before the initial mode is applied, the pending mInitRcMode is returned instead, so
        // RcFragment can save state at any point after init.
        if (null != mRcMode) {
            emRet = mRcMode;
        } else {
            emRet = mInitRcMode;
            AssertEx.logic(null != emRet);
        }

        return emRet;
    }

    private void applyMode(RcCommon.RcMode emNewMode) {

        AssertEx.logic(null != emNewMode);

        // Re-selecting the current mode does nothing, so the listener is not told twice about the
        // same mode.
        if (mRcMode != emNewMode) {
            LogEx.i(tag(), "switch mode from " + mRcMode + " to " + emNewMode);
            mRcMode = emNewMode;
            mPopup.setSelectedMode(mRcMode);

            setTitle(getString(mRcMode.mStrResId));

            if (null != mPickerListener) {
                mPickerListener.onRcModeSelected(mRcMode);
            }
        }
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (!stat().haveView()) {
                return;
            }

            mPopup.showAsDropdown(titlebar().view(), 0);
        }
    };

    private View.OnClickListener mPopupClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            RcCommon.RcMode emMode = (RcCommon.RcMode) v.getTag();
            AssertEx.logic(null != emMode);

            PopupDef.PopupDismissParam param = PopupDef.PopupDismissParam.createNormal();
            // The mode rides on the dismiss parameter and is applied in onPopupDismissedIf, only
            // when the dismissal is a normal one.
            param.obj = emMode;
            mPopup.dismissIf(param);
        }
    };

    private class RcPickerPopup extends PopupBase {

        @Override
        protected View createContentView(LayoutInflater inflater, ViewGroup root) {

            return inflater.inflate(R.layout.popup_rc_picker, root);
        }

        @Override
        protected void onContentViewCreated(LayoutInflater inflater, View view) {

            ViewGroup contentView = (ViewGroup) view;

            for (RcCommon.RcMode iter : RcCommon.RcMode.values()) {
                // Each item is appended as the last child, so a child's index equals its mode's
                // ordinal as long as the inflated layout adds no other children; setSelectedMode
                // depends on that.
                inflater.inflate(R.layout.rc_picker_item, contentView);

                TextView itemView = (TextView) contentView.
                        getChildAt(contentView.getChildCount() - 1);

                itemView.setText(TitleElem_rcPicker.this.getString(iter.mStrResId));

                // A mImgResId of -1 gives the item no top drawable.
                itemView.setCompoundDrawablesWithIntrinsicBounds(null, -1 == iter.mImgResId ? null
                        : TitleElem_rcPicker.this.getResources().getDrawable(iter.mImgResId), null, null);

                itemView.setOnClickListener(mPopupClickListener);

                // The tag carries the mode to mPopupClickListener.
                itemView.setTag(iter);
            }
        }

        @Override
        protected void onPopupShow() {

            super.onPopupShow();
        }

        @Override
        protected void onPopupDismissedIf(PopupDef.PopupDismissParam param) {

            super.onPopupDismissedIf(param);

            if (param.isNormalDismiss()) {
                RcCommon.RcMode emMode = (RcCommon.RcMode) param.obj;
                AssertEx.logic(null != emMode);

                applyMode(emMode);
            }
        }

        public void setSelectedMode(RcCommon.RcMode emMode) {

            for (RcCommon.RcMode iter : RcCommon.RcMode.values()) {
                // Marks exactly the item whose ordinal matches emMode as selected and clears all
                // the others.
                view(ViewGroup.class).getChildAt(iter.ordinal())
                        .setSelected(iter == emMode);
            }
        }
    }
}
