/*
 * Plain category holder; AppCatFragment.create copies its id, type and name into arguments.
 */
package com.yunos.tvhelper.ui.appstore.data;

/**
 * 分类的DO
 */

public class CategoryDO {
    public String catId;
    public String name;
    public String catType;
    public String logo;
}
