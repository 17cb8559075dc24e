/*
 * Callback that login handlers use to close the login guide page.
 */
package com.youku;

public interface LoginDismissListener {
    void dismissLoginGuidePage();
}
