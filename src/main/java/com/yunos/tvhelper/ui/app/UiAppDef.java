/*
 * Gathers the UI layer's shared constants, enums, small parameter classes and callback interfaces
 * in one holder, with only a few helpers of its own. Several enums carry data: online config keys
 * hold default strings, avatar styles and op business types hold drawable resource ids, and fonts
 * hold font file names. FragmentStat lists a fragment's lifecycle in order so its predicates can
 * compare ordinals. OpBizType.safeValueOf maps a name to a type without throwing.
 */
package com.yunos.tvhelper.ui.app;

import android.content.res.Configuration;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.ui.app.activity.BaseFragment;
import com.yunos.tvhelper.ui.app.op.OpDef;
import com.yunos.tvhelper.ui.app.permission.BasePermissionActivity;
import com.yunos.tvhelper.ui.app.qrcode.BaseQrcodeProcessor;

import java.io.Serializable;
import java.util.List;

public class UiAppDef {

    /**
     * Equals the top of the 0 to 10000 range that Android Drawable levels use.
     */
    public static final int DRAWABLE_LEVEL = 10000;
    public static final String DEV_ABILITY_ONLINE_PROJ = "online_proj";
    public static final int SCROLLER_CONST = 1000;


    public enum PageBgType {TRANSPARENT, FROST_GLASS}


    public enum TitlebarDividerStyle {DEFAULT, NO_DIVIDER};


    public enum TitlebarStyle {DEFAULT, DARK}


    public enum TitlebarSize {DEFAULT, LARGE}


    public enum NowbarMode {NORMAL, DEV_BIZ_LOCKED}


    /**
     * Supplies the timing and radius parameters of a ripple animation and draws each ripple.
     * drawRipple receives the ripple's index, its alpha and its current radius.
     */
    public interface IDrawRipplePlugin {
        void onStart();
        void onStop();
        int animDuration();
        int innerR();
        int maxR();
        int step();
        void drawRipple(Canvas canvas, int index, float alpha, int ripR);
    }


    /**
     * Serializable, so it can travel in an Intent or Bundle. The mode defaults to NORMAL, and
     * setMode asserts a non-null mode and returns this for chaining, so a default instance prints
     * "[mode: NORMAL]".
     */
    public static class NowbarParam implements Serializable {
        public NowbarMode mMode = NowbarMode.NORMAL;


        public NowbarParam setMode(NowbarMode mode) {
            AssertEx.logic(null != mode);
            mMode = mode;
            return NowbarParam.this;
        }


        @Override
        public String toString() {
            return "[" + "mode: " + mMode + "]";
        }
    }


    public interface IOnlineCfgsListener {
        void onOnlineCfgsReady();
    }


    /**
     * Each key carries its fallback value as text. ENABLE_LOCAL_APP_INSTALL holds the string
     * "false", not a boolean, so readers must parse it.
     */
    public enum OnlineCfgKey {
        ENABLE_LOCAL_APP_INSTALL("false"),
        LOCAL_APP_INSTALL_SEARCH_URL(""),
        ;

        public final String mDefValue;

        OnlineCfgKey(String defValue) {mDefValue = defValue;}
    }


    public enum AvatarAcctType {TAOBAO, YOUKU, HYBRID}


    /**
     * Each style carries the drawable resource id of its default avatar image.
     */
    public enum AvatarStyle {
        DEFAULT(R.mipmap.ic_avatar),
        DARK(R.mipmap.ic_avatar_dark)
        ;

        public int mDefaultAvatar;

        AvatarStyle(int def) {mDefaultAvatar = def;}
    }


    /**
     * The predicates below compare ordinals, so the constants must stay in lifecycle order.
     * Inserting a state shifts every later check. Example: VIEW_CREATED has ordinal 3, so
     * isCreated() is true (3 >= 2) and isResumed() is false (3 < 4).
     */
    public enum FragmentStat {
        IDLE,              // 此时对应的 fragment 还没有 attach 到 activity
        ATTACHED,          // onAttach 之后 onCreate 之前
        CREATED,           // onCreate 之后 onCreateView 之前
        VIEW_CREATED,      // onViewCreated 之后 onResume 之前
        RESUMED,           // onResume 之后 onPause 之前
        ;

        /**
         * Steps back one ordinal, so RESUMED.prevStat() is VIEW_CREATED. IDLE has no predecessor;
         * if the assertion lets the call continue, values()[-1] throws
         * ArrayIndexOutOfBoundsException.
         */
        public FragmentStat prevStat() {
            AssertEx.logic("have no prev stat", ordinal() > 0);
            return values()[ordinal() - 1];
        }


        /**
         * True from ATTACHED onward, so it stays true in CREATED, VIEW_CREATED and RESUMED.
         */
        public boolean isActivityAttached() {return ordinal() >= ATTACHED.ordinal();}


