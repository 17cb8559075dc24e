/*
 * Backs the device-selector lists with an in-memory list of named entries, each carrying a
 * caller-supplied id that getItemId returns in place of the row position. Each row is a
 * CheckedTextView whose icon padding is worked out so the name sits near the middle of the screen.
 */
package com.yunos.tvhelper.devselector;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.R;
import com.yunos.tvhelper.popupwd.ScreenHelper;

import java.util.ArrayList;

public class RemoteDeviceAdapter extends BaseAdapter {

    public RemoteDeviceAdapter(Context ctx) {
        this.mCtx = ctx;
    }

    /**
     * Appends at the end, so the newest entry is always the last row; duplicate names and ids are
     * kept.
     */
    public void addDevName(String name, int id) {
        AssertEx.logic(StrUtil.isValidStr(name));
        DevInfo one = new DevInfo();
        one.name = name;
        one.id = id;
        mDevs.add(one);
    }

    public void cleanDevs() {
        mDevs.clear();
    }

    @Override
    public int getCount() {
        return mDevs.size();
    }

    @Override
    public Object getItem(int position) {
        return mDevs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the stored device id, which the selectors pass on to onDevSelected.
        return mDevs.get(position).id;
    }

    @Override
    public boolean isEmpty() {
        return mDevs.isEmpty();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        // Reuses recycled rows; the layout's root must be a CheckedTextView for the cast below.
        if (null == convertView) {
            convertView = LayoutInflater.from(mCtx).inflate(R.layout.devselector_listitem, null);
        }

        DevInfo dev = mDevs.get(position);
        CheckedTextView ct = (CheckedTextView) convertView;

        ScreenHelper screenHelper = new ScreenHelper(mCtx);
        double widthTvName = screenHelper.getStringWidth(ct, dev.name);
        float fixWidth = mCtx.getResources().getDimension(R.dimen.popup_dev_list_margin_left) + mCtx.getResources().getDrawable(R.drawable.icon_tv).getIntrinsicWidth();
        // Padding is half the space left beside the text, minus the fixed left margin and icon
        // width; for example a 1080 px screen, 200 px text and 100 px fixed width give 440 - 100 =
        // 340 px.
        int leftMagin = (int) (((screenHelper.getScreenWidth() - widthTvName) / 2) - fixWidth);
        // A floor of 30 px keeps long names or narrow screens from getting a small or negative
        // gap.
        if (leftMagin < 30) {
            leftMagin = 30;
        }


        ct.setCompoundDrawablePadding(leftMagin);

        ct.setText(dev.name);

        return convertView;
    }

    /**
     * Holds one row's name and id as given to addDevName.
     */
    private class DevInfo {
        String name;
        int id;
    }

    private ArrayList<DevInfo> mDevs = new ArrayList<DevInfo>();

    private Context mCtx;

}
