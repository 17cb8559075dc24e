/*
 * Activity base that turns down search requests by returning false.
 */
package com.yunos.tvhelper.imageutil;

import android.app.Activity;

public class NoSearchActivity extends Activity
{
    @Override
    public boolean onSearchRequested()
    {
        return false;
    }
}
