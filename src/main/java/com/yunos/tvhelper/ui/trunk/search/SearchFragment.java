/*
 * Search page fragment. create stores the targets in the arguments; onViewCreated sets up the
 * title bar, puts a SearchResultFragment into the result container and wires the keyword box and
 * button; onStart hands the targets to that child; search passes each valid keyword to it. The
 * input and the child are dropped in onDestroyView, so search only works while the view exists.
 */
package com.yunos.tvhelper.ui.trunk.search;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.api.IUiApi_trunk.SearchTarget;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.app.uielem.titlebar.TitlebarDef;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_back;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_title;
import com.yunos.tvhelper.ui.trunk.R;

import java.util.ArrayList;

/**
 * The search page: a keyword box over the results. The targets come in the arguments, in the
 * order their categories are shown.
 */
public class SearchFragment extends PageFragment {

    private static final String EXTRA_TARGETS = "search_targets";

    public static SearchFragment create(SearchTarget... targets) {
        // A null array, or one with no targets, is treated as a logic error.
        AssertEx.logic(null != targets && targets.length > 0);
        // An ArrayList is Serializable, which putSerializable needs, and it keeps the targets in
        // the order given.
        ArrayList<SearchTarget> list = new ArrayList<>();
        for (SearchTarget target : targets) {
            list.add(target);
        }
        SearchFragment fragment = new SearchFragment();
        fragment.getArgumentsEx(true).putSerializable(EXTRA_TARGETS, list);
        return fragment;
    }

    private EditText mInput;
    private SearchResultFragment mResult;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titlebar()
            .setElemAt(new TitleElem_title(), TitlebarDef.TitlebarRoomId.CENTER)
            .setElemAt(new TitleElem_back(), TitlebarDef.TitlebarRoomId.LEFT_1)
            ;
        titlebar().center(TitleElem_title.class).setTitle(getString(R.string.search_title));

        mResult = new SearchResultFragment();
        getChildFragmentManager().beginTransaction()
                .replace(R.id.search_result_container, mResult)
                .commit();
        // executePendingTransactions runs the commit now instead of later, so the child is
        // attached before onStart hands it the targets.
        getChildFragmentManager().executePendingTransactions();

        mInput = (EditText) view().findViewById(R.id.search_input);
        mInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Handles both the keyboard's search action and an Enter key; only the key-down
                // event of Enter searches, so one press does not search twice. Returning true
                // marks the event as consumed.
                if (EditorInfo.IME_ACTION_SEARCH == actionId
                        || (null != event && KeyEvent.KEYCODE_ENTER == event.getKeyCode()
                            && KeyEvent.ACTION_DOWN == event.getAction())) {
                    search();
                    return true;
                }
                return false;
            }
        });
        view().findViewById(R.id.search_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // the result page has its view only once this page is started
        @SuppressWarnings("unchecked")
        ArrayList<SearchTarget> targets =
                (ArrayList<SearchTarget>) getArgumentsEx(false).getSerializable(EXTRA_TARGETS);
        // The stored list is turned back into the array setSearchTargets takes; this runs on every
        // start, so the targets are handed over again each time the page comes back.
        mResult.setSearchTargets(targets.toArray(new SearchTarget[targets.size()]));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both are dropped along with the page view and are set again by onViewCreated.
        mInput = null;
        mResult = null;
    }

    /**
     * An empty keyword only tells the user; otherwise the results show it.
     */
    private void search() {
        // Trimmed first, so a keyword of only spaces counts as empty. Example: "  tv  " searches
        // for "tv".
        String keyword = mInput.getText().toString().trim();
        if (!StrUtil.isValidStr(keyword)) {
            Toast.makeText(activity(), R.string.search_empty_keyword, Toast.LENGTH_SHORT).show();
            return;
        }
        mResult.doSearch(keyword);
    }

    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup container) {
        super.onCreatePageContentView(inflater, container);
        inflater.inflate(R.layout.fragment_search, container);
    }

    @Override
    protected UtPublic.UtPage getUtPage() {
        return UtPublic.UtPage.SEARCH;
    }
}
