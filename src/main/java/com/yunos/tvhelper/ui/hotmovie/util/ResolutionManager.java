/*
 * Maps playback resolution codes to numeric levels and localized display names, keeps a per-show
 * resolution choice in memory, and saves the last used resolution in shared preferences. A single
 * instance lives in the static slot that createInst sets and freeInst releases. getInst returns
 * null before creation or after release, so callers can check haveInst first. The numeric keys of
 * mDefinitonMap match the mResolution values of ResolutionCode, so a number from
 * getProjResolutionCode can be turned into a display name with getRealShowDefinition.
 */
package com.yunos.tvhelper.ui.hotmovie.util;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.ui.hotmovie.R;
import com.yunos.tvhelper.utils.sharedpreference.SpMgr;

import java.util.HashMap;

public class ResolutionManager {
    /**
     * Keys are the strings "0" to "4", matching ResolutionCode.mResolution, and values are display
     * names.
     */
    private HashMap<String, String> mDefinitonMap = new HashMap<>();
    /**
     * Holds a resolution code per show id; freeInst empties it.
     */
    public HashMap<String, String> mProgramResMap = new HashMap<>();

    public static ResolutionManager mInst;

    /**
     * Replaces any existing instance without clearing that instance's map.
     */
    public static ResolutionManager createInst() {
        mInst = new ResolutionManager();
        return mInst;
    }

    public static ResolutionManager getInst() {
        return mInst;
    }

    public static boolean haveInst() {
        return (null != mInst);
    }

    public static void freeInst() {
        if (null != mInst) {
            ResolutionManager tmp = mInst;
            // The slot is cleared before the map, so getInst stops handing out the instance being
            // released.
            mInst = null;
            tmp.mProgramResMap.clear();
        }
    }

    public ResolutionManager() {
        mDefinitonMap.put("0", LegoApp.ctx().getString(R.string.resolution_liuchang));
        mDefinitonMap.put("1", LegoApp.ctx().getString(R.string.resolution_qingxi));
        mDefinitonMap.put("2", LegoApp.ctx().getString(R.string.resolution_gaoqing));
        mDefinitonMap.put("3", LegoApp.ctx().getString(R.string.resolution_chaoqing));
        mDefinitonMap.put("4", LegoApp.ctx().getString(R.string.resolution_4k));
    }

    /**
     * Display names are read from the app context when the enum is first used, so LegoApp.ctx()
     * must be ready by then.
     */
    public enum ResolutionCode {
        FLVHD(0, "flvhd", LegoApp.ctx().getString(R.string.resolution_liuchang)),
        HD(1, "hd", LegoApp.ctx().getString(R.string.resolution_qingxi)),
        HD1(2, "hd2", LegoApp.ctx().getString(R.string.resolution_gaoqing)),
        HD2(3, "hd3", LegoApp.ctx().getString(R.string.resolution_chaoqing)),
        HD3(4, "hd4", LegoApp.ctx().getString(R.string.resolution_4k));

        public int mResolution;
        public String mResolutionCode;
        public String mShowResolution;

        ResolutionCode(int resolution, String resolutionCode, String showResolution) {
            mResolution = resolution;
            mResolutionCode = resolutionCode;
            mShowResolution = showResolution;
        }
    }

    public String getRealShowDefinition(String key) {
        return mDefinitonMap.get(key);
    }

    public String getResolution(String showId) {
        if (mProgramResMap.containsKey(showId)) {
            return mProgramResMap.get(showId);
        } else {
            return null;
        }
    }

    public void putResolution(String showId, String resolutionCode) {
        mProgramResMap.put(showId, resolutionCode);
    }

    /**
     * 根据code获取清晰度中的数字表示
     */
    public int getProjResolutionCode(String resCode) {
        // Falls back to 0 when no code matches. For example, "hd2" yields 2, while "xyz" or null
        // yields 0.
        int resolution = ResolutionCode.FLVHD.mResolution;
        for (ResolutionCode resolutionCode : ResolutionCode.values()) {
            if (resolutionCode.mResolutionCode.equals(resCode)) {
                resolution = resolutionCode.mResolution;
                break;
            }
        }
        return resolution;
    }

    /**
     * 缓存上次播放的清晰度
     */
    public void saveLastResolution(final String lastRes) {
        if (!StrUtil.isValidStr(lastRes)) {
            return;
        }
        // Writes only when no value is stored or the stored one differs, so saving "hd" over a
        // stored "hd" is skipped.
        final String localLastRes = getLastResolution();
        if (!StrUtil.isValidStr(localLastRes)) {
            SpMgr.getInst().foreverSp().edit()
                    .putString("resolution", lastRes)
                    .apply();
        } else {
            if (!localLastRes.equals(lastRes)) {
                SpMgr.getInst().foreverSp().edit()
                        .putString("resolution", lastRes)
                        .apply();
            }
        }
    }

    public String getLastResolution() {
        // Returns an empty string when nothing has been saved.
        return SpMgr.getInst().foreverSp().getString("resolution", "");
    }
}
