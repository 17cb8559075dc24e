/*
 * Serializable offer data: a title, a description and a price held as a long.
 */
package com.yunos.tv.bean;

import java.io.Serializable;

/**
 * A membership-renewal offer shown with a programme's price.
 */
public class RenewalButton implements Serializable {
    public String title;
    public String desc;
    public long price;
}
