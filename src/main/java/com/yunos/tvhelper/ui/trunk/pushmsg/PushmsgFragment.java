/*
 * Shows the push manager's messages as a list, with an empty-state layer and a title-bar button
 * that clears them all. The adapter reads the count and items straight from PushApiBu's manager on
 * each call and keeps no copy of its own. The push listener reacts to each update by toggling the
 * clean button, choosing the content or empty layer, and refreshing the adapter. A confirm
 * dialog's positive button removes all messages, and tapping an item opens that message through
 * the manager.
 */
package com.yunos.tvhelper.ui.trunk.pushmsg;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.MetricsUtil;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.push.api.PushApiBu;
import com.yunos.tvhelper.push.api.PushPublic;
import com.yunos.tvhelper.push.api.PushmsgBase;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.app.dialog.AppDlg;
import com.yunos.tvhelper.ui.app.dialog.DlgDef;
import com.yunos.tvhelper.ui.app.uielem.titlebar.TitlebarDef;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_back;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_text;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_title;
import com.yunos.tvhelper.ui.app.view.LayerLayout;
import com.yunos.tvhelper.ui.trunk.R;

import java.util.Properties;

public class PushmsgFragment extends PageFragment {
    public PushmsgFragment() {

    }

    /**
     * Child indexes inside the LayerLayout; the RecyclerView is fetched as child LAYER_CONTENT.
     */
    private static final int LAYER_CONTENT = 0;
    private static final int LAYER_EMTPY = 1;

    private LayerLayout mLayers;

    /**
     * Created with the fragment but only given the activity as caller and prepared in
     * onViewCreated; dismissed again in onDestroyView.
     */
    private AppDlg mCleanConfirmDlg = new AppDlg();
    private RecyclerView.Adapter mAdapter = new RecyclerView.Adapter() {
        @Override
        public PushmsgFragment.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            PushmsgItemView itemView = (PushmsgItemView) LayoutInflater.from(LegoApp.ctx()).inflate(
                R.layout.pushmsg_item, parent, false);

            PushmsgFragment.ViewHolder vh = new PushmsgFragment.ViewHolder(itemView);
            itemView.setOnClickListener(vh);
            return vh;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
            PushmsgBase msg = PushApiBu.api().mgr().getMsgAt(position);

            PushmsgItemView itemView = (PushmsgItemView) h.itemView;
            itemView.setMsgContent(msg.text);
            itemView.setMsgTime(msg.tick);
            itemView.setReadFlag(msg.readFlag);
        }

