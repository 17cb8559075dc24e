/*
 * Plain holder of one purchase button's type, texts, image id, prices, product id and scm value,
 * with no behaviour.
 */
package com.yunos.tv.entity;

/**
 * A purchase button offered on the player (from the pay info's playerRightList).
 */
public class ChargeButton {
    public int buyType;
    public String buyDesc;
    public int imgId;
    public String subTitle;
    public int discountPrice;
    public int vodPrice;
    public long productId;
    public String scm;
}
