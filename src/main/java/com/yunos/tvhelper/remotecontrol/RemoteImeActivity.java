/*
 * A screen that mirrors a text field on the TV. The intent carries a show flag and a start-input
 * packet whose attributes are applied to a local EditText. Every edit is sent back through
 * RcModule as a text-change packet. The editor action key and the finish button both send an
 * action packet, and the button also closes the screen. A new intent is applied to the running
 * activity the same way, and one with the show flag false closes it.
 */
package com.yunos.tvhelper.remotecontrol;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.yunos.lib.tvhelperengine.remotecontrol.RcModule;
import com.yunos.lib.tvhelperengine.util.GLB;
import com.yunos.lib.tvhelperengine.util.Global;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.IdcRawPacket_Ime_Action;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.IdcRawPacket_Ime_StartInput;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.IdcRawPacket_Ime_TextChange;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.R;
import com.yunos.tvhelper.activity.TvhelperActivity;
import com.yunos.tvhelper.view.titlebar.TitlebarElem_back;

public class RemoteImeActivity extends TvhelperActivity {

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTvhelperContentView(R.layout.activity_remote_ime, new TvhelperContentCfg().requestTitleBar());
        initUI();
        applyIntent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogEx.i(tag(), "hit");

        freeUI();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // getIntent is replaced before applyIntent, which reads its extras through getIntent;
        // without this the first intent would be applied again.
        setIntent(intent);
        applyIntent();
    }

    @Override
    protected String getActivityNameForUsertrack() {
        return "RemoteIme";
    }

    private void initUI() {
        titlebar().setTitle(getString(R.string.remote_ime_title));
        titlebar().setLeftRightView(R.layout.titlebar_elem_back, 0);
        ((TitlebarElem_back) titlebar().getLeftView()).setActivity(RemoteImeActivity.this);

        mEditText = (EditText) findViewById(R.id.ime_edittext);
        mEditText.addTextChangedListener(mWatcher);
        mEditText.setOnEditorActionListener(mActionListener);

        findViewById(R.id.ime_finish).setOnClickListener(mFinishBtnListener);

        // Multi-line fields anchor text at the top left, while single-line ones center it
        // vertically. The same choice is made again in applyIntent after the packet's attributes
        // are applied.
        boolean bMultiLine = (mEditText.getInputType() & EditorInfo.TYPE_TEXT_FLAG_MULTI_LINE) != 0;
        mEditText.setGravity(bMultiLine ? Gravity.TOP | Gravity.LEFT : Gravity.CENTER_VERTICAL | Gravity.LEFT);

        CharSequence text = mEditText.getText();
        if (StrUtil.isValidCharSequence(text)) {
            // The cursor is placed after any existing text, so typing appends.
            mEditText.setSelection(text.length());
        }
    }

    private void freeUI() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (null != imm) {
            // The soft keyboard is hidden while mEditText still exists, because its window token
            // is needed; the field is cleared only afterwards.
            imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        }
        mEditText = null;
    }

    private void applyIntent() {
        Bundle bundle = getIntent().getExtras();

        // A missing IsShow extra reads as false, which closes the screen.
        boolean bIsShow = bundle.getBoolean(INTENT_EXTRA_IsShow);
        LogEx.i(tag(), "is show: " + bIsShow);

        if (bIsShow) {
            IdcRawPacket_Ime_StartInput startImeInfo = (IdcRawPacket_Ime_StartInput) bundle.getParcelable(INTENT_EXTRA_StartImeInfo);
            AssertEx.logic(null != startImeInfo);
            // Copies the attributes carried in the start-input packet onto the local field.
            // Gravity and cursor are then set again from the field's resulting input type and
            // text.
            startImeInfo.assignAttributesToEditText(this, mEditText);

            boolean bMultiLine = (mEditText.getInputType() & EditorInfo.TYPE_TEXT_FLAG_MULTI_LINE) != 0;
            mEditText.setGravity(bMultiLine ? Gravity.TOP | Gravity.LEFT : Gravity.CENTER_VERTICAL | Gravity.LEFT);

            CharSequence text = mEditText.getText();
            if (StrUtil.isValidCharSequence(text)) {
                mEditText.setSelection(text.length());
            }

            if (Global.ENABLE_TOUCHPAD_VIBRATE) {
                // Pattern: no delay, vibrate 30 ms, pause 100 ms, vibrate 30 ms; a repeat index of
                // -1 plays it once.
                GLB.mVibratorService.vibrate(VIBRATOR_REMOTE_IME_PATTERN, -1);
            }

        } else {
            finish();
        }
    }

    private void handleEditorAction() {
        LogEx.i(tag(), "hit");

        // When RcModule is not available, the action is dropped and only a warning is logged.
        if (RcModule.getInst().isAvailable()) {
            IdcRawPacket_Ime_Action action = new IdcRawPacket_Ime_Action();
            RcModule.getInst().sendRcPacket(action);
        } else {
            LogEx.w(tag(), "rc module not available");
        }
    }

    private TextView.OnEditorActionListener mActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // A null event, which Android passes when the action did not come from a key, counts
            // as a release. Key events send only on ACTION_UP, so one press and release sends one
            // packet. Returning true consumes every action, including the down events.
            boolean bIsActionUp = null == event ? true : KeyEvent.ACTION_UP == event.getAction();
            if (bIsActionUp) {
                handleEditorAction();
            }
            return true;
        }
    };

    private TextWatcher mWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Each change sends the whole current text rather than a difference, with the cursor
            // just after the inserted characters. Typing c after ab gives start 2 and count 1, so
            // mCursorPos is 3.
            if (RcModule.getInst().isAvailable()) {
                IdcRawPacket_Ime_TextChange packet = new IdcRawPacket_Ime_TextChange();
                packet.mText = s.toString();
                packet.mCursorPos = start + count;
                RcModule.getInst().sendRcPacket(packet);
            } else {
                LogEx.w(tag(), "rc module not available");
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

    };

    private View.OnClickListener mFinishBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The action packet is sent before finish, so the TV receives an action before this
            // screen closes.
            handleEditorAction();
            finish();
        }
    };

    private EditText mEditText;

    public static final String INTENT_EXTRA_StartImeInfo = "StartImeInfo";
    public static final String INTENT_EXTRA_IsShow = "IsShow";

    private static final long[] VIBRATOR_REMOTE_IME_PATTERN = {0, 30, 100, 30};

}
