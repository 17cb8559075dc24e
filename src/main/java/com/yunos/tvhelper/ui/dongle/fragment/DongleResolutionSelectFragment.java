/*
 * Lists the resolutions the dongle supports and lets the user switch between them.
 * onActivityCreated registers for system-info callbacks and sets up the adapter, and each onResume
 * asks for fresh info, showing a disconnect toast if the request can't be made. onGetSystemInfo
 * caches the info and fills the adapter with the supported list and the current resolution's
 * description. A tap uses its position to pick the matching entry from the cached list, asks the
 * setting service to apply it, and on success moves the check mark. onDestroy unregisters the
 * callback.
 */
package com.yunos.tvhelper.ui.dongle.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.app.uielem.titlebar.TitlebarDef;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_back;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_title;
import com.yunos.tvhelper.ui.dongle.R;
import com.yunos.tvhelper.ui.dongle.rcs.api.RcsApiBu;
import com.yunos.tvhelper.ui.dongle.rcs.api.RcsPublic;

import java.util.ArrayList;
import java.util.List;

public class DongleResolutionSelectFragment extends PageFragment implements RcsPublic.SystemInfoCallback {

    static final String TAG = "DongleAboutFragment";

    private String tag() {
        return LogEx.tag(this);
    }

    public static DongleResolutionSelectFragment create() {
        return new DongleResolutionSelectFragment();
    }

    private ListView resolutionLV;
    private ResolutionAdapter resolutionAdapter;
    /**
     * Comes from RcsApiBu in onActivityCreated and is null until then, so later uses check it
     * first.
     */
    private RcsPublic.ISetting settingBiz;
    /**
     * Latest info from the callback; item clicks read the supported list from it, which the
     * adapter copied.
     */
    private RcsPublic.ISystemInfo systemInfo;

    @Override
    protected UtPublic.UtPage getUtPage() {
        return null;
    }

    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup parent) {
        super.onCreatePageContentView(inflater, parent);

        inflater.inflate(R.layout.fragment_dongle_resolution_select, parent);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titlebar().setElemAt(new TitleElem_title(), TitlebarDef.TitlebarRoomId.CENTER);
        titlebar().setElemAt(new TitleElem_back(), TitlebarDef.TitlebarRoomId.LEFT_1);

        titlebar().center(TitleElem_title.class).setTitle(getString(R.string.dongle_resolution_title));
        resolutionLV = (ListView) view().findViewById(R.id.content_list);
        resolutionLV.setOnItemClickListener(onResolutionsItemClickListener);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        settingBiz = RcsApiBu.api().setting();
        settingBiz.registerSystemInfoCallback(this);

        resolutionAdapter = new ResolutionAdapter(getActivity());
        resolutionLV.setAdapter(resolutionAdapter);
        resolutionLV.setDivider(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // getSysInfo returns false when the request can't be made. The reply itself comes back
        // later through onGetSystemInfo, not as a return value.
        if(settingBiz == null || !settingBiz.getSysInfo()){
            Toast.makeText(getActivity(), R.string.dongle_disconnect_tips, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(settingBiz != null){
            settingBiz.unregisterSystemInfoCallback(this);
        }

    }

    @Override
    public void onGetSystemInfo(RcsPublic.ISystemInfo systemInfo) {
        // A null reply is ignored, so the last good list and selection stay on screen.
        if (systemInfo != null) {
            this.systemInfo = systemInfo;
            // The selection is matched by description string, so it must be set with
            // getCurrentResolution's text form, the same one IResolution.getDes returns.
            resolutionAdapter.setSelectedResolution(systemInfo.getCurrentResolution());
            resolutionAdapter.setDataList(systemInfo.getSupportResolutions());
            resolutionAdapter.notifyDataSetChanged();
        }
    }

    private AdapterView.OnItemClickListener onResolutionsItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Needs the service and a cached supported list; before the first onGetSystemInfo
            // every tap ends in the disconnect toast.
            boolean isReady = settingBiz != null && systemInfo != null && systemInfo.getSupportResolutions() != null;
            RcsPublic.IResolution selectedRes = null;
            boolean adjustSuc = false;
            if (isReady) {
                List<RcsPublic.IResolution> supportResolutions = systemInfo.getSupportResolutions();
                // The size check keeps a position from a list that has since shrunk from going out
                // of bounds. Example: with 3 cached entries a tap at position 3 picks nothing.
                if (supportResolutions != null && supportResolutions.size() > position) {
                    selectedRes = supportResolutions.get(position);
                    // The service is given the entry's getResolution value, while the check mark
                    // below is keyed on its getDes text.
                    adjustSuc = settingBiz.adjustResolution(selectedRes.getResolution());
                }
            }

            // A refused or impossible change leaves the old check mark and shows the same
            // disconnect toast used for a lost link.
            if (adjustSuc && selectedRes != null) {
                resolutionAdapter.setSelectedResolution(selectedRes.getDes());
                resolutionAdapter.notifyDataSetChanged();
            } else {
                Toast.makeText(getActivity(), R.string.dongle_disconnect_tips, Toast.LENGTH_SHORT).show();
            }

        }
    };

    /**
     * Holds its own copy of the resolution list plus the description of the selected one, and
     * draws one row per entry with a check mark and a divider.
     */
    static class ResolutionAdapter extends BaseAdapter {
        /**
         * Never null: setDataList clears it and refills it, so getCount is 0 rather than failing
         * before data arrives.
         */
        private List<RcsPublic.IResolution> dataList = new ArrayList<>();
        private LayoutInflater layoutInflater;

        /**
         * Description of the selected resolution; null or empty means no row shows a check mark.
         */
        private String selected;

        public ResolutionAdapter(Context context) {
            layoutInflater = LayoutInflater.from(context);
        }


        public void setDataList(List<RcsPublic.IResolution> dataList) {
            this.dataList.clear();
            // A null list leaves the adapter empty instead of throwing.
            if (dataList != null) {
                this.dataList.addAll(dataList);
            }
        }

        public void setSelectedResolution(String selected) {
            this.selected = selected;
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public RcsPublic.IResolution getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // Rows are inflated once and then reused, with their child views kept in a
                // ViewHolder tag so findViewById runs only for new rows.
                convertView = layoutInflater.inflate(R.layout.dongle_resolution_list_item, null);
                holder = new ViewHolder();
                convertView.setTag(holder);
                holder.titleTV = (TextView) convertView.findViewById(R.id.title_tv);
                holder.selectIV = (ImageView) convertView.findViewById(R.id.selected_iv);
                holder.divider = convertView.findViewById(R.id.divider);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            RcsPublic.IResolution resolution = getItem(position);
            // The row text comes from toString, not getDes, so what is shown can differ from the
            // key used for the check mark.
            holder.titleTV.setText(resolution == null ? "" : resolution.toString());
            // Shows the check mark only when the selected text is non-empty and equals this
            // entry's description; any other row hides it with GONE.
            holder.selectIV.setVisibility(!TextUtils.isEmpty(selected) && resolution != null && selected.equals(resolution.getDes()) ? View.VISIBLE : View.GONE);
            // Hides the divider under the last row only. Example: with 4 rows, position 3 hides it
            // and positions 0 to 2 show it.
            holder.divider.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
            return convertView;
        }

        static class ViewHolder {
            TextView titleTV;
            ImageView selectIV;
            View divider;
        }
    }

}
