/*
 * Shows one statement text on a card whose background is picked by a number given at creation. The
 * create factory packs the text and the number into the fragment's arguments Bundle. When the view
 * is built, onViewCreated reads both values back into fields, finds the text view and its
 * container, applies the background and then sets the text. The fragment therefore expects to be
 * built through create, so that the arguments exist before its view is created.
 */
package com.yunos.tvhelper.ui.trunk.tts.view;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yunos.tvhelper.ui.app.activity.BaseFragment;
import com.yunos.tvhelper.ui.trunk.R;

public class StatementFragment extends BaseFragment {

    public String               mStatement;
    public int                  mRandom;
    public LinearLayout       mContainer;
    public TextView             mTvStatement;


    /**
     * Stores the values under the keys "statement" and "random", which onViewCreated reads back.
     * For example, create("hello", 3) later gives the container record_text_bg_3.
     */
    public static StatementFragment create(String statement, int random) {
        StatementFragment fragment = new StatementFragment();
        Bundle bundle = new Bundle();
        bundle.putString("statement", statement);
        bundle.putInt("random", random);
        fragment.setArguments(bundle);
        return fragment;
    }

    public String getStatement() {
        return mStatement;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.layout_statement, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fields are filled only here, so getStatement returns null until the view has been
        // created.
        mStatement = getArguments().getString("statement");
        mRandom    = getArguments().getInt("random");

        mTvStatement = (TextView) view.findViewById(R.id.tv_statement);
        mContainer   = (LinearLayout) view.findViewById(R.id.state_container);
        // This has to run after mContainer is looked up on the line above, because setBackGround
        // calls a method on it.
        setBackGround();
        mTvStatement.setText(mStatement);
    }

    // Picks one of four backgrounds by mRandom (1..4); other values keep the layout default
    public void setBackGround(){
        if (mRandom == 1) {
            mContainer.setBackgroundResource(R.mipmap.record_text_bg_1);
        } else if (mRandom == 2) {
            mContainer.setBackgroundResource(R.mipmap.record_text_bg_2);
        } else if (mRandom == 3) {
            mContainer.setBackgroundResource(R.mipmap.record_text_bg_3);
        } else if (mRandom == 4) {
            mContainer.setBackgroundResource(R.mipmap.record_text_bg_4);
        }
    }
}
