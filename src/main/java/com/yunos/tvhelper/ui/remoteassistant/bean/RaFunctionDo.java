package com.yunos.tvhelper.ui.remoteassistant.bean;

import java.util.List;

/**
 * Remote Assistant -- Function data obj
 */

public class RaFunctionDo {
    // Function list
    public List<RaFunctionBean> list;
    // Function item count
    public int count;
}
