/*
 * Serializable offer data: a title, a description and a discount price held as a long.
 */
package com.yunos.tv.bean;

import java.io.Serializable;

/**
 * A coupon offer shown with a programme's price.
 */
public class CouponButton implements Serializable {
    public String title;
    public String desc;
    public long discountPrice;
}
