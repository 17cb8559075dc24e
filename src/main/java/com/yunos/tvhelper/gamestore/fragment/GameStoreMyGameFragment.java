/*
 * Shows the games installed on the connected TV as a list, and switches one LayerContainerLayout
 * between waiting, message, environment-error and list layers. Loading runs in two stages. First,
 * MyAppsProvider fetches the installed apps and mFetchMyAppsListener keeps the package names with
 * STATUS_INSTALLED. Then GameStore.queryAppInfo turns them into GameInfo entries, which
 * mQueryAppInfoCallback filters and hands to the adapter on the UI thread. onResume,
 * onAsModuleOnline and onAsEnvCheckResult start fetchData; onPause and onAsModuleOffline drop the
 * fetch listener and the app-status registration. The isCheckEnvError flag, set only from the env
 * check result, blocks fetching and keeps the error layer showing.
 */
package com.yunos.tvhelper.gamestore.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.yunos.lib.tvhelperengine.gamestore.GameInfo;
import com.yunos.lib.tvhelperengine.gamestore.GameStore;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_AppStatus;
import com.yunos.tv.appstore.idc.pojo.AppInfo;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.R;
import com.yunos.tvhelper.appstore.appmgr.MyAppsProvider;
import com.yunos.tvhelper.appstore.fragment.AsBaseFragment;
import com.yunos.tvhelper.gamestore.view.GameStoreMyGameListItemView;
import com.yunos.tvhelper.view.LayerContainerLayout;

import java.util.ArrayList;
import java.util.List;

