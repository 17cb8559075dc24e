/*
 * Extends the title element to show the device link state: updateDevStat reads the traversal and
 * comm state and sets the title text and left icon to searching, connected or disconnected. It
 * runs once when the view is created. It runs again each time a connection is established or lost
 * and each time detection starts or finishes, through two listeners registered in onViewCreated
 * and removed in onDestroyView.
 */
package com.yunos.tvhelper.ui.trunk.titleelem;

import android.os.Bundle;
import android.view.View;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.idc.api.IdcPublic;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_title;
import com.yunos.tvhelper.ui.trunk.R;

public class TitleElem_devstat extends TitleElem_title {

    private String tag() {
        return LogEx.tag(this);
    }

    // LIFE-CYCLE {@
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Refreshing before registering makes the title correct even if no event arrives.
        updateDevStat();

        IdcApiBu.api().idcComm().registerCommListener(mCommListener);
        IdcApiBu.api().idcTraversal().registerTraversalListener(mIdcTraversalListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Removal runs in the reverse order of registration.
        IdcApiBu.api().idcTraversal().unregisterTraversalListenerIf(mIdcTraversalListener);
        IdcApiBu.api().idcComm().unregisterCommListenerIf(mCommListener);
    }
    // @}

    private IdcPublic.IIdcCommListener mCommListener = new IdcPublic.IIdcCommListener() {

        @Override
        public void onEstablished() {
            updateDevStat();
        }

        @Override
        public void onDisconnected() {
            updateDevStat();
        }
    };

    private IdcPublic.IIdcTraversalListener mIdcTraversalListener = new IdcPublic.IIdcTraversalListener() {

        @Override
        public void onStartDetect() {
            updateDevStat();
        }

        // Progress and found devices leave the three shown states unchanged, so these callbacks
        // are left empty.
        @Override
        public void onDetectProgress(final int max, final int current) {
        }

        @Override
        public void onDevDetected(final IdcPublic.IdcDevInfo info) {
        }

        @Override
        public void onFinishDetectIf() {
            updateDevStat();
        }
    };

    private void updateDevStat() {
        // Searching takes precedence: while a traversal runs, the title reads searching even if a
        // connection is established.
        if (IdcApiBu.api().idcTraversal().isTraversing()) {
            setTitle(LegoApp.ctx().getString(R.string.dev_searching));
            setLeftImg(-1);
        } else {
            if (IdcApiBu.api().idcComm().isEstablished()) {
                setTitle(LegoApp.ctx().getString(R.string.dev_connected));
                setLeftImg(R.mipmap.ic_dev_connected);
            } else {
                setTitle(LegoApp.ctx().getString(R.string.dev_disconnected));
                setLeftImg(R.mipmap.ic_dev_disconnected);
            }
        }
    }
}
