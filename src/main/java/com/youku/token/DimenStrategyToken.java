/*
 * Names the dimension tokens as string constants; each constant's value is the token key text,
 * which may differ from its name.
 */
package com.youku.token;

public interface DimenStrategyToken extends StrategyToken {
    /**
     * Icon and search bar sizes.
     */
    String YK_ICON_SIZE_XS = "yk_icon_size_xs";
    String YK_ICON_SIZE_S = "yk_icon_size_s";
    String YK_ICON_SIZE_M = "yk_icon_size_m";
    String YK_ICON_SIZE_L = "yk_icon_size_l";
    /**
     * The XM icon size comes as separate height and width tokens.
     */
    String YK_ICON_SIZE_XM_H = "yk_icon_size_xm_h";
    String YK_ICON_SIZE_XM_W = "yk_icon_size_xm_w";
    String YK_ICON_SIZE_XL = "yk_icon_size_xl";
    String YK_SEARCHBAR_SIZE = "yk_searchbar_size";
    String YK_SEARCHBAR_OUTSIZE= "yk_searchbar_outsize";

    /**
     * Heading sizes and poster title line heights.
     */
    String HEAD_L2 = "head_l2";
    String HEAD_M1 = "head_m1";
    String HEAD_M2 = "head_m2";
    String HEAD_M3 = "head_m3";
    String HEAD_M4 = "head_m4";
    String HEAD_S2 = "head_s2";
    String HEAD_S3 = "head_s3";
    String HEAD_S4 = "head_s4";
    String POSTERITEM_MAINTITLE_LINEHEIGHT = "posteritem_maintitle_lineheight";
    String POSTERITEM_SUBHEAD_LINEHEIGHT = "posteritem_subhead_lineheight";


    /**
     * Spacing and margins; YOUKU_COLOUMN_SPACING holds "youku_column_spacing", so lookups must use
     * the constant rather than its spelling.
     */
    String YOUKU_COLOUMN_SPACING = "youku_column_spacing";
    String YOUKU_LINE_SPACING = "youku_line_spacing";
    String YOUKU_HORZ_SPACING_L = "youku_horz_spacing_l";
    String YOUKU_HORZ_SPACING_M = "youku_horz_spacing_m";
    String YOUKU_COMP_MARGIN_TOP = "youku_comp_margin_top";
    String YOUKU_COMP_MARGIN_BOTTOM = "youku_comp_margin_bottom";
    String YOUKU_MARGIN_LEFT = "youku_margin_left";
    String YOUKU_MARGIN_RIGHT = "youku_margin_right";
    String YOUKU_MODULE_MARGIN_TOP = "youku_module_margin_top";
    String YOUKU_MODULE_MARGIN_BOTTOM = "youku_module_margin_bottom";


}
