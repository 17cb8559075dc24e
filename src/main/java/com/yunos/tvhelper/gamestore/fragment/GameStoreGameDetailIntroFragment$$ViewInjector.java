/*
 * Binds seven views of the game detail intro layout to the matching fields of
 * GameStoreGameDetailIntroFragment and clears them again. inject looks each resource id up under
 * the given source and casts the result to the field's declared type. Each lookup also receives a
 * description that names the target field. reset sets all seven fields back to null.
 */
package com.yunos.tvhelper.gamestore.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.yunos.tvhelper.R;

public class GameStoreGameDetailIntroFragment$$ViewInjector<T extends com.yunos.tvhelper.gamestore.fragment.GameStoreGameDetailIntroFragment> implements ButterKnife.Injector<T> {
  /**
   * In the intro fragment, source is the view inflated in onCreateView and passed to
   * ButterKnife.inject.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Every field follows the same two steps: find the view by id, then cast it to the field's
    // type, which here is LinearLayout.
    view = finder.findRequiredView(source, R.id.game_store_game_detail_peripheral_container, "field 'mPeripheralContainer'");
    target.mPeripheralContainer = finder.castView(view, R.id.game_store_game_detail_peripheral_container, "field 'mPeripheralContainer'");
    view = finder.findRequiredView(source, R.id.game_store_game_detail_size_textview, "field 'mSizeTextView'");
    target.mSizeTextView = finder.castView(view, R.id.game_store_game_detail_size_textview, "field 'mSizeTextView'");
    view = finder.findRequiredView(source, R.id.game_store_game_detail_version_textview, "field 'mVersionTextView'");
    target.mVersionTextView = finder.castView(view, R.id.game_store_game_detail_version_textview, "field 'mVersionTextView'");
    view = finder.findRequiredView(source, R.id.game_store_game_detail_udpated_at_textview, "field 'mUpdatedAtTextView'");
    target.mUpdatedAtTextView = finder.castView(view, R.id.game_store_game_detail_udpated_at_textview, "field 'mUpdatedAtTextView'");
    view = finder.findRequiredView(source, R.id.game_store_game_detail_developer_textview, "field 'mDeveloperTextView'");
    target.mDeveloperTextView = finder.castView(view, R.id.game_store_game_detail_developer_textview, "field 'mDeveloperTextView'");
    view = finder.findRequiredView(source, R.id.game_store_game_detail_intro_textview, "field 'mIntroTextView'");
    target.mIntroTextView = finder.castView(view, R.id.game_store_game_detail_intro_textview, "field 'mIntroTextView'");
    // castView yields the HListView type, which the fragment needs in order to attach its
    // screenshot adapter.
    view = finder.findRequiredView(source, R.id.game_store_game_detail_screenshot_listview, "field 'mScreenshotListView'");
    target.mScreenshotListView = finder.castView(view, R.id.game_store_game_detail_screenshot_listview, "field 'mScreenshotListView'");
  }

  /**
   * With mSizeTextView null again after reset, the fragment's updateView returns at its null check
   * instead of writing to views that are gone.
   */
  @Override public void reset(T target) {
    target.mPeripheralContainer = null;
    target.mSizeTextView = null;
    target.mVersionTextView = null;
    target.mUpdatedAtTextView = null;
    target.mDeveloperTextView = null;
    target.mIntroTextView = null;
    target.mScreenshotListView = null;
  }
}
