/*
 * Binds the detail screen's layout views to the activity's package-visible fields and wires click
 * handling for the start and install buttons. inject runs each lookup in turn: findRequiredView
 * fetches a view by resource id, and castView assigns it to the matching field; the description
 * string names the field in the error raised when a view is absent. The two button listeners
 * forward to the activity's click methods. reset nulls every bound field again so the activity no
 * longer holds the view hierarchy.
 */
package com.yunos.tvhelper.gamestore.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.yunos.tvhelper.R;

public class GameStoreGameDetailActivity$$ViewInjector<T extends GameStoreGameDetailActivity> implements ButterKnife.Injector<T> {
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Each lookup is required, so a layout missing any of these ids fails here, before
        // onCreate in the activity can touch a null field.
        view = finder.findRequiredView(source, R.id.game_store_game_detail_layer_container, "field 'mLayerContainer'");
        target.mLayerContainer = finder.castView(view, R.id.game_store_game_detail_layer_container, "field 'mLayerContainer'");
        view = finder.findRequiredView(source, R.id.layer_normal_emptytext, "field 'mEmptyLayerTextView'");
        target.mEmptyLayerTextView = finder.castView(view, R.id.layer_normal_emptytext, "field 'mEmptyLayerTextView'");
        view = finder.findRequiredView(source, R.id.game_store_game_detail_name, "field 'mNameTextView'");
        target.mNameTextView = finder.castView(view, R.id.game_store_game_detail_name, "field 'mNameTextView'");
        view = finder.findRequiredView(source, R.id.game_store_game_detail_second_name, "field 'mSecondNameTextView'");
        target.mSecondNameTextView = finder.castView(view, R.id.game_store_game_detail_second_name, "field 'mSecondNameTextView'");
        view = finder.findRequiredView(source, R.id.game_store_game_detail_viewpager, "field 'mViewPager'");
        target.mViewPager = finder.castView(view, R.id.game_store_game_detail_viewpager, "field 'mViewPager'");
        view = finder.findRequiredView(source, R.id.game_store_game_detail_header_bg_image, "field 'mHeaderBg'");
        target.mHeaderBg = finder.castView(view, R.id.game_store_game_detail_header_bg_image, "field 'mHeaderBg'");
        // The same view both fills the field and receives the listener, so the description names
        // the field and the handler together.
        view = finder.findRequiredView(source, R.id.game_store_game_detail_start_btn, "field 'mStartUpBtn' and method 'onStartupButtonClick'");
        target.mStartUpBtn = finder.castView(view, R.id.game_store_game_detail_start_btn, "field 'mStartUpBtn'");
        // DebouncingOnClickListener collapses rapid repeated taps into a single doClick, so one
        // tap sends one start request to the device.
        view.setOnClickListener(
          new DebouncingOnClickListener() {
            @Override public void doClick(
              View p0
            ) {
              target.onStartupButtonClick(p0);
            }
          });
        view = finder.findRequiredView(source, R.id.game_store_game_detail_install_btn, "field 'mInstallBtn' and method 'onInstallButtonClick'");
        target.mInstallBtn = finder.castView(view, R.id.game_store_game_detail_install_btn, "field 'mInstallBtn'");
        view.setOnClickListener(
          new DebouncingOnClickListener() {
            @Override public void doClick(
              View p0
            ) {
              target.onInstallButtonClick(p0);
            }
          });
        view = finder.findRequiredView(source, R.id.game_store_game_detail_installing_progressbar, "field 'mInstallingPb'");
        target.mInstallingPb = finder.castView(view, R.id.game_store_game_detail_installing_progressbar, "field 'mInstallingPb'");
      }

    /**
     * Clears the same nine fields that inject assigned, in the same order; adding a bound view
     * needs a line in both methods.
     */
    @Override public void reset(T target) {
        target.mLayerContainer = null;
        target.mEmptyLayerTextView = null;
        target.mNameTextView = null;
        target.mSecondNameTextView = null;
        target.mViewPager = null;
        target.mHeaderBg = null;
        target.mStartUpBtn = null;
        target.mInstallBtn = null;
        target.mInstallingPb = null;
      }
  }
