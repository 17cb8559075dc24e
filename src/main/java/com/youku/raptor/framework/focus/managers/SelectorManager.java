package com.youku.raptor.framework.focus.managers;

import android.support.annotation.Nullable;
import android.view.View;

import com.youku.raptor.R;
import com.youku.raptor.foundation.utils.Log;
import com.youku.raptor.framework.focus.interfaces.ISelector;

import java.lang.ref.WeakReference;

public class SelectorManager {
    private static final String TAG = "SelectorManager";
    private ISelector mDefaultSelector = null;

    /**
     * Set ISelector that will be set for those views which not set ISelector specifically.
     * @param defaultSelector Set ISelector that will be set for those views which not set ISelector specifically.
     */
    public void setDefaultSelector(@Nullable ISelector defaultSelector) {
        mDefaultSelector = defaultSelector;
    }

    /**
     * Get ISelector that will be set for those views which not set ISelector specifically.
     * @return The default ISelector.
     */
    @Nullable
    public ISelector getDefaultSelector() {
        return mDefaultSelector;
    }

    /**
     * Set the view's specified Selector.
     * @param view The view that need to set Selector.
     * @param selector The Selector that need to be set.
     */
    public static void setSelector(View view, ISelector selector) {
        if (view == null) {
            Log.w(TAG, "setSelector ignore with view is null.");
            return;
        }
        if (selector == null) {
            Log.w(TAG, "setSelector ignore with selector is null.");
            return;
        }

        // Non-focusable views are rejected, so getSelector falls back to the default for them.
        if (!view.isFocusable()) {
            Log.w(TAG, "setSelector ignore with view is not focusable.");
            return;
        }

        // Stored weakly so the tag does not keep the selector alive. The caller must hold a strong
        // reference, or lookups fall back to the default once it is collected.
        view.setTag(R.id.selector_id, new WeakReference<ISelector>(selector));
    }

    /**
     * Get the ISelector that have been set to View.
     * @param view
     * @return View's ISelector. If View not set ISelector, it will return DefaultSelector which maybe null.
     */
    @Nullable
    public ISelector getSelector(View view) {
        if (view == null) {
            Log.w(TAG, "getSelector failed with view is null.");
            return null;
        }

        ISelector selector = null;
        Object object = view.getTag(R.id.selector_id);
        if (object != null && object instanceof WeakReference) {
            WeakReference<Object> weakReference = (WeakReference<Object>) object;
            if (weakReference.get() instanceof ISelector) {
                selector = (ISelector) weakReference.get();
            }
        }

        // Falls back when no selector was set or it has been collected. The result is null if no
        // default is set.
        return selector == null ? mDefaultSelector : selector;
    }

    public void release() {
        if (mDefaultSelector != null) {
            // Only the default selector is released here. Selectors tagged on views are left to
            // their owners.
            mDefaultSelector.release();
        }
    }
}