        public boolean isCreated() {return ordinal() >= CREATED.ordinal();}


        public boolean haveView() {return ordinal() >= VIEW_CREATED.ordinal();}


        public boolean isResumed() {return ordinal() >= RESUMED.ordinal();}
    }


    public enum PermissionUiOp {CANCEL, NEXT, RETRY}


    /**
     * getExpectedPermissions lists the permissions to request. The other callbacks each receive
     * the permission activity, and onFinished also gets the overall grant result plus any custom
     * arguments.
     */
    public interface IPermissionReq {
        List<String> getExpectedPermissions();
        void onShowPermissionRationale(BasePermissionActivity aty, String permission);
        void onPermissionDenied(BasePermissionActivity aty, String permission);
        void onFinished(BasePermissionActivity aty, boolean granted, Object... custom);
    }


    public interface IDevAbilityListener {
        void onDevAbilityUpdated();
    }


    /**
     * Each font carries a file name; every constant except DEFAULT names a .ttf file.
     */
    public enum AppFont {
        DEFAULT(""),
        DIN_OFFC_PRO("DINOffcPro.ttf"),
        FZ_FENG_YA_SONG("FZFengYaSong.ttf"),
        ;

        public final String mPath;

        AppFont(String path) {mPath = path;}
    }


    /**
     * Keys of the app's private qrcodes, "tvhelper://<key>/<data>"; a key matches its name in any
     * case.
     */
    public enum PrivQrcodeKey {IDC_DIAG, WEEX_URL}


    public interface IPrivQrcodeProcessor {
        void handlePrivQrcode(PrivQrcodeKey key, String data);
    }


    public interface IOnQrcodeProcessed {
        void onQrcodeProcessed(BaseQrcodeProcessor processor, boolean justNotify);
    }


    public interface IFragmentEvtListener {
        void onFragmentViewCreated(BaseFragment fragment);
        void onFragmentResume(BaseFragment fragment);
        void onFragmentPause(BaseFragment fragment);
        void onFragmentDestroyView(BaseFragment fragment);
    }


    /**
     * Adds a save-state callback that must be implemented and a configuration-change callback with
     * an empty default, so implementers may skip the latter.
     */
    public interface IFragmentEvtListenerEx extends IFragmentEvtListener {
        void onFragmentSaveStateToActivity(BaseFragment fragment, @NonNull Bundle outState);
        default void onFragmentConfigurationChanged(BaseFragment fragment, Configuration newConfig) {
        }
    }


    /**
     * Each business type carries a default image resource. Video types share the movie image, game
     * types the game image, app types and the center/search/setting/picker/phone types the app
     * image, and URL types the generic image.
     */
    public enum OpBizType {
        URL(R.mipmap.ic_default_image),
        WEEX_URL(R.mipmap.ic_default_image),
        VIDEO_DETAIL(R.mipmap.ic_default_movie),
        VIDEO_LIST(R.mipmap.ic_default_movie),
        GAME_DETAIL(R.mipmap.ic_default_game),
        GAME_LIST(R.mipmap.ic_default_game),
        APP_DETAIL(R.mipmap.ic_default_app),
        APP_LIST(R.mipmap.ic_default_app),
        LOGIN_CENTER(R.mipmap.ic_default_app),
        MSG_CENTER(R.mipmap.ic_default_app),
        HISTORY_CENTER(R.mipmap.ic_default_app),
        COLLECT_CENTER(R.mipmap.ic_default_app),
        SEARCH(R.mipmap.ic_default_app),
        SETTING(R.mipmap.ic_default_app),
        DEV_PICKER(R.mipmap.ic_default_app),
        PHONE_APP(R.mipmap.ic_default_app),
        ;

        public int mDefaultImgResId;


        OpBizType(int resId) {
            mDefaultImgResId = resId;
        }


        /**
         * Returns null instead of throwing for a name that fails StrUtil.isValidStr or matches no
         * constant. valueOf is case-sensitive, so "VIDEO_DETAIL" yields VIDEO_DETAIL but
         * "video_detail" yields null.
         */
        @Nullable
        public static OpBizType safeValueOf(String name) {
            try {
                if (StrUtil.isValidStr(name)) {
                    return valueOf(name);
                }
            } catch (IllegalArgumentException e) {
                // do nothing
            }
            return null;
        }
    }


    /**
     * Plain data holder with public mutable fields; until set, the objects are null and ratio is
     * 0.
     */
    public static class OpCellParam {
        public OpBizType bizType;
        public String title;
        public int ratio;
        public String mark;
        public String description;

        public OpDef.OpUtParam ut;
        public String img;
        public String extra;
    }

}
