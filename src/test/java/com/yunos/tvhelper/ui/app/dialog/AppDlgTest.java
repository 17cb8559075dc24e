/*
 * Before every test, shows an AppDlg over a plain Robolectric activity with a title, a message and
 * two buttons: POSITIVE, carrying "att_yes" and highlighted, and NEGATIVE, carrying null. Every
 * listener call is recorded as a string in mEvts. One test clicks OK and expects a single button
 * event with the dialog back in READY. The other closes the dialog without a button and expects a
 * single cancel, with a second dismiss adding nothing.
 */
package com.yunos.tvhelper.ui.app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.yunos.tvhelper.ui.app.R;
import com.yunos.tvhelper.ui.app.popup.PopupDef;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * AppDlg: a button click closes it and names the button, anything else that closes it is a cancel.
 */
@RunWith(RobolectricTestRunner.class)
public class AppDlgTest {

    /**
     * Button events are logged as the button id and its attachment joined by a colon, and cancels
     * as "cancelled". JUnit makes a new instance per test, so the list starts empty each time.
     */
    private final List<String> mEvts = new ArrayList<>();
    private AppDlg mDlg;

    private final DlgDef.IAppDlgListener mListener = new DlgDef.IAppDlgListener() {
        @Override
        public void onBtnClicked(AppDlg dlg, DlgDef.DlgBtnId btnId, Object att) {
            mEvts.add(btnId + ":" + att);
        }

        @Override
        public void onCancelled(AppDlg dlg) {
            mEvts.add("cancelled");
        }
    };

    @Before
    public void showDlg() {
        // visible() attaches the activity's window, which the dialog is shown over.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().visible().get();
        mDlg = new AppDlg();
        mDlg.setCaller(activity);
        // The caller is set before prepare, and both are set before the listener and content.
        mDlg.prepare(new PopupDef.PopupOpt());
        mDlg.setDlgListener(mListener)
                .dlgView().setTitle("title").setMsg("message")
                .btns().reset()
                .setBtn(DlgDef.DlgBtnId.POSITIVE, R.string.ok, "att_yes")
                .setBtn(DlgDef.DlgBtnId.NEGATIVE, R.string.cancel, null)
                .setHighlightedBtn(DlgDef.DlgBtnId.POSITIVE);
        mDlg.showAsPopup();
        // Each test starts from a dialog in SHOW.
        assertEquals(PopupDef.PopupStat.SHOW, mDlg.getPopupStat());
    }

    /**
     * Finds a button by its displayed text instead of its index, comparing the resource string
     * with each TextView child, and fails with "no button" when none matches.
     */
    private TextView btn(int textResId) {
        String text = mDlg.caller().getString(textResId);
        DlgBtnsView btns = mDlg.dlgView().btns();
        for (int i = 0; i < btns.getChildCount(); i++) {
            // contentEquals is used because getText returns a CharSequence that need not be a
            // String.
            if (btns.getChildAt(i) instanceof TextView
                    && text.contentEquals(((TextView) btns.getChildAt(i)).getText())) {
                return (TextView) btns.getChildAt(i);
            }
        }
        throw new AssertionError("no button " + text);
    }

    @Test
    public void clickingAButtonClosesAndNamesIt() {
        // The highlighted POSITIVE button shows as selected, and only that one.
        assertTrue(btn(R.string.ok).isSelected());
        assertFalse(btn(R.string.cancel).isSelected());

        btn(R.string.ok).performClick();
        // Closing and the listener call run through the main looper, so it is idled before
        // checking.
        ShadowLooper.idleMainLooper();

        // The enum name and the attachment set for POSITIVE give "POSITIVE:att_yes"; no cancel is
        // logged alongside it.
        assertEquals("[POSITIVE:att_yes]", mEvts.toString());
        assertEquals(PopupDef.PopupStat.READY, mDlg.getPopupStat());
    }

    @Test
    public void closingOtherwiseIsACancelAndAClosedDlgIgnoresFurtherCloses() {
        mDlg.dismissIf();
        ShadowLooper.idleMainLooper();
        // This second dismiss comes after the first close has fully run, and the log shows it
        // reports nothing.
        mDlg.dismissIf();

        assertEquals("[cancelled]", mEvts.toString());
        // After being closed, the dialog can be shown again.
        assertTrue(mDlg.canShow());
    }
}
