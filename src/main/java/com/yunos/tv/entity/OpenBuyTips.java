/*
 * Holds the text pieces of a player-bar purchase hint, with short and long descriptions kept
 * beside their scm values.
 */
package com.yunos.tv.entity;

/**
 * Texts of the purchase hints shown on the player bar (from the pay info's playerBarList).
 */
public class OpenBuyTips {
    public String shortPlayerBarDesc;
    public String longPlayerBarDesc;
    public String buttonDesc;
    public String tabDesc;
    public String imgUrl;
    public String buyDesc;
    public String shortPlayerBarScm;
    public String longPlayerBarScm;

    /**
     * Prints only the button, tab and short texts, so the long text, image and scm fields never
     * appear in the output.
     */
    @Override
    public String toString() {
        return "OpenBuyTips[" + buttonDesc + ", " + tabDesc + ", " + shortPlayerBarDesc + "]";
    }
}
