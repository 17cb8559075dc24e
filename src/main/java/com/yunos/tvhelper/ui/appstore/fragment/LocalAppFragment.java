/*
 * Fragment page that lists the user's local apps. It merges scanned apk files with the install
 * history, sends their package names in one mtop app-list request, keeps only returned entries
 * whose package is still local, and shows them in a RecyclerView. The LayerLayout shows one of the
 * empty, wait or content layers at a time. Listeners for connectivity, apk-file changes, install
 * history and online configs are registered while the view is set up and unregistered in
 * onDestroyView; most of them end in refreshContent. The titlebar's RIGHT_1 slot toggles between a
 * delete image button and a finish text, switching the adapter's show mode between 1 and 0.
 */
package com.yunos.tvhelper.ui.appstore.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.ConnectivityMgr;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.api.UiH5Public;
import com.yunos.tvhelper.ui.app.UiAppDef;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.app.devability.OnlineCfgs;
import com.yunos.tvhelper.ui.app.uielem.titlebar.TitlebarDef;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_back;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_imgbtn;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_text;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_title;
import com.yunos.tvhelper.ui.app.view.LayerLayout;
import com.yunos.tvhelper.ui.appstore.R;
import com.yunos.tvhelper.ui.appstore.activity.MyAppsActivity;
import com.yunos.tvhelper.ui.appstore.adapter.LocalAppAdapter;
import com.yunos.tvhelper.ui.appstore.data.PpAppDO;
import com.yunos.tvhelper.ui.appstore.mtop.MtopTaAppListRequest;
import com.yunos.tvhelper.ui.appstore.mtop.MtopTaAppListResp;
import com.yunos.tvhelper.ui.appstore.provide.LocalAppInfo;
import com.yunos.tvhelper.ui.appstore.provide.LocalAppMgr;
import com.yunos.tvhelper.ui.appstore.util.AppFileHelper;
import com.yunos.tvhelper.ui.appstore.util.AppItemDecoration;
import com.yunos.tvhelper.ui.appstore.util.AsCfg;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public class LocalAppFragment extends PageFragment {
    /**
     * Layer indices passed to mLayerContainer.showOneLayer, which makes only the chosen layer
     * visible.
     */
    private static final int LAYER_EMPTY = 0;
    private static final int LAYER_WAIT = 1;
    private static final int LAYER_CONTENT = 2;

    private LayerLayout mLayerContainer;
    private RecyclerView mRecyclerView;
    private Context mCtx;
    private LocalAppAdapter mAdapter;
    private TextView mSearchMoreView;
    /**
     * Stays null until online configs report ready; the search-more click handler checks it before
     * opening anything.
     */
    private String mPPsearchUrl = null;

    public static LocalAppFragment create() {
        return new LocalAppFragment();
    }

    @Override
    protected UtPublic.UtPage getUtPage() {
        return UtPublic.UtPage.LOCAL_INSTALL;
    }

    @Override
    protected Properties getUtPageProp(@NonNull Properties props) {
        // The count covers only scanned apk files, not install-history entries.
        props.put("scan_cnt", AppFileHelper.getInst().getAppList().size());
        return props;
    }

    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup container) {
        super.onCreatePageContentView(inflater, container);

        inflater.inflate(R.layout.local_app, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initUI(view);

        mCtx = getContext();

        // The wait layer is shown first and is replaced by the empty layer when there is no
        // connectivity; content arrives later through the listeners registered below.
        mLayerContainer.showOneLayer(LAYER_WAIT);

        if (ConnectivityMgr.getInst().getCurrentConnectivity() == ConnectivityMgr.ConnectivityType.NONE) {
            mLayerContainer.showOneLayer(LAYER_EMPTY);

        }

        // Both listeners are removed again in onDestroyView.
        ConnectivityMgr.getInst().registerConnectivityListener(mConnectivityListener);
        LocalAppMgr.getInst().registerAppChangeListener(mHistoryAppChangeListener);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rescans apk files on every resume; mAppChangeListener, registered in initUI, reloads the
        // list when the helper reports a change.
        AppFileHelper.getInst().refreshApkFiles();
    }

    private void initUI(View view) {
        titlebar().setElemAt(new TitleElem_title(), TitlebarDef.TitlebarRoomId.CENTER)
                .setElemAt(new TitleElem_back(), TitlebarDef.TitlebarRoomId.LEFT_1)
                .setElemAt(new TitleElem_imgbtn(), TitlebarDef.TitlebarRoomId.RIGHT_2);

        final String title = getString(R.string.local_app);
        titlebar().center(TitleElem_title.class).setTitle(title);

        mLayerContainer = (LayerLayout) view.findViewById(R.id.local_app_container);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.local_app_recyclerview);

        titlebar().r2(TitleElem_imgbtn.class).setImg(R.drawable.ic_person_selector);
        titlebar().r2(TitleElem_imgbtn.class).setClickListener(mOnMyClickListener);

        mSearchMoreView = (TextView) view.findViewById(R.id.search_more_app);
        AppFileHelper.getInst().registerAppChangeListener(mAppChangeListener);
        if (ConnectivityMgr.getInst().getCurrentConnectivity() == ConnectivityMgr.ConnectivityType.NONE) {
            mLayerContainer.showOneLayer(LAYER_EMPTY);
        }

        // The config listener and the search-more click are wired only when an OnlineCfgs instance
        // exists; until the URL is known, a click only logs the tracking event.
        if (OnlineCfgs.haveInst()) {

            OnlineCfgs.getInst().registerListener(mOnlineCfgsListener);

            mSearchMoreView.setOnClickListener(mOnClickListener);
        }
    }

    // Scanned apk files merged with the install history; history entries replace equal scanned ones
    private List<LocalAppInfo> getLocalAppList() {
        // The list is appended after the scanned files, so scanned [A, B] and history [B, C] give
        // [A, B, C], with B taken from history via LocalAppInfo equality in removeAll. The result
        // is always a new list, never null.
        List<LocalAppInfo> appList = AppFileHelper.getInst().getAppList();
        final List<LocalAppInfo> historyInstallApps = LocalAppMgr.getInst().getAppList();

        final List<LocalAppInfo> packagelist = new ArrayList<LocalAppInfo>();

        if (appList != null && appList.size() > 0) {
            packagelist.addAll(appList);
            if (historyInstallApps != null && historyInstallApps.size() > 0) {
                packagelist.removeAll(historyInstallApps);
                packagelist.addAll(historyInstallApps);
            }
        } else {
            if (historyInstallApps != null && historyInstallApps.size() > 0) {
                packagelist.addAll(historyInstallApps);
            }
        }
        return packagelist;
    }

    private void refreshContent() {

        List<LocalAppInfo> list = getLocalAppList();
        // The null test can never pass because getLocalAppList always returns a list; only the
        // empty case matters here.
        if (list == null || list.size() == 0) {

            mLayerContainer.showOneLayer(LAYER_EMPTY);
            return;
        }

        // Reached only with a non-empty list, which requestMtopAppInfo needs to trim its trailing
        // separator.
        requestMtopAppInfo(list);

    }

    private void requestMtopAppInfo(List<LocalAppInfo> localList) {

        // package names joined with '|'
        StringBuilder sb = new StringBuilder();

        for (LocalAppInfo pa : localList) {
            sb.append(pa.packageName + "|");
        }

        // Drops the final '|' separator: packages a and b build "a|b|" and send "a|b". An empty
        // list would give length -1 here, so callers must pass at least one entry.
        String packageList = sb.subSequence(0, sb.length() - 1).toString();
        MtopTaAppListRequest appListRequest = new MtopTaAppListRequest();

        appListRequest.taid = SupportApiBu.api().taid().getTaid();
        appListRequest.packageList = packageList;
        // The reply comes back to mAppListListener, which onDestroyView cancels through
        // cancelReqIf.
        SupportApiBu.api().mtop().sendReq(appListRequest, MtopTaAppListResp.class, mAppListListener);
    }

    /**
     * Filters the server list in place against a freshly computed local list, since apps may have
     * changed while the request was in flight. Each server entry is compared by packageName with
     * every local entry, and those with no match are removed through the iterator.
     */
    private void filterAppList(ArrayList<PpAppDO> list) {

        List<LocalAppInfo> localList = getLocalAppList();

        Iterator<PpAppDO> iter = list.iterator();
        while (iter.hasNext()) {
            boolean isLocal = false;
            PpAppDO pado = iter.next();
            for (LocalAppInfo pa : localList) {
                if (pado.packageName.equals(pa.packageName)) {
                    isLocal = true;
                    break;
                }
            }
            if (!isLocal) {
                iter.remove();
            }
        }
    }

    private void refreshAppList(ArrayList<PpAppDO> list) {
        // A null or empty server result shows the empty layer before any filtering.
        if (list == null || list.size() == 0) {
            mLayerContainer.showOneLayer(LAYER_EMPTY);
            return;
        }
        filterAppList(list);

        if (null != list && list.size() > 0) {
            // Clears whatever occupies RIGHT_1, including a finish text left from delete mode, so
            // the slot is reset to the delete button on each refresh.
            if (titlebar().haveElemAt(TitlebarDef.TitlebarRoomId.RIGHT_1)) {
                titlebar().removeElemAt(TitlebarDef.TitlebarRoomId.RIGHT_1);
            }

            titlebar().setElemAt(new TitleElem_imgbtn(), TitlebarDef.TitlebarRoomId.RIGHT_1);
            titlebar().r1(TitleElem_imgbtn.class).setImg(R.drawable.btn_delete_selector);
            titlebar().r1(TitleElem_imgbtn.class).setClickListener(mDeleteClickListener);
        }

        mLayerContainer.showOneLayer(LAYER_CONTENT);

        // The adapter, layout manager and divider decoration are created only once, so repeated
        // refreshes don't stack decorations; later lists are passed to the existing adapter
        // through setAppList.
        if (mAdapter == null) {
            mAdapter = new LocalAppAdapter(mCtx, list);
            LinearLayoutManager layoutManager = new LinearLayoutManager(mCtx);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            mRecyclerView.setAdapter(mAdapter);
            mRecyclerView.setLayoutManager(layoutManager);

            mRecyclerView.addItemDecoration(new AppItemDecoration(mCtx, Color.parseColor("#DEE5E8"),
                    LinearLayoutManager.VERTICAL));
        } else {
            mAdapter.setAppList(list);

        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (OnlineCfgs.haveInst()) {
            OnlineCfgs.getInst().unregisterListenerIf(mOnlineCfgsListener);
        }

        LocalAppMgr.getInst().unregisterAppChangeListener(mHistoryAppChangeListener);
        // Cancels any pending app-list request so its callback cannot reach this view after it is
        // gone.
        SupportApiBu.api().mtop().cancelReqIf(mAppListListener);
        AppFileHelper.getInst().unregisterAppChangeListener(mAppChangeListener);
        ConnectivityMgr.getInst().unregisterConnectivityListenerIf(mConnectivityListener);
    }

    private LocalAppMgr.IAppChangeListener mHistoryAppChangeListener = new LocalAppMgr.IAppChangeListener() {

        @Override
        public void onAppDelete(String pkgName) {
            // Removes the row first, then checks the merged local list; once it is empty, the
            // delete button is removed, the adapter goes back to show mode 0 and the empty layer
            // is shown.
            if (null != mAdapter)
                mAdapter.deleteItem(pkgName);
            if (getLocalAppList().size() == 0) {
                if (titlebar().haveElemAt(TitlebarDef.TitlebarRoomId.RIGHT_1)) {
                    titlebar().removeElemAt(TitlebarDef.TitlebarRoomId.RIGHT_1);
                }
                if (null != mAdapter)
                    mAdapter.setShowMode(0);
                mLayerContainer.showOneLayer(LAYER_EMPTY);
            }
        }

        @Override
        public void onAppAdd() {
            // A new app triggers a full reload and a new server request.
            refreshContent();
        }

    };

    private ConnectivityMgr.IConnectivityListener mConnectivityListener = new ConnectivityMgr.IConnectivityListener() {

        @Override
        public void onConnectivityChanged(ConnectivityMgr.ConnectivityType type) {

            // Only a change to a connected state reloads; losing the connection leaves the current
            // layer as it is.
            if (type != ConnectivityMgr.ConnectivityType.NONE) {
                refreshContent();
            }
        }
    };

    private View.OnClickListener mOnMyClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            MyAppsActivity.open(getActivity(), AsCfg.MYAPPS_APP_ALL);
        }
    };

    private View.OnClickListener mDeleteClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Enters delete mode by replacing the delete image button in RIGHT_1 with a finish
            // text button that leads to mFinishClickListener.
            if (titlebar().haveElemAt(TitlebarDef.TitlebarRoomId.RIGHT_1)) {

                titlebar().removeElemAt(TitlebarDef.TitlebarRoomId.RIGHT_1);
                titlebar().setElemAt(new TitleElem_text(), TitlebarDef.TitlebarRoomId.RIGHT_1);
                titlebar().r1(TitleElem_text.class).setText(getContext().getString(R.string.my_app_op_finsh));
                titlebar().r1(TitleElem_text.class).setClickListener(mFinishClickListener);
            }

            // The delete button only exists after refreshAppList has run, and that call also
            // creates mAdapter.
            mAdapter.setShowMode(1);
        }
    };

    private View.OnClickListener mFinishClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Ignores the click when the fragment no longer has a view, since the titlebar and
            // adapter are tied to it.
            if (!stat().haveView()) {
                return;
            }
            if (titlebar().haveElemAt(TitlebarDef.TitlebarRoomId.RIGHT_1)) {

                titlebar().removeElemAt(TitlebarDef.TitlebarRoomId.RIGHT_1);
                // Restores the delete image button that mDeleteClickListener replaced, then
                // returns the adapter to show mode 0.
                titlebar().setElemAt(new TitleElem_imgbtn(), TitlebarDef.TitlebarRoomId.RIGHT_1);
                titlebar().r1(TitleElem_imgbtn.class).setImg(R.drawable.btn_delete_selector);
                titlebar().r1(TitleElem_imgbtn.class).setClickListener(mDeleteClickListener);
            }
            mAdapter.setShowMode(0);

        }
    };

    private UiAppDef.IOnlineCfgsListener mOnlineCfgsListener = new UiAppDef.IOnlineCfgsListener() {

        @Override
        public void onOnlineCfgsReady() {
            // The search URL comes from online configs; the search-more view is visible only when
            // the string is valid and is otherwise hidden while still taking up space.
            mPPsearchUrl = OnlineCfgs.getInst().getCfgAsString(
                    UiAppDef.OnlineCfgKey.LOCAL_APP_INSTALL_SEARCH_URL);

            if (StrUtil.isValidStr(mPPsearchUrl)) {
                mSearchMoreView.setVisibility(View.VISIBLE);
                mSearchMoreView.setOnClickListener(mOnClickListener);

            } else {

                mSearchMoreView.setVisibility(View.INVISIBLE);

            }

        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Opens the search page in the H5 browser with tracking page H5_PP_AAP_SEARCH. The
            // click is logged as "more" even when no URL is set.
            if (StrUtil.isValidStr(mPPsearchUrl)) {

                UiH5Public.UiH5Opt opt = new UiH5Public.UiH5Opt(
                        mPPsearchUrl).setForceClose()
                        .setUtPage(UtPublic.UtPage.H5_PP_AAP_SEARCH).setNeedNowbar();

                UiApiBu.h5().openBrowser(getActivity(), opt);
            }

            Properties props = new Properties();
            props.put("controlname", "more");
            SupportApiBu.api().ut().ctrlClicked("click_ctrl", props);
        }

    };

    /**
     * Fired by AppFileHelper when the scanned apk set changes; registered in initUI and removed in
     * onDestroyView.
     */
    AppFileHelper.AppChangeListener mAppChangeListener = new AppFileHelper.AppChangeListener() {

        @Override
        public void onAppChange() {

            refreshContent();
        }
    };

    private MtopPublic.IMtopListener<MtopTaAppListResp> mAppListListener = new MtopPublic.IMtopListener<MtopTaAppListResp>() {

        @Override
        public void onMtopSucc(MtopPublic.MtopBaseReq req, @NonNull MtopTaAppListResp rsp,
                               MtopPublic.MtopDataSource dataSrc) {

            // The response result is filtered and shown by refreshAppList, which also handles a
            // null or empty result.
            refreshAppList(rsp.result);
        }

        @Override
        public void onMtopFailed(MtopPublic.MtopBaseReq req, MtopPublic.MtopErr err) {
            // Any request failure shows the empty layer, whatever the current content.
            mLayerContainer.showOneLayer(LAYER_EMPTY);
        }
    };
}
