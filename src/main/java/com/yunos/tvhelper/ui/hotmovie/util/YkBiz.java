package com.yunos.tvhelper.ui.hotmovie.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.api.UiH5Public;
import com.yunos.tvhelper.ui.app.ut.AppUt;

public class YkBiz {
    public static void openYouku(Activity activity, final String vid) {
        AssertEx.logic(null != activity);

        // An invalid vid does nothing at all, without the browser fallback.
        if (StrUtil.isValidStr(vid)) {
            String url = "youku://play?source=android_tvhelper&vid=" + vid;
            final Uri uri = Uri.parse(url);
            if (null == uri) {
                LogEx.e("", "parse uri failed");
                return;
            }

            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW)
                        .setData(uri)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                // The open is recorded only after startActivity returns without throwing.
                AppUt.commitOpenUri(uri, "youku_vid");
            } catch (Exception e) {
                LogEx.e("", "ActivityNotFoundException: " + e);
                UiApiBu.h5().openBrowser(activity, new UiH5Public.UiH5Opt(
                        "https://m.youku.com/download?source=android_tvhelper")
                        .setForceClose());
            }
        }
    }
}
