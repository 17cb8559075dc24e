/*
 * Popup dialog base with a title, message, checkbox and a row of buttons. Subclasses implement
 * onBtnClicked, which receives the id a button was added with, and the dialog dismisses itself
 * after that call. createContentView fills the view fields, so the setters and addBtn need it to
 * have run first.
 */
package com.yunos.tvhelper.sensorstick;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.R;
import com.yunos.tvhelper.popup.PopupBase;

public abstract class CheckBoxDlg extends PopupBase {

    public CheckBoxDlg(Activity caller) {
        super(caller);
    }

    @Override
    protected View createContentView(ViewGroup parent) {
        View contentView = this.mCaller.getLayoutInflater().inflate(R.layout.common_checkbox_dialog, parent);

        this.mTitleView = (TextView)contentView.findViewById(R.id.dialog_title);
        this.mMsgView = (TextView)contentView.findViewById(R.id.dialog_msg);
        this.mBtnsView = (LinearLayout)contentView.findViewById(R.id.dialog_btns);
        // Public so callers can read the checked state directly.
        this.m_checkbox = ((CheckBox)contentView.findViewById(R.id.cb_wont_alert));
        return contentView;
    }

    public void setOnCheckBoxListener(CompoundButton.OnCheckedChangeListener listener) {
        // The null check skips the listener if the content view has not been created yet.
        if (this.m_checkbox != null) {
            this.m_checkbox.setOnCheckedChangeListener(listener);
        }
    }

    @SuppressLint({"InflateParams"})
    public void addBtn(String strBtn, int btnId) {
        AssertEx.logic(StrUtil.isValidStr(strBtn));

        // Inflated with no parent, so the layout params are set when it is added below.
        TextView btnView = (TextView)this.mCaller.getLayoutInflater().inflate(R.layout.dialog_btn, null);
        btnView.setId(btnId);
        btnView.setText(strBtn);
        btnView.setOnClickListener(this.mBttonClickedListener);

        if (btnId == R.string.sensor_alert_known) {
            // The value is opaque black in ARGB.
            btnView.setTextColor(-16777216);
        }

        // Adds a gap before every button except the first.
        if (this.mBtnsView.getChildCount() > 0) {
            this.mCaller.getLayoutInflater().inflate(R.layout.popup_vertical_gap, this.mBtnsView);
        }
        // Zero width, MATCH_PARENT height and weight 1 make all buttons share the row width
        // equally.
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(0, -1, 1.0F);
        this.mBtnsView.addView(btnView, layoutParam);
    }

    public void setTitleText(String title) {
        AssertEx.logic(StrUtil.isValidStr(title));
        this.mTitleView.setText(title);
    }

    public void setMsgText(String msg) {
        AssertEx.logic(StrUtil.isValidStr(msg));
        this.mMsgView.setText(msg);
    }

    public abstract void onBtnClicked(int paramInt);

    private View.OnClickListener mBttonClickedListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The view id is the btnId given to addBtn, and dismissal follows the callback.
            CheckBoxDlg.this.onBtnClicked(view.getId());
            CheckBoxDlg.this.dismiss();
        }
    };

    private TextView mTitleView;

    private TextView mMsgView;

    private LinearLayout mBtnsView;

    public CheckBox m_checkbox;
}
