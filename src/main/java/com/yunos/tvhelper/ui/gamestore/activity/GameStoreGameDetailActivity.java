/*
 * Opens a game detail screen. The static open and openNewTask methods put an id, package name and
 * version number into intent extras, and onCreate reads them back to build a
 * GameStoreGameDetailFragment. onCreate requests the now bar under the same connection conditions
 * as the game center screen. A static stack of parameter records, shared by every instance, holds
 * detail pages: pushHistory adds one, tryRestoreHistory drops the top and reopens the one below
 * it, and showHistroy logs the package names.
 */
package com.yunos.tvhelper.ui.gamestore.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.idc.api.IdcPublic;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.gamestore.fragment.GameStoreGameDetailFragment;
import com.yunos.tvhelper.ui.gamestore.model.GameInfo;

import java.util.Stack;

public class GameStoreGameDetailActivity extends BaseActivity {

    /**
     * 保存进入游戏详情页的参数，支持返回上一页时使用
     */
    private static class GameDetailParameter {
        /**
         * One history entry holds the three values needed to call open again for a page.
         */
        public String mId;
        public String mPakcageName;
        public String mVersionNumber;
    }

    /**
     * Being static, the stack outlives each activity instance and is shared by all of them; the
     * top entry is the most recently pushed page.
     */
    private static Stack<GameDetailParameter> sHistory = new Stack<GameDetailParameter>();


    /**
     * Extras go under appId, packageName and appVersionNumber, the keys onCreate reads back.
     * Because no FLAG_ACTIVITY_NEW_TASK is set, the context must be able to start an activity in
     * its own task, such as an Activity.
     */
    public static void open(final Context context, final String id,
                            final String pakcageName, final String versionNumber, boolean updateHistory) {
        final Intent intent = new Intent(context, GameStoreGameDetailActivity.class);
        intent.putExtra("appId", id);
        intent.putExtra("packageName", pakcageName);
        intent.putExtra("appVersionNumber", versionNumber);
        context.startActivity(intent);
    }

    public static void open(final Context context, final String id) {
        // The single string is passed in the package-name position, with empty strings for the id
        // and the version number.
        open(context, "", id, "", true);
    }

    public static void open(final Context context, GameInfo gameInfo) {
        // A null context or game info is ignored, so no intent is built.
        if(null == context || null == gameInfo) {
            return ;
        }
        // String.valueOf turns the version number into the string that the extras and onCreate
        // expect, whatever its field type.
        open(context, gameInfo.mId, gameInfo.mPackageName, String.valueOf(gameInfo.mVersionNumber), true);
    }

    /***
     * 在新任务中启动游戏详情
     */
    public static void openNewTask(final Context context, final String id,
                            final String pakcageName, final String versionNumber) {
        final Intent intent = new Intent(context, GameStoreGameDetailActivity.class);
        intent.putExtra("appId", id);
        intent.putExtra("packageName", pakcageName);
        intent.putExtra("appVersionNumber", versionNumber);
        // FLAG_ACTIVITY_NEW_TASK lets a context that is not an Activity, such as a service or
        // receiver, start this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These keys must match the ones written by open and openNewTask; a missing extra reads
        // back as null.
        final String appId = getIntent().getExtras().getString("appId");
        final String packageName = getIntent().getExtras().getString("packageName");
        final String appVersionNumber = getIntent().getExtras().getString("appVersionNumber");

        // With no established connection the fragment gets requestNowbar(null), and the method
        // returns before device info is read.
        if (!IdcApiBu.api().idcComm().isEstablished()){
            installFragment(GameStoreGameDetailFragment.create(appId, packageName, appVersionNumber)
                    .requestNowbar(null));
            return;
        }

        final IdcPublic.IdcDevInfo devInfo;
        devInfo = IdcApiBu.api().idcComm().getEstablishedDevInfo();
        // A null device info is treated like a LAN device and gets the now-bar request.
        if ( null == devInfo || devInfo.mDevType == IdcPublic.IdcDevType.LAN){
            installFragment(GameStoreGameDetailFragment.create(appId, packageName, appVersionNumber)
                    .requestNowbar(null));
        } else{
            installFragment(GameStoreGameDetailFragment.create(appId, packageName, appVersionNumber));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 重新打开上一页
     */
    private boolean tryRestoreHistory(){
        // The stack is logged before it changes, so the log shows its state before the pops.
        showHistroy();
        // stack 含有多项，弹出第一项。
        if (sHistory.isEmpty()) {
            return false;
        }
        // The top entry is taken to be the page now showing and is dropped; if it was the only
        // entry, there is nothing to go back to and false is returned.
        sHistory.pop();
        if (sHistory.isEmpty()) {
            return false;
        }
        // The entry below is also popped rather than peeked. The reopened page is not pushed back
        // by open, so the stack shrinks by two for each restore.
        GameDetailParameter parameter =  sHistory.pop();
        if (null == parameter){
            return false;
        }
        open(this, parameter.mId, parameter.mPakcageName, parameter.mVersionNumber,false);
        return true;
    }

    /**
     * Each call adds a new entry on top even if it repeats the current one, so duplicates stack
     * up.
     */
    private static void pushHistory(final String id, final String pakcageName, final String versionNumber){
        GameDetailParameter parameter = new GameDetailParameter();
        parameter.mId = id;
        parameter.mPakcageName = pakcageName;
        parameter.mVersionNumber = versionNumber;
        sHistory.push(parameter);
    }

    private static void showHistroy(){
        final StringBuilder sb = new StringBuilder();
        sb.append("Histroy stack:")
                .append('\n');
        // Iterating a Stack walks from bottom to top, so the log lists the oldest page first.
        for (GameDetailParameter parameter : sHistory){
            sb.append('\t')
                    .append(parameter.mPakcageName)
                    .append('\n');
        }
        LogEx.d(GameStoreGameDetailActivity.class.getSimpleName(), sb.toString());
    }
}
