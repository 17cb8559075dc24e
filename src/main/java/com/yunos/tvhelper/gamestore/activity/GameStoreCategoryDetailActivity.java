/*
 * Shows the games of one category. It reads the category id, type and title from the launching
 * intent, shows a waiting layer, and asks the GameStore singleton for the category detail with a
 * callback. The callback posts its view work through runOnUiThread. On success, the list is
 * filtered to entries whose action is "APP", given to the adapter, and the body layer is shown. On
 * error, the empty layer is shown with an error text.
 */
package com.yunos.tvhelper.gamestore.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.yunos.lib.tvhelperengine.gamestore.GameCategory;
import com.yunos.lib.tvhelperengine.gamestore.GameInfo;
import com.yunos.lib.tvhelperengine.gamestore.GameStore;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.R;
import com.yunos.tvhelper.activity.TvhelperActivity;
import com.yunos.tvhelper.gamestore.view.GameStoreCategoryGameListItemView;
import com.yunos.tvhelper.view.LayerContainerLayout;
import com.yunos.tvhelper.view.titlebar.TitlebarElem_back;

import java.util.ArrayList;
import java.util.List;

public class GameStoreCategoryDetailActivity extends TvhelperActivity {

    public static final String CATEGORY_ID_PARAMETER = "categoryId";
    public static final String CATEGORY_TITLE_PARAMETER = "categoryTitle";
    public static final String CATEGORY_TYPE_PARAMETER = "categoryType";

    @InjectView(R.id.game_store_category_detail_games_list)
    ListView mListView;

    @InjectView(R.id.layer_normal_emptytext)
    TextView mEmptyLayerTextView;

    @InjectView(R.id.game_store_category_detail_layer_container)
    LayerContainerLayout mContainerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTvhelperContentView(R.layout.game_store_activity_category_detail, new TvhelperContentCfg().requestTitleBar().requestNowBar());

        // Must run before the adapter is attached on the next lines; until then, mListView and the
        // other injected fields are null.
        ButterKnife.inject(this);

        // listview
        mAdapter = new ListViewAdapter();
        mListView.setAdapter(mAdapter);

        // find all parameters
        this.mCategoryId = getIntent().getStringExtra(CATEGORY_ID_PARAMETER);
        // getStringExtra returns null for any extra the caller did not put into the intent.
        this.mCategoryType = getIntent().getStringExtra(CATEGORY_TYPE_PARAMETER);
        this.mCategoryTitle = getIntent().getStringExtra(CATEGORY_TITLE_PARAMETER);

        LogEx.v(tag(), String.format("Category detail. title: %s, id: %s, type: %s", mCategoryTitle, mCategoryId, mCategoryType));

        // Waiting for data reponse.
        mContainerLayout.showOneLayer(LAYER_WAITING);

        // request category detail
        GameStore.getInstance().getCategoryDetail(mCategoryId, mCategoryType, "default", "1", "1000", mSessionId, mCategoryDetailCallback);

        // A missing or invalid title extra fails the AssertEx.logic check in initTitlebar.
        initTitlebar(mCategoryTitle);
    }

    /**
     * Held in a field, so the same callback instance is passed to GameStore for the request made
     * in onCreate.
     */
    private GameStore.GetCategoryDetailCallback mCategoryDetailCallback = new GameStore.GetCategoryDetailCallback() {
        @Override
        public void onGetCategoryDone(final GameCategory category, final ArrayList<GameInfo> appList, String sessionId) {
            // The session id is stored on the calling thread before the UI work is posted.
            mSessionId = sessionId;
            // The list and container views are only touched inside runOnUiThread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showCategoryDetail(appList);
                }
            });
        }

        @Override
        public void onGetCategoryError() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // show error tips in container layout
                    mContainerLayout.showOneLayer(LAYER_EMPTY);
                    // The empty layer's text view is reused to show the load error.
                    mEmptyLayerTextView.setText(R.string.game_store_get_data_error);
                }
            });
        }
    };

    /* Init head titlebar */
    private void initTitlebar(String title) {

        AssertEx.logic(StrUtil.isValidStr(title));

        titlebar().setTitle(title);
        // Passing -1 as the right view leaves only the back element, so only the left view is cast
        // below.
        titlebar().setLeftRightView(R.layout.titlebar_elem_back, -1);
        ((TitlebarElem_back)titlebar().getLeftView()).setActivity(this);
    }

    @Override
    protected String getActivityNameForUsertrack() {
        return null;
    }

    private String tag() {
        return LogEx.tag(this);
    }

	private String mCategoryId;
    private String mCategoryType;
    private String mCategoryTitle;
    /**
     * Starts as "0" and is sent with the request; a successful response replaces it.
     */
    private String mSessionId = "0";
    private ListViewAdapter mAdapter;

    /**
     * Layer indexes passed to showOneLayer: waiting while the request runs, body once games
     * arrive, empty on error.
     */
    private static final int LAYER_WAITING = 0;
    private static final int LAYER_BODY = 1;
    private static final int LAYER_EMPTY = 2;

    /**
     * Keeps its own list, so the adapter is never bound directly to the list passed in from
     * outside.
     */
    private class ListViewAdapter extends BaseAdapter {
        private List<GameInfo> mGameInfos = new ArrayList<GameInfo>();

        public ListViewAdapter() {
        }

        /**
         * Clearing first and then adding replaces the whole content, for example a second call
         * with two games leaves exactly two rows.
         */
        public void setGameInfos(List<GameInfo> gameInfos) {
            mGameInfos.clear();
            mGameInfos.addAll(gameInfos);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mGameInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return mGameInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the entry's hashCode, so two equal entries get the same id.
            return mGameInfos.get(position).hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused; only a fresh one is inflated, with no parent attached.
            if (convertView == null) {
                convertView = LayoutInflater.from(GameStoreCategoryDetailActivity.this).inflate(R.layout.game_store_fragment_category_game_list_item_view, null);
            }
            // The cast relies on that item layout's root being a
            // GameStoreCategoryGameListItemView.
            GameStoreCategoryGameListItemView itemView = (GameStoreCategoryGameListItemView)convertView;
            itemView.setGameInfo(mGameInfos.get(position));
            return convertView;
        }
    }

    /**
     * Null entries and those whose mAction is not "APP" are dropped, for example [A(APP), null,
     * B(other)] becomes [A].
     */
    private void showCategoryDetail(List<GameInfo> gameInfos) {
        // Filter the tv_app game in the result
        ArrayList<GameInfo> games = new ArrayList<GameInfo>();
        for (GameInfo g : gameInfos) {
            if (null != g && "APP".equals(g.mAction))
                games.add(g);
        }
        mAdapter.setGameInfos(games);
        // The body layer is shown even when the filtered list is empty.
        mContainerLayout.showOneLayer(LAYER_BODY);
    }
}
