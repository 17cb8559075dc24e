/*
 * Searches the app store by keyword and lists the matching apps, fetching result pages one after
 * another until all of them are loaded. Text edits and the editor action both call startSearch,
 * which does nothing unless the base class reports the module online. When online, it clears
 * earlier results and any pending request, then asks for page 1. The response listener appends
 * each page, takes the total from page 1, and requests the next page until the list reaches that
 * total or a page comes back empty. mHttpKey tracks the single request in flight so that
 * resetSearch can drop it.
 */
package com.yunos.tvhelper.appstore.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.R;
import com.yunos.tvhelper.appstore.activity.AppDetailActivity;
import com.yunos.tvhelper.appstore.data.SearchAppDO;
import com.yunos.tvhelper.appstore.http.AsHttpBaseReq;
import com.yunos.tvhelper.appstore.http.AsHttpBaseResp;
import com.yunos.tvhelper.appstore.http.AsHttpMgr;
import com.yunos.tvhelper.appstore.http.AsHttpRespWrapper;
import com.yunos.tvhelper.appstore.http.AsHttp_Search_Req;
import com.yunos.tvhelper.appstore.http.AsHttp_Search_Resp;
import com.yunos.tvhelper.appstore.view.AsSearchAppItemView;
import com.yunos.tvhelper.view.LayerContainerLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class AppSearchFragment extends AsBaseFragment {
    private String tag() {
        return LogEx.tag(this);
    }

    // create method
    public static AppSearchFragment create() {
        return new AppSearchFragment();
    }

    // life cycle func
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The input manager is fetched once here and used to hide the soft keyboard when the
        // module goes offline, when an item is clicked and on the editor action.
        mImm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mImm = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // ui
        View view = inflater.inflate(R.layout.as_fragment_appsearch, container, false);
        // The views must exist before the base class registers its module listener in
        // onViewCreated, which runs after this method returns, because online and offline
        // callbacks use mEditView and mLayerLayout.
        initUI(view);

        // return value
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // super.onDestroyView already unregistered the module listener, so no status callback can
        // reach the views that are nulled here.
        freeUI();
    }

    // member vars
    private ArrayList<SearchAppDO> mApps = new ArrayList<SearchAppDO>();
    /**
     * The page number starts at 1. resetSearch puts it back to 1 and each incomplete response
     * increments it.
     */
    private int mCurrentPage = 1;
    private String mCurrentKeyWord;
    /**
     * Key of the outstanding search request, or null when none is in flight. searchOnePage asserts
     * that it is null, and both the response handler and resetSearch clear it.
     */
    private Object mHttpKey;
    /**
     * Total match count reported by the server in page 1 of the current keyword and used to decide
     * when paging stops.
     */
    private int mTotalAppCount;

    // ui
    private InputMethodManager mImm;
    private EditText mEditView;
    private ListView mListView;
    private LayerContainerLayout mLayerLayout;

    // implement AsBaseFragment
    @Override
    protected String getFragmentNameForUsertrack() {
        return "AsAppSearch";
    }

    // implement AsBaseFragment
    @Override
    protected void onAsModuleOnline() {
        // Reruns the search with whatever text is already in the field, so input typed while
        // offline is searched once the module comes online.
        LogEx.i(tag(), "hit");

        // trigger search
        startSearch();
    }

    // implement AsBaseFragment
    @Override
    protected void onAsModuleOffline(boolean bOfflineForErr) {
        LogEx.i(tag(), "hit");

        // stop search
        mLayerLayout.hideAll();
        // All layers are hidden in every case, but the not-connected text is set only when the
        // module went offline because of an error.
        if (bOfflineForErr) {
            mLayerLayout.setEmptyText(getString(R.string.as_not_connected));
        }
        resetSearch();
        mImm.hideSoftInputFromWindow(mEditView.getWindowToken(), 0);
    }

    private void initUI(View view) {
        AssertEx.logic(null != view);

        // titlebar
        initTitlebar(getString(R.string.as_search));

        // EditText
        mEditView = (EditText) view.findViewById(R.id.as_search_edit);
        mEditView.setOnEditorActionListener(mEditorActionListener);
        mEditView.addTextChangedListener(mTextWatcher);

        // ListView
        mListView = (ListView) view.findViewById(R.id.as_search_list);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(mItemClickListener);

        // LayerLayout
        mLayerLayout = (LayerContainerLayout) view.findViewById(R.id.as_searchapp_layer);
        mLayerLayout.initEmptyText(getString(R.string.as_not_connected));
        // Layer 1 is the layer shown before any search has run.
        mLayerLayout.showOneLayer(1);
    }

    private void freeUI() {
        mLayerLayout = null;
        mEditView = null;
        mListView = null;
    }

    private void startSearch() {
        // While offline, text changes are ignored and the current list is left as it is.
        if (isOnline()) {
            // get key word
            String keyWord = mEditView.getText().toString();
            LogEx.i(tag(), "search key word: " + keyWord);

            // send request
            resetSearch();
            if (StrUtil.isValidStr(keyWord)) {
                mCurrentKeyWord = keyWord;
                searchOnePage();

                // show loading
                mLayerLayout.showOneLayer(2);
            } else {
                LogEx.w(tag(), "null keyword");
                mLayerLayout.setEmptyText(getString(R.string.as_search_empty));
            }
        }
    }

    /**
     * Clears results, paging state and the pending request so the next search starts from page 1.
     * The adapter is notified right after mApps shrinks so the ListView never reads positions that
     * are gone.
     */
    private void resetSearch() {
        // reset content
        mApps.clear();

        // reset paging
        mCurrentKeyWord = null;
        mCurrentPage = 1;
        mTotalAppCount = 0;

        // reset ui
        mAdapter.notifyDataSetChanged();

        // remove search request
        if (null != mHttpKey) {
            // The pending request is handed back to AsHttpMgr by its key and the key is cleared,
            // which lets searchOnePage's assertion pass on the next search.
            AsHttpMgr.getInst().removeReqIf(mHttpKey);
            mHttpKey = null;
        }
    }

    private void searchOnePage() {
        LogEx.i(tag(), "key word: " + mCurrentKeyWord + ", page: " + mCurrentPage);

        // fill params
        AsHttp_Search_Req req = new AsHttp_Search_Req();
        req.params.keyWord = mCurrentKeyWord;
        // Pages hold 24 items. For a total of 50, pages 1, 2 and 3 bring 24, 24 and 2 apps, and
        // after page 3 the list size of 50 meets the total.
        req.params.itemsPerPage = 24;
        req.params.page = mCurrentPage;

        // send http request
        Type respType = new TypeToken<AsHttpRespWrapper<AsHttp_Search_Resp>>() {
        }.getType();
        // Only one search request may be in flight at a time.
        AssertEx.logic(null == mHttpKey);
        mHttpKey = AsHttpMgr.getInst().sendReq(req, mSearchAppListener, respType);
    }

    // ui logic
    private BaseAdapter mAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return mApps.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AsSearchAppItemView view;
            // Recycled rows are reused and only their content is updated. New rows are inflated
            // without a parent.
            if (null == convertView) {
                view = (AsSearchAppItemView) LayoutInflater.from(getActivity()).inflate(
                        R.layout.as_search_app_item, null);
            } else {
                view = (AsSearchAppItemView) convertView;
            }
            SearchAppDO info = mApps.get(position);

            // update content
            view.mAppImgView.setAppImage(info.logo);
            view.mAppNameView.setText(info.name);
            view.mAppInstallTimesView.setText(getString(R.string.as_search_install_times,
                    info.downloadTimesLevel));
            view.mAppSizeView.setText(info.size);

            // return view
            return view;
        }
    };

    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The clicked position indexes mApps directly, and the app's uniqIdentity is passed to
            // the detail screen.
            SearchAppDO info = mApps.get(position);
            AppDetailActivity.open(getActivity(), info.uniqIdentity, true);

            // remove soft input
            mImm.hideSoftInputFromWindow(mEditView.getWindowToken(), 0);
        }
    };

    // listener
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            LogEx.i(tag(), "hit");

            // Every edit restarts the search: the previous request is dropped and page 1 is
            // requested for the new text.
            startSearch();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // A null event comes from an IME action. For key events only ACTION_UP triggers the
            // search, so one press of Enter runs it once.
            boolean bKeyActionUp = (null == event) ||
                    (KeyEvent.ACTION_UP == event.getAction());
            if (bKeyActionUp) {
                handleEditorAction();
            }

            // Returning true consumes both the down and the up event.
            return true;
        }

        private void handleEditorAction() {
            LogEx.i(tag(), "hit");

            startSearch();
            mImm.hideSoftInputFromWindow(mEditView.getWindowToken(), 0);
        }
    };

    // listener
    private AsHttpMgr.AsHttpReqListener mSearchAppListener = new AsHttpMgr.AsHttpReqListener() {
        @Override
        public void onHttpResp(AsHttpBaseReq asReq, AsHttpBaseResp asResp, AsHttpMgr.AsHttpErr emErr) {
            boolean bSucc = false;
            AsHttp_Search_Resp resp = (AsHttp_Search_Resp) asResp;
            // The key is cleared first so that searchOnePage, called below for the next page,
            // passes its null assertion.
            mHttpKey = null;

            if (null == resp) {
                LogEx.e(tag(), "search app with keyword " + mCurrentKeyWord + " failed");
            } else {
                // update paging
                if (1 == mCurrentPage) {
                    // Only page 1 sets the total. The response's items value is narrowed to int.
                    mTotalAppCount = (int) resp.items;
                }

                // update content
                mApps.addAll(resp.appList);
                LogEx.i(tag(), "search keyword [" + mCurrentKeyWord + "], " + mApps.size() + " of total " +
                        mTotalAppCount + " done");

                // trigger next paging
                boolean bComplete = mApps.size() >= mTotalAppCount || resp.appList.isEmpty();
                if (bComplete) {
                    // hide loading
                    mLayerLayout.hideLayer(2);
                } else {
                    ++mCurrentPage;
                    searchOnePage();
                }

                bSucc = true;
            }

            if (bSucc) {
                // Each successful page with a non-zero total shows layer 0, even while later pages
                // are still being fetched. A total of 0 shows the empty-result text.
                if (mTotalAppCount > 0) {
                    mLayerLayout.showOneLayer(0);
                } else {
                    mLayerLayout.setEmptyText(getString(R.string.as_search_empty));
                }
            } else {
                // On failure, the apps already loaded stay in the list and the error text is set.
                mLayerLayout.setEmptyText(getString(R.string.as_search_error));
            }

            mAdapter.notifyDataSetChanged();
        }
    };
}
