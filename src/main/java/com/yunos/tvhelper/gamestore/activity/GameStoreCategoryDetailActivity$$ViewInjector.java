/*
 * Binds three views of GameStoreCategoryDetailActivity by resource id into its package-visible
 * fields, and clears them again on reset. For each field, inject asks the finder for a required
 * view in source, then casts it to the field's type; the quoted field name is passed along for the
 * finder's messages.
 */
package com.yunos.tvhelper.gamestore.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.yunos.tvhelper.R;
import com.yunos.tvhelper.view.LayerContainerLayout;

public class GameStoreCategoryDetailActivity$$ViewInjector<T extends GameStoreCategoryDetailActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The view is fetched and cast separately, so the id and field name appear in both calls.
    view = finder.findRequiredView(source, R.id.game_store_category_detail_games_list, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.game_store_category_detail_games_list, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.layer_normal_emptytext, "field 'mEmptyLayerTextView'");
    target.mEmptyLayerTextView = finder.castView(view, R.id.layer_normal_emptytext, "field 'mEmptyLayerTextView'");
    view = finder.findRequiredView(source, R.id.game_store_category_detail_layer_container, "field 'mContainerLayout'");
    target.mContainerLayout = finder.castView(view, R.id.game_store_category_detail_layer_container, "field 'mContainerLayout'");
  }

  /**
   * Nulls the same three fields that inject set, so the target no longer holds its views.
   */
  @Override public void reset(T target) {
    target.mListView = null;
    target.mEmptyLayerTextView = null;
    target.mContainerLayout = null;
  }
}
