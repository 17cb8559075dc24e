/*
 * A bundle that provides the game store UI API. On creation it records the app version and
 * registers a handler for GAME push messages, which it unregisters on destroy. open starts the
 * store activity from the caller's activity. openDetail and an opened game push both lead to the
 * detail screen for a package name.
 */
package com.yunos.tvhelper.ui.gamestore;

import android.app.Activity;
import android.content.Intent;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;
import com.yunos.lego.LegoBundle;
import com.yunos.tvhelper.push.api.PushApiBu;
import com.yunos.tvhelper.push.api.PushPublic;
import com.yunos.tvhelper.push.api.PushmsgBase;
import com.yunos.tvhelper.push.api.Pushmsg_game;
import com.yunos.tvhelper.ui.api.IUiApi_gamestore;
import com.yunos.tvhelper.ui.gamestore.activity.GameStoreActivity;
import com.yunos.tvhelper.ui.gamestore.activity.GameStoreGameDetailActivity;

// game store will receive game push message
class UiGamestoreBu extends LegoBundle implements IUiApi_gamestore {

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    protected void onBundleCreate() {
        UIGamestoreConfig.updateAppVersion(LegoApp.ctx());

        PushApiBu.api().mgr().registerMsgHandler(PushPublic.PushmsgType.GAME, mPushmsgHandler);
    }

    @Override
    protected void onBundleDestroy() {
        // Unregistering goes by message type only, so no handler reference is passed.
        PushApiBu.api().mgr().unregisterMsgHandlerIf(PushPublic.PushmsgType.GAME);
    }

    @Override
    public void open(Activity from) {
        Intent intent = new Intent(from, GameStoreActivity.class);
        from.startActivity(intent);
    }

    @Override
    public void openDetail(Activity from, String pkg) {
        GameStoreGameDetailActivity.open(from, pkg);
    }

    private PushPublic.IPushmsgHandler mPushmsgHandler = new PushPublic.IPushmsgHandler() {
        @Override
        public void openMsg(Activity from, PushmsgBase msg) {
            // The handler is registered only for the GAME type, so the message is cast to
            // Pushmsg_game, and its pkg field picks the detail page.
            Pushmsg_game msg_game = (Pushmsg_game) msg;

            openDetail(from, msg_game.pkg);
        }
    };
}
