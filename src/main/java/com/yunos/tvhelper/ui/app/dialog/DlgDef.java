/*
 * Button ids, plus two listener levels: the button row reports a raw click, and the dialog reports
 * either a click or a cancel.
 */
package com.yunos.tvhelper.ui.app.dialog;

/**
 * Types shared by AppDlg, AppDlgView and DlgBtnsView.
 */
public class DlgDef {

    public enum DlgBtnId {
        POSITIVE, NEGATIVE
    }

    /**
     * A button of a DlgBtnsView was clicked; att is what was given with the button to setBtn.
     */
    public interface IDlgBtnsClickListener {
        void onDlgBtnClicked(DlgBtnsView view, DlgBtnId btnId, Object att);
    }

    public interface IAppDlgListener {
        /**
         * onCancelled covers every dismissal that no button caused.
         */
        void onBtnClicked(AppDlg dlg, DlgBtnId btnId, Object att);
        void onCancelled(AppDlg dlg);
    }
}
