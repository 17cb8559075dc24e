/*
 * Shows a device picker page that lists devices from the device manager, starts a search, opens a
 * QR code scanner or Wi‑Fi settings, and connects to the tapped device. Three listeners drive the
 * UI: connectivity changes switch the top layer and rebuild the list, traversal events toggle the
 * searching layer, progress text and ripple, and device-manager changes refill mDevs and choose
 * the bottom layer. The RecyclerView adapter reads mDevs and marks the row at the current device
 * index as connecting or connected. Views are looked up in onViewCreated before any listener runs,
 * and are nulled in onDestroyView only after the listeners are unregistered and reset, because the
 * listeners dereference them.
 */
package com.yunos.tvhelper.ui.trunk.devpicker;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.ConnectivityMgr;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.MetricsUtil;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.WifiUtil;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.devmgr.api.DevmgrApiBu;
import com.yunos.tvhelper.devmgr.api.DevmgrPublic;
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.idc.api.IdcPublic;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.app.UiAppDef;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.app.uielem.titlebar.TitlebarDef;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_back;
import com.yunos.tvhelper.ui.app.view.LayerLayout;
import com.yunos.tvhelper.ui.app.view.RippleWaitingView;
import com.yunos.tvhelper.ui.trunk.R;
import com.yunos.tvhelper.ui.trunk.activitiy.QrcodeActivity;
import com.yunos.tvhelper.ui.trunk.titleelem.TitleElem_devstat;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class DevpickerFragment extends PageFragment {

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    protected UtPublic.UtPage getUtPage() {
        return UtPublic.UtPage.DEVICE_SCAN;
    }

    @Override
    protected Properties getUtPageProp(@NonNull Properties prop) {
        // The "type" value is "no-wifi" without connectivity, otherwise "nodevice" when the device
        // list is empty and "succ" when it has at least one entry.
        prop.setProperty("type", ConnectivityMgr.getInst().haveConnectivty() ? (DevmgrApiBu.api().getDevList().isEmpty() ? "nodevice"
                : "succ") : "no-wifi");
        return prop;
    }

    @Nullable
    private LayerLayout mTopLayers;
    /**
     * Layer indices passed to showOneLayer on mTopLayers; the other constant groups below do the
     * same for their own LayerLayout.
     */
    private static final int TOP_LAYER_WIFI = 0;
    private static final int TOP_LAYER_NOWIFI = 1;

    @Nullable
    private LayerLayout mTopSearchLayers;
    private static final int TOP_SEARCH_LAYERS_SEARCHING = 0;
    private static final int TOP_SEARCH_LAYERS_NOT_SEARCHING = 1;

    @Nullable
    private LayerLayout mBottomLayers;
    private static final int BOTTOM_LAYER_CONTENT = 0;
    private static final int BOTTOM_LAYER_NODEV = 1;
    private static final int BOTTOM_LAYER_NOWIFI = 2;

    @Nullable
    private TextView mWifiSsidView;
    @Nullable
    private TextView mDevCntView;
    @Nullable
    private TextView mSearchProgView;
    @Nullable
    private RippleWaitingView mRippleView;
    /**
     * Set when the user taps a row; while it is true, binding the connected row shows a toast and
     * finishes the activity.
     */
    private boolean mDevItemClicked;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titlebar().setElemAt(new TitleElem_devstat(), TitlebarDef.TitlebarRoomId.CENTER)
                .setElemAt(new TitleElem_back(), TitlebarDef.TitlebarRoomId.LEFT_1);

        mTopLayers = (LayerLayout) view().findViewById(R.id.devpicker_top_layers);
        mTopSearchLayers = (LayerLayout) view().findViewById(R.id.devpicker_top_search_layers);
        mBottomLayers = (LayerLayout) view().findViewById(R.id.devpicker_bottom_layers);

        mWifiSsidView = (TextView) view().findViewById(R.id.devpicker_wifi_ssid);
        mDevCntView = (TextView) view().findViewById(R.id.devpicker_dev_cnt);
        mSearchProgView = (TextView) view().findViewById(R.id.devpicker_search_prog);
        mRippleView = (RippleWaitingView) view().findViewById(R.id.devpicker_search_ripple);
        // Installed before any start() call, so every ripple takes its radii, timing and drawing
        // from mDrawRipplePlugin.
        mRippleView.setPlugin(mDrawRipplePlugin);

        view().findViewById(R.id.devpicker_btn_search).setOnClickListener(mClickListener);
        view().findViewById(R.id.devpicker_btn_qrcode).setOnClickListener(mClickListener);
        view().findViewById(R.id.devpicker_network_setting).setOnClickListener(mClickListener);

        final RecyclerView devList = (RecyclerView) view().findViewById(R.id.devpicker_list);
        devList.setHasFixedSize(true);
        devList.setLayoutManager(new LinearLayoutManager(activity()));
        devList.setAdapter(mAdapter);
        devList.addItemDecoration(mItemDecoration);

        // make sure we have a clear "bottom layer" state
        mConnectivityListener.onConnectivityChanged(ConnectivityMgr.ConnectivityType.NONE);
        // Registered only after the forced reset above, so the top and bottom layers already show
        // a defined state.
        ConnectivityMgr.getInst().registerConnectivityListener(mConnectivityListener);
        // Puts the search area into its idle state (ripple stopped, not-searching layer) before
        // any traversal event can arrive.
        mIdcTraversalListenerEx.onFinishDetectIf();
        IdcApiBu.api().idcTraversal().registerTraversalListener(mIdcTraversalListenerEx);
        DevmgrApiBu.api().registerDevMgrListener(mDevMgrListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Listeners are unregistered first so that no callback can reach the views that are nulled
        // at the end of this method.
        DevmgrApiBu.api().unregisterDevMgrListener(mDevMgrListener);

        IdcApiBu.api().idcTraversal().unregisterTraversalListenerIf(mIdcTraversalListenerEx);
        // The reset callbacks still touch the views, so they must run before the view fields below
        // are set to null.
        mIdcTraversalListenerEx.onFinishDetectIf();
        ConnectivityMgr.getInst().unregisterConnectivityListenerIf(mConnectivityListener);
        mConnectivityListener.onConnectivityChanged(ConnectivityMgr.ConnectivityType.NONE);

        // Empties the shared list so the adapter reports zero rows until onDevChange fills it
        // again.
        mDevs.clear();

        if (null != mRippleView) {
            mRippleView.stopIf();
            mRippleView = null;
        }
        mSearchProgView = null;
        mDevCntView = null;
        mWifiSsidView = null;
        mBottomLayers = null;
        mTopSearchLayers = null;
        mTopLayers = null;
    }

    @Override
    protected void onCreatePageContentView(@NonNull LayoutInflater inflater, @NonNull ViewGroup pageCont) {
        super.onCreatePageContentView(inflater, pageCont);
        inflater.inflate(R.layout.fragment_devpicker, pageCont);
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Ignores clicks that arrive after onDestroyView, when the view fields are already
            // null.
            if (!stat().haveView())
                return;

            if (R.id.devpicker_btn_search == v.getId()) {
                // Passes the same page properties as the page itself, so the click event carries
                // the current "type" value.
                SupportApiBu.api().ut().ctrlClicked("Click_Device_Scan", getUtPageProp(new Properties()));
                DevmgrApiBu.api().search();

            } else if (R.id.devpicker_btn_qrcode == v.getId()) {
                SupportApiBu.api().ut().ctrlClicked("Scan_Connect", getUtPageProp(new Properties()));
                QrcodeActivity.open(activity(), true);

            } else if (R.id.devpicker_network_setting == v.getId()) {
                SupportApiBu.api().ut().ctrlClicked("Network_Setting");
                WifiUtil.openWifiSettingsActivity(activity());
            }
        }
    };

    private UiAppDef.IDrawRipplePlugin mDrawRipplePlugin = new UiAppDef.IDrawRipplePlugin() {

        private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private Rect mRect = new Rect();

        // Converted from dp to pixels once, when the plugin object is created.
        private final int MIN_STROKE_WIDTH = MetricsUtil.dpToPixel_int(LegoApp.ctx(), 1);
        private final int MAX_STROKE_WIDTH = MetricsUtil.dpToPixel_int(LegoApp.ctx(), 2);

        @Override
        public int maxR() {
            // Largest ripple radius: three quarters of the shorter side, e.g. a 400x300 view gives
            // 300 * 3 / 4 = 225 pixels.
            return Math.min(mRippleView.getWidth(), mRippleView.getHeight()) * 3 / 4;
        }

        @Override
        public int innerR() {
            return MetricsUtil.dpToPixel_int(LegoApp.ctx(), 50);
        }

        @Override
        public int step() {
            return MetricsUtil.dpToPixel_int(LegoApp.ctx(), 22);
        }

        @Override
        public int animDuration() {
            return 3000;
        }

        @Override
        public void onStart() {
            // Colour and style are set once per start; alpha and stroke width change on every
            // drawRipple call.
            this.mPaint.setColor(Color.WHITE);
            this.mPaint.setStyle(Paint.Style.STROKE);
        }

        @Override
        public void onStop() {
        }

        @Override
        public void drawRipple(Canvas canvas, int rippleId, float progress, int r) {

            this.mRect.left = mRippleView.getWidth() / 2 - r;
            this.mRect.top = mRippleView.getHeight() / 2 - r;
            this.mRect.right = mRippleView.getWidth() / 2 + r;
            this.mRect.bottom = mRippleView.getWidth() / 2 + r;

            // Stroke thins as the ripple grows: progress 0 gives MAX_STROKE_WIDTH, progress 1
            // gives MIN_STROKE_WIDTH, and 0.5 gives 1.5dp.
            this.mPaint.setStrokeWidth(MIN_STROKE_WIDTH + (MAX_STROKE_WIDTH - MIN_STROKE_WIDTH) * (1f - progress));
            // Fades from fully opaque to transparent; progress 0.5 gives Math.round(127.5) = 128.
            this.mPaint.setAlpha(Math.round(255f * (1f - progress)));

            // Each ripple is a circle of radius r centred on the view, using integer division for
            // the centre.
            canvas.drawCircle(mRippleView.getWidth() / 2, mRippleView.getHeight() / 2, r, this.mPaint);
        }
    };

    // adapter only work for dev picker, so holder/adapter can be in this fg
    // 适配器专用于此设备选择页面，故holder/adapter可以定义在此fg类的内部
    private class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ViewHolder(DevpickerItemView itemView) {
            super(itemView);
        }

        @Override
        public void onClick(View v) {
            if (!stat().haveView())
                return;

            // A row can lose its adapter position while the list is being changed; such clicks are
            // dropped.
            if (RecyclerView.NO_POSITION == getAdapterPosition())
                return;

            // The adapter position indexes mDevs directly because the adapter builds its rows from
            // that list.
            final DevmgrPublic.DevInfo dev = mDevs.get(getAdapterPosition());
            LogEx.i(tag(), "connect: " + dev.ip + "|" + dev.name + "|" + dev.uuid);
            mDevItemClicked = true;
            // Re-binding all rows lets the tapped row show CONNECTING, then CONNECTED once the
            // connection is established.
            DevmgrApiBu.api().connect(dev.uuid);
            mAdapter.notifyDataSetChanged();

        } // onClick()
    }

    private List<DevmgrPublic.DevInfo> mDevs = new ArrayList<>();

    @Nullable
    private RecyclerView.Adapter mAdapter = new RecyclerView.Adapter() {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final DevpickerItemView itemView = (DevpickerItemView) LayoutInflater.from(LegoApp.ctx()).inflate(
                    R.layout.devpicker_item, parent, false);

            final ViewHolder holder = new ViewHolder(itemView);
            itemView.setOnClickListener(holder);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            String devName = mDevs.get(position).name;
            final DevpickerDef.DevpickerItemStat stat;
            // mDevs is a copy of getDevList, so the manager's current index picks the matching row
            // here.
            if (position == DevmgrApiBu.api().getCurrentDevIdx()) {
                // 当前选中的设备：根据连接状态决定显示状态
                if (IdcApiBu.api().idcComm().isEstablished()) {
                    stat = DevpickerDef.DevpickerItemStat.CONNECTED;

                    // A connection made from this page shows the connected device's name and
                    // closes the activity.
                    if (mDevItemClicked) {
                        String text = LegoApp.ctx().getString(R.string.devpicker_connected_notify,
                                IdcApiBu.api().idcComm().getEstablishedDevInfo().mDevName);
                        Toast.makeText(LegoApp.ctx(), text, Toast.LENGTH_SHORT).show();

                        // Finishes only while the fragment is attached, since activity() is used
                        // to do it.
                        if (stat().isActivityAttached()) {
                            activity().finish();
                        }
                    }

                    // In dev mode an encrypted connection is marked by appending a label to the
                    // shown name.
                    if (SupportApiBu.api().appcfg().isDevMode()
                            && IdcApiBu.api().idcComm().getEstablishedDevInfo().mIsEncrypted) {
                        devName += (" " + getString(R.string.dev_encrypted));
                    }

                } else {
                    stat = DevpickerDef.DevpickerItemStat.CONNECTING;
                }

            } else {
                stat = DevpickerDef.DevpickerItemStat.IDLE;
            }

            DevpickerItemView itemView = (DevpickerItemView) holder.itemView;
            itemView.setDevName(devName);
            itemView.setItemStat(stat);
        }

        @Override
        public int getItemCount() {
            // With an empty mDevs this gives 0, so nothing is bound.
            return null == mDevs ? 0 : mDevs.size();
        }
    };

    private RecyclerView.ItemDecoration mItemDecoration = new RecyclerView.ItemDecoration() {

        // The divider drawable is loaded once and reused for every row.
        private Drawable mDividerDrawable = LegoApp.ctx().getResources().getDrawable(R.drawable.devpicker_list_divider);

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDraw(c, parent, state);

            final Rect bound = new Rect();
            // Only attached children are visited, so dividers are drawn just for rows on screen.
            for (int i = 0; i < parent.getChildCount(); ++i) {
                final View child = parent.getChildAt(i);
                bound.left = 0;
                // The divider starts at the child's bottom edge, inside the space reserved by
                // getItemOffsets.
                bound.top = child.getBottom();
                bound.right = bound.left + child.getWidth();
                bound.bottom = bound.top + this.mDividerDrawable.getIntrinsicHeight();

                this.mDividerDrawable.setBounds(bound);
                this.mDividerDrawable.draw(c);
            }
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Reserves space under every row equal to the divider's intrinsic height, where onDraw
            // paints the divider.
            outRect.set(0, 0, 0, this.mDividerDrawable.getIntrinsicHeight());
        }
    };

    private ConnectivityMgr.IConnectivityListener mConnectivityListener = new ConnectivityMgr.IConnectivityListener() {

        @Override
        public void onConnectivityChanged(ConnectivityMgr.ConnectivityType type) {
            // Only WIFI shows the SSID layer; any other type, including NONE, clears the SSID
            // text.
            if (ConnectivityMgr.ConnectivityType.WIFI == type) {
                mTopLayers.showOneLayer(TOP_LAYER_WIFI);
                mWifiSsidView.setText(WifiUtil.getSSID());

            } else {
                mTopLayers.showOneLayer(TOP_LAYER_NOWIFI);
                mWifiSsidView.setText("");
            }

            // refresh the device list for the new connectivity state
            mDevMgrListener.onDevChange();
        }
    };

    private IdcPublic.IIdcTraversalListener mIdcTraversalListenerEx = new IdcPublic.IIdcTraversalListener() {

        @Override
        public void onDevDetected(IdcPublic.IdcDevInfo info) {
        }

        @Override
        public void onStartDetect() {
            mTopSearchLayers.showOneLayer(TOP_SEARCH_LAYERS_SEARCHING);
            // Progress text starts at 0 percent for a new search.
            mSearchProgView.setText(getString(R.string.devpicker_search_prog, 0));
            mRippleView.start();
        }

        @Override
        public void onDetectProgress(int allCnt, int detectedCnt) {
            // Percent of hosts checked, in integer math: allCnt 8 and detectedCnt 3 give 300 / 8 =
            // 37.
            mSearchProgView.setText(getString(R.string.devpicker_search_prog, 100 * detectedCnt / allCnt));
        }

        @Override
        public void onFinishDetectIf() {
            // Also called directly during setup and teardown to force the idle state without a
            // real traversal.
            mRippleView.stopIf();
            mTopSearchLayers.showOneLayer(TOP_SEARCH_LAYERS_NOT_SEARCHING);
        }

    }; // mIdcTraversalListenerEx

    private DevmgrPublic.IDevMgrListener mDevMgrListener = new DevmgrPublic.IDevMgrListener() {

        @Override
        public void onDevChange() {
            // Replaces the list contents rather than the list object, so the adapter keeps reading
            // the same instance.
            mDevs.clear();
            mDevs.addAll(DevmgrApiBu.api().getDevList());

            // Without connectivity the no-Wi‑Fi layer wins even if the device manager still lists
            // devices.
            if (ConnectivityMgr.getInst().haveConnectivty()) {
                if (mDevs.isEmpty()) {
                    mBottomLayers.showOneLayer(BOTTOM_LAYER_NODEV);

                } else {
                    mBottomLayers.showOneLayer(BOTTOM_LAYER_CONTENT);
                }

                // The count text is only updated while there is connectivity.
                mDevCntView.setText(getString(R.string.devpicker_dev_cnt, mDevs.size()));
            } else {
                mBottomLayers.showOneLayer(BOTTOM_LAYER_NOWIFI);
            }

            // Rows are rebound from the refreshed mDevs, which also recomputes each row's
            // connection state.
            mAdapter.notifyDataSetChanged();
        }
    };
}
