/*
 * Shows the apps from MyAppsProvider in a LayerLayout that switches between an empty message, a
 * wait layer and a RecyclerView list, and lets the user toggle an edit (delete) mode from the
 * title bar. Setup runs as a chain: onViewCreated registers the IDC listener; once communication
 * is established it registers the RPM listener; when RPM becomes available it asks the provider to
 * fetch, subscribes to app changes, adds the delete button and refreshes the list. RPM loss
 * unsubscribes and shows the empty layer, and disconnect unregisters the RPM listener. mCurMode
 * mirrors the adapter's show mode: 0 normal, 1 edit.
 */
package com.yunos.tvhelper.ui.appstore.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.idc.api.IdcPublic;
import com.yunos.tvhelper.rpm.api.RpmApiBu;
import com.yunos.tvhelper.rpm.api.RpmPublic;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.app.uielem.titlebar.TitlebarDef;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_back;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_imgbtn;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_text;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_title;
import com.yunos.tvhelper.ui.app.view.LayerLayout;
import com.yunos.tvhelper.ui.appstore.R;
import com.yunos.tvhelper.ui.appstore.adapter.MyAppListAdapter;
import com.yunos.tvhelper.ui.appstore.provide.MyAppsProvider;
import com.yunos.tvhelper.ui.appstore.util.AppLinearLayoutManager;

import java.util.List;

public class MyAppsFragment extends PageFragment {

    private final String TAG = LogEx.tag(this);
    /**
     * Layer indices given to mLayerContainer.showOneLayer: 0 is the empty message, 1 the wait
     * state, 2 the app list.
     */
    private int LAYER_EMPTY = 0;
    private int LAYER_WAIT = 1;
    private int LAYER_CONTENT = 2;

    private LayerLayout mLayerContainer;
    private TextView mEmptyTextView;
    private RecyclerView mRecyclerView;
    private MyAppListAdapter mAppListAdapter;
    /**
     * 0 means normal mode and 1 means edit mode; it is kept in step with the value passed to
     * mAppListAdapter.setShowMode.
     */
    private int mCurMode;

