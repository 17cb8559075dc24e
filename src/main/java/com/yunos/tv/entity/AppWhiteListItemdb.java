/*
 * Plain holder of a package name, url, name and an integer sort value.
 */
package com.yunos.tv.entity;

/**
 * One row of the appWhiteList table.
 */
public class AppWhiteListItemdb {
    public String packageName;
    public String url;
    public String name;
    public int sort;
}
