/*
 * Builds a two-button alert dialog on top of CheckBoxDlg: one button acknowledges, the other
 * records in the package's shared preferences that the alert should not show again. Static helpers
 * show a new dialog for an activity and track it in a list, so closePopupIf can later dismiss
 * every dialog shown that way.
 */
package com.yunos.tvhelper.sensorstick;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.R;

import java.util.LinkedList;

public class WarningDialog extends CheckBoxDlg {

    /**
     * Holds dialogs opened by showdlgPopup until closePopupIf runs; dialogs closed any other way
     * stay in the list until then.
     */
    private static LinkedList<WarningDialog> s_mErrPopups = new LinkedList<WarningDialog>();

    Context mContext = null;

    boolean is_showagain = true;

    public WarningDialog(Activity caller) {
        super(caller);

        prepare();

        setCloseOnTouchOutside(true);

        mContext = caller.getApplicationContext();

    }

    @Override
    protected View createContentView(ViewGroup root) {
        View view = super.createContentView(root);

        setTitleText(mCaller.getString(R.string.sensor_alert_title));
        setMsgText(mCaller.getString(R.string.sensor_alert_content));

        // Each button's string resource id also serves as its button id, which onBtnClicked
        // switches on.
        addBtn(mCaller.getString(R.string.notify_wont_alert_again), R.string.notify_wont_alert_again);
        addBtn(mCaller.getString(R.string.sensor_alert_known), R.string.sensor_alert_known);

        return view;
    }

    CompoundButton.OnCheckedChangeListener m_checkboxls = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                is_showagain = false;
            }
        }

    };

    @Override
    public void onBtnClicked(int id) {
        switch (id) {
            case R.string.notify_wont_alert_again:
                is_showagain = false;
                // The flag goes to a private preferences file named after the package, under the
                // key showagain, and commit writes it before the method returns.
                SharedPreferences packagePrefes = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor =packagePrefes.edit();
                editor.putBoolean("showagain", false);
                editor.commit();
                break;
            case R.string.sensor_alert_known:
                break;
        }
    }

    public static void showdlgPopup(Activity caller) {
        LogEx.i("", "hit, caller: " + LogEx.getCaller());

        final WarningDialog popup = new WarningDialog(caller);
        // Only a dialog that passes the window-token check is shown and tracked; otherwise it is
        // dropped after a warning.
        if (popup.checkWindowTokenAvailable()) {
            popup.show();
            s_mErrPopups.add(popup);
        } else {
            LogEx.w("", "check window token failed");
        }

    }

    public static void closePopupIf() {
        LogEx.i("", "hit, caller: " + LogEx.getCaller());

        if (!s_mErrPopups.isEmpty()) {
            LogEx.i("", "popup count: " + s_mErrPopups.size());
            // The list is copied and cleared before dismissing, so every tracked dialog leaves it
            // whether or not it can be dismissed; a dialog whose token check fails is only logged.
            Object[] arrs = s_mErrPopups.toArray();
            s_mErrPopups.clear();

            for (Object iter : arrs) {
                WarningDialog popup = (WarningDialog) iter;
                if (popup.checkWindowTokenAvailable()) {
                    popup.dismiss();
                } else {
                    LogEx.w("", "check window token failed");
                }
            } // for
        } // if
    }
}
