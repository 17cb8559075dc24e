package com.youku.raptor.framework.focus.managers;

import android.view.View;

import com.youku.raptor.R;
import com.youku.raptor.foundation.utils.Log;
import com.youku.raptor.framework.focus.params.FocusParams;

public class FocusParamManager {
    private static final String TAG = "FocusParamManager";
    private FocusParams mDefaultFocusParams = null;

    /**
     * Starts non-null, so getFocusParam has a fallback until setDefaultFocusParams(null) is
     * called.
     */
    public FocusParamManager() {
        // Create a default params.
        mDefaultFocusParams = new FocusParams();
    }

    /**
     * Get default FocusParams that will be set for those views which not set FocusParams specifically.
     * @return Default FocusParams
     */
    public FocusParams getDefaultParams() {
        return mDefaultFocusParams;
    }

    /**
     * Set default FocusParams that will be set for those views which not set FocusParams specifically.
     * @param defaultFocusParams
     */
    public void setDefaultFocusParams(FocusParams defaultFocusParams) {
        mDefaultFocusParams = defaultFocusParams;
    }


    /**
     * Set the view's specified FocusParams.
     * @param view Which need to set FocusParams.
     * @param focusParams The FocusParams that need to be set.
     */
    public static void setFocusParam(View view, FocusParams focusParams) {
        if (view != null && focusParams != null) {
            // Non-null but non-focusable views are ignored silently, with no tag written.
            if (view.isFocusable()) {
                if (view == null) {
                    Log.w(TAG, "setFocusParam ignore with view is null.");
                    return;
                }
                if (focusParams == null) {
                    Log.w(TAG, "setFocusParam ignore with focusParams is null.");
                    return;
                }
                if (!view.isFocusable()) {
                    Log.w(TAG, "setFocusParam ignore with view is not focusable.");
                    return;
                }

                view.setTag(R.id.focus_params_id, focusParams);
            }
        }
    }

    public FocusParams getFocusParam(View view) {
        if (view == null) {
            Log.w(TAG, "getFocusParam failed with view is null.");
            return null;
        }

        Object object = view.getTag(R.id.focus_params_id);
        if (object != null) {
            if (object instanceof FocusParams) {
                return (FocusParams)object;
            }
        }

        // Views with no params of their own share this one default instance. Changing it changes
        // them all.
        return mDefaultFocusParams;
    }

    public FocusParams obtainFocusParam(View view) {
        if (view != null) {
            // Non-focusable or null views get null, even when a default exists.
            if (view.isFocusable()) {
                FocusParams params = null;
                params = getFocusParam(view);

                if (params == null || params == mDefaultFocusParams) {
                    params = new FocusParams(mDefaultFocusParams);
                    setFocusParam(view, params);
                }

                return params;
            }
        }

        return null;
    }

    public void release() {
    }
}
