/*
 * Queries the recording page answers for its controls; ControlViewPager consults only canGoRight.
 */
package com.yunos.tvhelper.ui.trunk.tts.view;

/**
 * What the recording controls and the statement pager ask the page: whether the user may go to
 * the next statement, submit, play back the current recording, and whether this is the last one.
 */
public interface IControlActions {
    boolean canGoRight();

    boolean canSubmit();

    boolean isLastStatement();

    boolean canPlay();
}
