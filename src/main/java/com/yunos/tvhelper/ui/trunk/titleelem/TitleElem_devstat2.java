/*
 * Shows, as a title, the name of the connected device, or a disconnected string when there is
 * none, followed by an arrow image. Clicking it logs the click and opens the device picker. While
 * the view exists it listens for connection events. It refreshes the title on connect, on
 * disconnect and on a device-name update, and ignores raw packets and to-connect notices.
 */
package com.yunos.tvhelper.ui.trunk.titleelem;

import android.os.Bundle;
import android.view.View;

import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.BaseIdcPacket;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.idc.api.IdcPublic;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_title;
import com.yunos.tvhelper.ui.trunk.R;

public class TitleElem_devstat2 extends TitleElem_title
{
    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view().setOnClickListener(mClickListener);
        // The title is set before registering, so it shows the current state even if no event
        // arrives.
        updateDevStat();
        IdcApiBu.api().idcComm().registerCommListener(mCommListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        IdcApiBu.api().idcComm().unregisterCommListenerIf(mCommListener);
    }

    private void updateDevStat()
    {
        if (IdcApiBu.api().idcComm().isEstablished()) {
            // The device info is read only once the connection is established.
            setTitle(IdcApiBu.api().idcComm().getEstablishedDevInfo().mDevName);
        } else {
            setTitle(LegoApp.ctx().getString(R.string.dev_disconnected));
        }

        // The arrow image is set again on every refresh, whichever branch chose the title.
        setRightImg(R.mipmap.ic_devstat_arrow);
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!stat().haveView()) {
                return;
            }

            SupportApiBu.api().ut().ctrlClicked("title_devstat");

            UiApiBu.trunk().openDevpicker(activity());
        }
    };

    private IdcPublic.IIdcCommListenerEx mCommListener = new IdcPublic.IIdcCommListenerEx() {
        @Override
        public void onEstablished() {
            updateDevStat();
        }

        @Override
        public void onDisconnected(IdcPublic.IdcCommErr emErr) {
            updateDevStat();
        }

        @Override
        public void onDevInfoUpdate(IdcPublic.IdcDevUpdatedItem dui) {
            // Only a name change alters the text shown; other updated items are ignored.
            if (IdcPublic.IdcDevUpdatedItem.DEV_NAME == dui) {
                updateDevStat();
            }
        }

        @Override
        public void onRawPacket(BaseIdcPacket pkt) {
        }

        @Override
        public void onToConnectDevInfo(String pStbIp, IdcPublic.IdcDevType emDevType) {
        }
    };
}
