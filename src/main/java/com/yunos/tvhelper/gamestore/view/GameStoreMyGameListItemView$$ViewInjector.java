/*
 * Binds GameStoreMyGameListItemView's annotated fields to the views found by id in the source. It
 * also wires the start-up and uninstall buttons to the target's handler methods through debouncing
 * click listeners. reset nulls the five view fields again.
 */
package com.yunos.tvhelper.gamestore.view;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.yunos.tvhelper.R;

public class GameStoreMyGameListItemView$$ViewInjector<T extends GameStoreMyGameListItemView> implements ButterKnife.Injector<T> {
  /**
   * findRequiredView fails with an exception naming the field and method in its description string
   * when the id is absent, so a missing view surfaces at binding time rather than as a later null.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.game_store_my_games_item_image, "field 'mImage'");
    target.mImage = finder.castView(view, R.id.game_store_my_games_item_image, "field 'mImage'");
    view = finder.findRequiredView(source, R.id.game_store_my_games_item_name, "field 'mNameTextView'");
    target.mNameTextView = finder.castView(view, R.id.game_store_my_games_item_name, "field 'mNameTextView'");
    view = finder.findRequiredView(source, R.id.game_store_my_games_item_size, "field 'mSizeTextView'");
    target.mSizeTextView = finder.castView(view, R.id.game_store_my_games_item_size, "field 'mSizeTextView'");
    view = finder.findRequiredView(source, R.id.game_store_my_games_item_startup, "field 'mStartUpBtn' and method 'onStartupButtonClick'");
    target.mStartUpBtn = finder.castView(view, R.id.game_store_my_games_item_startup, "field 'mStartUpBtn'");
    // The debouncing listener ignores further clicks until it re-arms, so a quick double tap runs
    // onStartupButtonClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View view
      ) {
        target.onStartupButtonClick();
        
      }
    });
    // The same view lookup serves both the field and the click listener, so the uninstall button
    // is wired to onUnInstallButtonClick.
    view = finder.findRequiredView(source, R.id.game_store_my_games_item_uninstall, "field 'mUninstallBtn' and method 'onUnInstallButtonClick'");
    target.mUninstallBtn = finder.castView(view, R.id.game_store_my_games_item_uninstall, "field 'mUninstallBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View view
      ) {
        target.onUnInstallButtonClick();
        
      }
    });
  }

  /**
   * Only the field references are cleared; the click listeners set in inject stay on the views.
   */
  @Override public void reset(T target) {
    target.mImage = null;
    target.mNameTextView = null;
    target.mSizeTextView = null;
    target.mStartUpBtn = null;
    target.mUninstallBtn = null;
  }
}
