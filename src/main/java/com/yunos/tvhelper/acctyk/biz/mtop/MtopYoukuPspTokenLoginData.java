/*
 * A plain serializable holder for the token pair and expiresIn, filled from the response.
 */
package com.yunos.tvhelper.acctyk.biz.mtop;

import java.io.Serializable;

/**
 * Tokens the TV side gets for the phone's Youku session.
 */
public class MtopYoukuPspTokenLoginData implements Serializable {
    public String accessToken;
    public String refreshToken;
    public long expiresIn;
}
