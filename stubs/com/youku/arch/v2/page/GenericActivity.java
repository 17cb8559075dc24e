// Stub: base activity of the maker's home-page framework (not served).
package com.youku.arch.v2.page;

import android.app.Activity;

import com.youku.arch.v2.core.ActivityContext;

public class GenericActivity extends Activity {
    private final ActivityContext mActivityContext = new ActivityContext();

    public ActivityContext getActivityContext() {
        return mActivityContext;
    }
}
