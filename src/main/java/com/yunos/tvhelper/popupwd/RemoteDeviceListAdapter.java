/*
 * Holds an ordered list of device names with integer ids and renders each as a CheckedTextView
 * row, spacing the row's compound drawable from the text by a padding derived from the screen
 * width.
 */
package com.yunos.tvhelper.popupwd;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.R;

import java.util.ArrayList;

public class RemoteDeviceListAdapter extends BaseAdapter {

    private class DevInfo {
        int id;
        String name;
    }

    public RemoteDeviceListAdapter(Context ctx) {
        mCtx = ctx;
    }

    public void addDevName(String name, int id) {
        AssertEx.logic(StrUtil.isValidStr(name));

        DevInfo info = new DevInfo();
        info.name = name;
        info.id = id;

        // Devices are kept in call order; duplicates are not filtered.
        mDevs.add(info);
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
        // The item id is the device id given to addDevName, not the position.
        return mDevs.get(position).id;
    }

    @Override
    public boolean isEmpty() {
        return mDevs.isEmpty();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(mCtx).inflate(R.layout.popup_dev_list_item, null);
        }

        DevInfo info = mDevs.get(position);

        CheckedTextView ct = (CheckedTextView) convertView;

        final ScreenHelper helper = new ScreenHelper(mCtx);
        double width = helper.getStringWidth(ct, info.name);
        float listMarginLeft = mCtx.getResources().getDimension(R.dimen.popup_dev_list_margin_left);
        // Half the width left after the text, less the left margin and the icon width: with a 1080
        // px screen, 200 px of text, 40 px margin and a 60 px icon, (1080 - 200) / 2 - 40 - 60 =
        // 340.
        int pad = (int) (((double)helper.getScreenWidth() - width) / 2 - (double)listMarginLeft - mCtx.getResources().getDrawable(R.drawable.icon_tv).getIntrinsicWidth());

        // Long names or narrow screens can make the value small or negative; it is raised to at
        // least 30.
        if (pad < 30) {
            pad = 30;
        }

        ((CheckedTextView) convertView).setCompoundDrawablePadding(pad);
        ((CheckedTextView) convertView).setText(info.name);
        
        return convertView;
    }


    private Context mCtx;
    private ArrayList<DevInfo> mDevs = new ArrayList<DevInfo>();

}
