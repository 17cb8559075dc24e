/*
 * Static helpers for views: resolving resource ids by name with a small cache, converting between
 * dp and pixels, and mapping a fixed set of dimension resource ids to font token names. The font
 * names are looked up through FontStrategyTokenManager, which TokenStrategyManager fills with
 * foundation-font entries.
 */
package com.youku.token;

import android.content.Context;
import android.support.annotation.DimenRes;
import android.util.LruCache;
import android.util.TypedValue;

import com.youku.resource.R;

public class TokenUtil {
    /**
     * Up to 32 entries, keyed "type&name"; only ids above zero are stored, so a name that is not
     * found is looked up again on every call.
     */
    private static LruCache<String, Integer> sIdCaches = new LruCache<>(32);

    public static int getIdentifier(Context context, String name, String type) {
        int id;

        // Example: name "button_text", type "dimen" gives key "dimen&button_text".
        String key = type + "&" + name;
        Integer value = sIdCaches.get(key);
        if (value != null && value > 0) {
            return value;
        }

        // Searches first in the package of the Context's own class, then in the application
        // package. The two can differ when the Context class lives in another package.
        id = context.getResources().getIdentifier(name, type, context.getClass().getPackage().getName());
        if (id == 0) {
            id = context.getResources().getIdentifier(name, type, context.getPackageName());
        }

        // getIdentifier returns 0 for no match; zero is returned to the caller but never cached.
        if (id > 0) {
            sIdCaches.put(key, id);
        }

        return id;
    }

