/*
 * Static helpers for the now-bar cards. Two methods map the immersive and marketing player-state
 * enums to the same localized strings, and one decides whether marketing playback may drive the
 * card. The last formats a millisecond duration as hours, minutes and seconds.
 */
package com.yunos.tvhelper.ui.app.nowbar;

import com.yunos.lego.LegoApp;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tvhelper.immersive.api.ImmersiveApiBu;
import com.yunos.tvhelper.immersive.api.ImmersivePublic;
import com.yunos.tvhelper.interactivemarketing.api.ImktPublic;
import com.yunos.tvhelper.ui.app.R;

import java.util.concurrent.TimeUnit;

class NowbarUtils {

    /**
     * Compares by identity against each state in turn; an unmatched value, including null, falls
     * to the assertion branch.
     */
    public static String ImmersivePlayerStat_desc(ImmersivePublic.ImmersivePlayerStat emStat) {
        int resID;

        if (ImmersivePublic.ImmersivePlayerStat.STATE_ERROR == emStat) {
            resID = R.string.immersive_player_stat_error;
        } else if (ImmersivePublic.ImmersivePlayerStat.STATE_IDLE == emStat) {
            resID = R.string.immersive_player_stat_idle;
        } else if (ImmersivePublic.ImmersivePlayerStat.STATE_PREPARING == emStat) {
            resID = R.string.immersive_player_stat_preparing;
        } else if (ImmersivePublic.ImmersivePlayerStat.STATE_PREPARED == emStat) {
            resID = R.string.immersive_player_stat_prepared;
        } else if (ImmersivePublic.ImmersivePlayerStat.STATE_PLAYING == emStat) {
            resID = R.string.immersive_player_stat_playing;
        } else if (ImmersivePublic.ImmersivePlayerStat.STATE_PAUSED == emStat) {
            resID = R.string.immersive_player_stat_paused;
        } else if (ImmersivePublic.ImmersivePlayerStat.STATE_PLAYBACK_COMPLETED == emStat) {
            resID = R.string.immersive_player_stat_playback_completed;
        } else if (ImmersivePublic.ImmersivePlayerStat.STATE_LOADING == emStat) {
            resID = R.string.immersive_player_stat_loading;
        } else {
            AssertEx.logic(false);
            resID = -1;
        }

        return LegoApp.ctx().getString(resID);
    }

    /**
     * Marketing states reuse the immersive string resources, so both players show identical state
     * text.
     */
    public static String ImktPlayerStat_desc(ImktPublic.ImktPlayerStat emStat) {
        int resID;

        if (ImktPublic.ImktPlayerStat.STATE_ERROR == emStat) {
            resID = R.string.immersive_player_stat_error;
        } else if (ImktPublic.ImktPlayerStat.STATE_IDLE == emStat) {
            resID = R.string.immersive_player_stat_idle;
        } else if (ImktPublic.ImktPlayerStat.STATE_PREPARING == emStat) {
            resID = R.string.immersive_player_stat_preparing;
        } else if (ImktPublic.ImktPlayerStat.STATE_PREPARED == emStat) {
            resID = R.string.immersive_player_stat_prepared;
        } else if (ImktPublic.ImktPlayerStat.STATE_PLAYING == emStat) {
            resID = R.string.immersive_player_stat_playing;
        } else if (ImktPublic.ImktPlayerStat.STATE_PAUSED == emStat) {
            resID = R.string.immersive_player_stat_paused;
        } else if (ImktPublic.ImktPlayerStat.STATE_PLAYBACK_COMPLETED == emStat) {
            resID = R.string.immersive_player_stat_playback_completed;
        } else if (ImktPublic.ImktPlayerStat.STATE_LOADING == emStat) {
            resID = R.string.immersive_player_stat_loading;
        } else {
            AssertEx.logic(false);
            resID = -1;
        }

        return LegoApp.ctx().getString(resID);
    }

    /**
     * True when immersive is unavailable, or when it is available but not now-playing. When
     * immersive is playing, marketing events are left alone.
     */
    public static boolean needHandleImkt() {
        return ImmersiveApiBu.api().isImsvAvailable() ? !ImmersiveApiBu.api().imsv().isNowplaying() : true;
    }

    /**
     * Each field subtracts the whole larger units. Example: 3,725,000 ms gives hours 1, minutes 62
     * - 60 = 2 and seconds 3725 - 3720 = 5, so the result is "01:02:05". Hours do not wrap, so 100
     * hours or more prints three digits.
     */
    public static String formatDuration(int durationMSec) {
        return String.format(
                "%02d:%02d:%02d",

                TimeUnit.MILLISECONDS.toHours(durationMSec),

                TimeUnit.MILLISECONDS.toMinutes(durationMSec) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(durationMSec)),

                TimeUnit.MILLISECONDS.toSeconds(durationMSec) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(durationMSec))

        );
    }
}