        @Override
        public int getItemCount() {
            return PushApiBu.api().mgr().getMsgCnt();
        }
    };

    /**
     * Spaces items 12dp apart: each item gets the gap below it, and only the first also gets it
     * above. At a density of 2, mGap is 24px, so the list starts 24px down and adjacent items sit
     * 24px apart rather than 48.
     */
    private RecyclerView.ItemDecoration mItemDecoration = new RecyclerView.ItemDecoration() {
        private int mGap = MetricsUtil.dpToPixel_int(LegoApp.ctx(), 12);

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            outRect.bottom = mGap;

            if (parent.getChildLayoutPosition(view) == 0) {
                outRect.top = mGap;
            }
        }
    };

    private View.OnClickListener mCleanClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ignores clicks that arrive after the view is gone, since the dialog is dismissed
            // along with the view.
            if (!stat().haveView()) {
                return;
            }

            if (!mCleanConfirmDlg.canShow()) {
                // ignore for dialog is showing
                return;
            }

            // The dialog object is reused, so its buttons are reset before OK and Cancel are set
            // again, both with null data.
            mCleanConfirmDlg.setDlgListener(mDlgListener).dlgView() //
                    .setTitle(R.string.pushmsg_clean_confirm_title) //
                    .setMsg(R.string.pushmsg_clean_confirm_msg) //
                    .btns().reset() //
                    .setBtn(DlgDef.DlgBtnId.POSITIVE, R.string.ok, null) //
                    .setBtn(DlgDef.DlgBtnId.NEGATIVE, R.string.cancel, null);

            mCleanConfirmDlg.showAsPopup();

            SupportApiBu.api().ut().ctrlClicked("msg_clean_dlg");
        }
    };

    private DlgDef.IAppDlgListener mDlgListener = new DlgDef.IAppDlgListener() {
        @Override
        public void onBtnClicked(AppDlg dlg, DlgDef.DlgBtnId btnId, Object data) {
            if (!stat().haveView()) {
                return;
            }

            // Only the clean-confirm dialog reports here; any other dialog trips the logic
            // assertion.
            if (dlg == mCleanConfirmDlg) {
                if (DlgDef.DlgBtnId.POSITIVE == btnId) {
                    Properties p = new Properties();
                    // The count is logged before removal, and removal is skipped when nothing is
                    // left; with 0 messages it logs msg_cnt=0 and removes nothing.
                    p.setProperty("msg_cnt", String.valueOf(PushApiBu.api().mgr().getMsgCnt()));
                    SupportApiBu.api().ut().ctrlClicked("msg_clean_confirm", p);

                    if (PushApiBu.api().mgr().getMsgCnt() > 0) {
                        PushApiBu.api().mgr().removeAllMsgIf();
                    }
                }

            } else {
                AssertEx.logic(false);
            }
        }

        @Override
        public void onCancelled(AppDlg dlg) {}
    };

    /**
     * The only place that adds or removes the clean button and picks a layer. The haveElemAt check
     * keeps repeated updates from re-creating the button. It uses mLayers without a null check, so
     * it must not run after onDestroyView clears that field.
     */
    private PushPublic.IPushListener mPushListener = new PushPublic.IPushListener() {
        @Override
        public void onUpdated() {
            if (mAdapter.getItemCount() > 0) {
                if (!titlebar().haveElemAt(TitlebarDef.TitlebarRoomId.RIGHT_1)) {
                    titlebar().setElemAt(new TitleElem_text(), TitlebarDef.TitlebarRoomId.RIGHT_1);
                    titlebar().r1(TitleElem_text.class).setText(LegoApp.ctx().getString(R.string.pushmsg_clean));
                    titlebar().r1(TitleElem_text.class).setClickListener(mCleanClickListener);
                }

                mLayers.showOneLayer(LAYER_CONTENT);

            } else {
                titlebar().removeElemAt(TitlebarDef.TitlebarRoomId.RIGHT_1);
                mLayers.showOneLayer(LAYER_EMTPY);
            }

            mAdapter.notifyDataSetChanged();
        }
    };

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // ---
        // title bar

        titlebar().setElemAt(new TitleElem_title(), TitlebarDef.TitlebarRoomId.CENTER).setElemAt(new TitleElem_back(),
                TitlebarDef.TitlebarRoomId.LEFT_1);
        titlebar().center(TitleElem_title.class).setTitle(getString(R.string.pushmsg_title));

        // ---

        mLayers = (LayerLayout) view().findViewById(R.id.pushmsg_layers);
        mLayers.setGoldenGravityLayers(LAYER_EMTPY);

        // The RecyclerView is found by child index, so the layout must keep it as the first child
        // of the layers.
        RecyclerView rv = (RecyclerView) mLayers.getChildAt(LAYER_CONTENT);

        rv.setHasFixedSize(true);
        rv.setLayoutManager(new LinearLayoutManager(activity()));
        rv.setAdapter(mAdapter);
        rv.addItemDecoration(mItemDecoration);

        // ---

        mCleanConfirmDlg.setCaller(activity());
        mCleanConfirmDlg.prepare();

        // ---

        PushApiBu.api().mgr().registerListener(mPushListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Unregistering first keeps onUpdated from touching mLayers after it is nulled below.
        PushApiBu.api().mgr().unregisterListenerIf(mPushListener);

        mCleanConfirmDlg.dismissIf();
        mLayers = null;
    }

    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup parent) {
        super.onCreatePageContentView(inflater, parent);
        inflater.inflate(R.layout.fragment_pushmsg, parent);
    }

    @Override
    protected UtPublic.UtPage getUtPage() {
        return UtPublic.UtPage.INFORMATION;
    }

    private class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ViewHolder(PushmsgItemView v) {
            super(v);
        }

        @Override
        public void onClick(View v) {
            if (!stat().haveView()) {
                return;
            }

            // A holder can have no adapter position while the data is changing; such clicks are
            // dropped instead of indexing the manager with NO_POSITION.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }

            PushmsgBase msg = PushApiBu.api().mgr().getMsgAt(getAdapterPosition());

            Properties p = new Properties();
            // Tracking properties come from the message itself plus its list position; the message
            // is then opened by id with APP as the source.
            msg.setUtProperties(p);
            p.setProperty("msg_pos", String.valueOf(getAdapterPosition()));
            SupportApiBu.api().ut().ctrlClicked("msg_click", p);

            PushApiBu.api().mgr().openMsg(activity(), msg.id, PushPublic.PushmsgOpenSrc.APP);
        }

    }

}
