/*
 * Checks this app's runtime permissions through the shared library context. The list form answers
 * true only when each entry is granted and stops at the first that is not.
 */
package com.renretra.tv.lib.ali_tvsharelib.all.permission;

import android.content.pm.PackageManager;
import android.os.Build;

import com.renretra.tv.lib.ali_tvsharelib.SharelibCtx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;

import java.util.List;

public class PermissionUtil {
    /** Before API 23 every declared permission is granted at install. */
    public static boolean isGranted(String permission) {
        AssertEx.logic(StrUtil.isValidStr(permission));
        // No runtime check is made below API 23, so this answers true even for a permission the
        // app never declared.
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        return PackageManager.PERMISSION_GRANTED == SharelibCtx.ctx().checkSelfPermission(permission);
    }

    /** Whether every one of them is granted. */
    public static boolean isGranted(List<String> permissions) {
        AssertEx.logic(permissions != null);
        // An empty list answers true.
        for (String permission : permissions) {
            if (!isGranted(permission)) {
                return false;
            }
        }
        return true;
    }
}