public class GameStoreMyGameFragment extends AsBaseFragment implements
        MyAppsProvider.IAppStatusListener {
    /**
     * Layer indices handed to showOneLayer. LAYER_EMPTY doubles as the message layer for no games,
     * not connected and data errors, with only its text changed.
     */
    private static final int LAYER_EMPTY = 0;
    private static final int LAYER_WATTING = 1;
    private static final int LAYER_ENV_ERR = 2;
    private static final int LAYER_BODY = 3;
    private LayerContainerLayout mContainerLayout;
    private TextView mEmptyLayerTextView;
    private ListView mListView;
    private ListViewAdapter mAdapter;
    private ImageView mEditBtn;
    private TextView mCancelBtn;
    /**
     * Set by onAsEnvCheckResult and reset in onCreateView; while true, onResume and
     * onAsModuleOnline show LAYER_ENV_ERR instead of fetching.
     */
    private boolean isCheckEnvError;
    /**
     * Stage one of loading: is told when MyAppsProvider's fetch completes and reads the result
     * from MyAppsProvider.getMyApps().
     */
    private MyAppsProvider.IFetchMyAppsListener mFetchMyAppsListener = new MyAppsProvider.IFetchMyAppsListener() {

        @Override
        public void onComplete() {
            ArrayList<String> packageNames = new ArrayList<String>();
            for (AppInfo appInfo : MyAppsProvider.getMyApps()) {
                LogEx.v(tag(), appInfo.toString());
                // Only installed apps are queried; apps in any other status are logged and
                // dropped.
                if (appInfo.status == IdcPacket_AppStatus.STATUS_INSTALLED) {
                    packageNames.add(appInfo.packageName);
                }
            }

            // An empty package list skips the GameStore query and goes straight to the no-game
            // message, clearing any rows left from an earlier load.
            if (packageNames.size() > 0) {
                LogEx.d(tag(), "query app info...");
                GameStore.getInstance().queryAppInfo(packageNames,mQueryAppInfoCallback);
            } else {
                mAdapter.setGameInfos(new ArrayList<GameInfo>());
                mContainerLayout.showOneLayer(LAYER_EMPTY);
                mEmptyLayerTextView.setText(R.string.game_store_get_no_game);
            }
        }
    };

    /**
     * Stage two of loading: receives GameInfo entries for the queried package names.
     */
    private GameStore.QueryAppInfoCallback mQueryAppInfoCallback = new GameStore.QueryAppInfoCallback() {

        @Override
        public void onQueryDone(final List<GameInfo> gameInfos) {
            // The query may finish after the fragment has left its activity; the result is then
            // dropped.
            if (isDetached() || null == getActivity()) {
                return;
            }

            // Only entries whose mType equals 1 are kept. For example, three results with types 1,
            // 2, 1 give two rows; if none match, the no-game message replaces the list.
            final ArrayList<GameInfo> games = new ArrayList<GameInfo>();
            for (GameInfo gameinfo : gameInfos) {
                if (gameinfo.mType == 1) {
                    games.add(gameinfo);
                }
            }

            Activity ac = getActivity();
            if (null != ac) {
                LogEx.i(tag(), "show games.");
                // runOnUiThread makes the adapter and layer changes run on the UI thread, whatever
                // thread delivered the result.
                ac.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (games.size() > 0) {
                            mAdapter.setGameInfos(games);
                            mContainerLayout.showOneLayer(LAYER_BODY);
                        } else {
                            mContainerLayout.showOneLayer(LAYER_EMPTY);
                            mEmptyLayerTextView.setText(R.string.game_store_get_no_game);
                        }
                    }
                });
            }

        }

        @Override
        public void onQueryError() {
            LogEx.e(tag(), "query app info error.");
            // Any query failure shows the data-error message in the empty layer; nothing changes
            // if the activity is already gone.
            Activity ac = getActivity();
            if (null != ac) {
                ac.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showGetDataErrorLayer();
                    }
                });
            }
        }
    };

    /**
     * Wires the views and the edit/cancel buttons, starts on the waiting layer and clears the
     * env-error flag; loading itself starts later, from onResume or the module callbacks.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.game_store_fragment_my_game, container, false);
        mContainerLayout = (LayerContainerLayout) rootView.findViewById(R.id.game_store_my_games_container_layout);
        mEmptyLayerTextView = (TextView) rootView.findViewById(R.id.layer_normal_emptytext);
        mListView = (ListView) rootView.findViewById(R.id.game_store_my_games_list);
        mAdapter = new ListViewAdapter();
        mListView.setAdapter(mAdapter);
        mEditBtn = (ImageView) rootView.findViewById(R.id.game_store_my_games_header_edit_btn);
        mEditBtn.setOnClickListener(this.mEditBtnClickListener);
        mCancelBtn = (TextView) rootView.findViewById(R.id.game_store_my_games_header_cancel_btn);
        mCancelBtn.setOnClickListener(this.mCancleBtnClickListener);
        mContainerLayout.showOneLayer(LAYER_WATTING);
        isCheckEnvError = false;
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Picks one of three outcomes: the env-error layer if the last check failed, a fresh fetch
     * when a MyAppsProvider instance exists, or the not-connected message.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isCheckEnvError) {
            mContainerLayout.showOneLayer(LAYER_ENV_ERR);
        } else if (MyAppsProvider.haveInst()) {
            fetchData();
        } else {
            LogEx.w(tag(), "MyAppsProvider has no instance. onResume.");
            showUnConnectedLayer();
        }
    }

    /**
     * Stops listening while paused, so fetch results and app status events no longer reach this
     * fragment; onResume registers again through fetchData.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (MyAppsProvider.haveInst()) {
            MyAppsProvider.getInst().clearFetchMyAppListenerIf();
            MyAppsProvider.getInst().unregisterAppStatusListenerIf(this);
        } else {
            LogEx.w(tag(), "MyAppsProvider has no instance. onPause");
            showUnConnectedLayer();
        }
    }

    @Override
    protected void onAsModuleOnline() {
        LogEx.i(tag(), "appstore module is online.");
        if (isCheckEnvError) {
            mContainerLayout.showOneLayer(LAYER_ENV_ERR);
        } else {
            fetchData();
        }
    }

    /**
     * Drops the fetch listener and the status registration, then shows the not-connected message
     * whatever the reason for going offline.
     */
    @Override
    protected void onAsModuleOffline(boolean bOfflineForErr) {
        LogEx.i(tag(), "appstore module is offline.");
        MyAppsProvider.getInst().clearFetchMyAppListenerIf();
        MyAppsProvider.getInst().unregisterAppStatusListenerIf(this);
        showUnConnectedLayer();
    }

    @Override
    protected String getFragmentNameForUsertrack() {
        return this.getClass().getSimpleName();
    }

    @Override
    public void onAppStatusChanged(IdcPacket_AppStatus packet) {
        LogEx.v(tag(), packet.toString());
        // Only install (STATUS_INSTALLED, as in the fetch filter) and uninstall events reload the
        // list.
        // The list is reloaded without going back to the waiting layer.
        if ((packet.status == IdcPacket_AppStatus.STATUS_INSTALLED || packet.status == IdcPacket_AppStatus.STATUS_UNINSTALLED)
                && MyAppsProvider.haveInst()) {
            refresh();
        }
    }

    /**
     * Records the check result so later resume and online events honour it; on success, data is
     * fetched only if a MyAppsProvider instance exists.
     */
    @Override
    protected void onAsEnvCheckResult(boolean bSucc) {
        super.onAsEnvCheckResult(bSucc);
        if (!bSucc) {
            LogEx.e(tag(), "check appstore env failed.");
            isCheckEnvError = true;
            mContainerLayout.showOneLayer(LAYER_ENV_ERR);
        } else {
            LogEx.e(tag(), "check appstore env success.");
            isCheckEnvError = false;
            if (MyAppsProvider.haveInst()) {
                fetchData();
            }
        }
    }

    /**
     * Starts a full load: requests the app list, re-registers for status events and shows the
     * waiting layer. Unregistering first keeps repeated calls from onResume, onAsModuleOnline or
     * onAsEnvCheckResult from registering this fragment twice.
     */
    private void fetchData() {
        refresh();
        MyAppsProvider.getInst().unregisterAppStatusListenerIf(this);
        MyAppsProvider.getInst().registerAppStatusListener(this);
        mContainerLayout.showOneLayer(LAYER_WATTING);
    }

    /**
     * Clears any pending fetch listener before starting a new fetch with mFetchMyAppsListener. It
     * changes no layer and no registration, so status events can use it on its own.
     */
    private void refresh() {
        MyAppsProvider.getInst().clearFetchMyAppListenerIf();
        MyAppsProvider.getInst().fetchMyAppsIf(mFetchMyAppsListener);
    }

    private void showUnConnectedLayer() {
        mContainerLayout.showOneLayer(LAYER_EMPTY);
        mEmptyLayerTextView.setText(R.string.as_not_connected);
    }

    private void showGetDataErrorLayer() {
        mContainerLayout.showOneLayer(LAYER_EMPTY);
        mEmptyLayerTextView.setText(R.string.game_store_get_data_error);
    }

    /**
     * Edit mode is a single adapter flag; the edit and cancel buttons swap visibility so only one
     * of them is shown at a time.
     */
    private View.OnClickListener mEditBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mAdapter.setEdit(true);
            mEditBtn.setVisibility(View.GONE);
            mCancelBtn.setVisibility(View.VISIBLE);
        }
    };
    private View.OnClickListener mCancleBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mAdapter.setEdit(false);
            mEditBtn.setVisibility(View.VISIBLE);
            mCancelBtn.setVisibility(View.GONE);
        }
    };

    /**
     * Backs the list with its own GameInfo list; setGameInfos replaces the whole content and
     * notifies the ListView.
     */
    private class ListViewAdapter extends BaseAdapter {
        private List<GameInfo> mGameInfos;
        private boolean isEdit = false;

        public ListViewAdapter() {
            super();
            mGameInfos = new ArrayList<GameInfo>();
        }

        public void setGameInfos(List<GameInfo> gameInfos) {
            mGameInfos.clear();
            mGameInfos.addAll(gameInfos);
            this.notifyDataSetChanged();
        }

        public void setAppInfos(List<AppInfo> appInfos) {
            ArrayList<GameInfo> gameinfos = new ArrayList<GameInfo>();
            for (AppInfo appinfo : appInfos) {
                gameinfos.add(new GameInfo(appinfo));
            }
            mAdapter.setGameInfos(gameinfos);
        }

        public void setEdit(boolean isEdit) {
            this.isEdit = isEdit;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mGameInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return mGameInfos.get(position);
        }

        /**
         * The row id is the GameInfo's hashCode, not its position.
         */
        @Override
        public long getItemId(int position) {
            return mGameInfos.get(position).hashCode();
        }

        /**
         * Rows are recycled, so the game, the edit flag and the activity are bound on every call,
         * not only when a new row is inflated.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (null == convertView) {
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.game_store_fragment_my_games_list_item_view, null);
            }
            // The cast requires the row layout's root view to be a GameStoreMyGameListItemView.
            GameStoreMyGameListItemView view = (GameStoreMyGameListItemView) convertView;
            view.setGameInfo(mGameInfos.get(position));
            view.setIsEdit(isEdit);
            view.setActivity(getActivity());
            return convertView;
        }
    }

    private String tag() {
        return LogEx.tag(this);
    }

}
