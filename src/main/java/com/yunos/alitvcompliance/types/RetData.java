/*
 * Immutable pair of a lookup's RetCode and its value, both fixed in the constructor; either may be
 * null.
 */
package com.yunos.alitvcompliance.types;

/**
 * Result of a compliance lookup: its code and the value to use.
 */
public class RetData {
    private final RetCode code;
    private final String result;

    public RetData(RetCode code, String result) {
        this.code = code;
        this.result = result;
    }

    public RetCode getCode() {
        return code;
    }

    public String getResult() {
        return result;
    }

    /**
     * A null field prints as "null".
     */
    @Override
    public String toString() {
        return "RetData[" + code + ", " + result + "]";
    }
}
