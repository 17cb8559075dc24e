/*
 * Keeps a singleton cache that maps package names to numeric app types, filled by asynchronous
 * mtop queries. fetchAppTypeList and fetchAppType each build one request carrying device and
 * client data and a JSON array of package names. One shared listener merges every successful
 * response into the map. getAppType reads the map and falls back to AsCfg.MYAPPS_APP_ALL for
 * packages it has not seen. Only the list fetch stores a completion callback; it is called once,
 * then cleared, and marks the game fetch as finished. freeInstIf cancels outstanding requests
 * through that same listener.
 */
package com.yunos.tvhelper.ui.appstore.provide;

import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.yunos.lego.LegoApp;
import com.yunos.tv.appstore.idc.pojo.AppInfo;
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.ui.appstore.data.AppInfoWithTypeDO;
import com.yunos.tvhelper.ui.appstore.mtop.MtopTaGetAppTypeReq;
import com.yunos.tvhelper.ui.appstore.mtop.MtopTaGetAppTypeResp;
import com.yunos.tvhelper.ui.appstore.util.AsCfg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyAppTypesManager {
    public static MyAppTypesManager mInst = null;

    private HashMap<String, Integer> mAppsTypeMap = new HashMap<String, Integer>();
    private boolean mIsGameFetchFinished = false;

    public static void createInst() {
        mInst = new MyAppTypesManager();
    }

    public static MyAppTypesManager getInst() {
        return mInst;
    }

    public static boolean haveInst() {
        return (null != mInst);
    }

    /**
     * Clears mInst before closing, so getInst already returns null while the old instance cancels
     * its requests.
     */
    public static void freeInstIf() {
        if (null != mInst) {
            MyAppTypesManager bak = mInst;
            mInst = null;
            bak.closeObj();
        }
    }

    private void closeObj() {
        SupportApiBu.api().mtop().cancelReqIf(mMtopListener);
    }

    /**
     * Returns the combined type value stored by updateAppTypeInfo, or the generic type when the
     * package is unknown.
     */
    public int getAppType(String packageName) {
        int res = 0;
        if (!mAppsTypeMap.containsKey(packageName)) {
            // no type information for the package: fall back to the generic type
            res = AsCfg.MYAPPS_APP_ALL;
        } else {
            res = mAppsTypeMap.get(packageName);
        }

        return res;
    }

    public boolean isGameFetchFinished() {
        return mIsGameFetchFinished;
    }

    public void fetchAppTypeList(List<AppInfo> appList, GameListFetchListener listener) {
        List<String> packNameList = new ArrayList<String>();

        for (int i = 0; i < appList.size(); ++i) {
            packNameList.add(appList.get(i).packageName);
        }

        // Replaces any listener still waiting from an earlier list fetch; only the latest one gets
        // onComletion.
        mGameListFetchListener = listener;
        sendMtopFetchAppsType(packNameList);
    }

    /**
     * Registers no completion listener and does not change mIsGameFetchFinished by itself.
     */
    public void fetchAppType(AppInfo appInfo){
        List<String> packNameList = new ArrayList<String>();
        packNameList.add(appInfo.packageName);
        sendMtopFetchAppsType(packNameList);
    }

    private void sendMtopFetchAppsType(List<String> nameList) {
        MtopTaGetAppTypeReq req = new MtopTaGetAppTypeReq();

        // The device uuid is sent only while a device connection is established; otherwise the
        // system map carries just the client fields.
        if (IdcApiBu.api().idcComm().getEstablishedDevInfo() != null) {
            req.system.put("uuid", IdcApiBu.api().idcComm().getEstablishedDevInfo().mDevUuid);
        }

        req.system.put("clientType", "android_tvhelper");
        req.system.put("clientVersion", "" + LegoApp.verCode());

        // The package names go as one JSON array string, for example ["a.b","c.d"].
        req.params.put("packageList", JSON.toJSONString(nameList));

        SupportApiBu.api().mtop().sendReq(req, MtopTaGetAppTypeResp.class, mMtopListener);
    }

    /**
     * One listener instance serves every request, which is what lets closeObj cancel all of them
     * with a single cancelReqIf call. Failures are ignored, so the map stays unchanged and any
     * pending completion listener keeps waiting.
     */
    private MtopPublic.IMtopListener<MtopTaGetAppTypeResp> mMtopListener = new MtopPublic.IMtopListener<MtopTaGetAppTypeResp>() {
        @Override
        public void onMtopSucc(MtopPublic.MtopBaseReq mtopReq, @NonNull MtopTaGetAppTypeResp mtopRespDo, MtopPublic.MtopDataSource emSource) {
            updateAppTypeInfo(mtopRespDo);
        }

        @Override
        public void onMtopFailed(MtopPublic.MtopBaseReq mtopReq, MtopPublic.MtopErr emErr) {

        }
    };

    private void updateAppTypeInfo(MtopTaGetAppTypeResp resp) {
        AppInfoWithTypeDO aInfo;
        ArrayList<AppInfoWithTypeDO> list = resp.result.appInfoList;

        for (int i = 0; i < list.size(); ++i) {
            aInfo = list.get(i);
            String pakcage = aInfo.packageName;
            String typeStr = aInfo.appType;
            String sourceTypeStr = aInfo.sourceType;

            // Both fields must be decimal integer strings; Integer.parseInt throws
            // NumberFormatException otherwise.
            int typeNum = Integer.parseInt(typeStr);
            int sourceTpeNum = Integer.parseInt(sourceTypeStr);

            // The two numbers are merged by bitwise OR, for example 2 | 16 = 18.
            int type = typeNum | sourceTpeNum;

            // The first type recorded for a package is kept; later responses never overwrite it.
            if (!mAppsTypeMap.containsKey(pakcage)) {
                mAppsTypeMap.put(pakcage, type);
            }
        }

        // The callback runs after the map is filled, so it can already read the new types. It is
        // then dropped so it fires only once.
        if (mGameListFetchListener != null) {
            mGameListFetchListener.onComletion();
            mIsGameFetchFinished = true;
            mGameListFetchListener = null;
        }
    }

    public interface GameListFetchListener {
        void onComletion();
    }

    private GameListFetchListener mGameListFetchListener = null;
}
