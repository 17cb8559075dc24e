/*
 * Keeps one process-wide set of developer settings, made by createInst from an AppcfgsBuilder path
 * and dropped by freeInstIf. The constructor reads the file through SharelibCtx, so the shared
 * library context must be set first. It keeps only the JSON object stored under this app's package
 * name. The getters read that object with caller defaults, so a missing file, bad JSON or a
 * missing section all end in defaults.
 */
package com.renretra.tv.lib.ali_tvsharelib.all.appcfgs;

import com.renretra.tv.lib.ali_tvsharelib.SharelibCtx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Developer settings read once from a JSON file: {"<package name>": {"KEY": value, ...}}. Without
 * a readable file, or a section for this package, every getter answers its default.
 */
public class Appcfgs {
    private static Appcfgs mInst;

    private JSONObject mJObj = new JSONObject();

    private String tag() {
        return LogEx.tag(this);
    }

    public static void createInst(AppcfgsBuilder builder) {
        // Only one instance may exist at a time; call freeInstIf before creating another.
        AssertEx.logic(mInst == null);
        AssertEx.logic(builder != null);
        mInst = new Appcfgs(builder);
    }

    public static void freeInstIf() {
        mInst = null;
    }

    public static Appcfgs getInst() {
        AssertEx.logic(mInst != null);
        return mInst;
    }

    public static boolean haveInst() {
        return mInst != null;
    }

    private Appcfgs(AppcfgsBuilder builder) {
        AssertEx.logic("no file path", StrUtil.isValidStr(builder.mFilePath));
        String cfg = StrUtil.readStringFromFile(SharelibCtx.ctx(), builder.mFilePath);
        if (StrUtil.isValidStr(cfg)) {
            String pkg = SharelibCtx.ctx().getPackageName();
            try {
                // optJSONObject answers null both for a missing package key and for a value that
                // is not an object, so both cases take the else branch.
                JSONObject section = new JSONObject(cfg).optJSONObject(pkg);
                if (section != null) {
                    mJObj = section;
                } else {
                    LogEx.i(tag(), "no cfg for " + pkg);
                }
            } catch (JSONException e) {
                // On bad JSON mJObj stays the empty object it started as.
                LogEx.w(tag(), "invalid cfg file: " + e.toString());
            }
        }
        LogEx.i(tag(), "cfg: " + mJObj);
    }

    public boolean getBoolean(String key, boolean def) {
        return mJObj.optBoolean(key, def);
    }

    public String getString(String key, String def) {
        // A present value that is not a string comes back as its string form rather than def.
        return mJObj.optString(key, def);
    }

    public boolean isDevMode() {
        return getBoolean("DEV_MODE", false);
    }
}
