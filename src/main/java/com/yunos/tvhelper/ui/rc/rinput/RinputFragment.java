/*
 * Presents a text field for entering text on a connected device. The start-input packet travels in
 * the fragment arguments and configures the field; each edit then sends the field's whole text and
 * cursor position, while the finish button or an editor action sends an action packet and closes
 * the activity. A communication listener registered in onViewCreated and removed in onDestroyView
 * closes the screen on disconnect or when the stop packet arrives. The callbacks that act check
 * stat().haveView() first, so they do nothing once the view is gone.
 */
package com.yunos.tvhelper.ui.rc.rinput;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.BaseIdcPacket;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.IdcRawPacket_Ime_Action;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.IdcRawPacket_Ime_StartInput;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.IdcRawPacket_Ime_TextChange;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.idc.api.IdcPublic;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.app.uielem.titlebar.TitlebarDef;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_back;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_title;
import com.yunos.tvhelper.ui.rc.R;

public class RinputFragment extends PageFragment {

    private static final String EXTRA_StartRinput = "StartRinput";

    private View mFinishBtn;

    private String tag() {
        return LogEx.tag(this);
    }

    public static RinputFragment create(IdcRawPacket_Ime_StartInput pkt) {
        AssertEx.logic(null != pkt);
        RinputFragment frag = new RinputFragment();
        // Keeping the packet in the arguments bundle lets initEditText read it back later instead
        // of holding it in a field.
        frag.getArgumentsEx(true).putParcelable(EXTRA_StartRinput, pkt);
        return frag;
    }

    @Override
    protected UtPublic.UtPage getUtPage() {
        return UtPublic.UtPage.RC_RINPUT;
    }

    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup container) {
        super.onCreatePageContentView(inflater, container);
        inflater.inflate(R.layout.fragment_rinput, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titlebar()
                .setElemAt(new TitleElem_title(), TitlebarDef.TitlebarRoomId.CENTER)
                .setElemAt(new TitleElem_back(), TitlebarDef.TitlebarRoomId.LEFT_1);

        // set title
        titlebar().center(TitleElem_title.class).setTitle(getString(R.string.rinput_title));

        initEditText();
        mFinishBtn = view().findViewById(R.id.rinput_finish);
        mFinishBtn.setOnClickListener(mClickListener);

        // Paired with the unregister in onDestroyView, so the listener lives exactly as long as
        // the view.
        IdcApiBu.api().idcComm().registerCommListener(mCommListenerEx);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        IdcApiBu.api().idcComm().unregisterCommListenerIf(mCommListenerEx);
        mFinishBtn = null;
    }

    private void initEditText() {
        EditText ed = (EditText) view().findViewById(R.id.rinput_edit);
        // Reads the packet stored by create().
        IdcRawPacket_Ime_StartInput pkt = getArgumentsEx(false).getParcelable(EXTRA_StartRinput);
        AssertEx.logic(null != pkt);
        pkt.assignAttributesToEditText(ed);

        // Listeners are attached only after the packet has been applied, so any text change made
        // while applying it is not sent.
        ed.addTextChangedListener(mTextWatcher);
        ed.setOnEditorActionListener(mEdtiorActionListener);
    }

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // do nothing
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!stat().haveView()) {
                return;
            }

            // Edits made while the connection is down are dropped, not queued; because every
            // packet carries the full text, the next edit after reconnecting brings the device up
            // to date.
            if (IdcApiBu.api().idcComm().isEstablished()) {
                IdcRawPacket_Ime_TextChange pkt = new IdcRawPacket_Ime_TextChange();
                pkt.mText = s.toString();
                // The cursor lands after the inserted characters: typing "c" after "ab" gives
                // start 2 and count 1, so position 3; a deletion has count 0 and leaves the cursor
                // at start.
                pkt.mCursorPos = start + count;

                IdcApiBu.api().idcComm().sendPacket(pkt);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // do nothing
        }
    };

    private TextView.OnEditorActionListener mEdtiorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (!stat().haveView()) {
                return true;
            }

            boolean imeAction = false;
            // A null event comes from a soft-keyboard action such as Done; for a hardware key only
            // the release counts, so one press triggers finish once instead of on both down and
            // up.
            if (null == event) {
                imeAction = true;
            }
            else if (KeyEvent.ACTION_UP == event.getAction()) {
                imeAction = true;
            }

            if (imeAction) {
                // Reuses the finish-button path so the action packet and the closing happen the
                // same way.
                mClickListener.onClick(mFinishBtn);
            }

            // Consumes every editor action, including ignored key-down events, so the field does
            // not apply its default handling.
            return true;
        }
    };

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();

            if (!stat().haveView()) {
                return;
            }

            if (R.id.rinput_finish == viewId) {
                // Sends the action packet first, then closes the hosting activity, which ends this
                // screen.
                IdcApiBu.api().idcComm().sendPacket(new IdcRawPacket_Ime_Action());
                activity().finish();
            }
            else {
                AssertEx.logic(false);
            }
        }
    };

    private IdcPublic.IIdcCommListenerEx mCommListenerEx = new IdcPublic.IIdcCommListenerEx() {
        @Override
        public void onToConnectDevInfo(String devIp, IdcPublic.IdcDevType devType) {
            // do nothing
        }

        @Override
        public void onConnectDevErr(IdcPublic.IdcCommErr errInfo) {
            // do nothing
        }

        @Override
        public void onEstablished() {
            // do nothing
        }

        @Override
        public void onDisconnected() {
            // The view check keeps a late disconnect from finishing the activity after this
            // fragment's view was destroyed.
            if (stat().haveView()) {
                activity().finish();
            }
        }

        @Override
        public void onRawPacket(BaseIdcPacket packet) {
            int pktId = packet.getPacketID();

            // remote input stopped on the device
            if (10700 == pktId) {
                // Same guard as onDisconnected; packets with other IDs are ignored here.
                if (stat().haveView()) {
                    activity().finish();
                }
            }
        }

        @Override
        public void onDevInfoUpdate(IdcPublic.IdcDevUpdatedItem updatedItem) {
            // do nothing
        }
    };

} // class RinputFragment
