/*
 * Pairs each app kind with a fixed integer code and a text label. getCode gives the number kept in
 * the table, so reordering the constants does not change stored values.
 */
package com.yunos.tv.dao.sql.appstore;

/**
 * Kind of an installed app, stored as its code in AppNameHolderRecord.appType.
 */
public enum AppTypeEnum {
    APP(0, "app"),
    GAME(1, "game");

    private final int code;
    private final String type;

    AppTypeEnum(int code, String type) {
        this.code = code;
        this.type = type;
    }

    public int getCode() {
        return code;
    }

    public String getType() {
        return type;
    }
}
