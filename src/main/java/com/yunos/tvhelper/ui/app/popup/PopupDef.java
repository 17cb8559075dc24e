/*
 * Holds the popup state enum, show options with chained setters, the dismissal reason passed to
 * PopupBase subclasses, and listener interfaces for cancel events and a common dialog.
 */
package com.yunos.tvhelper.ui.app.popup;

/**
 * Types shared by PopupBase, its subclasses and PopupWrapperView.
 */
public class PopupDef {

    /**
     * IDLE until prepare, READY while it can be shown, SHOW while it is on screen.
     */
    public enum PopupStat {
        IDLE, READY, SHOW
    }

    /**
     * Options given to PopupBase.prepare. mAnimStyle -1 stands for the default animation.
     */
    public static class PopupOpt {
        /**
         * By default a popup closes on an outside tap, draws a mask and uses the default
         * animation.
         */
        public boolean mCloseOnTouchOutside = true;
        public boolean mNeedMask = true;
        public int mAnimStyle = -1;

        public PopupOpt setCloseOnTouchOutside(boolean close) {
            mCloseOnTouchOutside = close;
            return this;
        }

        public PopupOpt setNeedMask(boolean needMask) {
            mNeedMask = needMask;
            return this;
        }
    }

    /**
     * Why a popup went away: normal (the popup's own action, with arg1 and obj as its result) or
     * cancelled (outside tap, back key, or dismissed by the window).
     */
    public static class PopupDismissParam {
        /**
         * Fixed at creation. The constructor is private, so every param comes from createNormal or
         * createCancelled.
         */
        private final boolean mNormal;
        /**
         * Filled in by whoever dismisses the popup. AppDlg stores a DlgDef.DlgBtnId ordinal in
         * arg1 and the button's attachment in obj.
         */
        public int arg1;
        public Object obj;

        private PopupDismissParam(boolean normal) {
            mNormal = normal;
        }

        public static PopupDismissParam createNormal() {
            return new PopupDismissParam(true);
        }

        public static PopupDismissParam createCancelled() {
            return new PopupDismissParam(false);
        }

        public boolean isNormalDismiss() {
            return mNormal;
        }

        @Override
        public String toString() {
            // E.g. a normal dismissal with arg1 1 and no obj prints [normal, arg1: 1, obj: null].
            return "[" + (mNormal ? "normal" : "cancelled") + ", arg1: " + arg1 + ", obj: " + obj + "]";
        }
    }

    /**
     * A tap outside the content or the back key on a PopupWrapperView.
     */
    public interface IPopupCancelEvtListener {
        void onPopupCancelEvt();
    }

    public interface ICommonDialogListener {
        void onBtnClicked(CommonDialog dlg, int id, Object attachment);
        void onCancelled(CommonDialog dlg);
    }
}
