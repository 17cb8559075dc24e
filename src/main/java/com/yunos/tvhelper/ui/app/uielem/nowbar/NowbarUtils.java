/*
 * Static helpers for the nowbar. They map immersive and Imkt player states to localized strings,
 * format millisecond durations as hh:mm:ss, decide whether Imkt needs handling, and send
 * usage-tracking events for button clicks.
 */
package com.yunos.tvhelper.ui.app.uielem.nowbar;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.immersive.api.ImmersiveApiBu;
import com.yunos.tvhelper.immersive.api.ImmersivePublic;
import com.yunos.tvhelper.interactivemarketing.api.ImktPublic;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.ui.app.R;

import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

class NowbarUtils {

    //==================================================
    // state_desc

    public static String ImmersivePlayerStat_desc(ImmersivePublic.ImmersivePlayerStat stat) {
        int resId = -1;

        // Each listed state maps to its own string; a state matching no branch hits the logic
        // assertion.
        if (ImmersivePublic.ImmersivePlayerStat.STATE_ERROR == stat) {
            resId = R.string.immersive_player_stat_error;
        } else if (ImmersivePublic.ImmersivePlayerStat.STATE_IDLE == stat) {
            resId = R.string.immersive_player_stat_idle;
        } else if (ImmersivePublic.ImmersivePlayerStat.STATE_PREPARING == stat) {
            resId = R.string.immersive_player_stat_preparing;
        } else if (ImmersivePublic.ImmersivePlayerStat.STATE_PREPARED == stat) {
            resId = R.string.immersive_player_stat_prepared;
        } else if (ImmersivePublic.ImmersivePlayerStat.STATE_PLAYING == stat) {
            resId = R.string.immersive_player_stat_playing;
        } else if (ImmersivePublic.ImmersivePlayerStat.STATE_PAUSED == stat) {
            resId = R.string.immersive_player_stat_paused;
        } else if (ImmersivePublic.ImmersivePlayerStat.STATE_PLAYBACK_COMPLETED == stat) {
            resId = R.string.immersive_player_stat_playback_completed;
        } else if (ImmersivePublic.ImmersivePlayerStat.STATE_LOADING == stat) {
            resId = R.string.immersive_player_stat_loading;
        } else {
            AssertEx.logic(false);
        }

        // Strings come from the application context, so no view or activity is needed.
        return LegoApp.ctx().getString(resId);
    }

    //==================================================
    // time util

    public static String formatDuration(int ms) {
        // Minutes and seconds subtract the whole hours and whole minutes already counted. Example:
        // 3723000 ms gives 1 h, 62-60=2 min and 3723-3720=3 s, so the result is "01:02:03".
        // Locale.US keeps the digits ASCII.
        return String.format(Locale.US, "%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(ms),
                TimeUnit.MILLISECONDS.toMinutes(ms) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(ms)),
                TimeUnit.MILLISECONDS.toSeconds(ms) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(ms))
                );
    }

    /**
     * Uses the same mapping as ImmersivePlayerStat_desc, reusing the immersive strings for the
     * Imkt player's states.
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

    public static boolean needHandleImkt() {
        // True when the immersive service is unavailable, or when it is available but not now
        // playing; false only while immersive playback is active.
        return ImmersiveApiBu.api().isImsvAvailable() ? !ImmersiveApiBu.api().imsv().isNowplaying() : true;
    }

    //==================================================
    // ut

    /**
     * A click on a nowbar button, named btn; props (may be null) go with it.
     */
    public static void reportClickBtn(String btn, Properties props) {
        // A fresh Properties is built so the caller's props stay unchanged. Because btn is set
        // after copying, it replaces any "btn" key in props.
        Properties all = new Properties();
        if (null != props) {
            all.putAll(props);
        }
        all.setProperty("btn", btn);
        // Reported as a control click named nowbar_btn, with the merged properties.
        SupportApiBu.api().ut().ctrlClicked("nowbar_btn", all);
    }

    public static void reportClickBtn(String btn) {
        reportClickBtn(btn, null);
    }

    public static void reportClickMovieDetail() {
        // Reports the btn value movie_detail with no extra properties.
        reportClickBtn("movie_detail");
    }
}
