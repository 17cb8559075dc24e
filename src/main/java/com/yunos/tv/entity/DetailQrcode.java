/*
 * Serializable pair of a QR code's target address and caption, with no behaviour.
 */
package com.yunos.tv.entity;

import java.io.Serializable;

/**
 * A QR code offered on a detail page: where it leads and its caption.
 */
public class DetailQrcode implements Serializable {
    public String url;
    public String title;
}
