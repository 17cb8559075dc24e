/*
 * Pages through statements with one StatementFragment per statement. All fragments are created up
 * front in the constructor, each with a random background id. getItem hands back the prebuilt
 * fragment at that position, and getCount follows the array length.
 */
package com.yunos.tvhelper.ui.trunk.tts.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.yunos.tvhelper.ui.trunk.tts.view.StatementFragment;

import java.util.ArrayList;

public class StatementPageAdapter extends FragmentPagerAdapter {

    private ArrayList<StatementFragment> mStatementFragments = new ArrayList<>();
    private String[] mStatementList;

    public StatementPageAdapter(final FragmentManager manager, final String[] statements) {
        super(manager);

        mStatementFragments.clear();
        mStatementList = statements;
        // statements must be non-null here, because its length is read without a check.
        for (int i = 0; i < mStatementList.length; ++i) {
            int bgId = randomGenerate();
            mStatementFragments.add(StatementFragment.create(mStatementList[i], bgId));
        }
    }

    @Override
    public Fragment getItem(final int position) {
        // Positions map one to one onto statements in array order, and every call for a position
        // returns the same fragment instance.
        return mStatementFragments.get(position);
    }

    @Override
    public int getCount() {
        if (mStatementList != null) {
            return mStatementList.length;
        }
        return 0;
    }

    /**
     * Example: a Math.random() value of 0.99 gives 4.96, which the cast truncates to 4; a value of
     * 0.0 gives 1.
     */
    private int randomGenerate() {
        //generate random value between [1,4].
        return (int)(Math.random() * 4 + 1);
    }
}
