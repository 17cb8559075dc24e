/*
 * Names the font-size tokens as string constants whose values are the token keys. Three of them,
 * corner_text, posteritem_auxiliary_text and searbar_inbox_text, get special large-font handling
 * in FontStrategyTokenManager, which matches them by literal text.
 */
package com.youku.token;

public interface FontStrategyToken extends StrategyToken {
    /**
     * Button labels, with the popup buttons first.
     */
    String POPUP_BUTTON_TEXT_L = "popup_button_text_l";
    String POPUP_BUTTON_TEXT_M = "popup_button_text_m";
    String BUTTON_TEXT_L = "button_text_l";
    String BUTTON_TEXT_M = "button_text_m";
    String BUTTON_TEXT_MX = "button_text_mx";
    String BUTTON_TEXT_S = "button_text_s";
    String BUTTON_TEXT = "button_text";
    /**
     * Display and module headline sizes.
     */
    String DISPLAY_S = "display_s";
    String DISPLAY_S1 = "display_s1";
    String MODULE_HEADLINE = "module_headline";
    String MODULE_HEADLINE_LINKTEXT = "module_headline_linktext";
    String MODULE_HEADLINE_AUXILIARY_TEXT = "module_headline_auxiliary_text";
    /**
     * In large-font mode this size is scaled by at most 1.2.
     */
    String CORNER_TEXT = "corner_text";
    String DOUBLEFEED_AUXILIARY_TEXT = "doublefeed_auxiliary_text";
    /**
     * Also capped at a 1.2 scale in large-font mode.
     */
    String POSTERITEM_AUXILIARY_TEXT = "posteritem_auxiliary_text";
    String POSTERITEM_MAINTITLE = "posteritem_maintitle";
    String POSTERITEM_MAINTITLE_M = "posteritem_maintitle_m";
    String POSTERITEM_SUBHEAD = "posteritem_subhead";
    /**
     * Body, ranking, list and score texts.
     */
    String CONTENT_TEXT = "content_text";
    String BUTTON_CLICK_TEXT = "button_click_text";
    String RANKING_TEXT = "ranking_text";
    String REDPOINT_TEXT = "redpoint_text";
    String LIST_MAINTITLE = "list_maintitle";
    String SCORE_TEXT_M = "score_text_m";
    String CARDITEM_MAINTITLE = "carditem_maintitle";
    /**
     * Player overlay and playback speed texts.
     */
    String PLAYER_ELEVATED_MAINTITLE = "player_elevated_maintitle";
    String PLAYER_ELEVATED_AUXILIARY_TEXT = "player_elevated_auxiliary_text";
    String PLAYERELEVATED_SPEED_MAINTITLE = "playerelevated_speed_maintitle";
    String PLAYERELEVATED_SPEED_AUXILIARY_TEXT = "playerelevated_speed_auxiliary_text";
    String PLAYERELEVATED_SPEED_EXPLAIN_TEXT = "playerelevated_speed_explain_text";
    String PLAYER_BEISU_BTN = "player_beisu_btn";
    String LIST_TEXT = "list_text";
    String TAG_TEXT = "tag_text";
    /**
     * The constant name is spelled ROTATION_MAINTTTLE but its value is "rotation_maintitle".
     */
    String ROTATION_MAINTTTLE = "rotation_maintitle";
    String LIST_TEXT_M = "list_text_m";
    String COMPONENT_TABBAR_TEXT = "component_tabbar_text";
    String SEARBAR_BTN_TEXT = "searbar_btn_text";
    /**
     * In large-font mode this size stays unscaled unless elder mode is also on.
     */
    String SEARBAR_INBOX_TEXT = "searbar_inbox_text";
    /**
     * The constant is named TABBAT_TEXT_M, but its value is "tabbar_text_m".
     */
    String TABBAT_TEXT_M = "tabbar_text_m";
    String TOP_TABBAR_TEXT = "top_tabbar_text";
    String TOP_TABBAR_HIGHLIGHT = "top_tabbar_highlight";
    String TOP_NAVBAR_TEXT = "top_navbar_text";
    /**
     * Auxiliary text levels, followed by popup texts.
     */
    String SECONDRY_AUXILIARY_TEXT = "secondry_auxiliary_text";
    String TERTIARY_AUXILIARY_TEXT = "tertiary_auxiliary_text";
    String QUATERNARY_AUXILIARY_TEXT = "quaternary_auxiliary_text";
    String POPUP_MAINTITLE = "popup_maintitle";
    String POPUP_SECONDRY_TEXT = "popup_secondry_text";
    String POPUP_TERTIARY_TEXT = "popup_tertiary_text";
    String POPUP_TEXT = "popup_text";
    /**
     * Poster ranking and score texts, and the fourth-level main title.
     */
    String POSTERITEM_RANKING_TEXT = "posteritem_ranking_text";
    String FOURTH_MAINTITLE = "fourth_maintitle";
    String POSTERITEM_SCORE_TEXT = "posteritem_score_text";

}