    public static int dip2px(Context context, float dip) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results half up. Example: 10 dp at
        // density 2.75 is 27.5, plus 0.5 is 28.0, giving 28.
        return (int) (dip * scale + 0.5f);
    }

    public static int px2dip(Context context, int pixelSize) {
        // applyDimension with COMPLEX_UNIT_DIP multiplies the argument by density, and the cast
        // truncates. Example: 10 at density 2.0 gives 20, and 3 at density 2.75 gives 8.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
            pixelSize, context.getResources().getDisplayMetrics());
    }


    /**
     * Compares id against each known R.dimen field in turn and fetches the font token with the
     * matching name. The token name usually equals the resource field name. Ids outside this list,
     * or tokens the manager returns null for, give -1.
     */
    public static int getDeviceTextSizePX(Context context, @DimenRes int id) {
        Integer value = null;
        // The first matching branch wins; each later branch is tested only if every earlier id
        // differed.
        if (id == R.dimen.posteritem_maintitle) {
            value = FontStrategyTokenManager.getInstance().getToken(context, "posteritem_maintitle");
        } else if (id == R.dimen.posteritem_subhead) {
            value = FontStrategyTokenManager.getInstance().getToken(context, "posteritem_subhead");
        } else if (id == R.dimen.button_text) {
            value = FontStrategyTokenManager.getInstance().getToken(context, "button_text");
        } else if (id == R.dimen.button_click_text) {
            value = FontStrategyTokenManager.getInstance().getToken(context, "button_click_text");
        } else if (id == R.dimen.module_headline) {
            value = FontStrategyTokenManager.getInstance().getToken(context, "module_headline");
        } else if (id == R.dimen.top_navbar_text) {
            value = FontStrategyTokenManager.getInstance().getToken(context, "top_navbar_text");
        } else if (id == R.dimen.top_tabbar_text) {
            value = FontStrategyTokenManager.getInstance().getToken(context, "top_tabbar_text");
        } else if (id == R.dimen.top_tabbar_highlight) {
            value = FontStrategyTokenManager.getInstance().getToken(context, "top_tabbar_highlight");
        } else if (id == R.dimen.component_tabbar_text) {
            value = FontStrategyTokenManager.getInstance().getToken(context, "component_tabbar_text");
        } else if (id == R.dimen.module_headline_linktext) {
            value = FontStrategyTokenManager.getInstance().getToken(context, "module_headline_linktext");
        } else if (id == R.dimen.module_headline_auxiliary_text) {
            value = FontStrategyTokenManager.getInstance().getToken(context, "module_headline_auxiliary_text");
        } else if (id == R.dimen.content_text) {
            value = FontStrategyTokenManager.getInstance().getToken(context, "content_text");
        } else if (id == R.dimen.tertiary_auxiliary_text) {
            value = FontStrategyTokenManager.getInstance().getToken(context, "tertiary_auxiliary_text");
        } else if (id == R.dimen.quaternary_auxiliary_text) {
            value = FontStrategyTokenManager.getInstance().getToken(context, "quaternary_auxiliary_text");
        } else if (id == R.dimen.redpoint_text) {
            value = FontStrategyTokenManager.getInstance().getToken(context, "redpoint_text");
        } else if (id == R.dimen.posteritem_auxiliary_text) {
            value = FontStrategyTokenManager.getInstance().getToken(context, "posteritem_auxiliary_text");
        } else if (id == R.dimen.corner_text) {
            value = FontStrategyTokenManager.getInstance().getToken(context, "corner_text");
        } else if (id == R.dimen.posteritem_score_text) {
            value = FontStrategyTokenManager.getInstance().getToken(context, "posteritem_score_text");
        } else if (id == R.dimen.rotation_maintitle) {
            value = FontStrategyTokenManager.getInstance().getToken(context, "rotation_maintitle");
        } else if (id == R.dimen.playerelevated_maintitle) {
            value = FontStrategyTokenManager.getInstance().getToken(context, "player_elevated_maintitle");
        } else if (id == R.dimen.playerelevated_auxiliary_text) {
            value = FontStrategyTokenManager.getInstance().getToken(context, "player_elevated_auxiliary_text");
        } else if (id == R.dimen.doublefeed_auxiliary_text) {
            value = FontStrategyTokenManager.getInstance().getToken(context, "doublefeed_auxiliary_text");
        } else if (id == R.dimen.playerelevated_speed_maintitle) {
            value = FontStrategyTokenManager.getInstance().getToken(context, "playerelevated_speed_maintitle");
        } else if (id == R.dimen.playerelevated_speed_auxiliary_text) {
            value = FontStrategyTokenManager.getInstance().getToken(context, "playerelevated_speed_auxiliary_text");
        } else if (id == R.dimen.playerelevated_speed_explain_text) {
            value = FontStrategyTokenManager.getInstance().getToken(context, "playerelevated_speed_explain_text");
        } else if (id == R.dimen.posteritem_maintitle_m) {
            value = FontStrategyTokenManager.getInstance().getToken(context, "posteritem_maintitle_m");
        } else if (id == R.dimen.button_text_s) {
            value = FontStrategyTokenManager.getInstance().getToken(context, "button_text_s");
        } else if (id == R.dimen.button_text_m) {
            value = FontStrategyTokenManager.getInstance().getToken(context, "button_text_m");
        } else if (id == R.dimen.secondry_auxiliary_text) {
            value = FontStrategyTokenManager.getInstance().getToken(context, "secondry_auxiliary_text");
        } else if (id == R.dimen.display_s) {
            value = FontStrategyTokenManager.getInstance().getToken(context, "display_s");
        } else if (id == R.dimen.player_beisu_btn) {
            value = FontStrategyTokenManager.getInstance().getToken(context, "player_beisu_btn");
        } else if (id == R.dimen.searbar_inbox_text) {
            value = FontStrategyTokenManager.getInstance().getToken(context, "searbar_inbox_text");
        } else if (id == R.dimen.searbar_btn_text) {
            value = FontStrategyTokenManager.getInstance().getToken(context, "searbar_btn_text");
        } else if (id == R.dimen.posteritem_ranking_text) {
            value = FontStrategyTokenManager.getInstance().getToken(context, "posteritem_ranking_text");
        } else if (id == R.dimen.ranking_text) {
            value = FontStrategyTokenManager.getInstance().getToken(context, "ranking_text");
        } else if (id == R.dimen.list_text) {
            value = FontStrategyTokenManager.getInstance().getToken(context, "list_text");
        } else if (id == R.dimen.list_text_m) {
            value = FontStrategyTokenManager.getInstance().getToken(context, "list_text_m");
        } else if (id == R.dimen.score_text_m) {
            value = FontStrategyTokenManager.getInstance().getToken(context, "score_text_m");
        } else if (id == R.dimen.tag_text) {
            value = FontStrategyTokenManager.getInstance().getToken(context, "tag_text");
        } else if (id == R.dimen.display_s1) {
            value = FontStrategyTokenManager.getInstance().getToken(context, "display_s1");
        } else if (id == R.dimen.button_text_l) {
            value = FontStrategyTokenManager.getInstance().getToken(context, "button_text_l");
        } else if (id == R.dimen.button_text_mx) {
            value = FontStrategyTokenManager.getInstance().getToken(context, "button_text_mx");
        } else if (id == R.dimen.carditem_maintitle) {
            value = FontStrategyTokenManager.getInstance().getToken(context, "carditem_maintitle");
        } else if (id == R.dimen.list_maintitle) {
            value = FontStrategyTokenManager.getInstance().getToken(context, "list_maintitle");
        } else if (id == R.dimen.fourth_maintitle) {
            value = FontStrategyTokenManager.getInstance().getToken(context, "fourth_maintitle");
        } else if (id == R.dimen.popup_maintitle) {
            value = FontStrategyTokenManager.getInstance().getToken(context, "popup_maintitle");
        } else if (id == R.dimen.popup_text) {
            value = FontStrategyTokenManager.getInstance().getToken(context, "popup_text");
        } else if (id == R.dimen.popup_secondry_text) {
            value = FontStrategyTokenManager.getInstance().getToken(context, "popup_secondry_text");
        } else if (id == R.dimen.popup_tertiary_text) {
            value = FontStrategyTokenManager.getInstance().getToken(context, "popup_tertiary_text");
        } else if (id == R.dimen.popup_button_text_l) {
            value = FontStrategyTokenManager.getInstance().getToken(context, "popup_button_text_l");
        } else if (id == R.dimen.popup_button_text_m) {
            value = FontStrategyTokenManager.getInstance().getToken(context, "popup_button_text_m");
        } else if (id == R.dimen.tabbar_text_m) {
            value = FontStrategyTokenManager.getInstance().getToken(context, "tabbar_text_m");
        }


        // The Integer is unboxed only when it is non-null. Callers must check for -1 before using
        // the result as a pixel size.
        return value == null ? -1 : value;
    }
}
