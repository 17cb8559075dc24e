/*
 * Declares the callback PermissionObserver uses to report permission changes.
 */
package com.renretra.tv.lib.ali_tvsharelib.all.permission;

public class PermissionDef {
    /** Called when a permission may have been granted or revoked. */
    public interface IPermissionChangeListener {
        void onPermissionChanged();
    }
}
