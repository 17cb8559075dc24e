/*
 * Serializable holder of three strings for the exit ad: picture URL, target URI and title.
 */
package com.yunos.tv.entity;

import java.io.Serializable;

/**
 * The ad an exit dialog may show: its picture and where it leads.
 */
public class AppExitAdInfo implements Serializable {
    public String picUrl;
    public String uri;
    public String title;
}