    public static MyAppsFragment create() {
        return new MyAppsFragment();
    }

    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup parent) {
        super.onCreatePageContentView(inflater, parent);
        // Passing parent as the root attaches the inflated layout to it, so nothing is returned or
        // added by hand.
        inflater.inflate(R.layout.fragment_my_apps, parent);
    }

    @Override
    protected UtPublic.UtPage getUtPage() {
        return UtPublic.UtPage.MY_APP;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The mode is reset before the UI is built, so a recreated view always starts out of edit
        // mode.
        mCurMode = 0; //初始为非编辑模式
        initUI(view);
        // Registration comes after initUI because the chained callbacks use mLayerContainer and
        // mEmptyTextView, which initUI assigns.
        IdcApiBu.api().idcComm().registerCommListener(mIdcListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        IdcApiBu.api().idcComm().unregisterCommListenerIf(mIdcListener);
        // Nulling the adapter after free makes the next refreshFetchApps build a fresh adapter and
        // layout manager for the new view.
        if (mAppListAdapter != null) {
            mAppListAdapter.free();
            mAppListAdapter = null;
        }
    }

    /**
     * Builds the title bar with a centered title and a back element, looks up the views, and picks
     * the starting layer: wait by default, or the empty layer with the wait-for-device text when
     * IDC communication is not yet established.
     */
    private void initUI(View view) {
        titlebar().setElemAt(new TitleElem_title(), TitlebarDef.TitlebarRoomId.CENTER)
                .setElemAt(new TitleElem_back(), TitlebarDef.TitlebarRoomId.LEFT_1);
        final String title = getString(R.string.my_app_title);
        titlebar().center(TitleElem_title.class).setTitle(title);
        mLayerContainer = (LayerLayout) view.findViewById(R.id.layer_myapps_container);
        mEmptyTextView = (TextView) view.findViewById(R.id.layer_normal_emptytext);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.myapps_body);
        mLayerContainer.showOneLayer(LAYER_WAIT);
        if (!IdcApiBu.api().idcComm().isEstablished()) {
            mLayerContainer.showOneLayer(LAYER_EMPTY);
            mEmptyTextView.setText(getResources().getString(R.string.my_ap_wait_dev_connect));
        }
    }

    private void addDeleteBtn() {
        // The title bar may have no view; in that case the button is not added.
        if (!titlebar().stat().haveView()) {
            return;
        }
        titlebar().setElemAt(new TitleElem_imgbtn(), TitlebarDef.TitlebarRoomId.RIGHT_1);
        TitleElem_imgbtn imgBtn = titlebar().r1(TitleElem_imgbtn.class);
        imgBtn.setClickListener(mOnDeleteClickListener);
        imgBtn.setImg(R.drawable.btn_delete_selector);
    }

    /**
     * Removes the delete or finish element in RIGHT_1, but only while the title bar has a view.
     */
    private void removeDeleteBtn() {
        if (titlebar().stat().haveView()) {
            titlebar().removeElemAt(TitlebarDef.TitlebarRoomId.RIGHT_1);
        }
    }

    private void refreshContentView() {
        // Without a provider instance there is nothing to read, so the current layer stays as it
        // is.
        if (!MyAppsProvider.haveInst()) {
            return;
        }
        refreshFetchApps();
    }

    /**
     * Shows the empty layer for a null or empty list, otherwise the list. The first non-empty
     * list, for example 3 apps, creates the adapter and a vertical layout manager; a later list of
     * 2 apps reuses that adapter via setAppList and notifyDataSetChanged.
     */
    private void refreshFetchApps() {
        List myAppList = MyAppsProvider.getMyApps();
        if (myAppList == null || myAppList.size() == 0) {
            mLayerContainer.showOneLayer(LAYER_EMPTY);
        } else {
            mLayerContainer.showOneLayer(LAYER_CONTENT);
            if (mAppListAdapter == null) {
                LinearLayoutManager layoutManager = new AppLinearLayoutManager(getActivity());
                mAppListAdapter = new MyAppListAdapter(getActivity(), myAppList);
                mRecyclerView.setAdapter(mAppListAdapter);
                mRecyclerView.setLayoutManager(layoutManager);
                layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            } else {
                mAppListAdapter.setAppList(myAppList);
                mAppListAdapter.notifyDataSetChanged();
            }
        }
    }

    private RpmPublic.IRpmAvailListener mRpmListener = new RpmPublic.IRpmAvailListener() {
        @Override
        public void onRpmAvailable() {
            if (MyAppsProvider.haveInst()) {
                MyAppsProvider.getInst().fetchMyAppsIf();
                MyAppsProvider.getInst().registerAppChangeListener(mAppChangeListener);
            }
            // The wait layer is shown first; refreshContentView then replaces it with the empty or
            // content layer, or leaves it showing when the provider has no instance.
            mLayerContainer.showOneLayer(LAYER_WAIT);
            addDeleteBtn();
            refreshContentView();
        }

        @Override
        public void onRpmUnavailable() {
            if (MyAppsProvider.haveInst()) {
                MyAppsProvider.getInst().unregisterAppChangeListenerIf(mAppChangeListener);
            }
            removeDeleteBtn();
            mLayerContainer.showOneLayer(LAYER_EMPTY);
            mEmptyTextView.setText(getResources().getString(R.string.my_ap_wait_dev_connect));
        }

        @Override
        public int getRpmAvailableTimeout() {
            // A timeout of 0 is returned, and onRpmAvailableTimeout below has an empty body.
            return 0;
        }

        @Override
        public void onRpmAvailableTimeout() {
        }
    };

    /**
     * Gates the RPM listener on the IDC link: it is registered on establish and unregistered on
     * disconnect.
     */
    private IdcPublic.IIdcCommListener mIdcListener = new IdcPublic.IIdcCommListener() {
        @Override
        public void onEstablished() {
            RpmApiBu.api().observer().registerAvailListener(mRpmListener);
        }

        @Override
        public void onDisconnected() {
            RpmApiBu.api().observer().unregisterAvailListenerIf(mRpmListener);
        }
    };

    private MyAppsProvider.IAppChangeListener mAppChangeListener = new MyAppsProvider.IAppChangeListener() {
        @Override
        public void onAppChanged() {
            // Any app change reloads the list from the provider and updates the adapter or layer.
            refreshFetchApps();
        }
    };

    /**
     * Enters edit mode: sets adapter mode 1, swaps the delete image button in RIGHT_1 for a finish
     * text element, and removes the back element from LEFT_1 while editing.
     */
    private View.OnClickListener mOnDeleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mAppListAdapter == null) {
                return;
            }
            if (!stat().haveView() || !MyAppsProvider.haveInst()) {
                return;
            }
            List myAppList = MyAppsProvider.getMyApps();
            // An empty list in normal mode has nothing to edit, so the click is ignored; if
            // mCurMode is already 1 the switch runs even when the list is empty.
            if ((myAppList == null || myAppList.size() == 0) && mCurMode == 0) {
                return;
            }
            mAppListAdapter.setShowMode(1);
            mCurMode = 1;
            mAppListAdapter.notifyDataSetChanged();
            titlebar().removeElemAt(TitlebarDef.TitlebarRoomId.RIGHT_1);
            titlebar().setElemAt(new TitleElem_text(), TitlebarDef.TitlebarRoomId.RIGHT_1);
            TitleElem_text tip = titlebar().r1(TitleElem_text.class);
            tip.setText(getActivity().getResources().getString(R.string.my_app_op_finsh));
            tip.setClickListener(mOnFinishClickListener);
            titlebar().removeElemAt(TitlebarDef.TitlebarRoomId.LEFT_1);
        }
    };

    /**
     * Leaves edit mode: sets adapter mode 0, puts the delete image button back in RIGHT_1 and
     * restores the back element in LEFT_1. Each slot is checked with haveElemAt before removal, so
     * a missing element does not stop the rebuild.
     */
    private View.OnClickListener mOnFinishClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!stat().haveView()) {
                return;
            }
            mAppListAdapter.setShowMode(0);
            mCurMode = 0;
            mAppListAdapter.notifyDataSetChanged();
            if (titlebar().haveElemAt(TitlebarDef.TitlebarRoomId.RIGHT_1)) {
                titlebar().removeElemAt(TitlebarDef.TitlebarRoomId.RIGHT_1);
            }
            titlebar().setElemAt(new TitleElem_imgbtn(), TitlebarDef.TitlebarRoomId.RIGHT_1);
            TitleElem_imgbtn imgBtn = titlebar().r1(TitleElem_imgbtn.class);

            imgBtn.setImg(R.drawable.btn_delete_selector);
            imgBtn.setClickListener(mOnDeleteClickListener);
            if (titlebar().haveElemAt(TitlebarDef.TitlebarRoomId.LEFT_1)) {
                titlebar().removeElemAt(TitlebarDef.TitlebarRoomId.LEFT_1);
            }
            titlebar().setElemAt(new TitleElem_back(), TitlebarDef.TitlebarRoomId.LEFT_1);
        }
    };

}
