package com.yunos.tvhelper.ui.remoteassistant.bean;

/**
 * Remote Assistant -- Function bean
 */

public class RaFunctionBean {
    // Function title
    public String title;
    // Id of icon with valid style
    public int mResValidId;
    // Id of icon with disabled style
    public int mResInvalidId;
}
