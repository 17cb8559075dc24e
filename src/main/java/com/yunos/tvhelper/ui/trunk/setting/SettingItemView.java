/*
 * A settings row. The constructors read a name and a key from XML attributes and inflate the
 * shared row layout into this view. onFinishInflate finds the name label and the widget container
 * and applies the name. Subclasses put exactly one widget in the container with setWgt and read it
 * back with wgt. Clicks act only while a fragment view is attached. Each click is logged as a UT
 * control click and offered first to the optional external listener. onSettingItemClicked runs
 * when that listener is absent or returns false.
 */
package com.yunos.tvhelper.ui.trunk.setting;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.ui.app.UiAppDef;
import com.yunos.tvhelper.ui.app.activity.BaseFragment;
import com.yunos.tvhelper.ui.trunk.R;

public class SettingItemView extends FrameLayout implements UiAppDef.IFragmentEvtListenerEx {

    private String tag() {
        return LogEx.tag(this);
    }

    private String mItemName;
    private String mItemKey;
    private TextView mNameView;
    private ViewGroup mWgtContainer;
    /**
     * Keeps the view lookups and the naming from running twice.
     */
    private boolean mOnFinishInflateCalled;
    /**
     * Non-null only between the fragment's view-created and destroy-view events; it gates click
     * handling.
     */
    private BaseFragment mFragment;

    private SettingDef.ISettingItemClickListener mSettingItemClickListener;

    public SettingItemView(Context context) {
        super(context);
        constructor(null);
    }

    public SettingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor(attrs);
    }

    public SettingItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructor(attrs);
    }

    /**
     * Shared by all three constructors. With null attrs, from the code-only constructor, the name
     * and key stay null, so getItemKey would fail its assert.
     */
    private void constructor(AttributeSet attrs) {
        // parse XML params
        if (null != attrs) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.SettingItem);
            mItemName = ta.getString(R.styleable.SettingItem_settingItemName);
            mItemKey = ta.getString(R.styleable.SettingItem_settingItemKey);
            // A TypedArray must be recycled once its values are read.
            ta.recycle();
        }

        // inflate layout
        LayoutInflater.from(getContext()).inflate(R.layout.setting_item, this);
        // Field initializers run before a constructor body, so mClickListener is already set here.
        setOnClickListener(mClickListener);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Subclasses call super first, so the container is found before they call setWgt.
        if (!mOnFinishInflateCalled) {
            mOnFinishInflateCalled = true;

            mNameView = (TextView) findViewById(R.id.setting_item_name);
            mWgtContainer = (ViewGroup) findViewById(R.id.setting_item_wgt);
            
            // Applied only when the XML gave a name; otherwise setItemName must be called later.
            if (StrUtil.isValidStr(mItemName)) {
                setItemName(mItemName);
            }
        }
    }

    @Override
    public void onFragmentViewCreated(BaseFragment f) {
        mFragment = f;
    }

    @Override
    public void onFragmentDestroyView(BaseFragment f) {
        mFragment = null;
    }

    @Override
    public void onFragmentResume(BaseFragment f) {
    }

    @Override
    public void onFragmentPause(BaseFragment f) {
    }

    @Override
    public void onFragmentSaveStateToActivity(BaseFragment f, @NonNull Bundle outState) {
    }

    private OnClickListener mClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (null != mFragment) {
                AssertEx.logic(v == SettingItemView.this);
                // The view's resource id entry name becomes the UT control name.
                // getResourceEntryName throws if the id is not a resource id.
                final String menuName = getResources().getResourceEntryName(v.getId());
                SupportApiBu.api().ut().ctrlClicked(menuName);

                // A listener that returns true skips onSettingItemClicked; returning false, or
                // having no listener, runs it.
                boolean bHandled = false;
                if (null != mSettingItemClickListener) {
                    bHandled = mSettingItemClickListener.onSettingItemClicked(SettingItemView.this);
                }

                if (!bHandled) {
                    onSettingItemClicked();
                }
            }
        }
    };
    
    /**
     * Default does nothing; subclasses override it to act on a click.
     */
    protected void onSettingItemClicked() {
    }

    public String getItemKey() {
        // Asserts that the key came from the settingItemKey attribute.
        AssertEx.logic("invalid key", StrUtil.isValidStr(mItemKey));
        return mItemKey;
    }

    public void setItemName(String name) {
        AssertEx.logic(StrUtil.isValidStr(name));
        mNameView.setText(name);
    }

    public void setWgt(int layoutResId) {
        // Allows only one widget; a second call trips the assert.
        AssertEx.logic("duplicated set wgt", 0 == mWgtContainer.getChildCount());
        inflate(getContext(), layoutResId, mWgtContainer);
    }

    @NonNull
    public <T extends View> T wgt(Class<T> cls) {
        AssertEx.logic("should have one and only one wgt", 1 == mWgtContainer.getChildCount());
        // cls.cast throws ClassCastException if the widget is not of the requested type.
        return cls.cast(mWgtContainer.getChildAt(0));
    }

    public void setSettingItemClickListener(SettingDef.ISettingItemClickListener listener) {
        AssertEx.logic(null != listener);
        // The listener can be set only once and cannot be null.
        AssertEx.logic("duplicated called", null == mSettingItemClickListener);
        mSettingItemClickListener = listener;
    }
}
