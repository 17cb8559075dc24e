/*
 * Builds a Glide cache signature for the avatar of the account that the given type selects, so a
 * changed login yields a different signature and forces a fresh image load. The key joins the
 * avatar URL and the account id with a tilde.
 */
package com.yunos.tvhelper.ui.app.misc;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.signature.StringSignature;
import com.yunos.tvhelper.account.api.AcctApiBu;
import com.yunos.tvhelper.acctyk.api.AcctykApiBu;
import com.yunos.tvhelper.ui.app.UiAppDef;

public class AcctAvatar {

    public static Key getAvatarGlideSig(UiAppDef.AvatarAcctType emType) {
        String str = "";

        final boolean needYk = UiAppDef.AvatarAcctType.YOUKU == emType || UiAppDef.AvatarAcctType.HYBRID == emType;
        final boolean needTb = UiAppDef.AvatarAcctType.TAOBAO == emType || UiAppDef.AvatarAcctType.HYBRID == emType;

        // For HYBRID, a logged-in Youku account wins, and Taobao is used only when Youku is not
        // logged in.
        if (needYk && AcctykApiBu.api().ykLogin().isLogined()) {
            str = AcctykApiBu.api().ykLogin().getLoginParams().avatarLarge + "~"
                    + AcctykApiBu.api().ykLogin().getLoginParams().id;
        } else if (needTb && AcctApiBu.api().tbLogin().isLogined()) {
            str = AcctApiBu.api().tbLogin().getLoginParams().headPicLink + "~"
                    + AcctApiBu.api().tbLogin().getLoginParams().userId;
        }

        return new StringSignature(str);
    }
}
