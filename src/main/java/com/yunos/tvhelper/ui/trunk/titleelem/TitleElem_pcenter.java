package com.yunos.tvhelper.ui.trunk.titleelem;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.account.api.AcctApiBu;
import com.yunos.tvhelper.account.api.AcctPublic;
import com.yunos.tvhelper.acctyk.api.AcctykApiBu;
import com.yunos.tvhelper.acctyk.api.AcctykPublic;
import com.yunos.tvhelper.push.api.PushApiBu;
import com.yunos.tvhelper.push.api.PushMessageItemBase;
import com.yunos.tvhelper.push.api.PushPublic;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.ui.app.UiAppDef;
import com.yunos.tvhelper.ui.app.misc.AcctAvatar;
import com.yunos.tvhelper.ui.app.uielem.titlebar.BaseTitleElem;
import com.yunos.tvhelper.ui.app.view.ReddotContainer;
import com.yunos.tvhelper.ui.trunk.R;
import com.yunos.tvhelper.ui.trunk.mainpage_combo.MainpageComboFragment;
import com.yunos.tvhelper.utils.glide.GlideCircleTransform;

/**
 * Title element showing the account avatar inside a red-dot container. A tap opens the
 * personal-center drawer of the home combo page.
 */
public class TitleElem_pcenter extends BaseTitleElem
{
    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        return inflater.inflate(R.layout.titleelem_pcenter, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The avatar view is sized to the placeholder drawable's intrinsic size, so the loaded
        // image and the placeholder fill the same box.
        Drawable d = getResources().getDrawable(R.mipmap.ic_avatar_title);

        // The ReddotContainer's first child must be the avatar ImageView.
        mAvatarImgView = ((ImageView) view(ReddotContainer.class).getChildAt(0));

        mAvatarImgView.getLayoutParams().width = d.getIntrinsicWidth();
        mAvatarImgView.getLayoutParams().height = d.getIntrinsicHeight();
        view(ReddotContainer.class).setOnClickListener(mClickListener);

        // The avatar is reloaded only when one of these login callbacks fires.
        AcctApiBu.api().tbLogin().registerLoginListener(mTbLoginStatListener);
        AcctykApiBu.api().ykLogin().registerLoginListener(mYkLoginStatListener);

        PushApiBu.api().registerPushListener(mPushListener, null);
        // Sets the dot from the current unread state right away.
        mPushListener.onRefreshPushMessage(null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // All listeners are removed before mAvatarImgView is cleared, so later callbacks cannot
        // reach the null view.
        PushApiBu.api().unregisterPushListener(mPushListener, null);

        AcctykApiBu.api().ykLogin().unregisterLoginListenerIf(mYkLoginStatListener);
        AcctApiBu.api().tbLogin().unregisterLoginListenerIf(mTbLoginStatListener);

        mAvatarImgView = null;
    }

    private void updateAcctInfo()
    {
        // mAvatarImgView is null without a view.
        if (!stat().haveView()) {
            return;
        }

        String img = null;

        // The yk avatar takes precedence over the tb one. img stays null when neither is logged
        // in.
        if (AcctykApiBu.api().ykLogin().isLogined()) {
            img = AcctykApiBu.api().ykLogin().getLoginParams().avatarLarge;
        } else if (AcctApiBu.api().tbLogin().isLogined()) {
            img = AcctApiBu.api().tbLogin().getLoginParams().headPicLink;
        }

        // The disk cache is off, so only the memory cache and the avatar signature decide reuse.
        // CenterCrop fills the box before the circle transform cuts it round. dontAnimate swaps
        // from the placeholder without a fade.
        Glide.with(getContext())
                .load(img)
                .signature(AcctAvatar.getAvatarGlideSig(UiAppDef.AvatarAcctType.HYBRID))
                .placeholder(R.mipmap.ic_avatar_title)
                .transform(new CenterCrop(LegoApp.ctx()), new GlideCircleTransform())
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(mAvatarImgView)
        ;
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!stat().haveView()) {
                return;
            }

            SupportApiBu.api().ut().ctrlClicked("pcenter");
            // Requires the hosting page to be a MainpageComboFragment. openLeftDrawer does nothing
            // once that page's view is gone.
            page().page(MainpageComboFragment.class).openLeftDrawer();
        }
    };

    private AcctPublic.ITbLoginStatListener mTbLoginStatListener = new AcctPublic.ITbLoginStatListener() {
        @Override
        public void onTbLoginStatChanged(AcctPublic.TbLoginStatChangeReason emReason) {
            updateAcctInfo();
        }
    };

    private AcctykPublic.IYkLoginStatListener mYkLoginStatListener = new AcctykPublic.IYkLoginStatListener() {
        @Override
        public void onYkLoginStatChanged(AcctykPublic.YkLoginStatChangeReason emReason) {
            updateAcctInfo();
        }
    };

    private PushPublic.IPushListener mPushListener = new PushPublic.IPushListener() {
        @Override
        public void onReceivePushMessage(PushMessageItemBase aPushMessageItem, PushPublic.PushmsgType aType, PushPublic.PushmsgClickSource aClickSource, Object aTag) {
            refreshMsgFlag();
        }

        @Override
        public void onRefreshPushMessage(Object aTag) {
            refreshMsgFlag();
        }

        // Push callbacks can arrive while this element has no view.
        private void refreshMsgFlag() {
            if (!stat().haveView()) {
                return;
            }

            if (PushApiBu.api().isExistsUnReadPushMessages()) {
                view(ReddotContainer.class).showReddot();
            } else {
                view(ReddotContainer.class).hideReddot();
            }
        }
    };

    private ImageView mAvatarImgView;
}
