/*
 * Collects the settings file path that the Appcfgs constructor reads, asserting it is non-empty
 * and returning the builder for chaining.
 */
package com.renretra.tv.lib.ali_tvsharelib.all.appcfgs;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;

/**
 * Where Appcfgs reads its settings from.
 */
public class AppcfgsBuilder {
    String mFilePath;

    public AppcfgsBuilder setFilePath(String filePath) {
        AssertEx.logic(StrUtil.isValidStr(filePath));
        mFilePath = filePath;
        return this;
    }
}
