/*
 * Shows a single-button error dialog and keeps every popup shown so far in one static list. It
 * shows at most one popup per calling Activity, and a single call closes them all. Pressing the
 * button closes every listed popup, not just the one that was pressed.
 */
package com.yunos.tvhelper.interdevicecommunicator.popup;

import android.app.Activity;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.R;
import com.yunos.tvhelper.newpopup.DialogBase;

import java.util.LinkedList;

public class IdcErrPopup extends DialogBase {
    private String tag() {
        return LogEx.tag(this);
    }

    /**
     * Holds popups that were shown successfully. Entries are added only in showIdcErrPopup and
     * removed only in closeIdcErrPopupIf, which empties the whole list at once.
     */
    private static LinkedList<IdcErrPopup> s_mErrPopups = new LinkedList<IdcErrPopup>();

    private DialogBase.IDialogListener mDialogListener = new DialogBase.IDialogListener() {
        @Override
        public void onResult(int iBtnResId) {
            // Any button result closes every tracked popup, including popups opened for other
            // Activities.
            closeIdcErrPopupIf();
        }
    };

    public IdcErrPopup(Activity caller) {
        super(caller);

        prepare(true, true);
        setDialogListener(mDialogListener);
    }

    @Override
    protected void onContentViewCreated() {
        super.onContentViewCreated();

        setTitleText(mCaller.getString(R.string.idc_err_popup_title));
        setMsgText(mCaller.getString(R.string.idc_err_popup_msg));

        addBtn(mCaller.getString(R.string.ok), R.string.ok);
    }

    /* static APIs */
    public static void showIdcErrPopup(Activity caller) {
        // Duplicates are found by Activity identity. A second failure for the same Activity while
        // its popup is listed is ignored.
        if (haveDuplicatedPopup(caller)) {
            LogEx.w("", "have duplicated");
            return;
        } else {
            LogEx.i("", "hit, show for: " + LogEx.getCaller());
        }

        IdcErrPopup popup = new IdcErrPopup(caller);
        boolean bRet = popup.showAsPopup();
        if (! bRet) {
            LogEx.w("", "show popup failed");
            return;
        }

        // The popup is tracked only after showAsPopup reports success, so a popup that failed to
        // show never blocks later attempts.
        s_mErrPopups.add(popup);
    }

    public static void closeIdcErrPopupIf() {
        if (! s_mErrPopups.isEmpty()) {
            // Copies the list and clears it before dismissing anything. If dismissal leads back
            // into this method, the nested call finds the list empty and does not change the list
            // being walked.
            Object[] mErrPopupArray = s_mErrPopups.toArray();
            s_mErrPopups.clear();

            for (Object iter : mErrPopupArray) {
                IdcErrPopup each = (IdcErrPopup) iter;
                LogEx.i("", "hit, close for: " + each.getCaller());
                each.dismissIf(0);
            }
        }
    }

    private static boolean haveDuplicatedPopup(Activity caller) {
        boolean bHaveDuplicated = false;

        for (IdcErrPopup iter : s_mErrPopups) {
            // Compares references, not equals, so only the same Activity instance counts as a
            // duplicate.
            if (iter.getCaller() == caller) {
                bHaveDuplicated = true;
                break;
            }
        }

        return bHaveDuplicated;
    }
}
