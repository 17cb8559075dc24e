/*
 * Shows a three-page image guide on the first launch and again after each app version upgrade;
 * otherwise it opens MainPageActivity at once and finishes. The decision rests on one
 * SharedPreferences file holding a first-enter flag and the version code recorded when the guide
 * was last completed. isFirstEnter reads that state and re-arms the flag on an upgrade, while
 * setFirstEnter clears it only after the user taps the image on the last page. Setting the content
 * view triggers onContentChanged, which wires the pager to an adapter that builds all three pages
 * up front.
 */
package com.yunos.tvhelper.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.yunos.lib.tvhelperengine.util.GLB;
import com.yunos.tvhelper.R;
import com.yunos.tvhelper.activity.TvhelperActivity;

import java.util.ArrayList;

public class BeginerGuideActivity extends TvhelperActivity {
	private ViewPager mPagerView;

	private static final String FIRST_ENTER = "FirstEnter";
	private static final String FIRST_ENTER_PREFS_NAME = "FirstEnterPrefsName";
	private static final String VERSION_CODE = "VersionCode";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When the guide is skipped no content view is set, so onContentChanged and initUI never
		// run.
		if (isFirstEnter(this)) {
			setContentView(R.layout.activity_beginer_guide);
		} else {
			startActivity(new Intent(this, MainPageActivity.class));
			finish();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		freeUI();
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		// onContentChanged runs from setContentView, so the pager view exists by the time initUI
		// looks it up.
		initUI();
	}

	@Override
	protected String getActivityNameForUsertrack() {
		return null;
	}

	private void initUI() {
		mPagerView = (ViewPager) findViewById(R.id.beginerguide_pager);
		mPagerView.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
	}

	private void freeUI() {
		mPagerView = null;
	}

	// 首次进入，或APP版本号升级后，重新显示引导页
	private static boolean isFirstEnter(Context ctx) {
		SharedPreferences share = ctx.getSharedPreferences(FIRST_ENTER_PREFS_NAME, Context.MODE_PRIVATE);
		boolean isFirstEnter = share.getBoolean(FIRST_ENTER, true);
		// The stored version defaults to 0, so a fresh install with a positive GLB.mAppVerCode
		// also counts as an upgrade.
		long lastVerCode = share.getLong(VERSION_CODE, 0);
		// Example: stored 5 and app 6 rewrites the flag to true; the stored version is not updated
		// here, so the guide keeps showing until setFirstEnter records 6.
		if (GLB.mAppVerCode > lastVerCode) {
			SharedPreferences.Editor editor = ctx.getSharedPreferences(FIRST_ENTER_PREFS_NAME, Context.MODE_PRIVATE).edit();
			editor.putBoolean(FIRST_ENTER, true);
			editor.commit();
			isFirstEnter = true;
		}

		return isFirstEnter;
	}

	private static void setFirstEnter(Context ctx) {
		SharedPreferences share = ctx.getSharedPreferences(FIRST_ENTER_PREFS_NAME, Context.MODE_PRIVATE);
		boolean isFirstEnter = share.getBoolean(FIRST_ENTER, true);
		// Writes only while the flag is still true, storing false together with the current
		// version code so the next isFirstEnter sees no upgrade.
		if (isFirstEnter) {
			SharedPreferences.Editor editor = share.edit();
			editor.putBoolean(FIRST_ENTER, false);
			editor.putLong(VERSION_CODE, GLB.mAppVerCode);
			editor.commit();
		}
	}

	/**
	 * Static, as the framework requires for fragments it recreates, so all page data travels
	 * through the arguments Bundle.
	 */
	public static class MyFragment extends Fragment {
		private int mImgResID;
		private boolean mIsLast;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Arguments come from initPager: the drawable to show and whether this is the final
			// page.
			Bundle b = getArguments();
			mImgResID = b.getInt("img_id");
			mIsLast = b.getBoolean("is_last");
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
		}

		private View.OnClickListener mClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps on earlier pages do nothing; only the last page leaves the guide, and it
				// records completion before finishing the activity.
				if (mIsLast) {
					startActivity(new Intent(getActivity(), MainPageActivity.class));
					BeginerGuideActivity.setFirstEnter(getActivity());
					getActivity().finish();
				}
			}
		};

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.beginer_guide_page, container, false);
			ImageView imgView = (ImageView) v.findViewById(R.id.beginer_guide_img);
			imgView.setImageResource(mImgResID);
			imgView.setOnClickListener(mClickListener);
			return v;
		}
	}

	private class MyPagerAdapter extends FragmentPagerAdapter {
		private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
			initPager();
		}

		@Override
		public Fragment getItem(int position) {
			return mFragments.get(position);
		}

		@Override
		public int getCount() {
			return mFragments.size();
		}

		private void initPager() {
			int[] pics = { R.drawable.beginer_guide_1, R.drawable.beginer_guide_2, R.drawable.beginer_guide_3 };
			for (int i = 0; i < pics.length; i++) {
				Bundle args = new Bundle();
				args.putInt("img_id", pics[i]);
				// Only index 2 of the three images is marked last.
				args.putBoolean("is_last", i == pics.length - 1);
				Fragment fragment = new MyFragment();
				fragment.setArguments(args);
				mFragments.add(fragment);
			}
		}
	}

}
