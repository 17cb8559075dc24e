// Stub: stand-in for the maker's security guard SDK (not served): sets the SDK up for a context.
package com.taobao.wireless.security.sdk.initialize;

import android.content.Context;

public interface IInitializeComponent {
    /**
     * 0 on success.
     */
    int initialize(Context ctx);
}
