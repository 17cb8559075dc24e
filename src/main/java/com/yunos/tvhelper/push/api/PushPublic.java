/*
 * Declares the push-message public types: a listener interface, a per-type handler for opening a
 * message, and the manager interface. The manager covers listeners, handlers, the message list,
 * read state and a pending id. Enums name click sources, open sources and message types.
 * PushmsgType ties each type name to the PushmsgBase subclass that holds its fields, and
 * safeValueOf maps a type string to it without regard to case.
 */
package com.yunos.tvhelper.push.api;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;

public class PushPublic {
    // ===========================================================
    // Inner/Nested Classes
    // ===========================================================

    // ---------------------------------------------------

    /**
     * Listeners implement the callbacks they use: onUpdated when the message list changed (by
     * default it refreshes like onRefreshPushMessage), onReceivePushMessage when a message arrives
     * or is clicked.
     */
    public static interface IPushListener {
        public default void onUpdated() {
            // Passes a null tag, so a listener that only overrides onRefreshPushMessage is
            // refreshed on every update too and must accept a null tag.
            onRefreshPushMessage(null);
        }

        public default void onReceivePushMessage(PushMessageItemBase pushMessageItem, PushmsgType type,
                PushmsgClickSource clickSource, Object tag) {
        }

        public default void onRefreshPushMessage(Object tag) {
        }
    }

    /**
     * Where a pushed message was clicked: the system notification or the app's message list.
     */
    public static enum PushmsgClickSource {
        SYS, APP
    }

    // ---------------------------------------------------

    public static interface IPushmsgHandler {
        public void openMsg(Activity context, PushmsgBase data);
    }

    // ---------------------------------------------------

    public static interface IPushMgr {

        public void registerListener(IPushListener listener);

        public void unregisterListenerIf(IPushListener listener);

        public void registerMsgHandler(PushmsgType msgType, IPushmsgHandler msgHandler);

        public void unregisterMsgHandlerIf(PushmsgType msgType);

        public int getMsgCnt();

        @NonNull
        public PushmsgBase getMsg(String msgId);

        @NonNull
        public PushmsgBase getMsgAt(int index);

        // check if a push msg id is valid
        public boolean isValidMsgId(String msgId);

        @Nullable
        public String takePendingMsgId();

        public void openMsg(Activity context, String msgId, PushmsgOpenSrc src);

        public void setMsgReadIf(String id);

        public int getUnreadMsgCnt();

        public void removeAllMsgIf();
    }

    // ---------------------------------------------------

    public static enum PushmsgOpenSrc {
        SYS_APP_NOTOPEN, SYS_APP_OPEN, APP
    }

    // ---------------------------------------------------

    public enum PushmsgType {

        MOVIE(Pushmsg_movie.class),
        APP(Pushmsg_app.class),
        GAME(Pushmsg_game.class),
        URL(Pushmsg_url.class),
        OPEN_MAINPAGE(Pushmsg_openMainpage.class);

        /**
         * The PushmsgBase subclass that carries this type's extra fields; for example, MOVIE maps
         * to Pushmsg_movie with its movieId.
         */
        public final Class<? extends PushmsgBase> mMsgCls;

        PushmsgType(Class<? extends PushmsgBase> msgCls) {
            AssertEx.logic(null != msgCls);
            mMsgCls = msgCls;
        }

        @Nullable
        public static PushmsgType safeValueOf(String s) {
            if (!StrUtil.isValidStr(s)) {
                return null;
            }

            for (PushmsgType mt : PushmsgType.values()) {
                // Matching ignores case but not spelling: "movie" and "Movie" give MOVIE, while
                // "openMainpage" gives null because the constant is OPEN_MAINPAGE with an
                // underscore.
                if (mt.name().equalsIgnoreCase(s)) {
                    return mt;
                }
            }

            // Unknown names give null here, where valueOf would throw IllegalArgumentException.
            return null;
        }
    }
}
