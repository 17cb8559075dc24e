/*
 * Builds a debug page that fills text fields with version, taid, utdid and per-namespace config
 * details, and wires three buttons. onCreatePageContentView inflates the layout. onViewCreated
 * then sets up the title bar, fills each field through view(), and attaches one shared click
 * listener that dispatches on view id. The RCS diagnostic button needs an established device
 * connection and a device version at or above a fixed threshold; otherwise it opens the device
 * picker or shows a toast instead of launching the remote activity.
 */
package com.yunos.tvhelper.ui.trunk.debug;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.poplayer.utils.PopLayerSharedPrererence;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.ut.device.UTDevice;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.support.api.OrangePublic;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.app.uielem.titlebar.TitlebarDef;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_back;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_title;
import com.yunos.tvhelper.ui.trunk.R;
import com.yunos.tvhelper.ui.trunk.activitiy.DevpickerActivity;

public class DebugFragment extends PageFragment {

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The title element must be placed here before center(TitleElem_title.class) on the next
        // line can look it up.
        titlebar()
                .setElemAt(new TitleElem_title(), TitlebarDef.TitlebarRoomId.CENTER)
                .setElemAt(new TitleElem_back(), TitlebarDef.TitlebarRoomId.LEFT_1)
        ;
        titlebar().center(TitleElem_title.class).setTitle(getString(R.string.debug_title));

        // These setters look up views through view(), so they run only after the page content has
        // been inflated.
        setVerInfo();
        setTaidInfo();
        setUtdidInfo();
        setOrangeInfo();

        view().findViewById(R.id.debug_rcs_diag).setOnClickListener(mClickListener);
        view().findViewById(R.id.debug_clear_poplayer_cnt).setOnClickListener(mClickListener);
        view().findViewById(R.id.debug_test).setOnClickListener(mClickListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void setVerInfo() {
        String str = getString(R.string.debug_ver_info, LegoApp.verName(), LegoApp.verCode());
        ((TextView) view().findViewById(R.id.debug_ver_info)).setText(str);
    }

    private void setTaidInfo() {
        // Formats the raw taid and the taid value into the debug_taid_info string resource.
        String str = getString(R.string.debug_taid_info
                , SupportApiBu.api().taid().getRawTaid()
                , SupportApiBu.api().taid().getTaid());
        ((TextView) view().findViewById(R.id.debug_taid_info)).setText(str);
        LogEx.i(tag(), "taid: " + SupportApiBu.api().taid().getTaid());
    }

    private void setUtdidInfo() {
        String str = getString(R.string.debug_utdid_info, UTDevice.getUtdid(LegoApp.ctx()));
        ((TextView) view().findViewById(R.id.debug_utdid_info)).setText(str);
        LogEx.i(tag(), str);
    }

    private void setOrangeInfo() {
        StringBuilder strDebugOrangeInfo = new StringBuilder();

        // Joins one debug string per enum constant, separated by newlines.
        for (OrangePublic.OrangeNamespace namespace : OrangePublic.OrangeNamespace.values()) {

            // A newline is added only once the builder already holds text, so the result has no
            // leading newline; if the first namespace returns an empty string, the second is
            // appended with no separator before it.
            if (StrUtil.isValidStr(strDebugOrangeInfo.toString())) {
                strDebugOrangeInfo.append('\n');
            }

            strDebugOrangeInfo.append(SupportApiBu.api().orange().getCfgDebugStr(namespace));
        }

        ((TextView) view().findViewById(R.id.debug_orange)).setText(strDebugOrangeInfo.toString());
    }

    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup container) {
        super.onCreatePageContentView(inflater, container);
        // inflate with a non-null root attaches the inflated views to container directly.
        inflater.inflate(R.layout.fragment_debug, container);
    }

    @Override
    protected UtPublic.UtPage getUtPage() {
        return UtPublic.UtPage.DEBUG;
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks that arrive after the view is gone are ignored, because the handlers below
            // rely on the activity and the views.
            if (!stat().haveView()) {
                return;
            }

            if (R.id.debug_rcs_diag == v.getId()) {
                showRcsDiagIf();
            } else if (R.id.debug_clear_poplayer_cnt == v.getId()) {
                PopLayerSharedPrererence.clearPopCounts();
            } else if (R.id.debug_test == v.getId()) {

            }
        }

        private void showRcsDiagIf() {
            // With no established connection, the user is sent to the device picker instead of
            // seeing diagnostics.
            if (!IdcApiBu.api().idcComm().isEstablished()) {
                DevpickerActivity.open(activity());
                return;
            }

            // A device reporting a version below 2100200600 gets a toast and no launch.
            if (IdcApiBu.api().idcComm().getEstablishedDevInfo().mVer < 2100200600) {
                Toast.makeText(LegoApp.ctx(), getString(R.string.debug_rcs_not_support), Toast.LENGTH_SHORT).show();
                return;
            }

            // Asks the connected device to start the activity for this action, passing null as the
            // second argument.
            IdcApiBu.api().idcCmds().launchRemoteActivity("com.yunos.tv.intent.RemoteControlServer.ACTION_DIAGNOSTIC", null);
        }
    };
}
