/*
 * Shows a circular account avatar for a Youku, Taobao or hybrid account and keeps it current as
 * logins change. Layout attributes pick the account type and the style at construction, and
 * onFinishInflate inflates the inner image view and sizes it to the style's placeholder. As a
 * fragment event listener, it registers with both login services when the fragment view is created
 * and unregisters when that view is destroyed. Each login callback reloads the image through
 * updateAvatar. Every load goes through Glide with center crop, a circle transform and no disk
 * cache.
 */
package com.yunos.tvhelper.ui.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.account.api.AcctApiBu;
import com.yunos.tvhelper.account.api.AcctPublic;
import com.yunos.tvhelper.acctyk.api.AcctykApiBu;
import com.yunos.tvhelper.acctyk.api.AcctykPublic;
import com.yunos.tvhelper.ui.app.UiAppDef;
import com.yunos.tvhelper.ui.app.activity.BaseFragment;
import com.yunos.tvhelper.ui.app.R;
import com.yunos.tvhelper.ui.app.misc.AcctAvatar;
import com.yunos.tvhelper.utils.glide.GlideCircleTransform;

public class AvatarView extends FrameLayout implements UiAppDef.IFragmentEvtListenerEx {

    private String tag() {
        return LogEx.tag(this);
    }

    /**
     * Stays null until the avatarAcctType attribute or setAvatarAcctType sets it; with null,
     * neither account matches in updateAvatar, so the URL stays null.
     */
    private UiAppDef.AvatarAcctType mAcctType;
    private UiAppDef.AvatarStyle mAvatarStyle = UiAppDef.AvatarStyle.DEFAULT;

    private ImageView mAvatarImgView;

    /**
     * Guards against onFinishInflate running twice, which would inflate a second copy of the
     * layout into this view.
     */
    private boolean mOnFinishInflateCalled;

    public AvatarView(Context context) {
        super(context);
        constructor(null);
    }

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor(attrs);
    }

    public AvatarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructor(attrs);
    }

    private void constructor(AttributeSet attrs) {
        if (null != attrs) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.AvatarView);
            // Attribute values are enum ordinals, so 2 maps to values()[2] and reordering the enum
            // changes what layouts select; -1 means the attribute is absent, and the field keeps
            // its default.
            int idx = ta.getInt(R.styleable.AvatarView_avatarAcctType, -1);
            if (idx >= 0) {
                mAcctType = UiAppDef.AvatarAcctType.values()[idx];
            }
            idx = ta.getInt(R.styleable.AvatarView_avatarStyle, -1);
            if (idx >= 0) {
                mAvatarStyle = UiAppDef.AvatarStyle.values()[idx];
            }
            ta.recycle();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (mOnFinishInflateCalled) {
            return;
        }

        mOnFinishInflateCalled = true;
        inflate(getContext(), R.layout.avatar_view, this);
        mAvatarImgView = (ImageView) findViewById(R.id.avatar_img);
        // The image view is fixed to the placeholder's intrinsic size, so the avatar matches the
        // style's default picture whatever image is loaded.
        Drawable drawable = getResources().getDrawable(mAvatarStyle.mDefaultAvatar);
        mAvatarImgView.getLayoutParams().width = drawable.getIntrinsicWidth();
        mAvatarImgView.getLayoutParams().height = drawable.getIntrinsicHeight();
    }

    /**
     * Both listeners refresh on any change reason, because the avatar shown may come from either
     * account.
     */
    private AcctPublic.ITbLoginStatListener mTbLoginStatListener = new AcctPublic.ITbLoginStatListener() {

        @Override
        public void onTbLoginStatChanged(AcctPublic.TbLoginStatChangeReason emReason) {
            updateAvatar();
        }
    };

    private AcctykPublic.IYkLoginStatListener mYkLoginStatListener = new AcctykPublic.IYkLoginStatListener() {

        @Override
        public void onYkLoginStatChanged(AcctykPublic.YkLoginStatChangeReason emReason) {
            updateAvatar();
        }
    };

    /**
     * Registration is tied to the fragment view's lifetime; onFragmentDestroyView must undo it, or
     * the listeners stay registered past the view.
     */
    @Override
    public void onFragmentViewCreated(BaseFragment f) {
        AcctApiBu.api().tbLogin().registerLoginListener(mTbLoginStatListener);
        AcctykApiBu.api().ykLogin().registerLoginListener(mYkLoginStatListener);
    }

    @Override
    public void onFragmentDestroyView(BaseFragment f) {
        AcctykApiBu.api().ykLogin().unregisterLoginListenerIf(mYkLoginStatListener);
        AcctApiBu.api().tbLogin().unregisterLoginListenerIf(mTbLoginStatListener);
    }

    @Override
    public void onFragmentResume(BaseFragment f) {}

    @Override
    public void onFragmentPause(BaseFragment f) {}

    @Override
    public void onFragmentSaveStateToActivity(BaseFragment f, @NonNull Bundle outState) {}

    /**
     * Asserts a non-null type and reloads at once; call it only after inflation, because
     * updateAvatar loads into mAvatarImgView.
     */
    public void setAvatarAcctType(UiAppDef.AvatarAcctType emType) {
        AssertEx.logic(null != emType);
        mAcctType = emType;
        updateAvatar();
    }

    /**
     * Shows the picture at url, or the placeholder for null, in the view's style.
     */
    public void setAvatar(String url) {
        Glide.with(getContext())
                .load(url)
                .placeholder(mAvatarStyle.mDefaultAvatar)
                .transform(new CenterCrop(LegoApp.ctx()), new GlideCircleTransform())
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(mAvatarImgView);
    }

    /**
     * Picks the URL by the same Youku-first rule as AcctAvatar.getAvatarGlideSig, so the URL and
     * the signature describe the same account.
     */
    private void updateAvatar() {
        String url = null;

        final boolean needYk = UiAppDef.AvatarAcctType.YOUKU == mAcctType || UiAppDef.AvatarAcctType.HYBRID == mAcctType;
        final boolean needTb = UiAppDef.AvatarAcctType.TAOBAO == mAcctType || UiAppDef.AvatarAcctType.HYBRID == mAcctType;

        if (needYk && AcctykApiBu.api().ykLogin().isLogined()) {
            url = AcctykApiBu.api().ykLogin().getLoginParams().avatarLarge;
        } else if (needTb && AcctApiBu.api().tbLogin().isLogined()) {
            url = AcctApiBu.api().tbLogin().getLoginParams().headPicLink;
        }

        // The signature changes with the URL and the account id, so Glide does not reuse a
        // memory-cached bitmap from another account; with disk caching off, every miss is fetched
        // again.
        Glide.with(getContext())
                .load(url)
                .signature(AcctAvatar.getAvatarGlideSig(mAcctType))
                .placeholder(mAvatarStyle.mDefaultAvatar)
                .transform(new CenterCrop(LegoApp.ctx()), new GlideCircleTransform())
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(mAvatarImgView);
    }
}
