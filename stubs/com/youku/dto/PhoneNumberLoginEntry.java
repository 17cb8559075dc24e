/*
 * Stand-in for Youku's phone-number login entry (maker's library, not served): what the quick
 * login page hands to the home page.
 */
package com.youku.dto;

import java.io.Serializable;

public class PhoneNumberLoginEntry implements Serializable {
    public String phoneNumber;
    public String protocal;
    public String protocalUrl;
}
